package com.evsator.nav;

/**
 * A rectangle of map coordinates (microdegrees), such as a city or a street found in the index.
 */
public final class Area {

    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    /** The name shown for it: "city", or "street, city". */
    public String name;

    public Area(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
