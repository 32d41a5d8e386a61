/*
 * Builds the app-initialization settings from a server JSON document and falls back to the last
 * stored copy. `reload` discards the instance and then runs three steps in order:
 * `updateSourceFromStorage` picks a provisional config source, `fetchFromServer` POSTs for the
 * config and persists whatever JSON it ends up with, and `parseConfig` copies the known keys into
 * fields. The remaining getters either return those fields or read `configJson` directly with
 * fixed defaults. Some fields are static, so they are shared by every instance and survive a
 * reload.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import android.util.Log;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.gamemanager.Utility;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles fetching and parsing of the app initialization configuration.
 * Implements a singleton pattern to ensure unified config management.
 */
public class AppInitializeConfig {
    // string constants
    public static final String STORED_CONFIG = "appInitializeJson";
    public static final String APP_INITIALIZE_FAIL_EVENT = "ri_AppInitializeConfigFailed";
    public static final String APP_INITIALIZE_DEFAULT_URL = "https://api.example/DynamicConfiguration/AppInitializeConfig/";
    public static final String APP_INITIALIZE_RECEIVED_EVENT = "ri_AppInitializeConfigReceived";
    public static final String KEY__EXTENSION_INIT_LOG_TIME_OUT = "extensionInitLogTimeOut";
    public static final String KEY_START_RECORDING_EVENT = "start_recording_event";
    public static final String KEY_STOP_RECORDING_EVENT = "stop_recording_event";
    public static final String KEY_SHOW_EVENT_LOG_TOAST = "show_event_log_toast";
    public static final String KEY_CACHED_SERVER_RESPONSE = "enableCachedServerResponse";
    public static final String KEY_SMARTLOOK_SERVER_KEY = "smartlook_server_key";
    public static final String KEY_SMARTLOOK_SERVER_MODE_KEY = "smartlook_server_mode_key";
    public static final String KEY_REMOTE_CONFIG_SOURCE = "remote_config_source";
    public static final String KEY_USE_DEVICE_TIME = "useDeviceTime";

    // singleton instance
    public static AppInitializeConfig instance;
    /**
     * Stays null until a server response or the stored copy is parsed. While it is null,
     * `parseConfig` changes nothing and the analytics getters return their defaults.
     */
    public JSONObject configJson = null;
    /**
     * The timeouts are in milliseconds, so 30 * 1000 is 30000 ms until the config overrides it.
     */
    public int connectionTimeout = 30 * 1000;
    public int readTimeout = 30 * 1000;
    public int appsFlyerTimeout = 5 * 1000;
    public int eventCacherTimeout = 60 * 1000;
    public static int extensionInitLogTimeout = 60 * 1000;
    public boolean includeGamePrefs = false;
    public boolean enableCachedServerResponse = false;
    public String country = null;
    public static String startRecordingEvent = "";
    public static String stopRecordingEvent = "";
    /**
     * Set to -1 only before the first call to `updateSourceFromStorage`. Elsewhere, source 0
     * selects the Firebase fetch and 1 selects the Flurry fetch.
     */
    public int remoteConfigSource = -1;
    public boolean showEventLogToast = false;
    public boolean smartlookEnabled = false;
    public int smartlookServerMode = 0;
    /**
     * Static like the recording events: when true, PlatformService uses the device clock instead
     * of asking the server for the time.
     */
    public static boolean useDeviceTime = false;

    /**
     * Returns the singleton instance of AppInitializeConfig.
     * Initializes the instance if it does not exist.
     *
     * @return Singleton instance of AppInitializeConfig.
     */
    public static AppInitializeConfig getInstance() {
        if (instance == null) {
            instance = new AppInitializeConfig();
        }
        return instance;
    }

    /**
     * Reloads the app initialization configuration.
     * Resets the instance and performs server fetch and parsing.
     */
    public static void reload() {
        // `fetchFromServer` and `parseConfig` catch their own errors. A throw from
        // `updateSourceFromStorage` is swallowed here and skips both the fetch and the parse.
        try {
            // Clearing the instance resets only the instance fields. Static fields such as
            // `extensionInitLogTimeout` and `useDeviceTime` keep their old values unless the new
            // config sets them.
            instance = null;
            getInstance().updateSourceFromStorage();
            getInstance().fetchFromServer();
            getInstance().parseConfig();
        } catch (Exception ignore) {
        }
    }

