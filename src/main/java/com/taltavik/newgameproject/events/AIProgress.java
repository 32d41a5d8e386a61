/*
 * Plain holder of one AI player's event progress; callers read and write the fields directly, and
 * reset returns every one of them to zero.
 */
package com.taltavik.newgameproject.events;

/**
 * What an AI event player has achieved: totals from its finished sessions and, separately, from
 * the session it is playing now.
 */
public class AIProgress {
    public int levelsCompleted;
    public int coinsCollected;
    public int enemiesKilled;
    public int shootingEnemiesKilled;
    public int defenderEnemiesKilled;
    public int powerUpsCollected;
    public int collectiblesCollected;
    public int streak;
    public int sessionsPlayed;
    public long lastSessionEndTime;
    public long nextSessionStartTime;

    /**
     * Progress of the session being played, kept apart from the finished-session totals above.
     */
    public int currentLevelsCompleted;
    public int currentCoinsCollected;
    public int currentEnemiesKilled;
    public int currentShootingEnemiesKilled;
    public int currentDefenderEnemiesKilled;
    public int currentPowerUpsCollected;
    public int currentCollectiblesCollected;
    public int currentStreak;
    public long currentSessionEndTime;
    // When it reaches the target, and when its current session ends
    public long completionTime;
    public long endTime;

    /**
     * Zeroes every field, timestamps included, so a reset player has no session times and no
     * completion time until new ones are written.
     */
    public void reset() {
        levelsCompleted = 0;
        coinsCollected = 0;
        enemiesKilled = 0;
        shootingEnemiesKilled = 0;
        defenderEnemiesKilled = 0;
        powerUpsCollected = 0;
        collectiblesCollected = 0;
        streak = 0;
        sessionsPlayed = 0;
        lastSessionEndTime = 0;
        nextSessionStartTime = 0;
        currentLevelsCompleted = 0;
        currentCoinsCollected = 0;
        currentEnemiesKilled = 0;
        currentShootingEnemiesKilled = 0;
        currentDefenderEnemiesKilled = 0;
        currentPowerUpsCollected = 0;
        currentCollectiblesCollected = 0;
        currentStreak = 0;
        currentSessionEndTime = 0;
        completionTime = 0;
        endTime = 0;
    }
}
