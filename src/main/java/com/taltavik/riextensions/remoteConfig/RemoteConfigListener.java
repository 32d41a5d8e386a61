/*
 * RemoteConfigManager.notifyListener calls both callbacks for every update, with the same state,
 * state change first. Both default to doing nothing.
 */
package com.taltavik.riextensions.remoteConfig;

/**
 * Told by RemoteConfigManager each time the remote config reaches a new state. Implementers
 * override the callback they use.
 */
public interface RemoteConfigListener {
    default void onRemoteConfigStateChanged(RemoteConfigManager.RemoteConfigState remoteConfigState) {
    }

    default void onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState remoteConfigState) {
    }
}
