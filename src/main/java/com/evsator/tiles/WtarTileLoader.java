package com.evsator.tiles;

public final class WtarTileLoader {

    private final String basePath;
    private final String fileName;
    private final TileListener listener;

    public WtarTileLoader(String basePath, String fileName, TileListener listener) {
        this.basePath = basePath;
        this.fileName = fileName;
        this.listener = listener;
    }

    public final void loadTiles(int[] xs, int[] ys, int width) {
    }
}
