/*
 * Counts frames toward a duration given in seconds, at 60 frames per second. start sets the timer
 * running, and advance or tick add frames only while it is running and not paused. They return
 * true once elapsed exceeds duration, then restart from 0. Many public methods only forward to
 * start, stop, tick or advance, and the getters convert frames back to seconds.
 */
package com.taltavik.gamemanager;

public class Timer {
    public boolean paused;

    /**
     * Measured in frames, not seconds.
     */
    public float elapsed;
    /**
     * Frames: seconds * 60, so 2.5 seconds is 150.
     */
    public float duration;
    /**
     * Set only by hasFinished and cleared only by clearFinished.
     */
    public boolean finished = false;

    /**
     * False after construction, so advance returns false until start is called.
     */
    public boolean running;

    public Timer(float durationSeconds) {
        setDurationSeconds(durationSeconds);
    }

    /**
     * This returns early when finished is not set; otherwise it clears the flag.
     */
    public void clearFinished() {
        if (!finished) {
            return;
        }
        finished = false;
    }

    public void startIfSet() {
        // A zero duration counts as set; a negative one does not start the timer.
        if (duration >= 0) {
            start(false);
        }
    }

    public void start(boolean instantComplete) {
        running = true;
        resetElapsed();
        if (instantComplete) {
            // Example: a duration of 30 sets elapsed to 30, so the next tick reaches 31 > 30 and
            // reports completion.
            elapsed = (int) duration;
        }
    }

    public static float toSeconds(float frames) {
        return frames / 60.0F;
    }

    public static float toSeconds(int frames) {
        return frames / 60.0F;
    }

    public void stop() {
        running = false;
        resetElapsed();
    }

    public int getElapsedWholeSeconds() {
        // Converts frames to seconds by dividing by 60, so 150 frames gives 2.
        return (int) (elapsed / 60.0F);
    }

    public float getElapsedSeconds() {
        return elapsed / 60.0F;
    }

    public float getDuration() {
        return duration;
    }

    public float getDurationSeconds() {
        return duration / 60.0F;
    }

    public int getElapsedFrames() {
        return (int) elapsed;
    }

    public Object getRemainingSeconds() {
        // Returns a boxed Integer of whole seconds left, truncated toward zero.
        return (int) ((duration - elapsed) / 60.0F);
    }

    public final void setDurationSeconds(float duration) {
        this.duration = duration * 60.0F;
        resetElapsed();
    }

    public boolean isRunning() {
        return this.running;
    }

    public void setDuration(float durationSeconds) {
        setDurationSeconds(durationSeconds);
    }

    public final void resetElapsed() {
        this.elapsed = 0;
    }

    public boolean tick() {
        return advance(1);
    }

    public boolean advance(float frameDeltas) {
        if (!running) {
            return false;
        }
        if (paused) {
            return false;
        }
        elapsed += frameDeltas;
        // The comparison is strict, so with a duration of 30 and steps of 1, true comes on the
        // 31st tick.
        if (elapsed > duration) {
            resetElapsed();
            return true;
        }
        return false;
    }

    public void start() {
        start(false);
    }

    public void activate() {
        start(false);
    }

    public void deactivate() {
        stop();
    }

    public boolean isEnabled() {
        return running;
    }

    public boolean isActive() {
        return running;
    }

    /**
     * Advances one frame; true on the frame the duration is passed (the timer then restarts).
     */
    public boolean update() {
        return tick();
    }

    public boolean tickBy(int frames) {
        return advance(frames);
    }

    /**
     * This and hasFinished each advance the timer by one frame, so calling them more than once per
     * frame runs the timer faster.
     */
    public boolean hasElapsed() {
        return tick();
    }

    public boolean hasFinished() {
        boolean done = tick();
        if (done) finished = true;
        return done;
    }

    public float getElapsedTime() {
        return elapsed;
    }

    public float getRemainingTime() {
        return duration - elapsed;
    }

    public float getCurrentTime() {
        return getElapsedSeconds();
    }

    public int getTickCount() {
        return (int) elapsed;
    }

    public void release() {
        stop();
    }

    public void releaseResources() {
        stop();
    }

    public void deallocate() {
        stop();
    }

    public void dispose() {
        stop();
    }
}
