package com.evsator.routing;

/** The next action on the route: an Instruction type, -1 when none. */
public final class RouteAction {

    public int type = -1;
}
