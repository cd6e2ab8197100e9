/*
 * Loads waypoints from wpt.gpx at start and from a file picked in the file browser. For each, it
 * checks that choosing a waypoint in waypointnav and pressing Go starts a route to it. The gpx
 * helper wraps a body in a namespaced GPX root. The goTo helper drives the list and the result
 * screen, then checks the endpoint and the controller's destination name.
 */
package com.evsator.config;

import static org.junit.Assert.assertEquals;

import com.evsator.nav.Position;

import javax.microedition.lcdui.List;

import org.junit.Test;

import testutil.Emulator;

public class WaypointScreenTest {

    private static String gpx(String body) {
        return "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\">" + body + "</gpx>";
    }

    @Test
    public void waypointsOfWptGpxAndOfAPickedFileBecomeTheDestination() throws Exception {
        Emulator.write("CurrentTraces/wpt.gpx", gpx("<wpt lat=\"52.1\" lon=\"4.3\"><name>Home</name></wpt>"
                + "<wpt lat=\"-33.5\" lon=\"-70.25\"><name>Office</name><type>bug</type></wpt>"));
        Emulator.write("Trips/other.gpx", gpx("<metadata><name>not a point</name></metadata>"
                + "<wpt lat=\"51.000001\" lon=\"3.5\"><name>Beach</name></wpt>"));
        Emulator.start();
        NavController nav = Emulator.nav;
        assertEquals(2, nav.waypoints.length);
        // Office's type bug becomes 3, the same number a bug report saves.
        assertEquals(3, nav.waypoints[1].type);

        // Coordinates are in millionths of a degree, so -33.5 becomes -33500000.
        goTo("Office", -33500000, -70250000);

        Screen files = Flow.menu("file");
        List list = (List) Flow.shown(files, "list");
        Flow.pick(files, list, "Trips/");
        Flow.pick(files, list, "other.gpx");
        Flow.until(() -> Emulator.current() == nav.getRootScreen());
        // Loading other.gpx replaces the list, and the name inside metadata does not count as a
        // waypoint.
        assertEquals(1, nav.waypoints.length);
        // 51.000001 gives 51000001, so all six decimals are kept.
        goTo("Beach", 51000001, 3500000);
    }

    /** waypointnav, the waypoint, "Go to": the calculation starts towards it. */
    private static void goTo(String name, int lat, int lon) throws Exception {
        NavController nav = Emulator.nav;
        // Reset so that the 7 checked below comes from this Go press.
        nav.errorCode = 0;
        Screen screen = Flow.menu("waypointnav");
        Flow.pick(screen, (List) Flow.shown(screen, "list"), name);
        Screen result = nav.currentScreen;
        Flow.press(result, "goCommand", Flow.shown(result, "form"));
        assertEquals(7, nav.errorCode);
        Position end = nav.routeEndpoint;
        // y holds latitude and x holds longitude.
        assertEquals(lat, end.y);
        assertEquals(lon, end.x);
        assertEquals(name, Emulator.field(Emulator.field(nav, "destination"), "name"));
    }
}
