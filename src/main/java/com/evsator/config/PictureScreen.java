/*
 * Turns each Take into a stored picture and, when a place is known, a waypoint. commandAction
 * starts a background thread for each Take. take opens the camera player on first use and keeps it
 * open, grabs a snapshot, writes it through ReportScreen.write and records a waypoint through
 * ReportScreen.keep. reset closes the player, so the next take opens it again.
 */
package com.evsator.config;

import com.evsator.nav.Position;
import com.evsator.nav.Waypoint;
import com.evsator.tiles.Logger;
import com.evsator.translation.Translation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Takes a picture with the camera named by the video capture string (AppConfig.videoCapture)
 * and stores it as CurrentTraces/photo-TIME.png; a "picture" waypoint of that name marks the
 * place (photoPosition, else the current position).
 */
public final class PictureScreen implements Screen, CommandListener {

    /**
     * When set, the waypoint goes here instead of at navigator.lastLocation.
     */
    public com.evsator.nav.Position photoPosition;

    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);
    private static final Command takeCommand = new Command(Translation.get(32), Command.OK, 1);

    private Display display;
    private NavController navigator;
    private Form form;
    private StringItem status;
    /**
     * Opened lazily by take and shared across takes; null means the camera must be opened again.
     */
    private Player player;
    private VideoControl video;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(32));
        status = new StringItem(null, "");
        form.append(status);
        form.addCommand(backCommand);
        form.addCommand(takeCommand);
        form.setCommandListener(this);
    }

    /** Closes the camera. */
    public final void reset() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public final void run() {
        display.setCurrent(form);
    }

    /**
     * Synchronized so that two quick Take presses, each on its own thread, cannot both open a
     * player or interleave snapshots.
     */
    private synchronized void take() {
        try {
            if (player == null) {
                player = Manager.createPlayer(AppConfig.videoCapture);
                player.realize();
                video = (VideoControl) player.getControl("VideoControl");
                // With USE_GUI_PRIMITIVE the viewfinder comes back as an LCDUI Item, which is
                // inserted above the status text.
                Object view = video.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
                if (view instanceof Item) {
                    form.insert(0, (Item) view);
                }
                player.start();
            }
            byte[] picture = video.getSnapshot(null);
            // The millisecond clock gives each picture its own name, e.g. photo-12345.png, and the
            // waypoint reuses that name.
            String name = "photo-" + System.currentTimeMillis() + ".png";
            ReportScreen.write("CurrentTraces/" + name, picture);
            Position p = photoPosition != null ? photoPosition : navigator.lastLocation;
            // With neither photoPosition nor a last location, the picture is kept but no waypoint
            // is made.
            if (p != null) {
                Waypoint w = new Waypoint(p.x, p.y, name);
                w.type = 2;
                ReportScreen.keep(navigator, w, null);
            }
            status.setText(Translation.get(214) + " " + name);
        } catch (Exception e) {
            Logger.log("Picture failed : " + e);
            reset();
            status.setText(Translation.get(215));
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            navigator.goBack();
        } else if (command == takeCommand) {
            // The camera calls run off the event thread, so commandAction returns at once.
            new Thread() {
                public void run() {
                    take();
                }
            }.start();
        }
    }
}
