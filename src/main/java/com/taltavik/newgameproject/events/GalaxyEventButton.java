/*
 * Drives an events-screen button drawn with a Spine skeleton, choosing which animations it plays
 * from the unlock state, pending rewards, running events and the shown event's slot. configure and
 * setEvent pick the animation ids. The skeleton's completion callbacks then chain entry, pop,
 * bar-fill and idle animations, while each update positions the skeleton, moves the progress bar
 * or race handle and swaps objective icons. render draws the skeleton and then text labels
 * anchored to bones. handleTouch starts the press animation, and only when that animation
 * completes does the listener receive guiObject. setProgress triggers the pop sequence once, and
 * three tracking methods log analytics with a shared set of property keys.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.PathConstraint;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.newgameproject.jsonGeneratedLevels.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;

/**
 * Represents a clickable button for a galaxy event in the events screen.
 * Backed by a Spine skeleton with multiple art variations (player win,
 * AI win, solo) and state transitions (locked/unlocked/pop/fill).
 */
public class GalaxyEventButton implements AnimationEventListener {

    /**
     * Animation ids are hashes of the skeleton's animation names; they are compared with
     * skeleton.currentAnimation and with the ids passed to the completion callback.
     */
    public static final int LOCK_IDLE_1_ANIM = PlatformService.hashString("event_lockIdle1");
    public static final int LOCK_IDLE_2_ANIM = PlatformService.hashString("event_lockIdle2");
    public static final int LOCK_CLICK_ANIM = PlatformService.hashString("event_lockClick");
    public static final int IDLE_ANIM = PlatformService.hashString("event_idle");
    public static final int CLICK_ANIM = PlatformService.hashString("event_click");
    public static final int UNLOCK_ANIM = PlatformService.hashString("event_unlock");
    public static final int CLAIM_ENTRY_ANIM = PlatformService.hashString("event_claimEntry");
    public static final int CLAIM_ANIM = PlatformService.hashString("event_claim");
    public static final int CLAIM_CLICK_ANIM = PlatformService.hashString("event_claimClick");
    public static final int JOIN_BLANK_ANIM = PlatformService.hashString("event_joinBlank");
    public static final int JOIN_ENTRY_ANIM = PlatformService.hashString("event_joinEntry");
    public static final int JOIN_ANIM = PlatformService.hashString("event_join");
    public static final int JOIN_CLICK_ANIM = PlatformService.hashString("event_joinClick");

    public final Bone eventTextBone;
    public final GUIObject guiObject;
    /**
     * Progress value drawn and measured by the bar. setEvent sets it from the event's displayed
     * progress, and update replaces it with the smoothed progress once the button is complete and
     * the bar is filled. Daily events compare it with barTarget to choose player-win or AI-win
     * art.
     */
    public float barProgress;
    /**
     * For daily competitive events, the first AI player's target progress, read in setEvent.
     */
    public int barTarget;
    /**
     * Set by finishBar or by the skeleton animation event; together with complete it gates the
     * per-frame progress smoothing in update.
     */
    public boolean barFilled;
    /**
     * True when there is no pop to play (no pop ids or zero points), or after a pop animation has
     * completed.
     */
    public boolean complete;
    public Array pathConstraints;
    /**
     * Makes the pop-triggering part of setProgress run only once per button; later calls only
     * replace progress.
     */
    public boolean progressApplied;
    public PlayerProgress progress;
    /**
     * Set when the bar-fill animation completes; isComplete requires it.
     */
    public boolean ready;
    /**
     * Daily slot shown with retry art. setEvent clears it, and configure sets it only when the
     * event is pending.
     */
    public boolean retryActive;
    /**
     * Zero means playJoinBlank does nothing.
     */
    public int joinBlankSlot;
    /**
     * Zero means the state has no entry animation, so isIdleReady is true at once.
     */
    public int entryAnim;
    public boolean entryComplete;
    public int mainAnim;
    public int pressAnim;

    public Bone textBone;
    public Bone barFillBone;
    public Bone countBone;
    public Bone countTravelBone;
    /**
     * Zero means the current slot has no such animation; setProgress treats all three pop ids
     * being zero as nothing to pop.
     */
    public int popAnim;
    public int barFillAnim;

    /**
     * Daily competitive variants. The win side is chosen by barProgress >= barTarget, so a tie
     * counts as a player win.
     */
    public int playerWinIdleAnim;
    public int aiWinIdleAnim;
    public int aiWinToPlayerWinAnim;
    public int playerWinToAiWinAnim;
    public int playerWinClickAnim;
    public int aiWinClickAnim;
    public int playerWinPopAnim;
    public int aiWinPopAnim;
    public int playerWinBarFillAnim;
    public int aiWinBarFillAnim;
    public Bone[] countBones;
    public Bone[] aiNameBones;
    public Bone playerNameBone;
    public boolean unlockDone;
    /**
     * Ramps by 0.01 per update toward 1 once complete and filled, so from 0 it takes about 100
     * updates.
     */
    public float glowAlpha;
    public GalaxyEvent event;
    public int racePosition;
    /**
     * Path constraints keyed by name, filled in the constructor; updateBarHandle reads the one
     * named "barHandle".
     */
    public DictionaryKeyValue constraintsByName;
    public float initialScale = 0.5f;
    public GUIObjectEventListener listener;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public boolean unlocking;
    public boolean paused;
    /**
     * Fallback for getPointsText when no progress has been set; built with markCompleted in the
     * constructor.
     */
    public PlayerProgress defaultProgress;
    /**
     * Reported with every analytics event.
     */
    public buttonStates buttonState = buttonStates.unlocked;

