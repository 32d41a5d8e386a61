package com.taltavik.newgameproject;

/**
 * Fixed texts shown in the game.
 */
public class GameStrings {
    // Put before a plane's name on the skin select screen
    public static String namePrefix = "PLANE ";
}
