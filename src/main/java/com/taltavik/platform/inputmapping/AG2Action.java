/*
 * Lists the actions a device mapping reports, with a lenient parser for action names read as text.
 */
package com.taltavik.platform.inputmapping;

/**
 * The game actions a keyboard key or controller button can be bound to.
 */
public enum AG2Action {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    SHOOT,
    JUMP,
    THROW,
    STOP_PLAYER,
    CHARGE_GUN,
    CYCLE_GUNS,
    PAUSE;

    /**
     * Case is ignored; an unknown or null name gives null.
     */
    public static AG2Action parseAction(String name) {
        if (name == null) return null;
        try {
            // Surrounding spaces and case are ignored, so " jump " gives JUMP.
            return valueOf(name.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
