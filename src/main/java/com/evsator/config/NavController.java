/*
 * Controls screens, flows and routing for the navigation app. A stack of screens holds the root
 * GPS screen at its bottom, and screens are shown through Display.callSerially. Menu labels enter
 * through handleMenuAction, which opens a link, loads a screen class by name, or starts a flow.
 * Each finished flow screen calls advanceRouteFlow, which uses flowState and stepState to pick the
 * next screen. Flows end in startRouteCalculation, which finds a start node from origin and runs
 * CalcProgress on a thread; applyCalculatedRoute then indexes the result, builds instructions with
 * time and distance, and paints the route into routeMap.
 */
package com.evsator.config;

import com.evsator.location.GpsReading;
import com.evsator.gps.GpsCallback;
import com.evsator.render.GpxReader;
import com.evsator.render.OverlayPair;
import com.evsator.render.TextOverlay;
import com.evsator.nav.Area;
import com.evsator.nav.Destination;
import com.evsator.nav.LocationInfo;
import com.evsator.nav.Locator;
import com.evsator.nav.PoiLoader;
import com.evsator.nav.PoiStore;
import com.evsator.nav.Position;
import com.evsator.nav.RouteSpec;
import com.evsator.nav.Section;
import com.evsator.nav.Selection;
import com.evsator.nav.Track;
import com.evsator.nav.Waypoint;
import com.evsator.routing.CalcProgress;
import com.evsator.routing.Instruction;
import com.evsator.routing.RouteNode;
import com.evsator.tiles.ConfigStore;
import com.evsator.tiles.LogSink;
import com.evsator.tiles.Logger;
import com.evsator.tiles.LongTree;
import com.evsator.tiles.PagedStream;
import com.evsator.tiles.Simulator;
import com.evsator.tiles.TileIndex;
import com.evsator.tiles.TileReader;
import com.evsator.translation.Translation;

import java.io.InputStream;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import wt.WeTravelMain;
import wt.api.WtCommon;
import wt.api.WtScreen;

/**
 * Its instance is passed to the init of screens loaded by class name. Most navigation state sits
 * in fields declared further down, many of them public so screens can read and set them directly.
 */
public final class NavController implements WtCommon {

    /*
     * Screen stack. Calls to display are done based on top of stack.
     */
    Stack screenStack;
    /**
     * Labels queued by requestAttention and served last-in first-out by launchPendingScreen; only
     * labels with a dot after their first character lead to a screen.
     */
    private Stack pendingAttention;

    /**
     * The main screen becomes element 0 of the stack, which getRootScreen and restart cast to
     * GpsCallback, so it must implement that interface. AppConfig and the store are set up before
     * waypoints, track and layout are read, because those reads build paths from
     * AppConfig.rootPath and open them through ConfigStore.
     */
    public NavController(Screen mainScreen) {
        screenStack = new Stack();
        pendingAttention = new Stack();
        screenStack.push(mainScreen);
        AppConfig.init();
        ConfigStore.open();

        // backlight
        try {
            // Only probes whether the Nokia DeviceControl class can be loaded; if loading throws,
            // backlightMode keeps its field value of -1.
            Class.forName("com.nokia.mid.ui.DeviceControl");
            System.out.println("Trying Nokia backlight ");
            backlightMode = BACKLIGHT_NOKIA_MODE;
        } catch (Exception e) {
            System.out.println("No Nokia backlight support");
        }

        // load initial waypoints
        loadWaypoints();
        loadTrack();

        // Initialize logging capability
        LogSink.attach(this);

        // Load layout
        loadLayout();
        
        //Load translation
        Translation.init(AppConfig.language);
    }

    /**
     * Reads the layout of the configured skin when it exists and falls back to the shared layout,
     * then replaces layout with the parsed pair. Called by the constructor and again by restart
     * while the store is closed and about to reopen.
     */
    private void loadLayout() {
        // Load layout
        PagedStream stream = null;
        // Use the layout of the configured skin, if any
        if (AppConfig.skin != null
                && AppConfig.skin.length() > 0) {
            // For rootPath "R/" and skin "night" the path opened is "R/Skins/night/layout.xml".
            InputStream in = ConfigStore.openStream(AppConfig.rootPath
                    + "Skins/" + AppConfig.skin + "/layout.xml");
            if (in != null) {
                stream = new PagedStream(in);
            }
        }
        // stream is null here when no skin is configured or the skin has no layout file.
        if (stream == null) {
            // The fallback is opened under lowercase "skins", with no skin folder, whenever the
            // skin name is null or empty or the skin file did not open.
            InputStream in = ConfigStore.openStream(AppConfig.rootPath
                    + "skins/layout.xml");
            stream = new PagedStream(in);
        }

        this.layout = GpxReader.parse(stream);
    }

    /**
     * Shares the object lock with applyReading and the GSV accessors, so the value returned is one
     * fully written by an earlier reading.
     */
    public final synchronized String getSatellites() {
        return satellites;
    }

    /**
     * Replaces only the sentence, leaving the satellite count and the dilution fields as they are.
     */
    public final synchronized void setGsvSentence(String sentence) {
        gsvSentence = sentence;
    }

    /**
     * The GSV sentence is replaced only when the reading carries one. The satellite count and both
     * dilutions of precision are always replaced, even with null.
     */
    public final synchronized void applyReading(GpsReading reading) {
        String sentence;
        if ((sentence = reading.getGsvSentence()) != null) {
            gsvSentence = sentence;
        }
        satellites = reading.getSatellites();
        // hdop and vdop take the horizontal and vertical accuracy of the reading's position; both
        // are public fields that other code can also read outside this lock.
        hdop = reading.getPosition().getHorizontalAccuracy();
        vdop = reading.getPosition().getVerticalAccuracy();
    }

    public final synchronized String getGsvSentence() {
        return gsvSentence;
    }

    /**
     * True when any of the four logging switches is on, so log writes a message if route, general,
     * trace or connection logging is set, while other places in this class check one switch alone.
     */
    public static boolean isLoggingEnabled() {
        if (AppConfig.routeLogging
                || AppConfig.logging
                || AppConfig.traceLogging
                || AppConfig.connectionLogging) {
            return true;
        }
        return false;
    }

    public final void log(String msg) {
        if (isLoggingEnabled()) {
            Logger.log(msg);
        }
    }

    /**
     * The GPS of the root screen is stopped and config shut down before the store closes. A fresh
     * Locator and PoiLoader then replace the old ones before the store reopens and startup runs;
     * the language and the GPS source then start again from the settings, and the new locator
     * follows the active route.
     */
    public final void restart() {
        // shutdown
        AppConfig.shutdown();
        ((GpsCallback) screenStack.elementAt(0)).stop();

        // reload
        ConfigStore.close();
        // Reset navigation data
        locator = new Locator(this);
        // A new locator and POI loader are created before the store reopens, and the locator takes
        // this controller as its owner just as the field initializer does.
        poiLoader = new PoiLoader();
        loadLayout();
        ConfigStore.reopen();
        AppConfig.startup();
        getRootScreen().reconnect();
        updateRoute();
    }

