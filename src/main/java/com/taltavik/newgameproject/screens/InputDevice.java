package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;

/**
 * An input source. A null controller stands for the keyboard.
 */
public class InputDevice {
    public Controller controller;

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
