/*
 * isLoggedIn always returns false, so callers always see a signed-out player.
 */
package com.taltavik.riextensions.playfab;

/**
 * Stand-in for the PlayFab sign-in: the player is never logged in.
 */
public class PlayFabManager {
    public static boolean isLoggedIn() {
        return false;
    }
}