    /**
     * Builds a Destination from name, address and mode and goes on only when its status is 3; any
     * other status returns false and leaves the new object in destination, unrecorded and without
     * a calculation. On success the destination is added to the recent list and routing starts;
     * routeReady is set true once startRouteCalculation returns, whether or not a thread was
     * started.
     */
    public final boolean setDestination(String name, String address, String mode) {
        destination = new Destination(name, address, mode);
        if (destination.status != 3) {
            return false;
        }
        Destination.addRecent(destination);
        startRouteCalculation();
        routeReady = true;
        return true;
    }

    /**
     * Nulls origin, selection, location and lastRouteNode; until origin is set again,
     * startRouteCalculation stops with error 7.
     */
    public final void pause() {
        // clear all cached locations
        origin = null;
        selection = null;
        location = null;
        lastRouteNode = null;
    }

    /**
     * Element 0 is the screen pushed by the constructor; the cast throws ClassCastException if it
     * does not implement GpsCallback.
     */
    public final GpsCallback getRootScreen() {
        return (GpsCallback) screenStack.elementAt(0);
    }

    /**
     * The locator is enabled and started before the cached locations are cleared, and the root
     * screen is then switched back to tracking.
     */
    public final synchronized void resume() {
        // resume GPS
        locator.enabled = true;
        locator.start();
        // clear all cached locations
        pause();
        // Force map screen to pick up changes
        getRootScreen().setTracking(true);
    }

    /**
     * Disables the locator and root-screen tracking; unlike resume it neither clears cached
     * locations nor calls any start or stop on the locator.
     */
    public final synchronized void stopTracking() {
        // stop GPS tracking
        locator.enabled = false;
        getRootScreen().setTracking(false);
    }

