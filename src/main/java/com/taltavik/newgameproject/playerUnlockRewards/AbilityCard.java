/*
 * Drives one selectable ability tile on the abilities screen: a Spine skeleton placed on an anchor
 * bone of the parent screen, whose looping animation and overlay text show whether the ability is
 * active, locked, or unlocked and obtainable. Each frame the screen calls update, which applies
 * any pending unlock and copies the anchor's position and scale, then render, which picks the
 * animation and draws the text. A tap starts the non-looping click animation, and its completion
 * callback chooses between a free one-time try, a coin purchase and a rewarded ad. Each of those
 * paths sets justUnlocked, and the next update equips the ability.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.abilities.AbilityInfo;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLevelClearSkinRewards;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.concurrent.TimeUnit;

/**
 * Represents an ability card
 */
public class AbilityCard implements AnimationEventListener, AdEventListener {
    /**
     * Owning screen; it supplies unlockFont for the locked text and gameView for the item count
     * checked in render.
     */
    public ScreenAbilities screen;
    public SpineSkeleton skeleton;
    /**
     * Built on the card's Spine skeleton, so its bounding boxes follow the card once update calls
     * collision.update.
     */
    public CollisionSpine collision;
    public AbilityInfo info;
    /**
     * tryActive means the card is offering the free try, tryConfirmed means this card's try was
     * tapped, justUnlocked marks an unlock waiting for the next update, and isCoins means unlocks
     * cost coins instead of a rewarded ad.
     */
    public boolean tryActive, tryConfirmed, isCoins, justUnlocked;
    /**
     * Shared by every card: once any card takes the free try, the other cards fall back to their
     * default animation. It is reset to false whenever a card is constructed.
     */
    public static boolean tryUsed = false;
    /**
     * Card skeleton bones where render draws the timer or cost (infoBone) and the two
     * locked-message lines (text1Bone, text2Bone).
     */
    public Bone infoBone;
    public Bone text1Bone;
    public Bone text2Bone;

    /**
     * Bone of the screen skeleton that this card follows; update copies its world position and
     * scale onto the card every frame.
     */
    public final Bone anchor;

    /**
     * Hashes of the ability key followed by _active, _locked, _unlocked or _try, filled in by
     * loadAnimations.
     */
    public int activeAnimation, lockedAnimation, unlockedAnimation, tryAnimation;
    /**
     * Shared by all cards rather than keyed per ability; handleTouch and render compare against it
     * to detect a tap in progress.
     */
    public static final int clickAnimation = PlatformService.hashString("click");

    public AbilityCard(ScreenAbilities screen, AbilityInfo info, Bone anchor, SkeletonResources resources) {
        this.screen = screen;
        this.info = info;
        this.anchor = anchor;
        skeleton = new SpineSkeleton(this, resources);
        collision = new CollisionSpine(skeleton.skeleton);
        // Has to run before the setAnimation call below, which reads activeAnimation.
        loadAnimations();
        skeleton.setAnimation(activeAnimation, true);
        infoBone = skeleton.skeleton.findBone("abiltyInfo");
        text1Bone = skeleton.skeleton.findBone("text1");
        text2Bone = skeleton.skeleton.findBone("text2");
        // Constructing any card clears the shared try flag, so each newly built set of cards
        // offers the free try again.
        tryUsed = false;
        // Any sink type other than "coins" routes unlocks through rewarded ads.
        isCoins = AbilityManager.sinkType.equals("coins");
    }

    /**
     * Chooses the looping animation by priority: active first, then locked, then, for an unlocked
     * ability, either the try offer or the default. Each branch checks currentAnimation first, so
     * a loop that is already playing is not set again on every render.
     */
    private void updateAnimation() {
        if (AbilityManager.isAbilityActive(info.key)) {
            if (skeleton.currentAnimation != activeAnimation) {
                skeleton.setAnimation(activeAnimation, true);
            }
        } else if (!AbilityManager.isAbilityUnlocked(info.key)) {
            if (skeleton.currentAnimation != lockedAnimation) {
                skeleton.setAnimation(lockedAnimation, true);
            }
        } else {
            // Another card has already taken the shared free try, so this card shows its default.
            if (tryUsed && !tryConfirmed) {
                playDefault();
            } else {
                //Show only when Ability Screen is Coming from ScreenLevelClearSkin Reward
                if (ViewGameplay.levelEndScreen instanceof ScreenLevelClearSkinRewards && ((ScreenLevelClearSkinRewards) ViewGameplay.levelEndScreen).abilityTrailPending && AbilityManager.getActiveAbilities().count() == 0) {
                    if (skeleton.currentAnimation != tryAnimation) {
                        skeleton.setAnimation(tryAnimation, true);
                    }
                    // The try is offered only while the level-end screen is the skin-rewards
                    // screen with an ability trial pending and no ability is active; tryActive
                    // then lets handleTouch treat the next tap as the free try.
                    tryActive = true;
                } else {
                    playDefault();
                }
            }
        }
    }

