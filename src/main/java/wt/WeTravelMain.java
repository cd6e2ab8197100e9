/*
 * A MIDlet that boots the app configuration, then creates a GpsCallback and runs it on its own
 * thread; destroyApp shuts that callback down and waits for the thread. setProvider swaps the GPS
 * source: it shuts down the callback's current provider, cancels any connector kept in the static
 * fields, and then starts a Bluetooth or internal connector thread or reapplies the mock source,
 * chosen by AppConfig.gpsMode.
 */
package wt;

import com.evsator.config.AppBootstrap;
import com.evsator.config.AppConfig;
import com.evsator.config.NavController;
import com.evsator.gps.GpsCallback;
import com.evsator.tiles.Logger;

import app.gps.BtGpsConnector;
import app.gps.InternalGpsConnector;

import javax.microedition.midlet.MIDlet;

public class WeTravelMain extends MIDlet {

    private Thread             thread;
    private GpsCallback        navApp;
    /**
     * Being static, these connector references are shared by every instance of this class.
     */
    private static BtGpsConnector btProvider       = null;
    private static InternalGpsConnector internalProvider   = null;

    public final synchronized void clearProviders() {
        btProvider      = null;
        internalProvider    = null;

    }

    /**
     * The navApp parameter shadows the field of the same name, so the callback passed in, not the
     * field, is the one shut down and given the new source.
     */
    public final synchronized void setProvider(final NavController navCtl, final GpsCallback navApp) {

        if (AppConfig.debugEnabled){
            Logger.trace( "Closing existing provider" );
        }

        if( navApp.gpsProvider != null ) {
            navApp.gpsProvider.shutdown();
        }

        // Give the previous provider a moment to close
        try {
            Thread.sleep( 150 );
        } catch( final Exception ignore ) {
        }

        if( btProvider != null ) {
            btProvider.cancel();
        }
        if( internalProvider != null ) {
            internalProvider.cancel();
        }

        btProvider      = null;
        internalProvider    = null;

        // Mode 0 starts Bluetooth, 1 the internal receiver, 2 or -1 the mock source, and 3 or 4 a
        // BtGpsConnector; any other value leaves no connector started.
        if( AppConfig.gpsMode == 0 ) {
            if (AppConfig.debugEnabled){
                Logger.trace( "set Provider BT" );
            }

            navCtl.lastState = 0;

            btProvider = new BtGpsConnector( navApp, navCtl );

            (new Thread( btProvider )).start();

        } else if( AppConfig.gpsMode == 1 ) {
            if (AppConfig.debugEnabled){
                Logger.trace( "set provider internal" );
            }

            navCtl.lastState = 0;

            internalProvider = new InternalGpsConnector( navApp, navCtl );

            (new Thread( internalProvider )).start();

        } else if( AppConfig.gpsMode == 2 || AppConfig.gpsMode == -1 ) {

            if (AppConfig.debugEnabled){
                Logger.trace( "Reapplying mock as provider" );
            }
            navApp.useSource( navApp.mockSource );
        }
        
        if( AppConfig.gpsMode == 3 || AppConfig.gpsMode == 4 ) {
            if (AppConfig.debugEnabled){
                Logger.trace( "set provider com" );
            }

            navCtl.lastState = 0;

            btProvider = new BtGpsConnector( navApp, navCtl );

            (new Thread( btProvider )).start();

        }            
    }

    public void startApp() {
        System.out.println("Starting  app");
        // A second startApp call, such as a resume after pauseApp, reuses the existing thread
        // instead of creating another callback.
        if (thread == null) {
            AppBootstrap myapp = new AppBootstrap();
            myapp.attach(this);
            myapp.initialize();
            System.out.println("Creating NavApp");
            navApp = new GpsCallback(this);
            System.out.println("About to start init");
            navApp.initialize(this);
            thread = new Thread(navApp);
            thread.start();
       }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Nothing runs before startApp has started the navigation thread.
        if (thread == null) {
            return;
        }
        navApp.shutdown();
        try {
            // Waits until the callback's run returns after shutdown; an interrupt simply ends the
            // wait.
            thread.join();
        } catch (InterruptedException ex) {
        }
    }

}
