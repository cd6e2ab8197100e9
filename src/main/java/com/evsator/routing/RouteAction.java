package com.evsator.routing;

public final class RouteAction {

    public int type = -1;
}
