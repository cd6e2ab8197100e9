package com.evsator.nav;

import com.evsator.config.AppConfig;
import com.evsator.config.NavController;
import com.evsator.routing.Instruction;
import com.evsator.routing.RouteAction;
import com.evsator.routing.RouteNode;
import com.evsator.tiles.LongTree;
import com.evsator.tiles.TileIndex;
import com.evsator.tiles.TileReader;

import java.util.Vector;

/**
 * The map matcher: while enabled it matches each fix to the nearest road or path of the road map
 * (the fix's tile and the eight around it) and, with a route, sets the route figures. A
 * collecting locator gathers the nodes handed to it, by id, with the way branches meeting there.
 */
public final class Locator {

    public boolean enabled = true;
    public boolean collecting = false;
    private final NavController nav;
    private final LongTree collected = new LongTree();
    private RouteNode route;
    private Position routeStart;
    /** The route node last passed; null while still before the first one. */
    private RouteNode passed;
    private RouteNode action;

    public Locator(NavController nav) {
        this.nav = nav;
    }

    public Locator() {
        this(null);
    }

    /** Starts afresh: the road map is read again and the route followed from its start. */
    public final void start() {
        TileReader.clear();
        passed = null;
    }

    /** Matches a fix to the road map and follows the active route; does nothing unless enabled. */
    public final void follow(Position fix) {
        if (!enabled || nav == null || fix == null) {
            return;
        }
        nav.origin = match(fix);
        followRoute(fix);
    }

    private LocationInfo match(Position fix) {
        double c = Math.cos(fix.y * Math.PI / 180000000.0);
        double best = Double.MAX_VALUE;
        double bestRoad = Double.MAX_VALUE;
        LocationInfo info = new LocationInfo();
        for (int i = 0; i < 9; i++) {
            Vector ways = TileReader.ways(AppConfig.getMapPath(), TileIndex.keyOf(
                    fix.x + (i % 3 - 1) * TileIndex.TILE_SIZE,
                    fix.y + (i / 3 - 1) * TileIndex.TILE_SIZE));
            for (int w = 0; w < ways.size(); w++) {
                Section way = (Section) ways.elementAt(w);
                for (int j = 0; j + 1 < way.nodes.length; j++) {
                    Position a = way.nodes[j];
                    Position b = way.nodes[j + 1];
                    double t = along(fix, a, b, c);
                    double dx = (a.x + (b.x - a.x) * t - fix.x) * c;
                    double dy = a.y + (b.y - a.y) * t - fix.y;
                    double d = dx * dx + dy * dy;
                    if (d < best || way.wayType == 1 && d < bestRoad) {
                        Position p = new Position((int) (a.x + (b.x - a.x) * t),
                                (int) (a.y + (b.y - a.y) * t), (byte) 0);
                        if (d < best) {
                            best = d;
                            info.segment = way;
                            info.segmentIndex = w;
                            info.pathPosition = p;
                        }
                        if (way.wayType == 1 && d < bestRoad) {
                            bestRoad = d;
                            info.roadPosition = p;
                        }
                    }
                }
            }
        }
        if (info.segment == null) {
            return null;
        }
        if (info.roadPosition == null) {
            info.roadPosition = info.pathPosition;
        }
        info.router = this;
        return info;
    }

    /** Where the fix falls on a-b, from 0 at a to 1 at b (c: cosine of the latitude). */
    private static double along(Position fix, Position a, Position b, double c) {
        double vx = (b.x - a.x) * c;
        double vy = b.y - a.y;
        double len = vx * vx + vy * vy;
        if (len == 0) {
            return 0;
        }
        double t = ((fix.x - a.x) * c * vx + (fix.y - a.y) * vy) / len;
        return t < 0 ? 0 : t > 1 ? 1 : t;
    }

    /** The road node nearest a position for a route of that profile, carrying the node's id. */
    public static Position nearestNode(Position position, int profile) {
        Position best = null;
        int bestD = Integer.MAX_VALUE;
        String path = AppConfig.getMapPath();
        for (int i = 0; i < 9; i++) {
            Vector ways = TileReader.ways(path, TileIndex.keyOf(
                    position.x + (i % 3 - 1) * TileIndex.TILE_SIZE,
                    position.y + (i / 3 - 1) * TileIndex.TILE_SIZE));
            for (int w = 0; w < ways.size(); w++) {
                Section way = (Section) ways.elementAt(w);
                for (int j = 0; j < way.nodes.length && way.allows(profile); j++) {
                    int d = position.distanceTo(way.nodes[j]);
                    if (d < bestD) {
                        bestD = d;
                        best = way.nodes[j];
                    }
                }
            }
        }
        return best == null ? null : new Position(known(best));
    }

