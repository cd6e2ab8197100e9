package com.evsator.geo;

/**
 * A point on the earth with its latitude and longitude in FixedMath units (16 fraction bits).
 */
public class GeoPoint {

    protected long latitude;
    protected long longitude;

    public final long getLatitude() {
        return latitude;
    }

    public final long getLongitude() {
        return longitude;
    }
}
