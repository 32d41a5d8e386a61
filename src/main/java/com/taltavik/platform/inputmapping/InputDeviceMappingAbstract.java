/*
 * Declares what every input device mapper provides: turning controller axis and button events and
 * raw key events, tagged with a player index, into game actions for its MappingListener, plus its
 * key table, its remap state and a reset.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class InputDeviceMappingAbstract {
    public MappingListener listener;
    /**
     * Device tag set by each subclass; KeyboardMapping sets 1.
     */
    public int mappingType;

    public void setListener(MappingListener listener) {
        this.listener = listener;
    }

    public abstract void onAxisMoved(Controller controller, int axisIndex, float value, Integer ownerIndex);

    public abstract void onButtonPressed(Controller controller, int buttonCode, Integer ownerIndex);

    public abstract void onButtonReleased(Controller controller, int buttonCode, Integer ownerIndex);

    public abstract String getKeyNames(AG2Action a);

    public abstract DictionaryKeyValue getKeyMap();

    public abstract boolean isRemapping();

    public abstract void keyPressed(int key, int ownerIndex);

    public abstract void keyReleased(int key, int ownerIndex);

    public abstract void reset();

}
