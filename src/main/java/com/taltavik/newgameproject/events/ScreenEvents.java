/*
 * Runs the events hub: four event cards (two weekly, two daily) anchored to bones of a Spine
 * skeleton built from the current events bundle, with overlays for missing internet, a bundle
 * download, a wrong device clock, reward chests and a tutorial popup. load either restarts from
 * already loaded events or calls startEventRefresh, which syncs time with the server on a
 * background thread, rebuilds the event data and posts the skeleton rebuild to the render thread.
 * Each frame updateFlow drives the reward queue, the small-chest queue, card updates and day or
 * week change detection. render and onTouchDown both check the same shared flags (noEventsState,
 * refreshing, noInternet, rewardsPending, tutorialShown, chestQueued) in a fixed priority order,
 * and resetFlags clears most of them before each new show or refresh. Skeleton completion
 * callbacks move the screen from its entry animation to idle or to an unlock transition, and the
 * exit animation returns to gameplay.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.screens.ScreenLevelClearSkinRewards;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Galaxy Events hub screen.
 * <p>
 * Drives the Spine skeleton and handles the clock check, bundle download, event-slot layout,
 * banner presentation, popups, and reward overlays.
 * </p>
 * <p>
 * Text and button assets come from the current events bundle, while event-card visuals come from
 * {@link GalaxyEvent} and its animation.
 * </p>
 */
public class ScreenEvents extends Screen {

    // ── Fonts ──
    public static GameFont subTitleFont;
    /**
     * Static like the subtitle font, so they are shared by all instances: every constructor
     * replaces all three, and deallocate disposes them and sets them to null.
     */
    public static GameFont timerFont;
    public static GameFont titleFont;

    // ── Animation IDs ──
    public static final int entryBothPopId = PlatformService.hashString("entry_bothPop");
    /**
     * These and the other ids are hashes of animation names; they are passed to setAnimation and
     * compared with tutorialSkeleton.currentAnimation and with the id given to onSkeletonComplete.
     */
    public static final int weeklyLockDailyPopId = PlatformService.hashString("weeklyLock_dailyPop");
    public static final int entryDailyPopId = PlatformService.hashString("entry_dailyPop");
    public static final int weeklyLockEntryId = PlatformService.hashString("weeklyLock_entry");
    public static final int weeklyLockExitId = PlatformService.hashString("weeklyLock_exit");
    public static final int weeklyLockIdleId = PlatformService.hashString("weeklyLock_idle");
    public static final int entryId = PlatformService.hashString("entry");
    public static final int exitId = PlatformService.hashString("exit");
    public static final int idleId = PlatformService.hashString("idle");
    public static final int allLockEntryId = PlatformService.hashString("allLock_entry");
    public static final int allLockExitId = PlatformService.hashString("allLock_exit");
    public static final int allLockIdleId = PlatformService.hashString("allLock_idle");
    /**
     * Played when onSkeletonComplete consumes weeklyUnlockPending; when it completes, the
     * weeklyLock animation set becomes current and GalaxyEventsManager.unlockDailyEvents is
     * called.
     */
    public static final int allLockToWeeklyLockId = PlatformService.hashString("allLock_toWeeklyLock");
    /**
     * Played when onSkeletonComplete consumes dailyUnlockPending; when it completes, the plain
     * entry/idle/exit set becomes current and GalaxyEventsManager.unlockWeeklyEvents is called.
     */
    public static final int weeklyLockToAllUnlockId = PlatformService.hashString("weeklyLock_toAllUnlock");


    // ── Event Data Models ──
    public GalaxyEvent weeklyEvent1;
    public GalaxyEvent weeklyEvent2;
    public GalaxyEvent dailyEvent1;
    public GalaxyEvent dailyEvent2;
    /**
     * Filled by initEvents in the order weekly1, weekly2, daily1, daily2; the same index is used
     * by debugPressed and by the W1, W2, D1 and D2 debug buttons.
     */
    public GalaxyEvent[] allEvents;

    // ── Spine Skeletons ──
    public SpineSkeleton tutorialSkeleton;

    // ── Spine Bones ──
    public Bone closeButtonBone;
    /**
     * These bones are looked up by name in bindBones, and Spine's findBone returns null for a name
     * the skeleton lacks. They belong to one skeleton instance, so reloadEvents rebinds them and
     * re-anchors the card animations whenever tutorialSkeleton is rebuilt.
     */
    public Bone weeklyEvent1Bone;
    public Bone weeklyEvent2Bone;
    public Bone dailyEvent1Bone;
    public Bone dailyEvent2Bone;
    public Bone weeklySoloTextBone;
    public Bone weeklyCompetitiveTextBone;
    public Bone dailySoloTextBone;
    public Bone dailyCompetitiveTextBone;
    /**
     * Not set by bindBones: queueChest stores here the source bone of a reward waiting behind the
     * visible small chest, and updateFlow clears it together with pendingRewardValue once that
     * reward is loaded.
     */
    public Bone pendingRewardBone;

    // ── Spine Collision ──
    public CollisionSpine tutorialCollision;

    // ── State Tracking ──
    public int currentState;
    /**
     * idleState and exitState are always assigned together with currentState, either by
     * updateAnimationState or by the unlock branches of onSkeletonComplete, picking one of three
     * sets: all unlocked, weekly locked, or all locked.
     */
    public int idleState;
    public int exitState;
    public boolean tutorialShown;
    /**
     * Pointer id that pressed the close button, or -1 for none; onTouchUp leaves the screen only
     * when the same pointer is released.
     */
    public int pressedId = -1;

    // ── Banner Animation ──
    public boolean showBanner;
    /**
     * activateEventBanner sets bannerActive, but drawEvents runs the banner only once showBanner
     * is also true. showBanner is set when the entry animation completes, so the banner waits for
     * the entry animation to finish.
     */
    public boolean bannerActive;
    /**
     * Alpha (0 to 255) of the full-screen dimming rectangle, cast to int when drawn; while the
     * banner is in phaseNone it moves toward bannerOffset.
     */
    public float bannerAlpha;
    /**
     * Target alpha for the phaseNone fade-in: onSkeletonComplete sets it to 210, and drawEvents
     * sets it back to 0 when fading or when a phase timer finishes.
     */
    public float bannerOffset;
    public GalaxyEvent activeEvent;
    public EventTutorialPopUp tutorialPopUp;
    public SpineSkeleton eventSkeleton;
    /**
     * While true, eventSkeleton is drawn at the active event's anchor bone, onTouchDown sends
     * touches only to activeEvent, and the close box is ignored; updateFlow clears it once
     * activeEvent reaches the joined state.
     */
    public boolean activeEventShown;

    // ── GUI Elements ──
    public GUIObject closeButton;
    public GUIObject dateLabel;
    public GUIObject retryButton;
    /**
     * A second retry button with the same position and bitmaps: onTouchDown uses it on the
     * clock-error overlay, and uses retryButton on the no-internet overlay.
     */
    public GUIObject retryButtonPressed;
    public Calendar calendar;

    // ── Assets & Resources ──
    public Bitmap spinnerBitmap;
    /**
     * Progress from 0 to 1 within the current banner phase. It starts at 1, so drawEvents does not
     * interpolate until activateEventBanner resets it to 0.
     */
    public float bannerTimer = 1f;
    public Bitmap clockBitmap;
    public Bitmap noInternetBitmap;
    public boolean noInternet;
    public Bitmap downloadingBitmap;
    public final int defaultState = 0;
    /**
     * This and the durations below are in seconds: drawEvents adds 1/60 to elapsedTime per call,
     * so they hold at 60 draws per second. For example, spinDuration 0.4 gives a bannerTimer step
     * of 1/24, which is 24 frames.
     */
    public float downloadDelay = 0.3f;
    public float spinDuration = 0.4f;
    public float holdDuration = 2f;
    public float fadeDuration = 1f;
    public float elapsedTime = 0f;
    /**
     * The numeric values do not follow run order: the banner runs phaseNone, then phaseSpin, then
     * phaseHold, then phaseFade.
     */
    public int phaseNone = 0, phaseFade = 1, phaseHold = 2, phaseSpin = 3;
    public int currentPhase = phaseNone;

    // Debug only
    public GUIObject debugButton1;
    public GUIObject debugButton2;
    public GUIObject debugButton3;
    public GUIObject debugButton4;
    /**
     * Four flags, one per debug button, set or cleared by each touch on a non-release build;
     * drawEvents uses them to draw the debug data of the matching allEvents entry.
     */
    public boolean[] debugPressed;

