package com.pb.evvitro.userben;

import com.pb.common.summit.SummitRecord;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class provides the implementation of one line, or one tour, of the
 * SFTRIPMC.EXE output file.
 * 
 * @param setRecord(StringTokenizer)  Set the data from the SFTRIPMC output file
 */
public class TourRecord implements Comparable, SummitRecord {

    /**
     * Messages go to the com.pb.evvitro.common category rather than this class's own package, so
     * that category's log settings control them.
     */
    protected static Logger logger = Logger.getLogger("com.pb.evvitro.common");

    /*
     * Format of the sftripmc.exe output file.  Values
     * range from 0 through ntaz.
     * 
     *   Offset
     *   ------
     *        0 nint *4          hhid  !household id  (not ascending) 
     *        4 nint *1          persid !person id
     *        5 nint *2          homestaz !home taz
     *        7 nint *1          hhsize !household size
     *        8 nint *1          hhadlt !number of adults in household
     *        9 nint *1          hh65up !number of age 65+ persons in household
     *       10 nint *1          hh5064 !number of age 50-64 persons in household
     *       11 nint *1          hh3549 !number of age 35-49 persons in household
     *       12 nint *1          hh2534 !number of age 25-34 persons in household
     *       13 nint *1          hh1824 !number of age 18-24 persons in household
     *       14 nint *1          hh1217 !number of age 12-17 persons in household
     *       15 nint *1          hhc511 !number of children age 5-11 in household
     *       16 nint *1          hhchu5 !number of children age 0-5 in household
     *       17 nint *1          hhfull !full time clients in household
     *       18 nint *1          hhpart !part time clients in household
     *       19 nint *1          hhvehs !number of total autos in household
     *       20 nfloat *4        hhinc !household income
     *       24 nint *1          gender !gender
     *       25 nint *1          age !age in years
     *       26 nint *1          relat [Relationship of person to head of hh]
     *       27 nint *1          race [1=white,2=black, 3=asian, 4=other]
     *       28 nint *1          employ [1=full time, 2=part time, 3=unemployed student]
     *       29 nint *1          educn [1 = < high school, 2 = high school/GED only,
     *                                  3=some college, 4=college graduate, 5= > college]
     *       30 nint *1          pseg [Person segment 1-19 & 24]
     *       31 nint *1          superd [Superd district 0-9]
     *       32 nint *2          worktaz !ntaz
     *       34 nfloat *4        time !time (unused - in point and click)
     *       38 nint *1          tourno !tour number
     *       39 nint *1          tpurp !frmt(i1,1h+,i2) ihpurp,idpurp, trip purpose
     *       40 nint *1          tour type !full-tour, a or b half-tour
     *       41 nint *1          trip type !nominal or in excess
     *       42 nint *1          orig depart
     *       43 nint *1          dest depart
     *       44 nint *1          stops bef *
     *       45 nint *1          time stop bef 1 **
     *       46 nint *1          time stop bef 2 **
     *       47 nint *1          time stop bef 3 **
     *       48 nint *1          time stop bef 4 **
     *       49 nint *1          stops aft *
     *       50 nint *1          time stop aft 1 **
     *       51 nint *1          time stop aft 2 **
     *       52 nint *1          time stop aft 3 **
     *       53 nint *1          time stop aft 4 **
     *       54 nint *2          tourdest [destination taz for the tour - a1*100+ihpurp]
     *       56 nint *1          tourmode [1=hwy, 2=tran, 3=other]
     *       57 nfloat *4        EXPAUTO  [ Exponentiated automobile utility, unscaled ]
     *       61 nint *1          TRNAVAIL [ 1=transit available, 0=transit not available ]
     *       62 nfloat *4        PTRANSWALK  [ Probability of choosing transit access by 
     *                                              walking, given transit available ]
     *       66 nint *1          TRNDRIV  [ 1=driving to transit available, 
     *                                      0=driving to transit not available ]
     *       67 nfloat *4        PTRANSDRIV  [ Probability of choosing transit access by 
     *                                           driving, given driving to transit available ]
     * 
     * Note: 
     * * Offsets 44 and 49 Number of stops before/after the primary destination
     * ** Offsets 45-53 Time at each of those stops
     *   
     */

    /* Fields to identify specific information to be applied to each
     * tour read from the output file produced by sftripmc.
     */
    
