/*
 * Tracks the remote config's lifecycle and passes each update on to listeners. init clears the
 * state, routes RemoteConfig's success and failure callbacks here, initialises RemoteConfig, then
 * adds the bundled defaults, and fetchConfig starts the providers. Each onConfigUpdated call then
 * advances state, rereads adPopupInterval and tells every listener through notifyListener. A
 * failure callback only raises fetchFailed, which decides whether the first update is labelled
 * fetched or fetchFailed.
 */
package com.taltavik.riextensions.remoteConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The game's view of the remote config. Values live in RemoteConfig.configValues: first the
 * defaults (Android's defaults XML, then the bundled remote_config_defaults.json for keys it
 * lacks), then whatever the providers (server side, Firebase, Flurry, PlayFab) deliver.
 */
public class RemoteConfigManager {

    public enum RemoteConfigState {
        fetched,
        fetchFailed,
        refetched
    }

    /**
     * Read from the app's internal bundled files through libGDX, as UTF-8.
     */
    public static final String DEFAULTS_FILE = "remote_config_defaults.json";

    /**
     * Ads between two ad pop-ups, from the "adPopupInterval" key.
     */
    public static int adPopupInterval = 1;

    /**
     * Null until the first update arrives; later updates are refetched.
     */
    public static RemoteConfigState state = null;
    /**
     * The state of the first update (fetched or fetchFailed), which a listener added later is told.
     */
    public static RemoteConfigState firstState = null;
    /**
     * Set by the failure callback and read only when the first update's state is chosen; only init
     * clears it.
     */
    public static boolean fetchFailed = false;
    public static ArrayList<RemoteConfigListener> listeners = new ArrayList<>();

    public static void init() {
        // Resetting here makes the next update after a repeated init count as the first again.
        state = firstState = null;
        fetchFailed = false;
        RemoteConfig.setListener(new RemoteConfig.RemoteConfigListener() {
            @Override
            public void onConfigUpdated() {
                RemoteConfigManager.onConfigUpdated();
            }

            @Override
            public void onConfigFailed() {
                fetchFailed = true;
            }
        });
        RemoteConfig.initialize();
        // Runs after initialize because it adds only keys that are still missing, so values
        // already in configValues win over the bundled file.
        loadBundledDefaults();
    }

    public static void fetchConfig() {
        RemoteConfig.initProviders();
    }

    /**
     * Adds each key of the bundled defaults file that configValues does not hold yet. Nested
     * objects and arrays are kept as their JSON text, numbers and booleans as their text.
     */
    public static void loadBundledDefaults() {
        try {
            // Gdx.files stays null until a libGDX backend is running, and in that case no defaults
            // are read.
            if (Gdx.files == null) return;
            FileHandle file = Gdx.files.internal(DEFAULTS_FILE);
            if (!file.exists()) return;
            JSONObject defaults = new JSONObject(file.readString("UTF-8"));
            Iterator<String> keys = defaults.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!RemoteConfig.configValues.containsKey(key)) {
                    // For example, a defaults entry adPopupInterval: 3 stores the string "3". An
                    // existing value for a key is never overwritten here.
                    RemoteConfig.configValues.put(key, String.valueOf(defaults.get(key)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("<<RemoteConfigManager>> bundled defaults not loaded");
        }
    }

    public static synchronized void onConfigUpdated() {
        if (state == null) {
            // The first update fixes firstState. Every later update is refetched, whatever
            // fetchFailed says.
            state = firstState = fetchFailed ? RemoteConfigState.fetchFailed : RemoteConfigState.fetched;
        } else {
            state = RemoteConfigState.refetched;
        }
        try {
            // The current value is the fallback, so a missing key keeps it. "3" gives 3, while "x"
            // throws, the exception is swallowed, and the old value stays.
            adPopupInterval = Integer.parseInt(getString("adPopupInterval", "" + adPopupInterval));
        } catch (Exception ignored) {
        }
        Debug.log("<<RemoteConfigManager>> config " + state);
        // This method and addListener both lock the class, so additions cannot interleave with
        // this loop. size() is reread on each pass, so a listener added from inside a callback is
        // reached too.
        for (int i = 0; i < listeners.size(); i++) {
            notifyListener(listeners.get(i), state);
        }
    }

    public static void notifyListener(RemoteConfigListener listener, RemoteConfigState remoteConfigState) {
        try {
            // Exceptions are caught per listener, so one failing callback does not stop the
            // others.
            listener.onRemoteConfigStateChanged(remoteConfigState);
            listener.onRemoteConfigUpdated(remoteConfigState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A listener added after the config arrived is told the first update's state, which it missed,
     * on its own thread, the way updates normally arrive.
     */
    public static synchronized void addListener(final RemoteConfigListener listener) {
        listeners.add(listener);
        // Read under the lock. If no update has arrived yet, nothing is sent and the listener
        // waits for the next onConfigUpdated. After fetched and then refetched, a late listener is
        // sent fetched.
        final RemoteConfigState current = firstState;
        if (current != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyListener(listener, current);
                }
            }).start();
        }
    }

    /**
     * True after the first update, even when that update was labelled fetchFailed.
     */
    public static boolean isConfigLoaded() {
        return state != null;
    }

    /**
     * Null when the key is missing or empty.
     */
    public static String getString(String key) {
        return RemoteConfig.getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return RemoteConfig.getString(key, defaultValue);
    }

    /**
     * A copy of every value, so later updates do not change it.
     */
    public static DictionaryKeyValue getAllValues() {
        DictionaryKeyValue values = new DictionaryKeyValue();
        if (RemoteConfig.configValues != null) {
            for (Object key : RemoteConfig.configValues.keys()) {
                values.put(key, RemoteConfig.configValues.get(key));
            }
        }
        return values;
    }
}
