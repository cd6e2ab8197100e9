/*
 * Holds every setting as a static field that the rest of the program reads and writes directly.
 * init() reads the saved text from ConfigStore line by line and hands each key=value pair to
 * apply(), which parses it into the matching field. save() writes the fields back through put() in
 * the same format. A key that apply() does not know, a line without '=', or a value that fails to
 * parse leaves the field as it was, so the defaults survive a partial or older file.
 */
package com.evsator.config;

import com.evsator.tiles.ConfigStore;
import com.evsator.translation.Translation;

/**
 * The program's settings. init() loads the saved values over the defaults, save() writes them to
 * the record store as key=value lines.
 */
public final class AppConfig {

    public static String rootPath = "file:///c/nav/";
    public static String advancedFlags = "00803FF";
    public static String traceFlags = "0";
    public static String language = "";
    public static String skin = "";
    public static String menu = "";
    public static String destinations = "";
    public static String firstCustomValue = "";
    public static String audioCapture = "";
    public static String videoCapture = "capture://video";
    public static String btAddress = "";
    /**
     * Milliseconds; CommScreen edits it and keeps the old value when its field holds no number.
     */
    public static int btTimeout = 10000;
    /** -1: no source chosen yet, which runs as "no GPS (set location)". */
    public static int gpsMode = -1;
    /** Map position in microdegrees (51.0595 N, 3.7432 E). */
    public static int centerX = 3743167;
    public static int centerY = 51059467;
    public static int travelMode = 0;
    public static int poiType = 0;
    public static String poiFilter = "";
    public static boolean rotate = false;
    public static boolean map3D = false;
    public static boolean fullScreen = false;
    public static boolean backlight = false;
    public static boolean mute = false;
    /** Volume in percent. */
    public static int volume = 50;
    public static boolean logging = false;
    public static boolean traceLogging = false;
    public static boolean routeLogging = false;
    public static boolean connectionLogging = false;
    /** One debug flag, read under three names. */
    public static boolean debug = false;
    public static boolean debugEnabled = false;
    public static boolean debugLog = false;
    public static int recalcCount = 0;
    public static int failedRecalcCount = 0;
    public static int calcOutOfMemoryRestarts = 0;
    /** The highest speed since the start, FixedMath metres per second; not saved. */
    public static long maxSessionSpeed = 0;
    /** The raster map: none while the name is empty; mode 0 tile files, 1 .wtin/.wtar archives. */
    public static String mapName = "";
    /**
     * Built once from the default rootPath when the class is initialised, so a rootPath loaded
     * later by init() does not change it unless a mapSource line is read as well.
     */
    public static String mapSource = rootPath + "Tiles/";
    public static int mapTileSize = 256;
    public static int mapLevels = 18;
    public static int mapMode = 0;
    /**
     * Speeds in km/h: by road class for the car, by travel mode (car, bike, foot) otherwise. A
     * speed times its factor is metres per 256 seconds (km/h x 71), so a route cost in metres
     * becomes seconds in buildInstructions.
     */
    public static int[] roadSpeeds = {120, 100, 80, 60, 50, 30, 20, 10};
    public static int[] travelSpeeds = {50, 15, 5};
    /**
     * Three rows of eight, matching the three travel speeds and the eight road speeds, all 71 for
     * now; for example 50 km/h times 71 gives 3550 metres per 256 seconds, about 13.9 m/s.
     */
    public static int[][] speedFactors = {
        {71, 71, 71, 71, 71, 71, 71, 71},
        {71, 71, 71, 71, 71, 71, 71, 71},
        {71, 71, 71, 71, 71, 71, 71, 71}};

    private AppConfig() {
    }

    /**
     * Sets the three debug names together so they never disagree. Both apply() and
     * LoggingScreen.store go through here, and save() writes only the debug key.
     */
    public static void setDebug(boolean on) {
        debug = debugEnabled = debugLog = on;
    }

    /**
     * Built from rootPath at each call, so the path follows a root loaded by init().
     */
    public static String getMapPath() {
        return rootPath + "Maps/";
    }

    /**
     * Built like getMapPath, but the result has no trailing slash.
     */
    public static String getResourceDir() {
        return rootPath + "Resources";
    }

    public static void init() {
        // A null text means nothing is stored yet, and every field keeps its default.
        String text = ConfigStore.readSettings();
        if (text == null) {
            return;
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // The first '=' from the line start may lie on a later line, so eq < end is what shows
            // that this line has one. eq > start also skips a line that begins with '=' and so has
            // an empty key. Only the first '=' splits, so a value may itself contain '='.
            int eq = text.indexOf('=', start);
            if (eq > start && eq < end) {
                // A bad number throws NumberFormatException, which is caught below, so that field
                // keeps its earlier value and the remaining lines still load.
                try {
                    apply(text.substring(start, eq), text.substring(eq + 1, end));
                } catch (RuntimeException badValue) {
                    // a damaged value keeps its default
                }
            }
            // end + 1 steps past the newline; on a last line without one it goes past the length
            // and ends the loop. Example: "volume=70\nmute=true" gives end 9 and eq 6, so
            // apply("volume", "70"); then start 10, end 19 (the length) and eq 14, so
            // apply("mute", "true").
            start = end + 1;
        }
    }

