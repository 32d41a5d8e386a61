/*
 * Callbacks for a sign-out: its expected duration, then whether it succeeded.
 */
package com.taltavik.riextensions.cloudsync2;

public interface SignOutListener {
    void onStart(float secondsToComplete);

    void onComplete(boolean success);
}
