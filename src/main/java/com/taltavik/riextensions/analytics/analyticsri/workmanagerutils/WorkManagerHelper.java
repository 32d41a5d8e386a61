/*
 * Both methods only write a line tagged WorkManagerHelper through RIAnalyticsDebug, so a scheduled
 * upload never runs and cancelWorkByTag has nothing to cancel.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;

import java.util.Arrays;

/**
 * Stand-in for the WorkManager jobs that retry analytics uploads: scheduling and cancelling are
 * only logged.
 */
public class WorkManagerHelper {
    public static void scheduleUploadWork(String data, String headers, long delaySeconds, String url, String[] tags) {
        // Arrays.toString prints null tags as "null" instead of throwing.
        RIAnalyticsDebug.logWithTag("upload work not scheduled, delay " + delaySeconds + "s, tags " + Arrays.toString(tags), "WorkManagerHelper");
    }

    public static void cancelWorkByTag(String tag) {
        RIAnalyticsDebug.logWithTag("cancel " + tag, "WorkManagerHelper");
    }
}
