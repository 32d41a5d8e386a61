/*
 * Callbacks for a time sync: one when it begins, one with the received time in milliseconds.
 */
package com.taltavik.newgameproject.events;

public interface TimeSyncListener {
    void onSyncStarted();
    void onTimeReceived(long timeMillis);
}
