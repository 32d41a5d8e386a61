/*
 * Debug screen for picking an area and mission by number and launching the level, drawn with plain
 * text buttons. The constructor lays out one area button and 100 mission buttons whose ids equal
 * their 1-based numbers, restores the last choice from Storage and turns on Game.debugMode.
 * pointerReleased updates the selection and handles the action buttons; START saves the choice and
 * sets isLoading, after which paint shows "Loading" for one frame and switches to view 506 on the
 * next. deallocate releases this view's buttons and then calls DeallocateStatic.deallocateAll.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ViewLevelSelectDebug extends GameView {

    public GUIObject startButton;
    public GUIObject clearButton;
    public GUIObject mercenaryButton;
    public GUIObject prologueButton;
    public boolean loadingShown;
    public GUIObject menuButton;
    public boolean isDisposing;
    public GUIObject storeButton;
    public GUIObject[] missionButtons;
    public GUIObject[] areaButtons;
    public boolean isLoading;
    /**
     * Both selections are 1-based numbers matching button ids; 0 after CLEAR means nothing is
     * highlighted.
     */
    public int selectedMission;
    public int selectedArea;

    public int buttonRowY;
    public int missionRowY;
    public ViewLevelSelectDebug()
    {
        isDisposing = false;
        // The area row sits at 40% of screen height and the mission grid starts at 45%; on a
        // 1000-pixel-high screen these are 400 and 450.
        buttonRowY = (int) (GameManager.screenHeight * 0.4f);
        missionRowY = (int) (GameManager.screenHeight * 0.45f);
        Game.debugMode =true;
        LevelInfo.setGameMode(1001);
        com.taltavik.newgameproject.views.ViewGameplay.timeScale = 1.0f;

        startButton = GUIObject.createText(viewId,"START",GameManager.screenWidth/2,(int) (GameManager.screenHeight * 0.9f),Bitmap.font.measureWidth("START") + 10,Bitmap.font.getLineHeight() + 10);
        clearButton = GUIObject.createText(viewId,"CLEAR",(int) (GameManager.screenWidth * 0.3f),(int) (GameManager.screenHeight * 0.9f),Bitmap.font.measureWidth("CLEAR") + 10,Bitmap.font.getLineHeight() + 10);
        menuButton  = GUIObject.createText(viewId,"MENU" ,(int) (GameManager.screenWidth * 0.1f),(int) (GameManager.screenHeight * 0.9f),Bitmap.font.measureWidth("MENU"     ) + 10,Bitmap.font.getLineHeight() + 10);
        storeButton  = GUIObject.createText(viewId,"STORE" ,(int) (GameManager.screenWidth * 0.1f),(int) (GameManager.screenHeight * 0.8f),Bitmap.font.measureWidth("MENU"     ) + 10,Bitmap.font.getLineHeight() + 10);
        prologueButton  = GUIObject.createText(viewId,"PROLOGUE" ,(int) (GameManager.screenWidth * 0.3f),(int) (GameManager.screenHeight * 0.1f),Bitmap.font.measureWidth("MENU"     ) + 10,Bitmap.font.getLineHeight() + 10);


        mercenaryButton = GUIObject.createText(viewId,"MERCENARY",(int) (GameManager.screenWidth * 0.1f),(int) (GameManager.screenHeight * 0.1f),Bitmap.font.measureWidth("MERCENARY") + 10,Bitmap.font.getLineHeight() + 10);

        //Area
        areaButtons = new GUIObject[1];
        missionButtons = new GUIObject[100];

        // Every area and mission button takes the width of a single digit plus 10 and the line
        // height plus 10, so two- and three-digit labels get that same size.
        final float buttonWidth = (float) Bitmap.font.measureWidth("4") + 10;
        final float buttonHeight = (float) Bitmap.font.getLineHeight() + 10;
        {
            float gapBetadule = 40;

            for (int i = 0; i < areaButtons.length; i++) {
                float x = ((GameManager.screenWidth / 5) + ((buttonWidth + gapBetadule) * i));
                float y = buttonRowY;

                if (i > 8) {
                    x = ((GameManager.screenWidth / 5) + ((buttonWidth + gapBetadule) * (i - 8)));
                    y = buttonRowY+ 50;
                }
                // The id given here, i+1, is what pointerReleased reads back as the selected area.
                areaButtons[i] = GUIObject.createText(i+1,(i+1)+"",(int) x,(int) y,(int) buttonWidth,(int) buttonHeight);

            }
        }
        //Mission
        {
            float x = 1, y = 0;

            for (int i = 0; i < missionButtons.length; i++) {

                // Column x sits at twice the button width times x plus 10; with a width of 30,
                // column 1 is at 70 and column 9 at 550.
                float buttonX = ((buttonWidth * x * 2) + 10);
                float buttonY = missionRowY+ (y * buttonHeight);

                missionButtons[i] = GUIObject.createText( i + 1,(i+1)+"",(int) buttonX,(int) buttonY,(int) buttonWidth,(int) buttonHeight);

                x++;
                // x reaches 10 after the ninth button of a row, so rows hold nine buttons and 100
                // buttons fill eleven full rows plus one button in a twelfth, stacked with no gap.
                if (x % 10 == 0 && x > 0) {
                    y++;
                    x = 1;
                }
            }
        }

        // Defaults of "1" apply when nothing is stored; a stored value that is not a whole number
        // makes parseInt throw a NumberFormatException out of the constructor.
        selectedMission = Integer.parseInt(Storage.get("lastLoadedM", "1"));
        selectedArea    = Integer.parseInt(Storage.get("lastLoadedA", "1"));
        // A failure loading this flag is printed and ignored so the screen still opens.
        try {
            PlayerProfile.loadFlag("rankRewardsPending");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onBackPressed() {

    }
    public void paint(PolygonSpriteBatch g, float deltaTimeMillis) {
        Bitmap.clearScreen();
        // The frame after START draws "Loading" and sets loadingShown, and the frame after that
        // changes view, so the text reaches the screen before the next view is set.
        if (loadingShown) {
            Game.setView(506);
            return;
        }

        if (isLoading) {
            Bitmap.drawString(g, "Loading", GameManager.screenWidth* 0.9f, GameManager.screenHeight * 0.5f);
            loadingShown = true;
            return;
        }

        for (int i = 0; i < areaButtons.length; i++) {
            // The highlight is drawn before the button so the label stays on top; index selected-1
            // converts the 1-based selection.
            if (i == selectedArea -1)
                Bitmap.drawPixelRect(g, areaButtons[i].getCenterX() - areaButtons[i].width / 2, areaButtons[i].getCenterY() - areaButtons[i].height / 2, areaButtons[i].width, areaButtons[i].height,0,255,0,255);

            areaButtons[i].draw(g);
        }

        for (int i = 0; i < missionButtons.length; i++) {
            if (i == selectedMission -1)
                Bitmap.drawPixelRect(g, missionButtons[i].getCenterX() - missionButtons[i].width / 2, missionButtons[i].getCenterY() - missionButtons[i].height / 2, missionButtons[i].width, missionButtons[i].height,0,255,0,255);

            missionButtons[i].draw(g);
        }

        Bitmap.drawString(g, "Selected", GameManager.screenWidth * 0.8f, buttonRowY - 2 * Bitmap.font.getLineHeight());
        Bitmap.drawString(g, "Area", GameManager.screenWidth * 0.1f, buttonRowY - (1 * Bitmap.font.getLineHeight()/ 2));
        Bitmap.drawString(g, "Area : " + selectedArea, GameManager.screenWidth * 0.8f, GameManager.screenHeight * 0.5f);
        Bitmap.drawString(g, "Misson : " + selectedMission, GameManager.screenWidth * 0.8f, GameManager.screenHeight * 0.58f + 200);

        startButton.draw(g);
        clearButton.draw(g);
        menuButton.draw(g);
        storeButton.draw(g);
        prologueButton.draw(g);
        mercenaryButton.draw(g);
    }

    public void textEntered(int nClicks, String keyPress) {

    }

    public void pointerReleased(int pointerId, int x, int y) {
        // Every loop and check runs on each release, so a point inside several controls applies
        // all of them in order.
        for (int i = 0; i < missionButtons.length; i++) {
            if (missionButtons[i].isInside(x, y))
                selectedMission = missionButtons[i].getId();
        }

        for (int i = 0; i < areaButtons.length; i++) {
            if (areaButtons[i].isInside(x, y))
                selectedArea = areaButtons[i].getId();
        }

        if (clearButton.isInside(x, y)) {
            // 0 matches no index in paint, clearing both highlights; START after CLEAR passes "0"
            // and "0" to LevelInfo.
            selectedMission = selectedArea = 0;
        }

        if (startButton.isInside(x, y)) {
            LevelInfo.setGameMode(1001);
            LevelInfo.setAreaAndMission(selectedArea + "", selectedMission + "");
            Storage.save("lastLoadedM", selectedMission + "");
            Storage.save("lastLoadedA", selectedArea + "");
            MusicManager.stopMusic();
            isLoading = true;
        }

        // MENU leaves debug mode and returns early, skipping the PROLOGUE and MERCENARY checks.
        if (menuButton.isInside(x, y)) {
            Game.debugMode = false;
            Game.setView(508);
            return;
        }

        // Both routes open view 500; PROLOGUE sets the current level to the prologue, MERCENARY
        // switches the game mode to 1004 instead.
        if(prologueButton.isInside(x, y)){
            LevelInfo.setCurrentLevel(Level.prologue);
            Game.setView(500);
        }else if (mercenaryButton.isInside(x, y)){
            LevelInfo.setGameMode(1004);
            Game.setView(500);
        }
    }



    public void paintDebug(ModelBatch renderer) {
    }

    public void pointerPressed(int pointerId, int x, int y) {
    }

    public void pointerDragged(int pointerId, int x, int y) {
    }

    public void keyPressed(int i, int value) {
        if(i == 118){
            // Key code 118 acts as a tap one pixel right of and below START's centre, running the
            // same start path.
            this.pointerReleased(1, (int) startButton.getCenterX() + 1, (int) startButton.getCenterY() + 1);
        }
    }

    public void disposeView() {
        // A nested call returns at once; the flag is cleared at the end so later calls run.
        if (isDisposing) return;
        isDisposing = true;

        // The arrays are released by clearing their references; each named button below is
        // deallocated only if still set and then cleared, so a repeat call skips them.
        areaButtons = null;
        missionButtons = null;

        if (startButton != null)
            startButton.deallocate();
        startButton = null;
        if (clearButton != null)
            clearButton.deallocate();
        clearButton = null;
        if (menuButton != null)
            menuButton.deallocate();
        menuButton = null;
        if (storeButton != null)
            storeButton.deallocate();
        storeButton = null;
        if (mercenaryButton != null)
            mercenaryButton.deallocate();
        mercenaryButton = null;
        if (prologueButton != null)
            prologueButton.deallocate();
        prologueButton = null;

        isDisposing = false;
    }

    public void update() {

    }

    public void dialogResult(int i, int value, String args[]) {

    }

    public void handleEvent(String eventName) {

    }

    public void handleCommand(String eventName) {

    }

    public void resume() {

    }

    public void pause() {

    }

    public void paintOverlay(PolygonSpriteBatch g) {

    }

    public void onSwipe(int x, int y) {

    }

    public void keyReleased(int x, int y) {

    }
    public void deallocate() {

        disposeView();
        DeallocateStatic.deallocateAll();

    }
}
