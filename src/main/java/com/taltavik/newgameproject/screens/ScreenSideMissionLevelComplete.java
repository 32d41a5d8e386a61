/*
 * Shows the end-of-side-mission results as a state machine stepped by update. State 0 plays a
 * skeleton animation until onInteract moves it to 1, where 1 darkens an overlay, 3 slides the
 * stats panel in and 6 counts each stat row up in turn. State 4 slides the panel off to the right
 * and 2 fades the overlay out before returning to 6. Mission rewards go into the wallet on entry,
 * and rendering reads the same state, alpha and panel positions that update changes. Releasing the
 * continue button starts transitionTimer, whose expiry hands control back through
 * ScreenLevelClear.setGameStateFlag.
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
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.io.IOException;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenSideMissionLevelComplete extends Screen {

    /**
     * Held statically and freed only through releaseBackground, never by releaseResources.
     */
    public static Bitmap background;
    /**
     * Opacity that fadeIn moves alpha toward; onEnter sets it back to 190 on every entry.
     */
    public static int alphaTarget = 190;

    /**
     * All are created in loadResources, and only transitionTimer's expiry leaves the screen.
     */
    public Timer slideTimer, missionTimer, sfxTimer, countTimer, transitionTimer, delayTimer;
    /**
     * Horizontal centre of the panel and left edge of the stat rows; they are static, so every
     * instance shares them and onEnter must reset them.
     */
    public static float panelX, buttonX;
    /**
     * Computed once at class load from the screen size; onEnter recomputes centerX but centerY is
     * never recomputed.
     */
    public static float centerX = GameManager.screenWidth / 2, centerY = GameManager.screenHeight / 2;
    /**
     * state picks the update and render branch, alpha is the current overlay opacity, and waves
     * through goldEarned are the values as counted so far.
     */
    public int state, waves, accuracy, enemiesKilled, deaths, cashEarned, alpha, goldEarned;
    public SpineSkeleton skeleton;
    public SkeletonResources skeletonResources;
    /**
     * Row captions indexed like rowY; entry 5 stays null when gold is disabled.
     */
    public String labels[];
    public float rowY[];

    /**
     * Row currently counting up; rows below it show their final value and rows above it show 0.
     */
    public int countIndex;
    /**
     * Handle of the looping tick sound, checked before starting another so only one plays.
     */
    public long soundHandle;
    public int tickCount;
    public GUIObject continueButton;
    public GameFont font;
    /**
     * Makes a call to releaseResources that starts while another is running return at once.
     */
    public boolean isReleased;

    protected ScreenSideMissionLevelComplete() {
        super(0, null);
    }

    @Override
    public void loadResources() {

        continueButton = GUIObject.createAnimation(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{BitmapCacher.continueButtonNormal, BitmapCacher.continueButtonPressed});

        try {
            // Keeps a font from an earlier load; releaseResources sets it to null so the next load
            // builds a new one.
            if (font == null)
                font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        rowY = new float[6];
        // Rows start three and a half row heights below the panel top and sit rowHeight plus 7
        // apart. For a 440-pixel panel on a 720-pixel screen, rowHeight is 40 and the rows start
        // at 280, 327, 374 and so on.
        float rowHeight = BitmapCacher.missionPanel.getHeight() / 11;
        rowY[0] = GameManager.screenHeight / 2 - BitmapCacher.missionPanel.getHeight() / 2 + 3.5f * rowHeight;
        for (int i = 1; i < rowY.length; i++)
            rowY[i] = rowY[i - 1] + rowHeight + 7;

        if (skeletonResources == null)
            skeletonResources = new SkeletonResources("Images/GUI/LevelClearScreen/missionClearAnim", 1);
        skeleton = new SpineSkeleton(this, skeletonResources);
        labels = new String[6];
        labels[0] = "NO. OF WAVES";
        labels[1] = "ACCURACY";
        labels[2] = "ENEMIES KILLED";
        labels[3] = "DEATHS";
        labels[4] = "CASH EARNED";
        // When gold is disabled, renderScene skips row 5, so this null label is never drawn.
        if (!Game.goldDisabled)
            labels[5] = "GOLD EARNED";


        // Rebuilt on every load because releaseResources sets each timer to null.
        slideTimer = new Timer(1);
        missionTimer = new Timer(50000);
        delayTimer = new Timer(2);
        sfxTimer = new Timer(1);
        countTimer = new Timer(1);
        transitionTimer = new Timer(1);
    }

    @Override
    public void releaseResources(){
        // The flag is cleared again at the end, so each later call does a full release.
        if(isReleased) return;
        isReleased = true;

        if(slideTimer != null){
            slideTimer.releaseResources();
        }
        slideTimer = null;

        if(missionTimer != null){
            missionTimer.releaseResources();
        }
        missionTimer = null;

        if(sfxTimer != null){
            sfxTimer.releaseResources();
        }
        sfxTimer = null;

        if(countTimer != null){
            countTimer.releaseResources();
        }
        countTimer = null;

        if(continueButton != null){
            continueButton.deallocate();
        }
        continueButton = null;

        if(transitionTimer != null){
            transitionTimer.releaseResources();
        }
        transitionTimer = null;

        if(font != null){
            font.dispose();
        }
        font = null;

        if(delayTimer != null){
            delayTimer.releaseResources();
        }
        delayTimer = null;

        if(skeleton != null){
            skeleton.dispose();
        }
        skeleton = null;

        if(skeletonResources != null){
            skeletonResources.dispose();
        }
        skeletonResources = null;

        super.releaseResources();

        isReleased = false;
    }

    public static void releaseBackground() {

        if (background != null)
            background.dispose();
        background = null;
    }

    @Override
    public void renderPolygonMap(PolygonSpriteBatch g) {
        PolygonMap.getInstance().paintEntities(g);
    }

    @Override
    public void renderScene(PolygonSpriteBatch g) {


        // The clear animation is drawn only before onInteract; after that the overlay and panel
        // take its place.
        if (state == 0)
            SpineSkeleton.render(g, skeleton.skeleton);
        // Full-screen black overlay drawn every frame; alpha is 0 on entry, so it stays invisible
        // until fadeIn raises it.
        Bitmap.drawPixelRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);

        //Rendering panel

        Bitmap.drawBitmap(g, BitmapCacher.missionPanel, panelX - BitmapCacher.missionPanel.getWidth() / 2, centerY - BitmapCacher.missionPanel.getHeight() / 2);
        // Title and result line are centred on panelX, so they travel with the panel as it slides.
        drawText(g, LevelInfo.currentLevel.name, panelX, GameManager.screenHeight / 2 - BitmapCacher.missionPanel.getHeight() * 0.42f, font, 1.7f);
        drawText(g, "Success".toUpperCase(), panelX, GameManager.screenHeight / 2 - BitmapCacher.missionPanel.getHeight() * 0.32f, font, 1.4f);

        //Render List Items
        for (int i = 0; i < rowY.length; i++) {
            // Skips the last row, whose label is null when gold is disabled.
            if (Game.goldDisabled && i == rowY.length - 1)
                continue;
            Bitmap.drawBitmap(g, BitmapCacher.statRow, buttonX, rowY[i]);
            font.drawScaled(g, labels[i], buttonX + BitmapCacher.statRow.getWidth() * 0.07f, rowY[i] + BitmapCacher.statRow.getHeight() / 2 - font.getLineHeight() / 2 * 0.7f, 0.7f);
        }

        // Values sit half a panel width right of the row edge, so they move with buttonX during
        // the slides.
        float valueX = buttonX + BitmapCacher.missionPanel.getWidth() * 0.5f;
        font.drawScaled(g, waves + "", valueX, +rowY[0] + BitmapCacher.statRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(g, accuracy + " %", valueX, +rowY[1] + BitmapCacher.statRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(g, enemiesKilled + "", valueX, +rowY[2] + BitmapCacher.statRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(g, deaths + "", valueX, +rowY[3] + BitmapCacher.statRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(g, cashEarned + " ", valueX, +rowY[4] + BitmapCacher.statRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        if (!Game.goldDisabled)
            font.drawScaled(g, goldEarned + " " + GameFont.goldSymbol, valueX, +rowY[5] + BitmapCacher.statRow.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);

        // The button and the selector highlight appear only in state 6.
        if (state == 6)
            continueButton.draw(g);

        if (buttonSelector != null) {
            if (state == 6)
                buttonSelector.paint(g);
        }

    }

    /**
     * Centres text horizontally on centerX and vertically on topY, scaling both the measured width
     * and the line height by scale.
     */
    public void drawText(PolygonSpriteBatch g, String text, float centerX, float topY, GameFont font, float scale) {
        font.drawTinted(text, g, centerX - font.measureWidth(text)/2*scale, topY - font.getLineHeight()*scale/2, 255, 255, 255, 255, scale); // Drawing text
    }

    @Override
    public void onPointerPressed(int ux, int ud, int id) {
        // A press gives only click feedback and sound; the screen changes on release.
        if (continueButton.isInside(ud, id)) {
            continueButton.playClickAnimation();
            SoundManager.playSound(157, false);
        }
    }

    @Override
    public void onPointerReleased(int ux, int ud, int id) {
        if (continueButton.isInside(ud, id)) {
            continueButton.playClickAnimation();
            transitionTimer.activate();
            // ScreenGameOver keeps no state to reset here (its reset() is an empty instance method).
            buttonSelector.clearSelection();
        }
    }

    @Override
    public void onPointerDragged(int ud, int id) {
        if (buttonSelector != null)
            buttonSelector.mouseMoved(ud, id);
    }

    @Override
    public void onKeyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            // Key 118 acts as a press of the selected button by passing its coordinates, which
            // reach isInside through ud and id.
            if (keyCode == 118) {
                if(buttonSelector.getSelectedButton() != null){
                    onPointerPressed(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            if (keyCode == 118) {
                if(buttonSelector.getSelectedButton() != null){
                    onPointerReleased(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }

    @Override
    public void update() {
        if (buttonSelector != null)
            buttonSelector.update();
        // Once transitionTimer fires, the frame returns early and skips collisions, the state step
        // and the score timer tick.
        if (transitionTimer.update()) {
            transitionTimer.deactivate();
            ScreenLevelClear.setGameStateFlag();
            return;
        }
        CollisionManager.updateCollisions();
        switch (state) {
            case 0:
                skeleton.skeleton.setX(GameManager.screenWidth / 2);
                skeleton.skeleton.setY(GameManager.screenHeight / 2);
                skeleton.update();
                break;
            case 1:
                fadeIn();
                break;
            case 2:
                fadeOut();
                break;
            case 3:
                slidePanelIn();
                break;
            case 4:
                slidePanelOut();
                break;
            case 6:
                // Raises a countIndex of -1 to row 0 before counting.
                if (countIndex == -1) countIndex++;
                // Expiry sends the panel out through state 4; while missionTimer is inactive the
                // rows keep counting.
                if (missionTimer.update()) {
                    state = 4;
                    SoundManager.playSound(369, false);
                }
                if (!missionTimer.isActive())
                    updateStats();
                break;
        }
        // Runs on every frame that does not leave the screen, whatever the state.
        ScoreManager.tickTimer();

    }

    // Counts the row at index up toward limit; rows before the current one show the limit, rows after it show 0.
    public final int updateCountValue(int index, int limit, int value) {

        // After a row finishes, countTimer holds every row's value until it fires, which gives a
        // pause before the next row starts.
        if (countTimer.isActive()) {
            if (countTimer.update())
                countTimer.deactivate();
            return value;
        }
        if (index == countIndex) {
            // Interpolates toward limit with factor 0.8 and rounds up to an int with Math.ceil.
            value = (int) Math.ceil(Utility.lerp(value, limit, 0.80f));
            // Reaching or passing the limit clamps the value, moves countIndex to the next row,
            // swaps the looping tick for a one-shot sound and starts the pause.
            if (value >= limit) {
                value = limit;
                if (index == 7 && !missionTimer.isActive()) {
                    if (state == 6) missionTimer.activate();
                }
                countIndex++;

                SoundManager.stopSound(367);
                SoundManager.playSound(368, false);
                countTimer.activate();
            } else if (!SoundManager.isSoundPlaying(367, soundHandle))
                soundHandle = SoundManager.playAndGetHandle(367, true);
        } else if (index > countIndex)
            value = 0;
        else
            value = limit;
        return value;
    }

    public final void animateAlpha() {
        // Moves alpha toward alphaTarget by at most 3 per call, so going from 0 to 190 takes about
        // 64 updates.
        alpha = (int) Utility.moveTowards(alpha, alphaTarget, 3);
    }

    public final void fadeIn() {
        animateAlpha();
        if (alpha == alphaTarget) {
            // slideTimer delays the slide, and sfxTimer times the sound that slidePanelIn plays.
            slideTimer.activate();
            MusicManager.stopMusic();
            state = 3;
            sfxTimer.activate();
        }
    }

    public final void fadeOut() {

        // Runs after the panel has slid out; the overlay clears and counting state 6 resumes.
        alpha = (int) Utility.moveTowards(alpha, 0, 3);
        if (alpha == 0)
            state = 6;
    }

    public final void slidePanelIn() {
        // While slideTimer is active the panel waits; once it fires and is deactivated, the panel
        // moves.
        if (!slideTimer.isActive()) {
            // buttonX is set from the previous panelX, 1.5 row widths to its left, so the rows
            // trail the panel by one update.
            buttonX = panelX - BitmapCacher.statRow.getWidth() * 1.5f;
            panelX = Utility.lerp(panelX, centerX, 0.1f);
            // The panel is treated as arrived within 0.3 pixels of the centre, which enables the
            // button and starts counting.
            if (Math.abs(panelX - centerX) < 0.3f) {
                continueButton.enabled = true;
                state = 6;
            }
        } else if (slideTimer.update())
            slideTimer.deactivate();

        // Updated whether or not the panel is waiting, so this sound's timing does not depend on
        // the slide.
        if (sfxTimer.update()) {
            sfxTimer.deactivate();
            SoundManager.playSound(370, false);
        }
    }

    public final void slidePanelOut() {
        buttonX = panelX - BitmapCacher.statRow.getWidth() * 1.5f;
        // The target is 1.3 screen widths, past the right edge, so the panel is out of view before
        // the overlay fades.
        panelX = Utility.lerp(panelX, GameManager.screenWidth * 1.3f, 0.08f);
        if (Math.abs(panelX - GameManager.screenWidth * 1.3f) < 0.3f) {
            state = 2;
        }
    }

    public final void updateStats() {
        tickCount++;

        // All six rows are passed each update in row order, and updateCountValue uses countIndex
        // to decide which one moves.
        waves = updateCountValue(0, PlayerProfile.getWaveCount(), waves);
        accuracy = updateCountValue(1, ScoreManager.accuracy.getValue(), accuracy);
        enemiesKilled = updateCountValue(2, ScoreManager.getEnemyKills() + ScoreManager.getOtherKills(), enemiesKilled);
        deaths = updateCountValue(3, ScoreManager.getDeaths(), deaths);
        cashEarned = updateCountValue(4, (int) AreaInfo.levelSelectArea.missionInfo.cash, cashEarned);
        // Gold is counted even when its row is hidden, so the sequence still steps through index
        // 5.
        goldEarned = updateCountValue(5, (int) AreaInfo.levelSelectArea.missionInfo.gold, goldEarned);

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onCommand(int commandId, int arg1, String arg2[]) {

    }

    @Override
    public void onInteract(int wifiSsid) {
        // Ends the animation state and starts the fade-in.
        state = 1;

    }

    @Override
    public void onCancel(int pointerId, int ux, int uy) {

    }

    @Override
    public void onTextInput(String text) {
    }

    @Override
    public void onEnter() {
        // Entry resets every value that update and render read, because the panel positions are
        // static and fields survive between visits.
        InputToGameMapper.setRemapMode(true);
        SoundManager.stopAllSounds();
        MusicManager.stopMusic();
        continueButton.enabled = false;

        centerX = GameManager.screenWidth / 2;
        // The panel starts two screen widths to the right, out of view.
        panelX = GameManager.screenWidth * 2;
        buttonX = panelX - BitmapCacher.statRow.getWidth() * 1.5f;
        alpha = 0;
        state = 0;
        alphaTarget = 190;

        skeleton.setAnimation(ScreenLevelClear.missionClearResId, 1);
        //Wallet
        AreaInfo.levelSelectArea.area.completeMission(AreaInfo.levelSelectArea.missionInfo);
        PlayerWallet.addCoins(AreaInfo.levelSelectArea.missionInfo.cash, 1);
        PlayerWallet.addCoins(AreaInfo.levelSelectArea.missionInfo.gold, 0);

        // A new selector is built on each entry; it holds only the continue button, preselected
        // for key input.
        buttonSelector = new ButtonSelector();
        buttonSelector.addButton(continueButton);
        buttonSelector.select(continueButton);
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

}
