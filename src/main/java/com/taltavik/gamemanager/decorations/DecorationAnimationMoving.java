/*
 * Makes a Spine decoration follow its parent. The first update with a parent records the offset to
 * the parent once; every update places the decoration at the parent's position plus that offset
 * before the skeleton is posed and the bounds are refreshed.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A Spine decoration updated every frame: it keeps its distance to the entity it is a child of.
 */
public class DecorationAnimationMoving extends DecorationAnimation {
    public boolean offsetFromParentSet;
    public float offsetFromParentX;
    public float offsetFromParentY;

    public DecorationAnimationMoving(SkeletonResources skeletonResources, EntityMapInfo info) {
        super(skeletonResources, info);
    }

    @Override
    public void update() {
        if (parent != null && parent.position != null) {
            if (!offsetFromParentSet) {
                offsetFromParentX = position.x - parent.position.x;
                offsetFromParentY = position.y - parent.position.y;
                offsetFromParentSet = true;
            }
            position.x = parent.position.x + offsetFromParentX;
            position.y = parent.position.y + offsetFromParentY;
        }
        super.update();
        updateObjectBounds();
    }
}
