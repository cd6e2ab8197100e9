package com.evsator.location;

/**
 * One fix's coordinates in FixedMath units: latitude, longitude and altitude, and the horizontal
 * and vertical accuracy, which getHorizontalAccuracy() and getVerticalAccuracy() report.
 */
public final class GpsPosition {

    public final long latitude;
    public final long longitude;
    public final long altitude;
    private final long horizontalAccuracy;
    private final long verticalAccuracy;

    public GpsPosition(long latitude, long longitude, long altitude, long horizontalAccuracy,
            long verticalAccuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    public final long getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public final long getVerticalAccuracy() {
        return verticalAccuracy;
    }
}
