/*
 * Holds one decoration kind read from a JSON entry and turns outlines into placement points for
 * it. The constructor reads the fields with their defaults. applyToPath or applyToVertical then
 * rebuild placedPoints from a list of outlines, using pointsOf to accept either a CollisionPoly or
 * a bare Point array and placeAlong to step along each chosen edge.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;

/**
 * One kind of decoration a decorator scatters: which image, every how many units along a path
 * (spacing), shifted by (offsetX, offsetY), at what scale and draw order. applyToPath and
 * applyToVertical work out placedPoints, where the decorations go.
 */
public class DecoratorSettings {
    public String name;
    public String image;
    public float spacing = 100;
    public float offsetX;
    public float offsetY;
    public float scale = 1;
    public float drawOrder;
    public ArrayList<Point> placedPoints = new ArrayList<>();

    public DecoratorSettings(String name, JsonValue json) {
        this.name = name;
        image = json.getString("image", name);
        // Clamped to at least 1 so the step in placeAlong always moves forward: a configured 0 or
        // 0.2 becomes 1.
        spacing = Math.max(1, json.getFloat("spacing", spacing));
        offsetX = json.getFloat("offsetX", 0);
        offsetY = json.getFloat("offsetY", 0);
        scale = json.getFloat("scale", 1);
        drawOrder = json.getFloat("drawOrder", 0);
    }

    /**
     * Points every spacing units along each outline (CollisionPoly or Point[]) in the list.
     */
    public void applyToPath(ArrayList paths) {
        // Each call starts a new list, so only the last apply call's points remain; consecutive
        // points form edges, and the last point is not joined back to the first.
        placedPoints = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            Point[] points = pointsOf(paths.get(i));
            for (int j = 0; j + 1 < points.length; j++)
                placeAlong(points[j], points[j + 1]);
        }
    }

    /**
     * The same, only along the steep edges (more vertical than horizontal) of each polygon,
     * closing edge included.
     */
    public void applyToVertical(ArrayList polygons) {
        placedPoints = new ArrayList<>();
        for (int i = 0; i < polygons.size(); i++) {
            Point[] points = pointsOf(polygons.get(i));
            // The length check skips outlines of zero or one point, which have no edge; the modulo
            // makes the last edge run back to points[0].
            for (int j = 0; j < points.length && points.length > 1; j++) {
                Point a = points[j];
                Point b = points[(j + 1) % points.length];
                // A 45-degree edge, with equal rise and run, is not steep enough and is skipped.
                if (Math.abs(b.y - a.y) > Math.abs(b.x - a.x))
                    placeAlong(a, b);
            }
        }
    }

    public void placeAlong(Point a, Point b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Points start at a and step by spacing while short of the length, so b itself is never
        // placed: from (0,0) to (0,250) with spacing 100, points fall at y 0, 100 and 200. A
        // zero-length edge adds none.
        for (float d = 0; d < length; d += spacing) {
            float t = d / length;
            placedPoints.add(new Point(a.x + dx * t + offsetX, a.y + dy * t + offsetY));
        }
    }

    public static Point[] pointsOf(Object path) {
        if (path instanceof CollisionPoly && ((CollisionPoly) path).points != null)
            return ((CollisionPoly) path).points;
        if (path instanceof Point[])
            return (Point[]) path;
        // Anything else, including a polygon whose points are null, gives an empty array, so the
        // apply methods place nothing for it.
        return new Point[0];
    }
}
