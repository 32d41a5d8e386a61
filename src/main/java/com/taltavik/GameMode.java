/*
 * Holds one game mode's settings: its id, its position in LevelInfo's list, mode flags, starting
 * lives, full ammo per weapon slot and recommended guns per slot. The constructor sets only id and
 * index; every other field keeps the default shown until something assigns it directly.
 */
package com.taltavik;

/**
 * A way of playing a level (ids such as 1001 story, 1005-1007 side missions), as LevelInfo lists
 * them; index is its place in that list.
 */
public class GameMode {
    public int id;
    public int index;
    public boolean isMissionMode;
    public boolean areaMode;
    /** Lives the player starts the mode with. */
    public int lives = 3;
    /** Full ammo of each weapon slot in this mode. */
    public float pistolAmmo = 100, primaryAmmo = 100, meleeAmmo = 100;
    /** Guns the mode recommends per slot (item ids), or null. */
    public String primaryGun, secondPrimaryGun, pistolGun, meleeGun;
    /** True for modes whose level select shows no recommended gun. */
    public boolean hideRecommendation;

    public GameMode(int id, int index) {
        this.id = id;
        this.index = index;
    }
}
