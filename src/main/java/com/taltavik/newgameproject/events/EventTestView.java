/*
 * Passes paint, update, touch down and up, animation start and message callbacks on to a Screen,
 * and leaves the other GameView callbacks empty. The screen field must be assigned before any of
 * the forwarded callbacks run.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

/**
 * Test view that forwards input, update and paint to a screen
 */
public class EventTestView extends GameView {

    /**
     * Every forwarding method uses this field without a null check.
     */
    public Screen screen;

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        screen.render(polygonSpriteBatch);
    }

    @Override
    public void onKeyPressed(int i, int i1) {

    }

    @Override
    public void onKeyReleased(int i, int i1) {

    }

    @Override
    public void onTouchDragged(int i, int i1, int i2) {

    }

    @Override
    public void onTouchDown(int sX, int sY, int pointerId) {
        screen.onTouchDown(sX, sY, pointerId);
    }

    @Override
    public void onTouchUp(int sX, int sY, int pointerId) {
        screen.onTouchUp(sX, sY, pointerId);
    }

    @Override
    public void onAnimationStart(int eventType, int progress) {
        // Only the event type is passed on; progress is dropped.
        screen.onAnimationStart(eventType);
    }

    @Override
    public void onMessage(int messageID, String id) {
        // Only the id reaches the screen, as a cloud message; messageID is dropped.
        screen.onCloudMessage(id);
    }

    @Override
    public void update() {
        screen.update();
    }

    @Override
    public void onExternalEvent(int i, int i1, String[] strings) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onExit() {

    }
}
