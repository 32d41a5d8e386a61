/*
 * Has only empty static hooks, so calling them in any order does nothing.
 */
package com.taltavik.newgameproject.player;

/**
 * The air strike plane. Nothing in this game spawns it; only the static lifecycle hooks are
 * called, and it holds no statics to reset.
 */
public class AirStrikePlane {

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
