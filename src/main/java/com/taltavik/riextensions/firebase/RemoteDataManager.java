/*
 * Copies values from Firebase or Flurry remote config into one shared string map. Each load only
 * adds or overwrites the keys it was given, so keys from different providers or earlier loads stay
 * until replaced. The method is synchronized, so two loads never write the map at once.
 */
package com.taltavik.riextensions.firebase;

import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FlurryRemoteConfig;

import java.util.Set;

/**
 * Keeps the values a remote config provider delivered, by key, as that provider sent them.
 */
public class RemoteDataManager {
    public enum remoteDataProviders {
        firebase,
        flurry
    }

    public static DictionaryKeyValue<String, String> remoteData = new DictionaryKeyValue<>();

    public static synchronized void loadRemoteData(Set<String> keys, remoteDataProviders provider) {
        for (String key : keys) {
            // For Firebase the value comes from FirebaseRemoteConfigImpl.getValue; for any other
            // provider it comes from FlurryRemoteConfig.getString2.
            String value = provider == remoteDataProviders.firebase ? FirebaseRemoteConfigImpl.getValue(key) : FlurryRemoteConfig.getString2(key);
            // A null value is skipped, so an earlier value for that key is kept rather than
            // removed.
            if (value != null) remoteData.put(key, value);
        }
        Debug.log("<<RemoteDataManager>> " + keys.size() + " keys from " + provider);
    }
}
