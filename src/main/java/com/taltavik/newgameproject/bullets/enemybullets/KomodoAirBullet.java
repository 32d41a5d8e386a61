/*
 * Has no fields and no instances; its two static hooks return at once without effect.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

/**
 * Nothing in this game fires this bullet; only the static lifecycle hooks are called, and it
 * holds no statics to reset.
 */
public class KomodoAirBullet {
    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
