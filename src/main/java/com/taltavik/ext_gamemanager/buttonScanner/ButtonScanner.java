/*
 * Holds the focused button name and the scan delay as process-wide static state that any code can
 * set or read; nothing checks the name or the delay.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

/**
 * Keeps which named button of an extension view has the focus (TV remote / controller), and how
 * long the scan waits before it moves on by itself.
 */
public class ButtonScanner {
    /**
     * Stays null until focusButton is first called, and getFocusedButton returns it unchanged.
     */
    public static String focusedButton;
    public static float scanDelay;

    public static void focusButton(String name) {
        focusedButton = name;
    }

    public static String getFocusedButton() {
        return focusedButton;
    }

    public static void setScanDelay(float seconds) {
        scanDelay = seconds;
    }
}
