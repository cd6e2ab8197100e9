/*
 * Decides whether the point centre lies inside the box spanned by two corner points. It checks x
 * and y separately, and each axis accepts the closed range between the two corner values whichever
 * corner is larger. A null corner gives false; the point must pass on both axes.
 */
package com.evsator.raster;

public final class BoundsChecker {

	 public static boolean isWithinBounds(GeoPoint topLeft,GeoPoint bottomRight,GeoPoint centre)
	 {
		if(topLeft==null || bottomRight==null)
		{
			return false;
		} 
		boolean inLon = true;
		 
		// When topLeft x exceeds bottomRight x, the accepted range is [bottomRight x, topLeft x].
		if(topLeft.getX()>bottomRight.getX())
		{
			if(centre.getX()<bottomRight.getX() ||  centre.getX()>topLeft.getX())
			{
				inLon = false;
			}
		}
		else
		{
			if(centre.getX()>bottomRight.getX() || centre.getX()<topLeft.getX())
			{
				inLon = false;
			}
		}
		boolean inLat = true;
		if(topLeft.getY()>bottomRight.getY())
		{
			if(centre.getY()<bottomRight.getY() || centre.getY()>topLeft.getY() )
			{
				inLat = false;
			}
		}
		else
		{
			if(centre.getY()>bottomRight.getY() || centre.getY()<topLeft.getY())
			{
				inLat = false;
			}
		}
		
		
		return inLon && inLat;
	 }
	 
}
