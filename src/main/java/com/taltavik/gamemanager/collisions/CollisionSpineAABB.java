/*
 * Collider made of one axis-aligned Rect per bounding-box polygon of a Spine skeleton. update()
 * reposes the polygons and resizes the boxes list to match, reusing its Rect objects. It fills
 * each Rect with its polygon's min and max and widens the overall bounds to cover them all.
 * getShapes() turns every box into a four-corner outline, so a hit on any box is a hit for the
 * shape.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.ArrayList;

/**
 * The axis-aligned boxes around each bounding-box attachment of a GameObject's skeleton (one Rect
 * per attachment in boxes); the object collides where any box does.
 */
public class CollisionSpineAABB extends Collision {
    public Skeleton skeleton;
    public SkeletonBounds skeletonBounds = new SkeletonBounds();

    public CollisionSpineAABB(Skeleton skeleton, GameObject owner) {
        this.skeleton = skeleton;
        this.owner = owner;
        boxes = new ArrayList<Rect>();
        update();
    }

    @Override
    public void update() {
        if (skeleton == null || skeletonBounds == null) return;
        // false skips SkeletonBounds' own min/max; the per-polygon and overall extents are
        // computed below instead.
        skeletonBounds.update(skeleton, false);
        Array<FloatArray> polygons = skeletonBounds.getPolygons();
        while (boxes.size() < polygons.size) boxes.add(new Rect());
        while (boxes.size() > polygons.size) boxes.remove(boxes.size() - 1);
        // With no polygons the boxes list is already empty and the bounds collapse to a point, at
        // the owner's position when it has one or else at the skeleton's.
        if (polygons.size == 0) {
            float x = owner != null && owner.position != null ? owner.position.x : skeleton.getX();
            float y = owner != null && owner.position != null ? owner.position.y : skeleton.getY();
            left = right = x;
            top = bottom = y;
            return;
        }
        // Seeded from the extremes so the first polygon sets every bound.
        left = top = Float.MAX_VALUE;
        right = bottom = -Float.MAX_VALUE;
        for (int i = 0; i < polygons.size; i++) {
            FloatArray polygon = polygons.get(i);
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            // The j + 1 guard skips an odd trailing value.
            for (int j = 0; j + 1 < polygon.size; j += 2) {
                minX = Math.min(minX, polygon.get(j));
                maxX = Math.max(maxX, polygon.get(j));
                minY = Math.min(minY, polygon.get(j + 1));
                maxY = Math.max(maxY, polygon.get(j + 1));
            }
            // Points (0,0), (10,0) and (10,20) give a box at (0,0) that is 10 wide and 20 high.
            boxes.get(i).set(minX, minY, maxX - minX, maxY - minY);
            left = Math.min(left, minX);
            right = Math.max(right, maxX);
            top = Math.min(top, minY);
            bottom = Math.max(bottom, maxY);
        }
    }

    @Override
    public float[][] getShapes() {
        // After deallocate() boxes is null and the shape has no outlines.
        float[][] shapes = new float[boxes == null ? 0 : boxes.size()][];
        for (int i = 0; i < shapes.length; i++) {
            Rect r = boxes.get(i);
            shapes[i] = new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
        }
        return shapes;
    }

    @Override
    public void deallocate() {
        skeleton = null;
        skeletonBounds = null;
        super.deallocate();
    }
}
