/*
 * Runs the end-of-mission results screen: a clear animation, a dark overlay, a results panel that
 * slides in, and per-row counters that count up one after another. The update loop is a state
 * machine driven by the int field state: 0 plays the skeleton, 1 fades the overlay in, 3 slides
 * the panel to the centre, 6 animates the stats and shows the continue button, 4 slides the panel
 * off to the right, and 2 fades the overlay out. load must run before onShow, which resets
 * positions, credits the mission rewards and builds the button selector. Releasing the continue
 * button arms exitTimer, and when that timer fires the update loop hands control back through
 * ScreenLevelClear.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.io.IOException;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenSideMissionLevelCompleteBoss extends Screen {
    /**
     * Overlay alpha that state 1 fades toward; onShow lowers it to 190 so the scene stays partly
     * visible behind the panel.
     */
    public static int fadeTarget = 255;
    public static float panelX;
    public static float listX;
    public static Bitmap cachedBitmap;
    /**
     * Set once when the class loads and refreshed by onShow; centerY is not refreshed.
     */
    public static float centerX = GameManager.screenWidth / 2;
    public static float centerY = GameManager.screenHeight / 2;
    public String[] labels;
    public float[] rowY;
    public Timer scoreTickTimer;
    public Timer exitTimer;
    public long soundId;
    public SpineSkeleton skeleton;
    public SkeletonResources skeletonResources;
    public Timer slideTimer;
    public Timer timeoutTimer;
    public Timer soundTimer;
    public GUIObject continueButton;
    public GameFont font;
    public int tickCount;
    public int levelTime;
    public int overlayAlpha;
    public int state;
    public int revealIndex;
    public int accuracy;
    public int deaths;
    public int timeValue;
    public int goldEarned;
    public int cashEarned;
    public boolean disposed;
    public Timer introTimer;

    /**
     * Static, so it clears a bitmap shared by all instances; unload does not call it.
     */
    public static void disposeBitmap() {
        if (cachedBitmap != null) {
            cachedBitmap.dispose();
        }
        cachedBitmap = null;
    }

    @Override
    public void renderPolygons(PolygonSpriteBatch g) {
        PolygonMap.getInstance().paintEntities(g);
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // The clear animation is drawn only in state 0, before the overlay and panel cover the
        // scene.
        if (state == 0) {
            SpineSkeleton.draw(g, skeleton.skeleton);
        }

        // A full-screen black rect whose alpha is animated by the fade states, layered over the
        // skeleton.
        Bitmap.drawPixelRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, overlayAlpha);

        Bitmap.drawBitmap(g, BitmapCacher.missionCompletePanel, panelX - BitmapCacher.missionCompletePanel.getWidth() / 2, centerY - BitmapCacher.missionCompletePanel.getHeight() / 2);
        drawCenteredText(g, LevelInfo.currentLevel.name, panelX, GameManager.screenHeight / 2 - BitmapCacher.missionCompletePanel.getHeight() * 0.42f, font, 1.7f);
        drawCenteredText(g, ("success").toUpperCase(), panelX, GameManager.screenHeight / 2 - BitmapCacher.missionCompletePanel.getHeight() * 0.32f, font, 1.4f);

        for (int i = 0; i < rowY.length; i++) {
            // With gold disabled, labels[4] is never filled, so the last row is skipped here and
            // its null label is never drawn.
            if (Game.goldDisabled && i == rowY.length - 1) {
                continue;
            }
            Bitmap.drawBitmap(g, BitmapCacher.statRowBackground, listX, rowY[i]);
            font.drawScaled(g, labels[i], listX + BitmapCacher.statRowBackground.getWidth() * 0.07f, rowY[i] + BitmapCacher.statRowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 0.7f, 0.7f);
        }
        // Values form a second column half a panel width to the right of the labels, drawn at
        // scale 1.2 and centred vertically on each row.
        float numberX = listX + BitmapCacher.missionCompletePanel.getWidth() * 0.5f;
        font.drawScaled(g, accuracy + " %", numberX, rowY[0] + BitmapCacher.statRowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(g, deaths + "", numberX, rowY[1] + BitmapCacher.statRowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(g, "" + Time.formatClock(timeValue), numberX, rowY[2] + BitmapCacher.statRowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        if (!Game.goldDisabled) {
            // Gold is drawn on row 4 and cash on row 3, matching the reveal order in updateStats,
            // where cash (index 3) counts up before gold (index 4).
            font.drawScaled(g, goldEarned + " " + GameFont.goldSuffix, numberX, rowY[4] + BitmapCacher.statRowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        }
        font.drawScaled(g, cashEarned + "", numberX, rowY[3] + BitmapCacher.statRowBackground.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);

        if (state == 6) {
            continueButton.draw(g);
        }
        // Render button elements
        if (buttonSelector != null && state == 6) {
            buttonSelector.paint(g);
        }
    }

    @Override
    public void onTouchDown(int p, int x, int y) {
        if (continueButton.isInside(x, y)) {
            continueButton.onPressed();
            // The press only plays the click sound; the actual continue action waits for the
            // release.
            SoundManager.playSound(157, false);
        }
    }

    @Override
    public void onTouchUp(int p, int x, int y) {
        if (continueButton.isInside(x, y)) {
            continueButton.onPressed();
            // Arms the delayed exit; update ends the screen once this timer fires. buttonSelector
            // is created in onShow, so that must have run before a release arrives.
            exitTimer.activate();
            ScreenGameOver.onContinue();
            buttonSelector.clearSelection();
        }
    }

    @Override
    public void update() {
        // Update button elements
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // Checked first so that, once the exit fires, the frame returns before collisions, the
        // state machine and the score timer run.
        if (exitTimer.update()) {
            exitTimer.deactivate();
            ScreenLevelClear.setGameStateFlag();
            return;
        }
        CollisionManager.updateCollisions();

        switch (state) {
            case 0:
                // Re-centred every frame in case the screen size changed. State 0 has no exit in
                // this switch; only onActivate moves it to 1.
                skeleton.skeleton.setX(GameManager.screenWidth / 2);
                skeleton.skeleton.setY(GameManager.screenHeight / 2);
                skeleton.update();
                break;
            case 1:
                fadeInOverlay();
                break;
            case 3:
                slideInPanel();
                break;
            case 4:
                updateFadeOut();
                break;
            case 2:
                updateFadeIn();
                break;
            case 6:
                // if timer starts then don't update score
                if (revealIndex == -1) {
                    revealIndex += 1;
                }

                // When the timeout fires, the panel starts sliding off (state 4). States 4 and 2
                // then lead back to 6 with the overlay faded out.
                if (timeoutTimer.update()) {
                    state = 4;
                    SoundManager.playSound(369, false);
                }

                // Counters advance only while the timeout is idle, so they freeze once it has been
                // armed.
                if (!timeoutTimer.isEnabled()) {
                    updateStats();
                }

                break;

        }
        ScoreManager.tickTimer();
    }


    public void drawCenteredText(PolygonSpriteBatch graphics, String text, float centerX, float centerY, GameFont font, float scale) {
        // Shifts left by half the scaled text width and up by half the scaled line height, so
        // (centerX, centerY) is the middle of the text.
        font.drawTinted(text, graphics, centerX - font.measureWidth(text) / 2 * scale, centerY - font.getLineHeight() * scale / 2, 255, 255, 255, 255, scale);
    }

    /**
     * Returns the value to show for stat row index. Rows below revealIndex show their target, rows
     * above show 0, and only the current row counts up. While scoreTickTimer runs, every row keeps
     * its current value, which creates a pause between rows.
     */
    public final int animateCounter(int index, int target, int current) {
        if (scoreTickTimer.isEnabled()) {
            if (scoreTickTimer.update()) {
                scoreTickTimer.deactivate();
            }
            return current;
        }

        if (index == revealIndex) {
            // For example, if lerp returns current + (target − current) × 0.8, a target of 90
            // starting from 0 gives 72, 87, then 90. A target of 0 finishes on the first call.
            int next = (int) Math.ceil(Utility.lerp(current, target, 0.8f));
            if (next >= target) {
                // Only index 6 arms the timeout, and the check also needs state 6 and an idle
                // timer so it is armed once.
                if (index == 6 && !timeoutTimer.isEnabled() && state == 6) {
                    timeoutTimer.activate();
                }
                revealIndex++;
                // Swaps the looping tick sound for the one-shot sound that marks a finished row,
                // then starts the pause before the next row.
                SoundManager.stopSound(367);
                SoundManager.playSound(368, false);
                scoreTickTimer.activate();
                return target;
            } else {
                // Starts the looping tick only if the handle saved earlier is no longer playing,
                // so one loop runs per row instead of one per frame.
                if (!SoundManager.isSoundPlaying(367, soundId)) {
                    soundId = SoundManager.playAndGetHandle(367, true);
                }

            }
            return next;
        } else if (index > revealIndex) {
            return 0;
        }
        return target;
    }

    public final void fadeOverlayTowardTarget() {
        // Moves 3 alpha units per update; going from 0 to 190 takes 64 updates (63 × 3 = 189, then
        // 190).
        overlayAlpha = (int) Utility.moveTowards(overlayAlpha, fadeTarget, 3f);
    }

    public final void fadeInOverlay() {
        fadeOverlayTowardTarget();
        // This exact-equality test needs moveTowards to land exactly on fadeTarget, or state 1
        // never ends.
        if (overlayAlpha == fadeTarget) {
            slideTimer.activate();
            MusicManager.stopMusic();
            state = 3;
            soundTimer.activate();
        }
    }

    public final void updateFadeIn() {
        overlayAlpha = (int) Utility.moveTowards(overlayAlpha, 0, 3f);
        if (overlayAlpha == 0) {
            state = 6;
        }
    }

    public final void slideInPanel() {
        // The slide waits until slideTimer has run once, and soundTimer runs alongside it to
        // trigger the whoosh sound.
        if (!slideTimer.isEnabled()) {
            // listX is taken from panelX before the lerp, so the rows trail the panel by one frame
            // and sit 1.5 row-widths to its left.
            listX = panelX - BitmapCacher.statRowBackground.getWidth() * 1.5f;
            // The panel covers 10% of the remaining distance each update. If lerp is linear, going
            // from 2560 to 640 (a width of 1280) gets within 0.3 after about 84 updates.
            panelX = Utility.lerp(panelX, centerX, 0.1f);

            // The 0.3 tolerance is needed because an eased approach never exactly reaches the
            // target.
            if (Math.abs(panelX - centerX) < 0.3f) {
                continueButton.enabled = true;
                state = 6;
            }
        } else {
            if (slideTimer.update()) {
                slideTimer.deactivate();
            }
        }
        if (soundTimer.update()) {
            soundTimer.deactivate();
            SoundManager.playSound(370, false);
        }
    }

    public final void updateFadeOut() {
        listX = panelX - BitmapCacher.statRowBackground.getWidth() * 1.5f;
        // Eases the panel out to 1.3 screen widths, fully off the right edge, at 8% per update.
        panelX = Utility.lerp(panelX, GameManager.screenWidth * 1.3f, 0.08f);
        if (Math.abs(panelX - GameManager.screenWidth * 1.3f) < 0.3f) {
            state = 2;
        }
    }

    public final void updateStats() {
        tickCount++;
        // All five counters are called every frame with fixed indices; animateCounter decides
        // which one actually moves.
        accuracy = animateCounter(0, ScoreManager.accuracy.getValue(), accuracy);
        deaths = animateCounter(1, ScoreManager.getDeaths(), deaths);
        timeValue = animateCounter(2, levelTime, timeValue);
        if (!Game.goldDisabled) {
            // The mission reward is a non-int value, so it is truncated to int for display.
            goldEarned = animateCounter(4, (int) AreaInfo.levelSelectArea.missionInfo.gold, goldEarned);
        }
        cashEarned = animateCounter(3, (int) AreaInfo.levelSelectArea.missionInfo.cash, cashEarned);
    }

    // Resource management
    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void unload() {
        // Guards against re-entering unload while the super call runs. The flag is cleared at the
        // end, so a later unload runs the full release again.
        if (disposed) return;
        disposed = true;
        // Each resource is released only if present and then nulled, so calling unload after a
        // partial load does not fail.
        if (slideTimer != null) {
            slideTimer.release();
        }
        slideTimer = null;

        if (timeoutTimer != null) {
            timeoutTimer.release();
        }
        timeoutTimer = null;

        if (soundTimer != null) {
            soundTimer.release();
        }
        soundTimer = null;

        if (scoreTickTimer != null) {
            scoreTickTimer.release();
        }
        scoreTickTimer = null;

        if (continueButton != null) {
            continueButton.release();
        }
        continueButton = null;

        if (exitTimer != null) {
            exitTimer.release();
        }
        exitTimer = null;

        if (font != null) {
            font.dispose();
        }
        font = null;

        if (introTimer != null) {
            introTimer.release();
        }
        introTimer = null;

        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        if (skeletonResources != null) {
            skeletonResources.dispose();
        }

        skeletonResources = null;

        super.unload();
        // Lets the next load/unload cycle release resources again.
        disposed = false;

    }

    public void onActivate(int glSurfaceWidth) {
        // Starts the overlay fade, leaving the animation state 0.
        this.state = 1;
    }

    @Override
    public void onShow() {
        InputToGameMapper.setRemapMode(true);
        // Read before the stats animate; timeValue counts up toward this value on row 2.
        levelTime = ScoreManager.getLevelTime();
        SoundManager.stopAllSounds();
        MusicManager.stopMusic();
        continueButton.enabled = false;
        centerX = GameManager.screenWidth / 2;
        // Starts the panel two screen widths to the right, off screen, for the slide-in.
        panelX = GameManager.screenWidth * 2.0f;
        listX = panelX - BitmapCacher.statRowBackground.getWidth() * 1.5f;
        overlayAlpha = 0;
        state = 0;
        fadeTarget = 190;
        skeleton.setAnimation(ScreenLevelClear.missionClearResId, 1);

        // Marks the mission complete and credits both rewards every time onShow runs. The second
        // argument to addCoins is 1 for cash and 0 for gold.
        AreaInfo.levelSelectArea.area.completeMission(AreaInfo.levelSelectArea.missionInfo);
        PlayerWallet.addCoins(AreaInfo.levelSelectArea.missionInfo.cash, 1);
        PlayerWallet.addCoins(AreaInfo.levelSelectArea.missionInfo.gold, 0);

        // Initialize button selector
        buttonSelector = new ButtonSelector();
        buttonSelector.addButton(continueButton);
        buttonSelector.select(continueButton);
    }

    @Override
    public void load() {
        // The position is at 90% of the screen width and height, with normal and pressed bitmaps.
        continueButton = GUIObject.createAnimation(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f),
                new Bitmap[]{BitmapCacher.continueButtonNormal, BitmapCacher.continueButtonPressed});
        try {
            // The font is kept across loads. If loading throws IOException, only the stack trace
            // is printed and font stays null.
            if (font == null) {
                font = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        rowY = new float[5];
        // For example, with a panel 400 high, row 0 sits at screenHeight/2 − 200 + 125. Each later
        // row is 400/8 + 6 = 56 lower, so the five rows span 224 pixels.
        rowY[0] = (GameManager.screenHeight / 2 - BitmapCacher.missionCompletePanel.getHeight() / 2 + (BitmapCacher.missionCompletePanel.getHeight() / 8) * 2.5F);

        if (skeletonResources == null) {
            skeletonResources = new SkeletonResources("Images/GUI/LevelClearScreen/missionClearAnim", 1.0f);
        }
        // A new skeleton is built on every load, but skeletonResources is reused if it is still
        // held.
        skeleton = new SpineSkeleton(this, skeletonResources);

        int verticalSpacing = BitmapCacher.missionCompletePanel.getHeight() / 8;
        for (int i = 1; i < rowY.length; i++) {
            rowY[i] = (rowY[i - 1] + verticalSpacing + 6);
        }

        labels = new String[5];
        labels[0] = "ACCURACY";
        labels[1] = "DEATHS";
        labels[2] = "TIME LAPSED";
        labels[3] = "CASH EARNED";
        if (!Game.goldDisabled) {
            labels[4] = "GOLD EARNED";
        }

        slideTimer = new Timer(1.0f);
        timeoutTimer = new Timer(50000.0f);
        introTimer = new Timer(2.0f);
        exitTimer = new Timer(1.0f);
        scoreTickTimer = new Timer(1.0f);
        soundTimer = new Timer(1.0f);
    }

    // Button handling methods

    @Override
    public void onKeyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            // With key code 118, the selected button is routed through the touch handlers at its
            // own coordinates, so the key behaves like a tap on that button.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    // Releasing the key triggers the same continue path as a touch release.
                    onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerMoved(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.mouseMoved(x, y);
        }
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int command, int src, String[] args) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    protected ScreenSideMissionLevelCompleteBoss() {
        super(0, null);
    }
}
