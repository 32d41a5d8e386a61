/*
 * Provides no-op defaults for every callback a debug panel can receive, so subclasses override
 * only what they use. Several defaults forward to others: key presses and releases go to onKeyDown
 * and onKeyUp, renderHud and paint go to render, renderWorld goes to renderOverlay, and pressed
 * and released touch moves go to the touch down and up handlers. Activation sets active before
 * onShow, and deactivation clears it before onHide. resetStatic clears every panel singleton at
 * once.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * A named debug panel registered with Debug. Debug forwards input, update and drawing only while
 * the panel is active (after onActivate, until onDeactivate). The game's touches arrive as
 * onTouchMoved (pressed), onTouchDragged and onMouseMoved (released), each with (pointer, x, y) in
 * GUI coordinates; by default pressed and released go on to onTouchDown/onTouchUp(pointer, x, y).
 * renderHud draws on the GUI, renderWorld over the map.
 */
public class DebugView {
    /**
     * Set by onActivate and cleared by onDeactivate; the msg argument is not used here.
     */
    public boolean active = false;
    /**
     * Not set by this class.
     */
    public int id;

    /**
     * active is set before onShow, so onShow already sees the panel as active.
     */
    public void onActivate(String msg) {
        active = true;
        onShow();
    }

    public void onDeactivate(String msg) {
        active = false;
        onHide();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void update() {
    }

    public void reset() {
    }

    /**
     * Default HUD pass; a subclass that overrides render instead gets it called from both
     * renderHud and paint.
     */
    public void renderHud(PolygonSpriteBatch batch) {
        render(batch);
    }

    /**
     * Default world pass; overriding renderOverlay is the other way to draw over the map.
     */
    public void renderWorld(PolygonSpriteBatch batch, float scale) {
        renderOverlay(batch, scale);
    }

    /**
     * Also calls render, so a panel overriding only render is drawn in both passes unless it
     * overrides one of them.
     */
    public void paint(PolygonSpriteBatch batch) {
        render(batch);
    }

    public void render(PolygonSpriteBatch batch) {
    }

    public void renderOverlay(PolygonSpriteBatch batch, float scale) {
    }

    public void render3D(ModelBatch modelBatch) {
    }

    /**
     * Subclasses overriding keyPressed directly, as the entity editor does, bypass onKeyDown.
     */
    public void keyPressed(int keyCode, int source) {
        onKeyDown(keyCode, source);
    }

    public void keyReleased(int keyCode, int source) {
        onKeyUp(keyCode, source);
    }

    public void onKeyDown(int keyCode, int source) {
    }

    public void onKeyUp(int keyCode, int source) {
    }

    public void onKeyPressed(int keyCode, int source) {
    }

    /**
     * Debug passes an activity result (request code, result code) this way.
     */
    public void onTouchDown(int requestCode, int resultCode, Object data) {
    }

    /**
     * Debug passes a swipe this way.
     */
    public void onTouchUp(int x, int y) {
    }

    public void onTouchDown(int pointer, int x, int y) {
    }

    public void onTouchUp(int pointer, int x, int y) {
    }

    /**
     * A pressed move is treated as a new press, so each one calls onTouchDown again.
     */
    public void onTouchMoved(int pointer, int x, int y) {
        onTouchDown(pointer, x, y);
    }

    public void onTouchDragged(int pointer, int x, int y) {
    }

    /**
     * A released move is treated as a release, so each one calls onTouchUp.
     */
    public void onMouseMoved(int pointer, int x, int y) {
        onTouchUp(pointer, x, y);
    }

    public void onMessage(int type, String msg) {
    }

    public void onCommand(int command, int value, String[] args) {
    }

    public void onCloudMessage(String msg) {
    }

    public void onStatusMessage(String msg) {
    }

    public void releaseResources() {
    }

    public void deallocate() {
    }

    /**
     * Drops every debug panel singleton, so the next session builds them anew.
     */
    public static void resetStatic() {
        // Each getInstance builds a new panel after this, so panel state such as selections or
        // measurements is not carried over.
        DebugScreenDisplay.instance = null;
        DebugEntityEditor.instance = null;
        DebugEntitySelector.instance = null;
        DebugFreeScroller.instance = null;
        DebugScreenRecorder.instance = null;
        DebugLogger.instance = null;
        DebugRuler.instance = null;
        DebugEntityRelation.instance = null;
        DebugGesturesDetector.instance = null;
        DebugSpeedController.instance = null;
        com.taltavik.debug.Decoratror.DebugDecorator.instance = null;
    }
}
