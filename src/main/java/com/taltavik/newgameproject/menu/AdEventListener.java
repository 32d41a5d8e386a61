/*
 * Callbacks for a rewarded ad's outcome; every method has an empty default, so a listener
 * overrides only the events it cares about.
 */
package com.taltavik.newgameproject.menu;

/**
 * Told how a rewarded ad went: shown, closed, reward earned, or not shown for want of a
 * connection or of a video.
 */
public interface AdEventListener {

    default void onAdShown() {
    }

    default void onAdClosed() {
    }

    default void onRewardEarned() {
    }

    default void onNoInternet() {
    }

    default void onVideoUnavailable() {
    }
}
