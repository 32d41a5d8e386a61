/*
 * Runs the game's live events as one shared static state: two weekly and two daily event slots,
 * built from the remote live-events config, saved across launches in Storage and fed with the
 * player's progress. initialize must run first. It compares today with the stored previous week
 * and day, rebuilds the slots that changed, restores or ends the saved ones, and builds next
 * week's events ahead of time. Each frame, update keeps currentDate on the device clock. When that
 * clock jumps, a server-time request runs on a background thread and its answer comes back on the
 * render thread. Most progress calls reach the slots only while time is synced. Rank values and
 * win-streak pools from the config are looked up against the player's stats.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent.DailyEventSessionStates;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent.EventStates;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent.Objective;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent.TargetType;
import com.taltavik.newgameproject.events.metadata.StreakAIPool;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All members are static and public, so the whole event state is one copy per process that every
 * caller shares; resetState and clearState put it back to its unloaded values.
 */
public class GalaxyEventsManager {

    /**
     * Name of the asset bundle that holds event art, read lazily from the Storage key
     * "currentBundle" by getCurrentBundle and set back to null by resetState.
     */
    public static String currentBundleName;

    /**
     * Reports through the listener, not a return value: onTimeReceived on success, and
     * onSyncStarted on each failure path (offline, clock mismatch, unreadable reply). When time is
     * already synced it answers at once on the calling thread with currentDate. Otherwise the
     * answer comes from a background thread, so a listener that touches game state must hand its
     * work back to the render thread, as updateTimeSync does.
     */
    public static void syncTimeWithServer(TimeSyncListener syncListener) {
        // An offline device counts as unsynced, so the progress methods gated on isTimeSynced
        // credit nothing.
        if (!GameGDX.instance.platform.isConnected()) {
            setTimeSynced(false);
            if (syncListener != null) {
                syncListener.onSyncStarted();
            }
            return;
        }

        if (isTimeSynced()) {
            if (syncListener != null) {
                syncListener.onTimeReceived(currentDate.getTime());
            }
            return;
        }

        // If an earlier request is still running, the caller waits one short sleep and then starts
        // a new thread anyway; syncThread ends up holding the newest one.
        if (syncThread != null && syncThread.isAlive()) {
            PlatformService.sleepThread(16);
        }
        syncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The reply is parsed as a plain decimal epoch-millisecond value; any other text
                // makes parseLong throw, which lands in the catch below.
                String url = RemoteConfigReader.getServerTimeUrl();
                String response = PlatformService.postToServer(url, "");
                try {
                    long serverTime = Long.parseLong(response);
                    // The reply is accepted only when the server and device clocks agree within 30
                    // seconds. A server value of 1,000,010,000 against a device value of
                    // 1,000,000,000 differs by 10,000 ms and passes; a device clock set a minute
                    // ahead fails and leaves time unsynced.
                    if (Math.abs(serverTime - System.currentTimeMillis()) < 30000) {
                        setTimeSynced(true);
                        if (syncListener != null) {
                            syncListener.onTimeReceived(serverTime);
                        }
                    } else {
                        setTimeSynced(false);
                        if (syncListener != null) {
                            syncListener.onSyncStarted();
                        }
                    }
                } catch (Exception e) {
                    setTimeSynced(false);
                    e.printStackTrace();
                    if (syncListener != null) {
                        syncListener.onSyncStarted();
                    }
                }
            }
        });
        syncThread.start();
    }

    /**
     * Background thread of the latest server-time request; resetState interrupts it and drops the
     * reference.
     */
    public static Thread syncThread;

    /**
     * Set only at the very end of a successful initialize; cleared at the start of initialize, on
     * any exception there, and by clearState and resetState.
     */
    public static boolean eventsLoaded;

    /**
     * Persisted under "notificationCounterForLiveEvents" so the next launch knows how many
     * live-event notification ids to cancel.
     */
    public static int liveEventNotificationCounter;

    /**
     * Next week's events, built ahead by initialize so stopEvents can schedule their
     * notifications; their start times are copied into the current weekly slots.
     */
    public static GalaxyEvent nextWeeklySlot1;
    public static GalaxyEvent nextWeeklySlot2;

    /**
     * Both flags mirror Storage keys through their setters, so the new-event marks survive a
     * restart until the events screen clears them.
     */
    public static boolean newDailyEventAvailable;
    public static boolean newWeeklyEventAvailable;

    /**
     * Raised by claimPendingRewards and treated by hasNewEventAvailable like a new event.
     */
    public static boolean pendingEventsFlag;
    public static boolean reloadRequired;
    public static boolean pendingReset;
    public static String currentCalenderMonth;

    /**
     * timeSynced gates progress and collectibles. timeDriftMillis uses -999 to mean no drift
     * recorded; any other value is the measured gap in milliseconds.
     */
    public static boolean timeSynced;
    public static long timeDriftMillis = -999L;

    /**
     * Device time at which updateTimeSync last advanced currentDate. It is 0 until the first
     * synced frame, which keeps the jump check off right after initialize.
     */
    public static long lastSyncTime ;

    /**
     * Returns an id in the 7000 block: with the counter at 2 and isUpdate true, the counter
     * becomes 3 and the id is 7003. The new counter is stored before returning, so
     * cancelLiveEventNotifications can later cancel every id handed out.
     */
    public static int incrementLiveEventNotificationId(boolean isUpdate) {
        if (isUpdate) liveEventNotificationCounter++;
        Storage.setValue("notificationCounterForLiveEvents", "" + liveEventNotificationCounter);
        return liveEventNotificationCounter + 7000;
    }

    /**
     * Stops updateTimeSync from starting a second server request while one is outstanding; the
     * listener callbacks clear it on the render thread.
     */
    public static boolean timeSyncInProgress;

    /**
     * Called every frame through update and does nothing until initialize has loaded the events.
     * dt is not read.
     */
    public static void updateTimeSync(float dt) {
        if (!eventsLoaded || currentDate == null) return;
        long sysNow = System.currentTimeMillis();

        // Burst jump detection
        if (lastSyncTime > 0 && Math.abs(currentDate.getTime() - sysNow) > 2 * 60 * 1000 && timeDriftMillis == -999L) {
            // Fires when currentDate and the device clock are more than two minutes apart and no
            // drift is pending. A synced frame resets currentDate to now, so a device clock set
            // forward by one hour between frames trips this with a drift of 3,600,000 ms. While
            // unsynced, currentDate stops advancing, so once lastSyncTime is set this also trips
            // after two minutes of real time.
            timeSynced = false;
            timeDriftMillis = Math.abs(currentDate.getTime() - sysNow);
        }
        // Normal tick
        else if (timeSynced && timeDriftMillis == -999L) {
            // Normal synced tick: the event clock follows the device clock, and lastSyncTime
            // records when it last did.
            currentDate.setTime(System.currentTimeMillis());
            lastSyncTime = System.currentTimeMillis();
        }

        // A recorded drift over 120,000 ms starts one server check; any smaller recorded drift is
        // dropped in the else branch.
        if (isTimeOffsetLarge()) {
            if (!timeSyncInProgress) {
                timeSyncInProgress = true;
                syncTimeWithServer(new TimeSyncListener() {
                    @Override
                    public void onSyncStarted() {
                        // The listener can be called from the sync thread, so its state changes
                        // are posted to the libGDX application thread. Setting the drift back to
                        // -999 re-arms the jump check and allows a later sync.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                GalaxyEventsManager.setTimeSyncInProgress(false);
                                GalaxyEventsManager.setTimeDrift(-999L);
                            }
                        });
                    }

                    @Override
                    public void onTimeReceived(long serverEpochMs) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // On success the event clock moves to the current device time; the
                                // server value is used only for the 30-second check inside
                                // syncTimeWithServer. The in-progress and drift markers are then
                                // cleared.
                                try {
                                    //UI thread only
                                    if (GalaxyEventsManager.getCurrentDate() != null)
                                        GalaxyEventsManager.getCurrentDate().setTime(System.currentTimeMillis());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                GalaxyEventsManager.setTimeSyncInProgress(false);
                                GalaxyEventsManager.setTimeDrift(-999L);
                            }
                        });
                    }
                });
            }
        } else {
            timeDriftMillis = -999L;
        }
    }


    /**
     * -999 means no week or day recorded. It compares unequal to any real week or day, so
     * initialize rebuilds every slot.
     */
    public static int previousWeek = -999;
    public static int previousDay = -999;

    /**
     * currentDay runs from 1 for Monday to 7 for Sunday, the same numbering that getDayNumber
     * uses.
     */
    public static int currentWeek;
    public static int currentDay;

    /**
     * List of RankValue built from the "rankValues" config section, one entry per key in config
     * order, each keeping its position as its index; selectRankValue and getRankValueAt read these
     * lists.
     */
    public static ArrayList levelsPerSessionValues;

    public static ArrayList sessionsPerDayValues;

    public static ArrayList timePerLevelValues;

    /**
     * Each range is a two-element [low, high] array parsed from the "baseValues" config and read
     * by the matching random method.
     */
    public static int[] coinsCollectedRange;
    public static int[] enemiesKilledRange;
    public static int[] shootingEnemiesKilledRange;
    public static int[] defenderEnemiesKilledRange;
    public static int[] powerUpsCollectedRange;
    public static int[] collectiblesCollectedRange;

    /**
     * Pool of display names read line by line from Configs/fakeNames.txt; getFakeName takes the
     * next one.
     */
    public static NumberPool fakeNamePool;


    /**
     * StreakAIPool entries in config order; getStreakAINames takes the first whose range holds the
     * player's win streak.
     */
    public static ArrayList streakAIPools;

    /**
     * After a successful initialize all four current slots are non-null, because initialize writes
     * each one's JSON to Storage. getCollectibleEventItems, isCollectibleEventActive and
     * updateEventsProgress rely on that.
     */
    public static GalaxyEvent weeklySlot1;
    public static GalaxyEvent weeklySlot2;
    //daily Slots

    public static GalaxyEvent dailySlot1;
    public static GalaxyEvent dailySlot2;

    /**
     * The event clock, read by callers through getCurrentDate and getEventDate. It is null before
     * initialize and after clearState, which updateTimeSync checks for.
     */
    public static Date currentDate;

    /**
     * Returns the loaded event data to its unloaded values, including the -999 sentinels. The
     * new-event flags and the persisted Storage keys are left as they are; resetState handles the
     * flags.
     */
    public static void clearState() {
        timeSyncInProgress = false;
        timeSynced = false;
        timeDriftMillis = -999L;
        eventsLoaded = false;
        levelsPerSessionValues = null;
        sessionsPerDayValues = null;
        timePerLevelValues = null;
        streakAIPools = null;
        currentDate = null;
        currentWeek = -999;
        currentDay = -999;
        previousDay = -999;
        previousWeek = -999;
        coinsCollectedRange = null;
        enemiesKilledRange = null;
        dailySlot2 = null;
        dailySlot1 = null;
        weeklySlot2 = null;
        weeklySlot1 = null;
    }

    /**
     * Must run before anything reads the slots. Order matters: the lists and old notifications are
     * reset, unlock flags and rewards are loaded, the week and day change is found against
     * Storage, and the config is read. Changed slots are then rebuilt, saved slots restored, the
     * result saved, and next week built ahead. Any exception discards the partial state in the
     * catch at the end.
     */
    public static void initialize() {
        eventsLoaded = false;
        try {
            initLists();
            // Last run's notifications are cancelled before the events are rebuilt; stopEvents
            // schedules new ones from the slots.
            cancelLiveEventNotifications();
            cancelWeeklyNotifications();
            loadUnlockFlags();
            EventRewardManager.loadRewards();

            lastSyncTime =0;

            // Read here so later steps see the stored bundle, falling back to "events".
            currentBundleName = Storage.getValue("currentBundle", "events");
            refreshCurrentDate();
            // EventCalender supplies the calendar, so its week settings decide what WEEK_OF_YEAR
            // means here and in ensureBundleDownloaded.
            Calendar c = EventCalender.getCalendar();
            c.setTime(currentDate);
            currentWeek = c.get(Calendar.WEEK_OF_YEAR);
            currentDay = c.get(Calendar.DAY_OF_WEEK) - 1; //-1 :to make saturday = 6 and sunday =0.
            if (currentDay == 0) currentDay = 7; // sunday = 7th day of week.
            // The stored values are read before they are overwritten with the current week and
            // day. Comparing them is how a new week or day is told apart from a relaunch within
            // the same one; a missing key gives -999, which counts as changed.
            previousWeek = Integer.parseInt(Storage.getValue("previousWeek", "-999"));
            previousDay = Integer.parseInt(Storage.getValue("previousDay", "-999"));
            Storage.setValue("previousWeek", "" + currentWeek);
            Storage.setValue("previousDay", "" + currentDay);

            // A missing config or section makes the chained get calls fail with a
            // NullPointerException, which the catch at the end handles.
            JsonValue eventsConfig = RemoteConfigReader.liveEventsConfig;
            JsonValue rankValuesJson = eventsConfig.get("rankValues");
            JsonValue levelsPerSession__ = rankValuesJson.get("levels_per_session");
            for (int i = 0; i < levelsPerSession__.size; i++) {
                // Each child's key is its rank name and its number is the threshold, so
                // {"low":1,"mid":3} gives RankValue(0,"low",1) and RankValue(1,"mid",3).
                String key = levelsPerSession__.get(i).name;
                int value = levelsPerSession__.getInt(key);
                RankValue v = new RankValue(i, key, value);
                levelsPerSessionValues.add(v);

            }
            JsonValue sessionsPerDay__ = rankValuesJson.get("sessions_per_day");
            for (int i = 0; i < sessionsPerDay__.size; i++) {
                String key = sessionsPerDay__.get(i).name;
                int value = sessionsPerDay__.getInt(key);
                RankValue v = new RankValue(i, key, value);
                sessionsPerDayValues.add(v);
            }
            JsonValue timePerLevel__ = rankValuesJson.get("time_per_level");
            for (int i = 0; i < timePerLevel__.size; i++) {
                String key = timePerLevel__.get(i).name;
                // Time per level is read as a float; the other two categories are read as ints.
                float value = timePerLevel__.getFloat(key);
                RankValue v = new RankValue(i, key, value);
                timePerLevelValues.add(v);
            }
            JsonValue difficultPools = eventsConfig.get("difficultyValues");
            loadStreakAIPools(difficultPools);

            JsonValue baseValuesJson = eventsConfig.get("baseValues");
            loadPerLevelValues(baseValuesJson);


            setNewDailyEventAvailable(Boolean.parseBoolean(Storage.getValue("newDailyEventAvailable", "false")));
            setNewWeeklyEventAvailable(Boolean.parseBoolean(Storage.getValue("newWeeklyEventsAvailable", "false")));

            currentCalenderMonth = Storage.getValue("calenderMonthForEvents", "default");

            // Set on a new week, so the player's wins are reset once the new events exist.
            boolean reloadAllStats = false;
            //from here load configs for eventsJSON :
            JsonValue monthStatJson;
            JsonValue eventsJson;

            // On a new week, today's month name in lower-case English, such as "march", picks an
            // entry under "calender". Without one, the top-level config is used and "default" is
            // stored. Within the same week, the month stored at the week's start is reused, so a
            // week that runs into a new month keeps the first month's events.
            if (currentWeek != previousWeek) {
                String calenderMonth = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(currentDate.getTime()).toLowerCase();
                if (eventsConfig.has("calender")) {
                    JsonValue calenderJson = eventsConfig.get("calender");
                    if (calenderJson.has(calenderMonth)) {
                        monthStatJson = calenderJson.get(calenderMonth);
                        Storage.setValue("calenderMonthForEvents", calenderMonth);
                        currentCalenderMonth = calenderMonth;
                    } else {
                        monthStatJson = eventsConfig;
                        Storage.setValue("calenderMonthForEvents", "default");
                        currentCalenderMonth = "default";
                    }
                } else {
                    monthStatJson = eventsConfig;
                    Storage.setValue("calenderMonthForEvents", "default");
                    currentCalenderMonth = "default";
                }
                reloadAllStats = true;
            } else {
                if (eventsConfig.has("calender")) {
                    JsonValue calenderJson = eventsConfig.get("calender");
                    if (calenderJson.has(currentCalenderMonth)) {
                        monthStatJson = calenderJson.get(currentCalenderMonth);
                    } else {
                        monthStatJson = eventsConfig;
                    }
                } else {
                    monthStatJson = eventsConfig;
                }
            }
            // weeklyEvents and dailyEvents both come from the chosen month section, so that
            // section must hold both.
            eventsJson = monthStatJson.get("weeklyEvents");
            if (currentWeek != previousWeek) {
                //2 slots
                setNewWeeklyEventAvailable(true);
                // Weekly slots are replaced only on a new week, otherwise they stay null here and
                // are restored from Storage below. Five week entries repeat through the year, so
                // week 12 reads "week2".
                int weekSlot = toWeekSlot(currentWeek);
                String weekKey = "week" + weekSlot;
                JsonValue weekJson = eventsJson.get(weekKey);
                JsonValue weeklySlot1_ = weekJson.get("weeklySlot1");
                weeklySlot1 = createGalaxyEvent("weeklySlot1", currentDay, weeklySlot1_);
                JsonValue weeklySlot2_ = weekJson.get("weeklySlot2");
                weeklySlot2 = createGalaxyEvent("weeklySlot2", currentDay, weeklySlot2_);
            }


            JsonValue dailyEventsJson = monthStatJson.get("dailyEvents");

            if (currentDay != previousDay || currentWeek != previousWeek) {
                //2 slots
                setNewDailyEventAvailable(true);
                // Daily slots change with the day, and also on a new week. The key uses
                // currentDay, so a Wednesday reads "day3".
                String dayKey = "day" + currentDay;
                JsonValue dayJson = dailyEventsJson.get(dayKey);
                JsonValue dailySlot1_ = dayJson.get("dailySlot1");
                dailySlot1 = createGalaxyEvent("dailySlot1", currentDay, dailySlot1_);
                JsonValue dailySlot2_ = dayJson.get("dailySlot2");
                dailySlot2 = createGalaxyEvent("dailySlot2", currentDay, dailySlot2_);
            }


            // JSON saved by the previous launch, or null when nothing was saved.
            String weeklySlot1SavedData = Storage.getValue("weeklySlot1", null);
            String weeklySlot2SavedData = Storage.getValue("weeklySlot2", null);
            String dailySlot1SavedData = Storage.getValue("dailySlot1", null);
            String dailySlot2SavedData = Storage.getValue("dailySlot2", null);

            // Must come before the Storage writes below, which replace the saved JSON that this
            // call reads.
            restoreSavedEvents(weeklySlot1SavedData, weeklySlot2SavedData, dailySlot1SavedData, dailySlot2SavedData);

            // A slot still null here, with nothing rebuilt and nothing saved, makes this line
            // throw. The catch then stores -999, so the next initialize rebuilds every slot.
            Storage.setValue("weeklySlot1", weeklySlot1.toJsonString());//reset storage
            Storage.setValue("weeklySlot2", weeklySlot2.toJsonString());//reset storage

            Storage.setValue("dailySlot1", dailySlot1.toJsonString());//reset storage
            Storage.setValue("dailySlot2", dailySlot2.toJsonString());//reset storage

            // Steps the calendar one day at a time until the week number changes, leaving c on the
            // first day of next week. When weeks start on Monday, a Wednesday moves five days to
            // the following Monday.
            while (c.get(Calendar.WEEK_OF_YEAR) == currentWeek) {
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
            int nextWeek = c.get(Calendar.WEEK_OF_YEAR);
            // DAY_OF_WEEK is converted below the same way as currentDay, so Monday is 1 and Sunday
            // is 7.
            int nextDay = c.get(Calendar.DAY_OF_WEEK); // sun,mon,tue.. nd so on.

            // Next week's slot follows the same five-week cycle; week 6, for example, reads
            // "week1".
            int nextWeekSlot = toWeekSlot(nextWeek);
            JsonValue nextWeekEventjson = eventsJson.get("week" + nextWeekSlot);

            nextDay = nextDay - 1;
            if (nextDay == 0) nextDay = 7;


            // currentDate holds next week's first day while the two next-week events are built;
            // refreshCurrentDate below sets it back to now.
            currentDate = new Date(c.getTimeInMillis());
            nextWeeklySlot1 = createGalaxyEvent("weeklySlot1", nextDay, nextWeekEventjson.get("weeklySlot1"));
            nextWeeklySlot2 = createGalaxyEvent("weeklySlot2", nextDay, nextWeekEventjson.get("weeklySlot2"));

            // Each current weekly event records the time its successor starts.
            weeklySlot1.lastSyncTime = nextWeeklySlot1.startTime;
            weeklySlot2.lastSyncTime = nextWeeklySlot2.startTime;

            // resetWins runs once per new week, after the new events are built.
            if (reloadAllStats) getPlayerStats().resetWins();

            refreshCurrentDate();
            c.setTime(currentDate);

            try {
                // If the file cannot be read, fakeNamePool stays as it was and loading goes on.
                String fakeNames = LoadResources.readFileText("Configs/fakeNames.txt");
                String[] names = fakeNames.split("\n");
                fakeNamePool = new NumberPool(names);
            } catch (IOException e) {
                e.printStackTrace();
            }

            eventsLoaded = true;
        } catch (Exception e) {
            // Storing -999 as the previous week and day makes the next initialize treat the time
            // as a new week and day and rebuild every slot rather than restore saved ones.
            clearState();
            eventsLoaded = false;
            Storage.setValue("previousDay", "-999");
            Storage.setValue("previousWeek", "-999");
            PlatformService.logException("LiveEvents", e);
        }
    }

    /**
     * New empty lists on each call, so a second initialize does not append rank values and pools
     * twice.
     */
    public static void initLists() {
        levelsPerSessionValues = new ArrayList();
        sessionsPerDayValues = new ArrayList();
        timePerLevelValues = new ArrayList();
        streakAIPools = new ArrayList();
    }

    /**
     * Unlock state is stored as "true" or "false"; a missing key means locked.
     */
    public static void loadUnlockFlags() {
        dailyEventsUnlocked = Boolean.parseBoolean(Storage.getValue("dailyEventsUnlocked", "false"));
        weeklyEventsUnlocked = Boolean.parseBoolean(Storage.getValue("weeklyEventsUnlocked", "false"));
    }

    /**
     * True when any of the four current events is joined; null slots are skipped.
     */
    public static boolean hasJoinedEvent() {
        if (dailySlot1 != null && dailySlot1.state == EventStates.joined) return true;
        if (dailySlot2 != null && dailySlot2.state == EventStates.joined) return true;
        if (weeklySlot1 != null && weeklySlot1.state == EventStates.joined) return true;
        if (weeklySlot2 != null && weeklySlot2.state == EventStates.joined) return true;
        return false;
    }

    public static boolean isDailyEventsUnlocked() {
        return dailyEventsUnlocked;
    }

    public static boolean isLoaded() {
        return eventsLoaded;
    }

    /**
     * The new-event mark shows only while some event is running for the player.
     */
    public static boolean isNewDailyEventAvailable() {
        if (!isEventRunning()) return false;

        return newDailyEventAvailable;
    }

    public static boolean isPendingEventsFlag() {
        return pendingEventsFlag;
    }

    public static boolean isNewWeeklyEventAvailable() {
        if (!isEventRunning()) return false;
        return newWeeklyEventAvailable;
    }

    public static boolean isTimeSynced() {
        return timeSynced;
    }

    /**
     * The -999 test keeps the sentinel from counting. 120,000 ms matches the two minutes used by
     * the jump check in updateTimeSync.
     */
    public static boolean isTimeOffsetLarge() {
        return timeDriftMillis != -999L && timeDriftMillis > 120000;
    }

    /**
     * Persisted first and then set, so the mark survives a restart.
     */
    public static void setNewDailyEventAvailable(boolean dailyEventAvailable) {
        Storage.setValue("newDailyEventAvailable", dailyEventAvailable + "");
        newDailyEventAvailable = dailyEventAvailable;
    }

    public static void setNewWeeklyEventAvailable(boolean weeklyEventAvailable) {
        Storage.setValue("newWeeklyEventsAvailable", weeklyEventAvailable + "");
        newWeeklyEventAvailable = weeklyEventAvailable;
    }

    public static void setTimeSynced(boolean timeSynced) {
        GalaxyEventsManager.timeSynced = timeSynced;
    }

    public static Date getCurrentDate() {
        return currentDate;
    }

    /**
     * Daily slot 1 counts as the competitive event only when it is joined, has AI players and time
     * is synced; getDailyCompetitiveMatchInfo expects this to hold.
     */
    public static boolean isDailyCompetitiveActive() {
        if (!isTimeSynced()) return false;
        return dailySlot1 != null && dailySlot1.state == EventStates.joined && dailySlot1.aiPlayers != null;
    }

    public static void setTimeDrift(long timeDrift) {
        GalaxyEventsManager.timeDriftMillis = timeDrift;
    }

    /**
     * The upper argument is one more than the configured high, so the range 10-20 becomes
     * randomIntRange(10, 21).
     */
    public static int randomShootingEnemiesKilled() {
        return PlatformService.randomIntRange(shootingEnemiesKilledRange[0], shootingEnemiesKilledRange[1] + 1);
    }

    public static int randomDefenderEnemiesKilled() {
        return PlatformService.randomIntRange(defenderEnemiesKilledRange[0], defenderEnemiesKilledRange[1] + 1);
    }

    public static boolean weeklyEventsUnlocked;

    public static boolean isWeeklyEventsUnlocked() {
        return weeklyEventsUnlocked;
    }

    /**
     * Persisted at once; resetState and clearState leave it unlocked.
     */
    public static void unlockWeeklyEvents() {
        weeklyEventsUnlocked = true;
        Storage.setValue("weeklyEventsUnlocked", "true");
    }

    public static void setTimeSyncInProgress(boolean timeSyncInProgress) {
        GalaxyEventsManager.timeSyncInProgress = timeSyncInProgress;
    }

    /**
     * Clears both new-event marks, in Storage as well, and the pending-rewards flag.
     */
    public static void clearAvailableFlags() {
        setNewWeeklyEventAvailable(false);
        setNewDailyEventAvailable(false);
        setPendingEventsFlag(false);
    }

    /**
     * Schedules notifications for whichever of the six events exist, current slots first and then
     * next week's. An exception from one call skips the rest.
     */
    public static void stopEvents() {
        try {
            if (weeklySlot1 != null) weeklySlot1.scheduleNotifications();
            if (weeklySlot2 != null) weeklySlot2.scheduleNotifications();
            if (dailySlot1 != null) dailySlot1.scheduleNotifications();
            if (dailySlot2 != null) dailySlot2.scheduleNotifications();

            if (nextWeeklySlot1 != null) nextWeeklySlot1.scheduleNotifications();
            if (nextWeeklySlot2 != null) nextWeeklySlot2.scheduleNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean dailyEventsUnlocked;

    /**
     * A weekly event counts when it has started and weekly events are unlocked. A daily event
     * counts when it has started, or has ended while the player's session is still joined, and
     * only if the slot is active and daily events are unlocked.
     */
    public static boolean isEventRunning() {
        if (weeklySlot1 != null && weeklySlot1.state == EventStates.started && isWeeklyEventsUnlocked())
            return true;
        if (weeklySlot2 != null && weeklySlot2.state == EventStates.started && isWeeklyEventsUnlocked())
            return true;
        if (dailySlot1 != null && (dailySlot1.state == EventStates.started || (dailySlot1.state == EventStates.ended && dailySlot1.sessionState == DailyEventSessionStates.joined)) && dailySlot1.isActive() && isDailyEventsUnlocked())
            return true;
        if (dailySlot2 != null && (dailySlot2.state == EventStates.started || (dailySlot2.state == EventStates.ended && dailySlot2.sessionState == DailyEventSessionStates.joined)) && dailySlot2.isActive() && isDailyEventsUnlocked())
            return true;

        return false;
    }

    public static int randomCoinsCollected() {
        return PlatformService.randomIntRange(coinsCollectedRange[0], coinsCollectedRange[1] + 1);
    }

    /**
     * Splits "low-high" into two ints, and a single number gives both ends: "4" gives [4,4] and
     * "0-3" gives [0,3]. A leading minus sign leaves an empty first part, and parsing it throws
     * NumberFormatException.
     */
    public static int[] parseRange(String rangeStr) {
        String[] parts = rangeStr.split("-");
        int[] range = new int[2];
        if (parts.length == 1) {
            range[0] = Integer.parseInt(parts[0]);
            range[1] = Integer.parseInt(parts[0]);
        } else {
            range[0] = Integer.parseInt(parts[0]);
            range[1] = Integer.parseInt(parts[1]);
        }
        return range;
    }

    /**
     * Needs dailySlot1 with at least one AI player, as isDailyCompetitiveActive checks. The AI's
     * progress is updated before its target progress is read, so the returned numbers are current.
     */
    public static DailyCompetitiveMatchInfo getDailyCompetitiveMatchInfo() {
        GalaxyEventAIPlayer aiPlayer = dailySlot1.aiPlayers[0];
        String aiName = aiPlayer.getName();
        dailySlot1.aiPlayers[0].updateProgress();
        int aiProgress = aiPlayer.getTargetProgress();
        Objective objective = dailySlot1.objective;
        int displayedTargetProgress = dailySlot1.getDisplayedProgress();
        String randomSoloCompetitiveAttachment = dailySlot1.aiPlayers[0].randomSoloCompetitiveAttachment;

        DailyCompetitiveMatchInfo matchInfo = new DailyCompetitiveMatchInfo(aiName, displayedTargetProgress, aiProgress,
                randomSoloCompetitiveAttachment, objective);
        return matchInfo;
    }

    public static int randomEnemiesKilled() {
        return PlatformService.randomIntRange(enemiesKilledRange[0], enemiesKilledRange[1] + 1);
    }

    public static int randomPowerUpsCollected() {
        return PlatformService.randomIntRange(powerUpsCollectedRange[0], powerUpsCollectedRange[1] + 1);
    }

    public static int randomCollectiblesCollected() {
        return PlatformService.randomIntRange(collectiblesCollectedRange[0], collectiblesCollectedRange[1] + 1);
    }

    public static void unlockDailyEvents() {
        dailyEventsUnlocked = true;
        Storage.setValue("dailyEventsUnlocked", "true");
    }

    /**
     * Only the second weekly slot tracks daily battle wins, and only while time is synced.
     */
    public static void notifyDailyBattlesWon(PlayerProgress progress) {
        if (!isTimeSynced()) return;
        if (weeklySlot2 != null && weeklySlot2.objective == Objective.win_daily_battles) {
            weeklySlot2.onProgressUpdated(progress);
        }
    }

    /**
     * Weekly slots look up the weekly win streak and daily slots the daily one; the first pool
     * whose range holds it decides. Solo events get one entry, and multiplayer weekly events get
     * the pool's array. When no pool matches, or the slot name is not one of the four, the result
     * is {"easy"}.
     */
    public static String[] getStreakAINames(GalaxyEvent event) {
        int l = streakAIPools.size();

        if (event.slotName.equals("weeklySlot1") || event.slotName.equals("weeklySlot2")) {
            for (int i = 0; i < l; i++) {

                StreakAIPool pool = (StreakAIPool) streakAIPools.get(i);
                if (pool.isInRange(PlayerStatsManager.getInstance().getWeeklyWinStreak())) {
                    if (event.isSolo) return new String[]{pool.nextWeeklySolo()};
                    else return pool.nextWeeklyMultiplayer();
                }

            }
        }
        if (event.slotName.equals("dailySlot1") || event.slotName.equals("dailySlot2")) {
            for (int i = 0; i < l; i++) {
                StreakAIPool pool = (StreakAIPool) streakAIPools.get(i);
                if (pool.isInRange(PlayerStatsManager.getInstance().getDailyWinStreak())) {
                    if (event.isSolo) return new String[]{pool.nextDailySolo()};
                    else return new String[]{pool.nextDailyMultiplayer()};
                }
            }
        }
        return new String[]{"easy"};
    }


    /**
     * Each missing key falls back to the built-in range, so a config without
     * "coinsCollectedPerLevel" gives [150, 200].
     */
    public static void loadPerLevelValues(JsonValue baseValuesJson) {
        coinsCollectedRange = parseRangeFromJson(baseValuesJson, "coinsCollectedPerLevel", "150-200");
        enemiesKilledRange = parseRangeFromJson(baseValuesJson, "enemiesKilledPerLevel", "72-125");
        shootingEnemiesKilledRange = parseRangeFromJson(baseValuesJson, "shootingEnemiesKilledPerLevel", "10-20");
        defenderEnemiesKilledRange = parseRangeFromJson(baseValuesJson, "defenderEnemiesKilledPerLevel", "75-100");
        powerUpsCollectedRange = parseRangeFromJson(baseValuesJson, "powerUpsCollectedPerLevel", "5-8");
        collectiblesCollectedRange = parseRangeFromJson(baseValuesJson, "collectiblesCollectedPerLevel", "5-10");
    }

    /**
     * Like parseRange but with a fallback string. The Math.min index reuses a lone part, so "7"
     * gives [7,7], and parts after the second are ignored.
     */
    public static int[] parseRangeFromJson(JsonValue json, String key, String fallback) {
        String range = json.has(key) ? json.getString(key) : fallback;
        String[] parts = range.split("-");
        int[] result = new int[2];
        for (int i = 0; i < 2; i++) {
            result[i] = Integer.parseInt(parts[Math.min(i, parts.length - 1)]);
        }
        return result;
    }

    /**
     * Lines are split on "\n" only, so trim also strips a trailing "\r" and spaces.
     */
    public static final String getFakeName() {
        return ((String) fakeNamePool.getNext()).trim();
    }

    /**
     * Full reset: the flags and bundle name are cleared, any running sync thread is interrupted,
     * player stats are reset through PlayerStatsManager, and clearState clears the event data.
     * Unlock flags and Storage are kept.
     */
    public static void resetState() {
        eventsLoaded = false;
        pendingReset = false;
        currentBundleName = null;
        pendingEventsFlag = false;
        newDailyEventAvailable = false;
        newWeeklyEventAvailable = false;
        reloadRequired = false;
        if (syncThread != null) syncThread.interrupt();
        syncThread = null;
        timeSyncInProgress = false;
        timeSynced = false;
        timeDriftMillis = -999L;
        PlayerStatsManager.reset();
        clearState();
    }

    public static boolean isReloadRequired() {
        return reloadRequired;
    }

    public static void setReloadRequired(boolean reloadRequired) {
        GalaxyEventsManager.reloadRequired = reloadRequired;
    }

    /**
     * For each slot, when initialize built nothing new, the saved event is revived from its JSON.
     * When a new event was built and an old one was saved, the old one is rebuilt only so
     * processEnd can run on it, then dropped. A null saved string does nothing, and a parse or
     * build failure skips only that slot.
     */
    public static void restoreSavedEvents(
            String weeklySlot1SavedData,
            String weeklySlot2SavedData,
            String dailySlot1SavedData,
            String dailySlot2SavedData
    ) {
        JsonReader reader = new JsonReader();

        try {
            if (dailySlot1 == null && dailySlot1SavedData != null) {
                dailySlot1 = new GalaxyEvent("dailySlot1", reader.parse(dailySlot1SavedData));
            } else if (dailySlot1SavedData != null) new GalaxyEvent("dailySlot1", reader.parse(dailySlot1SavedData)).processEnd();
        } catch (Exception ignored) {
        }

        try {
            if (dailySlot2 == null && dailySlot2SavedData != null) {
                dailySlot2 = new GalaxyEvent("dailySlot2", reader.parse(dailySlot2SavedData));
            } else if (dailySlot2SavedData != null) new GalaxyEvent("dailySlot2", reader.parse(dailySlot2SavedData)).processEnd();
        } catch (Exception ignored) {
        }

        try {
            if (weeklySlot1 == null && weeklySlot1SavedData != null) {
                weeklySlot1 = new GalaxyEvent("weeklySlot1", reader.parse(weeklySlot1SavedData));
            } else if (weeklySlot1SavedData != null) new GalaxyEvent("weeklySlot1", reader.parse(weeklySlot1SavedData)).processEnd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (weeklySlot2 == null && weeklySlot2SavedData != null) {
                weeklySlot2 = new GalaxyEvent("weeklySlot2", reader.parse(weeklySlot2SavedData));
            } else if (weeklySlot2SavedData != null) new GalaxyEvent("weeklySlot2", reader.parse(weeklySlot2SavedData)).processEnd();
        } catch (Exception ignored) {

        }
    }

    /**
     * Offline players see no new-event mark.
     */
    public static boolean hasNewEventAvailable() {
        if (!GameGDX.instance.platform.isConnected()) return false;
        return newDailyEventAvailable || newWeeklyEventAvailable || pendingEventsFlag;
    }

    public static void updatePlayerStats(float deltaTime) {
        if (PlayerStatsManager.getInstance() != null) {
            PlayerStatsManager.getInstance().update(deltaTime);
        }
    }

    /**
     * Applies the same 30-second tolerance as syncTimeWithServer, without the network call.
     */
    public static void validateServerTime(long serverTime) {
        timeSynced = false;
        if (Math.abs(serverTime - System.currentTimeMillis()) < 30000) {
            timeSynced = true;
        } else {
            timeSynced = false;
        }
    }

    /**
     * The drift becomes the time since the last synced tick. With lastSyncTime at 0 it equals the
     * whole epoch time, far above the 120,000 ms limit.
     */
    public static void updateTimeDrift() {
        timeDriftMillis = Math.abs(System.currentTimeMillis() - lastSyncTime);
    }

    /**
     * Returns null before loading or syncing; otherwise a list, without duplicates, of the
     * collectible animations of joined collect_collectibles events. Levels with a generated bundle
     * count only daily slot 2; other levels count daily slot 1 and both weekly slots.
     */
    public static ArrayList getCollectibleEventItems() {
        if (!isLoaded()) return null;
        if (!isTimeSynced()) return null;
        if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
            ArrayList collectibles = new ArrayList();
            if (dailySlot2.state == EventStates.joined && dailySlot2.objective == Objective.collect_collectibles) {
                if (!collectibles.contains(dailySlot2.collectibleAnim)) collectibles.add(dailySlot2.collectibleAnim);
            }
            return collectibles;
        } else {
            ArrayList collectibles = new ArrayList();
            if (dailySlot1.state == EventStates.joined && dailySlot1.objective == Objective.collect_collectibles && !collectibles.contains(dailySlot1.collectibleAnim))
                collectibles.add(dailySlot1.collectibleAnim);
            if (weeklySlot1.state == EventStates.joined && weeklySlot1.objective == Objective.collect_collectibles && !collectibles.contains(weeklySlot1.collectibleAnim))
                collectibles.add(weeklySlot1.collectibleAnim);

            if (weeklySlot2.state == EventStates.joined && weeklySlot2.objective == Objective.collect_collectibles && !collectibles.contains(weeklySlot2.collectibleAnim))
                collectibles.add(weeklySlot2.collectibleAnim);

            return collectibles;
        }
    }

    /**
     * Uses the same slot choice as getCollectibleEventItems and stops at the first match.
     */
    public static boolean isCollectibleEventActive() {
        if (!isLoaded()) return false;
        if (!isTimeSynced()) return false;
        if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
            if (dailySlot2.state == EventStates.joined && dailySlot2.objective == Objective.collect_collectibles) {
                return true;
            }
        } else {
            if (dailySlot1.state == EventStates.joined && dailySlot1.objective == Objective.collect_collectibles) {
                return true;
            }

            if (weeklySlot1.state == EventStates.joined && weeklySlot1.objective == Objective.collect_collectibles) {
                return true;
            }

            if (weeklySlot2.state == EventStates.joined && weeklySlot2.objective == Objective.collect_collectibles) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each child is keyed by its streak range, so "0-3" makes a pool with bounds 0 and 3 from that
     * child's JSON. Pools are added in config order, which decides which one getStreakAINames
     * picks when ranges overlap.
     */
    public static void loadStreakAIPools(JsonValue difficultyValues) {
        for (int i = 0; i < difficultyValues.size; i++) {
            JsonValue poolJson = difficultyValues.get(i);
            int[] range = parseRange(poolJson.name);
            StreakAIPool pool = new StreakAIPool(range[0], range[1], poolJson);
            streakAIPools.add(pool);
        }
    }

    /**
     * With analytics disabled, a finish time already past is logged and nothing is scheduled; with
     * analytics enabled that check is skipped. The notification fires at weekEndTime with the next
     * event's name and alert, under a new id from the 7000 block.
     */
    public static void scheduleNotification(String eventName, String nextEventName, String nextEventAlert, long liveEventFinishTime, long weekEndTime) {
        if (!Game.analyticsEnabled) {
            if (liveEventFinishTime < System.currentTimeMillis()) {
                System.out.println("[GALAXY_NOTIFICATION] " + eventName + "Failed " + "Scheduling Notification " + "At" + new Date(liveEventFinishTime));
                return;
            }
            System.out.println("[GALAXY_NOTIFICATION] " + eventName + " " + "Scheduling Notification " + "At " + new Date(liveEventFinishTime));
        }
        NotificationManager.scheduleNotification(incrementLiveEventNotificationId(true), weekEndTime, nextEventName, nextEventAlert, true);

    }

    /**
     * The caller's id is placed in the 8000 block; cancelWeeklyNotifications clears ids 0 to 3 of
     * that block.
     */
    public static void scheduleNotificationWithId(int id, String eventName, String nextEventName, String nextEventAlert, long liveEventFinishTime, long weekEndTime) {
        if (!Game.analyticsEnabled) {
            if (liveEventFinishTime < System.currentTimeMillis()) {
                System.out.println("[GALAXY_NOTIFICATION] " + eventName + "Failed " + "Scheduling Notification " + "At" + new Date(liveEventFinishTime));
                return;
            }
            System.out.println("[GALAXY_NOTIFICATION] " + eventName + " " + "Scheduling Notification " + "At " + new Date(liveEventFinishTime));
        }
        NotificationManager.scheduleNotification(id + 8000, weekEndTime, nextEventName, nextEventAlert, true);

    }

    public static PlayerStats getPlayerStats() {
        return PlayerStatsManager.getInstance();
    }

    /**
     * Maps week numbers onto a repeating cycle of five: weeks 1 to 5 give 1 to 5, week 6 gives 1
     * and week 12 gives 2.
     */
    public static int toWeekSlot(int weekOfYear) {
        return (weekOfYear - 1) % 5 + 1;
    }

    /**
     * Uses the same numbering as currentDay, Monday 1 to Sunday 7; any other name gives 2.
     */
    public static int getDayNumber(String dayName) {
        String normalized = dayName.toLowerCase(Locale.ENGLISH);
        switch (normalized) {
            case "sunday":
                return 7;
            case "monday":
                return 1;
            case "tuesday":
                return 2;
            case "wednesday":
                return 3;
            case "thursday":
                return 4;
            case "friday":
                return 5;
            case "saturday":
                return 6;
            default:
                return 2;
        }
    }

    /**
     * Cancels ids 7000 up to 7000 plus the stored counter, or 7000 to 7050 when no counter was
     * saved, then restarts numbering at 0. A failure on a single id is ignored.
     */
    public static void cancelLiveEventNotifications() {
        int counter = Integer.parseInt(Storage.getValue("notificationCounterForLiveEvents", "50"));
        for (int i = 0; i <= counter; i++) {
            try {
                NotificationManager.cancelNotification(i + 7000);
            } catch (Exception ignored) {
            }
        }
        liveEventNotificationCounter = 0;
        Storage.setValue("notificationCounterForLiveEvents", "0");
    }

    /**
     * Cancels the four ids 8000 to 8003 used by scheduleNotificationWithId.
     */
    public static void cancelWeeklyNotifications() {
        for (int i = 0; i <= 3; i++) {
            try {
                NotificationManager.cancelNotification(i + 8000);
            } catch (Exception ignored) {
            }
        }
    }

    public static void emptyHook() {
    }

    /**
     * Reads an event from its config JSON with defaults of one day, a fixed target type, target 0,
     * bundle "default" and solo; objective, rewardInfo and metaGameInfo must be present.
     * startingDay sets how many days from today the event starts, so "friday" on a Wednesday gives
     * 5 - 3 = 2, and an earlier day gives a negative gap.
     */
    public static GalaxyEvent createGalaxyEvent(String slotName, int currentDayIndex, JsonValue eventJson) {
        String durationStr = eventJson.getString("durationInDays", "1");
        int duration = Integer.parseInt(durationStr);
        String objectiveStr = eventJson.getString("objective");
        String targetTypeStr = eventJson.getString("targetType", "fixed");
        int fixedTargetValue = eventJson.getInt("fixedTargetValue", 0);
        String bundleName = eventJson.getString("bundleName", "default");
        String startingDay = eventJson.getString("startingDay", "---");
        boolean isSolo = eventJson.getBoolean("isSolo", true);

        int gapDays = 0;
        if (!startingDay.equals("---")) {
            int startDayIndex = getDayNumber(startingDay);
            gapDays = startDayIndex - currentDayIndex;
        }

        JsonValue displayInfoJson = eventJson.has("displayInfo") ? eventJson.get("displayInfo") : new JsonValue(JsonValue.ValueType.object);
        JsonValue difficultyPool = eventJson.has("difficultyPool") ? eventJson.get("difficultyPool") : new JsonValue(JsonValue.ValueType.array);
        JsonValue rewardJson = eventJson.get("rewardInfo");
        // The slot name is written into the reward JSON itself, which belongs to the loaded config
        // object.
        rewardJson.addChild("slot", new JsonValue(slotName));
        String ability = eventJson.has("ability") ? eventJson.getString("ability") : null;
        String collectibleAnim = eventJson.has("collectibleAnim") ? eventJson.getString("collectibleAnim") : null;
        JsonValue metaInfo = eventJson.get("metaGameInfo");

        // valueOf throws on a name outside the enums; initialize's catch handles it.
        return new GalaxyEvent(slotName, gapDays, duration, Objective.valueOf(objectiveStr), bundleName, TargetType.valueOf(targetTypeStr), isSolo, displayInfoJson, rewardJson, metaInfo, ability, collectibleAnim, fixedTargetValue, difficultyPool);
    }

    public static RankValue getRankValue(String valueType) {
        return getRankValueFor(valueType, 0);
    }

    /**
     * diff moves the chosen rank up or down the list; an unknown type returns the first
     * sessions_per_day entry.
     */
    public static RankValue getRankValueFor(String valueType, int diff) {
        switch (valueType) {
            case "sessions_per_day":
                return selectRankValue(sessionsPerDayValues, valueType, diff, PlayerStatsManager.getInstance());
            case "time_per_level":
                return selectRankValue(timePerLevelValues, valueType, diff, PlayerStatsManager.getInstance());
            case "levels_per_session":
                return selectRankValue(levelsPerSessionValues, valueType, diff, PlayerStatsManager.getInstance());
            default:
                return (RankValue) sessionsPerDayValues.get(0);
        }
    }

    /**
     * An index past the end falls back to the last entry, so index 9 in a three-entry list gives
     * the entry at 2.
     */
    public static RankValue getRankValueAt(String valueType, int index) {
        switch (valueType) {
            case "time_per_level":
                return (RankValue) timePerLevelValues.get(Math.min(index, timePerLevelValues.size() - 1));
            case "levels_per_session":
                return (RankValue) levelsPerSessionValues.get(Math.min(index, levelsPerSessionValues.size() - 1));
            case "sessions_per_day":
                return (RankValue) sessionsPerDayValues.get(Math.min(index, sessionsPerDayValues.size() - 1));
            default:
                return (RankValue) levelsPerSessionValues.get(Math.min(index, levelsPerSessionValues.size() - 1));
        }
    }

    /**
     * Walks the whole list and keeps the last match. For counts that is the last threshold at or
     * below the player's stat; for time_per_level, the last at or above it. With no match the
     * first entry stays selected, so the list must not be empty.
     */
    public static RankValue selectRankValue(ArrayList values, String category, int difficulty, PlayerStats stats) {
        RankValue best = (RankValue) values.get(0);
        for (int i = 0; i < values.size(); i++) {
            RankValue rv = (RankValue) values.get(i);

            switch (category) {
                case "levels_per_session":
                    if (rv.getValue() <= stats.getLevelsPerSession()) best = rv;
                    break;
                case "sessions_per_day":
                    if (rv.getValue() <= stats.getSessionsPerDay()) best = rv;
                    break;
                case "time_per_level":
                    if (rv.getValue() >= stats.getTimePerLevel()) best = rv;
                    break;
            }
        }

        // With levels thresholds [1,3,5] and 4 levels per session the match is 3 at index 1.
        // Difficulty 1 gives index 2 (value 5), and difficulty 5 is clamped to 2.
        int selectedIndex = (int) Utility.clamp(0, values.count() - 1, values.indexOf(best) + difficulty);

        return (RankValue) values.get(selectedIndex);
    }

    /**
     * Looks up weekly wins by key, defaulting to 0; any exception, such as missing stats, is
     * printed and gives 0.
     */
    public static int getPlayerStatListValue(int index) {
        try {
            return (Integer) getPlayerStats().getWeeklyWins().getOrDefault(index, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getPlayerStatMapValue(int index) {
        try {
            return (Integer) getPlayerStats().getChallengeWins().getOrDefault(index, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static GalaxyEvent getWeeklySlot2() {
        return weeklySlot2;
    }

    public static GalaxyEvent getWeeklySlot1() {
        return weeklySlot1;
    }

    public static GalaxyEvent getDailySlot1() {
        return dailySlot1;
    }

    public static GalaxyEvent getDailySlot2() {
        return dailySlot2;
    }

    /**
     * Needs all four slots, which a successful initialize provides, and is not gated on time sync.
     * Progress is levels times difficulty, so 3 levels at difficulty 2 gives 6; coins and enemies
     * are random per-level amounts times the same difficulty.
     */
    public static void updateEventsProgress(long sessionTimeMillis, int levelsCompleted, int prevLevelDiff) {
        int levelProgress = levelsCompleted * prevLevelDiff;
        // Store in Daily & Weekly Events
        weeklySlot1.onSessionJoined(sessionTimeMillis, levelProgress);
        weeklySlot2.onSessionJoined(sessionTimeMillis, levelProgress);
        dailySlot1.onSessionJoined(sessionTimeMillis, levelProgress);
        dailySlot2.onSessionJoined(sessionTimeMillis, levelProgress);
        getPlayerStats().saveSessionTotals(
                levelsCompleted,
                levelProgress,
                randomCoinsCollected() * prevLevelDiff,
                randomEnemiesKilled() * prevLevelDiff
        );
    }

    /**
     * Debug view: darkens the screen and shows, for each rank category, the rank getRankValue
     * selects with difficulty 0, plus the calendar month in use and counters from
     * PlayerStatsManager.
     */
    public static void renderDebugOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        int a = 200;
        Bitmap.drawPixelRect(polygonSpriteBatch, 0, 0, GameManager.virtualWidth, GameManager.virtualHeight, 0, 0, 0, a);
        // The width of a 24-character string of zeros serves as a fixed column width for centring.
        float x = (GameManager.virtualWidth * 0.3f) - (Bitmap.font.measureWidth("000000000000000000000000") / 2.0f);
        float scale = 0.85f;
        float startY = 100f;
        float dy = 45f;
        Bitmap.drawString(polygonSpriteBatch, "sessions_per_day", x, startY, scale);
        Bitmap.drawString(polygonSpriteBatch, "levels_per_session", x, startY + dy, scale);
        Bitmap.drawString(polygonSpriteBatch, "time_per_level", x, startY + dy * 2, scale);
        x = (GameManager.virtualWidth * 0.65f) - (Bitmap.font.measureWidth("000000000000000000000000") / 2.0f);
        RankValue v1 = getRankValue("sessions_per_day");
        RankValue v2 = getRankValue("levels_per_session");
        RankValue v3 = getRankValue("time_per_level");
        Bitmap.drawString(polygonSpriteBatch, v1.getName() + " " + v1.getValue(), x, startY, scale);
        Bitmap.drawString(polygonSpriteBatch, v2.getName() + " " + v2.getValue(), x, startY + dy, scale);
        Bitmap.drawString(polygonSpriteBatch, v3.getName() + " " + v3.getValue(), x, startY + dy * 2, scale);
        Bitmap.drawString(polygonSpriteBatch, "Reading from Month: " + currentCalenderMonth, GameManager.virtualWidth * 0.75f, startY, scale);
        Bitmap.drawString(polygonSpriteBatch, "ssns plyd " + PlayerStatsManager.getInstance().sessionsPlayed, GameManager.virtualWidth * 0.75f, startY - 25f, scale);
        Bitmap.drawString(polygonSpriteBatch, "Lvls " + PlayerStatsManager.getInstance().totalLevelsPlayed, GameManager.virtualWidth * 0.75f, startY, scale);
        Bitmap.drawString(polygonSpriteBatch, "Enemies " + PlayerStatsManager.getInstance().enemiesKilled, GameManager.virtualWidth * 0.75f, startY + dy * 0.85f, scale);
        Bitmap.drawString(polygonSpriteBatch, "Coins " + PlayerStatsManager.getInstance().coinsCollected, GameManager.virtualWidth * 0.75f, startY + dy * 1.7f, scale);
        Bitmap.drawString(polygonSpriteBatch, "Streak " + PlayerStatsManager.getInstance().maxStreak, GameManager.virtualWidth * 0.75f, startY + dy * 2.55f, scale);
        Bitmap.drawString(polygonSpriteBatch, "Daily Win Streak " + PlayerStatsManager.getInstance().getDailyWinStreak(), GameManager.virtualWidth * 0.3f - (Bitmap.font.measureWidth("000000000000000000000000") / 2.0f), startY + dy * 3.145f, scale);
        Bitmap.drawString(polygonSpriteBatch, "Weekly Win Streak " + PlayerStatsManager.getInstance().getWeeklyWinStreak(), GameManager.virtualWidth * 0.3f - (Bitmap.font.measureWidth("000000000000000000000000") / 2.0f), startY + dy * 4.25f, scale);

    }

    /**
     * Every present slot receives the same progress; nothing is recorded while unsynced.
     */
    public static void onPlayerProgress(PlayerProgress progress) {
        if (!isTimeSynced()) return;
        if (dailySlot1 != null) dailySlot1.onProgressUpdated(progress);
        if (dailySlot2 != null) dailySlot2.onProgressUpdated(progress);
        if (weeklySlot1 != null) weeklySlot1.onProgressUpdated(progress);
        if (weeklySlot2 != null) weeklySlot2.onProgressUpdated(progress);

    }

    public static void updateEventsLevel(int levelsCompleted) {
        if (!isTimeSynced()) return;
        if (weeklySlot1 != null) weeklySlot1.addLevelProgress(levelsCompleted);
        if (weeklySlot2 != null) weeklySlot2.addLevelProgress(levelsCompleted);
        if (dailySlot1 != null) dailySlot1.addLevelProgress(levelsCompleted);
        if (dailySlot2 != null) dailySlot2.addLevelProgress(levelsCompleted);
    }

    /**
     * Events whose reward has been given are flagged isRewardPending.
     */
    public static void markEventsForReward() {
        if (dailySlot1 != null && dailySlot1.isRewardGiven()) dailySlot1.isRewardPending = true;
        if (dailySlot2 != null && dailySlot2.isRewardGiven()) dailySlot2.isRewardPending = true;
        if (weeklySlot1 != null && weeklySlot1.isRewardGiven()) weeklySlot1.isRewardPending = true;
        if (weeklySlot2 != null && weeklySlot2.isRewardGiven()) weeklySlot2.isRewardPending = true;


    }

    /**
     * Reads the stored bundle name lazily, using "events" when none is stored.
     */
    public static String getCurrentBundle() {
        if (currentBundleName == null) currentBundleName = Storage.getValue("currentBundle", "events");
        return currentBundleName;
    }

    public static void refreshCurrentDate() {
        currentDate = new Date(System.currentTimeMillis());
    }

    /**
     * Unlike refreshCurrentDate, this also stores the time under "userTime".
     */
    public static void setCurrentDate(Date date) {
        Storage.setValue("userTime", date.getTime() + "");
        currentDate = date;
    }

    /**
     * The old bundle's name is read and its deletion queued before the field changes, so the
     * deletion targets the previous bundle.
     */
    public static void setCurrentBundle(String bundleId) {
        if (bundleId.equals(getCurrentBundle())) return;
        AssetsBundleManager.deleteBundleAsync(getCurrentBundle());
        currentBundleName = bundleId;
        Storage.setValue("currentBundle", bundleId);
    }

    public static Date getEventDate() {
        return currentDate;
    }

    public static void setPendingEventsFlag(boolean pendingEventsFlag) {
        GalaxyEventsManager.pendingEventsFlag = pendingEventsFlag;
    }

    public static void resetAllEvents() {
        if (weeklySlot1 != null) weeklySlot1.refresh();
        if (weeklySlot2 != null) weeklySlot2.refresh();
        if (dailySlot1 != null) dailySlot1.refresh();
        if (dailySlot2 != null) dailySlot2.refresh();
    }

    /**
     * Returns true only when this week's bundle is preloaded; otherwise it starts a preload,
     * unless one is already running, and returns false so the caller can check again later. On a
     * week other than the stored previousWeek, the bundle is chosen by month name from bundleData,
     * or "events" when the month is missing. After a successful initialize in the same week, the
     * stored bundle is kept.
     */
    public static boolean ensureBundleDownloaded(DictionaryKeyValue bundleData) {
        String bundleId = GalaxyEventsManager.getCurrentBundle();
        Date currentDate_ = new Date(System.currentTimeMillis());
        Calendar c = EventCalender.getCalendar();
        c.setTime(currentDate_);

        // This local hides the static field and is read fresh from Storage.
        int previousWeek = Integer.parseInt(Storage.getValue("previousWeek", "-999"));
        if (c.get(Calendar.WEEK_OF_YEAR) != previousWeek) {
            String calenderMonth = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(currentDate_.getTime()).toLowerCase();
            if (bundleData.containsKey(calenderMonth)) {
                bundleId = (String) bundleData.get(calenderMonth);
                setCurrentBundle(bundleId);
            } else {
                bundleId = "events";
                setCurrentBundle(bundleId);
            }
        }

        AssetsBundleManager.addBundleNames(bundleId);


        boolean isDownloaded = AssetsBundleManager.isBundlePreloaded(bundleId);
        // The bundle's dependencies are set to none on each call, before any preload starts.
        AssetsBundleManager.setDependencies(bundleId + ".zip", new String[0]);
        if (!isDownloaded) {
            if (!AssetsBundleManager.isBundlePreloading(bundleId)) {
                AssetsBundleManager.preloadBundle(bundleId, true, true);
            }
            return false;
        }
        return true;
    }

    // The events screen opens by itself at most once a session
    public static boolean autoOpenedThisSession;

    /**
     * Per frame: keeps the event clock in step and counts play time into the player stats.
     */
    public static void update(float deltaTime) {
        // The clock is updated before the stats.
        updateTimeSync(deltaTime);
        updatePlayerStats(deltaTime);
    }

    /**
     * A finished level's time goes into the player stats that set the AI players' pace.
     */
    public static void reportLevelTime(float levelTime) {
        // Skipped when there are no stats or no stats for today.
        if (getPlayerStats() != null && getPlayerStats().todayStats != null) {
            getPlayerStats().onLevelFinished(levelTime);
        }
    }

    /**
     * Wraps a coin count as progress; it is ignored while unsynced.
     */
    public static void addCoinsProgress(int coins) {
        PlayerProgress progress = new PlayerProgress();
        progress.setCoins(coins);
        onPlayerProgress(progress);
    }

    /**
     * Every cleared level counts for the level objectives.
     */
    public static void onLevelCleared() {
        updateEventsLevel(1);
    }

    /**
     * Rewards earned while no event was shown are handed out now.
     */
    public static void claimPendingRewards() {
        // Clears the block in EventRewardManager and raises pendingEventsFlag, which
        // hasNewEventAvailable reports.
        EventRewardManager.clearBlocked();
        setPendingEventsFlag(true);
    }

    /**
     * The flag is set on the first call that passes the checks, so every later call returns false.
     */
    public static boolean canAutoOpenEvents() {
        if (autoOpenedThisSession || !isLoaded() || !isTimeSynced()) return false;
        autoOpenedThisSession = true;
        return true;
    }

    public static boolean canShowBanner() {
        return isTimeSynced() && isEventRunning();
    }

    public static void beginRefresh() {
        setReloadRequired(false);
    }

    /**
     * The next sync asks the server again.
     */
    public static void prepareTimeSync() {
        // With timeSynced false, syncTimeWithServer skips its cached answer.
        setTimeSynced(false);
    }

    /**
     * The events screen was shown: its new-event marks are seen.
     */
    public static void onScreenShown() {
        clearAvailableFlags();
    }

    /**
     * Each mark is false unless an event is running.
     */
    public static boolean shouldPopBothEvents() {
        return isNewDailyEventAvailable() && isNewWeeklyEventAvailable();
    }

    public static boolean shouldPopDailyEvents() {
        return isNewDailyEventAvailable();
    }

    /**
     * Debug: runs the event clock at the given time, week and day.
     */
    public static void setDebugValues(long time, int week, int day) {
        // Only the clock and counters change; slots are not rebuilt and nothing is stored. The
        // next synced tick in updateTimeSync sets currentDate back to the device time.
        currentDate = new Date(time);
        currentWeek = week;
        currentDay = day;
    }

    /**
     * True when the events bundle of this week is downloaded (and, when the remote config names a
     * version, it is that version).
     */
    public static boolean hasBundleVersion(String version) {
        if (RemoteConfigReader.getMonthlyBundles() == null) return false;
        if (!ensureBundleDownloaded(RemoteConfigReader.getMonthlyBundles())) return false;
        // The stored version defaults to the requested one, so a bundle with no stored version
        // passes; with "3" stored, asking for "4" fails.
        return version == null || version.equals(Storage.getValue("eventsBundleVersion_" + getCurrentBundle(), version));
    }

    public static void updatePlayerProgress(PlayerProgress progress) {
        onPlayerProgress(progress);
    }
}
