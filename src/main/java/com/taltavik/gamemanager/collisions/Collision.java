/*
 * Base shape for GameObject collisions. It keeps world bounds and a layer index into
 * CollisionManager's matrix, and exposes the shape as one or more flat x,y outlines through
 * getShapes(). Intersection, point and line tests always reject by the bounds first. They then run
 * segment-crossing and point-in-polygon geometry on the outlines, so a subclass only has to keep
 * the bounds current in update() and supply its outlines. The static helpers are shared by the
 * subclasses, such as CollisionPoly's y and x intersection lists.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * The shape a GameObject collides with. Bounds (left/right/top/bottom, y grows downwards) are kept
 * in world units by update(); getShapes() gives the world outlines that the intersection, point and
 * line tests use. The subclasses decide where the shape comes from.
 */
public class Collision {
    public GameObject owner;
    /**
     * Row and column of CollisionManager.layerCollisionMatrix this shape uses; 0 is defaultLayer.
     */
    public int layerIndex;
    public String layerName;

    public float left;
    public float right;
    public float top;
    public float bottom;

    /**
     * Typed views of this shape, set by the subclass that is that kind (null otherwise).
     */
    public CollisionAABB aabb;
    public CollisionPoly poly;
    public Object collisionPoly;
    /**
     * Boxes of shapes built from several rectangles (CollisionSpineAABB).
     */
    public ArrayList<Rect> boxes;

    /**
     * Puts the shape on a collision layer registered in CollisionManager ("playerLayer",
     * "enemyBulletDestroyable", ...).
     */
    public void setLayer(String name) {
        layerName = name;
        layerIndex = CollisionManager.getLayerIndex(name);
        // An unregistered name makes the lookup return a negative index, so the shape falls back
        // to layer 0 while layerName keeps the given name.
        if (layerIndex < 0) layerIndex = 0;
    }

    /**
     * Recomputes the bounds from the owner.
     */
    public void update() {
    }

    /**
     * World outlines as flat x,y arrays; the default is the bounds rectangle.
     */
    public float[][] getShapes() {
        // Corners in order top-left, top-right, bottom-right, bottom-left, with y growing
        // downwards.
        return new float[][]{{left, top, right, top, right, bottom, left, bottom}};
    }

    public boolean isIntersecting(Collision other) {
        if (other == null) return false;
        // Shapes whose bounds merely touch (equal edges) pass this test and go on to the outline
        // check.
        if (left > other.right || right < other.left || top > other.bottom || bottom < other.top) return false;
        float[][] mine = getShapes();
        float[][] theirs = other.getShapes();
        for (int i = 0; i < mine.length; i++) {
            for (int j = 0; j < theirs.length; j++) {
                // A shape with several outlines collides as soon as any one of its outlines
                // overlaps any outline of the other.
                if (polygonsOverlap(mine[i], theirs[j])) return true;
            }
        }
        return false;
    }

    public boolean contains(float x, float y) {
        // A point on the bounds' edge passes and is then decided by the outlines.
        if (x < left || x > right || y < top || y > bottom) return false;
        float[][] shapes = getShapes();
        for (int i = 0; i < shapes.length; i++) {
            // Outlines with fewer than three vertices enclose no area and never contain a point.
            if (shapes[i].length >= 6 && Intersector.isPointInPolygon(shapes[i], 0, shapes[i].length, x, y)) return true;
        }
        return false;
    }

    /**
     * Where the vertical line at x crosses the outlines, as pairs (y, edge angle in degrees from
     * the horizontal, -90 to 90).
     */
    public float[] getIntersectionsAtX(float x) {
        return crossings(getShapes(), x, true);
    }

    /**
     * Where the horizontal line at y crosses the outlines, as pairs (x, edge angle).
     */
    public float[] getIntersectionsAtY(float y) {
        return crossings(getShapes(), y, false);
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

    /**
     * Debug outline in the colour of the shape's layer, shown only with the "collisions and paths"
     * debug option.
     */
    public void paint(PolygonSpriteBatch batch, Point offset) {
        if (!Debug.collisionsAndPaths) return;
        Color color = CollisionManager.getLayerColor(layerIndex);
        float[][] shapes = getShapes();
        for (int i = 0; i < shapes.length; i++) {
            if (shapes[i].length < 4) continue;
            // Colour components run from 0 to 1 and are scaled to 0–255, so 0.5 becomes 127; the
            // negated offset moves the world outline into screen space.
            Bitmap.drawPolyline(batch, shapes[i], 2, shapes[i].length / 2, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), 255, -offset.x, -offset.y);
        }
    }

    public void deallocate() {
        owner = null;
        aabb = null;
        poly = null;
        collisionPoly = null;
        // The list is emptied before the reference is dropped, so code still holding it sees it
        // empty.
        if (boxes != null) boxes.clear();
        boxes = null;
    }

    public static void deallocateStatics() {
        CollisionPoly.collisionPolyList = null;
    }

