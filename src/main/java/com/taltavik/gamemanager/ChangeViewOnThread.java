package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.Game;

/**
 * Changes the view on the render thread, for callers on other threads (ad callbacks).
 */
public class ChangeViewOnThread {

    public static void changeView(final int viewId) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.changeView(viewId);
            }
        });
    }
}
