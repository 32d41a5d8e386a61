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

/**
 * Static holder of remote config, each entry fetched once and falling back to a bundled JSON file
 * when the remote value is missing or unparsable.
 */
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

    public static int unlockDailyEventLevel = -999;
    public static int unlockWeeklyEventLevel = -999;

    public static int eventButtonLevelShowThreshold = 10;

    public static DictionaryKeyValue monthlyBundles;

    public static boolean autoPopUpAllowed = false;

    /**
     * eventButtonLevelShowThreshold resets to -999 here, unlike its initial 10, so after reset it
     * stays -999 unless the config supplies it.
     */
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

    /**
     * Remote config may override the time server; otherwise the built-in URL is used.
     */
    public static String getServerTimeUrl() {
        if (serverTimeUrl != null) {
            return serverTimeUrl;
        }

        return "https://server.example/currentTimeInMili.php";
    }

    /**
     * Only entries still null are loaded, so calling again after a partial load fills the gaps
     * without refetching.
     */
    public static void loadConfigs() {

        if(coinRewards == null) {
            try {
                coinRewards = new JsonReader().q(Game.getRemoteString("coinRewards"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Falls back when the remote string failed to parse or parsed to nothing.
            if (coinRewards == null)
                coinRewards = new JsonReader().q(Gdx.e.a("Configs/jsonFiles/coinRewards.json").z());
        }


        if (streakRewards == null) {
            try {
                streakRewards = new JSONObject(Game.getRemoteString("streakRewards"));
            }catch (Exception e){
                // For streak rewards the bundled file is read only when the remote parse throws.
                try {
                    streakRewards = new JSONObject( Gdx.e.a("Configs/jsonFiles/streakRewards.json").z());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        }

        if(abilitiesInfo == null) {

            try {
                abilitiesInfo = new JsonReader().q(Game.getRemoteString("abilitiesInfo"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (abilitiesInfo == null)
                abilitiesInfo = new JsonReader().q(Gdx.e.a("Configs/jsonFiles/abilities.json").z());

            // A missing or non-boolean "enabled" flag disables abilities rather than failing the
            // load.
            try {
                abilitiesEnabled = abilitiesInfo.t("enabled");
            } catch (Exception e) {
                abilitiesEnabled = false;
            }
        }

        if(dailyRewards == null) {
            try {
                dailyRewards = new JsonReader().q(Game.getRemoteString("dailyRewards"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dailyRewards == null)
                dailyRewards = new JsonReader().q(Gdx.e.a("Configs/jsonFiles/dailyRewards.json").z());
        }

        if(dailyRewardNotificationConfig == null) {
            try {
                dailyRewardNotificationConfig = new JsonReader().q(Game.getRemoteString("dailyRewardNotificationConfig"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dailyRewardNotificationConfig == null)
                dailyRewardNotificationConfig = new JsonReader().q(Gdx.e.a("Configs/jsonFiles/dailyRewardNotifications.json").z());
        }

        if(liveEventsConfig == null){
            try {
                liveEventsConfig = new JsonReader().q(Game.getRemoteString("liveEventsConfig"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (liveEventsConfig == null)
                liveEventsConfig = new JsonReader().q(Gdx.e.a("Configs/jsonFiles/eventsInfo.json").z());
        }

        // Assumes liveEventsConfig has a "configs" object; without one this throws and the
        // managers below are not initialised.
        JsonValue configs = liveEventsConfig.s("configs");
        if(configs.t("enabled")) {
            eventsEnabled = true;
            serverTimeUrl = configs.G("serverTimeURL");

            unlockDailyEventLevel = configs.B("unlockDailyEventLevel");
            unlockWeeklyEventLevel = configs.B("unlockWeeklyEventLevel");

            if(configs.I("eventButtonLevelShowThreshold"))
                eventButtonLevelShowThreshold = configs.B("eventButtonLevelShowThreshold");

            // Runs after the unlock levels are set, since the flags depend on them.
            GalaxyEventsManager.loadUnlockFlags();

            if(configs.I("autoJoinPriority")){
                autoJoinPriority = configs.s("autoJoinPriority");
            }
            if(configs.I("allowAutoPopUpConditions")){
                GalaxyEventsManager.setReloadRequired(configs.t("allowAutoPopUpConditions"));
            }

            // Bundles listed as expired are deleted on every load while events are enabled.
            if(configs.I("expiredBundles")){
                JsonValue bundles = configs.s("expiredBundles");
                for(int i = 0 ; i < bundles.k ; i++){
                    AssetsBundleManager.deleteBundleFiles(bundles.F(i));
                }
            }


            // Rebuilt on each load; "default" maps to the base events bundle and month keys are
            // added from the top level of liveEventsConfig.
            monthlyBundles = new DictionaryKeyValue();
            monthlyBundles.put("default", "events");
            if(liveEventsConfig.I("monthlyEventBundles")){
                JsonValue monthliesBundleValue = liveEventsConfig.s("monthlyEventBundles");
                for (int i = 0; i < monthliesBundleValue.k; i++) {
                    String time = monthliesBundleValue.r(i).f;
                    String bundleName = monthliesBundleValue.G(time);
                    monthlyBundles.put(time, bundleName);
                }
            }

            // Events stay enabled only if the required bundle is available.
            eventsEnabled = GalaxyEventsManager.ensureBundleDownloaded(monthlyBundles);
            // Bundle is ready but events are not loaded: load now if time is synced, otherwise request a sync
            if(eventsEnabled && !GalaxyEventsManager.isLoaded()){
                if(GalaxyEventsManager.isTimeSynced()){
                    GalaxyEventsManager.pendingReset = true;
                    GalaxyEventsManager.initialize();
                    if(!GalaxyEventsManager.isLoaded()){
                        eventsEnabled = false;
                    }
                }else{
                    // pendingReset stops repeated sync requests while one is outstanding; no
                    // request is made offline.
                    if(!GalaxyEventsManager.pendingReset && GameGDX.instance.platform.hasInternet()){
                        GalaxyEventsManager.pendingReset = true;
                        GalaxyEventsManager.syncTimeWithServer(null);
                    }
                }
            }
        }else{
            // Disabled events remove the downloaded bundle and any scheduled event notifications.
            AssetsBundleManager.deleteBundleAsync("events");
            GalaxyEventsManager.cancelLiveEventNotifications();
        }

        // Runs on every path, after abilitiesInfo and dailyRewards have been loaded.
        AbilityManager.initialize();
        AbilityManager.refreshAvailableAbilities();
        DailyRewardManager.init();
    }

    /**
     * Remote value if present, otherwise the bundled file text; throws if the chosen text is not
     * valid JSON.
     */
    public static JSONObject loadLiveEventsNotificationConfig() throws JSONException {
        return new JSONObject(RemoteConfigManager.getConfigValue("liveEventsNotificationConfig", Gdx.e.a("Configs/jsonFiles/liveEventsNotificationConfig.json").z()));
    }

    public static DictionaryKeyValue getMonthlyBundles() {
        return monthlyBundles;
    }

    public static int getUnlockWeeklyEventLevel() {
        return unlockWeeklyEventLevel;
    }
}