    /**
     * Hashes info.key with each suffix; nothing recomputes these if info is replaced later.
     */
    public final void loadAnimations() {
        String key = info.key;
        activeAnimation = PlatformService.hashString(key + "_active");
        lockedAnimation = PlatformService.hashString(key + "_locked");
        unlockedAnimation = PlatformService.hashString(key + "_unlocked");
        tryAnimation = PlatformService.hashString(key + "_try");
    }

    /**
     * Runs when the non-looping click animation started by handleTouch ends. The card first
     * returns to its looping animation; then, for an ability that is unlocked but not active, it
     * logs the click and unlocks the ability through one of three paths. Tapping an active or
     * locked card only replays the click.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationIndex) {
        if (animationIndex == clickAnimation) {
            updateAnimation();

            if (!AbilityManager.isAbilityActive(info.key) && AbilityManager.isAbilityUnlocked(info.key)) {
                sendAnalytics(info.key);

                // The free try costs nothing: the dialog appears, the try offer ends, and the
                // ability is equipped on the next update.
                if (tryConfirmed) {
                    // Minutes are truncated, so a duration of 90,000 ms is shown as 1 min.
                    PlatformService.showSimpleDialog(1010, "Unlocked", "You Have unlocked " + info.name + " For " + TimeUnit.MILLISECONDS.toMinutes(AbilityManager.abilityDurationMillis) + " mins");
                    tryActive = false;
                    justUnlocked = true;
                } else {
                    if (isCoins) {
                        // The balance of currency 1 is cast to int before the comparison; for
                        // example, a balance of 250 against a cost of 200 spends 200 and unlocks,
                        // leaving 50, while a balance of 150 opens the shop instead.
                        int balance = (int) PlayerWallet.getBalance(1);
                        int cost = info.getCost();
                        if (balance >= cost) {
                            PlatformService.showSimpleDialog(1010, "Unlocked", "You Have unlocked " + info.name + " For " + TimeUnit.MILLISECONDS.toMinutes(AbilityManager.abilityDurationMillis) + " mins");
                            PlayerWallet.spend(cost, 1);
                            ScoreManager.logCurrencySink(info.key + "", cost, LevelInfo.getMaxUnlockableLevel() + "");
                            justUnlocked = true;
                        } else {
                            // Not enough coins: the shop screen is shown and nothing is unlocked
                            // or spent.
                            GameManager.currentView.showScreen(GameManager.currentView.shopScreen, true);
                        }
                    } else {
                        // This card is passed as the ad listener, so onRewardEarned completes the
                        // unlock.
                        Game.showRewardAd("Ability", this, "" + info.key);
                    }
                }
            }
        }
    }

    /**
     * Logs abilityClicked with the ability key and the duration in minutes; any exception is
     * printed and swallowed, so a logging failure does not stop the unlock that follows.
     */
    public final void sendAnalytics(String key) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("abilityName", key);
            dictionaryKeyValue.put("timer", TimeUnit.MILLISECONDS.toMinutes(AbilityManager.abilityDurationMillis) + "");
            AnalyticsManager.logCustomEvent("abilityClicked", dictionaryKeyValue, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spine event and interruption callbacks are not used by the card.
     */
    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    /**
     * Advances the skeleton, then refreshes the looping animation unless the click is playing, so
     * render does not replace a tap's click before its completion callback runs.
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        skeleton.updateFrame();
        if (skeleton.currentAnimation != clickAnimation)
            updateAnimation();
        SpineSkeleton.render(polygonSpriteBatch, this.skeleton.skeleton);

        // The text follows the same priority as updateAnimation; each bone's scale is multiplied
        // by the anchor's scale so the text matches the card's size.
        if (AbilityManager.isAbilityActive(info.key)) {
            Game.whiteFont.drawCenteredScaled(polygonSpriteBatch, "" + AbilityManager.getRemainingTimeText(info.key), infoBone.getWorldX(), infoBone.getWorldY(), infoBone.getScaleX() * anchor.getScaleX());
        } else if (!AbilityManager.isAbilityUnlocked(info.key)) {
            screen.unlockFont.drawCenteredScaled(polygonSpriteBatch, "Unlocks At", text1Bone.getWorldX(), text1Bone.getWorldY(), text1Bone.getScaleX() * anchor.getScaleX());
            screen.unlockFont.drawCenteredScaled(polygonSpriteBatch, "Level " + info.getUnlockLevel(), text2Bone.getWorldX(), text2Bone.getWorldY(), text2Bone.getScaleX() * anchor.getScaleX());
        } else {
            // The coin cost is drawn 5 units left of infoBone while no try is offered, or while an
            // unconfirmed try is offered and the game view has items; ad-based cards show no cost.
            if (isCoins) {
                if (!tryConfirmed && tryActive && screen.gameView.getItems().size() > 0) {
                    Game.whiteFont.drawCenteredScaled(polygonSpriteBatch, "~" + info.getCost(), infoBone.getWorldX() - 5, infoBone.getWorldY(), infoBone.getScaleX() * anchor.getScaleX());
                } else if (!tryActive){
                    Game.whiteFont.drawCenteredScaled(polygonSpriteBatch, "~" + info.getCost(), infoBone.getWorldX() - 5, infoBone.getWorldY(), infoBone.getScaleX() * anchor.getScaleX());
                }
            }
        }
    }

    /**
     * Hit-tests only the box named boundingbox and ignores taps while the click animation plays. A
     * tap on a card offering the try claims the shared free try for this card, and is refused once
     * the try has been used. It returns true when the tap started a click, which stops the screen
     * from treating it as a close tap.
     */
    public boolean handleTouch(int x, int y) {
        String boundingBoxName = collision.getCollidedBoxName(x, y);
        if (boundingBoxName.equals("boundingbox")) {
            if (skeleton.currentAnimation != clickAnimation) {
                if (tryActive) {
                    if (tryUsed) {
                        return false;
                    } else {
                        tryUsed = true;
                        tryConfirmed = true;
                    }
                }
                skeleton.setAnimation(clickAnimation, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a pending unlock from whichever path set justUnlocked by clearing tryConfirmed and
     * equipping the ability. It then copies the anchor's scale to the root bone and the anchor's
     * world position to the skeleton, and refreshes collision so the touch boxes follow the card.
     */
    public void update() {
        if (justUnlocked) {
            tryConfirmed = false;
            justUnlocked = false;
            AbilityManager.equipAbility(info.key);
        }

        this.skeleton.skeleton.getRootBone().setScale(anchor.getScaleX(), anchor.getScaleY());

        this.skeleton.skeleton.setPosition(anchor.getWorldX(), anchor.getWorldY());

        collision.update();
    }

    /**
     * The null checks let this run more than once.
     */
    public void deallocate() {
        if (skeleton != null) skeleton.deallocate();
        skeleton = null;
        if (collision != null) collision.deallocate();
        collision = null;
    }

    /**
     * Default look for an unlocked ability that is not being tried: coin cards reuse the try
     * animation with the text attachment cleared, and ad cards play the unlocked animation. Either
     * way the try offer is withdrawn.
     */
    public final void playDefault() {
        if (isCoins) {
            if (skeleton.currentAnimation != tryAnimation) {
                skeleton.setAnimation(tryAnimation, true);
            }
            skeleton.skeleton.setAttachment("text", null);
        } else {
            if (skeleton.currentAnimation != unlockedAnimation) {
                skeleton.setAnimation(unlockedAnimation, true);
            }
        }
        tryActive = false;
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {

    }

    /**
     * Reward callback for the ad started in animationStateCompleteOfSkeleton; it flags the unlock
     * for the next update and shows the confirmation.
     */
    @Override
    public void onRewardEarned() {
        justUnlocked = true;
        PlatformService.showSimpleDialog(1010, "Unlocked", "You Have unlocked " + info.name + " For " + TimeUnit.MILLISECONDS.toMinutes(AbilityManager.abilityDurationMillis) + " mins");
    }
}
