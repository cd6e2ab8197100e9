package com.evsator.nav;

import java.util.Vector;

/** A set of POIs, RouteSpec each, and the centre chosen for a POI search in a city. */
public final class PoiStore {

    public Position center;
    public Vector pois = new Vector();

    /** The POIs ordered by their distance to the reference, nearest first. */
    public final RouteSpec[] byDistance(Position reference) {
        int n = pois.size();
        RouteSpec[] sorted = new RouteSpec[n];
        int[] distance = new int[n];
        for (int i = 0; i < n; i++) {
            RouteSpec poi = (RouteSpec) pois.elementAt(i);
            int d = reference.distanceTo(poi.position);
            int j = i;
            for (; j > 0 && distance[j - 1] > d; j--) {
                sorted[j] = sorted[j - 1];
                distance[j] = distance[j - 1];
            }
            sorted[j] = poi;
            distance[j] = d;
        }
        return sorted;
    }
}
