package com.evsator.config;

import javax.microedition.lcdui.Display;

/**
 * The step after RouteScreen: a street of the city in nav.routeSource, which it narrows to.
 */
public final class RouteCalcScreen implements Screen {

    private final RouteScreen streets = new RouteScreen(true);

    public final void setUp(Display display, NavController navigator) {
        streets.setUp(display, navigator);
    }

    public final void reset() {
    }

    public final void run() {
        streets.run();
    }
}
