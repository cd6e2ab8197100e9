package com.evsator.nav;

public final class Track {

    public boolean recording;

    public final void finishLoading() {
    }

    public final long trackDistance() {
        return 0;
    }

    public final long tripDistance() {
        return 0;
    }

    public final long trackTime() {
        return 0;
    }

    public final long tripTime() {
        return 0;
    }

    public final long averageTrackSpeed() {
        return 0;
    }

    public final long averageTripSpeed() {
        return 0;
    }

    public final long maxSpeed() {
        return 0;
    }

    public final long maxAltitude() {
        return 0;
    }

    public final long minAltitude() {
        return 0;
    }

    public final long climb() {
        return 0;
    }
}
