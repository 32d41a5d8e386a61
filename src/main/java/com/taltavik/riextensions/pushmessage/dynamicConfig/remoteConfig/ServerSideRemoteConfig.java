/*
 * Fills RemoteConfig.configValues at start-up, either from the backend response or from values a
 * past response left in preferences. initialize keeps the whole response as
 * ExtensionManager.sdRuleConfig and applies its remote_config object when present. Otherwise it
 * loads stored values, but only when AppInitializeConfig reports source 3. applyServerConfig
 * rewrites the stored set key by key, so the next start sees the latest server values.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Remote config served by the backend: the "remote_config" object of the backend response. Its
 * values are stored in the "_ri_remote_config_" preferences, which makes AppInitializeConfig pick
 * this source (3) on the next start, and which are used while no response is at hand.
 */
public class ServerSideRemoteConfig {
    public static final String PREFERENCES = "_ri_remote_config_";
    public static final String RESPONSE_KEY = "remote_config";

    public static void initialize() {
        try {
            JSONObject response = ExtensionManager.backendResponse;
            // The response is kept even when it carries no remote_config object.
            if (response != null) ExtensionManager.sdRuleConfig = response;
            if (response != null && response.has(RESPONSE_KEY)) {
                applyServerConfig(response.getJSONObject(RESPONSE_KEY));
            } else if (AppInitializeConfig.getInstance().isRemoteConfigSource(3)) {
                loadStoredData();
            }
            InitTracker.markCompleted("ServerRC");
        } catch (Exception e) {
            e.printStackTrace();
            InitTracker.markFailed("ServerRC");
        }
        // Always ends with an update, so listeners hear at least once even with no server config.
        RemoteConfig.applyConfig();
        RemoteConfig.notifyListener();
    }

    /**
     * Keys holding objects or arrays keep their JSON text; the sd_rule_number entry is the rule
     * name, not a config value.
     */
    public static void applyServerConfig(JSONObject config) {
        // The preferences are emptied before writing, so keys dropped from the server config do
        // not survive to the next start. configValues itself is not cleared, so a dropped key
        // keeps its old value in memory.
        clearStoredData(false);
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("sd_rule_number")) continue;
            String value = String.valueOf(config.get(key));
            RemoteConfig.configValues.put(key, value);
            storeData(key, value);
        }
        // The count includes the skipped sd_rule_number key, so it can be one more than the keys
        // stored.
        log("applied " + config.length() + " server keys");
    }

    public static void loadStoredData() {
        Map<String, ?> stored = Utility.getSharedPreferences(PREFERENCES).getAll();
        if (stored == null) return;
        for (String key : stored.keySet()) {
            RemoteConfig.configValues.put(key, String.valueOf(stored.get(key)));
        }
        log("loaded " + stored.size() + " stored keys");
    }

    public static void storeData(String key, String value) {
        Utility.savePreference(PREFERENCES, key, value);
    }

    public static void clearStoredData(boolean isAll) {
        // true removes the whole preferences file, while false only empties it.
        if (isAll) {
            Utility.deleteSharedPreferences(PREFERENCES);
        } else {
            Utility.clearSharedPreferences(PREFERENCES);
        }
    }

    public static void log(String message) {
        Debug.log("<<ServerSideRemoteConfig>> " + message);
    }
}
