/*
 * Builds a read-only form of statistics for the track assigned to the track field before setUp.
 * With no track or no points, the form holds only one message. Each value is labelled from
 * consecutive translation entries starting at 146, which is also the form's title. run() shows the
 * form, and Back returns through the navigator.
 */
package com.evsator.config;

import com.evsator.nav.Track;
import com.evsator.tiles.ConfigStore;
import com.evsator.translation.Translation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class TrackViewScreen implements Screen, CommandListener {

    public com.evsator.nav.Track track;

    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);

    private Display display;
    private NavController navigator;
    private Form form;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(146));
        form.addCommand(backCommand);
        form.setCommandListener(this);
        Track t = track;
        if (t == null || t.points.isEmpty()) {
            form.append(Translation.get(157));
            return;
        }
        // The order must match labels 146 to 156: trip and track time, trip and track distance,
        // average trip, average track and maximum speed, then minimum and maximum altitude, climb
        // and descent in metres.
        String[] values = {clock(t.tripTime()), clock(t.trackTime()), ConfigStore.distanceText(t.tripDistance()),
            ConfigStore.distanceText(t.trackDistance()), speed(t.averageTripSpeed()), speed(t.averageTrackSpeed()),
            speed(t.maxSpeed()), t.minAltitude() + " m", t.maxAltitude() + " m", t.climb() + " m", t.descent() + " m"};
        for (int i = 0; i < values.length; i++) {
            form.append(new StringItem(Translation.get(146 + i), values[i]));
        }
    }

    /** cm/s as the speed text. */
    private static String speed(long cmPerSecond) {
        // Shifting in 16 fraction bits before dividing by 100 keeps the fraction. For example, 250
        // cm/s becomes 16384000 / 100 = 163840, which is 2.5 with 16 fraction bits.
        return ConfigStore.speedText((cmPerSecond << 16) / 100);
    }

    /** Milliseconds as h:mm:ss. */
    private static String clock(long millis) {
        // Hours do not wrap at 24. For example, 97509000 ms is 97509 s, which gives 27 hours, 5
        // minutes and 9 seconds.
        long s = millis / 1000;
        return s / 3600 + ":" + ConfigStore.zeroPad((int) (s / 60 % 60)) + ":" + ConfigStore.zeroPad((int) (s % 60));
    }

    public final void reset() {
    }

    public final void run() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            navigator.goBack();
        }
    }
}
