/*
 * Callback contract with a single no-argument method, called when a task completes.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

public interface TaskCompletionListener {
    void onComplete();
}
