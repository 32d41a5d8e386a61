/*
 * Runs the level-clear reward panel as a three-step state machine on a Spine skeleton. While the
 * idle animation plays, Spine events set the multiplier and slot. A tap on claimBox plays a press
 * animation. An "ad" event, or the end of the double-coins press, sets adWatched, and render turns
 * that flag into a rewarded-ad request. onRewardEarned adds coins and starts a coin VFX owned by
 * vfxEntity, whose event calls advanceState to go from STATE_MULTIPLIER to STATE_DOUBLE_COINS and
 * then to STATE_FINISHED. renderLabels draws preview amounts until a reward is applied, then the
 * claimed ones.
 */
package com.taltavik.newgameproject.sprint;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import com.esotericsoftware.spine.Bone;

public class RewardMultiplier implements AnimationEventListener, AdEventListener {


    /**
     * Animation ids are hashes of Spine animation names, compared against
     * skeleton.currentAnimation and against the ids passed to the completion callback.
     */
    public static final int idleStaticAnim = PlatformService.hashString("idle_static");
    /**
     * Static and reassigned by each constructor to a randomly numbered idle animation, so every
     * instance uses the latest pick.
     */
    public static int idleAnim;
    public static final int claimPressedAnim = PlatformService.hashString("claimPressed");
    public static final int blankAnim = PlatformService.hashString("blank");
    public static final int doubleCoinsIdleAnim = PlatformService.hashString("doubleCoins_idle");
    public static final int doubleCoinsPressedAnim = PlatformService.hashString("doubleCoins_pressed");
    public static final int doubleCoinsEnterAnim = PlatformService.hashString("doubleCoins_enter");
    public static final int doubleCoinsExitAnim = PlatformService.hashString("doubleCoins_exit");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone claimBone, coinBone;
    public GameFont font;
    public int multiplier = 1;
    public ScreenLevelClear screen;
    public VFX coinVfx;
    public Entity vfxEntity;
    public MessageQueue messageQueue;
    public String slotName,animName;

    /**
     * Steps run in this order; advanceState and applyReward move between them, and labels are
     * drawn only in the first two.
     */
    public static int STATE_MULTIPLIER = 1, STATE_DOUBLE_COINS = 2, STATE_FINISHED = 3;
    public int state = STATE_MULTIPLIER;

    public boolean adWatched;

    /**
     * -999 marks a reward not yet applied; renderLabels switches from the live preview to these
     * stored amounts once they change.
     */
    public int rewardAmount = -999, claimedMultiplier = -999;

    public int doubleCoinsReward = -999;

    public RewardMultiplier(ScreenLevelClear screen) {
        SkeletonResources sr = new SkeletonResources("Images/GUI/LevelClearScreen/multiplierRewards", 0.8f);
        skeleton = new SpineSkeleton(this, sr);
        collision = new CollisionSpine(skeleton.skeleton);

        idleAnim = PlatformService.hashString("idle" + PlatformService.randomIntRange(1, 7));

        skeleton.setAnimation(idleAnim, true);

        claimBone = skeleton.skeleton.findBone("claim");
        coinBone = skeleton.skeleton.findBone("coin");
        skeleton.skeleton.findBone("button");

        try {
            font = new GameFont("Images\\GUI\\LevelClearScreen\\blueFont\\fonts");
        } catch (Exception e) {
        }

        this.screen = screen;
        // vfxEntity must exist before onRewardEarned, which passes it as the coin VFX owner.
        createEntity();
        messageQueue = new MessageQueue(font);
    }

    public void handleTouch(int x, int y) {
        String slot = collision.getCollidedBoxName(x, y);
        if (slot.equals("claimBox")) {
            // A press counts only during the idle loops of the first two steps, so taps during a
            // press, enter or exit animation are ignored.
            if (skeleton.currentAnimation == idleAnim || skeleton.currentAnimation == doubleCoinsIdleAnim) {
                if (state == STATE_DOUBLE_COINS || state == STATE_MULTIPLIER) {
                    if (state == STATE_MULTIPLIER) {
                        skeleton.setAnimation(claimPressedAnim, false);
                        trackRewardMultiplierClicked();
                        Game.playClickSound();
                    } else {
                        skeleton.setAnimation(doubleCoinsPressedAnim, false);
                        // Double coins shows its amount on tap; the multiplier amount appears only
                        // when the press animation ends, in onAnimationEvent.
                        showRewardText(ScoreManager.getCoinsEarned() * 2);
                        trackDoubleCoinsClicked();
                        Game.playClickSound();
                    }
                }
            }
        }

    }

    public void onAnimationStart() {
        if (state == STATE_MULTIPLIER) {
            skeleton.setAnimation(idleAnim, true);
        }
    }

