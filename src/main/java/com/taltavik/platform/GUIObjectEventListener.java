/*
 * Receives presses and releases of GUI objects; animated objects also report the end of shoot and
 * kill animations, which by default do nothing.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;

public interface GUIObjectEventListener {

    boolean onGUIObjectPressed(GUIObject guiObject);

    boolean onGUIObjectReleased(GUIObject guiObject);

    /**
     * An object that acts after its own press animation reports the press here, as a release.
     */
    default void onGUIObjectEvent(GUIObject guiObject) {
        // The boolean result of the release is dropped.
        onGUIObjectReleased(guiObject);
    }

    default void onShootAnimationComplete(GUIObjectAnimated guiObject) {
    }

    default void onKillAnimationComplete(GUIObjectAnimated guiObject) {
    }
}
