/*
 * Maps keyboard key codes to game actions for one player and reports presses and releases of bound
 * keys to its listener. bindings maps a key code to an action and starts as a copy of
 * defaultBindings, which the constructor builds first. While remapping is true, key presses are
 * ignored, and the next key release other than 111 or 66 binds that key to pendingAction. reset
 * then ends the remap and also sets InputToGameMapper.remapMode to true.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class KeyboardMapping extends InputDeviceMappingAbstract {


    public boolean enabled = false;
    public DictionaryKeyValue bindings;
    public boolean remapping;
    public AG2Action pendingAction;
    public final DictionaryKeyValue defaultBindings;

    public KeyboardMapping() {
        mappingType = 1;
        bindings = new DictionaryKeyValue();
        defaultBindings = new DictionaryKeyValue();
        buildDefaultMappings();
        applyDefaultBindings();
    }

    public void onAxisMoved(Controller controller, int axisIndex, float value, Integer ownerIndex) {
        return;
    }

    public static void noOp() {
    }

    /**
     * Any controller button, pressed or released, cancels a pending keyboard remap; otherwise
     * buttons are ignored.
     */
    public void onButtonPressed(Controller controller, int buttonCode, Integer ownerIndex) {
        if (remapping) {
            reset();
        }

    }

    public void onButtonReleased(Controller controller, int buttonCode, Integer ownerIndex) {
        if (remapping) {
            reset();
        }
    }

    /**
     * Joins the names of all non-negative keys bound to the action with commas, or returns empty
     * when none is bound. An action held only under the parked key -999 also yields empty. For
     * example, after bindKey(30, SHOOT) next to the default 29, it returns two names separated by
     * one comma.
     */
    public String getKeyNames(AG2Action action) {
        if (!containsAction(bindings, action)) return "";

        ArrayList keys = findKeysForAction(bindings, action);

        String key = "";

        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) key += ",";
            key += Input.Keys.toString((int) keys.get(i));
        }
        return key;

    }

    public DictionaryKeyValue getKeyMap() {
        return bindings;
    }

    public boolean isRemapping() {
        return remapping;
    }

    public void keyPressed(int key, int ownerIndex) {

        if (remapping) {
            return;
        }

        if (bindings.containsKey(key)) {
            AG2Action action = (AG2Action) bindings.get(key);
            listener.onActionPressed(action, ownerIndex);
        }
    }

    @Override
    public void keyReleased(int key, int ownerIndex) {

        // Keys 111 and 66 cancel without binding, and either way the remap ends.
        if (remapping) {

            if (key != 111 && key != 66) bindKey(key, pendingAction);
            reset();
            return;
        }

        if (bindings.containsKey(key)) {
            AG2Action action = (AG2Action) bindings.get(key);
            listener.onActionReleased(action, ownerIndex);
        }
    }


    /**
     * Leaves bindings unchanged; only the pending remap is dropped.
     */
    public void reset() {
        remapping = false;
        pendingAction = null;
        InputToGameMapper.setRemapMode(true);
    }

    /**
     * Scans every entry, including the parked -999 key, so a parked action counts as contained.
     */
    public final boolean containsAction(DictionaryKeyValue bindings, AG2Action a) {
        Object[] keys = bindings.keys();
        for (int i = 0; i < keys.length; i++) {
            if ((AG2Action) bindings.get((Integer) keys[i]) == a) return true;
        }
        return false;
    }

    public final ArrayList findKeysForAction(DictionaryKeyValue bindings, AG2Action a) {
        ArrayList keys = new ArrayList();

        Object[] keySet = bindings.keys();

        for (int i = 0; i < keySet.length; i++) {
            int KeyI = (int) keySet[i];
            // A parked action's key (-999, see bindKey) is no key to name.
            if ((AG2Action) bindings.get(KeyI) == a && KeyI >= 0) keys.add(KeyI);
        }
        return keys;
    }

    /**
     * Adds the binding without removing the action's other keys, so an action can end up on
     * several keys.
     */
    public void bindKey(int key, AG2Action action) {
        Debug.logInfo("Mapping " + action + " to " + key);

        AG2Action existing = (AG2Action)bindings.get(key);
        if (existing != null) {
            // The displaced action is parked under an unused key.
            bindings.put(-999, existing);
        }
        bindings.put(key, action);

    }

    /**
     * Only puts entries and never removes any, so keys bound outside the defaults stay bound. For
     * example, the default 62 gives the bindings entry 62 to JUMP.
     */
    public final void applyDefaultBindings() {

        AG2Action[] actions = AG2Action.values();

        for (AG2Action a : actions) {
            if (this.containsAction(defaultBindings, a)) {
                ArrayList keysForAction = findKeysForAction(defaultBindings, a);
                for (int i = 0; i < keysForAction.size(); i++) {
                    int key = (int)keysForAction.get(i);
                    bindings.put(key, a);
                }
            }
        }
    }

    public void buildDefaultMappings() {

        defaultBindings.put(20, AG2Action.DOWN);
        defaultBindings.put(19, AG2Action.UP);
        defaultBindings.put(21, AG2Action.LEFT);
        defaultBindings.put(22, AG2Action.RIGHT);
        defaultBindings.put(29, AG2Action.SHOOT);
        defaultBindings.put(62, AG2Action.JUMP);
        defaultBindings.put(34, AG2Action.THROW);
        defaultBindings.put(59, AG2Action.STOP_PLAYER);
        defaultBindings.put(129, AG2Action.CHARGE_GUN);
        defaultBindings.put(54,  AG2Action.CYCLE_GUNS);

    }
}
