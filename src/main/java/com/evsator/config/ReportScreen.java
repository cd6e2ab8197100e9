/*
 * Collects a report in a form with a title, description, type and score gauge. On Save it builds a
 * Waypoint at the first available of position, navigator.lastLocation and the map centre. The
 * static keep appends that waypoint to the GPX file and to the navigator's in-memory list. The
 * static write stores bytes below AppConfig.rootPath and is also used by PictureScreen. Both Save
 * and Back end by going back.
 */
package com.evsator.config;

import com.evsator.nav.Position;
import com.evsator.nav.Waypoint;
import com.evsator.tiles.ConfigStore;
import com.evsator.tiles.Logger;
import com.evsator.translation.Translation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

/**
 * A report (reportType: an index of Waypoint.TYPES) saved as a waypoint of that type in
 * CurrentTraces/wpt.gpx, at position or else at the current position, and added to the
 * program's waypoint list. The score (0 to 5) goes into the waypoint's &lt;cmt&gt;.
 */
public final class ReportScreen implements Screen, CommandListener {

    /**
     * Preselected in setUp, so it must lie between 0 and 5, the range of TYPE_TEXTS, or
     * setSelectedIndex throws.
     */
    public int reportType;
    public com.evsator.nav.Position position;

    /**
     * The path is relative to AppConfig.rootPath; keep and write both prepend that root.
     */
    static final String WAYPOINT_FILE = "CurrentTraces/wpt.gpx";
    /** The texts of the types, in the order of Waypoint.TYPES. */
    private static final int[] TYPE_TEXTS = {197, 198, 199, 201, 200, 196};

    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);
    private static final Command saveCommand = new Command(Translation.get(91), Command.OK, 1);

    private Display display;
    private NavController navigator;
    private Form form;
    private TextField title;
    private TextField description;
    private ChoiceGroup type;
    private Gauge score;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(93));
        title = new TextField(Translation.get(205), "", 64, TextField.ANY);
        description = new TextField(Translation.get(206), "", 256, TextField.ANY);
        type = new ChoiceGroup(Translation.get(207), ChoiceGroup.EXCLUSIVE);
        for (int i = 0; i < TYPE_TEXTS.length; i++) {
            type.append(Translation.get(TYPE_TEXTS[i]), null);
        }
        type.setSelectedIndex(reportType, true);
        // An interactive gauge from 0 to 5 that starts at 0. Its value is saved as text, e.g. 3
        // becomes <cmt>3</cmt>.
        score = new Gauge(Translation.get(197), true, 5, 0);
        form.append(title);
        form.append(description);
        form.append(type);
        form.append(score);
        form.addCommand(backCommand);
        form.addCommand(saveCommand);
        form.setCommandListener(this);
    }

    public final void reset() {
    }

    public final void run() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            Position p = position != null ? position : navigator.lastLocation;
            if (p == null) {
                // The map centre is the last fallback. When it is null too, nothing is saved, but
                // the screen still goes back.
                p = navigator.getRootScreen().getCenter();
            }
            if (p != null) {
                int t = type.getSelectedIndex();
                // An empty title takes the selected type's text as the waypoint name.
                Waypoint w = new Waypoint(p.x, p.y, title.getString().length() > 0 ? title.getString()
                        : Translation.get(TYPE_TEXTS[t]));
                w.desc = description.getString();
                // The choice index doubles as the Waypoint.TYPES index, which relies on TYPE_TEXTS
                // listing the texts in that order.
                w.type = (byte) t;
                keep(navigator, w, "" + score.getValue());
            }
        }
        navigator.goBack();
    }

    /**
     * Adds the waypoint to wpt.gpx (before its closing tag, or in a new file) and to
     * nav.waypoints, with the comment when it is not null.
     */
    static void keep(NavController nav, Waypoint w, String comment) {
        StringBuffer sb = new StringBuffer();
        // A null stream means there is no readable file yet, and the file is then started from the
        // header below.
        InputStream in = ConfigStore.openStream(AppConfig.rootPath + WAYPOINT_FILE);
        try {
            if (in != null) {
                ByteArrayOutputStream old = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    old.write(buf, 0, n);
                }
                sb.append(new String(old.toByteArray(), "UTF-8"));
            }
            // Everything from the first </gpx> onward is dropped, and the closing tag is added
            // back after the new waypoint, so each call appends exactly one <wpt>. Existing
            // content without that tag is replaced by a fresh header.
            int end = sb.toString().indexOf("</gpx>");
            if (end >= 0) {
                sb.setLength(end);
            } else {
                sb.setLength(0);
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"nav\""
                        + " xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
            }
            // Latitude comes from y and longitude from x. The <cmt> element is written only when
            // comment is non-null, so PictureScreen's null gives none.
            sb.append("<wpt lat=\"").append(Waypoint.degrees(w.y)).append("\" lon=\"")
                    .append(Waypoint.degrees(w.x)).append("\"><name>").append(escape(w.name))
                    .append("</name>").append(comment == null ? "" : "<cmt>" + escape(comment) + "</cmt>")
                    .append("<desc>").append(escape(w.desc)).append("</desc>")
                    .append("<type>").append(Waypoint.TYPES[w.type]).append("</type></wpt>\n</gpx>\n");
            write(WAYPOINT_FILE, sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.log("Waypoint not saved : " + e.getMessage());
            return;
        } finally {
            // Runs on the early return too, so the input stream is closed on every path.
            WaypointScreen.close(in);
        }
        // The list is copied into an array one longer, so the new waypoint is always last; a null
        // list starts empty.
        Waypoint[] old = nav.waypoints == null ? new Waypoint[0] : nav.waypoints;
        Waypoint[] all = new Waypoint[old.length + 1];
        System.arraycopy(old, 0, all, 0, old.length);
        all[old.length] = w;
        nav.waypoints = all;
    }

    /** Writes a file below the root, making its folder when needed. */
    static void write(String path, byte[] data) throws Exception {
        String url = AppConfig.rootPath + path;
        // The URL up to and including the last slash, e.g. rootPath + "CurrentTraces/", names the
        // folder. Only that one level is created.
        FileConnection fc = (FileConnection) Connector.open(url.substring(0, url.lastIndexOf('/') + 1));
        try {
            if (!fc.exists()) {
                fc.mkdir();
            }
        } finally {
            fc.close();
        }
        fc = (FileConnection) Connector.open(url);
        try {
            // An existing file is truncated first, so shorter new content leaves none of the old
            // bytes behind.
            if (fc.exists()) {
                fc.truncate(0);
            } else {
                fc.create();
            }
            OutputStream out = fc.openOutputStream();
            out.write(data);
            out.close();
        } finally {
            fc.close();
        }
    }

    /**
     * Replaces &, < and > with entities, e.g. a<b & c becomes a&lt;b &amp; c. Quotes pass through
     * unchanged, and null gives an empty string.
     */
    private static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; s != null && i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
        }
        return sb.toString();
    }
}
