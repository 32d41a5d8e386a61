/*
 * Only a constructor passing path and scale on to SkeletonResources, giving extension code a type
 * of its own.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.gamemanager.decorations.SkeletonResources;

/**
 * A Spine skeleton of the extension views (rate-me, feedback), loaded like the game's own from a
 * folder holding skeleton.atlas and skeleton.skel.
 */
public class SkeletonResourcesRI extends SkeletonResources {
    public SkeletonResourcesRI(String path, float scale) {
        super(path, scale);
    }
}
