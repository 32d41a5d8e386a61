/*
 * Checks Timer at 60 updates per second: when it fires, that it restarts, and that it stays silent
 * while stopped or deactivated.
 */
package com.taltavik.gamemanager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TimerTest {

    @Test
    public void aOneSecondTimerFiresOnThe61stFrameAndRestarts() {
        Timer t = new Timer(1);
        t.start();
        // Sixty updates reach exactly 1 s without firing. The 61st fires, resets the elapsed time
        // to 0 and leaves the timer enabled.
        for (int i = 0; i < 60; i++) assertFalse(t.update());
        assertTrue(t.update());
        assertEquals(0, t.getElapsedTime(), 0);
        assertTrue(t.isEnabled());
    }

    @Test
    public void aStoppedOrDeactivatedTimerNeverFires() {
        Timer t = new Timer(0.05f);
        for (int i = 0; i < 10; i++) assertFalse(t.hasFinished());
        t.activate();
        int frames = 0;
        while (!t.hasFinished()) frames++;
        // 0.05 s is 3 frames, so hasFinished returns false three times before it returns true.
        assertEquals(3, frames);
        t.deactivate();
        for (int i = 0; i < 10; i++) assertFalse(t.tickBy(1));
        assertFalse(t.isActive());
    }
}
