/*
 * Gives the ButtonSelector a uniform view of anything it can focus. Implementers supply position,
 * size, visibility and selection. Defaults cover the rest: the selection rectangle falls back
 * through getX/getY to the raw position, and a press falls back to activate.
 */
package com.taltavik.newgameproject.menu;

/**
 * Something the ButtonSelector can move to with keys or a controller: it reports where it sits on
 * screen and how big it is, whether it may be selected, and reacts to being highlighted, pressed
 * and released.
 */
public interface SelectableButton {

    float getPositionX();

    float getPositionY();

    float getWidth();

    float getHeight();

    boolean isHidden();

    /**
     * The selector turns the highlight on and off through this. A sticky button may keep it after
     * the selector moves on.
     */
    void setSelected(boolean selected);

    void release();

    default float getRotation() {
        return 0;
    }

    default boolean isSelectable() {
        return true;
    }

    default boolean isLocked() {
        return false;
    }

    default boolean isDisabled() {
        return false;
    }

    default void setAlpha(float alpha) {
    }

    /**
     * Called when the select key goes down on this button.
     */
    default void activate() {
    }

    /**
     * Defaults to activate, so a button that only overrides activate still reacts to presses.
     */
    default void press() {
        activate();
    }

    /**
     * getSelectionX and getSelectionY call these, and these call getPositionX and getPositionY.
     * Overriding one level changes every level that reads from it.
     */
    default float getX() {
        return getPositionX();
    }

    default float getY() {
        return getPositionY();
    }

    // Screen-space point and size the selector highlights and moves between.
    default float getSelectionX() {
        return getX();
    }

    default float getSelectionY() {
        return getY();
    }

    default float getSelectionWidth() {
        return getWidth();
    }

    default float getSelectionHeight() {
        return getHeight();
    }

    /**
     * Depth of the button, for those drawn in a 3D-ordered list.
     */
    default float getDepth() {
        return 0;
    }

    /**
     * While highlighted, the selector pulses the button's scale by this factor.
     */
    default void applyScaleFactor(float factor) {
    }

    /**
     * A toggle that is on.
     */
    default boolean isToggled() {
        return false;
    }

    /**
     * Keeps the highlight when the selector moves on, for buttons that stay pressed.
     */
    default boolean isSticky() {
        return false;
    }
}
