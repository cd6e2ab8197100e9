/*
 * Runs on the background thread started by TileLayer and fills pending slots in passes until the
 * layer's releaseRetriever reports none left, then asks the layer's callback to refresh. In mode 0
 * it loads pending slots one at a time through the layer. Otherwise it hands the pending
 * coordinates to a WtarTileLoader, which reports each result through onTileReady. A failed pass
 * marks the remaining pending slots as no data.
 */
package com.evsator.raster;

import com.evsator.config.AppConfig;
import com.evsator.tiles.ConfigStore;
import com.evsator.tiles.Logger;
import com.evsator.tiles.TileListener;
import com.evsator.tiles.WtarTileLoader;
import com.evsator.gps.GpsCallback;

import javax.microedition.lcdui.Image;

final class TileLoader implements TileListener, Runnable {

	private TileLayer layer;

	TileLoader(TileLayer tileLayer) {
		layer = tileLayer;

	}

	public final void run() {
		// At least one pass always runs; the loop ends only when releaseRetriever has lowered the
		// retriever count.
		do {
			loadTiles();

		} while (layer.releaseRetriever() >= 0);
		
		GpsCallback cb = layer.getCallback();
		
		if(cb!=null)
		{
			layer.callback.refresh();
		}


	}

	/**
	 * Any state other than 0 is stored as the no-data image with state 1, so the slot stops being
	 * pending.
	 */
	public final void onTileReady(int tileIndex, Image image, int state) {
		if (state == 0) {
			layer.setTile(tileIndex, image, state);
		} else {
			layer.setTile(tileIndex, TileLayer.getNoDataImage(), 1);
		}

	}

	/** Tiles still pending after a failed load are marked as no data, so the loop can end. */
	private void failPending() {
		for (int i = 0; i < 9; i++) {
			if (layer.getState(i) == 2) {
				onTileReady(i, null, 1);
			}
		}
	}

	private void loadTiles() {
		try {

			if (layer.mode == 0) {

				int loadIndex = layer.firstPendingIndex();

				while (loadIndex >= 0) {
					// mode is read again for each tile, because getTile on the drawing thread can
					// change it while this loop runs.
					if (layer.mode == 1) {
						layer.loadFromFile(loadIndex);
					}
					else
					{
						layer.loadFromConnection(loadIndex);
					}

					// The screen is refreshed as soon as the centre tile arrives, without waiting
					// for the rest.
					if (loadIndex == 4) {
						layer.callback.refresh();
					}

					loadIndex = layer.firstPendingIndex();
				}

			} else {

				int[] xs = new int[9];
				int[] ys = new int[9];

				for (int i = 0; i < 9; i++) {
					if (layer.getState(i) == 2) {
						xs[i] = layer.tileX[i];
						ys[i] = layer.tileY[i];
					} else {
						xs[i] = -1;
						ys[i] = -1;
					}
				}
				WtarTileLoader wl = new WtarTileLoader(layer.map.
						basePathFor(layer.zoomLevel),
						layer.map.name + "-" +
						ConfigStore.zoomSuffix(layer.zoomLevel), this);

				wl.loadTiles(xs, ys, layer.map.zoomDimensions[layer.zoomLevel]);
			}

		} catch (Exception ex) {
			if (AppConfig.debug) {
			Logger.logDebug("Exception in raster loader thread " + ex.
								getMessage());
			}
			// Without this, slots left pending would make releaseRetriever keep the loop running.
			failPending();
		}
		 catch (Throwable tex) {
				if (AppConfig.debug) {
				Logger.logDebug("Throwable in raster loader thread " + tex.
									getMessage());
				}
				failPending();
			}
			 finally
			 {
			 if(AppConfig.debug)
			 {
				 Logger.logDebug("Raster retriever final");
			 }

			 }
	}

}
