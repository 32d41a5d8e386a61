/*
 * Turns controller events into AG2Action press and release calls on the listener, using a
 * button-to-action table seeded with default bindings and the left stick's two axes. Stick input
 * is tracked per axis, so each direction gives one press when it starts and one release when it
 * ends or flips. While remapping is on, presses are swallowed and the next released button other
 * than Start or Back is bound to pendingAction; reset then ends the rebind and releases any held
 * stick direction.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Controller bindings: a button code maps to an AG2Action, and the left stick acts as the four
 * directions once it leaves the dead zone. While remapping, the next released button is bound to
 * pendingAction.
 */
public class XboxMapping extends InputDeviceMappingAbstract {

    public static final float DEAD_ZONE = 0.5f;
    public DictionaryKeyValue bindings;
    public boolean remapping;
    public AG2Action pendingAction;
    /**
     * The direction each stick axis holds down now, or null.
     */
    public AG2Action[] axisActions = new AG2Action[2];
    /**
     * Owner whose stick changed last; reset sends its releases to this owner.
     */
    public int axisOwner;

    public XboxMapping() {
        mappingType = 2;
        bindings = new DictionaryKeyValue();
        bindings.put(XboxConstants.DPAD_UP, AG2Action.UP);
        bindings.put(XboxConstants.DPAD_DOWN, AG2Action.DOWN);
        bindings.put(XboxConstants.DPAD_LEFT, AG2Action.LEFT);
        bindings.put(XboxConstants.DPAD_RIGHT, AG2Action.RIGHT);
        bindings.put(XboxConstants.UP, AG2Action.JUMP);
        bindings.put(XboxConstants.BUTTON_X, AG2Action.SHOOT);
        bindings.put(XboxConstants.BUTTON_B, AG2Action.THROW);
        bindings.put(XboxConstants.BUTTON_Y, AG2Action.CYCLE_GUNS);
        bindings.put(XboxConstants.RIGHT_SHOULDER, AG2Action.CHARGE_GUN);
        bindings.put(XboxConstants.LEFT_SHOULDER, AG2Action.STOP_PLAYER);
    }

    @Override
    public void onAxisMoved(Controller controller, int axisIndex, float value, Integer ownerIndex) {
        // Only the left stick counts; other axes return before axisActions is indexed, since the
        // axis code serves as the index.
        if (axisIndex != XboxConstants.AXIS_LEFT_X && axisIndex != XboxConstants.AXIS_LEFT_Y) return;
        AG2Action action = null;
        // Trace on X: -0.7 gives LEFT, 0.7 gives RIGHT, 0.3 gives none; on Y a negative value is
        // UP.
        if (value <= -DEAD_ZONE) action = axisIndex == XboxConstants.AXIS_LEFT_X ? AG2Action.LEFT : AG2Action.UP;
        if (value >= DEAD_ZONE) action = axisIndex == XboxConstants.AXIS_LEFT_X ? AG2Action.RIGHT : AG2Action.DOWN;
        // An unchanged direction returns, so holding the stick does not repeat presses; moving
        // from LEFT straight to RIGHT releases LEFT before pressing RIGHT.
        if (action == axisActions[axisIndex]) return;
        if (axisActions[axisIndex] != null) listener.onActionReleased(axisActions[axisIndex], ownerIndex);
        axisActions[axisIndex] = action;
        axisOwner = ownerIndex;
        if (action != null) listener.onActionPressed(action, ownerIndex);
    }

    /**
     * A press reports onActionPressed, as a keyboard key going down does through KeyboardMapping.
     */
    @Override
    public void onButtonPressed(Controller controller, int buttonCode, Integer ownerIndex) {
        // Swallowed while remapping, so the button being bound does not also fire its old action.
        if (remapping) return;
        AG2Action action = (AG2Action) bindings.get(buttonCode);
        if (action != null) listener.onActionPressed(action, ownerIndex);
    }

    @Override
    public void onButtonReleased(Controller controller, int buttonCode, Integer ownerIndex) {
        if (remapping) {
            // Start and Back end the rebind without binding anything.
            if (buttonCode != XboxConstants.STARTBUTTON && buttonCode != XboxConstants.BACKBUTTON) {
                Debug.logInfo("Mapping " + pendingAction + " to button " + buttonCode);
                // Replaces only this button's old action; buttons already bound to pendingAction
                // keep it, so one action can end up on several buttons.
                bindings.put(buttonCode, pendingAction);
            }
            reset();
            return;
        }
        AG2Action action = (AG2Action) bindings.get(buttonCode);
        if (action != null) listener.onActionReleased(action, ownerIndex);
    }

    /**
     * Button codes bound to the action, joined by commas; empty when unbound.
     */
    @Override
    public String getKeyNames(AG2Action action) {
        ArrayList names = new ArrayList();
        Object[] keys = bindings.keys();
        for (int i = 0; i < keys.length; i++) {
            // Entries compare by identity, which is exact for enum values; the text follows the
            // order keys() gives, for example "Button 0,Button 3".
            if (bindings.get(keys[i]) == action) names.add("Button " + keys[i]);
        }
        String text = "";
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) text += ",";
            text += names.get(i);
        }
        return text;
    }

    @Override
    public DictionaryKeyValue getKeyMap() {
        return bindings;
    }

    @Override
    public boolean isRemapping() {
        return remapping;
    }

    /**
     * Keys do not drive the controller mapping.
     */
    @Override
    public void keyPressed(int key, int ownerIndex) {
    }

    @Override
    public void keyReleased(int key, int ownerIndex) {
    }

    /**
     * Ends a rebind and lets go of any direction the stick holds.
     */
    @Override
    public void reset() {
        remapping = false;
        pendingAction = null;
        for (int i = 0; i < axisActions.length; i++) {
            // Releases are sent before the slots are cleared, so the listener does not keep a
            // direction held after a rebind or reset.
            if (axisActions[i] != null) listener.onActionReleased(axisActions[i], axisOwner);
            axisActions[i] = null;
        }
    }
}
