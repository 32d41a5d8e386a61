/*
 * Of these callbacks, AdManager in this code invokes only onVideoSkipped, onReturnFromAdEvent and
 * onAdShown.
 */
package com.taltavik.riextensions.admanager;

/**
 * Ad callbacks the game receives from AdManager.
 */
public interface AdManagerEvents {
    void onAdEvent();

    void onReturnFromAdEvent();

    void onVideoSkipped();

    void onAdShown(String spot);

    void onRewardEarned();

    void onAdDownloadEvent(String spot);

    void onAdDownloadFailed(String spot);
}
