/*
 * Runs the Flurry provider, which is active only when the config source is 1. `initialize` resets
 * Flurry's state, registers a listener and starts a fetch. On activation, the listener overlays
 * Flurry values onto the keys already in `RemoteConfig.configValues`. Every outcome of the
 * listener, plus an exception during `initialize`, applies the config, notifies the listener and
 * sets `fetchFinished`. `loadValues` blocks on that flag before handing keys to
 * `RemoteDataManager`.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.gamemanager.Utility;

import java.util.Set;

public class FlurryRemoteConfig {

    public static FlurryConfig flurryConfig;
    public static FlurryConfigListener configListener;
    public static boolean fetchReady = false;
    /**
     * Volatile because `loadValues` polls it from another thread while the Flurry callbacks write
     * it.
     */
    private static volatile boolean fetchFinished = false;
    public static long lastFetchTime = 0;

    public static FlurryConfig getConfig() {
        return flurryConfig;
    }

    public static long getLastFetchTime() {
        return lastFetchTime;
    }

    public static void initialize() {
        try {
            fetchReady = false;
            fetchFinished = false;
            // For any other source, the step is marked complete without fetching or touching
            // `fetchFinished`.
            if (!AppInitializeConfig.getInstance().isRemoteConfigSource(1)) {
                InitTracker.markCompleted("FlurryRC");
                return;
            }
            flurryConfig = FlurryConfig.getInstance();
            flurryConfig.resetState();
            configListener = new FlurryConfigListener() {
                @Override
                public void onFetchSuccess() {
                    getConfig().activateConfig();
                }

                @Override
                public void onActivateComplete(boolean b) {
                    System.out.println("<<FireBaseRemoteConfig>> Flurry fetch complete " + (System.currentTimeMillis() - FlurryRemoteConfig.getLastFetchTime()));

                    // `fetchReady` is set before the values are copied, so `getString2` starts
                    // returning Flurry values from this point.
                    setReady(true);
                    fetchFinished = true;
                    // Only keys already present, such as the XML defaults, are updated, and each
                    // falls back to its current value when Flurry lacks it. Keys known only to
                    // Flurry are not added.
                    for (Object key : RemoteConfig.configValues.keys()) {
                        String deFaultValue = RemoteConfig.configValues.get(key.toString()).toString();
                        String value = getConfig().getString(key.toString(), deFaultValue);
                        RemoteConfig.configValues.put(key.toString(), value);
                    }

                    RemoteConfig.applyConfig();
                    RemoteConfig.notifyListener();
                }

                @Override
                public void onFetchError(boolean b) {
                    fetchFinished = true;
                    RemoteConfig.applyConfig();
                    RemoteConfig.notifyListener();
                }

                @Override
                public void onFetchNoChange() {
                    fetchFinished = true;
                    RemoteConfig.applyConfig();
                    RemoteConfig.notifyListener();
                }
            };
            flurryConfig.registerListener(configListener);
            flurryConfig.fetchConfig();
            lastFetchTime = System.currentTimeMillis();
            // Marked complete right after the fetch starts, not when it finishes.
            InitTracker.markCompleted("FlurryRC");
        } catch (Exception exception) {
            exception.printStackTrace();
            fetchFinished = true;
            RemoteConfig.applyConfig();
            RemoteConfig.notifyListener();
            InitTracker.markFailed("FlurryRC");
        }
    }

    public static boolean setReady(boolean b) {
        fetchReady = b;
        return fetchReady;
    }

    public static String getString2(String key) {
        // Returns null until activation completes, or when Flurry was never set up.
        if (flurryConfig != null && fetchReady) {
            return flurryConfig.getString(key, null);
        }
        return null;
    }

    public static void loadValues(Set<String> allKeys) {
        // Spins every 100 ms until the fetch has finished, whether it activated, reported no
        // change, failed, or initialization threw.
        while (fetchFinished != true) {
            Utility.sleep(100);
        }
        RemoteDataManager.loadRemoteData(allKeys, RemoteDataManager.remoteDataProviders.flurry);
    }
}
