/*
 * Finds a route for one start and end node pair and reports progress and outcome through a
 * synchronized state and percent. Callers set up a calculation with prepare, then call run. run
 * calls search, retries once after running out of memory, then sets state 2 and hands the route to
 * the NavController, or sets state 4 with an errorCode. search runs A* from the end node towards
 * the start, expanding nodes with the ways that TileReader returns and keeping candidates in a
 * binary min-heap held in two parallel arrays.
 */
package com.evsator.routing;

import com.evsator.config.AppConfig;
import com.evsator.config.NavController;
import com.evsator.gps.GpsCallback;
import com.evsator.nav.Position;
import com.evsator.nav.Section;
import com.evsator.tiles.LongTree;
import com.evsator.tiles.TileReader;

import java.util.Vector;

/**
 * The route calculation. States: 0 ready, 1 calculating, 2 done, 4 failed, 5 applying. run() finds
 * the shortest route (A*, in metres) from the destination back to the start over the ways of the
 * profile, reading tiles as it reaches them, so each node's cost is its distance to the end.
 */
public final class CalcProgress implements Runnable {

    /** errorCode when no route joins start and destination. */
    public static final int ERROR_NO_ROUTE = 11;
    /** errorCode when the calculation ran out of memory twice. */
    public static final int ERROR_MEMORY = 12;

    /**
     * The single instance's fields carry one calculation from prepare to run, so calculations must
     * not overlap.
     */
    private static final CalcProgress instance = new CalcProgress();

    public RouteNode result;
    private int state = 0;
    private int percent = 0;
    private NavController nav;
    private GpsCallback gps;
    private long startId;
    /**
     * No end node yet, so the first prepare is never a recalculation.
     */
    private long endId = Long.MIN_VALUE;
    private Position start;
    private Position end;
    private int profile;
    private boolean recalc;

    /**
     * Heap slot i has children 2i+1 and 2i+2. Each key is a node's metres from the end plus its
     * straight distance to the start.
     */
    private int[] heapKeys = new int[64];
    private RouteNode[] heapNodes = new RouteNode[64];
    private int heapSize;

    private CalcProgress() {
    }

    public static CalcProgress getInstance() {
        return instance;
    }

    public final synchronized int getState() {
        return state;
    }

    public final synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Compare-and-set: the state changes only if it still equals from, and callers learn from the
     * result whether they won.
     */
    public final synchronized boolean transition(int from, int to) {
        if (state != from) {
            return false;
        }
        state = to;
        return true;
    }

    public final synchronized int getPercent() {
        return percent;
    }

    /** A calculation towards the same end node as the one before counts as a recalculation. */
    public final void prepare(NavController nav, GpsCallback gps, long startNodeId, long endNodeId,
            int profile) {
        this.nav = nav;
        this.gps = gps;
        this.profile = profile;
        // Ending twice at node 42 counts the second call as a recalculation, and that is counted
        // in run.
        recalc = endNodeId == endId && endNodeId != Long.MIN_VALUE;
        startId = startNodeId;
        endId = endNodeId;
        start = TileReader.node(startNodeId);
        end = TileReader.node(endNodeId);
    }

    public final void run() {
        result = null;
        percent = 0;
        if (recalc) {
            AppConfig.recalcCount++;
        }
        int error = ERROR_NO_ROUTE;
        // With a missing start or end the loop never runs and the error stays ERROR_NO_ROUTE. An
        // OutOfMemoryError frees the heap and tile cache and tries once more, while a
        // RuntimeException stops at once.
        for (int attempt = 0; attempt < 2 && start != null && end != null; attempt++) {
            try {
                result = search(AppConfig.getMapPath());
                break;
            } catch (OutOfMemoryError e) {
                heapNodes = new RouteNode[64];
                heapKeys = new int[64];
                TileReader.clear();
                System.gc();
                error = ERROR_MEMORY;
                // Only the first out-of-memory failure counts as a restart.
                if (attempt == 0) {
                    AppConfig.calcOutOfMemoryRestarts++;
                }
            } catch (RuntimeException e) {
                System.out.println("Route calculation failed: " + e);
                break;
            }
        }
        // Drops the heap's references to route nodes once the search is over.
        heapNodes = new RouteNode[64];
        heapSize = 0;
        // the next calculation looks its start node up again, from the position of that time
        nav.startNodeId = Long.MIN_VALUE;
        if (result == null) {
            if (recalc) {
                AppConfig.failedRecalcCount++;
            }
            nav.errorCode = error;
            setState(4);
        } else {
            setState(2);
            nav.applyCalculatedRoute();
        }
        if (gps != null) {
            gps.refresh();
        }
    }

