/*
 * Keeps one parsed manifest.json from a stage's generated bundle in a static field. loadManifest
 * reads it from the bundle folder that JSONLevelInfoReader names, and getManifest returns whatever
 * was loaded last, which may belong to another stage. hasManifest checks only that some manifest
 * is loaded and that the stage has a bundle name, not that the two match.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

public class ManifestReader {
    public static JsonValue manifest = null;

    public static JsonValue getManifest() {
        return manifest;
    }

    public static boolean isLevelValid(int stageID) {
        return JSONLevelInfoReader.hasGeneratedBundle(stageID);
    }

    public static boolean hasManifest(int stageID) {
        return manifest != null && JSONLevelInfoReader.getBundleName(stageID) != null;
    }

    public static void loadManifest(int stageID) {
        try {
            // Returns early while the manifest can't be read yet; failures are printed and leave
            // the previous manifest unchanged.
            if (AssetsBundleManager.isAssetUnavailable(JSONLevelInfoReader.getBundleName(stageID) + "/manifest.json")) return;

            manifest = new JsonReader().parse(AssetsBundleManager.resolveFileHandle(JSONLevelInfoReader.getBundleName(stageID) + "/manifest.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
