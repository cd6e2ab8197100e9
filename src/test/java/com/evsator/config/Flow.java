package com.evsator.config;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import testutil.Emulator;

/** Drives the program's screens for the waypoint, track and report tests. */
final class Flow {

    /** Opens the main menu and runs a label from it; the screen it makes. */
    static Screen menu(String label) throws Exception {
        Emulator.nav.showMainMenu(0);
        Emulator.nav.handleMenuAction(label);
        return Emulator.nav.currentScreen;
    }

    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the display shows " + Emulator.current());
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the screen's displayable (field name) is shown, and returns it. */
    static Displayable shown(Object screen, String name) throws Exception {
        final Displayable d = (Displayable) Emulator.field(screen, name);
        until(() -> Emulator.current() == d);
        return d;
    }

    static void press(Object screen, String command, Displayable d) throws Exception {
        ((javax.microedition.lcdui.CommandListener) screen).commandAction((Command) Emulator.field(screen, command), d);
    }

    /** Waits for an entry of a list, selects it and presses the screen's OK command. */
    static void pick(Object screen, final List list, final String entry) throws Exception {
        until(() -> index(list, entry) >= 0);
        list.setSelectedIndex(index(list, entry), true);
        press(screen, "okCommand", list);
    }

    private static int index(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                return i;
            }
        }
        return -1;
    }
}
