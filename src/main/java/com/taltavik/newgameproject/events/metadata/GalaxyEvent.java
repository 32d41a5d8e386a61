/*
 * Models one live event slot, daily or weekly, in which the player works toward an objective
 * either against a computed target alone or in a race with simulated AI players, with all timing
 * read from the shared clock GalaxyEventsManager.getEventDate(). An event is built either from its
 * saved JSON (first constructor) or from config with day-based start and end times (last
 * constructor), and tryStart joins it, seeding AI players and targets through initTargets,
 * createAiPlayers and calculateTarget. Gameplay hooks such as onProgressUpdated, addLevelProgress
 * and onSessionJoined raise currentProgress and persist it through saveState, which stores
 * toJsonString under the slot name. Each frame updateFrame eases displayedProgress toward
 * currentProgress and calls notifyStatus, which settles the winner, rewards, win streaks and
 * analytics. updateState derives state from the times, targets and progress, and its unforced form
 * does nothing while the displayed progress still lags.
 */
package com.taltavik.newgameproject.events.metadata;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.abilities.BoostersSF2;
import com.taltavik.newgameproject.events.EventCalender;
import com.taltavik.newgameproject.events.EventRewardManager;
import com.taltavik.newgameproject.events.GalaxyEventAIPlayer;
import com.taltavik.newgameproject.events.GalaxyEventAISession;
import com.taltavik.newgameproject.events.GalaxyEventAnimation;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.newgameproject.events.GalaxyMetaGame;
import com.taltavik.newgameproject.events.PlayerProgress;
import com.taltavik.newgameproject.events.PlayerStatsManager;
import com.taltavik.newgameproject.events.RankValue;
import com.taltavik.newgameproject.events.ScreenEvents;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalaxyEvent {
    /**
     * Index order matters: createAiPlayers bumps ranks by position, where 0 is levels_per_session,
     * 1 is sessions_per_day and 2 is time_per_level.
     */
    public static final String[] statKeys = new String[]{
            "levels_per_session",
            "sessions_per_day",
            "time_per_level"
    };
    /**
     * Created in initJoinButton, drawn and repositioned only while the state is started, and
     * hit-tested in handleTouch.
     */
    public GUIObject joinButton;
    /**
     * The value "default" ties the event to levels without a generated bundle; any other name ties
     * it to generated-bundle levels, and tryStart preloads that bundle first.
     */
    public String bundleName;
    /**
     * Set by notifyStatus when someone other than the player wins; cleared again by refresh and
     * stop.
     */
    public boolean isPending;
    /**
     * Raw progress whose unit depends on the objective: levels, coins, kills, streak above
     * boosterBaseline, or a stat value for the battle objectives.
     */
    public int currentProgress;
    /**
     * Restored from the saved key "currentObjective" by name, so it selects the branch in every
     * progress and target switch.
     */
    public Objective objective;
    public JsonValue displayInfo;
    public JsonValue rewardInfo;
    public boolean isSolo;
    /**
     * Created in initAnimation; interpolateProgress and stop call it without a null check, so they
     * need initAnimation to have run.
     */
    public GalaxyEventAnimation animation;
    public String ability;
    /**
     * Sets endTime in the config constructor and the number of repeated daily reminders for weekly
     * events in scheduleNotifications.
     */
    public int durationInDays;
    // Times
    public long startTime;
    public long endTime;
    /**
     * Guards the ended analytics in notifyStatus so they are sent once; saved so the guard
     * survives restarts.
     */
    public boolean isEndedAnalyticsFired;
    public long lastSyncTime;
    /**
     * soloTargetValue is the target whenever targetType is fixed, multiplayerTargetValue when it
     * is variable; either being nonzero marks a weekly event as joined in updateState.
     */
    public int soloTargetValue;
    public int multiplayerTargetValue;
    /**
     * Null for solo events, before targets are built, and after resetEvent; getWinnerName's fixed
     * branch, updateState's fixed multiplayer branch, calculateTarget and drawProgressBar index it
     * directly, so they need it filled.
     */
    public GalaxyEventAIPlayer[] aiPlayers;
    /**
     * Derived from slotName in initJoinButton each time an event is built, which is why
     * toJsonString does not write it.
     */
    public boolean isDaily; // not being saved
    /**
     * Zero means no daily session is open; tryStart sets it to the session end, and updateState
     * treats any nonzero value as joined.
     */
    public long currentDailyEventSessionEndTime;
    /**
     * Marks that a loss has already docked the win streak, so notifyStatus and processEnd do not
     * dock it twice.
     */
    public boolean isEventStreakModified;
    /**
     * Cached result of getWinnerName, refreshed by notifyStatus and processEnd and shown in
     * drawDebug.
     */
    public String winner;
    /**
     * When nonzero, calculateTarget uses it instead of the computed target.
     */
    public int fixedTargetValueForced;
    public GalaxyMetaGame metaGame;
    public boolean isRewardGiven;
    public boolean isRewardPending;
    /**
     * The sentinel -999 stays when no week was saved; the battle objectives pass this week to the
     * stat lookups.
     */
    public int week = -999;
    /**
     * Streak value at join time; reach_streak progress is the current streak minus this baseline.
     */
    public int boosterBaseline;
    /**
     * Key into the per-level collectibles map for collect_collectibles; null falls back to
     * "default".
     */
    public String collectibleAnim = "default";
    public String slotName;
    /**
     * Recomputed by updateState from the clock, targets and session end; not saved, so it always
     * starts from these values on load.
     */
    public EventStates state = EventStates.not_started;
    public DailyEventSessionStates sessionState = DailyEventSessionStates.not_joined;
    /**
     * fixed targets come from soloTargetValue; variable targets come from multiplayerTargetValue
     * but never fall below currentProgress.
     */
    public TargetType targetType;

    /**
     * Expected to be an array of difficulty names; toJsonString saves a string-typed value as an
     * empty array.
     */
    public JsonValue difficultyPool;
    /**
     * Assigned only in initAnimation; claimReward, queueChest, updateFrame and the winning branch
     * of notifyStatus dereference it.
     */
    public ScreenEvents screenEvents;
    /**
     * Float that trails currentProgress for the progress animation; unforced updateState calls are
     * skipped until the two match.
     */
    public float displayedProgress;
    /**
     * Blend weight from 0 to 1 for interpolateProgress; 0 restarts the easing, 1 means settled.
     */
    public float progressLerp;


    /**
     * Rebuilds a saved event from the JSON written by toJsonString; the keys read before the try
     * block are required, and a missing one throws out of the constructor.
     */
    public GalaxyEvent(String dailySlot3, JsonValue eventJSON) throws JSONException {
        this.slotName = dailySlot3;
        this.startTime = eventJSON.getLong("startTime");
        this.endTime = eventJSON.getLong("endTime");
        this.currentDailyEventSessionEndTime = eventJSON.getLong("currentDailyEventSessionEndTime");
        this.durationInDays = eventJSON.getInt("durationInDays");
        // Enum valueOf throws on an unknown name, so saved names must match the enum constants
        // exactly.
        this.targetType = TargetType.valueOf(eventJSON.getString("targetType"));
        this.objective = Objective.valueOf(eventJSON.getString("currentObjective"));
        this.state = EventStates.not_started;
        bundleName = eventJSON.getString("bundleName");
        this.isSolo = eventJSON.getBoolean("isSolo");
        if (eventJSON.has("ability")) {
            this.ability = eventJSON.getString("ability");
        }
        if (eventJSON.has("collectibleAnim")) {
            this.collectibleAnim = eventJSON.getString("collectibleAnim");
        }
        // A failure inside this block only prints the trace; every field after the failing key
        // keeps its default, so a missing isRewardGiven also leaves currentProgress and the
        // targets at zero.
        try {
            if (eventJSON.has("displayInfo")) {
                this.displayInfo = eventJSON.get("displayInfo");
            }
            if (eventJSON.has("rewardInfo")) {
                this.rewardInfo = eventJSON.get("rewardInfo");
            }
            if (eventJSON.has("metaGame")) {
                this.metaGame = new GalaxyMetaGame(this, eventJSON.get("metaGame"));
            }
            isRewardGiven = eventJSON.getBoolean("isRewardGiven");
            isEventStreakModified = eventJSON.getBoolean("isEventStreakModified");
            if (eventJSON.has("isEndedAnalyticsFired")) {
                this.isEndedAnalyticsFired = eventJSON.getBoolean("isEndedAnalyticsFired");
            }

            if (eventJSON.has("week")) {
                this.week = eventJSON.getInt("week");
            }
            currentProgress = eventJSON.getInt("currentProgress");
            soloTargetValue = eventJSON.getInt("soloTargetValue");
            multiplayerTargetValue = eventJSON.getInt("multiplayerTargetValue");
            this.fixedTargetValueForced = eventJSON.getInt("fixedTargetValueForced");
            this.difficultyPool = eventJSON.get("difficultyPool");
            // Multiplayer events rebuild their AI players from the saved aiInfo array; an empty
            // array leaves aiPlayers null.
            if (!isSolo) {
                JsonValue aiInfo = eventJSON.get("aiInfo");
                if (aiInfo.size > 0) {
                    aiPlayers = new GalaxyEventAIPlayer[aiInfo.size];
                    for (int i = 0; i < aiInfo.size; i++) {
                        aiPlayers[i] = new GalaxyEventAIPlayer(this, aiInfo.get(i));
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come before the isDaily check below, because initJoinButton is what sets isDaily
        // from the slot name.
        initJoinButton();

        // An already rewarded event is flagged pending for the screen, and a daily one is wiped by
        // resetEvent so the next day starts fresh.
        if (isRewardGiven) {
            isRewardPending = true;
            if (isDaily) resetEvent();

        }
        // Starting with displayed equal to current means no animation plays on load and unforced
        // updateState calls are not blocked.
        displayedProgress = currentProgress;
        progressLerp = 1;

        updateState(true);
        // Declared to throw JSONException, so a malformed notification config aborts this
        // constructor.
        scheduleNotifications();
    }

    /**
     * Gives each slot a fixed number, used as the notification id for AI overtake alerts; for
     * example "weeklySlot1" gives 3 and any unknown slot gives 0.
     */
    public final int getSlotNumber() {
        switch (slotName) {
            case "dailySlot1":
                return 1;
            case "dailySlot2":
                return 2;
            case "weeklySlot1":
                return 3;
            case "weeklySlot2":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * For variable targets the result rises with the player, so progress 40 against a multiplayer
     * target of 30 yields 40 and the bar never overflows.
     */
    public int getTargetValue() {
        switch (targetType) {
            case variable:
                return Math.max(currentProgress, multiplayerTargetValue);
            case fixed:
                return soloTargetValue;
        }
        return 0;
    }


    /**
     * The compound assignment casts each partial sum to int, so {1.7, 2.6} gives (int)1.7 = 1 and
     * then (int)(1 + 2.6) = 3; calculateTarget passes whole-minute values, so nothing is lost
     * there.
     */
    public final int sumRounded(float[] timesSpentInLevel) {
        int val = 0;
        for (int i = 0; i < timesSpentInLevel.length; i++) {
            val += timesSpentInLevel[i];
        }

        return val;
    }

    /**
     * Maps each AI as "AI_<n>_<difficulty>" to its target progress for analytics, with n counting
     * from 1; solo events and errors give an empty object.
     */
    public JsonValue getAiPlayersJson() {
        try {
            if (aiPlayers == null)
                return new JsonValue(JsonValue.ValueType.object);

            JsonValue aiInfo = new JsonValue(JsonValue.ValueType.object);

            for (int i = 0; i < aiPlayers.length; i++) {
                aiInfo.addChild("AI_" + (i + 1) + "_" + aiPlayers[i].getDifficulty(), new JsonValue(aiPlayers[i].getTargetProgress()));
            }
            return aiInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JsonValue(JsonValue.ValueType.object);
    }

    /**
     * Decides the race result from targets, progress, AI completion times and state; it only reads
     * fields, so notifyStatus and processEnd may call it repeatedly.
     */
    public String getWinnerName() {

        int targetValue = getTargetValue();
        // A target of zero means targets were never built, so no result can exist yet.
        if (targetValue <= 0) {
            return WINNER_NAMES.not_set;
        }

        // Fixed targets are judged while joined or ended; the player reaching the target is
        // checked before any AI time, so the player wins even if an AI got there earlier.
        if (targetType == TargetType.fixed && (state == EventStates.joined || state == EventStates.ended)) {
            if (!isSolo) {
                long minCompletion = Long.MAX_VALUE;
                int index = -1;
                // Among AIs that reached the target, the earliest completion wins; with <= a later
                // AI with the same time replaces an earlier one.
                for (int i = 0; i < aiPlayers.length; i++) {
                    if (aiPlayers[i].getTargetProgress() >= targetValue) {
                        if (aiPlayers[i].getProgress().completionTime <= minCompletion) {
                            minCompletion = aiPlayers[i].getProgress().completionTime;
                            index = i;
                        }
                    }

                }

                if (currentProgress >= targetValue) {
                    return WINNER_NAMES.player;
                }
                // If no AI reached the target, minCompletion stays Long.MAX_VALUE and this branch
                // cannot fire; an AI is only named once its completion time is behind the event
                // clock, e.g. "AI:2_hard".
                if (minCompletion < GalaxyEventsManager.getEventDate().getTime()) {
                    return "AI:" + (index + 1) + "_" + aiPlayers[index].getDifficulty();
                }
            } else if (currentProgress >= targetValue) {
                return WINNER_NAMES.player;
            } else if (state == EventStates.ended) {
                return WINNER_NAMES.joinedAndLost;
            }

        }
        // Variable targets are judged only after the end: the player wins with progress at least
        // the highest AI target progress, so AI targets [10, 15] and player 15 give "player"; an
        // AI result has no difficulty suffix, e.g. "AI:2".
        if (this.targetType == TargetType.variable && this.state == EventStates.ended) {
            if (aiPlayers == null) return WINNER_NAMES.not_set;
            int topTargetValue = Integer.MIN_VALUE;
            long minCompletion = Long.MAX_VALUE;
            long index = -1;
            for (int i = 0; i < aiPlayers.length; i++) {
                GalaxyEventAIPlayer aiPlayer = aiPlayers[i];
                int aiPlayerTargetValue = aiPlayer.getTargetProgress();
                if (aiPlayerTargetValue >= topTargetValue) {
                    topTargetValue = aiPlayerTargetValue;
                    if (aiPlayer.getProgress().completionTime <= minCompletion) {
                        minCompletion = aiPlayer.getProgress().completionTime;
                        index = i;
                    }
                }
            }

            if (currentProgress >= topTargetValue) {
                return WINNER_NAMES.player;
            }
            if (minCompletion < GalaxyEventsManager.getEventDate().getTime()) {
                return "AI:" + (index + 1);
            }
        }


        return WINNER_NAMES.not_set;
    }

    /**
     * Hands the reward JSON to the screen for this slot; needs screenEvents from initAnimation.
     */
    public void claimReward() {
        isRewardPending = true;
        screenEvents.onRewardReceived(slotName, rewardInfo);
    }

    /**
     * True while the clock is at least 35 minutes before endTime, or afterwards while not ended
     * with a daily session joined; with endTime 18:00 and clock 17:30 only the session clause can
     * keep it active. A null clock gives false.
     */
    public boolean isActive() {
        return (GalaxyEventsManager.getEventDate() != null && (GalaxyEventsManager.getEventDate().getTime() <= this.endTime - TimeUnit.MINUTES.toMillis(35) || state != EventStates.ended && this.sessionState == DailyEventSessionStates.joined));
    }

    /**
     * The ability variant counts as a coin objective too, so callers treat both alike.
     */
    public boolean isCollectCoinsObjective() {
        return (objective == Objective.collect_coins || objective == Objective.collect_coins_with_ability);
    }

    public boolean isPlayerWinner() {
        return getWinnerName().equals(WINNER_NAMES.player);
    }

    public boolean isRewardGiven() {
        return isRewardGiven;
    }


    public static final class WINNER_NAMES {
        public static final String player = "player";
        public static final String not_set = "not_set";
        public static final String joinedAndLost = "joinedAndLost";
    }

    /**
     * Exact float comparison; it becomes true once interpolateProgress snaps displayedProgress to
     * currentProgress.
     */
    public boolean isProgressSynced() {
        return currentProgress == displayedProgress;
    }

    public boolean isDailyBattleObjective() {
        return objective.equals(Objective.win_daily_battles) || objective.equals(Objective.win_daily_challenges);
    }

    /**
     * Joins the event and returns whether it started; a non-default bundle must be preloaded
     * first, so the first call starts the download and returns false, and later calls keep
     * returning false until the download ends.
     */
    public boolean tryStart() {

        if (bundleName != null && !bundleName.equals("default")) {
            // download
            AssetsBundleManager.addBundleNames(bundleName);

            AssetsBundleManager.rebuildDependencyMap();
            boolean isDownloaded = AssetsBundleManager.isBundlePreloaded(bundleName);
            boolean isDownloading = AssetsBundleManager.isBundlePreloading(bundleName);

            if (!isDownloaded && !isDownloading) {
                AssetsBundleManager.preloadBundle(bundleName + ".zip", true, true);
                return false;
            }

            if (isDownloading)
                return false;
        }

        GalaxyEventsManager.clearAvailableFlags();
        // The streak baseline is taken before any progress is counted, so reach_streak measures
        // only growth after joining.
        boosterBaseline = BoostersSF2.getStreak();
        state = EventStates.started;
        // Progress is reset before initTargets so the targets and the AI race start from zero;
        // joined is later derived by updateState from the nonzero targets or session end time.
        currentProgress = 0;
        initTargets();
        if (isDaily) {
            sessionState = DailyEventSessionStates.joined;
            // A daily join opens a 30-minute session capped at the event end: at 10:00 with
            // endTime 10:20 the session ends at 10:20, not 10:30.
            long duration = TimeUnit.MINUTES.toMillis(30);
            currentDailyEventSessionEndTime = GalaxyEventsManager.getEventDate().getTime() + duration;
            currentDailyEventSessionEndTime = Math.min(this.currentDailyEventSessionEndTime, this.endTime);

            // Ability objectives grant half an hour of the ability, matching the 30-minute
            // session.
            if (objective == Objective.collect_coins_with_ability || objective == Objective.complete_levels_with_ability || objective == Objective.kill_enemies_with_ability) {
                AbilityManager.extendAbilityHours(ability, .5f, true);
            }
        }
        // State is saved before notifications are cancelled and events stopped, so the joined data
        // is stored whatever those calls do.
        saveState();
        GalaxyEventsManager.cancelLiveEventNotifications();
        GalaxyEventsManager.stopEvents();
        return true;
    }


    /**
     * Logs "<slotName>Ended", e.g. "weeklySlot2Ended", with the common parameters plus the clock
     * time; nothing is sent while the matching event type is locked, and any exception is only
     * printed.
     */
    public final void sendEndedAnalytics() {
        try {

            if (isDaily) {
                if (!GalaxyEventsManager.isDailyEventsUnlocked()) {
                    return;
                }
            } else if (!GalaxyEventsManager.isWeeklyEventsUnlocked()) {
                return;
            }

            DictionaryKeyValue further = buildAnalyticsParams();
            further.put("time", GalaxyEventsManager.getEventDate().getTime());

            AnalyticsManager.logEvent(slotName + "Ended", further, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs "<slotName>ProgressUpdated" with the common parameters; failures are only printed.
     */
    public final void sendProgressAnalytics() {
        try {
            DictionaryKeyValue further = buildAnalyticsParams();
            AnalyticsManager.logEvent(slotName + "ProgressUpdated", further, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasNoWinner() {
        return getWinnerName().equals(WINNER_NAMES.not_set);
    }

    /**
     * Credits the killedEnemies count to the two coin objectives only; every other objective
     * ignores this call apart from the state refresh and the restarted animation.
     */
    public void addLevelProgress(int killedEnemies) {
        boolean isGeneratedLevel = JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex());

        // Ignore levels that do not belong to this event's bundle
        if ((isGeneratedLevel && bundleName.equals("default")) || (!isGeneratedLevel && !bundleName.equals("default"))) {
            return;
        }

        // Forcing the state first means an expired session or ended event is no longer joined and
        // gets no credit.
        updateState(true);
        // Validating event data before proceeding to save
        if (state.equals(EventStates.joined)) {

            switch (objective) {
                case collect_coins:
                    currentProgress += killedEnemies;
                    break;
                case collect_coins_with_ability:
                    // Ability objectives count only while the ability is active at the moment of
                    // the call.
                    if (AbilityManager.isAbilityActive(ability)) {
                        currentProgress += killedEnemies;
                    }
                    break;
            }

            saveState();
        }
        // Unforced, so it runs only if the display already matches; resetting progressLerp then
        // lets the bar animate toward the new value.
        updateState(false);
        progressLerp = 0;
    }

    public void queueChest(Bone srcBone) {
        screenEvents.queueChest(rewardInfo, srcBone);
    }

    @SneakyThrows
    public void onProgressUpdated(PlayerProgress playerProgress) {

        boolean isGeneratedLevel = JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex());

        // Ignore levels that do not belong to this event's bundle
        if (!playerProgress.ignoreBundleCheck && ((isGeneratedLevel && bundleName.equals("default")) || (!isGeneratedLevel && !bundleName.equals("default")))) {
            return;
        }


        updateState(true);
        // Validating event data before proceeding to save
        if (!playerProgress.skipProgress && state.equals(EventStates.joined)) {

            switch (objective) {

                case complete_levels:
                    currentProgress++;
                    break;
                case complete_levels_with_ability:
                    if (AbilityManager.isAbilityActive(ability)) {
                        currentProgress++; // Updating the number of levels completed during this level
                    }
                    break;
                case collect_coins:
                    currentProgress += playerProgress.coinsCollected;
                    break;
                case collect_coins_with_ability:
                    if (AbilityManager.isAbilityActive(ability)) {
                        currentProgress += playerProgress.coinsCollected;
                    }
                    break;
                case kill_enemies:
                    currentProgress += playerProgress.enemiesKilled;
                    break;
                case kill_enemies_with_ability:
                    if (AbilityManager.isAbilityActive(ability)) {
                        currentProgress += playerProgress.enemiesKilled;
                    }
                    break;
                case reach_streak:
                    // A streak of 1 means the streak restarted, so the baseline is dropped; with
                    // baseline 3 and streak 7 progress is 4, and after a reset to 1 progress stays
                    // max(1, 4) = 4.
                    if (BoostersSF2.getStreak() == 1) {//resets
                        boosterBaseline = 0;
                    }
                    currentProgress = Math.max(BoostersSF2.getStreak() - boosterBaseline, currentProgress);
                    break;
                case collect_power_ups:
                    currentProgress += playerProgress.powerUpsCollected;
                    break;
                case collect_collectibles:
                    // The cast needs the map value to be an Integer; a missing key counts as 0.
                    currentProgress += (Integer) playerProgress.collectiblesCollected.getOrDefault(collectibleAnim != null ? collectibleAnim : "default", 0);
                    break;
                case kill_defender_enemies:
                    currentProgress += playerProgress.defenderEnemiesKilled;
                    break;
                case kill_shooting_enemies:
                    currentProgress += playerProgress.shootingEnemiesKilled;
                    break;
                case win_daily_battles:
                    // Battle objectives replace progress with the stat for the saved week instead
                    // of adding to it.
                    currentProgress = GalaxyEventsManager.getPlayerStatListValue(week);

                    break;
                case win_daily_challenges:
                    currentProgress = GalaxyEventsManager.getPlayerStatMapValue(week);
                    break;
            }

            // Saving and progress analytics happen only when the objective was actually credited.
            saveState();
            sendProgressAnalytics();
        }

        // The lerp is restarted before notifyStatus so the unforced updateState inside it waits
        // until the bar catches up.
        progressLerp = 0;//start lerp
        updateState(true);
        notifyStatus();

        // The overtake alert reads the slot's "overtake" section with enabled, titleArray, message
        // and timeFromEndInMins, and one random title and message are picked per call.
        if (state == EventStates.joined) {
            org.json.JSONObject eventsNotificationJson = RemoteConfigReader.loadLiveEventsNotificationConfig();
            org.json.JSONObject eventSlot = eventsNotificationJson.getJSONObject(isDaily ? "dailyEventsInfo" : "weeklyEventsInfo");

            if (!isSolo && aiPlayers != null) {
                org.json.JSONObject eventTypeSlot = eventSlot.getJSONObject(slotName);
                if (!eventTypeSlot.has("overtake")) {
                    return;
                }
                eventTypeSlot = eventTypeSlot.getJSONObject("overtake");
                if (!eventTypeSlot.getBoolean("enabled")) {
                    return;
                }

                JSONArray titleArray = eventTypeSlot.getJSONArray("titleArray");
                JSONArray messageArray = eventTypeSlot.getJSONArray("message");
                String message = messageArray.getString(PlatformService.randomIntBelow(messageArray.length()));
                String title = titleArray.getString(PlatformService.randomIntBelow(titleArray.length()));
                float timeFromEndInMins = (float) eventTypeSlot.getDouble("timeFromEndInMins");

                // For the first AI the player is level with or ahead of, it asks when that AI will
                // reach the player's progress; that time must be after the device clock and before
                // endTime minus the margin, e.g. before 19:30 for a 20:00 end and a 30-minute
                // margin.
                for (int i = 0; i < aiPlayers.length; i++) {
                    if (aiPlayers[i].getTargetProgress() <= this.currentProgress) {
                        long finishTime = aiPlayers[i].findCompletionTime(this.objective, GalaxyEventsManager.getEventDate().getTime(), this.currentProgress);
                        if (finishTime > System.currentTimeMillis() && finishTime < endTime - minutesToMillis(timeFromEndInMins)) {
                            title = title.replace("$name$", "" + aiPlayers[i].getName());
                            message = message.replace("$name$", "" + aiPlayers[i].getName());
                            // $name$ is replaced with the AI's name, and the return makes this the
                            // only alert scheduled per update.
                            GalaxyEventsManager.scheduleNotificationWithId(getSlotNumber(), "<<AI_OVERTAKE>>", title, message, finishTime, finishTime - System.currentTimeMillis());
                            return;
                        }
                    }


                }
            }
        }

    }

    /**
     * Re-applies the load-time rules (reward pending, daily wipe, snapped display, forced state)
     * and clears isPending, without rescheduling notifications.
     */
    public void refresh() {
        isPending = false;
        if (isRewardGiven) {
            isRewardPending = true;
            if (isDaily) resetEvent();


        }
        displayedProgress = currentProgress;
        progressLerp = 1;

        updateState(true);
    }

    public void drawAnimation(PolygonSpriteBatch spriteBatch) {
        if (animation != null)
            animation.render(spriteBatch);
    }

    /**
     * Debug overlay listing the event setup and a status line chosen by state: a countdown to the
     * end, the join button, or a countdown to the start.
     */
    public void drawDebug(PolygonSpriteBatch polygonSpriteBatch, float x, float y) {
        float width = GameManager.screenWidth * .98f;
        float left = x - width / 2;
        float alpha = 1;
        Bitmap.drawRect(polygonSpriteBatch, left, y - 25, width, 50 * 4.5f, 255, 0, 0, 255, 5);
        Bitmap.drawString(polygonSpriteBatch, "Objective: " + objective, left, y, .7f);
        Bitmap.drawString(polygonSpriteBatch, "TargetType: " + targetType, left, y + 50, .7f);
        Bitmap.drawString(polygonSpriteBatch, "duration(Days): " + durationInDays, left, y + 100, .7f);
        Bitmap.drawString(polygonSpriteBatch, "bundle: " + bundleName, left, y + 150, .7f);
        Bitmap.drawString(polygonSpriteBatch, "isSolo: " + isSolo, left, y + 200, .7f);


        if (state.equals(EventStates.ended)) {
            String text = "Ended Winner " + winner + " R:" + Time.formatCountdown(endTime - GalaxyEventsManager.getEventDate().getTime());
            Bitmap.drawString(polygonSpriteBatch, text, x, y - 20, alpha - .3f);

        } else if (state.equals(EventStates.joined)) {
            String format;
            if (isDaily) {
                if (sessionState.equals(DailyEventSessionStates.joined)) {
                    // Daily events show a countdown only while a session is joined; it counts to
                    // the session end, not the event end.
                    format = "Ends in: " + Time.formatCountdown(currentDailyEventSessionEndTime - GalaxyEventsManager.getEventDate().getTime());
                    Bitmap.drawString(polygonSpriteBatch, format, x, y - 20, alpha - .3f);
                }
            } else {
                format = "Ends in: " + Time.formatCountdown(endTime - GalaxyEventsManager.getEventDate().getTime());
                Bitmap.drawString(polygonSpriteBatch, format, x, y - 20, alpha - .3f);
            }
        } else if (state.equals(EventStates.started)) {
            // The button is repositioned each draw, so handleTouch hit-tests the spot drawn last.
            joinButton.setPosition(x + 200, y + 150);
            joinButton.drawWithAlpha(polygonSpriteBatch, alpha * 255);
        } else {
            String text = "Starts in: " + Time.formatCountdown(startTime - GalaxyEventsManager.getEventDate().getTime());
            Bitmap.drawString(polygonSpriteBatch, text, x, y - 20, alpha - .3f);

        }
        drawTimes(polygonSpriteBatch, x, y, alpha - .3f);
        drawAnimation(polygonSpriteBatch);

    }

    /**
     * The animation takes the touch first unless it is in its click animation; otherwise a hit on
     * the join button returns true without starting the event.
     */
    public boolean handleTouch(int x, int y) {
        if (animation != null && !animation.isInClickAnim()) {
            return animation.onTouch(x, y, false);
        }
        if (joinButton.isInside(x, y)) {
            return true;
        }

        return false;
    }

    /**
     * Only daily events reset; clearing targets, AI players and the session end sends updateState
     * back to started, and zeroing both progress values lets the unforced call below run.
     */
    public void resetEvent() {
        if (isDaily) {
            isEventStreakModified = false;
            currentProgress = 0;
            displayedProgress = 0;
            multiplayerTargetValue = 0;
            soloTargetValue = 0;

            aiPlayers = null;
            currentDailyEventSessionEndTime = 0;
            this.isRewardPending = false;
            this.isRewardGiven = false;
            this.isEndedAnalyticsFired = false;
            saveState();
            updateState(false);
        }
    }

    /**
     * Stored under the slot name in the shape read back by the first constructor.
     */
    public void saveState() {
        Storage.save(slotName, toJsonString());
    }

    /**
     * The config is read before the unlock checks, so a missing "dailyEventsInfo" or
     * "weeklyEventsInfo" section throws even for a locked event.
     */
    public void scheduleNotifications() throws JSONException {
        JSONObject eventsNotificationJson = RemoteConfigReader.loadLiveEventsNotificationConfig();
        JSONObject eventSlot = eventsNotificationJson.getJSONObject(isDaily ? "dailyEventsInfo" : "weeklyEventsInfo");
        if (isDaily && !GalaxyEventsManager.isDailyEventsUnlocked()) {
            return;
        }
        if (!isDaily && !GalaxyEventsManager.isWeeklyEventsUnlocked()) {
            return;
        }
        try {//on start
            JSONObject eventTypeSlot = eventSlot.getJSONObject(slotName);//weekly/daily slot 1/2
            eventTypeSlot = eventTypeSlot.getJSONObject("onStart");
            // A disabled onStart returns from the whole method, which also skips the weekly join
            // reminders below.
            if (!eventTypeSlot.getBoolean("enabled")) {
                return;
            }

            JSONArray titleArray = eventTypeSlot.getJSONArray("titleArray");
            JSONArray messageArray = eventTypeSlot.getJSONArray("message");
            String message = messageArray.getString(PlatformService.randomIntBelow(messageArray.length()));
            String title = titleArray.getString(PlatformService.randomIntBelow(titleArray.length()));

            if (isDaily) {
                String timeString = eventTypeSlot.getString("sendTime");
                // sendTime is "H:M" or just "H"; "9:30" gives 9 hours and 30 minutes, and "9"
                // gives minutes 0.
                String[] split = timeString.split(":");
                long hours = Long.parseLong(split[0]);
                long minutes = split.length == 2 ? Long.parseLong(split[1]) : 0;
                long scheduleTime = Utility.scheduleTimeMillis(hours, minutes);
                GalaxyEventsManager.scheduleNotification("<<Daily Started>>", title, message, scheduleTime, scheduleTime - System.currentTimeMillis());
            } else if (state == EventStates.not_started) {
                String timeString = eventTypeSlot.getString("sendTime");
                String[] split = timeString.split(":");
                long hours = Long.parseLong(split[0]);
                long minutes = split.length == 2 ? Long.parseLong(split[1]) : 0;
                // Weekly start alerts are offset from startTime: "9:30" gives startTime plus
                // 34,200,000 ms.
                long scheduleTime = (startTime + (hours * 60 * 60 * 1000) + (minutes * 60 * 1000));
                GalaxyEventsManager.scheduleNotification("<<Weekly Started>>", title, message, scheduleTime, scheduleTime - System.currentTimeMillis());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isDaily) {
            try {//is live but he has not joined
                // Weekly events that are live but not joined get a reminder at startTime plus
                // sendTime and then one a day for durationInDays days; only the repeats are
                // checked to fall after the device clock and before six hours ahead of endTime.
                if (state == EventStates.started) {
                    long weeklyTimeSpan = endTime - TimeUnit.HOURS.toMillis(6);

                    JSONObject eventTypeSlot = eventSlot.getJSONObject(slotName);//weekly/daily slot 1/2
                    eventTypeSlot = eventTypeSlot.getJSONObject("isLiveAndNotJoined");
                    if (!eventTypeSlot.getBoolean("enabled")) {
                        return;
                    }

                    JSONArray titleArray = eventTypeSlot.getJSONArray("titleArray");
                    JSONArray messageArray = eventTypeSlot.getJSONArray("message");
                    String message = messageArray.getString(PlatformService.randomIntBelow(messageArray.length()));
                    String title = titleArray.getString(PlatformService.randomIntBelow(titleArray.length()));

                    String timeString = eventTypeSlot.getString("sendTime");
                    String[] split = timeString.split(":");
                    long hours = Long.parseLong(split[0]);
                    long minutes = split.length == 2 ? Long.parseLong(split[1]) : 0;
                    long scheduleTime = (startTime + (hours * 60 * 60 * 1000) + (minutes * 60 * 1000));
                    GalaxyEventsManager.scheduleNotification("<<Call To Join Weekly>> ", title, message, scheduleTime, scheduleTime - System.currentTimeMillis());
                    for (int i = 0; i < this.durationInDays; i++) {
                        scheduleTime += TimeUnit.HOURS.toMillis(24);
                        if (scheduleTime < weeklyTimeSpan && scheduleTime > System.currentTimeMillis()) {
                            GalaxyEventsManager.scheduleNotification("<<Call To Join Weekly>> ", title, message, scheduleTime, scheduleTime - System.currentTimeMillis());
                        }


                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Truncates toward zero, so 1.5 minutes gives 90,000 ms.
     */
    public final long minutesToMillis(float timeFromEndInMins) {
        return (long) (timeFromEndInMins * 60 * 1000);
    }

    /**
     * Derives state and sessionState from the clock, the session end, the targets and progress;
     * the unforced form returns early while displayedProgress differs from currentProgress so the
     * state does not change mid-animation.
     */
    public void updateState(boolean forced) {
        //current progress not refreshed
        if (!forced && displayedProgress != currentProgress) return;
        if (startTime >= GalaxyEventsManager.getEventDate().getTime()) {
            state = EventStates.not_started;
        }
        // When startTime equals the clock both checks pass and the second wins, so the event
        // counts as started; sessionState is reset to not_joined each time it is started.
        if (startTime <= GalaxyEventsManager.getEventDate().getTime()) {
            state = EventStates.started;
            sessionState = DailyEventSessionStates.not_joined;
            if (isDaily) {
                if (currentDailyEventSessionEndTime != 0) {
                    state = EventStates.joined;
                    sessionState = DailyEventSessionStates.joined;
                }
            } else if (multiplayerTargetValue != 0 || soloTargetValue != 0) {
                state = EventStates.joined;
            }
        }

        // Update to Ended if needed
        if (isDaily) {
            // Daily events end when isActive fails or once a nonzero session end is reached: a
            // session ending 12:30 is joined at 12:00 and ended at 12:30.
            if (!isActive()) {
                state = EventStates.ended;
            } else if (sessionState == DailyEventSessionStates.joined && GalaxyEventsManager.getEventDate().getTime() >= currentDailyEventSessionEndTime && currentDailyEventSessionEndTime != 0) {
                state = EventStates.ended;
            }
        } else {
            // Weekly events not joined close 60 minutes before endTime, while joined ones run
            // until one second before it.
            if (state != EventStates.joined) {
                if (GalaxyEventsManager.getEventDate().getTime() >= endTime - TimeUnit.MINUTES.toMillis(60)) {
                    state = EventStates.ended;
                }
            } else {
                if (GalaxyEventsManager.getEventDate().getTime() >= endTime - 1000) state = EventStates.ended;
            }
        }

        // With fixed targets a joined event ends early once the target is reached; since
        // targetType is fixed in this branch, the multiplayer test reduces to the player or any AI
        // reaching the target.
        if (targetType.equals(TargetType.fixed) && state.equals(EventStates.joined)) {

            int targetValue = getTargetValue();

            if (!isSolo) {
                boolean isPlayerWinner = currentProgress >= targetValue;
                boolean allAIsCompletedTheChallenge = true;
                boolean isAIWinner = false;
                for (int i = 0; i < aiPlayers.length; i++) {
                    GalaxyEventAIPlayer aiPlayer = aiPlayers[i];
                    if (aiPlayer.getProgress().endTime > GalaxyEventsManager.getEventDate().getTime()) {
                        allAIsCompletedTheChallenge = false;
                    }
                    if (aiPlayer.getTargetProgress() >= targetValue) {
                        isAIWinner = true;
                    }
                }

                if ((allAIsCompletedTheChallenge || targetType == TargetType.fixed) && (isPlayerWinner || isAIWinner)) {
                    state = EventStates.ended;
                }
            } else {
                boolean isPlayerWinner = currentProgress >= targetValue;
                if (isPlayerWinner) {
                    state = EventStates.ended;
                }
            }
        }

    }

    public enum EventStates {
        started,
        not_started,
        ended,
        joined;

        /**
         * Returns a new array in declared order on each call.
         */
        public static EventStates[] all() {
            return new EventStates[]{
                    started,
                    not_started,
                    ended,
                    joined
            };
        }
    }

    public enum DailyEventSessionStates {
        not_joined,
        joined;

        public static DailyEventSessionStates[] all() {
            return new DailyEventSessionStates[]{
                    not_joined,
                    joined
            };
        }
    }

    /**
     * Truncates toward zero, so 2.5 seconds gives 2,500 ms.
     */
    public final long secondsToMillis(float timeBetweenSessionsInSeconds) {
        return (long) (timeBetweenSessionsInSeconds * 1000);
    }


    // used to set anchor bone
    public void onEventSessionTargetBone(Bone bone) {
        if (animation != null)
            animation.setAnchorBone(bone);
    }

    /**
     * Requires animation to be set; it simulates a press on the animation's button.
     */
    public void stop() {
        isPending = false;
        animation.triggerTouchAtButton();
    }

    /**
     * Advances each AI's simulated progress; does nothing when there are no AI players.
     */
    public void updateAiPlayers() {
        if (aiPlayers != null) {
            for (int i = 0; i < aiPlayers.length; i++) {
                aiPlayers[i].updateProgress();
            }

        }
    }

    /**
     * Builds one AI per difficulty name, configuring its stats from the player's own rank for each
     * stat key, then generates its play sessions; a null array leaves aiPlayers unchanged.
     */
    public final void createAiPlayers(String[] difficulties) {
        if (difficulties == null) return;
        aiPlayers = new GalaxyEventAIPlayer[difficulties.length];

        for (int i = 0; i < difficulties.length; i++) {
            String difficulty = difficulties[i];
            aiPlayers[i] = new GalaxyEventAIPlayer(this, difficulty);
            switch (difficulty) {
                case "easy": {

                    // Easy AIs draw each stat's rank at random from a clamped range passed to
                    // randomIntRange, bounded from the player's rank minus two to one above it.
                    for (int j = 0; j < statKeys.length; j++) {
                        int rank = getStatValue(statKeys[j]);
                        int minRank = (int) Utility.clamp(0f, rank, rank - 2);

                        int rnd = PlatformService.randomIntRange(minRank, rank + 1);

                        RankValue rankValue = GalaxyEventsManager.getRankValueAt(statKeys[j], rnd);
                        aiPlayers[i].setConfigValue(statKeys[j], rankValue.getName(), rankValue.getValue());
                    }

                    break;
                }
                case "medium": {
                    // Medium AIs are one rank better at one stat: a draw of 0 bumps
                    // levels_per_session, a draw of 1 bumps time_per_level for daily or
                    // sessions_per_day for weekly events, and any other draw sets no config values
                    // here.
                    int statAIIsGoodAt = PlatformService.randomIntRange(0, 2); // levels , sessions, time

                    int statThatIsImportantForEvent = isDaily ? 2 : 1;
                    if (statAIIsGoodAt == 0) {

                        for (int j = 0; j < statKeys.length; j++) {
                            int value = getStatValue(statKeys[j]);
                            int nextRank = j == 0 ? value + 1 : value;
                            RankValue rankValue = GalaxyEventsManager.getRankValueAt(statKeys[j], nextRank);
                            aiPlayers[i].setConfigValue(statKeys[j], rankValue.getName(), rankValue.getValue());
                        }
                        break;
                    }

                    if (statAIIsGoodAt == 1) {

                        for (int j = 0; j < statKeys.length; j++) {
                            int value = getStatValue(statKeys[j]);
                            int nextRank = j == statThatIsImportantForEvent ? value + 1 : value;
                            RankValue rankValue = GalaxyEventsManager.getRankValueAt(statKeys[j], nextRank);
                            aiPlayers[i].setConfigValue(statKeys[j], rankValue.getName(), rankValue.getValue());
                        }
                        break;
                    }
                    break;
                }
                case "hard": {

                    for (int j = 0; j < statKeys.length; j++) {
                        int value = getStatValue(statKeys[j]);
                        // Hard AIs are one rank better at two stats: levels_per_session and
                        // time_per_level for daily events, levels_per_session and sessions_per_day
                        // for weekly ones.
                        boolean shouldIncrement = isDaily ? j == 0 || j == 2 : j < 2;
                        int nextRank = shouldIncrement ? value + 1 : value;
                        RankValue rankValue = GalaxyEventsManager.getRankValueAt(statKeys[j], nextRank);
                        aiPlayers[i].setConfigValue(statKeys[j], rankValue.getName(), rankValue.getValue());
                    }

                    break;
                }
            }

            // Daily AIs get one day of sessions from now; weekly AIs get sessions spanning the
            // whole hours left, e.g. 50 for 50 hours remaining.
            if (isDaily) {
                aiPlayers[i].generateSingleDay(GalaxyEventsManager.getEventDate());
            } else {
                aiPlayers[i].generateSessions((int) TimeUnit.MILLISECONDS.toHours(endTime - GalaxyEventsManager.getEventDate().getTime()), GalaxyEventsManager.getEventDate());
            }

        }

    }

    /**
     * Credits simulated progress for sessionNumber sessions while joined, then saves either way.
     */
    public void onSessionJoined(long sessionStartTime, int sessionNumber) {
        if (state.equals(EventStates.joined))
            addObjectiveProgress(sessionNumber);

        saveState();
    }

    /**
     * Level objectives add sessionNumber directly, the others add that many random draws from
     * GalaxyEventsManager, e.g. three coin draws for sessionNumber 3, and reach_streak keeps the
     * larger of the two; battle objectives are left unchanged.
     */
    public final void addObjectiveProgress(int sessionNumber) {
        switch (objective) {
            case complete_levels_with_ability:
            case complete_levels: {
                currentProgress += sessionNumber;
                break;
            }
            case collect_coins_with_ability:
            case collect_coins: {
                int amountCollected = 0;
                for (int j = 0; j < sessionNumber; j++) {
                    amountCollected += GalaxyEventsManager.randomCoinsCollected();
                }
                currentProgress += amountCollected;
                break;
            }
            case collect_collectibles: {
                int amountCollected = 0;
                for (int j = 0; j < sessionNumber; j++) {
                    amountCollected += GalaxyEventsManager.randomCollectiblesCollected();
                }
                currentProgress += amountCollected;
                break;
            }
            case collect_power_ups: {
                int amountCollected = 0;
                for (int j = 0; j < sessionNumber; j++) {
                    amountCollected += GalaxyEventsManager.randomPowerUpsCollected();
                }
                currentProgress += amountCollected;
                break;
            }
            case kill_enemies_with_ability:
            case kill_enemies: {
                int amountCollected = 0;
                for (int j = 0; j < sessionNumber; j++) {
                    amountCollected += GalaxyEventsManager.randomEnemiesKilled();
                }
                currentProgress += amountCollected;
                break;
            }
            case kill_shooting_enemies: {
                int amountCollected = 0;
                for (int j = 0; j < sessionNumber; j++) {
                    amountCollected += GalaxyEventsManager.randomShootingEnemiesKilled();
                }
                currentProgress += amountCollected;
                break;
            }
            case kill_defender_enemies: {
                int amountCollected = 0;
                for (int j = 0; j < sessionNumber; j++) {
                    amountCollected += GalaxyEventsManager.randomDefenderEnemiesKilled();
                }
                currentProgress += amountCollected;
                break;
            }
            case reach_streak:
                currentProgress = Math.max(currentProgress, sessionNumber);
                break;
        }


        progressLerp = 0;//start lerp
    }

    /**
     * Serializes the event with the key names the first constructor reads; state, sessionState,
     * isDaily and displayedProgress are left out and recomputed on load.
     */
    public String toJsonString() {
        JsonValue jsonValue = new JsonValue(JsonValue.ValueType.object);
        jsonValue.addChild("startTime", new JsonValue(this.startTime));
        jsonValue.addChild("endTime", new JsonValue(this.endTime));
        jsonValue.addChild("currentDailyEventSessionEndTime", new JsonValue(this.currentDailyEventSessionEndTime));
        jsonValue.addChild("durationInDays", new JsonValue(this.durationInDays));
        jsonValue.addChild("isSolo", new JsonValue(isSolo));
        jsonValue.addChild("soloTargetValue", new JsonValue(soloTargetValue));
        jsonValue.addChild("multiplayerTargetValue", new JsonValue(multiplayerTargetValue));
        jsonValue.addChild("currentObjective", new JsonValue(this.objective.toString()));
        jsonValue.addChild("targetType", new JsonValue(this.targetType.toString()));
        jsonValue.addChild("currentProgress", new JsonValue(this.currentProgress));
        jsonValue.addChild("bundleName", new JsonValue(this.bundleName));
        jsonValue.addChild("aiInfo", buildAiInfoArray());
        jsonValue.addChild("isEndedAnalyticsFired", new JsonValue(this.isEndedAnalyticsFired));
        jsonValue.addChild("isRewardGiven", new JsonValue(this.isRewardGiven));
        jsonValue.addChild("isEventStreakModified", new JsonValue(this.isEventStreakModified));
        jsonValue.addChild("fixedTargetValueForced", new JsonValue(this.fixedTargetValueForced));


        // An array pool is copied entry by entry as strings, a string-typed pool is saved as an
        // empty array, and any failure here leaves the key out.
        try {
            JsonValue jsonValue1 = difficultyPool;
            if (!jsonValue1.type().equals(JsonValue.ValueType.stringValue)) {
                JsonValue jsonValue2 = new JsonValue(JsonValue.ValueType.array);
                for (int i = 0; i < jsonValue1.size; i++) {
                    jsonValue2.addChild(new JsonValue(jsonValue1.getString(i)));
                }
                jsonValue.addChild("difficultyPool", jsonValue2);
            } else {
                jsonValue.addChild("difficultyPool", new JsonValue(JsonValue.ValueType.array));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.ability != null)
            jsonValue.addChild("ability", new JsonValue(this.ability));

        if (this.collectibleAnim != null)
            jsonValue.addChild("collectibleAnim", new JsonValue(this.collectibleAnim));

        // Round-tripping through toJson and parse gives a fresh tree to attach, so the event's own
        // displayInfo and rewardInfo are not relinked into this object; both must be non-null.
        JsonReader jsonReader = new JsonReader();
        JsonValue displayInfoJV = jsonReader.parse(this.displayInfo.toJson(JsonWriter.OutputType.json));
        jsonValue.addChild("displayInfo", displayInfoJV);

        jsonReader = new JsonReader();
        JsonValue rewardInfoJV = jsonReader.parse(this.rewardInfo.toJson(JsonWriter.OutputType.json));
        jsonValue.addChild("rewardInfo", rewardInfoJV);

        jsonValue.addChild("week", new JsonValue(this.week));

        if (this.metaGame != null)
            jsonValue.addChild("metaGame", this.metaGame.toJson());


        return jsonValue.toJson(JsonWriter.OutputType.json);
    }

    /**
     * Sets the hidden or fixed target: multiplayer events use the sessions of the AI with the most
     * total levels, and solo events compute their own from the player's stats.
     */
    public final void calculateTarget() {
        if (!isSolo) {
            int maxTotalLevels = Integer.MIN_VALUE;
            int aiWithMaxSessions = 0;
            for (int i = 0; i < aiPlayers.length; i++) {
                // Strict > keeps the first AI on ties.
                if (aiPlayers[i].getTotalLevels() > maxTotalLevels) {
                    maxTotalLevels = aiPlayers[i].getTotalLevels();
                    aiWithMaxSessions = i;
                }
            }
            if (targetType.equals(TargetType.variable)) {
                multiplayerTargetValue = computeTargetFromSessions(aiPlayers[aiWithMaxSessions].sessionsByDay);

            }

            if (targetType.equals(TargetType.fixed)) {
                if (fixedTargetValueForced != 0) soloTargetValue = fixedTargetValueForced;
                else
                    soloTargetValue = computeTargetFromSessions(aiPlayers[aiWithMaxSessions].sessionsByDay);
            }
        } else {

            // Solo difficulty comes from a random pool entry when a pool exists, otherwise from
            // the first streak AI name; an unknown name keeps strategy 0, the easy one.
            String difficulty = GalaxyEventsManager.getStreakAINames(this)[0];
            if (difficultyPool != null && difficultyPool.size > 0) {
                difficulty = difficultyPool.getString(PlatformService.randomIntRange(0, difficultyPool.size));
            }
            int targetStrategyForDifficulty = 0;

            switch (difficulty) {
                case "easy":
                    targetStrategyForDifficulty = 0;
                    break;
                case "medium":
                    targetStrategyForDifficulty = 1;
                    break;
                case "hard":
                    targetStrategyForDifficulty = 2;
                    break;

            }

            if (isDaily) {
                int numberOfUnlockedLevels = GalaxyEventsManager.getPlayerStats().getUnlockedLevelCount();
                // Reduces to 30 / timePerLevel when levels are unlocked, so a time per level of 3
                // gives 10; the result is passed as the day's level count.
                int sessionsPerDay = (int) (((numberOfUnlockedLevels * 30) / (GalaxyEventsManager.getPlayerStats().getTimePerLevel() * numberOfUnlockedLevels)));

                if (fixedTargetValueForced != 0)
                    soloTargetValue = fixedTargetValueForced;
                else
                    soloTargetValue = computeTargetFromObjective(sessionsPerDay, numberOfUnlockedLevels);
            } else {
                int sessionsPerDay = (int) GalaxyEventsManager.getRankValueFor("sessions_per_day", targetStrategyForDifficulty).getValue();
                int levelsPerSession = (int) GalaxyEventsManager.getRankValueFor("levels_per_session", targetStrategyForDifficulty).getValue();
                float timePerLevel = GalaxyEventsManager.getRankValue("time_per_level").getValue();

                // Hours are truncated before use, so 50.9 hours left gives 50, and ceil then gives
                // 3 days.
                float hoursRemaining = (int) TimeUnit.MILLISECONDS.toHours(endTime - GalaxyEventsManager.getEventDate().getTime());
                int numberOfDays = (int) Math.ceil(hoursRemaining / 24f);


                // Half the time gaussian samples are truncated by the int cast, otherwise rounded
                // up first: a level count of 2.3 becomes 2 or 3.
                int segmentThreshHold = PlatformService.randomIntRange(0, 100);
                boolean useRedChamberLogic = segmentThreshHold < 50;

                Random levelsPerSessionGen = new Random();
                Random timePerLevelGen = new Random();

                GalaxyEventAISession[][] sessionsByDay = new GalaxyEventAISession[numberOfDays][];
                Calendar calendar = Calendar.getInstance();
                Date timeForCalc = GalaxyEventsManager.getEventDate();
                int totalSessions = 0, maxSessionsPossible = 0;
                for (int j = 0; j < numberOfDays; j++) {

                    // Day 0 starts at the current clock; for later days the calendar is set to the
                    // current date plus one day, at a random hour from randomIntRange(7, 12) with
                    // minutes and seconds zeroed.
                    if (j == 0) {
                        calendar.setTime(timeForCalc);
                    } else {
                        calendar.setTime(timeForCalc);
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        calendar.set(Calendar.HOUR_OF_DAY, PlatformService.randomIntRange(7, 12));
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                    }

                    // Sessions begin three hours after the day's start, or 0.16 hours (576 s) when
                    // three hours or less remain.
                    float minimumStartOffSetInHours = 3f; //  assumption is playing only after 3  hrs
                    if (hoursRemaining <= 3f) {
                        minimumStartOffSetInHours = 0.16f;
                    }

                    float minimumStartSeconds = minimumStartOffSetInHours * 60 * 60;


                    long currentSessionTime = calendar.getTimeInMillis() + secondsToMillis(minimumStartSeconds);
                    GalaxyEventAISession[] sessions = new GalaxyEventAISession[sessionsPerDay];
                    for (int i = 0; i < sessionsPerDay; i++) {
                        boolean shouldCeil = !useRedChamberLogic;


                        //gaussianDistribution for levels
                        double sigma = 1f;
                        // Levels per session follow a normal draw with sigma 1 around the ranked
                        // value and never go below 0.
                        double levels = (float) (levelsPerSessionGen.nextGaussian() * sigma + levelsPerSession);
                        if (shouldCeil) levels = Math.ceil(levels);
                        int levelsPerCurrentSession = Math.max(0, (int) levels);
                        //gaussianDistribution for levels

                        //Distribution for stats to be collected per level 
                        float[] timesSpentInLevel = new float[levelsPerCurrentSession];
                        int[] coinsCollectedInLevel = new int[levelsPerCurrentSession];
                        int[] shootingEnemiesKilledInLevel = new int[levelsPerCurrentSession];
                        int[] defenderEnemiesKilledInLevel = new int[levelsPerCurrentSession];
                        int[] enemiesKilledInLevel = new int[levelsPerCurrentSession];
                        int[] powerUpsCollectedInLevel = new int[levelsPerCurrentSession];
                        int[] collectiblesCollected = new int[levelsPerCurrentSession];

                        for (int k = 0; k < levelsPerCurrentSession; k++) {
                            // default Avg time spend per level

                            double timespent = (float) (timePerLevelGen.nextGaussian() * sigma + timePerLevel);
                            if (shouldCeil) timespent = Math.ceil(timespent);
                            // Level times are at least one minute.
                            timesSpentInLevel[k] = Math.max(1, (int) timespent);

                            coinsCollectedInLevel[k] = (GalaxyEventsManager.randomCoinsCollected());
                            enemiesKilledInLevel[k] = GalaxyEventsManager.randomEnemiesKilled();
                            shootingEnemiesKilledInLevel[k] = GalaxyEventsManager.randomShootingEnemiesKilled();
                            defenderEnemiesKilledInLevel[k] = GalaxyEventsManager.randomDefenderEnemiesKilled();
                            powerUpsCollectedInLevel[k] = GalaxyEventsManager.randomPowerUpsCollected();
                            collectiblesCollected[k] = GalaxyEventsManager.randomCollectiblesCollected();
                        }
                        //Distribution for stats to be collected per level

                        float totalSpentTimeInSessionDuration = sumRounded(timesSpentInLevel);
                        float durationOfTheDayInMinutes = TimeUnit.HOURS.toMinutes(16);
                        float lowerSum = totalSpentTimeInSessionDuration + 10;
                        // Spreads sessions over a 16-hour day: a 20-minute session gives lowerSum
                        // 30 and 960 / 30 = 32 fitting sessions, so with 4 sessions per day each
                        // gets 4 hours and the gap is drawn between 30 and 240 minutes.
                        float timePerSessionInHours = 16f / Math.min(sessionsPerDay, (int) (durationOfTheDayInMinutes / lowerSum));
                        float gapBetweenSessionsInMinutes = PlatformService.randomFloatRange(lowerSum, (int) (timePerSessionInHours * 60f));
                        if (i == 0) {
                            // First session starts after the start offset
                            sessions[i] = new GalaxyEventAISession(new Date(currentSessionTime), new Date(currentSessionTime + minutesToMillis(totalSpentTimeInSessionDuration)), timesSpentInLevel,
                                    coinsCollectedInLevel, enemiesKilledInLevel, shootingEnemiesKilledInLevel, defenderEnemiesKilledInLevel, powerUpsCollectedInLevel, collectiblesCollected);

                        } else {
                            // Both bounds are in seconds; equal bounds are widened by one and
                            // reversed bounds swapped before drawing the gap.
                            float minimumGap = PlatformService.randomFloat(lowerSum * 60);
                            float maximumGap = gapBetweenSessionsInMinutes * 60;
                            if (minimumGap == maximumGap) maximumGap += 1;
                            else if (maximumGap < minimumGap) {
                                float temp = maximumGap;
                                maximumGap = minimumGap;
                                minimumGap = temp;
                            }
                            float rnd = PlatformService.randomFloatRange(minimumGap, maximumGap);

                            // Next session starts a random gap after the previous one ends
                            long nextSessionTime = sessions[i - 1].getEndTime() + secondsToMillis(rnd);

                            sessions[i] = new GalaxyEventAISession(new Date(nextSessionTime), new Date(nextSessionTime + minutesToMillis(totalSpentTimeInSessionDuration)), timesSpentInLevel,
                                    coinsCollectedInLevel, enemiesKilledInLevel, shootingEnemiesKilledInLevel, defenderEnemiesKilledInLevel, powerUpsCollectedInLevel, collectiblesCollected);

                        }

                    }

                    // On the first day only sessions on the current calendar day are kept
                    ArrayList<GalaxyEventAISession> playerSessions = new ArrayList<>();
                    for (int k = 0; k < sessions.length; k++) {
                        Calendar c1 = Calendar.getInstance();
                        Calendar c2 = Calendar.getInstance();
                        c1.setTime(sessions[k].startTime);
                        c2.setTime(timeForCalc);
                        // Both day of year and year must match on day 0, so dates in different
                        // years are not taken as the same day; later days keep all their sessions.
                        if ((c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) || j != 0) {
                            playerSessions.add(sessions[k]);
                        }
                    }
                    sessionsByDay[j] = new GalaxyEventAISession[playerSessions.size()];

                    for (int k = 0; k < sessionsByDay[j].length; k++) {
                        sessionsByDay[j][k] = playerSessions.get(k);

                        totalSessions += sessionsByDay[j][k].getDurations().length;
                        maxSessionsPossible = Math.max(maxSessionsPossible, totalSessions);
                    }
                }
                // The target is the objective's total over every simulated session unless a forced
                // value is set.
                if (fixedTargetValueForced != 0) soloTargetValue = fixedTargetValueForced;
                else
                    soloTargetValue = computeTargetFromSessions(sessionsByDay);
            }
        }
    }

    /**
     * Per-frame update: the bar eases only when the screen is not idle, notifyStatus runs each
     * frame, and the meta game advances while joined and gets onEventEnd on each frame while
     * ended.
     */
    public void updateFrame() {
        if (!screenEvents.isIdleState())
            interpolateProgress(1);

        if (animation != null)
            animation.update();

        notifyStatus();

        if (metaGame != null) {
            if (state == EventStates.joined) {
                metaGame.updateProgress();
            }

            if (state == EventStates.ended) {
                metaGame.onEventEnd();
            }
        }
    }

    /**
     * Unforced, so the new targets change the state only once the displayed progress has caught
     * up.
     */
    public final void recalculateTargets() {
        calculateTarget();
        updateState(false);
    }

    /**
     * Moves displayedProgress a step toward currentProgress while the animation is not busy and
     * returns true once they match; the blend starts from the already-moved value, so with lerp
     * 0.01 and 0 toward 100 the bar reaches 1, then 1 + 99 × 0.02 = 2.98.
     */
    public boolean interpolateProgress(float dt) {
        if (!animation.isAnimationBusy()) {
            float old = displayedProgress;
            // The blend is applied before the weight grows, so the first call after a reset to 0
            // leaves the display unchanged.
            this.displayedProgress = Interpolation.linear.apply(this.displayedProgress, this.currentProgress, this.progressLerp);
            if (this.progressLerp >= 1) this.progressLerp = 1;
            else
                this.progressLerp += dt * 0.01f;

            // Snapping saves only when the value actually changed, which stops repeated saves on
            // settled frames.
            if (this.progressLerp >= 1 || displayedProgress == currentProgress) {
                this.progressLerp = 1;
                if (old != (this.displayedProgress = currentProgress)) {
                    DebugScreenDisplay.showMessage("Progress Synced", 4000);
                    saveState();
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Targets from a day's level count: level objectives use it directly, collection and kill
     * objectives sum that many random draws, and reach_streak draws near maximumLevelUnlocked
     * within a margin of two but never below 5; battle objectives give 0.
     */
    public final int computeTargetFromObjective(int levelsPerDay, int maximumLevelUnlocked) {
        switch (objective) {

            case complete_levels_with_ability:
            case complete_levels:
                return levelsPerDay;

            case collect_coins_with_ability:
            case collect_coins: {
                int amountCollected = 0;
                for (int j = 0; j < levelsPerDay; j++) {
                    amountCollected += GalaxyEventsManager.randomCoinsCollected();
                }
                return amountCollected;
            }
            case collect_collectibles: {
                int amountCollected = 0;
                for (int j = 0; j < levelsPerDay; j++) {
                    amountCollected += GalaxyEventsManager.randomCollectiblesCollected();
                }
                return amountCollected;
            }
            case collect_power_ups: {
                int amountCollected = 0;

                for (int j = 0; j < levelsPerDay; j++) {
                    amountCollected += GalaxyEventsManager.randomPowerUpsCollected();
                }
                return amountCollected;
            }
            case kill_enemies_with_ability:
            case kill_enemies: {
                int amountCollected = 0;
                for (int j = 0; j < levelsPerDay; j++) {
                    amountCollected += GalaxyEventsManager.randomEnemiesKilled();
                }
                return amountCollected;
            }
            case kill_shooting_enemies: {
                int amountCollected = 0;
                for (int j = 0; j < levelsPerDay; j++) {
                    amountCollected += GalaxyEventsManager.randomShootingEnemiesKilled();
                }
                return amountCollected;
            }
            case kill_defender_enemies: {
                int amountCollected = 0;
                for (int j = 0; j < levelsPerDay; j++) {
                    amountCollected += GalaxyEventsManager.randomDefenderEnemiesKilled();
                }
                return amountCollected;
            }
            case reach_streak:
                int margin = 2;
                int min = Math.max(5, PlatformService.randomIntRange(maximumLevelUnlocked - margin, maximumLevelUnlocked + margin));
                return min;
        }


        return 0;
    }

    /**
     * Settles the result once per outcome: each branch sets a flag (isRewardGiven,
     * isEndedAnalyticsFired, isEventStreakModified) that sends later calls to the quiet second
     * branch, so per-frame calls do not repeat rewards, streak changes or analytics.
     */
    public void notifyStatus() {

        updateState(false);

        updateAiPlayers();
        winner = getWinnerName();
        // A first player win marks the reward given, updates the daily or weekly win record,
        // stores the reward, saves and logs; daily screens then refresh for solo or sync for
        // multiplayer.
        if (winner.equals(WINNER_NAMES.player) && !isRewardGiven) {
            isRewardGiven = true;
            isEndedAnalyticsFired = true;

            if (isDaily) {
                GalaxyEventsManager.getPlayerStats().onEventWon(this);
            } else {
                GalaxyEventsManager.getPlayerStats().incrementWeeklyWinStreak();
            }

            screenEvents.saveReward(rewardInfo);
            saveState();
            sendEndedAnalytics();
            if (screenEvents != null && isDaily) {
                if (isSolo) screenEvents.setNeedsRefresh();
                else screenEvents.setNeedsSync();
            }

        } else if (winner.equals(WINNER_NAMES.not_set) || winner.equals(WINNER_NAMES.player) || isEventStreakModified) {
            if (state == EventStates.ended && !isEndedAnalyticsFired) {
                isEndedAnalyticsFired = true;
                saveState();
                sendEndedAnalytics();
            }
        } else {
            // Any other winner is an AI or joinedAndLost: the event turns pending, the streak is
            // docked once, and if no event is joined while events run a pending flag is raised.
            if (!GalaxyEventsManager.hasJoinedEvent() && GalaxyEventsManager.isEventRunning()) {
                GalaxyEventsManager.setPendingEventsFlag(true);
            }
            isPending = true;
            isEventStreakModified = true;
            isEndedAnalyticsFired = true;
            if (isDaily) {
                GalaxyEventsManager.getPlayerStats().decrementDailyWinStreak();
            } else {
                GalaxyEventsManager.getPlayerStats().decrementWeeklyWinStreak();
            }
            saveState();
            sendEndedAnalytics();
        }

    }

    /**
     * Sums each objective's figure over all simulated sessions, where each objective takes one
     * per-session sum as paired below; reach_streak instead draws near the largest single-session
     * level count within two and never below 5, e.g. counts [3, 5] use 5.
     */
    public final int computeTargetFromSessions(GalaxyEventAISession[][] sessionsByDay) {
        int levels = 0;
        int maxLevels = 0;
        int coinsCollected = 0;
        int powerUps = 0;
        int killedEnemies = 0;
        int shootingEnemiesKilled = 0;
        int defenderEnemiesKilled = 0;
        int collectibles = 0;
        for (int i = 0; i < sessionsByDay.length; i++) {
            for (int j = 0; j < sessionsByDay[i].length; j++) {
                GalaxyEventAISession session = sessionsByDay[i][j];
                levels += session.getDurations().length;
                coinsCollected += sessionsByDay[i][j].sumHitCounts();
                killedEnemies += sessionsByDay[i][j].sumSlotCounts();
                shootingEnemiesKilled += sessionsByDay[i][j].sumCoinCounts();
                defenderEnemiesKilled += sessionsByDay[i][j].sumKillCounts();
                powerUps += sessionsByDay[i][j].sumScoreCounts();
                collectibles += sessionsByDay[i][j].sumMissCounts();
                maxLevels = Math.max(maxLevels, sessionsByDay[i][j].getDurations().length);
            }
        }
        int target = 0;
        switch (objective) {
            case complete_levels_with_ability:
            case complete_levels:
                target = levels;
                break;
            case collect_coins_with_ability:
            case collect_coins: {
                target = coinsCollected;
                break;
            }
            case collect_collectibles: {
                target = collectibles;
                break;
            }
            case collect_power_ups: {
                target = powerUps;
                break;
            }
            case kill_enemies_with_ability:
            case kill_enemies: {
                target = killedEnemies;
                break;
            }
            case kill_shooting_enemies: {
                target = shootingEnemiesKilled;
                break;
            }
            case kill_defender_enemies: {
                target = defenderEnemiesKilled;
                break;
            }
            case reach_streak: {
                int margin = 2;
                target = Math.max(5, PlatformService.randomIntRange(maxLevels - margin, maxLevels + margin));
                break;
            }

        }
        return target;
    }

    /**
     * Multiplayer pools fill a default list of "easy" entries (four weekly, one daily) in order,
     * so a weekly pool ["hard", "medium"] gives hard, medium, easy, easy, and extra pool entries
     * are ignored; with no pool the streak AI names are used.
     */
    public final void initTargets() {


        if (!isSolo) {
            String[] difficulties;
            if (difficultyPool != null && difficultyPool.size > 0) {
                if (!isDaily) {
                    difficulties = new String[]{"easy", "easy", "easy", "easy"};
                } else {
                    difficulties = new String[]{"easy"};
                }
                for (int i = 0; i < difficultyPool.size && i < difficulties.length; i++) {
                    difficulties[i] = difficultyPool.getString(i);
                }
            } else {
                difficulties = GalaxyEventsManager.getStreakAINames(this);
            }
            createAiPlayers(difficulties);
        }
        recalculateTargets();
        Debug.log("TARGET CALCULATED");
    }

    /**
     * A daily event that is active and unlocked counts when started or ended with a joined
     * session; other daily events fall through to the weekly rule of started and weekly unlocked.
     */
    public boolean isActiveNow() {
        if (isDaily && isActive() && GalaxyEventsManager.isDailyEventsUnlocked()) {

            if (isActive()) {
                if (state == EventStates.started) {
                    return true;
                }
                return state == EventStates.ended && sessionState == DailyEventSessionStates.joined;
            }

            return false;
        }
        return state == EventStates.started && GalaxyEventsManager.isWeeklyEventsUnlocked();
    }

    /**
     * Only the two daily slot names set isDaily; every other slot is treated as weekly.
     */
    public final void initJoinButton() {
        if (slotName.equals("dailySlot1") || slotName.equals("dailySlot2"))
            isDaily = true;

        this.joinButton = GUIObject.createText(101, "Join", 0, 0, 100, 50);
        joinButton.setScale(1.5f);

    }


    /**
     * Debug text with the raw times and both targets, stacked 25 px apart.
     */
    public final void drawTimes(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float v) {
        String text = "StartTime : " + (new Date(startTime));
        Bitmap.drawString(polygonSpriteBatch, text, x - 50, y, v);
        text = "EndTime : " + (new Date(endTime));
        Bitmap.drawString(polygonSpriteBatch, text, x - 50, y + 25, v);
        text = "Objective : " + (objective);
        Bitmap.drawString(polygonSpriteBatch, text, x - 50, y + 50, v);
        text = "Target(Hidden): " + (multiplayerTargetValue);
        Bitmap.drawString(polygonSpriteBatch, text, x - 50, y + 75, v);
        text = "Target(Fixed) : " + (soloTargetValue);
        Bitmap.drawString(polygonSpriteBatch, text, x - 50, y + 100, v);
    }

    /**
     * Places a marker along a line from x 50 to screen width minus 50 at current / target;
     * variable targets use 90% of the span, so with width 1080 and 5 of 10 the marker sits at 50 +
     * 0.5 × 882 = 491. Requires aiPlayers, whose stats are stacked 200 px apart.
     */
    public void drawProgressBar(PolygonSpriteBatch polygonSpriteBatch, int x, int y) {

        int currentProgress = this.currentProgress;
        int targetProgress = getTargetValue();
        float smoothProgress = currentProgress / (targetProgress * 1.0f);
        String progressText = currentProgress + "/" + targetProgress;
        float progressEndX = 50 + smoothProgress * (float) ((GameManager.screenWidth - 100) * (targetType.equals(TargetType.variable) ? .90 : 1));
        Bitmap.drawString(polygonSpriteBatch, progressText, progressEndX - Bitmap.font.measureWidth(progressText) / 2f, y - 70, .7f);
        Bitmap.drawLine(polygonSpriteBatch, 50, y - 85, GameManager.screenWidth - 50, y - 85, 5, 0, 255, 0, 255);
        Bitmap.drawPointMarkerRgba(polygonSpriteBatch, progressEndX, y - 85, ColorRGBA.highlight);

        for (int j = 0; j < aiPlayers.length; j++) {
            aiPlayers[j].renderStats(polygonSpriteBatch, x, y);
            y += 200;
        }
    }

    /**
     * Resolves an ended event: a player win pays out only when no reward was given yet but always
     * marks it given and pending; an AI or joinedAndLost result docks the streak unless already
     * docked; each branch, including an ended one with no winner, logs ended analytics.
     */
    public void processEnd() {
        this.winner = getWinnerName();
        if (winner.equals(WINNER_NAMES.player)) {
            if (!isRewardGiven) {
                if (isDaily) {
                    GalaxyEventsManager.getPlayerStats().onEventWon(this);
                } else {
                    GalaxyEventsManager.getPlayerStats().incrementWeeklyWinStreak();
                }

                EventRewardManager.enqueueReward(getRewardInfo(), false);
            }

            this.isRewardGiven = true;
            this.isRewardPending = true;
            sendEndedAnalytics();

        } else if (!winner.equals(WINNER_NAMES.not_set)) {
            if (!isEventStreakModified) {
                if (isDaily) {
                    GalaxyEventsManager.getPlayerStats().decrementDailyWinStreak();
                } else {
                    GalaxyEventsManager.getPlayerStats().decrementWeeklyWinStreak();
                }
            }
            sendEndedAnalytics();
        } else if (state == EventStates.ended) {
            sendEndedAnalytics();
        }
    }

    /**
     * Saved under "aiInfo"; solo events and missing players give an empty array, which the first
     * constructor reads back as no AI players.
     */
    public final JsonValue buildAiInfoArray() {
        JsonValue array = new JsonValue(JsonValue.ValueType.array);
        if (!isSolo && aiPlayers != null) {
            for (int i = 0; i < aiPlayers.length; i++) array.addChild(aiPlayers[i].toJson());
        }
        return array;
    }

    /**
     * Must run before updateFrame, interpolateProgress, claimReward, queueChest or stop, which use
     * the animation and screen set here.
     */
    public void initAnimation(Bone srcBone, ScreenEvents screenEvents) {
        animation = new GalaxyEventAnimation(this, srcBone);
        this.screenEvents = screenEvents;

        if (metaGame != null)
            metaGame.onEventUpdate();
    }

    /**
     * Saved by name and restored with valueOf, so renaming a constant breaks saved events.
     */
    public enum TargetType {
        fixed,
        variable;

        public static TargetType[] all() {
            return new TargetType[]{
                    fixed,
                    variable
            };
        }
    }

    /**
     * Saved as "currentObjective" by name, so renaming a constant breaks saved events.
     */
    public enum Objective {
        complete_levels,
        complete_levels_with_ability,
        collect_coins,
        collect_coins_with_ability,
        collect_collectibles,
        collect_power_ups,
        kill_enemies,
        kill_enemies_with_ability,
        kill_shooting_enemies,
        kill_defender_enemies,
        reach_streak,
        win_daily_battles,
        win_daily_challenges;

        public static Objective[] all() {
            return new Objective[]{
                    complete_levels,
                    complete_levels_with_ability,
                    collect_coins,
                    collect_coins_with_ability,
                    collect_collectibles,
                    collect_power_ups,
                    kill_enemies,
                    kill_enemies_with_ability,
                    kill_shooting_enemies,
                    kill_defender_enemies,
                    reach_streak,
                    win_daily_battles,
                    win_daily_challenges
            };
        }
    }

    public enum MetaGames {
        puzzle,
        baseBuilding,
        baseDestroy,
        none;

        public static MetaGames[] all() {
            return new MetaGames[]{
                    puzzle,
                    baseBuilding,
                    baseDestroy,
                    none
            };
        }
    }


    /**
     * Daily multiplayer shows progress against the first AI's target, solo events against their
     * own target, e.g. "4/10", and weekly multiplayer gives "NA".
     */
    public String getProgressLabel() {
        if (isDaily && aiPlayers != null && !isSolo && aiPlayers.length > 0) {
            return getCurrentProgress() + "/" + aiPlayers[0].getTargetProgress();
        }

        return isSolo ? getCurrentProgress() + "/" + getTargetValue() : "NA";
    }
    /**
     * Same rules using the truncated displayed progress, so it trails getProgressLabel during the
     * animation.
     */
    public String getDisplayedProgressLabel() {
        if (isDaily && aiPlayers != null && !isSolo && aiPlayers.length > 0) {
            return getDisplayedProgress() + "/" + aiPlayers[0].getTargetProgress();
        }

        return isSolo ? getDisplayedProgress() + "/" + getTargetValue() : "NA";
    }

    public int getDisplayedProgress() {
        return (int) this.displayedProgress;
    }

    @Override
    public String toString() {
        return "GalaxyEvent{" +
                " targetType=" + targetType +
                ", currentObjective=" + objective +
                ", bundleName='" + bundleName + '\'' +
                ", durationInDays=" + durationInDays +
                ", joinButton=" + joinButton +
                '}';
    }

    public float getSmoothProgress() {
        return displayedProgress;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }


    /**
     * Shared analytics parameters; multiplayer events add the AI progress and race position, the
     * bar value follows getProgressLabel's rules without the "NA" case, and the title comes from
     * rewardInfo's "attachment" or "NA", so rewardInfo must be set.
     */
    public DictionaryKeyValue buildAnalyticsParams() {
        DictionaryKeyValue further = new DictionaryKeyValue();
        further.put("eventStartTime", startTime);
        further.put("eventEndTime", endTime);
        further.put("objective", objective);
        further.put("targetType", targetType);
        further.put("isSolo", isSolo);
        further.put("durationInDays", durationInDays);
        if (!isSolo) {
            further.put("aiProgress", getAiPlayersJson().toJson(JsonWriter.OutputType.json));
            int playerRank = getPlayerRank();
            further.put("playerRacePosition", playerRank);
        }

        if (isDaily && aiPlayers != null && !isSolo && aiPlayers.length > 0) {
            String barValue = getCurrentProgress() + "/" + aiPlayers[0].getTargetProgress();
            further.put("barValue", barValue);
        } else if (isSolo) {
            String barValue = getCurrentProgress() + "/" + getTargetValue();
            further.put("barValue", barValue);
        }
        if (state == EventStates.ended || !getWinnerName().equals(WINNER_NAMES.joinedAndLost))
            further.put("winnerName", getWinnerName());
        String title = rewardInfo.has("attachment") ? rewardInfo.getString("attachment") : "NA";
        further.put("eventTitle", title);
        further.put("playerProgressValue", getCurrentProgress());
        further.put("targetValue", getTargetValue());
        further.put("playerStats", "" + PlayerStatsManager.getStatsJson());
        further.put("bundleName", bundleName);
        return further;
    }

    /**
     * One plus the number of AIs whose target progress is strictly higher, so ties favour the
     * player: AIs [10, 20, 5] and player 10 give rank 2.
     */
    public int getPlayerRank() {
        int rank = 1;
        if (aiPlayers != null) {
            for (int index = 0; index < aiPlayers.length; index++) {
                int AIProgress = aiPlayers[index].getTargetProgress();
                if (getCurrentProgress() < AIProgress)
                    rank++;
            }
        }
        return rank;
    }

    /**
     * Returns the player's rank index for a stat key, or 0 for an unknown key.
     */
    public final int getStatValue(String key) {
        switch (key) {
            case "sessions_per_day":
                return GalaxyEventsManager.getRankValue("sessions_per_day").getRank();
            case "levels_per_session":
                return GalaxyEventsManager.getRankValue("levels_per_session").getRank();
            case "time_per_level":
                return GalaxyEventsManager.getRankValue("time_per_level").getRank();
        }
        return 0;
    }

    public JsonValue getRewardInfo() {
        return rewardInfo;
    }

    /**
     * Builds a new event from config: it starts at midnight offSet days after the event clock and
     * ends duration days later, so offset 1 and duration 7 run from tomorrow 00:00 to eight days
     * ahead at 00:00. The passed rewardInfo is tagged in place with the slot and objective.
     */
    public GalaxyEvent(String id, int offSet, int duration, Objective objective1, String bundle, TargetType targetType, boolean isSolo, JsonValue displayInfo, JsonValue rewardInfo, JsonValue metaGameJV, String ability, String collectibleAnim, int fixedTargetValue, JsonValue jsonValue) {

        Calendar calendar = EventCalender.getCalendar();
        calendar.setTime(GalaxyEventsManager.getEventDate());
        calendar.add(Calendar.DAY_OF_YEAR, offSet);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        this.startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, duration);
        this.endTime = calendar.getTimeInMillis();
        this.slotName = id;
        this.durationInDays = duration;
        this.objective = objective1;
        this.bundleName = bundle;
        this.targetType = targetType;
        this.isSolo = isSolo;
        this.displayInfo = displayInfo;
        this.rewardInfo = rewardInfo;
        this.rewardInfo.addChild("eventSlot", new JsonValue(id));
        this.rewardInfo.addChild("objective", new JsonValue(objective1.toString()));
        this.difficultyPool = jsonValue;
        this.ability = ability;
        this.collectibleAnim = collectibleAnim;
        this.fixedTargetValueForced = fixedTargetValue;
        this.week = GalaxyEventsManager.currentWeek;
        if (metaGameJV != null) {
            this.metaGame = new GalaxyMetaGame(this, metaGameJV);
        }

        updateState(false);
        initJoinButton();
        try {
            scheduleNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open to join: started and not yet near its end.
     */
    public boolean isJoinable() {
        // While started, updateState leaves sessionState not_joined, so isActive here reduces to
        // being at least 35 minutes before endTime.
        return state == EventStates.started && isActive();
    }

    public boolean isRunning() {
        return (state == EventStates.started || state == EventStates.joined) && isActive();
    }

    /**
     * Shows the card's details (its button), or joins when there is no card.
     */
    public void openDetails() {
        // The result of tryStart is dropped, so a first call that only starts a bundle download
        // does nothing more.
        if (animation != null) {
            animation.triggerTouchAtButton();
        } else {
            tryStart();
        }
    }

    public boolean isCompleted() {
        // For variable targets getTargetValue never drops below progress, so it is complete as
        // soon as progress reaches the hidden target.
        return state == EventStates.joined && currentProgress >= getTargetValue();
    }

    public boolean isJustJoined() {
        // True right after tryStart zeroes progress, until the first credited progress.
        return state == EventStates.joined && currentProgress == 0;
    }
}
