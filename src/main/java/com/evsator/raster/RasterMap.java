/*
 * Keeps the view state: a centre point, a zoom level, scale tables per zoom, a TileMap spec and
 * the TileLayer it supplies. draw asks the spec to update tiles for the centre and zoom, then
 * takes the spec's layer and that layer's zoom. It places a 3×3 grid of tiles so the centre falls
 * at the middle of the clip area and draws the tiles the layer hands back. The pan and centreOn
 * methods move the centre by pixel amounts, converted with the scale for the current zoom.
 */
package com.evsator.raster;

import com.evsator.config.AppConfig;
import codec.DoubleCodec;
import com.evsator.tiles.Logger;
import com.evsator.tiles.PointConverter;
import com.evsator.gps.GpsCallback;
import com.evsator.nav.Position;
import util.math.MathOps;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RasterMap {

	public int zoom;
	public GeoPoint centre;
	/**
	 * Indexed by zoom; initScales fills indices 0 to 19, so index 20 stays 0.0.
	 */
	private double[] yScales;
	private double[] xScales;
	public TileMap mapSpec;
	public TileLayer tileLayer;
	private int dragMargin;
	
	public final void setCentre(Position position)
	{
		this.centre = PointConverter.toGeoPoint(position);
	}
	
	public final void clearLayer()
	{
		tileLayer.clearTiles();
	}
	
	/**
	 * After clearing, every slot is in state -1, and a paused layer returns null for such slots
	 * instead of queueing loads, so nothing reloads until resume is called.
	 */
	public final void reloadTiles() {
	  	
		tileLayer.clearTiles();
		
		tileLayer.pause();
		
	  }
		
	public RasterMap(String name,String source, int tileSize, int tileLevels){
		zoom = 16;
		yScales = new double[21];
		xScales = new double[21];
		mapSpec = null;
		dragMargin = 15; //pan step in pixels
		// Must run before any pan, centreOn or cornerAt call, since they divide by the scale for
		// the current zoom.
		initScales();
		mapSpec = new TileMap(name,source,tileLevels,tileSize);
		tileLayer = new TileLayer(mapSpec);
		
		centre = new GeoPoint(51.059467,3.743167,(byte)0);
		
	}
	
	
	/**
	 * A spec counts as valid only with a non-empty name and a non-null source.
	 */
	public final boolean hasValidSpec() {

		if (mapSpec.name == null) {
			return false;
		} else if (mapSpec.name.length() < 1) {
			return false;
		} else if (mapSpec.source == null) {
			return false;
		} else {
			return true;
		}

	}
	
	public final void draw(Graphics g,GpsCallback callback)
	{
		try
		{
			if(AppConfig.debug)
			{
			Logger.logDebug("Starting raster draw");
			}
			// Any exception in drawing, these corner calls included, is caught at the end of the
			// method, which returns without drawing further.
			cornerAt(true);

			cornerAt(false);

			mapSpec.setViewSize(g.getClipHeight(), g.getClipWidth());

			// A failed tile update is only logged, so drawing goes on with whatever layer the spec
			// holds.
			try {
				mapSpec.updateTiles(centre, zoom, tileLayer);
			}
			catch (Exception ex)
			{
				if(AppConfig.debug)
				{
					Logger.logDebug("Exception loading tile, resuming");
				}
			}


			

			// The spec may hold a different layer after the update, so the map adopts it and its
			// zoom level; later pans, reloads and clears use them.
			tileLayer = mapSpec.layer;
			zoom = tileLayer.zoomLevel;

			if (AppConfig.debug) {
			Logger.logDebug("Raster layer loaded");
			}

			// position of the centre within the loaded tile block, scaled to 768 pixels
			double lngProportion = 768.0 * (centre.getLongitude() - tileLayer.topLeft.getLongitude()) / (tileLayer.bottomRight.getLongitude() - tileLayer.topLeft.
			getLongitude());
			// Both proportions use 768 whatever the tile size; a centre halfway between the corner
			// latitudes gives 384.
			double latProportion = 768.0 * (centre.getLatitude() - tileLayer.topLeft.getLatitude()) / (tileLayer.bottomRight.getLatitude() - tileLayer.topLeft.getLatitude());

			Image activeTile = null;

			for (int x = 0; x < 3; x++) {
				for (int y = 0; y < 3; y++) {

					activeTile = null;

					// Example with a view width of 240, lngProportion 384 and tileSize 256: column
					// 0 starts at 120−384 = −264, column 1 at −8 and column 2 at 248.
					int mx = (int) (mapSpec.width / 2 - lngProportion) + x * mapSpec.tileSize;

					int my = (int) (mapSpec.height / 2 - latProportion) + y * mapSpec.tileSize;

					// Only tiles that overlap the view are requested, so off-screen slots never
					// become pending; in the example, column 0 ends at −8 and is skipped.
					if(mx+mapSpec.tileSize>0 && my+mapSpec.tileSize>0 && mx<mapSpec.width && my<mapSpec.height)
					{
						// Slots are numbered column*3+row, so slot 4 is the middle tile of the
						// grid.
						int tileIndex = x * 3 + y;
						activeTile = tileLayer.getTile(tileIndex, callback, mapSpec.mode);
					}

					if (activeTile != null) {
						g.drawImage(activeTile, mx, my, 0);
					}

				}

			}
			// Acts only in file mode (mode 1); in mode 0, getTile starts the loader itself.
			tileLayer.startPendingLoads();

		}

		catch (Exception e) {
			if(AppConfig.debug)
			{
			Logger.logDebug("Exception drawing raster map, resuming");
			}
			return;
		}
	
	}
	
	
	private void initScales()
	{
		new MercatorProjection();
		
		// endLat becomes asin(tanh(2π)) in degrees, because numerator/denominator equals tanh(2π).
		double fullLat = 2 * Math.PI;
		
		double numerator = MathOps.exp(fullLat)-1;
		double denominator = MathOps.exp(fullLat)+1;
		double endLat = numerator/denominator;
		
		DoubleCodec st = new DoubleCodec(Double.toString(endLat));
		st.asin();
		endLat = Double.longBitsToDouble(st.toLongBits()) * 180.00 / Math.PI;

		// scale per zoom level, halving with each level
		for (int i = 0; i < 20; i++) {
			// At i = 2 the divisor is 1, so xScales[2] = lonToMetres(180) = 6378137·π ≈ 20037508;
			// each later level halves it.
			yScales[i] = MercatorProjection.lonToMetres(2*endLat) / MathOps.pow(2.00, i - 2);
			xScales[i] = MercatorProjection.lonToMetres(180.0) / MathOps.pow(2.00, i - 2);
		}
	}
	
	/**
	 * The arithmetic reduces to the centre moved by one scale unit, which is 256 pixels at this
	 * zoom: top-left is (lon − xScale, lat + yScale) and bottom-right is (lon + xScale, lat −
	 * yScale). The two-argument GeoPoint constructor is used here.
	 */
	private GeoPoint cornerAt(boolean topLeft)
	{
		if(topLeft)
		{
			return new GeoPoint( (-256.00+((centre.getLongitude()*256.00)/xScales[zoom]))*xScales[zoom]/256.00,(256.00+((centre.getLatitude()*256.00)/yScales[zoom]))*yScales[zoom]/256.00);
		}
		return new GeoPoint( (256.00+((centre.getLongitude()*256.00)/xScales[zoom]))*xScales[zoom]/256.00,(-256.00+((centre.getLatitude()*256.00)/yScales[zoom]))*yScales[zoom]/256.00);
	}
	
	/**
	 * Moves the centre by half a screen: latitude rises by (height/2)·yScale/256 and longitude by
	 * (width/2)·xScale/256. A negative zoom (a layer not yet set up) leaves it unchanged.
	 */
	public final void centreOn(int screenWidth, int screenHeight) {
		if (zoom < 0) {
			return;
		}
			// Integer division first, so a width or height of 241 gives 120.
			double halfScreenHeight = new Integer(screenHeight / 2).doubleValue();
			double halfScreenWidth = new Integer(screenWidth / 2).doubleValue();

			double centreLat = ( ( (centre.getLatitude() * 256.00) / yScales[zoom]) + halfScreenHeight) * yScales[zoom] / 256.00;

			centre.setLatitude(centreLat);

			double centreLng = xScales[zoom] * (halfScreenWidth + centre.getLongitude() * 256.00 / xScales[zoom]) / 256.00;

			centre.setLongitude(centreLng);

		}
	
	public final void panNorth(){
		if(zoom<0)
		{ return;}
		// Moves north by dragMargin pixels, which is 15·yScale/256 in map units; the other pan
		// methods apply the same step to the other direction or axis.
		centre.setLatitude((dragMargin+(centre.getLatitude()*256/yScales[zoom])) * yScales[zoom] / 256);

	}

	public final void panSouth(){
		if(zoom<0)
		{ return;}
		centre.setLatitude((-dragMargin+(centre.getLatitude()*256/yScales[zoom])) * yScales[zoom] / 256);

	}
	public final void panEast(){
		if(zoom<0)
		{ return;}
		centre.setLongitude((dragMargin+(centre.getLongitude()*256/xScales[zoom])) * xScales[zoom] / 256);

	}
	public final void panWest(){
		if(zoom<0)
		{ return;}
		centre.setLongitude(((-dragMargin)+(centre.getLongitude()*256/xScales[zoom])) * xScales[zoom] / 256);

	}
	
}
