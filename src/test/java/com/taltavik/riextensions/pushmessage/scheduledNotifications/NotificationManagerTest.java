/*
 * Checks that a JSON list of notification settings handed to NotificationManager records the entry
 * under its id, due at its delay in seconds turned into milliseconds after the current clock. A
 * headless libGDX application is started first, if none runs, so Gdx.app is set before the manager
 * is called.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import org.junit.BeforeClass;
import org.junit.Test;

public class NotificationManagerTest {

    @BeforeClass
    public static void startGdx() {
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {
        });
    }

    @Test
    public void configuredNotificationIsScheduledAfterItsDelay() {
        long before = System.currentTimeMillis();
        NotificationManager.scheduleNotifications("[{\"id\":42,\"delay\":3600,\"title\":\"Come back\",\"content\":\"Your reward is waiting\"}]");
        long due = NotificationManager.scheduled.get(42);
        // The due time is bounded by the clock read before the call and the clock read now, each
        // plus 3600 × 1000 = 3,600,000 ms, so the check holds however long scheduling takes.
        assertTrue(due >= before + 3600 * 1000L && due <= System.currentTimeMillis() + 3600 * 1000L);
    }
}
