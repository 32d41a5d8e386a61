/*
 * Writes analytics messages to the debug log behind an <<RIAnalytics>> prefix, adding the tag in
 * brackets and the level before the message when they are given.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.debug.Debug;

public class RIAnalyticsDebug {
    public static void log(String message) {
        Debug.log("<<RIAnalytics>> " + message);
    }

    public static void logWithTag(String message, String tag) {
        Debug.log("<<RIAnalytics>> [" + tag + "] " + message);
    }

    public static void logWithTagAndLevel(String message, String tag, String level) {
        Debug.log("<<RIAnalytics>> [" + tag + "] " + level + ": " + message);
    }
}
