package com.evsator.routing;

/**
 * What to do at a route node (link): type -1 nothing, 0 arrive, 1 turn left, 2 turn right;
 * time (seconds) and distance (metres) from there to the destination.
 */
public final class Instruction {

    public Instruction previous;
    public RouteNode link;
    public int type = -1;
    public int time;
    public int distance;
}
