/*
 * Draws a dark frame at a fixed screen rect with a red fill, whose width is the target's current
 * health divided by its maximum, clamped to between 0 and 1.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.Bitmap;

/**
 * A screen-space health bar of one object: a dark frame with a fill as long as the object's share
 * of its maximum health.
 */
public class HealthBar {
    public GameObject target;
    public float x, y, width, height;

    public HealthBar(GameObject target, float x, float y, float width, float height) {
        this.target = target;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getFillRatio() {
        // A missing target or a maximum of zero or less gives an empty bar instead of a division
        // by zero.
        if (target == null || target.maxHP <= 0) return 0;
        // 30 of 120 health gives 0.25, and health above the maximum still gives a full bar.
        return Math.max(0, Math.min(1, target.currentHP / target.maxHP));
    }

    public void paint(PolygonSpriteBatch batch) {
        if (target == null) return;
        Bitmap.drawPixelRect(batch, x, y, width, height, 30, 30, 30, 200);
        // The fill is inset by 2 on every side: a bar 104 wide has a full fill 100 wide.
        Bitmap.drawPixelRect(batch, x + 2, y + 2, (width - 4) * getFillRatio(), height - 4, 220, 40, 40, 255);
    }

    public void release() {
        target = null;
    }
}
