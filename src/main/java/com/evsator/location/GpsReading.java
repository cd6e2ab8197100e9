package com.evsator.location;

/**
 * One fix: position, speed (metres per second), course (degrees) and time in FixedMath units,
 * the NMEA sentences it came with and the satellite count.
 */
public final class GpsReading {

    public final GpsPosition position;
    public final long speed;
    public final long course;
    public final long timestamp;
    private final String[] sentences;
    private final String satellites;

    public GpsReading(GpsPosition position, long speed, long course, long timestamp,
            String[] sentences, String satellites) {
        this.position = position;
        this.speed = speed;
        this.course = course;
        this.timestamp = timestamp;
        this.sentences = sentences;
        this.satellites = satellites;
    }

    /** The GSV sentence among the reading's sentences, or null. */
    public final String getGsvSentence() {
        if (sentences != null) {
            for (int i = 0; i < sentences.length; i++) {
                String s = sentences[i];
                if (s != null && s.length() > 6 && s.substring(3, 6).equals("GSV")) {
                    return s;
                }
            }
        }
        return null;
    }

    /** The satellite count as text. */
    public final String getSatellites() {
        return satellites;
    }

    public final GpsPosition getPosition() {
        return position;
    }
}
