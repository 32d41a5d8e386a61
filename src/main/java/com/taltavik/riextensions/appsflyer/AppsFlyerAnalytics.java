/*
 * Writes one debug line per purchase, naming the product id; nothing else about the purchase is
 * recorded.
 */
package com.taltavik.riextensions.appsflyer;

import com.taltavik.debug.Debug;

/**
 * Stand-in for the AppsFlyer SDK: purchases are logged locally only.
 */
public class AppsFlyerAnalytics {
    public static void logPurchase(String productId, String signature, String purchaseData) {
        Debug.log("<<AppsFlyer>> purchase " + productId);
    }
}
