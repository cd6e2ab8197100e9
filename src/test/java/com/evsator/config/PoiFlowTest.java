/*
 * Writes POI types, a POI file and one map tile with a single road, then drives the POI flows
 * through PoiScreen, RouteSetupScreen, RouteDetailsScreen and RouteSpecScreen. Menu actions and
 * command presses run on the UI thread through onUi, and shown() waits until the expected screen's
 * form is displayed. The tests check the order of listed POIs by distance, the destination that is
 * set, and the saved POI filter.
 */
package com.evsator.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsator.gps.GpsCallback;
import com.evsator.location.GpsPosition;
import com.evsator.location.GpsReading;
import com.evsator.nav.Destination;
import com.evsator.nav.PoiLoader;
import com.evsator.nav.Position;
import com.evsator.nav.RouteSpec;
import com.evsator.tiles.ConfigStore;
import com.evsator.tiles.TileIndex;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

import testutil.Emulator;

public class PoiFlowTest {

    @BeforeClass
    public static void start() throws Exception {
        // Each type line is id;group;name. Group index 0 is Food (Restaurant, Cafe) and group
        // index 2 is Sleep (Hotel).
        Emulator.write("POI/types.txt", "1;Food;Restaurant\n2;Food;Cafe\n3;Fuel;Petrol station\n4;Sleep;Hotel\n");
        // Lines are type;name;lat;lon plus optional extra fields. The comment line, the CRLF
        // endings, the "north" latitude and the empty line must not produce entries; Broken is
        // never listed below.
        Emulator.write("POI/pois.txt", "# type;name;lat;lon;...\r\n2;Far Cafe;51.2;3.8\r\n"
                + "1;Near Restaurant;51.0596;3.7432;Good food;9-22;Bob;+3291234567;4;http://example.org;me\r\n"
                + "2;Broken;north;3.7\r\n2;Mid Cafe;51.07;3.75\r\n\r\n3;Pump;51.0597;3.7431\r\n"
                + "4;Start Hotel;51.5003;3.8\r\n4;Dest Hotel;51.5003;3.82\r\n");
        // a road east from 51.5N 3.8E, away from the other tests' fixes
        Emulator.write("Maps/" + TileIndex.keyOf(3800000, 51500000),
                "n 1 3800000 51500000\nn 2 3820000 51500000\nw 1 1 1 2\n");
        Emulator.start();
    }

    /**
     * With the fix about 11 m from Far Cafe, the cafe search lists it first and it becomes the
     * destination.
     */
    @Test
    public void aCafeNearestTheFixComesFirstAndBecomesTheDestination() throws Exception {
        NavController nav = Emulator.nav;
        nav.getRootScreen().setTracking(false); // the map stays elsewhere: the fix is the reference
        nav.getRootScreen().onReading(new GpsReading(new GpsPosition((long) (51.1999 * 65536),
                (long) (3.8 * 65536), 0, 0, 0), 0, 0, 0, null, "5"));
        onUi(() -> nav.showMainMenu(0));
        onUi(() -> nav.handleMenuAction("POIcu"));
        // Food is group 0; after noneCommand, choice 1 selects Cafe alone.
        Screen groups = shown(PoiScreen.class);
        ((ChoiceGroup) Emulator.field(groups, "groups")).setSelectedIndex(0, true);
        press(groups, "okCommand");
        Screen setup = shown(RouteSetupScreen.class);
        press(setup, "noneCommand");
        ((ChoiceGroup) Emulator.field(setup, "choice")).setSelectedIndex(1, true);
        press(setup, "okCommand");

        Screen details = shown(RouteDetailsScreen.class);
        ChoiceGroup list = (ChoiceGroup) Emulator.field(details, "list");
        // Only the two valid cafes are listed. Far Cafe is 0.0001 degrees of latitude, about 11 m,
        // from the fix, and Mid Cafe roughly 15 km away, so Far Cafe sorts first.
        assertEquals(2, list.size());
        assertTrue(list.getString(0), list.getString(0).startsWith("Far Cafe 1"));
        assertTrue(list.getString(1), list.getString(1).startsWith("Mid Cafe 1"));
        // The details command opens the spec of the first entry, which is selected by default.
        press(details, "detailCommand");
        Screen spec = shown(RouteSpecScreen.class);
        assertEquals("Far Cafe", ((RouteSpec) Emulator.field(spec, "spec")).name);
        press(spec, "destinationCommand");

        Emulator.waitForScreen(GpsCallback.class);
        Destination destination = (Destination) Emulator.field(nav, "destination");
        assertEquals("Far Cafe", destination.name);
        Position end = (Position) Emulator.field(destination, "position");
        // The destination position is in microdegrees: 3.8 E and 51.2 N.
        assertEquals(3800000, end.x);
        assertEquals(51200000, end.y);
        assertEquals(7, nav.errorCode);
    }

