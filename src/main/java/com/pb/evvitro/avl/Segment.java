package com.pb.evvitro.avl;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A segment is a portion of an AVL route as determined by
 * the segment-route-correspondence file.  A segment has a start
 * node called Anode and an end node called the Bnode.
 */
public class Segment 
{
    protected static Logger logger = Logger.getLogger(Segment.class);
	
	String name;
	int aNode;
	int bNode;
	ModelRoute route;
	
	/**
	 * Keeps the route itself, so every value below is computed from it on each call.
	 */
	public Segment(String name, int aNode, int bNode, ModelRoute route)
	{
		this.name = name;
		this.aNode = aNode;
		this.bNode = bNode;
		this.route = route;
	}
	
	
	public int getANode()
	{
		return aNode;
	}
	

	public int getBNode()
	{
		return bNode;
	}
	

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return route.getDescription();
	}
	
	
	public TimePeriod getPeriod()
	{
		return route.getPeriod();
	}
	

	public String getModelName()
	{
		return route.getModelName();
	}
	
	
	public int getMode()
	{
		return route.getMode();
	}
	
	
	public int getPlot()
	{
		return route.getPlot();
	}
	
	
	public int getColor()
	{
		return route.getColor();
	}
	
	
	/**
	 * Counts and totals cover only the route's links from aNode to bNode.
	 */
	public int getNumLinks()
	{
		return route.getNumLinks(aNode, bNode);
	}
	
	
	public int getNumMissing()
	{
		return route.getNumMissing(aNode, bNode);
	}
	
	
	public float getDistInMiles()
	{
		return route.getDistInMiles(aNode, bNode);
	}
	
	public int getNumStops()
	{
		return route.getNumStops(aNode, bNode);
	}

	
	/**
	 * calculate the travel time on the model network in minutes
	 */
	public float getModeledTimeInMinutes()
	{
		return route.getModeledTimeInMinutes(aNode, bNode);
	}
	
	
	/**
	 * calculate the speed on the model network in miles per hour
	 */
	public float getModeledSpeed()
	{
		float time = getModeledTimeInMinutes();
		float dist = getDistInMiles();
		// Example: 2 mi over 6 min gives 20 mph. A time of 0 yields infinity or NaN, not an
		// exception.
		float speed = 60 * (dist/time);
		
		return speed;
	}
	

	/**
	 * Get the average speed across the passes, where the numerator 
	 * of the speed is the average distance, and the denominator 
	 * is the average run time.
	 */
	public float getAverageSpeed()
	{
		return route.getAverageSpeed(aNode, bNode);
	}
	
	
	/**
	 * Get the average run time across the passes
	 */
	public float getAverageRunTime()
	{
		return route.getAverageRunTime(aNode, bNode);
	}
	
	
	/**
	 * Get the fastest run time across the passes
	 */
	public float getFastestRunTime()
	{
		return route.getFastestRunTime(aNode, bNode);
	}
	

	/**
	 * Get the slowest run time across the passes
	 */
	public float getSlowestRunTime()
	{
		return route.getSlowestRunTime(aNode, bNode);
	}


	public ArrayList<Float> getRunTimes()
	{
		return route.getRunTimes(aNode, bNode);
	}


	public int getNumRuns()
	{
		return route.getNumRuns();
	}
	
	
	/**
	 * Get the average speed across the passes, where the numerator 
	 * of the speed is the average distance, and the denominator 
	 * is the average run time, and intermediate links with -1 are removed.
	 */
	public float getProcessedAverageSpeed()
	{
		return route.getProcessedAverageSpeed(aNode, bNode);
	}
	
	
	/**
	 * Get the average run time across the passes
	 * without including any -1 values
	 */
	public float getProcessedAverageRunTime()
	{
		return route.getProcessedAverageRunTime(aNode, bNode);
	}
	
	
	
	
}
