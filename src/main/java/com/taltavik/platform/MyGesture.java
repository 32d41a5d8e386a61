/*
 * Turns raw touch samples into four-way swipe events for up to four simultaneous touches, each
 * held in one slot of parallel per-slot arrays. Input code calls addSample as a finger moves and
 * endTouch when it lifts. checkGestures, called each update and from endTouch, compares a slot's
 * first sample with its latest one, and calls GameGDX.instance.gameManager.handleSwipe once the
 * larger axis passes swipeThreshold. A slot that fired stays claimed until 500 ms have passed and
 * a new sample arrives, and a slot whose first sample is over 1000 ms old is dropped without
 * firing.
 */
package com.taltavik.platform;

public class MyGesture {

    public final int maxTouches = 1000;
    public final int maxSamples = 1100;
    public int[] touchIds;

    public int[][][] samplePoints;
    public long[][] sampleTimes;
    public int[] sampleIndex;
    public int[] sampleCount;
    public long[] lastSampleTime;
    public long[] gestureStartTime;
    public boolean[] gestureFired;

    /**
     * Computed once at construction, so GameGDX.instance must already exist; with a virtual width
     * of 1200 the threshold is 100 pixels.
     */
    public int swipeThreshold = GameGDX.instance.getVirtualWidth() / 12;

    public MyGesture() {
        // Four entries fix the slot count; -1 marks a free slot, and every per-slot array below is
        // sized from this one.
        touchIds = new int[]{-1, -1, -1, -1};
        samplePoints = new int[touchIds.length][maxSamples][2];
        sampleTimes = new long[touchIds.length][maxSamples];
        sampleIndex = new int[touchIds.length];
        sampleCount = new int[touchIds.length];
        for (int a = 0; a < sampleCount.length; a++) {
            sampleCount[a] = -1; // so that the first increment lands on index 0
        }
        lastSampleTime = new long[touchIds.length];
        gestureFired = new boolean[touchIds.length];
        gestureStartTime = new long[touchIds.length];
    }

    public boolean enabled = false;

    public void addSample(int id, int x, int y) {
        int i = findTouchSlot(id);

        long currentTime = System.currentTimeMillis();
        // Drops a second sample within the same millisecond; after a reset lastSampleTime is 0, so
        // the first sample is always kept.
        if (currentTime - lastSampleTime[i] < 1) return;

        sampleCount[i]++;

        samplePoints[i][sampleCount[i]][0] = x;
        samplePoints[i][sampleCount[i]][1] = y;

        lastSampleTime[i] = System.currentTimeMillis();
        sampleTimes[i][sampleCount[i]] = lastSampleTime[i];
    }

    /**
     * Returns the slot already bound to id, else binds and returns the first free one; when all
     * four are taken it falls back to slot 0 without rebinding it, so that touch writes into slot
     * 0's samples.
     */
    public final int findTouchSlot(int id) {
        int l = touchIds.length;
        for (int i = 0; i < l; i++) {
            if (id == touchIds[i]) return i;
        }
        for (int i = 0; i < l; i++) {
            if (touchIds[i] == -1) {
                touchIds[i] = id;
                return i;
            }
        }
        return 0;
    }

    public void checkGestures() {
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < touchIds.length; i++) {
            // A slot whose sampleCount was reset to -1 is skipped even when gestureFired is set,
            // so the 500 ms release below runs only after the touch adds a new sample.
            if (touchIds[i] == -1 || sampleCount[i] == -1) continue;
            if (gestureFired[i]) {
                if (currentTime - gestureStartTime[i] > 500) {
                    sampleIndex[i] = 0;
                    sampleCount[i] = -1;
                    lastSampleTime[i] = 0;
                    touchIds[i] = -1;
                    gestureFired[i] = false;
                }
                continue;
            }
            if (sampleTimes[i][sampleIndex[i]] != 0 && currentTime - sampleTimes[i][sampleIndex[i]] > 1000) {
                sampleIndex[i] = 0;
                sampleCount[i] = -1;
                lastSampleTime[i] = 0;
                touchIds[i] = -1;
                gestureFired[i] = false;
                continue;
            }

            // sampleIndex is only ever set to 0 in this class, so dx and dy are first sample minus
            // latest: start x 500 and latest x 380 with little vertical change give dx 120, which
            // beats a threshold of 100 and sends code 118.
            int dx = samplePoints[i][sampleIndex[i]][0] - samplePoints[i][sampleCount[i]][0];
            int dy = samplePoints[i][sampleIndex[i]][1] - samplePoints[i][sampleCount[i]][1];
            if (Math.abs(dx) > Math.abs(dy)) {

                if (Math.abs(dx) > swipeThreshold) {
                    if (dx > 0) {
                        GameGDX.instance.gameManager.handleSwipe(118, touchIds[i]);
                        // Clearing the samples makes the next swipe measure from a fresh start,
                        // and gestureFired blocks a repeat until resetFired or the 500 ms release.
                        gestureFired[i] = true;
                        gestureStartTime[i] = currentTime;
                        sampleIndex[i] = 0;
                        sampleCount[i] = -1;
                        lastSampleTime[i] = 0;
                    } else {
                        GameGDX.instance.gameManager.handleSwipe(119, touchIds[i]);
                        gestureFired[i] = true;
                        gestureStartTime[i] = currentTime;
                        sampleIndex[i] = 0;
                        sampleCount[i] = -1;
                        lastSampleTime[i] = 0;
                    }
                }
            } else {
                if (Math.abs(dy) > swipeThreshold) {
                    if (dy > 0) {
                        GameGDX.instance.gameManager.handleSwipe(120, touchIds[i]);
                        gestureFired[i] = true;
                        gestureStartTime[i] = currentTime;
                        sampleIndex[i] = 0;
                        sampleCount[i] = -1;
                        lastSampleTime[i] = 0;

                    } else {
                        GameGDX.instance.gameManager.handleSwipe(121, touchIds[i]);
                        gestureFired[i] = true;
                        gestureStartTime[i] = currentTime;
                        sampleIndex[i] = 0;
                        sampleCount[i] = -1;
                        lastSampleTime[i] = 0;
                    }
                }
            }
        }
    }

    public void endTouch(int touchId) {
        // Checking first lets the last movement fire before the slot's samples and id are cleared;
        // gestureFired is left as it is.
        checkGestures();
        int i = findTouchSlot(touchId);
        sampleIndex[i] = 0;
        sampleCount[i] = -1;
        lastSampleTime[i] = 0;
        touchIds[i] = -1;
    }

    /**
     * Lets the same touch fire again without waiting for the 500 ms release; an unknown id claims
     * a free slot first.
     */
    public void resetFired(int id) {
        int i = findTouchSlot(id);
        gestureFired[i] = false;
    }
}
