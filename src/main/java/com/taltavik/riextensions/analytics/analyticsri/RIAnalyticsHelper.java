/*
 * Builds the identifying request parameters from the session state and the default locale,
 * URL-encodes parameter maps, and passes stored values through to Storage. sendRequest only logs
 * the size and the target, so callers always get null back.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Storage;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Helpers of the RI analytics agent. sendRequest stands in for the upload: it sends nothing and
 * answers null, as with no connection.
 */
public class RIAnalyticsHelper {

    public static DictionaryKeyValue<String, String> getRequestParams() {
        DictionaryKeyValue<String, String> params = new DictionaryKeyValue<>();
        // If startSession has not run, uniqueId is null and the "+ \"\"" turns it into the text
        // "null".
        params.put("uniqueId", ExtensionManager.uniqueId + "");
        params.put("sessionNumber", ExtensionManager.sessionNumber + "");
        // The timestamp is the one fixed when RIAnalyticsAgent was loaded, so it is the same for
        // every request in a process.
        params.put("sessionTimeStamp", RIAnalyticsAgent.getSessionTimeStamp() + "");
        params.put("countryISO", getCountryISO());
        return params;
    }

    /**
     * "key=value" pairs joined by '&', both sides URL-encoded.
     */
    public static String encodeParams(DictionaryKeyValue params) {
        StringBuilder result = new StringBuilder();
        // Example: {a=1, b=x y} gives "a=1&b=x+y", because URLEncoder writes a space as '+'; the
        // pair order follows params.keys().
        for (Object key : params.keys()) {
            try {
                if (result.length() > 0) result.append('&');
                result.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    public static String getCountryISO() {
        return Locale.getDefault().getCountry();
    }

    public static String getStoredValue(String key, String defaultValue) {
        return Storage.getValue(key, defaultValue);
    }

    public static void storeValue(String key, String value) {
        Storage.save(key, value);
    }

    public static String sendRequest(String url, int connectTimeout, int readTimeout, String data, String method) {
        // data must not be null, since its length is read for the log line.
        RIAnalyticsDebug.logWithTag("not sent: " + data.length() + " chars to " + url, "RIAnalyticsHelper");
        return null;
    }
}
