/*
 * Stores the names of the analytics events that start and stop a recording in two static fields,
 * and each setter overwrites its field with no other effect.
 */
package com.taltavik.riextensions.recordingAPI;

/**
 * Stand-in for the screen-recording SDK's API: it keeps the analytics events that would start and
 * stop a recording, and records nothing.
 */
public class ScreenRecorder {
    public static String startRecordingEvent = "";
    public static String stopRecordingEvent = "";

    public static void setStartRecordingEvent(String eventName) {
        startRecordingEvent = eventName;
    }

    public static void setStopRecordingEvent(String eventName) {
        stopRecordingEvent = eventName;
    }
}