    // ── Flags ──
    public boolean needsRefresh;
    public boolean needsSync;
    /**
     * The banner is auto-activated only while this is true. restartScreen reads it in
     * updateAnimationState and in the impression log, then clears it, so a caller must set it
     * before each show it wants to pop.
     */
    public boolean autoPopUp;
    public boolean eventsShown;
    /**
     * Shows the downloading overlay while the events bundle for the remote-config version is
     * missing; updateFlow starts a refresh once that bundle is preloaded.
     */
    public boolean noEventsState;
    /**
     * True from startEventRefresh until showEvents runs resetFlags; while it is true, render draws
     * only the spinners and onTouchDown ignores all input.
     */
    public boolean refreshing;
    /**
     * Rotation passed to drawBitmapRotated; render adds 5 to it on each call while refreshing.
     */
    public float spinnerAngle;
    /**
     * Set when rebuilding events throws in reloadEvents; render then prints an error message above
     * the normal content.
     */
    public boolean loadError;

    // ── Reward System ──
    public RewardChestBig rewardChestBig;
    public RewardChestSmall rewardChestSmall;
    /**
     * While true, the big chest has input priority and the normal card flow in updateFlow is
     * skipped; it is set by onRewardReceived and cleared once the queue is empty or after a claim.
     */
    public boolean rewardsPending;
    public boolean chestQueued;
    /**
     * True while a reward is loaded in the big chest, so processRewardQueue is called only when
     * this is false and does not replace a chest already on screen.
     */
    public boolean rewardQueueActive;
    /**
     * Set by onRewardReceived; when that chest is claimed, reward mode ends even if more rewards
     * are still queued.
     */
    public boolean rewardRetryPending;
    /**
     * Only one reward can wait here: a further queueChest call while the small chest is busy
     * overwrites it.
     */
    public JsonValue pendingRewardValue;

    // ── Unlock Pending ──
    public boolean weeklyUnlockPending;
    /**
     * This flag and weeklyUnlockPending mark an unlock transition that plays after the entry
     * animation. checkLevelGate sets at most one of them per call, and the has*UnlockPending
     * checks gate them.
     */
    public boolean dailyUnlockPending;

    /**
     * Guards the four card impressions so updateFlow sends them once per show. resetFlags and both
     * unlock transitions clear it, so impressions are sent again with the new lock state.
     */
    public boolean eventsPending;

    // ── Events Exist State ──
    public boolean dailyLockFlag;

    // ── Slot Assignment ──
    public final int initialSlot = 0;
    public final int emptySlot = 0;

    /**
     * When pending, the next completion of the entry animation calls claimAvailableSlot: a null or
     * "---" message picks a slot by remote priority, any other message opens dailyEvent1 if it is
     * running. onSkeletonComplete then resets the pair to false and "---".
     */
    public boolean syncPending;
    public String syncMessage;

    // ─────────────────────────────────────────────────────────
    // Animation state helpers
    // ─────────────────────────────────────────────────────────

    public final void playIdleAnimation() {
        // Loops the idle animation of the current state set, so no completion callback arrives
        // while idle.
        tutorialSkeleton.setAnimation(idleState, true);
    }


    /**
     * Order matters. initEvents needs the bones already bound; showEvents runs resetFlags, which
     * clears bannerActive, so updateAnimationState must come after it or its banner activation
     * would be lost.
     */
    public final void setupScreen() {
        initEvents();
        initClock();
        showEvents();
        updateAnimationState();
    }

    /**
     * Selects entry/idle/exit state IDs based on current unlock flags.
     * Called when the screen is set up or restarted.
     */
    public final void updateAnimationState() {
        // The only-weekly case falls to the last branch, so weekly unlocked without daily uses the
        // all-locked animations.
        boolean dailyOn = GalaxyEventsManager.isDailyEventsUnlocked();
        boolean weeklyOn = GalaxyEventsManager.isWeeklyEventsUnlocked();

        // Pop animations take priority over the plain entry. For example, both types unlocked, no
        // rewards pending, autoPopUp true and shouldPopBothEvents true gives entry_bothPop plus
        // the banner; if only shouldPopDailyEvents is true, it gives entry_dailyPop.
        if (dailyOn && weeklyOn) {
            if (rewardsPending == false && GalaxyEventsManager.shouldPopBothEvents() && autoPopUp) {
                activateEventBanner();
                currentState = entryBothPopId;
            } else if (rewardsPending == false && GalaxyEventsManager.shouldPopDailyEvents() && autoPopUp) {
                activateEventBanner();
                currentState = entryDailyPopId;
            } else {
                // On the plain entry, the banner starts only when no unlock transition is queued,
                // since such a transition replaces idle after the entry animation.
                if (dailyLockFlag == false && autoPopUp && !rewardsPending && !hasWeeklyUnlockPending() && !hasDailyUnlockPending()) {
                    activateEventBanner();
                }
                currentState = entryId;
            }
            idleState = idleId;
            exitState = exitId;
        } else if (dailyOn) {
            if (rewardsPending == false && GalaxyEventsManager.shouldPopDailyEvents() && autoPopUp) {
                activateEventBanner();
                currentState = weeklyLockDailyPopId;
            } else {
                if (autoPopUp && !rewardsPending && !hasWeeklyUnlockPending() && !hasDailyUnlockPending()) {
                    activateEventBanner();
                }
                currentState = weeklyLockEntryId;
            }
            idleState = weeklyLockIdleId;
            exitState = weeklyLockExitId;
        } else {
            currentState = allLockEntryId;
            idleState = allLockIdleId;
            exitState = allLockExitId;
        }

        // Non-looping, so onSkeletonComplete fires with currentState and picks what follows;
        // update poses the bones at once, so card anchors have positions before the first render.
        tutorialSkeleton.setAnimation(currentState, false);
        tutorialSkeleton.update();
    }

    /**
     * This returns true when the queue is empty and rewardsPending has been cleared. It returns
     * false when the next reward has been handed to the big chest. The stored rewards are cleared
     * once the queue is empty.
     */
    private boolean processRewardQueue() {
        // The flag is set before polling so updateFlow does not call again while a chest is
        // showing. A null poll result counts as an empty queue: the stored rewards are cleared and
        // reward mode ends.
        rewardQueueActive = true;
        JsonValue nextReward = (JsonValue) EventRewardManager.getPendingRewards().poll();
        if (nextReward != null) {
            rewardChestBig.loadReward(nextReward);
            return false;
        }
        clearRewards();
        rewardsPending = false;
        return true;
    }

    private void restartScreen() {
        // checkLevelGate runs first because updateAnimationState reads the unlock-pending flags
        // when deciding on the banner.
        checkLevelGate();
        updateAnimationState();
        tutorialSkeleton.setAnimation(currentState, false);
        tutorialSkeleton.update();
        // Each card animation is reset so a repeated show starts its card animations again.
        if (dailyEvent1 != null) dailyEvent1.animation.reset();
        if (dailyEvent2 != null) dailyEvent2.animation.reset();
        if (weeklyEvent1 != null) weeklyEvent1.animation.reset();
        if (weeklyEvent2 != null) weeklyEvent2.animation.reset();

        // The impression is logged before autoPopUp is cleared, so it records whether this show
        // was an auto pop-up.
        sendScreenImpression();
        setAutoPopUp(false);
        setNoEventsState(false);
    }

    private void sendScreenImpression() {
        // Any exception while building or sending the log is swallowed, so analytics never
        // interrupts a restart.
        try {
            DictionaryKeyValue logParams = new DictionaryKeyValue<>();
            logParams.put("isAutoPopUp", autoPopUp);
            logParams.put("currentWeek", GalaxyEventsManager.toWeekSlot(GalaxyEventsManager.currentWeek));
            logParams.put("currentDay", GalaxyEventsManager.currentDay);
            logParams.put("dailyEventWinStreak", PlayerStatsManager.getDailyWinStreak());
            logParams.put("weeklyEventWinStreak", PlayerStatsManager.getWeeklyWinStreak());
            logParams.put("isTimeInSync", GalaxyEventsManager.isTimeSynced());
            logParams.put("isInternetConnected", GameGDX.instance.platform.isConnected());
            AnalyticsManager.logEvent("EventsScreenImpression", logParams, false);
        } catch (Exception ignored) {
        }
    }

