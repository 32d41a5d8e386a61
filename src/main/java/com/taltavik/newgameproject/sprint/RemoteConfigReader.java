/*
 * Loads JSON game configs from remote config strings into static fields that other managers read.
 * When the remote value fails to parse or yields nothing, the bundled file under Configs/jsonFiles
 * is used instead. loadConfigs loads only the configs whose field is still null, so repeated calls
 * reuse cached values until reset clears them. On every call it then reads the live-events
 * "configs" block to set the event flags, unlock levels and server time URL, delete expired
 * bundles, and build the monthly bundle map, then starts or defers event loading through
 * GalaxyEventsManager. Last, it initializes abilities and daily rewards.
 */
package com.taltavik.newgameproject.sprint;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.dailyReward.DailyRewardManager;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigReader {
    public static String serverTimeUrl = null;
    public static JSONObject streakRewards;
    public static JsonValue coinRewards;
    public static JsonValue abilitiesInfo;
    public static JsonValue dailyRewards;

    public static JsonValue dailyRewardNotificationConfig;
    public static JsonValue liveEventsConfig;
    public static JsonValue autoJoinPriority;
    public static boolean abilitiesEnabled = false;
    public static boolean eventsEnabled = false;

    /**
     * -999 marks an unlock level that no config has set yet.
     */
    public static int unlockDailyEventLevel = -999;
    public static int unlockWeeklyEventLevel = -999;

    public static int eventButtonLevelShowThreshold = 10;

    /**
     * Maps a key to an event bundle name, and always includes "default" to "events" while events
     * are enabled.
     */
    public static DictionaryKeyValue monthlyBundles;

    public static boolean autoPopUpAllowed = false;

    public static void reset() {
        serverTimeUrl = null;
        streakRewards = null;
        coinRewards = null;
        abilitiesEnabled = false;
        abilitiesInfo = null;
        dailyRewards = null;
        RemoteConfigReader.dailyRewardNotificationConfig = null;

        eventsEnabled = false;
        autoPopUpAllowed = false;
        unlockDailyEventLevel = -999;
        unlockWeeklyEventLevel = -999;
        // reset leaves liveEventsConfig, autoJoinPriority and monthlyBundles as they are, so a
        // later loadConfigs reuses the cached live-events config. After reset the threshold is
        // -999 rather than the initial 10, until a config supplies the key.
        eventButtonLevelShowThreshold = -999;
    }

    public static boolean isAbilitiesEnabled() {
        return abilitiesEnabled;
    }

    public static boolean isEventsEnabled() {
        return eventsEnabled;
    }

    public static JsonValue getAutoJoinPriority() {
        return autoJoinPriority;
    }

    public static int getUnlockDailyEventLevel() {
        return unlockDailyEventLevel;
    }

    public static int getEventButtonLevelShowThreshold() {
        return eventButtonLevelShowThreshold;
    }

    public static String getServerTimeUrl() {
        if (serverTimeUrl != null) {
            return serverTimeUrl;
        }

        // Used whenever no live-events config has supplied a URL.
        return "https://server.example/currentTimeInMili.php";
    }

    public static void loadConfigs() {

        // Each block below is skipped when its field is already set, which keeps reload cheap but
        // means new remote values only apply after reset.
        if(coinRewards == null) {
            try {
                coinRewards = new JsonReader().parse(Game.getRemoteString("coinRewards"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A remote string that threw or parsed to nothing is replaced by the bundled file.
            if (coinRewards == null)
                coinRewards = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/coinRewards.json").readString());
        }


        if (streakRewards == null) {
            try {
                // This config uses org.json rather than JsonReader. If the bundled file also
                // fails, the field stays null and the next call tries again.
                streakRewards = new JSONObject(Game.getRemoteString("streakRewards"));
            }catch (Exception e){
                try {
                    streakRewards = new JSONObject( Gdx.files.internal("Configs/jsonFiles/streakRewards.json").readString());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        }

        if(abilitiesInfo == null) {

            try {
                abilitiesInfo = new JsonReader().parse(Game.getRemoteString("abilitiesInfo"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (abilitiesInfo == null)
                abilitiesInfo = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/abilities.json").readString());

            try {
                // Read only when abilitiesInfo is freshly loaded. A missing or invalid "enabled"
                // entry counts as false.
                abilitiesEnabled = abilitiesInfo.getBoolean("enabled");
            } catch (Exception e) {
                abilitiesEnabled = false;
            }
        }

        if(dailyRewards == null) {
            try {
                dailyRewards = new JsonReader().parse(Game.getRemoteString("dailyRewards"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dailyRewards == null)
                dailyRewards = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/dailyRewards.json").readString());
        }

        if(dailyRewardNotificationConfig == null) {
            try {
                dailyRewardNotificationConfig = new JsonReader().parse(Game.getRemoteString("dailyRewardNotificationConfig"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dailyRewardNotificationConfig == null)
                dailyRewardNotificationConfig = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/dailyRewardNotifications.json").readString());
        }

        if(liveEventsConfig == null){
            try {
                liveEventsConfig = new JsonReader().parse(Game.getRemoteString("liveEventsConfig"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (liveEventsConfig == null)
                liveEventsConfig = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/eventsInfo.json").readString());
        }

        // This runs on every call, cached or not, and it needs the config to contain a "configs"
        // object.
        JsonValue configs = liveEventsConfig.get("configs");
        if(configs.getBoolean("enabled")) {
            eventsEnabled = true;
            serverTimeUrl = configs.getString("serverTimeURL");

            unlockDailyEventLevel = configs.getInt("unlockDailyEventLevel");
            unlockWeeklyEventLevel = configs.getInt("unlockWeeklyEventLevel");

            // When the key is absent, the current threshold is kept.
            if(configs.has("eventButtonLevelShowThreshold"))
                eventButtonLevelShowThreshold = configs.getInt("eventButtonLevelShowThreshold");

            // Called only after both unlock levels are assigned.
            GalaxyEventsManager.loadUnlockFlags();

            if(configs.has("autoJoinPriority")){
                autoJoinPriority = configs.get("autoJoinPriority");
            }
            if(configs.has("allowAutoPopUpConditions")){
                autoPopUpAllowed = configs.getBoolean("allowAutoPopUpConditions");
            }

            if(configs.has("expiredBundles")){
                JsonValue bundles = configs.get("expiredBundles");
                // Each listed bundle is deleted asynchronously by name.
                for(int i = 0 ; i < bundles.size ; i++){
                    AssetsBundleManager.deleteBundleAsync(bundles.getString(i));
                }
            }


            // Rebuilt on each call. For example, monthlyEventBundles {"may":"eventsMay"} gives
            // default to events and may to eventsMay.
            monthlyBundles = new DictionaryKeyValue();
            monthlyBundles.put("default", "events");
            if(liveEventsConfig.has("monthlyEventBundles")){
                JsonValue monthliesBundleValue = liveEventsConfig.get("monthlyEventBundles");
                for (int i = 0; i < monthliesBundleValue.size; i++) {
                    // The child's field name becomes the map key, and its string value becomes the
                    // bundle name.
                    String time = monthliesBundleValue.get(i).name;
                    String bundleName = monthliesBundleValue.getString(time);
                    monthlyBundles.put(time, bundleName);
                }
            }

            // The enabled flag set above is replaced by whether the bundles are available.
            eventsEnabled = GalaxyEventsManager.ensureBundleDownloaded(monthlyBundles);
            // Bundle is ready but events are not loaded: load now if time is synced, otherwise request a sync
            if(eventsEnabled && !GalaxyEventsManager.isLoaded()){
                if(GalaxyEventsManager.isTimeSynced()){
                    // pendingReset is set before initialize runs. If events still aren't loaded
                    // afterwards, they are switched off for this run.
                    GalaxyEventsManager.pendingReset = true;
                    GalaxyEventsManager.initialize();
                    if(!GalaxyEventsManager.isLoaded()){
                        eventsEnabled = false;
                    }
                }else{
                    // pendingReset keeps the time sync from being requested again while one is
                    // pending, and the sync is only requested when the device is connected.
                    if(!GalaxyEventsManager.pendingReset && GameGDX.instance.platform.isConnected()){
                        GalaxyEventsManager.pendingReset = true;
                        GalaxyEventsManager.syncTimeWithServer(null);
                    }
                }
            }
        }else{
            // With events disabled, the events bundle is deleted and its notifications are
            // cancelled; eventsEnabled itself is not changed here.
            AssetsBundleManager.deleteBundleAsync("events");
            GalaxyEventsManager.cancelLiveEventNotifications();
        }

        // These run on every loadConfigs call, after the configs above are in place.
        AbilityManager.initialize();
        AbilityManager.refreshAvailableAbilities();
        DailyRewardManager.init();
    }

    public static JSONObject loadLiveEventsNotificationConfig() throws JSONException {
        // The bundled file is read on every call, because it is passed as the default even when a
        // remote value exists. Invalid JSON throws JSONException to the caller.
        return new JSONObject(RemoteConfigManager.getString("liveEventsNotificationConfig", Gdx.files.internal("Configs/jsonFiles/liveEventsNotificationConfig.json").readString()));
    }

    public static DictionaryKeyValue getMonthlyBundles() {
        return monthlyBundles;
    }

    public static int getUnlockWeeklyEventLevel() {
        return unlockWeeklyEventLevel;
    }

    /**
     * Version of the events art bundle the live-events config asks for ("bundleVersion" in its
     * "configs" or at its root), or null when the config names none.
     */
    public static String getEventsBundleVersion() {
        // Null until loadConfigs has loaded the live-events config.
        if (liveEventsConfig == null) {
            return null;
        }
        JsonValue configs = liveEventsConfig.get("configs");
        // A version inside "configs" takes precedence over one at the root.
        if (configs != null && configs.has("bundleVersion")) {
            return configs.getString("bundleVersion");
        }
        return liveEventsConfig.getString("bundleVersion", null);
    }
}
