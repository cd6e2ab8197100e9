/*
 * Builds a small road graph over two tiles and runs route calculations on it. Fixes are fed to the
 * root screen, destinations are set as small areas around grid points, and routeTo polls
 * CalcProgress until it reports state 0 or 4. All tests share one controller and the map written
 * in start; each pauses the controller and sets its own fix. Checks cover the chosen nodes, the
 * turns, the shrinking times and distances, and failure codes that still leave the next
 * calculation able to run.
 */
package com.evsator.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsator.config.NavController;
import com.evsator.location.GpsPosition;
import com.evsator.location.GpsReading;
import com.evsator.nav.Area;
import com.evsator.nav.Destination;
import com.evsator.nav.LocationInfo;
import com.evsator.nav.Position;
import com.evsator.nav.Section;
import com.evsator.tiles.TileIndex;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import testutil.Emulator;

/**
 * A road map over two tiles: main road 1-2-3-4 (class 1) eastwards, streets 3-6-10 and 6-7
 * (class 3) northwards and eastwards, a footpath 1-7 and a road 8-9 joined to nothing. Nodes 4
 * and 7 lie in the eastern tile. Grid steps are 0.01 degree, about 700 m east and 1113 m north.
 */
public class RouteTest {

    /**
     * X and Y are in millionths of a degree; D is one grid step of 0.01 degree.
     */
    static final int X = 3770000, Y = 51050000, D = 10000;
    static NavController nav;
    static CalcProgress cp = CalcProgress.getInstance();

    static String n(int id, int i, int j) {
        return "n " + id + " " + (X + i * D) + " " + (Y + j * D) + "\n";
    }

    @BeforeClass
    public static void start() throws Exception {
        String east = n(1, 0, 0) + n(2, 1, 0) + n(3, 2, 0) + n(4, 3, 0) + n(6, 2, 1) + n(7, 3, 1)
                + "w 1 1 1 2 3 4\nw 1 3 6 7\nw 0 5 1 7\n";
        Emulator.write("Maps/" + TileIndex.keyOf(X, Y), east + n(10, 2, 2) + n(8, -2, 4)
                + n(9, -1, 4) + "w 1 3 3 6 10\nw 1 3 8 9\n");
        // The tile holding nodes 4 and 7 gets the eastern part too, so they can be read from their
        // own tile.
        Emulator.write("Maps/" + TileIndex.keyOf(X + 3 * D, Y), east);
        Emulator.start();
        nav = Emulator.nav;
    }

    static void fix(int x, int y) {
        // Converts millionths of a degree to 16.16 fixed-point degrees: (y << 16) / 1000000.
        nav.getRootScreen().onReading(new GpsReading(new GpsPosition(((long) y << 16) / 1000000,
                ((long) x << 16) / 1000000, 0, 0, 0), 0, 0, 0, null, "5"));
    }

