/*
 * Runs Game.showRewardAd against a proxied Gdx.app that answers getType with Desktop and returns
 * null for every other call. The proxy records postRunnable calls from the test thread, so the
 * count covers only what this test triggers. The test first checks that showRewardAd granted the
 * reward and changed nothing. With no current view and a stored nextViewID, it then checks that
 * onReturnFromAdEvent posts one runnable. tearDown restores the saved application and clears the
 * static current view.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.UserToInputMapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * A watch-ad button on the desktop: the reward is granted at once and the ad returns to the screen
 * that asked; only a view change deferred by changeViewWithAd (no view left) is made on the ad's
 * return. The application records what this test's calls post to the render thread (a game that an
 * earlier test of the run stopped may still post from its own threads).
 */
public class RewardedAdTest {

    /**
     * Captured when the test object is built, before the proxy replaces it, so tearDown can put it
     * back.
     */
    private final Application savedApp = Gdx.app;

    @After
    public void tearDown() {
        Gdx.app = savedApp;
        GameManager.currentView = null;
    }

    @Test
    public void aRewardedAdKeepsTheAskingScreenAndADeferredChangeIsMade() {
        final List<Runnable> posted = new ArrayList<>();
        final Thread testThread = Thread.currentThread();
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class}, (proxy, method, args) -> {
            // The runnable is kept, not run, so the assertions see what was posted without any
            // view change taking place.
            if (method.getName().equals("postRunnable") && Thread.currentThread() == testThread) posted.add((Runnable) args[0]);
            return method.getName().equals("getType") ? Application.ApplicationType.Desktop : null;
        });
        // Fresh static mapper and game, so state left by an earlier test's game is not used.
        GameGDX.inputMapper = new UserToInputMapper(new GameManager());
        Game.gameInstance = new Game();
        // no sounds here (an earlier test's game may have loaded some; their loop setting is posted too)
        SoundManager.soundsById = null;
        GameView asking = new GameView("level clear");
        GameManager.currentView = asking;
        // left by an earlier changeViewWithAd(500)
        Game.nextViewID = 500;
        // An array so the anonymous listener can change the count.
        final int[] rewards = {0};

        Game.showRewardAd("Coins", new AdEventListener() {
            @Override
            public void onRewardEarned() {
                rewards[0]++;
            }
        }, "PlayerSelectFreeCoins");

        // A count of 1 right after the call shows the reward ran during showRewardAd itself, not
        // from a posted runnable.
        assertEquals(1, rewards[0]);
        assertSame(asking, GameManager.currentView);
        // Even with nextViewID stored, a present view means nothing is posted.
        assertTrue(posted.isEmpty());

        // an interstitial between views: changeViewWithAd dropped the old view and stored its id
        GameManager.currentView = null;
        Game.nextViewID = 500;
        Game.gameInstance.onReturnFromAdEvent();
        // With no current view the stored id is acted on, and exactly one runnable is posted.
        assertEquals(1, posted.size());
    }
}
