/*
 * Wraps a java.util.HashSet under the engine's names. add returns false for a value already
 * present, and iteration uses the engine Iterator, which steps in hasNext.
 */
package com.taltavik.platform;

public class HashSet<T> {

    public java.util.HashSet<T> items;

    public HashSet() {
        items = new java.util.HashSet<T>();
    }

    public boolean add(T item) {
        return items.add(item);
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    public boolean remove(T item) {
        return items.remove(item);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    public Iterator<T> iterator() {
        return new Iterator<T>(items.iterator());
    }
}
