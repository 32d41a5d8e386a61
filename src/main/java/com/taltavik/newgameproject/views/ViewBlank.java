/*
 * Registers an empty GameView under view id 9999 that overrides none of GameView's behaviour.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameView;

/**
 * An empty view (id 9999) shown while nothing else should be.
 */
public class ViewBlank extends GameView {

    public ViewBlank() {
        super("ViewBlank");
        viewId = 9999;
    }
}
