/*
 * Does one of two jobs, chosen by mode, which must be set before setUp. In mode 1, run() lists the
 * navigator's waypoints by label, and selecting one stores it in chosen and advances the route
 * flow. In mode 0, it browses folders below AppConfig.rootPath. Each selection updates folder or
 * file and starts a new thread on this object. That thread's run() either relists the folder or,
 * once a file is picked, reads the file's waypoints into the navigator and advances the flow.
 */
package com.evsator.config;

import com.evsator.nav.Waypoint;
import com.evsator.tiles.ConfigStore;
import com.evsator.tiles.Logger;
import com.evsator.translation.Translation;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Mode 1 lists nav.waypoints; the one chosen goes on in the flow. Mode 0 browses the folders
 * under the root for a GPX file and loads its waypoints into nav.waypoints; its run() does the
 * file work and is started on a thread of its own.
 */
public final class WaypointScreen implements Screen, CommandListener {

    public int mode;
    public com.evsator.nav.Waypoint chosen;

    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);
    private static final Command okCommand = new Command(Translation.get(0), Command.OK, 1);

    private Display display;
    private NavController navigator;
    private List list;
    /** Mode 0: the folder shown (below the root), and the file picked, if any. */
    private String folder = "";
    private String file;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        list = new List(Translation.get(mode == 1 ? 141 : 195), List.IMPLICIT);
        list.addCommand(backCommand);
        list.addCommand(okCommand);
        // Making OK the select command means both picking an item and pressing OK reach
        // commandAction as okCommand, not as List.SELECT_COMMAND.
        list.setSelectCommand(okCommand);
        list.setCommandListener(this);
    }

    public final void reset() {
    }

    public final void run() {
        if (mode == 1) {
            // The list is rebuilt on each run so it matches the current waypoints. A null array
            // leaves it empty.
            list.deleteAll();
            Waypoint[] all = navigator.waypoints;
            for (int i = 0; all != null && i < all.length; i++) {
                list.append(all[i].label(), null);
            }
        } else if (file != null) {
            // load() returns without setting the display; advanceRouteFlow decides what comes
            // next.
            load();
            return;
        } else {
            listFolder();
        }
        display.setCurrent(list);
    }

    /** The sub-folders (ending in "/") and .gpx files of the folder, after ".." below the root. */
    private void listFolder() {
        list.deleteAll();
        // ".." is offered only below the root, so browsing cannot climb above rootPath.
        if (folder.length() > 0) {
            list.append("..", null);
        }
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(AppConfig.rootPath + folder, Connector.READ);
            for (Enumeration e = fc.list(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                // FileConnection.list marks directories with a trailing '/', which is how folders
                // are told apart from files. The .gpx test ignores case.
                if (name.endsWith("/") || name.toLowerCase().endsWith(".gpx")) {
                    list.append(name, null);
                }
            }
        } catch (Exception e) {
            Logger.log("Cannot list " + folder + " : " + e.getMessage());
        } finally {
            // This runs on every path, so the connection is closed even when listing fails. If
            // open itself failed, fc is null and close does nothing.
            close(fc);
        }
    }

    private void load() {
        InputStream in = ConfigStore.openStream(AppConfig.rootPath + file);
        try {
            // A read failure is only logged and leaves the previous waypoints in place; the flow
            // advances either way.
            navigator.waypoints = Waypoint.readAll(in, ConfigStore.hasFlag(AppConfig.traceFlags, 14), null);
        } catch (Exception e) {
            Logger.log("Cannot read " + file + " : " + e.getMessage());
        } finally {
            close(in);
        }
        navigator.advanceRouteFlow();
    }

    /**
     * Accepts a stream or a connection, so both load() and listFolder() share it. Null and any
     * exception from close are ignored.
     */
    static void close(Object c) {
        try {
            if (c instanceof InputStream) {
                ((InputStream) c).close();
            } else if (c != null) {
                ((javax.microedition.io.Connection) c).close();
            }
        } catch (Exception e) {
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            navigator.goBack();
            return;
        }
        // With nothing selected, as in an empty list, the index is -1 and the command is ignored.
        int i = list.getSelectedIndex();
        if (i < 0) {
            return;
        }
        if (mode == 1) {
            chosen = navigator.waypoints[i];
            navigator.advanceRouteFlow();
            return;
        }
        String name = list.getString(i);
        if (name.equals("..")) {
            // Drops the last folder name by searching for '/' before the trailing one. For
            // example, "a/b/" becomes "a/", and "a/" finds none (-1 + 1 = 0), so it becomes "".
            folder = folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1);
        } else if (name.endsWith("/")) {
            folder = folder + name;
        } else {
            file = folder + name;
        }
        // File work runs off the event thread. The new thread calls run(), which lists or loads
        // according to the fields just set.
        new Thread(this).start();
    }
}
