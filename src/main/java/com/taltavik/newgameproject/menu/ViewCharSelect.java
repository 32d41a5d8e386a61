/*
 * Game view that hosts one character selection screen and forwards painting, post-painting and
 * updates to it, while every other view callback is left empty.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screens.ScreenCharSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ViewCharSelect extends GameView {
    public Screen screen;

    public ViewCharSelect() {
        // The screen is created with 1 and this view as arguments, so it exists before the first
        // paint, postPaint or update call reaches it.
        screen = new ScreenCharSelect(1, this);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void paint(PolygonSpriteBatch graphics, float deltaTime) {
        screen.paint(graphics);
    }

    @Override
    public void onScreenEnter(int screenID, int previousScreenID) {

    }

    @Override
    public void onScreenLeave(int screenID, int nextScreenID) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onKeyDown(int key, int keyAction, int repeatCount) {

    }

    @Override
    public void onKeyUp(int key, int keyAction, int repeatCount) {

    }

    /**
     * Pointer, key, button and dialog events are not passed on to the screen; only the paint,
     * postPaint and update calls reach it.
     */
    @Override
    public void onPointerEvent(int state, int x, int y) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void applyViewport(ModelBatch viewport) {
    }

    @Override
    public void postPaint(PolygonSpriteBatch graphics) {
        screen.postPaint(graphics);
    }

    @Override
    public void update() {
        screen.update();
    }

    @Override
    public void onButtonClicked(int buttonID, String buttonName) {

    }

    @Override
    public void onSituationChanged(int situation, int nextSituation) {

    }

    @Override
    public void onDialogTextInput(int buttonID, int dialogUniqueId, String[] textInput) {

    }
}
