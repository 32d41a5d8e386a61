/*
 * Acts as a modal overlay that pauses game audio, switches input into remap mode, and drives a
 * ButtonSelector over a full-screen image drawn on top of the world. load enters this state, and
 * cleanupAndExit undoes it: it leaves remap mode, closes the screen, resets controllers and
 * resumes audio. Key presses and releases reach the selector through onAnimationStart and
 * onAnimationEnd.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputToGameMapper;

public class ScreenQuickshopSteam extends Screen {

    /**
     * Calls the base constructor with id 0 and no view.
     */
    protected ScreenQuickshopSteam() {
        super(0, null);
    }

    /**
     * This is static, so other code can close the overlay and restore input and audio without
     * holding an instance. It is the counterpart of load, which pauses exactly the music and
     * sounds resumed here.
     */
    public static void cleanupAndExit()
    {
        InputToGameMapper.setRemapMode(false);
        ViewGameplay.switchScreen(null);
        ControllerManager.reset();

        SoundManager.resumeAllSounds();
        MusicManager.resumeMusic();
    }

    @Override
    public void onCloudMessage(String message) {

    }

    @Override
    public void onCommand(int id, int type, String[] arguments) {

    }

    @Override
    public void deallocate() {
        // Hands this screen to Deallocator with no extra data.
        Deallocator.release(this, null, false);
    }

    @Override
    public void onSkeletonComplete(int animationId) {

    }

    @Override
    public void load() {
        InputToGameMapper.setRemapMode(true);

        //pause sounds
        MusicManager.pauseMusic();
        SoundManager.pauseAllSounds();

        // buttonSelector is inherited from Screen. Every use of it in this class checks it for
        // null, so input, resize and update calls made before load are ignored.
        buttonSelector = new ButtonSelector();
    }

    @Override
    public void reset() {
        InputToGameMapper.setRemapMode(false);
        cleanupAndExit();

    }

    @Override
    public void init() {
    }

    @Override
    public void onAnimationStart(int animID) {
        // Each key press is forwarded to the selector. Code 118 is also turned into a touch down
        // at the selected button's position, so a key can activate the focused button.
        if (buttonSelector != null) {
            buttonSelector.keyPressed(animID);
            if (animID == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onAnimationEnd(int animID) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(animID);
            // This mirrors onAnimationStart: releasing code 118 sends a touch up at the selected
            // button.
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
        ViewGameplay.getInstance().drawWorld(pbg);
    }

    @Override
    public void render(PolygonSpriteBatch pbg) {
        // A cached bitmap is stretched across the whole virtual screen, over the world drawn by
        // renderBackground and under the selector.
        Bitmap.drawStretched(pbg, BitmapCacher.cachedBitmap38, 0f, 0f, 0f, 0f, 0f, GameManager.virtualWidth, GameManager.virtualHeight);

        if (buttonSelector != null) {
            buttonSelector.paint(pbg);
        }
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
        if (buttonSelector != null) {
            buttonSelector.update();
        }
    }

}
