package com.evsator.nav;

import com.evsator.geo.GeoPoint;
import com.evsator.tiles.ConfigStore;

/**
 * A map position: x and y are longitude and latitude in microdegrees, and the GeoPoint latitude
 * and longitude follow them in FixedMath units. A position that stands for a road node carries
 * that node's id.
 */
public class Position extends GeoPoint {

    private static final double EARTH_RADIUS = 6371000.0;
    private static final double MICRO_TO_RAD = Math.PI / 180000000.0;

    public int x;
    public int y;
    public byte type;
    public long id = Long.MIN_VALUE;

    public Position(int x, int y, byte type) {
        this.type = type;
        set(x, y);
    }

    public Position(Position other) {
        this(other.x, other.y, other.type);
        id = other.id;
    }

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
        longitude = (((long) x) << 16) / 1000000L;
        latitude = (((long) y) << 16) / 1000000L;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    /** The node id when this position stands for a node, else Long.MIN_VALUE. */
    public final long getId() {
        return id;
    }

    /** Metres to the other position, on a sphere (equirectangular, fine at city scale). */
    public final int distanceTo(Position other) {
        double meanLat = (y + (double) other.y) / 2.0 * MICRO_TO_RAD;
        double dx = (other.x - (double) x) * MICRO_TO_RAD * Math.cos(meanLat);
        double dy = (other.y - (double) y) * MICRO_TO_RAD;
        return (int) (Math.sqrt(dx * dx + dy * dy) * EARTH_RADIUS + 0.5);
    }

    /**
     * Direction from here to the other position, 0 to 359 degrees counter-clockwise from east
     * (0 east, 90 north), as the destination heading token reads it.
     */
    public final int bearingTo(Position other) {
        double meanLat = (y + (double) other.y) / 2.0 * MICRO_TO_RAD;
        double dx = (other.x - (double) x) * Math.cos(meanLat);
        double dy = other.y - (double) y;
        if (dx == 0.0 && dy == 0.0) {
            return 0;
        }
        double angle;
        if (Math.abs(dy) >= Math.abs(dx)) {
            angle = util.math.MathOps.atan(dx / dy) * 180.0 / Math.PI;
            if (dy < 0) {
                angle += 180.0;
            }
        } else {
            angle = 90.0 - util.math.MathOps.atan(dy / dx) * 180.0 / Math.PI;
            if (dx < 0) {
                angle += 180.0;
            }
        }
        // angle is the compass bearing, clockwise from north
        int deg = (int) (angle + 0.5);
        return ConfigStore.normalizeAngle(90 - deg);
    }
}
