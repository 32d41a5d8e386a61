/*
 * Implements the game side of GameClientInterface for the asset-bundle downloader. It hands out
 * fixed lists of bundle names, music files, prioritised pack paths and downloader UI scale
 * strings. View changes, storage, dialogs and exit are passed on to Game, GameManager, Storage,
 * PlatformService and GameGDX. Opening and closing the downloader both work through the shared
 * static GameManager.currentView. Opening switches to view 999 in a posted runnable. Closing
 * deallocates the current view, resets downloader progress, disposes pending lists and switches to
 * view 505, the id getReturnViewId also reports. Many other members return constants or have empty
 * bodies.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtDialogBoxInterface;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Map;

public class ExtensionGameClientInterface implements GameClientInterface {
    @Override
    public DictionaryKeyValue getBundleNameMap() {
        // Maps bundle keys to bundle names; every entry maps a name to itself.
        DictionaryKeyValue map = new DictionaryKeyValue();
        map.put("Images_GameObjects_Player_formattedSkin_eventSkin", "Images_GameObjects_Player_formattedSkin_eventSkin");
        map.put("Images_GameObjects_Player_formattedSkin_P1ToP20", "Images_GameObjects_Player_formattedSkin_P1ToP20");
        // This value matches its key, as every other entry
        // maps a name to itself.
        map.put("Images_GameObjects_Player_formattedSkin_P21ToP40", "Images_GameObjects_Player_formattedSkin_P21ToP40");
        map.put("Images_GameObjects_Player_formattedSkin_P41ToP60", "Images_GameObjects_Player_formattedSkin_P41ToP60");
        map.put("Images_GameObjects_Player_formattedSkin_P61ToP78", "Images_GameObjects_Player_formattedSkin_P61ToP78");
        map.put("Images_GameObjects_Player_Skin", "Images_GameObjects_Player_Skin");
        map.put("events", "events");
        map.put("audio_music", "audio_music");
        map.put("eventsJune", "eventsJune");
        map.put("eventsJuneNewObjectives", "eventsJuneNewObjectives");
        return map;
    }

    @Override
    public String[] getBackgroundMusicFiles() {
        // A new array is built on every call, so a caller that changes it affects only its own
        // copy.
        return new String[]{
                "audio/music/bossMusic2.ogg",
                "audio/music/levelMusic.ogg",
                "audio/music/levelMusic2.ogg",
                "audio/music/menuMusic.ogg"
        };   /* Background music file (ogg) paths in assets */
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return Game.analyticsEnabled;
    }

    @Override
    public String[] getCriticalPriorityAssetBundlesForStartup() {
        // Each name here is also a key in getBundleNameMap. The P1ToP20 skin bundle is the one
        // skin range left out of this startup list.
        return new String[]{
                "audio_music",
                "Images_GameObjects_Player_formattedSkin_eventSkin",
                "Images_GameObjects_Player_formattedSkin_P21ToP40",
                "Images_GameObjects_Player_formattedSkin_P41ToP60",
                "Images_GameObjects_Player_formattedSkin_P61ToP78"
        };
    }
    @Override
    public void onDownloadComplete() {}

    @Override
    public String[] getPreAllocatedBackgroundPacksPriority1() {
        // Priority 1 holds area01 missions 01, 05, 10, 15, 20 and 25. Priority 2 lists every other
        // mission from 02 to 29, so together the two lists cover 01 to 29 with no overlap.
        return new String[]{
                "maps/episode1/area01/mission01",
                "maps/episode1/area01/mission05",
                "maps/episode1/area01/mission10",
                "maps/episode1/area01/mission15",
                "maps/episode1/area01/mission20",
                "maps/episode1/area01/mission25"
        };
    }

    @Override
    public String[] getPreAllocatedBackgroundPacksPriority2() {
        // These entries use slash paths, where the bundle map and the startup list use underscore
        // names for the same skin and music folders.
        return new String[]{
                "Images/GameObjects/Player/formattedSkin/eventSkin",
                "Images/GameObjects/Player/formattedSkin/P21ToP40",
                "Images/GameObjects/Player/formattedSkin/P41ToP60",
                "Images/GameObjects/Player/formattedSkin/P61ToP78",
                "audio/music",
                "maps/episode1/area01/mission02",
                "maps/episode1/area01/mission03",
                "maps/episode1/area01/mission04",
                "maps/episode1/area01/mission06",
                "maps/episode1/area01/mission07",
                "maps/episode1/area01/mission08",
                "maps/episode1/area01/mission09",
                "maps/episode1/area01/mission11",
                "maps/episode1/area01/mission12",
                "maps/episode1/area01/mission13",
                "maps/episode1/area01/mission14",
                "maps/episode1/area01/mission16",
                "maps/episode1/area01/mission17",
                "maps/episode1/area01/mission18",
                "maps/episode1/area01/mission19",
                "maps/episode1/area01/mission21",
                "maps/episode1/area01/mission22",
                "maps/episode1/area01/mission23",
                "maps/episode1/area01/mission24",
                "maps/episode1/area01/mission26",
                "maps/episode1/area01/mission27",
                "maps/episode1/area01/mission28",
                "maps/episode1/area01/mission29"
        };
    }

    @Override
    public String getAppKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    public void closeDownloaderView() {

        // The static field is cleared before deallocation, so getCurrentView returns null and
        // getCurrentViewAdSpot returns -1 from this point instead of reaching a view being torn
        // down.
        GameView view = GameManager.currentView;
        GameManager.currentView = null;
        if (view != null) {
            view.deallocate();
        }
        // Progress goes back to 0 on close. Opening from the loading screen sets it again from
        // ScreenLoading.loadProgress.
        ViewDownloader.setProgress(0);

        // A failure while disposing is printed and swallowed, so the switch to the return view
        // below still happens.
        try {
            ListsToDisposeLists.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This id matches getReturnViewId.
        Game.changeView(505);
    }

    @Override
    public void openDownloaderView() {
        // With a current view, this method acts only when that view has id 500 and the gameplay
        // screen has id 400; any other combination does nothing. With no current view, it tears
        // down Game.previousView instead.
        GameView currentView = GameManager.currentView;
        if (currentView != null) {
            if (currentView.id == 500) {
                Screen screen = ViewGameplay.currentScreen;
                if (screen != null && screen.id == 400) {
                    ScreenLoading loading = (ScreenLoading) screen;
                    // postRunnable queues the work to run on the libGDX rendering thread before a
                    // later frame, not inside this call.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read again inside the runnable, because it may have
                            // changed between posting and running.
                            GameView view = GameManager.currentView;
                            GameManager.currentView = null;
                            if (view != null) {
                                view.deallocate();
                            } else {
                                System.out.println("WEW");
                            }
                            System.gc();
                            Game.changeView(999);
                            // Progress is copied after the view change, with the loading screen's
                            // progress truncated to an int.
                            ViewDownloader.setProgress((int) ScreenLoading.loadProgress);
                        }
                    });
                }
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Game.previousView is deallocated but not cleared here, and
                    // GameManager.currentView is already null on this path.
                    GameView view = Game.previousView;
                    if (view != null) {
                        view.deallocate();
                    }
                    try {
                        ListsToDisposeLists.disposeAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Game.changeView(999);
                }
            });
        }
    }

    @Override
    public void onDownloadStart() {}

    @Override
    public Object getExtensionObject() {
        return null;
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }

    @Override
    public Map getDownloaderUiConfig() {
        // All values are strings, the scales written with an "f" suffix. For a screen width of
        // 1000, textBoxWidth is 1000 * 0.5 * 0.949999988079071, which prints as about 474.999994.
        Map map = new HashMap();
        map.put("headingBoneScale", "1f");
        map.put("screenSpineScale", "0.9f");
        map.put("lastPlayedStringScale", "0.8f");
        map.put("verticalLineSpacingInPercent", "0.5f");
        map.put("textBoxWidth", "" + ExtensionGDX.getScreenWidth() * 0.5 * 0.949999988079071);
        return map;
    }

    @Override
    public void showMenu() {
        PlatformService.noOp();
    }

    @Override
    public Viewport getViewport() {
        return null;
    }
    @Override
    public void hideBannerAd() {}

    @Override
    public GameViewInterface getCurrentView() {
        return GameManager.currentView;
    }

    @Override
    public int getReturnViewId() {
        return 505;
    }

    @Override
    public int getCurrentViewAdSpot() {
        // The result is -1 when there is no current view or ads are disabled; otherwise it is the
        // current view's placement.
        return ((GameManager.currentView!=null && !Game.adsDisabled) ? GameManager.currentView.getPlacement() : -1);
    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    @Override
    public void closeGame() {
        // closeGame and exitGame make the same platform call.
        GameGDX.instance.platform.exitGame();
    }

    @Override
    public int getScreenWidth() {
        return GameGDX.instance.getVirtualWidth();
    }

    @Override
    public int getScreenHeight() {
        return GameGDX.instance.getVirtualHeight();
    }

    @Override
    public float getScreenOffsetX() {
        return GameGDX.xOffset;
    }

    @Override
    public void setWidgetPosition(float x, float y) {
    }

    @Override
    public HashMap getTestDeviceInfo() {
        HashMap map = new HashMap();
        map.put("deviceUID","bd20390e-f14d-4b40-b445-10ca1ad1abe1____");
        return map;
    }

    @Override
    public Map getAllStoredValues() {
       return Storage.getAll();
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public void triggerAnimation() {
        PlatformService.noOp();
    }

    @Override
    public void onAnimationTriggerEnd() {
    }

    @Override
    public void playVideo(boolean loop, boolean isVideoGuideEnabled) {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public Object createBitmap(int w, int h, int config) {
        return null;
    }


    @Override
    public Object createTexture(int w, int h, int config) {
        return null;
    }

    @Override
    public ExtDialogBoxInterface createDialogBox(String title, String message, boolean alignTopLeft, DialogBoxButtonInfo... buttonInfo) {
        // The dialog id is a hash of the title, so dialogs with equal titles get equal ids.
        // createDialogBox returns the handle, while showDialogBox drops it.
        return PlatformService.showDialogWithInfo(PlatformService.hashString(title), title, message, alignTopLeft, buttonInfo);
    }

    @Override
    public void showDialogBox(String title, String message, boolean alignTopLeft, DialogBoxButtonInfo... buttonInfo) {
        PlatformService.showDialogWithInfo(PlatformService.hashString(title), title, message, alignTopLeft, buttonInfo);
    }

    @Override
    public void closeDialogBoxes() {
        PlatformService.closeDialogBoxes();
    }

    @Override
    public String getStoredValue(String key, String defValue) {

        // Storage reads, writes and removals pass through unchanged, with defValue returned by
        // Storage when the key is absent.
        return Storage.getValue(key,  defValue);

    }

    @Override
    public void saveStoredValue(String key, String value) {

        Storage.saveValue(key,  value);

    }

    @Override
    public void removeStoredValue(String key) {

        Storage.removeValue(key);

    }

    @Override
    public void exitGame() {
        GameGDX.instance.platform.exitGame();
    }

    @Override
    public boolean isLocalDataErasable() {
        // If no dynamic config is available, this reads GameManager.currentView, which is null
        // whenever closeDownloaderView or openDownloaderView has cleared it; a null view gives false.
        return DynamicConfigClient.isConfigAvailable() || (GameManager.currentView != null && GameManager.currentView.getItems().size() > 0);
    }

    @Override
    public void onBundleDownloaded(boolean success) {
        // A failed download leaves restartRequired as it was, and nothing here sets it back to
        // false.
        if (success) {
            Game.restartRequired = true;
        }
    }

    @Override
    public String getCustomTag() {
        return "";
    }

    @Override
    public void openView(int viewId) {
        // openView goes through Game.setView, while the downloader open and close paths use
        // Game.changeView.
        Game.setView(viewId);
    }

    @Override
    public int getTopMargin() {
        return 0;
    }

    @Override
    public String getCustomData() {
        return null;
    }

    @Override
    public void onAppPause() {}

    @Override
    public void onBundlesLoaded() {}

    @Override
    public void onBundlesFailed() {}

}
