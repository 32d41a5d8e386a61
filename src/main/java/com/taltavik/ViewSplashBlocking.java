/*
 * Splash screen that draws a centered image and holds the game until at least 180 updates have
 * passed and remote config has reported a state. It then runs startup steps and switches to the
 * first game view. The constructor registers it as a RemoteConfigManager listener.
 * onRemoteConfigStateChanged loads config into the game and sets configReady, which update polls
 * each frame. On desktop it also starts a server time sync whose callbacks do nothing.
 */
package com.taltavik;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.newgameproject.events.TimeSyncListener;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONObject;

public class ViewSplashBlocking extends GameView implements RemoteConfigListener
{
    /**
     * Set when the stored last-ad time is less than 45000 ms old; chooses view 505 over 500.
     */
    public boolean recentlyShownAd;
    /**
     * Written only by onRemoteConfigStateChanged; update waits on it.
     */
    public boolean configReady;
    /**
     * Counts the first 180 updates of forced delay, which is about three seconds at 60 updates per
     * second.
     */
    public int frameCounter = 0;

    public Bitmap splashBitmap;

    public ViewSplashBlocking()
    {
        super("ViewSplashBlocking");
        RemoteConfigManager.addListener(this);
        splashBitmap = new Bitmap("Images/GUI/splashScreen.png");
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            GalaxyEventsManager.syncTimeWithServer(new TimeSyncListener() {
                @Override
                public void onSyncStarted() {

                }

                @Override
                public void onTimeReceived(long serverTimeInMillis) {

                }
            });
        }
    }

    @Override
    public void update() {
        // The counter stops at 180. Config that arrives earlier still waits for those updates
        // before navigation.
        if (frameCounter < 180) {
            frameCounter++;
            return;
        }

        // Proceed only if config is ready
        if (!configReady) {
            return;
        }

        // Called on every update once both conditions hold; this view itself never stops calling
        // it.
        initializeAndNavigate();
    }

    public final void initializeAndNavigate()
    {
        try {
            // The first read, with a null default, only checks that the key exists. For example,
            // stored 100000 and now 130000 give a difference of 30000, which is below 45000, so
            // the ad counter resets and recentlyShownAd is set.
            if (Storage.getValue("LastTimeAdShownTimeInEpoch", null)!=null) {
                long lastAdTime = Long.parseLong(Storage.getValue("LastTimeAdShownTimeInEpoch", System.currentTimeMillis() + ""));
                if ((System.currentTimeMillis() - lastAdTime) < 45000L) {
                    AdManager.adCounter = 0;
                    recentlyShownAd = true;
                }
            }

            // Ads, level info, offline preload and server time are set up in this order before
            // level selection, which uses the loaded level info.
            Game.initAds();
            JSONLevelInfoReader.loadLevelInfo(true);

            AssetsBundleManager.startOfflinePreload();

            JSONObject dynamicConfigJSONObject = AppInitializeConfig.getInstance().getConfigJson();
            // Server time is validated only when the app-initialize config exists and carries
            // utcMillis.
            if (dynamicConfigJSONObject != null && dynamicConfigJSONObject.has("utcMillis")) {
                GalaxyEventsManager.validateServerTime(dynamicConfigJSONObject.getLong("utcMillis"));
            }

            // set max available level.
            LevelInfo.selectLevel(LevelInfo.getMaxUnlockableLevel() - 1);

            // The restart count resets to 1 each time startup navigation runs.
            ViewGameplay.restartCount = 1;
            if (recentlyShownAd) {
                Game.setView(505);
            } else {
                Game.setView(500);
            }
        } catch (Throwable throwable) {
            // Any Throwable, checked ones included, leaves unchanged. sneakyRethrow never returns;
            // the throw keyword is there only for the compiler.
            throw sneakyRethrow(throwable);
        }
    }

    @Override
    public void pauseView() {
    }

    @Override
    public void handleStateEvent(int plState, int touchType, String[] value) {
    }

    @Override
    public void keyReleased(int keyEventType, int keyCode) {
    }

    @Override
    public void keyPressed(int keyEventType, int keyCode) {
    }

    @Override
    public void pointerReleased(int gesture, int touchX, int touchY) {
    }

    @Override
    public void resumeView() {
    }

    @Override
    public void handleAction(int pointerId, String actionType) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        // Centers by subtracting half the bitmap size from half the virtual size. For example, a
        // 720-wide screen and a 400-wide bitmap give x = 160. The four 255s give full color and
        // opacity.
        Bitmap.drawBitmapInts(polygonSpriteBatch, splashBitmap, GameManager.virtualWidth / 2 - splashBitmap.getWidth() / 2, GameManager.virtualHeight / 2 - splashBitmap.getHeight() / 2, 255, 255, 255, 255);
    }

    public void paintModels(ModelBatch modelBatch) {
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void pointerPressed(int pointerId, int touchX, int touchY) {
    }

    @Override
    public void pointerDragged(int pointerId, int touchX, int touchY) {
    }

    @Override
    public void keyRepeated(int pointerId, int keyCode) {
    }

    @Override
    public void exitView() {
    }

    @Override
    public void logViewEvent(String viewName, String viewCategory, float stayTime) {
        // An empty view name logs nothing. The stay time is sent under the "currency" key.
        if (viewName.equals("")) {
            return;
        }
        try {
            DictionaryKeyValue<String, String> eventData = new DictionaryKeyValue<>();
            eventData.put("ViewName", viewName);
            eventData.put("ScreenName", viewCategory);
            eventData.put("currency", stayTime + "");
            eventData.put("installation_id", Utility.getInstallationId() + "");
            AnalyticsManager.logEvent("GameView", eventData, false);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    @Override
    public void onRemoteConfigStateChanged(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        // Refetched states are ignored, so only the other states load config and release the
        // splash.
        if (remoteConfigState == RemoteConfigManager.RemoteConfigState.refetched)
            return;

        try
        {
            // A load failure is only printed and populate still runs. If populateRemoteConfig
            // throws, configReady stays false.
            Game.gameInstance.loadRemoteConfig(remoteConfigState);
        }
        catch (Exception e) {e.printStackTrace();}
        Game.gameInstance.populateRemoteConfig(remoteConfigState);

        configReady = true;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T does no runtime check, and T is inferred as
        // RuntimeException at the call site, so checked exceptions get through.
        throw (T) thrown;
    }
}
