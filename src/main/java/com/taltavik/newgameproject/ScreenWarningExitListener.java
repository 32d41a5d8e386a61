/*
 * Callback a warning screen runs after its end animation completes.
 */
package com.taltavik.newgameproject;

public interface ScreenWarningExitListener {
    void onExit();
}
