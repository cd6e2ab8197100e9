/*
 * Shows an implicit list of the five GPS types, taken from translation entries 119 to 123, and
 * preselects the entry at AppConfig.gpsMode when that index is in range. setUp must run before
 * run(), which only puts the list on the display. Selecting an entry stores its index in the
 * navigator's gpsSourceType and moves the route flow on. Back returns through the navigator.
 */
package com.evsator.config;

import com.evsator.translation.Translation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The "gps" label: the choice of GPS type (Bluetooth, internal, no GPS, COM port, HGE-100); the
 * index chosen is the flow's gpsSourceType.
 */
public final class StreamReader implements Screen, CommandListener {

    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);

    private Display display;
    private NavController navigator;
    private List list;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        list = new List(Translation.get(118), List.IMPLICIT);
        for (int i = 119; i <= 123; i++) {
            list.append(Translation.get(i), null);
        }
        // A negative or too-large gpsMode keeps the list's default selection, since
        // setSelectedIndex throws for an index outside the list.
        if (AppConfig.gpsMode >= 0 && AppConfig.gpsMode < list.size()) {
            list.setSelectedIndex(AppConfig.gpsMode, true);
        }
        list.addCommand(backCommand);
        list.setCommandListener(this);
    }

    public final void reset() {
    }

    public final void run() {
        display.setCurrent(list);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            navigator.goBack();
        } else if (command == List.SELECT_COMMAND) {
            // The stored value is the list position, so entry order fixes each type's number: 0
            // for entry 119 up to 4 for entry 123.
            navigator.gpsSourceType = list.getSelectedIndex();
            navigator.advanceRouteFlow();
        }
    }
}
