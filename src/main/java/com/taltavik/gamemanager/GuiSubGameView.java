package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * A modal overlay (dialog, popup) added to a GameView with addGuiSubView. While one is shown,
 * GameManager sends input to the top sub-view instead of the view; the handle* entry points
 * forward to the callbacks the sub-views override.
 */
public class GuiSubGameView {
    public int id;

    public GuiSubGameView() {
    }

    public static void resetStatic() {
    }

    // ---- entry points called by GameManager ----

    public boolean handlePointerPressed(int pointer, int x, int y) {
        onPointerDown(pointer, x, y);
        onPressed(x, y);
        return onTouchDown(pointer, x, y);
    }

    public boolean handlePointerReleased(int pointer, int x, int y) {
        onPointerUp(pointer, x, y);
        onReleased(x, y);
        return onTouchUp(pointer, x, y);
    }

    public void pointerDragged(int pointer, int x, int y) {
        onPointerDragged(pointer, x, y);
        onMoved(x, y);
    }

    public void handlePointerMoved(int x, int y) {
        onMouseMoved(x, y);
    }

    public boolean handleKeyPressed(int keyCode) {
        return onKeyDown(keyCode);
    }

    public boolean handleKeyReleased(int keyCode) {
        return onKeyUp(keyCode);
    }

    public void onBackKey() {
        onBack();
    }

    public void onSwipe(int x, int y) {
    }

    public void update() {
    }

    public void paint(PolygonSpriteBatch g, float alpha) {
        updateBatch(g, alpha);
    }

    public void paintGUI(PolygonSpriteBatch g) {
        render2D(g);
    }

    public void paint3D(ModelBatch modelBatch) {
        render3D(modelBatch);
    }

    // ---- callbacks ----

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBack() {
    }

    public void updateBatch(PolygonSpriteBatch g, float elapsedTime) {
    }

    public void render2D(PolygonSpriteBatch g) {
    }

    public void render3D(ModelBatch modelBatch) {
    }

    public void onMessage(int from, String message) {
    }

    public void onResult(int requestCode, int resultCode, String[] data) {
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public boolean onKeyUp(int keyCode) {
        return false;
    }

    public void onMouseMoved(int x, int y) {
    }

    public void onPointerDown(int pointer, int x, int y) {
    }

    public void onPointerUp(int pointer, int x, int y) {
    }

    public void onPointerDragged(int pointer, int x, int y) {
    }

    public boolean onTouchDown(int pointer, int x, int y) {
        return false;
    }

    public boolean onTouchUp(int pointer, int x, int y) {
        return false;
    }

    public void onPressed(int x, int y) {
    }

    public void onReleased(int x, int y) {
    }

    public void onMoved(int x, int y) {
    }

    public void removeFromView() {
        if (GameManager.currentView != null)
            GameManager.currentView.removeGuiSubView(this);
    }

    public void deallocate() {
    }
}
