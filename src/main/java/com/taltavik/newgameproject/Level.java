package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewLevelSelect;

import org.json.JSONArray;

/**
 * Holds one level's config and progress; `index` is 0-based, and the level number shown to players
 * is `index + 1`.
 */
public class Level {

    public boolean completed, lockedByConfig;
    public boolean isBossLevel;
    public int index, goldReward = 1;
    public float playerHPMultiplier = 1, enemyHPMultiplier = 1, enemyDamageMultiplier = 1, enemyBulletDamageMultiplier = 1;
    public String name, displayName, area, mission, mapPath, world;
    public boolean unlocked;
    public JSONArray savedData;
    public static int lastPlayedLevel;
    /** The level named "prologue" in levelInfo.json, or null when there is none. */
    public static Level prologue;

    /** 2 marks a water level (humans explode with the water splash). Read from "levelType". */
    public int levelType;
    /** Stamina spent to start the level, from "staminaCost" (default 1). */
    public int staminaCost = 1;
    /** Price of a continue after game over, from "continueCost" (default 1). */
    public int continueCost = 1;
    /** True for levels whose boss pays the boosted coin reward, from "boostBossCoins". */
    public boolean boostBossCoins;
    /** Full ammo of each weapon slot in the campaign mode, from "pistolAmmo"/"primaryAmmo"/"meleeAmmo". */
    public float pistolAmmo = 100, primaryAmmo = 100, meleeAmmo = 100;
    /** Guns the level recommends, or null when levelInfo.json gives none ("loadout" object). */
    public LevelInfo.Loadout loadout;

    public Level(int index) {
        this.index = index;
    }

    public static Level create(int index, JsonValue levelInfo) {
        Level level = new Level(index);
        populateFromJson(levelInfo, level);
        // Unlock state comes from the saved `lastUnlockedLevel`, so that value must be loaded
        // before levels are built for this to be correct.
        level.unlocked = !LevelInfo.isLevelLocked(level.index);

        // With analytics disabled, every level is unlocked, whatever the saved progress says.
        if (!Game.analyticsEnabled) {
            level.unlocked = true;
        }
        return level;
    }

    public String getWorld() {
        return world;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Converts to 1-based, so index 0 is level 1; `getDisplayIndex` returns the same number.
     */
    public int getLevelNumber() {
        return getIndex() + 1;
    }

    public int getDisplayIndex() {
        return index + 1;
    }

    public String getName() {
        return name;
    }

    public String getMission() {
        return mission;
    }

    public String getMapPath() {
        return mapPath;
    }

    public String getArea() {
        return area;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setUnlocked(boolean unlocked) {
        // Levels locked by config ignore every unlock request, including from `unlockNextLevel`.
        if (lockedByConfig) {

        } else {
            this.unlocked = unlocked;
        }
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setMission(String mission) {
        this.mission = mission;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    public static String getLevelTitle() {
        // The level select screen always shows the highest reachable level; other views show the
        // current level's display name.
        if (!(GameManager.currentView instanceof ViewLevelSelect) && LevelInfo.getCurrentLevel() != null) {
            return LevelInfo.getCurrentLevel().getDisplayName() + "";
        }

        return "LEVEL " + LevelInfo.getMaxUnlockableLevel();
    }

    public static void populateFromJson(JsonValue config, Level level) {
        level.name = config.getString("name");
        level.displayName = config.getString("displayName");
        level.world = "1";
        level.area = config.getString("area");
        level.mission = config.getString("Mission");
        // Any value other than "true" (in any case) makes this false.
        level.isBossLevel = Boolean.parseBoolean(config.getString("isBossLevel"));

        level.levelType = config.getInt("levelType", 0);
        level.staminaCost = config.getInt("staminaCost", 1);
        level.continueCost = config.getInt("continueCost", 1);
        level.boostBossCoins = config.getBoolean("boostBossCoins", false);
        level.pistolAmmo = config.getFloat("pistolAmmo", 100);
        level.primaryAmmo = config.getFloat("primaryAmmo", 100);
        level.meleeAmmo = config.getFloat("meleeAmmo", 100);
        JsonValue loadoutJson = config.get("loadout");
        if (loadoutJson != null) {
            level.loadout = new LevelInfo.Loadout(loadoutJson.getString("primaryGun", null), loadoutJson.getString("secondPrimaryGun", null),
                    loadoutJson.getString("pistolGun", null), loadoutJson.getString("meleeGun", null));
        }
        if ("prologue".equalsIgnoreCase(level.name)) {
            prologue = level;
        }

        // Must run last because the path is built from world, area, mission and name set above.
        level.mapPath = LevelInfo.buildMapPath(level);
    }

    @Override
    public String toString() {
        return world + "-" + getDisplayName();
    }

    public int getStarLimit() {
        return 1;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** True for levels that cost stamina to start (the level-select art shows a stamina icon). */
    public boolean isStaminaLevel() {
        return staminaCost > 0;
    }

    public int getStaminaCost() {
        return staminaCost;
    }

    public int getContinueCost() {
        return continueCost;
    }

    /**
     * Records this level as completed and, when it is the current level, unlocks the one after it
     * (the story view calls this after its cinematic).
     */
    public void updateProgress() {
        completed = true;
        if (LevelInfo.getCurrentLevel() == this && index + 1 < LevelInfo.levels.size()) {
            LevelInfo.unlockNextLevel();
        }
    }

    /**
     * Whether the equipped weapon is too weak for this level. Levels carry no weapon-power
     * requirement in levelInfo.json, so no level reports a weak weapon.
     */
    public static boolean isWeaponPowerLow() {
        return false;
    }
}
