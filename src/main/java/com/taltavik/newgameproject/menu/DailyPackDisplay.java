/*
 * A game object that lays out one button per daily pack in a row, starting at its own position
 * relative to the camera. Under each button it shows either the claim reward or the time left
 * until the pack can be claimed. update refreshes those labels every frame. A click claims the
 * pack under the pointer and rebuilds the buttons from the current pack ids.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.DailyPackInformation;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Shows the daily pack display
 */
public class DailyPackDisplay extends GameObject {
    public String[] packIds;
    public String[] packLabels;
    public GUIObject[] packButtons;
    public GameFont font = GuiViewAssetCacher.font;
    public boolean disposing = false;

    public DailyPackDisplay(EntityMapInfo r) {
        super(15555, r);
        packIds = InformationCenter.getDailyPackIds();
        packLabels = new String[packIds.length];
        for (int i = 0; i < packIds.length; i++) {
            if (((DailyPackInformation) InformationCenter.getInformation(packIds[i])).isClaimable()) {
                packLabels[i] = packLabels[i] = "Claim: " + InformationCenter.getDailyPackReward(packIds[i]);
            } else {
                packLabels[i] = "Time Remaining: ";
            }
        }

        packButtons = new GUIObject[packIds.length];
        int offsetX = 0;
        for (int i = 0; i < packIds.length; i++) {
            // The button's screen position is the object position minus the camera, truncated to
            // int. For example, position.x 400 with camera.x 100 places the first button at 300,
            // and the next one 1.25 button widths to its right.
            GUIObject b = GUIObject.createNamedButton(10000, packIds[i], (int)(position.x - PolygonMap.cameraPosition.x) + offsetX, (int)(position.y - PolygonMap.cameraPosition.y), new Bitmap[]{GUIData.getItemImage(packIds[i]), GUIData.getItemImage(packIds[i])}, 0.7f, 0.7f);

            offsetX += b.width*1.25f;
            packButtons[i] = b;
        }
    }

    @Override
    public void onRemoved() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void onAnimationEvent(int collidedID, float damage, String entityName) {

    }

    @Override
    public void onAnimationComplete(int animationID) {

    }

    /**
     * Both overrides return true, so the display updates and counts as inside any rect regardless
     * of the camera.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPosition) {


        for (int i = 0; i < packButtons.length; i++) {
            packButtons[i].draw(g);
            // Each label is centred horizontally under its button's centre, shifted by a fifth of
            // the button height.
            font.drawAt(packLabels[i], g, packButtons[i].getCenterX() - font.measureWidth(packLabels[i]) / 2, packButtons[i].getCenterY() + packButtons[i].height * 0.2f);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraPosition) {
        super.paintDebug(g, cameraPosition);
    }

    @Override
    public void _deallocateClass() {
        if(disposing) {
            return;
        }
        disposing = true;

        packButtons = null;
        super._deallocateClass();
        disposing = false;
    }

    /**
     * The pack to claim is named by the clicked button's text. The loop then continues over the
     * rebuilt array.
     */
    public void onClick(int x, int y) {

        for (int i = 0; i < packButtons.length; i++) {
            if (packButtons[i].isInside(x, y)) {
                InformationCenter.claimDailyPack(packButtons[i].text);
                rebuildButtons();
            }
        }
    }

    /**
     * Rebuilds the buttons from the current ids, spaced 1.5 widths apart, and refills the labels
     * into the existing label array.
     */
    public final void rebuildButtons(){

        packIds = InformationCenter.getDailyPackIds();
        packButtons = new GUIObject[packIds.length];
        int offsetX = 0;
        for (int i = 0; i < packIds.length; i++) {
            GUIObject b = GUIObject.createNamedButton(10000, packIds[i], (int)(position.x - PolygonMap.cameraPosition.x) + offsetX, (int)(position.y - PolygonMap.cameraPosition.y), new Bitmap[]{GUIData.getItemImage(packIds[i]), GUIData.getItemImage(packIds[i])}, 0.7f, 0.7f);

            offsetX += b.width*1.5f;
            packButtons[i] = b;
        }

        for (int i = 0; i < packIds.length; i++) {
            if (((DailyPackInformation) InformationCenter.getInformation(packIds[i])).isClaimable()) {
                packLabels[i] = packLabels[i] = "Claim: " + InformationCenter.getDailyPackReward(packIds[i]);
            } else {
                packLabels[i] = "Time Remaining: ";
            }
        }

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        super.paintOverlay(g);
    }

    @Override
    public void update() {
        if (packIds == null) {
            return;
        }

        // A claimable pack shows its reward; otherwise the placeholder text from construction is
        // replaced with the pack's remaining-time text.
        for (int i = 0; i < packIds.length; i++) {
            if (((DailyPackInformation) InformationCenter.getInformation(packIds[i])).isClaimable()) {
                packLabels[i] = packLabels[i] = "Claim: " + InformationCenter.getDailyPackReward(packIds[i]);
            } else {
                packLabels[i] = "" + InformationCenter.getDailyPackTimeText(packIds[i]);
            }
        }
    }

}
