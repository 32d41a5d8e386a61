/*
 * Keeps the finished gameplay scene on screen for a short wait, then fades it to black and moves
 * on to the next view. load starts a Timer built with 2.0f, and each updateFlow calls updateFade.
 * When the timer ticks, updateFade starts the fade and raises the alpha of a full-screen black
 * rectangle drawn by render. Once that rectangle is opaque, it marks the current level completed
 * and switches to view 506. renderBackground keeps painting the polygon map entities under the
 * overlay.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenFadeOut extends Screen {
    public ViewGameplay gameplayView;
    public boolean disposing4;
    public Timer fadeTimer;
    /**
     * Opacity of the black overlay, from 0 to 255; set back to 0 when the timer ticks.
     */
    public int alpha;

    public boolean fadeStarted;

    @Override
    public void onCloudMessage(String message) {

    }

    @Override
    public void onCommand(int firstarg, int secondArg, String[] args) {

    }

    protected ScreenFadeOut() {
        super(0, null);
    }

    /**
     * Alpha is checked before it is raised, so the fully black frame is drawn once before the
     * level change. From 0, steps of 2 reach 254 after 127 updates; the 128th gives 256, which is
     * clamped to 255, and the 129th triggers completion.
     */
    public final void updateFade() {
        if (fadeTimer.tick()) {
            fadeTimer.stop();
            fadeStarted = true;
            alpha = 0;
        } else if (fadeStarted) {
            if (alpha == 255) {
                LevelInfo.getCurrentLevel().setCompleted(true);
                LevelInfo.setLoadMode(1);
                LevelInfo.prepareLoad();
                Game.changeView(506);
                return;
            }

            alpha += 2;
            if (alpha > 255)
                alpha = 255;
        }
    }

    @Override
    public void releaseResources() {
        // Guards against re-entry while releasing; the flag is cleared at the end so a later
        // release runs again.
        if (disposing4)
            return;
        disposing4 = true;

        if (gameplayView != null)
            gameplayView.deallocate();
        gameplayView = null;
        if (fadeTimer != null)
            fadeTimer.clearFinished();
        fadeTimer = null;

        super.releaseResources();

        disposing4 = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onSkeletonComplete(int trackTime) {

    }

    @Override
    public void load() {
        fadeTimer = null;
        fadeStarted = false;
        // A new timer on each load restarts the wait when the screen is shown again.
        fadeTimer = new Timer(2.0f);
        fadeTimer.startIfSet();
    }

    @Override
    public void reset() {

    }

    @Override
    public void init() {

    }

    @Override
    public void onAnimationStart(int id) {

    }

    @Override
    public void onAnimationEnd(int id) {

    }

    @Override
    public void checkAnimationWait() {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paintEntities(polygonSpriteBatch);
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (fadeStarted)
            Bitmap.drawPixelRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }

    @Override
    public void updateFlow() {
        updateFade();
    }
}
