/*
 * Stand-in for the JSR-179 location API (javax.microedition.location), a device API that no
 * package registry serves. Only the members the program calls; the provider reads its fixes
 * from a text file, see LocationProvider.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * The device's location provider. Its fixes come from the text file named by the system property
 * "location.file": one fix a line, "latitude,longitude[,altitude[,speed[,course]]]" in degrees,
 * metres and metres per second; blank lines and lines starting with # are skipped. A listener
 * gets one fix every "location.interval" milliseconds (default 1000) until the file ends, then
 * the state TEMPORARILY_UNAVAILABLE. Without the property there is no provider.
 */
public class LocationProvider {

    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    private final String file;
    private Thread feeder;
    private LocationListener listener;

    private LocationProvider(String file) {
        this.file = file;
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String file = System.getProperty("location.file");
        return file == null ? null : new LocationProvider(file);
    }

    /** Replaces the listener; null stops the updates. */
    public synchronized void setLocationListener(LocationListener newListener, int interval,
            int timeout, int maxAge) {
        listener = newListener;
        feeder = null;
        if (newListener != null) {
            final long period = Long.getLong("location.interval", 1000L).longValue();
            final LocationListener target = newListener;
            Thread t = new Thread() {
                public void run() {
                    feed(this, target, period);
                }
            };
            feeder = t;
            t.setDaemon(true);
            t.start();
        }
    }

    private synchronized boolean current(Thread t, LocationListener target) {
        return feeder == t && listener == target;
    }

    private void feed(Thread self, LocationListener target, long period) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null && current(self, target)) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split(",");
                    QualifiedCoordinates c = new QualifiedCoordinates(Double.parseDouble(f[0].trim()),
                            Double.parseDouble(f[1].trim()), value(f, 2), 5f, 10f);
                    target.locationUpdated(this, new Location(c, value(f, 3), value(f, 4),
                            System.currentTimeMillis(), null));
                    Thread.sleep(period);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            System.out.println("location stand-in: " + e);
        }
        if (current(self, target)) {
            target.providerStateChanged(this, TEMPORARILY_UNAVAILABLE);
        }
    }

    private static float value(String[] f, int i) {
        return i < f.length ? Float.parseFloat(f[i].trim()) : 0f;
    }
}
