/*
 * A game view that hosts one ScreenControllerConfig screen, built with 1 and this view and
 * initialized in the constructor. Painting, overlay painting, updates, and key presses and
 * releases are forwarded to that screen. Pointer, dialog, lifecycle and external events are
 * ignored.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screens.ScreenControllerConfig;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ViewControllerTest extends GameView {

    public Screen currentScreen;

    public ViewControllerTest() {
        currentScreen = new ScreenControllerConfig(1, this);
        currentScreen.initialize();
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g, float c) {
        // The c argument is not passed on to the screen.
        currentScreen.paintOverlay(g);
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        currentScreen.paint(g);
    }

    @Override
    public void update() {
        currentScreen.update();
    }

    @Override
    public void onExternalEvent(int customeEvent, String str) {

    }

    @Override
    public void onDialogEvent(int id, int type, String[] extraData) {

    }

    @Override
    public void keyHeld(int x, int y) {
    }

    @Override
    public void render(ModelBatch event) {

    }

    @Override
    public void keyPressed(int x, int y) {
        // Only x reaches the screen, and y is dropped. keyReleased does the same.
        currentScreen.keyPressed(x);
    }

    @Override
    public void keyReleased(int x, int y) {
        currentScreen.keyReleased(x);
    }


    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pointerPressed(int x, int y, int pointerId) {

    }

    @Override
    public void pointerDragged(int x, int y, int pointerId) {

    }

    @Override
    public void pointerReleased(int x, int y, int pointerId) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void deallocate() {

    }
}
