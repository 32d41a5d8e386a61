/*
 * Builds a CollisionSpine on the raw Skeleton held by a SkeletonRI and exposes its bounding-box
 * name lookup to extension views.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.gamemanager.collisions.CollisionSpine;

/**
 * Hit tests against the bounding boxes of an extension skeleton.
 */
public class CollisionSpineRI extends CollisionSpine {
    public CollisionSpineRI(SpineSkeletonRI.SkeletonRI skeleton) {
        super(skeleton.skeleton);
    }

    /**
     * Name of the bounding box at the point, or "" when there is none.
     */
    public String getCollidingName(float x, float y) {
        return getCollidedBoxName(x, y);
    }
}
