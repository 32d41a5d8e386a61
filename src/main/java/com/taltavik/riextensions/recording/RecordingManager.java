/*
 * Keeps one lazily created RecordingManager that holds the parsed recording config. setConfig
 * replaces that config and has no other effect.
 */
package com.taltavik.riextensions.recording;

import com.taltavik.debug.Debug;

import org.json.JSONObject;

/**
 * Stand-in for the session screen-recording SDK: the remote "recordingConfig" is kept, but nothing
 * is recorded.
 */
public class RecordingManager {
    public static RecordingManager instance;
    public JSONObject config;

    public static RecordingManager getInstance() {
        if (instance == null) instance = new RecordingManager();
        return instance;
    }

    public void setConfig(String json) {
        try {
            config = new JSONObject(json);
        } catch (Exception e) {
            // Unparseable or null input leaves config null rather than keeping the previous value,
            // so a bad config clears the old one.
            config = null;
            Debug.log("<<RecordingManager>> bad recordingConfig");
        }
    }
}
