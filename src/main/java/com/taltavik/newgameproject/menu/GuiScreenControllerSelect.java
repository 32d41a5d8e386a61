/*
 * Screen that hosts a ScreenAdjustControll and passes lifecycle, update, paint, pointer and
 * animation callbacks to it. Construction replaces the shared BitmapCacher.transparentScreen
 * bitmap and calls ControllerManager.setEnabled(false). update, the pointer handlers and the
 * animation handlers forward without calling the base class, so all of their behaviour comes from
 * the adjust screen, while activate, deactivate, paint and dispose also run the base class.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GuiScreenControllerSelect extends GuiScreens {
    public ScreenAdjustControll adjustControlScreen;
    public boolean disposing = false;

    public GuiScreenControllerSelect(int animLoad, String[] animNames, GUIGameView guiGameView) {
        super(animLoad, animNames, guiGameView);
        BitmapCacher.transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        adjustControlScreen = new ScreenAdjustControll(animLoad, gameView);
        ControllerManager.setEnabled(false);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        adjustControlScreen.deactivate();
    }

    /**
     * Only dispose checks adjustControlScreen for null. The other forwarders assume it is still
     * set, so they must not be called after dispose.
     */
    @Override
    public void dispose() {
        if (disposing) return;
        disposing = true;
        if(adjustControlScreen != null ) adjustControlScreen.dispose();
        adjustControlScreen = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void activate() {
        super.activate();
        adjustControlScreen.activate();
    }

    @Override
    public void update() {
        adjustControlScreen.update();
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        super.paint(g);
        adjustControlScreen.paint(g);
    }

    @Override
    public void onAnimationEvent(int id, float x, String y) {
        adjustControlScreen.animationEvent(id, x, y);
    }

    @Override
    public void onAnimationComplete(int id) {
        adjustControlScreen.animationComplete(id);
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        adjustControlScreen.pointerDragged(id, x, y);
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        adjustControlScreen.pointerPressed(id, x, y);
    }

    /**
     * Always reports false, whatever the adjust screen does with the release.
     */
    @Override
    public boolean  pointerReleased(int id, int x, int y) {
        adjustControlScreen.pointerReleased(id, x, y);
        return false;
    }
}