    /**
     * Reads CurrentTraces/wpt.gpx under rootPath into waypoints, passing trace flag 14 to
     * Waypoint.readAll as its boolean option. If the file does not open, waypoints keep their
     * earlier value. Any exception is logged only with general logging on, and the stream is
     * closed in finally whatever happens.
     */
    private synchronized void loadWaypoints() {
        InputStream stream = null;
        try {
            ConfigStore.hasFlag(AppConfig.traceFlags, 13);
            stream = ConfigStore.openStream(AppConfig.rootPath
                    + "CurrentTraces/wpt.gpx");
            if (stream != null) {
                waypoints = Waypoint.readAll(stream,
                        ConfigStore.hasFlag(AppConfig.traceFlags, 14), null);
            }
        } catch (Exception e) {
            if (AppConfig.logging) {
                Logger.log("Exception while loading initial waypoint set : " + e.getMessage());
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public final synchronized void loadTrack() {
        InputStream stream = null;
        Track track = new Track();

        // set track flag
        if (ConfigStore.hasFlag(AppConfig.traceFlags, 16)) {
            // Trace flag 16 decides whether the new track records.
            track.recording = true;
        } else {
            track.recording = false;
        }
        if (AppConfig.logging) {
            Logger.log("About to load trace file");
        }

        // load data
        try {
            // The GPX points go into the track through readAll's third argument, and finishLoading
            // runs only when the file opened; "Track loaded !" is logged either way.
            stream = ConfigStore.openStream(AppConfig.rootPath
                    + "CurrentTraces/gpx.gpx");
            if (stream != null) {
                Waypoint.readAll(stream,
                        false,
                        track);
                track.finishLoading();
            }
            if (AppConfig.logging) {
                Logger.log("Track loaded !");
            }
        } catch (Exception e) {
            if (AppConfig.logging) {
                Logger.log("Exception while loading initial waypoint set : " + e.getMessage());
            }
        } finally {
            // loadedTrack is always replaced by the new track in finally, so a missing file or
            // failed read leaves an empty or partly filled track instead of the previous one.
            loadedTrack = track;
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Executes a menu action. Returns true when the current menu stays active.
     **/
    public final boolean handleMenuAction(String label) {
        // A null label keeps the menu active and does nothing.
        if (label == null) {
            return true;
        }
        if (AppConfig.logging) {
            Logger.log("Menu action : " + label);
        }

        // A "://" after the first character marks a link. The label is first expanded through
        // getAttributeValue so template tokens are filled before platformRequest. A failure is
        // logged only with connection logging, and the method then goes on through the checks
        // below.
        if (label.indexOf("://") > 0) {
            String item = getAttributeValue(label);
            try {
                if (AppConfig.connectionLogging) {
                    Logger.log("Opening " + item);
                }
                midlet.platformRequest(item);
            } catch (Exception e) {
                if (AppConfig.connectionLogging) {
                    Logger.log("Failed opening : " + e.getMessage());
                }
            }
        } else if (label.indexOf('.') > 0) {
            // a class is queried for the action, let's load it
            try {
                if (AppConfig.logging) {
                    Logger.log("Loading class " + label + " for menu command");
                }
                WtScreen scr;
                // A label with a dot after its first character and no "://" is taken as a class
                // name; it is created through its public no-argument constructor and cast to
                // WtScreen. The menu is reset and popped before init, and the new screen is not
                // pushed, so the stack top is the screen that was under the menu. Returning false
                // tells the caller the menu is gone; any exception from loading, casting or init
                // is logged and returns true.
                scr = (WtScreen) Class.forName(label).newInstance();
                currentScreen.reset();
                screenStack.pop();
                scr.init(display, this);
                display.callSerially(scr);
                // And we're done, this is not intended for moving along the
                // menu
                return false;
            } catch (Exception e) {
                if (AppConfig.logging) {
                    Logger.log("Failed loading class " + label);
                    Logger.log("Reason : " + e.getMessage());
                }
                // the menu stays, logging on or off
                return true;
            }
        }
        // A menu_ label switches the MenuScreen on the stack top to the numbered submenu and
        // selects its first entry; the top must be a MenuScreen or the cast throws, and a number
        // that does not parse throws NumberFormatException out of this method.
        if (label.startsWith("menu_")) {
            int menu = Integer.parseInt(label.substring(6));
            ((MenuScreen) screenStack.peek()).showMenu(menu);
            ((MenuScreen) screenStack.peek()).select(0);
            return true;
        }
        // Return pops the menu and shows the screen beneath it.
        if (label.equals("Return")) {
            // Return to parent menu
            goBack();
            return false;

        }
        // When no start node is known and an origin exists, the node on the origin's segment for
        // the current profile is looked up once and kept in startNodeId, which
        // startRouteCalculation then reuses without searching again. The menu is then replaced by
        // a RouteScreen at step 1 of the route flow.
        if (label.equals("navigate_to")) {
            if (startNodeId == Long.MIN_VALUE) {
                if (origin != null) {
                    // We haven't calculated this yet
                    Position node = locator.findNode(routeProfile,
                            origin.segment.tileKey, origin.segmentIndex);
                    if (node != null) {
                        startNodeId = node.getId();
                    }
                }
            }

            // all right, time to remove the menu screen
            currentScreen.reset();
            screenStack.pop();

            flowState = STATE_ROUTE_FLOW;
            stepState = 1;
            currentScreen = new RouteScreen();
            screenStack.push(currentScreen);
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        // The three POI labels differ only in menuMode, which later decides the reference point of
        // the RouteDetailsScreen: the last location, the end of the active route, or the centre of
        // pointStore.
        if (label.equals("POIcu")) {
            menuMode = MODE_CURRENT;
            startRouteFlow();
        }
        // Flow 4 ends in storing poiType and poiFilter. Its PoiScreen is pushed on top of the
        // menu, which is not popped here; step 2 of that flow later pops both.
        if (label.equals("poidetails")) {
            // select position first
            flowState = 4;
            stepState = 1;
            currentScreen = new PoiScreen();
            screenStack.push(currentScreen);
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        if (label.equals("POIde")) {
            menuMode = MODE_DEST;
            startRouteFlow();

        }
        if (label.equals("POIci")) {
            menuMode = MODE_SELECT;
            startRouteFlow();

        }
        // The history flow routes to the destination picked from the list in one step of
        // advanceRouteFlow.
        if (label.equals("recent")) {
            // Load recent destinations
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            currentScreen = new DestinationListScreen();
            screenStack.push(currentScreen);
            flowState = STATE_HISTORY_FLOW;
            stepState = 1;
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        // Flow 5 starts from a WaypointScreen in mode 1; advanceRouteFlow then shows a
        // RouteResultScreen for the chosen waypoint and routes to its target.
        if (label.equals("waypointnav")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();

            currentScreen = new WaypointScreen();
            ((WaypointScreen) currentScreen).mode = 1;
            screenStack.push(currentScreen);
            flowState = 5;
            stepState = 1;
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        // flowState is not set here, so advanceRouteFlow called from this screen acts on whatever
        // flow was set last.
        if (label.equals("logging")) {
            currentScreen.reset();
            screenStack.pop();
            currentScreen = new LoggingScreen();
            screenStack.push(currentScreen);
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }

        // In the GPS flow, advanceRouteFlow branches on gpsSourceType once this screen finishes.
        if (label.equals("gps")) {
            currentScreen.reset();
            screenStack.pop();
            flowState = STATE_GPS_FLOW;
            stepState = 1;
            currentScreen = new StreamReader();
            screenStack.push(currentScreen);
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        // A label such as "trafficReport" loses its last 6 characters, "Report", and the rest is
        // looked up with Waypoint.typeOf; a negative result becomes type 1. The type is stored
        // after startRouteFlow because that call resets pendingReport to -1. At step 3 of the POI
        // flow a ReportScreen then opens at the chosen POI instead of starting a route.
        if (label.endsWith("Report")) {
            currentScreen.reset();
            menuMode = MODE_CURRENT;
            startRouteFlow();
            int type = Waypoint.typeOf(label.substring(0, label.length() - 6));
            pendingReport = type < 0 ? 1 : type;
        }
        if (label.equals("View_Map")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            flowState = STATE_PERMANENT;
            currentScreen = new MapScreen();
            // The menu was popped first, so peek returns the screen beneath it, whose centre the
            // map opens on.
            Position center = new Position(((GpsCallback) screenStack.peek()).getCenter());
            ((MapScreen) currentScreen).showPosition(center);
            screenStack.push(currentScreen);
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        // The track is read again from its file each time, so the view shows the file's current
        // content.
        if (label.equals("View_Track")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            flowState = STATE_PERMANENT;
            loadTrack();
            showTrackScreen();
        }
        if (label.equals("communicationsettings")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            currentScreen = new CommScreen();
            screenStack.push(currentScreen);
            flowState = STATE_PERMANENT;
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        // The bug, camera, waypoint and rating labels all open a ReportScreen and differ only in
        // reportType (3, 4, 1 and 0) and, for waypoint, a position taken from pictureLocation.
        if (label.equals("bug")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            currentScreen = new ReportScreen();
            ((ReportScreen) currentScreen).reportType = 3;
            screenStack.push(currentScreen);
            flowState = STATE_PERMANENT;
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        if (label.equals("camera")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            currentScreen = new ReportScreen();
            ((ReportScreen) currentScreen).reportType = 4;
            screenStack.push(currentScreen);
            flowState = STATE_PERMANENT;
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        // The picture screen gets pictureLocation as the place of the photo.
        if (label.equals("picture")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            currentScreen = new PictureScreen();
            ((PictureScreen) currentScreen).photoPosition = pictureLocation;
            screenStack.push(currentScreen);
            flowState = STATE_PERMANENT;
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        if (label.equals("waypoint")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            currentScreen = new ReportScreen();
            ((ReportScreen) currentScreen).position = pictureLocation;
            ((ReportScreen) currentScreen).reportType = 1;
            screenStack.push(currentScreen);
            flowState = STATE_PERMANENT;
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        if (label.equals("rating")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            currentScreen = new ReportScreen();
            ((ReportScreen) currentScreen).reportType = 0;
            screenStack.push(currentScreen);
            flowState = STATE_PERMANENT;
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
        }
        // Each travel mode label saves the mode and pops back; in buildInstructions mode 0 uses a
        // speed per road class and every other mode one speed per mode.
        if (label.equals("mode_car")) {
            // set type and save, then return
            AppConfig.travelMode = 0;
            AppConfig.save();
            goBack();
        }
        if (label.equals("mode_bike")) {
            // set type and save, then return
            AppConfig.travelMode = 1;
            AppConfig.save();
            goBack();
        }
        if (label.equals("mode_foot")) {
            // set type and save, then return
            AppConfig.travelMode = 2;
            AppConfig.save();
            goBack();
        }
        if (label.equals("mode_hybrid")) {
            // set type and save, then return
            AppConfig.travelMode = 2;
            AppConfig.save();
            goBack();
        }
        // destroyApp is called directly because MIDlet.notifyDestroyed does not call it; the
        // MIDlet must be a WeTravelMain or the cast throws.
        if (label.equals("exit")) {
            ((WeTravelMain) midlet).destroyApp(true);
            midlet.notifyDestroyed();
        }
        // This screen and the volume screen run on a new thread instead of through callSerially,
        // so their run method does not execute on the display's event thread.
        if (label.equals("file")) {
            // browse for a file containing more waypoints
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            currentScreen = new WaypointScreen();
            screenStack.push(currentScreen);
            flowState = STATE_PERMANENT;
            currentScreen.setUp(display, this);
            (new Thread(currentScreen)).start();
        }
        if (label.equals("screendetails")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            showDetailsScreen();
        }
        if (label.equals("mapconfig")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            showMapConfigScreen();
        }
        if (label.equals("volume")) {
            // clear up previous menu
            currentScreen.reset();
            screenStack.pop();
            currentScreen = new VolumeScreen();
            screenStack.push(currentScreen);
            flowState = STATE_PERMANENT;
            currentScreen.setUp(display, this);
            (new Thread(currentScreen)).start();
        }
        // Labels that reach this point return false, telling the caller the menu is no longer
        // active, including labels that matched nothing.
        return false;
    }

    /**
     * Starts the POI flow without pushing the new screen, so the menu stays on the stack top until
     * step 1 of the flow pops it. pendingReport is reset so that only a Report label sets it
     * afterwards. In select mode the user first picks a region on a RouteScreen at step 5, which
     * advanceRouteFlow turns into the PoiScreen of step 1.
     */
    private void startRouteFlow() {
        pendingReport = -1;
        flowState = STATE_POI_FLOW;
        if (menuMode == MODE_SELECT) {
            // select a region on the map first
            stepState = 5;
            currentScreen = new RouteScreen();
            currentScreen.setUp(display, this);
            display.callSerially(currentScreen);
            return;
        }
        stepState = 1;
        currentScreen = new PoiScreen();
        currentScreen.setUp(display, this);
        display.callSerially(currentScreen);
    }

    /**
     * Callers pop the menu before this push, so the settings screen takes the menu's place on the
     * stack.
     */
    private void showDetailsScreen() {
        currentScreen = new AdvancedConfigScreen();
        screenStack.push(currentScreen);
        currentScreen.setUp(display, this);
        display.callSerially(currentScreen);
    }

    private void showMapConfigScreen() {
        currentScreen = new MapConfigScreen();
        screenStack.push(currentScreen);
        currentScreen.setUp(display, this);
        display.callSerially(currentScreen);
    }

    /**
     * The screen is handed loadedTrack, so loadTrack must run first, as the View_Track label does.
     */
    private void showTrackScreen() {
        currentScreen = new TrackViewScreen();
        ((TrackViewScreen) currentScreen).track = loadedTrack;
        screenStack.push(currentScreen);
        currentScreen.setUp(display, this);
        display.callSerially(currentScreen);
    }

    /**
     * Returns the AppConfig flag for the four known ids; null and any other id give true.
     */
    public static boolean isSettingEnabled(String id) {
        if (id == null) {
            // no id means we always return true.
            return true;
        }
        if (id.equals("rotate")) {
            return AppConfig.rotate;
        } else if (id.equals("map3D")) {
            return AppConfig.map3D;
        } else if (id.equals("showfullscreen")) {
            return AppConfig.fullScreen;
        } else if (id.equals("backlight")) {
            return AppConfig.backlight;
        }
        // ID is unknown, return true;
        return true;
    }

    /**
     * Reads the current value through isSettingEnabled and writes its negation back; an unknown id
     * changes nothing but still saves the configuration.
     */
    public final void toggleSetting(String id) {
        if (id == null) {
            return;
        }

        boolean value = false;
        if (isSettingEnabled(id)) {
            value = false;
        } else {
            value = true;
        }

        if (id.equals("rotate")) {
            AppConfig.rotate = value;
        }
        if (id.equals("map3D")) {
            AppConfig.map3D = value;
        }
        if (id.equals("showfullscreen")) {
            AppConfig.fullScreen = value;
        }
        if (id.equals("backlight")) {
            AppConfig.backlight = value;
        }
        // Saved after every toggle so the change persists at once.
        AppConfig.save();
    }

    public final void requestAttention(String id) {
        pendingAttention.push(id);
    }

    /**
     * Expands template tokens through TextOverlay, which receives this controller so it can read
     * values such as lastState and altitude.
     */
    public final String getAttributeValue(String in) {
        return TextOverlay.expandTemplate(in, this);
    }

    /**
     * Takes the most recently requested label; only a label with a dot after its first character
     * is loaded as a WtScreen class. Unlike the menu path, the current screen is reset but not
     * popped, and the new screen is not pushed. Returns true only when the screen was created,
     * initialised and handed to callSerially; a label without a dot is dropped and gives false.
     */
    public final boolean launchPendingScreen() {
        if (pendingAttention.empty()) {
            return false;
        }

        // Fetch screen top
        String label = (String) pendingAttention.pop();
        if (label.indexOf('.') > 0) {
            try {
                if (AppConfig.logging) {
                    Logger.log("Loading class " + label + " for menu command");
                }
                currentScreen.reset();

                WtScreen scr;
                scr = (WtScreen) Class.forName(label).newInstance();
                scr.init(display, this);
                display.callSerially(scr);
                // And we're done, this is not intended for moving along the
                // menu
                return true;
            } catch (Exception e) {
                if (AppConfig.logging) {
                    Logger.log("Failed loading class " + label);
                    Logger.log("Reason : " + e.getMessage());
                }
                return false;
            }
        }
        return false;
    }
    /**
     * The screen the current flow step acts on; most paths also keep it on top of screenStack,
     * though startRouteFlow does not push it.
     */
    Screen currentScreen;
    /**
     * Selects the flow in advanceRouteFlow: the named constants plus 4 for the POI settings flow
     * and 5 for waypoint navigation; STATE_PERMANENT marks a single screen that only returns.
     */
    int flowState;
    private final static int STATE_GPS_FLOW = 2;
    private final static int STATE_ROUTE_FLOW = 1;
    private final static int STATE_POI_FLOW = 3;
    private final static int STATE_HISTORY_FLOW = 6;
    private final static int STATE_PERMANENT = -1;
    /**
     * Step inside the current flow, mostly starting at 1; the POI flow in select mode starts at 5,
     * and the GPS flow for source 2 goes on to steps 3 and 4.
     */
    private int stepState;
    /**
     * GPS source chosen in the GPS flow: 0, 3 and 4 lead to a further choice screen, 1 reconnects
     * at once, and 2 leads to area choice and simulation; -1 matches none of them.
     */
    int gpsSourceType = -1;
    /**
     * Position on the road network used to start a route; startRouteCalculation stops with error 7
     * while it is null.
     */
    public LocationInfo origin = null;
    public Selection selection = null;
    public Position location = null;
    /**
     * Profile for start node lookup; 1 starts from origin.roadPosition and any other value from
     * pathPosition, and XOR 1 swaps 0 and 1 for the fallback lookup.
     */
    public int routeProfile = 1;
    public MIDlet midlet;
    public Display display;
    /**
     * Stays -1 unless the constructor found the Nokia DeviceControl class.
     */
    public int backlightMode = -1;
    private final static int BACKLIGHT_NOKIA_MODE = 0;
    public Position startLocation = null;

    /*
     * Advances the current screen flow after a screen of that flow
     * has finished.
     */
    public final void advanceRouteFlow() {
        // A permanent screen only pops back; -1 matches none of the flow checks below, so nothing
        // else runs.
        if (flowState == STATE_PERMANENT) {
            goBack();
        }

        // The list screen is popped before startRouteCalculation because that method hands the
        // stack top to CalcProgress as its GpsCallback, and the same top is shown again
        // afterwards.
        if (flowState == STATE_HISTORY_FLOW) {
            if (stepState == 1) {
                // advance to route calc directly, if we made a selection
                destination = ((DestinationListScreen) currentScreen).selectedDestination;
                Destination.addRecent(destination);
                currentScreen.reset();
                screenStack.pop();
                startRouteCalculation();
                display.callSerially((Screen) screenStack.peek());
                routeReady = true;
            }
        }
        // Waypoint navigation
        if (flowState == 5) {
            // Step 1 hands the chosen waypoint to a RouteResultScreen that replaces the list; step
            // 2 routes to that screen's target the same way as the history flow.
            if (stepState == 1) {
                // Select waypoint action
                RouteResultScreen scr = new RouteResultScreen();
                scr.waypoint = ((WaypointScreen) currentScreen).chosen;
                currentScreen.reset();
                screenStack.pop();
                currentScreen = scr;
                currentScreen.setUp(display, this);
                screenStack.push(currentScreen);
                display.callSerially(currentScreen);
                stepState = 2;
            } else if (stepState == 2) {
                // advance to route calc directly, if we made a selection
                destination = new Destination(
                        ((RouteResultScreen) currentScreen).target);
                Destination.addRecent(destination);
                currentScreen.reset();
                screenStack.pop();
                startRouteCalculation();
                display.callSerially((Screen) screenStack.peek());
                routeReady = true;
            }
        }

        // POI submenu stuff for details
        if (flowState == 4) {
            // Step 1 replaces the PoiScreen with a RouteSetupScreen for the selected POI; step 2
            // saves its type and filter as the POI settings and reloads the POIs.
            if (stepState == 1) {
                // Select POI action
                RouteSetupScreen scr = new RouteSetupScreen();
                scr.poi = ((PoiScreen) currentScreen).selectedPoi;
                currentScreen.reset();
                screenStack.pop();
                currentScreen = scr;
                currentScreen.setUp(display, this);
                screenStack.push(currentScreen);
                display.callSerially(currentScreen);
                stepState = 2;
            } else if (stepState == 2) {
                // store the POI selection and reload the POIs
                AppConfig.poiType = ((RouteSetupScreen) currentScreen).type;
                AppConfig.poiFilter = ((RouteSetupScreen) currentScreen).filter;
                AppConfig.save();
                poiLoader.reload();
                currentScreen.reset();
                // Two pops remove the setup screen and the menu that stayed under it when the flow
                // began, and the screen beneath is shown again.
                screenStack.pop();
                screenStack.pop();
                display.callSerially((Runnable) screenStack.peek());
            }
        }
        // POI submenu stuff
        if (flowState == STATE_POI_FLOW) {
            // Select mode comes back here after the region is chosen; the PoiScreen starts step 1
            // without being pushed, so the menu remains on top.
            if (stepState == 5) {
                stepState = 1;
                currentScreen = new PoiScreen();
                currentScreen.setUp(display, this);
                display.callSerially(currentScreen);
                // return immediately;
                return;
            }
            // The pop at step 1 removes the stack top, which is the menu, since the PoiScreen was
            // never pushed; the setup screen then takes its place.
            if (stepState == 1) {
                // Select POI action
                RouteSetupScreen scr = new RouteSetupScreen();
                scr.poi = ((PoiScreen) currentScreen).selectedPoi;
                currentScreen.reset();
                screenStack.pop();
                currentScreen = scr;
                currentScreen.setUp(display, this);
                screenStack.push(currentScreen);
                display.callSerially(currentScreen);
                stepState = 2;
            } else if (stepState == 2) {
                // Step 2 copies the chosen category and filter into a RouteDetailsScreen and sets
                // its reference point by menuMode.
                RouteDetailsScreen scr = new RouteDetailsScreen();
                scr.category = ((RouteSetupScreen) currentScreen).type;
                scr.options = ((RouteSetupScreen) currentScreen).filter;
                currentScreen.reset();
                screenStack.pop();
                currentScreen = scr;
                currentScreen.setUp(display, this);
                screenStack.push(currentScreen);
                // MODE_DEST reads the end of activeRoute, so that mode expects a calculated route.
                if (menuMode == MODE_CURRENT) {
                    scr.reference = lastLocation;
                }
                if (menuMode == MODE_DEST) {
                    scr.reference = activeRoute.getEndPosition();
                }
                if (menuMode == MODE_SELECT) {
                    scr.reference = new Position(pointStore.center);
                }
                display.callSerially(currentScreen);
                stepState = 3;
            } else if (stepState == 3) {
                // A Report label turns the last step into a permanent ReportScreen at routeSpec's
                // position, so no route is calculated.
                if (pendingReport >= 0) {
                    // a "...Report" label: the report is made at the POI chosen
                    ReportScreen scr = new ReportScreen();
                    scr.reportType = pendingReport;
                    scr.position = routeSpec.position;
                    currentScreen.reset();
                    screenStack.pop();
                    currentScreen = scr;
                    screenStack.push(currentScreen);
                    flowState = STATE_PERMANENT;
                    currentScreen.setUp(display, this);
                    display.callSerially(currentScreen);
                    return;
                }
                // advance to route calc directly, if we made a selection
                destination = new Destination(routeSpec);
                Destination.addRecent(destination);
                currentScreen.reset();
                screenStack.pop();
                startRouteCalculation();
                display.callSerially((Screen) screenStack.peek());
                routeReady = true;
            }
        }
        if (flowState == STATE_ROUTE_FLOW) {
            // Step 1 swaps the current screen for a RouteCalcScreen; step 2 routes to the area
            // held in routeSource.
            if (stepState == 1) {
                // get to the next step (i.e. calculate),
                // replacing current menu
                currentScreen.reset();
                screenStack.pop();
                currentScreen = new RouteCalcScreen();
                screenStack.push(currentScreen);
                currentScreen.setUp(display, this);
                display.callSerially(currentScreen);
                stepState = 2;
            } else if (stepState == 2) {
                // advance to route calc directly, if we made a selection
                System.out.println("Starting route calculation");
                destination = new Destination(
                        routeSource);
                Destination.addRecent(destination);
                currentScreen.reset();
                screenStack.pop();
                startRouteCalculation();
                display.callSerially((Screen) screenStack.peek());
                routeReady = true;
            }

        }
        if (flowState == STATE_GPS_FLOW) {

            if (stepState == 1) {
                // The if statements test the source, not the step, so exactly one branch runs for
                // source values 0 to 4. Source 2 is saved at once and goes on to a RouteScreen at
                // step 3.
                if (gpsSourceType == 2) {
                    // also set global preference
                    AppConfig.gpsMode = gpsSourceType;
                    stepState = 3;
                    AppConfig.save();
                    currentScreen.reset();
                    screenStack.pop();
                    currentScreen = new RouteScreen();
                    screenStack.push(currentScreen);
                    currentScreen.setUp(display, this);
                    display.callSerially(currentScreen);
                }
                // Source 0 goes through an OptionsScreen first and is saved only at step 2.
                if (gpsSourceType == 0) {
                    // Select file based stream reader
                    currentScreen.reset();
                    screenStack.pop();
                    currentScreen = new OptionsScreen();
                    screenStack.push(currentScreen);
                    currentScreen.setUp(display, this);
                    display.callSerially(currentScreen);
                    stepState = 2;
                }
                // Sources 3 and 4 go through a ChoiceScreen first and are also saved at step 2.
                if (gpsSourceType == 3 || gpsSourceType == 4) {
                    // Select choice of tracks
                    currentScreen.reset();
                    screenStack.pop();
                    currentScreen = new ChoiceScreen();
                    screenStack.push(currentScreen);
                    currentScreen.setUp(display, this);
                    display.callSerially(currentScreen);
                    stepState = 2;
                }
                // Source 1 needs no further choice: it is saved and the screen beneath reconnects
                // at once.
                if (gpsSourceType == 1) {
                    // back to main menu
                    currentScreen.reset();
                    // set global preference
                    AppConfig.gpsMode = gpsSourceType;
                    screenStack.pop();
                    GpsCallback gps = ((GpsCallback) screenStack.peek());
                    gps.reconnect();
                    display.callSerially(gps);
                    AppConfig.save();
                    return;
                }

            } else {
                // The screen under the popped one is cast to GpsCallback, reconnected with the
                // chosen source and shown.
                if (stepState == 2) {
                    currentScreen.reset();
                    screenStack.pop();
                    AppConfig.gpsMode = gpsSourceType;
                    GpsCallback gps = ((GpsCallback) screenStack.peek());
                    gps.reconnect();
                    display.callSerially(gps);
                    AppConfig.save();
                    return;
                } else if (stepState == 3) {

                    // Move to simulation
                    currentScreen.reset();
                    // Step 3 replaces the RouteScreen with a RouteCalcScreen for choosing the area
                    // of the simulation.
                    screenStack.pop();
                    currentScreen = new RouteCalcScreen();
                    screenStack.push(currentScreen);
                    currentScreen.setUp(display, this);
                    display.callSerially(currentScreen);
                    stepState = 4;
                    return;
                }
                if (stepState == 4) {
                    currentScreen.reset();
                    screenStack.pop();
                    // The centre is the midpoint of the area's bounds in int arithmetic; minX 100
                    // and maxX 300 give 200.
                    AppConfig.centerX = (routeSource.maxX + routeSource.minX) / 2;
                    AppConfig.centerY = (routeSource.maxY + routeSource.minY) / 2;
                    AppConfig.save();
                    Position center = new Position(
                            (routeSource.maxX + routeSource.minX) / 2,
                            (routeSource.maxY + routeSource.minY) / 2,
                            (byte) 0);
                    // A Simulator is constructed before the screen below reconnects and is centred
                    // on the area; routeReady is cleared since no route exists for the simulation.
                    new Simulator();
                    // back to map
                    GpsCallback gps = ((GpsCallback) screenStack.peek());
                    gps.reconnect();
                    gps.setCenter(center);
                    display.callSerially((Runnable) screenStack.peek());
                    routeReady = false;
                    return;
                }
            }
        }
    }

    /**
     * Paints the active route into routeMap with the current locator and the stored start, tile
     * key, profile and node index; false is the flag applyCalculatedRoute also passes, while
     * clearRoute and startRouteCalculation pass true before dropping a route.
     */
    public final void updateRoute() {
        if (activeRoute != null) {
            activeRoute.applyToMap(routeMap,
                    locator, false,
                    routeStart,
                    routeStartKey, activeProfile,
                    nodeIndex);
        }
    }
    public Position routeEndpoint = null;
    public Position pictureLocation = null;

    /**
     * Reference choice for the POI flow, set by the three POI labels and by Report labels.
     */
    private int menuMode = MODE_CURRENT;
    /** The report type of a "...Report" label's POI flow, -1 in any other flow. */
    private int pendingReport = -1;

    /**
     * Calls applyToMap with true while routeMap, nodeIndex and the start values still exist, and
     * only then resets route state; startNodeId and originKey are left as they are.
     */
    public final void clearRoute() {
        if (activeRoute != null) {
            activeRoute.applyToMap(routeMap, locator, true, routeStart, routeStartKey, activeProfile, nodeIndex);
        }
        actionDistance = 0;
        routeReady = false;
        routeMap = null;
        lastRouteNode = null;
        nodeIndex = null;
        lastNode = null;
        activeRoute = null;
        destination = null;
        routeEndpoint = null;
        routeStart = null;
        routeStartKey = Integer.MIN_VALUE;
    }

    /**
     * Runs only with a destination. The previous route goes through applyToMap with true and is
     * dropped first. Without origin it sets error 7 and CalcProgress state 4; without a start node
     * for either profile, error 10 and state 4. Otherwise it moves CalcProgress to state 1, stores
     * start, tile key and matched profile, and runs the calculation on a new thread;
     * applyCalculatedRoute later moves it from state 2 to 5.
     */
    public final void startRouteCalculation() {
        // Start calculating a route based on variables
        // set earlier.
        if (destination == null) {
            return;
        }

        if (activeRoute != null) {
            activeRoute.applyToMap(routeMap, locator, true, routeStart, routeStartKey, activeProfile, nodeIndex);
        }
        activeRoute = null;

        CalcProgress cp = CalcProgress.getInstance();
        if (destination != null) {
            routeEndpoint = destination.getPosition();
        }
        // routeEndpoint is already set, so the destination's position is known even when routing
        // fails here.
        if (origin == null) {
            errorCode = 7;
            cp.setState(4);
            originKey = Integer.MIN_VALUE;
            return;
        }
        // The way type of the origin segment is read before the lookup, for the fallback test
        // below.
        byte mode = origin.segment.wayType;

        int profile = routeProfile;
        Position startLoc = null;
        int segmentIndex = origin.segmentIndex;

        // The start position is copied from the road or the path position of origin to match the
        // profile.
        if (routeProfile == 1) {
            startLoc = new Position(origin.roadPosition);
        } else {
            startLoc = new Position(origin.pathPosition);
        }
        int startKey = origin.segment.tileKey;
        if (origin.segment != null) {
            originKey = origin.segment.tileKey;
        }

        Position check = null;
        // A start node found earlier, by navigate_to or a previous calculation, is reused without
        // a new lookup.
        if (startNodeId == Long.MIN_VALUE) {
            check = locator.findNode(routeProfile, startKey, segmentIndex);
            if (check == null) {

                // If no start node exists for the chosen profile, the other profile is tried (XOR
                // 1 turns 1 into 0 and 0 into 1). activeProfile then records the profile that
                // actually matched.
                if (mode == 0 || profile == 0
                        || mode == 1 || profile == 1) {
                    // try the other profile
                    check = locator.findNode(
                            routeProfile ^ 1,
                            startKey, segmentIndex);
                    if (check != null) {
                        profile = routeProfile ^ 1;
                    }
                }
            }
            if (check != null) {
                startNodeId =
                        check.getId();
            }
        }
        // Error 10 covers a start node missing for both profiles.
        if (startNodeId == Long.MIN_VALUE) {
            // Got to have startnode ! Maybe it is not in the area file yet.
            errorCode = 10;
            cp.setState(4);
            return;
        }

        errorCode = ERROR_READY;
        // The calculation may begin from state 0, 2 or 4, tried in that order; if none of these
        // transitions to 1 succeeds, nothing is started.
        if (!cp.transition(0, 1)) {
            if (!cp.transition(2, 1)) {
                if (!cp.transition(4, 1)) {
                    System.out.println("Can't start recalculation");
                    return;
                }
            }
        }

        // These three values are kept for applyCalculatedRoute, updateRoute and clearRoute, which
        // pass them to every applyToMap call.
        routeStart = startLoc;
        routeStartKey = startKey;
        activeProfile = profile;

        if (startNodeId == Long.MIN_VALUE) {
            errorCode = 7;
            cp.transition(2, 5);
            return;
        }
        if (destination == null) {
            errorCode = 8;
            cp.transition(2, 5);
            return;
        }
        // The stack top is the GpsCallback handed to CalcProgress, which is why flows pop their
        // own screen before calling here.
        GpsCallback gps = (GpsCallback) screenStack.peek();


        if (destination != null) {
            // The route ends at the destination position's id and uses the destination's own
            // profile.
            cp.prepare(
                    this, gps, startNodeId, destination.getPosition().getId(), destination.profile);
            routeEndpoint = destination.getPosition();
        }

        Thread t = new Thread(cp);
        t.start();
    }
    
    /**
     * Shows top menu 0 with the cursor on its first entry, pushes it, and sets step 1 of the POI
     * flow.
     */
    public final void showMainMenu(int menu) {
        flowState = STATE_POI_FLOW;
        stepState = 1;
        MenuScreen scr = new MenuScreen();
        scr.showMenu(0);
        scr.cursor = 0;
        currentScreen = scr;
        screenStack.push(currentScreen);
        currentScreen.setUp(display, this);
        display.callSerially(currentScreen);
    }

    /**
     * Pops the current screen, then tells the RouteDetailsScreen below whether its choice is used;
     * if the top is not such a screen, the exception is swallowed. routeSpec then opens on a
     * RouteSpecScreen pushed on top.
     */
    public final void showPoiDetails(boolean use) {
        currentScreen.reset();
        screenStack.pop();
        try {
            RouteDetailsScreen scr = (RouteDetailsScreen) screenStack.peek();
            scr.confirm(use);
        } catch (Exception e) {
        }

        RouteSpecScreen cs = new RouteSpecScreen();

        cs.spec = routeSpec;
        currentScreen = cs;
        screenStack.push(currentScreen);
        currentScreen.setUp(display, this);
        display.callSerially(currentScreen);
    }

    /**
     * The message screen is pushed like any other, and exitAfter tells it whether to end the
     * application.
     */
    public final void showMessage(String text, boolean doExit) {
        DataLoader load = new DataLoader();
        load.message = text;
        load.exitAfter = doExit;
        currentScreen = load;
        screenStack.push(currentScreen);
        currentScreen.setUp(display, this);
        display.callSerially(currentScreen);
    }

    /**
     * Resets and pops the current screen and shows the new top; the stack must hold at least two
     * screens, or peek throws EmptyStackException.
     */
    public final void goBack() {
        currentScreen.reset();
        screenStack.pop();
        display.callSerially((Runnable) screenStack.peek());
    }

    /**
     * Shows the stack top again without popping anything.
     */
    public final void screenReturn() {
        display.callSerially((Runnable) screenStack.peek());
    }
    /**
     * The last fix's GSV sentence and satellite count.
     *
     */
    private String gsvSentence = null;
    /**
     * Area whose bounds give the simulation centre and which the route flow uses as its
     * destination.
     */
    public Area routeSource = null;
    private String satellites = null;

    /*
     * vertical and horizontal dilution of precision of the last fix
     */ 
    public long vdop = 0;
    public long hdop = 0;
    /**
     * Target of the current or next calculation; startRouteCalculation returns at once while it is
     * null.
     */
    private Destination destination = null;
    public PoiStore pointStore = new PoiStore();
    /**
     * Long.MIN_VALUE means no start node yet; once found it is reused by later calculations.
     */
    public long startNodeId = Long.MIN_VALUE;
    public Position routeStart = null;
    /**
     * Integer.MIN_VALUE means no start tile.
     */
    public int routeStartKey = Integer.MIN_VALUE;
    /**
     * Tile key of origin's segment at the last calculation start, reset to Integer.MIN_VALUE when
     * there was no origin.
     */
    public int originKey = Integer.MIN_VALUE;
    /**
     * Profile whose start node was actually found, either routeProfile or its XOR-1 alternative.
     */
    public int activeProfile = 1;

    private static final int MODE_CURRENT = 0;
    private static final int MODE_DEST = 1;
    private static final int MODE_SELECT = 2;
    /**
     * Last node of the applied route, cleared by pause and clearRoute.
     */
    public RouteNode lastRouteNode = null;
    public int actionDistance = 0;
    public long distanceLeft = 0;
    
    public long timeLeft = 0;
    /**
     * Route nodes by id, each paired with its predecessor.
     */
    private LongTree nodeIndex = null;
    /**
     * Last node reached while indexing; buildInstructions starts its backward walk from that
     * node's predecessor.
     */
    private RouteNode lastNode = null;
    
    private static final int ERROR_READY = 0;

    /**
     * Map the route is painted into, also passed to RouteNode to create and look up instructions.
     */
    public LongTree routeMap = null;

    /**
     * Phone-wide locator object
     *
     */
    public Locator locator = new Locator(this);
    /**
     * Replaced in restart and reloaded when the POI settings flow saves a new type and filter.
     */
    public PoiLoader poiLoader = new PoiLoader();
    public RouteNode activeRoute = null;
    /**
     * Set after a calculation is started, cleared by clearRoute and by the simulation path.
     */
    public boolean routeReady = false;

    /**
     * Goes on only when CalcProgress moves from state 2 to 5, reading its result first. With a
     * route, nodes are indexed by id with their predecessor and linkIndex receives that index; a
     * fresh index is then built the same way for instruction building and painting. Success sets
     * state 0 and any exception state 4.
     */
    public final void applyCalculatedRoute() {
        CalcProgress cp = CalcProgress.getInstance();
        RouteNode start = cp.result;
        try {
            if (!cp.transition(2, 5)) {
                return;
            }
            activeRoute = start;
            if (start != null) {
                // index the route nodes with their predecessors
                RouteNode node = start;
                RouteNode previous = null;
                nodeIndex = new LongTree();
                // Each id maps to the node before it and the first to null; route A to B to C
                // gives A:null, B:A, C:B, and previous ends at C.
                while (node != null) {
                    lastNode = node;
                    if (node.id == 2298254836518857L) {
                        System.out.println("shortest distance for " + node.id + " : " + node.cost);
                    }
                    nodeIndex.add(node.id, previous);
                    previous = node;
                    if (node != null) {
                        node = node.next;
                    }
                }
                // The last node receives the finished index before a new one replaces nodeIndex.
                lastNode.linkIndex(nodeIndex);
                if (AppConfig.routeLogging) {
                    Logger.log("finished route calculation");
                    Logger.log("distance :  " + start.cost);
                }
                // The second pass repeats the indexing into a new tree, which buildInstructions
                // and applyToMap then use.
                nodeIndex = new LongTree();
                node = start;
                previous = null;
                while (node != null) {
                    lastNode = node;
                    if (node.id == 2298254836518857L) {
                        System.out.println("shortest distance for " + node.id + " : " + node.cost);
                    }
                    nodeIndex.add(node.id, previous);
                    previous = node;
                    if (node != null) {
                        node = node.next;
                    }
                }
                // routeMap and nodeIndex are set before buildInstructions because it creates
                // instructions in the first and walks predecessors through the second.
                routeMap = new LongTree();
                buildInstructions(start);
                start.applyToMap(routeMap, locator, false, routeStart, routeStartKey, activeProfile, nodeIndex);
                // previous is the last node of the route after the loop.
                lastRouteNode = previous;
                routeApplied = true;
            } else {
                // A null result still ends in state 0, with activeRoute null.
                System.out.println("No Route found !");
            }
            if (AppConfig.routeLogging) {
                Logger.log("Calculation done, applied to map");
            }
            // State 0 lets the next calculation start through the 0-to-1 transition.
            cp.setState(0);
        } catch (Exception e) {
            System.out.println("Failure in applying route after calculation");
            e.printStackTrace();
            System.out.println(e.getMessage());
            cp.setState(4);
        }
    }

    /**
     * Collects the tile keys of all route nodes, loads those tiles through a collecting builder,
     * creates an instruction for each node, and then walks backwards from the end turning costs
     * into time and distance. Any exception ends the whole method and is only printed.
     */
    private void buildInstructions(RouteNode node) {
        if (node == null) {
            return;
        }

        try {
            // tiles needed for the instructions of the route
            com.evsator.tiles.IntAvlTree neededTiles = new com.evsator.tiles.IntAvlTree();
            // Each node's tile key is inserted, so reloadTree loads only tiles the route touches.
            for (RouteNode current = node; current != null; current = current.next) {
                int index = TileIndex.keyOf(current.getX(), current.getY());
                neededTiles.insert(index, new Integer(index));
            }

            RouteInstructionBuilder builder =
                    new RouteInstructionBuilder(this);
            builder.index = nodeIndex;

            // A separate collecting Locator receives the nodes of the loaded tiles and is dropped
            // once the passes are over.
            builder.nodes = new Locator();
            builder.nodes.collecting = true;

            // load instructions for calculated route.
            TileReader instructionLoader =
                    new TileReader();
            Section instructionSection =
                    new Section();
            instructionLoader.reloadTree(
                    instructionSection,
                    AppConfig.getMapPath(),
                    neededTiles,
                    0,
                    1,
                    builder);
            Instruction currentInstruction = null;
            for (RouteNode current = node; current != null; current = current.next) {
                // Route nodes not found in the loaded tiles are only printed; their instruction is
                // still created below.
                if (builder.nodes.get(current.id) == null) {
                    System.out.println("Did not find node " + current.id + " in result set");
                }
                Instruction prev = currentInstruction;
                // Instructions are created only when a start location is known. Without one, the
                // later time and distance pass finds no instructions and only prints for each
                // node.
                if (routeStart != null) {
                    Instruction created =
                            current.createInstruction(routeMap,
                            builder.nodes, nodeIndex, routeStart);
                    // Each new instruction is linked to the one of the node before it, so the
                    // instructions form a backward chain.
                    created.previous = prev;
                    currentInstruction =
                            current.getInstruction(routeMap);
                    // If no instruction can be read back for the node, it is created a second
                    // time.
                    if (currentInstruction == null) {
                        currentInstruction =
                                current.createInstruction(routeMap, builder.nodes,
                                nodeIndex, routeStart);
                    } else if (currentInstruction.link == null) {
                        System.out.println("With null reference ! " + current.id);
                    }
                }
            }
            // Running totals of the backward walk; the last node itself is skipped and gets no
            // time or distance.
            long timeFromStart =
                    0;
            long distanceFromStart =
                    0;
            long last = 0;

            // walk back from the last node, accumulating time and distance
            for (RouteNode current = lastNode.getPrevious(nodeIndex); current != null;
                    current = current.getPrevious(nodeIndex)) {

                // last holds the cost of the node handled just before, 0 on the first step, so
                // each step uses the difference between two costs.
                long curtime = current.cost;
                int roadClass = current.getRoadClass();
                long time;
                if (AppConfig.travelMode == 0) {
                    // The step is the difference of the whole seconds of both costs, (cost * 256)
                    // / (speed * factor), so that short steps do not each round down to 0. For
                    // example, costs 100 and 0 at speed 50 with factor 2 give 256 - 0. A zero speed
                    // or factor throws ArithmeticException, and the catch below ends the whole pass.
                    long div = AppConfig.roadSpeeds[roadClass]
                            * AppConfig.speedFactors[AppConfig.travelMode][roadClass];
                    time = (curtime << 8) / div - (last << 8) / div;
                    distanceFromStart += ConfigStore.distanceFor(time, roadClass);

                } else {
                    // Other modes use one speed per travel mode, still scaled by the road-class
                    // factor, with the same 256-based step.
                    long div = AppConfig.travelSpeeds[AppConfig.travelMode]
                            * AppConfig.speedFactors[AppConfig.travelMode][roadClass];
                    time = (curtime << 8) / div - (last << 8) / div;
                    distanceFromStart += ConfigStore.distanceFor(time, roadClass);
                }


                // The running time is the sum of the steps, so it tracks the current node's scaled
                // cost even when speeds change along the way.
                timeFromStart += time;
                last = current.cost;
                // The node's cost is overwritten with the running time, so costs no longer hold
                // routing cost after this pass.
                current.cost = (int) (timeFromStart);
                Instruction inst = current.getInstruction(routeMap);

                // The instruction of the node receives the running time and distance truncated to
                // int.
                if (inst != null) {
                    inst.time = (int) timeFromStart;
                    inst.distance = (int) distanceFromStart;
                } else {
                    System.out.println("Missing locaction for node " + current.id);
                }
            }
            builder.nodes = null;
        } catch (Exception e) {
            System.out.println("Exception creating instructions : " + e.getMessage());
            e.printStackTrace();
        }
    }
    public int routeIndex = -1;
    /**
     * Spec chosen in the POI flow: step 3 routes to it or reports at its position, and
     * showPoiDetails displays it.
     */
    public RouteSpec routeSpec = null;
    /**
     * Layout pair parsed by loadLayout.
     */
    public OverlayPair layout = null;

    public Track trackCurrent = null;
    // store loaded tracks here
    public Track loadedTrack = null;
    // store waypoints
    public Waypoint waypoints[] = null;
    public Waypoint tracePoints[] = null;
    public boolean routeApplied = true;
    public int bearing = 0;
    /**
     * Reference point of the POI details when the current position is chosen.
     */
    public Position lastLocation = null;

    public int tiltAngle = 90;
    /**
     * 0 when ready; startRouteCalculation sets 7 when there is no origin and 10 when no start node
     * is found.
     */
    public int errorCode = ERROR_READY;
    /** GPS state: 0 connecting, 2 fix, 3 failed; shown by the "gpsstatus" token. */
    public int lastState = 0;
    /** Altitude in metres of the last fix; shown by the "alt" token. */
    public long altitude = 0;
}