    static void routeTo(int i, int j) throws Exception {
        Field f = NavController.class.getDeclaredField("destination");
        f.setAccessible(true);
        int x = X + i * D, y = Y + j * D;
        // The private destination field is set by reflection to an area of ±300 around the grid
        // point.
        f.set(nav, new Destination(new Area(x - 300, y - 300, x + 300, y + 300)));
        nav.startRouteCalculation();
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for state 0 (a route found) or 4 (ended without one).
        while (cp.getState() != 0 && cp.getState() != 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aRouteComesBackWithShrinkingFiguresAlongTheRoads() throws Exception {
        nav.pause();
        routeTo(3, 1);
        // No fix has been given yet.
        assertEquals("no fix", 7, nav.errorCode);
        assertEquals(4, cp.getState());

        // 100 east and 40 south of node 1 lies by the main road, so the origin is on a class 1
        // way.
        fix(X + 100, Y - 40);
        assertEquals(1, nav.origin.segment.wayType);
        routeTo(3, 1);
        assertEquals(0, cp.getState());
        String ids = "";
        int time = Integer.MAX_VALUE, dist = Integer.MAX_VALUE, turns = 0;
        for (RouteNode r = nav.activeRoute; r != null; r = r.next) {
            ids += r.id;
            Instruction inst = r.getInstruction(nav.routeMap);
            // Time strictly shrinks along the route, down to 0 at the last node.
            assertTrue(inst.time < time || r.next == null && inst.time == 0);
            assertTrue(inst.distance < dist);
            time = inst.time;
            dist = inst.distance;
            // Each node adds type+1 as a decimal digit; nodes 1 and 2 add 0, so 0,0,2,3,1 gives
            // 231.
            turns = turns * 10 + inst.type + 1;
        }
        assertEquals("roads only, not the footpath", "12367", ids);
        assertEquals("left at 3, right at 6, arrive at 7", 231, turns);
        Instruction first = nav.activeRoute.getInstruction(nav.routeMap);
        assertEquals(50 + 67 + 42, first.time, 4);
        // 3213 m is about 1400 east, plus 1113 north, plus 700 east.
        assertEquals(3213, first.distance, 40);

        // The fix is about 7 m east of node 1, so 3213 − 7 gives about 3206; the next action at
        // node 3 is about 1400 − 7.
        assertEquals(3206, nav.distanceLeft, 20);
        assertEquals(1393, nav.actionDistance, 20);
        assertEquals("1", nav.getAttributeValue("{actiontype}"));
        assertNotNull(nav.getAttributeValue("{destdist}"));
        long time1 = nav.timeLeft;

        fix(X + 2 * D + 30, Y + D / 2);
        // Halfway from 3 to 6 leaves half of 1113, about 556, plus the 700 m to 7.
        assertEquals(556 + 700, nav.distanceLeft, 20);
        assertEquals(556, nav.actionDistance, 20);
        assertTrue(nav.timeLeft < time1 && nav.timeLeft > 50);
        assertEquals("2", nav.getAttributeValue("{actiontype}"));

        nav.clearRoute();
        assertEquals(0, nav.distanceLeft);

        // 100 grid steps north is far outside the map.
        fix(X, Y + 100 * D); // 100 km off the road map: no route from the old place
        routeTo(3, 1);
        assertEquals(7, nav.errorCode);
    }

    @Test
    public void failuresLeaveTheCalculationReadyForTheNextOne() throws Exception {
        nav.pause();
        LocationInfo nowhere = new LocationInfo();
        nowhere.segment = new Section();
        nowhere.segment.tileKey = TileIndex.keyOf(0, 0);
        nowhere.pathPosition = nowhere.roadPosition = new Position(0, 0, (byte) 0);
        // An origin on tile 0,0 with no start node makes the calculation fail with code 10.
        nav.origin = nowhere;
        nav.startNodeId = Long.MIN_VALUE;
        routeTo(3, 1);
        assertEquals("no start node", 10, nav.errorCode);

        fix(X + 100, Y - 40);
        int failed = com.evsator.config.AppConfig.failedRecalcCount;
        // Grid point −1,4 is node 9, on road 8-9 joined to nothing, so no route exists.
        routeTo(-1, 4);
        assertEquals(4, cp.getState());
        assertEquals(CalcProgress.ERROR_NO_ROUTE, nav.errorCode);
        assertNull(nav.activeRoute);
        // Asking for the same destination again counts as one more failed recalculation.
        routeTo(-1, 4);
        assertEquals("the same destination again is a recalculation", failed + 1,
                com.evsator.config.AppConfig.failedRecalcCount);

        // A fix near node 6 but north of it starts the route at 6 and runs it to 10.
        fix(X + 2 * D - 40, Y + D + 300);
        routeTo(2, 2);
        assertEquals(0, cp.getState());
        assertEquals("the start follows the fix", 6, nav.activeRoute.id);
        assertEquals(10, nav.activeRoute.getEndPosition().getId());
    }

    @Test
    public void shortStepsAddUpToTheRouteTime() throws Exception {
        nav.pause();
        // 36 nodes 286 units apart make 35 steps of about 20 m, 700 m in all; at 100 km/h that is
        // about 25 s.
        String tile = "", way = "w 1 1";
        for (int k = 0; k <= 35; k++) {
            tile += "n " + (100 + k) + " " + (X + k * 286) + " " + (Y + 20 * D) + "\n";
            way += " " + (100 + k);
        }
        Emulator.write("Maps/" + TileIndex.keyOf(X, Y + 20 * D), tile + way + "\n");
        fix(X + 5, Y + 20 * D - 10);
        routeTo(1, 20);
        assertEquals(0, cp.getState());
        assertEquals("35 steps of 20 m at 100 km/h", 25, nav.activeRoute.getInstruction(nav.routeMap).time, 2);
    }
}
