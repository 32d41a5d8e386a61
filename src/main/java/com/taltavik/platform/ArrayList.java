/*
 * Wraps a java.util.ArrayList and exposes it under several names that callers use interchangeably,
 * such as add and addElement, size, count and length, or remove, removeAt and removeIndex. Every
 * call goes straight to the inner list. Iteration uses the engine's Iterator, which advances in
 * hasNext.
 */
package com.taltavik.platform;

import java.util.Arrays;

/**
 * The engine's list: a java.util.ArrayList in list, under the names the game calls.
 */
public class ArrayList<T> implements Iterable<T> {

    public java.util.ArrayList<T> list;

    public ArrayList() {
        list = new java.util.ArrayList<T>();
    }

    public ArrayList(int capacity) {
        list = new java.util.ArrayList<T>(capacity);
    }

    public ArrayList(ArrayList<? extends T> other) {
        // Copies the other list's references into a new list, so later adds or removes on either
        // list leave the other alone, while the elements stay shared.
        list = new java.util.ArrayList<T>(other.list);
    }

    public void add(T item) {
        list.add(item);
    }

    public void addElement(T item) {
        list.add(item);
    }

    public void insert(int index, T item) {
        list.add(index, item);
    }

    public void addAll(ArrayList<? extends T> other) {
        list.addAll(other.list);
    }

    public void addAll(T[] items) {
        list.addAll(Arrays.asList(items));
    }

    public T get(int index) {
        return list.get(index);
    }

    public T elementAt(int index) {
        return list.get(index);
    }

    public void set(int index, T item) {
        list.set(index, item);
    }

    public int size() {
        return list.size();
    }

    public int count() {
        return list.size();
    }

    public int length() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public boolean contains(T item) {
        return list.contains(item);
    }

    public int indexOf(T item) {
        return list.indexOf(item);
    }

    /**
     * On an ArrayList<Integer>, remove(3) with an int argument resolves to remove(int index), not
     * to this method; pass an Integer to remove by value.
     */
    public boolean remove(T item) {
        return list.remove(item);
    }

    public boolean removeElement(T item) {
        return list.remove(item);
    }

    public T remove(int index) {
        return list.remove(index);
    }

    public T removeAt(int index) {
        return list.remove(index);
    }

    public T removeIndex(int index) {
        return list.remove(index);
    }

    public void clear() {
        list.clear();
    }

    public void removeAllElements() {
        list.clear();
    }

    /**
     * An array of the elements' own class when they all share one, as callers cast a list of names
     * to String[]; an empty list gives an empty String[].
     */
    public Object[] toArray() {
        // Example: ["a", "b"] gives a String[]; [1, "a"] falls back to Object[] because "a" is not
        // an Integer. Nulls are skipped in the check, and a null first element forces Object[].
        Class type = list.isEmpty() ? String.class : list.get(0) == null ? Object.class : list.get(0).getClass();
        for (T item : list) {
            if (item != null && !type.isInstance(item)) type = Object.class;
        }
        return list.toArray((Object[]) java.lang.reflect.Array.newInstance(type, list.size()));
    }

    public <A> A[] toArray(A[] array) {
        return list.toArray(array);
    }

    /**
     * For-each loops work, because they call hasNext once before each next.
     */
    public Iterator<T> iterator() {
        return new Iterator<T>(list.iterator());
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
