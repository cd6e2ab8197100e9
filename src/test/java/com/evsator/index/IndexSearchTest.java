/*
 * Checks prefix and wildcard search over a city index written with fan-outs 1 to 4. The hits for
 * each prefix are compared with a plain startsWith filter over the sorted names. It then searches
 * a 600-name index large enough to span more than one read buffer. The hits helper runs
 * Destination.search and maps each result key back to its name, in result order.
 */
package com.evsator.index;

import static org.junit.Assert.assertEquals;

import com.evsator.nav.Destination;

import org.junit.Test;

import testutil.Emulator;
import testutil.IndexFiles;

public class IndexSearchTest {

    /**
     * The names are sorted, so the expected string built by scanning this array comes out in the
     * same order as the hits.
     */
    static final String[] CITIES = {"aalst", "antwerpen", "brugge", "geel", "genk", "gent", "gentbrugge",
        "genval", "geraardsbergen", "hasselt", "leuven", "mechelen", "namen", "oostende"};

    static String hits(String typed, int max) {
        Query q = Destination.search(Destination.CITIES, typed, max);
        String s = "";
        for (int i = 0; i < q.results.size(); i++) {
            s += q.keys.get(new Integer(q.results.keyAt(i))) + " ";
        }
        return s;
    }

    @Test
    public void prefixAndWildcardsFindEveryMatchAcrossChildPagesAndSegments() throws Exception {
        Emulator.start();
        int[][] ids = new int[CITIES.length][];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new int[] {i, i, i, i, i};
        }
        // "" matches every city, "z" matches none, and "mechelen" is a whole name.
        String[] prefixes = {"", "a", "g", "ge", "gen", "gent", "genv", "h", "o", "z", "mechelen"};
        // Each fan-out lays the index pages out differently, yet the results must stay the same.
        for (int fan = 1; fan <= 4; fan++) {
            IndexFiles.write("Maps/cities.idx", CITIES, ids, fan);
            for (int p = 0; p < prefixes.length; p++) {
                String want = "";
                for (int i = 0; i < CITIES.length; i++) {
                    want += CITIES[i].startsWith(prefixes[p]) ? CITIES[i] + " " : "";
                }
                assertEquals("fan " + fan + " '" + prefixes[p] + "'", want, hits(prefixes[p], 50));
            }
            assertEquals("gentbrugge ", hits("ge*br*", 50));
            // A double star behaves like one star; a leading star lets the match start anywhere in
            // the name.
            assertEquals("genk ", hits("gen**k", 50));
            assertEquals("gentbrugge ", hits("*nt*br", 50));
            // "g" matches six cities, but max 2 caps the results at two.
            assertEquals(2, Destination.search(Destination.CITIES, "g", 2).results.size());
        }
        // an index larger than a read buffer: a parent page goes on after its child changed segment
        String[] many = new String[600];
        int[][] manyIds = new int[many.length][];
        for (int i = 0; i < many.length; i++) {
            // c1000 to c1599 all have the same length, so they stay sorted.
            many[i] = "c" + (1000 + i);
            manyIds[i] = new int[] {i, i, i, i, i};
        }
        IndexFiles.write("Maps/cities.idx", many, manyIds, 4);
        assertEquals(600, Destination.search(Destination.CITIES, "c", 1000).results.size());
    }
}
