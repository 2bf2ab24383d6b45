/*
 * Stand-in for the common library's ConcreteSummitRecord, which no registry serves: a SUMMIT
 * record that simply holds its values, all 0 to begin with.
 */
package com.pb.common.summit;

/**
 * Holds each SUMMIT record value in its own field, so every getter returns what its matching
 * setter last stored, or 0 if that setter was never called.
 */
public class ConcreteSummitRecord implements SummitRecord {

    private short ptaz, ataz, market;
    private float trips, motorizedTrips, expAuto;
    private float walkTransitAvailableShare, transitShareOfWalkTransit;
    private float driveTransitOnlyShare, transitShareOfDriveTransitOnly;

    public short getPtaz() { return ptaz; }
    public short getAtaz() { return ataz; }
    public short getMarket() { return market; }
    public float getTrips() { return trips; }
    public float getMotorizedTrips() { return motorizedTrips; }
    public float getExpAuto() { return expAuto; }
    public float getWalkTransitAvailableShare() { return walkTransitAvailableShare; }
    public float getTransitShareOfWalkTransit() { return transitShareOfWalkTransit; }
    public float getDriveTransitOnlyShare() { return driveTransitOnlyShare; }
    public float getTransitShareOfDriveTransitOnly() { return transitShareOfDriveTransitOnly; }

    public void setPtaz(short ptaz) { this.ptaz = ptaz; }
    public void setAtaz(short ataz) { this.ataz = ataz; }
    public void setMarket(short market) { this.market = market; }
    public void setTrips(float trips) { this.trips = trips; }
    public void setMotorizedTrips(float motorizedTrips) { this.motorizedTrips = motorizedTrips; }
    public void setExpAuto(float expAuto) { this.expAuto = expAuto; }
    public void setWalkTransitAvailableShare(float share) { this.walkTransitAvailableShare = share; }
    public void setTransitShareOfWalkTransit(float share) { this.transitShareOfWalkTransit = share; }
    public void setDriveTransitOnlyShare(float share) { this.driveTransitOnlyShare = share; }
    public void setTransitShareOfDriveTransitOnly(float share) { this.transitShareOfDriveTransitOnly = share; }
}
