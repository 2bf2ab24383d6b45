package com.pb.evvitro.avl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Pairs a model route with the AVL points observed for it and turns successive AVL points into
 * observed speeds on the model links between them.
 */
public class RoutePair extends ModelRoute 
{
    protected static Logger logger = Logger.getLogger(RoutePair.class);
	
    private File modelFileOut;
    private File avlFileOut;
    private ArrayList<AvlNode> avlRoute;
    private double maxNodeDist;
    private double maxLinkTime;
    private double maxLinkDist;
    private double minSpeed;
    private double maxSpeed;
    private int maxNextNodeTrials;
    private double endpointMinSpeed;
    	
    public RoutePair ( String description, TimePeriod period, String modelName, 
            File modelFileOut, File avlFileOut,
    		double maxNodeDistance,  // must be a node within this distance
            double maxLinkTime,      // cannot connect AVL nodes that are this far apart in time
            double maxLinkDistance,  // cannot connect AVL nodes that are this far apart in distance
            double minSpeed,         // cannot have a speed less than this
            double maxSpeed,         // cannot have a speed greater than this
            int    maxNextNodeTrials,// maximum number of times we look for the next A-AVL node
            								// since our real goal is a match with 2 B-AVL nodes.
            double endpointMinSpeed) // overrides the usual min speed, applies to first and last links,
    {
    	this.description = description;
    	this.period = period;
    	this.modelName = modelName;
    	this.modelFileOut = modelFileOut;
    	this.avlFileOut = avlFileOut;
    	this.maxNodeDist = maxNodeDistance;
    	this.maxLinkTime = maxLinkTime;
    	this.maxLinkDist = maxLinkDistance;
    	this.minSpeed = minSpeed;
    	this.maxSpeed = maxSpeed;
    	this.maxNextNodeTrials = maxNextNodeTrials;
    	this.endpointMinSpeed = endpointMinSpeed;
    	this.avlRoute = new ArrayList<AvlNode>();
    }

    
    /**
     *  Add one AVL node to the route
     */
    public void addAvlNode (AvlNode node) 
    {
        // only include the node if it is within the time period and close enough to a model node.
        if (period.containsTime(node.getTime())) 
        {
            // Tagging must come first because it sets the nearest-node distance tested next.
            // Points outside the period are dropped untagged.
            node.tagWithNearestNode(this.getModelNodes());
            if (node.getNearestModelNodeDistance() < maxNodeDist)
                avlRoute.add (node);
        }
    }
    
    
    /**
     * Groups points by bus name in alphabetical order, and each bus's points in date-time order.
     * processLinks walks the list by index, so neighbouring entries then come from one bus except
     * where one bus's block ends.
     */
    public void sortAvlRoute() 
    {
    	logger.info("Sorting AVL route with "+avlRoute.size()+" nodes.");
    	
    	// get the list of unique bus ids
		ArrayList<AvlNode> sortedAvlRoute = new ArrayList<AvlNode>(avlRoute.size());
    	TreeSet<String> names = new TreeSet<String>();
		for (int i=0; i < avlRoute.size(); i++) {
			AvlNode node = avlRoute.get(i);
			names.add(node.getName());
		}

		// select nodes one bus at a time, and put in date-time order
		for (String busName : names) {
			// Filters the whole list by name, so this costs one full pass per bus.
			ArrayList thisBusNodes = AvlUtil.selectThese(busName, avlRoute);
			thisBusNodes = AvlUtil.sortThese(thisBusNodes);
			sortedAvlRoute.addAll(thisBusNodes);
		}		
		avlRoute = sortedAvlRoute;
	}
    
    
	public void processLinks ()
	{
		logger.info("Assigning observed speeds to links on route "+modelName);
		
    	// With a single point this returns 0. On an empty list get(0) throws.
    	int aAvlIndex = findNextAvlNode(0);
    	int bAvlIndex = 0;
    	
    	int aLinkIndex = 0;
    	int bLinkIndex = 0;
    	int previousBLinkIndex = -1;
    	
    	// Stops at the last point, since a B point must follow the A point.
    	while (aAvlIndex < (avlRoute.size()-1))
    	{
    		// find the next A node.
    		aLinkIndex = this.getNextANodeIndex(aLinkIndex, avlRoute.get(aAvlIndex).getNearestModelNode());
    		
    		// A negative index means no link from the current position starts at this node. The
    		// search is retried from link 0 for a new trip.
    		if (aLinkIndex < 0) {
    			// check also for cases when the bus comes back to the start of the route
    			// again to begin another trip.  We can look for A nodes starting with 0.
    			logger.debug(modelName+": Looking for A-node at start.");
    			aLinkIndex = this.getNextANodeIndex(0, avlRoute.get(aAvlIndex).getNearestModelNode());
    			}
 
    		if (aLinkIndex >= 0)
    		{
    			// if we have an A node, find the next B node
  
    			// find a B AVL node that meets speed limits
    			bAvlIndex = findNextAvlNodeWithLimits(aAvlIndex);

    			// Equal indexes mean no candidate within maxNextNodeTrials passed the speed
    			// limits, so this A point yields nothing.
    			if (bAvlIndex != aAvlIndex)
    			{
    	    		bLinkIndex = this.getNextBNodeIndex(aLinkIndex, avlRoute.get(bAvlIndex).getNearestModelNode());
    	    		assignValuesToLinkSequence (aLinkIndex, bLinkIndex, aAvlIndex, bAvlIndex);
    	    		
    	    		// don't fill in missing values if we haven't found the second link yet.
    	    		if (bLinkIndex >= 0) {
    	        		// Links between the previous B link and this A link get -1, wrapping past
    	        		// the route end if needed.
    	        		assignMissingValuesToLinkSequence (previousBLinkIndex, aLinkIndex);
    	        		previousBLinkIndex = bLinkIndex;
    	    		}
    			}
    		}
    		
    		// advance to the next A-AVL node
    		aAvlIndex = findNextAvlNode(aAvlIndex);
    	}  // end of while
    }
	
	
	/**
	 * Only the first and last links get endpointMinSpeed. The route must hold at least one link.
	 */
	public void correctEndpointSpeeds()
	{
		logger.info("Setting minimum speed ("+endpointMinSpeed+" mph) on first and last links of route "+modelName);
		
    	ModelLink firstLink = modelRoute.get(0);
    	firstLink.limitSpeedsToMinimum((float)endpointMinSpeed);
    	
    	ModelLink lastLink = modelRoute.get(modelRoute.size()-1);
    	lastLink.limitSpeedsToMinimum((float)endpointMinSpeed);

	}
	
	
	public void addMissingValuesForAllPasses()
	{
		logger.info("Adding missing values for all links on route "+modelName);
		// give all passes the same number of observed speeds.
		// if a pass has no observed speed on a link, substitute missing value (-1)
		int routeObs = getNumRuns();
    	
    	// Pads each link with -1 up to getNumRuns() entries, e.g. 5 runs and 3 observations add
    	// two -1 values. Links already at or above the run count are unchanged.
    	for (ModelLink link : modelRoute)
    	{
    		int linkObs = link.getNumObservations();

    		for (int i=linkObs; i < routeObs; i++) {
    			link.addObservedSpeed(-1);
    		}
    	}
	}
	
	
	
