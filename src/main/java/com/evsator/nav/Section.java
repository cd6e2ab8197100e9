package com.evsator.nav;

/**
 * One way of a road map tile: its tile, way type (1 road, 0 path), road class and its nodes in
 * order.
 */
public final class Section {

    public int tileKey;
    public byte wayType;
    public byte roadClass;
    public Position[] nodes;

    /** Whether a route of the profile may use this way: profile 1 roads only, 0 every way. */
    public final boolean allows(int profile) {
        return profile != 1 || wayType == 1;
    }
}
