package com.evsator.routing;

import com.evsator.nav.Locator;
import com.evsator.nav.Position;
import com.evsator.tiles.LongTree;

/**
 * A node of a calculated route, linked by next towards the destination. cost is the metres from
 * here to the destination until buildInstructions turns it into seconds; distance keeps the
 * metres. roadClass is that of the way to the next node.
 */
public final class RouteNode {

    public long id;
    public int cost;
    public int distance;
    public RouteNode next;
    final Position at;
    int roadClass;

    RouteNode(Position at) {
        this.at = at;
        id = at.id;
    }

    public final int getX() {
        return at.x;
    }

    public final int getY() {
        return at.y;
    }

    public final Position getPosition() {
        return at;
    }

    public final int getRoadClass() {
        return roadClass;
    }

    /** Walking back from this, the last node, sets each node's metres to the destination. */
    public final void linkIndex(LongTree index) {
        distance = 0;
        for (RouteNode n = getPrevious(index); n != null; n = n.getPrevious(index)) {
            n.distance = n.next.distance + n.at.distanceTo(n.next.at);
        }
    }

    /**
     * Marks every node of the route from here in routeMap and hands the route, leaving the road at
     * start, to the locator; with remove, unmarks them and takes the route from the locator.
     */
    public final void applyToMap(LongTree routeMap, Locator locator, boolean remove,
            Position start, int startKey, int profile, LongTree index) {
        for (RouteNode n = this; n != null && routeMap != null; n = n.next) {
            if (remove) {
                routeMap.remove(n.id);
            } else if (n.getInstruction(routeMap) == null) {
                Instruction inst = new Instruction();
                inst.link = n;
                routeMap.add(n.id, inst);
            }
        }
        if (locator != null) {
            locator.setRoute(remove ? null : this, start);
        }
    }

    /**
     * The instruction at this node, kept in routeMap: a left or right turn where the route bends
     * by 30 degrees or more at a crossing (nodes: way branches by id), arrive at the end.
     */
    public final Instruction createInstruction(LongTree routeMap, Locator nodes, LongTree index,
            Position start) {
        Instruction inst = new Instruction();
        inst.link = this;
        RouteNode prev = getPrevious(index);
        Position from = prev != null ? prev.at : start;
        if (next == null) {
            inst.type = 0;
        } else if (from != null && from.distanceTo(at) > 0 && nodes != null
                && nodes.branches(id) >= 3) {
            // clockwise degrees from the way in to the way out
            int turn = (from.bearingTo(at) - at.bearingTo(next.at) + 360) % 360;
            if (turn >= 30 && turn <= 180) {
                inst.type = 2;
            } else if (turn > 180 && turn <= 330) {
                inst.type = 1;
            }
        }
        routeMap.add(id, inst);
        return inst;
    }

    public final Instruction getInstruction(LongTree routeMap) {
        return routeMap == null ? null : (Instruction) routeMap.lookup(id);
    }

    public final RouteNode getPrevious(LongTree index) {
        return (RouteNode) index.lookup(id);
    }

    public final Position getEndPosition() {
        RouteNode last = this;
        while (last.next != null) {
            last = last.next;
        }
        return new Position(last.at);
    }
}
