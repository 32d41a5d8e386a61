package com.taltavik.newgameproject.events.metadata;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * AI plane pools for one streak range, read once from JSON; each next call picks a random entry.
 */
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

        JsonValue nodeDailyMP = node.s("daily_multiplayer");
        // Each listed key must exist in the node, otherwise the lookup result is used without a
        // check.
        for (int i = 0; i < nodeDailyMP.k; i++) {
            String planeName = nodeDailyMP.F(i);
            dailyMultiplayerPool.add(planeName);
        }

        JsonValue nodeDailySolo = node.s("daily_solo");
        for (int i = 0; i < nodeDailySolo.k; i++) {
            dailySoloPool.add(nodeDailySolo.F(i));
        }

        JsonValue nodeWeeklyMultiplayerPool = node.s("weekly_multiplayer");
        for (int i = 0; i < nodeWeeklyMultiplayerPool.k; i++) {
            JsonValue weeklyNode = nodeWeeklyMultiplayerPool.r(i);
            // Each weekly multiplayer entry is itself an array, kept as a String array of the same
            // length.
            String[] strs = new String[weeklyNode.k];
            for (int j = 0; j < weeklyNode.k; j++) {
                strs[j] = weeklyNode.F(j);
            }
            weeklyMultiplayerPool.add(strs);
        }

        JsonValue nodeWeeklySoloPool = node.s("weekly_solo");
        for (int i = 0; i < nodeWeeklySoloPool.k; i++) {
            weeklySoloPool.add(nodeWeeklySoloPool.F(i));
        }
        Debug.logInfo("");

    }

    public String nextDailyMultiplayer()
    {
        // Upper bound is the pool size, so it is expected to be exclusive; an empty pool cannot
        // return an entry.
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
    /**
     * Both bounds are inclusive.
     */
    public boolean isInRange(int value) {
        return value >= minValue && value <= maxValue;
    }

}
