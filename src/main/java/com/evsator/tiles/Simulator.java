/*
 * Sends one reading at the configured centre as soon as it is started; stop has nothing to end.
 */
package com.evsator.tiles;

import com.evsator.config.AppConfig;
import com.evsator.location.GpsPosition;
import com.evsator.location.GpsReading;
import com.evsator.location.GpsSource;
import com.evsator.location.LocationSink;

/**
 * The "no GPS (set location)" source: it reports the position AppConfig.centerX/centerY.
 */
public final class Simulator extends GpsSource {

    public final void start(LocationSink sink, int interval, int timeout, int maxage) {
        // Shifts before dividing to keep the fraction: a centre of 52,000,000 gives 52 × 65536 =
        // 3,407,872.
        long lat = (((long) AppConfig.centerY) << 16) / 1000000L;
        long lon = (((long) AppConfig.centerX) << 16) / 1000000L;
        sink.onReading(new GpsReading(new GpsPosition(lat, lon, 0, 0, 0), 0, 0,
                System.currentTimeMillis(), null, "0"));
    }

    public final void stop() {
    }
}