    long hhid;              // 0      household ID
    byte persid;            // 4      person ID
    short homestaz;         // 5
    byte hhsize;            // 7
    byte hhadlt;            // 8
    byte hh65up;            // 9
    byte hh5064;            // 10
    byte hh3549;            // 11
    byte hh2534;            // 12
    byte hh1824;            // 13
    byte hh1217;            // 14
    byte hhc511;            // 15
    byte hhchu5;            // 16
    byte hhfull;            // 17
    byte hhpart;            // 18
    byte hhvehs;            // 19
    float hhinc;            // 20
    byte gender;            // 24
    byte age;               // 25
    byte relat;             // 26
    byte race;              // 27
    byte employ;            // 28
    byte educn;             // 29
    byte pseg;              // 30
    byte superd;            // 31
    short worktaz;          // 32
    float time;             // 34
    byte tourno;            // 38
    byte tpurp;             // 39
    byte tourType;          // 40
    byte tripType;          // 41
    byte origDepart;        // 42
    byte destDepart;        // 43
    byte stopsBefore;       // 44
    byte timeStopBefore1;   // 45
    byte timeStopBefore2;   // 46
    byte timeStopBefore3;   // 47
    byte timeStopBefore4;   // 48
    byte stopsAfter;        // 49
    byte timeStopAfter1;    // 50
    byte timeStopAfter2;    // 51
    byte timeStopAfter3;    // 52
    byte timeStopAfter4;    // 53
    short tourDest;         // 54
    byte  tourMode;         // 56
    /**
     * Stays 0 on a new record when setRecord returns early, because it is assigned only after the
     * trailing SUMMIT columns are read.
     */
    short tourOrig;         // (not read from record - set to homestaz or worktaz)
    /**
     * setRecord never assigns this, so on a record filled only by setRecord it stays 0 and
     * getMotorizedTrips returns 1.
     */
    byte nonMotorized;      // (not read from record)
    float expAuto;          // 57
    byte walkTransitAvailableShare;    // 61
    float walkTransitProbability;      // 62        
    byte driveTransitOnlyShare;        // 66
    float driveTransitProbability;     // 67
    
    // Set the maximum taz number so we can ignore external tours
    private int maxInternalTaz = 981;

    
    /**
     * Return 1 if 'this' is larger (if otaz, then dtaz, then segment).
     * Return -1 if 'this' is smaller.
     * Return 0 if the same.
     */
    public int compareTo (Object record) {

        // Anything other than a TourRecord throws ClassCastException, so a list sorted with this
        // must hold only TourRecords.
        TourRecord tr = (TourRecord) record;

        // Convert to long before multiplying to ensure no integer overflow
        // with very large values.
        short otaz = tr.tourOrig;
        short dtaz = tr.tourDest;
        short segment = tr.getMarket();
        // Packs origin, destination and segment into one key so that a single comparison orders by
        // all three. For example, origin 12, destination 345 and segment 2 give 12,034,502. The
        // destination must stay below 10,000 and the segment below 100, or one part spills into
        // the next.
        long that_compare = otaz*1000000L+dtaz*100+segment;
        long this_compare = this.tourOrig*1000000L+this.tourDest*100+this.getMarket();
          
        // The smaller key sorts first, so Collections.sort yields ascending origin, then
        // destination, then segment.
        if (that_compare < this_compare){
            return 1;
        } else if (that_compare == this_compare) {
            return 0;
        } else {
            return -1;
        }
        
    }

