/*
 * Keeps the game-facing ad state: counters, the enabled flag, the interval settings and a single
 * AdManagerEvents listener. The query methods always answer that nothing is available, loaded or
 * loading, and cacheAd, cancelAd and notifyAdSpot only log. House ads shown by other code report
 * through onHouseAdShown and onHouseAdClosed, which are the only methods that change adShowing and
 * adsShownCount.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.debug.Debug;

import org.json.JSONArray;

/**
 * Stand-in for the ad networks: no ad is ever loaded or available. showAd returns to the game at
 * once as a skipped video, so no reward is earned and the game does not wait for an ad.
 */
public class AdManager {
    /**
     * Seconds between interstitials and before the first one of a session (remote config
     * adInterval and perSessionFirstAdTime).
     */
    public static int adInterval = 60;
    public static int perSessionFirstAdTime = 0;
    public static int adCounter = 0;
    public static int adsShownCount = 0;
    public static boolean adsEnabled = true;
    public static boolean adShowing = false;
    /**
     * There is only one listener: setListener replaces any earlier one, and a null listener turns
     * every callback into a no-op.
     */
    public static AdManagerEvents listener;

    public static void setListener(AdManagerEvents listener) {
        AdManager.listener = listener;
    }

    public static void cacheAd(String spot) {
        log("cacheAd " + spot + ": no ad network");
    }

    public static void cancelAd(String spot) {
        log("cancelAd " + spot);
    }

    public static boolean isAdAvailable(String spot) {
        return false;
    }

    public static boolean isAdLoaded(String spot) {
        return false;
    }

    public static boolean isAdLoading(String spot) {
        return false;
    }

    public static boolean isAdShowing() {
        return adShowing;
    }

    public static void showAd(String spot) {
        log("showAd " + spot + ": no ad to show");
        if (listener != null) {
            // Both callbacks run synchronously on the caller's thread, the skip first and the
            // return second, so the game's return handler has run before showAd returns.
            listener.onVideoSkipped();
            listener.onReturnFromAdEvent();
        }
    }

    public static void enableAds() {
        adsEnabled = true;
    }

    public static void disableAds() {
        adsEnabled = false;
    }

    /**
     * True once the game has switched ads off with disableAds.
     */
    public static boolean isAdFreeUser() {
        return !adsEnabled;
    }

    public static void setAdInterval(int interval) {
        // Only adInterval changes; perSessionFirstAdTime keeps its value.
        adInterval = interval;
    }

    public static void notifyAdSpot(String spot) {
        log("spot reached " + spot);
    }

    /**
     * No ad request is made, so no blocker is ever seen.
     */
    public static void detectAdBlocker(JSONArray domains, String[] spots, AdBlockerStatusListener statusListener) {
        // The answer arrives synchronously, before detectAdBlocker returns.
        if (statusListener != null) statusListener.onAdBlockerStatus(false);
    }

    public static void onHouseAdShown(String spot) {
        // adShowing stays true until onHouseAdClosed, and isAdShowing reports it.
        adShowing = true;
        adsShownCount++;
        if (listener != null) listener.onAdShown(spot);
    }

    public static void onHouseAdClosed() {
        adShowing = false;
        if (listener != null) listener.onReturnFromAdEvent();
    }

    public static void log(String message) {
        Debug.log("<<AdManager>> " + message);
    }
}
