/*
 * Describes a button or touch area by its centre, unscaled size, scale and rotation. The factory
 * methods fill these fields, contains hit-tests against them, and paint draws the bitmap.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A button or touch area of an extension view, centred on (x, y). A touch area has no bitmap and
 * draws nothing.
 */
public class GUIObject {
    public int id;
    public float x, y;
    public float width, height;
    public float scale = 1f;
    public int rotation;
    public Bitmap bitmap;

    public static GUIObject createButton(int id, int x, int y, Bitmap bitmap) {
        // Sized from the bitmap, so bitmap must not be null here; touch areas go through
        // createTouchArea instead.
        return createButtonWithSize(id, x, y, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    public static GUIObject createButtonWithSize(int id, int x, int y, Bitmap bitmap, int width, int height) {
        GUIObject object = new GUIObject();
        object.id = id;
        object.x = x;
        object.y = y;
        object.bitmap = bitmap;
        object.width = width;
        object.height = height;
        return object;
    }

    public static GUIObject createTouchArea(int id, int x, int y, int width, int height) {
        return createButtonWithSize(id, x, y, null, width, height);
    }

    /**
     * Hit test against the scaled box, turned with the object when it is rotated by 90 or 270.
     */
    public boolean contains(float px, float py) {
        float w = width * scale;
        float h = height * scale;
        // Only quarter turns change the box: 90 or 270 swaps width and height, and any other angle
        // keeps the unrotated box.
        if (rotation % 180 != 0) {
            float t = w;
            w = h;
            h = t;
        }
        // Example: width 100 at scale 2, centred on x 50, accepts px from -50 to 150.
        return Math.abs(px - x) <= w / 2 && Math.abs(py - y) <= h / 2;
    }

    public void paint(PolygonSpriteBatch batch) {
        if (bitmap == null)
            return;
        // Drawing uses the bitmap's own size, so the width and height fields affect only hit
        // testing, not what is drawn.
        Bitmap.drawRegion(batch, bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, rotation, scale, scale);
    }

    public void update() {
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRotation(int degrees) {
        this.rotation = degrees;
    }

    public void deallocate() {
        bitmap = null;
    }
}
