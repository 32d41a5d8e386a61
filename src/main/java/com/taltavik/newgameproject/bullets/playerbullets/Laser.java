/*
 * Keeps one instance flag, active, that deactivate clears; resetAll and the two static hooks have
 * empty bodies and touch no instance.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

/**
 * The thunder gun's laser. Nothing in this game fires one, so there is never an active laser
 * for resetAll to switch off.
 */
public class Laser {
    public boolean active;

    public void deactivate() {
        active = false;
    }

    public static void resetAll() {
    }

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
