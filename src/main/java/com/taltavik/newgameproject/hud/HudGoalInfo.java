/*
 * Owns one font; deallocate disposes it if present and drops the reference.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;

public class HudGoalInfo {

    public GameFont font;

    public void deallocate() {
        if (font != null)
            font.dispose();
        font = null;
    }
}