    /**
     * SFTripMC.exe output records are space separated so parse the values
     * accordingly.
     * 
     * @param st The StringTokenizer containing the values
     */
    public void setRecord(StringTokenizer st) {

        // Tokens are consumed strictly in file column order. A missing token throws
        // NoSuchElementException and a non-numeric one throws NumberFormatException, leaving the
        // record partly filled. byteValue keeps only the low 8 bits, so byte fields need source
        // values in -128..127; shortValue needs -32768..32767.
        hhid = new Integer(st.nextToken()).longValue();
        persid = new Integer(st.nextToken()).byteValue();
        homestaz = new Integer(st.nextToken()).shortValue();
        hhsize = new Integer(st.nextToken()).byteValue();
        hhadlt = new Integer(st.nextToken()).byteValue();
        hh65up = new Integer(st.nextToken()).byteValue();
        hh5064 = new Integer(st.nextToken()).byteValue();
        hh3549 = new Integer(st.nextToken()).byteValue();
        hh2534 = new Integer(st.nextToken()).byteValue();
        hh1824 = new Integer(st.nextToken()).byteValue();
        hh1217 = new Integer(st.nextToken()).byteValue();
        hhc511 = new Integer(st.nextToken()).byteValue();
        hhchu5 = new Integer(st.nextToken()).byteValue();
        hhfull = new Integer(st.nextToken()).byteValue();
        hhpart = new Integer(st.nextToken()).byteValue();
        hhvehs = new Integer(st.nextToken()).byteValue();
        // Float parsing accepts decimal text such as 12.5, which the Integer parses above would
        // reject.
        hhinc = new Float(st.nextToken());
        gender = new Integer(st.nextToken()).byteValue();
        age = new Integer(st.nextToken()).byteValue();
        relat = new Integer(st.nextToken()).byteValue();
        race = new Integer(st.nextToken()).byteValue();
        employ = new Integer(st.nextToken()).byteValue();
        educn = new Integer(st.nextToken()).byteValue();
        pseg = new Integer(st.nextToken()).byteValue();
        superd = new Integer(st.nextToken()).byteValue();
        worktaz = new Integer(st.nextToken()).shortValue();
        time = new Float(st.nextToken());
        tourno = new Integer(st.nextToken()).byteValue();
        tpurp = new Integer(st.nextToken()).byteValue();
        tourType = new Integer(st.nextToken()).byteValue();
        tripType = new Integer(st.nextToken()).byteValue();
        origDepart = new Integer(st.nextToken()).byteValue();
        destDepart = new Integer(st.nextToken()).byteValue();
        stopsBefore = new Integer(st.nextToken()).byteValue();
        timeStopBefore1 = new Integer(st.nextToken()).byteValue();
        timeStopBefore2 = new Integer(st.nextToken()).byteValue();
        timeStopBefore3 = new Integer(st.nextToken()).byteValue();
        timeStopBefore4 = new Integer(st.nextToken()).byteValue();
        stopsAfter = new Integer(st.nextToken()).byteValue();
        timeStopAfter1 = new Integer(st.nextToken()).byteValue();
        timeStopAfter2 = new Integer(st.nextToken()).byteValue();
        timeStopAfter3 = new Integer(st.nextToken()).byteValue();
        timeStopAfter4 = new Integer(st.nextToken()).byteValue();
        tourDest = new Integer(st.nextToken()).shortValue();
        tourMode = new Integer(st.nextToken()).byteValue();
        
        /*
         * External tours have no data afterwards, so don't try to read that data.
         */
        if ( !st.hasMoreElements() || tourDest > maxInternalTaz) {
            // There are no SUMMIT fields if the tour is external.
            return;
        }
        
        expAuto = new Float(st.nextToken());
        walkTransitAvailableShare = new Integer(st.nextToken()).byteValue();
        walkTransitProbability = new Float(st.nextToken());
        driveTransitOnlyShare = new Integer(st.nextToken()).byteValue();
        driveTransitProbability = new Float(st.nextToken());
       
        // Purpose 6 tours start at the work zone,
        // all others at the home zone.
        if ( tpurp == 6 ) {
            tourOrig = worktaz;
        } else {
            tourOrig = homestaz;
        }

        // Check for invalid values
        if ( (expAuto == 0.0) || (walkTransitProbability == 1.0) || 
                            (driveTransitProbability == 1.0)) {
            // This only logs. Processing continues and the values are adjusted below.
            logger.info("Warning: record set values read are incompatible with SUMMIT");
            logger.info("Exponentiated Auto Utility:  " + expAuto);
            logger.info("walkTransitProbability:  " + walkTransitProbability);
            logger.info("driveTransitProbability:  " + driveTransitProbability);
            logger.info("HHID:             " + hhid);
            logger.info("PERSID:           " + persid);
            logger.info("Origin TAZ:       " + tourOrig);
            logger.info("Destination TAZ:  " + tourDest);
        }

        // Smallest positive value of float is MIN_VALUE (defined in the Float class)
        // This limit the value on the lower end
        if ( expAuto < Float.MIN_VALUE ) {
        	// Zero or negative utilities become Float.MIN_VALUE, the smallest positive float
        	// (about 1.4E-45), so after this step expAuto is never zero or negative. NaN fails the
        	// comparison and passes through unchanged.
        	expAuto = Float.MIN_VALUE;
        }
        
        if (walkTransitProbability == 1.0f) {
        	walkTransitProbability = .9999f;
        }
        
        if (driveTransitProbability == 1.0f) {
        	driveTransitProbability = .9999f;
        }

    }

