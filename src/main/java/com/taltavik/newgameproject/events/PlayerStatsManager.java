/*
 * Holds one lazily created PlayerStats in a static field. ensureInstance builds it on first need,
 * and reset drops it so the next ensureInstance reloads everything from Storage. Only
 * getWeeklyWinStreak calls ensureInstance; the other static getters dereference instance directly
 * and need it created first.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

public class PlayerStatsManager {
    public static PlayerStats instance;
    public static PlayerStats getInstance() {
        return instance;
    }

    public static void ensureInstance()
    {
        if(instance == null)
        {
            instance = new PlayerStats();
        }
    }

    public static void reset()
    {
        instance = null;
    }

    public static int getDailyWinStreak()
    {
        return instance.getDailyWinStreak();
    }

    /**
     * Packs the three averages into a JSON object; any exception, including a missing instance,
     * yields "{}".
     */
    public static String getStatsJson() {
        try {
            JsonValue stats = new JsonValue(JsonValue.ValueType.object);
            stats.addChild("levels_per_session", new JsonValue(instance.getLevelsPerSession()));
            stats.addChild("time_per_level", new JsonValue(instance.getTimePerLevel()));
            stats.addChild("sessions_per_day", new JsonValue(instance.getSessionsPerDay()));

            return stats.toJson(JsonWriter.OutputType.json);
        } catch (Exception e) {
        }

        return "{}";
    }
    public static int getCurrentStreak()
    {
        return instance.getDailyWinStreak();
    }

    public static int getWeeklyWinStreak() {
        ensureInstance();
        return instance.getWeeklyWinStreak();
    }
}
