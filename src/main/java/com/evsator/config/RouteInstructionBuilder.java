package com.evsator.config;

import com.evsator.nav.Locator;
import com.evsator.nav.Position;
import com.evsator.nav.Section;
import com.evsator.tiles.LongTree;
import com.evsator.tiles.TileIndex;

/**
 * Takes the ways that TileReader reads from the route's tiles and hands the route's nodes (those
 * in index) to the collecting locator, counting the way branches that meet at each.
 */
public final class RouteInstructionBuilder {

    public LongTree index;
    public Locator nodes;

    public RouteInstructionBuilder(NavController nav) {
    }

    /** One way; a way shared by tiles counts only in the tile of each node. */
    public final void add(Section way) {
        int last = way.nodes.length - 1;
        for (int i = 0; i <= last; i++) {
            Position p = way.nodes[i];
            if ((index == null || index.contains(p.id))
                    && TileIndex.keyOf(p.x, p.y) == way.tileKey) {
                nodes.collect(p.id, i == 0 || i == last ? 1 : 2);
            }
        }
    }
}