    /**
     * found holds the best node seen per id and done the settled ids. A node can sit in the heap
     * several times, and stale copies are skipped when popped.
     */
    private RouteNode search(String mapPath) {
        LongTree found = new LongTree();
        LongTree done = new LongTree();
        heapSize = 0;
        RouteNode first = new RouteNode(end);
        found.add(endId, first);
        int total = end.distanceTo(start);
        push(first, total);
        while (heapSize > 0) {
            RouteNode n = pop();
            if (done.contains(n.id)) {
                continue;
            }
            done.add(n.id, n);
            // The start node's next chain leads to the end, so it is the whole route.
            if (n.id == startId) {
                return n;
            }
            int left = n.at.distanceTo(start);
            // Progress follows the nearest approach to the start. With total 10000 and left 2500,
            // percent becomes 75; it only rises and stops at 99.
            if (total > 0 && 100 - left * 100 / total > percent) {
                synchronized (this) {
                    percent = Math.min(99, 100 - left * 100 / total);
                }
            }
            Vector ways = TileReader.links(mapPath, n.at);
            for (int w = 0; ways != null && w < ways.size(); w++) {
                Section way = (Section) ways.elementAt(w);
                if (!way.allows(profile)) {
                    continue;
                }
                // A node met more than once in a way gets the neighbours of each occurrence.
                for (int i = 0; i < way.nodes.length; i++) {
                    if (way.nodes[i].id == n.id) {
                        reach(way, i - 1, n, found, done);
                        reach(way, i + 1, n, found, done);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Relaxes one neighbour, out of range or already settled ones excepted. With from.cost 300 and
     * a 50 m step, a node held at 400 drops to 350, while one already at 350 or less stays as it
     * is.
     */
    private void reach(Section way, int i, RouteNode from, LongTree found, LongTree done) {
        if (i < 0 || i >= way.nodes.length || done.contains(way.nodes[i].id)) {
            return;
        }
        Position p = way.nodes[i];
        int cost = from.cost + p.distanceTo(from.at);
        RouteNode m = (RouteNode) found.lookup(p.id);
        if (m == null) {
            m = new RouteNode(p);
            found.add(p.id, m);
        } else if (cost >= m.cost) {
            return;
        }
        m.cost = cost;
        // next points back towards the end, building the route from start to end as the search
        // works backwards.
        m.next = from;
        m.roadClass = way.roadClass;
        push(m, cost + p.distanceTo(start));
    }

    private void push(RouteNode n, int key) {
        // A full heap doubles both arrays, keeping its entries in place.
        if (heapSize == heapKeys.length) {
            int[] k = new int[heapSize * 2];
            RouteNode[] v = new RouteNode[heapSize * 2];
            System.arraycopy(heapKeys, 0, k, 0, heapSize);
            System.arraycopy(heapNodes, 0, v, 0, heapSize);
            heapKeys = k;
            heapNodes = v;
        }
        int i = heapSize++;
        while (i > 0 && heapKeys[(i - 1) / 2] > key) {
            heapKeys[i] = heapKeys[(i - 1) / 2];
            heapNodes[i] = heapNodes[(i - 1) / 2];
            i = (i - 1) / 2;
        }
        heapKeys[i] = key;
        heapNodes[i] = n;
    }

    /**
     * Needs a non-empty heap: the last entry fills the root and sinks past any child with a
     * smaller key.
     */
    private RouteNode pop() {
        RouteNode top = heapNodes[0];
        int key = heapKeys[--heapSize];
        RouteNode n = heapNodes[heapSize];
        heapNodes[heapSize] = null;
        int i = 0;
        while (2 * i + 1 < heapSize) {
            int c = 2 * i + 1;
            if (c + 1 < heapSize && heapKeys[c + 1] < heapKeys[c]) {
                c++;
            }
            if (heapKeys[c] >= key) {
                break;
            }
            heapKeys[i] = heapKeys[c];
            heapNodes[i] = heapNodes[c];
            i = c;
        }
        heapKeys[i] = key;
        heapNodes[i] = n;
        return top;
    }
}
