/*
 * Stand-in for the common library's SummitHeader, which no registry serves: the values written
 * at the top of a SUMMIT file.
 */
package com.pb.common.summit;

public class SummitHeader {

    String title = "";
    int zones;
    int marketSegments;
    float transitInVehicleTime;
    float autoInVehicleTime;
    String purpose = "";
    String timeOfDay = "";

    public void setTitle(String title) { this.title = title; }
    public void setZones(int zones) { this.zones = zones; }
    public void setMarketSegments(int marketSegments) { this.marketSegments = marketSegments; }
    public void setTransitInVehicleTime(float ivt) { this.transitInVehicleTime = ivt; }
    public void setAutoInVehicleTime(float ivt) { this.autoInVehicleTime = ivt; }
    public void setPurpose(String purpose) { this.purpose = purpose; }
    public void setTimeOfDay(String timeOfDay) { this.timeOfDay = timeOfDay; }
}
