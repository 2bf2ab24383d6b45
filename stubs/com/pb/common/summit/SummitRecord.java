/*
 * Stand-in for the common library's SummitRecord, which no registry serves: one record of a
 * user-benefit (SUMMIT) input file, by origin zone, destination zone and market segment.
 */
package com.pb.common.summit;

public interface SummitRecord {

    short getPtaz();
    short getAtaz();
    short getMarket();
    float getTrips();
    float getMotorizedTrips();
    float getExpAuto();
    float getWalkTransitAvailableShare();
    float getTransitShareOfWalkTransit();
    float getDriveTransitOnlyShare();
    float getTransitShareOfDriveTransitOnly();

    void setPtaz(short ptaz);
    void setAtaz(short ataz);
    void setMarket(short market);
    void setTrips(float trips);
    void setMotorizedTrips(float motorizedTrips);
    void setExpAuto(float expAuto);
    void setWalkTransitAvailableShare(float walkTransitAvailableShare);
    void setTransitShareOfWalkTransit(float transitShareOfWalkTransit);
    void setDriveTransitOnlyShare(float driveTransitOnlyShare);
    void setTransitShareOfDriveTransitOnly(float transitShareOfDriveTransitOnly);
}
