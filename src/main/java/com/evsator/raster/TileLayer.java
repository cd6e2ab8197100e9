/*
 * Holds a 3×3 grid of tile images, with tile coordinates, a zoom level and a state per slot (-1
 * empty, 0 loaded, 1 no data, 2 pending). getTile, called while drawing, returns the image or a
 * text placeholder, marks empty slots pending and, in mode 0, starts one background TileLoader; in
 * mode 1 startPendingLoads starts it. The loader takes slots from firstPendingIndex, fills them
 * through loadFromConnection, loadFromFile or its own archive reader, and stores results with
 * setTile. releaseRetriever ends the loader once no slot is pending. Slot states and the retriever
 * count are changed under the layer's lock, so the drawing thread and the loader see them
 * consistently.
 */
package com.evsator.raster;

import com.evsator.config.AppConfig;
import com.evsator.tiles.ConfigStore;
import com.evsator.tiles.Logger;
import com.evsator.tiles.PagedStream;
import com.evsator.gps.GpsCallback;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer {

	public Image[] tiles;
	/**
	 * loadFromFile divides these by 256 to find the index entry; a negative value marks a slot
	 * that gets the no-data image.
	 */
	int[] tileX;
	int[] tileY;
	private int[] states;
	public GeoPoint topLeft;
	public GeoPoint bottomRight;
	public GeoPoint topRight;
	public GeoPoint bottomLeft;
	public int zoomLevel;
	TileMap map;
	private int alternateState; //-1 for untested, 0 for primary, 1 for alternative
	private boolean paused;
	/**
	 * Goes from 0 to 1 in startRetriever and back in releaseRetriever, so at most one loader
	 * thread is started at a time.
	 */
	private int retrieverCount;
	GpsCallback callback;
	private static Image loadingImage;
	private static Image noDataImage;

	/**
	 * 0 loads each tile through loadFromConnection with the loader started by getTile; 1 loads
	 * from archives with the loader started by startPendingLoads. Each getTile call overwrites it.
	 */
	int mode;

   /**
    * Draws the text with the default black colour on a new mutable image, which starts white,
    * sized exactly to the text in bold medium font.
    */
   private static Image createTextImage(String text)
   {
   Font f = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);

   Image img = Image.createImage(f.stringWidth(text),f.getHeight());

   Graphics gr = img.getGraphics();
   gr.setFont(f);
   gr.drawString(text,0,0,Graphics.TOP | Graphics.LEFT);
   return img;
   }

   /**
    * Built once and shared by all layers; the lock stops two threads from creating it twice.
    */
   private static synchronized Image getLoadingImage()
   {
	   if(loadingImage==null)
	   {
	   loadingImage = createTextImage("Loading");
	   }
	   return loadingImage;
   }

   public static synchronized Image getNoDataImage()
   {
	   if(noDataImage==null)
	   {
       noDataImage = createTextImage("No Data");
	   }
	   return noDataImage;
   }

	private synchronized void setCallback(GpsCallback callback)
	{
		this.callback = callback;
	}

	public final synchronized GpsCallback getCallback(){
	  return callback;
	}


	/**
	 * The first pending tile (state 2). The centre tile is always returned first.
	 */
	public final synchronized int firstPendingIndex()
	{

		if(getState(4)==2){
		  return 4;
		}

		// When the centre is not pending, the lowest pending index wins; -1 means none is pending.
		for(int i=0;i<9;i++)
		{
			if(states[i]==2)
			{
				return i;
			}
		}
		return -1;
	}

	private synchronized void setState(int index,int state)
	{

		states[index] = state;

	}

	public final synchronized int getState(int index)
	{
		return states[index];
	}

	private synchronized boolean startRetriever()
	{
		if(AppConfig.debug)
		{
		Logger.logDebug("Checking if new retriever should be started, " + retrieverCount);
		}
		if(retrieverCount==0)
		{
			retrieverCount++;
			new Thread(new TileLoader(this)).start();

			return true;
		}
		return false;
	}

	/**
	 * The loader calls this after each pass. Checking for pending slots and decrementing happen in
	 * one locked step, so a slot marked by getTile is either picked up here or finds the count at
	 * 0 and starts a new thread.
	 */
	public final synchronized int releaseRetriever()
	{
		int load = firstPendingIndex();

		if(load>=0)
		{
		  return load;
		}
		else
		 {
			if(AppConfig.debug)
			{
				Logger.logDebug("stopping retriever : " + retrieverCount);
			}
			 retrieverCount--;
			 return -1;
		 }


	}


	/**
	 * pause and resume only matter to getTile for slots in state -1.
	 */
	public final void pause()
	{
		paused = true;
	}

	public final void resume()
	{
		paused = false;
	}

	/**
	 * Every slot returns to -1, so the next getTile queues it again; a loader that is already
	 * running is not stopped.
	 */
	public final void clearTiles()
	{
		for(int i=0;i<9;i++)
		{
			// tiles is not created by the constructor, so this guard lets the states still be
			// reset while it is null.
			if(tiles!=null)
			{
			tiles[i] = null;
			}
			states[i] = -1;
		}
	}

	public TileLayer(TileMap map) {
		tileX = new int[9];
		tileY = new int[9];
		states = new int[9];
		topLeft = new GeoPoint(0.00, 0.00,(byte)0);
		bottomRight = new GeoPoint(0.00, 0.00,(byte)0);
		topRight = new GeoPoint(0.00, 0.00,(byte)0);
		bottomLeft = new GeoPoint(0.00, 0.00,(byte)0);
		zoomLevel = -1;
		this.map = null;
		alternateState = -1; //-1 for untested, 0 for primary, 1 for alternative
		paused = false;
		retrieverCount = 0;
		this.map = map;
		callback = null;
		mode = 0;

		for (int t = 0; t < 9; t++) {
			states[t] = -1;
		}

	}

	/**
	 * Expects this layer's tileX and tileY to be set already. Each slot takes the image and state
	 * of the old slot with the same coordinates, and the old slot is emptied so only one layer
	 * keeps the image. For example, after moving one column east, new slot 0 matches old slot 3.
	 * Slots with no match become empty (-1).
	 */
	public final synchronized void inheritTiles(TileLayer oldLayer) {
		if (oldLayer == null) {
			return;
		}

		for (int a = 0; a < 9; a++) {
			int xVal = tileX[a];
			int yVal = tileY[a];

			int tileFound = -1;

			for (int b = 0; b < 9; b++) {
				if (oldLayer.tileX[b] == xVal && oldLayer.tileY[b] == yVal) {
					tileFound = b;
					break;
				}
			}

			if (tileFound >= 0) {
				tiles[a] = oldLayer.tiles[tileFound];


				states[a] = oldLayer.states[tileFound];

				oldLayer.tiles[tileFound] = null;

				oldLayer.states[tileFound] = -1;



			} else {
				tiles[a] = null;

				states[a] = -1;
			}

		}

	}

	public final synchronized void setTile(int index, Image img, int state) {

		tiles[index] = img;

		states[index] = state; //0=tile loaded satisfactory,1=tile loaded with errors including no data found,2=loading tile

	}

	/**
	 * Reads the 12-byte index entry for the tile, then reads its bytes from the archive file it
	 * names. Example: with a zoom dimension of 1024, x = 512 and y = 256, the entry is 1·4 + 2 =
	 * 6, so 72 bytes are skipped. Any exception closes both files and stores the no-data image
	 * with state 1.
	 */
	public final void loadFromFile(int tileIndex) {
		if (tileX[tileIndex] < 0 || tileY[tileIndex] < 0) {

			setTile(tileIndex, getNoDataImage(), 1);

			return;
		}

		FileConnection rootFc = null, fc = null;
		InputStream rootIs = null, wtareIn = null;
		try {
		  String basePath = map.basePathFor(zoomLevel);
		  String fileName = map.name + "-" + ConfigStore.zoomSuffix(zoomLevel);

		  int x = tileX[tileIndex];
		  int y = tileY[tileIndex];

		  int wOff = map.zoomDimensions[zoomLevel];
		  int indexOff = ((y/256)*(wOff/256))+(x/256);


		  rootFc = (FileConnection) Connector.open(basePath+fileName+
										 "-001.wtin");

		  rootIs = rootFc.openDataInputStream();

		  DataInputStream indexDis = new DataInputStream(rootIs);

		  // each index entry holds three ints: offset, length and archive number
		  indexDis.skip(indexOff*12);

		  int dataOffset = indexDis.readInt();
		  int dataLength = indexDis.readInt();
		  int wtarIndex = indexDis.readInt();

		  indexDis.close();
		  rootFc.close();

		  // archives are grouped 50 to a tile folder
		  int folderIndex = (int)Math.floor(wtarIndex/50);

		  fc = (FileConnection) Connector.open(basePath +
										 "tile" + folderIndex + "/" + fileName +
										 "-001_" + wtarIndex + ".wtar");

		  wtareIn = fc.openDataInputStream();

		  DataInputStream dis = new DataInputStream(wtareIn);

		  byte[] raw = new byte[dataLength];

		  dis.skip(dataOffset);

		  dis.read(raw,0,dataLength);

		  dis.close();

		  fc.close();

		  Image t = Image.createImage(raw,0,dataLength);

		  if(t!=null)
		  {
		    setTile(tileIndex,t,0);
		  }
		  else
		  {
			setTile(tileIndex,t,1);
		  }

		}

		catch(Exception ex)
		{
			close(rootIs, rootFc);
			close(wtareIn, fc);
			setTile(tileIndex,getNoDataImage(),1);
		}

	}

	/**
	 * Opens URL variant 0 unless variant 1 is already known to work. If the first try fails while
	 * alternateState is still untested, it tries variant 1 once. A success there switches every
	 * later tile to variant 1.
	 */
	public final void loadFromConnection(int tileIndex) {
		tiles[tileIndex] = null;
		Image img = null;
		int loadingState = 0;
		boolean firstTryFailed = false;
		FileConnection tileConnection = null;
		InputStream tileStream = null;

		try {

			if (tileX[tileIndex] < 0 || tileY[tileIndex] < 0) {

				setTile(tileIndex, getNoDataImage(), 1);

				return;
			}

			if (alternateState == 0 || alternateState == -1) {

				tileConnection = (FileConnection) Connector.open(map.tileUrl(zoomLevel,
						tileX[tileIndex], tileY[tileIndex], 0));
			} else {
				tileConnection = (FileConnection) Connector.open(map.tileUrl(zoomLevel,
						tileX[tileIndex], tileY[tileIndex], 1));
			}

			if (AppConfig.debug) {
				if (tileConnection != null) {
					Logger.logDebug("Opening tile " +
							tileConnection.getURL());
				}
			}

			tileStream = tileConnection.openInputStream();

			if (tileStream != null) {
				InputStream bufferedTileStream = new PagedStream(tileStream,
						8192);

				if (AppConfig.debug) {

					Logger.logDebug("Tile opened, creating image now");
				}

				img = Image.createImage(bufferedTileStream);

				loadingState = 0;

				bufferedTileStream.close();

				if (AppConfig.debug) {
					Logger.logDebug("image created " +
							tileConnection.getURL());
				}

				// The first success with variant 0 fixes it as the primary, so later failures go
				// straight to state 1 and never try variant 1.
				if (alternateState == -1) {
					alternateState = 0;
				}
				tileConnection.close();

			} else {
				firstTryFailed = true;
			}

		} catch (Exception ex) {
			firstTryFailed = true;
		} catch (Throwable tex) {
			if (AppConfig.debug) {
				Logger.logDebug("Throwable in initial creation try");
			}

		} finally {
			// Runs after both success and failure; close tolerates the stream and connection being
			// closed already.
			close(tileStream, tileConnection);
		}

		if (firstTryFailed) {

			if (alternateState == -1) {
				FileConnection altConnection = null;
				InputStream sec = null;
				try {
					altConnection = (FileConnection) Connector.open
							(map.tileUrl(zoomLevel, tileX[tileIndex],
									tileY[tileIndex], 1));

					sec = altConnection.openInputStream();

					if (sec != null) {

						InputStream bufferedStream = new PagedStream(sec,
								8192);

						if (AppConfig.debug) {
							Logger.logDebug("Alternate file opened");
						}

						img = Image.createImage(bufferedStream);

						if (AppConfig.debug) {
							Logger.logDebug("Image created");
						}

						loadingState = 0; //do NOT set alternateState to 0 !!!!!
						alternateState = 1;
						bufferedStream.close();
						altConnection.close();
						if (AppConfig.debug) {
							Logger.logDebug("image created " +
									altConnection.getURL());
						}

					} else {
						loadingState = 1;
					}

				} catch (Exception ex) {
					if (AppConfig.debug) {
						System.out.println("Exception loading tiles :" +
								ex.getMessage());
					}

					loadingState = 1;
				}
				catch (Throwable tex) {
					if (AppConfig.debug) {
						Logger.logDebug(
								"Throwable in second creation try");
					}

					loadingState = 1;
				} finally {
					close(sec, altConnection);
				}

			} else {
				loadingState = 1;
			}
		}

		// img may be null with state 1 here; getTile shows the no-data placeholder for state 1
		// whatever image is stored.
		setTile(tileIndex, img, loadingState);

	}

	/** Closes a tile's stream and connection, either of which may be null or closed already. */
	private static void close(InputStream in, Connection connection) {
		// Each close has its own try block, so a stream that fails to close still lets the
		// connection be closed.
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Does nothing outside mode 1. The loop stops at the first pending slot, so pendingLoads is
	 * only ever 0 or 1.
	 */
	public final void startPendingLoads()
	{
		if(mode!=1)
		{
			return;
		}

		int pendingLoads = 0;
		for(int i=0;i<9;i++)
		{
			if(getState(i)==2)
			{
				pendingLoads++;
				break;
			}
		}

		if(pendingLoads>0)
		{
			startRetriever();
		}

	}



	/**
	 * Records the load mode and callback on every call. Slots in state 0, 1 or 2 are answered at
	 * once, and a state-0 slot without an image shows no data. An empty slot gets null while
	 * paused. Otherwise it is marked pending and the loading placeholder is returned.
	 */
	public final synchronized Image getTile(int index, GpsCallback callback, int loadMode) {

		mode = loadMode;
		setCallback(callback);
		int state = getState(index);
		if (state == 0) {

			if (tiles[index] != null) {
			return tiles[index];
			} else {
			return getNoDataImage();
			}

		} else if (state == 2) {
			return getLoadingImage();
		} else if (state == 1) {
			return getNoDataImage(); // will return 'no data tile'
		} else if (paused) {
			return null;
		}

		// Drawing asks for slots 0 to 3 before slot 4, so marking the empty centre pending here
		// lets firstPendingIndex load it first.
		if (getState(4) == -1) {
			setState(4, 2);
		}
		setState(index, 2);

		if(mode==0)
		{
		  startRetriever();
		}

		return getLoadingImage();
	}



}
