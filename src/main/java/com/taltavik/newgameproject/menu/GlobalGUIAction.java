/*
 * Map-placed object that parses its "action" attribute into ButtonAction objects and runs them all
 * against the map instance. initialize must run first, since it fills both the actions and the
 * toggle buttons named in "toggleButtonsToCheck". The actions run when a cinematic calls
 * cinematicAction, after the base handling, or through updateOnToggles, subject to those toggles.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GlobalGUIAction extends GameObject {
    public ButtonAction[] actions;
    public GUIButtonToggle[] toggleButtons;
    /**
     * Guards destroy against a nested call while it is running.
     */
    public boolean deallocating = false;

    public GlobalGUIAction(EntityMapInfo entityMapInfo) {
        super(100, entityMapInfo);
    }


    /**
     * Drops the references without disposing them; the toggles are entities looked up from the
     * map's entity map.
     */
    @Override
    public void destroy() {

        if (deallocating) return;
        deallocating = true;

        actions = null;
        toggleButtons = null;

        super.destroy();

        deallocating = false;
    }

    //actions run only while none of the toggle buttons is on
    public void updateOnToggles() {
        // Without a toggleButtonsToCheck attribute the list is null and nothing runs here, unlike
        // cinematicAction, which runs the actions regardless.
        if (toggleButtons == null) return;
        boolean performAction = true;
        for (int i = 0; i < toggleButtons.length; i++) {
            if (toggleButtons[i].toggledOn) {
                performAction = false;
                break;
            }
        }

        if (performAction) {
            runActions();
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationStateComplete(int id) {

    }

    @Override
    public void animationEvent(int id, float time, String animName) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void cinematicAction(String fileName, String[] animNames, Cinematic callbackCinematic) {
        super.cinematicAction(fileName, animNames, callbackCinematic);
        runActions();
    }

    public final void runActions() {
        if (actions == null) return;

        for (int i = 0; i < actions.length; i++) {
            // Actions run in attribute order, each given the map instance and a null third
            // argument.
            actions[i].execute(PolygonMap.getInstance(), null);
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void updateObject() {

    }

    @Override
    public void postPaint(PolygonSpriteBatch g, Point cameraOffset) {

    }

    @Override
    public void initialize() {
        super.initialize();

        // After this, actions is never null, because parseActions returns an empty array for a
        // missing or empty attribute.
        actions = parseActions(this.mapInfo.attributes.get("action"));
        String toggleBtnsStr = this.mapInfo.attributes.get("toggleButtonsToCheck");

        if (toggleBtnsStr != null) {
            String[] arr = Utility.splitString(toggleBtnsStr, ",");
            toggleButtons = new GUIButtonToggle[arr.length];
            for (int i = 0; i < arr.length; i++) {
                // Each listed name must already be a GUIButtonToggle in the entity map when
                // initialize runs, or the cast fails.
                toggleButtons[i] = (GUIButtonToggle) PolygonMap.entityMap.get(arr[i]);
            }
        }

    }

    //each comma separated entry is written as type>value
    public final ButtonAction[] parseActions(String actionStr) {

        ButtonAction actions[];
        // For "a>1,b>2", the string splits into two entries, which create actions from ("a", "1")
        // and ("b", "2"). Each entry needs a '>' so that index 1 exists.
        if (actionStr == null || actionStr.equals("")) return new ButtonAction[]{};

        String actionarr[] = Utility.splitString(actionStr, ",");

        actions = new ButtonAction[actionarr.length];

        for (int i = 0; i < actionarr.length; i++) {
            String actionTypeValue[] = Utility.splitString(actionarr[i], ">");

            actions[i] = ButtonAction.create(actionTypeValue[0], actionTypeValue[1], null);
        }

        return actions;
    }
}
