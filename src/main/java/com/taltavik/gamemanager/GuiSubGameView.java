/*
 * Forms the base class for modal overlays. GameManager calls the handle* entry points and the
 * lifecycle methods, and each of these fans out to several empty callbacks under different names,
 * so a subclass can override whichever name it uses. Input handlers return whether the event was
 * consumed. Drawing is split into 2D GUI, overlay and 3D passes, and release, destroy and dispose
 * all end in deallocate.
 */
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

    // ---- entry points called by GameManager; each calls the names sub-views override ----

    public boolean handlePointerPressed(int pointer, int x, int y) {
        // Every press callback runs in turn, whatever the earlier ones do; only the pointer-aware
        // onTouchDown and pointerPressed decide the result.
        onPointerDown(pointer, x, y);
        onPressed(x, y);
        onTouchDown(x, y);
        boolean consumed = onTouchDown(pointer, x, y);
        // pointerPressed stands to the left of the ||, so it always runs, even when onTouchDown
        // has already consumed the press.
        return pointerPressed(pointer, x, y) || consumed;
    }

    public boolean handlePointerReleased(int pointer, int x, int y) {
        // Mirrors handlePointerPressed: all release callbacks run, and the result is true if the
        // pointer-aware onTouchUp or pointerReleased returns true.
        onPointerUp(pointer, x, y);
        onReleased(x, y);
        onTouchUp(x, y);
        boolean consumed = onTouchUp(pointer, x, y);
        return pointerReleased(pointer, x, y) || consumed;
    }

    public void pointerDragged(int pointer, int x, int y) {
        onPointerDragged(pointer, x, y);
        onMoved(x, y);
        onTouchMove(x, y);
    }

    public void handlePointerMoved(int x, int y) {
        onMouseMoved(x, y);
        // Mouse motion carries no pointer index here, so pointerMoved always receives pointer 0.
        pointerMoved(0, x, y);
    }

    public boolean handleKeyPressed(int keyCode) {
        // keyPressed is given key state 0, and what it does has no effect on the result; only
        // onKeyDown decides whether the key was consumed.
        keyPressed(keyCode, 0);
        return onKeyDown(keyCode);
    }

    public boolean handleKeyReleased(int keyCode) {
        // Uses the same split as handleKeyPressed: only the result of onKeyUp is returned.
        keyReleased(keyCode, 0);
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
        // The single alpha value is passed to all three hooks, in the order update, transition,
        // overlay.
        updateBatch(g, alpha);
        paintTransition(g, alpha);
        paintOverlay(g, alpha);
    }

    public void paintGUI(PolygonSpriteBatch g) {
        // render2D runs before paint, so anything drawn in paint lies on top.
        render2D(g);
        paint(g);
    }

    public void paint3D(ModelBatch modelBatch) {
        // Runs the three 3D hooks in a fixed order: render3D, then render, then paintShapes.
        render3D(modelBatch);
        render(modelBatch);
        paintShapes(modelBatch);
    }

    // ---- callbacks ----

    public void onEnter() {
        // onEnter reaches subclasses that only override onShow.
        onShow();
    }

    public void onShow() {
    }

    public void onExit() {
    }

    public void onPause() {
        pause();
    }

    public void onResume() {
        resume();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void onBack() {
    }

    /**
     * Both screen checks allow every screen unless a subclass overrides them.
     */
    public boolean canEnterScreen(int screenId) {
        return true;
    }

    public boolean canExitScreen(int screenId) {
        return true;
    }

    public void updateBatch(PolygonSpriteBatch g, float elapsedTime) {
    }

    public void paintTransition(PolygonSpriteBatch g, float progress) {
    }

    public void paintOverlay(PolygonSpriteBatch g, float alpha) {
    }

    public void render2D(PolygonSpriteBatch g) {
    }

    public void paint(PolygonSpriteBatch g) {
    }

    public void render3D(ModelBatch modelBatch) {
    }

    public void render(ModelBatch modelBatch) {
    }

    public void paintShapes(ModelBatch modelBatch) {
    }

    public void onMessage(int from, String message) {
    }

    public void onExternalEvent(int eventId, String message) {
    }

    public void onResult(int requestCode, int resultCode, String[] data) {
    }

    public void onDialogResult(int requestCode, int resultCode, String[] data) {
    }

    public void onDialogEvent(int requestCode, int resultCode, String[] data) {
    }

    public void onDialogButtonClicked(int buttonIndex, String label) {
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public boolean onKeyUp(int keyCode) {
        return false;
    }

    public void keyPressed(int keyCode, int keyState) {
    }

    public void keyReleased(int keyCode, int keyState) {
    }

    public void keyHeld(int keyCode, int keyState) {
    }

    public void onMouseMoved(int x, int y) {
    }

    public void pointerMoved(int pointer, int x, int y) {
    }

    public void pointerCancelled(int pointer, int x, int y) {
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

    public boolean pointerPressed(int pointer, int x, int y) {
        return false;
    }

    public boolean pointerReleased(int pointer, int x, int y) {
        return false;
    }

    public void onTouchDown(int x, int y) {
    }

    public void onTouchUp(int x, int y) {
    }

    public void onTouchMove(int x, int y) {
    }

    public void onTouchHold(int x, int y) {
    }

    public void onPressed(int x, int y) {
    }

    public void onReleased(int x, int y) {
    }

    public void onMoved(int x, int y) {
    }

    public void removeFromView() {
        // Does nothing when no view is current.
        if (GameManager.currentView != null)
            GameManager.currentView.removeGuiSubView(this);
    }

    public void release() {
        // release, destroy and dispose all lead to deallocate, so one override of deallocate
        // covers all three.
        deallocate();
    }

    public void destroy() {
        deallocate();
    }

    public void dispose() {
        deallocate();
    }

    public void deallocate() {
    }
}
