/*
 * Loads cloud title data into the app's remote config and mirrors it into the "_playfab_"
 * preference store for offline use. waitForPlayFabAndStart returns at once unless remote config
 * source 2 is selected. Otherwise it starts a thread that waits for login and then calls
 * initialize, which resets configValues. When the user is not logged in, initialize also seeds
 * RemoteConfig from the stored values, and then it fetches. A non-empty fetch goes through
 * onFetchComplete, which rewrites the store, copies every pair into RemoteConfig, sets
 * fetchComplete and notifies listeners. Every path marks the "PlayFabRC" init entry as completed
 * or failed.
 */
package com.taltavik.riextensions.playfab.ContentManagement;

import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.gamemanager.Utility;

import lib.cloud.ApiResult;
import lib.cloud.FetchTitleDataRequest;
import lib.cloud.PlayFabApi;
import lib.cloud.TitleDataResult;

import java.util.Map;

public class PlayFabRemoteConfigUtility
{

    public static DictionaryKeyValue configValues;
    public static boolean fetchComplete = false;

    public static void start2()
    {
        initialize();
    }

    public static void fetchConfigs()
    {
        log("Fetching Configs");
        try
        {
            FetchTitleDataRequest request = new FetchTitleDataRequest();
            // This is a blocking call. It runs on the thread that waitForPlayFabAndStart started.
            ApiResult result = PlayFabApi.getTitleData(request);
            if (result.error != null)
            {
                // onFetchFailed also sets fetchComplete, so isReady reports true after an error
                // response as well.
                onFetchFailed();
                log("Error - " + result.error.name + ", Message: " + result.error.message);
            }
            else
            {
                if (result.result != null)
                {
                    // A null result or an empty data map skips onFetchComplete. In that case
                    // fetchComplete stays false and no listener is notified, but "PlayFabRC" is
                    // still marked completed.
                    if (!((TitleDataResult) result.result).data.isEmpty())
                    {
                        for (String key : ((TitleDataResult) result.result).data.keySet())
                        {
                            configValues.put(key, ((TitleDataResult) result.result).data.get(key));
                        }

                        onFetchComplete();
                    }
                }
            }

            InitTracker.markCompleted("PlayFabRC");
        }
        catch (Exception e)
        {
            // On an exception, RemoteConfig is applied and notified without setting fetchComplete,
            // so isReady stays false.
            InitTracker.markFailed("PlayFabRC");
            RemoteConfig.applyConfig();
            RemoteConfig.notifyListener();
        }

    }

    public static void waitForPlayFabAndStart()
    {
        // Resetting the flag keeps isReady false until this run finishes.
        fetchComplete = false;
        if (!AppInitializeConfig.getInstance().isRemoteConfigSource(2))
        {
            InitTracker.markCompleted("PlayFabRC");
            return;
        }
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //init rc if playfab not logged in in 10 sec
                int delay = 0;
                // Login is checked at delays 0, 1000, and so on up to 10000, so the wait can last
                // up to 11 sleeps of about one second. start2 runs whether or not login happened.
                while (!PlayFabManager.isLoggedIn() && delay <= 10000)
                {
                    delay += 1000;
                    Utility.sleep(1000);
                }
                start2();
            }
        });
        t.start();
    }

    public static void initialize()
    {
        log("initializing PlayFab Remote Config");
        configValues = new DictionaryKeyValue();

        // Stored values seed RemoteConfig only when offline. A successful fetch later overwrites
        // the matching keys.
        if (!PlayFabManager.isLoggedIn())
            loadOfflineData();

        fetchConfigs();
    }

    public static boolean isReady()
    {
        return (configValues != null && fetchComplete);
    }

    public static void onFetchComplete()
    {
        log("onFetchComplete");
        // Passing false empties the store without deleting it, so afterwards it holds only this
        // fetch's keys.
        clearStoredTitleData(false); // This will clear already stored TitleData keys

        Object[] keys = configValues.keys();
        for (Object key : keys)
        {
            log("|---- Key: " + key + ", Value: " + configValues.get(key));
            RemoteConfig.configValues.put(key, configValues.get(key));
            // The cast assumes every title data value is a String.
            storeTitleData((String) key, (String) configValues.get(key));
        }

        // The flag is set only after RemoteConfig and the store are filled, so isReady never
        // reports a half-copied state.
        fetchComplete = true;

        RemoteConfig.applyConfig();
        RemoteConfig.notifyListener();

    }

    public static void onFetchFailed()
    {
        log("onFetchFailed");
        fetchComplete = true;
        RemoteConfig.applyConfig();
        RemoteConfig.notifyListener();
    }

    public static void loadOfflineData()
    {
        log("Reading Title Data from storage");
        Map<String, ?> offlineData = Utility.getSharedPreferences("_playfab_").getAll();
        if (offlineData != null)
        {
            for (String key : offlineData.keySet())
            {
                RemoteConfig.configValues.put(key, offlineData.get(key));
                log("|---- Offline Key: " + key + ", Value: " + offlineData.get(key));
            }
        }
    }

    /**
     * true deletes the whole preference store, and false only removes its entries.
     */
    public static void clearStoredTitleData(boolean clearAll)
    {
        log("removeAllTitleDataFromStorage");
        if (clearAll)
            Utility.deleteSharedPreferences("_playfab_");
        else
            Utility.clearSharedPreferences("_playfab_");
    }

    public static void storeTitleData(String key, String value)
    {
        log("Storing Title Data - Key: " + key + ", Value: " + value);
        Utility.savePreference("_playfab_", key, value);
    }

    public static void log(String text)
    {
        Debug.log("<<PlayFab - PlayFabRemoteConfigUtility>> " + text);
    }
}
