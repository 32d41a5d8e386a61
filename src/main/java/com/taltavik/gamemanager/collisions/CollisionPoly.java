/*
 * Polygon collider whose points are offsets from a shared position array. The flags and damage are
 * read once from string properties. collisionLayerGroup gets the obstacle and solid bits that
 * masked map lookups test. Moving writes into the position array and recomputes the world bounds
 * from the points. rotate() rebuilds the points from a snapshot taken before the first rotation. A
 * CollisionPoly is also registered in the static collisionPolyList, which
 * Collision.deallocateStatics() drops.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.RIRecorder.RIRecordPlayer;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A collider polygon of the map (COLLIDER records built by PolygonMap) or of a GameObject such as a
 * laser beam or a GUI button. The points are relative to position; the bounds are world values.
 * The flags the physics reads come from the map attributes of the same name (isDeadly=true, ...),
 * damage from "damage" and getPriority() from "priority".
 */
public class CollisionPoly extends Collision {
    /**
     * Bits of collisionLayerGroup. PolygonMap's masked lookups skip a poly whose group shares a bit
     * with the mask, so GUI colliders stay out of the physics probes that use defaultMask.
     */
    public static final int TYPE_SOLID = 1;
    public static final int TYPE_OBSTACLE = 1 << 1;
    public static final int MASK_BUTTON = 1 << 2;
    public static final int MASK_GUI = 1 << 3;
    public static final int MASK_TOUCH = 1 << 4;
    public static final int MASK_CLICKABLE = 1 << 5;
    /**
     * All the non-physics bits; lookups using this mask skip GUI, button, touch and clickable
     * colliders but keep solid and obstacle ones.
     */
    public static final int defaultMask = MASK_BUTTON | MASK_GUI | MASK_TOUCH | MASK_CLICKABLE;

    public static ArrayList collisionPolyList;

    public String name;
    public Point[] points;
    /**
     * The world reference of the points. center and origin are the same array under the names the
     * laser and the bullet spawner use.
     */
    public float[] position;
    public float[] center;
    public float[] origin;
    public DictionaryKeyValue properties;

    public int collisionLayerGroup;
    public boolean isComplexShape;
    public float lastCollisionX;
    public float lastCollisionY;
    public float rotation;
    public Point[] unrotatedPoints;
    /**
     * Cleared and dropped in deallocate().
     */
    public ArrayList<GameObject> standingObjects = new ArrayList<GameObject>();

    public float damage;
    public boolean isPassable;
    public boolean isPlatform;
    public boolean isInactive;
    public boolean isTrigger;
    public boolean isDeadly;
    public boolean isDamaging;
    public boolean isClimbable;
    public boolean isHazard;
    public boolean facesRight;
    public boolean isOneWay;
    public boolean isDisabled;
    public boolean isDamageZone;
    public boolean isDamageWall;
    public boolean isReversed;
    public boolean isNonSolid;
    public boolean killsInstantly;
    public boolean isHarmfulPassable;
    public boolean isHarmfulSolid;
    public boolean isMoving;
    public boolean carriesEntities;
    public boolean isShockDamage;
    public boolean passThrough;
    public boolean isTouchable;
    public boolean isStatic;
    public boolean isHidden;
    public boolean isSensor;

    public CollisionPoly(String name, float[] location, float[][] vertices, float minX, float maxX, float minY, float maxY, DictionaryKeyValue properties) {
        this.name = name;
        // The given array is kept, not copied, so setPosition writes through to the caller's
        // array.
        setReference(location);
        points = new Point[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            // Each vertex is an [x, y] pair relative to location.
            points[i] = new Point(vertices[i][0], vertices[i][1]);
        }
        // The bounds are taken as passed, not computed from the vertices, until the next
        // refreshBounds().
        left = minX;
        right = maxX;
        top = minY;
        bottom = maxY;
        // A null dictionary becomes an empty one, so every flag reads false and damage reads 0.
        this.properties = properties != null ? properties : new DictionaryKeyValue();
        readProperties();
    }

    /**
     * A copy of other under a new name, with its own points, position and properties.
     */
    public CollisionPoly(CollisionPoly other, String name) {
        this.name = name;
        // A fresh reference array, so moving the copy leaves other in place; a missing third value
        // becomes 0.
        setReference(new float[]{other.position[0], other.position[1], other.position.length > 2 ? other.position[2] : 0});
        points = new Point[other.points.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point(other.points[i]);
        }
        left = other.left;
        right = other.right;
        top = other.top;
        bottom = other.bottom;
        properties = new DictionaryKeyValue();
        // Entries are shared by the two dictionaries; only the map itself is new.
        if (other.properties != null) properties.map.putAll(other.properties.map);
        readProperties();
        // This replaces the group bits readProperties() just derived with other's bits.
        collisionLayerGroup = other.collisionLayerGroup;
        isComplexShape = other.isComplexShape;
        layerIndex = other.layerIndex;
    }

    public final void setReference(float[] location) {
        position = location;
        center = location;
        origin = location;
        poly = this;
        collisionPoly = this;
    }

