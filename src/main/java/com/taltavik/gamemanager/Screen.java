package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;

/**
 * Base for a screen with a fixed lifecycle; skeleton callbacks from AnimationEventListener are
 * forwarded to overridable hooks.
 */
public abstract class Screen implements AnimationEventListener {
    public int id;
    public String name;
    public GameView gameView;
    public boolean disposing = false;

    public Screen(int id, GameView gameView) {
        this.id = id;
        // Without a name, the numeric id becomes the name, so id 7 is named "7".
        this.name = id + "";
        this.gameView = gameView;
    }

    public Screen(int id, GameView gameView, String name) {
        this.id = id;
        this.gameView = gameView;
        this.name = name;
    }

    public abstract void reset();
    public abstract void init();
    public abstract void load();
    public abstract void deallocate();
    public abstract void onAnimationStart(int animID);
    public abstract void onAnimationEnd(int animID);
    public abstract void checkAnimationWait();
    public abstract void renderBackground(PolygonSpriteBatch spriteBatch);
    public abstract void render(PolygonSpriteBatch spriteBatch);
    public abstract void onTouchDragged(int id, int x, int y);
    public abstract void onTouchDown(int id, int x, int y);
    public abstract void onTouchUp(int id, int x, int y);
    public abstract void onCommand(int cmd, int i, String[] arg);
    public abstract void onCloudMessage(String message);
    public abstract void updateFlow();


    @Override
    public void animationInterruptedOfSkeleton(int trackId, int animId) {

    }

    @Override
    public void animationEventOfSkeleton(int trackId, float loopCount, String animationData) {
        onSkeletonEvent(trackId, loopCount, animationData);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackId) {
        onSkeletonComplete(trackId);
    }

    public void onSkeletonComplete(int trackId) {
    }

    public  void onSkeletonEvent(int trackId, float loopCount, String animationData){

    }

    public void onSizeChanged(int currentWidth, int currentHeight){}
    public void onPause(){}

    @Override
    public String toString() {
        return "Screen: " + id;
    }

    /**
     * Releases the game view and button selector once; the disposing flag drops a nested call made
     * while a release is already running.
     */
    public void releaseResources() {
        if (disposing) return;
        disposing = true;

        if (gameView != null) gameView.deallocate();
        // Set to null even when deallocate was skipped, so a later call does nothing.
        gameView = null;

        if (buttonSelector != null) buttonSelector.deallocate();
        buttonSelector = null;

        // Cleared at the end, so a later call runs the release again; the nulled fields make that
        // repeat do nothing.
        disposing = false;
    }

    public ButtonSelector buttonSelector;

    public void update() {
        updateFlow();
    }

    public void activate() {
        init();
    }

    public void deactivate() {
        reset();
    }

    public void dispose() {
        deallocate();
    }

    public void deallocateClass() {
        deallocate();
    }

    public void paint(PolygonSpriteBatch spriteBatch) {
        renderBackground(spriteBatch);
    }

    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        render(spriteBatch);
    }

    public void paintOverlay(PolygonSpriteBatch spriteBatch) {
    }

    public void postPaint(PolygonSpriteBatch spriteBatch) {
    }

    public void pointerPressed(int id, int x, int y) {
        onTouchDown(id, x, y);
    }

    public void pointerReleased(int id, int x, int y) {
        onTouchUp(id, x, y);
    }

    public void pointerDragged(int id, int x, int y) {
        onTouchDragged(id, x, y);
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void resume() {
    }

    public void onEntityEvent(String entityName) {
    }

    public void setEntryPoint(String entryPoint) {
    }
}
