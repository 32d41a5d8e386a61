/*
 * Keeps one entry per tag, so a later report for the same tag replaces the earlier state. Both
 * writers are synchronized on the class, so init threads that finish at the same time do not write
 * the map at once.
 */
package com.taltavik.riextensions;

import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Records how each service's initialisation ended, keyed by the service's tag (for example
 * "FirebaseRC").
 */
public class InitTracker {
    public static final String COMPLETED = "completed";
    public static final String FAILED = "failed";

    public static DictionaryKeyValue<String, String> states = new DictionaryKeyValue<>();

    public static synchronized void markCompleted(String tag) {
        states.put(tag, COMPLETED);
        Debug.log("<<InitTracker>> " + tag + " completed");
    }

    public static synchronized void markFailed(String tag) {
        states.put(tag, FAILED);
        Debug.log("<<InitTracker>> " + tag + " failed");
    }
}
