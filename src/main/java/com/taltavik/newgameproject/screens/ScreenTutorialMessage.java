/*
 * Shows a tutorial message pop-up: a Spine skeleton whose bone gives the origin for painting
 * message units. showMessages installs new unit lists when the message ID changes and the camera
 * rect is not locked, passes the actions to the player, and plays "popUp". While units is
 * non-null, updateFlow advances the units and skeleton, and render draws them. Setting units to
 * null hides the pop-up.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.TutorialMessage;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class ScreenTutorialMessage extends Screen {
    public SpineSkeleton skeleton;
    /**
     * Bone whose world position is the origin for painting units. It is read every frame, so the
     * text follows the animated bone.
     */
    public Bone bone;
    public ArrayList units, alternateUnits;
    /**
     * ID of the message now shown. A repeat of the same ID is ignored, so calling twice with ID 5
     * pops up only once.
     */
    public int messageId;
    public float positionX;
    public float positionY;

    /**
     * The list must be non-null; updateFlow checks this first. Each raw element is cast to
     * ITutorialMessageUnit, so any other element type throws ClassCastException.
     */
    public final void updateUnits(ArrayList units) {
        Iterator iterator = units.iterator();

        while (iterator.hasNext()) {
            TutorialMessage.ITutorialMessageUnit unit = (TutorialMessage.ITutorialMessageUnit) iterator.next();
            unit.update();
        }

    }

    /**
     * Unlike updateUnits, this accepts a null list and draws nothing for it.
     */
    public final void paintUnits(PolygonSpriteBatch g, float originX, float originY, ArrayList units) {
        if (units != null) {
            Iterator iterator = units.iterator();

            while (iterator.hasNext()) {
                TutorialMessage.ITutorialMessageUnit unit = (TutorialMessage.ITutorialMessageUnit) iterator.next();
                unit.paint(g, originX, originY);
            }

        }
    }

    public void showMessages(ArrayList units, ArrayList alternateUnits, int originalTextId, AG2Action[] actions) {
        // While the camera rect is locked, the call changes nothing, including messageId. The same
        // ID can still be shown after the lock ends.
        if (originalTextId != messageId && !CameraController.isRectLocked()) {
            ViewGameplay.playerQuery.getPlayer().setTutorialActions(actions);
            this.units = units;
            this.alternateUnits = alternateUnits;
            messageId = originalTextId;
            // A new ID with null units still records the ID and actions but skips the pop-up.
            // render and updateFlow then do nothing, which hides the message.
            if (units != null) {
                showPopUp();
            }
        }
    }

    private void showPopUp() {
        // The position is set before the animation starts and the skeleton is updated, so the
        // first frame appears in place.
        skeleton.skeleton.setPosition(positionX, positionY);
        skeleton.setAnimationByName("popUp", false);
        skeleton.update();
    }

    @Override
    public void onCloudMessage(String message) {

    }

    @Override
    public void onCommand(int playerNum, int commandID, String[] commandValue) {

    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void init() {

    }

    @Override
    public void load() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void onAnimationStart(int animID) {

    }

    @Override
    public void onAnimationEnd(int animID) {

    }

    @Override
    public void checkAnimationWait(){

    }

    @Override
    public void renderBackground(PolygonSpriteBatch g) {

    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // Drawing is skipped entirely when units is null.
        if (units != null) {
            SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
            float originX = bone.getWorldX();
            float originY = bone.getWorldY();
            // The alternate texts are used only while user input is active and they exist.
            // Otherwise the normal units are drawn.
            if (GameGDX.userInputActive && alternateUnits != null) {
                paintUnits(g, originX, originY, alternateUnits);
            } else {
                paintUnits(g, originX, originY, units);
            }
        }
    }

    @Override
    public void onTouchDragged(int x, int y, int pointerId) {

    }

    @Override
    public void onTouchDown(int x, int y, int pointerId) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointerId) {

    }

    @Override
    public void updateFlow() {
        if (units != null) {
            updateUnits(units);
            skeleton.update();
        }

    }

    protected ScreenTutorialMessage() {
        super(0, null);
    }
}
