/*
 * Reads the link from a Firebase Dynamic Links result and copies each of its query parameters into
 * a DictionaryKeyValue. A background thread then hands the link and parameters to the listener
 * that DynamicLinks holds. When no link is present, it only logs.
 */
package com.taltavik.riextensions.firebase.tracking;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.gamemanager.Utility;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public final class DeepLinkHandler implements OnSuccessListener<PendingDynamicLinkData> {

    @Override
    public void onSuccess(PendingDynamicLinkData data) {

        // Get deep link from result (may be null if no link is found)
        Uri deepLink = null;

        if (data != null) {
            deepLink = data.getLink();
        }

        // Handle the deep link.
        DynamicLinks.log("Link Found");
        DynamicLinks.log("deep link =   " + deepLink);
        // Each query parameter name maps to its value, so a link ending in "?level=3&ref=x" gives
        // {level: "3", ref: "x"}.
        DictionaryKeyValue params = new DictionaryKeyValue();
        if (deepLink != null) {
            for (String key : deepLink.getQueryParameterNames()) {
                params.put(key, deepLink.getQueryParameter(key));
            }
            // A final copy is needed so the anonymous Runnable can capture the link.
            final Uri finalLink = deepLink;
            // waits a few seconds for a listener before delivering the link
            new Thread(new Runnable() {
                public int attempts = 0;
                public int maxAttempts = 5;

                @Override
                public void run() {
                    // Polls once a second for up to five tries, so the wait is about five seconds
                    // at most. If no listener appears in that time, the link is dropped.
                    while (DynamicLinks.getListener() == null && attempts < maxAttempts) {
                        attempts++;
                        Utility.sleep(1000);
                    }
                    if(DynamicLinks.getListener() != null) {
                        DynamicLinks.getListener().onDeepLinkReceived(finalLink, params);
                    }
                }
            }).start();
        }

    }
}
