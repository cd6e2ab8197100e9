package com.evsator.raster;

public final class TileMap {

    public String name;
    public String source;
    public int tileSize;
    public int width;
    public int height;
    public int mode;
    public TileLayer layer;
    public int[] zoomDimensions;

    public TileMap(String name, String source, int levels, int tileSize) {
        this.name = name;
        this.source = source;
        this.tileSize = tileSize;
        zoomDimensions = new int[levels > 0 ? levels : 1];
    }

    public final void setViewSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public final void updateTiles(GeoPoint centre, int zoom, TileLayer current) {
        layer = current;
    }

    public final String basePathFor(int zoom) {
        return source + "/";
    }

    public final String tileUrl(int zoom, int x, int y, int variant) {
        return basePathFor(zoom) + x + "_" + y + ".png";
    }
}
