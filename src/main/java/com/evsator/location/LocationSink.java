package com.evsator.location;

/**
 * Receives what a running GpsSource reports.
 */
public interface LocationSink {

    void onReading(GpsReading reading);

    void onStateChanged(int state);
}
