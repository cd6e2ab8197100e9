/*
 * Points are collected in load order, with startSegment marking where each segment begins.
 * finishLoading then walks every point once and computes the trip figures and the last-segment
 * figures that the getters return. startSegment must run before a segment's points are added, and
 * finishLoading after the last point; until then the getters read 0. A pair of points that
 * straddles a segment start adds no distance, speed or climb.
 */
package com.evsator.nav;

import java.util.Vector;

/**
 * A track read from a GPX file: its points (Waypoints) in segments. The trip is the whole file,
 * the track its last segment. Distances are metres summed point to point within each segment,
 * times milliseconds from the first to the last timed point, speeds cm/s, altitudes metres.
 */
public final class Track {

    public boolean recording;
    public final Vector points = new Vector();
    /** The index of the first point of each segment, as Integers. */
    private final Vector starts = new Vector();

    /**
     * Only finishLoading sets these, and each call recomputes them all from scratch.
     */
    private long trackDistance, tripDistance, trackTime, tripTime, maxSpeed;
    private long maxAltitude, minAltitude, climb, descent;

    public final void startSegment() {
        starts.addElement(new Integer(points.size()));
    }

    public final void add(Waypoint point) {
        points.addElement(point);
    }

    public final void finishLoading() {
        trackDistance = tripDistance = maxSpeed = climb = descent = 0;
        maxAltitude = Long.MIN_VALUE;
        minAltitude = Long.MAX_VALUE;
        long tripStart = 0, trackStart = 0, last = 0;
        // The index of the last segment's first point. With no segments it is 0, so the track
        // figures equal the trip figures.
        int lastSegment = starts.isEmpty() ? 0 : ((Integer) starts.lastElement()).intValue();
        for (int i = 0; i < points.size(); i++) {
            Waypoint p = (Waypoint) points.elementAt(i);
            if (p.time != 0) {
                if (tripStart == 0) {
                    tripStart = p.time;
                }
                if (trackStart == 0 && i >= lastSegment) {
                    trackStart = p.time;
                }
                last = p.time;
            }
            if (p.ele != Waypoint.NO_ELE) {
                maxAltitude = Math.max(maxAltitude, p.ele);
                minAltitude = Math.min(minAltitude, p.ele);
            }
            Waypoint q = i > 0 ? (Waypoint) points.elementAt(i - 1) : null;
            // A segment's first point is not joined to the previous segment's last, so the gap
            // between segments adds nothing.
            if (q == null || starts.contains(new Integer(i))) {
                continue;
            }
            long d = q.distanceTo(p);
            tripDistance += d;
            // Only pairs wholly inside the last segment count toward the track distance.
            if (i > lastSegment) {
                trackDistance += d;
            }
            if (q.time != 0 && p.time > q.time) {
                // Metres over milliseconds times 100000 gives cm/s: 10 m in 2000 ms is
                // 10*100000/2000 = 500 cm/s. Untimed or non-increasing pairs are skipped.
                maxSpeed = Math.max(maxSpeed, d * 100000 / (p.time - q.time));
            }
            if (q.ele != Waypoint.NO_ELE && p.ele != Waypoint.NO_ELE) {
                climb += Math.max(0, p.ele - q.ele);
                descent += Math.max(0, q.ele - p.ele);
            }
        }
        // No point had an elevation, so both extremes read 0 instead of the sentinels.
        if (maxAltitude == Long.MIN_VALUE) {
            maxAltitude = minAltitude = 0;
        }
        tripTime = last - tripStart;
        // With no timed point in the last segment, the track time is 0.
        trackTime = trackStart == 0 ? 0 : last - trackStart;
    }

    public final long trackDistance() {
        return trackDistance;
    }

    public final long tripDistance() {
        return tripDistance;
    }

    public final long trackTime() {
        return trackTime;
    }

    public final long tripTime() {
        return tripTime;
    }

    public final long averageTrackSpeed() {
        // Uses the same cm/s scale as maxSpeed, and is 0 when no time elapsed.
        return trackTime > 0 ? trackDistance * 100000 / trackTime : 0;
    }

    public final long averageTripSpeed() {
        return tripTime > 0 ? tripDistance * 100000 / tripTime : 0;
    }

    public final long maxSpeed() {
        return maxSpeed;
    }

    public final long maxAltitude() {
        return maxAltitude;
    }

    public final long minAltitude() {
        return minAltitude;
    }

    public final long climb() {
        return climb;
    }

    public final long descent() {
        return descent;
    }
}
