/*
 * Gives every extension view no-op defaults that ExtensionGDX drives. onStart and onStop run as
 * the view is opened, covered, uncovered or closed; update and paint run each frame; the input
 * handlers run on events; and deallocate runs after the final onStop. A view changes its behaviour
 * by overriding the onXxx hooks, render or isDone.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A view of the extension layer (rate-me, feedback, house ad) shown over the game by
 * ExtensionGDX. Input handlers return true when they used the event; the default ones route to
 * the onXxx forms, which a view may override instead.
 */
public class GameView {
    public String name;
    public int id;
    public DictionaryKeyValue params;
    public boolean initialized;
    /**
     * Drawn after everything else of the frame (postDrawGUI) instead of under the game's dialogs.
     */
    public boolean isOverlay;
    public boolean selectionHidden;

    public GameView(String name, int id, DictionaryKeyValue params) {
        this.name = name;
        this.id = id;
        this.params = params;
    }

    public void update() {
    }

    public void paint(PolygonSpriteBatch batch) {
        // ExtensionGDX calls paint, which forwards to render, so a view draws by overriding
        // render.
        render(batch);
    }

    public void render(PolygonSpriteBatch batch) {
    }

    public boolean pointerPressed(int pointer, float x, float y) {
        // onTouchDown runs only when hitTestTouch accepts the point, which by default it always
        // does.
        return hitTestTouch(pointer, x, y) && onTouchDown(pointer, x, y);
    }

    public boolean pointerReleased(int pointer, float x, float y) {
        // Releases are not routed to any hook, so they report unused unless this is overridden.
        return false;
    }

    public boolean hitTestTouch(int pointer, float x, float y) {
        return true;
    }

    public boolean onTouchDown(int pointer, float x, float y) {
        return false;
    }

    public boolean keyPressed(int keyCode) {
        // Back and Escape go to the back handler instead of onKeyDown; its default false leaves
        // them to the game.
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)
            return backPressed();
        return onKeyDown(keyCode);
    }

    public boolean keyReleased(int keyCode) {
        return onKeyUp(keyCode);
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public boolean onKeyUp(int keyCode) {
        return false;
    }

    public boolean backPressed() {
        return onBackPressed();
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * A view that reports done is closed by ExtensionGDX.update.
     */
    public boolean isDone() {
        return false;
    }

    public boolean isSelectionHidden() {
        return selectionHidden;
    }

    /**
     * Called when the view opens and again whenever the view above it closes; onStop is called
     * when it is covered or closed.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    public void onRemoveAdsChanged(boolean removed, String productId) {
    }

    public void deallocate() {
    }
}
