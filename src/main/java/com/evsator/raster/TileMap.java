package com.evsator.raster;

import javax.microedition.lcdui.Image;

/**
 * A tiled map: tiles of 256 pixels, zoom z the world 256·2^z pixels wide. Single tiles lie at
 * source/z/tx/ty.png (tx, ty the tile column and row), archives at source/z/ (see TileLayer).
 */
public final class TileMap {

    private static final int TILE = 256;

    public String name;
    public String source;
    public int tileSize;
    public int width;
    public int height;
    /** 0 a tile at a time, 1 a batch from .wtin/.wtar archives. */
    public int mode;
    public TileLayer layer;
    public int[] zoomDimensions;

    public TileMap(String name, String source, int levels, int tileSize) {
        this.name = name;
        this.source = source;
        this.tileSize = tileSize;
        zoomDimensions = new int[Math.max(1, Math.min(levels, 20))];
        for (int z = 0; z < zoomDimensions.length; z++) {
            zoomDimensions[z] = TILE << z;
        }
    }

    public final void setViewSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    /**
     * Makes layer the 3x3 block around the centre at that zoom (clamped to the map's levels); a
     * new block takes the tiles it shares with the current one.
     */
    public final void updateTiles(GeoPoint centre, int zoom, TileLayer current) {
        zoom = Math.max(0, Math.min(zoom, zoomDimensions.length - 1));
        int dim = zoomDimensions[zoom];
        double half = MercatorProjection.lonToMetres(180.0);
        double perPixel = 2 * half / dim;
        int tx = (int) Math.floor((centre.getLongitude() + half) / perPixel / TILE) * TILE;
        int ty = (int) Math.floor((half - centre.getLatitude()) / perPixel / TILE) * TILE;
        if (current != null && current.zoomLevel == zoom && current.tiles != null
                && current.tileX[4] == tx && current.tileY[4] == ty) {
            layer = current;
            return;
        }
        TileLayer next = new TileLayer(this);
        next.tiles = new Image[9];
        next.zoomLevel = zoom;
        for (int i = 0; i < 9; i++) {
            int x = tx + (i / 3 - 1) * TILE;
            int y = ty + (i % 3 - 1) * TILE;
            boolean on = x >= 0 && y >= 0 && x < dim && y < dim;
            next.tileX[i] = on ? x : -1;
            next.tileY[i] = on ? y : -1;
        }
        next.topLeft = point(tx - TILE, ty - TILE, half, perPixel);
        next.bottomRight = point(tx + 2 * TILE, ty + 2 * TILE, half, perPixel);
        next.topRight = point(tx + 2 * TILE, ty - TILE, half, perPixel);
        next.bottomLeft = point(tx - TILE, ty + 2 * TILE, half, perPixel);
        if (current != null && current.zoomLevel == zoom && current.tiles != null) {
            next.inheritTiles(current);
        }
        for (int i = 0; i < 9; i++) {
            if (next.tileX[i] < 0) {
                next.setTile(i, TileLayer.getNoDataImage(), 1);
            } else if (next.getState(i) == 2) {
                // the old layer's loader no longer fills it: ask again
                next.setTile(i, null, -1);
            }
        }
        layer = next;
    }

    private static GeoPoint point(int px, int py, double half, double perPixel) {
        return new GeoPoint(px * perPixel - half, half - py * perPixel);
    }

    public final String basePathFor(int zoom) {
        return (source.endsWith("/") ? source : source + "/") + zoom + "/";
    }

    /** Variant 0 is the tile's PNG, variant 1 the same tile as JPEG. */
    public final String tileUrl(int zoom, int x, int y, int variant) {
        return basePathFor(zoom) + (x / TILE) + "/" + (y / TILE) + (variant == 0 ? ".png" : ".jpg");
    }
}
