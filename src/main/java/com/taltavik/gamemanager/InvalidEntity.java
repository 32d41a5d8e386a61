/*
 * Provides one lazily built Entity with ID -1, zero HP and targeting turned off, placed far
 * outside any map; _deallocateStatic drops it, so the next getInstance builds a fresh one.
 */
package com.taltavik.gamemanager;

/**
 * A shared placeholder entity used where a target is required but none is valid; it is far
 * outside any map and has no health.
 */
public class InvalidEntity extends Entity {
    public static InvalidEntity instance;

    public InvalidEntity() {
        name = "InvalidEntity";
        ID = -1;
        currentHP = 0;
        targetable = false;
        position.set(-9.999999E6f, -9.999999E6f);
        updateObjectBounds();
    }

    public static Entity getInstance() {
        if (instance == null) instance = new InvalidEntity();
        return instance;
    }

    public static void _deallocateStatic() {
        instance = null;
    }
}
