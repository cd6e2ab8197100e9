/*
 * Defines the abstract fix source and a factory that opens a Bluetooth, COM or socket NMEA stream.
 * open() returns the private Nmea reader, whose start() launches one reader thread while it is not
 * already running. That thread splits the stream into lines, checks each sentence's checksum and
 * keeps the latest GGA, GSA and GSV data in fields. It turns RMC data, or GGA data before any RMC,
 * into GpsReading objects for the sink. stop() ends the loop by closing the stream; when the feed
 * ends on its own, the sink gets state 3.
 */
package com.evsator.location;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import util.math.fixed.FixedMath;

/**
 * A source of fixes. start() hands each fix to the sink until stop().
 */
public abstract class GpsSource {

    /**
     * Nmea ignores interval, timeout and maxage.
     */
    public abstract void start(LocationSink sink, int interval, int timeout, int maxage);

    public abstract void stop();

    /** Stops the source for good. */
    public void shutdown() {
        stop();
    }

    /** True when the device has a JSR-179 location API. */
    public static boolean isAvailable() {
        try {
            // Looking the class up by name avoids a hard link to the optional API. Catching
            // Throwable covers linkage errors as well as ClassNotFoundException.
            Class.forName("javax.microedition.location.LocationProvider");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Opens the Bluetooth or COM NMEA source at the criteria's address (btspp://, comm: or
     * socket://); the connection is made here, so a failure shows as the exception.
     */
    public static GpsSource open(GpsCriteria criteria, int timeout)
            throws ProviderUnavailableException, IOException {
        String url = criteria.getAddress();
        if (url == null || url.length() == 0) {
            throw new ProviderUnavailableException("no GPS address");
        }
        StreamConnection connection;
        try {
            // The boolean asks for timeout exceptions only when a positive timeout is given; the
            // timeout value itself is not passed on.
            connection = (StreamConnection) Connector.open(url, Connector.READ, timeout > 0);
        } catch (IllegalArgumentException e) {
            // Connector rejects a malformed URL with IllegalArgumentException, which is rethrown
            // as an IOException.
            throw new IOException("bad GPS address " + url);
        }
        // The input stream is opened here, so a link that connects but cannot be read fails in
        // open() rather than in the reader thread.
        return new Nmea(connection, connection.openInputStream());
    }

    /**
     * Reads NMEA 0183 sentences on its own thread: GGA and RMC give the fix, GSA and GSV the
     * accuracy and satellites. A fix goes to the sink with each valid RMC, or with each GGA while
     * the feed has sent no RMC. The end of the feed reports state 3.
     */
    private static final class Nmea extends GpsSource implements Runnable {

        private final StreamConnection connection;
        private final InputStream in;
        private LocationSink sink;
        private volatile boolean running;
        /**
         * Once any RMC arrives, GGA stops producing fixes, so a feed sending both yields one fix
         * per cycle.
         */
        private boolean rmcSeen;
        /**
         * Hold the latest values in 16 fraction bits. They carry across sentences, so an RMC fix
         * takes its altitude from the last GGA.
         */
        private long altitude, hdop, vdop;
        private String satellites, gga, gsa, gsv;

        Nmea(StreamConnection connection, InputStream in) {
            this.connection = connection;
            this.in = in;
        }

        public final synchronized void start(LocationSink sink, int interval, int timeout, int maxage) {
            this.sink = sink;
            // The running flag keeps a repeated start from launching a second reader; a later call
            // only replaces the sink.
            if (!running) {
                running = true;
                new Thread(this).start();
            }
        }

        public final void stop() {
            running = false;
            try {
                // Closing the stream unblocks a read waiting in run(). That loop then sees running
                // false and exits without reporting state 3.
                in.close();
                connection.close();
            } catch (IOException e) {
            }
        }

        public final void run() {
            StringBuffer line = new StringBuffer();
            try {
                int c;
                // Characters beyond 256 are dropped until the next newline. A trailing '\r' is
                // removed by trim.
                while (running && (c = in.read()) >= 0) {
                    if (c == '\n') {
                        sentence(line.toString().trim());
                        line.setLength(0);
                    } else if (line.length() < 256) {
                        line.append((char) c);
                    }
                }
            } catch (IOException e) {
            }
            // Reached when the stream ends or fails; after stop() running is already false, so
            // only an end nobody asked for reports state 3.
            if (running) {
                running = false;
                sink.onStateChanged(3);
            }
        }

        /** Handles one sentence; one with a wrong checksum or garbled fields is dropped. */
        private void sentence(String s) {
            int end = s.indexOf('*');
            // A sentence needs '$', a five-letter talker-and-type address and at least one more
            // character before its fields are read.
            if (!s.startsWith("$") || s.length() < 7) {
                return;
            }
            try {
                if (end > 0) {
                    int sum = 0;
                    // The checksum is the XOR of every character between '$' and '*'. For example,
                    // "$A*41" passes because 'A' is 0x41.
                    for (int i = 1; i < end; i++) {
                        sum ^= s.charAt(i);
                    }
                    if (Integer.parseInt(s.substring(end + 1), 16) != sum) {
                        return;
                    }
                } else {
                    // Without '*', no checksum is checked and the whole line is parsed.
                    end = s.length();
                }
                String[] f = fields(s.substring(0, end));
                // The first two letters are the talker, so GPGGA and GNGGA are both handled as
                // GGA.
                String type = f[0].substring(3);
                if (type.equals("GGA")) {
                    gga = s;
                    satellites = f[7];
                    hdop = fixed(micro(f[8]));
                    altitude = fixed(micro(f[9]));
                    // GGA gives a fix only before any RMC, with a nonzero fix quality and a
                    // latitude present. Speed and course are zero and the date is empty, so time()
                    // keeps the current day.
                    if (!rmcSeen && !f[6].equals("0") && f[2].length() > 0) {
                        fix(s, f[2], f[3], f[4], f[5], 0, 0, f[1], "");
                    }
                } else if (type.equals("RMC")) {
                    rmcSeen = true;
                    if (f[2].equals("A")) {
                        // RMC speed is in knots; millionths of a knot times 1852/3600 gives
                        // millionths of m/s. For example, 10 knots is 10000000 × 1852 / 3600 =
                        // 5144444, about 5.14 m/s. Field 8 is the course in degrees.
                        fix(s, f[3], f[4], f[5], f[6], micro(f[7]) * 1852L / 3600L,
                                fixed(micro(f[8])), f[1], f[9]);
                    }
                } else if (type.equals("GSA")) {
                    gsa = s;
                    // GSA fields 16 and 17 are HDOP and VDOP, and they replace the HDOP taken from
                    // GGA.
                    hdop = fixed(micro(f[16]));
                    vdop = fixed(micro(f[17]));
                } else if (type.equals("GSV")) {
                    gsv = s;
                    if (satellites == null) {
                        // GSV field 3 is the count of satellites in view. It is used only while no
                        // GGA has set the count.
                        satellites = f[3];
                    }
                }
            } catch (RuntimeException e) {
            }
        }

        private void fix(String s, String lat, String ns, String lon, String ew, long speed,
                long course, String time, String date) {
            // South and west make the coordinate negative.
            GpsPosition p = new GpsPosition(fixed(degrees(lat, ns.equals("S"))),
                    fixed(degrees(lon, ew.equals("W"))), altitude, hdop, vdop);
            // The triggering sentence is kept with the latest GGA, GSA and GSV, any of which may
            // still be null.
            sink.onReading(new GpsReading(p, fixed(speed), course, time(time, date),
                    new String[] {s, gga, gsa, gsv}, satellites));
        }

        /** The sentence's comma-separated fields, "" past the last one. */
        private static String[] fields(String s) {
            // Twenty slots cover every index read here, up to GSA's 17. Extra fields are dropped,
            // and missing ones become "" so indexing stays in range.
            String[] f = new String[20];
            int n = 0;
            int start = 0;
            while (n < f.length) {
                int comma = s.indexOf(',', start);
                f[n++] = comma < 0 ? s.substring(start) : s.substring(start, comma);
                if (comma < 0) {
                    break;
                }
                start = comma + 1;
            }
            while (n < f.length) {
                f[n++] = "";
            }
            return f;
        }

        /** Microdegrees of an NMEA (d)ddmm.mmmm value. */
        private static long degrees(String v, boolean negative) {
            int dot = v.indexOf('.');
            // Minutes always have two integer digits, so the split falls two places before the
            // dot. For example, "4807.038" gives 48 × 1000000 + 7038000 / 60 = 48117300
            // microdegrees.
            int split = (dot < 0 ? v.length() : dot) - 2;
            long m = Long.parseLong(v.substring(0, split)) * 1000000L + micro(v.substring(split)) / 60L;
            return negative ? -m : m;
        }

        /** Decimal text in millionths; "" is 0. */
        private static long micro(String v) {
            // Digits past the sixth decimal place are skipped, and characters other than digits
            // and '.' are ignored. For example, "12.5" gives 125 at scale 1, which is padded to
            // 12500000.
            long r = 0;
            int scale = -1;
            for (int i = 0; i < v.length(); i++) {
                char c = v.charAt(i);
                if (c == '.') {
                    scale = 0;
                } else if (c >= '0' && c <= '9' && scale < 6) {
                    r = r * 10 + (c - '0');
                    if (scale >= 0) {
                        scale++;
                    }
                }
            }
            for (scale = scale < 0 ? 0 : scale; scale < 6; scale++) {
                r *= 10;
            }
            return v.startsWith("-") ? -r : r;
        }

        private static long fixed(long micro) {
            // Shifting before dividing keeps the fraction: 1500000 (1.5) becomes 98304, which is
            // 1.5 × 65536.
            return (micro << 16) / 1000000L;
        }

        /** UTC milliseconds in FixedMath of hhmmss and ddmmyy (today when no date). */
        private static long time(String t, String d) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Without a date the calendar keeps the current date from getInstance, and only the
            // time of day changes.
            if (d.length() >= 6) {
                c.set(Calendar.DAY_OF_MONTH, two(d, 0));
                c.set(Calendar.MONTH, two(d, 2) - 1);
                // A two-digit year is read as 20yy.
                c.set(Calendar.YEAR, 2000 + two(d, 4));
            }
            c.set(Calendar.HOUR_OF_DAY, two(t, 0));
            c.set(Calendar.MINUTE, two(t, 2));
            c.set(Calendar.SECOND, two(t, 4));
            c.set(Calendar.MILLISECOND, 0);
            return FixedMath.toFixed(c.getTime().getTime());
        }

        private static int two(String s, int i) {
            // Short or non-numeric text throws a RuntimeException, which sentence() catches,
            // dropping the sentence.
            return Integer.parseInt(s.substring(i, i + 2));
        }
    }
}
