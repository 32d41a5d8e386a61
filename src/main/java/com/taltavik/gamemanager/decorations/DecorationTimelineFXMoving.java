/*
 * Adds parent following to DecorationTimelineFX. On the first update with a parent it records its
 * offset from the parent; every frame after that it sets its position to the parent's position
 * plus that offset, then lets the base class move and advance the effect.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A particle decoration updated every frame: it keeps its distance to the entity it is a child of.
 */
public class DecorationTimelineFXMoving extends DecorationTimelineFX {
    public boolean offsetFromParentSet;
    public float offsetFromParentX;
    public float offsetFromParentY;

    public DecorationTimelineFXMoving(EntityMapInfo info) {
        super(info);
    }

    @Override
    public void update() {
        if (parent != null && parent.position != null) {
            // The offset is taken once, from where the decoration stood when the parent was first
            // seen. Any later move of the decoration itself is overwritten each frame.
            if (!offsetFromParentSet) {
                offsetFromParentX = position.x - parent.position.x;
                offsetFromParentY = position.y - parent.position.y;
                offsetFromParentSet = true;
            }
            position.x = parent.position.x + offsetFromParentX;
            position.y = parent.position.y + offsetFromParentY;
            updateObjectBounds();
        }
        super.update();
    }
}
