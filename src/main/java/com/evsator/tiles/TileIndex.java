package com.evsator.tiles;

/**
 * Road map tiles are 0.1 degree squares; a tile's key packs its column and row.
 */
public final class TileIndex {

    public static final int TILE_SIZE = 100000;

    private TileIndex() {
    }

    public static int keyOf(int x, int y) {
        int col = floorDiv(x) + 2048;
        int row = floorDiv(y) + 1024;
        return (col << 12) | row;
    }

    private static int floorDiv(int v) {
        return v >= 0 ? v / TILE_SIZE : -((-v + TILE_SIZE - 1) / TILE_SIZE);
    }
}
