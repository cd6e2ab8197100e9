/*
 * Divides a position's microdegree x (longitude) and y (latitude) by a million to get degrees,
 * then projects them with MercatorProjection, latitude first.
 */
package com.evsator.tiles;

import com.evsator.nav.Position;
import com.evsator.raster.GeoPoint;
import com.evsator.raster.MercatorProjection;

/**
 * Map positions (microdegrees) as the raster map's Mercator metres.
 */
public final class PointConverter {

    private PointConverter() {
    }

    public static GeoPoint toGeoPoint(Position position) {
        return new GeoPoint(MercatorProjection.latToY(position.getY() / 1000000.0),
                MercatorProjection.lonToMetres(position.getX() / 1000000.0), (byte) 0);
    }
}
