package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.RIRecorder.utils.RecorderConfig;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Android start under Robolectric: the launcher goes through its lifecycle, the game passes its
 * init stages on the backend's render thread, and each Android job is reached from there the way
 * the game calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    ActivityController<AndroidLauncher> controller;
    AndroidLauncher launcher;

    static LocalServer server;

    @Before
    public void startGame() throws Exception {
        // the servers the game calls are this machine's stand-in
        if (server == null) server = LocalServer.start(0, Files.createTempDirectory("bundles").toFile(), Files.createTempDirectory("uploads").toFile());
        LocalServer.redirectHttpsTo(server.url);
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        await(() -> launcher.gameGdx.initStage >= 6);
    }

    @After
    public void stopGame() {
        controller.pause().stop().destroy();
    }

    // Lets the render thread run and the UI thread take what is posted to it, until the condition holds.
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void typedTextOfTheInputDialogReachesTheGame() {
        final String[] received = new String[1];
        GameManager.currentView = new GameView() {
            @Override
            public void onMessage(int from, String message) {
                if (from == 405) received[0] = message;
            }
        };

        PlatformService.setPreference(405, "Enter Cloud Sync Table ID");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enter Cloud Sync Table ID", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("table-7");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("table-7", received[0]);
    }

    @Test
    public void purchaseSpinnerIsShownInTheLayoutAndRemoved() {
        PlatformService.setNativeSetting(360, 640);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(launcher.layout, AndroidLauncher.progressBar.getParent());
        assertEquals(View.VISIBLE, AndroidLauncher.progressBar.getVisibility());

        PlatformService.flushPlatformLog();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AndroidLauncher.progressBar.getParent());
    }

    @Test
    public void recordingUploadWorkerSendsTheRecording() throws Exception {
        File folder = new File(launcher.getFilesDir(), "recorderData");
        folder.mkdirs();
        Files.write(new File(folder, "rec-session-1-1-data.txt").toPath(), "frame;1;touch;100;200\n".getBytes(StandardCharsets.UTF_8));
        CompletableFuture<String> received = new CompletableFuture<>();
        HttpServer server = RecordingUploadWorkerTest.startUploadServer(received);
        try {
            RecorderConfig.uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
            RIGamePlayRecorder.logAndReport("upload fallback", 0);
            assertTrue(received.get(20, TimeUnit.SECONDS).contains("filename=\"rec-session-1-1-data.txt\""));
        } finally {
            server.stop(1);
        }
    }

    @Test
    public void scheduledNotificationReachesAlarmReceiverAndIsPosted() throws Exception {
        NotificationManager.scheduleNotification(7, 3600000, "Come back", "Your reward is waiting", false);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 3500000);

        // the alarm goes off while the game is in the background
        controller.pause();
        alarm.operation.send();
        android.app.NotificationManager notifications = (android.app.NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).size() > 0);
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reward is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        controller.resume();
    }

    @Test
    public void promoLinkOpensItsWebViewActivity() {
        new PromoAdInterface().openURLInWebView("file:///android_asset/promo.html");
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ServerSideAdWebViewActivity.class.getName(), started.getComponent().getClassName());

        ServerSideAdWebViewActivity promo = Robolectric.buildActivity(ServerSideAdWebViewActivity.class, started).setup().get();
        assertEquals("file:///android_asset/promo.html", shadowOf(promo.webView).getLastLoadedUrl());
    }

    @Test
    public void rateOpensTheStorePage() {
        GameGDX.instance.platform.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.taltavik.newgameproject", started.getDataString());
    }
}
