/*
 * Stand-in for the JSR-179 location API (javax.microedition.location), a device API that no
 * package registry serves. Only the members the program calls; the provider reads its fixes
 * from a text file, see LocationProvider.
 */
package javax.microedition.location;

/** The stand-in's single provider meets any criteria, so these are only kept. */
public class Criteria {

    private boolean altitudeRequired;
    private boolean costAllowed = true;
    private int horizontalAccuracy;
    private int verticalAccuracy;
    private int preferredResponseTime;
    private boolean speedAndCourseRequired;

    public void setAltitudeRequired(boolean required) {
        altitudeRequired = required;
    }

    public void setCostAllowed(boolean allowed) {
        costAllowed = allowed;
    }

    public void setHorizontalAccuracy(int metres) {
        horizontalAccuracy = metres;
    }

    public void setVerticalAccuracy(int metres) {
        verticalAccuracy = metres;
    }

    public void setPreferredResponseTime(int millis) {
        preferredResponseTime = millis;
    }

    public void setSpeedAndCourseRequired(boolean required) {
        speedAndCourseRequired = required;
    }
}
