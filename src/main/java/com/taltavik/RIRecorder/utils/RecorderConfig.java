package com.taltavik.RIRecorder.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to hold and manage external configuration for RIRecorder.
 *
 */
public class RecorderConfig {

    // -------- CONTAINER CONFIG ---------
    // max entities that can be stored
    public static int maxSkeletons = 50;
    public static int maxFonts = 50;
    public static int maxBitmaps = 30;
    public static int maxDecopolyMoving = 20;

    // --------- FILESIZE CONFIG ----------
    // bytes
    public static long maxUploadBytes = 5000000;
    public static long maxRecorderBytesPerFile = 500000;
    public static long maxRecordingBytesPerSession = 5000000;
    public static long maxMemoryBufferBytes = 3000000;
    public static int maxHistorySessions = 5;
    public static int maxEvents = 1000;

    // ------------ RECORDING CONFIG ----------
    public static int recordingFps = 30;
    // buffer duration for recorder (in seconds)
    public static int recordingBufferDuration = 30;
    /**
     * Worked out once from the defaults at class load: 30 s * 30 fps = 900 frames. parseConfig
     * recomputes it.
     */
    public static int bufferFrames = recordingBufferDuration * recordingFps;
    // total recording duration for upload (in seconds)
    public static int uploadTimeThresholdSeconds = 20;
    // this is the delay between execution loops
    public static int workerDelay = 30;
    // frames count to flush the recorded data to file
    public static int autoFlushFrames = (int) (bufferFrames * 0.2f);
    // recording frame duration
    public static int frameDuration = (int) (60.0f / recordingFps);

    // ========== UPLOAD CONFIG ===========
    public static String uploadUrl = "https://recorder.example/recorder.php";


    // This method parses the config, and initializes different parameters as per needed.
    public static boolean parseConfig(JSONObject recorderCfg) {
        try {
            // record only if remote config allows
            boolean recordingEnabled = Boolean.parseBoolean(recorderCfg.getString("enabled"));
            // "enabled" is read as a string. Anything other than "true" (any case) disables
            // recording. A missing key throws, and the outer catch then returns false.
            if (!recordingEnabled) return false;

            // container related parameters
            try {
                // Each section has its own try, so a missing or broken section keeps its defaults
                // and the later sections are still read.
                JSONObject jContainerCfg = recorderCfg.getJSONObject("container_config");
                maxSkeletons = getIntOrDefault(jContainerCfg, "max_skeleton", maxSkeletons);
                maxFonts = getIntOrDefault(jContainerCfg, "max_fonts", maxFonts);
                maxBitmaps = getIntOrDefault(jContainerCfg, "max_bitmaps", maxBitmaps);
                maxDecopolyMoving = getIntOrDefault(jContainerCfg, "max_decopoly_moving", maxDecopolyMoving);
                maxHistorySessions = getIntOrDefault(jContainerCfg, "max_history_sessions", maxHistorySessions);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // file size related parameters
            try {
                JSONObject jFileConfig = recorderCfg.getJSONObject("filesize_config");
                maxUploadBytes = getLongOrDefault(jFileConfig, "max_upload_bytes", maxUploadBytes);
                maxRecorderBytesPerFile = getLongOrDefault(jFileConfig, "max_recorder_bytes_per_file", maxRecorderBytesPerFile);
                maxRecordingBytesPerSession = getLongOrDefault(jFileConfig, "max_recording_bytes_per_session", maxRecordingBytesPerSession);
                maxMemoryBufferBytes = getLongOrDefault(jFileConfig, "max_memory_buffer_bytes", maxMemoryBufferBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // recorder algo related parameters
            int autoFlushDuration = (int) (recordingBufferDuration * 0.2f);
            try {
                JSONObject jRecordingCfg = recorderCfg.getJSONObject("recording_config");
                uploadUrl = getStringOrDefault(jRecordingCfg, "url", uploadUrl);
                uploadTimeThresholdSeconds = getIntOrDefault(jRecordingCfg, "upload_time_threshold_in_seconds", uploadTimeThresholdSeconds);
                workerDelay = getIntOrDefault(jRecordingCfg, "worker_delay", workerDelay);
                recordingFps = getIntOrDefault(jRecordingCfg, "recording_fps", recordingFps);
                recordingBufferDuration = getIntOrDefault(jRecordingCfg, "recording_buffer_duration", recordingBufferDuration);
                autoFlushDuration = getIntOrDefault(jRecordingCfg, "auto_flush_duration", autoFlushDuration);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Derived values are recomputed only after every override, so they use the new fps.
            // For example, fps 20 with duration 30 gives 600 buffer frames and 6 * 20 = 120 flush
            // frames. An fps of 0 makes frameDuration Integer.MAX_VALUE, because float division by
            // zero gives infinity.
            autoFlushFrames = autoFlushDuration * recordingFps;
            bufferFrames = recordingBufferDuration * recordingFps;
            frameDuration = (int) (60.0f / recordingFps);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // return the int value if found in the given JSON, or default value otherwise
    public static int getIntOrDefault(JSONObject jsonObject, String key, int defaultValue) {
        try {
            // A key that is present but holds a non-int value falls back to the default.
            return jsonObject.has(key) ? jsonObject.getInt(key) : defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    // return the long value if found in the given JSON, or default value otherwise
    public static long getLongOrDefault(JSONObject jsonObject, String key, long defaultValue) {
        try {
            return jsonObject.has(key) ? jsonObject.getInt(key) : defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    // return the string value if found in the given JSON, or default value otherwise
    public static String getStringOrDefault(JSONObject jsonObject, String key, String defaultValue) {
        try {
            return jsonObject.has(key) ? jsonObject.getString(key) : defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

}
