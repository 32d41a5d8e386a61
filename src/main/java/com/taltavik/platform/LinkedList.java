/*
 * Wraps java.util.LinkedList and adds an optional buffer for deferred additions. Between
 * startBuffering and flushBuffer, add stores items in a separate list and flushBuffer appends them
 * to the main list in the order they were added. Every other method, including insert, works on
 * the main list directly, so contains, size and get do not see buffered items until they are
 * flushed.
 */
package com.taltavik.platform;

import java.util.ListIterator;

public class LinkedList<T> {

    public java.util.LinkedList<T> items;
    public java.util.ArrayList<T> buffer;
    public boolean ready = false;

    public boolean buffering = false;

    public LinkedList() {
        items = new java.util.LinkedList<T>();
    }

    /**
     * While buffering, new items wait in buffer and are invisible to the rest of the class until
     * flushBuffer.
     */
    public void add(T item) {
        if(buffering) {
            buffer.add(item);
        } else {
            items.add(item);
        }
    }

    /**
     * Always writes into the main list, even while buffering.
     */
    public void insert(int index, T item){
        items.add(index, item);
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    public T get(int index) {
        return items.get(index);
    }

    public T getFirst() {
        return items.getFirst();
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public ListIterator listIterator() {
        return items.listIterator();
    }

    public void clear() {
        items.clear();
    }

    public void remove(T item) {
        items.remove(item);
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    /**
     * Must follow startBuffering, because buffer is null otherwise and addAll would throw a
     * NullPointerException.
     */
    public void flushBuffer() {
        buffering = false;
        items.addAll(buffer);
        buffer = null;
    }
    /**
     * Starts a new empty buffer each time, so a second call before flushing drops items that were
     * still waiting.
     */
    public void startBuffering() {
        buffering = true;
        buffer = new java.util.ArrayList<>();
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
