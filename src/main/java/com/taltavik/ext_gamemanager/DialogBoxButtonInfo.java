package com.taltavik.ext_gamemanager;

/**
 * One button of a dialog: its label and what runs when it is pressed (may be null).
 */
public class DialogBoxButtonInfo {
    public String text;
    public Runnable action;

    public DialogBoxButtonInfo(String text) {
        this(text, null);
    }

    public DialogBoxButtonInfo(String text, Runnable action) {
        this.text = text;
        this.action = action;
    }
}
