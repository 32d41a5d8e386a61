/*
 * Drives the Spine skeleton of one skin-reward panel through locked, selected, unlocked, purchased
 * and equipped states, picking animations by state change and advancing the flow when one-shot
 * clips complete. bindReward or bindEventReward sets the reward, the animation id set and the
 * starting state without a transition. After that, onTouch buys or equips through setState, and
 * animationStateCompleteOfSkeleton chains each one-shot clip into its loop and performs the actual
 * equip. update must run each frame to advance the skeleton, swap the player attachment and drop
 * back to purchased when another skin is equipped. Instances are reused across rewards, so reset
 * and the bind methods clear per-reward flags.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.events.EventSkinRewardManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class SkinRewardPanelAnimation implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone levelBone;
    public Bone costBone;

    /**
     * Animation ids are string hashes of the skeleton's animation names. Each instance copies one
     * set into its fields in selectAnimSet or bindEventReward.
     */
    public static int LOCK_IDLE = PlatformService.hashString("lock_idle");
    public static int LOCK_CLICK = PlatformService.hashString("lock_click");
    public static int SELECTED = PlatformService.hashString("selected");
    public static int UNLOCK = PlatformService.hashString("unlock");
    public static int UNLOCK2 = PlatformService.hashString("unlock2");
    public static int UNLOCK_IDLE = PlatformService.hashString("unlock_idle");
    public static int UNLOCK_CLICK = PlatformService.hashString("unlock_click");
    public static int UNLOCK_INSUFFICIENT_CLICK = PlatformService.hashString("unlock_insufficientClick");
    public static int PLAY_IDLE = PlatformService.hashString("play_idle");
    public static int PLAY_CLICK = PlatformService.hashString("play_click");
    public static int SELECTED_IDLE = PlatformService.hashString("selected_idle");
    public static int EQUIPPED_IDLE = PlatformService.hashString("equipped_idle");
    public static int LEGENDARY_LOCK_IDLE = PlatformService.hashString("legendary_lock_idle");
    public static int LEGENDARY_LOCK_CLICK = PlatformService.hashString("legendary_lock_click");
    public static int LEGENDARY_SELECTED = PlatformService.hashString("legendary_selected");
    public static int LEGENDARY_UNLOCK = PlatformService.hashString("legendary_unlock");
    public static int LEGENDARY_UNLOCK2 = PlatformService.hashString("legendary_unlock2");
    public static int LEGENDARY_UNLOCK_IDLE = PlatformService.hashString("legendary_unlock_idle");
    public static int LEGENDARY_UNLOCK_CLICK = PlatformService.hashString("legendary_unlock_click");
    public static int LEGENDARY_UNLOCK_INSUFFICIENT_CLICK = PlatformService.hashString("legendary_unlock_insufficientClick");
    public static int LEGENDARY_PLAY_IDLE = PlatformService.hashString("legendary_play_idle");
    public static int LEGENDARY_PLAY_CLICK = PlatformService.hashString("legendary_play_click");
    public static int LEGENDARY_SELECTED_IDLE = PlatformService.hashString("legendary_selected_idle");
    public static int LEGENDARY_EQUIPPED_IDLE = PlatformService.hashString("legendary_equipped_idle");

    /**
     * Current animation set, filled by a bind method and compared against animation ids in the
     * completion callback.
     */
    public int idleAnim;
    public int clickAnim;
    public int selectAnim;
    public int unlockStartAnim;
    public int unlock2StartAnim;
    public int unlockIdleLoopAnim;
    public int unlockClickLoopAnim;
    public int insufficientAnim;
    public int playIdleLoopAnim;
    public int playClickLoopAnim;
    public int selectedIdleLoopAnim;
    public int equippedLoopAnim;

    /**
     * Set by any Spine event on the skeleton and cleared by reset.
     */
    public boolean eventFired;
    /**
     * Set when a transition clip finishes or an equip is undone. Cleared by reset and by both bind
     * methods.
     */
    public boolean sequenceDone;
    public JsonValue rewardConfig;
    /**
     * Position in SkinRewardManager.rewards. It is used for the level label, the cost lookup and
     * the saved equipped index.
     */
    public int rewardIndex;
    public ScreenPlayerSelect screen;
    public boolean isLegendary = false;
    public boolean isEventSkin = false;


    /**
     * Event skins use this smaller set, and bindEventReward maps several roles onto the same ids.
     */
    public static int EVENT_SKIN_LOCK_IDLE = PlatformService.hashString("eventSkin_lock_idle");
    public static int EVENT_SKIN_UNLOCK = PlatformService.hashString("eventSkin_unlock");
    public static int EVENT_SKIN_PLAY_IDLE = PlatformService.hashString("eventSkin_play_idle");
    public static int EVENT_SKIN_PLAY_CLICK = PlatformService.hashString("eventSkin_play_click");
    public static int EVENT_SKIN_EQUIPPED_IDLE = PlatformService.hashString("eventSkin_equipped_idle");
    public boolean active = false;

    public enum states {
        locked, unlocked, selected, purchased, equipped, undefined;

        public static states[] all() {
            return new states[]{locked, unlocked, selected, purchased, equipped, undefined};
        }
    }

    public states state;

    /**
     * The bind methods later replace this first animation and the locked state.
     */
    public SkinRewardPanelAnimation(SkeletonResources r) {
        skeleton = new SpineSkeleton(this, r);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimation(idleAnim, true);

        // draw positions its text at these bones, so the skeleton data needs bones named "level"
        // and "unlockCost".
        levelBone = skeleton.skeleton.findBone("level");
        costBone = skeleton.skeleton.findBone("unlockCost");

        state = states.locked;
    }

    /**
     * Picks a transition clip from the pair of old and new states, then stores the new state.
     * Setting the same state again does nothing, and pairs not handled below change the state with
     * no new clip. For event skins, a request for unlocked lands on purchased, so they skip the
     * paid step.
     */
    public void setState(states state) {
        if (this.state == state) {
            return;
        }
        switch (this.state) {
            case locked:
                // From locked, unlocked plays the second unlock clip, and any other target plays
                // the select clip.
                if (state == states.unlocked) {
                    skeleton.setAnimation(unlock2StartAnim, false);
                } else {
                    skeleton.setAnimation(selectAnim, false);
                }
                break;
            case unlocked:
                if (state == states.purchased) {
                    // The guard avoids restarting the click clip when it is already playing.
                    if (skeleton.currentAnimation != unlockClickLoopAnim) {
                        skeleton.setAnimation(unlockClickLoopAnim, false);
                    }
                }
                break;

            case purchased:
                if (state == states.equipped) {
                    if (skeleton.currentAnimation != playClickLoopAnim) {
                        skeleton.setAnimation(playClickLoopAnim, false);
                    }
                }
                break;

            case selected:
                if (state == states.unlocked) {
                    skeleton.setAnimation(unlockStartAnim, false);
                }
                break;

            case equipped:
                // Unequipping loops the play idle clip at once and counts as a finished sequence.
                if (state == states.purchased) {
                    skeleton.setAnimation(playIdleLoopAnim, true);
                    sequenceDone = true;
                }
                break;

            case undefined:
                break;
        }
        // This redirect runs after the animation switch, so the switch still saw unlocked as the
        // target.
        if (isEventSkin) {
            if (state == states.unlocked) {
                this.state = states.purchased;
                return;
            }
        }
        this.state = state;
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animId) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        eventFired = true;
    }

    /**
     * Each one-shot clip ends by switching to its looping follow-up. sequenceDone tells the caller
     * that the transition is over.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == unlock2StartAnim || animId == unlockStartAnim) {
            sequenceDone = true;
            skeleton.setAnimation(unlockIdleLoopAnim, true);
        }
        if (animId == selectAnim) {
            sequenceDone = true;
            skeleton.setAnimation(selectedIdleLoopAnim, true);
        }
        if (animId == unlockClickLoopAnim) {
            sequenceDone = true;
            skeleton.setAnimation(playIdleLoopAnim, true);
        }
        // The insufficient-funds clip ends by opening the shop screen.
        if (animId == insufficientAnim) {
            screen.gameView.showScreen(screen.gameView.shopScreen, true);
            skeleton.setAnimation(unlockIdleLoopAnim, true);
        }
        // Equipping happens only when the play click clip completes, not at touch time.
        if (animId == playClickLoopAnim) {
            sequenceDone = true;
            if (isEventSkin) {
                String eventSkinReward = rewardConfig.getString("reward");
                // Event skins carry their own "powerUpNameSpace" and are recorded as equipped in
                // EventSkinRewardManager.
                PlayerProfile.setPlayerIdAndArgument(eventSkinReward, rewardConfig.getString("powerUpNameSpace"));

                // A background load of the skin's bundle starts only when the bundle manager
                // reports that bundle as preloaded.
                if (AssetsBundleManager.isBundlePreloaded(AssetsBundleManager.resolveBundleName(BitmapCacher.formatSkinPath(rewardConfig.getString("reward"))))) {
                    AssetsBundleManager.preloadInBackground(AssetsBundleManager.resolveBundleName(BitmapCacher.formatSkinPath(rewardConfig.getString("reward"))));
                }
                EventSkinRewardManager.equipSkin(eventSkinReward);
            } else {

                // Equipping a coin skin clears any equipped event skin, which loadRewards would
                // otherwise apply on top.
                EventSkinRewardManager.unequipSkin();

                PlayerProfile.setPlayerId(screen.getRewardJson(rewardIndex).getString("reward"));
                if (AssetsBundleManager.resolveBundleName(BitmapCacher.formatSkinPath(screen.getRewardJson(rewardIndex).getString("reward"))) != null && AssetsBundleManager.isBundlePreloaded(AssetsBundleManager.resolveBundleName(BitmapCacher.formatSkinPath(screen.getRewardJson(rewardIndex).getString("reward"))))) {
                    AssetsBundleManager.preloadInBackground(AssetsBundleManager.resolveBundleName(BitmapCacher.formatSkinPath(screen.getRewardJson(rewardIndex).getString("reward"))));
                }
                // Saved so that loadRewards can restore this skin on the next load.
                Storage.save("currentRewardSkinIndex", "" + rewardIndex);
            }
            skeleton.setAnimation(equippedLoopAnim, true);
        }
    }

    /**
     * Returns true when the touch hits any named collision box, but only a hit on "boundingbox"
     * acts. Locked, selected and equipped panels do nothing on touch.
     */
    public boolean onTouch(float touchX, float touchY) {
        String tag = collision.getCollidedBoxName(touchX, touchY);

        if (tag.equals("boundingbox")) {
            switch (state) {
                case unlocked:
                    // Compares against the same balance that sumAffordableCost reads.
                    int purchaseCost = screen.getRewardJson(rewardIndex).getInt("cost");
                    int coins = ((int) PlayerWallet.getBalance(1));
                    if (coins >= purchaseCost) {
                        // Order: log, spend, start the unlock click clip, then store the paid cost
                        // as the purchased value and persist it. Only then does the screen
                        // recompute its unlock-all total from the updated arrays.
                        sendAnalytics("purchased");
                        ScoreManager.logCurrencySink("SkinReward_" + SkinRewardManager.getReward(rewardIndex).getString("reward"), purchaseCost, "" + LevelInfo.getCurrentLevel().getLevelNumber());
                        PlayerWallet.spend(purchaseCost, 1);
                        setState(states.purchased);
                        SkinRewardManager.setPurchased(rewardIndex, purchaseCost);
                        SkinRewardManager.savePurchasedStatus();
                        screen.computeUnlockAllCost();
                    } else {
                        // The insufficient clip plays, and its completion opens the shop.
                        skeleton.setAnimation(insufficientAnim, false);
                    }
                    break;
                case purchased:
                    sendAnalytics("selected");
                    // The play click clip started here equips the skin when it completes.
                    setState(states.equipped);
                    break;
                case selected:
                    break;
                case equipped:
                    break;
            }
        }
        return !tag.equals("");
    }

    public boolean isEventFired() {
        return eventFired;
    }

    public boolean isSequenceDone() {
        return sequenceDone;
    }

    public void deallocate() {
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
    }

    /**
     * Any exception while building or sending the event is swallowed, so a purchase or equip goes
     * on regardless. The target is logged 1-based, matching the level label in draw.
     */
    public void sendAnalytics(String event) {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue<>();

            dict.put("action", event);
            if (isEventSkin) {
                dict.put("rewardName", rewardConfig.getString("reward"));
            } else {
                dict.put("rewardName", SkinRewardManager.getReward(rewardIndex).getString("reward"));
            }
            dict.put("rewardCost", "" + SkinRewardManager.getReward(rewardIndex).getInt("cost"));
            dict.put("targetReward", rewardIndex + 1);

            AnalyticsManager.logEvent("coinRewardClicked", dict, false);
        } catch (Exception e) {
        }
    }

    /**
     * Labels are drawn only once a bind has set rewardConfig. The level shows rewardIndex + 1 at
     * the "level" bone and the cost at the "unlockCost" bone, each scaled by its bone.
     */
    public void draw(PolygonSpriteBatch pbs, GameFont gf) {
        SpineSkeleton.render(pbs, skeleton.skeleton);
        if (rewardConfig != null) {
            Game.barFont.drawCenteredScaled(pbs, "" + (rewardIndex + 1), levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getScaleX());
            Game.costFont.drawCenteredScaled(pbs, "~" + rewardConfig.getInt("cost"), costBone.getWorldX(), costBone.getWorldY(), costBone.getScaleX());
        }
    }

    /**
     * Called when the panel goes back to the pool, so its flags do not carry over to the next
     * reward.
     */
    public void reset() {
        eventFired = false;
        sequenceDone = false;
    }

    public void setPosition(float x, float y) {
        skeleton.skeleton.setPosition(x, y);
    }

    /**
     * isLegendary comes from the entry built by loadRewards. This must run before bindReward picks
     * the starting loop.
     */
    public final void selectAnimSet() {
        isLegendary = SkinRewardManager.getReward(rewardIndex).getBoolean("isLegendary");
        if (isLegendary) {
            idleAnim = LEGENDARY_LOCK_IDLE;
            clickAnim = LEGENDARY_LOCK_CLICK;
            selectAnim = LEGENDARY_SELECTED;
            unlockStartAnim = LEGENDARY_UNLOCK;
            unlock2StartAnim = LEGENDARY_UNLOCK2;
            unlockIdleLoopAnim = LEGENDARY_UNLOCK_IDLE;
            unlockClickLoopAnim = LEGENDARY_UNLOCK_CLICK;
            insufficientAnim = LEGENDARY_UNLOCK_INSUFFICIENT_CLICK;
            playIdleLoopAnim = LEGENDARY_PLAY_IDLE;
            playClickLoopAnim = LEGENDARY_PLAY_CLICK;
            selectedIdleLoopAnim = LEGENDARY_SELECTED_IDLE;
            equippedLoopAnim = LEGENDARY_EQUIPPED_IDLE;
        } else {
            idleAnim = LOCK_IDLE;
            clickAnim = LOCK_CLICK;
            selectAnim = SELECTED;
            unlockStartAnim = UNLOCK;
            unlock2StartAnim = UNLOCK2;
            unlockIdleLoopAnim = UNLOCK_IDLE;
            unlockClickLoopAnim = UNLOCK_CLICK;
            insufficientAnim = UNLOCK_INSUFFICIENT_CLICK;
            playIdleLoopAnim = PLAY_IDLE;
            playClickLoopAnim = PLAY_CLICK;
            selectedIdleLoopAnim = SELECTED_IDLE;
            equippedLoopAnim = EQUIPPED_IDLE;
        }
    }

    /**
     * The state is assigned directly, not through setState, so no transition clip plays, only the
     * matching loop. Precedence: equipped if the profile's player id matches, then purchased, then
     * unlocked, then selected for the first locked reward, else locked. Example: unlockStatus {5,
     * 0, 0} with nothing purchased gives unlocked, selected and locked for indices 0, 1 and 2.
     */
    public void bindReward(int index, ScreenPlayerSelect screen) {
        sequenceDone = false;
        this.screen = screen;
        isEventSkin = false;
        rewardIndex = index;
        rewardConfig = screen.getRewardJson(index);
        selectAnimSet();
        if (PlayerProfile.getPlayerId().equals(screen.getRewardJson(index).getString("reward"))) {
            state = states.equipped;
        } else if (SkinRewardManager.isPurchased(index)) {
            state = states.purchased;
        } else if (SkinRewardManager.isUnlocked(index)) {
            state = states.unlocked;
        } else if (index == SkinRewardManager.firstLockedIndex()) {
            state = states.selected;
        } else {
            state = states.locked;
        }
        switch (state) {
            case unlocked:
                skeleton.setAnimation(unlockIdleLoopAnim, true);
                break;
            case purchased:
                skeleton.setAnimation(playIdleLoopAnim, true);
                break;
            case selected:
                skeleton.setAnimation(selectedIdleLoopAnim, true);
                break;
            case equipped:
                skeleton.setAnimation(equippedLoopAnim, true);
                break;
            default:
                skeleton.setAnimation(idleAnim, true);
                break;
        }
    }


    /**
     * Event skins stay locked until "unlockSequenceShown" is true, then become equipped or
     * purchased. The idle and click roles for unlocked and purchased share the same clips.
     */
    public void bindEventReward(JsonValue reward, ScreenPlayerSelect screen) {
        sequenceDone = false;
        this.screen = screen;
        rewardConfig = reward;
        isEventSkin = true;
        idleAnim = EVENT_SKIN_LOCK_IDLE;
        unlock2StartAnim = EVENT_SKIN_UNLOCK;
        playIdleLoopAnim = EVENT_SKIN_PLAY_IDLE;
        playClickLoopAnim = EVENT_SKIN_PLAY_CLICK;
        unlockClickLoopAnim = EVENT_SKIN_PLAY_CLICK;
        unlockIdleLoopAnim = EVENT_SKIN_PLAY_IDLE;
        equippedLoopAnim = EVENT_SKIN_EQUIPPED_IDLE;
        if (!reward.getBoolean("unlockSequenceShown")) {   //if the unlock sequence is not triggered in this eventSkin, the skin is locked.
            state = states.locked;
        } else {
            if (PlayerProfile.getPlayerId().equals(reward.getString("reward"))) {
                state = states.equipped;
            } else {
                state = states.purchased;
            }
        }
        // Only locked, purchased or equipped can be reached above, so these three cases cover
        // every outcome.
        switch (state) {
            case locked:
                skeleton.setAnimation(idleAnim, true);
                break;
            case purchased:
                skeleton.setAnimation(playIdleLoopAnim, true);
                break;
            case equipped:
                skeleton.setAnimation(equippedLoopAnim, true);
                break;
        }
    }

    /**
     * The "player" slot is set to this reward's skin art every frame, because pooled instances
     * change reward.
     */
    public void update() {
        skeleton.update();
        collision.update();
        if (rewardConfig != null) {
            skeleton.skeleton.setAttachment("player", "player/" + rewardConfig.getString("reward"));
            // Checked only once the equipped loop is playing, so the equip clip finishes first. If
            // the profile now uses another skin, the panel drops back to purchased.
            if (state == states.equipped && skeleton.currentAnimation == equippedLoopAnim) {
                if (isEventSkin) {
                    if (!PlayerProfile.getPlayerId().equals(rewardConfig.getString("reward"))) {
                        setState(states.purchased);
                    }
                } else {
                    if (!PlayerProfile.getPlayerId().equals(screen.getRewardJson(rewardIndex).getString("reward"))) {
                        setState(states.purchased);
                    }
                }
            }
        }
    }
}
