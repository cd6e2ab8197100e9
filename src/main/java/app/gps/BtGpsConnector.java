/*
 * Opens a GPS source for the Bluetooth address in AppConfig and reports progress through the
 * callback and the shared appState.lastState field. run is meant to execute on its own thread. A
 * null or empty address sets the failed state and passes null to onSourceReady. Otherwise run sets
 * the in-progress state, builds the criteria and opens the source with AppConfig.btTimeout, then
 * on success calls onConnecting and onSourceReady with the opened source. cancel has no effect on
 * a connect that is already running.
 */
package app.gps;

import com.evsator.gps.GpsCallback;
import com.evsator.config.AppConfig;
import com.evsator.config.NavController;
import com.evsator.location.GpsCriteria;
import com.evsator.location.GpsSource;
import com.evsator.location.ProviderUnavailableException;
import com.evsator.tiles.Logger;

import java.io.IOException;

/**
 * Opens the Bluetooth GPS source on its own thread and hands it to the callback.
 */
public final class BtGpsConnector implements Runnable 
{
	/**
	 * Receives onConnecting and onSourceReady; run never calls it when opening the source throws.
	 */
	private GpsCallback callback;
	/**
	 * Shared controller whose lastState field run writes as its status for other code to read.
	 */
	private NavController appState;
	
    public BtGpsConnector(GpsCallback callbackHandler, NavController appState) 
    {
    	if ( AppConfig.debugLog ) Logger.debug( "New BTGPS connector initialised" ) ;
    	this.callback = callbackHandler;
        this.appState = appState;
    }

    public final void run() 
    {    
		GpsSource locSource = null ;
		
		if ( AppConfig.debugLog ) Logger.debug( "Starting BTGPS connector" ) ;
		        	
		if ( AppConfig.debugLog ) Logger.debug( "Connecting to " + AppConfig.btAddress ) ;
		// The null check has to come before the equals call below, which would throw
		// NullPointerException on a null address.
		if ( AppConfig.btAddress == null )
		{
			if ( AppConfig.debugLog ) Logger.debug( "BT GPS : BT Address null" ) ;
			// 3 marks a failed connection, 0 a connection in progress
			appState.lastState = 3;
			callback.onSourceReady ( null ) ;
			return ;
		}
		
		if ( AppConfig.btAddress.equals( "" ) )
		{
			if ( AppConfig.debugLog ) Logger.debug( "BT GPS : empty address" ) ;
			appState.lastState = 3;
			callback.onSourceReady ( null ) ;
			return ;
		}
		
		if ( AppConfig.debugLog ) Logger.debug( "Connecting to BT GPS" ) ;
		
		// Set before onConnecting, so a callback that reads appState already sees the in-progress
		// value.
		appState.lastState = 0;
		callback.onConnecting();
		
		// Asks for 10 accuracy horizontally and vertically, a 500 preferred response time, no cost
		// and no speed or course; the address set below picks the device.
		GpsCriteria criteria = new GpsCriteria();  
		criteria.setCostAllowed(false);
		criteria.setHorizontalAccuracy( 10 );
		criteria.setVerticalAccuracy( 10 ); 
		criteria.setPreferredResponseTime(500);
		criteria.setSpeedAndCourseRequired( false ) ;

		criteria.setAddress( AppConfig.btAddress ) ;
		
		try 
		{
			// The unavailable, security and I/O exceptions return without calling the callback, so
			// lastState 3 is their only record.
			locSource = GpsSource.open( criteria, AppConfig.btTimeout ) ;
 		} 
		catch (ProviderUnavailableException lpx) 
		{
			if ( AppConfig.debugLog ) Logger.debug( "BT : location provider out of service (?) : " + lpx.getMessage() ) ;
	    	appState.lastState = 3;
	    	return ;
		}
		catch (SecurityException se)
		{
			if ( AppConfig.debugLog ) Logger.debug( "BT GPS : security access blocked" ) ;
	    	appState.lastState = 3;
	    	return ;
		}
		catch (IOException ioException) 
		{
				
			if ( AppConfig.debugLog ) 
			{
				Logger.debug( "BT : IO exception" ) ;
				Logger.debug( ioException.getMessage() ) ;
			}
			
	    	appState.lastState = 3;
	    	return ;
		}
			
	    if ( AppConfig.debugLog ) Logger.debug( "BT : wating fix" ) ;
	    	        	
		// onConnecting is sent a second time here, after the source has opened, and onSourceReady
		// follows at once with a non-null source.
		appState.lastState = 0;
		callback.onConnecting();
    	callback.onSourceReady( locSource ) ;
	}

    /**
     * Only logs the request; there is no loop to interrupt.
     */
    public synchronized void cancel() 
    {
    	if ( AppConfig.debugLog ) Logger.debug( "Canceling" ) ;
	}
}