    /**
     * Matches the key exactly, case included, and sets one field; an unknown key does nothing. The
     * saved keys secondCustomValue and thirdCustomValue fill audioCapture and videoCapture. A
     * boolean is true only for the exact text "true", so any other text turns it off instead of
     * failing.
     */
    private static void apply(String key, String v) {
        if (key.equals("rootPath")) rootPath = v;
        else if (key.equals("advancedFlags")) advancedFlags = v;
        else if (key.equals("traceFlags")) traceFlags = v;
        else if (key.equals("language")) language = v;
        else if (key.equals("skin")) skin = v;
        else if (key.equals("menu")) menu = v;
        else if (key.equals("destinations")) destinations = v;
        else if (key.equals("firstCustomValue")) firstCustomValue = v;
        else if (key.equals("secondCustomValue")) audioCapture = v;
        else if (key.equals("thirdCustomValue")) videoCapture = v;
        else if (key.equals("btAddress")) btAddress = v;
        else if (key.equals("btTimeout")) btTimeout = Integer.parseInt(v);
        else if (key.equals("gpsMode")) gpsMode = Integer.parseInt(v);
        else if (key.equals("centerX")) centerX = Integer.parseInt(v);
        else if (key.equals("centerY")) centerY = Integer.parseInt(v);
        else if (key.equals("travelMode")) travelMode = Integer.parseInt(v);
        else if (key.equals("poiType")) poiType = Integer.parseInt(v);
        else if (key.equals("poiFilter")) poiFilter = v;
        else if (key.equals("rotate")) rotate = v.equals("true");
        else if (key.equals("map3D")) map3D = v.equals("true");
        else if (key.equals("fullScreen")) fullScreen = v.equals("true");
        else if (key.equals("backlight")) backlight = v.equals("true");
        else if (key.equals("mute")) mute = v.equals("true");
        else if (key.equals("volume")) volume = Integer.parseInt(v);
        else if (key.equals("logging")) logging = v.equals("true");
        else if (key.equals("traceLogging")) traceLogging = v.equals("true");
        else if (key.equals("routeLogging")) routeLogging = v.equals("true");
        else if (key.equals("connectionLogging")) connectionLogging = v.equals("true");
        else if (key.equals("debug")) setDebug(v.equals("true"));
        else if (key.equals("recalcCount")) recalcCount = Integer.parseInt(v);
        else if (key.equals("failedRecalcCount")) failedRecalcCount = Integer.parseInt(v);
        else if (key.equals("calcOutOfMemoryRestarts")) calcOutOfMemoryRestarts = Integer.parseInt(v);
        else if (key.equals("mapName")) mapName = v;
        else if (key.equals("mapSource")) mapSource = v;
        else if (key.equals("mapTileSize")) mapTileSize = Integer.parseInt(v);
        else if (key.equals("mapLevels")) mapLevels = Integer.parseInt(v);
        else if (key.equals("mapMode")) mapMode = Integer.parseInt(v);
    }

    /**
     * Writes each saved field on its own line under the key apply() reads, so a save followed by
     * init() restores them. maxSessionSpeed and the speed tables are not written.
     */
    public static void save() {
        StringBuffer sb = new StringBuffer();
        put(sb, "rootPath", rootPath);
        put(sb, "advancedFlags", advancedFlags);
        put(sb, "traceFlags", traceFlags);
        put(sb, "language", language);
        put(sb, "skin", skin);
        put(sb, "menu", menu);
        put(sb, "destinations", destinations);
        put(sb, "firstCustomValue", firstCustomValue);
        put(sb, "secondCustomValue", audioCapture);
        put(sb, "thirdCustomValue", videoCapture);
        put(sb, "btAddress", btAddress);
        put(sb, "btTimeout", "" + btTimeout);
        put(sb, "gpsMode", "" + gpsMode);
        put(sb, "centerX", "" + centerX);
        put(sb, "centerY", "" + centerY);
        put(sb, "travelMode", "" + travelMode);
        put(sb, "poiType", "" + poiType);
        put(sb, "poiFilter", poiFilter);
        put(sb, "rotate", "" + rotate);
        put(sb, "map3D", "" + map3D);
        put(sb, "fullScreen", "" + fullScreen);
        put(sb, "backlight", "" + backlight);
        put(sb, "mute", "" + mute);
        put(sb, "volume", "" + volume);
        put(sb, "logging", "" + logging);
        put(sb, "traceLogging", "" + traceLogging);
        put(sb, "routeLogging", "" + routeLogging);
        put(sb, "connectionLogging", "" + connectionLogging);
        // Only debug is written; apply() sets all three debug names from it through setDebug.
        put(sb, "debug", "" + debug);
        put(sb, "recalcCount", "" + recalcCount);
        put(sb, "failedRecalcCount", "" + failedRecalcCount);
        put(sb, "calcOutOfMemoryRestarts", "" + calcOutOfMemoryRestarts);
        put(sb, "mapName", mapName);
        put(sb, "mapSource", mapSource);
        put(sb, "mapTileSize", "" + mapTileSize);
        put(sb, "mapLevels", "" + mapLevels);
        put(sb, "mapMode", "" + mapMode);
        ConfigStore.writeSettings(sb.toString());
    }

    /**
     * A null value is stored as an empty string. A newline inside a value becomes a space, because
     * init() ends each value at the next newline and would otherwise cut the value short and read
     * its rest as another line.
     */
    private static void put(StringBuffer sb, String key, String value) {
        if (value == null) {
            value = "";
        }
        sb.append(key).append('=').append(value.replace('\n', ' ')).append('\n');
    }

    /** Saves the settings before the store closes. */
    public static void shutdown() {
        save();
    }

    /** Reloads the settings and their language once the store is open again. */
    public static void startup() {
        init();
        // Runs after init() so that the texts come from the language just loaded.
        Translation.init(language);
    }
}
