/*
 * Builds the file handles and display settings for one shop's background skeleton from its JSON
 * entry. The atlas, JSON and binary skeleton files sit at fixed relative paths under
 * backgroundSpine/<shop>/ and are resolved through DynamicIAPManager.assetFile. Scale and idle
 * animation names come from the JSON.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dynamic shop's background skeletons, one per shop name, downloaded to
 * backgroundSpine/<shop>/skeleton.* under the dynamic IAP folder.
 */
public class DynamicShop {
    public static class BackgroundSpineAssets {
        public java.io.File atlasFile;
        public java.io.File skeletonJsonFile;
        public java.io.File skeletonBinaryFile;
        public float scale;
        public String[] idleAnimations;

        public BackgroundSpineAssets(String shopName, JSONObject json) {
            String folder = "backgroundSpine/" + shopName + "/";
            atlasFile = DynamicIAPManager.assetFile(folder + "skeleton.atlas");
            skeletonJsonFile = DynamicIAPManager.assetFile(folder + "skeleton.json");
            skeletonBinaryFile = DynamicIAPManager.assetFile(folder + "skeleton.skel");
            // A missing scale gives 1, so the skeleton is drawn at its authored size.
            scale = (float) json.optDouble("scale", 1);
            JSONArray idle = json.optJSONArray("idleAnimations");
            // idleAnimations stays null, not an empty array, when the key is missing, so readers
            // must check for null.
            if (idle != null) {
                idleAnimations = new String[idle.length()];
                for (int i = 0; i < idle.length(); i++) {
                    idleAnimations[i] = idle.getString(i);
                }
            }
        }
    }
}
