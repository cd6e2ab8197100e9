/*
 * Opens the device's built-in location source through InternalGpsSource and reports through the
 * callback and appState.lastState as the Bluetooth connector does, but with no address checks and
 * no timeout. A failure to open sets lastState to 3 and returns with no callback. Success sets 0
 * and then calls onConnecting followed by onSourceReady.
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

public final class InternalGpsConnector implements Runnable {
	
	private GpsCallback callback;
	private NavController appState;
	    
    public InternalGpsConnector(GpsCallback callbackHandler, NavController appState) 
    {
    	this.callback = callbackHandler;
        this.appState = appState;
    }
    
    public final void run() 
    {    
		GpsSource locSource = null ;
		
		// Looser than the Bluetooth criteria, with 100 accuracy each way, and speed and course
		// required; InternalGpsSource copies cost, accuracy and response time into the JSR-179
		// criteria.
		GpsCriteria criteria = new GpsCriteria();  
		criteria.setCostAllowed(false);
		criteria.setHorizontalAccuracy( 100 );
		criteria.setVerticalAccuracy( 100 ); 
		criteria.setPreferredResponseTime(500);
		criteria.setSpeedAndCourseRequired( true ) ;

		try 
		{   		        	
			// Unavailable, security and I/O failures return without a callback.
			locSource = InternalGpsSource.open( criteria  ) ;
 		} 
		catch (ProviderUnavailableException lpx) 
		{	
			// 3 marks a failed connection, 0 a connection in progress
	    	appState.lastState = 3;
	    	if ( AppConfig.debugLog ) Logger.debug( "No location provider connecting internal GPS" ) ;
	    	return ;
		}
		catch (SecurityException se)
		{
	    	if ( AppConfig.debugLog ) Logger.debug( "Internal GPS : security blocked connection" ) ;
	    	appState.lastState = 3;
	    	return ;
		}
		catch (IOException ioException) 
		{
	    	if ( AppConfig.debugLog ) Logger.debug( "Internal GPS : IO Exception" ) ;
	    	appState.lastState = 3;
	    	return ;
		}
			
		// Reached only when open returned without throwing, so locSource is the value open
		// returned.
		appState.lastState = 0;
		callback.onConnecting();
    	callback.onSourceReady( locSource ) ;
	}

	/**
	 * Does nothing, so a started run cannot be stopped from here.
	 */
	public synchronized void cancel() {		
	}

}
