package com.pb.evvitro.avl;

import org.apache.log4j.Logger;

/**
 * The time period type is one (EA, AM, MD, PM, EV) which defines the 
 * time periods for the model.
 */
public enum TimePeriodType
{
        EA,
        AM,
        MD,
        PM,
        EV;
    
    protected static Logger logger = Logger.getLogger(TimePeriodType.class);
	    

    /**
     * Get a type by parsing the enumeration string.
     */
    public static final TimePeriodType getType (String type) 
    {
    	// Matching is exact and case-sensitive, and a null label throws NullPointerException.
    	if (type.equals("EA")) return EA;
    	if (type.equals("AM")) return AM;
    	if (type.equals("MD")) return MD;
    	if (type.equals("PM")) return PM;
    	if (type.equals("EV")) return EV;
    	
		logger.error("Cannot create TimePeriodType from string "+type);
    	// An unknown label logs an error and becomes MD, with no exception.
    	return MD;
    }
    
    
    public String getLongName ()
    {
    	if (this.equals(EA)) return "Early AM";
    	if (this.equals(AM)) return "AM Peak";
    	if (this.equals(MD)) return "Mid-Day";
    	if (this.equals(PM)) return "PM Peak";
    	if (this.equals(EV)) return "Evening";
    	
		// Reached only if a constant lacks a name above.
		logger.error("Invalid time period type ");
    	return "none";
    }
}
