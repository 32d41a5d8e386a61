/*
 * Names the controller button and stick axis codes that XboxMapping binds and checks.
 */
package com.taltavik.platform.inputmapping;

/**
 * Button and axis codes of an Xbox controller as gdx-controllers reports them.
 */
public class XboxConstants {
    // UP is the A button: it jumps in play and confirms in menus.
    public static final int UP = 0;
    public static final int BUTTON_B = 1;
    public static final int BUTTON_X = 2;
    public static final int BUTTON_Y = 3;
    public static final int BACKBUTTON = 4;
    public static final int STARTBUTTON = 6;
    public static final int LEFT_SHOULDER = 9;
    public static final int RIGHT_SHOULDER = 10;
    public static final int DPAD_UP = 11;
    public static final int DPAD_DOWN = 12;
    public static final int DPAD_LEFT = 13;
    public static final int DPAD_RIGHT = 14;
    /**
     * Axis codes are numbered apart from button codes; XboxMapping also uses them as indexes into
     * its two-entry axisActions array.
     */
    public static final int AXIS_LEFT_X = 0;
    public static final int AXIS_LEFT_Y = 1;
}
