/*
 * Plays a door-style screen animation while the player resets, and can show an interstitial ad
 * partway through. updateFlow advances the animation and acts on its state. In state 1 it moves to
 * state 2 and may show an ad. In state 2 it clears the player's reset flag and runs gameplay. In
 * state 3 it clears the flag and closes the screen. load marks the player as resetting and
 * restarts the animation at state 0. releaseResources disposes the animation and deallocates the
 * gameplay view it holds.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageDoor;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;

public class ScreenReset extends Screen {
    /**
     * Set while releaseResources runs, so a nested call made during disposal returns at once
     * instead of disposing twice.
     */
    public boolean isDisposing = false;

    public ScreenAnim animation;
    public ViewGameplay gameplay;

    public ScreenReset(int id, GameView gameView) {
        super(id, gameView);
        // The view must be a ViewGameplay, or this cast throws ClassCastException.
        gameplay = (ViewGameplay) gameView;

        animation = new ScreenAnimImageDoor();

        // init runs here so the animation is already in state 0 and updated before the first
        // frame.
        init();
    }

    @Override
    public void onCloudMessage(String message) {

    }

    @Override
    public void onCommand(int id, int type, String[] arguments) {

    }

    public void playOutAnimation() {
        // Moves the animation to state 2, the state in which updateFlow resumes gameplay.
        animation.setState(2);
    }

    @Override
    public void releaseResources() {

        if (isDisposing) {
            return;
        }
        isDisposing = true;

        if (animation != null) {
            animation.dispose();
        }
        animation = null;

        if (gameplay != null) {
            // Deallocating the gameplay view is part of this screen's release, and the reference
            // is then dropped.
            gameplay.deallocate();
        }
        gameplay = null;

        super.releaseResources();

        // The flag is cleared at the end so a later release can run again.
        isDisposing = false;
    }

    @Override
    public void deallocate() {
        Deallocator.release(this, null, false);
    }

    @Override
    public void onSkeletonEvent(int trackId, float time, String eventName) {

    }

    @Override
    public void onSkeletonComplete(int animationId) {

    }

    @Override
    public void load() {
        // The player's isResetting flag stays true until updateFlow reaches state 2 or 3.
        ViewGameplay.getPlayer().isResetting = true;
        init();
    }

    @Override
    public void reset() {
    }

    @Override
    public void init() {

        // Setting state 0 and updating once puts the animation in its starting frame before it is
        // first painted.
        animation.setState(0);
        animation.update();

    }

    @Override
    public void onAnimationStart(int animID) {
    }

    @Override
    public void onAnimationEnd(int animID) {

    }

    @Override
    public void checkAnimationWait() {
    }

    @Override
    public void renderBackground(PolygonSpriteBatch pbg) {
        // Flushes what is already batched before the world is drawn into the same batch.
        pbg.flush();
        gameplay.drawWorld(pbg);
    }

    @Override
    public void render(PolygonSpriteBatch pbg) {
        animation.paint(pbg);
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    @Override
    public void updateFlow() {
        animation.update();

        // The animation's own update moves it between states, and this switch reacts to the state
        // it reached this frame.
        switch (animation.getState()) {
            case 2:
                ViewGameplay.playerQuery.getPlayer().isResetting = false;
                gameplay.updateGameplay();
                break;
            case 1:
                // The animation moves to state 2 whether or not an ad is shown, so this branch
                // runs once per pass through state 1.
                animation.setState(2);

                // Game.frameLimit equal to 51 is the value this code stores when it shows an ad,
                // and in that case no further ad is tried.
                if (Game.frameLimit == 51) {
                    break;
                }
                // An ad is wanted only when the maximum unlockable level has reached
                // Game.interstitialLevelCap and ads are not disabled. For example, with a cap of
                // 5, a max level of 3 means no ad, and 5 means an ad is tried.
                boolean noNeedForAnAd = LevelInfo.getMaxUnlockableLevel() >= Game.interstitialLevelCap ? false : true;
                if (Game.adsDisabled) {
                    noNeedForAnAd = true;
                }

                // Ads are tried in order: "start", then "middle". Each time one is shown, the
                // other placements are cached for later.
                if (noNeedForAnAd == false && AdManager.isAdAvailable("start")) {
                    Game.frameLimit = 51;

                    AdManager.showAd("start");
                    AdManager.cacheAd("middle");
                    AdManager.cacheAd("end");
                } else if (noNeedForAnAd == false && AdManager.isAdAvailable("middle")) {
                    Game.frameLimit = 51;

                    AdManager.showAd("middle");
                    AdManager.cacheAd("start");
                } else {
                    // With no ad to show, the animation plays out and "start" is cached for the
                    // next reset.
                    playOutAnimation();
                    AdManager.cacheAd("start");
                }
                break;
            case 3:
                ViewGameplay.playerQuery.getPlayer().isResetting = false;
                ViewGameplay.switchScreen(null);
                break;
        }
    }

}
