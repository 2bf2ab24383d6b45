package com.pb.evvitro.avl;

/**
 * A point with an id and a latitude and longitude in degrees: a model network node, or the base
 * of an AVL point.
 */
public class Node {

    protected int id;
    protected double latitude;
    protected double longitude;

    /**
     * Subclasses set the fields themselves.
     */
    public Node() {
    }

    public Node(int id, double latitude, double longitude) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
