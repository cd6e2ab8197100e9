/*
 * Keeps keys sorted in one array, with each value at the same position in a parallel array, and
 * finds them by binary search; insertion shifts the tail right and doubles both arrays when they
 * are full.
 */
package com.evsator.tiles;

/**
 * Values kept in the order of their int keys. A key is held once: put and insert replace its
 * value.
 */
public final class IntAvlTree {

    private int[] keys = new int[8];
    private Object[] values = new Object[8];
    private int size = 0;

    private int find(int key) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (keys[mid] < key) {
                lo = mid + 1;
            } else if (keys[mid] > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // A missing key returns -(insertion point + 1), which is always negative: for keys 3, 7,
        // 9, finding 8 ends with lo = 2 and returns -3.
        return -(lo + 1);
    }

    public final void insert(int key, Object value) {
        int at = find(key);
        if (at >= 0) {
            values[at] = value;
            return;
        }
        // Undoes find's encoding, so -3 becomes position 2.
        at = -at - 1;
        if (size == keys.length) {
            int[] k = new int[size * 2];
            Object[] v = new Object[size * 2];
            System.arraycopy(keys, 0, k, 0, size);
            System.arraycopy(values, 0, v, 0, size);
            keys = k;
            values = v;
        }
        // Moves the entries from at to size-1 up by one to open the slot, which relies on the room
        // grown just above.
        System.arraycopy(keys, at, keys, at + 1, size - at);
        System.arraycopy(values, at, values, at + 1, size - at);
        keys[at] = key;
        values[at] = value;
        size++;
    }

    public final void put(int key, int[] ids) {
        insert(key, ids);
    }

    public final Object get(int key) {
        int at = find(key);
        return at >= 0 ? values[at] : null;
    }

    public final int size() {
        return size;
    }

    public final int keyAt(int index) {
        return keys[index];
    }

    public final Object valueAt(int index) {
        return values[index];
    }
}
