/*
 * Turns a pattern name into a list of bullet offsets. generatePattern tries the patterns skeleton
 * first and falls back to the name when the skeleton has no such bone or the bone has no children.
 * Both paths return a new list of Points scaled by the given factor. radius and spacing are
 * static, so changing them affects every later pattern.
 */
package com.taltavik.newgameproject.patterns;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;

/**
 * The bullet shapes spawners fire. A shape is a bone of the patterns skeleton; its child bones are
 * the bullet positions, relative to it. Shapes missing from the skeleton are drawn from their
 * name: "circleN" (N bullets on a ring), "lineN" (N in a row), "arcN" (N on a half ring), else a
 * single bullet.
 */
public class BulletPatternGenerator {
    public static BulletPatternGenerator instance;
    /**
     * Ring radius of the "circle" and "arc" shapes, before scaling.
     */
    public static float radius = 100;
    /**
     * Distance between neighbours of a "line" shape, before scaling.
     */
    public static float spacing = 60;

    public Skeleton skeleton;

    public static BulletPatternGenerator getInstance() {
        if (instance == null) {
            instance = new BulletPatternGenerator();
        }
        return instance;
    }

    public static void deallocateStatics() {
        instance = null;
    }

    /**
     * A new list of the shape's points, scaled.
     */
    public ArrayList generatePattern(String name, float scale) {
        ArrayList points = fromSkeleton(name, scale);
        if (points != null && points.size() > 0) {
            return points;
        }
        return fromName(name, scale);
    }

    /**
     * The skeleton is built once, on first use, and its world transform is computed once in the
     * setup pose, so bone positions never move. If loading fails, the method returns null and
     * tries to load again on the next call.
     */
    public final ArrayList fromSkeleton(String name, float scale) {
        if (skeleton == null) {
            BitmapCacher.loadPatternsSkeleton();
            if (BitmapCacher.patternsSkeleton == null || BitmapCacher.patternsSkeleton.skeletonData == null) return null;
            skeleton = new Skeleton(BitmapCacher.patternsSkeleton.skeletonData);
            skeleton.updateWorldTransform();
        }
        Bone shape = skeleton.findBone(name);
        if (shape == null) return null;
        ArrayList points = new ArrayList();
        for (int i = 0; i < shape.getChildren().size; i++) {
            Bone child = shape.getChildren().get(i);
            // Spine's y points up, the game's down.
            points.add(new Point((child.getWorldX() - shape.getWorldX()) * scale, -(child.getWorldY() - shape.getWorldY()) * scale));
        }
        return points;
    }

    public static ArrayList fromName(String name, float scale) {
        ArrayList points = new ArrayList();
        // Strips only trailing digits. "circle8" gives shape "circle" and count 8; "line" gives
        // count 1. A null name throws NullPointerException, and a digit run too big for an int
        // makes parseInt throw NumberFormatException.
        String shape = name.replaceAll("[0-9]+$", "");
        String digits = name.substring(shape.length());
        int count = digits.length() > 0 ? Integer.parseInt(digits) : 1;
        for (int i = 0; i < count; i++) {
            switch (shape) {
                // Points are evenly spaced from angle 0. With circle4, radius 100 and scale 1,
                // they are (100,0), (0,100), (-100,0) and (0,-100), with tiny float rounding.
                case "circle": {
                    double a = Math.PI * 2 * i / count;
                    points.add(new Point((float) Math.cos(a) * radius * scale, (float) Math.sin(a) * radius * scale));
                    break;
                }
                case "arc": {
                    // Spreads the points from 0 to pi, both ends included. arc3 gives (100,0),
                    // (0,100) and (-100,0). A single point sits at pi/2, which is (0,100), and
                    // this also avoids dividing by zero.
                    double a = count == 1 ? Math.PI / 2 : Math.PI * i / (count - 1);
                    points.add(new Point((float) Math.cos(a) * radius * scale, (float) Math.sin(a) * radius * scale));
                    break;
                }
                case "line":
                    // Centred on 0: line3 with spacing 60 gives x = -60, 0 and 60.
                    points.add(new Point((i - (count - 1) / 2f) * spacing * scale, 0));
                    break;
                default:
                    // An unknown shape returns a single centre point right away, whatever the
                    // count.
                    points.add(new Point(0, 0));
                    return points;
            }
        }
        // A count of 0, as in "circle0", returns an empty list.
        return points;
    }
}
