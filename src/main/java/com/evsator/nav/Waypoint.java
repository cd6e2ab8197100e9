package com.evsator.nav;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A GPX waypoint: name, desc, type (an index of TYPES; 1 when the file names none of them),
 * elevation in metres (NO_ELE when absent) and time in milliseconds since 1970 (0 when absent).
 */
public final class Waypoint extends Position {

    /** The GPX &lt;type&gt; texts, by type: the report kinds and the picture. */
    public static final String[] TYPES = {"rating", "waypoint", "picture", "bug", "camera", "favourite"};
    public static final int NO_ELE = Integer.MIN_VALUE;

    public String name;
    public String desc;
    public int ele = NO_ELE;
    public long time;

    public Waypoint(int x, int y, String name) {
        super(x, y, (byte) 1);
        this.name = name;
    }

    /** The index of a type text in TYPES, or -1. */
    public static int typeOf(String text) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The name, or the position when there is none. */
    public final String label() {
        return name != null ? name : coords();
    }

    /** "latitude, longitude" in degrees. */
    public final String coords() {
        return degrees(y) + ", " + degrees(x);
    }

    /** Microdegrees as decimal degrees with six places. */
    public static String degrees(int micro) {
        int a = Math.abs(micro);
        String f = "00000" + (a % 1000000);
        return (micro < 0 ? "-" : "") + a / 1000000 + "." + f.substring(f.length() - 6);
    }

    /**
     * Reads the GPX 1.1 waypoints (&lt;wpt&gt;, and &lt;rtept&gt; too when routePoints is set) of a
     * stream through the platform's SAX parser. With a track, each &lt;trkseg&gt; starts a
     * segment of it and its &lt;trkpt&gt; points are added to it.
     */
    public static Waypoint[] readAll(InputStream in, boolean routePoints, Track track) throws Exception {
        Reader r = new Reader(routePoints, track);
        SAXParserFactory.newInstance().newSAXParser().parse(in, r);
        Waypoint[] all = new Waypoint[r.found.size()];
        r.found.copyInto(all);
        return all;
    }

    /** ISO 8601 UTC time as GPX writes it (2024-05-01T10:00:00Z, fraction or offset allowed). */
    static long parseTime(String s) {
        int y = Integer.parseInt(s.substring(0, 4));
        int m = Integer.parseInt(s.substring(5, 7));
        int d = Integer.parseInt(s.substring(8, 10));
        if (m <= 2) {
            y--;
        }
        int era = y / 400;
        int yoe = y - era * 400;
        int doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
        long days = era * 146097L + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
        long secs = days * 86400 + Integer.parseInt(s.substring(11, 13)) * 3600
                + Integer.parseInt(s.substring(14, 16)) * 60 + Integer.parseInt(s.substring(17, 19));
        long millis = secs * 1000;
        int i = 19;
        if (i < s.length() && s.charAt(i) == '.') {
            int scale = 100;
            while (++i < s.length() && Character.isDigit(s.charAt(i))) {
                millis += (s.charAt(i) - '0') * scale;
                scale /= 10;
            }
        }
        if (i + 6 <= s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
            int off = Integer.parseInt(s.substring(i + 1, i + 3)) * 60 + Integer.parseInt(s.substring(i + 4, i + 6));
            millis -= (s.charAt(i) == '+' ? 1 : -1) * off * 60000L;
        }
        return millis;
    }

    private static final class Reader extends DefaultHandler {
        final Vector found = new Vector();
        private final boolean routePoints;
        private final Track track;
        private Waypoint point;
        private final StringBuffer text = new StringBuffer();

        Reader(boolean routePoints, Track track) {
            this.routePoints = routePoints;
            this.track = track;
        }

        public void startElement(String uri, String local, String qName, Attributes attrs) {
            String n = qName.substring(qName.indexOf(':') + 1);
            text.setLength(0);
            if (n.equals("trkseg") && track != null) {
                track.startSegment();
            }
            if (n.equals("wpt") || (routePoints && n.equals("rtept")) || (track != null && n.equals("trkpt"))) {
                point = new Waypoint(micro(attrs.getValue("lon")), micro(attrs.getValue("lat")), null);
            }
        }

        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        public void endElement(String uri, String local, String qName) {
            if (point == null) {
                return;
            }
            String n = qName.substring(qName.indexOf(':') + 1);
            String t = text.toString().trim();
            if (n.equals("name")) {
                point.name = t;
            } else if (n.equals("desc")) {
                point.desc = t;
            } else if (n.equals("type") && typeOf(t) >= 0) {
                point.type = (byte) typeOf(t);
            } else if (n.equals("ele")) {
                point.ele = (int) Math.floor(Double.parseDouble(t) + 0.5);
            } else if (n.equals("time")) {
                point.time = parseTime(t);
            } else if (n.equals("trkpt")) {
                track.add(point);
                point = null;
            } else if (n.equals("wpt") || n.equals("rtept")) {
                found.addElement(point);
                point = null;
            }
        }

        /** Decimal degrees to microdegrees. */
        private static int micro(String deg) {
            return (int) Math.floor(Double.parseDouble(deg) * 1000000.0 + 0.5);
        }
    }
}