    public void onAnimationEvent(int eventIndex) {
        // Called with animation ids from animationStateCompleteOfSkeleton, so each branch runs
        // when that animation finishes.
        if (eventIndex == claimPressedAnim || eventIndex == doubleCoinsPressedAnim) {
            if (state == STATE_MULTIPLIER) {
                showRewardText(ScoreManager.getCoinsEarned() * multiplier);
                // idle_static holds the panel still so render can keep the chosen multiplier
                // attachment shown.
                skeleton.setAnimation(idleStaticAnim, true);
            } else if (state == STATE_DOUBLE_COINS) {
                // Ending the double-coins press requests the ad on the next render.
                adWatched = true;
                skeleton.setAnimation(doubleCoinsIdleAnim, true);
            }
        } else if (eventIndex == doubleCoinsEnterAnim) {
            skeleton.setAnimation(doubleCoinsIdleAnim, true);
        } else if (eventIndex == doubleCoinsExitAnim) {
            skeleton.setAnimation(blankAnim, true);
        }
    }

    public void onAnimationComplete() {
        if (state == STATE_MULTIPLIER) {
            skeleton.setAnimation(idleAnim, true);
        }
    }

    public void onAnimationData(int eventIndex, int value) {

    }

    @Override
    public void onRewardEarned() {
        // While coinVfx is set, applyReward leaves the state alone and the VFX event advances it;
        // if coinVfx is null, applyReward advances at once.
        coinVfx = VFX.createVFX(PlatformService.hashString("coin"), screen.mainSkeleton.skeleton.findBone("score"), false, 1, vfxEntity);
        applyReward();
        screen.onRewardCollected();
    }

    /**
     * Example: 50 coins earned and multiplier 3 give rewardAmount 150, coins earned 200 and wallet
     * +150. Double coins then reads the updated 200, giving doubleCoinsReward 400, coins earned
     * 600 and wallet +400.
     */
    public final void applyReward() {
        if (state == STATE_DOUBLE_COINS) {
            int score = ScoreManager.getCoinsEarned();
            doubleCoinsReward = score * 2;
			
            ScoreManager.setCoinsEarned(score + doubleCoinsReward);
            ScoreManager.setWalletCoins(ScoreManager.getWalletCoins() + doubleCoinsReward);
			
            if (coinVfx == null) {
                state = STATE_FINISHED;
                skeleton.setAnimation(doubleCoinsExitAnim, false);
            }
        } else {
            int score = ScoreManager.getCoinsEarned();
            claimedMultiplier = multiplier;
            rewardAmount = claimedMultiplier * score;
			
            ScoreManager.setCoinsEarned(score + rewardAmount);
            ScoreManager.setWalletCoins(ScoreManager.getWalletCoins() + rewardAmount);
			
            if (coinVfx == null) {
                trackDoubleCoinsImpression();
                state = STATE_DOUBLE_COINS;
                skeleton.setAnimation(doubleCoinsEnterAnim, false);
            }
        }
    }

    public final void showRewardText(int reward) {
        // The message anchors at the coin bone's current world position.
        messageQueue.addMessage("+" + reward + "~", 800, new Point(coinBone.getWorldX(), coinBone.getWorldY()), new Point(0.0f, -2.0f));
    }

    public final void createEntity() {
        // Exists only to own the coin VFX; any VFX event clears coinVfx and moves the panel to its
        // next step.
        vfxEntity = new Entity() {

            @Override
            public void update() {

            }

            @Override
            public void deallocate() {

            }

            @Override
            public void paint(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch spriteBatch, Point cameraOffset) {

            }

            @Override
            public void initialize() {
            }

            public void onGameStateChange(int gameState) {

            }

            @Override
            public void onVFXEvent(VFX effect, int state) {
                coinVfx = null;
                advanceState();
            }

            public void takeDamage(int pID, float damage, String bulletID) {

            }
        };
    }

    /**
     * Every step change also swaps the skeleton animation; entering the double-coins step logs an
     * impression.
     */
    public final void advanceState() {
        if (state == STATE_DOUBLE_COINS) {
            state = STATE_FINISHED;
            skeleton.setAnimation(doubleCoinsExitAnim, false);
        } else {
            trackDoubleCoinsImpression();
            state = STATE_DOUBLE_COINS;
            skeleton.setAnimation(doubleCoinsEnterAnim, false);
        }
    }

