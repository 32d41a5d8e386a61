/*
 * Keeps a daily play history in Storage under "playerStatsHistory"; each day holds day_num plus
 * levels_per_session and time_per_level arrays with one entry per session. Averages over that
 * history give levels per session, sessions per day and time per level. The constructor loads and
 * trims the history, computes averages, reuses or creates today's entry, loads streaks, saves the
 * history and loads weekly wins, in that order. onLevelFinished updates today's entry through
 * static session fields shared by all instances; streaks and weekly wins are saved on each change.
 */
package com.taltavik.newgameproject.events;

import com.taltavik.newgameproject.LevelInfo;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

import java.util.Calendar;

public class PlayerStats {
    public ArrayList history;
    public JsonValue todayStats;

    /**
     * Win counts keyed by GalaxyEventsManager.currentWeek; challenge wins come from slot
     * "dailySlot2", battle wins from every other slot.
     */
    public DictionaryKeyValue weeklyDailyBattleWins;
    public DictionaryKeyValue weeklyDailyChallengeWins;
    public int weeklyWinStreak = 1;
    public int dailyWinStreak = 1;

    public int averageSessionsPerDay;
    public int averageLevelsPerSession;
    public float averageTimePerLevel;
    public int dayNumber;
    /**
     * Session number snapshot; hasVersionChanged compares it with the live value to detect a new
     * session.
     */
    public int eventVersion = ExtensionManager.sessionNumber;
    /**
     * Per-level times of the current session, emptied whenever a PlayerStats is built.
     */
    public static java.util.ArrayList sessionTimes;
    public static int sessionLevelCount;
    public static boolean newSession;
    public int sessionsPlayed;
    public int totalLevelsPlayed;
    public int coinsCollected;
    public int enemiesKilled;
    public int maxStreak;

    public PlayerStats() {
        // Calendar field 6 is DAY_OF_YEAR.
        dayNumber = Calendar.getInstance().get(6);

        history = new ArrayList();
        String storedHistory = Storage.get("playerStatsHistory", "[]");
        JsonValue historyArray = (new JsonReader()).parse(storedHistory);
        for (int i = 0; i < historyArray.size; i++) {
            history.add(historyArray.get(i));
        }

        // Drops only the oldest entry, so a stored history of 8 days becomes 7.
        if (history.size() > 7) {
            history.remove(0); // get rid of oldest day
        }

        PlayerStats.sessionTimes = new java.util.ArrayList();

        // Averages are computed before today's entry may be appended below.
        averageSessionsPerDay = computeSessionsPerDay();

        averageLevelsPerSession = computeLevelsPerSession();

        averageTimePerLevel = computeTimePerLevel();

        if (historyArray.size <= 0) { // first launch ever
            createTodayStats();
        } else {
            // The last stored entry is the same object kept in history, so edits to todayStats
            // land in the saved history.
            todayStats = historyArray.get(historyArray.size - 1);
            if (todayStats.getInt("day_num") != dayNumber) {
                createTodayStats();
            }
        }

        loadStreaks();

        saveHistory();

        loadWins();
    }

    public static void resetSessionState() {
        sessionLevelCount = 0;
        newSession = true;
    }

    /**
     * Plain mean; an empty list yields NaN, but onLevelFinished adds a time before calling.
     */
    public final float averageOf(java.util.ArrayList array) {
        float sum = 0;
        for (int i = 0; i < array.size(); i++) {
            sum += (float) array.get(i);
        }
        return sum / array.size();
    }

    /**
     * Integer mean over every session in history: sessions [4, 6] and [5] give 15 / 3 = 5. With no
     * sessions it returns 6.
     */
    public final int computeLevelsPerSession() {
        int t = 0;
        int sum = 0;
        for (JsonValue stat : (java.util.ArrayList<JsonValue>) history.list) {
            JsonValue levels = stat.get("levels_per_session");
            for (int i = 0; i < levels.size; i++) {
                t++;
                sum += levels.getInt(i);
            }
        }
        if (t > 0) {
            int avg = sum / t;
            return avg;
        }
        return 6;
    }

    /**
     * Total sessions divided by days in history, truncated: 3 sessions over 2 days give 1. With no
     * sessions it returns 2.
     */
    public final int computeSessionsPerDay() {
        int t = 0;
        for (JsonValue stat : (java.util.ArrayList<JsonValue>) history.list) {
            JsonValue levels = stat.get("levels_per_session");
            t += levels.size;
        }
        if (t > 0) {
            int avg = t / history.size();
            return avg;
        }
        return 2;
    }

