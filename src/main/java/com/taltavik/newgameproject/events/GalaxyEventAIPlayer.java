/*
 * Simulates a computer-controlled competitor in a timed galaxy event. It schedules play sessions
 * with per-level times and random per-level stats, then derives the competitor's progress from how
 * many of those sessions or levels have passed according to GalaxyEventsManager's current date. A
 * player is built in one of two ways: from an event and a difficulty, after which setConfigValue
 * supplies levels per session, sessions per day and time per level before generateSessions or
 * generateSingleDay fills sessionsByDay; or from JSON in the shape toJson writes, which restores
 * the schedule directly. updateProgress rebuilds the shared progress record from sessionsByDay and
 * drives the animated displayedProgress, which renderStats and the objective getters read.
 * findCompletionTime replays the same schedule to predict when the competitor passes a given
 * score.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class GalaxyEventAIPlayer {

    public final String difficulty;
    /**
     * Mean number of levels per generated session. Each session draws its count from a normal
     * distribution with standard deviation 1 around this value, truncated toward zero and floored
     * at 0.
     */
    public int levelsPerSession;
    public int sessionsPerDay;
    /**
     * Mean minutes per level. Generated level times never go below 1 minute and feed
     * minutesToMillis when session end times are computed.
     */
    public float timePerLevel;
    /**
     * Refilled from the schedule by every updateProgress call, so values written into it elsewhere
     * last only until the next update.
     */
    public AIProgress progress;
    /**
     * Animated value eased toward getTargetProgress by updateDisplayedProgress.
     */
    public float displayedProgress;
    /**
     * Sum of the level-array lengths of every kept session; the generators add to it without
     * resetting it.
     */
    public int totalLevels;
    public String name;
    public GalaxyEvent event;
    /**
     * Target value seen at the previous updateProgress; a change restarts the easing by zeroing
     * interpolationTime.
     */
    public int lastTargetProgress;
    public float interpolationTime;
    /**
     * Indexed [day][session]. Day 0 is the day of the date passed to a generator, and a row may be
     * empty.
     */
    public GalaxyEventAISession[][] sessionsByDay; // Sessions grouped by day
    /**
     * Holds the raw string passed with each config key, shown as row labels by renderStats and
     * saved as a single string by toJson.
     */
    public DictionaryKeyValue rankNames;
    public String randomSoloCompetitiveAttachment;

    /**
     * Leaves the three config fields at zero and sessionsByDay null, so setConfigValue and one of
     * the generators must run before updateProgress, findCompletionTime or serialization.
     */
    public GalaxyEventAIPlayer(GalaxyEvent event, String difficulty){
        this.difficulty = difficulty;
        progress = new AIProgress();
        this.event = event;
        rankNames = new DictionaryKeyValue();

        name = GalaxyEventsManager.getFakeName();
         randomSoloCompetitiveAttachment = "p"+ PlatformService.randomIntRange(1,6);
    }

    /**
     * Converts fractional minutes to milliseconds, truncating any leftover fraction; 2.5 minutes
     * gives 150000.
     */
    public final long minutesToMillis(float minute){
        return (long)((minute * 60f) * 1000f);
    }

    /**
     * Converts fractional seconds to milliseconds with truncation; 2.25 seconds gives 2250.
     */
    public final long secondsToMillis(float second){
        return (long)((second)*1000f);
    }

    /**
     * Replaces sessionsByDay with a single day holding at most one session, starting up to 30
     * seconds after currentDate. Level times keep their fractional part here, and the session's
     * end time is capped at 25 minutes of play.
     */
    public void generateSingleDay(Date currentDate){
        Random rand = new Random();
        Random rand2 = new Random();

        ArrayList<GalaxyEventAISession> todaySessions = new ArrayList<>();

        Calendar dayStart;
        Calendar currentCalendar = Calendar.getInstance(); // Get a reference to change the date

        sessionsByDay = new GalaxyEventAISession[1][];
        dayStart = Calendar.getInstance();

        dayStart.setTime(currentDate);

        long sessionStartTimestamp = dayStart.getTimeInMillis() + TimeUnit.SECONDS.toMillis(PlatformService.randomIntRange(0,30));

        // Truncation is toward zero: with levelsPerSession 5, a draw of -0.4 gives 4.6, then 4. A
        // draw below -5 would give a negative count, which is clamped to 0.
        int levels = Math.max(0, (int)(rand.nextGaussian() * 1f + levelsPerSession));

        float[] timeLevel = new float[levels];
        int[] levelCoins = new int[levels];
        int[] enemiesKilled = new int[levels];
        int[] shootingEnemiesKilled = new int[levels];
        int[] defenderEnemiesKilled = new int[levels];
        int[] powerUpsCollected = new int[levels];
        int[] collectiblesCollected = new int[levels];


        // The budget check runs before each level is filled, so the last filled level can push the
        // sum past 25 minutes; for example, 24 filled minutes plus a 3-minute level gives 27. Once
        // the sum reaches 25, the remaining slots keep time 0 and all stats 0 but stay in the
        // arrays.
        for(int j = 0; j < levels; j++){
            if(sumFloats(timeLevel) < 25f) {
                timeLevel[j] = (float) Math.max(1f, (rand2.nextGaussian() * 1f) + timePerLevel);
                levelCoins[j] = GalaxyEventsManager.randomCoinsCollected();
                enemiesKilled[j] = GalaxyEventsManager.randomEnemiesKilled();
                shootingEnemiesKilled[j] = GalaxyEventsManager.randomShootingEnemiesKilled();
                defenderEnemiesKilled[j] = GalaxyEventsManager.randomDefenderEnemiesKilled();
                powerUpsCollected[j] = GalaxyEventsManager.randomPowerUpsCollected();
                collectiblesCollected[j] = GalaxyEventsManager.randomCollectiblesCollected();
            }
        }
        float totalTime = sumFloats(timeLevel);
        // Only the end time is capped. The per-level times keep their values, so in the example
        // above the end time uses 25 minutes while the levels still add up to 27.
        totalTime = Math.min(totalTime, 25f);

        long sessionEndTimestamp = sessionStartTimestamp + minutesToMillis(totalTime);

        GalaxyEventAISession[] sessionList = {new GalaxyEventAISession(
                            new Date(sessionStartTimestamp),
                            new Date(sessionEndTimestamp),
                            timeLevel, levelCoins,
                            enemiesKilled, shootingEnemiesKilled,
                            defenderEnemiesKilled, powerUpsCollected,
                            collectiblesCollected ) };


        // Drops the session if its start has crossed into another calendar day, which can happen
        // when currentDate is within 30 seconds of midnight; sessionsByDay[0] is then empty.
        int i = 0;
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(sessionList[i].startTime);
        calendar2.setTime(currentDate);
        if (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR) &&
                calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) ) {
            //it has to be today
            todaySessions.add(sessionList[i]);
        }


        // totalLevels is added to here, so repeated generator calls accumulate.
        sessionsByDay[0] = new GalaxyEventAISession[todaySessions.size()];
        for(i = 0; i < sessionsByDay[0].length; i++) {
            sessionsByDay[0][i] = todaySessions.get(i);
            totalLevels += sessionsByDay[0][i].getDurations().length;
        }

        // Every generator call prints the whole schedule to standard output.
        printSessionsJson();

        currentCalendar.setTime(new Date());
    }

    /**
     * Builds sessionsPerDay sessions for each day needed to cover hours: 50 hours gives ceil(2.08)
     * = 3 days, and 0 hours still gives 1 day. Day 0 starts at currentDate, and its sessions that
     * fall past midnight are dropped; later days keep all of theirs.
     */
    public void generateSessions(int hours, Date currentDate) {

        Random rand = new Random();
        Random rand2 = new Random();
        int numDays = (int) Math.max(1, Math.ceil(hours / 24f));


        Calendar dayStart = Calendar.getInstance(); // Start of the current day
        Calendar currentCalendar = Calendar.getInstance(); // Get a reference to change the date

        sessionsByDay = new GalaxyEventAISession[numDays][];
        //So we will start from the current day

        for (int d = 0; d < numDays; d++) {
            // Later days reuse the same Calendar. One day is added to the previous day's start,
            // then the clock is set to the whole hour from randomIntRange(8,12), with minutes and
            // seconds zeroed.
            if(d == 0) {
                dayStart.setTime(currentDate);
            }else{
                dayStart.add(Calendar.DAY_OF_YEAR,1);
                //change the hours

                dayStart.set(Calendar.HOUR_OF_DAY, PlatformService.randomIntRange(8,12));
                dayStart.set(Calendar.MINUTE, 0);
                dayStart.set(Calendar.SECOND, 0);
            }

            // The first session of each day starts up to 30 minutes (30*60 seconds) after that
            // day's start.
            long sessionStartTimestamp = dayStart.getTimeInMillis() + TimeUnit.SECONDS.toMillis(PlatformService.randomIntRange(0,30*60));

            GalaxyEventAISession[] sessionList = new GalaxyEventAISession[sessionsPerDay];

            for (int i = 0; i < sessionList.length; i++) {
                // Same truncated normal draw as generateSingleDay, so each session in a day can
                // have a different level count.
                int levels = Math.max(0, (int)(rand.nextGaussian() * 1f + levelsPerSession));

                float[] timeLevel = new float[levels];
                int[] levelCoins = new int[levels];
                int[] enemiesKilled = new int[levels];
                int[] shootingEnemiesKilled = new int[levels];
                int[] defenderEnemiesKilled = new int[levels];
                int[] powerUpsCollected = new int[levels];
                int[] collectiblesCollected = new int[levels];

                for(int j = 0; j < levels; j++){
                    // Unlike generateSingleDay, the normal draw is cast to int before timePerLevel
                    // is added, so times shift by whole minutes only: a draw of 0.7 adds 0, and a
                    // draw of -1.3 subtracts 1. The result is never below 1 minute, and there is
                    // no 25-minute cap here.
                    timeLevel[j] = Math.max(1f, (int)(rand2.nextGaussian() * 1f) + timePerLevel);

                    levelCoins[j] = GalaxyEventsManager.randomCoinsCollected();
                    enemiesKilled[j] = GalaxyEventsManager.randomEnemiesKilled();
                    shootingEnemiesKilled[j] = GalaxyEventsManager.randomShootingEnemiesKilled();
                    defenderEnemiesKilled[j] = GalaxyEventsManager.randomDefenderEnemiesKilled();
                    powerUpsCollected[j] = GalaxyEventsManager.randomPowerUpsCollected();
                    collectiblesCollected[j] = GalaxyEventsManager.randomCollectiblesCollected();
                }

                float totalTime = sumFloats(timeLevel);
                // Starts as 960 minutes (16 hours) and is then replaced by the sampled gap in
                // minutes.
                float restingTime = TimeUnit.HOURS.toMinutes(16);//maximum allowed resting time for a day

                // Gap to the previous session in minutes: at least the fixed rest plus the session length,
                // at most the 16 hour day split among the sessions that fit into it
                final float sessionResting = 10f;
                // Worked example with sessionsPerDay 4 and totalTime 20 minutes: 960 / 30 = 32
                // sessions would fit, min(4, 32) = 4, and 16 / 4 * 60 = 240. The gap is therefore
                // drawn from 30 to 240 minutes. Each session draws its own gap, because totalTime
                // differs per session.
                restingTime = PlatformService.randomFloatRange(sessionResting + totalTime,
                        (int) (16f / Math.min(sessionsPerDay, (int) (restingTime / (sessionResting + totalTime))) * 60f));

                // The first session of the day uses the day's start time; each later one is
                // chained to the previous session's end.
                if(i == 0)
                    sessionList[i] = new GalaxyEventAISession(
                            new Date(sessionStartTimestamp),
                            new Date(sessionStartTimestamp + minutesToMillis(totalTime)),
                            timeLevel, levelCoins,
                            enemiesKilled, shootingEnemiesKilled,
                            defenderEnemiesKilled, powerUpsCollected,
                            collectiblesCollected );
                else{
                    //Now creating session has to either come later in day or next day
                    //calculate session resting time


                    float min = Math.round((sessionResting + totalTime) * 60);
                    // min and max are in seconds: min rounds (10 + totalTime) minutes to seconds,
                    // and max converts the sampled gap. For totalTime 20 and a 100-minute gap, the
                    // range is 1800 to 6000 seconds.
                    float max = restingTime * 60;

                    // An equal pair is widened by one second and a reversed pair is swapped, so
                    // randomFloatRange always receives min below max.
                    if(min == max){
                        max++;
                    }
                    else if(max < min){
                        float temp = max;
                        max = min;
                        min = temp;
                    }

                    // The gap is measured from the previous session's end, so later sessions of a
                    // day can run past midnight into the next calendar day.
                    sessionStartTimestamp = sessionList[i-1].getEndTime() +
                            secondsToMillis(PlatformService.randomFloatRange(min,max));

                    sessionList[i] = new GalaxyEventAISession(
                            new Date(sessionStartTimestamp),
                            new Date(sessionStartTimestamp + minutesToMillis(totalTime)),
                            timeLevel, levelCoins,
                            enemiesKilled, shootingEnemiesKilled,
                            defenderEnemiesKilled, powerUpsCollected,
                            collectiblesCollected );
                }

            }

            ArrayList<GalaxyEventAISession> todaySessions = new ArrayList<>();

            for (int i = 0; i < sessionList.length; i++) {
                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                calendar1.setTime(sessionList[i].startTime);
                calendar2.setTime(currentDate);
                // Java binds && tighter than ||, so this reads (same day and year) || d != 0. The
                // same-day filter applies only to day 0; every session of a later day is kept even
                // if it crosses midnight.
                if (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)
                        && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) || d != 0) {
                    //it has to be today
                    todaySessions.add(sessionList[i]);
                }
            }
            // A day row can be shorter than sessionsPerDay when day 0 loses sessions to the
            // filter.
            sessionsByDay[d] = new GalaxyEventAISession[todaySessions.size()];
            for(int i = 0; i < sessionsByDay[d].length; i++) {
                sessionsByDay[d][i] = todaySessions.get(i);
                totalLevels += sessionsByDay[d][i].getDurations().length;
            }

        }

        printSessionsJson();

        currentCalendar.setTime(new Date());
    }

    /**
     * Serializes the schedule as an array of day arrays. Each session object carries its day
     * index, start and end times, duration and seven per-level arrays. Each key must stay paired
     * with its getter here, because the JSON constructor reads these keys back into the same
     * GalaxyEventAISession constructor positions the generators use.
     */
    public final JsonValue sessionsToJsonArray() {
        JsonValue jsonValue = new JsonValue(JsonValue.ValueType.array);
        for (int d = 0; d < sessionsByDay.length; d++) {
            JsonValue dayValue = new JsonValue(JsonValue.ValueType.array);
            for (int i = 0; i < sessionsByDay[d].length; i++) {
                JsonValue sessionValue = new JsonValue(JsonValue.ValueType.object);
                sessionValue.addChild("day", new JsonValue(d));
                sessionValue.addChild("startTime", new JsonValue(sessionsByDay[d][i].getStartTime()));
                sessionValue.addChild("endTime", new JsonValue(sessionsByDay[d][i].getEndTime()));
                sessionValue.addChild("duration", new JsonValue(sessionsByDay[d][i].getDuration()));

                sessionValue.addChild("timePerLevel", sessionsByDay[d][i].getDurationsJson());
                sessionValue.addChild("coinsPerLevel", sessionsByDay[d][i].getHitCountsJson());
                sessionValue.addChild("enemiesKilledPerLevel", sessionsByDay[d][i].getSlotCountsJson());
                sessionValue.addChild("shootingEnemiesKilledPerLevel", sessionsByDay[d][i].getCoinCountsJson());
                sessionValue.addChild("defenderEnemiesKilledPerLevel", sessionsByDay[d][i].getKillCountsJson());
                sessionValue.addChild("powerUpsCollectedPerLevel", sessionsByDay[d][i].getScoreCountsJson());
                sessionValue.addChild("collectiblesCollectedPerLevel", sessionsByDay[d][i].getMissCountsJson());
                dayValue.addChild(sessionValue);
            }
            jsonValue.addChild(dayValue);
        }
        return jsonValue;
    }


    public AIProgress getProgress() {
        return progress;
    }

    public String getDifficulty(){
        return difficulty;
    }

    public float getDisplayedProgress() {
        return displayedProgress;
    }

    public int getTotalLevels() {
        return totalLevels;
    }

    public String getName() {
        return name;
    }

    /**
     * Replays every scheduled session from day 0 onward, regardless of the current date, on a
     * fresh progress record whose streak is copied from the current one. It returns the end time
     * of the first session after which the event objective's value strictly exceeds
     * currentProgress. For a levels objective with currentProgress 10 and sessions of 6 and 5
     * active levels, the totals are 6 and then 11, so the second session's end time is returned. A
     * tie does not count, and -999 means the schedule never passes currentProgress.
     */
    public long findCompletionTime(GalaxyEvent.Objective objective, long eventStartDate, int currentProgress) {
    AIProgress simProgress = new AIProgress();
    simProgress.reset();

    simProgress.streak = progress.streak;


    // Iterate through all sessions for each day
    for (int d = 0; d < sessionsByDay.length; d++) {
        for (int i = 0; i < sessionsByDay[d].length; i++) {
            // Simulate session progress based on objective
            GalaxyEventAISession session = sessionsByDay[d][i];

            long now = GalaxyEventsManager.getCurrentDate().getTime();


            long sessionStartTimestamp = sessionsByDay[d][i].getStartTime();
            long sessionEndTimestamp = sessionsByDay[d][i].getEndTime();

            // Whole-session totals; unlike updateProgress, nothing here depends on how much of the
            // session has elapsed.
            int levelsCompleted = session.countActiveSlots();
            int coinscollected = session.sumHitCounts();
            int enemiesKilled = session.sumSlotCounts();
            int shootingEnemiesKilled = session.sumCoinCounts();

            int defenderEnemiesKilled = session.sumKillCounts();
            int powerUpsCollected = session.sumScoreCounts();
            int collectiblesCollected = session.sumMissCounts();

            // Update simulated progress
            simProgress.shootingEnemiesKilled += shootingEnemiesKilled;
            simProgress.defenderEnemiesKilled += defenderEnemiesKilled;
            simProgress.powerUpsCollected += powerUpsCollected;
            simProgress.collectiblesCollected += collectiblesCollected;
            simProgress.coinsCollected += coinscollected;
            simProgress.enemiesKilled += enemiesKilled;
            simProgress.levelsCompleted += levelsCompleted;
            // The streak is the best level count of any single session, not a count across
            // sessions.
            simProgress.streak = Math.max(levelsCompleted, simProgress.streak);

            // Update end time based on session completion
            simProgress.lastSessionEndTime = sessionEndTimestamp;


            // Check if completion condition is met
            int simulatedCompletion = getProgressValue(simProgress);

            if (simulatedCompletion > currentProgress) {
                return simProgress.lastSessionEndTime;
            }


        }
    }


    // Indicate failure if completion wasn't reached within simulated sessions
    return -999;
}

    /**
     * Plain left-to-right sum; an empty array gives 0.
     */
    public final float sumFloats(float[] array){
        float val = 0;
        for(int count = 0; count < array.length; count++){
            val += array[count];
        }
        return val;
    }


   /**
    * Adds the finished-session totals to the running session's partial totals for the event's
    * objective, so the value rises level by level during a session. reach_streak takes the larger
    * of the two streaks instead of a sum, and unlisted objectives give 0. This mirrors
    * getProgressValue case by case, so a change to one must be made in both.
    */
   public int getTargetProgress() {
    switch (event.objective) {
        case complete_levels:
        case complete_levels_with_ability:
            return progress.levelsCompleted + progress.currentLevelsCompleted;
        case collect_coins:
        case collect_coins_with_ability:
            return progress.coinsCollected + progress.currentCoinsCollected;
        case kill_enemies:
        case kill_enemies_with_ability:
            return progress.enemiesKilled + progress.currentEnemiesKilled;
        case kill_shooting_enemies:
            return progress.shootingEnemiesKilled + progress.currentShootingEnemiesKilled;
        case kill_defender_enemies:
            return progress.defenderEnemiesKilled + progress.currentDefenderEnemiesKilled;
        case collect_power_ups:
            return progress.powerUpsCollected + progress.currentPowerUpsCollected;
        case collect_collectibles:
            return progress.collectiblesCollected + progress.currentCollectiblesCollected;
        case reach_streak:
            // Best streak so far, including the running session
            return Math.max(progress.currentStreak, progress.streak);
        default:
            return 0;
    }
}

