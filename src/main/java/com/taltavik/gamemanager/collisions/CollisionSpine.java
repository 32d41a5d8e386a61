/*
 * Collider that follows a Spine skeleton through SkeletonBounds. update() reposes the bounding-box
 * polygons and the world bounds from the skeleton's current pose. getShapes() and the point test
 * then use those polygons. Calling update() before the skeleton's own update leaves the shape one
 * pose behind.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * Hit tests against the bounding-box attachments of a Spine skeleton, in the skeleton's world
 * coordinates as last posed; update() must follow the skeleton's own update.
 */
public class CollisionSpine extends Collision {
    public Skeleton skeleton;
    public SkeletonBounds bounds = new SkeletonBounds();

    public CollisionSpine(Skeleton skeleton) {
        this.skeleton = skeleton;
        update();
    }

    @Override
    public void update() {
        if (skeleton == null || bounds == null) return;
        // Passing true makes SkeletonBounds compute the min/max box read below and used by
        // aabbContainsPoint.
        bounds.update(skeleton, true);
        // A skeleton with no bounding-box attachments becomes a zero-size shape at the skeleton's
        // position.
        if (bounds.getBoundingBoxes().size == 0) {
            left = right = skeleton.getX();
            top = bottom = skeleton.getY();
            return;
        }
        left = bounds.getMinX();
        right = bounds.getMaxX();
        top = bounds.getMinY();
        bottom = bounds.getMaxY();
    }

    @Override
    public float[][] getShapes() {
        if (bounds == null) return new float[0][];
        // The polygons belong to SkeletonBounds and are rewritten on its next update; toArray
        // gives each outline its own array.
        Array<FloatArray> polygons = bounds.getPolygons();
        float[][] shapes = new float[polygons.size][];
        for (int i = 0; i < polygons.size; i++) {
            shapes[i] = polygons.get(i).toArray();
        }
        return shapes;
    }

    /**
     * Name of the bounding box containing the point, or "" when none does (callers compare the
     * result without a null check).
     */
    public String getCollidedBoxName(float x, float y) {
        // The cheap box test rejects first; after deallocate() the answer is always "".
        if (skeleton == null || bounds == null || !bounds.aabbContainsPoint(x, y)) return "";
        // The first bounding box that holds the point wins when boxes overlap.
        BoundingBoxAttachment box = bounds.containsPoint(x, y);
        return box == null ? "" : box.getName();
    }

    @Override
    public boolean contains(float x, float y) {
        return !getCollidedBoxName(x, y).isEmpty();
    }

    @Override
    public void deallocate() {
        skeleton = null;
        bounds = null;
        super.deallocate();
    }
}