    public final void readProperties() {
        // A damage value that is not a number makes Float.parseFloat throw.
        damage = Float.parseFloat((String) properties.getOrDefault("damage", "0"));
        isPassable = flag("isPassable");
        isPlatform = flag("isPlatform");
        isInactive = flag("isInactive");
        isTrigger = flag("isTrigger");
        isDeadly = flag("isDeadly");
        isDamaging = flag("isDamaging");
        isClimbable = flag("isClimbable");
        isHazard = flag("isHazard");
        facesRight = flag("facesRight");
        isOneWay = flag("isOneWay");
        isDisabled = flag("isDisabled");
        isDamageZone = flag("isDamageZone");
        isDamageWall = flag("isDamageWall");
        isReversed = flag("isReversed");
        isNonSolid = flag("isNonSolid");
        killsInstantly = flag("killsInstantly");
        isHarmfulPassable = flag("isHarmfulPassable");
        isHarmfulSolid = flag("isHarmfulSolid");
        isMoving = flag("isMoving");
        carriesEntities = flag("carriesEntities");
        isShockDamage = flag("isShockDamage");
        passThrough = flag("passThrough");
        isTouchable = flag("isTouchable");
        isStatic = flag("isStatic");
        isHidden = flag("isHidden");
        isSensor = flag("isSensor");
        if (flag("isObstacle")) collisionLayerGroup |= TYPE_OBSTACLE;
        // Any one of these flags keeps the poly out of TYPE_SOLID; bits are only ever added here,
        // so a second call never clears one.
        if (!isPassable && !isOneWay && !isNonSolid && !passThrough && !isTrigger && !isInactive && !isDisabled && !isHarmfulPassable)
            collisionLayerGroup |= TYPE_SOLID;
    }

    public final boolean flag(String key) {
        Object value = properties.get(key);
        // A key present with an empty value counts as true ("isDeadly=" is on); otherwise only
        // "true" in any case is true; a non-String value throws ClassCastException.
        return value != null && (((String) value).trim().isEmpty() || Boolean.parseBoolean(((String) value).trim()));
    }

    public static void setCollisionPolyList(ArrayList list) {
        collisionPolyList = list;
    }

    public int getPriority() {
        // Parsed again on every call; a missing key gives 0.
        return Integer.parseInt((String) properties.getOrDefault("priority", "0"));
    }

    public boolean containsPoint(float x, float y) {
        if (x < left || x > right || y < top || y > bottom) return false;
        // Bounds reject first; the polygon test then offsets the local points by the position.
        return Utility.isPointInPolygon(x, y, points, position[0], position[1]);
    }

    @Override
    public float[][] getShapes() {
        float[] shape = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            // Local points plus the position give the world outline the base class tests use.
            shape[i * 2] = points[i].x + position[0];
            shape[i * 2 + 1] = points[i].y + position[1];
        }
        return new float[][]{shape};
    }

    /**
     * The y values where the vertical line at x crosses the outline.
     */
    public float[] getYIntersections(float x) {
        return valuesOf(getIntersectionsAtX(x));
    }

    /**
     * The x values where the horizontal line at y crosses the outline.
     */
    public float[] getXIntersections(float y) {
        return valuesOf(getIntersectionsAtY(y));
    }

    @Override
    public void update() {
        refreshBounds();
    }

    public void refreshBounds() {
        // With no points the bounds keep their last values.
        if (points.length == 0) return;
        float minX = points[0].x, maxX = points[0].x, minY = points[0].y, maxY = points[0].y;
        for (int i = 1; i < points.length; i++) {
            minX = Math.min(minX, points[i].x);
            maxX = Math.max(maxX, points[i].x);
            minY = Math.min(minY, points[i].y);
            maxY = Math.max(maxY, points[i].y);
        }
        left = position[0] + minX;
        right = position[0] + maxX;
        top = position[1] + minY;
        bottom = position[1] + maxY;
    }

    public void setPosition(float x, float y) {
        // center and origin are the same array, so they move too.
        position[0] = x;
        position[1] = y;
        refreshBounds();
    }

    /**
     * Moves the poly so its reference is at (x, y). The points keep their shape.
     */
    public void moveTo(float x, float y, PolygonMap map) {
        setPosition(x, y);
    }

    /**
     * Turns the outline to the given angle (degrees, the y-down screen sense) about pivot, a world
     * point. The angle is absolute: the shape is rebuilt from the points as they were before the
     * first rotation.
     */
    public void rotate(Point pivot, float angle) {
        if (unrotatedPoints == null) {
            // A first rotation to 0 is a no-op and takes no snapshot.
            if (angle == 0) return;
            unrotatedPoints = new Point[points.length];
            for (int i = 0; i < points.length; i++) unrotatedPoints[i] = new Point(points[i]);
        }
        rotation = angle;
        float cos = (float) Math.cos(Math.toRadians(angle));
        float sin = (float) Math.sin(Math.toRadians(angle));
        // The pivot is turned into the same local space as the points.
        float pivotX = pivot.x - position[0];
        float pivotY = pivot.y - position[1];
        for (int i = 0; i < points.length; i++) {
            float dx = unrotatedPoints[i].x - pivotX;
            float dy = unrotatedPoints[i].y - pivotY;
            // At 90 degrees cos is 0 and sin is 1, so a point one unit right of the pivot ends one
            // unit below it (y grows downwards).
            points[i].x = pivotX + dx * cos - dy * sin;
            points[i].y = pivotY + dx * sin + dy * cos;
        }
        refreshBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point offset) {
        if (!Debug.collisionsAndPaths || isHidden || points.length < 2) return;
        // The points are local, so the position minus the view offset places them on screen; the
        // outline is drawn red.
        Bitmap.drawPointPolyline(batch, points, 2, points.length, 255, 0, 0, 255, position[0] - offset.x, position[1] - offset.y, true);
    }

    /**
     * Draws the outline over a recorded session being played back.
     */
    public void paintRecording(PolygonSpriteBatch batch, RIRecordPlayer player, Point offset) {
        paint(batch, offset);
    }

    @Override
    public void deallocate() {
        // The list is emptied before being dropped so other holders see it empty.
        if (standingObjects != null) standingObjects.clear();
        standingObjects = null;
        points = null;
        unrotatedPoints = null;
        properties = null;
        super.deallocate();
    }
}