	/**
	 * If a link has some good values and some missing values, or all missing values
	 * we can replace with the average for that link.
	 * 
	 */
	public void replaceMissingValuesWithAverage() 
	{
		
		int numMissing = 0;
		for (ModelLink link : this.modelRoute)
		{
			float linkAverage = link.getAverageSpeed();
			
			// Only a positive link average counts as data. Zero or below marks the link for the
			// route-average pass.
			if (linkAverage > 0) {
				link.replaceMissingValuesWithAverage(linkAverage);
				link.setAllMissing(false);
			}
			else {
				link.setAllMissing(true);
				numMissing++;
			}
		}
		
		// links that still have all missing values can be updated with the average for the whole route.
		logger.info("All values are missing on "+numMissing+" of "+modelRoute.size()+" links.");
		// This is -1 when no run has a non-missing time. All-missing links then receive -1.
		float routeAverage = this.getAverageNonMissingSpeed();
		logger.info("Replacing with route average speed of "+routeAverage+" mph.");
		
		for (ModelLink link : this.modelRoute) {
			if (link.isAllMissing())
				link.replaceMissingValuesWithAverage(routeAverage);
		}
	}
	

	/**
	 * Does nothing when the B link precedes the A link. Otherwise every link from A through B,
	 * inclusive, gets the same speed, which may be -1 from the thresholds.
	 */
	private void assignValuesToLinkSequence (int aLinkIndex, int bLinkIndex, int aAvlIndex, int bAvlIndex)
	{
		AvlNode aAvl = avlRoute.get(aAvlIndex);
		AvlNode bAvl = avlRoute.get(bAvlIndex);
		
		if (bLinkIndex >= aLinkIndex)
    	{
    		// Distance comes back in feet, e.g. 2640 ft is 0.5 mi. Over 2 minutes that gives 15
    		// mph.
    		double feet = GisCalculator.calculateDistance(aAvl, bAvl);
    		float miles = (float)(feet / 5280.0);

			float minutes = aAvl.calculateTimeDifference(bAvl);
			float speedMph = calculateSpeed(minutes, miles);
			
    		// Assign speed to sequence of links starting with A and ending with B
        	for (int i=aLinkIndex; i <= bLinkIndex; i++)
        	{
        		ModelLink link = this.modelRoute.get(i);
        		link.addObservedSpeed(speedMph);
        	}
        	    		
    		// update AVL records with time and observed speed.
    		bAvl.setPreviousAvlNode(aAvl.getId());
    		// Only the B point records the hop, so each point stores the hop that ends at it.
    		bAvl.setMinutesToPreviousNode(minutes);
    		bAvl.setMilesToPreviousNode(miles);
    		bAvl.setSpeedToPreviousNode(speedMph);
    		
    		if (logger.isDebugEnabled()) {
    			logger.debug(this.modelName+": Calculated time between AVL nodes.  " 
    				+" A-AVL: " + aAvl.getId()
    				+",  B-AVL: " + bAvl.getId()
    				+", A Time: " + DataWriter.formatTime(aAvl.getTime())
    				+", B Time: " + DataWriter.formatTime(bAvl.getTime())
    				+", minutes: "+minutes);
    		
    			int numSteps = bLinkIndex-aLinkIndex+1;
        		logger.debug("Assigning speeds to "+numSteps+" model links.  "
        			+" A-Node: "+this.modelRoute.get(aLinkIndex).getA().getId()
        			+", B-Node: "+this.modelRoute.get(bLinkIndex).getB().getId()
        			+", distance: "+miles
        			+", speed: "+speedMph); 
        		logger.debug("");
    		}

    	}
	}
	
