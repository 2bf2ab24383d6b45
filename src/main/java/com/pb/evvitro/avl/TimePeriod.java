package com.pb.evvitro.avl;

import com.pb.common.util.ResourceUtil;

import java.util.Calendar;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The timePeriod type is one (EA, AM, MD, PM, EV) which defines the 
 * time periods and their corresponding information for the model.
 */
public class TimePeriod 
{
    protected static Logger logger = Logger.getLogger(TimePeriod.class);

    private TimePeriodType period;
    private int startTime = 0; //military, inclusive
    private int endTime = 0;   //military, exclusive
    
    public TimePeriod (ResourceBundle rb, String periodLabel) 
    {
    	period = TimePeriodType.getType(periodLabel);
    	// Keys take the form "startTime." plus the label, e.g. startTime.AM.
    	startTime = ResourceUtil.getIntegerProperty(rb, "startTime."+periodLabel);
    	endTime = ResourceUtil.getIntegerProperty(rb, "endTime."+periodLabel);
    }
    
    /**
     * Determine if the Date contains a time that falls within
     * this time period.
     * 
     * EV wraps around midnight, so it covers times from its start
     * time through midnight until just before its end time.
     */
    public boolean containsTime (Calendar time) 
    {
    	int hour = time.get(Calendar.HOUR_OF_DAY);
    	int minute = time.get(Calendar.MINUTE);
    	
    	// For example, 7:30 becomes 730 and 23:05 becomes 2305.
    	int militaryTime = hour*100 + minute;
    	
    	if (period.equals(TimePeriodType.EV))
    	{
    		// With start 1900 and end 300, 0200 is inside, while 1200 and 0300 are outside.
    		if (militaryTime < startTime && militaryTime >= endTime)
    			return false;
    		else
    			return true;
    	}
    	else
    	{
    		// The end is exclusive, so an end of 900 excludes 9:00.
    		if (militaryTime >= startTime && militaryTime < endTime)
    			return true;
    		else
    			return false;
    	}
    }
    
    public TimePeriodType getPeriod()
    {
    	return period;
    }
    
    public int getStartTime()
    {
    	return startTime;
    }

    public int getEndTime()
    {
    	return endTime;
    }

}
