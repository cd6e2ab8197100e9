package com.evsator.tiles;

import java.util.Hashtable;

/**
 * Objects by long key. A key added again replaces its value; null values are kept as present.
 */
public final class LongTree {

    private static final Object NULL = new Object();
    private final Hashtable table = new Hashtable();

    public final void add(long key, Object value) {
        table.put(new Long(key), value == null ? NULL : value);
    }

    public final Object lookup(long key) {
        Object v = table.get(new Long(key));
        return v == NULL ? null : v;
    }

    public final boolean contains(long key) {
        return table.containsKey(new Long(key));
    }

    public final void remove(long key) {
        table.remove(new Long(key));
    }
}