    public void render(Bone rm) {
        // The panel follows the bone rm each frame, taking its position and its x scale for the
        // whole skeleton.
        skeleton.skeleton.setPosition(rm.getWorldX(), rm.getWorldY());
        skeleton.skeleton.getRootBone().setScale(rm.getScaleX());
        skeleton.update();
        collision.update();

        // Show the rewarded ad requested by an animation
        if (adWatched) {
            // Cleared first so each request opens one ad; the placement name tells which step the
            // reward belongs to.
            adWatched = false;
            if (state == STATE_MULTIPLIER) {
                Game.showRewardAd("RewardMultiplier", this, "levelClearRewardMultiplier");
            } else {
                Game.showRewardAd("DoubleCoins", this, "levelClearDoubleCoins");
            }
        }

        // Attachment for the chosen multiplier, set while idle_static plays
        if (state == STATE_MULTIPLIER && animName != null && slotName != null) {
            if (skeleton.currentAnimation == idleStaticAnim) {
                // Set on every frame while idle_static plays, so the chosen multiplier graphic
                // stays on the slot.
                skeleton.skeleton.setAttachment(slotName, animName);
            }
        }

        if (coinVfx != null) {
            coinVfx.update();
        }

        messageQueue.update();
    }

    public void onAdEvent(int multiplierValue, float int2, String animName) {
        if (animName.equals("ad")) {
            adWatched = true;
        } else {
            // Events carrying 0 leave the multiplier, slot and attachment unchanged.
            if (multiplierValue != 0) {
                // Other event names are "<slot>_<attachment>"
                String arr[] = animName.split("_");
                // E.g. event "mult_x3" with value 3 sets slot "mult", attachment "x3" and
                // multiplier 3.
                this.slotName = arr[0];
                this.animName = arr[1];
                multiplier = multiplierValue;
            }
        }
    }

    public void renderLabels(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch rm) {
        SpineSkeleton.draw(rm, skeleton.skeleton);
        if (Debug.debugMode) {
            collision.paint(rm, Point.ZERO);
        }


        // Example before claiming: multiplier 2 and 50 coins draw "CLAIM 2X" and "+ 100~"; after
        // applyReward, the stored claimedMultiplier and rewardAmount are shown instead.
        // STATE_FINISHED draws no labels.
        if (state == STATE_MULTIPLIER) {
            if (claimedMultiplier != -999) {
                font.drawScaled(rm, "CLAIM " + claimedMultiplier + "X", claimBone.getWorldX(), claimBone.getWorldY(), claimBone.getScaleX());
                font.drawScaled(rm, "+ " + rewardAmount + "~", coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            } else {
                font.drawScaled(rm, "CLAIM " + multiplier + "X", claimBone.getWorldX(), claimBone.getWorldY(), claimBone.getScaleX());
                font.drawScaled(rm, "+ " + (ScoreManager.getCoinsEarned() * multiplier + "" + "~"), coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            }
        } else if (state == STATE_DOUBLE_COINS) {
            if (doubleCoinsReward != -999) {
                font.drawScaled(rm, "2X~" + doubleCoinsReward, coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            } else {
                font.drawScaled(rm, "2X" + "~" + (ScoreManager.getCoinsEarned() * 2), coinBone.getWorldX(), coinBone.getWorldY(), coinBone.getScaleX());
            }
        }

        if (coinVfx != null) {
            coinVfx.paint(rm, Point.ZERO);
        }
        messageQueue.paint(rm);
    }

    /**
     * Each tracker logs an analytics event with the current level index and echoes it on the debug
     * screen for 8000.
     */
    public void trackRewardMultiplierClicked() {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("level", LevelInfo.getCurrentLevel().getIndex());
        params.put("multiplierValue", multiplier);
        AnalyticsManager.logEvent("rewardMultiplierClicked", params, false);
        DebugScreenDisplay.showMessage("rewardMultiplierClicked|" + multiplier, 8000);
    }

    public void trackRewardMultiplierImpression() {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("level", LevelInfo.getCurrentLevel().getIndex());
        AnalyticsManager.logEvent("rewardMultiplierImpression", params, false);
        DebugScreenDisplay.showMessage("rewardMultiplierImpression", 8000);
    }

    public void trackDoubleCoinsClicked() {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("level", LevelInfo.getCurrentLevel().getIndex());
        params.put("multiplierValue", multiplier);
        AnalyticsManager.logEvent("doubleCoinsClicked", params, false);
        DebugScreenDisplay.showMessage("doubleCoinsClicked|" + multiplier, 8000);
    }

    public void trackDoubleCoinsImpression() {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("level", LevelInfo.getCurrentLevel().getIndex());
        params.put("multiplierValue", multiplier);
        AnalyticsManager.logEvent("doubleCoinsImpression", params, false);
        DebugScreenDisplay.showMessage("doubleCoinsImpression|" + multiplier, 8000);
    }

    /**
     * Spine events: "ad" asks for the ad; other events name the multiplier slot and carry the
     * multiplier as the event's int value, read from the skeleton's event data.
     */
    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
        com.esotericsoftware.spine.EventData data = skeleton.skeleton.getData().findEvent(eventName);
        // A name with no event data passes 0, which onAdEvent ignores unless the name is "ad".
        onAdEvent(data == null ? 0 : data.getInt(), time, eventName);
    }

    /** A finished press, enter or exit animation moves the panel on (see onAnimationEvent). */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        onAnimationEvent(animationId);
    }
}
