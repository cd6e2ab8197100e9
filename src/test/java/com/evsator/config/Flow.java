/*
 * Helpers that drive NavController screens from a test. They poll the emulated display until the
 * expected Displayable is current, and press commands by reading the Command fields of a screen
 * through Emulator.field.
 */
package com.evsator.config;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import testutil.Emulator;

final class Flow {

    /**
     * Shows the main menu and waits until that menu is on the display, then dispatches the label;
     * the returned screen is whatever the action left in currentScreen.
     */
    static Screen menu(String label) throws Exception {
        Emulator.nav.showMainMenu(0);
        Screen shownMenu = Emulator.nav.currentScreen;
        // Dispatching before the menu is displayed could race with the menu still being set as
        // current.
        until(() -> Emulator.current() == shownMenu);
        Emulator.nav.handleMenuAction(label);
        return Emulator.nav.currentScreen;
    }

    /**
     * Polls the condition every 20 ms; after 502 false checks, about ten seconds, it fails and
     * names the displayable that is shown instead.
     */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            if (i > 500) {
                throw new AssertionError("shown: " + Emulator.current());
            }
            Thread.sleep(20);
        }
    }

    /**
     * Reads a Displayable field of the screen by name and waits until the display shows that exact
     * object.
     */
    static Displayable shown(Object screen, String name) throws Exception {
        Displayable d = (Displayable) Emulator.field(screen, name);
        until(() -> Emulator.current() == d);
        return d;
    }

    /**
     * Calls the screen's commandAction with the Command held in the named field, as if the user
     * had pressed it.
     */
    static void press(Object screen, String command, Displayable d) throws Exception {
        ((CommandListener) screen).commandAction((Command) Emulator.field(screen, command), d);
    }

    /**
     * The entry may be added to the list later, so this waits for it first, selects it, and then
     * presses the screen's okCommand with the list as source.
     */
    static void pick(Object screen, List list, String entry) throws Exception {
        until(() -> index(list, entry) >= 0);
        list.setSelectedIndex(index(list, entry), true);
        press(screen, "okCommand", list);
    }

    /**
     * Position of the first item whose text equals entry, or -1 when there is none.
     */
    private static int index(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                return i;
            }
        }
        return -1;
    }
}