    /**
     * Calculate the segment code.
     */
    public short calculateAutoSegment() {

        // Segment 1 means no vehicles, 2 fewer vehicles than household members, and 3 at least one
        // vehicle per member. For example, size 4 with 2 vehicles gives 2. The result, 1 to 3,
        // fits the two-digit segment slot of the compareTo key.
        if (hhvehs == 0) {
            return 1;
        } else if (hhvehs < hhsize) {
            return 2;
        } else {
            return 3;
        }
        
    }

    public short getAtaz() {
        return tourDest;
    }

    /**
     * Widens the byte availability flag to float, so an input of 0 or 1 returns 0.0 or 1.0.
     */
    public float getDriveTransitOnlyShare() {
        return driveTransitOnlyShare;
    }

    public float getExpAuto() {
        return expAuto;
    }

    /**
     * Recomputed from hhvehs and hhsize on every call, so each comparison during a sort
     * recalculates it for both records.
     */
    public short getMarket() {
        return calculateAutoSegment();
    }

    /**
     * Returns 0 for non-motorized records (nonMotorized == 1), 1 otherwise.
     */
    public float getMotorizedTrips() {
        if (nonMotorized == 1) {
            return (float) .0;
        } else {
            return (float) 1.0;
        }
        
    }

    public short getPtaz() {
        return tourOrig;
    }

    public float getTransitShareOfDriveTransitOnly() {
        return driveTransitProbability;
    }

    public float getTransitShareOfWalkTransit() {
        return walkTransitProbability;
    }

    /**
     * Each record counts as one trip.
     */
    public float getTrips() {
        // Fixed at one per record, and setTrips cannot change it.
        return 1;
    }

    public float getWalkTransitAvailableShare() {
        return walkTransitAvailableShare;
    }

    /**
     * Every SummitRecord setter here logs and throws. A TourRecord therefore changes only through
     * setRecord.
     */
    public void setAtaz(short ataz) throws RuntimeException {
        logger.error("Error trying to set ataz in TourRecord");
        throw new RuntimeException();

    }

    public void setDriveTransitOnlyShare(float driveTransitOnlyShare)
            throws RuntimeException {
        logger.error("Error trying to set driveTransitOnlyShare in TourRecord");
        throw new RuntimeException();
    }

    public void setExpAuto(float expAuto) throws RuntimeException {
        logger.error("Error trying to set expAuto in TourRecord");
        throw new RuntimeException();
    }

    /**
     * The market segment is derived from the record and cannot be set.
     */
    public void setMarket(short market) throws RuntimeException {
        logger.error("Error trying to set market in TourRecord");
        throw new RuntimeException();
    }

    public void setMotorizedTrips(float motorizedTrips) throws RuntimeException {
        logger.error("Error trying to set motorizedTrips in TourRecord");
        throw new RuntimeException();
    }

    public void setPtaz(short ptaz) throws RuntimeException {
        logger.error("Error trying to set ptaz in TourRecord");
        throw new RuntimeException();
    }

    public void setTransitShareOfDriveTransitOnly(
            float transitShareOfDriveTransitOnly) throws RuntimeException {
        logger.error("Error trying to set transitShareOfDriveTransitOnly in TourRecord");
        throw new RuntimeException();
        
    }

    public void setTransitShareOfWalkTransit(float transitShareOfWalkTransit)
            throws RuntimeException {
        logger.error("Error trying to set transitShareOfWalkTransit in TourRecord");
        throw new RuntimeException();
    }

    public void setTrips(float trips) throws RuntimeException {
        logger.error("Error trying to set trips in TourRecord");
        throw new RuntimeException();
    }

    public void setWalkTransitAvailableShare(float walkTransitAvailableShare)
            throws RuntimeException {
        logger.error("Error trying to set walkTransitAvailableShare in TourRecord");
        throw new RuntimeException();
    }

    public static void main(String[] args) {
    }

}
