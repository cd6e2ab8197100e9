package com.evsator.routing;

import com.evsator.config.NavController;
import com.evsator.gps.GpsCallback;

/**
 * The route calculation. States: 0 ready, 1 calculating, 2 done, 4 failed, 5 applying.
 */
public final class CalcProgress implements Runnable {

    private static final CalcProgress instance = new CalcProgress();

    public RouteNode result;
    private int state = 0;
    private int percent = 0;

    private CalcProgress() {
    }

    public static CalcProgress getInstance() {
        return instance;
    }

    public final synchronized int getState() {
        return state;
    }

    public final synchronized void setState(int state) {
        this.state = state;
    }

    public final synchronized boolean transition(int from, int to) {
        if (state != from) {
            return false;
        }
        state = to;
        return true;
    }

    public final synchronized int getPercent() {
        return percent;
    }

    public final void prepare(NavController nav, GpsCallback gps, long startNodeId, long endNodeId,
            int profile) {
    }

    public final void run() {
        setState(4);
    }
}
