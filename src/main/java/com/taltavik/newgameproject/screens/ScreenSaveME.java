/*
 * Offers the player a revive after death, using a Spine panel and a countdown timer drawn over the
 * dimmed world. A touch on one of the panel's named hit boxes only starts an animation. The revive
 * is paid with coins, paid for through a rewarded ad, or declined when that animation completes in
 * onSkeletonComplete. Reaching the end of the timer also declines. A successful payment, ad reward
 * or purchase calls resumeAllPlayers, which respawns every player, adds a life and closes the
 * screen. Static fields carry the price, the insufficient-funds flag and the attempt counter
 * across instances.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelRangeValue;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenSaveME extends Screen implements AdEventListener, PendingItemListener {
    /**
     * Set to 0 whenever this screen is released or deallocated. insufficientFunds is set when the
     * coin balance is below saveMeCost, freezes the timer in updateFlow, and is cleared by load.
     */
    public static int saveMeAttempts;
    public static boolean insufficientFunds;

    /**
     * These are hashes of Spine animation names, compared against the ids the skeleton reports.
     * Names prefixed "_" belong to non-rewarded mode, and names prefixed "ad_" are used when the
     * current level has a generated bundle.
     */
    public static final int IDLE_ANIM = PlatformService.hashString("idle");
    public static final int IDLE01_ANIM = PlatformService.hashString("idle01");
    public static final int FRUITS_ANIM = PlatformService.hashString("fruits");
    public static final int VIDEO_ANIM = PlatformService.hashString("video");
    public static final int SAVE_ME_IDLE_ANIM = PlatformService.hashString("saveMeIdle");
    public static final int BACK_PRESS_ANIM = PlatformService.hashString("backPress");
    public static final int BACK_PRESS_ANIM_ALT = PlatformService.hashString("_backPress");
    public static final int FRUITS_ANIM_ALT = PlatformService.hashString("_fruits");
    public static final int IDLE_ANIM_ALT = PlatformService.hashString("_idle");
    public static final int IDLE01_ANIM_ALT = PlatformService.hashString("_idle01");

    public static final int AD_BACK_PRESS_ANIM = PlatformService.hashString("ad_backPress");
    public static final int AD_FRUITS_ANIM = PlatformService.hashString("ad_fruits");
    public static final int AD_IDLE_ANIM = PlatformService.hashString("ad_idle");
    public static final int AD_IDLE01_ANIM = PlatformService.hashString("ad_idle01");


    /**
     * render compares freeCost only against 0, showing "FREE" when it is 0. saveMeCost is both the
     * displayed price and the amount spent from currency 1.
     */
    public static int freeCost = 8;
    public static int saveMeCost = 100;
    public Bone textBone;
    /**
     * True unless the build is a debug build or ads are blocked. It chooses between the plain and
     * "_" animation sets and changes which animations hide the price text.
     */
    public boolean isRewardedMode;
    public ColorRGBA overlayColor = new ColorRGBA(ColorRGBA.HIGHLIGHT);
    public boolean isDisposing = false;


    public SkeletonResources saveMeResources = new SkeletonResources("Images/GUI/SaveMe", 1.0f);
    public SkeletonResources timerResources = new SkeletonResources("Images/GUI/saveMeTimer", 1.0f);
    public CollisionSpine collisionSpine;
    public SpineSkeleton saveMeSkeleton;
    public SpineSkeleton timerSkeleton;
    public Bone coinBone;
    public Slot candySlot;
    public boolean backPressed;

    public ScreenSaveME(int id, GameView gameView) {
        super(id, gameView);
        saveMeSkeleton = new SpineSkeleton(this, saveMeResources);
        timerSkeleton = new SpineSkeleton(this, timerResources);
        // The hit boxes are read from the panel skeleton, so touches are tested against the
        // panel's current pose.
        collisionSpine = new CollisionSpine(saveMeSkeleton.skeleton);

        saveMeSkeleton.setAnimation(SAVE_ME_IDLE_ANIM, 1);
        // Skeleton positions are set from GameManager.virtualWidth and virtualHeight, which this code
        // uses as screen width and height: main panel at the centre, timer near the top.
        saveMeSkeleton.skeleton.setPosition(GameManager.virtualWidth / 2, GameManager.virtualHeight / 2);
        timerSkeleton.skeleton.setPosition(GameManager.virtualWidth / 2, GameManager.virtualHeight * 0.1f);

        timerSkeleton.setAnimationByName("timer", 1);

        // The coin bone places the wallet text. The text bone ("bone3") is looked up in load.
        coinBone = saveMeSkeleton.skeleton.findBone("coin");
        candySlot = saveMeSkeleton.skeleton.findSlot("candy");
    }

    public static void doNothing() {

    }

    /**
     * For each player, the skeleton is returned to its setup pose before respawn and refresh, then
     * one life is added and the screen closes. Ad rewards, purchases and coin payments all arrive
     * here.
     */
    public static void resumeAllPlayers() {
        InputToGameMapper.setRemapMode(false);

        Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while (iterator.hasNext()) {
            Player player = (Player) iterator.next();
            player.revived = true;
            player.animation.spineSkeleton.skeleton.setToSetupPose();
            player.respawn();
            player.animation.refresh();
        }

        PlayerProfile.addLives(1);
        ViewGameplay.switchScreen(null);
    }

    /**
     * Does the same revive as resumeAllPlayers but leaves this screen open.
     */
    public static void resumePlayersOnly() {
        InputToGameMapper.setRemapMode(false);

        Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while (iterator.hasNext()) {
            Player player = (Player) iterator.next();
            player.revived = true;
            player.animation.spineSkeleton.skeleton.setToSetupPose();
            player.respawn();
            player.animation.refresh();
        }

        PlayerProfile.addLives(1);
    }

    public static void setSaveMeCost(int cost) {
        saveMeCost = cost;
    }

    @Override
    public void onCloudMessage(String message) {

    }

    @Override
    public void onCommand(int id, int type, String[] arguments) {

    }

    public void sendImpressionAnalytics() {
        // The level is added only when a current level exists. Any exception is logged and
        // swallowed, so a failed analytics call does not stop load.
        try {
            DictionaryKeyValue<String, String> keyValueHashMap = new DictionaryKeyValue<>();
            if (LevelInfo.getCurrentLevel() != null) {
                keyValueHashMap.put("level", "" + LevelInfo.getCurrentLevel().getIndex());
            }
            keyValueHashMap.put("checksum", LevelInfo.getBundleName());
            keyValueHashMap.put("modeName", ViewGameplay.playerQuery.getPlayer().getModeName());

            AnalyticsManager.logEvent("saveMe_impression", keyValueHashMap, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onPurchased(String itemName) {
        resumeAllPlayers();
    }

    public final void showSaveMeAd() {
        // The outcome comes back through the listener methods of this screen, and onRewardEarned
        // performs the revive.
        Game.showRewardAd("saveMeAd", this, "SaveMe");
    }

    @Override
    public void onRewardEarned() {
        // The reward first calls Game.removeAds(false), then revives.
        Game.removeAds(false);
        resumeAllPlayers();
    }

    public final void trySpendForSaveMe() {
        // For example, with saveMeCost 100, a balance of 120 is charged 100 and the players are
        // revived, and the spend is logged with the level index. A balance of 80 instead sets
        // insufficientFunds and opens the shop, which also stops the timer.
        if (PlayerWallet.getBalance(1) >= saveMeCost) {
            PlayerWallet.spend(saveMeCost, 1);

            resumeAllPlayers();
            ScoreManager.logCurrencySink("saveMe", saveMeCost, "" + LevelInfo.getCurrentLevel().getIndex());
        } else {
            insufficientFunds = true;
            gameView.openShop("SaveMe", true);
        }
    }

    @Override
    public void releaseResources() {


        // The counter is cleared before the re-entry check, so even a nested call resets it.
        saveMeAttempts = 0;

        if (isDisposing) {
            return;
        }
        isDisposing = true;

        saveMeAttempts = 0;

        // Each resource is disposed only if it is still present, then set to null, so a second
        // full release does nothing further.
        if (saveMeResources != null) {
            saveMeResources.dispose();
        }
        saveMeResources = null;
        if (timerResources != null) {
            timerResources.dispose();
        }
        timerResources = null;
        if (collisionSpine != null) {
            collisionSpine.deallocate();
        }
        collisionSpine = null;
        if (saveMeSkeleton != null) {
            saveMeSkeleton.dispose();
        }
        saveMeSkeleton = null;
        if (timerSkeleton != null) {
            timerSkeleton.dispose();
        }
        timerSkeleton = null;

        textBone = null;

        if (overlayColor != null) {
            overlayColor.dispose();
        }
        overlayColor = null;

        super.releaseResources();

        isDisposing = false;
    }

    @Override
    public void deallocate() {
        saveMeAttempts = 0;
        Deallocator.release(this, null, false);
    }

    @Override
    public void onSkeletonComplete(int animationId) {
        // The timer animation was started with setAnimationByName, so its name is hashed here.
        // When it finishes, input is disabled and the game is told the revive was declined.
        if (animationId == PlatformService.hashString("timer")) {
            buttonSelector.disable();
            ViewGameplay.getInstance().onSaveMeDeclined();
        } else if (animationId == IDLE01_ANIM) {
            saveMeSkeleton.setAnimation(IDLE_ANIM, -1);
        } else if (animationId == IDLE01_ANIM_ALT) {
            saveMeSkeleton.setAnimation(IDLE_ANIM_ALT, -1);
        } else if (animationId == AD_IDLE01_ANIM) {
            saveMeSkeleton.setAnimation(AD_IDLE_ANIM, 1);
        } else if (animationId == FRUITS_ANIM || animationId == FRUITS_ANIM_ALT) {
            trySpendForSaveMe();
            if (isRewardedMode) {
                saveMeSkeleton.setAnimation(IDLE01_ANIM, 1);
            } else {
                saveMeSkeleton.setAnimation(IDLE01_ANIM_ALT, 1);
            }
        } else if (animationId == AD_FRUITS_ANIM) {
            // Both ad choices request the rewarded ad when their animation ends. The
            // generated-bundle path returns to the ad idle, and the others return to the mode's
            // intro.
            showSaveMeAd();
            saveMeSkeleton.setAnimation(AD_IDLE01_ANIM, 1);
        } else if (animationId == VIDEO_ANIM) {
            showSaveMeAd();
            if (isRewardedMode) {
                saveMeSkeleton.setAnimation(IDLE01_ANIM, 1);
            } else {
                saveMeSkeleton.setAnimation(IDLE01_ANIM_ALT, 1);
            }
        } else if (animationId == BACK_PRESS_ANIM || animationId == BACK_PRESS_ANIM_ALT || animationId == AD_BACK_PRESS_ANIM) {
            // Decline is not sent here. backPressed makes updateFlow send it on the next frame.
            buttonSelector.disable();
            backPressed = true;
        }

    }

    @Override
    public void load() {

        insufficientFunds = false;
        sendImpressionAnalytics();

        InputToGameMapper.setRemapMode(true);
        textBone = saveMeSkeleton.skeleton.findBone("bone3");
        SoundManager.stopAllSounds();
        // Debug builds and blocked ads use the "_" animation set and text rules.
        if (Game.debugBuild || Game.adsBlocked) {
            isRewardedMode = false;
        } else {
            isRewardedMode = true;
        }

        // Restarting the timer here gives each opening a full countdown.
        timerSkeleton.setAnimationByName("timer", 1);

        if (isRewardedMode) {
            saveMeSkeleton.setAnimation(IDLE_ANIM, -1);
        } else {
            saveMeSkeleton.setAnimation(IDLE_ANIM_ALT, -1);
        }

        // Levels with a generated bundle always use the ad idle animation, overriding the mode
        // choice above.
        if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
            saveMeSkeleton.setAnimation(AD_IDLE_ANIM, -1);
        }

        // The skeleton and the hit boxes are updated before the selector reads the boxes, so their
        // positions match the chosen animation on the first frame.
        saveMeSkeleton.update();
        saveMeSkeleton.update();
        collisionSpine.update();
        collisionSpine.update();
        overlayColor = new ColorRGBA(ColorRGBA.HIGHLIGHT);

        // A new selector is built from the current hit boxes on each load.
        buttonSelector = new ButtonSelector();
        buttonSelector.addCollision(collisionSpine, true);

    }

    @Override
    public void reset() {

    }

    @Override
    public void init() {

    }

    @Override
    public void onAnimationStart(int animID) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(animID);
            // Key presses go to the selector, and code 118 also touches the selected button's
            // position, so the focused box is activated through onTouchDown.
            if (animID == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onAnimationEnd(int animID) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(animID);
            if (animID == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (buttonSelector != null) {
            buttonSelector.onSizeChanged(width, height);
        }
    }

    @Override
    public void checkAnimationWait() {
    }

    @Override
    public void renderBackground(PolygonSpriteBatch pbg) {
        PolygonMap.getInstance().paintEntities(pbg);
    }

    @Override
    public void render(PolygonSpriteBatch pbg) {
        // A black overlay with alpha 210 extends 20% past every edge and darkens the entities
        // drawn by renderBackground.
        Bitmap.drawPixelRect(pbg, -GameManager.virtualWidth * 0.2f, -GameManager.virtualHeight * 0.2f, GameManager.virtualWidth * 1.4f, GameManager.virtualHeight * 1.4f, 0, 0, 0, 210);
        SpineSkeleton.render(pbg, saveMeSkeleton.skeleton);
        SpineSkeleton.render(pbg, timerSkeleton.skeleton);
        collisionSpine.paint(pbg, Point.ZERO);
        // In rewarded mode, the price is drawn at the text bone's world position and scale, except
        // during the panel's idle, intro and back-press animations.
        if (isRewardedMode && textBone != null && !(saveMeSkeleton.currentAnimation == SAVE_ME_IDLE_ANIM || saveMeSkeleton.currentAnimation == IDLE01_ANIM || saveMeSkeleton.currentAnimation == BACK_PRESS_ANIM)) {
            String text = "~ " + saveMeCost;
            float x = textBone.getWorldX();
            float y = textBone.getWorldY();
            float scale = textBone.getScaleX();
            Game.whiteFont.drawScaled(pbg, text, x, y, scale);
        } else if (!isRewardedMode && textBone != null) {
            // In non-rewarded mode, the "_" equivalents hide the text. Otherwise "FREE" is shown
            // when freeCost is 0, and the price when it is not.
            if (!(saveMeSkeleton.currentAnimation == SAVE_ME_IDLE_ANIM || saveMeSkeleton.currentAnimation == IDLE01_ANIM_ALT || saveMeSkeleton.currentAnimation == BACK_PRESS_ANIM_ALT)) {
                if (freeCost == 0) {
                    String text = "FREE";
                    float x = textBone.getWorldX();
                    float y = textBone.getWorldY();
                    float scale = textBone.getScaleX();
                    Game.whiteFont.drawScaled(pbg, text, x, y, scale);
                } else {
                    String text = "~ " + saveMeCost;
                    float x = textBone.getWorldX();
                    float y = textBone.getWorldY();
                    float scale = textBone.getScaleX();
                    Game.whiteFont.drawScaled(pbg, text, x, y, scale);
                }
            }
        }

        if (buttonSelector != null) {
            buttonSelector.paint(pbg);
        }
        collisionSpine.paint(pbg, Point.ZERO);
        // The wallet count is drawn at the coin bone at 80% of that bone's scale. When the level
        // has a generated bundle, the bone's scale is set to 0 instead, which hides what is
        // attached to it.
        if (!JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
            String text = "~ " + Utility.formatCount(ScoreManager.getWalletCoins());
            float x = coinBone.getWorldX();
            float y = coinBone.getWorldY();
            float scale = coinBone.getScaleX() * 0.8f;
            Game.whiteFont.drawScaled(pbg, text, x, y, scale);
        } else {
            coinBone.setScale(0 * 0.8f);
        }
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // The name of the hit box under the touch decides the action. Apart from plus_box, which
        // opens the shop at once, each box only starts an animation, and onSkeletonComplete acts
        // when it finishes.
        String hit = collisionSpine.getCollidedBoxName(x, y);
        if (hit.equals("plus_box")) {
            Game.playSplashSound();
            gameView.openShop("SaveMePlus", true);
        }

        if (hit.equals("freeAd")) {
            if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
                saveMeSkeleton.setAnimation(AD_FRUITS_ANIM, 1);
            } else {
                saveMeSkeleton.setAnimation(VIDEO_ANIM, 1);
            }
        } else if (hit.equals("cost")) {

            // The cost box always starts the "_" fruits animation. onSkeletonComplete treats both
            // fruits animations the same way.
            saveMeSkeleton.setAnimation(FRUITS_ANIM_ALT, 1);
        } else if (hit.equals("back")) {
            if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
                saveMeSkeleton.setAnimation(AD_BACK_PRESS_ANIM, 1);
            }else{
                if (isRewardedMode) {
                    saveMeSkeleton.setAnimation(BACK_PRESS_ANIM, 1);
                } else {
                    saveMeSkeleton.setAnimation(BACK_PRESS_ANIM_ALT, 1);
                }
            }
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void updateFlow() {
        // The decline is handled before anything else updates, and the flag is cleared so it is
        // sent only once.
        if (backPressed) {
            ViewGameplay.getInstance().onSaveMeDeclined();
            backPressed = false;
            return;
        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // The countdown is paused while the player lacks funds, so it cannot run out while they
        // are sent to the shop.
        if (!insufficientFunds) {
            timerSkeleton.update();
        }

        saveMeSkeleton.update();
        collisionSpine.update();

        LevelRangeValue levelRangeSaveProgress = Game.saveProgressRange;


    }
}
