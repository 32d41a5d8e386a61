/*
 * Bridge called by the promo ad page's JavaScript to show a native dialog, send analytics, close
 * the ad or open links. logAnalyticsEvent runs its JSON string through parseParams into a
 * DictionaryKeyValue before handing it to AnalyticsManager. closeAd goes through the shared
 * PromoAdView.instance. Store links are reported to ExtensionManager.storeLinkListener first and
 * then opened like any other URL.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.platformUtilities.PlatformUtilities;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

public class PromoAdInterface {

    /**
     * Flattens a one-level JSON object into string pairs: keys are trimmed, and each value is
     * stored through string concatenation, so nested objects become their JSON text and JSON null
     * becomes "null". Example: {" level ":3} stores "level" -> "3". Malformed JSON is printed and
     * leaves paramValue with whatever was added before the failure.
     */
    public final void parseParams(String params, DictionaryKeyValue paramValue) {
        try {
            JSONObject obj = new JSONObject(params);
            Iterator<String> iter = obj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Debug.log("<PromoAd> putting param key " + (key + "").trim());
                Debug.log("<PromoAd> putting param value " + obj.get(key));
                paramValue.put((key + "").trim(), (obj.get(key) + ""));
            }
        } catch (Exception x) {
            x.printStackTrace();
        }


    }

    @android.webkit.JavascriptInterface
    public void showMessage(String title, String message, String[] buttonTitle) {

        try {
            PlatformUtilities.showDialog(1, title, message, buttonTitle);
        } catch (Exception x) {
            x.printStackTrace();
        }


    }

    /**
     * Always forwards to logPromoAdEvent, even when parsing failed and the dictionary is empty or
     * partial; category + "" turns a null category into "null".
     */
    @android.webkit.JavascriptInterface
    public void logAnalyticsEvent(String category, String params) {
        Debug.log("<PromoAd> " + category);
        Debug.log("<PromoAd> " + params);

        DictionaryKeyValue paramValue = new DictionaryKeyValue();
        parseParams(params, paramValue);
        AnalyticsManager.logPromoAdEvent(category + "", paramValue, false);


    }

    @android.webkit.JavascriptInterface
    public void closeAd() {

        // Relies on PromoAdView.instance being set; dismiss itself does nothing unless the view is
        // SHOWING and has a container.
        PromoAdView.instance.dismiss();


    }

    @android.webkit.JavascriptInterface
    public void openURLInWebView(final String url) {

        try {

            // Opens the URL in ServerSideAdWebViewActivity, launched from the host activity; any
            // failure is printed and swallowed.
            Intent i = new Intent((Activity) ExtensionManager.activity, ServerSideAdWebViewActivity.class);
            i.putExtra("url", url);
            i.putExtra("timer", 99999);
            ((Activity) ExtensionManager.activity).startActivity(i);
        } catch (Exception x) {
            x.printStackTrace();
        }

    }

    @android.webkit.JavascriptInterface
    public void openURL(String url) {
        try {
            if (url != null && (url.contains("market://") || url.contains("amzn://"))) {
                ExtensionManager.storeLinkListener.onStoreLinkOpened(url, "default", true);
            }
        } catch (Exception e) {

        }


        Utility.openUrl(url);


    }

    @JavascriptInterface
    public void resizeNativeAd(String payload) {

    }

}
