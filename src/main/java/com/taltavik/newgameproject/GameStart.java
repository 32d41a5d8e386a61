/*
 * Provides the game's first view.
 */
package com.taltavik.newgameproject;

import com.taltavik.ViewSplashBlocking;
import com.taltavik.gamemanager.GameView;

public class GameStart {

    // The first view: the splash waits for the remote config, then opens the current level.
    public static GameView createStartView() {
        // A new splash view is made on every call.
        return new ViewSplashBlocking();
    }
}
