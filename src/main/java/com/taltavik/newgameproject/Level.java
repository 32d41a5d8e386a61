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

}
