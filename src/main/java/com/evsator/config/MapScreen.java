/*
 * Draws a raster map built from the AppConfig map settings on a canvas, with the arrow keys
 * panning and two commands zooming. Each setUp() builds a fresh map for this screen, centred on
 * the position given to showPosition() beforehand. configuredMap() keeps a separate cached map for
 * the root screen. While tiles are still loading, paint() starts a short timer thread that
 * repaints, so the view fills in without user input.
 */
package com.evsator.config;

import com.evsator.nav.Position;
import com.evsator.raster.RasterMap;
import com.evsator.translation.Translation;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * View_Map: the configured raster map around a position; the arrow keys pan, the commands zoom.
 */
public final class MapScreen extends Canvas implements Screen, CommandListener {

    private static final Command zoomInCommand = new Command(Translation.get(71), Command.SCREEN, 1);
    private static final Command zoomOutCommand = new Command(Translation.get(72), Command.SCREEN, 2);
    private static final Command backCommand = new Command(Translation.get(167), Command.BACK, 3);

    /** The root screen's map, made again after the map settings change. */
    static RasterMap rootMap;

    private Display display;
    private NavController navigator;
    private Position position;
    private RasterMap map;
    /**
     * Volatile because the timer thread clears it while paint() reads it. While it is set, no
     * second timer starts.
     */
    private volatile boolean waiting;

    /** The map the settings name, or null when none is configured. */
    public static RasterMap configuredMap() {
        if (rootMap == null && AppConfig.mapName.length() > 0) {
            rootMap = newMap();
        }
        return rootMap;
    }

    private static RasterMap newMap() {
        RasterMap m = new RasterMap(AppConfig.mapName, AppConfig.mapSource, AppConfig.mapTileSize,
                AppConfig.mapLevels);
        // The mode is set before hasValidSpec() so that the check sees the chosen tile storage.
        m.mapSpec.mode = AppConfig.mapMode;
        return m.hasValidSpec() ? m : null;
    }

    public final void showPosition(Position position) {
        this.position = position;
    }

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        map = newMap();
        // Without an earlier showPosition() call, the map keeps the centre it was built with.
        if (map != null && position != null) {
            map.setCentre(position);
        }
        setTitle(Translation.get(23));
        addCommand(zoomInCommand);
        addCommand(zoomOutCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void reset() {
    }

    public final void run() {
        display.setCurrent(this);
        repaint();
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (map == null) {
            g.setColor(0);
            String text = Translation.get(70);
            g.drawString(text == null ? "-" : text, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        map.draw(g, navigator.getRootScreen());
        boolean loading = false;
        // Any of the first nine tile states equal to 2 counts as still loading. The loop stops at
        // once when the map has no tile layer.
        for (int i = 0; i < 9 && map.tileLayer != null; i++) {
            loading |= map.tileLayer.getState(i) == 2;
        }
        if (loading && !waiting) {
            // the loader tells the root screen: look again shortly
            waiting = true;
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // repaint now
                    }
                    waiting = false;
                    repaint();
                }
            }.start();
        }
    }

    protected final void keyPressed(int keyCode) {
        if (map == null) {
            return;
        }
        int action = getGameAction(keyCode);
        if (action == UP) {
            map.panNorth();
        } else if (action == DOWN) {
            map.panSouth();
        } else if (action == LEFT) {
            map.panWest();
        } else if (action == RIGHT) {
            map.panEast();
        }
        repaint();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            navigator.goBack();
        } else if (map != null) {
            int last = map.mapSpec.zoomDimensions.length - 1;
            // Zoom moves one step and is clamped to the indices of zoomDimensions; with five
            // entries, zoom 4 plus one stays 4 and 0 minus one stays 0.
            map.zoom = Math.max(0, Math.min(last, map.zoom + (command == zoomInCommand ? 1 : -1)));
            repaint();
        }
    }
}
