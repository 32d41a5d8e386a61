/*
 * Holds combo state in static fields shared by every caller, with start and reset as the two ways
 * to set it together. start creates two fresh 5.0 timers and sets the level and active flag to 1.
 * reset nulls both timers and zeroes the other counters. Neither method touches comboMultiplier or
 * comboDamageMultiplier, which change only through their setters. tick does nothing.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Timer;

public class ComboManager {
    public static Timer comboTimer;
    public static Timer comboDecayTimer;
    public static float comboProgress;
    public static float comboBuffer;
    public static int comboLevel;
    public static int comboHits;
    public static float comboElapsed;
    public static float comboMultiplier;
    public static float comboDamageMultiplier;
    public static int comboActive;
    public static int comboCount;

    public static void tick() {

    }

    public static void reset() {
        comboTimer = null;
        comboDecayTimer = null;
        comboProgress = 0;
        comboBuffer = 0;
        comboLevel = 0;
        comboHits = 0;
        comboElapsed = 0;
        comboActive = 0;
        comboCount = 0;
    }

    public static void start() {
        comboTimer = new Timer(5.0f);
        comboDecayTimer = new Timer(5.0f);
        comboProgress = 0;
        comboBuffer = 0;
        comboLevel = 1;
        comboHits = 0;
        comboElapsed = 0;
        comboCount = 0;
        comboActive = 1;
    }

    public static void setComboMultiplier(float multiplier) {
        comboMultiplier = multiplier;
    }

    public static void setComboDamageMultiplier(float multiplier) {
        comboDamageMultiplier = multiplier;
    }
}
