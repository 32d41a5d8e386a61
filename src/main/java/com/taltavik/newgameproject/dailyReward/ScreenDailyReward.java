/*
 * Runs the daily reward screen: a main skeleton holding nine day panels, plus a reward popup, both
 * driven by Spine animations. load starts the entry animation and scrolls the panel column.
 * onSkeletonComplete then moves through the animations. After entry, on a new day the current
 * panel plays its open animation; otherwise taps may close the screen. When the popup is shown,
 * its claim or double-reward tap finishes in claimRewards, with the doubled claim going through a
 * reward ad and onRewardEarned. updateFlow re-poses both skeletons and their collision boxes every
 * frame.
 */
package com.taltavik.newgameproject.dailyReward;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.concurrent.TimeUnit;

/**
 * Also acts as the listener for the reward ad started from the double-reward button.
 */
public class ScreenDailyReward extends Screen implements AdEventListener {
    /**
     * These hashed ids are compared against currentAnimation and against the ids passed to
     * onSkeletonComplete.
     */
    public static final int entryAnim = PlatformService.hashString("entry");
    public static final int idleAnim = PlatformService.hashString("idle");
    public static final int exitAnim = PlatformService.hashString("exit");
    public static final int closeClickAnim = PlatformService.hashString("closeClick");
    /**
     * The popup animation ids depend on how many rewards the current panel has, so
     * cacheRewardAnimIds fills them in.
     */
    public int rewardEnterAnim;
    public int rewardIdleAnim;
    public int rewardExitAnim;
    public int claimClickAnim;
    public int doubleRewardClickAnim;
    /**
     * Set after the entry animation when no reward is opened; only then can touches close the main
     * screen.
     */
    public boolean entryPending;
    /**
     * Gates the popup's drawing, touch handling and updates, and stops checkAnimationWait from
     * forcing the exit.
     */
    public boolean rewardPopupShown;
    public int rewardMultiplier;
    public SpineSkeleton mainSkeleton;
    public Bone scrollBone;
    public CollisionSpine mainCollision;
    /**
     * The scroll bone's rest Y, read after the first update; load offsets the scroll from this
     * value.
     */
    public float scrollStartY;
    public DailyRewardPanel[] panels;
    /**
     * The panel whose day equals the current day; the last match in the constructor loop wins, and
     * it stays null when none matches.
     */
    public DailyRewardPanel currentPanel;
    public SpineSkeleton popupSkeleton;
    public CollisionSpine popupCollision;
    public Bone[] rewardTextBones;

