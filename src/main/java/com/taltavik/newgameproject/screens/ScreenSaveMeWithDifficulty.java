/*
 * A pause overlay that offers two ways to continue play: watching a reward ad or picking the
 * "cost" option, which switches the player to normal difficulty. load plays the entry animation,
 * and onSkeletonComplete chains it into an idle loop. A tap on one of the skeleton's collision
 * boxes starts a click animation, and the end of that animation drives the next step. For the ad
 * path, the ad is shown and onRewardEarned later starts the exit animation. For the cost path, the
 * exit animation starts at once. When the exit animation completes, resumeGameplay revives every
 * player and closes the overlay. The watchingAd flag is shared between the touch handler and the
 * ad callbacks.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.events.ScreenDifficultySelection;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenSaveMeWithDifficulty extends Screen implements AdEventListener {

    /**
     * Animation IDs are hashes of the skeleton's animation names. They are compared with the ID
     * passed to onSkeletonComplete and with skeleton.currentAnimation.
     */
    public static final int entryAnimation = PlatformService.hashString("entry");
    public static final int exitAnimation = PlatformService.hashString("exit");
    public static final int idleAnimation = PlatformService.hashString("idle");
    public static final int coinClickAnimation = PlatformService.hashString("coin_Click");
    public static final int watchAdClickAnimation = PlatformService.hashString("watchAd_click");

    public SpineSkeleton skeleton;
    public CollisionSpine collisionSpine ;
    /**
     * Set when the reward ad is requested and cleared by load, onResume or onHide. While it is
     * true, taps on the "freeAd" box are ignored.
     */
    public boolean watchingAd;

    /**
     * Static accessors used by the anonymous Runnable in onRewardEarned to reach this instance's
     * skeleton and the exit animation ID.
     */
    public static SpineSkeleton getSkeleton(ScreenSaveMeWithDifficulty screen) {
        return screen.skeleton;
    }

    public static int getExitAnimation() {
        return exitAnimation;
    }

    @Override
    public void onCloudMessage(String message) {

    }

    @Override
    public void onCommand(int playerNum, int commandID, String[] commandValue) {

    }

    /**
     * Logs the level index (left out when no level is loaded), the bundle name as "checksum" and
     * the given action. Any exception is caught and only logged, so a failure in analytics never
     * interrupts the screen.
     */
    public void sendClickEvent(String action) {
        try {
            DictionaryKeyValue<String, String> analyticsParameters = new DictionaryKeyValue<String, String>();
            if(LevelInfo.getCurrentLevel() != null){
                analyticsParameters.put("level", LevelInfo.getCurrentLevel().getIndex() + "");
            }
            analyticsParameters.put("checksum", LevelInfo.getBundleName());
            analyticsParameters.put("action", action);

            AnalyticsManager.logEvent("saveMeWithDifficulty_clicked", analyticsParameters, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Uses the same parameters as sendClickEvent, except that it sends the current player's mode
     * name instead of an action. It is called once from each load.
     */
    public void sendImpressionEvent() {
        try {
            DictionaryKeyValue<String, String> analyticsParameters = new DictionaryKeyValue<String, String>();
            if(LevelInfo.getCurrentLevel() != null){
                analyticsParameters.put("level", LevelInfo.getCurrentLevel().getIndex() + "");
            }
            analyticsParameters.put("checksum", LevelInfo.getBundleName());
            analyticsParameters.put("modeName", ViewGameplay.playerQuery.getPlayer().getModeName());
            AnalyticsManager.logEvent("saveMeWithDifficulty_impression", analyticsParameters, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Both continue paths reach this method only through the exit animation's completion. Each
     * player is flagged revived and its skeleton is reset to the setup pose before respawn, so no
     * pose from the previous animation is kept. It is then updated once. One life is added and
     * switchScreen(null) closes this overlay.
     */
    public final void resumeGameplay() {
        InputToGameMapper.setRemapMode(false);

        Iterator<Player> players = ViewGameplay.playerQuery.getPlayers().iterator();
        while(players.hasNext()){
            Player player = players.next();
            player.revived = true;
            player.animation.spineSkeleton.skeleton.setToSetupPose();

            player.respawn();
            player.animation.update();
        }
        PlayerProfile.addLives(1);
        ViewGameplay.switchScreen(null);
    }

    /**
     * Chains animations: entry to idle, ad click to the ad plus idle, coin click to exit plus
     * normal difficulty, and exit to resumed gameplay.
     */
    @Override
    public void onSkeletonComplete(int animID) {
        super.onSkeletonComplete(animID);
        if (animID == entryAnimation) {
            skeleton.setAnimation(idleAnimation,true);
        } else if (animID == watchAdClickAnimation) {
            // Set before the ad is shown, so a second "freeAd" tap while the ad is up does
            // nothing.
            watchingAd = true;
            Game.showRewardAd("saveMeWithDifficulty", this, "SaveMeWithDifficulty");
            // Goes back to idle behind the ad. Exit only starts from onRewardEarned, so an ad
            // closed without a reward leaves the screen waiting for another choice.
            skeleton.setAnimation(idleAnimation,true);
        } else if (animID == coinClickAnimation) {//Normal Mode
            skeleton.setAnimation(exitAnimation,false);
            // Sets normal difficulty here, on animation completion, not on the tap. The HUD
            // skeleton is then refreshed to match.
            ViewGameplay.getPlayer().setDifficulty(ScreenDifficultySelection.difficultyValues.normal);
            HUDManager.refreshSkeletonAnim();
        } else if (animID == exitAnimation) {
            resumeGameplay();
        }
    }

    @Override
    public void onResume() {
        watchingAd = false;
    }

    @Override
    public void onHide() {
        watchingAd = false;
    }

    @Override
    public void onRewardEarned() {
        //play the exit animation on the application thread
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                getSkeleton(ScreenSaveMeWithDifficulty.this).setAnimation(getExitAnimation(), false);
            }
        });
    }

    @Override
    public void init() {

    }

    @Override
    public void load() {
        watchingAd = false;
        MusicManager.queuePause();
        sendImpressionEvent();
        // The entry animation is not looped. Its completion switches to the looping idle animation
        // in onSkeletonComplete.
        skeleton.setAnimation(entryAnimation,false);
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void reset() {
        // Music is faded out on leaving only when it is enabled. load queued a pause when the
        // screen opened.
        if (PlayerProfile.isMusicOn()) {
            MusicManager.queueFadeOut();
        }
    }

    @Override
    public void onAnimationStart(int animID) {

    }
    @Override
    public void onAnimationEnd(int animID) {

    }

    /**
     * Casts gameView to ViewGameplay, so this screen must be shown from a gameplay view.
     */
    @Override
    public void renderBackground(PolygonSpriteBatch g) {
        ((ViewGameplay) gameView).drawWorld(g);
    }

    /**
     * The dim rectangle reaches 20% past each edge of the virtual screen. It starts at -0.2 times
     * the size and spans 1.4 times. For example, a virtual width of 1280 covers x from -256 to
     * 1536. The world is drawn first in renderBackground, then this rectangle, then the skeleton
     * on top.
     */
    @Override
    public void render(PolygonSpriteBatch g) {
        //cover previous screen
        Bitmap.drawPixelRect(g, -GameManager.virtualWidth *0.2f, -GameManager.virtualHeight *0.2f, GameManager.virtualWidth *1.4f, GameManager.virtualHeight *1.4f,
                0, 0, 0, 100);
        SpineSkeleton.drawSkeleton(g, skeleton.skeleton);

    }

    @Override
    public void onTouchDragged(int x, int y, int pointerId) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointerId) {
        // Hit-tests the touch against the skeleton's named collision boxes, which updateFlow keeps
        // in step with the current animation frame.
        String slot = collisionSpine.getCollidedBoxName(x, y);
        if (slot.equals("freeAd") && !watchingAd) {
            // Skips the tap if the click animation is already playing. This keeps repeated taps
            // from restarting it and logging extra analytics events.
            if (skeleton.currentAnimation != watchAdClickAnimation) {
                sendClickEvent("continueChallengeMode");
                skeleton.setAnimation(watchAdClickAnimation, false);
            }
        } else if (slot.equals("cost")) {
            if (skeleton.currentAnimation != coinClickAnimation) {
                sendClickEvent("continueNormalMode");
                HUDManager.logDifficultyToggle(ScreenDifficultySelection.difficultyValues.normal);
                skeleton.setAnimation(coinClickAnimation, false);
            }
        }
    }

    @Override
    public void onTouchUp(int x, int y, int pointerId) {

    }

    @Override
    public void checkAnimationWait(){

    }

    @Override
    public void updateFlow() {
        // The skeleton is advanced before the collision boxes, so hit tests use this frame's pose.
        skeleton.update();
        collisionSpine.update();

    }

    @Override
    public void deallocate() {
    }

    protected ScreenSaveMeWithDifficulty() {
        super(0, null);
    }

}
