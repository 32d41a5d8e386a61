/*
 * Provides one action that closes the gameplay tutorial panel. The static execute can be called
 * directly, and the overridden instance execute routes button clicks to it.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Takes the gameplay tutorial panel off the screen while the player picks an item.
 */
public class ButttonActionPausePlayerTuts extends ButtonAction {

    public static void execute() {
        // Does nothing when no gameplay view exists yet or it has no tutorial panel.
        if (ViewGameplay.instance != null && ViewGameplay.instance.tutorialPanel != null) {
            ViewGameplay.instance.tutorialPanel.close();
        }
    }

    @Override
    public void execute(PolygonMap map, GUIButtonAbstract button) {
        execute();
    }
}
