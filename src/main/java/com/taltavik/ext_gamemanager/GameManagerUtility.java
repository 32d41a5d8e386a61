/*
 * Wraps libGDX MathUtils for trigonometry in degrees and for random ints, and adds 2D point
 * transforms about a pivot plus a few String-array helpers. All methods are static and keep no
 * state.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.math.MathUtils;

/**
 * Math and array helpers of the extension layer. Angles are in degrees.
 */
public class GameManagerUtility {

    public static float sin(float degrees) {
        return MathUtils.sinDeg(degrees);
    }

    public static float cos(float degrees) {
        return MathUtils.cosDeg(degrees);
    }

    public static float lerp(float from, float to, float t) {
        // Not clamped: t 0 gives from, 1 gives to and 0.5 the midpoint, while t outside 0 to 1
        // extrapolates.
        return from + t * (to - from);
    }

    /**
     * A random int from 0 to max - 1.
     */
    public static int randomInt(int max) {
        // MathUtils.random(n) includes n, hence the minus one: max 3 gives 0, 1 or 2.
        return MathUtils.random(max - 1);
    }

    /**
     * X of (x, y) scaled by (scaleX, scaleY) and rotated about (pivotX, pivotY), the rotation
     * given by its sine and cosine.
     */
    public static float transformPointXSinCos(float pivotX, float pivotY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        float dx = (x - pivotX) * scaleX;
        float dy = (y - pivotY) * scaleY;
        // Scales relative to the pivot before rotating: pivot (0,0), point (1,0), 90 degrees and
        // scale 1 give x 0 here and y 1 in the Y form, so positive angles turn from +x toward +y.
        return pivotX + dx * cos - dy * sin;
    }

    public static float transformPointYSinCos(float pivotX, float pivotY, float x, float y, float sin, float cos, float scaleX, float scaleY) {
        float dx = (x - pivotX) * scaleX;
        float dy = (y - pivotY) * scaleY;
        return pivotY + dx * sin + dy * cos;
    }

    /**
     * The same with the rotation given in degrees.
     */
    public static float transformPointX(float pivotX, float pivotY, float x, float y, float degrees, float scaleX, float scaleY) {
        return transformPointXSinCos(pivotX, pivotY, x, y, sin(degrees), cos(degrees), scaleX, scaleY);
    }

    public static float transformPointY(float pivotX, float pivotY, float x, float y, float degrees, float scaleX, float scaleY) {
        return transformPointYSinCos(pivotX, pivotY, x, y, sin(degrees), cos(degrees), scaleX, scaleY);
    }

    public static boolean contains(String[] array, String value) {
        if (array == null)
            return false;
        for (int i = 0; i < array.length; i++) {
            // Null entries are skipped, and a null value never matches.
            if (array[i] != null && array[i].equals(value))
                return true;
        }
        return false;
    }

    public static String[] split(String text, String regex) {
        // The pattern is a regular expression, so "." or "|" must be escaped, and trailing empty
        // strings are dropped.
        return text.split(regex);
    }

    /**
     * A copy of the array with extra empty slots at the end.
     */
    public static String[] expandArray(String[] array, int extra) {
        // The new slots hold null.
        String[] expanded = new String[array.length + extra];
        System.arraycopy(array, 0, expanded, 0, array.length);
        return expanded;
    }
}