    /**
     * Fetches the configuration from the server.
     * Handles fallbacks and logs metrics for success and failure cases.
     */
    public final void fetchFromServer() {
        try {
            long requestTime = System.currentTimeMillis();
            // Generate the request parameters
            DictionaryKeyValue data = Utility.getRequestParams(false);
            long responseTime = System.currentTimeMillis();
            // These two parameters are added on top of the common request parameters to mark the
            // call as a version 2 initialize-config request.
            data.put("initialize_config_version", "2");
            data.put("initializeConfigRequest", "true");

            // Send the HTTP request to fetch the config
            String response = Utility.sendRequest(APP_INITIALIZE_DEFAULT_URL, Utility.toParamString(data), "POST");
            // A null response is treated as a failed request. If the response is not valid JSON,
            // the constructor throws into the outer catch, and `configJson` keeps its previous
            // value.
            if (response != null) {
                configJson = new JSONObject(response);
                // do success tracking
                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("isInternetConnected", Utility.isNetworkAvailable());
                params.put("timeInSec", ((float) (responseTime - requestTime)) / 1000f);
                if (Utility.isNetworkAvailable()) {
                    params.put("isWiFi", Utility.isWifiConnected());
                }
                AnalyticsManager.logEvent(APP_INITIALIZE_RECEIVED_EVENT, params, false);
            } else {
                // do fail tracking
                try {
                    DictionaryKeyValue params = new DictionaryKeyValue();
                    DictionaryKeyValue requestError = Utility.getLastRequestError();
                    if (requestError != null) {
                        // Only the entry stored under integer key 100 of the last request error is
                        // reported as the failure reason.
                        if (requestError.containsKey(100)) {
                            params.put("reason", requestError.get(100));
                        }
                    }

                    params.put("isInternetConnected", Utility.isNetworkAvailable());
                    AnalyticsManager.logEvent(APP_INITIALIZE_FAIL_EVENT, params, false);
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
            Log.d("AppIntitializeConfig", "SdkConfig Exception 1");
        }

        // fallback to stored config if null
        try {
            // load the storedConfig
            String storedConfig = Storage.getValue(STORED_CONFIG, null);
            // The stored copy is used only when no fresh response was parsed, so a successful
            // fetch always wins over storage.
            if (storedConfig != null) {
                JSONObject storedConfigJson = new JSONObject(storedConfig);
                if (configJson == null) {
                    configJson = storedConfigJson;
                }
            }
        } catch (Exception e) {
            Log.d("AppIntitializeConfig", "SdkConfig Exception 2");
        }

        // store the latest config response
        if (configJson != null) {
            // The config is saved on every run, including when it is the stored copy just loaded,
            // so the next launch has a fallback.
            Storage.save(STORED_CONFIG, configJson.toString());
        }
    }

    /**
     * Parses the JSON configuration and applies the settings to corresponding variables.
     */
    public final void parseConfig() {
        try {
            if (configJson == null) return;
            // Keys read without an inner try throw on a wrong type, for example a non-numeric
            // `responseReadTimeout`. The throw reaches the outer catch and skips every key after
            // it, whereas keys wrapped in an inner try fall back to their own defaults.
            if (configJson.has(KEY__EXTENSION_INIT_LOG_TIME_OUT)) {
                extensionInitLogTimeout = configJson.getInt(KEY__EXTENSION_INIT_LOG_TIME_OUT);
            }
            if (configJson.has("debugLogs")) {
                Debug.setDebugEnabled(configJson.getBoolean("debugLogs"));
            }
            if (configJson.has("responseConnectionTimeout")) {
                connectionTimeout = configJson.getInt("responseConnectionTimeout");
            }
            if (configJson.has("responseReadTimeout")) {
                readTimeout = configJson.getInt("responseReadTimeout");
            }
            if (configJson.has("appsFlyerTimeout")) {
                appsFlyerTimeout = configJson.getInt("appsFlyerTimeout");
            }
            if (configJson.has("eventCacherTimeout")) {
                eventCacherTimeout = configJson.getInt("eventCacherTimeout");
            }
            if (configJson.has("includeGamePrefs")) {
                includeGamePrefs = configJson.getBoolean("includeGamePrefs");
            }
            if (configJson.has(KEY_CACHED_SERVER_RESPONSE)) {
                enableCachedServerResponse = configJson.getBoolean(KEY_CACHED_SERVER_RESPONSE);
            }
            if (configJson.has("country")) {
                country = configJson.getString("country");
            }
            if (configJson.has(KEY_SHOW_EVENT_LOG_TOAST)) {
                try {
                    showEventLogToast = configJson.getBoolean(KEY_SHOW_EVENT_LOG_TOAST);
                } catch (Exception ignore) {
                    showEventLogToast = false;
                }
            }
            // Unlike the earlier keys, these reset to their defaults when the key is absent, so a
            // config without them turns Smartlook off with mode 0.
            if (configJson.has(KEY_SMARTLOOK_SERVER_KEY)) {
                try {
                    smartlookEnabled = configJson.getBoolean(KEY_SMARTLOOK_SERVER_KEY);
                } catch (Exception ignore) {
                    smartlookEnabled = false;
                }
            } else {
                smartlookEnabled = false;
            }
            if (configJson.has(KEY_SMARTLOOK_SERVER_MODE_KEY)) {
                try {
                    smartlookServerMode = configJson.getInt(KEY_SMARTLOOK_SERVER_MODE_KEY);
                } catch (Exception ignore) {
                    smartlookServerMode = 0;
                }
            } else {
                smartlookServerMode = 0;
            }
            // This overwrites the value chosen by `updateSourceFromStorage`. An absent or
            // malformed key gives 0 even when stored preferences had selected 3.
            if (configJson.has(KEY_REMOTE_CONFIG_SOURCE)) {
                try {
                    remoteConfigSource = configJson.getInt(KEY_REMOTE_CONFIG_SOURCE);
                } catch (Exception ignore) {
                    remoteConfigSource = 0;
                }
            } else {
                remoteConfigSource = 0;
            }
            if (configJson.has(KEY_START_RECORDING_EVENT)) {
                try {
                    startRecordingEvent = configJson.getString(KEY_START_RECORDING_EVENT);
                } catch (Exception ignore) {
                    startRecordingEvent = "";
                }
            } else {
                startRecordingEvent = "";
            }
            // The key has no inner try. When it is absent, the static flag keeps its previous
            // value, and a non-boolean value aborts parsing before the stop-recording key is read.
            if (configJson.has(KEY_USE_DEVICE_TIME)) {
                useDeviceTime = configJson.getBoolean(KEY_USE_DEVICE_TIME);
            }
            if (configJson.has(KEY_STOP_RECORDING_EVENT)) {
                try {
                    stopRecordingEvent = configJson.getString(KEY_STOP_RECORDING_EVENT);
                } catch (Exception ignore) {
                    stopRecordingEvent = "";
                }
            } else {
                stopRecordingEvent = "";
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Updates the remote config source based on stored preferences.
     */
    public final void updateSourceFromStorage() {
        // A non-empty `_ri_remote_config_` preference file selects source 3 and an empty one
        // selects 0. `parseConfig` may later replace this value.
        Map<String, ?> map = Utility.getSharedPreferences("_ri_remote_config_").getAll();
        if (map != null && map.size() > 0) {
            remoteConfigSource = 3;
        } else {
            remoteConfigSource = 0;
        }
    }

    public JSONObject getConfigJson() {
        return configJson;
    }

    public String getCountry() {
        return country;
    }

    public boolean isIncludeGamePrefs() {
        return includeGamePrefs;
    }

    public boolean isCachedServerResponseEnabled() {
        return enableCachedServerResponse;
    }

    public int getAppsFlyerTimeout() {
        return appsFlyerTimeout;
    }

    public int getEventCacherTimeout() {
        return eventCacherTimeout;
    }

    public String getStartRecordingEvent() {
        return startRecordingEvent;
    }

    public String getStopRecordingEvent() {
        return stopRecordingEvent;
    }

    public boolean isSmartlookEnabled() {
        return smartlookEnabled;
    }

    public int getSmartlookServerMode() {
        return smartlookServerMode;
    }

    public int getRemoteConfigSource() {
        return remoteConfigSource;
    }

    public boolean isRemoteConfigSource(int type) {
        return remoteConfigSource == type;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isShowEventLogToast() {
        return showEventLogToast;
    }

    /**
     * The analytics upload settings below come straight from the config, with these defaults when
     * a key is absent. Delays and gaps are in seconds, sizes in bytes, the timeout in milliseconds.
     * No analytics URL means nothing is uploaded.
     */
    public String getAnalyticsUrl() {
        // Returns null both when there is no config and when the key is absent. `optString`
        // returns the given fallback in that case.
        return configJson != null ? configJson.optString("analyticsUrl", null) : null;
    }

    public int getAnalyticsUploadDelay() {
        return getConfigInt("analyticsUploadDelay", 30);
    }

    public int getInternalUploadDelay() {
        return getConfigInt("internalUploadDelay", 1);
    }

    public int getUploadGap() {
        return getConfigInt("analyticsUploadGap", 5);
    }

    public int getFailSafeDelay() {
        return getConfigInt("analyticsFailSafeDelay", 10);
    }

    public int getMaxUploadSize() {
        // The default is 64 * 1024 = 65536 bytes.
        return getConfigInt("analyticsMaxUploadSize", 64 * 1024);
    }

    public int getSplitCount() {
        return getConfigInt("analyticsSplitCount", 1);
    }

    public int getRequestTimeout() {
        // When `analyticsRequestTimeout` is absent, this follows the connection timeout: either
        // `responseConnectionTimeout` from the config or 30000 ms.
        return getConfigInt("analyticsRequestTimeout", connectionTimeout);
    }

    public int getConfigInt(String key, int defaultValue) {
        // `optInt` also accepts numeric strings and returns the default when the key is missing or
        // not a number.
        return configJson != null ? configJson.optInt(key, defaultValue) : defaultValue;
    }
}
