package com.evsator.tiles;

import javax.microedition.lcdui.Image;

/**
 * Told of each tile a batch loader has read: its index in the 3x3 block, the image and its state
 * (0 loaded, else no data).
 */
public interface TileListener {

    void onTileReady(int tileIndex, Image image, int state);
}
