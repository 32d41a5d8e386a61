/*
 * Owns one font, disposes it when present, then drops the reference.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;

public class HUDTimeElapsed{
    public GameFont font;
    public void deallocate() {
        if(font!=null)
            font.dispose();
        font=null;
    }
}
