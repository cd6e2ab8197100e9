package app.gps;

import com.evsator.location.GpsCriteria;
import com.evsator.location.GpsSource;
import com.evsator.location.LocationSink;
import com.evsator.location.ProviderUnavailableException;

import java.io.IOException;

import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

/**
 * Location source backed by the device's JSR-179 location provider.
 */
public final class InternalGpsSource extends GpsSource
{
	/**
	 * This field is static, so one provider is shared by every instance. Each open() replaces it,
	 * and start() and stop() act on whichever was set last.
	 */
	private static LocationProvider provider = null ;
	/**
	 * Starts at 2; stop() sets it to 3, and nothing else here changes it.
	 */
	private int connectionState = 2 ;
		
	public static GpsSource open( GpsCriteria criteria ) throws ProviderUnavailableException, IOException
	{
		// A source is returned even when disabled or unavailable; when the device has no provider
		// for the criteria, ProviderUnavailableException is thrown.
		if ( criteria.isEnabled() && GpsSource.isAvailable() )
		{	
			try
			{
				Criteria JsrCriteria = new Criteria();
							    
			    JsrCriteria.setAltitudeRequired( false );
			    JsrCriteria.setCostAllowed( criteria.getCostAllowed() );
			    JsrCriteria.setHorizontalAccuracy( criteria.getHorizontalAccuracy() );
			    JsrCriteria.setPreferredResponseTime( criteria.getPreferredResponseTime() );
			    JsrCriteria.setSpeedAndCourseRequired( true );
			    JsrCriteria.setVerticalAccuracy( criteria.getVerticalAccuracy() ); 
			    
			    System.out.println( "Trying to connect internal GPS" ) ;
				provider = LocationProvider.getInstance( null ) ;
				
				if ( provider == null )
				{
					System.out.println( "No internal GPS returned" ) ;
					throw new ProviderUnavailableException( "No internal GPS" ) ;
				}
				else
				{
					System.out.println( "Found internal GPS returned" ) ;
					JsrLocationListener jsrListener = new JsrLocationListener() ;
					
					// Passing -1 for interval, timeout and maxage selects the provider defaults.
					// This listener has no sink, so updates are dropped until start() registers
					// another.
					provider.setLocationListener( jsrListener, -1, -1, -1 ) ;
				}
				
			} catch (LocationException le) {
				System.out.println( "Location exception" ) ;
				throw new ProviderUnavailableException( le.getMessage() ) ;
			}
		} 
			
		return new InternalGpsSource();	
	}	
	
    /**
     * Registers a new JSR-179 listener that forwards updates to the given sink.
     * The interval, timeout and maxage arguments are not used.
     *  
     * @param messageListener receives the location updates and state changes
     * @param interval not used
     * @param timeout not used
     * @param maxage not used
     */
    public void start(LocationSink messageListener,
            int		interval,
            int 	timeout,
            int     maxage ) 
    {
    	JsrLocationListener jsrListener = new JsrLocationListener() ;
				
		jsrListener.listener = messageListener ;
		
		// The provider keeps one listener, so this replaces the one set by open().
		if ( provider != null ) provider.setLocationListener( jsrListener, -1, -1, -1 );
    }
    
    /**
     * Marks the source as stopped and removes the listener from the provider.
     */
    public void stop() 
    {    	
    	if ( connectionState != 3 )
    	{
	        connectionState = 3;
    	}
    	
    	// A null listener unregisters location updates.
    	if ( provider != null ) provider.setLocationListener( null, -1, -1, -1 ) ; 
    }
}
