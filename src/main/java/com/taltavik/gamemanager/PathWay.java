/*
 * Turns a PATH record into a list of world points. Vertices are offset by the record's position
 * and, when edges are given, reduced to a convex hull, and a "loop" attribute closes the path.
 * initPaths or assignEntities attach the entities whose "path" property names a known path,
 * recording for each follower the point index it heads to. followPath then advances that index
 * once the follower is within reach and returns a unit direction, and paint draws the segments in
 * yellow.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * A PATH record of the map: a polyline of world points that entities naming it in their "path"
 * property move along. Each follower keeps the index of the point it heads to; the follow methods
 * return the unit direction towards it (zero once the end of an open path is reached).
 */
public class PathWay {
    public static final float REACH_DISTANCE = 8;

    public String pathName;
    public Point[] points;
    public boolean loop;
    public DictionaryKeyValue attributes;
    public DictionaryKeyValue targetIndex = new DictionaryKeyValue();

    public PathWay(DictionaryKeyValue data) {
        pathName = (String) data.get("name");
        // A missing position defaults to the origin, so the vertices are then taken as world
        // coordinates.
        float[] origin = Utility.parseFloatTuple((String) data.getOrDefault("position", "0,0"));
        float[][] vertices = Utility.parseFloatTable(Utility.splitToArray((String) data.getOrDefault("vertices", ""), "),("));
        if (data.get("edges") != null) {
            float[][] edges = Utility.parseFloatTable(Utility.splitToArray((String) data.get("edges"), "),("));
            vertices = Utility.convexHull(vertices, edges);
        }
        points = new Point[vertices.length];
        for (int i = 0; i < vertices.length; i++)
            points[i] = new Point(origin[0] + vertices[i][0], origin[1] + (vertices[i].length > 1 ? vertices[i][1] : 0));
        attributes = data.get("attributes") == null ? new DictionaryKeyValue() : Utility.parseKeyValuePairs(Utility.splitToArray((String) data.get("attributes"), ";"), "=");
        // loop is true only when the attribute text parses as true, ignoring case; a missing value
        // or any other text gives false.
        loop = Boolean.parseBoolean((String) attributes.getOrDefault("loop", "false"));
    }

    /**
     * Attaches every named map entity whose "path" property names a path.
     */
    public static void initPaths(DictionaryKeyValue paths) {
        if (paths == null || PolygonMap.decorationsByName == null) return;
        Object[] named = PolygonMap.decorationsByName.values();
        ArrayList entities = new ArrayList();
        for (int i = 0; i < named.length; i++) if (named[i] != null) entities.add(named[i]);
        assignEntities(paths, entities);
    }

    public static void assignEntities(DictionaryKeyValue paths, ArrayList entities) {
        if (paths == null) return;
        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.get(i);
            // Entities without map info or properties, and those naming an unknown path, are left
            // unattached.
            if (e.entityMapInfo == null || e.entityMapInfo.properties == null) continue;
            String name = e.entityMapInfo.properties.get("path");
            PathWay way = name == null ? null : (PathWay) paths.get(name);
            if (way != null) way.attachEntity(e, -1);
        }
    }

    /**
     * The entity will head to point index, or to the nearest point when index is negative.
     */
    public void attachEntity(Entity e, int index) {
        e.pathWay = this;
        // With no points, the entity still records the path but gets no target index.
        if (points.length == 0) return;
        if (index < 0) {
            index = 0;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < points.length; i++) {
                float d = Utility.squaredDistancePoints(points[i], e.position);
                if (d < best) {
                    best = d;
                    index = i;
                }
            }
        }
        // Followers are keyed by their position Point. Point does not override equals or hashCode,
        // so followPath must be handed that same Point object, or it starts from index 0. An index
        // past the end is clamped to the last point.
        targetIndex.put(e.position, Math.min(index, points.length - 1));
    }

    /**
     * Direction (unit vector) from position towards the follower's next point. pathType 1 loops
     * an open path as well.
     */
    public Point followPath(Point position, Point velocity, float speed, int pathType) {
        Point direction = new Point();
        if (points.length == 0) return direction;
        Integer target = (Integer) targetIndex.get(position);
        int index = target == null ? 0 : target;
        boolean looping = loop || pathType == 1;
        // The reach grows with speed, so a step longer than 8 units still lands within reach: at
        // speed 12, a point counts as reached within 12 units.
        float reach = Math.max(REACH_DISTANCE, speed);
        // Reaching the target point moves the target on by one. After the last point it wraps to 0
        // when looping; otherwise the index is kept and a zero vector is returned, so the follower
        // stops.
        if (Utility.distance(position, points[index]) <= reach) {
            if (index < points.length - 1) index++;
            else if (looping) index = 0;
            else {
                targetIndex.put(position, index);
                return direction;
            }
        }
        targetIndex.put(position, index);
        float dx = points[index].x - position.x;
        float dy = points[index].y - position.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // A follower sitting exactly on its target gets a zero vector instead of a division by
        // zero.
        if (length > 0) direction.set(dx / length, dy / length);
        return direction;
    }

    public Point computeVelocity(Point position, Point velocity, float speed, int pathType) {
        return followPath(position, velocity, speed, pathType);
    }

    public Point calculateVelocity(Point position, Point velocity, float speed, int pathType) {
        return followPath(position, velocity, speed, pathType);
    }

    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        for (int i = 0; i < points.length - 1; i++)
            Bitmap.drawLine(g, points[i].x - cameraOffset.x, points[i].y - cameraOffset.y, points[i + 1].x - cameraOffset.x, points[i + 1].y - cameraOffset.y, 2, 255, 255, 0, 255);
        // The closing segment is drawn only for loops of three or more points.
        if (loop && points.length > 2)
            Bitmap.drawLine(g, points[points.length - 1].x - cameraOffset.x, points[points.length - 1].y - cameraOffset.y, points[0].x - cameraOffset.x, points[0].y - cameraOffset.y, 2, 255, 255, 0, 255);
    }

    public void paintPath(PolygonSpriteBatch g, Point cameraOffset) {
        paint(g, cameraOffset);
    }

    public void deallocate() {
        targetIndex.clear();
        points = null;
    }
}
