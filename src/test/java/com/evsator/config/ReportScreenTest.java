/*
 * Drives the report menu labels through the emulator and checks that saved reports become
 * waypoints, both in the GPX file on disk and in the controller's in-memory list. The report
 * helper fills the title field, presses a command on the shown form and waits for the root screen.
 * The text helper flattens waypoints into name/type pairs so that one string comparison covers
 * names, types and order. The pre-existing "old" waypoint stays first and each saved report is
 * appended after it, so file indices follow the save order.
 */
package com.evsator.config;

import static org.junit.Assert.assertEquals;

import com.evsator.nav.Position;
import com.evsator.nav.RouteSpec;
import com.evsator.nav.Waypoint;
import com.evsator.tiles.TileIndex;

import java.io.FileInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import testutil.Emulator;

public class ReportScreenTest {

    /**
     * Waits for the root screen so that the next menu call starts from the main screen and does
     * not race the save still in progress.
     */
    private static void report(Screen screen, String title, String command) throws Exception {
        ((TextField) Emulator.field(screen, "title")).setString(title);
        Flow.press(screen, command, Flow.shown(screen, "form"));
        Flow.until(() -> Emulator.current() == Emulator.nav.getRootScreen());
    }

    /**
     * Joins each waypoint as "name/type " with a trailing space, so an empty array gives "".
     */
    private static String text(Waypoint[] all) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < all.length; i++) {
            sb.append(all[i].name).append('/').append(all[i].type).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void reportLabelsSaveWaypointsOfTheirTypeAndBackSavesNothing() throws Exception {
        Emulator.write("CurrentTraces/wpt.gpx", "<gpx version=\"1.1\"><wpt lat=\"1\" lon=\"2\"><name>old</name></wpt></gpx>");
        // a road near the POI, whose nodes a report at the POI must not snap to
        Emulator.write("Maps/" + TileIndex.keyOf(4400000, 52200000), "n 1 4401000 52201000\nn 2 4402000 52201000\nw 1 1 1 2\n");
        Emulator.start();
        NavController nav = Emulator.nav;
        nav.lastLocation = new Position(4300000, 52100000, (byte) 0);
        // "waypoint" reports at pictureLocation
        nav.pictureLocation = new Position(4350000, 52150000, (byte) 0);
        String[] labels = {"rating", "waypoint", "bug", "camera"};
        for (int i = 0; i < labels.length; i++) {
            report(Flow.menu(labels[i]), "r " + labels[i] + " & co", "saveCommand");
        }
        // Pressing back on a filled bug form must add nothing; the expected string below holds
        // only one bug entry.
        report(Flow.menu("bug"), "dropped", "backCommand");

        // a "...Report" label reports on the POI chosen in its POI flow (here: at its last step)
        Flow.menu("cameraReport");
        // The private step field is forced to 3 by reflection, and routeSpec gets a position;
        // advanceRouteFlow then ends the POI flow and opens the report form for that position.
        Field step = NavController.class.getDeclaredField("stepState");
        step.setAccessible(true);
        step.setInt(nav, 3);
        nav.routeSpec = new RouteSpec();
        nav.routeSpec.position = new Position(4400000, 52200000, (byte) 0);
        nav.advanceRouteFlow();
        report(nav.currentScreen, "poi", "saveCommand");

        // The four labels save types 0, 1, 3 and 4 in turn, and the POI report saved from the
        // cameraReport flow also gets type 4; "old" reads back as type 1.
        String expected = "old/1 r rating & co/0 r waypoint & co/1 r bug & co/3 r camera & co/4 poi/4 ";
        Waypoint[] file = Waypoint.readAll(new FileInputStream(Emulator.file("CurrentTraces/wpt.gpx")), false, null);
        assertEquals(expected, text(file));
        assertEquals(expected, text(nav.waypoints));
        // Index 2 is the waypoint report (index 0 is "old"), placed at pictureLocation's x rather
        // than lastLocation's.
        assertEquals(4350000, file[2].x);
        // Index 5 is the POI report, at routeSpec.position exactly, not at the road nodes near it.
        assertEquals(4400000, file[5].x);
        assertEquals(52200000, file[5].y);

        Screen screen = Flow.menu("waypointnav");
        // Entry 4 of the waypointnav list is the fifth waypoint, showing that the list follows the
        // file order.
        assertEquals("r camera & co", ((List) Flow.shown(screen, "list")).getString(4));
    }
}
