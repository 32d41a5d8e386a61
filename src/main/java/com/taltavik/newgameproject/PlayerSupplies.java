/*
 * Picks the player's starting health for the current level from Game.hpJson. loadConfig resolves
 * levelHP once, applySupplies copies it into a Player, and deallocate clears it.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.player.Player;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The health a player starts a level with, from the remote "hpJson" table: keys are level
 * ranges ("1-10", "11-max") and values the health for those levels.
 */
public class PlayerSupplies {
    public static float levelHP;

    public static void loadConfig() {
        // With no current level the lookup uses level 1.
        levelHP = hpForLevel(Game.hpJson, LevelInfo.getCurrentLevel() == null ? 1 : LevelInfo.getCurrentLevel().getLevelNumber());
    }

    /**
     * The value of the range holding level; 0 when none does.
     */
    public static float hpForLevel(JSONObject table, int level) {
        if (table == null) return 0;
        try {
            // Keys are tried in the table's iteration order, and the first range holding level
            // wins.
            Iterator<String> keys = table.keys();
            while (keys.hasNext()) {
                String range = keys.next();
                String[] ends = range.split("-");
                int start = Integer.parseInt(ends[0].trim());
                // "11-max" gives 11 to Integer.MAX_VALUE; "5" with no dash gives the range 5 to 5.
                int end = ends.length < 2 ? start : ends[1].trim().equals("max") ? Integer.MAX_VALUE : Integer.parseInt(ends[1].trim());
                if (level >= start && level <= end) {
                    return (float) table.getDouble(range);
                }
            }
        } catch (Exception e) {
            // A key that fails to parse ends the whole search, so the method returns 0.
            Debug.logInfo("hpJson unreadable: " + e.getMessage());
        }
        return 0;
    }

    public static void applySupplies(Player player) {
        // 0 means no range matched, and the player's own health is kept.
        if (levelHP > 0) {
            player.maxHP = levelHP;
            player.currentHP = levelHP;
        }
    }

    public static void deallocate() {
        levelHP = 0;
    }
}
