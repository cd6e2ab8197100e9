/*
 * Looks up an address through the city and street indexes and checks what a Destination built from
 * a city name holds. It also checks that the recent list keeps ten entries, newest first, with no
 * duplicates.
 */
package com.evsator.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsator.config.AppConfig;

import org.junit.Test;

import testutil.Emulator;
import testutil.IndexFiles;

public class DestinationTest {

    @Test
    public void anAddressIsLookedUpAndTheRecentListKeepsTenWithoutCopies() throws Exception {
        IndexFiles.write("Maps/cities.idx", new String[] {"genk", "gent"},
            new int[][] {{1, 0, 0, 10, 10}, {2, 20, 20, 40, 40}}, 1);
        IndexFiles.write("Maps/streets.idx", new String[] {"genk/markt", "gent/kouter"},
            new int[][] {{1, 2, 2, 4, 4}, {2, 30, 30, 32, 34}}, 1);
        Emulator.start();
        // "Kouter, Gent" finds gent/kouter, and the midpoint of its box 30,30,32,34 gives 31,32.
        assertTrue(Emulator.nav.setDestination("Home", "Kouter, Gent", "car"));
        assertEquals("31,32,1,Home", AppConfig.destinations);
        // Genk has no kouter, so the lookup fails.
        assertFalse(Emulator.nav.setDestination("Nowhere", "Kouter, Genk", "foot"));
        // The leading blank and the case differ, yet genk is found; its box 0..10 gives x 5.
        Destination city = new Destination("Genk", " genk", "foot");
        assertEquals(3, city.status);
        assertEquals(0, city.profile);
        assertEquals(5, city.getPosition().x);

        // Eleven entries w0 to w10 are added; only ten are kept, so w0 drops out.
        for (int i = 0; i < 11; i++) {
            Destination.addRecent(new Destination(new Waypoint(i, i, "w" + i)));
        }
        // Adding w5 again moves it to the front rather than adding a copy.
        Destination.addRecent(new Destination(new Waypoint(5, 5, "w5")));
        Destination[] list = Destination.parseList(AppConfig.destinations, 20);
        String names = "";
        for (int i = 0; i < list.length; i++) {
            names += list[i].name + " ";
        }
        assertEquals("w5 w10 w9 w8 w7 w6 w4 w3 w2 w1 ", names);
    }
}
