package com.pb.evvitro.userben;

import com.pb.common.summit.SummitRecord;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class provides the implementation of one line, or one trip, of the
 * SFTRIPMC.EXE output file.
 * 
 * @param setRecord(StringTokenizer)  Set the data from the SFTRIPMC output file
 */
public class TripRecord implements Comparable, SummitRecord {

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
     *       29 nint *1          educn [1 = less than 4yrs high school, 2 = 4 yrs high school,
     *                                  3=some college, 4=completed college, 5= graduate school]
     *       30 nint *1          pseg [Person segment 1-19 & 24]
     *       31 nint *1          superd [Superd district 0-9]
     *       32 nint *2          worktaz !ntaz
     *       34 nfloat *4        time !time (unused - in point and click)
     *       38 nint *1          tourno !tour number
     *       39 nint *1          tpurp !frmt(i1,1h+,i2) ihpurp,idpurp, trip purpose
     *       40 nint *1          tourType !full-tour, a or b half-tour
     *       41 nint *1          tripType !nominal or in excess
     *       42 nint *1          origDepart !origin depart
     *       43 nint *1          destDepart !destination depart
     *       44 nint *1          stopsBefore data for checking
     *       45 nint *1          unused stopsBefore data (1 thru 4)
     *       46 nint *1          unused stopsBefore data (1 thru 4)
     *       47 nint *1          unused stopsBefore data (1 thru 4)
     *       48 nint *1          unused stopsBefore data (1 thru 4)
     *       49 nint *1          stopsAfter data for checking
     *       50 nint *1          unused stopsAfter data (1 thru 4)
     *       51 nint *1          unused stopsAfter data (1 thru 4)
     *       52 nint *1          unused stopsAfter data (1 thru 4)
     *       53 nint *1          unused stopsAfter data (1 thru 4)
     *       54 nint *2          tourdest [destination taz for the tour - a1*100+ihpurp]
     *       56 nint *1          tourmode [1=hwy, 2=tran, 3=other]
     *       57 nint *2          tripseg [(a1*100+idpurp)]
     *       59 nint *2          origtaz [origin taz for the trip]
     *       61 nint *2          desttaz [destination taz for the trip]
     *       63 nint *1          time period
     *       64 nint *1          bestmode [reported best mode]
     *       66 nint *1          nonmotorised
     *       67 nfloat *4        EXPAUTO  [ Exponentiated automobile utility, unscaled ]
     *       71 nint *1          TRNAVAIL [ 1=transit available, 0=transit not available ]
     *       72 nfloat *4        PTRANSWALK  [ Probability of choosing transit access by 
     *                                              walking, given transit available ]
     *       76 nint *1          TRNDRIV  [ 1=driving to transit available, 
     *                                      0=driving to transit not available ]
     *       77 nfloat *4        PTRANSDRIV  [ Probability of choosing transit access by 
     *                                           driving, given driving to transit available ]
     * Note that some values are real or byte values. These comments are not yet accurate.
     *   
     */

    /* Fields to identify specific information to be applied to each
     * trip read from the output file produced by sftripmc.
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
    byte stopsAfter;        // 49
    short tourDest;         // 54
    byte tourMode;          // 56
    byte tripSeg;           // 57  read in as a single byte
    short origTaz;          // 59
    short destTaz;          // 61
    byte departTime;        // 63
    byte chosenMode;        // 64
    byte nonMotorized;      // 66
    float expAuto;          // 67
    byte walkTransitAvailableShare;    // 71
    float walkTransitProbability;      // 72        
    byte driveTransitOnlyShare;        // 76
    float driveTransitProbability;     // 77
    
    // Set the maximum taz number so we can ignore external tours
    private int maxInternalTaz = 981;
    
    public static void main(String[] args) {
    }

    /**
     * Return 1 if 'this' is larger (if otaz, then dtaz, then segment).
     * Return -1 if 'this' is smaller.
     * Return 0 if the same.
     */
    public int compareTo (Object record) {

        // Anything other than a TripRecord throws ClassCastException.
        TripRecord tr = (TripRecord) record;

        // This converts to long before multiplying so there will be no integer overflow
        // with very large values.
        short otaz = tr.origTaz;
        short dtaz = tr.destTaz;
        short segment = tr.getMarket();
        // Uses the trip's own ends, not the tour's. For example, origin 5, destination 981 and
        // segment 3 give 5,098,103. The destination must stay below 10,000 and the segment below
        // 100.
        long that_compare = otaz*1000000L+dtaz*100+segment;
        long this_compare = this.origTaz*1000000L+this.destTaz*100+this.getMarket();
          
        if (that_compare < this_compare){
            return 1;
        } else if (that_compare == this_compare) {
            return 0;
        } else {
            return -1;
        }
        
    }
    
