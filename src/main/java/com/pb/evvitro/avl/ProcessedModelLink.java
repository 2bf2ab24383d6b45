package com.pb.evvitro.avl;

/**
 * ProcessedModelLink contains all of the attributes of the original model link, 
 * plus the attributes calculated from AVL data.
 *
 */

public class ProcessedModelLink extends ModelLink {

	//calculated distance
	private float distCalculated;
	
	//number of observations
	private int numObs;
	
	//stats
	private float avgSpeed;
	private float minSpeed;
	private float maxSpeed;
	private float avgTime;
	private float minTime;
	private float maxTime;
	

	/**
	 * Constructor.
	 * 
	 * @param aNodeId
	 * @param bNodeId
	 * @param modeledTime
	 * @param mode
	 * @param freq
	 * @param plot
	 * @param color
	 * @param stopA
	 * @param stopB
	 * @param dist
	 * @param name
	 * @param sequence
	 * @param distCalculated
	 * @param numObs
	 * @param allMissing
	 * @param avgSpeed
	 * @param minSpeed
	 * @param maxSpeed
	 * @param avgTime
	 * @param minTime
	 * @param maxTime
	 */
	public ProcessedModelLink( int aNodeId, int bNodeId, int modeledTime, int mode, String freq, 
				int plot, int color, int stopA, int stopB, int dist, String name, int sequence,
				float distCalculated, int numObs, boolean allMissing, float avgSpeed, float minSpeed, float maxSpeed, 
				float avgTime, float minTime, float maxTime ) {
		
		// Only node ids are available here, so each Node is built with 0 for its other two
		// arguments.
		super( 	new Node(aNodeId,0,0), new Node(bNodeId,0,0), modeledTime, mode, 
				freq, plot, color, stopA, stopB, dist, name, sequence );
		
		this.distCalculated = distCalculated;
		this.numObs			= numObs;
		// allMissing is inherited from ModelLink and is set directly here rather than through the
		// super call.
		this.allMissing		= allMissing;
		this.avgSpeed		= avgSpeed;
		this.minSpeed		= minSpeed;
		this.maxSpeed		= maxSpeed;
		this.avgTime		= avgTime;
		this.minTime		= minTime;
		this.maxTime		= maxTime;
	}	
	
	
	public float getCalculatedDist() {
		return distCalculated;
	}
	
	public float getAverageSpeed() {
		return avgSpeed;
	}
	
	public float getMinSpeed() {
		return minSpeed;
	}
	
	public float getMaxSpeed() {
		return maxSpeed;
	}
	
	/**
	 * Overrides the ModelLink value. ModelRoute.getProcessedAverageRunTime sums these and skips
	 * any that are -1.
	 */
	public float getAverageTime() {
		return avgTime;
	}
	
	public float getMinTime() {
		return minTime;
	}
	
	public float getMaxTime() {
		return maxTime;
	}
	
	
	/**
	 * Gets the number of AVL observations used to calculate these attributes.
	 * @return AVL sampling size
	 */
	public int getNumObservations() {
		// ModelRoute.getNumRuns takes the largest of these counts across a route as its run count.
		return numObs;
	}
	
}
