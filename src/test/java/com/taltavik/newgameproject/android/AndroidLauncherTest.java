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

import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdInterface;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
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
    public void theGameStartsPlaysLevelOneRecordsItUploadsItAndItsNotificationIsPosted() throws Exception {
        // the Android remote config defaults are the desktop's, which the app's assets carry
        JSONObject desktop = new JSONObject(new String(launcher.getAssets().open("remote_config_defaults.json").readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> android = DefaultsXmlParser.getDefaultsFromXml(launcher, R.xml.remote_config_defaults);
        assertEquals(desktop.keySet(), android.keySet());
        for (String key : desktop.keySet()) {
            Object value = desktop.get(key);
            String text = android.get(key);
            assertEquals(key, value.toString(), value instanceof JSONObject ? new JSONObject(text).toString() : value instanceof JSONArray ? new JSONArray(text).toString() : text);
        }

        // the splash gets the config and the game goes on to level 1
        await(() -> GameManager.currentView instanceof ViewGameplay);
        assertEquals(500, GameManager.currentView.viewId);
        assertEquals(1, LevelInfo.getCurrentLevel().getLevelNumber());

        // the session is recorded as it plays, in the app's files
        File recordings = new File(launcher.getFilesDir(), "recorderData");
        await(() -> recordings.list() != null && recordings.list().length > 0);
        String recording = recordings.list()[0];

        // the game goes to the background: the recording is sent to the (local) server
        controller.pause();
        await(() -> uploaded(recording));

        // the notification the start scheduled goes off, and AlarmReceiver posts it
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        alarm.operation.send();
        android.app.NotificationManager notifications = (android.app.NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).size() > 0);
        Notification notification = shadowOf(notifications).getNotification(scheduled.getIntExtra("ID", -1));
        assertEquals(scheduled.getStringExtra("title"), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(scheduled.getStringExtra("content"), notification.extras.getString(Notification.EXTRA_TEXT));
        controller.resume();
    }

    // Whether an upload the local server keeps carries this file.
    static boolean uploaded(String fileName) {
        File[] uploads = server.uploadDir.listFiles();
        for (int i = 0; uploads != null && i < uploads.length; i++) {
            try {
                if (new String(Files.readAllBytes(uploads[i].toPath()), StandardCharsets.ISO_8859_1).contains("filename=\"" + fileName + "\"")) return true;
            } catch (IOException e) {
                // still being written
            }
        }
        return false;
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