    /**
     * Mean of the stored per-session averages, so every session counts equally whatever its level
     * count. With none it returns 3.
     */
    public final float computeTimePerLevel() {
        float sum = 0;
        int t = 0;
        for (JsonValue stat : (java.util.ArrayList<JsonValue>) history.list) {
            JsonValue times_per_level_by_day = stat.get("time_per_level");
            for (int i = 0; i < times_per_level_by_day.size; i++) {
                t++;
                sum += times_per_level_by_day.getFloat(i);
            }
        }
        if (t > 0) {
            float avg = sum / (t * 1.0f);
            return avg;
        }
        return 3f;
    }

    public final void createTodayStats() {
        // first launch ever this day
        todayStats = new JsonValue(JsonValue.ValueType.object);
        todayStats.addChild("day_num", new JsonValue(dayNumber));

        JsonValue arr = new JsonValue(JsonValue.ValueType.array);
        todayStats.addChild("levels_per_session", arr);

        arr = new JsonValue(JsonValue.ValueType.array);
        todayStats.addChild("time_per_level", arr);

        // Appended last so the next constructor picks it up as today's entry.
        history.add(todayStats);
    }

    public int getDailyWinStreak() {
        return dailyWinStreak;
    }

    public int getWeeklyWinStreak() {
        return weeklyWinStreak;
    }

    public int getLevelsPerSession() {
        return averageLevelsPerSession;
    }

    public int getSessionsPerDay() {
        return averageSessionsPerDay;
    }

    public float getTimePerLevel() {
        return averageTimePerLevel;
    }

    public DictionaryKeyValue getWeeklyWins() {
        return weeklyDailyBattleWins;
    }

    public DictionaryKeyValue getChallengeWins() {
        return weeklyDailyChallengeWins;
    }

    public final void loadStreaks() {
        // Integer.parseInt throws if the stored text is not a number.
        dailyWinStreak = Integer.parseInt(Storage.get("currentDailyEventWinStreak", "1"));
        weeklyWinStreak = Integer.parseInt(Storage.get("currentWeeklyEventWinStreak", "1"));
    }

    /**
     * Floors at 1, the same starting value used when nothing is stored.
     */
    public void decrementDailyWinStreak() {
        dailyWinStreak--;
        if (dailyWinStreak < 1) {
            dailyWinStreak = 1;
        }
        Storage.save("currentDailyEventWinStreak", dailyWinStreak + "");
    }

    /**
     * Requires loadWins to have filled both maps; the daily streak rises without a cap.
     */
    public void onEventWon(GalaxyEvent event) {
        if ("dailySlot2".equals(event.slotName)) {
            int original = (Integer) weeklyDailyChallengeWins.getOrDefault(GalaxyEventsManager.currentWeek, 0);
            weeklyDailyChallengeWins.put(GalaxyEventsManager.currentWeek, original + 1);
        } else {
            int original = (Integer) weeklyDailyBattleWins.getOrDefault(GalaxyEventsManager.currentWeek, 0);
            weeklyDailyBattleWins.put(GalaxyEventsManager.currentWeek, original + 1);
        }
        saveWins();
        dailyWinStreak++;

        Storage.save("currentDailyEventWinStreak", dailyWinStreak + "");
    }

    /**
     * The first level of a session appends a new session entry; later levels overwrite the last
     * entry with the running count and mean time. Example: times 40 then 50 give entries 1 / 40,
     * then 2 / 45. Averages are recomputed from the saved history afterwards.
     */
    public void onLevelFinished(float timeTaken) {
        sessionLevelCount++;
        JsonValue levels_per_session = todayStats.get("levels_per_session");
        JsonValue time_per_level = todayStats.get("time_per_level");
        PlayerStats.sessionTimes.add(timeTaken);
        float avg = averageOf(PlayerStats.sessionTimes);

        if (PlayerStats.newSession) { // new session for this day
            PlayerStats.newSession = false;
            levels_per_session.addChild(new JsonValue(PlayerStats.sessionLevelCount));
            time_per_level.addChild(new JsonValue(avg));
        } else {
            levels_per_session.get(levels_per_session.size - 1).set(PlayerStats.sessionLevelCount, null);
            // Indexed by the levels_per_session size because both arrays gain an entry together.
            time_per_level.get(levels_per_session.size - 1).set(avg, null);
        }

        saveHistory();

        averageLevelsPerSession = computeLevelsPerSession();

        averageSessionsPerDay = computeSessionsPerDay();

        averageTimePerLevel = computeTimePerLevel();

        // Checked after saving, so this level counts in the old session; a changed day also starts
        // a new today entry.
        if (hasVersionChanged()) {
            // a new session has started
            PlayerStats.newSession = true;
            eventVersion = ExtensionManager.sessionNumber;
            if (dayNumber != Calendar.getInstance().get(6)) {
                // clear today stats
                dayNumber = Calendar.getInstance().get(6);
                createTodayStats();
            }
        }
    }

