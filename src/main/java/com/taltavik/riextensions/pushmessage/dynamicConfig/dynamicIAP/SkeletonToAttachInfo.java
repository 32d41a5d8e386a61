/*
 * Holds one skeleton attached to a named bone. Its atlas, JSON and binary files are resolved by
 * DynamicIAPManager.assetFile from the same-named keys, and its animation and both scales default
 * to "idle" and 1.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

import org.json.JSONObject;

/**
 * An extra skeleton drawn on a bone of an offer's skeleton.
 */
public class SkeletonToAttachInfo {
    public String boneName;
    public File atlasFile;
    public File jsonFile;
    public File binaryFile;
    public String animationName;
    public float scale;
    public float scaleMultiplier;

    public SkeletonToAttachInfo(String boneName, JSONObject json) {
        this.boneName = boneName;
        atlasFile = DynamicIAPManager.assetFile(json, "atlas");
        jsonFile = DynamicIAPManager.assetFile(json, "json");
        binaryFile = DynamicIAPManager.assetFile(json, "binary");
        animationName = json.optString("animationName", "idle");
        scale = (float) json.optDouble("scale", 1);
        scaleMultiplier = (float) json.optDouble("scaleMultiplier", 1);
    }
}