	/**
	 * If there are any links between
	 * the B link of pair1 and the A link of pair2, then these links were 
	 * traversed but we don't have any observations of speed on them.  We
	 * can add a missing value to get the count of observations up for each 
	 * link.
	 * 
	 */
	private void assignMissingValuesToLinkSequence (int previousBLinkIndex, int currentALinkIndex)
	{
    	// Starts after the previous B link and stops before the current A link. With 10 links,
    	// prevB 8 and A 2, links 9, 0 and 1 get -1. If both are equal, all other links get -1.
    	int startIndex = this.getNextLinkIndexWithWrapping(previousBLinkIndex);
    	int endIndex = startIndex;
    	int index = startIndex;
    	int numLinks = 0;
    	
    	while (index != currentALinkIndex)
    	{
    		endIndex = index;
    		ModelLink link = this.modelRoute.get(index);
    		link.addObservedSpeed(-1);
    		index = this.getNextLinkIndexWithWrapping(index);
    		numLinks++;
    	}
    		
		if ( numLinks > 0 && logger.isDebugEnabled() ) {
			logger.debug("Assigned missing value (-1) to "+numLinks+" links.  "
					+" A-Node: "+this.modelRoute.get(startIndex).getA().getId()
					+" B-Node: "+this.modelRoute.get(endIndex).getB().getId());
			logger.debug("");
		}
	}
	
	
	/**
	 * Advance to the next link by one,
	 * at the end of the route, go to the front.
	 */
	private int getNextLinkIndexWithWrapping (int startIndex) 
	{
		// The last index wraps to 0, e.g. 9 of 10 links goes to 0.
		int nextIndex;
		if ( (startIndex+1) >= modelRoute.size() )
			nextIndex = 0;
		else 
			nextIndex = startIndex+1;
		
		return nextIndex;
	}

	
	/**
	 * calculate the speed, check for exceeding time and miles thresholds
	 */
    protected float calculateSpeed (float minutes, float miles)
    {
    	// Float division, so 0 minutes gives infinity or NaN rather than an exception. 3 minutes
    	// over 1 mile is 20 mph. Reaching maxLinkTime or maxLinkDist exactly already makes the
    	// speed -1.
    	float hours = minutes / 60f;
    	float speed = miles / hours;
    	
    	// if exceeding time or miles thresholds, make speed negative (missing value)
    	if (minutes >= maxLinkTime) {
    		speed = -1;
    		logger.debug("Speed is missing because time exceeds threshold.  time: "+minutes);
    	}
    	
    	if (miles >= maxLinkDist) {
    		speed = -1;
    		logger.debug("Speed is missing because distance exceeds threshold.  dist: "+miles);
    	}
    	
    	return speed;
    }
    
    
    /**
     * Find the index of the next AVL node in the route
     */
    private int findNextAvlNode (int startingIndex) 
    {
    	// Skips points sharing the start point's nearest model node or farther than maxNodeDist.
    	// If none qualifies, it ends on the last index.
    	int nextIndex = startingIndex;
    	int startingModelNode = avlRoute.get(startingIndex).getNearestModelNode();
    	int nextModelNode = avlRoute.get(nextIndex).getNearestModelNode();
		double nearestNodeDist = avlRoute.get(nextIndex).getNearestModelNodeDistance();
    	
    	// The first point is checked too, so starting on a too-distant point still advances.
    	while (nextIndex < avlRoute.size()-1 && 
    			(startingModelNode==nextModelNode || nearestNodeDist > maxNodeDist)) 
    	{
    		nextIndex++;
    		nextModelNode = avlRoute.get(nextIndex).getNearestModelNode();
    		nearestNodeDist = avlRoute.get(nextIndex).getNearestModelNodeDistance();
    	}
    	
    	// check for other possible links, check farther down the list
    	// to see if there is a closer node
    	nextIndex = findCloserAvlNode (nextIndex);
    	
    	if (logger.isDebugEnabled()) {
    		int numSteps = nextIndex-startingIndex;
    		logger.debug("Found next AVL Node after "+numSteps+" steps. "
    				+ "  Start: "+avlRoute.get(startingIndex).getId()
    				+ "   Next: " + avlRoute.get(nextIndex).getId());
    	}
    	return nextIndex;
    }
    
    
    /**
     * Each candidate is measured against the original start, not the previous candidate. Zero
     * trials returns the start.
     */
    private int findNextAvlNodeWithLimits (int startingIndex)
    {
    	int nextIndex = startingIndex;
    	int numNextNodes = 0;
    	boolean meetsSpeedLimits = false;
    	
    	while (meetsSpeedLimits==false && numNextNodes < maxNextNodeTrials)
    	{
    		nextIndex = findNextAvlNode(nextIndex);
        	meetsSpeedLimits = checkSpeedLimits(startingIndex, nextIndex);
        	numNextNodes++;
    	}
    	
    	// if speed limits are never met, then set target node back to start node
    	if (meetsSpeedLimits == false)
    		nextIndex = startingIndex;
    	
    	// Equals startingIndex when no candidate met the limits.
    	return nextIndex;
    }
    