    /**
     * Income bands are (0,30] for 0, (30,60] for 1, and above 60 for 2. Zero, negative or NaN
     * income keeps the default 1. The result is 1 + 3 * vehicles + income, ranging from 1 to 9.
     * For example, 1 vehicle and income 45 give 5, and 3 vehicles and income 80 give 9. getMarket
     * does not call this method.
     */
    public short calculateAutoIncomeSegment() {
        short income = 1;
        if ( hhinc > 0 && hhinc <= 30) {
                income = 0;
        } else if ( hhinc > 30 && hhinc <=60) {
                income = 1;
        } else if ( hhinc > 60) {
                income = 2;
        } 
            
        // Households with two or more vehicles fall into the same vehicle group.
        short vehicles = (short) Math.min(hhvehs, 2);
        short segment = (short) (1 + ((vehicles * 3) + income));
        return segment;        
    }

    public short calculateAutoSegment() {
        if (hhvehs == 0) {
            return 1;
        } else if (hhvehs < hhsize) {
            return 2;
        } else {
            return 3;
        }
        
    }

    
    /**
     * Parse the input File and set the values.  NOTE: not bounds checking yet!
     */
    public void setRecord(StringTokenizer st) {

        // Read all input columns in order
        hhid = new Integer(st.nextToken()).longValue();
        // Every column through driveTransitProbability is required on each line, external trips
        // included. There is no early return as in TourRecord, so a short line throws
        // NoSuchElementException. Byte fields keep only the low 8 bits of the parsed value.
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
        stopsAfter = new Integer(st.nextToken()).byteValue();
        tourDest = new Integer(st.nextToken()).shortValue();
        tourMode = new Integer(st.nextToken()).byteValue();
        tripSeg = new Integer(st.nextToken()).byteValue();
        origTaz = new Integer(st.nextToken()).shortValue();
        destTaz = new Integer(st.nextToken()).shortValue();
        departTime = new Integer(st.nextToken()).byteValue();
        chosenMode = new Integer(st.nextToken()).byteValue();
        nonMotorized = new Integer(st.nextToken()).byteValue();
        expAuto = new Float(st.nextToken());
        walkTransitAvailableShare = new Integer(st.nextToken()).byteValue();
        walkTransitProbability = new Float(st.nextToken());
        driveTransitOnlyShare = new Integer(st.nextToken()).byteValue();
        driveTransitProbability = new Float(st.nextToken());

        // Now test for and then process if this was an internal TAZ.
        // -------------------------------------------
        if ( ! (origTaz > maxInternalTaz || destTaz > maxInternalTaz) ) {
 
            // Check for invalid values
            if ( (expAuto == 0.0) || (walkTransitProbability == 1.0) 
                                   || (driveTransitProbability == 1.0)) {
                // Internal trips only: external trips skip this warning and the clamping below, so
                // their expAuto can stay 0. The warning just logs, and processing continues.
                logger.info("Warning: record set values read are incompatible with SUMMIT");
                logger.info("Exponentiated Auto Utility:  " + expAuto);
                logger.info("walkTransitProbability:  " + walkTransitProbability);
                logger.info("driveTransitProbability:  " + driveTransitProbability);
                logger.info("HHID:             " + hhid);
                logger.info("PERSID:           " + persid);
                logger.info("Origin TAZ:       " + origTaz);
                logger.info("Destination TAZ:  " + destTaz);
            }
    
            // Smallest positive value of float is MIN_VALUE (defined in the Float class)
            // This limit the value on the lower end
            if ( expAuto < Float.MIN_VALUE ) {
                // Zero or negative utilities become the smallest positive float, about 1.4E-45.
                // NaN passes through unchanged.
                expAuto = Float.MIN_VALUE;
            }
            
            if (walkTransitProbability == 1.0f) {
                walkTransitProbability = .9999f;
            }
            
            if (driveTransitProbability == 1.0f) {
                driveTransitProbability = .9999f;
            }

        }        
        
    }
    
