/*
 * Keeps all bridge state in static fields: the game callbacks, the stack of open extension views,
 * and a queue of tasks that must run on the GL thread. initialize() resets that state; update()
 * first runs the queued tasks, then updates the top view and closes it when it reports done.
 * Opening a view stops the one below without removing it, and closing the top view restarts the
 * one under it. So gameView is always the last entry of views, or null when views is empty.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The bridge between the game and the extension layer. The game sets gameClientInterface and
 * calls initialize() once per session, update() every frame on the GL thread, forwards its input
 * and draws the extension views through preDrawGUI/postDrawGUI. Extension views are kept on a
 * stack: the top one (gameView) is drawn, updated and gets the input.
 */
public class ExtensionGDX {
    public static ExtensionGDX instance;
    public static GameClientInterface gameClientInterface;
    /**
     * The same game callbacks, under the names the extension views use.
     */
    public static GameClientInterface listener;
    public static GameClientInterface gameListener;
    public static Platform platform;
    /**
     * The game's key/value store, used by riextensions.utilities.Storage where the game's storage
     * is the one in use.
     */
    public static Storage storage;
    public static GameView gameView;
    public static ArrayList<GameView> views = new ArrayList<>();
    public static GameFont defaultFont;
    public static long glThreadId;
    public static ConcurrentLinkedQueue<Runnable> glTasks = new ConcurrentLinkedQueue<>();

    /**
     * What the backend requests need to know about this install.
     */
    public static class Platform {
        public boolean testDevice;

        public String getBuildType() {
            // Reported as debug only when a game interface is set and says so; with none set, the
            // build counts as release.
            return gameClientInterface != null && gameClientInterface.isDebugMode() ? "debug" : "release";
        }

        public String getDeviceUID() {
            return PlatformService.getDeviceId();
        }

        /**
         * Only a store install has one; null here.
         */
        public String getInstallationId() {
            return null;
        }

        public Map getPlatformParams() {
            // A new map each call; the test-device flag is sent as the string "true" or "false".
            Map params = new HashMap();
            params.put("osName", System.getProperty("os.name"));
            params.put("osVersion", System.getProperty("os.version"));
            params.put("isTestDevice", "" + testDevice);
            return params;
        }

        public void setTestDevice(boolean testDevice) {
            this.testDevice = testDevice;
        }
    }

    public static void initialize() {
        instance = new ExtensionGDX();
        listener = gameClientInterface;
        gameListener = gameClientInterface;
        platform = new Platform();
        storage = new Storage();
        // Replacing the list and the queue drops any views and pending tasks from an earlier
        // session without calling their onStop or running them.
        views = new ArrayList<>();
        gameView = null;
        glTasks = new ConcurrentLinkedQueue<>();
        // The calling thread is taken as the GL thread until the first update() passes the real
        // one.
        glThreadId = Thread.currentThread().getId();
    }

    public static void update(long mainThreadId) {
        glThreadId = mainThreadId;
        Runnable task;
        // Tasks run before the view update, so a view opened from another thread is already on top
        // this frame; a task queued by a running task runs in the same loop.
        while ((task = glTasks.poll()) != null)
            task.run();

        if (gameView != null) {
            gameView.update();
            // Checked again because the view's own update may have closed every view and left
            // gameView null.
            if (gameView != null && gameView.isDone())
                closeCurrentView();
        }
    }

    public static void runOnGLThread(Runnable runnable) {
        // Always queued, even when called from the GL thread, unlike postRunnable.
        glTasks.add(runnable);
    }

    /**
     * Runs at once when called on the GL thread, otherwise at the next update.
     */
    public static void postRunnable(Runnable runnable) {
        if (Thread.currentThread().getId() == glThreadId)
            runnable.run();
        else
            glTasks.add(runnable);
    }

    public static void openView(GameView view) {
        if (Bitmap.pixel == null)
            Bitmap.initialize();
        // The covered view gets onStop but stays on the stack, and closeCurrentView restarts it
        // later.
        if (gameView != null)
            gameView.onStop();
        views.add(view);
        gameView = view;
        view.onStart();
    }

    /**
     * Closes the top view and shows the one under it, if any.
     */
    public static void closeCurrentView() {
        if (views.isEmpty())
            return;
        GameView view = views.remove(views.size() - 1);
        // Stopped before it is deallocated; the view beneath gets onStart again because it was
        // stopped when it was covered.
        view.onStop();
        view.deallocate();
        gameView = views.isEmpty() ? null : views.get(views.size() - 1);
        if (gameView != null)
            gameView.onStart();
    }

    public static void goBack() {
        closeCurrentView();
    }

    /**
     * Closes every extension view and returns to the game.
     */
    public static void closeView() {
        while (!views.isEmpty()) {
            GameView view = views.remove(views.size() - 1);
            // Views under the top were already stopped when covered, so they get a second onStop
            // here, and none is restarted.
            view.onStop();
            view.deallocate();
        }
        gameView = null;
    }

    public static boolean isBusy() {
        // True while any view is open, since gameView is null only when the stack is empty.
        return gameView != null;
    }

    public static void onButtonFocused() {
        if (listener != null)
            listener.onButtonClicked();
    }

    public static boolean onKeyPressed(int keyCode) {
        // These input methods return false when no view is open, leaving the event to the game.
        return gameView != null && gameView.keyPressed(keyCode);
    }

    public static boolean onKeyReleased(int keyCode) {
        return gameView != null && gameView.keyReleased(keyCode);
    }

    public static boolean onPointerPressed(int pointer, int x, int y) {
        return gameView != null && gameView.pointerPressed(pointer, x, y);
    }

    public static boolean onPointerReleased(int pointer, int x, int y) {
        return gameView != null && gameView.pointerReleased(pointer, x, y);
    }

    /**
     * Draws the top view under the game's dialogs, unless it is an overlay.
     */
    public static void preDrawGUI(PolygonSpriteBatch batch) {
        if (gameView != null && !gameView.isOverlay)
            gameView.paint(batch);
    }

    public static void postDrawGUI(PolygonSpriteBatch batch) {
        if (gameView != null && gameView.isOverlay)
            gameView.paint(batch);
    }

    public static int getWidth() {
        // Falls back to the Gdx window size while no game interface is set.
        return gameClientInterface != null ? gameClientInterface.getScreenWidth() : Gdx.graphics.getWidth();
    }

    public static int getHeight() {
        return gameClientInterface != null ? gameClientInterface.getScreenHeight() : Gdx.graphics.getHeight();
    }

    public static int getScreenWidth() {
        return getWidth();
    }

    /**
     * Extra parameters for the backend requests; the game adds none.
     */
    public static Map getExtraParams() {
        // A new empty map each call, so a caller may add to it.
        return new HashMap();
    }

    public static String getStoredValue(String key, String defaultValue) {
        // Needs gameClientInterface set; there is no fallback store here.
        return gameClientInterface.getStoredValue(key, defaultValue);
    }

    public static void saveStoredValue(String key, String value) {
        gameClientInterface.saveStoredValue(key, value);
    }

    public static void removeStoredValue(String key) {
        gameClientInterface.removeStoredValue(key);
    }

    /**
     * Horizontal offset of the game area inside the screen.
     */
    public float getSafeAreaOffset() {
        // An instance method, reached through instance once initialize has run.
        return gameClientInterface.getScreenOffsetX();
    }

    public void showDialog(String title, String message, boolean alignTopLeft, DialogBoxButtonInfo... buttons) {
        gameClientInterface.showDialogBox(title, message, alignTopLeft, buttons);
    }
}
