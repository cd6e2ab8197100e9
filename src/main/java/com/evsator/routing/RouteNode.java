package com.evsator.routing;

import com.evsator.nav.Locator;
import com.evsator.nav.Position;
import com.evsator.tiles.LongTree;

public final class RouteNode {

    public long id;
    public int cost;
    public RouteNode next;
    private int x;
    private int y;
    private int roadClass;

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getRoadClass() {
        return roadClass;
    }

    public final void linkIndex(LongTree index) {
    }

    public final void applyToMap(LongTree routeMap, Locator locator, boolean remove,
            Position target, int targetKey, int profile, LongTree index) {
    }

    public final Instruction createInstruction(LongTree routeMap, Locator nodes, LongTree index,
            Position target) {
        return new Instruction();
    }

    public final Instruction getInstruction(LongTree routeMap) {
        return null;
    }

    public final RouteNode getPrevious(LongTree index) {
        return (RouteNode) index.lookup(id);
    }

    public final Position getEndPosition() {
        RouteNode last = this;
        while (last.next != null) {
            last = last.next;
        }
        return new Position(last.x, last.y, (byte) 0);
    }
}
