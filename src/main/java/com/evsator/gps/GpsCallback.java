package com.evsator.gps;

import com.evsator.config.AppConfig;
import com.evsator.config.MapScreen;
import com.evsator.config.NavController;
import com.evsator.config.Screen;
import com.evsator.location.GpsReading;
import com.evsator.location.GpsSource;
import com.evsator.location.LocationSink;
import com.evsator.nav.Position;
import com.evsator.raster.RasterMap;
import com.evsator.render.TextOverlay;
import com.evsator.tiles.Simulator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import wt.WeTravelMain;

/**
 * The root screen: it follows the running GPS source, draws the map and the layout's overlays,
 * and runs the navigation loop on the MIDlet's thread. Any key opens the main menu.
 */
public final class GpsCallback extends Canvas implements Screen, Runnable, LocationSink {

    public GpsSource gpsProvider = null;
    public GpsSource mockSource;
    /** Current speed in FixedMath metres per second. */
    public long speed = 0;
    public String streetName = null;

    private final WeTravelMain midlet;
    private NavController nav;
    private Display display;
    private boolean tracking = true;
    private boolean started = false;
    private volatile boolean running = true;
    private Position center;

    public GpsCallback(WeTravelMain midlet) {
        this.midlet = midlet;
        center = new Position(AppConfig.centerX, AppConfig.centerY, (byte) 0);
    }

    /**
     * Makes the controller, hands it the MIDlet and display, starts the configured GPS source and
     * shows this screen.
     */
    public final void initialize(WeTravelMain midlet) {
        display = Display.getDisplay(midlet);
        nav = new NavController(this);
        nav.midlet = midlet;
        nav.display = display;
        mockSource = new Simulator();
        midlet.setProvider(nav, this);
        setFullScreenMode(AppConfig.fullScreen);
        display.setCurrent(this);
    }

    public final void setUp(Display display, NavController nav) {
        this.display = display;
        this.nav = nav;
    }

    public final void reset() {
    }

    /** Starts the configured source again, after the GPS flow changed it. */
    public final void reconnect() {
        midlet.setProvider(nav, this);
    }

    public final void onConnecting() {
        nav.lastState = 0;
        repaint();
    }

    /** The new source runs with this screen as its sink; none leaves lastState at failed. */
    public final void onSourceReady(GpsSource source) {
        if (source == null) {
            gpsProvider = null;
            nav.lastState = 3;
            repaint();
            return;
        }
        useSource(source);
    }

    public final synchronized void useSource(GpsSource source) {
        if (gpsProvider != null && gpsProvider != source) {
            gpsProvider.stop();
        }
        gpsProvider = source;
        if (source != null) {
            source.start(this, -1, -1, -1);
        }
    }

    public final void onReading(GpsReading reading) {
        nav.applyReading(reading);
        Position p = new Position((int) ((reading.position.longitude * 1000000L) >> 16),
                (int) ((reading.position.latitude * 1000000L) >> 16), (byte) 0);
        nav.lastLocation = p;
        speed = reading.speed;
        if (speed > AppConfig.maxSessionSpeed) {
            AppConfig.maxSessionSpeed = speed;
        }
        nav.altitude = reading.position.altitude >> 16;
        nav.lastState = 2;
        if (tracking) {
            center = p;
        }
        nav.locator.follow(p);
        repaint();
    }

    public final void onStateChanged(int state) {
        nav.lastState = state;
        repaint();
    }

    public final void setTracking(boolean on) {
        tracking = on;
    }

    public final Position getCenter() {
        return center;
    }

    public final void setCenter(Position position) {
        center = position;
        repaint();
    }

    /** Asks for a repaint, as the tile loader does when tiles arrive. */
    public final void refresh() {
        repaint();
    }

    /** Stops the running source; the navigation loop goes on. */
    public final void stop() {
        if (gpsProvider != null) {
            gpsProvider.stop();
        }
    }

    /** Stops the source and ends the navigation loop. */
    public final void shutdown() {
        running = false;
        stop();
        synchronized (this) {
            notifyAll();
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (nav == null) {
            return;
        }
        TextOverlay.updateTimes(nav);
        RasterMap map = MapScreen.configuredMap();
        if (map != null) {
            map.setCentre(center);
            map.draw(g, this);
        }
        if (nav.layout != null && nav.layout.first != null) {
            nav.layout.first.draw(g, nav);
        }
    }

    protected final void keyPressed(int keyCode) {
        nav.showMainMenu(0);
    }

    protected final void pointerPressed(int x, int y) {
        nav.showMainMenu(0);
    }

    /**
     * On the MIDlet's thread, the first call, this is the navigation loop until shutdown. Every
     * later call, from display.callSerially, shows this screen again.
     */
    public final void run() {
        synchronized (this) {
            if (started) {
                setFullScreenMode(AppConfig.fullScreen);
                display.setCurrent(this);
                repaint();
                return;
            }
            started = true;
        }
        while (running) {
            nav.launchPendingScreen();
            repaint();
            synchronized (this) {
                try {
                    wait(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
