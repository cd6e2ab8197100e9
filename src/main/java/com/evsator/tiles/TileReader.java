package com.evsator.tiles;

import com.evsator.config.RouteInstructionBuilder;
import com.evsator.nav.Position;
import com.evsator.nav.Section;

import java.io.InputStream;
import java.util.Vector;

/**
 * Reads road map tiles: one text file a tile under the map path, named by TileIndex.keyOf, with
 * lines "n id x y" (a node, microdegrees) and "w type class id id ..." (a way). A tile lists every
 * way through its nodes and every node those ways name. Read tiles stay cached until clear().
 */
public final class TileReader {

    private static IntAvlTree tiles = new IntAvlTree();
    private static LongTree nodes = new LongTree();
    private static LongTree links = new LongTree();

    /** Drops every read tile, so the next use reads the files again. */
    public static synchronized void clear() {
        tiles = new IntAvlTree();
        nodes = new LongTree();
        links = new LongTree();
    }

    /** The ways (Sections) of a tile, empty when it has no file. */
    public static synchronized Vector ways(String mapPath, int key) {
        Vector ways = (Vector) tiles.get(key);
        if (ways == null) {
            ways = read(mapPath, key);
            tiles.insert(key, ways);
        }
        return ways;
    }

    /** The ways through a node, read from the node's own tile. */
    public static synchronized Vector links(String mapPath, Position node) {
        ways(mapPath, TileIndex.keyOf(node.x, node.y));
        return (Vector) links.lookup(node.id);
    }

    /** A node of a tile read so far, or null. */
    public static synchronized Position node(long id) {
        return (Position) nodes.lookup(id);
    }

    private static Vector read(String mapPath, int key) {
        Vector ways = new Vector();
        InputStream in = ConfigStore.openStream(mapPath + key);
        if (in == null) {
            return ways;
        }
        StringBuffer text = new StringBuffer();
        try {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                for (int i = 0; i < n; i++) {
                    text.append((char) buf[i]);
                }
            }
            in.close();
        } catch (Exception e) {
            Logger.log("Road map tile " + key + " unreadable: " + e.getMessage());
        }
        String all = text.toString();
        LongTree local = new LongTree();
        Vector words = new Vector();
        int start = 0;
        int len = all.length();
        while (start < len) {
            int end = start;
            while (end < len && all.charAt(end) != '\n') {
                end++;
            }
            words.removeAllElements();
            for (int i = start; i < end; i++) {
                if (all.charAt(i) > ' ' && (i == start || all.charAt(i - 1) <= ' ')) {
                    int j = i;
                    while (j < end && all.charAt(j) > ' ') {
                        j++;
                    }
                    words.addElement(all.substring(i, j));
                }
            }
            start = end + 1;
            try {
                if (words.size() == 4 && words.elementAt(0).equals("n")) {
                    Position p = new Position(Integer.parseInt((String) words.elementAt(2)),
                            Integer.parseInt((String) words.elementAt(3)), (byte) 0);
                    p.id = Long.parseLong((String) words.elementAt(1));
                    Position known = (Position) nodes.lookup(p.id);
                    local.add(p.id, known != null ? known : p);
                    if (known == null && TileIndex.keyOf(p.x, p.y) == key) {
                        nodes.add(p.id, p);
                    }
                } else if (words.size() > 4 && words.elementAt(0).equals("w")) {
                    ways.addElement(way(key, words, local));
                }
            } catch (RuntimeException bad) {
                Logger.log("Road map tile " + key + ": bad line skipped");
            }
        }
        return ways;
    }

    private static Section way(int key, Vector words, LongTree local) {
        Section s = new Section();
        s.tileKey = key;
        s.wayType = Byte.parseByte((String) words.elementAt(1));
        s.roadClass = Byte.parseByte((String) words.elementAt(2));
        s.nodes = new Position[words.size() - 3];
        for (int i = 0; i < s.nodes.length; i++) {
            s.nodes[i] = (Position) local.lookup(Long.parseLong((String) words.elementAt(i + 3)));
            if (s.nodes[i] == null) {
                throw new IllegalArgumentException();
            }
        }
        for (int i = 0; i < s.nodes.length; i++) {
            Position p = s.nodes[i];
            if (TileIndex.keyOf(p.x, p.y) == key) {
                Vector v = (Vector) links.lookup(p.id);
                if (v == null) {
                    v = new Vector();
                    links.add(p.id, v);
                }
                if (!v.contains(s)) {
                    v.addElement(s);
                }
            }
        }
        return s;
    }

    /**
     * Hands the ways of the needed tiles whose way type lies from minType to maxType to the
     * builder, one at a time through section.
     */
    public final void reloadTree(Section section, String mapPath, IntAvlTree neededTiles,
            int minType, int maxType, RouteInstructionBuilder builder) {
        for (int t = 0; t < neededTiles.size(); t++) {
            Vector ways = ways(mapPath, neededTiles.keyAt(t));
            for (int i = 0; i < ways.size(); i++) {
                Section s = (Section) ways.elementAt(i);
                if (s.wayType >= minType && s.wayType <= maxType) {
                    section.tileKey = s.tileKey;
                    section.wayType = s.wayType;
                    section.roadClass = s.roadClass;
                    section.nodes = s.nodes;
                    builder.add(section);
                }
            }
        }
    }
}