    /**
     * Two outlines overlap when an edge of one crosses an edge of the other, or one lies inside the
     * other. Works for concave outlines too.
     */
    public static boolean polygonsOverlap(float[] a, float[] b) {
        int na = a.length / 2;
        int nb = b.length / 2;
        // An empty outline never overlaps anything.
        if (na == 0 || nb == 0) return false;
        for (int i = 0; i < na; i++) {
            float ax1 = a[i * 2], ay1 = a[i * 2 + 1];
            // The modulo wraps the last vertex back to the first, closing the outline.
            float ax2 = a[(i + 1) % na * 2], ay2 = a[(i + 1) % na * 2 + 1];
            for (int j = 0; j < nb; j++) {
                float bx1 = b[j * 2], by1 = b[j * 2 + 1];
                float bx2 = b[(j + 1) % nb * 2], by2 = b[(j + 1) % nb * 2 + 1];
                if (segmentsCross(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2)) return true;
            }
        }
        // No edges cross, so the outlines are either apart or one lies wholly inside the other;
        // one vertex of each, tested against the other, tells which.
        if (na >= 3 && Intersector.isPointInPolygon(a, 0, a.length, b[0], b[1])) return true;
        return nb >= 3 && Intersector.isPointInPolygon(b, 0, b.length, a[0], a[1]);
    }

    /**
     * True when the two segments touch or cross.
     */
    public static boolean segmentsCross(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float d1 = cross(x3, y3, x4, y4, x1, y1);
        float d2 = cross(x3, y3, x4, y4, x2, y2);
        float d3 = cross(x1, y1, x2, y2, x3, y3);
        float d4 = cross(x1, y1, x2, y2, x4, y4);
        // A proper crossing needs strictly opposite signs on both pairs.
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) return true;
        // A zero cross product means an end lies on the other segment's line; it counts as
        // touching only if it also falls within that segment's box.
        return (d1 == 0 && onSegment(x3, y3, x4, y4, x1, y1)) || (d2 == 0 && onSegment(x3, y3, x4, y4, x2, y2))
                || (d3 == 0 && onSegment(x1, y1, x2, y2, x3, y3)) || (d4 == 0 && onSegment(x1, y1, x2, y2, x4, y4));
    }

    public static float cross(float ax, float ay, float bx, float by, float px, float py) {
        // Positive, negative or zero as p lies on one side of the line a→b, on the other side or
        // on it; a=(0,0), b=(1,0), p=(0,1) gives 1·1 − 0·0 = 1.
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    public static boolean onSegment(float ax, float ay, float bx, float by, float px, float py) {
        // Box check only; it means "on the segment" just when the three points are already known
        // to be collinear.
        return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
    }

    /**
     * Crossings of a vertical (atX) or horizontal line with every edge of the outlines, as pairs
     * (coordinate on the line, edge angle). An edge lying on the line is skipped.
     */
    public static float[] crossings(float[][] shapes, float at, boolean atX) {
        // Room for 8 crossings, doubled when full.
        float[] found = new float[16];
        int count = 0;
        for (int s = 0; s < shapes.length; s++) {
            float[] v = shapes[s];
            int n = v.length / 2;
            for (int i = 0; i < n; i++) {
                float x1 = v[i * 2], y1 = v[i * 2 + 1];
                float x2 = v[(i + 1) % n * 2], y2 = v[(i + 1) % n * 2 + 1];
                float a1 = atX ? x1 : y1, a2 = atX ? x2 : y2;
                // half-open so a shared vertex counts once
                if ((a1 <= at && at < a2) || (a2 <= at && at < a1)) {
                    // The half-open test above excludes a1 == a2, so this never divides by zero;
                    // a1=0, a2=10, at=4 gives t=0.4.
                    float t = (at - a1) / (a2 - a1);
                    float value = atX ? y1 + t * (y2 - y1) : x1 + t * (x2 - x1);
                    float angle = edgeAngle(x1, y1, x2, y2);
                    if (count + 2 > found.length) {
                        float[] bigger = new float[found.length * 2];
                        System.arraycopy(found, 0, bigger, 0, count);
                        found = bigger;
                    }
                    found[count++] = value;
                    found[count++] = angle;
                }
            }
        }
        // Trimmed to the pairs found, so an empty array means no crossing.
        float[] result = new float[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }

    /**
     * Slope of an edge in degrees, folded into -90..90 so the direction the edge was drawn in does
     * not matter: 0 is level, 90 vertical.
     */
    public static float edgeAngle(float x1, float y1, float x2, float y2) {
        float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        // An edge from (10,0) to (0,0) gives atan2 = 180 and folds to 0; one from (0,10) to (0,0)
        // gives −90 and folds to 90, so vertical edges always read 90.
        if (angle > 90) angle -= 180;
        else if (angle <= -90) angle += 180;
        return angle;
    }

    /**
     * Every other value of (value, angle) pairs.
     */
    public static float[] valuesOf(float[] pairs) {
        // An odd trailing value is ignored.
        float[] values = new float[pairs.length / 2];
        for (int i = 0; i < values.length; i++) values[i] = pairs[i * 2];
        return values;
    }
}