    public ScreenDailyReward(GameView v) {
        super(428, v);
        this.name = "ScreenDailyReward";

        mainSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/dailyReward/dailyRewardScreen_skeleton", 0.67f));

        mainSkeleton.setAnimation(entryAnim, false);
        scrollBone = mainSkeleton.skeleton.findBone("scroll");
        mainSkeleton.skeleton.setPosition(GameManager.virtualWidth / 2.0f, GameGDX.xOffset);
        mainCollision = new CollisionSpine(mainSkeleton.skeleton);
        // The skeleton is posed once here so the scroll bone's Y is read from the entry setup, not
        // from an unposed skeleton.
        mainSkeleton.update();
        scrollStartY = scrollBone.getY();

        //add panels
        panels = new DailyRewardPanel[9];
        SkeletonResources panel = new SkeletonResources("Images/GUI/dailyReward/dailyRewardPanel_skeleton", 0.67f);
        for (int i = 0; i < panels.length; i++) {
            // The first seven panels always show days 1 to 7 on bones panel1 to panel7.
            if (i < 7) panels[i] = new DailyRewardPanel(this, i + 1, mainSkeleton.skeleton.findBone("panel" + (i + 1)), panel);
            else {
                // Panels 8 and 9 follow the current day: at day 12 they show days 12 and 13.
                int day = DailyRewardManager.getCurrentDay() + (i - 7);
                // Up to day 7 they show days 8 and 9 instead, so no day appears twice.
                if (DailyRewardManager.getCurrentDay() <= 7) day = i + 1;
                panels[i] = new DailyRewardPanel(this, day, mainSkeleton.skeleton.findBone("panel" + (i + 1)), panel);
            }
            // At day 12 this picks panel 8; at day 5 it picks panel 5.
            if (DailyRewardManager.getCurrentDay() == panels[i].day) currentPanel = panels[i];
        }

        // load popup
        SkeletonResources popup = new SkeletonResources("Images/GUI/dailyReward/dailyRewardPop_skeleton", 0.67f);
        popupSkeleton = new SpineSkeleton(this, popup);
        popupCollision = new CollisionSpine(popupSkeleton.skeleton);
        // This must follow the panel loop, because it reads currentPanel's reward count.
        cacheRewardAnimIds();
        //cache reward text bones
        rewardTextBones = new Bone[3];
        // render indexes these bones by the reward's position in the current panel's list.
        for (int i = 0; i < rewardTextBones.length; i++)
            rewardTextBones[i] = popupSkeleton.skeleton.findBone("rewardText" + (i + 1));
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void onRewardEarned() {
        // The ad callback closes the popup and grants the rewards at double value.
        popupSkeleton.setAnimation(rewardExitAnim, false);
        claimRewards(2);
    }

    /**
     * Marks today's reward as given, then pays each reward entry times the multiplier. Coin
     * entries add coins and feed events and currency logging; other entries extend the named
     * ability.
     */
    public final void claimRewards(int rewardMultiplier) {
        this.rewardMultiplier = rewardMultiplier;
        DailyRewardManager.markRewardGiven();
        ArrayList<String> rewards = DailyRewardManager.getCurrentRewards();
        for (int j = 0; j < rewards.size(); j++) {
            String reward = rewards.get(j);
            if (reward.contains("coins")) {
                // "coins-50" with multiplier 2 parses to 50 and pays 100 coins.
                int coins = Integer.parseInt(reward.replace("coins-", "")) * rewardMultiplier;
                PlayerWallet.addCoins(coins, 1);
                GalaxyEventsManager.updateEventsLevel(coins);
                ScoreManager.logCurrencySource("DailyReward_Day_" + DailyRewardManager.getCurrentDay(), coins, "" + LevelInfo.getCurrentLevel());
            } else AbilityManager.extendAbility(reward, rewardMultiplier);
        }
        // Only the doubled claim tells the current panel that the ad was used.
        if (rewardMultiplier == 2) currentPanel.onWatchAdClicked();
        sendClaimAnalytics(rewardMultiplier);
        // When opened from gameplay, the pause screen's ability list is refreshed; any exception
        // from the cast or refresh is ignored.
        try {
            if (gameView instanceof ViewGameplay)
                ((ScreenPause) ViewGameplay.pauseScreen).refreshAbilityList();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCloudMessage(String msg) {

    }

    public final void cacheRewardAnimIds() {
        // With two rewards, the ids come from names such as "reward2_enter" and
        // "reward2_claimClick".
        int size = currentPanel.getRewardCount();
        rewardEnterAnim = PlatformService.hashString("reward" + size + "_enter");
        rewardExitAnim = PlatformService.hashString("reward" + size + "_exit");
        rewardIdleAnim = PlatformService.hashString("reward" + size + "_idle");
        claimClickAnim = PlatformService.hashString("reward" + size + "_claimClick");
        doubleRewardClickAnim = PlatformService.hashString("reward" + size + "_doubleRewardClick");
    }

    @Override
    public void onCommand(int command, int value, String[] commandMS) {

    }

    @Override
    public void onAnimationStart(int anim) {
    }

    @Override
    public void onAnimationEnd(int anim) {
    }

    @Override
    public void checkAnimationWait() {
        // Forces the main skeleton from idle to exit, unless the popup is up or a new-day reward
        // is still pending.
        if (rewardPopupShown) return;
        if (DailyRewardManager.isNewDay()) return;
        if (mainSkeleton.currentAnimation == idleAnim) mainSkeleton.setAnimation(exitAnim, false);
    }

    @Override
    public void renderBackground(PolygonSpriteBatch polyBatch) {
        // In gameplay, the world is drawn behind the modal screen.
        if (gameView instanceof ViewGameplay)
            ((ViewGameplay) gameView).drawWorld(polyBatch);
    }

    @Override
    public void render(PolygonSpriteBatch polyBatch) {
        //render modal view
        if (gameView instanceof ViewLevelSelectDynamic)
            ((ViewLevelSelectDynamic) gameView).drawLevels(polyBatch);
        // A dark overlay 1.4 times the virtual size, starting 20% before the origin, so it reaches
        // past every edge.
        Bitmap.drawPixelRect(polyBatch, -GameManager.virtualWidth * 0.2f, -GameManager.virtualHeight * 0.2f, GameManager.virtualWidth * 1.4f, GameManager.virtualHeight * 1.4f, 0, 0, 0, 100);

        // The current day's panel is skipped here and drawn after the others, so it sits on top.
        for (int i = 0; i < panels.length; i++) {
            if (panels[i].day != DailyRewardManager.getCurrentDay())
                panels[i].render(polyBatch);
        }

        currentPanel.render(polyBatch);
        // The main skeleton is drawn over all panels.
        SpineSkeleton.render(polyBatch, mainSkeleton.skeleton);

        // Debug mode labels each panel bone with its number and lets the manager draw its own
        // state.
        if(Debug.topLevelDebug) {
            for (int a = 0; a < 9; a++) {
                Bone bone = mainSkeleton.skeleton.findBone("panel" + (a + 1));
                Bitmap.drawString(polyBatch, "" + (a + 1), bone.getWorldX(), bone.getWorldY());
            }
            DailyRewardManager.render(polyBatch);
        }

        // The popup is drawn last, over everything, only while it is shown.
        if (rewardPopupShown) {
            SpineSkeleton.render(polyBatch, popupSkeleton.skeleton);
            ArrayList<String> rewards = currentPanel.getRewards();
            for (int i = 0; i < rewards.size(); i++) {
                if (rewards.get(i).contains("coins")) {
                    // A coin reward "coins-50" is drawn as "~50", sized by its text bone's X
                    // scale.
                    Game.whiteFont.drawScaled(polyBatch, "~" + rewards.get(i).replace("coins-", ""), rewardTextBones[i].getWorldX(), rewardTextBones[i].getWorldY(), rewardTextBones[i].getScaleX());
                    // The coin image follows the panel day but is capped at 7, so day 12 uses
                    // coin7.
                    popupSkeleton.skeleton.setAttachment("reward" + (i + 1), "reward/coin" + Math.min(currentPanel.day, 7));
                } else {
                    //render sub reward
                    if(Debug.topLevelDebug)Bitmap.drawTextRgbaScaled(polyBatch, "" + rewards.get(i), rewardTextBones[i].getWorldX() - 100, rewardTextBones[i].getWorldY() - 50, ColorRGBA.textColor, 0.6f);
                    // Ability rewards show their duration in minutes: 300000 ms is drawn as "^5m".
                    Game.whiteFont.drawScaled(polyBatch, "^" + TimeUnit.MILLISECONDS.toMinutes(AbilityManager.abilityDurationMillis) + "m", rewardTextBones[i].getWorldX(), rewardTextBones[i].getWorldY(), rewardTextBones[i].getScaleX());
                    popupSkeleton.skeleton.setAttachment("reward" + (i + 1), "reward/" + rewards.get(i));
                }
            }
        }
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // Popup taps are ignored while a click or exit animation is already playing, so one claim
        // cannot start twice.
        if (rewardPopupShown) {
            String name = popupCollision.getCollidedBoxName(x, y);
            if (name.equals("claim_box")) {
                if (popupSkeleton.currentAnimation != claimClickAnim && popupSkeleton.currentAnimation != doubleRewardClickAnim && popupSkeleton.currentAnimation != rewardExitAnim)
                    popupSkeleton.setAnimation(claimClickAnim, false);
            }
            if (name.equals("doubleReward_box")) {
                if (popupSkeleton.currentAnimation != claimClickAnim && popupSkeleton.currentAnimation != doubleRewardClickAnim && popupSkeleton.currentAnimation != rewardExitAnim) {
                    popupSkeleton.setAnimation(doubleRewardClickAnim, false);
                }
            }
        } else if (entryPending) {
            // Close taps on the main screen only count after the entry animation has finished
            // without opening a reward.
            String name = mainCollision.getCollidedBoxName(x, y);
            if (name.equals("close_box")) {
                if (mainSkeleton.currentAnimation != closeClickAnim)
                    mainSkeleton.setAnimation(closeClickAnim, false);
            }
            if (name.equals("") && !DailyRewardManager.isNewDay()) {
                if (mainSkeleton.currentAnimation == idleAnim) mainSkeleton.setAnimation(closeClickAnim, false);
            }
        }
    }

    @Override
    public void onSkeletonComplete(int anim) {
        // The base handler runs before this screen's own animation sequence.
        super.onSkeletonComplete(anim);

        // The close click always continues into the exit animation.
        if (anim == closeClickAnim) mainSkeleton.setAnimation(exitAnim, false);
        if (anim == entryAnim) {
            mainSkeleton.setAnimation(idleAnim, false);
            // On a new day, the current panel opens its reward; otherwise, or with no current
            // panel, the screen waits for a close tap.
            if (currentPanel != null) {
                if (DailyRewardManager.isNewDay())
                    currentPanel.playOpenAnimation();
                else entryPending = true;
            } else entryPending = true;
        } else if (anim == exitAnim) {
            // When exit finishes, this screen is removed from its view.
            gameView.setCurrentScreen(null, false);
        }

        if (anim == rewardEnterAnim) {
            // After the popup enters, it loops its idle animation until a button is tapped.
            popupSkeleton.setAnimation(rewardIdleAnim, true);
            popupSkeleton.update();
            popupSkeleton.update();
        } else if (anim == claimClickAnim) {
            // A plain claim pays once, then plays the popup's exit animation.
            claimRewards(1);
            popupSkeleton.setAnimation(rewardExitAnim, false);
            popupSkeleton.update();
            popupSkeleton.update();
        } else if (anim == doubleRewardClickAnim) {
            // The popup goes back to idle while the ad runs; the reward only comes through
            // onRewardEarned, so without it the player can still claim.
            popupSkeleton.setAnimation(rewardIdleAnim, true);
            Game.showRewardAd("dailyReward", this, "DailyReward_" + DailyRewardManager.getCurrentDay());
            popupSkeleton.update();
            popupSkeleton.update();
        } else if (anim == rewardExitAnim) {
            // When the popup exit finishes, the popup is hidden and the current panel plays its
            // tick animation.
            rewardPopupShown = false;
            if (currentPanel != null)
                currentPanel.playTickAnimation();
            popupSkeleton.update();
            popupSkeleton.update();
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void updateFlow() {
        // Each frame, the skeleton is repositioned and posed before its collision boxes are
        // updated, so hit tests match what is drawn.
        mainSkeleton.skeleton.setPosition(GameManager.virtualWidth / 2.0f, GameGDX.xOffset);
        mainSkeleton.update();
        mainCollision.update();
        for (int i = 0; i < panels.length; i++) {
            panels[i].updateLayout();
        }

        if (rewardPopupShown) {
            // The popup is centred and posed only while it is shown.
            popupSkeleton.skeleton.setPosition(GameManager.virtualWidth / 2.0f, GameManager.virtualHeight / 2.0f);
            popupSkeleton.update();
            popupCollision.update();
        }
    }

    @Override
    public void load() {
        sendImpressionAnalytics();
        mainSkeleton.setAnimation(entryAnim, false);
        // If the top panel plus a 100-unit margin would pass the visible height, the scroll bone
        // is shifted up by the overflow.
        float y = mainSkeleton.skeleton.findBone("panel1").getWorldY() + 100;
        // Example: panel1 at world Y 900 gives 1000; with a visible limit of 960, diff is 40 and
        // the scroll sits 40 below its start.
        if (y > GameManager.virtualHeight - GameGDX.xOffset) {
            float diff = y - (GameManager.virtualHeight - GameGDX.xOffset);
            scrollBone.setY(scrollStartY - diff);
        }
        // From day 7 on, the scroll is reset to 0, overriding the offset above.
        if (DailyRewardManager.getCurrentDay() >= 7) scrollBone.setY(0);

        for (int i = 0; i < panels.length; i++) {
            panels[i].setAnimationState();
        }

        // Posing right away keeps the first frame from drawing stale positions.
        updateFlow();
    }

    @Override
    public void init() {

    }

    @Override
    public void reset() {
        // Back in gameplay, the pause menu's ability list and the player's abilities are rebuilt
        // to reflect extended abilities.
        if (gameView instanceof ViewGameplay) {
            try {
                ((ScreenPause) ViewGameplay.pauseScreen).buildAbilityList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ViewGameplay.getPlayer().updateAbilities();
        }
    }

    public final void sendClaimAnalytics(int rewardMultiplier) {
        try {
            DictionaryKeyValue properties = new DictionaryKeyValue();
            properties.put("dailyRewardDayNum", DailyRewardManager.getCurrentDay());
            properties.put("rewardMultiplier", rewardMultiplier);
            // The list text "[coins-50, shield]" is sent as "coins-50, shield".
            properties.put("reward", DailyRewardManager.getCurrentRewards().toString().replace("[", "").replace("]", ""));

            AnalyticsManager.logCustomEvent("dailyRewardClaimed", properties, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendImpressionAnalytics() {
        try {
            DictionaryKeyValue properties = new DictionaryKeyValue();
            properties.put("dailyRewardDayNum", DailyRewardManager.getCurrentDay());
            // Marked as an automatic popup only when the current view's id is 500.
            properties.put("isAutoPopUp", GameManager.currentView.viewId == 500);

            AnalyticsManager.logCustomEvent("dailyRewardImpression", properties, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void exitScreen() {
        // Rewards are saved before exit; when the exit animation completes, onSkeletonComplete
        // closes the screen.
        DailyRewardManager.saveGivenRewards();
        mainSkeleton.setAnimation(exitAnim, false);
    }

    public void showRewardPopup() {
        // The enter animation uses the ids set by cacheRewardAnimIds; its completion switches the
        // popup to idle.
        rewardPopupShown = true;
        popupSkeleton.setAnimation(rewardEnterAnim, false);
        popupSkeleton.update();
        popupSkeleton.update();
    }

}
