/*
 * Implements a push button that shows a pressed image while held and runs its parsed actions after
 * release. handlePress swaps in the pressed bitmap, text and force images. handleRelease restores
 * them, queues a sound id and, if the button is not locked, flags the actions. Nothing plays or
 * runs during input itself: updateButton calls refreshVisuals each update, which plays the queued
 * sound, starts clickTimer and runs the actions. loadProperties reads the action string, may hide
 * the button, and looks up the optional force-on and force-off entities by name.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIButtonNormal extends GUIButtonAbstract {

    /**
     * Parsed from the "steamActions" or "actions" attribute in loadProperties, or by setActions,
     * and run by refreshVisuals on the next update after a release.
     */
    public ButtonAction[] actions;
    /**
     * Started just before queued actions run; while it is running handlePress and handleRelease
     * return at once, so clicks arriving right after an action are dropped.
     */
    public Timer clickTimer;
    /**
     * Optional map entities named by the "forceOnImage" and "forceOffImage" attributes;
     * updateForceImages shows the on entity only while pressed and the off entity otherwise.
     */
    public Entity forceOnEntity;
    public Entity forceOffEntity;
    public boolean pressed = false;
    public boolean actionQueued;
    public String hideCondition;
    /**
     * -999 means no sound is waiting; any other value makes refreshVisuals play one sound and
     * reset it.
     */
    public int pendingSoundId = -999;
    /**
     * Stops dispose from being re-entered while super.dispose runs.
     */
    public boolean disposing = false;

    public GUIButtonNormal(EntityMapInfo entityMapInfo, int i, int i2) {
        super(entityMapInfo, i, i2);
        setImageState(pressed);
        applyHideCondition(entityMapInfo);
        clickTimer = new Timer(0.05f);
    }

    @Override
    public void dispose() {
        if(disposing) return;
        disposing = true;
        actions = null;
        if(forceOnEntity != null) { forceOnEntity.dispose(); }
        forceOnEntity = null;
        if(forceOffEntity != null) { forceOffEntity.dispose(); }
        forceOffEntity = null;
        if(clickTimer != null) { clickTimer.dispose(); }
        clickTimer = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void updateLayout() {
        pressed = false;
        setImageState(false);
        updateForceImages();
        setTextVisibility(pressed);
    }

    @Override
    public void refreshVisuals() {
        if (pendingSoundId != -999) {
            // The lock image is checked again when the sound plays, so the stored id only signals
            // that a sound is due: 152 plays if the lock is shown now, otherwise soundToPlay.
            if (lockImage != null && lockImage.isShown()) {
                SoundManager.playSound(152, false);
            }
            else { SoundManager.playSound(soundToPlay, false); }
            pendingSoundId = -999;
        }
        // If the button is locked at this point the flag stays set, so the actions run on the
        // first update after locked clears.
        if (actionQueued && !locked){
            clickTimer.start();
            actionQueued = false;
            runActions(actions);
        }
        if (onText != null) onText.hidden = hidden;
        if (offText != null) offText.hidden = hidden;

        if(clickTimer.hasFinished()){
            clickTimer.stop();
        }
    }

    @Override
    public void handlePress(int x, int y, int p3) {
        if (hidden || clickTimer.isRunning()){
            return;
        }
        if (stopped) return;
        pressed = true;
        setImageState(true);
        setTextVisibility(pressed);
        updateForceImages();

    }

    @Override
    public void handleRelease(int x, int y, int p3) {
        if (hidden || clickTimer.isRunning()){
            return;
        }
        if (stopped) return;
        // Resets pressed to false first, so updateForceImages below shows the off entity again.
        updateLayout();
        boolean queueSound = true;
        // A shown lock image overrides the button's own sound with id 152.
        if(lockImage != null && lockImage.isShown()){
            pendingSoundId = 152;
            queueSound = false;
        }
        if(queueSound) pendingSoundId = soundToPlay;


        updateForceImages();
        // A locked button still queues its release sound but never queues actions; the dialog
        // appears only when a lock reason is set.
        if (locked){
             if (lockReason != null) PlatformService.showOkDialog(lockTitle, lockReason);
            return;
        }
        // Repeated releases before the next update collapse into a single run of the actions.
        if (actionQueued) return;
        actionQueued = true;
    }

    public void setActions(String s) {
        actions = parseActions(s);
    }


    @Override
    public void loadProperties() {
        super.loadProperties();

        // When present, steamActions replaces actions entirely and skips the ad check below.
        if (info.attributes.containsKey("steamActions")){
            actions = parseActions(info.attributes.get("steamActions"));
        } else {
            actions = parseActions(info.attributes.get("actions"));
            // A button whose actions mention showAd is hidden and loses its hideCondition whenever
            // ads are disabled or removed; getOrDefault with an empty string keeps contains from
            // failing when "actions" is absent.
            if ((Game.adsDisabled || Game.adsRemoved) && info.attributes.getOrDefault("actions", "").contains("showAd")) {
                hideCondition = null;
                hidden = true;
            }
        }

        if (properties!= null && properties.get("actions") != null && properties.get("actions").contains("purchaseButtonClick") && ViewSurvival.hidePurchaseButtons){
            hidden = true;
        }

        String image;
        image = info.attributes.get("forceOnImage");
        if (image != null){
            // Lookup in the global name table; a missing name leaves the field null, and that
            // image is then simply not toggled.
            forceOnEntity = PolygonMap.entitiesByName.get(image);
        }
        image = info.attributes.get("forceOffImage");
        if (image != null){
            forceOffEntity = PolygonMap.entitiesByName.get(image);
        }

        updateForceImages();
        parseCurrentValues();
    }

    public void updateForceImages(){
        if (forceOffEntity != null) {
            forceOffEntity.hidden = pressed;
        }
        if (forceOnEntity != null){
            forceOnEntity.hidden = !pressed;
        }
    }

    public void applyHideCondition(EntityMapInfo info){
        hideCondition = info.attributes.getOrDefault("hideCondition", null);
        if (hideCondition != null){
            hidden = GUIData.checkCondition(this, hideCondition);
        }
    }

    /**
     * Splits valueString on "|": part 0 sets savedData, part 1 sets lockedValue and part 2 sets
     * buttonState by currency name. Any part containing "current" takes the selected item or index
     * instead, and a "current" part 2 leaves buttonState untouched. For "gems|current|gold" this
     * gives savedData "gems", the selected index, and the currency index of "gold". A non-numeric
     * part 1 throws NumberFormatException.
     */
    public void parseCurrentValues() {
        if(valueString == null) return;
        String[] parts = Utility.splitString(valueString, "\\|"); //Splitting string to array
        if(parts[0].contains("current")){
            savedData = GUIData.getSelectedItem();
        }
        else{
            savedData = parts[0];
        }
        if(parts.length > 1){
            if(parts[1].contains("current")){
                lockedValue = GUIData.getSelectedIndex();
            }
            else lockedValue = Integer.parseInt(parts[1]);
        }
        if(parts.length > 2 && !parts[2].contains("current")){
            buttonState = PlayerWallet.getCurrencyIndex(parts[2]);
        }
    }

    public void setImageState(boolean b){

        // Only type 1 buttons swap bitmaps; other types keep currentBitmap as is.
        if (buttonType == 1) {
            currentBitmap = b ? pressedBitmap : normalBitmap;
        }
    }

    @Override
    public void updateButton() {
        super.updateButton();
        // Runs after the base update, so the queued sound and actions are handled at most once per
        // update.
        refreshVisuals();
    }

    @Override
    public void drawButton(PolygonSpriteBatch g, Point camPos) {
        super.drawButton(g, camPos);
        // The collider is drawn on top of the button image.
        collider.paint(g, camPos);
    }

    @Override
    public void handleTouch(int x, int y, int p3) {}
}
