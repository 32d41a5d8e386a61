/*
 * Holds easing curves as static functions that need no instance; each clamps elapsed into the
 * range zero to duration before shaping the fraction of the change.
 */
package com.taltavik;

/**
 * Easing curves: ease(from, to, elapsed, duration) gives the value at elapsed of a change from
 * "from" to "to" that takes duration (any time unit).
 */
public class TweenFunctions {

    /**
     * Cubic ease-in-out: slow at both ends, half way at half the duration.
     */
    public static class Cubic {
        public static float ease(float from, float to, float elapsed, float duration) {
            // A zero or negative duration snaps straight to the end value, which also keeps the
            // division below from dividing by zero.
            if (duration <= 0 || elapsed >= duration) return to;
            if (elapsed <= 0) return from;
            float t = elapsed / duration;
            // For example, from 0 to 100 over 4: elapsed 1 gives t 0.25, f 4·0.015625 = 0.0625,
            // value 6.25; elapsed 3 gives t 0.75, f 1 - 0.5³/2 = 0.9375, value 93.75.
            float f = t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
            return from + (to - from) * f;
        }
    }
}
