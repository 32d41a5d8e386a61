/*
 * Holds the merged key/value map shared by all remote-config providers and pushes selected keys
 * into other subsystems. `initialize` creates the map, fills it from the bundled XML defaults and
 * starts the Firebase provider. `initProviders` starts the other providers. Each provider writes
 * its values into `configValues`, then calls `applyConfig` followed by `notifyListener`.
 * `getString` treats an empty value as missing, so empty remote values never override a fallback.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.playfab.Automation.PlayFabCloudScript;
import com.taltavik.riextensions.playfab.ContentManagement.PlayFabRemoteConfigUtility;
import com.taltavik.riextensions.recording.RecordingManager;
import com.taltavik.riextensions.recordingAPI.ScreenRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;

import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {
    /**
     * Null until `initialize`, which `getString` tolerates by returning the fallback.
     */
    public static DictionaryKeyValue configValues;

    /**
     * May be set after a fetch has finished, because `notifyListener` waits for it.
     */
    public static RemoteConfigListener listener = null;

    public static void setListener(RemoteConfigListener listener) {
        RemoteConfig.listener = listener;
    }


    public static void initialize() {
        // A new map discards earlier values. It must exist before
        // `FirebaseRemoteConfigImpl.initialize`, whose callback and `getValue` read it.
        configValues = new DictionaryKeyValue();
        loadDefaults();
        FirebaseRemoteConfigImpl.initialize();
    }

    public static void initProviders() {
        ServerSideRemoteConfig.initialize();
        FlurryRemoteConfig.initialize();
        PlayFabRemoteConfigUtility.initialize();
    }

    /**
     * Each key is handled in its own try, so one bad value does not stop the rest. Keys that are
     * absent or empty leave their targets unchanged.
     */
    public static void applyConfig() {
        try {
            if (getString("show_event_log_toast", null) != null) {
                boolean showToast;
                try {
                    // `parseBoolean` yields true only for a case-insensitive "true", so any other
                    // text turns the toast off.
                    showToast = Boolean.parseBoolean(getString("show_event_log_toast", "false"));
                } catch (Exception e) {
                    showToast = false;
                }
                AnalyticsManager.setShowEventLogToast(showToast);
            }
        } catch (Exception e) {

        }
        try {
            // Store KeyValuePair
            if (getString("store_data", null) != null) {
                // `store_data` must be a JSON object, and each member is saved as text in
                // `_remote_config_` preferences. For example, {"a":"1","b":2} stores a="1" and
                // b="2".
                JSONObject storeData = new JSONObject(getString("store_data", null));
                DictionaryKeyValue storeDictionary = toDictionary(storeData);
                if (storeDictionary != null) {
                    for (Object key : storeDictionary.keys()) {
                        String keyStr = String.valueOf(key);
                        log("|---- Key: " + keyStr + ", Value: " + storeDictionary.get(key));
                        if (storeDictionary.containsKey(key.toString())) {
                            storeData((String) key, (String) storeDictionary.get(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Store Data");
        }
        try {
            // Clear KeyValuePair
            if (RemoteConfig.getString("clear_data", null) != null) {
                JSONObject clearData = new JSONObject(RemoteConfig.getString("clear_data", null));
                DictionaryKeyValue clearDictionary = toDictionary(clearData);
                if (clearDictionary != null) {
                    for (Object key : clearDictionary.keys()) {
                        log("|---- Key: " + key + ", Value: " + clearDictionary.get(key));
                        if (clearDictionary.containsKey(key.toString())) {
                            // Only the member names of `clear_data` matter; their values are
                            // ignored.
                            removeData((String) key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear Data");
        }
        try {
            if (Boolean.parseBoolean(RemoteConfig.getString("clear_all", "false"))) {
                // Only "true" triggers the clear; it runs after store_data, so it also wipes
                // what was just stored.
                clearStoredData(false);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
            Debug.log("Clear All Data");
        }
        try {
            if (RemoteConfig.getString("adInterval", null) != null) {
                // A non-integer value throws, is logged, and leaves `adInterval` as it was.
                AdManager.adInterval = Integer.parseInt(RemoteConfig.getString("adInterval", "60"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        // Log Events
        try {
            if (RemoteConfig.getString("log_data", null) != null) {
                JSONObject jsonObject = new JSONObject(RemoteConfig.getString("log_data", "{}"));
                AnalyticsManager.logEvents(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (RemoteConfig.getString("perSessionFirstAdTime", null) != null) {
                AdManager.perSessionFirstAdTime = Integer.parseInt(RemoteConfig.getString("perSessionFirstAdTime", "0"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set perSessionFirstAdTime..");
        }

        // Schedule Notification
        try {
            if (RemoteConfig.getString("notificationConfig", null) != null) {
                NotificationManager.scheduleNotifications(RemoteConfig.getString("notificationConfig", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to schedule Notifications from remote config..");
        }


        // Cloud Script
        try {
            if (RemoteConfig.getString("executeCloudScript", null) != null)
                PlayFabCloudScript.processFunctionNames(RemoteConfig.getString("executeCloudScript", ""));
        } catch (Exception e) {
        }

        try {
            if (RemoteConfig.getString("recordingConfig", null) != null) {
                // Read on a separate thread through `FirebaseRemoteConfigImpl.getValue`, which
                // returns the `configValues` entry just checked to be non-empty.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RecordingManager.getInstance().setConfig(FirebaseRemoteConfigImpl.getValue("recordingConfig"));
                        } catch (Exception ignore) {

                        }
                    }
                }).start();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
            Debug.log("Failed to set recording config..");
        }

        try {
            // Since empty counts as missing, the config cannot set the start event to an empty
            // string through this path.
            if (RemoteConfig.getString(AppInitializeConfig.KEY_START_RECORDING_EVENT, null) != null) {

                String startRecordingEvent = "";
                try {
                    startRecordingEvent = RemoteConfig.getString(AppInitializeConfig.KEY_START_RECORDING_EVENT, "");
                } catch (Exception ignore) {
                }
                ScreenRecorder.setStartRecordingEvent(startRecordingEvent);
            }
        } catch (Exception ignore) {
            Debug.log("Failed to set start recording config..");
        }

        try {
            if (RemoteConfig.getString(AppInitializeConfig.KEY_STOP_RECORDING_EVENT, null) != null) {

                String stopRecordingEvent = "";
                try {
                    stopRecordingEvent = RemoteConfig.getString(AppInitializeConfig.KEY_STOP_RECORDING_EVENT, "");
                } catch (Exception ignore) {
                }
                ScreenRecorder.setStopRecordingEvent(stopRecordingEvent);
            }
        } catch (Exception ignore) {
            Debug.log("Failed to set stop recording config..");
        }

    }

    public static void notifyListener() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Polls every 100 ms until a listener is set. Each call spawns its own
                        // thread, so every call delivers one `onConfigUpdated` once a listener
                        // exists.
                        while (listener == null) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        listener.onConfigUpdated();

                    } catch (Exception ignore) {

                    }
                }
            }).start();
        } catch (Exception ignore) {
        }
    }

    public static String getString(String id, String valueToSend) {
        // For example, if `adInterval` maps to "", the caller's fallback is returned instead.
        if (configValues != null && configValues.containsKey(id) && !configValues.get(id).toString().equalsIgnoreCase(""))
            return configValues.get(id).toString();

        return valueToSend;
    }

    public static void removeData(String key) {
        log("removeConfigDataFromStorage");
        Utility.removePreference("_remote_config_", key);
    }

    public static void log(String message) {
        Debug.log("<<RemoteConfig>> " + message);
    }

    @SuppressWarnings("SameParameterValue")
    public static void clearStoredData(boolean isAll) {
        log("removeAllConfigDataFromStorage");
        if (isAll) {
            // True deletes the whole preference file; false only clears its entries.
            Utility.deleteSharedPreferences("_remote_config_");
        } else {
            Utility.clearSharedPreferences("_remote_config_");
        }
    }

    public static void storeData(String key, String value) {
        log("Storing Config Data - Key: " + key + ", Value: " + value);
        Utility.savePreference("_remote_config_", key, value);
    }


    public static DictionaryKeyValue toDictionary(JSONObject jsonData) {
        try {
            DictionaryKeyValue map = new DictionaryKeyValue();
            // Iterate over the keys of the JSON object
            JSONArray keys = jsonData.names();
            if (keys != null) {
                for (int i = 0; i < keys.length(); i++) {
                    String key = keys.getString(i);
                    // `getString` turns numbers and booleans into text and nested objects into
                    // their JSON text. Any failure makes the method return null, and callers then
                    // skip the key.
                    map.put(key, jsonData.getString(key));
                }
            }
            return map;
        } catch (Exception ignore) {
            return null;
        }

    }

    public static void loadDefaults() {
        try {
            // Uses Firebase's internal XML parser on the same defaults resource. A failure is
            // swallowed and leaves the map empty.
            for (Map.Entry<String, String> entry : DefaultsXmlParser.getDefaultsFromXml((Context) ExtensionManager.activity, R.xml.remote_config_defaults).entrySet()) {
                configValues.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Implemented by the host. `onConfigUpdated` arrives on a background thread from
     * `notifyListener`, and `onConfigFailed` arrives only from a failed Firebase fetch.
     */
    public interface RemoteConfigListener {
        void onConfigUpdated();

        void onConfigFailed();
    }
}