    /**
     * Both bounds are exclusive, so a speed equal to minSpeed or maxSpeed passes. The -1 missing
     * speed fails whenever minSpeed exceeds -1.
     */
    private boolean checkSpeedLimits (int startingIndex, int nextIndex) 
    {
    	boolean meetsSpeedLimits = true;
    	AvlNode aAvl = avlRoute.get(startingIndex);
    	AvlNode bAvl = avlRoute.get(nextIndex);

    	
		double feet = GisCalculator.calculateDistance(aAvl, bAvl);
		float miles = (float)(feet / 5280.0);
    	
		float minutes = aAvl.calculateTimeDifference(bAvl);
		
		float speedMph = calculateSpeed(minutes, miles);
		
		if (speedMph < minSpeed ) {
			meetsSpeedLimits = false;
		}
		if (speedMph > maxSpeed ) { 
			meetsSpeedLimits = false;
		}

    	return meetsSpeedLimits;
    }
    
    
    /**
     * Among the run of points after startingIndex that share its nearest model node, returns the
     * one closest to that node. Ties keep the earlier point.
     */
    private int findCloserAvlNode (int startingIndex) 
    {
    	int closestIndex = startingIndex;
    	int currentIndex = startingIndex+1;
    	
    	boolean continueTrying = (startingIndex < avlRoute.size() & currentIndex < avlRoute.size());
    	
    	if (continueTrying)
    	{
    		double closestDistance = avlRoute.get(startingIndex).getNearestModelNodeDistance();
    		int startingModelNode  = avlRoute.get(startingIndex).getNearestModelNode();
    		int currentModelNode   = avlRoute.get(currentIndex).getNearestModelNode();
    		
			while (startingModelNode==currentModelNode & currentIndex < avlRoute.size())
			{
				double currentDistance = avlRoute.get(currentIndex).getNearestModelNodeDistance();
				// Strictly smaller only, so equal distances keep the earlier index.
				if (currentDistance < closestDistance) {
					closestDistance = currentDistance;
					closestIndex = currentIndex;
				}
				
				currentIndex++;
				if (currentIndex < avlRoute.size())
					currentModelNode   = avlRoute.get(currentIndex).getNearestModelNode();
			}
    	}
		return closestIndex;
    }
    
    
    
