/*
 * Contract for an upload module: it names its target url, takes upload requests that can skip the
 * delay, clears sent data, and is told when an upload ends.
 */
package com.taltavik.riextensions.analytics.analyticsri;

/**
 * What the RI analytics agent asks of an upload module.
 */
public interface RIAnalyticsUploadModuleAbstract {
    String getUploadUrl();

    void requestUpload(boolean ignoreDelay, String source);

    void requestAutoUpload();

    void clearUploadedData(String uploadedData, boolean isEncrypted);

    void onUploadFinished();
}