    public final void checkLevelGate() {
        // Marks an unlock animation as pending once the player has reached the unlock level

        int dailyStartLevel = RemoteConfigReader.getUnlockDailyEventLevel();
        int weeklyStartLevel = RemoteConfigReader.getUnlockWeeklyEventLevel();

        // With no current level or no connection, both flags are cleared, so no unlock transition
        // plays offline.
        if (LevelInfo.getCurrentLevel() == null || GameGDX.instance.platform.isConnected() == false) {
            dailyUnlockPending = false;
            weeklyUnlockPending = false;
            return;
        }

        // For a level index with a generated bundle, the method returns without touching the
        // flags, so values from an earlier call stay.
        if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
            return;
        }
        int currentLevel = LevelInfo.getCurrentLevel().getLevelNumber();
        // Thresholds are one level early. For example, with daily unlock level 10 and the player
        // on level 9 with daily locked, weeklyUnlockPending is set, which plays
        // allLock_toWeeklyLock and whose completion unlocks daily events. Because of the else-if,
        // at most one flag is set per call.
        if (currentLevel >= dailyStartLevel - 1 && !GalaxyEventsManager.isDailyEventsUnlocked()) {
            weeklyUnlockPending = true;
        } else if (currentLevel >= weeklyStartLevel - 1 && !GalaxyEventsManager.isWeeklyEventsUnlocked()) {
            dailyUnlockPending = true;
        }
    }

    // ─────────────────────────────────────────────────────────
    // Reward System
    // ─────────────────────────────────────────────────────────

    /**
     * Shows the small chest overlay for a reward.
     * If one is already showing, it is finished and the new reward is kept pending.
     */
    public void queueChest(JsonValue rewardData, Bone sourceBone) {
        // With a chest already visible, that chest is told to exit and the new reward waits;
        // updateFlow loads it once applyAttachments reports the old chest finished.
        if (chestQueued) {
            rewardChestSmall.playExitAnimation();
            pendingRewardValue = rewardData;
            pendingRewardBone = sourceBone;
        } else {
            chestQueued = true;
            rewardChestSmall.load(rewardData, sourceBone);
        }
    }

    public void showTutorial(GalaxyEvent event, String infoText, String titleText, boolean hasActiveEvent) {
        // updateFlow clears tutorialShown once the popup reports it is no longer active, and until
        // then touches only close the popup.
        tutorialShown = true;
        tutorialPopUp.show(event, infoText, titleText, hasActiveEvent);
    }

    public final void updateSkeleton() {
        // The collision boxes are updated after the skeleton, so onTouchDown hit-tests against
        // this frame's pose.
        tutorialSkeleton.update();
        tutorialCollision.update();
    }

    public void saveReward(JsonValue rewardData) {
        EventRewardManager.addReward(rewardData);
    }

    public final void claimAvailableSlot() {
        // The remote priority list is a JSON array of slot keys, tried in order; the first
        // joinable slot has its details opened, and unknown keys are skipped. For example,
        // ["dailySlot1","weeklySlot1"] with daily1 not joinable and weekly1 joinable opens
        // weekly1.
        if (syncPending) {
            if (syncMessage == null || syncMessage.equals("---")) {
                JsonValue timerValues = RemoteConfigReader.getAutoJoinPriority();
                if (timerValues != null && timerValues.size > 0) {
                    for (int i = 0; i < timerValues.size; i++) {
                        String key = timerValues.getString(i);
                        boolean claimed = false;
                        switch (key) {
                            case "weeklySlot1":
                                if (weeklyEvent1.isJoinable()) {
                                    weeklyEvent1.openDetails();
                                    claimed = true;
                                }
                                break;
                            case "weeklySlot2":
                                if (weeklyEvent2.isJoinable()) {
                                    weeklyEvent2.openDetails();
                                    claimed = true;
                                }
                                break;
                            case "dailySlot1":
                                if (dailyEvent1.isJoinable()) {
                                    dailyEvent1.openDetails();
                                    claimed = true;
                                }
                                break;
                            case "dailySlot2":
                                if (dailyEvent2.isJoinable()) {
                                    dailyEvent2.openDetails();
                                    claimed = true;
                                }
                                break;
                        }
                        if (claimed) break;
                    }
                }
            } else if (dailyEvent1 != null && dailyEvent1.isRunning()) {
                dailyEvent1.openDetails();
            }
        }
    }

    /**
     * Releases all popup objects and cached bitmaps.
     */
    public final void disposeAssets() {
        // Frees the popups and the cached event skeletons; initPopUps must run afterwards before
        // the popups are used again.
        tutorialPopUp.deallocate();
        rewardChestSmall.deallocate();
        rewardChestBig.deallocate();
        BitmapCacher.disposeEventSkeletons();
    }

    /**
     * Runs {@link #disposeAssets()} on the render thread and waits until it has finished.
     */
    public final void disposeOnMainThread() {
        // On the render thread the work runs directly, because posting a runnable and waiting for
        // it from the same thread would wait forever.
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            disposeAssets();
            return;
        }

        // A one-element array lets the anonymous runnable set a flag that the waiting thread can
        // read.
        final boolean[] disposed = new boolean[]{false};
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                disposeAssets();
                disposed[0] = true;
            }
        });

        // Blocks the calling thread, sleeping via sleepThread(5) between checks, until the posted
        // disposal has run.
        while (!disposed[0]) {
            PlatformService.sleepThread(5);
        }
    }

    // ─────────────────────────────────────────────────────────
    // Rendering
    // ─────────────────────────────────────────────────────────

    public final void drawSpinners(PolygonSpriteBatch pbb) {
        // Each spinner is centred on a card bone by subtracting half the bitmap size, and is
        // rotated about its own centre by spinnerAngle.
        Bitmap.drawBitmapRotated(pbb, spinnerBitmap,
                weeklyEvent1Bone.getWorldX() - spinnerBitmap.getWidth() / 2,
                weeklyEvent1Bone.getWorldY() - spinnerBitmap.getHeight() / 2,
                spinnerBitmap.getWidth() / 2,
                spinnerBitmap.getHeight() / 2,
                spinnerAngle, 1.0f, 1.0f);

        Bitmap.drawBitmapRotated(pbb, spinnerBitmap,
                weeklyEvent2Bone.getWorldX() - spinnerBitmap.getWidth() / 2,
                weeklyEvent2Bone.getWorldY() - spinnerBitmap.getHeight() / 2,
                spinnerBitmap.getWidth() / 2,
                spinnerBitmap.getHeight() / 2,
                spinnerAngle, 1.0f, 1.0f);

        Bitmap.drawBitmapRotated(pbb, spinnerBitmap,
                dailyEvent1Bone.getWorldX() - spinnerBitmap.getWidth() / 2,
                dailyEvent1Bone.getWorldY() - spinnerBitmap.getHeight() / 2,
                spinnerBitmap.getWidth() / 2,
                spinnerBitmap.getHeight() / 2,
                spinnerAngle, 1.0f, 1.0f);

        Bitmap.drawBitmapRotated(pbb, spinnerBitmap,
                dailyEvent2Bone.getWorldX() - spinnerBitmap.getWidth() / 2,
                dailyEvent2Bone.getWorldY() - spinnerBitmap.getHeight() / 2,
                spinnerBitmap.getWidth() / 2,
                spinnerBitmap.getHeight() / 2,
                spinnerAngle, 1.0f, 1.0f);
    }

    public final void drawEvents(PolygonSpriteBatch pbb) {


        // Runs only once bannerActive has been set and the entry animation has completed.
        if (bannerActive && showBanner) {

            // Banner phases: fade in the overlay, pulse the highlighted cards, hold, then fade out
            int newPhase = currentPhase;

            // The phase comes from the total elapsed time. With the defaults: below 0.3 gives
            // none, 0.3 to 0.7 gives spin, 0.7 to 2.7 gives hold, and beyond that fade; for
            // example, elapsedTime 1.5 is in hold.
            if ((elapsedTime < downloadDelay)) {
                newPhase = phaseNone;
            } else if ((elapsedTime >= downloadDelay && elapsedTime <= (spinDuration + downloadDelay))) {
                newPhase = phaseSpin;
            } else if ((elapsedTime >= (spinDuration + downloadDelay)) && elapsedTime <= (downloadDelay + spinDuration + holdDuration)) {
                newPhase = phaseHold;
            } else if (elapsedTime >= (holdDuration + downloadDelay + spinDuration)) {
                newPhase = phaseFade;
            }

            // Each phase change restarts the per-phase progress timer from 0.
            if (newPhase != currentPhase) {
                bannerTimer = 0;
            }

            currentPhase = newPhase;
            // Fixed step per draw call, not real time.
            elapsedTime += 1f / 60f;

            if (bannerTimer < 1f) {
                if (currentPhase == phaseNone) {
                    // The timer grows by 1/18 per frame, and linear.apply moves bannerAlpha by
                    // that fraction toward bannerOffset each frame.
                    bannerTimer += 1f / (downloadDelay * 60f);
                    bannerAlpha = Interpolation.linear.apply(bannerAlpha, bannerOffset, bannerTimer);
                } else if (currentPhase == phaseSpin) {
                    bannerTimer += 1f / (spinDuration * 60f);

                    // A triangular pulse: it rises from 0 to 0.05 over the first half and falls
                    // back over the second. For example, bannerTimer 0.25 gives 0.025, and 0.75
                    // also gives 0.025.
                    if (bannerTimer <= 0.5f) {
                        bannerPulse = (bannerTimer / 0.5f) * 0.05f;
                    } else {
                        bannerPulse = ((1f - bannerTimer) / 0.5f) * 0.05f;
                    }


                } else if (currentPhase == phaseHold) {
                    bannerTimer += 1f / (holdDuration * 60f);
                } else {
                    // Fades to 0 over 60 frames; once the timer reaches 1, apply returns exactly
                    // 0.
                    bannerOffset = 0f;
                    bannerTimer += 1f / (fadeDuration * 60f);
                    bannerAlpha = Interpolation.linear.apply(bannerAlpha, 0f, bannerTimer);
                }
            } else {
                // A finished timer starts again from 0, and with the target cleared, any later
                // phaseNone interpolation heads toward 0 instead of 210.
                bannerOffset = 0f;
                bannerTimer = 0f;
            }

        } else {
            // Without an active banner there is no dimming and all cards are drawn normally.
            bannerOffset = 0;
            bannerAlpha = 0f;
        }

        // Layering while dimmed: not-started and ended cards are drawn under the dark rectangle,
        // and joinable or joined cards are drawn above it with their bones scaled by the pulse.
        if (bannerAlpha != 0f) {
            if (weeklyEvent1.state == GalaxyEvent.EventStates.not_started || weeklyEvent1.state == GalaxyEvent.EventStates.ended) {
                weeklyEvent1.drawAnimation(pbb);
            }

            if (weeklyEvent2.state == GalaxyEvent.EventStates.not_started || weeklyEvent2.state == GalaxyEvent.EventStates.ended) {
                weeklyEvent2.drawAnimation(pbb);
            }

            if (dailyEvent1.state == GalaxyEvent.EventStates.not_started || dailyEvent1.state == GalaxyEvent.EventStates.ended) {
                dailyEvent1.drawAnimation(pbb);
            }

            if (dailyEvent2.state == GalaxyEvent.EventStates.not_started || dailyEvent2.state == GalaxyEvent.EventStates.ended) {
                dailyEvent2.drawAnimation(pbb);
            }

            // Offsetting by -20% and sizing to 140% covers the whole screen with black at the
            // current alpha; for example, 210 is mostly opaque.
            Bitmap.drawPixelRect(pbb, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, (int) bannerAlpha);

            if (weeklyEvent1.isJoinable() || weeklyEvent1.state == GalaxyEvent.EventStates.joined) {
                weeklyEvent1.drawAnimation(pbb);
                // The bone scale is set after the card is drawn, so the pulse shows from the next
                // skeleton update.
                weeklyEvent1Bone.setScale(bannerPulse + 1f);
            }

            if (weeklyEvent2.isJoinable() || weeklyEvent2.state == GalaxyEvent.EventStates.joined) {
                weeklyEvent2.drawAnimation(pbb);
                weeklyEvent2Bone.setScale(bannerPulse + 1f);
            }

            if (dailyEvent1.isJoinable() || dailyEvent1.state == GalaxyEvent.EventStates.joined) {
                dailyEvent1.drawAnimation(pbb);
                dailyEvent1Bone.setScale(bannerPulse + 1f);
            }

            if (dailyEvent2.isJoinable() || dailyEvent2.state == GalaxyEvent.EventStates.joined) {
                dailyEvent2.drawAnimation(pbb);
                dailyEvent2Bone.setScale(bannerPulse + 1f);
            }

        } else {
            // No dimming: all four cards are drawn in slot order.
            weeklyEvent1.drawAnimation(pbb);
            weeklyEvent2.drawAnimation(pbb);
            dailyEvent1.drawAnimation(pbb);
            dailyEvent2.drawAnimation(pbb);
        }

        if (activeEventShown) {
            SpineSkeleton.render(pbb, eventSkeleton.skeleton);
        }

        // The big chest is drawn only while the skeleton plays the idle animation, the same
        // condition under which updateFlow advances the reward queue.
        if (rewardsPending && tutorialSkeleton.currentAnimation == idleState) {
            rewardChestBig.render(pbb);
        }
        if (chestQueued) {
            rewardChestSmall.render(pbb);
        }
        // The tutorial popup is drawn last, so it is on top of cards and chests.
        if (tutorialShown) {
            tutorialPopUp.paint(pbb);
        }

        if (Debug.enabled) {
            dateLabel.text = "" + GalaxyEventsManager.getCurrentDate();
            // The loop index matches allEvents, so pressing W1 shows weeklyEvent1's debug data.
            for (int i = 0; i < debugPressed.length; i++) {
                if (debugPressed[i]) {
                    GalaxyEventsManager.renderDebugOverlay(pbb);
                    allEvents[i].drawDebug(pbb, 10, 350);
                }
            }
            debugButton1.draw(pbb);
            debugButton2.draw(pbb);
            debugButton3.draw(pbb);
            debugButton4.draw(pbb);

            // Centre minus half the size gives the label's corner, used for its green background.
            float w = dateLabel.getCenterX();
            w -= dateLabel.width / 2;

            float h = dateLabel.getCenterY();
            h -= dateLabel.height / 2;

            Bitmap.drawPixelRect(pbb, w, h, dateLabel.width, dateLabel.height, 0, 255, 0, 255);
            dateLabel.draw(pbb);

            String timeTxt1 = "Week " + GalaxyEventsManager.toWeekSlot(GalaxyEventsManager.currentWeek) + " : " + GalaxyEventsManager.currentWeek;
            Bitmap.drawString(pbb, timeTxt1, GameManager.screenHeight * 0.1f, GameManager.screenHeight * 0.01f - 30f);

            String timeTxt2 = "Day " + GalaxyEventsManager.currentDay;
            Bitmap.drawString(pbb, timeTxt2, GameManager.screenHeight * 0.1f, GameManager.screenHeight * 0.01f);
        }
    }

    /**
     * A black rectangle at alpha 200 dims everything; the retry and close buttons remain usable.
     */
    public final void drawNoInternet(PolygonSpriteBatch pbb) {
        Bitmap.drawPixelRect(pbb, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 200);
        Bitmap.drawBitmap(pbb, noInternetBitmap, GameManager.screenWidth / 2f - noInternetBitmap.getWidth() / 2f, GameManager.screenHeight / 2f);
        Game.defaultFont.drawScaled(pbb, "Your phone is not connected to internet", GameManager.screenWidth / 2f, GameManager.screenHeight * 0.4f, 1f);
        Game.defaultFont.drawScaled(pbb, "Please connect to the internet", GameManager.screenWidth / 2f, GameManager.screenHeight * 0.4f + 40f, 1f);
        retryButton.draw(pbb);
        closeButton.draw(pbb);
    }

    public final void drawDownloading(PolygonSpriteBatch pbb) {
        Bitmap.drawPixelRect(pbb, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 200);
        Bitmap.drawBitmap(pbb, downloadingBitmap, GameManager.screenWidth / 2f - downloadingBitmap.getWidth() / 2f, GameManager.screenHeight / 2f);
        // Download percentage for the current events bundle, shown with a trailing " %".
        String progressText = AssetsBundleManager.getDownloadProgress(GalaxyEventsManager.getCurrentBundle()) + " %";
        Game.defaultFont.drawScaled(pbb, "Downloading New Events..", GameManager.screenWidth / 2, GameManager.screenHeight * 0.4f, 1f);
        Game.defaultFont.drawScaled(pbb, progressText, GameManager.screenWidth / 2, GameManager.screenHeight * 0.4f + 40f, 1f);
        closeButton.draw(pbb);
    }

    /**
     * Shown instead of the cards when eventsShown is true but the time is not synced.
     */
    public final void drawClockError(PolygonSpriteBatch pbb) {
        Bitmap.drawPixelRect(pbb, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 200);
        Bitmap.drawBitmap(pbb, clockBitmap, GameManager.screenWidth / 2f - clockBitmap.getWidth() / 2f, GameManager.screenHeight / 2f);
        Game.defaultFont.drawScaled(pbb, "Your phone date is inaccurate!!", GameManager.screenWidth / 2, GameManager.screenHeight * 0.4f, 1f);
        Game.defaultFont.drawScaled(pbb, "Adjust your clock and try again.", GameManager.screenWidth / 2, GameManager.screenHeight * 0.4f + 40f, 1f);
        retryButton.draw(pbb);
        closeButton.draw(pbb);
    }

    // ─────────────────────────────────────────────────────────
    // Skeleton Callbacks
    // ─────────────────────────────────────────────────────────

    @Override
    public void onSkeletonComplete(int animationId) {
        super.onSkeletonComplete(animationId);
        // The entry animation finished: the banner may start, and an unlock transition takes
        // priority over idle.
        if (animationId == currentState) {
            if (bannerActive) {
                showBanner = true;
                bannerOffset = 210f;
            }

            if (hasWeeklyUnlockPending()) {
                weeklyUnlockPending = false;
                tutorialSkeleton.setAnimation(allLockToWeeklyLockId, false);
            } else if (hasDailyUnlockPending()) {
                dailyUnlockPending = false;
                tutorialSkeleton.setAnimation(weeklyLockToAllUnlockId, false);
            } else {
                playIdleAnimation();
            }

            // Slot auto-claim runs only here, after the entry animation, and the sync request is
            // then reset so it fires once.
            claimAvailableSlot();

            setSyncPending(false, "---");

        } else if (animationId == allLockToWeeklyLockId) {
            currentState = weeklyLockEntryId;
            idleState = weeklyLockIdleId;
            exitState = weeklyLockExitId;
            playIdleAnimation();
            GalaxyEventsManager.unlockDailyEvents();
            eventsPending = false;
            if (dailyEvent1.isRunning()) {
                activeEvent = dailyEvent1;
                activeEventShown = true;
            }

        } else if (animationId == weeklyLockToAllUnlockId) {
            currentState = entryId;
            idleState = idleId;
            exitState = exitId;
            playIdleAnimation();
            GalaxyEventsManager.unlockWeeklyEvents();
            eventsPending = false;
            if (weeklyEvent1.state == GalaxyEvent.EventStates.started) {
                activeEvent = weeklyEvent1;
                activeEventShown = true;
            } else if (weeklyEvent2.state == GalaxyEvent.EventStates.started) {
                activeEvent = weeklyEvent2;
                activeEventShown = true;
            }

        } else if (animationId == exitState) {
            returnToGameplay();
        }
    }

    public final void returnToGameplay() {
        // From gameplay, the screen returns to the level end screen; otherwise showScreen gets
        // null.
        if (GameManager.currentView instanceof ViewGameplay) {
            gameView.showScreen(ViewGameplay.levelEndScreen, false);
        } else {
            gameView.showScreen(null, false);
        }
    }

    @Override
    public void onAnimationEnd(int arg0) {
    }

    @Override
    public void onAnimationStart(int arg0) {
    }

    @Override
    public void onCommand(int arg0, int arg1, String[] arg2) {
    }

    @Override
    public void onCloudMessage(String message) {
        // The expected format is "HH-MM,sessions,levels". For example, "02-30,5,3" moves the
        // current date forward 2 h 30 min and passes 5 and 3 to setDebugValues. A non-numeric
        // field or a time part without "-" throws out of this method.
        if (message == null) {
            return;
        }
        String[] values = message.split(",");
        if (values.length < 3) {
            PlatformService.logMessage("ERROR", "Error in input values, lenght is " + values.length + " expected csv length was 3");
            return;
        }

        long mainTime = GalaxyEventsManager.getCurrentDate().getTime();
        String[] time = values[0].split("-");

        mainTime += TimeUnit.HOURS.toMillis(Long.parseLong(time[0])) + TimeUnit.MINUTES.toMillis(Long.parseLong(time[1]));

        Date date = new Date(mainTime);
        GalaxyEventsManager.setCurrentDate(date);
        // The label is rebuilt so the debug overlay shows the shifted date.
        dateLabel = GUIObject.createText(101, "" + date, (int) (GameManager.screenWidth * 0.7f), (int) (GameManager.screenHeight * 0.05f), 400, 50);

        GalaxyEventsManager.setDebugValues(mainTime, Integer.parseInt(values[1]), Integer.parseInt(values[2]));
    }

    // ─────────────────────────────────────────────────────────
    // State Checks
    // ─────────────────────────────────────────────────────────

    public final boolean hasRunningAnimation() {
        boolean isAnimating = false;
        // Cards are checked only once time is synced; a single busy card animation is enough to
        // block card touches in onTouchDown.
        if (allEvents != null && GalaxyEventsManager.isTimeSynced()) {
            for (int i = 0; i < allEvents.length; i++) {
                GalaxyEventAnimation animation = allEvents[i].animation;
                if (animation != null && animation.isAnimationBusy()) {
                    isAnimating = true;
                }
            }
        }
        return isAnimating;
    }

    public boolean isIdleState() {
        // True while the skeleton plays currentState (the entry) or exitState; idleState does not
        // count.
        int skeletonState = tutorialSkeleton.currentAnimation;
        if (skeletonState == currentState || skeletonState == exitState) {
            return true;
        }
        return false;
    }

    public boolean hasWeeklyUnlockPending() {
        // The flag is honoured when there is no dailyEvent1, when it is running, or when the day
        // or week has changed; otherwise it is reported as false.
        if (dailyEvent1 == null || dailyEvent1.isRunning()) {
            return weeklyUnlockPending;
        }
        if (isNewWeek()) {
            return weeklyUnlockPending;
        }
        return false;
    }

    public boolean hasDailyUnlockPending() {
        // Every branch returns dailyUnlockPending, so the result is the flag itself.
        if (weeklyEvent1 == null || weeklyEvent1.state == GalaxyEvent.EventStates.started) {
            return dailyUnlockPending;
        }
        if (weeklyEvent2 == null || weeklyEvent2.state == GalaxyEvent.EventStates.started) {
            return dailyUnlockPending;
        }
        return dailyUnlockPending;
    }

    // ─────────────────────────────────────────────────────────
    // Lifecycle
    // ─────────────────────────────────────────────────────────

    @Override
    public void deallocate() {
        // The fonts are static, so disposing them here affects any other instance too; the
        // constructor loads them again.
        if (subTitleFont != null) {
            subTitleFont.dispose();
        }
        subTitleFont = null;

        if (titleFont != null) {
            titleFont.dispose();
        }
        titleFont = null;

        if (timerFont != null) {
            timerFont.dispose();
        }
        timerFont = null;

        gameView = null;


        if (tutorialSkeleton != null) {
            tutorialSkeleton.deallocate();
        }
        tutorialSkeleton = null;

        // For each event: its card animation is disposed, any metaGame is released, and the event
        // is unlinked from this screen. The animation is dereferenced without a null check.
        if (weeklyEvent1 != null) {
            weeklyEvent1.animation.dispose();
            if (weeklyEvent1.metaGame != null) {
                weeklyEvent1.metaGame.release();
            }
            weeklyEvent1.animation = null;
            weeklyEvent1.screenEvents = null;
        }
        if (dailyEvent1 != null) {
            dailyEvent1.animation.dispose();
            if (dailyEvent1.metaGame != null) {
                dailyEvent1.metaGame.release();
            }
            dailyEvent1.animation = null;
            dailyEvent1.screenEvents = null;
        }

        if (weeklyEvent2 != null) {
            weeklyEvent2.animation.dispose();
            if (weeklyEvent2.metaGame != null) {
                weeklyEvent2.metaGame.release();
            }
            weeklyEvent2.animation = null;
            weeklyEvent2.screenEvents = null;
        }

        if (dailyEvent2 != null) {
            dailyEvent2.animation.dispose();
            if (dailyEvent2.metaGame != null) {
                dailyEvent2.metaGame.release();
            }
            dailyEvent2.animation = null;
            dailyEvent2.screenEvents = null;
        }

        this.weeklyEvent1 = null;
        this.dailyEvent1 = null;
        this.weeklyEvent2 = null;
        this.dailyEvent2 = null;

        // The cached event skeletons are disposed last, after the card animations that used them.
        BitmapCacher.disposeEventSkeletons();

    }

    // ─────────────────────────────────────────────────────────
    // Setters
    // ─────────────────────────────────────────────────────────

    public void setAutoPopUp(boolean value) {
        this.autoPopUp = value;
    }

    public void setNoEventsState(boolean value) {
        // Writes dailyLockFlag, not noEventsState.
        this.dailyLockFlag = value;
    }

    public void setNeedsRefresh() {
        this.needsRefresh = true;
    }

    public void setNeedsSync() {
        this.needsSync = true;
    }

    /**
     * claimAvailableSlot reads the message to choose between the priority path and the
     * running-daily path.
     */
    public void setSyncPending(boolean pending, String message) {
        this.syncPending = pending;
        this.syncMessage = message;
    }



    // ─────────────────────────────────────────────────────────
    // Lifecycle
    // ─────────────────────────────────────────────────────────

    public ScreenEvents(GameView gameView) {
        super(430, gameView);

        // A missing bundle asset is printed and skipped, leaving later fields in this block null.
        try {
            this.name = "EventScreen";
            String bundlePath = GalaxyEventsManager.getCurrentBundle();

            spinnerBitmap = new Bitmap(bundlePath + "/spinner.png");
            subTitleFont = new GameFont(bundlePath + "/fonts/subTitle/fonts");
            titleFont = new GameFont(bundlePath + "/fonts/title/fonts");
            timerFont = new GameFont(bundlePath + "/fonts/timer/fonts");
            // eventSkeleton comes from a fixed path rather than the bundle and is used only to
            // mark the active event.
            SkeletonResources sr = new SkeletonResources("Images/tutorial_skeleton", 0.38f);
            eventSkeleton = new SpineSkeleton(this, sr);
            eventSkeleton.playAnimation("idle", true);
            subTitleFont.spaceWidth = 10;
            titleFont.spaceWidth = 10;
            timerFont.spaceWidth = 10;
            noInternetBitmap = new Bitmap(bundlePath + "/noInternet.png");
            clockBitmap = new Bitmap(bundlePath + "/clock.png");
            downloadingBitmap = new Bitmap("Images/GUI/downloading.png");

            Bitmap tryAgain = new Bitmap(bundlePath + "/tryAgain.png");
            Bitmap tryAgainP = new Bitmap(bundlePath + "/tryAgainPressed.png");
            Bitmap closeButton = new Bitmap(bundlePath + "/closeBtn.png");
            Bitmap closeButtonP = new Bitmap(bundlePath + "/closeBtnPressed.png");

            this.retryButton = GUIObject.createAnimation(0, (int) (GameManager.screenWidth / 2f), (int) (GameManager.screenHeight * 0.7f), new Bitmap[]{tryAgain, tryAgainP});
            this.retryButtonPressed = GUIObject.createAnimation(0, (int) (GameManager.screenWidth / 2f), (int) (GameManager.screenHeight * 0.7f), new Bitmap[]{tryAgain, tryAgainP});
            this.closeButton = GUIObject.createAnimation(0, (int) (GameManager.screenWidth / 2f), (int) (GameManager.screenHeight * 0.8f), new Bitmap[]{closeButton, closeButtonP});
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built outside the try, so a failure here propagates out of the constructor; it is
        // centred on screen at scale 0.68.
        SkeletonResources sr = new SkeletonResources(GalaxyEventsManager.getCurrentBundle(), 0.68f);
        tutorialSkeleton = new SpineSkeleton(this, sr);

        tutorialCollision = new CollisionSpine(tutorialSkeleton.skeleton);
        tutorialSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);

        // Bones must be bound before setupScreen, since initEvents passes them to each card.
        bindBones();

        // Four evenly spaced points for the debug buttons; their order matches allEvents.
        Point[] points = Utility.horizontalPoints(GameManager.screenHeight * 0.05f, -50f, 4, 300f);

        Point p1 = points[0];
        debugButton1 = GUIObject.createText(100, "W1", (int) p1.x, (int) p1.y, 50, 50);

        Point p2 = points[1];
        debugButton2 = GUIObject.createText(100, "W2", (int) p2.x, (int) p2.y, 50, 50);

        Point p3 = points[2];
        debugButton3 = GUIObject.createText(100, "D1", (int) p3.x, (int) p3.y, 50, 50);

        Point p4 = points[3];
        debugButton4 = GUIObject.createText(100, "D2", (int) p4.x, (int) p4.y, 50, 50);

        this.debugPressed = new boolean[4];

        // The setup runs at once only when time is synced and events are loaded; otherwise load
        // starts a refresh.
        if (GalaxyEventsManager.isTimeSynced() && GalaxyEventsManager.isLoaded()) {
            setupScreen();
            checkLevelGate();
        }

        // Popups are created after setup; they are used only later, when drawn or touched.
        initPopUps();

    }

    public final void bindBones() {
        closeButtonBone = tutorialSkeleton.skeleton.findBone("closeButton");
        weeklyEvent1Bone = tutorialSkeleton.skeleton.findBone("weeklyEvent1");
        weeklyEvent2Bone = tutorialSkeleton.skeleton.findBone("weeklyEvent2");
        dailyEvent1Bone = tutorialSkeleton.skeleton.findBone("dailyEvent1");
        dailyEvent2Bone = tutorialSkeleton.skeleton.findBone("dailyEvent2");
        weeklySoloTextBone = tutorialSkeleton.skeleton.findBone("weeklySoloText");
        weeklyCompetitiveTextBone = tutorialSkeleton.skeleton.findBone("weeklyCompetitiveText");
        dailySoloTextBone = tutorialSkeleton.skeleton.findBone("dailySoloText");
        dailyCompetitiveTextBone = tutorialSkeleton.skeleton.findBone("dailyCompetitiveText");
    }

    public final void initClock() {
        // Shares the calendar that updateFlow and isNewWeek use to derive the week and day.
        calendar = EventCalender.getCalendar();

        dateLabel = GUIObject.createText(101, "" + GalaxyEventsManager.getCurrentDate(), (int) (GameManager.screenWidth * 0.7f), (int) (GameManager.screenHeight * 0.05f), 400, 50);
    }

    public final void initEvents() {
        // Each slot getter's result is dereferenced right away, so all four slots must exist.
        weeklyEvent1 = GalaxyEventsManager.getWeeklySlot1();
        weeklyEvent2 = GalaxyEventsManager.getWeeklySlot2();
        dailyEvent1 = GalaxyEventsManager.getDailySlot1();
        dailyEvent2 = GalaxyEventsManager.getDailySlot2();

        weeklyEvent1.initAnimation(weeklyEvent1Bone, this);
        weeklyEvent2.initAnimation(weeklyEvent2Bone, this);
        dailyEvent1.initAnimation(dailyEvent1Bone, this);
        dailyEvent2.initAnimation(dailyEvent2Bone, this);

        // The array order is fixed at weekly1, weekly2, daily1, daily2.
        allEvents = new GalaxyEvent[]{weeklyEvent1, weeklyEvent2, dailyEvent1, dailyEvent2};
    }

    public final void initPopUps() {
        // Fresh popup objects replace any disposed by disposeAssets.
        tutorialPopUp = new EventTutorialPopUp();
        rewardChestBig = new RewardChestBig();
        rewardChestSmall = new RewardChestSmall();

        try {
            // If gameplay is showing the level-clear skin rewards screen, its rewards are paused;
            // any exception is printed and ignored.
            if (ViewGameplay.getInstance() != null) {
                Screen s = ViewGameplay.getInstance().getCurrentScreen();
                if (s instanceof ScreenLevelClearSkinRewards) {
                    ((ScreenLevelClearSkinRewards) s).pauseRewards();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkAnimationWait() {
        try {
            // Simulates a touch at the close button bone's position; an exception, such as from a
            // null bone, is ignored.
            onTouchDown(0, (int) closeButtonBone.getWorldX(), (int) closeButtonBone.getWorldY());
        } catch (Exception e) {
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
        // Queued music is stopped only when opened from gameplay.
        if (GameManager.currentView instanceof ViewGameplay) {
            MusicManager.queueStop();
        }
        resetFlags();

        // Fast path: the loaded bundle matches the remote version, so the screen restarts without
        // a download or time sync.
        if (GalaxyEventsManager.hasBundleVersion(RemoteConfigReader.getEventsBundleVersion()) && GalaxyEventsManager.isLoaded()) {
            restartScreen();
            GalaxyEventsManager.onScreenShown();
            return;
        }

        startEventRefresh();
        // Set after startEventRefresh because its resetFlags clears noEventsState; with the bundle
        // missing, the downloading overlay shows until updateFlow sees it preloaded.
        noEventsState = !GalaxyEventsManager.hasBundleVersion(RemoteConfigReader.getEventsBundleVersion());
    }

    @Override
    public void reset() {
        // The unlock flags are cleared, and weeklyEvent2's metaGame syncs its score; a failure
        // there is printed and ignored.
        weeklyUnlockPending = false;
        dailyUnlockPending = false;
        try {
            if (weeklyEvent2 != null && weeklyEvent2.metaGame != null) {
                weeklyEvent2.metaGame.syncScore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render(PolygonSpriteBatch pbb) {
        // The hub skeleton is always drawn, then at most one blocking overlay: downloading, then
        // spinners, then no internet.
        SpineSkeleton.render(pbb, tutorialSkeleton.skeleton);

        if (noEventsState) {
            drawDownloading(pbb);
            return;
        }

        if (refreshing) {
            spinnerAngle += 5f;
            drawSpinners(pbb);
            return;
        }

        if (noInternet) {
            drawNoInternet(pbb);
            return;
        }

        // No return here, so the error text is drawn and rendering continues.
        if (loadError) {
            Game.defaultFont.drawScaled(pbb, "An Error Occurred while loading events", GameManager.screenWidth / 2f, GameManager.screenHeight * 0.4f, 1f);
            Game.defaultFont.drawScaled(pbb, "Please try again in sometime", GameManager.screenWidth / 2f, GameManager.screenHeight * 0.4f + 40f, 1f);
        }

        if (eventsShown) {

            String weeklyLockText = "Complete Level " + RemoteConfigReader.getUnlockWeeklyEventLevel();
            String dailyLockText;
            String newWeekText;
            String newDayText;

            // While the weekly unlock waits and no event is active, a weekly text shows the
            // countdown to its card's start when that card has not started; otherwise both show
            // the unlock level.
            if (dailyUnlockPending && activeEvent == null) {
                newWeekText = weeklyEvent1 != null && weeklyEvent1.state == GalaxyEvent.EventStates.not_started ? "New Event in : " + Time.formatDuration(weeklyEvent1.startTime - GalaxyEventsManager.getCurrentDate().getTime()) : weeklyLockText;
                newDayText = weeklyEvent2 != null && weeklyEvent2.state == GalaxyEvent.EventStates.not_started ? "New Event in : " + Time.formatDuration(weeklyEvent2.startTime - GalaxyEventsManager.getCurrentDate().getTime()) : weeklyLockText;
            } else {
                newWeekText = weeklyLockText;
                newDayText = weeklyLockText;
            }

            subTitleFont.drawScaled(pbb, newWeekText, weeklySoloTextBone.getWorldX(), weeklySoloTextBone.getWorldY(), weeklySoloTextBone.getScaleX());
            subTitleFont.drawScaled(pbb, newDayText, weeklyCompetitiveTextBone.getWorldX(), weeklyCompetitiveTextBone.getWorldY(), weeklyCompetitiveTextBone.getScaleX());
            dailyLockText = "Unlocks at Level " + RemoteConfigReader.getUnlockDailyEventLevel();

            // The daily text switches to a countdown when the daily unlock waits and dailyEvent1
            // has not started running.
            if (weeklyUnlockPending && dailyEvent1 != null && !dailyEvent1.isRunning()) {
                dailyLockText = "New Event in : " + Time.formatDuration(dailyEvent1.startTime - GalaxyEventsManager.getCurrentDate().getTime());
            }

            float weeklyScale1 = dailySoloTextBone.getScaleX();
            float weeklyScale2 = dailyCompetitiveTextBone.getScaleX();
            // The x position adds half the text width, scaled by the bone's x scale, to the bone's
            // world x.
            subTitleFont.drawScaled(pbb, dailyLockText, dailySoloTextBone.getWorldX() + ((subTitleFont.measureWidth(dailyLockText) * weeklyScale1) / 2f), dailySoloTextBone.getWorldY(), weeklyScale1);
            subTitleFont.drawScaled(pbb, dailyLockText, dailyCompetitiveTextBone.getWorldX() + ((subTitleFont.measureWidth(dailyLockText) * weeklyScale2) / 2f), dailyCompetitiveTextBone.getWorldY(), weeklyScale2);

            // Without a synced time, the clock error overlay replaces the cards, banner and
            // chests.
            if (!GalaxyEventsManager.isTimeSynced()) {
                drawClockError(pbb);
            } else {
                drawEvents(pbb);
            }
        }

        if (Debug.enabled) {
            // Shows PlatformService's cached value for the current animation id.
            String debugText = "" + PlatformService.getCachedValue(tutorialSkeleton.currentAnimation);
            Bitmap.drawString(pbb, debugText, GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        }
    }

    public void onRewardReceived(String type, JsonValue rewardData) {
        // The reward is removed from the stored rewards and loaded straight into the big chest,
        // bypassing the queue; rewardRetryPending makes its claim end reward mode.
        EventRewardManager.removeRewardsForSlot(type, rewardData);
        rewardsPending = true;
        rewardRetryPending = true;
        rewardQueueActive = true;
        rewardChestBig.loadReward(rewardData);
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        // Input priority follows render: while downloading, only the close button responds.
        if (noEventsState) {
            if (closeButton.isInside(x, y)) {
                Game.playClickSound();
                pressedId = id;
                closeButton.state = 1;
            }
            return;
        }

        if (refreshing) {
            return;
        }

        // No return, so touches also reach the checks below.
        if (noInternet) {
            if (closeButton.isInside(x, y)) {
                Game.playClickSound();
                pressedId = id;
                closeButton.state = 1;
            } else if (retryButton.isInside(x, y)) {
                Game.playClickSound();
                retryButton.state = 1;
            }
        }

        // On the clock-error overlay, the close button and, when online, the second retry button
        // respond.
        if (eventsShown && !GalaxyEventsManager.isTimeSynced()) {
            if (closeButton.isInside(x, y)) {
                Game.playClickSound();
                pressedId = id;
                closeButton.state = 1;
            } else if (retryButtonPressed.isInside(x, y) && !noInternet) {
                Game.playClickSound();
                retryButtonPressed.state = 1;
            }
        }

        // An open chest or the tutorial takes the touch and stops it reaching the cards.
        if (rewardsPending) {
            rewardChestBig.onTouch(x, y);
            return;
        }

        if (tutorialShown) {
            tutorialPopUp.playExitIfIdle();
            return;
        }

        if (chestQueued) {
            rewardChestSmall.playExitAnimation();
            return;
        }

        // Cards ignore touches while any card animation is busy.
        if (hasRunningAnimation()) {
            return;
        }

        String bone = tutorialCollision.getCollidedBoxName(x, y);
        // The close box only plays the exit animation, and only from idle with no active event
        // shown; leaving happens when that animation completes.
        if (bone.equals("close_box") && tutorialSkeleton.currentAnimation == idleState && !activeEventShown) {
            tutorialSkeleton.setAnimation(exitState, false);
        }

        if (GalaxyEventsManager.isTimeSynced()) {
            // An active event takes every touch; tryStart runs only when its card animation is
            // null.
            if (activeEventShown) {
                if (activeEvent.handleTouch(x, y)) {
                    if (activeEvent.animation == null) {
                        activeEvent.tryStart();
                    }
                }
                return;
            }

            // Every card is tested, not just the first hit; any hit stops the banner, and
            // drawEvents then clears the dimming.
            if (weeklyEvent1.handleTouch(x, y)) {
                bannerActive = false;
                if (weeklyEvent1.animation == null) {
                    weeklyEvent1.tryStart();
                }
            }
            if (weeklyEvent2.handleTouch(x, y)) {
                bannerActive = false;
                if (weeklyEvent2.animation == null) {
                    weeklyEvent2.tryStart();
                }
            }

            if (dailyEvent1.handleTouch(x, y)) {
                bannerActive = false;
                if (dailyEvent1.animation == null) {
                    dailyEvent1.tryStart();
                }
            }

            if (dailyEvent2.handleTouch(x, y)) {
                bannerActive = false;
                if ((dailyEvent2.animation == null)) {
                    dailyEvent2.tryStart();
                }
            }

            // Release builds stop here, before the debug handling.
            if (Game.isReleaseBuild) {
                return;
            }

            // Each flag is set to that button's hit test, so touching elsewhere clears all four.
            if (debugButton1.isInside(x, y)) {
                debugPressed[0] = true;
            } else {
                debugPressed[0] = false;
            }
            if (debugButton2.isInside(x, y)) {
                debugPressed[1] = true;
            } else {
                debugPressed[1] = false;
            }
            if (debugButton3.isInside(x, y)) {
                debugPressed[2] = true;
            } else {
                debugPressed[2] = false;
            }
            if (debugButton4.isInside(x, y)) {
                debugPressed[3] = true;
            } else {
                debugPressed[3] = false;
            }

            if (dateLabel.isInside(x, y)) {
                // Stores a prompt under preference key 1010; its format matches what
                // onCloudMessage parses.
                PlatformService.setPreference(1010, "Insert Values(HH-MM passed, sessions played , levels_player_per_session)");
            }
        }
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
    }

    @Override
    public void onTouchUp(int id, int x, int y) {

        // The close button leaves only if the pointer that pressed it is the one released.
        if (id == pressedId && closeButton.state == 1) {
            pressedId = -1;
            closeButton.state = 0;
            returnToGameplay();
            return;
        }

        // Retry clears the no-internet state and refreshes only if connected; when offline,
        // updateFlow sets noInternet again on the next frame.
        if (retryButton.state == 1) {
            noInternet = false;
            retryButton.state = 0;
            if (GameGDX.instance.platform.isConnected()) {
                startEventRefresh();
            }
        } else if (retryButtonPressed.state == 1) {
            retryButtonPressed.state = 0;
            if (GameGDX.instance.platform.isConnected()) {
                startEventRefresh();
            }
        }
    }

    public final void resetFlags() {
        // Leaves eventsShown, activeEvent, activeEventShown, autoPopUp, dailyLockFlag, the sync
        // fields, elapsedTime and currentPhase unchanged.
        tutorialShown = false;
        loadError = false;
        noEventsState = false;
        showBanner = false;

        bannerActive = false;
        bannerAlpha = 0f;
        bannerOffset = 0f;
        // A timer of 1 keeps drawEvents from interpolating until activateEventBanner restarts it.
        bannerTimer = 1f;
        rewardsPending = false;
        rewardQueueActive = false;
        rewardRetryPending = false;

        chestQueued = false;
        refreshing = false;
        weeklyUnlockPending = false;
        dailyUnlockPending = false;
        noInternet = false;
        eventsPending = false;
        pressedId = -1;
    }

    @Override
    public void renderBackground(PolygonSpriteBatch gl) {
    }

    @Override
    public void updateFlow() {
        // The skeleton and collisions update every frame, even while an overlay is showing.
        updateSkeleton();
        if (noEventsState) {
            // Polls each frame until the bundle is preloaded, then starts a refresh.
            if (AssetsBundleManager.isBundlePreloaded(GalaxyEventsManager.getCurrentBundle())) {
                startEventRefresh();
            }
            return;
        }

        // Disconnection is rechecked every frame and stops all other updates.
        if (GameGDX.instance.platform.isConnected() == false) {
            noInternet = true;
            return;
        }

        if (refreshing) {
            return;
        }
        if (eventsShown) {
            // An open tutorial holds up the reward and chest handling until it closes.
            if (tutorialShown) {
                tutorialShown = tutorialPopUp.isActive();
            } else if (rewardsPending && tutorialSkeleton.currentAnimation == idleState) {
                // A new reward is pulled only when no chest is loaded; true means the queue was
                // empty and reward mode has ended, so the frame stops here.
                if (!rewardQueueActive && processRewardQueue()){
                    return;
                }
                boolean rewardClaimed = rewardChestBig.isClaimed();
                boolean rewardExited = rewardChestBig.isExited();
                if (rewardClaimed || rewardExited) {
                    if (rewardClaimed) {
                        rewardQueueActive = false;
                        // A claim ends reward mode when the queue is empty or the reward came from
                        // onRewardReceived; otherwise the cleared rewardQueueActive lets the next
                        // frame pull the next reward.
                        if (EventRewardManager.getPendingRewards().size() == 0 || rewardRetryPending) {
                            rewardRetryPending = false;
                            rewardsPending = false;
                        }
                    }else  if (EventRewardManager.getPendingRewards().size() == 0) {
                        if (GameManager.currentView instanceof ViewGameplay) {
                            ((ScreenLevelClearSkinRewards) ViewGameplay.levelEndScreen).setRewardChest(rewardChestBig);
                        }
                        if (GameManager.currentView instanceof ViewGameplay) {
                            gameView.showScreen(ViewGameplay.levelEndScreen, false);
                        }
                    }
                }

            } else if (chestQueued && rewardChestSmall.applyAttachments()) {
                // The small chest finished; a waiting reward is loaded unless it is the same
                // object already shown.
                chestQueued = false;
                if (pendingRewardValue != null && pendingRewardBone != null) {
                    chestQueued = true;
                    if (pendingRewardValue != rewardChestSmall.rewardData) {
                        rewardChestSmall.load(pendingRewardValue, pendingRewardBone);
                    }
                    pendingRewardValue = null;
                    pendingRewardBone = null;
                }
            }

            // Card updates pause while rewards are pending or the time is unsynced.
            if (rewardsPending == false && GalaxyEventsManager.isTimeSynced()) {
                if (activeEventShown) {
                    if (activeEvent.isDaily) {
                        // The event marker follows the anchor bone of the active event's card;
                        // both branches place it the same way.
                        eventSkeleton.skeleton.setPosition(activeEvent.animation.anchorBone.getWorldX(), activeEvent.animation.anchorBone.getWorldY());
                    } else {
                        eventSkeleton.skeleton.setPosition(activeEvent.animation.anchorBone.getWorldX(), activeEvent.animation.anchorBone.getWorldY());
                    }
                    eventSkeleton.update();
                }
                // Once joined, the active event marker is hidden and touches go back to all cards.
                if (activeEvent != null && activeEvent.state == GalaxyEvent.EventStates.joined && activeEventShown) {
                    activeEventShown = false;
                }

                // Both requests send the same serialized player progress.
                if (needsSync) {
                    needsSync = false;
                    GalaxyEventsManager.updatePlayerProgress(new PlayerProgress().serialize(true));
                }
                if (needsRefresh) {
                    needsRefresh = false;
                    GalaxyEventsManager.updatePlayerProgress(new PlayerProgress().serialize(true));
                }

                weeklyEvent1.updateFrame();
                weeklyEvent2.updateFrame();
                dailyEvent1.updateFrame();
                dailyEvent2.updateFrame();

                // Card impressions are sent once until eventsPending is cleared.
                if (!eventsPending) {
                    eventsPending = true;
                    sendCardImpression(1, weeklyEvent1);
                    sendCardImpression(2, weeklyEvent2);
                    sendCardImpression(1, dailyEvent1);
                    sendCardImpression(2, dailyEvent2);
                }

                // Check for new week/day change
                calendar.setTime(GalaxyEventsManager.getCurrentDate());
                int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
                // Calendar numbers Sunday as 1, so today is 0 on Sunday and becomes 7, giving
                // Monday 1 through Sunday 7. For example, Wednesday gives 4 - 1 = 3.
                int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                int currentDay = today != 0 ? today : 7;

                // Any change of week or day from the manager's stored values triggers a full
                // refresh.
                if (GalaxyEventsManager.currentWeek != currentWeek || GalaxyEventsManager.currentDay != currentDay) {
                    startEventRefresh();
                }
            }
        }
    }

    /**
     * Extra bone scale for highlighted cards, from 0 to 0.05, added to 1 in drawEvents.
     */
    public float bannerPulse;

    public final boolean isNewWeek() {
        // With no current date, this counts as a change, so the weekly unlock flag is honoured.
        if (GalaxyEventsManager.getCurrentDate() == null) {
            return true;
        }
        calendar.setTime(GalaxyEventsManager.getCurrentDate());
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int currentDay = today != 0 ? today : 7;

        // True for a day change as well as a week change.
        return GalaxyEventsManager.currentWeek != currentWeek || GalaxyEventsManager.currentDay != currentDay;
    }

    public void clearRewards() {
        EventRewardManager.clearRewards();
    }

    public final void sendCardImpression(int i, GalaxyEvent event) {
        // The event name joins the card type, slot number and the state's string form, for example
        // weekly slot 2 gives "weeklyEventCard2Impression_" plus the state. Locked cards log the
        // unlock level instead, outside any try block.
        if (event.isDaily) {
            if (GalaxyEventsManager.isDailyEventsUnlocked() == true) {
                try {
                    AnalyticsManager.logEvent("dailyEventCard" + i + "Impression_" + event.state, event.buildAnalyticsParams(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DictionaryKeyValue logParms = new DictionaryKeyValue<>();
                logParms.put("unlockLevel", RemoteConfigReader.getUnlockDailyEventLevel());
                AnalyticsManager.logEvent("dailyEventCard" + i + "Impression_locked", logParms, false);
            }
        } else {
            if (GalaxyEventsManager.isWeeklyEventsUnlocked() == true) {
                try {
                    AnalyticsManager.logEvent("weeklyEventCard" + i + "Impression_" + event.state, event.buildAnalyticsParams(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DictionaryKeyValue logParms = new DictionaryKeyValue<>();
                logParms.put("unlockLevel", RemoteConfigReader.getUnlockWeeklyEventLevel());
                AnalyticsManager.logEvent("weeklyEventCard" + i + "Impression_locked", logParms, false);
            }
        }
    }

    public void activateEventBanner() {
        // Activation only restarts the phase clock; drawing waits for showBanner.
        if (GalaxyEventsManager.canShowBanner()) {
            bannerActive = true;
            bannerTimer = 0f;
            elapsedTime = 0f;
            currentPhase = phaseNone;
        }
    }

    private void startEventRefresh() {
        // Clearing the flags first removes any overlay or chest state, and refreshing switches
        // render to spinners.
        resetFlags();
        refreshing = true;
        eventsShown = false;
        GalaxyEventsManager.beginRefresh();

        // The time sync and event rebuild run on a new thread so rendering continues during the
        // refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reloadEvents();
            }
        }).start();
    }

    public final void reloadEvents() {
        // A missing bundle in the callback sets noEventsState, which render checks before
        // refreshing, and updateFlow starts again once the bundle is preloaded.
        GalaxyEventsManager.prepareTimeSync();
        GalaxyEventsManager.syncTimeWithServer(new TimeSyncListener() {
            @Override
            public void onTimeReceived(long newTime) {

                if (GalaxyEventsManager.hasBundleVersion(RemoteConfigReader.getEventsBundleVersion()) == false) {
                    noEventsState = true;
                    return;
                }



                // Old popups and cached skeletons are disposed on the render thread, with this
                // thread blocked until that is done, before new popups are made.
                GalaxyEventsManager.initialize();
                disposeOnMainThread();
                initPopUps();

                try {
                    // initEvents anchors the cards to the old bones; the posted runnable rebinds
                    // the bones and re-anchors each card to the new skeleton.
                    initEvents();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                initClock();
                                SkeletonResources sr = new SkeletonResources(GalaxyEventsManager.getCurrentBundle(), 0.68f);
                                tutorialSkeleton = new SpineSkeleton(ScreenEvents.this, sr);

                                tutorialCollision = new CollisionSpine(tutorialSkeleton.skeleton);
                                tutorialSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);

                                bindBones();

                                weeklyEvent1.animation.setAnchorBone(weeklyEvent1Bone);
                                weeklyEvent2.animation.setAnchorBone(weeklyEvent2Bone);
                                dailyEvent1.animation.setAnchorBone(dailyEvent1Bone);
                                dailyEvent2.animation.setAnchorBone(dailyEvent2Bone);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even if rebuilding the skeleton threw, so the screen leaves the
                            // spinner state.
                            showEvents();
                            restartScreen();


                        }
                    });
                } catch (Exception e) {
                    // resetFlags clears refreshing, so render reaches the error text.
                    resetFlags();
                    PlatformService.logException("ScreenEventsException", e);
                    loadError = true;
                }
            }

            @Override
            public void onSyncStarted() {
                // showEvents runs when the sync starts, clearing refreshing and setting
                // eventsShown before the new data arrives.
                showEvents();
            }
        });
    }

    public final void showEvents() {
        // resetFlags clears refreshing and the overlay flags, so render draws the cards from now
        // on.
        resetFlags();
        eventsShown = true;
    }

    public boolean isAdShowing() {
        // Reads the game-wide flag for whether an ad is currently showing.
        return Game.adShowing;
    }
}
