/*
 * Static helpers for the game, grouped in one class: scalar and angle math, 2D geometry on Point
 * and float-array polygons, string parsing and number formatting, array growth, camera-to-screen
 * mapping, and device, preference and HTTP helpers. The device and preference helpers choose
 * between Android calls and desktop fallbacks by whether ExtensionManager.context is set. The
 * polygon routines share one encoding: edges are float rows of two vertex indices, and a row whose
 * first entry is -99 counts as already visited. Server calls are meant to run as getRequestParams,
 * then toParamString, then sendRequest. After a failed request, getLastRequestError returns the
 * failure that sendRequest stored in the shared lastRequestError field.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.riextensions.ExtensionManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Utility {

    // Returns the epoch time in milliseconds of the next occurrence of the given hour and minute
    public static long scheduleTimeMillis(long hour, long minute) {
        // The target is reached by adding an hour and minute offset to the current millisecond
        // clock, so the seconds of the present moment carry over into the result.
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(11);
        int currentMinute = calendar.get(12);
        long currentTimeMillis = System.currentTimeMillis();
        long hours = hour - currentHour;
        long minutes = minute - currentMinute;
        // A negative hour difference means the target hour has already passed today, so a full day
        // is added.
        if (hours < 0) {
            hours += 24;
        }
        // This covers the same hour with a past minute. For example, with currentHour 8,
        // currentMinute 30 and a target of 8:15, hours is 0 and minutes is -15, so 24 is added and
        // the result lies 23 h 45 min ahead.
        if (minutes < 0 && hours <= 0) {
            hours += 24;
        }
        // A negative minute count is subtracted from the added hours. For example, 10 hours and
        // -15 minutes give an offset of 9 h 45 min.
        long millis = currentTimeMillis + TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes);
        System.out.println("SCHEDULE_TIME>> " + millis);
        return millis;
    }

    /**
     * Cantor pairing maps each pair of non-negative ints to a distinct int. For example, (2, 3)
     * gives 5 * 6 / 2 + 3 = 18. The arithmetic is in int, so large inputs wrap around.
     */
    public static int cantorPair(int first, int second) {
        return (first + second) * (first + second + 1) / 2 + second;
    }

    public static String[] splitString(String text, String regex) {
        return text.split(regex);
    }

    /**
     * A t outside 0..1 extrapolates past from or to instead of clamping.
     */
    public static float lerp(float from, float to, float t) {
        return from + t * (to - from);
    }

    /**
     * Adding 540 before the modulo wraps the difference into -180..180, so the blend takes the
     * short way round. For example, from 350 to 10 at t = 0.5: (10 - 350 + 540) % 360 - 180 = 20,
     * and (350 + 10 + 360) % 360 = 0.
     */
    public static float lerpAngle(float angleA, float angleB, float t) {
        return (angleA + ((angleB - angleA + 360 + 180) % 360 - 180) * t + 360) % 360;
    }

    /**
     * Pulls value toward zero by the fraction t and snaps any result smaller than 0.3 in magnitude
     * to exactly 0. For example, value 1 with t 0.8 gives 0.2, which is returned as 0.
     */
    public static float lerpWithDeadZone(float value, float t) {
        float result = lerp(value, 0.0F, t);
        return Math.abs(result) < 0.3F ? 0.0F : result;
    }

    /**
     * This is a linear scan by absolute difference. The strict comparison keeps the first index on
     * ties, and an empty array throws on values[0].
     */
    public static int nearestIndex(float[] values, float target) {
        int nearest = 0;
        float nearestDelta = Math.abs(target - values[0]);

        for (int i = 1; i < values.length; ++i) {
            float delta = Math.abs(target - values[i]);
            if (delta < nearestDelta) {
                nearestDelta = delta;
                nearest = i;
            }
        }

        return nearest;
    }

    /**
     * The scan is the same as nearestIndex, but this method returns the element rather than its
     * position.
     */
    public static float nearestValue(float[] values, float target) {
        int nearest = 0;
        float nearestDelta = Math.abs(target - values[0]);

        for (int i = 1; i < values.length; ++i) {
            float delta = Math.abs(target - values[i]);
            if (delta < nearestDelta) {
                nearestDelta = delta;
                nearest = i;
            }
        }

        return values[nearest];
    }

    /**
     * Only even positions are compared, which fits arrays of interleaved pairs such as x0, y0, x1,
     * y1. The returned index points at the first element of the winning pair.
     */
    public static int nearestPairIndex(float[] values, float target) {
        int nearest = 0;
        float nearestDelta = Math.abs(target - values[0]);

        for (int i = 2; i < values.length; i += 2) {
            float delta = Math.abs(target - values[i]);
            if (delta < nearestDelta) {
                nearestDelta = delta;
                nearest = i;
            }
        }

        return nearest;
    }

    /**
     * Float.parseFloat ignores surrounding whitespace. Any entry that does not parse throws
     * NumberFormatException.
     */
    public static float[] parseFloatArray(String[] vararg) {
        float[] array = new float[vararg.length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = Float.parseFloat(vararg[i]);
        }
        return array;
    }

    /**
     * Each entry is read as its own tuple, so rows may differ in length.
     */
    public static float[][] parseFloatTable(String[] vararg) {
        float[][] table = new float[vararg.length][];
        for (int i = 0; i < table.length; ++i) {
            table[i] = parseFloatTuple(vararg[i]);
        }
        return table;
    }

    // Parses "(1, 2, 3)" or "[1, 2, 3]"; blank entries stay 0
    public static float[] parseFloatTuple(String text) {
        // Brackets are removed wherever they appear, not only at the ends. The split is on a
        // literal comma, so an empty text yields a single blank part and the result is [0].
        String[] parts = splitToArray(text.replace("(", "").replace(")", "").replace("[", "").replace("]", ""), ",");
        float[] array = new float[parts.length];
        for (int i = 0; i < array.length; ++i) {
            if (!parts[i].trim().equalsIgnoreCase("")) {
                array[i] = Float.parseFloat(parts[i].trim());
            }
        }
        return array;
    }

    /**
     * Unlike Float.parseFloat, Integer.parseInt does not trim, so an entry with spaces around it
     * throws NumberFormatException.
     */
    public static int[] parseIntArray(String[] vararg) {
        int[] array = new int[vararg.length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = Integer.parseInt(vararg[i]);
        }
        return array;
    }

    public static int[] parseIntRange(String vararg) {
        int[] outputRange = new int[2];
        // Replacing the word max with the largest int lets a range be open-ended. For example,
        // "3-max" becomes [3, 2147483647] and "5" becomes [5, 5].
        vararg = vararg.replace("max", "2147483647");
        if (vararg.contains("-")) {
            String[] splitVar = vararg.split("-");

            outputRange[0] = Integer.parseInt(splitVar[0].trim());
            outputRange[1] = Integer.parseInt(splitVar[1].trim());
        } else {
            int fixedVar = Integer.parseInt(vararg.trim());
            outputRange[0] = fixedVar;
            outputRange[1] = fixedVar;
        }

        return outputRange;
    }

    /**
     * Returns the first row holding target in column 0 or 1, or null when there is none. Each row
     * needs at least two entries.
     */
    public static float[] findRowContaining(float[][] categories, int target) {
        for (int i = 0; i < categories.length; ++i) {
            // A first entry of -99 marks an edge the hull walks have already used, so that row is
            // skipped even though column 1 still holds an index.
            if ((categories[i][0] == target || categories[i][1] == target) && categories[i][0] != -99.0F) {
                return categories[i];
            }
        }
        return null;
    }

    /**
     * The array must be non-empty, or reading vararg[0] throws.
     */
    public static float minOfArray(float[] vararg) {
        float min = vararg[0];
        for (int i = 1; i < vararg.length; ++i) {
            min = Math.min(min, vararg[i]);
        }
        return min;
    }

    /**
     * With no arguments the start value -Float.MAX_VALUE is returned. A NaN argument fails the
     * comparison and is skipped.
     */
    public static float maxOfFloats(float... args) {
        float max = -Float.MAX_VALUE;
        for (float arg : args) {
            if (arg >= max) {
                max = arg;
            }
        }
        return max;
    }

    /**
     * With no arguments Float.MAX_VALUE is returned. Despite its name, the local variable holds
     * the running minimum.
     */
    public static float minOfFloats(float... args) {
        float max = Float.MAX_VALUE;
        for (float arg : args) {
            if (arg <= max) {
                max = arg;
            }
        }
        return max;
    }

    /**
     * With no arguments Integer.MIN_VALUE is returned.
     */
    public static int maxOfInts(int... args) {
        int max = Integer.MIN_VALUE;
        for (int arg : args) {
            if (arg >= max) {
                max = arg;
            }
        }
        return max;
    }

    public static float average(float first, float second) {
        return (first + second) / 2.0F;
    }

    /**
     * An empty array skips the loop and returns 0.
     */
    public static int nearestPointIndex(float[][] points, Point reference) {
        int nearest = 0;

        for (int i = nearest; i < points.length; ++i) {
            // Squared distances are compared, which keeps the same order as true distances without
            // a square root. The strict comparison keeps the earlier index on ties.
            if (Utility.squaredDistancePoints(reference, new Point(points[i][0], points[i][1])) < Utility.squaredDistancePoints(reference, new Point(points[nearest][0], points[nearest][1]))) {
                nearest = i;
            }
        }

        return nearest;
    }

    /**
     * This is the quintic smootherstep 6x^5 - 15x^4 + 10x^3 over the span modelX..modelY. For
     * example, a position halfway along gives x = 0.5, and 0.125 * (0.5 * (3 - 15) + 10) = 0.5.
     */
    public static float smoothStep(float modelX, float modelY, float position) {
        // Scale, and clamp x to 0..1 range
        float x = clamp(0.0f, 1.0f, (position - modelX) / (modelY - modelX));
        // Evaluate polynomial
        return x * x * x * (x * (x * 6 - 15) + 10);
    }

    /**
     * Each grow method copies the old entries to the front of a longer array, and the new tail
     * stays null or 0. The copy is shallow, so inner rows and objects are shared with source. A
     * negative extra that makes the new array shorter than source makes the copy throw.
     */
    public static int[][] growIntTable(int[][] source, int extra) {
        int[][] grown = new int[source.length + extra][];
        System.arraycopy(source, 0, grown, 0, source.length);
        return grown;
    }

    public static int[] growIntArray(int[] source, int extra) {
        int[] grown = new int[source.length + extra];
        System.arraycopy(source, 0, grown, 0, source.length);
        return grown;
    }

    public static Entity[] growEntityArray(Entity[] source, int extra) {
        Entity[] grown = new Entity[source.length + extra];
        System.arraycopy(source, 0, grown, 0, source.length);
        return grown;
    }

    public static SpriteFrame[][] growSpriteFrameTable(SpriteFrame[][] source, int extra) {
        SpriteFrame[][] grown = new SpriteFrame[source.length + extra][];
        System.arraycopy(source, 0, grown, 0, source.length);
        return grown;
    }

    public static Object[] growObjectArray(Object[] source, int extra) {
        Object[] grown = new Object[source.length + extra];
        System.arraycopy(source, 0, grown, 0, source.length);
        return grown;
    }

    /**
     * Turns backslashes into slashes and ensures one leading and one trailing slash. For example,
     * "a\\b" becomes "/a/b/", and an empty path becomes "/".
     */
    public static String normalizePath(String path) {
        path = path.replace("\\", "/");
        if (!path.endsWith("/")) {
            path = path + "/";
        }

        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        return path;
    }

    /**
     * Only the first two entries of pair are read.
     */
    public static Point midpointOfPair(Point[] pair) {
        return new Point(Utility.average(pair[0].x, pair[1].x), Utility.average(pair[0].y, pair[1].y));
    }

    /**
     * The result has unit length and points from a to b. Equal points give 0/0, so both components
     * become NaN.
     */
    public static Point unitVectorBetween(Point a, Point b) {
        Point direction = new Point();
        direction.x = b.x - a.x;
        direction.y = b.y - a.y;
        float magnitude = (float) Math.sqrt(direction.x * direction.x + direction.y * direction.y);
        direction.x /= magnitude;
        direction.y /= magnitude;
        return direction;
    }

    /**
     * Each component of the offset from (x1, y1) to (x2, y2) is divided by scale.
     */
    public static Point scaledDelta(float x1, float y1, float x2, float y2, float scale) {
        Point delta = new Point();
        delta.x = (x2 - x1) / scale;
        delta.y = (y2 - y1) / scale;
        return delta;
    }

    public static Point[] horizontalPoints(float y, float startX, int count, float length) {
        Point[] points = new Point[count];
        // The first point lies one spacing after startX and the last at startX + length. For
        // example, count 4 with length 100 puts points at startX + 25, 50, 75 and 100.
        float spacing = length / count;

        for (int i = 0; i < count; ++i) {
            points[i] = new Point(startX + (1 + i) * spacing, y);
        }

        return points;
    }

    /**
     * Returns a random point within the camera bounds, with x taken from getLeft through getMaxX.
     * Every bound is cast to int before the draw, which drops fractions.
     */
    public static Point cameraOrigin() {
        // The y range is taken from getTop through getBottom.
        int x = PlatformService.randomIntRange((int) CameraController.getLeft(), (int) CameraController.getMaxX());
        int y = PlatformService.randomIntRange((int) CameraController.getTop(), (int) CameraController.getBottom());
        return new Point(x, y);
    }

    public static boolean equalsIgnoreCaseStrings(String first, String second) {
        // Upper-casing uses the default locale, so the result can vary with the device language.
        return first.toUpperCase().equals(second.toUpperCase());
    }

    public static boolean containsIgnoreCase(String text, String part) {
        return text.toUpperCase().contains(part.toUpperCase());
    }

    /**
     * This uses the same formula as lerp, with the factors in a different order.
     */
    public static float interpolate(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /**
     * The sign of the cross product of pq and qr picks the result. For example, p (0,0), q (1,0)
     * and r (1,1) give 0 * 0 - 1 * 1 = -1, so the method returns 2.
     */
    public static int orientation(Point p, Point q, Point r) {
        float val = (q.y - p.y) * (r.x - q.x) -
                (q.x - p.x) * (r.y - q.y);

        if (val == 0) return 0;  // colinear

        return (val > 0) ? 1 : 2; // clock or counterclock wise
    }

    //check if the 3rd point(reference) is actually on the given segment using its co ordinates
    //the point is expected to be already verified to be colinear to p and q.
    public static boolean pointOnSegment(Point p, Point q, Point x) {
        // The test is an inclusive bounding-box check, so segment endpoints count as on the
        // segment.
        return (x.x <= Math.max(p.x, q.x) && x.x >= Math.min(p.x, q.x) &&
                x.y <= Math.max(p.y, q.y) && x.y >= Math.min(p.y, q.y));
    }

    /**
     * Walks a chain of edges, given as rows of two point indices, from one of its ends and returns
     * the visited points in walk order.
     */
    public static float[][] convexHull(float[][] points, float[][] polygon) {
        float[][] hull = new float[points.length][2];
        float[][] edges = new float[polygon.length][2];
        // The copy is shallow, so rows stay shared with the caller's array. The -99 marks written
        // below therefore also land in the caller's edge rows.
        System.arraycopy(polygon, 0, edges, 0, polygon.length);
        polygon = edges;

        int[] extremePointIndexes = findEndpointIndices(polygon);

        // Of the two chain ends, the walk starts at the one with the smaller x.
        int startIndex = extremePointIndexes[1];
        if (points[extremePointIndexes[0]][0] < points[startIndex][0]) {
            startIndex = extremePointIndexes[0];
        }

        int currentIndex = startIndex;
        // Each pass takes an unused edge touching the current point and moves to its other end.
        // The walk stops early once no unused edge touches the point.
        for (int i = 0; i < points.length; i++) {
            hull[i] = points[currentIndex];

            // Find an unvisited edge connected to current point
            int nextIndex = -1;
            float[] nextEdge = findRowContaining(polygon, currentIndex);
            if (nextEdge == null)
                break;
            if (nextEdge[0] == currentIndex)
                nextIndex = (int) nextEdge[1];
            else
                nextIndex = (int) nextEdge[0];

            // Remove this edge from the list
            nextEdge[0] = -99;

            // Lastly, set the current index to be the node on the other side
            currentIndex = nextIndex;
        }

        // Filled rows refer to the caller's point rows. Rows left after an early stop stay as
        // fresh [0, 0] arrays.
        return hull;
    }

    /**
     * Performs the same edge walk as convexHull but also records each visited point index. The
     * points are returned under "verts" and their indices under "indices".
     */
    public static DictionaryKeyValue convexHullWithIndices(float[][] points, float[][] polygon) {
        float[][] hull = new float[points.length][2];
        int[] verticesIndice = new int[points.length];
        float[][] edges = new float[polygon.length][2];
        System.arraycopy(polygon, 0, edges, 0, polygon.length);
        polygon = edges;

        int[] extremePointIndexes = findEndpointIndices(polygon);

        int startIndex = extremePointIndexes[1];
        if (points[extremePointIndexes[0]][0] < points[startIndex][0]) {
            startIndex = extremePointIndexes[0];
        }

        int currentIndex = startIndex;
        for (int i = 0; i < points.length; i++) {
            hull[i] = points[currentIndex];
            verticesIndice[i] = currentIndex;
            // Find an unvisited edge connected to current point
            int nextIndex = -1;
            float[] nextEdge = findRowContaining(polygon, currentIndex);
            if (nextEdge == null)
                break;
            if (nextEdge[0] == currentIndex)
                nextIndex = (int) nextEdge[1];
            else
                nextIndex = (int) nextEdge[0];

            // Remove this edge from the list
            nextEdge[0] = -99;

            // Lastly, set the current index to be the node on the other side
            currentIndex = nextIndex;
        }

        DictionaryKeyValue dictionary = new DictionaryKeyValue();
        dictionary.put("verts", hull);
        dictionary.put("indices", verticesIndice);

        return dictionary;
    }

    /**
     * The input is in degrees. The result is narrowed from double to float.
     */
    public static float cosDegrees(float angleDegrees) {
        return (float) Math.cos(Math.toRadians(angleDegrees));
    }

    public static float sinDegrees(float angleDegrees) {
        return (float) Math.sin(Math.toRadians(angleDegrees));
    }

    public static float distance(Point a, Point b) {
        return distanceBetweenCoords(a.x, a.y, b.x, b.y);
    }

    public static float distanceBetweenCoords(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Because atan2Degrees takes x first, the result is the negated angle of b seen from a. For
     * example, b directly one unit along +y from a gives -90.
     */
    public static double angleBetweenPoints(Point a, Point b) {
        return -atan2Degrees(b.x - a.x, b.y - a.y);
    }

    public static double angleFromDeltas(float dx, float dy, float dx2, float dy2) {
        return -atan2Degrees(dx2 - dx, dy2 - dy);
    }

    /**
     * The parameters are named x then y, and Math.atan2 receives them as (y, x). The result lies
     * in -180..180 degrees.
     */
    public static float atan2Degrees(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    public static float atanDegrees(float value) {
        return (float) Math.toDegrees(Math.atan(value));
    }

    /**
     * Zero and NaN both give 1, which makes this differ from signOf.
     */
    public static int signNonZero(float angle) {
        if (angle < 0.0f) {
            return -1;
        }
        return 1;
    }

    /**
     * Zero gives 0. NaN fails both comparisons and also gives 0.
     */
    public static int signOf(float angle) {
        if (angle < 0.0f) {
            return -1;
        }
        if (angle > 0.0f) {
            return 1;
        }
        return 0;
    }

    /**
     * Together with rotateY this turns (x, y) about (cX, cY). For example, (1, 0) about the origin
     * by 90 degrees gives x close to 0 and y = -1.
     */
    public static float rotateX(float cX, float cY, float x, float y, float angleDegrees) {
        return cX + (x - cX) * cosDegrees(angleDegrees) + (y - cY) * sinDegrees(angleDegrees);
    }

    public static float rotateY(float cX, float cY, float x, float y, float angleDegrees) {
        return cY - (x - cX) * sinDegrees(angleDegrees) + (y - cY) * cosDegrees(angleDegrees);

    }

    // Rotates every point around center and writes the results into the matching points of out
    public static void rotatePoints(Point center, Point[] points, float angleDegrees, Point[] out) {
        // The rotated unit axes are computed once, so that turning each point costs only
        // multiplications and additions.
        float xAxisX = rotateX(0.0F, 0.0F, 1.0F, 0.0F, angleDegrees);
        float xAxisY = rotateY(0.0F, 0.0F, 1.0F, 0.0F, angleDegrees);
        float yAxisX = rotateX(0.0F, 0.0F, 0.0F, 1.0F, angleDegrees);
        float yAxisY = rotateY(0.0F, 0.0F, 0.0F, 1.0F, angleDegrees);
        for (int i = 0; i < points.length; i++) {
            Point source = points[i];
            float centerX = center.x;
            float dx = source.x - centerX;
            float centerY = center.y;
            float dy = source.y - centerY;
            // out must hold non-null Points, at least as many as points. dx and dy are read before
            // target is written, so points and out may be the same array.
            Point target = out[i];
            target.x = dx * xAxisX + dy * yAxisX + centerX;
            target.y = dx * xAxisY + dy * yAxisY + centerY;
        }
    }

    public static void rotatePointsAroundOrigin(Point[] points, float angleDegrees, Point[] out) {
        rotatePoints(Point.ORIGIN, points, angleDegrees, out);
    }

    /**
     * The scale is applied to the offset from the center before the rotation. With scale 1 on both
     * axes this matches rotateX and rotateY.
     */
    public static float scaledRotateX(float cX, float cY, float x, float y, float angleDegrees, float scaleX, float scaleY) {
        return cX + (x - cX) * scaleX * cosDegrees(angleDegrees) + (y - cY) * scaleY * sinDegrees(angleDegrees);
    }

    public static float scaledRotateY(float cX, float cY, float x, float y, float angleDegrees, float scaleX, float scaleY) {
        return cY - (x - cX) * scaleX * sinDegrees(angleDegrees) + (y - cY) * scaleY * cosDegrees(angleDegrees);
    }

    /**
     * Note the argument order min, max, value. If min exceeds max, values below min return min and
     * all other values return max.
     */
    public static float clamp(float min, float max, float value) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Puts the camera's world center at the middle of the virtual screen, with offsets multiplied
     * by the camera scale. For example, at scale 2, a world x 10 units right of the camera center
     * maps to virtualWidth / 2 + 20.
     */
    public static float worldToScreenX(float worldX) {
        float cameraWorldCenterX = CameraController.getLeft() + CameraController.getWidth() / 2.0F;
        // The offset uses GameManager.virtualWidth halved as the x term, and Y uses
        // GameManager.virtualHeight; these are int fields, so the halving is integer division.
        float screenX = (worldX - cameraWorldCenterX) * GameManager.camera.getScale() + GameManager.virtualWidth / 2;
        return screenX;
    }

    public static float worldToScreenY(float worldY) {
        float cameraWorldCenterY = CameraController.getTop() + CameraController.getHeight() / 2.0F;
        float screenY = (worldY - cameraWorldCenterY) * GameManager.camera.getScale() + GameManager.virtualHeight / 2;
        return screenY;
    }

    /**
     * With angle 0, scaledRotateX reduces to cX + (worldX - cX) / scale, since sin 0 is 0. This
     * maps through the inverse of the camera scale and then adds the map's camera offset.
     */
    public static float mapToScreenX(float worldX) {
        return PolygonMap.getInstance().cameraOffset.x + Utility.scaledRotateX(GameManager.virtualWidth / 2, GameManager.virtualHeight / 2, worldX, 0, 0, 1 / GameManager.camera.getScale(), 1 / GameManager.camera.getScale());
    }

    /**
     * With angle 0 this reduces to cY + (worldY - cY) / scale, plus the map's camera offset in y.
     */
    public static float mapToScreenY(float worldY) {
        return PolygonMap.getInstance().cameraOffset.y + Utility.scaledRotateY(GameManager.virtualWidth / 2, GameManager.virtualHeight / 2, 0, worldY, 0, 1 / GameManager.camera.getScale(), 1 / GameManager.camera.getScale());
    }

    public static float toRadians(float degrees) {
        return (float) ((double) degrees * Math.PI / 180.0);
    }

    /**
     * The blend methods take a sine and cosine already computed by the caller, so one angle can be
     * reused across many points. The Alt variants use the same formulas as their counterparts.
     */
    public static float blendX(float cX, float cY, float x, float y, float sin, float cos) {
        return cX + (x - cX) * cos + (y - cY) * sin;
    }

    public static float blendXScaled(float cX, float cY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return cX + (x - cX) * scaleX * cos + (y - cY) * scaleY * sin;
    }

    public static float blendXScaledAlt(float cX, float cY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return cX + (x - cX) * scaleX * cos + (y - cY) * scaleY * sin;
    }

    public static float blendY(float cX, float cY, float x, float y, float sin, float cos) {
        return cY - (x - cX) * sin + (y - cY) * cos;
    }

    public static float blendYScaled(float cX, float cY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return cY - (x - cX) * scaleX * sin + (y - cY) * scaleY * cos;
    }

    public static float blendYScaledAlt(float cX, float cY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        return cY - (x - cX) * scaleX * sin + (y - cY) * scaleY * cos;
    }

    /**
     * Puts the larger value first, so both orders give the same key. For example, (2, 3) and (3,
     * 2) both become cantorPair(3, 2) = 17.
     */
    public static int unorderedPair(int first, int second) {
        return cantorPair(first > second ? first : second, first > second ? second : first);
    }

    /**
     * Only lines that split into exactly two parts are kept, so "a=b=c" is dropped. toDictionary
     * instead splits such a line at its first separator.
     */
    public static DictionaryKeyValue parseKeyValuePairs(String[] lines, String separator) {
        DictionaryKeyValue pairs = new DictionaryKeyValue();

        for (int i = 0; i < lines.length; ++i) {
            String[] parts = splitToArray(lines[i], separator);
            if (parts.length == 2) {
                pairs.put(parts[0].trim(), parts[1].trim());
            }
        }

        return pairs;
    }

    /**
     * The pieces come from a regex split and each maps to 1, so the result acts as a set of the
     * pieces.
     */
    public static DictionaryKeyValue splitToKeySet(String text, String regex) {
        String[] temp = text.split(regex);

        DictionaryKeyValue keys = new DictionaryKeyValue<>();
        for (int i = 0; i < temp.length; ++i) {
            keys.put(temp[i], 1);
        }

        return keys;
    }

    /**
     * Splits on a literal separator, not a regex. A null text becomes "", and trailing empty parts
     * are kept, so "a,,b," yields a, "", b, "".
     */
    public static String[] splitToArray(String text, String separator) {
        ArrayList parts = new ArrayList();
        if (text == null) {
            text = "";
        }

        int index;
        while ((index = text.indexOf(separator)) != -1) {
            parts.add(text.substring(0, index));
            text = text.substring(index + separator.length());
        }

        parts.add(text);
        String[] result = new String[parts.size()];

        for (int i = 0; i < parts.size(); ++i) {
            result[i] = (String) parts.get(i);
        }

        return result;
    }

    /**
     * Steps n toward target by by and clamps, so n never passes the target. For example, n 5,
     * target 6 and by 3 step to 8, which is clamped back to 6.
     */
    public static float moveTowards(float n, float target, float by) {
        int mode = 0;
        if (n != target) {
            if (target < n) {
                mode = -1;
            } else {
                mode = 1;
            }

            n += by * mode;
            if (mode == 1 && n >= target) {
                n = target;
            } else if (mode == -1 && n <= target) {
                n = target;
            }
        }

        return n;
    }

    /**
     * Integer division truncates the shortened forms. For example, 15999 becomes "15K" and
     * 1,500,000 becomes "1M". Values under 10000, negative ones included, are printed in full.
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return count + "";
        }
        if (count < 1000000) {
            return count / 1000 + "K";
        }
        return count < 1000000000 ? count / 1000000 + "M" : count / 1000000000 + "B";
    }

    /**
     * Float concatenation keeps a fraction, so 15000 gives "15.0K" and 9999 gives "9999.0". Text
     * that is not a number throws NumberFormatException.
     */
    public static String formatCountString(String text) {
        float value = Float.parseFloat(text);
        if (value < 10000.0F) {
            return value + "";
        }
        if (value < 1000000.0F) {
            return value / 1000.0F + "K";
        }
        return value < 1.0E9F ? value / 1000000.0F + "M" : value / 1.0E9F + "B";
    }

    public static String formatCountTrimmed(String text) {
        String formatted = formatCountString(text);
        if (formatted.contains(".0")) {
            // Drop only a ".0" that is not followed by further digits
            formatted = formatted.replaceAll("\\.0(?!\\d)", "");
        }

        return formatted;
    }

    public static void copyDictionary(DictionaryKeyValue src, DictionaryKeyValue dest) {

        // Keys and values are paired by their position in the two arrays. Both must be Strings, or
        // the casts throw ClassCastException.
        Object[] keys = src.keys();
        Object[] values = src.values();

        int vararg = keys.length;

        for (int i = 0; i < vararg; i++) {

            dest.put((String) keys[i], (String) values[i]);
        }

    }

    /**
     * Solves the two segments in parametric form and returns the crossing point, or null. For
     * example, (0,0)-(2,2) against (0,2)-(2,0) gives a denominator of -8 and t = u = 0.5, which
     * yields (1, 1).
     */
    public static Point segmentIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float dy2 = y4 - y3;
        float dx1 = x2 - x1;
        float dx2 = x4 - x3;
        float dy1 = y2 - y1;
        double denominator = dy2 * dx1 - dx2 * dy1;
        // Parallel segments
        if (denominator == 0.0) {
            return null;
        }
        float startDy = y1 - y3;
        float startDx = x1 - x3;
        // t is the position along the first segment and u along the second. Requiring both to lie
        // in 0..1 keeps the hit on both segments, endpoints included.
        double t = (dx2 * startDy - dy2 * startDx) / denominator;
        double u = (startDy * dx1 - startDx * dy1) / denominator;
        if (t >= 0.0 && t <= 1.0 && u >= 0.0 && u <= 1.0) {
            return new Point((float) (x1 + dx1 * t), (float) (y1 + t * dy1));
        }
        return null;
    }

    public static Point segmentIntersectionPoints(Point p1, Point q1, Point p2, Point q2) {
        return segmentIntersection(p1.x, p1.y, q1.x, q1.y, p2.x, p2.y, q2.x, q2.y);
    }

    // Returns -1 or 1 depending on the turning direction of the vertices, 0 if undetermined
    public static int windingOrder(float[][] vertices) {
        int count = vertices.length;
        if (count < 3) {
            return 0;
        }
        int turn = 0;
        // Each vertex votes by the sign of the cross product of its incoming and outgoing edges,
        // and the majority decides the result. For example, the square (0,0), (1,0), (1,1), (0,1)
        // gives four positive votes, so turn is 4 and the method returns -1.
        for (int i = 0; i < count; i++) {
            float[] current = vertices[i];
            float[] next = vertices[(i + 1) % count];
            float[] afterNext = vertices[(i + 2) % count];
            double cross = (double) ((next[0] - current[0]) * (afterNext[1] - next[1])) - (next[1] - current[1]) * (afterNext[0] - next[0]);
            if (cross < 0.0) {
                turn--;
            } else if (cross > 0.0) {
                turn++;
            }
        }
        if (turn > 0) {
            return -1;
        }
        if (turn < 0) {
            return 1;
        }
        return 0;
    }

    public static boolean overlaps(Entity entity, Rect rect) {
        // The inequalities are strict, so boxes that only touch along an edge do not overlap.
        return entity.left < rect.right && entity.right > rect.left && entity.top < rect.bottom && entity.bottom > rect.top;
    }

    public static boolean containsPoint(Entity entity, float x, float y) {
        // Points exactly on the entity's border count as outside.
        return entity.left < x && entity.right > x && entity.top < y && entity.bottom > y;
    }

    // Even-odd test of the point against the polygon shifted by the given offset
    public static boolean isPointInPolygon(float x, float y, Point[] points, float offsetX, float offsetY) {
        int count = points.length;
        boolean inside = false;
        int previous = count - 1;
        for (int i = 0; i < count; i++) {
            Point current = points[i];
            float currentY = current.y + offsetY;
            Point previousPoint = points[previous];
            float previousY = previousPoint.y + offsetY;
            float currentX = current.x + offsetX;
            float previousX = previousPoint.x + offsetX;
            // The half-open test on y counts a vertex lying on the ray only once. Because it
            // requires previousY and currentY to differ, the division never runs for a horizontal
            // edge.
            if ((currentY <= y && y < previousY || previousY <= y && y < currentY) && x < (previousX - currentX) * (y - currentY) / (previousY - currentY) + currentX) {
                inside = !inside;
            }
            previous = i;
        }
        return inside;
    }

    /**
     * Counts the polygon edges, shifted by the polygon position, whose x-span strictly straddles
     * the vertical line at sample. An edge ending exactly on the line is not counted.
     */
    public static int countCrossingsVertical(CollisionPoly poly, float sample) {
        int crossings = 0;

        for (int i = 0; i < poly.points.length; i++) {
            Point p1 = poly.points[i];
            Point p2 = poly.points[(i + 1) % poly.points.length];

            boolean straddles = ((p1.x + poly.position[0]) < sample && (p2.x + poly.position[0]) > sample) || ((p1.x + poly.position[0]) > sample && (p2.x + poly.position[0]) < sample);
            if (straddles) {
                crossings++;
            }
        }

        return crossings;
    }

    /**
     * This is the horizontal counterpart: it counts edges whose y-span, shifted by position[1],
     * strictly straddles the line at sample.
     */
    public static int countCrossingsHorizontal(CollisionPoly poly, float sample) {
        int crossings = 0;

        for (int i = 0; i < poly.points.length; i++) {
            Point p1 = poly.points[i];
            Point p2 = poly.points[(i + 1) % poly.points.length];

            boolean straddles = ((p1.y + poly.position[1]) < sample && (p2.y + poly.position[1]) > sample) || ((p1.y + poly.position[1]) > sample && (p2.y + poly.position[1]) < sample);
            if (straddles) {
                crossings++;
            }
        }

        return crossings;
    }

    /**
     * Casts nrOfSamples + 1 evenly spaced vertical and horizontal lines across the polygon bounds,
     * both edges included. It returns false as soon as any line crosses more than four edges.
     */
    public static boolean isPolyInsideSampled(CollisionPoly poly, int nrOfSamples) {
        float deltaX = poly.right - poly.left;
        float deltaY = poly.bottom - poly.top;
        deltaX /= nrOfSamples;
        deltaY /= nrOfSamples;
        for (int i = 0; i <= nrOfSamples; i++) {
            if (countCrossingsVertical(poly, poly.left + deltaX * i) > 4 || countCrossingsHorizontal(poly, poly.top + deltaY * i) > 4) {
                return false;
            }
        }

        return true;
    }

    /**
     * Finds the ends of a polygon embedded within a float array.
     *
     * @param polygon Array of edges
     * @return Indexes of the points which are part of only one edge
     */
    public static int[] findEndpointIndices(float[][] polygon) {
        int[] indices = new int[2];
        int currentIndex = 0;

        // An open chain of n edges has n + 1 vertices, so indices 0 through polygon.length are
        // tested. For example, edges {0,1}, {1,2} and {2,3} give [0, 3]. A closed loop has no end,
        // so both slots stay 0.
        for (int i = 0; i <= polygon.length; i++) {
            int contained = 0;

            // Loop through, scanning for indexes which exist more than once
            for (int j = 0; j < polygon.length; j++) {
                if (polygon[j][0] == i
                        || polygon[j][1] == i) {
                    contained++;

                    // If a duplicate is found, break to speed up the loop
                    if (contained > 1) {
                        break;
                    }
                }
            }

            // If the point is only part of one edge, it is an end point
            if (contained == 1) {
                indices[currentIndex++] = i;

                if (currentIndex == 2) {
                    return indices;
                }
            }
        }

        return indices;
    }

    /**
     * This gives the same result as unitVectorBetween but takes raw coordinates. Equal points also
     * give NaN components here.
     */
    public static Point unitDirection(float x1, float y1, float x2, float y2) {
        Point point = new Point();
        point.x = x2 - x1;
        point.y = y2 - y1;
        float magnitude = (float) Math.sqrt((point.x * point.x) + (point.y * point.y));
        point.x /= magnitude;
        point.y /= magnitude;
        return point;
    }

    public static float squaredDistancePoints(Point a, Point b) {
        return squaredDistance(a.x, a.y, b.x, b.y);
    }

    /**
     * The square root is skipped, which suits comparisons since squared distances keep the same
     * order.
     */
    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        return ((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2));
    }

    /**
     * Touching at an endpoint or overlapping along a line counts as intersecting, unlike
     * segmentIntersection.
     */
    public static boolean segmentsIntersect(Point p1, Point q1,
                                            Point p2, Point q2) {
        // Find the four orientations needed for general and
        // special cases
        int o1 = orientation(p1, q1, p2);
        int o2 = orientation(p1, q1, q2);
        int o3 = orientation(p2, q2, p1);
        int o4 = orientation(p2, q2, q1);

        // General case
        if (o1 != o2 && o3 != o4)
            return true;

        // Special Cases
        // p1, q1 and p2 are colinear and p2 lies on segment p1q1
        if (o1 == 0 && pointOnSegment(p1, q1, p2)) return true;

        // p1, q1 and q2 are colinear and q2 lies on segment p1q1
        if (o2 == 0 && pointOnSegment(p1, q1, q2)) return true;

        // p2, q2 and p1 are colinear and p1 lies on segment p2q2
        if (o3 == 0 && pointOnSegment(p2, q2, p1)) return true;

        // p2, q2 and q1 are colinear and q1 lies on segment p2q2
        return o4 == 0 && pointOnSegment(p2, q2, q1);
    }

    public static float addAngles(float angle1, float angle2) {
        // For sums of -360 or more, the result lands in 0..360. For example, 350 and 20 give 730 %
        // 360 = 10.
        return (((angle1 + angle2) + 360.0F) % 360.0F);
    }

    public static float angleDifference(float angle1, float angle2) {
        // Calculate the difference
        float angleDifference = angle2 - angle1;

        // Normalize the angle difference to range
        angleDifference = (angleDifference % 360.0F + 540.0F) % 360.0F - 180.0F;

        return angleDifference;
    }

    public static float angleDistance(float angles1, float angles2) {
        // Returns the unsigned shorter arc. For example, 10 and 350 give 340, which is reported as
        // 20.
        float direct = Math.abs(angles2 - angles1) % 360.0F;
        return direct > 180 ? 360 - direct : direct;
    }

    public static float zeroFloatOfArrays(float[] values, int offset, short[] indices, int count) {
        return 0;
    }

    public static float roundToDecimals(float f, int places) {
        // The multiplier is 10 raised to places, and it is at least 10 even when places is 0 or
        // less.
        int multiplier = 10;
        for (int i = 1; i < places; i++) {
            multiplier *= 10;
        }

        f *= multiplier;
        int roundedInt = (int) f;
        float extra = f - roundedInt;
        roundedInt = (int) f;
        // The value is truncated toward zero and then rounded up when the dropped fraction is at
        // least 0.5. For example, 1.2345 with 2 places gives 123.45, so 1.23. For a negative value
        // the dropped fraction is negative and never triggers rounding, so -1.235 with 2 places
        // gives -1.23.
        if (extra >= 0.5f) {
            roundedInt++;
        }

        return roundedInt / ((float) multiplier);
    }

    public static float normalizeAngle(float angle) {
        // Take the angle degrees, if it is greater than 360 then deduct multiple of 360
        // Eg. input : 422 -> 62
        // Eg. input : 360 -> 0
        if (angle >= 360f) {
            int multiple = (int) (angle / 360); // quotient of angle / 360
            angle -= 360 * multiple;
        }

        // Take the angle degrees, if it is less than 0 then add a multiple of 360 so that it is not negative
        // Eg. input : -782 -> 298
        // Eg. input : -360 -> 0
        if (angle < 0f) {
            // When -angle is an exact multiple of 360, adding one more turn lands on 360, which is
            // then folded back to 0. For example, -360 gives a multiple of 2 and -360 + 720 = 360.
            int multiple = (int) ((-angle) / 360 + 1); // quotient of angle / 360
            angle += 360 * multiple;
            if (angle == 360)
                angle = 0f;
        }

        return (angle);
    }

    /**
     * Each line is split at the first separator into key and value (both trimmed); lines without
     * the separator are skipped.
     */
    public static DictionaryKeyValue toDictionary(String[] lines, String separator) {
        DictionaryKeyValue dictionary = new DictionaryKeyValue();
        // A null array gives an empty dictionary rather than throwing.
        if (lines == null) return dictionary;
        for (int i = 0; i < lines.length; i++) {
            int at = lines[i].indexOf(separator);
            if (at < 0) continue;
            dictionary.put(lines[i].substring(0, at).trim(), lines[i].substring(at + separator.length()).trim());
        }
        return dictionary;
    }

    /**
     * The nearest of values to target, or target itself when there are none.
     */
    public static float valueOrDefault(float[] values, float target) {
        // This guard keeps nearestValue from reading values[0] of an empty array.
        if (values == null || values.length == 0) return target;
        return nearestValue(values, target);
    }

    /**
     * Parses "type>value,type>value" into button actions acting for source (may be null).
     */
    public static ButtonAction[] parseButtonActions(String text, GUIButtonAbstract source) {
        if (text == null || text.trim().equals("")) return new ButtonAction[0];
        // For example, "open>shop,close" yields two actions, ("open", "shop") and ("close", ""),
        // because a part without ">" gets an empty value.
        String[] parts = splitToArray(text.trim(), ",");
        ButtonAction[] actions = new ButtonAction[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String[] typeAndValue = splitToArray(parts[i].trim(), ">");
            actions[i] = ButtonAction.create(typeAndValue[0].trim(), typeAndValue.length > 1 ? typeAndValue[1].trim() : "", source);
        }
        return actions;
    }

    /**
     * Shows the bitmap in the slot, as a region attachment of the bitmap's size.
     */
    public static void setSlotBitmap(Slot slot, Bitmap bitmap) {
        // Nothing happens when any of the three is missing.
        if (slot == null || bitmap == null || bitmap.sprite == null) return;
        // The attachment is named after the bitmap path, with "bitmap" as the fallback name.
        RegionAttachment attachment = new RegionAttachment(bitmap.path == null ? "bitmap" : bitmap.path);
        attachment.setRegion(bitmap.sprite);
        attachment.setWidth(bitmap.getWidth());
        attachment.setHeight(bitmap.getHeight());
        // Spine recomputes the attachment's vertex offsets here, so the new width and height take
        // effect when it is drawn.
        attachment.updateOffset();
        slot.setAttachment(attachment);
    }

    public static void logException(String tag, Exception e) {
        Debug.logException(tag, e);
    }

    /**
     * The number in a store price text such as "$1.99" or "1,99 EUR" (0 when there is none).
     */
    public static double parsePrice(String price) {
        if (price == null) return 0;
        // Everything except digits, dots and commas is dropped, and commas become dots. Then only
        // the last dot is kept as the decimal point. For example, "1,234.56" becomes "1.234.56"
        // and then "1234.56", while "1,99 EUR" becomes "1.99".
        String digits = price.replaceAll("[^0-9.,]", "").replace(',', '.');
        int lastDot = digits.lastIndexOf('.');
        if (lastDot >= 0) digits = digits.substring(0, lastDot).replace(".", "") + digits.substring(lastDot);
        try {
            return digits.equals("") ? 0 : Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- device, threads and preferences. On Android these use ExtensionManager.context; on the
    // desktop, where there is none, they fall back to plain Java behaviour. ----

    public static final String DEFAULT_PREFERENCES = "_ri_preferences_";
    /**
     * This holds the failure from the latest failed sendRequest as "code" and "message". A
     * successful request does not reset it.
     */
    public static DictionaryKeyValue lastRequestError = new DictionaryKeyValue();

    public static android.content.Context getContext() {
        // On the desktop the context is null, so this method returns null.
        return (android.content.Context) ExtensionManager.context;
    }

    public static boolean isAndroid() {
        return ExtensionManager.context != null;
    }

    public static boolean isMainThread() {
        // Android compares loopers with the main one. The desktop compares thread ids with the one
        // GameGDX stored for its main thread.
        if (isAndroid()) return android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
        return Thread.currentThread().getId() == GameGDX.mainThreadId;
    }

    public static void runOnUiThread(Runnable runnable) {
        // Without an activity the runnable runs at once, on the calling thread.
        if (ExtensionManager.activity != null)
            ((android.app.Activity) ExtensionManager.activity).runOnUiThread(runnable);
        else
            runnable.run();
    }

    public static void runInBackground(Runnable runnable) {
        // Each call starts a new thread, and nothing here joins or tracks it.
        new Thread(runnable).start();
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    public static String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }

    public static android.content.SharedPreferences getSharedPreferences(String name) {
        // The desktop returns a StoragePreferences built for the given name.
        if (!isAndroid()) return new StoragePreferences(name);
        return getContext().getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
    }

    public static android.content.SharedPreferences getSharedPreferences() {
        return getSharedPreferences(DEFAULT_PREFERENCES);
    }

    public static String getPreference(String key, String defaultValue) {
        if (!isAndroid()) return Storage.getValue(key, defaultValue);
        return getSharedPreferences().getString(key, defaultValue);
    }

    public static String getPreference(String fileName, String key, String defaultValue) {
        // The desktop has one flat store, so the file name becomes a key prefix. For example, file
        // "settings" and key "sound" are stored as "settings.sound".
        if (!isAndroid()) return Storage.getValue(fileName + "." + key, defaultValue);
        return getSharedPreferences(fileName).getString(key, defaultValue);
    }

    public static void savePreference(String key, String value) {
        if (!isAndroid()) {
            Storage.setValue(key, value);
            return;
        }
        // apply writes to disk asynchronously. The new value is visible to later reads at once.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public static void savePreference(String fileName, String key, String value) {
        if (!isAndroid()) {
            Storage.setValue(fileName + "." + key, value);
            return;
        }
        getSharedPreferences(fileName).edit().putString(key, value).apply();
    }

    public static void removePreference(String key) {
        if (!isAndroid()) {
            Storage.remove(key);
            return;
        }
        getSharedPreferences().edit().remove(key).apply();
    }

    public static void removePreference(String fileName, String key) {
        if (!isAndroid()) {
            Storage.remove(fileName + "." + key);
            return;
        }
        getSharedPreferences(fileName).edit().remove(key).apply();
    }

    public static void clearSharedPreferences(String fileName) {
        // Neither clearing nor deleting has a desktop branch, so both do nothing there.
        if (isAndroid()) getSharedPreferences(fileName).edit().clear().apply();
    }

    public static void deleteSharedPreferences(String fileName) {
        if (isAndroid()) getContext().deleteSharedPreferences(fileName);
    }

    public static boolean isNetworkAvailable() {
        // The desktop defers to the platform's own connection check.
        if (!isAndroid()) return GameGDX.instance.platform.isConnected();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        // The desktop always reports Wi-Fi as connected.
        if (!isAndroid()) return true;
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
    }

    public static void openUrl(String url) {
        if (isAndroid()) {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
            // Android requires this flag when an activity is started from a context that may not
            // be an activity.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else if (Gdx.net != null) {
            Gdx.net.openURI(url);
        }
    }

    /**
     * The call blocks on the network with 10-second connect and read timeouts, so it belongs off
     * the main thread, where Android throws for network access. It returns null after any
     * exception.
     */
    public static android.graphics.Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Debug.logException("Utility.downloadBitmap", e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public static String getPackageName() {
        if (isAndroid()) return getContext().getPackageName();
        // Outside Android this returns the app name from GameGDX, or "" before GameGDX is set up.
        return GameGDX.instance == null ? "" : GameGDX.instance.getAppName();
    }

    public static String getAppVersionName() {
        if (isAndroid()) {
            try {
                return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (Exception e) {
                Debug.logException("Utility.getAppVersionName", e);
            }
        }
        // Outside Android, or when the package lookup throws, the version code stands in for the
        // version name.
        return "" + ExtensionManager.versionCode;
    }

    /**
     * getPlayerId and getInstallationId both return the same ExtensionManager.uniqueId.
     */
    public static String getPlayerId() {
        return ExtensionManager.uniqueId;
    }

    public static String getInstallationId() {
        return ExtensionManager.uniqueId;
    }

    public static String getDeviceModel() {
        if (isAndroid()) return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        return System.getProperty("os.name");
    }

    /**
     * "tv", "wearos", "android" or "desktop".
     */
    public static String getPlatform() {
        // The TV flag is checked before the watch feature, so a device that has both reports "tv".
        if (!isAndroid()) return "desktop";
        if (ExtensionManager.isTV) return "tv";
        if (getContext().getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_WATCH)) return "wearos";
        return "android";
    }

    public static int getScreenWidth() {
        return Gdx.graphics.getWidth();
    }

    public static int getScreenHeight() {
        return Gdx.graphics.getHeight();
    }

    /**
     * The privacy settings entry exists only on Android.
     */
    public static boolean isPrivacySettingRequired() {
        return isAndroid();
    }

    // ---- server requests ----

    /**
     * The parameters every request to the game's services carries; with deviceInfo also the
     * device model, platform and screen size.
     */
    public static DictionaryKeyValue getRequestParams(boolean deviceInfo) {
        // The base parameters go with every request. The uniqueId, versionCode and sessionNumber
        // values are turned into strings by concatenation.
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("uniqueId", "" + ExtensionManager.uniqueId);
        params.put("packageName", getPackageName());
        params.put("versionCode", "" + ExtensionManager.versionCode);
        params.put("sessionNumber", "" + ExtensionManager.sessionNumber);
        params.put("dayCount", ExtensionManager.dayCount);
        if (deviceInfo) {
            params.put("platform", getPlatform());
            params.put("deviceModel", getDeviceModel());
            // Screen size is added only once the libGDX graphics backend exists.
            if (Gdx.graphics != null) {
                params.put("screenWidth", "" + Gdx.graphics.getWidth());
                params.put("screenHeight", "" + Gdx.graphics.getHeight());
            }
        }
        return params;
    }

    public static DictionaryKeyValue getRequestParams() {
        return getRequestParams(true);
    }

    /**
     * URL-encoded "key=value&key=value" form of the parameters.
     */
    public static String toParamString(DictionaryKeyValue params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        Iterator it = params.keyIterator();
        try {
            // Keys come in the order of the dictionary's key iterator, with "&" placed only
            // between pairs.
            while (it.hasNext()) {
                Object key = it.next();
                if (sb.length() > 0) sb.append('&');
                // URLEncoder encodes spaces as "+", so a value "x y" is sent as "x+y". A null
                // value is sent as the text "null". If encoding throws, the string built so far is
                // returned.
                sb.append(URLEncoder.encode("" + key, "UTF-8")).append('=').append(URLEncoder.encode("" + params.get(key), "UTF-8"));
            }
        } catch (Exception e) {
            Debug.logException("Utility.toParamString", e);
        }
        return sb.toString();
    }

    /**
     * Sends params to url (as the query for GET, as the body for POST) and returns the response
     * text, or null on failure; the failure is kept for getLastRequestError.
     */
    public static String sendRequest(String url, String params, String method) {
        HttpURLConnection connection = null;
        try {
            boolean post = "POST".equalsIgnoreCase(method);
            String target = !post && params != null && !params.equals("") ? url + (url.contains("?") ? "&" : "?") + params : url;
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(post ? "POST" : "GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                // For POST, params are written as the form body, and a null params sends an empty
                // body.
                out.write((params == null ? "" : params).getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // A status of 400 or more is read from the error stream, so the server's error text
            // can be stored as the message.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder response = new StringBuilder();
            if (in != null) {
                // readLine drops line breaks, so a response with several lines comes back joined
                // without separators.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) response.append(line);
                reader.close();
            }
            // HTTP failures record the status code. Exceptions further down record "-1" with the
            // exception's message.
            if (code >= 400) {
                lastRequestError = new DictionaryKeyValue();
                lastRequestError.put("code", "" + code);
                lastRequestError.put("message", response.toString());
                return null;
            }
            return response.toString();
        } catch (Exception e) {
            lastRequestError = new DictionaryKeyValue();
            lastRequestError.put("code", "-1");
            lastRequestError.put("message", "" + e.getMessage());
            Debug.logException("Utility.sendRequest", e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The caller gets the field itself, which sendRequest replaces rather than clears on each
     * failure.
     */
    public static DictionaryKeyValue getLastRequestError() {
        return lastRequestError;
    }
}
