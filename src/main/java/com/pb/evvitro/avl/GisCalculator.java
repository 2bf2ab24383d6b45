package com.pb.evvitro.avl;

import java.util.HashSet;

/**
 * Distances between latitude/longitude points.
 */
public class GisCalculator {

    // Mean radius of the earth, 6,371,008.8 m, in feet.
    static final double EARTH_RADIUS_FEET = 6371008.8 / 0.3048;

    /**
     * Great-circle (haversine) distance in feet between two points given in degrees. Callers
     * divide by 5280 for miles.
     */
    public static double calculateDistance(Node a, Node b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat/2) * Math.sin(dLat/2)
                 + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon/2) * Math.sin(dLon/2);
        return 2 * EARTH_RADIUS_FEET * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /**
     * Returns the node of the set nearest to the given node, or null for an empty set.
     */
    public static Node chooseNearestNode(Node node, HashSet<Node> nodes) {
        Node nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Node n : nodes) {
            double distance = calculateDistance(node, n);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = n;
            }
        }
        return nearest;
    }
}
