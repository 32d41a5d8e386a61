/*
 * Represents a mutable float point with x, y and z. The set methods return this for chaining, and
 * the other copy and reset names all go through set or setZero.
 */
package com.taltavik.gamemanager;

/**
 * A mutable 2D point or vector; z is used as depth or draw order where a caller needs a third value.
 */
public class Point {
    /**
     * ZERO and ORIGIN are shared mutable objects, so writing to either one changes it for every
     * user.
     */
    public static final Point ZERO = new Point();
    public static final Point ORIGIN = new Point();

    public float x;
    public float y;
    public float z;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point(Point p) {
        this.x = p.x;
        this.y = p.y;
        this.z = p.z;
    }

    public Point set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Point set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Point set(Point p) {
        // Copies z as well as x and y.
        return set(p.x, p.y, p.z);
    }

    public void setValue(float x, float y) {
        set(x, y);
    }

    public void setTo(Point p) {
        set(p);
    }

    public void copyFrom(Point p) {
        set(p);
    }

    public void setZero() {
        x = 0;
        y = 0;
        z = 0;
    }

    public boolean isStopped() {
        // Only x and y are checked, so a nonzero z still counts as stopped.
        return x == 0 && y == 0;
    }

    public void reset() {
        setZero();
    }

    public void release() {
    }

    public void deallocate() {
    }

    public void dispose() {
    }

    public void disposeMembers() {
    }

    public void _deallocateClass() {
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