    /**
     * Get the AVL data
     */
    public Collection<AvlNode> getAvlNodes() 
    {
        // Returns the internal list itself, so changes made through it alter this route's data.
        return avlRoute;
    }
    
    
	/**
	 * Get distinct model nodes for the route
	 */
	private HashSet<Node> getModelNodes() 
	{
		// Consecutive links share nodes, and the set keeps each node once.
		HashSet<Node> modelNodes = new HashSet<Node>();
		for (ModelLink l : modelRoute) {
			modelNodes.add(l.getA());
			modelNodes.add(l.getB());
		}
		return modelNodes;
	}
	

	public File getAvlOutputFile()
	{
		return avlFileOut;
	}
	
	
	public File getModelOutputFile()
	{
		return modelFileOut;
	}

	
	/**
	 * return the average speed for all links that have at least one 
	 * non-missing observation 
	 */
	private float getAverageNonMissingSpeed()
	{
		// A distance-weighted average, total miles over total minutes. For example, 3 mi in 6 min
		// gives 30 mph.
		float totalTime = 0;
		float totalDist = 0;
		float avgSpeed = -1;
		
		for (int run=0; run < this.getNumRuns(); run++) 
		{
			for (ModelLink link : modelRoute) 
			{
				// Each link must hold at least getNumRuns() observed times or get(run) throws.
				// Only -1 is skipped.
				float time = link.getObservedTime().get(run);
				if (time > -1) 
				{
					totalTime += time;
					totalDist += link.getDistInMiles();
				}
			}
		}
		
		// Stays -1 when no link had a usable time.
		if (totalDist > 0)
			avgSpeed = (totalDist/totalTime) * 60;
		
		return avgSpeed;
	}
}
