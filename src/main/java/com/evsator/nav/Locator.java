package com.evsator.nav;

import com.evsator.config.NavController;
import com.evsator.routing.RouteAction;
import com.evsator.tiles.LongTree;

/**
 * The map matcher: while enabled it matches each fix to the nearest road or path. A collecting
 * locator gathers the nodes handed to it, by id.
 */
public final class Locator {

    public boolean enabled = true;
    public boolean collecting = false;
    private final NavController nav;
    private final LongTree collected = new LongTree();

    public Locator(NavController nav) {
        this.nav = nav;
    }

    public Locator() {
        this(null);
    }

    public final void start() {
    }

    /** Matches a fix to the road map and follows the active route; does nothing unless enabled. */
    public final void follow(Position fix) {
    }

    /** The road node nearest a position for a route of that profile, carrying the node's id. */
    public static Position nearestNode(Position position, int profile) {
        return null;
    }

    public final Position findNode(int profile, int tileKey, int segmentIndex) {
        return null;
    }

    public final Object get(long id) {
        return collected.lookup(id);
    }

    public final RouteAction actionFor(LongTree routeMap) {
        return new RouteAction();
    }
}
