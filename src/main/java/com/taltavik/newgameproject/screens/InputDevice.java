package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;

/**
 * An input source. A null controller stands for the keyboard.
 */
public class InputDevice {
    public Controller controller;
    /** True for the device of this machine's keyboard (ScreenCharSelect's first device). */
    public boolean local;

    /** The keyboard device; local marks the machine's own keyboard. */
    public InputDevice(boolean local) {
        this.local = local;
    }

    /** The device of a connected game controller. */
    public InputDevice(Controller controller) {
        this.controller = controller;
    }

    @Override
    public String toString() {
        String name;
        if (controller == null) {
            name = "KB";
        } else {
            // hashCode is added to tell apart controllers that share the same name.
            name = controller.getName() + ": " + controller.hashCode();
        }
        return name;
    }
}
