/*
 * Holds one model network link between two nodes with its coded attributes, and collects observed
 * speeds together with the travel times derived from them. The two observation lists grow
 * together, so index i in each refers to the same observation, and -1 marks a missing one. Stored
 * distance divided by 100 gives miles, and stored travel time divided by 100 gives minutes.
 * getDistInMiles falls back to the GisCalculator distance between the end nodes when no positive
 * distance is stored. Min and average getters count only positive values, and all summary getters
 * return -1 for an empty or all-missing list.
 */
package com.pb.evvitro.avl;

import java.util.ArrayList;

public class ModelLink implements OrderedAndNamed {

    protected Node      a, b;
    protected int       travelTime;
    protected int       mode;
    protected String    freq;
    protected int       plot;
    protected int       color;
    protected int       stopA, stopB;
    protected int       dist;
    protected String    name;
    protected int       sequence;
    protected boolean   allMissing;
    protected String    segmentName;
    
    /**
     * Observed speeds in miles per hour, kept parallel to observedTime, which holds minutes.
     */
    private ArrayList<Float> observedSpeed;
    private ArrayList<Float> observedTime;

    public ModelLink (Node a, Node b, int travelTime, int mode, String freq, int plot, int color,
            int stopA, int stopB, int dist, String name, int sequence) {

        this.a = a;
        this.b = b;
        this.travelTime = travelTime;
        this.mode = mode;
        this.freq = freq;
        this.plot = plot;
        this.color = color;
        this.stopA = stopA;
        this.stopB = stopB;
        this.dist  = dist;
        this.name = name;
        this.sequence = sequence;

        observedSpeed = new ArrayList<Float> ();
        observedTime = new ArrayList<Float> ();
        // The segment name starts empty, so the correspondence output shows a blank column until
        // setSegmentName runs.
        segmentName = "";
    }

    /**
     * Records a speed and derives the matching time in minutes as miles / speed * 60, so 30 mph on
     * a 2.5-mile link gives 5 minutes.
     */
    public void addObservedSpeed (float speed) {

        //-1 speeds will give time=-1
        float distance = getDistInMiles(); 
        float time = distance/speed*60f;
        if (speed==-1) time = -1;
        observedSpeed.add(new Float(speed));
        observedTime.add(new Float(time));
    }

    /**
     * Raises only positive speeds below the floor and leaves -1 entries missing; with a floor of 5
     * on a 2.5-mile link, a speed of 2 becomes 5 and its time becomes 30 minutes.
     */
    public void limitSpeedsToMinimum(float minSpeed) {
        for (int i=0; i < getNumObservations(); i++) {
            //positive speed but less than min speed -- replace with min speed
            if (observedSpeed.get(i) > 0 && observedSpeed.get(i) < minSpeed) {   
                observedSpeed.set(i,  minSpeed);
                float dist = getDistInMiles();
                float time = dist/minSpeed*60f;
                observedTime.set(i,  time);
            }
        }
    }
    
