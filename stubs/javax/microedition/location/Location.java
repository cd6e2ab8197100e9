/*
 * Stand-in for the JSR-179 location API (javax.microedition.location), a device API that no
 * package registry serves. Only the members the program calls; the provider reads its fixes
 * from a text file, see LocationProvider.
 */
package javax.microedition.location;

public class Location {

    private final QualifiedCoordinates coordinates;
    private final float speed;
    private final float course;
    private final long timestamp;
    private final String nmea;

    Location(QualifiedCoordinates coordinates, float speed, float course, long timestamp,
            String nmea) {
        this.coordinates = coordinates;
        this.speed = speed;
        this.course = course;
        this.timestamp = timestamp;
        this.nmea = nmea;
    }

    /** False for a location without coordinates. */
    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getSpeed() {
        return speed;
    }

    public float getCourse() {
        return course;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The NMEA text of the fix for "application/X-jsr179-location-nmea", else null. */
    public String getExtraInfo(String mimeType) {
        return "application/X-jsr179-location-nmea".equals(mimeType) ? nmea : null;
    }
}