    public short getAtaz() {
   		// Returns the trip's destination zone, not tourDest. getPtaz likewise returns origTaz.
   		return destTaz;
   	}

    public float getDriveTransitOnlyShare() {
		// Widens the byte availability flag to float.
		return driveTransitOnlyShare;
	}

	public float getExpAuto() {
		return expAuto;
	}

	public short getMarket() {
        // Gives segments 1 to 3. The income-based codes from calculateAutoIncomeSegment would be 1
        // to 9, which also fit the two-digit slot in the compareTo key.
        return calculateAutoSegment();  //no income
	}

	/**
     * Returns 0 for non-motorized records (nonMotorized == 1), 1 otherwise.
     */
	public float getMotorizedTrips() {
		// nonMotorized is read from the file here. Any value other than 1 counts as one motorized
		// trip.
		if (nonMotorized == 1) {
			return (float) .0;
		} else {
			return (float) 1.0;
		}
	}

	public short getPtaz() {
		return origTaz;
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
        return 1.0f;
	}

	public float getWalkTransitAvailableShare() {
		return walkTransitAvailableShare;
	}

	/**
	 * Every SummitRecord setter in this class logs at fatal level and throws, so a TripRecord
	 * changes only through setRecord.
	 */
	public void setAtaz(short ataz) throws RuntimeException {
        logger.fatal("Error trying to set ataz in TripRecord");
        throw new RuntimeException();
	}

	public void setDriveTransitOnlyShare(float driveTransitOnlyShare)
			throws RuntimeException {
        logger.fatal("Error trying to set driveTransitOnlyShare in TripRecord");
        throw new RuntimeException();
	}

	public void setExpAuto(float expAuto) throws RuntimeException {
    	logger.fatal("Error trying to set expAuto in TripRecord");
           throw new RuntimeException();
	}

    /**
     * The market segment is derived from the record and cannot be set.
     */
 	public void setMarket(short market) throws RuntimeException {
        logger.fatal("Error trying to set market in TripRecord");
        throw new RuntimeException();
	}

	// Not settable in TripRecord
	public void setMotorizedTrips(float motorizedTrips) throws RuntimeException {
        logger.fatal("Error trying to set motorizedTrips in TripRecord");
        throw new RuntimeException();
	}

	public void setPtaz(short ptaz) throws RuntimeException {
        logger.fatal("Error trying to set ptaz in TripRecord");
        throw new RuntimeException();
       
	}

	public void setTransitShareOfDriveTransitOnly(
			float transitShareOfDriveTransitOnly) throws RuntimeException {
        logger.fatal("Error trying to set transitShareOfDriveTransitOnly in TripRecord");
        throw new RuntimeException();
	}

	public void setTransitShareOfWalkTransit(float transitShareOfWalkTransit)
			throws RuntimeException {
        logger.fatal("Error trying to set transitShareOfWalkTransit in TripRecord");
        throw new RuntimeException();
	}

    /**
     * The trip count is fixed at 1.0 and cannot be set.
     */
    public void setTrips(float trips) {
        // Throws even without a throws clause, since RuntimeException is unchecked.
        logger.fatal("Error trying to set trips in TripRecord");
        throw new RuntimeException();
	}

	public void setWalkTransitAvailableShare(float walkTransitAvailableShare) {
        logger.fatal("Error trying to set walkTransitAvailableShare in TripRecord");
        throw new RuntimeException();
	}
}
