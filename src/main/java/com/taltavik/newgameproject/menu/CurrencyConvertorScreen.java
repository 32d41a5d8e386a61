/*
 * A GUI screen that hosts a CurrencyConvertorObject: it forwards animation completions, updates
 * and painting to it, and sends pointer releases to its touch handling. It has its own
 * ButtonSelector for key navigation over the convertor's collision boxes. While the screen is
 * shown, the view's own selector is disabled, and onExit enables it again.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CurrencyConvertorScreen extends GuiScreens {


    public CurrencyConvertorObject convertorObject;
    public boolean disposing = false;
    public ButtonSelector buttonSelector;

    @Override
    public void onAnimationComplete(int buttonId) {
        convertorObject.onAnimationComplete(buttonId);
    }

    public CurrencyConvertorScreen(int Id, String[] buttonNames, GUIGameView viewParent) {
        super(Id, buttonNames, viewParent);
        convertorObject = new CurrencyConvertorObject();
        buttonSelector = new ButtonSelector();
    }

    @Override
    public void update() {
        super.update();
        convertorObject.update();
        if( buttonSelector!= null) {
            buttonSelector.update();
        }
    }

    /**
     * The guard makes a nested release return at once. The convertor and selector are freed before
     * the base screen releases.
     */
    @Override
    public void release() {
        if(disposing) {
            return;
        }
        disposing = true;
        if(convertorObject != null) {
            convertorObject._deallocateClass();
        }
        convertorObject = null;
        if(buttonSelector != null) {
            buttonSelector.deallocate();
        }
        buttonSelector = null;
        super.release();
        disposing = false;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // init must come before addCollision, because it creates the collision boxes being
        // registered.
        convertorObject.init(gameView);
        if(buttonSelector != null){
            gameView.buttonSelector.disable();
            buttonSelector.addCollision(convertorObject.collision, true);
        }
    }

    @Override
    public void deallocate(boolean flag) {
        convertorObject.deallocate();
    }

    @Override
    public void onExit() {
        convertorObject.deallocate();
        ButtonSelector buttonSelector = gameView.buttonSelector;
        if (buttonSelector != null) {
            buttonSelector.enable();
        }
    }

    @Override
    public void keyPressed(int key) {
        if(buttonSelector != null){
            buttonSelector.keyPressed(key);
            // With a button selected, key 118 acts as a pointer press at that button's position,
            // and its release below becomes a touch on the convertor box there.
            if(key == 118  && buttonSelector.getSelectedButton() != null){
                pointerPressed(0,(int) buttonSelector.getSelectedButton().getX(),(int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void keyReleased(int key) {
        if(buttonSelector != null) {
            buttonSelector.keyReleased(key);
            if(key == 118  && buttonSelector.getSelectedButton() != null){
                pointerReleased(0,(int) buttonSelector.getSelectedButton().getX(),(int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        super.paint(g);
        convertorObject.paintOverlay(g);

        if(buttonSelector != null) {
            buttonSelector.paint(g);
        }
    }

    @Override
    public void onAnimationEvent(int eventInfo, float collisionWithTypeID, String typeID) {

    }

    @Override
    public void pointerDragged(int eventInfo, int cx, int cy) {

    }

    @Override
    public void pointerPressed(int eventInfo, int cx, int cy) {
        convertorObject.onPointerUp(cx, cy );
    }

    /**
     * A release triggers the press animation of the bounding box under the point. Returning false
     * leaves the release not marked as handled.
     */
    @Override
    public boolean pointerReleased(int eventInfo, int cx, int cy) {
        convertorObject.handleBoundingBoxTouch(cx,cy);
        return false;
    }

}
