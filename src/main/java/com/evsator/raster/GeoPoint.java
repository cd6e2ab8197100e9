package com.evsator.raster;

/**
 * A point of the raster map: x is the longitude, y the latitude, both as Mercator metres
 * (MercatorProjection.lonToMetres/latToY), the unit of RasterMap's scales and pan steps.
 */
public final class GeoPoint {

    private double latitude;
    private double longitude;

    public GeoPoint(double latitude, double longitude, byte type) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeoPoint(double x, double y) {
        this(y, x, (byte) 0);
    }

    public final double getX() {
        return longitude;
    }

    public final double getY() {
        return latitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
