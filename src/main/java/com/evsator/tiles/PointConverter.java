package com.evsator.tiles;

import com.evsator.nav.Position;
import com.evsator.raster.GeoPoint;

/**
 * Map positions (microdegrees) as the raster map's double degrees.
 */
public final class PointConverter {

    private PointConverter() {
    }

    public static GeoPoint toGeoPoint(Position position) {
        return new GeoPoint(position.getY() / 1000000.0, position.getX() / 1000000.0, (byte) 0);
    }
}
