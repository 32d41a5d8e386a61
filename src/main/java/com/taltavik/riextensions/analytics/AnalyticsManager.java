/*
 * Every logging method ends in log, which writes the kind, the event name and the params as one
 * debug line; sendNow has no effect. logEvents turns a JSON object of events into logEvent calls.
 * runInBackground queues work on one shared single-thread executor, so tasks run one at a time in
 * the order they were submitted.
 */
package com.taltavik.riextensions.analytics;

import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the analytics services (RI analytics, Firebase, Flurry, AppsFlyer): events are
 * written to the debug log and sent nowhere. Callers never read a result.
 */
public class AnalyticsManager {
    public static boolean showEventLogToast = false;
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void logEvent(String eventName, DictionaryKeyValue params, boolean sendNow) {
        log("event", eventName, params);
    }

    public static void logCustomEvent(String eventName, DictionaryKeyValue params, boolean sendNow) {
        log("custom", eventName, params);
    }

    public static void logInternalEvent(String eventName, DictionaryKeyValue params, boolean sendNow) {
        log("internal", eventName, params);
    }

    public static void logPromoAdEvent(String eventName, DictionaryKeyValue params, boolean sendNow) {
        log("promoAd", eventName, params);
    }

    public static void logWebViewEvent(String eventName, DictionaryKeyValue params, boolean sendNow) {
        log("webView", eventName, params);
    }

    public static void logPurchase(String productName, String productId, int quantity, double price, String currency, String transactionId, DictionaryKeyValue params) {
        // Gathers the purchase fields under fixed keys into a new dictionary and logs it as a
        // single purchase event.
        DictionaryKeyValue purchase = new DictionaryKeyValue();
        purchase.put("productName", productName);
        purchase.put("productId", productId);
        purchase.put("productQuantity", quantity);
        purchase.put("productPrice", price);
        purchase.put("currency", currency);
        purchase.put("transactionId", transactionId);
        log("purchase", "purchase", purchase);
    }

    /**
     * Each key of the object is an event name; an object value becomes its params.
     */
    public static void logEvents(JSONObject events) {
        Iterator<String> names = events.keys();
        // Example: {"win":{"level":5}} gives logEvent("win", {level=5}, false); a value that is
        // not an object, as in {"quit":3}, is logged with empty params.
        while (names.hasNext()) {
            String name = names.next();
            DictionaryKeyValue params = new DictionaryKeyValue();
            JSONObject values = events.optJSONObject(name);
            if (values != null) {
                Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, values.opt(key));
                }
            }
            logEvent(name, params, false);
        }
    }

    public static void setShowEventLogToast(boolean show) {
        showEventLogToast = show;
    }

    public static void runInBackground(Runnable task) {
        // All tasks share the one executor thread, so a long task delays every task queued after
        // it.
        executor.submit(task);
    }

    public static void log(String kind, String eventName, DictionaryKeyValue params) {
        // The params appear as their toString text.
        Debug.log("<<Analytics>> " + kind + " " + eventName + " " + params);
    }
}
