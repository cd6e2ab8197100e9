/*
 * Checks that pressing OK on a message shown with its exit flag set ends the MIDlet's navigation
 * thread, instead of returning to a screen.
 */
package com.evsator.config;

import static org.junit.Assert.assertFalse;

import com.evsator.gps.GpsCallback;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import testutil.Emulator;

public class ExitTest {

    @Test
    public void okOnAnExitMessageEndsTheMidlet() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(GpsCallback.class);
        // The thread is taken from the MIDlet before the message is shown, so the join below waits
        // on the thread that was already running.
        Thread navThread = (Thread) Emulator.field(Emulator.midlet, "thread");
        Emulator.nav.showMessage("Bye", true);
        DataLoader message = (DataLoader) Emulator.nav.currentScreen;
        // OK is pressed only once the message's form is actually on the display.
        Emulator.waitForScreen(Form.class);
        message.commandAction((Command) Emulator.field(message, "okCommand"), null);
        // The join is bounded to five seconds, so a thread that keeps running fails the assert
        // instead of hanging the test.
        navThread.join(5000);
        assertFalse(navThread.isAlive());
    }
}
