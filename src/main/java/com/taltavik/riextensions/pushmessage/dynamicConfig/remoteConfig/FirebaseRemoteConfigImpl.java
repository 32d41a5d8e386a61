/*
 * Runs the Firebase Remote Config provider. `initialize` resets Firebase's cached values when the
 * app version differs from the one recorded at the last activated update. It then fetches only
 * when the config source is 0, after clearing the other providers' stored data; otherwise it just
 * marks the step complete. On success, a background thread hands all Firebase keys to
 * `RemoteDataManager`, copies each value into `RemoteConfig.configValues`, applies the config and
 * notifies the listener. On failure, the current values are applied and the listener is told. Each
 * path marks `FirebaseRC` completed or failed in `InitTracker`.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.gamemanager.Utility;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Set;

public class FirebaseRemoteConfigImpl {

    public static FirebaseRemoteConfig firebaseConfig;
    /**
     * Becomes true once the fetch task completes, whether it succeeded or not.
     */
    public static boolean fetchComplete = false;


    public static void log(String msg) {
        Debug.log("<<FireBaseRemoteConfig>> " + msg);
    }

    public static void initialize() {
        fetchComplete = false;
        firebaseConfig = FirebaseRemoteConfig.getInstance();
        // The version name is saved only after a fetch that activated new values, so an app update
        // forces a reset before the next fetch.
        String storedVersion = Storage.getValue("last_cached_version_name", "");
        // When the app version has changed since the last config update, firebaseConfig.reset() runs
        // before the fetch.
        if (!storedVersion.equals(Utility.getAppVersionName())) {
            firebaseConfig.reset();
        }

        if (AppInitializeConfig.getInstance().isRemoteConfigSource(0)) {
            // Passing false clears the stored entries instead of deleting the preference files.
            ServerSideRemoteConfig.clearStoredData(false);
            RemoteConfig.clearStoredData(false);
            fetchAndActivate();
        } else {
            InitTracker.markCompleted("FirebaseRC");
        }

    }

    public static void fetchAndActivate() {
        final long startTime = System.currentTimeMillis();
        setDefaults();

        // The listener is scoped to the current activity, so Play services tasks drop it if that
        // activity stops before completion.
        firebaseConfig.fetchAndActivate().addOnCompleteListener((Activity) ExtensionManager.activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull final Task<Boolean> task) {
                fetchComplete = true;
                if (task.isSuccessful()) {
                    // The key copying and applying run on a new thread rather than on the thread
                    // that delivers the callback.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                RemoteDataManager.loadRemoteData(getAllKeys(), RemoteDataManager.remoteDataProviders.firebase);
                                for (String key : getAllKeys()) {
                                    String value = getValue(key);
                                    RemoteConfig.configValues.put(key, value);
                                }
                                RemoteConfig.applyConfig();
                                RemoteConfig.notifyListener();
                                // True when this call activated newly fetched values; false when
                                // the fetched values were already active.
                                boolean updated = task.getResult();
                                if (updated) {
                                    // Store the version of App where remote config refreshed.
                                    Storage.save("last_cached_version_name", Utility.getAppVersionName());
                                }
                                logMessage("Config params updated: " + updated + "Thread " + Utility.getCurrentThreadName() + "Time = " + (System.currentTimeMillis() - startTime));
                                InitTracker.markCompleted("FirebaseRC");
                            } catch (Exception exception) {
                                InitTracker.markFailed("FirebaseRC");
                                exception.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    try {
                        // `onConfigFailed` is skipped when no listener is set yet, but
                        // `notifyListener` still waits for one to deliver `onConfigUpdated`.
                        if (RemoteConfig.listener != null) {
                            RemoteConfig.listener.onConfigFailed();
                        }
                        RemoteConfig.applyConfig();
                        RemoteConfig.notifyListener();
                        InitTracker.markCompleted("FirebaseRC");
                        logMessage("Config params fetch failed: ");
                    } catch (Exception exception) {
                        InitTracker.markFailed("FirebaseRC");
                        exception.printStackTrace();
                    }
                }
            }
        });

        log("Waiting For fetch to complete");


    }

    public static void logMessage(String message) {
        log(message);
    }

    /**
     * Returns the non-empty value already in `RemoteConfig.configValues` when there is one, and
     * Firebase's value only otherwise. Firebase returns an empty string for an unknown key.
     */
    public static String getValue(String key) {
        if (RemoteConfig.getString(key, null) != null)
            return RemoteConfig.getString(key, "");
        return firebaseConfig.getString(key);
    }
    public static Set<String> getKeys(String prefix) {
        return firebaseConfig.getKeysByPrefix(prefix);
    }
    public static void setDefaults() {
        // Loads defaults from the bundled `remote_config_defaults` XML. The returned task is not
        // awaited before the fetch starts.
        firebaseConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public static Set<String> getAllKeys() {
        // An empty prefix matches every key Firebase knows.
        return getKeys("");
    }

}
