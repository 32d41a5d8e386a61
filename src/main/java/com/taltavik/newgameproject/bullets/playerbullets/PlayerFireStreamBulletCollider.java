/*
 * Its static deallocatePool has an empty body, so calling it at any time changes nothing.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

/**
 * The collider of the fire stream. Nothing in this game fires one, so it has no pool to release.
 */
public class PlayerFireStreamBulletCollider {

    public static void deallocatePool() {
    }
}
