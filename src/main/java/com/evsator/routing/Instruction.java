package com.evsator.routing;

public final class Instruction {

    public Instruction previous;
    public RouteNode link;
    public int time;
    public int distance;
}
