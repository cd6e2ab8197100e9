package com.evsator.nav;

/**
 * One way of a road map tile: its tile, way type and road class.
 */
public final class Section {

    public int tileKey;
    public byte wayType;
}
