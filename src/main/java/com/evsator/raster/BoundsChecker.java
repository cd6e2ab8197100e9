package com.evsator.raster;

public final class BoundsChecker {

	 /**
	  * Corners may come in either order on each axis. The smaller value is taken as the lower
	  * bound and edges count as inside. Null corners give false.
	  */
	 public static boolean isWithinBounds(GeoPoint topLeft,GeoPoint topRight,GeoPoint centre)
	 {
		if(topLeft==null || topRight==null)
		{
			return false;
		} 
		boolean inLon = true;
		 
		// When topLeft x exceeds topRight x, the accepted range is [topRight x, topLeft x].
		if(topLeft.getX()>topRight.getX())
		{
			if(centre.getX()<topRight.getX() ||  centre.getX()>topLeft.getX())
			{
				inLon = false;
			}
		}
		else
		{
			if(centre.getX()>topRight.getX() || centre.getX()<topLeft.getX())
			{
				inLon = false;
			}
		}
		boolean inLat = true;
		if(topLeft.getY()>topRight.getY())
		{
			if(centre.getY()<topRight.getY() || centre.getY()>topLeft.getY() )
			{
				inLat = false;
			}
		}
		else
		{
			if(centre.getY()>topRight.getY() || centre.getY()<topLeft.getY())
			{
				inLat = false;
			}
		}
		
		
		return inLon && inLat;
	 }
	 
}
