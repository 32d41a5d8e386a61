/*
 * Declares optional lifecycle, focus, pause, ads, event and key callbacks. Every method has an
 * empty default body, so an implementation overrides only the ones it needs and the rest do
 * nothing.
 */
package com.taltavik.riextensions.interfaces;

/**
 * Activity and app lifecycle events that ExtensionManager passes on to every registered listener.
 * Listeners override only the events they need.
 */
public interface LifeCycleEventListener {
    default void onCreate(Object data) {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    default void onResume(Object data) {
    }

    default void onPause(Object data) {
    }

    default void onDestroy(Object data) {
    }

    default void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    default void onNewIntent(Object intent) {
    }

    default void onFocusChanged(boolean hasFocus, String timeStamp) {
    }

    default void onWindowFocus(boolean hasFocus, String timeStamp) {
    }

    default void onPauseChanged(boolean isPaused, String reason) {
    }

    default void onRemoveAdsChanged(boolean show, String removeAds) {
    }

    default void onEvent(int key, int value, Object data) {
    }

    default void onAppPause(Object data) {
    }

    default void onAppStop(Object data) {
    }

    default void onAppResume(Object data) {
    }

    default void onAppDestroy(Object data) {
    }

    /**
     * The back and key handlers answer false by default; an override that handles the key returns
     * true instead.
     */
    default boolean onBackPressed() {
        return false;
    }

    default boolean onKeyDown(int keyCode) {
        return false;
    }

    default boolean onKeyUp(int keyCode) {
        return false;
    }
}