    @Override
    public Integer getOrder() {
        return new Integer(sequence);
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    public Node getA () {
        return a;
    }
    public Node getB () {
        return b;
    }
    public int getColor () {
        return color;
    }
    public int getDist () {
        return dist;
    }
    /**
     * A stored dist of 250 gives 2.50 miles; a zero or negative dist falls back to the calculated
     * distance.
     */
    public float getDistInMiles () {
        
        //convert to miles
        float distMiles;
        if (dist > 0) {
            distMiles = ((float)dist)/100f;
        } else {
            distMiles = getCalculatedDist();
        }
        return distMiles;
    }
    /**
     * Divides the feet value from GisCalculator by 5280, so 13200 feet gives 2.5 miles.
     */
    public float getCalculatedDist () {
        
        //convert to miles
        double calcDistFeet = GisCalculator.calculateDistance(a, b);

        float calcDist = (float) (calcDistFeet/5280);
        return calcDist;
    }
    public int getMode () {
        return mode;
    }
    public String getFreq () {
    	return freq;
    }
    public int getPlot () {
    	return plot;
    }
    public int getStopA () {
        return stopA;
    }
    public int getStopB () {
        return stopB;
    }
    public int getModeledTime () {
        return travelTime;
    }
    /**
     * A stored travelTime of 1250 gives 12.5 minutes.
     */
    public float getModeledTimeInMinutes () {
        return (float) travelTime/100f;
    }
    
    public ArrayList<Float> getObservedSpeed() {
        return observedSpeed;
    }
    public ArrayList<Float> getObservedTime() {
        return observedTime;
    }
    
    /**
     * Averages the times, not the speeds, then converts back: times of 5 and 10 minutes on a
     * 2.5-mile link average 7.5 minutes and give 20 mph, while the plain mean of 30 and 15 mph
     * would be 22.5.
     */
    public float getAverageSpeed() {
        float avgTime = getAverageTime();
        float avgSpeed = -1;
        if (avgTime > 0) {
            float distInMiles = getDistInMiles();
            avgSpeed = distInMiles/avgTime*60;
        }
        return avgSpeed;
    }
    public float getMinSpeed() {
        // 999 acts as the not-found sentinel, so a speed of 999 or more is never reported as the
        // minimum.
        float minSpeed = 999;
        for (float s : observedSpeed) {
            if (s > 0 && s < minSpeed) {
                minSpeed = s;
            }
        }
        if (minSpeed == 999) minSpeed = -1;
        return minSpeed;
    }
    public float getMaxSpeed() {
        // Starting at -1 means an empty or all-missing list returns -1.
        float maxSpeed = -1;
        for (float s : observedSpeed) {
            if (s > maxSpeed) {
                maxSpeed = s;
            }
        }
        return maxSpeed;
    }
    
    /**
     * Only positive times count toward both the sum and the divisor, so missing -1 entries do not
     * pull the average down.
     */
    public float getAverageTime() {
        float avgTime = 0;
        int numLinks = 0;
        for (float t : observedTime) {
            if (t > 0) {
                avgTime += t;
                numLinks++;
            }
        }
        if (numLinks > 0) {
            avgTime = avgTime/numLinks;
        } else {
            avgTime = -1;
        }
        return avgTime;
    }
    public float getMinTime() {
        float minTime = 999;
        for (float t : observedTime) {
            if (t > 0 && t < minTime) {
                minTime = t;
            }
        }
        if (minTime == 999) minTime = -1;
        return minTime;
    }
    public float getMaxTime() {
        float maxTime = -1;
        for (float t : observedTime) {
            if (t > maxTime) {
                maxTime = t;
            }
        }
        return maxTime;
    }
    /**
     * Counts speed entries; the time list has the same length as long as entries are added only
     * through addObservedSpeed, because the other methods replace values in place.
     */
    public int getNumObservations() {
        return observedSpeed.size();
    }

    //replace missing (-1) values with the given average speed and the time derived from it
    public void replaceMissingValuesWithAverage(float avgSpeed) {

        // The fill-in time is computed once from the link distance, so an average speed of 20 mph
        // on a 2.5-mile link fills missing times with 7.5 minutes.
        float avgTime = getDistInMiles()/avgSpeed*60;
        
        for (int i=0; i < observedSpeed.size(); i++) {
            // Speeds and times are scanned separately, so each -1 is replaced in whichever list
            // holds it.
            if (observedSpeed.get(i) == -1) observedSpeed.set(i, avgSpeed);   //replace with average speed
        }
        for (int i=0; i < observedTime.size(); i++) {
            if (observedTime.get(i) == -1) observedTime.set(i, avgTime);
        }
    }

    
    public boolean isAllMissing() {
        return allMissing;
    }
    public void setAllMissing(boolean allMissing) {
        this.allMissing = allMissing;
    }
    public String getSegmentName() {
        return segmentName;
    }
    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

 
}
