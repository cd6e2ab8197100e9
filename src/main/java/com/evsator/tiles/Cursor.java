/*
 * Iterates the tree's keys by position, boxing each as an Integer; index starts at -1 so the first
 * next() yields position 0, and any position out of range gives null.
 */
package com.evsator.tiles;

/**
 * Walks the keys of an IntAvlTree in order, as Integers.
 */
public final class Cursor {

    private final IntAvlTree tree;
    private int index = -1;

    public Cursor(IntAvlTree tree) {
        this.tree = tree;
    }

    public final boolean hasNext() {
        return index + 1 < tree.size();
    }

    public final Object next() {
        index++;
        return current();
    }

    public final Object current() {
        if (index < 0 || index >= tree.size()) {
            return null;
        }
        return new Integer(tree.keyAt(index));
    }
}
