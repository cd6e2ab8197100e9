package com.evsator.config;

import com.evsator.nav.Locator;
import com.evsator.tiles.LongTree;

/**
 * Takes the nodes that TileReader reads from the route's tiles and hands them to the collecting
 * locator, for the instructions of a calculated route.
 */
public final class RouteInstructionBuilder {

    public LongTree index;
    public Locator nodes;
    private final NavController nav;

    public RouteInstructionBuilder(NavController nav) {
        this.nav = nav;
    }
}
