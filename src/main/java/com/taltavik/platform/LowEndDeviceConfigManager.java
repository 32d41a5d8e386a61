/*
 * Decides from a remote JSON config whether this device counts as low-end and what texture packer
 * scale to use. initialize resets the lists and flags; loadConfig then picks the first entry whose
 * RAM range holds the device's total RAM and enables the settings from it. getScaleFor gives that
 * scale for a name unless the name is excluded or the feature is off, in which case it gives 1.
 */
package com.taltavik.platform;

import com.taltavik.newgameproject.Game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowEndDeviceConfigManager {

    public static boolean enabled;
    public static float packerScale = 0.75f;
    public static ArrayList includeList;
    public static ArrayList excludeList;

    /**
     * Sets packerScale to 0.5, replacing the 0.75 from the field declaration, and must run before
     * loadConfig because the lists are created here.
     */
    public static void initialize() {
        includeList = new ArrayList<>();
        excludeList = new ArrayList<>();
        enabled = false;
        packerScale = 0.5f;
        clearConfig();
    }

    public static void loadConfig() {

        try {
            // The remote value must look like
            // {"lowEndConfigs":[{"ramRange":"2-4","packerScale":"0.6","excludeList":[...]}]}, with
            // packerScale given as a string.
            String json =  Game.getRemoteString("lowEndConfigs");
            JSONObject data = new JSONObject(json);
            JSONArray lowEndConfigs = data.getJSONArray("lowEndConfigs");

            for (int q=0; q<lowEndConfigs.length(); q++) {
                JSONObject config = lowEndConfigs.getJSONObject(q);

                String ramRange = config.getString("ramRange");
                // The range is split at "-" into its min and max; for "2-4" a device with 3 GB
                // matches, since both ends are inclusive.
                String ramRange_arr[] = ramRange.split("-");
                float min = Float.parseFloat(ramRange_arr[0]);
                float max = Float.parseFloat(ramRange_arr[1]);

                DeviceRamKey deviceConfigKey = new DeviceRamKey(min, max);

                if(deviceConfigKey.matches(GameGDX.instance.platform.getTotalRamGb())) {
                    enabled = true;
                    packerScale =  Float.parseFloat(config.getString("packerScale"));

                    if(config.has("excludeList")) {
                        JSONArray excludeList = config.getJSONArray("excludeList");
                        loadExcludeList(excludeList);
                    }

                    // Only the first matching entry is used.
                    break;
                }
            }

        } catch (Exception e) {
            // Any failure, including one after enabled was set, turns the feature off with scale
            // 1, though names already added to excludeList stay there.
            clearConfig();
            enabled = false;
            packerScale = 1;
        }
    }

    /**
     * includeList is never filled in this class, so this returns true only for names added to it
     * elsewhere.
     */
    public static boolean isIncluded(String s) {
        if (!enabled) return false;
        return includeList.contains(s);
    }

    /**
     * For example, with scale 0.6 an excluded name gives 1 and any other name gives 0.6; when the
     * feature is off isExcluded is true for every name, so the result is always 1.
     */
    public static float getScaleFor(String s) {
        if (isExcluded(s)) return 1;
        return getPackerScale();
    }

    public static float getPackerScale() {
        if (!enabled) return 1;
        return packerScale;
    }

    public static boolean isExcluded(String s) {
        if (!enabled) return true;
        return excludeList.contains(s);
    }

    public static void clearConfig() {
    }

    /**
     * Adds each string once; entries build up across calls, since the list is only created again
     * by initialize.
     */
    public static void loadExcludeList(JSONArray arr) {

        for (int p=0; p<arr.length(); p++) {

            try {
                if (excludeList.contains( arr.getString(p) ) == false) {
                    excludeList.add(arr.getString(p));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An inclusive RAM range in gigabytes, built from one ramRange entry.
     */
    public static class DeviceRamKey {
        public float minRam, maxRam;

        public DeviceRamKey(float minRam, float maxRam) {
            this.minRam = minRam;
            this.maxRam = maxRam;
        }

        // -999 as the lower bound means the range has no minimum
        public boolean matches (float deviceRam) {
            if (minRam == -999f) return (deviceRam <= maxRam) ? true : false;
            else return (deviceRam >= minRam && deviceRam <= maxRam) ? true : false;
        }
    }
}