    /**
     * Adds to running totals held in this object and stores them; maxStreak keeps the largest
     * levelsPlayed seen.
     */
    public void saveSessionTotals(int sessionsPlayed, int levelsPlayed, int coinsCollected, int enemiesKilled) {
        this.sessionsPlayed += sessionsPlayed;
        totalLevelsPlayed += levelsPlayed;
        this.enemiesKilled += enemiesKilled;
        this.coinsCollected += coinsCollected;
        maxStreak = Math.max(maxStreak, levelsPlayed);

        Storage.save("sessionsPlayed", this.sessionsPlayed + "");
        Storage.save("totalLevelsPlayed", this.totalLevelsPlayed + "");
        Storage.save("enemiesKilled", this.enemiesKilled + "");
        Storage.save("coinsCollected", this.coinsCollected + "");
        Storage.save("maxStreak", "" + Math.max(maxStreak, levelsPlayed));
    }

    public void decrementWeeklyWinStreak() {
        weeklyWinStreak--;
        if (weeklyWinStreak < 1) {
            weeklyWinStreak = 1;
        }
        Storage.save("currentWeeklyEventWinStreak", weeklyWinStreak + "");
    }

    public void incrementWeeklyWinStreak() {
        weeklyWinStreak++;

        Storage.save("currentWeeklyEventWinStreak", weeklyWinStreak + "");
    }

    /**
     * Parses the text saveWins writes: braces and spaces stripped, entries split on commas, each
     * split on "=" into integer week and wins. Empty braces leave a map empty; non-integer parts
     * make parseInt throw.
     */
    public final void loadWins() {
        weeklyDailyBattleWins = new DictionaryKeyValue();
        weeklyDailyChallengeWins = new DictionaryKeyValue();


        String stringValue = Storage.get("weeklyDailyBattleWins", "{}");
        String splitString = stringValue.replace("{", "");
        splitString = splitString.replace("}", "");
        splitString = splitString.replace(" ", "");
        String[] splits;
        if (!splitString.isEmpty()) {
            splits = splitString.split(",");
            for (int i = 0; i < splits.length; i++) {
                String s = splits[i].split("=")[0];
                String e = splits[i].split("=")[1];
                int event = Integer.parseInt(s);
                int wins = Integer.parseInt(e);
                weeklyDailyBattleWins.put(event, wins);
            }
        }


        stringValue = Storage.get("weeklyDailyChallengeWins", "{}");
        splitString = stringValue.replace("{", "");
        splitString = splitString.replace("}", "");
        splitString = splitString.replace(" ", "");
        // Returning here skips only challenge wins; battle wins are already parsed.
        if (splitString.isEmpty()) {
            return;
        }
        splits = splitString.split(",");
        for (int i = 0; i < splits.length; i++) {
            String s = splits[i].split("=")[0];
            String e = splits[i].split("=")[1];
            int event = Integer.parseInt(s);
            int wins = Integer.parseInt(e);
            weeklyDailyChallengeWins.put(event, wins);
        }
    }

    /**
     * Sets battle wins to 0 for every stored week while keeping the keys; challenge wins are
     * untouched.
     */
    public void resetWins() {
        Object[] keys = weeklyDailyBattleWins.keys();
        for (int i = 0; i < keys.length; i++) {
            int key = (int) keys[i];
            weeklyDailyBattleWins.put(key, 0);
        }
        saveWins();
    }

    /**
     * Each entry is copied by re-parsing its text into a fresh array; the launch count is stored
     * alongside.
     */
    public final void saveHistory() {
        JsonValue container = new JsonValue(JsonValue.ValueType.array);
        for (JsonValue stats : (java.util.ArrayList<JsonValue>) history.list) {
            container.addChild(new JsonReader().parse(stats.toJson(JsonWriter.OutputType.json)));
        }
        Storage.save("playerStatsHistory", container.toJson(JsonWriter.OutputType.json));
        String launchCount = GameManager.launchCount + "";
        Storage.save("lastRecordedStatsSession", launchCount);
    }

    public final void saveWins() {
        Storage.save("weeklyDailyBattleWins", weeklyDailyBattleWins.toString());
        Storage.save("weeklyDailyChallengeWins", weeklyDailyChallengeWins.toString());
    }

    public final boolean hasVersionChanged() {
        return ExtensionManager.sessionNumber != eventVersion;
    }

    // Seconds played since the stats were made
    public float playTime;

    /**
     * Adds deltaTime / 1000, e.g. 16 adds 0.016.
     */
    public void update(float deltaTime) {
        playTime += deltaTime / 1000f;
    }

    public int getUnlockedLevelCount() {
        return LevelInfo.getMaxUnlockableLevel();
    }
}
