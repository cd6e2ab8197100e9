package com.evsator.nav;

import com.evsator.config.AppConfig;
import com.evsator.index.IndexSearcher;
import com.evsator.index.Query;
import com.evsator.index.StringKey;
import com.evsator.tiles.ConfigStore;
import com.evsator.tiles.IntAvlTree;
import com.evsator.tiles.Logger;
import com.evsator.tiles.PagedStream;

import java.io.IOException;
import java.util.Vector;

/**
 * Where a route goes. The recent list in AppConfig.destinations holds at most 10 of them, newest
 * first, as "x,y,profile,name" entries separated by ';'.
 */
public final class Destination {

    /** The indexes under the map folder: city names, and "city/street" keys; ids [id, minX, minY, maxX, maxY]. */
    public static final String CITIES = "cities.idx";
    public static final String STREETS = "streets.idx";
    private static final int MAX_RECENT = 10;

    public String name;
    public int status;
    public int profile = 1;
    private Position position;
    private Position node;

    private Destination() {
    }

    /**
     * Looks the address, "street, city" or "city", up in the indexes; status 3 when found. Mode
     * "foot" routes over paths.
     */
    public Destination(String name, String address, String mode) {
        this.name = name;
        if ("foot".equals(mode)) {
            profile = 0;
        }
        int comma = address.lastIndexOf(',');
        String city = address.substring(comma + 1).trim().toLowerCase();
        int[] ids = lookup(CITIES, city);
        if (ids != null && comma >= 0) {
            ids = lookup(STREETS, city + "/" + address.substring(0, comma).trim().toLowerCase());
        }
        if (ids != null) {
            position = new Position((ids[1] + ids[3]) / 2, (ids[2] + ids[4]) / 2, (byte) 0);
            status = 3;
        }
    }

    public Destination(Area area) {
        name = area.name;
        position = new Position((area.minX + area.maxX) / 2, (area.minY + area.maxY) / 2, (byte) 0);
    }

    public Destination(RouteSpec spec) {
        name = spec.name;
        position = new Position(spec.position);
    }

    public Destination(Waypoint target) {
        name = target.name;
        position = new Position(target);
    }

    /** The road node nearest the destination, or the point itself while no node is found. */
    public final Position getPosition() {
        if (node == null && position != null) {
            node = Locator.nearestNode(position, profile);
        }
        return node != null ? node : position;
    }

    private static PagedStream open(String file) {
        return new PagedStream(ConfigStore.openStream(file + "-0"));
    }

    /** The ids of the key in the index, or null. */
    private static int[] lookup(String index, String key) {
        String file = AppConfig.getMapPath() + index;
        IntAvlTree hits = new IntAvlTree();
        try {
            new IndexSearcher(0).walk(open(file), new StringKey(key), hits, 5, 0, file);
        } catch (IOException e) {
            Logger.log("Index " + file + " : " + e.getMessage());
        }
        return hits.size() > 0 ? (int[]) hits.valueAt(0) : null;
    }

    /**
     * At most max keys of the index that start with the text before its first '*', each part
     * after a '*' following in the key; the hits in results, their keys in keys.
     */
    public static Query search(String index, String text, int max) {
        String file = AppConfig.getMapPath() + index;
        Query query = new Query(open(file));
        query.terms = Query.splitWildcard(text);
        int star = text.indexOf('*');
        try {
            new IndexSearcher(0).search(query.stream, new StringKey(star < 0 ? text : text.substring(0, star)),
                    query, 5, max, 0, file);
            query.stream.close();
        } catch (IOException e) {
            Logger.log("Index " + file + " : " + e.getMessage());
        }
        return query;
    }

    private static String format(Destination d) {
        return d.position.x + "," + d.position.y + "," + d.profile + ","
                + (d.name == null ? "" : d.name.replace(';', ' '));
    }

    public static Destination[] parseList(String text, int max) {
        Vector list = new Vector();
        int start = 0;
        while (start < text.length() && list.size() < max) {
            int end = text.indexOf(';', start);
            if (end < 0) {
                end = text.length();
            }
            try {
                int c1 = text.indexOf(',', start);
                int c2 = text.indexOf(',', c1 + 1);
                int c3 = text.indexOf(',', c2 + 1);
                Destination d = new Destination();
                d.position = new Position(Integer.parseInt(text.substring(start, c1)),
                        Integer.parseInt(text.substring(c1 + 1, c2)), (byte) 0);
                d.profile = Integer.parseInt(text.substring(c2 + 1, c3));
                d.name = text.substring(c3 + 1, end);
                list.addElement(d);
            } catch (RuntimeException damaged) {
                // a damaged entry is left out
            }
            start = end + 1;
        }
        Destination[] out = new Destination[list.size()];
        list.copyInto(out);
        return out;
    }

    /** The entries with a position, in order; null entries are left out. */
    public static String formatList(Destination[] list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null && list[i].position != null) {
                sb.append(sb.length() > 0 ? ";" : "").append(format(list[i]));
            }
        }
        return sb.toString();
    }

    /** Puts the destination first in the recent list, drops its copies and saves the list. */
    public static void addRecent(Destination destination) {
        if (destination == null || destination.position == null) {
            return;
        }
        Destination[] old = parseList(AppConfig.destinations, MAX_RECENT);
        Destination[] list = new Destination[MAX_RECENT];
        list[0] = destination;
        int n = 1;
        for (int i = 0; i < old.length && n < MAX_RECENT; i++) {
            if (!format(old[i]).equals(format(destination))) {
                list[n++] = old[i];
            }
        }
        AppConfig.destinations = formatList(list);
        AppConfig.save();
    }
}
