/*
 * Starts the program in the headless emulator, waits until a GpsCallback screen shows, and checks
 * that it is the root screen and that destroyApp ends the navigation thread.
 */
package wt;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;

import com.evsator.gps.GpsCallback;

import org.junit.Test;

import testutil.Emulator;

public class StartTest {

    @Test
    public void startShowsTheRootScreenAndDestroyEndsTheNavigationThread() throws Exception {
        Emulator.start();
        GpsCallback root = (GpsCallback) Emulator.waitForScreen(GpsCallback.class);
        assertSame(root, Emulator.nav.getRootScreen());
        Thread navThread = (Thread) Emulator.field(Emulator.midlet, "thread");
        Emulator.midlet.destroyApp(true);
        // isAlive is read at once with no wait, so the thread must have ended by the time
        // destroyApp returns.
        assertFalse(navThread.isAlive());
    }
}
