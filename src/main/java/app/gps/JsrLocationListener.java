/*
 * Adapts JSR-179 callbacks to the app's LocationSink. Each valid location becomes a GpsReading of
 * fixed-point values plus any NMEA text the provider attached. Each provider state change is
 * passed on as the raw JSR-179 state number. Both kinds of event are dropped while listener is
 * null.
 */
package app.gps;

import com.evsator.config.AppConfig;
import com.evsator.location.GpsPosition;
import com.evsator.location.GpsReading;
import com.evsator.location.LocationSink;
import com.evsator.tiles.Logger;
import util.math.fixed.FixedMath;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class JsrLocationListener implements LocationListener 
{
	
	/**
	 * Set by InternalGpsSource.start; the instance that InternalGpsSource.open registers is never
	 * given one, so its updates go nowhere.
	 */
	LocationSink listener = null ;
	
	public JsrLocationListener()
	{
	}
	
	/**
	 * A helper method for converting double values to fixed point
	 * 
	 * @param inValue the value as a double
	 * @return the value in fixed point as a long
	 */
	static private long toFixedPoint( double inValue )
	{
		// Scaling by 2^24 before the cast keeps the fraction, so 0.5 becomes 8388608; a NaN input,
		// which JSR-179 uses for unknown altitude, speed or course, casts to 0.
		long temp = (long)((inValue) * 65536.0 * 256.0);
		
		temp = FixedMath.toFixed(temp);
		
		// Dividing by the same 2^24 factor, with both sides in FixedMath form, removes the scale
		// again.
		return FixedMath.divide( temp, FixedMath.toFixed(65536L * 256L) ) ;
	}
	
	public void locationUpdated( LocationProvider provider, Location location )
	{	
			
		String[] nmeaSentences = new String[ 1 ];
		
		// Read before the validity check; JSR-179 gives null when there is no NMEA data, and that
		// null is stored in the array as is.
		nmeaSentences[ 0 ] = location.getExtraInfo( "application/X-jsr179-location-nmea" ) ;
		if ( AppConfig.debugLog ) Logger.debug( "JSR-179 location updated received" ) ;
		// An invalid location (a timeout, or no fix yet) has no coordinates.
		if ( !location.isValid() ) return ;
		GpsPosition pos = new GpsPosition( toFixedPoint( location.getQualifiedCoordinates().getLatitude() ),
									toFixedPoint( location.getQualifiedCoordinates().getLongitude() ),
									toFixedPoint( location.getQualifiedCoordinates().getAltitude() ),
									toFixedPoint( location.getQualifiedCoordinates().getHorizontalAccuracy() ),
									toFixedPoint( location.getQualifiedCoordinates().getVerticalAccuracy() ) ) ;
			
		// The timestamp is already a whole millisecond count, so it goes straight through
		// FixedMath.toFixed rather than the 2^24 scaling.
		GpsReading reading = new GpsReading( pos,
								             toFixedPoint( location.getSpeed() ),
								             toFixedPoint( location.getCourse() ),
								             FixedMath.toFixed( location.getTimestamp() ),
											 nmeaSentences, null ) ;
				
		if ( listener != null ) listener.onReading( reading ) ;
			
	}
	
	public void providerStateChanged( LocationProvider provider, int newState )
	{
		if ( AppConfig.debugLog ) Logger.debug( "JSR-179 state changed : " + newState ) ;
		
		// newState is the JSR-179 constant as received, such as AVAILABLE or OUT_OF_SERVICE, with
		// no mapping to the app's own state numbers.
		if ( listener != null ) listener.onStateChanged( newState ) ;
	}
	
}
