/*
 * Lists the callbacks the extension layer calls on the game, from download and bundle events
 * through views, dialogs and video to stored values and screen metrics. All but the trailing
 * default methods are abstract; the defaults give an answer the game need override only when it
 * has its own.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Map;

/**
 * What the extension layer asks of the game: bundle lists, views, dialogs, stored values and
 * screen metrics. The game's side is gamemanager.ExtensionGameClientInterface.
 */
public interface GameClientInterface {

    DictionaryKeyValue getBundleNameMap();

    String[] getBackgroundMusicFiles();

    boolean isAnalyticsEnabled();

    String[] getCriticalPriorityAssetBundlesForStartup();

    void onDownloadComplete();

    String[] getPreAllocatedBackgroundPacksPriority1();

    String[] getPreAllocatedBackgroundPacksPriority2();

    String getAppKey();

    void closeDownloaderView();

    void openDownloaderView();

    void onDownloadStart();

    Object getExtensionObject();

    boolean isOfflineMode();

    Map getDownloaderUiConfig();

    void showMenu();

    Viewport getViewport();

    void hideBannerAd();

    GameViewInterface getCurrentView();

    int getReturnViewId();

    int getCurrentViewAdSpot();

    int getBottomMargin();

    void closeGame();

    /**
     * ExtensionGDX.getWidth and getHeight prefer these to the Gdx window size.
     */
    int getScreenWidth();

    int getScreenHeight();

    /**
     * Returned as is by ExtensionGDX.getSafeAreaOffset.
     */
    float getScreenOffsetX();

    void setWidgetPosition(float x, float y);

    HashMap getTestDeviceInfo();

    Map getAllStoredValues();

    /**
     * Decides whether ExtensionGDX.Platform reports a debug or a release build.
     */
    boolean isDebugMode();

    void triggerAnimation();

    void onAnimationTriggerEnd();

    void playVideo(boolean loop, boolean isVideoGuideEnabled);

    void stopVideo();

    Object createBitmap(int w, int h, int config);

    Object createTexture(int w, int h, int config);

    ExtDialogBoxInterface createDialogBox(String title, String message, boolean alignTopLeft, DialogBoxButtonInfo... buttonInfo);

    void showDialogBox(String title, String message, boolean alignTopLeft, DialogBoxButtonInfo... buttonInfo);

    void closeDialogBoxes();

    /**
     * ExtensionGDX's stored-value methods pass straight through to this method and the two after
     * it.
     */
    String getStoredValue(String key, String defValue);

    void saveStoredValue(String key, String value);

    void removeStoredValue(String key);

    void exitGame();

    boolean isLocalDataErasable();

    void onBundleDownloaded(boolean success);

    String getCustomTag();

    void openView(int viewId);

    int getTopMargin();

    String getCustomData();

    void onAppPause();

    void onBundlesLoaded();

    void onBundlesFailed();

    // Asked by the extension views (rate-me, feedback, house ad); the game may answer otherwise.

    /**
     * Alpha (0-255) of the dim box drawn behind the rate-me and feedback views.
     */
    default int getBackgroundAlpha() {
        // Example: 150 of 255 makes the box a little over half opaque.
        return 150;
    }

    default int getLastLevelUnlocked() {
        return 0;
    }

    /**
     * Called through ExtensionGDX.onButtonFocused; the default does nothing.
     */
    default void onButtonClicked() {
    }

    default void onKeyboardClosed() {
    }

    /**
     * The defaults neither pause nor resume anything, and isSoundMuted reports false.
     */
    default void pauseGame(boolean pauseMusic, boolean pauseSounds) {
    }

    default void resumeGame() {
    }

    default boolean isSoundMuted() {
        return false;
    }
}
