/*
 * Bundles a Spine atlas, skeleton data and AnimationStateData, either loaded from a folder or
 * wrapped from given objects. The folder constructor normalises the path, checks both files
 * through the asset bundle resolver, and falls back to a skeleton with only a root bone. stateData
 * is always built from whatever skeletonData results, so it is never null after construction.
 * dispose frees only the atlas; deallocate also drops the data references.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.platform.Bitmap;

/**
 * A loaded Spine skeleton: the atlas and binary skeleton data of a folder holding skeleton.atlas and
 * skeleton.skel, read at the given scale, with a shared AnimationStateData. A missing file is logged
 * and leaves an empty skeleton (a root bone, no attachments or animations), so the objects built on
 * it draw nothing instead of failing.
 */
public class SkeletonResources {
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public AnimationStateData stateData;
    public String name;
    /**
     * The folder, ending in '/', or null when built from an atlas and data.
     */
    public String path;
    public float scale = 1;

    public SkeletonResources() {
    }

    public SkeletonResources(String path, float scale) {
        // Backslashes become slashes and trailing slashes are dropped: "a\b\" gives path "a/b/"
        // and name "b".
        String folder = path.replace('\\', '/');
        while (folder.endsWith("/")) folder = folder.substring(0, folder.length() - 1);
        this.path = folder + "/";
        this.scale = scale;
        this.name = folder.substring(folder.lastIndexOf('/') + 1);
        FileHandle atlasFile = AssetsBundleManager.resolveFileHandle(this.path + "skeleton.atlas");
        FileHandle skelFile = AssetsBundleManager.resolveFileHandle(this.path + "skeleton.skel");
        // Both files must exist before the atlas is loaded. If only one exists, neither is read.
        if (atlasFile.exists() && skelFile.exists()) {
            atlas = Bitmap.loadScaledAtlas(this.path + "skeleton.atlas");
        }
        // Testing atlas covers both a missing file and a null atlas result, sending either to the
        // fallback below.
        if (atlas != null) {
            SkeletonBinary binary = new SkeletonBinary(atlas);
            // The scale is set before reading, because SkeletonBinary applies it to the data as it
            // reads.
            binary.setScale(scale);
            skeletonData = binary.readSkeletonData(skelFile);
        } else {
            Debug.log("SkeletonResources: missing " + this.path + "skeleton.atlas or skeleton.skel", (short) 2);
            skeletonData = new SkeletonData();
            skeletonData.setName(name);
            // The root bone gives skeletons built from this data at least one bone.
            skeletonData.getBones().add(new BoneData(0, "root", null));
        }
        stateData = new AnimationStateData(skeletonData);
    }

    public SkeletonResources(TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        this.skeletonData = skeletonData;
        // The name comes from the data, while path stays null and scale stays 1.
        this.name = skeletonData.getName();
        stateData = new AnimationStateData(skeletonData);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Frees the atlas textures.
     */
    public void dispose() {
        if (atlas != null) atlas.dispose();
        // Nulling makes a second dispose do nothing.
        atlas = null;
    }

    public void deallocate() {
        dispose();
        skeletonData = null;
        stateData = null;
    }
}