    /**
     * Loads the skeleton from the current events bundle and registers this object as its animation
     * listener, so the callbacks below fire for this button.
     */
    public GalaxyEventButton(GUIObjectEventListener eventListener) {
        super();
        SkeletonResources r = new SkeletonResources(GalaxyEventsManager.getCurrentBundle() + "/button_skeleton", 1);
        skeleton = new SpineSkeleton(this, r);
        collision = new CollisionSpine(skeleton.skeleton);
        eventTextBone = skeleton.skeleton.findBone("eventText");
        listener = eventListener;
        // Blank GUI object handed to the listener when a press animation completes.
        guiObject = GUIObject.createBlank(-301, 0, 0, 0, 0);
        constraintsByName = new DictionaryKeyValue();
        pathConstraints = skeleton.skeleton.getPathConstraints();
        // Indexes every path constraint by its data name so it can be looked up by name later.
        for (int i = 0; i < pathConstraints.size; i++) {
            constraintsByName.put(((PathConstraint) pathConstraints.get(i)).getData().getName(), (PathConstraint) pathConstraints.get(i));
        }
        barFillBone = skeleton.skeleton.findBone("barFill");
        countBone = skeleton.skeleton.findBone("count");
        countTravelBone = skeleton.skeleton.findBone("countTravel");
        defaultProgress = new PlayerProgress().markCompleted();
    }

    /**
     * Label scale multiplies the bone's scale by the root bone's scale, so the text shrinks and
     * grows with setScale and setAlpha.
     */
    private void drawLabels(PolygonSpriteBatch batch) {
        // Adding half the measured width to a centered draw places the text's left edge at the
        // countTravel bone.
        ScreenEvents.timerFont.drawCenteredScaled(batch, "" + getPointsText(),
                countTravelBone.getWorldX() + ScreenEvents.timerFont.measureWidth("" + getPointsText()) / 2f,
                countTravelBone.getWorldY(), countTravelBone.getScaleX() * skeleton.skeleton.getRootBone().getScaleX());
        if (Debug.topLevelDebug) {
            Bitmap.drawString(batch, "" + PlatformService.getCachedValue(skeleton.currentAnimation), GameManager.virtualWidth / 2f, GameManager.virtualHeight / 2f);
        }

        // Without an event, only the points text (empty in that case) and the debug text are
        // drawn.
        if (event == null) {
            return;
        }
        if (event.isSolo) {
            int targetValue = event.getTargetValue();
            float shownProgress = barProgress;
            if (event.metaGame != null) {
                // With a meta game, the bar shows the distance to the next threshold. For example,
                // threshold 100 and meta progress 40.2 give a target of ceil(59.8) = 60;
                // barProgress 55 becomes 55 - 41 = 14, drawn as "14/60".
                targetValue = (int) Math.ceil(event.metaGame.getNextThreshold() - event.metaGame.getProgress());
                shownProgress -= Math.ceil(event.metaGame.getProgress());
                Game.coinBarFont.drawCenteredScaled(batch, ((int) Math.ceil(shownProgress)) + "/" + targetValue, textBone.getWorldX(), textBone.getWorldY(), textBone.getScaleX() * skeleton.skeleton.getRootBone().getScaleX());
            } else {
                Game.coinBarFont.drawCenteredScaled(batch, "" + ((int) Math.ceil(shownProgress)), textBone.getWorldX(), textBone.getWorldY(), textBone.getScaleX() * skeleton.skeleton.getRootBone().getScaleX());
            }
        } else if (event.isDaily) {
            // Daily events without AI players return before the rank label is drawn.
            if (event.aiPlayers == null) {
                return;
            }
            ScreenEvents.timerFont.drawCenteredScaled(batch, "" + ((int) Math.ceil(barProgress)), textBone.getWorldX(), textBone.getWorldY(), textBone.getScaleX() * skeleton.skeleton.getRootBone().getScaleX());
            ScreenEvents.timerFont.drawCenteredScaled(batch, "" + barTarget, countBones[0].getWorldX(), countBones[0].getWorldY(), countBones[0].getScaleX() * skeleton.skeleton.getRootBone().getScaleX());
        }
        // The rank is drawn for solo events, non-daily competitive events and daily events with AI
        // players.
        ScreenEvents.timerFont.drawCenteredScaled(batch, "" + formatRank(racePosition), countBone.getWorldX(), countBone.getWorldY(), countBone.getScaleX() * skeleton.skeleton.getRootBone().getScaleX());
    }

