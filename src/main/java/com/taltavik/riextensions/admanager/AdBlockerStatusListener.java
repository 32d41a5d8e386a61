/*
 * Callback for AdManager.detectAdBlocker, which in this code always reports false.
 */
package com.taltavik.riextensions.admanager;

public interface AdBlockerStatusListener {
    void onAdBlockerStatus(boolean isAdBlocked);
}
