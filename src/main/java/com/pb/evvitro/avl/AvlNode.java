/*
 * Holds one AVL position reading: coordinates, a timestamp, a train assignment and a line name.
 * Each node gets an id from a static counter. tagWithNearestNode records the closest model node
 * and its distance. Callers fill in the miles, minutes and speed back to the previous node. As an
 * OrderedAndNamed, a node is ordered by its time and named by lineName plus trainAssign. AvlUtil
 * uses that order and name to sort readings and to pick them out by route.
 */
package com.pb.evvitro.avl;

import java.util.Calendar;
import java.util.HashSet;

public class AvlNode extends Node implements OrderedAndNamed {

    /**
     * Shared by every AvlNode. Each constructor call takes the current value as the id and then
     * increments it, so ids run 0, 1, 2 in creation order.
     */
    private static int nextId = 0;      // increments for new nodes created

    protected Calendar time;
    protected String trainAssign;
    protected String lineName;
    /**
     * Set only by tagWithNearestNode. It stays 0 until that method is called.
     */
    protected int nearestModelNode;
    protected double nearestModelNodeDistance;
    /**
     * Holds the id of the previous node, not a reference to it.
     */
    protected int previousAvlNode;
    protected float milesToPreviousNode, minutesToPreviousNode, speedToPreviousNode;
    
    public float getMilesToPreviousNode() {
        return milesToPreviousNode;
    }


    public void setMilesToPreviousNode(float milesToPreviousNode) {
        this.milesToPreviousNode = milesToPreviousNode;
    }


    public float getMinutesToPreviousNode() {
        return minutesToPreviousNode;
    }


    public void setMinutesToPreviousNode(float minutesToPreviousNode) {
        this.minutesToPreviousNode = minutesToPreviousNode;
    }


    public float getSpeedToPreviousNode() {
        return speedToPreviousNode;
    }


    public void setSpeedToPreviousNode(float speedToPreviousNode) {
        this.speedToPreviousNode = speedToPreviousNode;
    }


    /**
     * Constructor.
     * @param latitude
     * @param longitude
     * @param time
     * @param trainAssign
     * @param lineName
     */
    public AvlNode(double latitude, double longitude, Calendar time, String trainAssign, String lineName) {
        this.id = AvlNode.nextId;
        this.latitude = latitude;
        this.longitude= longitude;
        this.time = time;
        this.trainAssign = trainAssign;
        this.lineName = lineName;
        AvlNode.nextId++;
    }


    /**
     * Returns the difference in minutes between this node and the given node.
     * @param otherNode
     * @return minute difference between this node and otherNode
     */
    public float calculateTimeDifference(AvlNode otherNode) {
        // The result is positive when otherNode is later. For example, 10:00:00 to 10:01:30 is
        // 90000 ms, which gives 1.5 minutes.
        Calendar otherTime = otherNode.getTime();
        long timeMillis = time.getTimeInMillis();
        long otherTimeMillis = otherTime.getTimeInMillis();
        long differenceMillis = otherTimeMillis - timeMillis;
        // Casting to float before dividing keeps fractional minutes.
        float differenceMinutes = (((float)differenceMillis/1000)/60);
        return differenceMinutes;
    }


    public void tagWithNearestNode(HashSet<Node> nodeList) {
        Node b = GisCalculator.chooseNearestNode(this,nodeList);
        nearestModelNode = b.getId();
        // The distance is measured to the same node that was just chosen.
        nearestModelNodeDistance = GisCalculator.calculateDistance(this,b);
    }

    public void setPreviousAvlNode(int previousNodeId) {
        previousAvlNode = previousNodeId;
    }

    /**
     * AvlUtil.sortThese uses this time as a TreeMap key, so nodes with the same time collapse into
     * the last one.
     */
    @Override
    public Calendar getOrder() {
        return time;
    }


    public String getTrainAssign() {
        return trainAssign;
    }

    @Override
    public String getName() {
        // The two strings are joined with no separator. AvlUtil.selectThese compares this value
        // with a route name.
        String name = lineName + trainAssign;
        return name;
    }

    public int getNearestModelNode() {
        return nearestModelNode;
    }

    
    public double getNearestModelNodeDistance() {
        return nearestModelNodeDistance;
    }

    
    public Calendar getTime() {
        return time;
    }

    public int getPreviousAvlNode() {
        return previousAvlNode;
    }


    public String getLineName() {
        return lineName;
    }
}
