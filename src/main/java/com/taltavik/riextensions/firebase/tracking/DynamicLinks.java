/*
 * Holds the game's deep-link listener for DeepLinkHandler to fetch through getListener, and gives
 * deep-link messages a <<DynamicLinks>> log prefix. The listener is null until the game assigns
 * it.
 */
package com.taltavik.riextensions.firebase.tracking;

import android.net.Uri;

import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Hands deep links found by DeepLinkHandler to the game's listener.
 */
public class DynamicLinks {
    public interface DeepLinkListener {
        void onDeepLinkReceived(Uri link, DictionaryKeyValue params);
    }

    public static DeepLinkListener listener;

    public static DeepLinkListener getListener() {
        return listener;
    }

    public static void log(String message) {
        Debug.log("<<DynamicLinks>> " + message);
    }
}
