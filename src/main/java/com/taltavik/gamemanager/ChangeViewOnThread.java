/*
 * Queues a view change to run on the libGDX render thread unless a view is already current. The
 * check reads GameManager.currentView on the calling thread at call time. The change itself
 * happens later, when the render loop runs the posted Runnable.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.Game;

/**
 * Changes the view on the render thread, for callers on other threads (ad callbacks). Only a
 * change that was asked for is made: changeViewWithAd leaves the game without a view until the ad
 * returns; after a rewarded ad the view, and the screen that asked, stay.
 */
public class ChangeViewOnThread {

    public static void changeView(final int viewId) {
        // When a view is showing, the request is dropped rather than queued.
        if (GameManager.currentView != null) return;
        // postRunnable hands the Runnable to the render thread, which runs it at the start of a
        // later frame.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.changeView(viewId);
            }
        });
    }
}
