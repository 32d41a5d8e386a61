package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.AnalyticsManager;

/**
 * Session-wide score state held in static fields; resetScore() clears everything except
 * elapsedFrames, which only startTimer() zeroes.
 */
public class ScoreManager {
    public static AccuracyTracker accuracy = new AccuracyTracker();
    public static int coinsEarned = 0;
    public static int comboCount = 0;
    public static int kills = 0;
    public static int elapsedFrames = 0;
    public static boolean timerRunning = false;
    public static DictionaryKeyValue counters = null;
    public static int specialKills = 0;
    public static int normalKills = 0;
    public static int otherKills = 0;
    /** Enemies created this level that count toward completion (bosses and neutrals excluded). */
    public static int totalEnemies = 0;
    /** Enemies created with isImmune; they cannot be killed, so they are left out of the total. */
    public static int immuneEnemies = 0;
    public static int bossesDefeated = 0;
    public static int powerUpsCollected = 0;
    public static int deaths = 0;
    public static float damageTaken = 0;

    public static void decrementCombo() {
        comboCount--;
    }

    public static void setCoinsEarned(int coins) {
        coinsEarned = coins;
    }

    public static void tickTimer() {
        if (timerRunning) elapsedFrames++;
    }

    public static void resetAccuracy() {
        accuracy = new AccuracyTracker();
    }

    public static void onDifficultyChanged(int diffIndex) {}

    public static void addCoin() {
        coinsEarned++;
    }

    public static void incrementCombo() {
        comboCount++;
    }

