package com.pb.evvitro.avl;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class ModelRoute {
	protected static Logger logger = Logger.getLogger( ModelRoute.class );
	
	protected String modelName;
	/**
	 * Links in route order; null until the two-argument constructor or setModelRoute fills it, so
	 * most methods below need one of those first.
	 */
	protected ArrayList<ModelLink> modelRoute;
	
	protected String description;
	protected TimePeriod period;
	

	/**
	 * Constructor.
	 */
	public ModelRoute() {
		//empty
	}
	
	
	/**
	 * Constructor based on existing collection of links and route name.  
	 * Gets links associated with route and adds them to route.
	 * 
	 * @param modelLinks
	 * @param routeName
	 */
	public ModelRoute(ArrayList<ModelLink> modelLinks, String routeName) {
		//set model name
		modelName = routeName;
		
		//get corresponding links
		ArrayList theseLinks = AvlUtil.selectThese( routeName, modelLinks );
		
		//sort them
		theseLinks = AvlUtil.sortThese( theseLinks );
		// This sorted order fixes the indices that every node search and range sum below walks.
		this.modelRoute = theseLinks;
	}
	
	
	/**
	 * Constructor based on route description, time period and model name.
	 *
	 * @param description
	 * @param period
	 * @param modelName
	 */
	public ModelRoute( String description, TimePeriod period, String modelName ) {
		this.description = description;
		this.period = period;
		this.modelName = modelName;
	}
	
	
	/**
	 * This will set the model route (outside of the constructor) using the given
	 * list of links, using the model name that is already set for this object.
	 * @param modelLinks
	 */
	public void setModelRoute( ArrayList<ModelLink> modelLinks ) {
		//get corresponding links
		ArrayList theseLinks = AvlUtil.selectThese( modelName, modelLinks );
		
		//sort them
		this.modelRoute = AvlUtil.sortThese( theseLinks );
		// Links above were selected by modelName, so the name must be set before this call, as the
		// three-argument constructor does.
		logger.info("Created route " + modelName + " with " + modelRoute.size() + " links.");
	}
	
	
	/**
	 * Sets segment names for each link of the route between given A-Node and B-Node.
	 * 
	 * @param aNode
	 * @param bNode
	 * @param segmentName
	 */
	public void setSegmentNames( int aNode, int bNode, String segmentName ) {
		//get appropriate indices
		int aNodeIndex = getNextANodeIndex( 0, aNode );
		// The B-node search starts at the A-node's link, so the range runs from that link through
		// the first link at or after it ending at bNode, inclusive. If aNode is absent, aNodeIndex
		// is -1 and the B search also returns -1.
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		
		//set segment names
		 setSegmentNamesFromIndices( aNodeIndex, bNodeIndex, segmentName );
	}
	
	
	/**
	 * Sets the segment name of every link from the starting index to the ending index,
	 * inclusive, if both indices are valid.
	 * 
	 * @param startingIndex
	 * @param endingIndex
	 * @param segmentName
	 */
	protected void setSegmentNamesFromIndices( int startingIndex, int endingIndex, String segmentName ) {
		//check indices
		if ( startingIndex >= 0  &&  startingIndex <= modelRoute.size()  &&  endingIndex >= 0  &&  endingIndex <= modelRoute.size() ) {
			
			// Both ends are inclusive; a -1 from a failed node search fails the check above, so
			// nothing is renamed.
			for ( int index=startingIndex; index<=endingIndex; index++ ) {
				ModelLink link = modelRoute.get(index);
				link.setSegmentName( segmentName );
			}
		}
	}
	
				
	
	/**
	 * Gets first link with matching A-Node with index >= starting index.
	 * 
	 * @param startingIndex
	 * @param aNodeId
	 * @return index of the link, or -1 if none is found
	 */
	protected int getNextANodeIndex( int startingIndex, int aNodeId ) {
		int nextIndex = -1;
		if ( startingIndex >= 0 ) {
			// The nextIndex < 0 test ends the loop at the first match, so later repeats of the
			// same node are ignored. A negative start skips the search and returns -1.
			for ( int index=startingIndex; nextIndex < 0 && index < modelRoute.size(); index++ ) {
				ModelLink link = modelRoute.get(index);
				Node aNode = link.getA();
				if ( aNode.getId() == aNodeId )
					nextIndex = index;
			}
		}
		
		//logging and debugging only		
		if ( logger.isDebugEnabled() ) {
			if ( nextIndex == -1 ) {
				logger.debug("Could not find A-Node before end.");
			} else {
				// Only reached on a match, which implies startingIndex >= 0, so reading the start
				// link stays in range.
				int numSteps = nextIndex - startingIndex;
				logger.debug("Found next A-Node   after " + numSteps + " steps. " +
						"  Start: " + modelRoute.get(startingIndex).getA().getId() + 
						"  Next: "  + modelRoute.get(nextIndex).getA().getId() );
			}
		}
		return nextIndex;
	}
	
	
	/**
	 * Gets first link with matching B-Node and index >= startingIndex.
	 * 
	 * @param startingIndex
	 * @param bNodeId
	 * @return index of the link, or -1 if none is found
	 */
	protected int getNextBNodeIndex( int startingIndex, int bNodeId ) {
		int nextIndex = -1;
		if ( startingIndex >= 0 ) {
			// Same first-match rule as the A-node search, applied to B-nodes.
			for ( int index=startingIndex; nextIndex < 0 && index < modelRoute.size(); index++ ) {
				ModelLink link = modelRoute.get(index);
				Node bNode = link.getB();
				if ( bNode.getId() == bNodeId )
					nextIndex = index;
			}
		}
		
		//logging and debugging only
		if ( logger.isDebugEnabled() ) {		
			if ( nextIndex == -1 ) {
				logger.debug("Could not find B-Node before end.");
			} else {
				int numSteps = nextIndex - startingIndex;
				logger.debug("Found next B-Node   after " + numSteps + " steps. " +
						"  Start: " + modelRoute.get(startingIndex).getB().getId() + 
						"  Next: "  + modelRoute.get(nextIndex).getB().getId() );
			}
		}
		
		return nextIndex;
	}
	
	
	/**
	 * Returns collection of links.
	 * @return
	 */
	public Collection<ModelLink> getModelLinks() {
		// Returns the internal list itself, so changes made through it alter this route.
		return modelRoute;
	}


	/**
	 * 
	 * @return the description of this route
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * 
	 * @return the time period of this route
	 */
	public TimePeriod getPeriod() {
		return period;
	}


	/**
	 * 
	 * @return the model name of this route
	 */
	public String getModelName() {
		return modelName;
	}


	/**
	 * @return the mode of transportation for this route, taken from its first link
	 */
	public int getMode() {
		// On an empty route get(0) throws IndexOutOfBoundsException; getPlot and getColor behave
		// the same.
		return modelRoute.get(0).getMode();
	}


	/**
	 * @return the plot value for this route, taken from its first link
	 */
	public int getPlot() {
		return modelRoute.get(0).getPlot();
	}
	
	
	/**
	 * @return the color to represent this route, taken from its first link
	 */
	public int getColor() {
		return modelRoute.get(0).getColor();
	}


	/**
	 * @return the total number of links in this route
	 */
	public int getNumLinks() {
		// For an empty route the end index is -1 and the count is 0.
		return getNumLinksFromIndices( 0, modelRoute.size()-1 );
	}
	
	
	/**
	 * Counts links from the first aNode link through the next bNode link; 0 if either node is not
	 * found.
	 */
	public int getNumLinks( int aNode, int bNode ) {
		int aNodeIndex = getNextANodeIndex( 0, aNode );
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		return getNumLinksFromIndices( aNodeIndex, bNodeIndex );
	}
	
	
	private int getNumLinksFromIndices( int startIndex, int endIndex ) {

		int numLinks = 0;
		// Either index being -1 means a failed node search and gives 0. Example: indices 3 and 7
		// give 7 - 3 + 1 = 5 links.
		if ( startIndex >= 0  &  endIndex >= 0 ) {
			numLinks = endIndex-startIndex + 1;
		}
		
		return numLinks;
	}
	
	
	
	/**
	 * @return the total number of links with all observations missing in this route.
	 */
	public int getNumMissing() {
		int numMissing = 0;
		for ( ModelLink link : modelRoute ) {
			if ( link.isAllMissing() )
				numMissing++;
		}
		
		return numMissing;
	}
	
	
	/**
	 * There is no -1 check here, as there is in getNumLinks(a, b). aNode must be on the route and
	 * bNode at or after it. The distance, stop, time and run-time range methods carry the same
	 * requirement.
	 */
	public int getNumMissing( int aNode, int bNode ) {
		
		int aNodeIndex = getNextANodeIndex( 0, aNode );
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		
		int numMissing = 0;
		for ( int i=aNodeIndex; i<=bNodeIndex; i++ ) {
			ModelLink link = modelRoute.get(i);
			if ( link.isAllMissing() )
				numMissing++;
		}
		return numMissing;
	}
	
	
	/**
	 * @return the total distance for this route, by adding the distances of each link
	 */
	public float getDistInMiles() {
		return getDistInMilesFromIndices( 0, modelRoute.size()-1 );
	}
	
	
	public float getDistInMiles( int aNode, int bNode ) {
		
		int aNodeIndex = getNextANodeIndex( 0, aNode );
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		return getDistInMilesFromIndices( aNodeIndex, bNodeIndex );
	}
	
	
	private float getDistInMilesFromIndices( int startIndex, int endIndex ) {
		float totalDist = 0;
		
		for ( int i=startIndex; i<=endIndex; i++ ) {
			ModelLink link = modelRoute.get(i);
			totalDist += link.getDistInMiles();
		}
		
		return totalDist;
	}
	
	
	/**
	 * @return the total number of stops for this route, by adding all stops at the A-node
	 */
	public int getNumStops() {
		return getNumStopsFromIndices( 0, modelRoute.size()-1 );
	}
	

	/**
	 * @return the total number of stops between aNode and bNode, by adding all stops at the A-node
	 */
	public int getNumStops( int aNode, int bNode ) {
		
		int aNodeIndex = getNextANodeIndex( 0, aNode );
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		return getNumStopsFromIndices( aNodeIndex, bNodeIndex );
	}
	
	
	private int getNumStopsFromIndices( int startIndex, int endIndex ) {
		int totalStops = 0;
		
		for ( int i=startIndex; i<=endIndex; i++ ) {
			ModelLink link = modelRoute.get(i);
			// Only stopA is summed, so the B-node of the last link in the range adds no stop.
			totalStops += link.getStopA();
		}
		
		return totalStops;
	}
	
	
	/**
	 * @return the total modeled travel time, by adding the time for each leg of the route
	 */
	public float getModeledTimeInMinutes() {
		return getModeledTimeInMinutesFromIndices( 0, modelRoute.size()-1 );
	}
	
	
	/**
	 * Gets the total modeled time on this route from the first occurrence of aNode to the
	 * next occurrence of bNode.
	 * @param aNode
	 * @param bNode
	 * @return
	 */
	public float getModeledTimeInMinutes( int aNode, int bNode ) {
		int aNodeIndex = getNextANodeIndex( 0, aNode );
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		return getModeledTimeInMinutesFromIndices( aNodeIndex, bNodeIndex );
	}
	

	private float getModeledTimeInMinutesFromIndices( int startIndex, int endIndex ) {
		float totalTime = 0;
		
		for ( int i=startIndex; i<=endIndex; i++ ) {
			ModelLink link = modelRoute.get(i);
			totalTime += link.getModeledTimeInMinutes();
		}
		
		return totalTime;
		
	}
	
	
	/**
	 * @return the average observed speed over this route
	 */
	public float getAverageSpeed() {
		return getAverageSpeedFromIndices( 0, modelRoute.size()-1 );
	}
	
	
	/**
	 * Returns the average speed on this route from the first occurrence of aNode to the
	 * next occurrence of bNode.
	 * 
	 * @param aNode
	 * @param bNode
	 * @return
	 */
	public float getAverageSpeed( int aNode, int bNode ) {		
		
		int aNodeIndex = getNextANodeIndex( 0, aNode );
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		return getAverageSpeedFromIndices( aNodeIndex, bNodeIndex );
	}
	
	
	/**
	 * Distance over minutes times 60 gives miles per hour: 2 miles in 10 minutes gives 2 / 10 * 60
	 * = 12. A zero time yields Infinity, or NaN when the distance is also 0.
	 */
	private float getAverageSpeedFromIndices( int startIndex, int endIndex ) {
		
		//get average run time
		float time = getAverageRunTimeFromIndices( startIndex, endIndex );
		
		//get calculated distance
		float dist = getDistInMilesFromIndices( startIndex, endIndex );
		
		//use distance and average run time to compute speed
		float speed = dist / time * 60;
		
		return speed;
	}
	
	
	/**
	 * @return the average time for this route to travel the length of the route
	 */
	public float getAverageRunTime() {
		return getAverageRunTimeFromIndices( 0, modelRoute.size()-1 );
	}
	
	
	/**
	 * Gets the average run time between aNode and bNode on this route.
	 * 
	 * @param aNode
	 * @param bNode
	 * @return
	 */
	public float getAverageRunTime( int aNode, int bNode ) {		
		
		int aNodeIndex = getNextANodeIndex( 0, aNode );
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		return getAverageRunTimeFromIndices( aNodeIndex, bNodeIndex );
	}
	
	
	private float getAverageRunTimeFromIndices( int startIndex, int endIndex ) {
		
		float totalTime = 0;
		// The run count comes from the whole route, not just the range. Every run is therefore
		// summed over the same subrange. With no runs, 0 / 0 makes the average NaN.
		int numRuns  = getNumRuns();
		
		
		for (int i=0; i<numRuns; i++) {
			totalTime += getRunTimeFromIndices( startIndex, endIndex, i );
		}
		
		float averageTime = totalTime / numRuns;
		return averageTime;
	}
	
	
	/**
	 * @return the fastest time for this route to travel the length of the route
	 */
	public float getFastestRunTime() {
		return getFastestRunTimeFromIndices( 0, modelRoute.size() - 1 );
	}
	
	
	public float getFastestRunTime( int aNode, int bNode ) {
		int aNodeIndex = getNextANodeIndex( 0, aNode );
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		return getFastestRunTimeFromIndices( aNodeIndex, bNodeIndex );
	}
	
	
	private float getFastestRunTimeFromIndices( int startIndex, int endIndex ) {
		
		// Returned unchanged when there are no runs, or when no run is faster than this.
		float fastestTime = 9999;
		
		int numRuns  = getNumRuns();
		for (int i=0; i<numRuns; i++) {
			float currentTime = getRunTimeFromIndices( startIndex, endIndex, i );
			if ( currentTime < fastestTime )
				fastestTime = currentTime;
		}
		
		return fastestTime;
	}
	
	
	/**
	 * @return the slowest time for this route to travel the length of the route
	 */
	public float getSlowestRunTime() {
		return getSlowestRunTimeFromIndices( 0, modelRoute.size()-1 );
	}
	
	
	public float getSlowestRunTime( int aNode, int bNode ) {
		int aNodeIndex = getNextANodeIndex( 0, aNode );
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		return getSlowestRunTimeFromIndices( aNodeIndex, bNodeIndex );
	}
	

	private float getSlowestRunTimeFromIndices( int startIndex, int endIndex ) {
		
		// Stays 0 when there are no runs.
		float slowestTime = 0;
		int numRuns  = getNumRuns();
		
		for (int i=0; i<numRuns; i++) {
			float currentTime = getRunTimeFromIndices( startIndex, endIndex, i );
			if ( currentTime > slowestTime )
				slowestTime = currentTime;
		}
		
		return slowestTime;
	}
	
	
	/**
	 * @return the collection of all run times for this route
	 */
	public ArrayList<Float> getRunTimes() {
		return getRunTimesFromIndices( 0, modelRoute.size()-1 );
	}
	
	
	public ArrayList<Float> getRunTimes( int aNode, int bNode ) {
		int aNodeIndex = getNextANodeIndex( 0, aNode );
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		return getRunTimesFromIndices( aNodeIndex, bNodeIndex );
	}
	
	
	private ArrayList<Float> getRunTimesFromIndices( int startIndex, int endIndex ) {
		
		int numRuns  = getNumRuns();
		ArrayList<Float> runTimes = new ArrayList<Float>(numRuns);
		
		for (int i=0; i<numRuns; i++) {
			float currentTime = getRunTimeFromIndices( startIndex, endIndex, i );
			runTimes.add( currentTime );
		}
		
		return runTimes;
	}
	
	
	/**
	 * @return the number of runs on this route
	 */
	public int getNumRuns() {
		// The largest observation count on any link is taken as the number of runs.
		int numObs = 0;
		for ( ModelLink link : modelRoute ) {
			if ( link.getNumObservations() > numObs ) {
				numObs = link.getNumObservations();
			}
		}
		
		return numObs;
	}
	
	
	/**
	 * Gets the run time between the given indices for the given zero-based run.
	 * Missing link times are logged and skipped.
	 * @param runNum
	 */
	private float getRunTimeFromIndices( int startIndex, int endIndex, int runNum ) {
		//make sure index is valid
		if ( runNum >= getNumRuns() ) {
			// Only logs; execution continues into the loop below.
			logger.error( modelName + ": Cannot get run time when index exceeds number of runs." );
		}
		
		float runTime = 0;
		for ( int i=startIndex; i<=endIndex; i++ ) {
			ModelLink link = modelRoute.get( i );
			// -1 marks a missing observation.
			float linkTime = link.getObservedTime().get( runNum );
			// Missing times are skipped, so the result is a partial sum that leaves out those
			// links.
			if ( linkTime == -1 ) {
				logger.error( modelName + ": Cannot calculate run time because of missing values." );
			} else {
				runTime += linkTime;
			}
		}
		
		return runTime;
	}
	
	
	/**
	 * Returns the average modeled speed over this route.
	 * @return
	 */
	public float getModeledSpeed() {
		
		//get modeled time
		float time = getModeledTimeInMinutes();
		
		//get calculated distance
		float dist = getDistInMiles();
		
		//use distance and modeled time to compute speed
		float speed = dist / time * 60;
		
		// Same miles-per-hour conversion as getAverageSpeedFromIndices, using modeled minutes over
		// the full route.
		return speed;
	}
	
	
	/**
	 * Sums the processed average time of each link between aNode and bNode.
	 * Missing link times are logged and skipped.
	 * @param aNode
	 * @param bNode
	 * @return
	 */
	public float getProcessedAverageRunTime( int aNode, int bNode ) {		

		int aNodeIndex = getNextANodeIndex( 0, aNode );
		int bNodeIndex = getNextBNodeIndex( aNodeIndex, bNode );
		
		float runTime = 0;
		for ( int i=aNodeIndex; i<=bNodeIndex; i++ ) {
			ModelLink link = modelRoute.get( i );
			// A -1 average marks a missing value and is skipped, leaving a partial sum.
			float linkTime = link.getAverageTime();
			if ( linkTime == -1 ) {
				logger.error( modelName + ": Cannot calculate run time because of missing values." );
			} else {
				runTime += linkTime;
			}
		}
		
		return runTime;
	}
	
	
	/**
	 * Processed average speed obtained by dividing the route distance between aNode and bNode
	 * by the processed average run time.
	 * @param aNode
	 * @param bNode
	 * @return
	 */
	public float getProcessedAverageSpeed( int aNode, int bNode ) {		

		//get run time
		float runTime = getProcessedAverageRunTime( aNode, bNode );
		
		//get route distance
		float miles = getDistInMiles( aNode, bNode );
		
		//convert minutes to hours
		float hours = runTime / 60;
		
		//calculate speed
		float speed = miles / hours;
		
		// Example: 3 miles over 15 minutes is 0.25 hours, so 3 / 0.25 = 12 mph. A zero run time
		// yields Infinity or NaN.
		return speed;
	}

}
