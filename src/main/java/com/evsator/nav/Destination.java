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
        name = spec.name;
        position = new Position(spec.position);
    }

    public Destination(Waypoint target) {
        name = target.name;
        position = new Position(target);
    }

    public final Position getPosition() {
        return position;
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