    public static void logCurrencySink(String place, int count, String level) {
        try {
            com.taltavik.platform.DictionaryKeyValue params = new com.taltavik.platform.DictionaryKeyValue<>();
            params.put("place", place);
            params.put("level", level);
            params.put("count", "" + count);
            params.put("currency", "Regular");
            params.put("currencyName", "COINS");
            AnalyticsManager.logEvent("currencySink", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logCurrencySource(String place, int count, String level) {
        try {
            com.taltavik.platform.DictionaryKeyValue params = new com.taltavik.platform.DictionaryKeyValue<>();
            params.put("place", place);
            params.put("count", "" + count);
            params.put("level", level);
            params.put("currency", "Regular");
            params.put("currencyName", "COINS");
            AnalyticsManager.logEvent("currencySource", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getCoinsEarned() {
        // In a bonus level this always reports 100, whatever coinsEarned holds; awardCoins() still
        // pays out the real coinsEarned.
        if (LevelInfo.isBonusMode()) {
            return 100;
        }
        return coinsEarned;
    }

    public static float getKills() {
        if (LevelInfo.isBonusMode()) {
            return 100;
        }
        return kills;
    }

    public static float getElapsedSeconds() {
        // elapsedFrames counts calls to tickTimer() while the timer runs; Timer.toSeconds converts
        // it to seconds.
        return Timer.toSeconds(elapsedFrames);
    }

    public static int getWalletCoins() {
        // Wallet currency slot 1 is the same slot awardCoins() credits.
        return (int) PlayerWallet.getBalance(1);
    }

    public static DictionaryKeyValue getCounters() {
        return counters;
    }

    public static float getCombo() {
        return comboCount;
    }

    public static int getNormalKills() {
        if (LevelInfo.isBonusMode()) {
            return 100;
        }
        return normalKills;
    }

    public static int getOtherKills() {
        return otherKills;
    }

    public static int getSpecialKills() {
        if (LevelInfo.isBonusMode()) {
            return 100;
        }
        return specialKills;
    }

    public static void awardCoins() {
        // Pays into wallet slot 1 and then zeroes the counter, so a second call adds nothing until
        // more coins are earned.
        PlayerWallet.addCoins(coinsEarned, 1);
        setCoinsEarned(0);
    }

    public static void resetScore() {
        ComboManager.start();
        accuracy.reset();
        coinsEarned = 0;
        comboCount = 0;
        kills = 0;
        timerRunning = false;
        // counters is null until the first resetScore(), so incrementCounter() before that throws
        // a NullPointerException.
        counters = new DictionaryKeyValue();
        specialKills = 0;
        normalKills = 0;
        otherKills = 0;
        bossesDefeated = 0;
        powerUpsCollected = 0;
        deaths = 0;
        damageTaken = 0;
    }

    public static void incrementCounter(String key) {
        // A missing key counts from 0, so the first call stores 1; values must be Integer or the
        // cast fails.
        int c = (Integer) (counters.getOrDefault(key, 0)) + 1;
        counters.put(key, c);
    }

    public static void onGameStart() {}

    public static void onEnemyKilled(GameObject gameObject, Entity attacker) {
        if (gameObject.enemy != null && Constants.isBossId(gameObject.ID)) {
            bossesDefeated++;
        }
        // Only non-boss, non-neutral enemies count; each counted kill goes to exactly one of
        // special or normal and always to kills.
        if (gameObject.enemy != null && !Constants.isBossId(gameObject.ID) && !Constants.isNeutralId(gameObject.ID)) {
            Enemy enemy = gameObject.enemy;
            // An enemy that is animating when it dies counts as a special kill.
            if (enemy != null && enemy.isAnimating) {
                incrementSpecialKills();
            } else {
                incrementNormalKills();
            }
            kills++;
        }
    }

    public static void stopTimer() {
        timerRunning = false;
    }

    public static void startTimer() {
        // Restarting zeroes the frame count; stopTimer() keeps the count so it can still be read
        // afterwards.
        elapsedFrames = 0;
        timerRunning = true;
    }

    public static void incrementNormalKills() {
        normalKills = normalKills + 1;
    }

    public static void incrementOtherKills() {
        otherKills = otherKills + 1;
    }

    public static void incrementSpecialKills() {
        specialKills = specialKills + 1;
    }

    public static void paintScore(PolygonSpriteBatch spriteBatch) {}

    /**
     * Clears the enemy totals. Called when a level starts loading, before its map creates any
     * enemy; resetScore runs after the map is built and so leaves these totals alone.
     */
    public static void resetEnemyCount() {
        totalEnemies = 0;
        immuneEnemies = 0;
    }

    /** Counts an enemy toward the level total used by the completion percentage. */
    public static void registerEnemy(GameObject gameObject) {
        if (!Constants.isBossId(gameObject.ID) && !Constants.isNeutralId(gameObject.ID)) {
            totalEnemies++;
        }
    }

    public static void addImmuneEnemy() {
        immuneEnemies++;
    }

    /**
     * Enemies that can be destroyed this level, never below the kills already made and never
     * below 1, so kills / total stays a finite share (100 for a cleared level).
     */
    public static float getTotalEnemies() {
        return Math.max(1, Math.max(kills, totalEnemies - immuneEnemies));
    }

    /** Kills as a whole number, for the stat rows (getKills reports 100 in bonus levels). */
    public static int getEnemyKills() {
        return kills;
    }

    public static int getBossesDefeated() {
        return bossesDefeated;
    }

    public static void addPowerUpCollected() {
        powerUpsCollected++;
    }

    public static int getPowerUpsCollected() {
        return powerUpsCollected;
    }

    public static int getShotsFired() {
        return accuracy.totalShots;
    }

    public static void addDeath() {
        deaths++;
    }

    public static int getDeaths() {
        return deaths;
    }

    public static void addDamageTaken(float damage) {
        damageTaken += damage;
    }

    public static int getDamageTaken() {
        return (int) damageTaken;
    }

    /** Seconds the level timer has run (it counts one frame per tickTimer call at 60 frames a second). */
    public static int getLevelTime() {
        return (int) Timer.toSeconds(elapsedFrames);
    }

    /** Sets the wallet's coin balance (currency slot 1) by adding the difference. */
    public static void setWalletCoins(int coins) {
        PlayerWallet.addCoins(coins - PlayerWallet.getBalance(1), 1);
    }

    /** Logs coins earned at a place; level may be a number or an id string. */
    public static void logCoinsEarned(String place, int coins, Object level) {
        logCurrencySource(place, coins, String.valueOf(level));
    }

    /** Clears every per-session value, as on a fresh start. */
    public static void resetStatic() {
        accuracy = new AccuracyTracker();
        coinsEarned = 0;
        comboCount = 0;
        kills = 0;
        timerRunning = false;
        counters = new DictionaryKeyValue();
        specialKills = 0;
        normalKills = 0;
        otherKills = 0;
        elapsedFrames = 0;
        totalEnemies = 0;
        immuneEnemies = 0;
        bossesDefeated = 0;
        powerUpsCollected = 0;
        deaths = 0;
        damageTaken = 0;
    }

    @Deprecated
    public static class AccuracyTracker {
        public int missedShots;
        public int totalShots;

        public void recordShot(int gunId) {
            totalShots +=1;
        }

        public void recordHammerShot(int gunId, Player playerOwner) {
            // Any gun other than id 4 adds one miss per call; gun 4 (the hammer) adds 6 only when
            // it hit no targets.
            if (gunId != 4) {
                missedShots +=1;
            } else {
                ArrayList targets = HammerGun.getGun(playerOwner).targets;
                if (targets == null || targets.size() == 0) {
                    missedShots +=6;
                }
            }
        }

        public void reset() {
            missedShots = 0;
            totalShots = 0;
        }

        /** Accuracy in percent: shots that did not miss over shots fired; 100 before any shot. */
        public int getValue() {
            if (totalShots <= 0) {
                return 100;
            }
            return Math.max(0, Math.min(100, Math.round(100f * (totalShots - missedShots) / totalShots)));
        }
    }
}
