/*
 * Axis-aligned box collider that recomputes its bounds from its owner on each update(). Either a
 * fixed size centred on the owner's position or the owner's own bounds is used. The box is then
 * shrunk by the padding and shifted by the offset. The constructor calls update(), so the bounds
 * are set as soon as the owner has a position.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;

/**
 * An axis-aligned box on a GameObject. With a size above 0 the box has that size and is centred on
 * the owner's position plus the offset; otherwise it takes the owner's bounds (left/right/top/bottom,
 * as updateObjectBounds leaves them) moved by the offset. Padding shrinks the box on each axis by
 * that total amount, so a negative padding grows it.
 */
public class CollisionAABB extends Collision {
    public float width;
    public float height;
    public float offsetX;
    public float offsetY;
    public float widthPadding;
    public float heightPadding;

    public CollisionAABB(GameObject owner) {
        this(owner, 0, 0);
    }

    public CollisionAABB(GameObject owner, int width, int height) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        aabb = this;
        update();
    }

    @Override
    public void update() {
        if (owner == null || owner.position == null) return;
        float centerX;
        float centerY;
        float w;
        float h;
        // Both sizes must be positive; a width alone with height 0 falls back to the owner's
        // bounds.
        if (width > 0 && height > 0) {
            centerX = owner.position.x;
            centerY = owner.position.y;
            w = width;
            h = height;
        } else {
            centerX = (owner.left + owner.right) / 2;
            centerY = (owner.top + owner.bottom) / 2;
            w = owner.right - owner.left;
            h = owner.bottom - owner.top;
        }
        // A width of 40 with widthPadding 10 gives 30; the size never drops below 0.
        w = Math.max(0, w - widthPadding);
        h = Math.max(0, h - heightPadding);
        // With the owner at (100, 50), width 40, offsetX 5 and no padding, left = 100 + 5 − 20 =
        // 85 and right = 125.
        left = centerX + offsetX - w / 2;
        right = left + w;
        top = centerY + offsetY - h / 2;
        bottom = top + h;
    }
}