    /** The node as read from its own tile, so that the calculation finds it by id. */
    private static Position known(Position node) {
        TileReader.links(AppConfig.getMapPath(), node);
        Position p = TileReader.node(node.id);
        return p != null ? p : node;
    }

    /**
     * The node of way segmentIndex of the tile, nearest the matched position, where a route of the
     * profile starts; null when the profile may not use that way.
     */
    public final Position findNode(int profile, int tileKey, int segmentIndex) {
        Vector ways = TileReader.ways(AppConfig.getMapPath(), tileKey);
        if (segmentIndex < 0 || segmentIndex >= ways.size()) {
            return null;
        }
        Section way = (Section) ways.elementAt(segmentIndex);
        if (!way.allows(profile)) {
            // the fix lies nearest a path: a road route starts at the road node nearest the road
            return nav != null && nav.origin != null && nav.origin.roadPosition != null
                    ? nearestNode(nav.origin.roadPosition, profile) : null;
        }
        Position from = nav != null && nav.origin != null ? nav.origin.pathPosition : null;
        Position best = way.nodes[0];
        for (int j = 1; from != null && j < way.nodes.length; j++) {
            if (from.distanceTo(way.nodes[j]) < from.distanceTo(best)) {
                best = way.nodes[j];
            }
        }
        return known(best);
    }

    /** Adds way branches meeting at a node handed to a collecting locator. */
    public final void collect(long id, int branches) {
        if (!collecting) {
            return;
        }
        int[] count = (int[]) collected.lookup(id);
        if (count == null) {
            collected.add(id, new int[] {branches});
        } else {
            count[0] += branches;
        }
    }

    /** The number of way branches meeting at a collected node, 0 when not collected. */
    public final int branches(long id) {
        int[] count = (int[]) collected.lookup(id);
        return count == null ? 0 : count[0];
    }

    public final Object get(long id) {
        return collected.lookup(id);
    }

    /**
     * The route to follow, leaving the road at startPosition; null ends following and the figures.
     */
    public final void setRoute(RouteNode start, Position startPosition) {
        route = start;
        routeStart = startPosition;
        passed = null;
        action = null;
        if (nav != null) {
            nav.distanceLeft = 0;
            nav.timeLeft = 0;
            nav.actionDistance = 0;
            followRoute(nav.lastLocation);
        }
    }

    /**
     * Finds the leg of the route nearest the fix, from the leg last passed on, and sets the
     * metres (distanceLeft) and seconds (timeLeft) left and the metres to the next action
     * (actionDistance).
     */
    private void followRoute(Position fix) {
        RouteNode start = route;
        if (start == null || fix == null) {
            return;
        }
        double c = Math.cos(fix.y * Math.PI / 180000000.0);
        double best = Double.MAX_VALUE;
        RouteNode from = passed;
        RouteNode bestFrom = null;
        RouteNode bestTo = null;
        Position point = null;
        for (RouteNode to = from == null ? start : from.next; to != null; to = to.next) {
            Position a = from != null ? from.getPosition()
                    : routeStart != null ? routeStart : to.getPosition();
            Position b = to.getPosition();
            double t = along(fix, a, b, c);
            double dx = (a.x + (b.x - a.x) * t - fix.x) * c;
            double dy = a.y + (b.y - a.y) * t - fix.y;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                bestFrom = from;
                bestTo = to;
                point = new Position((int) (a.x + (b.x - a.x) * t),
                        (int) (a.y + (b.y - a.y) * t), (byte) 0);
            }
            from = to;
        }
        passed = bestFrom;
        int part = point.distanceTo(bestTo.getPosition());
        RouteNode leg = bestFrom != null ? bestFrom : start;
        int legMetres = leg.distance - (bestFrom != null ? bestTo.distance : 0);
        int legSeconds = leg.cost - (bestFrom != null ? bestTo.cost : 0);
        RouteNode next = bestTo;
        while (next.next != null && type(next) < 0) {
            next = next.next;
        }
        action = next;
        nav.timeLeft = bestTo.cost + (legMetres > 0 ? (long) legSeconds * part / legMetres : 0);
        nav.actionDistance = part + bestTo.distance - next.distance;
        nav.distanceLeft = part + bestTo.distance;
    }

    private int type(RouteNode node) {
        Instruction inst = node.getInstruction(nav.routeMap);
        return inst == null ? -1 : inst.type;
    }

    /** The next action on the followed route. */
    public final RouteAction actionFor(LongTree routeMap) {
        RouteAction a = new RouteAction();
        Instruction inst = action == null ? null : action.getInstruction(routeMap);
        if (inst != null) {
            a.type = inst.type;
        }
        return a;
    }
}
