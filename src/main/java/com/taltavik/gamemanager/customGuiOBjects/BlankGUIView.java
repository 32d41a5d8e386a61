/*
 * A GUI sub-view that draws nothing and ignores all input. Every key and touch handler returns
 * false, so events are never consumed, and all other callbacks are empty. A shared instance with
 * id 4 is created lazily by getInstance and dropped by clearInstance, after which the next
 * getInstance builds a fresh one. addToView attaches it to GameManager.currentView only when no
 * sub-view with the same id is already there.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.platform.ArrayList;

public class BlankGUIView extends GuiSubGameView {
    public static BlankGUIView instance;

    public BlankGUIView(int id) {
        this.id = id;
    }

    /**
     * Creates the shared instance on the first call and returns that same object until
     * clearInstance sets it back to null.
     */
    public static BlankGUIView getInstance() {
        if (instance == null) {
            instance = new BlankGUIView(4);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void onEnter() {}
    @Override
    public void onPause() {}
    @Override
    public void update() {}
    @Override
    public void updateBatch(PolygonSpriteBatch polyBatcher, float elapsedTime) {}
    @Override
    public void render3D(ModelBatch modelBatch) {}
    @Override
    public void render2D(PolygonSpriteBatch polyBatch) {}
    @Override
    public void onMessage(int from, String msg) {}
    @Override
    public void onResult(int requestCode, int resultCode, String data[]) {}
    @Override
    public boolean onKeyDown(int nKey) {
        return false;
    }

    @Override
    public boolean onKeyUp(int nKey) {
        return false;
    }

    @Override
    public void onMouseMoved(int x, int y) {
    }

    @Override
    public void onPointerDown(int finger, int x, int y) {}
    @Override
    public void onPointerDragged(int finger, int x, int y) {}
    @Override
    public void onPointerUp(int finger, int x, int y) {}

    @Override
    public boolean onTouchDown(int finger, int x, int y) {
        return false;
    }

    @Override
    public boolean onTouchUp(int finger, int x, int y) {
        return false;
    }

    @Override
    public void deallocate() {

    }

    /**
     * Attachment is decided by id, not by identity, so any sub-view with id 4 counts as this one.
     * With no current view it reports true, so addToView does nothing rather than use a null view.
     */
    public boolean isAttachedToView() {
        GameView cv = GameManager.currentView;
        if (cv == null)
            return true;

        ArrayList subViews = cv.getGuiSubViews();
        for (int i = 0; i < subViews.size(); i++) {
            GuiSubGameView v = (GuiSubGameView) subViews.get(i);
            if (v.id == id)
                return true;
        }
        return false;
    }

    /**
     * Guarded by isAttachedToView, so repeated calls add the view only while no sub-view with its
     * id is present.
     */
    public void addToView() {
        if (isAttachedToView() == false) {
            GameManager.currentView.addGuiSubView(this);
        }
    }

    @Override
    public void onPressed(int x, int y) {

    }

    @Override
    public void onReleased(int x, int y) {

    }

    @Override
    public void onMoved(int x, int y) {

    }

    @Override
    public void onBack()
    {

    }
        

}