/**
 * The parameter shadows the progress field, so every read here comes from the record passed in,
 * such as findCompletionTime's simulated one.
 */
public int getProgressValue(AIProgress progress){
    switch (event.objective) {
        case complete_levels:
        case complete_levels_with_ability:
            return progress.levelsCompleted + progress.currentLevelsCompleted;
        case collect_coins:
        case collect_coins_with_ability:
            return progress.coinsCollected + progress.currentCoinsCollected;
        case kill_enemies:
        case kill_enemies_with_ability:
            return progress.enemiesKilled + progress.currentEnemiesKilled;
        case kill_shooting_enemies:
            return progress.shootingEnemiesKilled + progress.currentShootingEnemiesKilled;
        case kill_defender_enemies:
            return progress.defenderEnemiesKilled + progress.currentDefenderEnemiesKilled;
        case collect_power_ups:
            return progress.powerUpsCollected + progress.currentPowerUpsCollected;
        case collect_collectibles:
            return progress.collectiblesCollected + progress.currentCollectiblesCollected;
        case reach_streak:
            // Best streak so far, including the running session
            return Math.max(progress.currentStreak, progress.streak);
        default:
            return 0;
    }
}

/**
* Debug method to print session data in JSON format.
*/
public final void printSessionsJson() {
    JsonValue jsonData = sessionsToJsonArray();
    System.out.println("============================");
    System.out.println(""+jsonData.toJson(JsonWriter.OutputType.json));
    System.out.println("****************************");
}

 // Set specific values in this configuration
 public void setConfigValue(String key, String valStr, float val) {
    // Every key, known or not, has its raw string stored in rankNames, and only the three known
    // keys also set a numeric field. levels_per_session and sessions_per_day are truncated toward
    // zero, so 3.9 becomes 3. Stored strings are later parsed by the JSON constructor, which
    // strips braces and spaces and splits on commas and equals signs.
    rankNames.put(key, valStr);
    switch (key) {
        case "levels_per_session":
            levelsPerSession = (int) val;
            break;
        case "sessions_per_day":
            sessionsPerDay = (int) val;
            break;
        case "time_per_level":
            timePerLevel = val;
            break;
    }
}

    /**
     * Recomputes progress from the schedule against GalaxyEventsManager's current date. Sessions
     * that have ended add full totals to the finished fields, and a session under way adds partial
     * totals to the current fields. It then restarts the easing if the target changed, and
     * advances displayedProgress only while event.screenEvents exists and is not idle.
     */
    public void updateProgress() {
        progress.reset();

        // Iterate through all sessions for each day
        for (int d = 0; d < sessionsByDay.length; d++) {
            for (int i = 0; i < sessionsByDay[d].length; i++) {
                GalaxyEventAISession session = sessionsByDay[d][i];
                long now = GalaxyEventsManager.getCurrentDate().getTime();
                long sessionStartTimestamp = sessionsByDay[d][i].getStartTime();
                long sessionEndTimestamp = sessionsByDay[d][i].getEndTime();

                // Only the first not-yet-started session in day order is recorded, because the
                // check requires the field still to be 0.
                if (now < sessionStartTimestamp && progress.nextSessionStartTime == 0)
                    progress.nextSessionStartTime = sessionStartTimestamp;


                // Processing of session objective completition
                if (now >= sessionEndTimestamp) { // Check if session is complete
                    // sessionsPlayed counts finished sessions only; a running session shows up in
                    // the current fields instead.
                    progress.sessionsPlayed++;
                    // Process the entire session
                    int levelscompleted = session.countActiveSlots();
                    int coinscollected = session.sumHitCounts(session.countActiveSlots());
                    int enemiesKilled = session.sumSlotCounts(session.countActiveSlots());
                    int shootingEnemiesKilled = session.sumCoinCounts(session.countActiveSlots());

                    int defenderEnemiesKilled = session.sumKillCounts(session.countActiveSlots());
                    int powerUpsCollected = session.sumScoreCounts(session.countActiveSlots());
                    int collectiblesCollected = session.sumMissCounts(session.countActiveSlots());


                    progress.coinsCollected += coinscollected;
                    progress.enemiesKilled += enemiesKilled;
                    progress.shootingEnemiesKilled += shootingEnemiesKilled;
                    progress.defenderEnemiesKilled+= defenderEnemiesKilled;
                    progress.powerUpsCollected+= powerUpsCollected;
                    progress.collectiblesCollected+= collectiblesCollected;
                    progress.levelsCompleted += levelscompleted;
                    progress.streak = Math.max(levelscompleted, progress.streak);

                    progress.lastSessionEndTime = sessionEndTimestamp;
                } else if (now >= sessionStartTimestamp) { // Check if session is in progress

                    int levelCompleted = 0;
                    for (int j = 0; j < session.durations.length; j++) {

                        // Level j counts as done once now passes the session start plus
                        // getElapsedMillis(j + 1) and its duration is positive, so zero-time slots
                        // never count. For example, if the marks for levels 1 and 2 have passed
                        // and level 3 has duration 0, levelCompleted is 2.
                        if (now >= session.startTime.getTime() + session.getElapsedMillis(j+1) && session.durations[j] > 0) {
                            levelCompleted = levelCompleted + 1;
                        }
                    }

                    int levelscompleted = levelCompleted;
                    // Stats are summed over the first levelCompleted levels, so a level
                    // contributes only after it is finished.
                    int coinscollected = session.sumHitCounts(levelCompleted);
                    int enemiesKilled = session.sumSlotCounts(levelCompleted);
                    int shootingEnemiesKilled = session.sumCoinCounts(levelCompleted);
                    int defenderEnemiesKilled = session.sumKillCounts(levelCompleted);
                    int powerUpsCollected = session.sumScoreCounts(levelCompleted);
                    int collectiblesCollected = session.sumMissCounts(levelCompleted);


                    progress.currentCoinsCollected += coinscollected;
                    progress.currentEnemiesKilled += enemiesKilled;
                    progress.currentShootingEnemiesKilled += shootingEnemiesKilled;
                    progress.currentDefenderEnemiesKilled += defenderEnemiesKilled;
                    progress.currentPowerUpsCollected += powerUpsCollected;
                    progress.currentCollectiblesCollected += collectiblesCollected;



                    progress.currentLevelsCompleted += levelscompleted;
                    progress.currentStreak = Math.max(progress.streak, levelscompleted);



                    // renderStats shows a countdown to this time whenever it is non-zero.
                    progress.currentSessionEndTime = sessionEndTimestamp;
                }
            }
        }

        // Zeroing interpolationTime makes the next updateDisplayedProgress ease from the current
        // displayed value toward the new target.
        if (lastTargetProgress != getTargetProgress()) {

            lastTargetProgress = getTargetProgress();
            interpolationTime = 0;
        }

        // Without screen events, or in the idle state, displayedProgress stays where it was even
        // though progress is up to date.
        if (event.screenEvents != null && !event.screenEvents.isIdleState()) {
            updateDisplayedProgress();
        }

        Debug.logInfo("");
    }


    /**
     * Draws a debug panel: config labels and values in columns at 30% and 65% of the virtual
     * width, finished totals at 75% and running-session values at 45%. Rows are spaced 31.5 units
     * apart, with a progress bar beneath. Both left-hand text columns are shifted left by half the
     * width of a 24-character reference string.
     */
    public void renderStats(PolygonSpriteBatch ps, int x, int y){
        Bitmap.drawString(ps, "Levels_Per_Session", GameManager.virtualWidth * 0.3f -  Bitmap.font.measureWidth("000000000000000000000000")/2f , y+0f,0.7f);

        Bitmap.drawString(ps, "Sessions_Per_Day" , GameManager.virtualWidth * 0.3f -  Bitmap.font.measureWidth("000000000000000000000000")/2f, y + 31.5f ,  0.7f);


        Bitmap.drawString(ps, "Time_Per_level" , GameManager.virtualWidth * 0.3f -  Bitmap.font.measureWidth("000000000000000000000000")/2f, y + 63f ,  0.7f);


        Bitmap.drawString(ps, ""+difficulty , GameManager.virtualWidth * 0.3f -  Bitmap.font.measureWidth("000000000000000000000000")/2f, y + 94.49999f,  0.7f);




        // Each value is prefixed by the raw string stored under its key in rankNames.
        Bitmap.drawString(ps,  (String) rankNames.get("levels_per_session") + " " + levelsPerSession , GameManager.virtualWidth * 0.65f -  Bitmap.font.measureWidth("000000000000000000000000")/2f, y + 0f ,  0.7f);
        Bitmap.drawString(ps, (String) rankNames.get("sessions_per_day") + " " + sessionsPerDay , GameManager.virtualWidth * 0.65f  -  Bitmap.font.measureWidth("000000000000000000000000")/2f, y + 31.5f,  0.7f);
        Bitmap.drawString(ps, (String) rankNames.get("time_per_level") + " " + timePerLevel , GameManager.virtualWidth * 0.65f -  Bitmap.font.measureWidth("000000000000000000000000")/2f, y + 63f,  0.7f);

        Bitmap.drawString(ps, "ssns plyd " + progress.sessionsPlayed , GameManager.virtualWidth * 0.75f , y - 25,  0.7f);
        Bitmap.drawString(ps, "Lvls " + progress.levelsCompleted, GameManager.virtualWidth * 0.75f, y + 0f ,  0.7f);
        Bitmap.drawString(ps, "Enemies " + progress.enemiesKilled , GameManager.virtualWidth * 0.75f , y + 31.5f,  0.7f);
        Bitmap.drawString(ps, "Coins " + progress.coinsCollected, GameManager.virtualWidth * 0.75f , y + 63f,  0.7f);
        Bitmap.drawString(ps, "Streak " + progress.streak , GameManager.virtualWidth * 0.75f , y + 94.49999f,  0.7f);

        // The countdown to the running session's end takes precedence. The next start time is
        // shown only when no end time is set, and it is centered on the width of the date text.
        if(progress.currentSessionEndTime != 0)
            Bitmap.drawString(ps, "ssn end in(s) " + TimeUnit.MILLISECONDS.toSeconds(progress.currentSessionEndTime - GalaxyEventsManager.getCurrentDate().getTime())
                , GameManager.virtualWidth * 0.45f, y - 25,  0.7f);
        else if(progress.nextSessionStartTime != 0)
            Bitmap.drawString(ps, "ssn stats at " + new Date(progress.nextSessionStartTime)
                , GameManager.virtualWidth * 0.45f - Bitmap.font.measureWidth(new Date(progress.nextSessionStartTime).toString())/2f, y - 25,  0.7f);

       Bitmap.drawString(ps, "cur lvl plyd " + progress.currentLevelsCompleted , GameManager.virtualWidth * 0.45f, y + 0f,  0.7f);
       Bitmap.drawString(ps, "cur Enemies " + progress.currentEnemiesKilled , GameManager.virtualWidth * 0.45f, y + 31.5f,  0.7f);
       Bitmap.drawString(ps, "cur Coins " + progress.currentCoinsCollected , GameManager.virtualWidth * 0.45f, y + 63f,  0.7f);
       Bitmap.drawString(ps, "cur Streak " + progress.currentStreak , GameManager.virtualWidth * 0.45f, y + 94.49999f,  0.7f);

        // The local displayedProgress shadows the field and holds the raw target progress, so the
        // bar moves at once instead of following the eased field.
        int targetProgress = event.getTargetValue(), displayedProgress = getTargetProgress();

        float normalizedProgress = (displayedProgress*1f/(targetProgress*1f));
        String capsule = ""+displayedProgress+"/"+targetProgress;

        float padding = 0;

        // Variable targets use 90% of the track width. For example, with virtualWidth 1000 the
        // padding is 900, and 50/100 places the marker at 50 + 0.5 * 900 = 500.
        if(event.targetType.equals(GalaxyEvent.TargetType.variable))
            padding = (float) ((GameManager.virtualWidth-100)*0.9);
        else
            padding = (float) (GameManager.virtualWidth-100);

        // For a fixed target with virtualWidth 1000, padding is 900, so 100/100 centers the label
        // at 50 + 900 = 950, the right end of the track line.
        com.taltavik.platform.Bitmap.drawString(ps,capsule, 50+normalizedProgress*padding  - com.taltavik.platform.Bitmap.font.measureWidth(capsule)/2f
                , y + 157.5f, 0.7f
        );


        int height = y+126;
        int rectX1 = 50, rectX2 = GameManager.virtualWidth-50;
        // Track line from x 50 to virtualWidth - 50 at y + 126, the same height as the marker
        // drawn below.
        com.taltavik.platform.Bitmap.drawLine(ps,
                rectX1, height, rectX2, height, 5,0,255,0,255);


        int upperBoundY = y+126;

        int lowerBoundY = upperBoundY;
        com.taltavik.platform.Bitmap.drawPointMarkerRgba(ps, 50 + normalizedProgress*padding , lowerBoundY, ColorRGBA.markerColor);
    }

    public JsonValue toJson(){
        JsonValue jsonValue = new JsonValue(JsonValue.ValueType.object);

        jsonValue.addChild("difficulty", new JsonValue(difficulty));
        jsonValue.addChild("levels_per_session", new JsonValue(levelsPerSession));
        jsonValue.addChild("sessions_per_day", new JsonValue(sessionsPerDay));
        jsonValue.addChild("time_per_level", new JsonValue(timePerLevel));

        jsonValue.addChild("session_data",sessionsToJsonArray());

        // rankNames is stored as its toString text, which the JSON constructor parses back by
        // stripping braces and spaces and splitting on commas and equals signs.
        jsonValue.addChild("rank_names", new JsonValue(rankNames.toString()));
        jsonValue.addChild("name", new JsonValue(name));
        jsonValue.addChild("randomSoloCompetitiveAttachment",new JsonValue(randomSoloCompetitiveAttachment));

        return jsonValue;
    }

    /**
     * Each call advances interpolationTime by 0.04 (0.02 for daily events) and uses it as the
     * blend factor from the current displayed value toward the target. Because the starting point
     * moves on every call, the value closes in faster than a straight line: from 0 toward 10, the
     * first call gives 0.4 and the second 0.4 + 9.6 * 0.08 = 1.168. After about 25 calls (50 for
     * daily events), the factor reaches 1 and the value snaps to the target.
     */
    public final void updateDisplayedProgress() {
    float baseSpeed = event.isDaily ? 0.02f : 0.04f;

    if (displayedProgress != getTargetProgress()) {


        displayedProgress = Interpolation.linear.apply(
            displayedProgress,
            getTargetProgress(),
            interpolationTime += baseSpeed * 1f
        );
    }
    // The snap also runs when displayedProgress already equals the target, because the factor only
    // grows on calls where the two differ. This is how the JSON constructor's starting factor of 1
    // is used up.
    if (interpolationTime >= 1f) {

        interpolationTime = interpolationTime - 1f;
        displayedProgress = getTargetProgress();

    }
}

    /**
     * Restores a player from toJson output. The schedule must be in place before updateProgress
     * runs, and the final assignments start the displayed value at the target so loading shows no
     * animation.
     */
    public GalaxyEventAIPlayer(GalaxyEvent event, JsonValue json) {
        rankNames = new DictionaryKeyValue();
        this.event = event;
        difficulty = json.getString("difficulty");
        levelsPerSession = json.getInt("levels_per_session");
        sessionsPerDay = json.getInt("sessions_per_day");
        timePerLevel = (float) json.getDouble("time_per_level");
        name = json.getString("name");
        randomSoloCompetitiveAttachment = json.getString("randomSoloCompetitiveAttachment");

        // Parses text of the form {key=value, key=value}: braces and every space are removed,
        // entries split on commas, and each entry splits on equals signs into key and value.
        String entries[] = json.getString("rank_names").replace("{","").replace("}","").replace(" ","").split(",");

        for(int i=0;i<entries.length;i++){
            String attributes[] = entries[i].split("=");

            rankNames.put(attributes[0], attributes[1]);
        }

        // Parse session_data
        JsonValue sessionData = json.get("session_data");
        sessionsByDay = new GalaxyEventAISession[sessionData.size][];
        for (int d = 0; d < sessionData.size; d++) {
            JsonValue dayJsonValue = sessionData.get(d);
            sessionsByDay[d] = new GalaxyEventAISession[dayJsonValue.size];
            for (int i = 0; i < sessionsByDay[d].length; i++) {
                // Extract startTime, endTime
                Date startTime = new Date(dayJsonValue.get(i).getLong("startTime"));
                Date endTime = new Date(dayJsonValue.get(i).getLong("endTime"));

                JsonValue timePerLevelJson = dayJsonValue.get(i).get("timePerLevel");
                JsonValue coinsPerLevelJson = dayJsonValue.get(i).get("coinsPerLevel");
                JsonValue enemiesKilledPerLevelJson = dayJsonValue.get(i).get("enemiesKilledPerLevel");

                // Convert JsonValue to float and int arrays
                int levels = timePerLevelJson.size; // Assuming all arrays have the same size
                // The local timePerLevel shadows the field, which keeps the value read from
                // time_per_level above.
                float[] timePerLevel = new float[levels];
                int[] coinsPerLevel = new int[levels];
                int[] enemiesKilledPerLevel = new int[levels];
                int[] shootingEnemiesKilledPerLevel = new int[levels];

                int[] defenderEnemiesKilledPerLevel = new int[levels];
                int[] powerUpsCollectedPerLevel = new int[levels];
                int[] collectiblesCollectedPerLevel = new int[levels];



                for (int j = 0; j < levels; j++) {
                    // Times are read with getInt, so a saved 3.7 becomes 3 minutes.
                    timePerLevel[j] = timePerLevelJson.getInt(j);
                    coinsPerLevel[j] = coinsPerLevelJson.getInt(j);
                    enemiesKilledPerLevel[j] = enemiesKilledPerLevelJson.getInt(j);
                }

                // A session without a shootingEnemiesKilledPerLevel key keeps the four extra stat
                // arrays at zero; when that key exists, the other three keys are read as well.
                if(dayJsonValue.get(i).has("shootingEnemiesKilledPerLevel")){
                    JsonValue shootingEnemiesKilledPerLevelJson = dayJsonValue.get(i).get("shootingEnemiesKilledPerLevel");

                    JsonValue defenderEnemiesKilledPerLevelJson = dayJsonValue.get(i).get("defenderEnemiesKilledPerLevel");
                    JsonValue powerUpsCollectedPerLevelJson = dayJsonValue.get(i).get("powerUpsCollectedPerLevel");
                    JsonValue collectiblesCollectedPerLevelJson = dayJsonValue.get(i).get("collectiblesCollectedPerLevel");

                    for (int j = 0; j < levels; j++) {
                        shootingEnemiesKilledPerLevel[j] = shootingEnemiesKilledPerLevelJson.getInt(j);
                        defenderEnemiesKilledPerLevel[j] = defenderEnemiesKilledPerLevelJson.getInt(j);
                        powerUpsCollectedPerLevel[j] = powerUpsCollectedPerLevelJson.getInt(j);
                        collectiblesCollectedPerLevel[j] = collectiblesCollectedPerLevelJson.getInt(j);

                    }
                }

                sessionsByDay[d][i] = new GalaxyEventAISession(startTime, endTime, timePerLevel, coinsPerLevel, enemiesKilledPerLevel
                        ,shootingEnemiesKilledPerLevel,defenderEnemiesKilledPerLevel,
                        powerUpsCollectedPerLevel,collectiblesCollectedPerLevel);
            }
        }


        // progress must exist before updateProgress, which resets and refills it.
        progress = new AIProgress();
       Debug.logInfo("");
        updateProgress();
        // updateProgress may already have zeroed interpolationTime and moved displayedProgress;
        // these lines override that so the loaded player shows its current target at once.
        lastTargetProgress =  getTargetProgress();
        displayedProgress = lastTargetProgress;
        interpolationTime = 1f;
    }
}
