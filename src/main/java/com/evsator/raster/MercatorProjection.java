package com.evsator.raster;

import codec.DoubleCodec;
import util.math.MathOps;

/**
 * Ellipsoidal Mercator using the WGS84 semi-axes a = 6378137 m and b = 6356752.3142 m. The field
 * axisRatio holds the ratio b/a, and eccent is sqrt(1 - (b/a)^2).
 */
public final class MercatorProjection {
	
	private static double aradius;
	private static double bradius;
	private static double axisRatio;
	private static double eccent;
	private static double halfEccent;
	private static double d2r;
	private static double r2d;
	private static double pihalf;
	
	static
	{
		aradius = 6378137.000;
		bradius = 6356752.3142;
		axisRatio = bradius / aradius;
		eccent = Math.sqrt(1.00 - (axisRatio * axisRatio));
		halfEccent = eccent * 0.50;
		d2r = Math.PI / 180.00;
		r2d = 180.00 / Math.PI;
		pihalf = Math.PI / 2.00;
	}
	
	/**
	 * Linear in longitude: 1 degree gives a × π/180 ≈ 111319.49 m, so 180 degrees gives about
	 * 20037508 m.
	 */
	public static final double lonToMetres(double lng) {
		return aradius * (lng * d2r);
	}
	
	public static final double latToY(double lat) {
	  // Keeps latitude off the poles. There the half-angle tangent below reaches 0 (north) or
	  // grows without bound (south).
	  lat = Math.min(89.5,Math.max(lat, -89.5));
	  double phi = lat;
	  double sinphi = Math.sin(phi * d2r);
	  double eSinPhi = eccent*sinphi;
	  double f1 = (1.00 - eSinPhi)/(1.00 + eSinPhi);
	  double con = MathOps.pow(f1, halfEccent);
	 
	  double extan = Math.tan((pihalf - (d2r * phi)) * 0.50);
	  double num = extan / con;
	  
	  DoubleCodec dc = new DoubleCodec(Double.toString(num));
	  dc.log();
	  return 0-aradius*Double.longBitsToDouble(dc.toLongBits());
	}
	
	 public static double metresToLon(double aM) {
		 return aM * r2d / aradius;
	 }

	 
	 /**
	  * Inverse of the ellipsoidal form. It runs at most 15 iterations and stops once a step
	  * changes the latitude by 1e-9 radians or less. The result is in degrees.
	  */
	 public static double yToLat(double aY) {
		 
		double latBit = MathOps.exp(-aY / aradius);
		double oldlat = pihalf - (2 * MathOps.atan(latBit)); //initial guess
		double trylat = oldlat; //put it in the place where we iterate
		double diff = 1.00; 
		int count = 0;  //just in case, don't want to go too far
		while (Math.abs(diff) > 1.0E-9 && count < 15) {
		    
		    double eSin = eccent*Math.sin(trylat);
		    double myDenom = 1.00 + eSin;
		    double myNum = 1.00 - eSin;
		    double myFrac = myNum / myDenom;
		    double frac2 = (MathOps.pow(myFrac, halfEccent));
		    trylat = pihalf - (2 * MathOps.atan(latBit * (frac2))); 
		    diff = trylat - oldlat;
		    trylat = oldlat + diff;
		    oldlat = trylat;
		    count++;
		}

		return trylat * r2d;
	 }
	
}
