/*
 * Has three empty static hooks; calling them in any order has no effect.
 */
package com.taltavik.newgameproject.player;

/**
 * Explosive map objects. Nothing in this game places one, so there is no list to release and
 * no statics to reset.
 */
public class ExplosiveObject {

    public static void deallocateList() {
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
