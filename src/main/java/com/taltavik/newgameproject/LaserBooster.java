/*
 * Holds one shared static flag read by the bullet spawners' laser code.
 */
package com.taltavik.newgameproject;

/**
 * Whether a laser booster currently owns the screen. While it does, laser bullet spawners suspend
 * their own beams (BulletSpawner.updateCollision) so the two lasers do not overlap.
 */
public class LaserBooster {
    /** Set by the booster while its beam is firing; false otherwise. */
    public static boolean active;

    /**
     * The flag is reset so that a new static session starts with no booster beam.
     */
    public static void _initStatic() {
        active = false;
    }
}
