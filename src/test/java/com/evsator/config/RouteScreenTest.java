/*
 * Covers the city-then-street search screens, the start of a route to the chosen street, and the
 * recent-destination list, plus a POI search centred on a city. One index of four cities and three
 * streets is written before all tests, and the emulator is started once, so both tests share one
 * controller. The type helper fills the name field and presses Ok, returns the hits and can pick
 * one. The await helper polls the controller until a screen of the wanted type shows its form.
 */
package com.evsator.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsator.routing.CalcProgress;
import com.evsator.tiles.ConfigStore;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import testutil.Emulator;
import testutil.IndexFiles;

public class RouteScreenTest {

    /** Types the text and Ok: the hits shown; pick >= 0 then takes that one. */
    static String type(RouteScreen scr, String text, int pick) throws Exception {
        ((TextField) Emulator.field(scr, "nameField")).setString(text);
        Command ok = (Command) Emulator.field(scr, "okCommand");
        // The first Ok runs the search and fills hitChoice; the second Ok, after a row is
        // selected, confirms that row.
        scr.commandAction(ok, null);
        ChoiceGroup hits = (ChoiceGroup) Emulator.field(scr, "hitChoice");
        String s = "";
        // Hits are joined with trailing spaces; no hits gives "".
        for (int i = 0; i < hits.size(); i++) {
            s += hits.getString(i) + " ";
        }
        if (pick >= 0) {
            hits.setSelectedIndex(pick, true);
            scr.commandAction(ok, null);
        }
        return s;
    }

    /** Waits until the flow's current screen is of the type and shows its form; returns it. */
    static Object await(Class type) throws Exception {
        // Polls 500 times at 20 ms, about 10 s, then fails with the type as message.
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            Object scr = Emulator.nav.currentScreen;
            // For a RouteCalcScreen, the form to look for is the one of its nested streets screen,
            // since that is what is displayed.
            if (type.isInstance(scr) && Emulator.current() == Emulator.field(
                    scr instanceof RouteCalcScreen ? Emulator.field(scr, "streets") : scr, "form")) {
                return scr;
            }
        }
        throw new AssertionError(type);
    }

    @BeforeClass
    public static void start() throws Exception {
        // Each entry is a name and five ints; the last four act as a box whose midpoint becomes
        // the position, for example kouter's 44,44,46,48 gives 45,46.
        IndexFiles.write("Maps/cities.idx", new String[] {"brugge", "genk", "gent", "gentbrugge"},
            new int[][] {{1, 0, 0, 2, 2}, {2, 10, 10, 20, 20}, {3, 30, 30, 50, 50}, {4, 40, 40, 42, 42}}, 1);
        IndexFiles.write("Maps/streets.idx", new String[] {"genk/markt", "gent/korenmarkt", "gent/kouter"},
            new int[][] {{1, 11, 11, 13, 13}, {2, 31, 31, 33, 33}, {3, 44, 44, 46, 48}}, 2);
        Emulator.start();
    }

    @Test
    public void cityAndStreetStartTheRouteAndTheRecentListKeepsIt() throws Exception {
        NavController nav = Emulator.nav;
        nav.showMainMenu(0);
        nav.handleMenuAction("navigate_to");
        RouteScreen city = (RouteScreen) await(RouteScreen.class);
        // A lone blank finds nothing.
        assertEquals("", type(city, " ", -1));
        // Upper-case input still matches, and the star takes any rest, so brugge is left out but
        // gentbrugge is found.
        assertEquals("genk gent gentbrugge ", type(city, "Gen*", -1));
        // A pattern only has to match a prefix of the name, so gen*t also finds gentbrugge; pick 0
        // chooses gent.
        assertEquals("gent gentbrugge ", type(city, "gen*t", 0));

        RouteScreen street = (RouteScreen) Emulator.field(await(RouteCalcScreen.class), "streets");
        // Only gent's streets are offered, not genk/markt; pick 1 chooses kouter.
        assertEquals("korenmarkt kouter ", type(street, "k*", 1));
        assertEquals(45, nav.routeEndpoint.x);
        assertEquals(46, nav.routeEndpoint.y);
        // These are the same code 7 and state 4 that RouteTest reads as a calculation with no fix.
        assertEquals(7, nav.errorCode);
        assertEquals(4, CalcProgress.getInstance().getState());
        // The saved recent entry keeps the endpoint 45,46 and the label "kouter, gent".
        assertEquals("45,46,1,kouter, gent", AppConfig.destinations);

        nav.showMainMenu(0);
        nav.handleMenuAction("recent");
        DestinationListScreen list = (DestinationListScreen) await(DestinationListScreen.class);
        ChoiceGroup rows = (ChoiceGroup) Emulator.field(list, "destinationChoice");
        assertEquals("kouter, gent", rows.getString(0));
        // Deleting the only row empties the list; selecting afterwards finds no row.
        list.commandAction((Command) Emulator.field(list, "deleteCommand"), null);
        assertEquals(0, rows.size());
        list.commandAction((Command) Emulator.field(list, "selectCommand"), null); // no row: nothing chosen
        assertNull(list.selectedDestination);
        // The settings file now holds an empty destinations line.
        assertTrue(ConfigStore.readSettings().indexOf("\ndestinations=\n") >= 0);
    }

    @Test
    public void poiCityCentresThePoiSearch() throws Exception {
        Emulator.nav.showMainMenu(0);
        Emulator.nav.handleMenuAction("POIci");
        RouteScreen city = (RouteScreen) await(RouteScreen.class);
        // Picking genk centres the POI search on the midpoint of its box 10..20, which is 15, and
        // then opens the POI screen.
        assertEquals("genk ", type(city, "genk", 0));
        assertEquals(15, Emulator.nav.pointStore.center.x);
        assertTrue(Emulator.nav.currentScreen instanceof PoiScreen);
    }
}
