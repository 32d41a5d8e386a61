/*
 * Keeps an enemy-kill counter in memory and in Storage; load must run first, and every kill writes
 * the new total back at once.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * Lifetime counters kept in storage for achievements.
 */
public class AchievementsStorageClass {
    public static final String ENEMIES_KILLED_KEY = "achievementEnemiesKilled";
    public static int enemiesKilled;

    public static void load() {
        enemiesKilled = Integer.parseInt(Storage.getValue(ENEMIES_KILLED_KEY, "0"));
    }

    public static void onEnemyKilled() {
        enemiesKilled++;
        Storage.setValue(ENEMIES_KILLED_KEY, "" + enemiesKilled);
    }
}
