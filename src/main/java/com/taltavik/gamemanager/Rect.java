/*
 * Holds an axis-aligned box as four edges rather than as position and size, so width and height
 * are always derived as right − left and bottom − top. Moves keep the size, the size setters keep
 * left/top, and the scale setters resize about the centre relative to the recorded scale. Every
 * instance takes a fresh id from a shared counter, which setTag can override.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * An axis-aligned rectangle (y grows downwards). scaleX/scaleY record how far the current bounds
 * were scaled about their centre; setting a new scale rescales from the unscaled bounds.
 */
public class Rect {
    /**
     * Pre-incremented, so the first Rect gets id 1 and every clone gets a new id rather than its
     * source's.
     */
    public static int lastId = 0;

    public float left;
    public float right;
    public float top;
    public float bottom;
    public float scaleX = 1;
    public float scaleY = 1;
    public int id;

    public Rect() {
        id = ++lastId;
    }

    public Rect(float x, float y, float width, float height) {
        this();
        set(x, y, width, height);
    }

    /**
     * Resets the recorded scale to 1, so these bounds become the unscaled reference for later
     * setScale calls.
     */
    public void set(float x, float y, float width, float height) {
        left = x;
        top = y;
        right = x + width;
        bottom = y + height;
        scaleX = 1;
        scaleY = 1;
    }

    /**
     * Copies bounds and scale but not id, so the target keeps its own identity.
     */
    public void copyFrom(Rect other) {
        left = other.left;
        right = other.right;
        top = other.top;
        bottom = other.bottom;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
    }

    @Override
    public Rect clone() {
        Rect r = new Rect();
        r.copyFrom(this);
        return r;
    }

    public float getX() {
        return left;
    }

    public float getY() {
        return top;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getCenterX() {
        return (left + right) / 2;
    }

    public float getCenterY() {
        return (top + bottom) / 2;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Moves the box while keeping its width; right is recomputed from the width measured before
     * left changes.
     */
    public void setX(float x) {
        float w = getWidth();
        left = x;
        right = x + w;
    }

    public void setY(float y) {
        float h = getHeight();
        top = y;
        bottom = y + h;
    }

    /**
     * Resizes from the left/top edge, unlike the scale methods, which resize about the centre.
     */
    public void setWidth(float width) {
        right = left + width;
    }

    public void setHeight(float height) {
        bottom = top + height;
    }

    public void setTag(int tag) {
        id = tag;
    }

    /**
     * Multiplies the size about the centre; the recorded scale is kept.
     */
    public void scale(float factor) {
        scaleAboutCenter(factor, factor);
    }

    public void setScale(float scale) {
        setScaleXY(scale, scale);
    }

    public void setScaleX(float scale) {
        setScaleXY(scale, scaleY);
    }

    public void setScaleY(float scale) {
        setScaleXY(scaleX, scale);
    }

    /**
     * Scales by the ratio of new to recorded scale, so the bounds stay proportional to the
     * unscaled size. Example: width 100 at scaleX 2, then setScaleX(3), gives factor 1.5 and width
     * 150, which is 50 unscaled times 3. A recorded scale of 0 uses factor 1 and leaves that axis
     * unchanged.
     */
    public void setScaleXY(float sx, float sy) {
        scaleAboutCenter(scaleX == 0 ? 1 : sx / scaleX, scaleY == 0 ? 1 : sy / scaleY);
        scaleX = sx;
        scaleY = sy;
    }

    /**
     * Keeps the centre fixed: a box from 40 to 60 (centre 50, width 20) with fx 2 becomes 30 to
     * 70.
     */
    public final void scaleAboutCenter(float fx, float fy) {
        float cx = getCenterX();
        float cy = getCenterY();
        float halfW = getWidth() * fx / 2;
        float halfH = getHeight() * fy / 2;
        left = cx - halfW;
        right = cx + halfW;
        top = cy - halfH;
        bottom = cy + halfH;
    }

    /**
     * Edges are inclusive, so a point on the border counts as inside.
     */
    public boolean contains(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public boolean containsPoint(Point p) {
        return contains(p.x, p.y);
    }

    /**
     * Also inclusive: boxes that only share an edge count as intersecting.
     */
    public boolean intersects(Rect other) {
        return left <= other.right && right >= other.left && top <= other.bottom && bottom >= other.top;
    }

    /**
     * Draws in screen space by subtracting the camera offset. The line width is truncated to an
     * int and is at least 1, and the label sits 5 pixels inside the top-left corner.
     */
    public void paintDebug(PolygonSpriteBatch g, String label, Point cameraOffset, int r, int gr, int b, int a, float lineWidth) {
        Bitmap.drawRect(g, left - cameraOffset.x, top - cameraOffset.y, getWidth(), getHeight(), r, gr, b, a, (int) Math.max(1, lineWidth));
        if (label != null)
            Bitmap.drawTextColored(g, label, left - cameraOffset.x + 5, top - cameraOffset.y + 5, r, gr, b, a);
    }

    public void drawDebug(PolygonSpriteBatch g, String label, Point cameraOffset, int r, int gr, int b, int a, float lineWidth) {
        paintDebug(g, label, cameraOffset, r, gr, b, a, lineWidth);
    }

    public void deallocate() {
    }

    @Override
    public String toString() {
        return "Rect[" + left + ", " + top + ", " + right + ", " + bottom + "]";
    }
}
