/*
 * Turns a button state into a two-way toggle: the JSON entry under stateKey supplies separate "on"
 * and "off" action lists and may give a checkCondition. onClick flips checked, updates the image
 * and texts, and runs the list for the new value, while onRelease only re-applies the current
 * image. When a checkCondition exists, updateTexts recomputes checked from it, which overrides any
 * earlier click.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;

public class GUIButtonStateToggle extends GUIButtonState {
    public ButtonAction[] onActions;
    public ButtonAction[] offActions;
    public String checkCondition;
    public boolean disposing = false;

    public GUIButtonStateToggle(String onImagePath, String offImagePath, String onText, String offText, String stateKey, String actionJson, EntityMapInfo entityMapInfo, GUIButtonMultiState parent) {
        super(onImagePath, offImagePath, onText, offText, stateKey, actionJson, parent);
        // Parses the file a second time; actionJson must be non-null and contain stateKey, or this
        // throws.
        JsonValue val = new JsonReader().parse(Gdx.files.internal(actionJson));
        if(val.get(stateKey).has("checkCondition")){
            checkCondition = val.get(stateKey).getString("checkCondition");
        }
        val.get(stateKey).getInt("restrictOff", 0);
    }

    @Override
    public void dispose() {
        if(disposing) return;
        disposing = true;
        onActions = null;
        offActions = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void loadActions(String actions, GUIButtonMultiState parent) {
        if(actions != null){
            JsonValue val = new JsonReader().parse(Gdx.files.internal(actions)).get(stateKey);
            if(val != null){
                onActions = parseActions(val.get("on"), parent);
                offActions = parseActions(val.get("off"), parent);
            }
        }
    }

    @Override
    public Bitmap getCurrentImage(GUIButtonAbstract button){
        return currentImage;
    }

    @Override
    public void onRelease(int x, int y, int count, GUIButtonAbstract button) {
        currentImage  = setImage(checked);
        refreshTexts();
        button.currentBitmap = currentImage;
    }

    @Override
    public void onClick(GUIButtonAbstract button) {
        // Flipping before runActions means that going from unchecked to checked runs onActions.
        checked = !checked;
        currentImage = setImage(checked);
        refreshTexts();
        getCurrentImage(button);
        runActions(button);
        button.currentBitmap = currentImage;
    }

    @Override
    public void updateTexts(GUIButtonAbstract button) {
        super.updateTexts(button);
        if (checkCondition != null){
            checked = GUIData.checkCondition(button, checkCondition);
            button.currentBitmap = currentImage = setImage(checked);
            refreshTexts();
        }
    }

    @Override
    public void runActions(GUIButtonAbstract button) {

        // A list is null when the JSON lacks it, which makes the call a no-op.
        ButtonAction[] actions = checked ? onActions : offActions;

        if (actions == null) return;
        for (int i = 0; i < actions.length; i++ ) {
            actions[i].execute(PolygonMap.getInstance(), button);
        }
    }
}
