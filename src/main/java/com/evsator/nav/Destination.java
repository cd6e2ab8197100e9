package com.evsator.nav;

public final class Destination {

    public String name;
    public int status;
    public int profile = 1;
    private Position position;

    public Destination(String name, String address, String mode) {
        this.name = name;
    }

    public Destination(Area area) {
        position = new Position((area.minX + area.maxX) / 2, (area.minY + area.maxY) / 2, (byte) 0);
    }

    public Destination(RouteSpec spec) {
    }

    public Destination(Waypoint target) {
        name = target.name;
        position = new Position(target);
    }

    /** The road node nearest the destination, or its own point when no road is near. */
    public final Position getPosition() {
        Position node = position == null ? null : Locator.nearestNode(position, profile);
        return node != null ? node : position;
    }

    public static Destination[] parseList(String text, int max) {
        return null;
    }

    public static String formatList(Destination[] list) {
        return "";
    }

    public static void addRecent(Destination destination) {
    }
}