    /**
     * Requires a non-null event. Uses the same meta-game shift as drawLabels, then sets the fill
     * bone's X scale to the progress fraction.
     */
    private void updateBar() {
        int targetValue = event.getTargetValue();
        float smoothProg = barProgress;
        if (event.metaGame != null) {
            targetValue = (int) Math.ceil(event.metaGame.getNextThreshold() - event.metaGame.getProgress());
            smoothProg -= Math.ceil(event.metaGame.getProgress());
        }
        // Float division capped at 1; for example, 14 / 60 gives a scale of about 0.233.
        float newFillValue = Math.min(1, smoothProg / targetValue);
        // Floored at 0.1 so a sliver of fill stays visible at zero progress.
        if (newFillValue < 0.1f) {
            newFillValue = 0.1f;
        }
        barFillBone.setScaleX(newFillValue);
    }

    /**
     * Forces the finished state, so the next update starts pulling smoothed progress and rank from
     * the event with the glow at full.
     */
    public void finishBar() {
        complete = true;
        ready = true;
        glowAlpha = 1;
        barFilled = true;
    }

    /**
     * Runs every frame. The skeleton is positioned and advanced before collision.update, so hit
     * boxes follow the current pose.
     */
    public void update(float x, float y) {
        skeleton.skeleton.setPosition(x, y);
        skeleton.updateFrame();
        collision.update();
        if (event != null) {
            // Once the bar is complete and filled, the glow ramps up and the displayed progress
            // and rank track the event's smoothed values.
            if (complete && barFilled) {
                glowAlpha += 0.01f;
                if (glowAlpha >= 1) {
                    glowAlpha = 1;
                }
                barProgress = event.getSmoothProgress();
                racePosition = event.getPlayerRank();
                event.interpolateProgress(1);
            }
            if (event.isSolo) {
                updateBar();
            } else {
                updateBarHandle(true);
                // Non-solo events take the AI_plane attachment from the first AI player.
                skeleton.skeleton.setAttachment("AI_plane", event.aiPlayers[0].randomSoloCompetitiveAttachment);
            }
            // Meta-game attachment overrides are applied slot by slot; any exception is swallowed,
            // so update still reaches the icon switch below.
            try {
                if (event.metaGame != null) {
                    DictionaryKeyValue<String, String> dict = event.metaGame.buttonAttachmentsMap;
                    Object[] keys = dict.keys();
                    for (int i = 0; i < keys.length; i++) {
                        skeleton.skeleton.setAttachment((String) keys[i], dict.get((String) keys[i]));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (event != null) {
            // Icons shown on the button depend on the event's objective
            switch (event.objective) {
                case reach_streak:
                case complete_levels:
                case complete_levels_with_ability:
                    // Every case fills the three icon slots coin1 to coin3 with one attachment
                    // chosen by the objective.
                    for (int i = 1; i <= 3; i++) {
                        skeleton.skeleton.setAttachment("coin" + i, "thunder");
                    }
                    break;
                case collect_coins:
                case collect_coins_with_ability:
                    for (int i = 1; i <= 3; i++) {
                        skeleton.skeleton.setAttachment("coin" + i, "coin");
                    }
                    break;
                case kill_enemies:
                case kill_enemies_with_ability:
                case kill_defender_enemies:
                case kill_shooting_enemies:
                    for (int i = 1; i <= 3; i++) {
                        skeleton.skeleton.setAttachment("coin" + i, "skull");
                    }
                    break;
                case collect_power_ups:
                    for (int i = 1; i <= 3; i++) {
                        skeleton.skeleton.setAttachment("coin" + i, "powerUps");
                    }
                    break;
                case collect_collectibles:
                    for (int i = 1; i <= 3; i++) {
                        skeleton.skeleton.setAttachment("coin" + i, event.collectibleAnim);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void refreshAnimation() {
        updateAnimation();
    }

    @Override
    public void animationEventOfSkeleton(int animation, float time, String event) {
        // Only an event fired on animation id 19 marks the bar filled and logs the analytics
        // event; the event name is not checked.
        if (animation == 19) {
            barFilled = true;
            trackBarFilled();
        }
    }

    /**
     * Each completed animation advances the button's animation chain: entry goes to idle, unlock
     * goes to the idle loop, bar fill marks ready and returns to idle, press returns to idle and
     * notifies the listener, and pop starts the bar fill.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        if (animationID == entryAnim) {
            updateAnimation();
            entryComplete = true;
        }
        if (animationID == UNLOCK_ANIM) {
            unlocking = false;
            unlockDone = true;
            skeleton.setAnimation(IDLE_ANIM, true);
        }
        // Both branches end in updateAnimation, because refreshAnimation only calls it.
        if (animationID == barFillAnim) {
            ready = true;
            if (event != null && event.isDaily) {
                refreshAnimation();
            } else {
                updateAnimation();
            }
        }
        // The press and pop checks are an if/else chain, so an id that matches pressAnim never
        // runs the pop handling.
        if (animationID == pressAnim) {
            updateAnimation();
            if (listener != null) {
                listener.onGUIObjectEvent(guiObject);
            }
        } else if (animationID == popAnim || animationID == aiWinPopAnim || animationID == playerWinPopAnim) {
            // For daily events, the fill animation is chosen by comparing the art side shown
            // before the pop with where current progress now stands against the AI target.
            complete = true;
            if (event.isDaily) {
                if (barProgress >= barTarget) {
                    // Example: barProgress 12 and barTarget 10 show player-win art; if current
                    // progress is 8, below the AI target of 10, the player-to-AI transition plays
                    // instead of the plain fill.
                    barFillAnim = (event.getCurrentProgress() < event.aiPlayers[0].getTargetProgress() ? playerWinToAiWinAnim : playerWinBarFillAnim);
                } else {
                    barFillAnim = (event.getCurrentProgress() > event.aiPlayers[0].getTargetProgress() ? aiWinToPlayerWinAnim : aiWinBarFillAnim);
                }
            }
            if (event.isDaily || event.isSolo) {
                skeleton.setAnimation(barFillAnim, false);
            } else {
                skeleton.setAnimation(barFillAnim, false);
            }
        } else if (animationID == aiWinToPlayerWinAnim || animationID == playerWinToAiWinAnim) {
            updateAnimation();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationID) {
    }

    /**
     * Maps the objective to one PlayerProgress field, prefixed with "+". Level-completion
     * objectives always show "+1", and collectibles look up the count keyed by the event's
     * collectible attachment name.
     */
    public final String getPointsText() {
        if (event == null) {
            return "";
        }
        // Before setProgress is called, the completed default progress supplies the values.
        PlayerProgress progressToShow = progress != null ? progress : defaultProgress;
        switch (event.objective) {
            case collect_coins:
            case collect_coins_with_ability:
                return "+" + progressToShow.wins;
            case kill_enemies:
            case kill_enemies_with_ability:
                return "+" + progressToShow.losses;
            case kill_defender_enemies:
                return "+" + progressToShow.level;
            case kill_shooting_enemies:
                return "+" + progressToShow.draws;
            case collect_power_ups:
                return "+" + progressToShow.score;
            case reach_streak:
            case complete_levels:
            case complete_levels_with_ability:
                return "+1";
            case collect_collectibles:
                return "+" + progressToShow.defaults.getOrDefault(event.collectibleAnim, 0);
            default:
                return "";
        }
    }

    /**
     * Same objective-to-field mapping as getPointsText, but as a number and without the
     * default-progress fallback.
     */
    public final int getPoints() {
        if (event != null && progress != null) {
            switch (event.objective) {
                case collect_coins:
                case collect_coins_with_ability:
                    return progress.wins;
                case kill_enemies:
                case kill_enemies_with_ability:
                    return progress.losses;
                case kill_defender_enemies:
                    return progress.level;
                case kill_shooting_enemies:
                    return progress.draws;
                case collect_power_ups:
                    return progress.score;
                case reach_streak:
                case complete_levels:
                case complete_levels_with_ability:
                    return 1;
                case collect_collectibles:
                    return (Integer) progress.defaults.getOrDefault(event.collectibleAnim, 0);
                default:
                    return 0;
            }
        }
        // Returned when there is no event or no progress. The value is nonzero, so isComplete does
        // not treat missing progress as "no points".
        return -999;
    }

    /**
     * Releases the skeleton and collision and nulls both references, so update, render and
     * handleTouch must not be called afterwards. Exceptions are printed, not rethrown.
     */
    public void deallocate() {
        try {
            if (skeleton != null) {
                skeleton.deallocate();
            }
            skeleton = null;
            if (collision != null) {
                collision.deallocate();
            }
            collision = null;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Ranks 1 to 5 get English ordinals; any other value is returned as a bare number, for example
     * 6 gives "6".
     */
    public final String formatRank(int rank) {
        switch (rank) {
            case 1:
                return "1st";
            case 2:
                return "2nd";
            case 3:
                return "3rd";
            case 4:
                return "4th";
            case 5:
                return "5th";
            default:
                return "" + rank;
        }
    }

    /**
     * Chooses animation ids and buttonState in order of precedence: a pending unlock on the events
     * screen wins, then the no-event cases, then the event's slot name.
     */
    public final void configure(GalaxyEvent evt) {
        entryAnim = 0;
        // Picks one of the two lock idle variants at random and clears the event, which makes
        // setEvent return right after its first setAnimation.
        if (ViewGameplay.eventsScreen != null && (ViewGameplay.eventsScreen.hasWeeklyUnlockPending() || ViewGameplay.eventsScreen.hasDailyUnlockPending())) {
            int rand = PlatformService.randomIntRange(0, 1);
            mainAnim = (rand > 0 ? LOCK_IDLE_1_ANIM : LOCK_IDLE_2_ANIM);
            pressAnim = LOCK_CLICK_ANIM;
            event = null;
            buttonState = buttonStates.locked;
        } else if (evt == null) {
            // In the level-select view, only the unlock flags matter; pending rewards and running
            // events are not checked there.
            if (GameManager.currentView instanceof ViewLevelSelectDynamic) {
                if (GalaxyEventsManager.isWeeklyEventsUnlocked() || GalaxyEventsManager.isDailyEventsUnlocked()) {
                    mainAnim = IDLE_ANIM;
                    pressAnim = CLICK_ANIM;
                    buttonState = buttonStates.unlocked;
                } else {
                    int rand = PlatformService.randomIntRange(0, 2);
                    mainAnim = (rand > 0 ? LOCK_IDLE_1_ANIM : LOCK_IDLE_2_ANIM);
                    pressAnim = LOCK_CLICK_ANIM;
                    buttonState = buttonStates.locked;
                }
            } else if (!GalaxyEventsManager.isWeeklyEventsUnlocked() && !GalaxyEventsManager.isDailyEventsUnlocked()) {
                int rand = PlatformService.randomIntRange(0, 2);
                mainAnim = (rand > 0 ? LOCK_IDLE_1_ANIM : LOCK_IDLE_2_ANIM);
                pressAnim = LOCK_CLICK_ANIM;
                buttonState = buttonStates.locked;
            } else if (EventRewardManager.hasPendingRewards()) {
                entryAnim = CLAIM_ENTRY_ANIM;
                mainAnim = CLAIM_ANIM;
                pressAnim = CLAIM_CLICK_ANIM;
                buttonState = buttonStates.claim;
            } else if (GalaxyEventsManager.isEventRunning()) {
                joinBlankSlot = JOIN_BLANK_ANIM;
                entryAnim = JOIN_ENTRY_ANIM;
                mainAnim = JOIN_ANIM;
                pressAnim = JOIN_CLICK_ANIM;
                buttonState = buttonStates.join;
            } else {
                mainAnim = IDLE_ANIM;
                pressAnim = CLICK_ANIM;
                buttonState = buttonStates.unlocked;
            }
        } else {
            // A slot name not listed leaves all animation ids as they were.
            switch (evt.slotName) {
                case "weeklySlot1":
                    mainAnim = PlatformService.hashString("competitiveWeekly_idle");
                    pressAnim = PlatformService.hashString("competitiveWeekly_click");
                    popAnim = PlatformService.hashString("competitiveWeekly_Pop");
                    barFillAnim = PlatformService.hashString("competitiveWeekly_barFill");
                    skeleton.setAnimation(mainAnim, true);
                    break;
                case "weeklySlot2":
                    mainAnim = PlatformService.hashString("solo_idle");
                    pressAnim = PlatformService.hashString("solo_click");
                    popAnim = PlatformService.hashString("solo_Pop");
                    barFillAnim = PlatformService.hashString("solo_barFill");
                    skeleton.setAnimation(mainAnim, true);
                    break;
                case "dailySlot1":
                    // setEvent clears retryActive before calling configure, so the retry art
                    // appears only for a pending event.
                    if (evt.isPending) {
                        retryActive = true;
                        buttonState = buttonStates.retry;
                    }
                    if (retryActive) {
                        entryAnim = PlatformService.hashString("competitiveDaily_AIWinIdle_retryEntry");
                        mainAnim = PlatformService.hashString("competitiveDaily_AIWinIdle_retry");
                        pressAnim = PlatformService.hashString("competitiveDaily_AIWinIdle_retryClick");
                        // Zeroing all pop ids makes setProgress treat the button as complete, and
                        // complete and ready are set here as well.
                        playerWinPopAnim = 0;
                        aiWinPopAnim = 0;
                        popAnim = 0;
                        complete = true;
                        ready = true;
                    } else {
                        buttonState = buttonStates.unlocked;
                        playerWinIdleAnim = PlatformService.hashString("competitiveDaily_playerWinIdle");
                        aiWinIdleAnim = PlatformService.hashString("competitiveDaily_AIWinIdle");
                        aiWinToPlayerWinAnim = PlatformService.hashString("competitiveDaily_AIWinToPlayerWin");
                        playerWinToAiWinAnim = PlatformService.hashString("competitiveDaily_playerWinToAIWin");
                        pressAnim = PlatformService.hashString("competitiveDaily_click");
                        playerWinClickAnim = PlatformService.hashString("competitiveDaily_playerWinIdle_click");
                        aiWinClickAnim = PlatformService.hashString("competitiveDaily_AIWinIdle_click");
                        aiWinPopAnim = PlatformService.hashString("competitiveDaily_AIWinPop");
                        playerWinPopAnim = PlatformService.hashString("competitiveDaily_playerWinPop");
                        playerWinBarFillAnim = PlatformService.hashString("competitiveDaily_playerWinBarFill");
                        aiWinBarFillAnim = PlatformService.hashString("competitiveDaily_AIWinBarFill");
                    }
                    // This runs before setEvent assigns barProgress and barTarget for the new
                    // event; for daily competitive events, setEvent calls updateAnimation again
                    // after assigning them.
                    updateAnimation();
                    break;
                case "dailySlot2":
                    // The second daily slot always shows lock art.
                    int rand = PlatformService.randomIntRange(0, 1);
                    mainAnim = (rand > 0 ? LOCK_IDLE_1_ANIM : LOCK_IDLE_2_ANIM);
                    pressAnim = LOCK_CLICK_ANIM;
                    skeleton.setAnimation(mainAnim, true);
                    break;
            }
        }
    }

    /**
     * True while one of the pop animations is current.
     */
    public boolean isPopping() {
        return skeleton.currentAnimation == popAnim || skeleton.currentAnimation == aiWinPopAnim || skeleton.currentAnimation == playerWinPopAnim;
    }

    /**
     * Only solo, non-daily events with a meta game can report full. Because the fill is capped at
     * 1 and floored at 0.1, full means smoothed progress has reached the remaining target, for
     * example 60 of 60.
     */
    public boolean isBarFull() {
        boolean full = false;
        if (event.isSolo && !event.isDaily) {
            int targetValue = event.getTargetValue();
            float smoothProg = barProgress;
            if (event.metaGame != null) {
                targetValue = (int) Math.ceil(event.metaGame.getNextThreshold() - event.metaGame.getProgress());
                smoothProg -= Math.ceil(event.metaGame.getProgress());
                float newFillValue = Math.min(1, smoothProg / targetValue);
                if (newFillValue < 0.1f) {
                    newFillValue = 0.1f;
                }
                full = newFillValue >= 1;
            }
        }
        return full;
    }

    /**
     * True at once when there is no entry animation; otherwise true after the entry completes or
     * pause is called.
     */
    public boolean isIdleReady() {
        if (entryAnim == 0) {
            return true;
        }
        return entryComplete;
    }

    /**
     * Complete when there is no event, when there are zero points, or when displayed progress has
     * caught up with current progress and both complete and ready are set.
     */
    public boolean isComplete() {
        return event == null || getPoints() == 0 || (event.getCurrentProgress() == event.getDisplayedProgress() && complete && ready);
    }

    public boolean isUnlockDone() {
        return unlockDone;
    }

    /**
     * Fires from the skeleton animation event. Without an event, every event-derived property is
     * "NA". The buttonState enum value is stored as is, and failures are printed, not rethrown.
     */
    public final void trackBarFilled() {
        try {
            com.taltavik.platform.DictionaryKeyValue properties = new com.taltavik.platform.DictionaryKeyValue<>();
            if (event == null) {
                properties.put("barValue", "NA");
                properties.put("playerRacePosition", "NA");
                properties.put("eventSlot", "NA");
            } else {
                properties.put("barValue", event.getProgressLabel());
                properties.put("playerRacePosition", event.getPlayerRank());
                properties.put("eventSlot", event.slotName);
            }
            properties.put("buttonState", buttonState);
            AnalyticsManager.logCustomEvent("eventButtonBarFilled", properties, false);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Without an event, the slot is reported as "default" or "locked" depending on whether weekly
     * or daily events are unlocked. Unlike trackBarFilled, this uses the displayed progress label.
     */
    public final void trackClick() {
        try {
            com.taltavik.platform.DictionaryKeyValue properties = new com.taltavik.platform.DictionaryKeyValue<>();
            if (event == null) {
                properties.put("barValue", "NA");
                properties.put("playerRacePosition", "NA");
                if (GalaxyEventsManager.isWeeklyEventsUnlocked() || GalaxyEventsManager.isDailyEventsUnlocked()) {
                    properties.put("eventSlot", "default");
                } else {
                    properties.put("eventSlot", "locked");
                }
            } else {
                properties.put("barValue", event.getDisplayedProgressLabel());
                properties.put("playerRacePosition", event.getPlayerRank());
                properties.put("eventSlot", event.slotName);
            }
            properties.put("buttonState", buttonState);
            AnalyticsManager.logCustomEvent("eventButtonClick", properties, false);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Same properties as trackClick, logged under the impression event name.
     */
    public void trackImpression() {
        try {
            com.taltavik.platform.DictionaryKeyValue properties = new com.taltavik.platform.DictionaryKeyValue<>();
            if (event == null) {
                properties.put("barValue", "NA");
                properties.put("playerRacePosition", "NA");
                if (GalaxyEventsManager.isWeeklyEventsUnlocked() || GalaxyEventsManager.isDailyEventsUnlocked()) {
                    properties.put("eventSlot", "default");
                } else {
                    properties.put("eventSlot", "locked");
                }
            } else {
                properties.put("barValue", event.getDisplayedProgressLabel());
                properties.put("playerRacePosition", event.getPlayerRank());
                properties.put("eventSlot", event.slotName);
            }
            properties.put("buttonState", buttonState);
            AnalyticsManager.logCustomEvent("eventButtonImpression", properties, false);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Labels are drawn after the skeleton so they sit on top of it.
     */
    public void render(PolygonSpriteBatch batch) {
        SpineSkeleton.renderSkeleton(batch, skeleton.skeleton);
        drawLabels(batch);
    }

    /**
     * Only a hit on the box named "boundingbox" counts. The method returns true for that hit even
     * when the press is ignored.
     */
    public boolean handleTouch(int x, int y) {
        if (collision.getCollidedBoxName(x, y).equals("boundingbox")) {
            // Daily non-retry buttons press with the click variant matching the win side currently
            // shown.
            if (event != null && event.isDaily && !retryActive) {
                if (barProgress >= barTarget) {
                    pressAnim = playerWinClickAnim;
                } else {
                    pressAnim = aiWinClickAnim;
                }
            }
            // A press that is already playing is not restarted, so repeated taps do not log
            // duplicate clicks or restart the animation.
            if (skeleton.currentAnimation != pressAnim) {
                trackClick();
                skeleton.setAnimation(pressAnim, false);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Places the handle along the "barHandle" path at barProgress / (barTarget + smoothed
     * progress). For example, 2 / (10 + 2) gives about 0.167; 10 / (10 + 10) gives 0.5.
     */
    public final void updateBarHandle(boolean updatePath) {
        if (event.aiPlayers == null) {
            return;
        }
        float totalValue = barTarget + event.getSmoothProgress();
        // A zero total centers the handle and avoids dividing by zero.
        if (totalValue == 0) {
            ((PathConstraint) constraintsByName.get("barHandle")).setPosition(0.5f);
            return;
        }
        float targetPos =  barProgress / totalValue;
        // If the player's current share of the combined total is above half, the handle is kept at
        // least at the midpoint.
        if (event.getCurrentProgress() / (1f * (barTarget + event.getCurrentProgress())) > 0.5 && targetPos <= 0.5) {
            targetPos = 0.5f;
        }
        // Clamped to the range 0.1 to 0.9 so the handle stays off the path's ends.
        if (targetPos <= 0.1f) {
            targetPos = 0.1f;
        } else if (targetPos >= 0.9f) {
            targetPos = 0.9f;
        }
        ((PathConstraint) constraintsByName.get("barHandle")).setPosition(targetPos);
    }

    /**
     * Loops the blank join animation, but only when join art has been configured.
     */
    public void playJoinBlank() {
        if (joinBlankSlot != 0) {
            skeleton.setAnimation(joinBlankSlot, true);
        }
    }

    /**
     * Unpauses and replays the entry animation once; its completion callback then switches to idle
     * and sets entryComplete.
     */
    public void resetEntry() {
        paused = false;
        entryComplete = false;
        if (entryAnim != 0) {
            skeleton.setAnimation(entryAnim, false);
        }
    }

    /**
     * Marks the entry as done, so isIdleReady reports true without the entry animation finishing.
     */
    public void pause() {
        paused = true;
        entryComplete = true;
    }

    /**
     * States reported in analytics as buttonState.
     */
    public enum buttonStates {
        join,
        retry,
        claim,
        locked,
        unlocked,
        not_set;

        /**
         * Returns a new array in declaration order on each call.
         */
        public static buttonStates[] allStates() {
            return new buttonStates[]{join, retry, claim, locked, unlocked, not_set};
        }
    }

    /**
     * Clears retry state before configure so the retry art follows only the new event. Returns
     * early when configure left no event, for example while an unlock is pending.
     */
    public void setEvent(GalaxyEvent evt) {
        retryActive = false;
        event = evt;
        isDailySlot = evt != null && "dailySlot1".equals(evt.slotName);
        configure(evt);
        skeleton.setAnimation(mainAnim, true);
        skeleton.updateFrame();
        if (event == null) {
            return;
        }
        // Progress and rank are assigned after configure, so the animation choice made inside
        // configure still sees the previous values.
        barProgress = event.getDisplayedProgress();
        racePosition = event.getPlayerRank();
        if (event.isDaily) {
            if (event.isSolo) {
                textBone = skeleton.skeleton.findBone("barText");
            } else {
                // Daily competitive events use one AI opponent, whose target progress becomes
                // barTarget.
                textBone = skeleton.skeleton.findBone("playerCount");
                countBones = new Bone[1];
                countBones[0] = skeleton.skeleton.findBone("AICount");
                aiNameBones = new Bone[1];
                aiNameBones[0] = skeleton.skeleton.findBone("AI_name");
                playerNameBone = skeleton.skeleton.findBone("player_name");
                event.aiPlayers[0].updateProgress();
                barTarget = event.aiPlayers[0].getTargetProgress();
                updateAnimation();
            }
        } else {
            if (event.isSolo) {
                textBone = skeleton.skeleton.findBone("barText");
            } else {
                textBone = skeleton.skeleton.findBone("player_count");
                playerNameBone = skeleton.skeleton.findBone("player_name");
                // Weekly competitive events read four AI players, refreshing each one's progress
                // and finding its count and name bones.
                countBones = new Bone[4];
                aiNameBones = new Bone[4];
                for (int i = 0; i < 4; i++) {
                    event.aiPlayers[i].updateProgress();
                    countBones[i] = skeleton.skeleton.findBone("AI" + (i + 1) + "_count");
                    aiNameBones[i] = skeleton.skeleton.findBone("AI" + (i + 1) + "_name");
                }
            }
        }
        skeleton.updateFrame();
        skeleton.updateFrame();
        // Only competitive events have a race handle to place.
        if (!event.isSolo) {
            updateBarHandle(true);
        }
    }

    /**
     * Stores the progress on every call; the pop sequence below is triggered only on the first
     * call.
     */
    public void setProgress(PlayerProgress p) {
        progress = p;
        if (progressApplied) {
            return;
        }
        progressApplied = true;
        // No pop animations, or zero points, means there is nothing to animate, so the button
        // counts as complete at once.
        if ((popAnim == 0 && aiWinPopAnim == 0 && playerWinPopAnim == 0) || getPoints() == 0) {
            complete = true;
        } else {
            complete = false;
        }
        if (complete) {
            return;
        }
        // Weekly slots pop with popAnim. Daily slots pop with the variant matching the idle art
        // that is currently showing.
        if (popAnim != 0 && skeleton.currentAnimation != popAnim) {
            skeleton.setAnimation(popAnim, false);
        }
        if (skeleton.currentAnimation == aiWinIdleAnim) {
            if (skeleton.currentAnimation != aiWinPopAnim) {
                skeleton.setAnimation(aiWinPopAnim, false);
            }
        } else if (skeleton.currentAnimation == playerWinIdleAnim) {
            if (skeleton.currentAnimation != playerWinPopAnim) {
                skeleton.setAnimation(playerWinPopAnim, false);
            }
        }
    }

    /**
     * Notifies the event, then loops the idle that fits. Daily events with AI players use the
     * retry art or the player-win or AI-win idle by barProgress >= barTarget, so 7 against 7 shows
     * player-win. Every other case loops mainAnim.
     */
    public final void updateAnimation() {
        if (event != null) {
            event.notifyStatus();
        }
        if (event != null && event.aiPlayers != null) {
            if (event.isDaily) {
                if (retryActive) {
                    skeleton.setAnimation(mainAnim, true);
                } else if (barProgress >= barTarget) {
                    skeleton.setAnimation(playerWinIdleAnim, true);
                } else {
                    skeleton.setAnimation(aiWinIdleAnim, true);
                }
            } else {
                skeleton.setAnimation(mainAnim, true);
            }
        } else {
            skeleton.setAnimation(mainAnim, true);
        }
    }

    /**
     * Scales the root bone uniformly by the given value; labels follow because drawLabels
     * multiplies by the root scale.
     */
    public void setAlpha(float alpha) {
        skeleton.skeleton.getRootBone().setScale(alpha);
    }

    /**
     * unlocking stays true until UNLOCK_ANIM completes; the completion callback then sets
     * unlockDone and loops the idle.
     */
    public void startUnlock() {
        unlocking = true;
        skeleton.setAnimation(UNLOCK_ANIM, false);
    }

    /** Set by the level-clear screen when the button should draw attention (event just joined or completed). */
    public boolean highlighted;
    /** True when the shown event occupies the daily slot. */
    public boolean isDailySlot;
    /** True once show or showReward has brought the button on screen. */
    public boolean shown;
    /** True when the button advertises an event the player has not opened yet. */
    public boolean isNew;

    /**
     * Sets the glow to full immediately instead of ramping it.
     */
    public void highlight() {
        highlighted = true;
        glowAlpha = 1;
    }

    /** Marks the button as advertising a new event: the join art with its entry animation. */
    public void markNew() {
        // Only sets the ids and state; nothing plays until show or resetEntry starts the entry
        // animation.
        isNew = true;
        joinBlankSlot = JOIN_BLANK_ANIM;
        entryAnim = JOIN_ENTRY_ANIM;
        mainAnim = JOIN_ANIM;
        pressAnim = JOIN_CLICK_ANIM;
        buttonState = buttonStates.join;
    }

    /** Brings the button on screen, replaying its entry animation when it has one. */
    public void show() {
        shown = true;
        resetEntry();
        // With no entry animation, no completion callback will move the button to idle, so idle is
        // started here.
        if (entryAnim == 0) {
            updateAnimation();
        }
    }

    /** Brings the button on screen with the claim art, for a reward waiting to be collected. */
    public void showReward() {
        // Overrides whatever configure chose; show then replays the claim entry animation.
        entryAnim = CLAIM_ENTRY_ANIM;
        mainAnim = CLAIM_ANIM;
        pressAnim = CLAIM_CLICK_ANIM;
        buttonState = buttonStates.claim;
        show();
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Weekly events count as joined by their state and daily events by their session state; either
     * one being joined is enough.
     */
    public boolean hasJoined() {
        return event != null && (event.state == GalaxyEvent.EventStates.joined
                || event.sessionState == GalaxyEvent.DailyEventSessionStates.joined);
    }

    /**
     * Same root-bone scaling as setAlpha.
     */
    public void setScale(float scale) {
        skeleton.skeleton.getRootBone().setScale(scale);
    }
}
