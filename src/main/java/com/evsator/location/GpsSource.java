package com.evsator.location;

import java.io.IOException;

/**
 * A source of fixes. start() hands each fix to the sink until stop().
 */
public abstract class GpsSource {

    public abstract void start(LocationSink sink, int interval, int timeout, int maxage);

    public abstract void stop();

    /** Stops the source for good. */
    public void shutdown() {
        stop();
    }

    /** True when the device has a JSR-179 location API. */
    public static boolean isAvailable() {
        try {
            Class.forName("javax.microedition.location.LocationProvider");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Opens the Bluetooth or COM NMEA source at the criteria's address. */
    public static GpsSource open(GpsCriteria criteria, int timeout)
            throws ProviderUnavailableException, IOException {
        throw new ProviderUnavailableException("no NMEA source for " + criteria.getAddress());
    }
}
