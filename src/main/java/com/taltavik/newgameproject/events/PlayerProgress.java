/*
 * Builds what a finished level, or a plain sync, reports to events: results, level, score, combat
 * counts and collected items by kind. Setters assign one field and return this so calls chain. The
 * constructor seeds collectiblesCollected from ScoreManager.counters, while reset and serialize
 * set the skipProgress and ignoreBundleCheck flags.
 */
package com.taltavik.newgameproject.events;

import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerProgress {
    public int wins;
    public int losses;
    public int draws;
    public int level;
    public int score;
    public boolean completed;
    public boolean unlocked;
    public DictionaryKeyValue defaults = new DictionaryKeyValue();

    public PlayerProgress setWins(int wins) {
        this.wins = wins;
        return this;
    }

    /**
     * Starts a fresh map holding "default" = 0 and then copies the given entries, so an input
     * "default" key overrides the 0.
     */
    public PlayerProgress setDefaults(DictionaryKeyValue defaults) {
        this.defaults = new DictionaryKeyValue();
        this.defaults.put("default", 0);
        this.defaults.map.putAll(defaults.map);
        return this;
    }

    public PlayerProgress setLosses(int losses) {
        this.losses = losses;
        return this;
    }

    public PlayerProgress setLevel(int level) {
        this.level = level;
        return this;
    }

    public PlayerProgress setScore(int score) {
        this.score = score;
        return this;
    }

    public PlayerProgress setDraws(int draws) {
        this.draws = draws;
        return this;
    }

    public PlayerProgress markCompleted() {
        this.completed = true;
        return this;
    }

    public PlayerProgress setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        return this;
    }

    // What a finished level adds to the events
    public int coinsCollected;
    /**
     * Kill, power-up, shot and damage counts read by events; only setters change them.
     */
    public int enemiesKilled;
    public int shootingEnemiesKilled;
    public int defenderEnemiesKilled;
    public int powerUpsCollected;
    public int bossesDefeated;
    public int shotsFired;
    public int damageTaken;
    // Collected event items by kind, e.g. "default" or a collectible's name
    public DictionaryKeyValue collectiblesCollected = new DictionaryKeyValue();
    // A progress only refreshing the events adds nothing and fits every bundle
    public boolean skipProgress;
    public boolean ignoreBundleCheck;

    public PlayerProgress() {
        if (ScoreManager.counters != null) {
            // Copies counters present at construction; when none exist the map starts empty.
            collectiblesCollected.map.putAll(ScoreManager.counters.map);
        }
    }

    public PlayerProgress setCoins(int coins) {
        this.coinsCollected = coins;
        return this;
    }

    public PlayerProgress setEnemiesDestroyed(int enemies) {
        this.enemiesKilled = enemies;
        return this;
    }

    public PlayerProgress setPowerUpsCollected(int powerUps) {
        this.powerUpsCollected = powerUps;
        return this;
    }

    public PlayerProgress setBossesDefeated(int bosses) {
        this.bossesDefeated = bosses;
        return this;
    }

    public PlayerProgress setShotsFired(int shots) {
        this.shotsFired = shots;
        return this;
    }

    public PlayerProgress setDamageTaken(int damage) {
        this.damageTaken = damage;
        return this;
    }

    /**
     * An empty progress: events only refresh their state.
     */
    public PlayerProgress reset() {
        // Clears coin, kill and power-up counts and the collectibles map; bossesDefeated,
        // shotsFired, damageTaken, wins and score keep their values.
        coinsCollected = 0;
        enemiesKilled = 0;
        shootingEnemiesKilled = 0;
        defenderEnemiesKilled = 0;
        powerUpsCollected = 0;
        collectiblesCollected = new DictionaryKeyValue();
        skipProgress = true;
        ignoreBundleCheck = true;
        return this;
    }

    /**
     * The progress to send when events are synced; syncOnly adds nothing to them.
     */
    public PlayerProgress serialize(boolean syncOnly) {
        // Only flags change: skipProgress follows syncOnly, ignoreBundleCheck is always true, and
        // the same object is returned.
        skipProgress = syncOnly;
        ignoreBundleCheck = true;
        return this;
    }
}
