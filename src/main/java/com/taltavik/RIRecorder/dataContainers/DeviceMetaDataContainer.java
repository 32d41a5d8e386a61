/*
 * Holds per-session device and configuration data, not per-frame samples. It stores the viewport
 * size, the app version, the recording rate and duration from RecorderConfig, a UTC session
 * timestamp, and three rule numbers read from ExtensionManager.sdRuleConfig. The three maps start
 * empty for other code to fill.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;
import com.taltavik.riextensions.ExtensionManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceMetaDataContainer extends RecorderDataContainer {

    private static final long serialVersionUID = 6829685098267757690L;
    public String lastRecordedPath = null;
    public int viewPortWidth, viewPortHeight;
    public String appVersion;
    public HashMap<Integer, String> frameCountVsLevelMapping;
    public HashMap<String, String> checksumMapping;
    public HashMap<String, String> bundleMapping;
    public int FPS;
    public int RECORDING_DURATION_IN_SECONDS;
    public String sessionTimeStamp;
    public String sd_rule_remote_config;
    public String sd_rule_iap_pack;
    public String sd_rule_remoteAssets;

    public DeviceMetaDataContainer(int viewPortHeight, int viewPortWidth, String version) {
        this.viewPortWidth = viewPortWidth;
        this.viewPortHeight = viewPortHeight;
        this.appVersion = version;
        this.frameCountVsLevelMapping = new HashMap<>();
        this.checksumMapping = new HashMap<>();
        this.bundleMapping = new HashMap<>();
        // No per-frame arrays are kept; initialize skips its fill because resourceIndex is null.
        this.resourceIndex = null;
        this.drawOrder = null;
        this.scaleY = null;
        this.scaleX = null;
        this.rotation = null;
        this.posY = null;
        this.posX = null;
        this.FPS = RecorderConfig.recordingFps;
        this.RECORDING_DURATION_IN_SECONDS =  RecorderConfig.recordingBufferDuration; //duration in seconds;
        this.lastRecordedPath = null;
        //region TimeStamp
        try {
            // English locale and UTC make the stamp independent of device settings, formatted as
            // year_month_day hour:minute:second.
            DateFormat df = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss", Locale.ENGLISH);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date(System.currentTimeMillis());
            this.sessionTimeStamp = df.format(date);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        //endregion

        try {
            // The fields are read in order inside one try, so a missing object or key leaves that
            // field and the later rule fields null; the exception is dropped.
            org.json.JSONObject data1 = ExtensionManager.sdRuleConfig.getJSONObject("remote_config");
            this.sd_rule_remote_config = data1.getString("sd_rule_number");
            data1 = ExtensionManager.sdRuleConfig.getJSONObject("iap_pack");
            this.sd_rule_iap_pack = data1.getString("sd_rule_number");
            data1 = ExtensionManager.sdRuleConfig.getJSONObject("remote_asset");
            this.sd_rule_remoteAssets = data1.getString("sd_rule_number");
        } catch (Exception e) {
        }

    }


}
