/*
 * Turns the "type>value" strings of GUI buttons into action objects. create picks a subclass for
 * the special types and the base class for the rest. execute then switches on the type to play a
 * cinematic, change an entity's hidden flag or switch views.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.buttons.ButtonActionToggleButton;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

/**
 * One "type>value" action of a GUI button, written in the map as e.g. "playCinematic>Node.003".
 * The plain types run here; toggleButtons and stopClick have their own classes.
 */
public class ButtonAction {
    public String type;
    public String value;
    public GUIButtonAbstract source;

    /**
     * type, value and source are assigned after construction, so subclass constructors cannot read
     * them. ButtonActionToggleButton and StopClickOfButton get the value through their constructor
     * instead.
     */
    public static ButtonAction create(String type, String value, GUIButtonAbstract source) {
        ButtonAction action;
        if ("toggleButtons".equals(type)) action = new ButtonActionToggleButton(value);
        else if ("stopClick".equals(type)) action = new StopClickOfButton(value);
        else if ("pausePlayerTuts".equals(type)) action = new ButttonActionPausePlayerTuts();
        else action = new ButtonAction();
        action.type = type;
        action.value = value;
        action.source = source;
        return action;
    }

    /**
     * Does nothing when type is null. Unknown types are only logged.
     */
    public void execute(PolygonMap map, GUIButtonAbstract button) {
        if (type == null) return;
        switch (type) {
            case "playCinematic" -> {
                // The value is an entity name. A missing entity, or one that is not a Cinematic,
                // is silently ignored.
                Entity e = PolygonMap.entityMap.get(value);
                if (e instanceof Cinematic) {
                    // With a button, the cinematic is told which button's name started it.
                    if (button == null) ((Cinematic) e).activate();
                    else ((Cinematic) e).activateBy(button.name);
                }
            }
            case "unhide", "show" -> setHidden(value, false);
            case "hide" -> setHidden(value, true);
            // The value must parse as an int. Text such as "menu" makes Integer.parseInt throw
            // NumberFormatException.
            case "changeView", "setView" -> Game.setView(Integer.parseInt(value));
            default -> Debug.log("ButtonAction: no action " + type + ">" + value);
        }
    }

    /**
     * Names not in entityMap are ignored.
     */
    public static void setHidden(String name, boolean hidden) {
        Entity e = PolygonMap.entityMap.get(name);
        if (e != null) e.hidden = hidden;
    }
}
