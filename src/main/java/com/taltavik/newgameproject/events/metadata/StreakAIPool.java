/*
 * Holds an inclusive value range and four name pools read from a JSON node, and hands out random
 * entries from them. The daily pools and weekly_solo hold single strings, while each
 * weekly_multiplayer entry is itself an array kept as a String[]. isInRange lets a caller test a
 * value against minValue and maxValue.
 */
package com.taltavik.newgameproject.events.metadata;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class StreakAIPool
{
    public int minValue;
    public int maxValue;
    public ArrayList<String> dailyMultiplayerPool;
    public ArrayList<String> dailySoloPool;
    public ArrayList<String[]> weeklyMultiplayerPool;
    public ArrayList<String> weeklySoloPool;


    public StreakAIPool(int minV, int maxV, JsonValue node) {
        this.minValue = minV;
        this.maxValue = maxV;

        dailyMultiplayerPool = new ArrayList<>();
        dailySoloPool = new ArrayList<>();
        weeklyMultiplayerPool = new ArrayList<>();
        weeklySoloPool = new ArrayList<>();

        // All four keys must be present: libGDX JsonValue.get returns null for a missing child,
        // and reading size from it then throws.
        JsonValue nodeDailyMP = node.get("daily_multiplayer");
        for (int i = 0; i < nodeDailyMP.size; i++) {
            String planeName = nodeDailyMP.getString(i);
            dailyMultiplayerPool.add(planeName);
        }

        JsonValue nodeDailySolo = node.get("daily_solo");
        for (int i = 0; i < nodeDailySolo.size; i++) {
            dailySoloPool.add(nodeDailySolo.getString(i));
        }

        JsonValue nodeWeeklyMultiplayerPool = node.get("weekly_multiplayer");
        for (int i = 0; i < nodeWeeklyMultiplayerPool.size; i++) {
            JsonValue weeklyNode = nodeWeeklyMultiplayerPool.get(i);
            // Inner arrays may differ in length; each String[] takes its own node's size.
            String[] strs = new String[weeklyNode.size];
            for (int j = 0; j < weeklyNode.size; j++) {
                strs[j] = weeklyNode.getString(j);
            }
            weeklyMultiplayerPool.add(strs);
        }

        JsonValue nodeWeeklySoloPool = node.get("weekly_solo");
        for (int i = 0; i < nodeWeeklySoloPool.size; i++) {
            weeklySoloPool.add(nodeWeeklySoloPool.getString(i));
        }
        Debug.logInfo("");

    }

    /**
     * Each call draws a fresh index with randomIntRange(0, size) on its own pool, so the same name
     * can come up twice in a row.
     */
    public String nextDailyMultiplayer()
    {
        return dailyMultiplayerPool.get(PlatformService.randomIntRange(0, dailyMultiplayerPool.size())) ;
    }
    public String[] nextWeeklyMultiplayer()
    {
        return weeklyMultiplayerPool.get(PlatformService.randomIntRange(0, weeklyMultiplayerPool.size())) ;
    }
    public String nextDailySolo()
    {
        return dailySoloPool.get(PlatformService.randomIntRange(0, dailySoloPool.size())) ;
    }
    public String nextWeeklySolo()
    {
        return weeklySoloPool.get(PlatformService.randomIntRange(0, weeklySoloPool.size())) ;
    }
    public boolean isInRange(int value) {
        // Both ends inclusive: with 3 and 5, the values 3, 4 and 5 pass.
        return value >= minValue && value <= maxValue;
    }

}
