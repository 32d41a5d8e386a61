package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.Game;

/**
 * Changes the view on the render thread, for callers on other threads (ad callbacks): the change
 * that changeViewWithAd deferred while an ad showed, so only while no view is current (a rewarded
 * ad returns to the view that showed it).
 */
public class ChangeViewOnThread {

    public static void changeView(final int viewId) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (GameManager.currentView == null) Game.changeView(viewId);
            }
        });
    }
}