    @Test
    public void poiAtDestinationListsFromTheRouteEndAndReportsFromTheFix() throws Exception {
        NavController nav = Emulator.nav;
        nav.getRootScreen().setTracking(false);
        nav.getRootScreen().onReading(new GpsReading(new GpsPosition((long) (51.4999 * 65536),
                (long) (3.8001 * 65536), 0, 0, 0), 0, 0, 0, null, "5"));
        // Start Hotel, at about 45 m, comes before Dest Hotel, about 1.4 km east.
        ChoiceGroup hotels = hotels("POIcu");
        assertTrue(hotels.getString(0), hotels.getString(0).startsWith("Start Hotel "));
        hotels.setSelectedIndex(1, true);
        // Setting Dest Hotel as destination builds a route along the written road; the test waits
        // until activeRoute exists.
        press(nav.currentScreen, "destinationCommand");
        Flow.until(() -> nav.activeRoute != null);

        hotels = hotels("POIde");
        // Dest Hotel is 0.0003 degrees of latitude, about 33 m, from the road's east node, so its
        // distance has two digits.
        assertTrue(hotels.getString(0), hotels.getString(0).matches("Dest Hotel \\d\\d m"));
        // a report on a POI lists around the fix, whatever the last POI flow was
        hotels = hotels("poiReport");
        assertTrue(hotels.getString(0), hotels.getString(0).startsWith("Start Hotel "));
    }

    /** The hotels from a POI flow's list, the setup step confirmed as a user does, off the UI thread. */
    private static ChoiceGroup hotels(String label) throws Exception {
        // Shows the main menu, starts the flow for the label, picks group 2 (Sleep) and confirms
        // setup without changing the types; returns the details screen's list.
        onUi(() -> Emulator.nav.showMainMenu(0));
        onUi(() -> Emulator.nav.handleMenuAction(label));
        Screen groups = shown(PoiScreen.class);
        ((ChoiceGroup) Emulator.field(groups, "groups")).setSelectedIndex(2, true);
        press(groups, "okCommand");
        Screen setup = shown(RouteSetupScreen.class);
        // This OK is pressed directly from the test thread, not through onUi.
        Flow.press(setup, "okCommand", (Displayable) Emulator.field(setup, "form"));
        return (ChoiceGroup) Emulator.field(shown(RouteDetailsScreen.class), "list");
    }

    @Test
    public void poiDetailsSavesTheChosenTypesAndReloadsThem() throws Exception {
        NavController nav = Emulator.nav;
        onUi(() -> nav.showMainMenu(0));
        onUi(() -> nav.handleMenuAction("poidetails"));
        Screen groups = shown(PoiScreen.class);
        ((ChoiceGroup) Emulator.field(groups, "groups")).setSelectedIndex(0, true);
        press(groups, "okCommand");
        Screen setup = shown(RouteSetupScreen.class);
        press(setup, "noneCommand");
        ((ChoiceGroup) Emulator.field(setup, "choice")).setSelectedIndex(0, true);
        press(setup, "okCommand");

        Emulator.waitForScreen(GpsCallback.class);
        assertEquals(0, AppConfig.poiType);
        assertTrue(ConfigStore.readSettings().indexOf("\npoiFilter=1\n") >= 0);
        assertEquals(1, nav.poiLoader.store.pois.size());
        assertEquals("Near Restaurant", ((RouteSpec) nav.poiLoader.store.pois.elementAt(0)).name);
        // no type chosen stands for the whole group
        assertEquals("Pump", ((RouteSpec) PoiLoader.read(1, "").pois.elementAt(0)).name);
    }

    /**
     * Runs the action on the MIDlet's UI thread through callSerially and waits up to ten seconds.
     * A Throwable thrown there is carried back and rethrown as an AssertionError on the test
     * thread.
     */
    private static void onUi(Runnable action) throws Exception {
        // A one-element array lets the lambda hand the error back.
        Throwable[] error = {null};
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(Emulator.midlet).callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                error[0] = t;
            } finally {
                done.countDown();
            }
        });
        // A timeout fails here rather than leaving the test waiting.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
    }

    /**
     * Reads the command and the screen's form before switching threads, then presses it on the UI
     * thread with the form as source.
     */
    private static void press(Screen screen, String command) throws Exception {
        Command c = (Command) Emulator.field(screen, command);
        Displayable form = (Displayable) Emulator.field(screen, "form");
        onUi(() -> ((CommandListener) screen).commandAction(c, form));
    }

    /** Waits until the flow's screen of that class shows its form. */
    private static Screen shown(Class type) throws Exception {
        // Polls every 20 ms, up to 500 times (about ten seconds).
        for (int i = 0; i < 500; i++) {
            Screen s = Emulator.nav.currentScreen;
            // Both checks are needed: currentScreen can change before the display shows that
            // screen's form.
            if (type.isInstance(s) && Emulator.field(s, "form") == Emulator.current()) {
                return s;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getName() + " shown; the display shows " + Emulator.current());
    }
}
