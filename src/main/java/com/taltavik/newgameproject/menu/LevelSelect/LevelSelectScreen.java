/*
 * Runs the level-select screen: it keeps static lists of LevelSelectArea and SideMissionSpots
 * markers, moves the camera between areas, and routes short taps to the marker under the pointer.
 * The lists are created by the constructor or resetLists, handed to the view's button selector in
 * show, and disposed and nulled by releaseLists. The static currentLevel holds an area id, set
 * from the current level by focusCurrentLevel and show and stepped by keyPressed.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LevelSelectScreen extends GuiScreens {

    public static ArrayList<LevelSelectArea> areaList;
    public static ArrayList<SideMissionSpots> sideSpotList;
    public static int currentLevel = 0;
    public boolean updating = false;

    public int lastX = 0;

    public LevelSelectScreen(int id, String[] rawData, GUIGameView controller) {
        super(id, rawData, controller);
        areaList = new ArrayList<>();
        sideSpotList = new ArrayList<>();
    }

    /**
     * Disposes every non-null entry and then nulls both lists; resetLists or a new screen must
     * recreate them before show or a tap reads them again.
     */
    public static void releaseLists() {
        if (areaList != null) {
            for (int i = 0; i < areaList.size(); i++)
                if (areaList.get(i) != null)
                    areaList.get(i).disposeEntity();
            areaList.clear();
        }
        areaList = null;
        if (sideSpotList != null) {
            for (int i = 0; i < sideSpotList.size(); i++)
                if (sideSpotList.get(i) != null)
                    sideSpotList.get(i).disposeEntity();
            sideSpotList.clear();
        }
        sideSpotList = null;
    }

    public static void resetLists() {
        areaList = new ArrayList<>();
        sideSpotList = new ArrayList<>();
    }

    public void focusCurrentLevel() {
        // The current level's area id is a string, parsed to the int the camera and currentLevel
        // use.
        CameraController.moveToArea(Integer.parseInt(LevelInfo.getAreaId(LevelInfo.getCurrentLevel().getIndex())), false);
        currentLevel = Integer.parseInt(LevelInfo.getAreaId(LevelInfo.getCurrentLevel().getIndex()));
    }

    @Override
    public void dispose() {
        // Guards against re-entry while the base dispose runs.
        if (updating) {
            return;
        }
        updating = true;
        super.dispose();
        updating = false;
    }

    @Override
    public void keyPressed(int key, int button) {
        // Key navigation is ignored while a tutorial is active.
        if (GUIGameView.tutorial != null)
            return;

        // Key code 118 steps forward, any other key steps back, clamped to 0..9.
        if (118 == key) {
            if (currentLevel < 9) {
                currentLevel++;
            }
        } else {
            if (currentLevel > 0) {
                currentLevel--;
            }
        }
        // The camera only moves for 1..9, so stepping from 1 down to 0 changes currentLevel but
        // leaves the camera where it is.
        if (currentLevel <= 9 && currentLevel > 0) {
            CameraController.moveToArea(currentLevel, false);
        }
    }

    @Override
    public void show() {
        super.show();
        currentLevel = Integer.parseInt(LevelInfo.getAreaId(LevelInfo.getCurrentLevel().getIndex()));
        CameraController.moveToArea(currentLevel, true);
        if (gameView.buttonSelector != null)
            gameView.buttonSelector.addButtons(areaList);

        // Side spots are copied one by one into a list typed as SelectableButton before being
        // added.
        ArrayList<SelectableButton> sButtons = new ArrayList<>();
        for (Iterator<SideMissionSpots> iterator = sideSpotList.iterator(); iterator.hasNext(); ) {
            SideMissionSpots mission = iterator.next();
            sButtons.add(mission);
        }
        if (gameView.buttonSelector != null)
            gameView.buttonSelector.addButtons(sButtons);
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        super.paint(g);
    }

    @Override
    public void pointerPressed(int keyCode, int x, int y) {
        super.pointerPressed(keyCode, x, y);
        // The press x is kept so a release can be told apart from a drag.
        this.lastX = x;
    }

    @Override
    public void pointerDragged(int keyCode, int x, int y) {

    }

    @Override
    public boolean pointerReleased(int keyCode, int x, int y) {
        if (!super.pointerReleased(keyCode, x, y)) {
            if(PolygonMap.activePopup ==  null) { // ignore taps while a popup is active
                // Less than 3 pixels of horizontal travel counts as a tap: press at 100 and
                // release at 102 selects, release at 104 does not.
                if (Math.abs(lastX - x) < 3) {
                    // Level areas are checked before side spots, and the first box containing the
                    // point handles the tap.
                    for (int i = 0; i < areaList.size(); i++) {
                        LevelSelectArea a = areaList.get(i);
                        if (a.containsPoint(Utility.mapToScreenX(x), Utility.mapToScreenY(y))) {
                            a.onSelected(keyCode, x, y);
                            return true;
                        }
                    }
                    for (int i = 0; i < sideSpotList.size(); i++) {
                        SideMissionSpots a = sideSpotList.get(i);
                        if (a.containsPoint(Utility.mapToScreenX(x), Utility.mapToScreenY(y))) {
                            a.onSelected(keyCode, x, y);
                            return true;
                        }
                    }
                }
            }
        }

        // false means neither the base screen nor any marker handled the release.
        return false;
    }
}
