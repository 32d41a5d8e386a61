/*
 * Over [a, b]: hasNext returns true and sets current to a, and next returns a however often it is
 * asked. The next hasNext steps to b; a third returns false and sets current to null. Calling
 * hasNext twice without reading skips an element.
 */
package com.taltavik.platform;

/**
 * Walks a collection the engine's way: hasNext() steps to the next element and next() returns
 * the element it stepped to, so next() may be read more than once per step.
 */
public class Iterator<T> implements java.util.Iterator<T> {

    public java.util.Iterator<T> source;
    public T current;

    public Iterator(java.util.Iterator<T> source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        if (!source.hasNext()) {
            current = null;
            return false;
        }
        current = source.next();
        return true;
    }

    @Override
    public T next() {
        return current;
    }

    public boolean moveNext() {
        return hasNext();
    }

    public T current() {
        return current;
    }

    /**
     * Removes the element hasNext last stepped to.
     */
    @Override
    public void remove() {
        source.remove();
    }
}
