package com.evsator.tiles;

import com.evsator.config.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The settings record store, the program's files and the small formatting rules shared by the
 * screens and overlays.
 */
public final class ConfigStore {

    private static final String STORE_NAME = "settings";
    private static RecordStore store = null;

    private ConfigStore() {
    }

    public static synchronized void open() {
        if (store == null) {
            try {
                store = RecordStore.openRecordStore(STORE_NAME, true);
            } catch (Exception e) {
                store = null;
            }
        }
    }

    public static synchronized void close() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
            store = null;
        }
    }

    public static void reopen() {
        close();
        open();
    }

    /** The saved settings text, or null before the first save. */
    public static synchronized String readSettings() {
        byte[] data = load(STORE_NAME);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized void writeSettings(String text) {
        try {
            store(STORE_NAME, text.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.log("Settings not saved : " + e.getMessage());
        }
    }

    /** The first record of the named record store, or null when it holds none. */
    public static synchronized byte[] load(String resource) {
        if (STORE_NAME.equals(resource)) {
            open();
        }
        RecordStore rs = null;
        try {
            rs = STORE_NAME.equals(resource) ? store : RecordStore.openRecordStore(resource, true);
            if (rs == null || rs.getNumRecords() == 0) {
                return null;
            }
            return rs.getRecord(rs.getNextRecordID() - 1);
        } catch (Exception e) {
            return null;
        } finally {
            if (rs != null && rs != store) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /** Writes data as the record of the named record store; null writes nothing. */
    public static synchronized void store(String resource, byte[] data) {
        if (data == null) {
            return;
        }
        if (STORE_NAME.equals(resource)) {
            open();
        }
        RecordStore rs = null;
        try {
            rs = STORE_NAME.equals(resource) ? store : RecordStore.openRecordStore(resource, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
            }
        } catch (Exception e) {
            Logger.log("Record store " + resource + " not written : " + e.getMessage());
        } finally {
            if (rs != null && rs != store) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /** A file: URL with a doubled scheme or doubled slashes after the root made whole. */
    static String toUrl(String path) {
        while (path.startsWith("file:file:")) {
            path = path.substring(5);
        }
        if (!path.startsWith("file:")) {
            return path;
        }
        int start = "file:///".length();
        int dbl;
        while ((dbl = path.indexOf("//", start)) >= 0) {
            path = path.substring(0, dbl) + path.substring(dbl + 1);
        }
        return path;
    }

    /**
     * Opens a program file: the file under the root when it exists, else the default shipped in
     * the jar at the same place below the root; null when neither exists.
     */
    public static InputStream openStream(String path) {
        if (path == null) {
            return null;
        }
        String url = toUrl(path);
        if (url.startsWith("file:")) {
            FileConnection fc = null;
            try {
                fc = (FileConnection) Connector.open(url, Connector.READ);
                InputStream in = fc.exists() && !fc.isDirectory() ? fc.openInputStream() : null;
                fc.close();
                if (in != null) {
                    return in;
                }
            } catch (Exception e) {
                // not on the file system: try the jar
            } catch (Error e) {
                // no file system in this host: try the jar
            }
        }
        String root = toUrl(AppConfig.rootPath);
        String name = url.startsWith(root) ? url.substring(root.length()) : url;
        if (name.startsWith("file:")) {
            return null;
        }
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        return ConfigStore.class.getResourceAsStream(name);
    }

    /**
     * The entries of a folder: kind 0 files only, any other kind files and folders, without the
     * trailing slash. The current value comes first, then the default, with no repeats.
     */
    public static String[] listFiles(String dir, int kind, String current, String def) {
        String[] list = appendOption(null, current);
        list = appendOption(list, def);
        FileConnection fc = null;
        try {
            String url = toUrl(dir);
            if (!url.endsWith("/")) {
                url = url + "/";
            }
            fc = (FileConnection) Connector.open(url, Connector.READ);
            if (fc.exists()) {
                Enumeration e = fc.list();
                while (e.hasMoreElements()) {
                    String name = (String) e.nextElement();
                    boolean folder = name.endsWith("/");
                    if (folder && kind == 0) {
                        continue;
                    }
                    list = appendOption(list, folder ? name.substring(0, name.length() - 1) : name);
                }
            }
        } catch (Exception e) {
            // no such folder: the current and default values alone
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                }
            }
        }
        return list == null ? new String[0] : list;
    }

    /** Appends option unless it is null or already listed. */
    public static String[] appendOption(String[] list, String option) {
        if (option == null) {
            return list;
        }
        int n = list == null ? 0 : list.length;
        for (int i = 0; i < n; i++) {
            if (option.equals(list[i])) {
                return list;
            }
        }
        String[] grown = new String[n + 1];
        for (int i = 0; i < n; i++) {
            grown[i] = list[i];
        }
        grown[n] = option;
        return grown;
    }

    /** Bit n of a flag string written as one hexadecimal number. */
    public static boolean hasFlag(String flags, int bit) {
        try {
            return ((Long.parseLong(flags.trim(), 16) >> bit) & 1L) != 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isFlagSet(String flags, int bit) {
        return hasFlag(flags, bit);
    }

    /** The flag string with bit n set or cleared, at least as long as before. */
    public static String setFlag(String flags, short bit, boolean on) {
        long value = 0;
        int width = 1;
        try {
            value = Long.parseLong(flags.trim(), 16);
            width = flags.trim().length();
        } catch (RuntimeException e) {
            // a damaged string starts again from zero
        }
        value = on ? value | (1L << bit) : value & ~(1L << bit);
        String hex = Long.toString(value, 16).toUpperCase();
        while (hex.length() < width) {
            hex = "0" + hex;
        }
        return hex;
    }

    /** The segment number of an index pointer: the bits above bit 24. */
    public static int segmentOf(int pointer) {
        return pointer >>> 24;
    }

    /** The byte offset of an index pointer in its segment: the low 24 bits. */
    public static int offsetOf(int pointer) {
        return pointer & 0xFFFFFF;
    }

    public static String zoomSuffix(int zoom) {
        return zeroPad(zoom);
    }

    public static String zeroPad(int value) {
        return value < 10 && value >= 0 ? "0" + value : "" + value;
    }

    public static int normalizeAngle(int degrees) {
        return ((degrees % 360) + 360) % 360;
    }

    /** Speed times factor for a road class in the current travel mode: metres per 256 seconds. */
    private static int speedFor(int roadClass) {
        int mode = AppConfig.travelMode;
        int speed = mode == 0 ? AppConfig.roadSpeeds[roadClass] : AppConfig.travelSpeeds[mode];
        return speed * AppConfig.speedFactors[mode][roadClass];
    }

    /** Metres covered in the given seconds on a road of that class. */
    public static long distanceFor(long seconds, int roadClass) {
        return (seconds * speedFor(roadClass)) >> 8;
    }

    private static boolean imperial() {
        return hasFlag(AppConfig.advancedFlags, 23);
    }

    /** Metres as "850 m" or "12.3 km"; imperial as "300 yd" or "1.2 mi". */
    public static String distanceText(long metres) {
        if (imperial()) {
            long yards = metres * 10936 / 10000;
            if (yards < 1760) {
                return yards + " yd";
            }
            return tenths(metres * 10 / 1609) + " mi";
        }
        if (metres < 1000) {
            return metres + " m";
        }
        return tenths(metres / 100) + " km";
    }

    /** Metres always in the large unit with two decimals: "0.85 km" or "0.53 mi". */
    public static String distanceTextAlt(long metres) {
        long hundredths = imperial() ? metres * 100 / 1609 : metres / 10;
        String cents = zeroPad((int) (Math.abs(hundredths) % 100));
        return (hundredths / 100) + "." + cents + (imperial() ? " mi" : " km");
    }

    private static String tenths(long tenths) {
        return (tenths / 10) + "." + Math.abs(tenths % 10);
    }

    /** A fixed point speed in metres per second as "50 km/h" or "31 mph". */
    public static String speedText(long fixedMetresPerSecond) {
        long kmh = (fixedMetresPerSecond * 36 / 10 + 32768) >> 16;
        if (imperial()) {
            return (kmh * 10000 / 16093) + " mph";
        }
        return kmh + " km/h";
    }

    /**
     * A box centred on x with its top at y: shadow, fill, then border, with rounded corners. A
     * colour of -1 and a border width of 0 leave that part out.
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int back, int border,
            short borderWidth, short shadow, short radius) {
        int left = x - w / 2;
        int arc = radius * 2;
        if (shadow > 0) {
            g.setColor(0x404040);
            g.fillRoundRect(left + shadow, y + shadow, w, h, arc, arc);
        }
        if (back != -1) {
            g.setColor(back);
            g.fillRoundRect(left, y, w, h, arc, arc);
        }
        if (border != -1) {
            g.setColor(border);
            for (int i = 0; i < borderWidth; i++) {
                g.drawRoundRect(left + i, y + i, w - 2 * i - 1, h - 2 * i - 1, arc, arc);
            }
        }
    }

}
