package com.evsator.tiles;

import com.evsator.config.RouteInstructionBuilder;
import com.evsator.nav.Section;

public final class TileReader {

    public final void reloadTree(Section section, String mapPath, IntAvlTree neededTiles,
            int first, int count, RouteInstructionBuilder builder) {
    }
}
