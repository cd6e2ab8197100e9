package com.evsator.location;

/**
 * What a connector asks of its source: accuracy, response time, cost, speed and course, and for
 * Bluetooth and COM the connection URL.
 */
public final class GpsCriteria {

    private boolean costAllowed;
    private int horizontalAccuracy;
    private int verticalAccuracy;
    private int preferredResponseTime;
    private boolean speedAndCourseRequired;
    private String address;

    public final void setCostAllowed(boolean allowed) {
        costAllowed = allowed;
    }

    public final boolean getCostAllowed() {
        return costAllowed;
    }

    public final void setHorizontalAccuracy(int metres) {
        horizontalAccuracy = metres;
    }

    public final int getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public final void setVerticalAccuracy(int metres) {
        verticalAccuracy = metres;
    }

    public final int getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public final void setPreferredResponseTime(int millis) {
        preferredResponseTime = millis;
    }

    public final int getPreferredResponseTime() {
        return preferredResponseTime;
    }

    public final void setSpeedAndCourseRequired(boolean required) {
        speedAndCourseRequired = required;
    }

    public final void setAddress(String url) {
        address = url;
    }

    public final String getAddress() {
        return address;
    }

    /** Always on: every connector that builds criteria wants its source. */
    public final boolean isEnabled() {
        return true;
    }
}
