package com.evsator.nav;

import java.io.InputStream;

public final class Waypoint extends Position {

    public String name;

    public Waypoint(int x, int y, String name) {
        super(x, y, (byte) 0);
        this.name = name;
    }

    public static Waypoint[] readAll(InputStream in, boolean names, Track track) {
        return new Waypoint[0];
    }
}
