/*
 * Drives AndroidLauncher under Robolectric against a LocalServer that starts once for the class
 * and receives the redirected HTTPS calls. Each test builds a new launcher, waits for init stage
 * 6, and takes it down afterwards. await pumps the main looper while it polls, and onRenderThread
 * runs a job between frames and returns its result. Game state is therefore read and changed only
 * on the render thread, while posts to the UI thread still run. The level helpers build on these:
 * they wait for a level to be played, shoot enemies down, restart a level and tap at game
 * coordinates.
 */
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

import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.utils.JsonValue;
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.abilities.BoostersSF2;
import com.taltavik.newgameproject.dailyReward.ScreenDailyReward;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.events.EventRewardManager;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.newgameproject.events.ScreenDifficultySelection.difficultyValues;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelWave;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelWaveElements;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLevelClearSkinRewards;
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
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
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
 * the game calls it; so are the jobs of level 1 as it is played (the HUD, the waves, the plane's
 * deaths, the level clear) and of the next launch (the day's board, the daily race).
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    ActivityController<AndroidLauncher> controller;
    AndroidLauncher launcher;

    /**
     * Static, so the server is started only once and shared by every test.
     */
    static LocalServer server;

    @Before
    public void startGame() throws Exception {
        // the servers the game calls are this machine's stand-in, serving the project's bundles as the desktop launcher's does
        if (server == null) server = LocalServer.start(0, new File("server_bundles"), Files.createTempDirectory("uploads").toFile());
        // The redirect is set again before every test, always to the one server's URL.
        LocalServer.redirectHttpsTo(server.url);
        // each test is a new install, with no bundle an earlier test's install fetched
        AssetsBundleManager.resetState();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        // Every test assumes the game has already reached init stage 6.
        await(() -> launcher.gameGdx.initStage >= 6);
    }

    @After
    public void stopGame() {
        // The full teardown order, so the next test's launcher runs alone.
        controller.pause().stop().destroy();
    }

    // Lets the render thread run and the UI thread take what is posted to it, until the condition holds.
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Each wait gives up after 60 seconds with a failed assertion.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Running the main looper lets what the render thread posts to the UI thread happen; a
            // condition that depends on those posts would otherwise time out.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // Runs the job on the game's render thread between two frames, where its input and updates run, and hands back what it returns.
    <T> T onRenderThread(Callable<T> job) throws Exception {
        // The future carries either the value or the thrown error back to the test thread.
        CompletableFuture<T> result = new CompletableFuture<>();
        launcher.app.postRunnable(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // Waited with await, not a blocking get, so the main looper keeps running while the job is
        // pending.
        await(result::isDone);
        // A failed job comes back here as an ExecutionException.
        return result.get();
    }

    // Level 1 as it is played: the loading screen is done, the plane and an enemy of the first wave are in the level.
    void awaitLevelPlayed() throws Exception {
        awaitLevelPlayed(1);
    }

    void awaitLevelPlayed(int number) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // All conditions are read in one job, so they describe the same moment between frames.
        while (!onRenderThread(() -> ViewGameplay.instance != null && ViewGameplay.currentScreen == null && ViewGameplay.levelMap != null
                && PolygonMap.instance.gameObjects.contains(ViewGameplay.getPlayer()) && PolygonMap.instance.enemies.size() > 0)) {
            assertTrue("level " + number + " is not played", System.currentTimeMillis() < end);
            // A poll every 100 ms, for up to a minute.
            Thread.sleep(100);
        }
        // Checked after the loop, so reaching the wrong level fails as a mismatch, not a timeout.
        assertEquals(number, LevelInfo.getCurrentLevel().getLevelNumber());
    }

    // A tap as the game takes it once the platform has put it in game coordinates.
    void tap(int x, int y) throws Exception {
        onRenderThread(() -> {
            // Press and release by pointer 0 at one point, in a single job so no frame falls
            // between them.
            GameGDX.instance.gameManager.onPointerPressed(0, x, y);
            GameGDX.instance.gameManager.onPointerReleased(0, x, y);
            return null;
        });
    }

    @Test
    public void typedTextOfTheInputDialogReachesTheGame() {
        final String[] received = new String[1];
        GameManager.currentView = new GameView() {
            @Override
            public void onMessage(int from, String message) {
                // Only the message from 405, the id passed to setPreference below, is kept.
                if (from == 405) received[0] = message;
            }
        };

        PlatformService.setPreference(405, "Enter Cloud Sync Table ID");
        // The dialog is built on the main looper, so the looper is drained before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enter Cloud Sync Table ID", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("table-7");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drained again so what the click posts runs before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("table-7", received[0]);
    }

    @Test
    public void purchaseSpinnerIsShownInTheLayoutAndRemoved() {
        // With these arguments setNativeSetting shows the spinner, which must be in the launcher's
        // layout and visible.
        PlatformService.setNativeSetting(360, 640);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(launcher.layout, AndroidLauncher.progressBar.getParent());
        assertEquals(View.VISIBLE, AndroidLauncher.progressBar.getVisibility());

        // After flushPlatformLog and a drained looper the spinner has no parent.
        PlatformService.flushPlatformLog();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AndroidLauncher.progressBar.getParent());
    }

    @Test
    public void theGameStartsPlaysLevelOneRecordsItUploadsItAndItsNotificationIsPosted() throws Exception {
        // the Android remote config defaults are the desktop's, which the app's assets carry
        JSONObject desktop = new JSONObject(new String(launcher.getAssets().open("remote_config_defaults.json").readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> android = DefaultsXmlParser.getDefaultsFromXml(launcher, R.xml.remote_config_defaults);
        // Both sources must have the same keys.
        assertEquals(desktop.keySet(), android.keySet());
        for (String key : desktop.keySet()) {
            Object value = desktop.get(key);
            String text = android.get(key);
            // Objects and arrays are parsed on both sides and compared as re-serialized text; a
            // plain value's toString is compared to the XML text, so true matches "true".
            assertEquals(key, value.toString(), value instanceof JSONObject ? new JSONObject(text).toString() : value instanceof JSONArray ? new JSONArray(text).toString() : text);
        }

        // the splash gets the config and the game goes on to level 1, which is played
        awaitLevelPlayed();
        // The view that plays the level must have id 500.
        assertEquals(500, GameManager.currentView.viewId);

        // the session is recorded as it plays, in the app's files
        File recordings = new File(launcher.getFilesDir(), "recorderData");
        // list() is null until the folder exists, so both are checked.
        await(() -> recordings.list() != null && recordings.list().length > 0);
        // The upload is then searched for by this file's name.
        String recording = recordings.list()[0];

        // the game goes to the background: the recording is sent to the (local) server
        controller.pause();
        // Polled, since the upload is sent off the test thread.
        await(() -> uploaded(recording));

        // the notification the start scheduled goes off, and AlarmReceiver posts it
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
        // The next scheduled alarm must still lie in the future, as the start scheduled it.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // Sending the pending intent fires it now instead of at the trigger time.
        alarm.operation.send();
        android.app.NotificationManager notifications = (android.app.NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).size() > 0);
        // Looked up by the intent's ID extra; -1 when it is missing, which finds no notification.
        Notification notification = shadowOf(notifications).getNotification(scheduled.getIntExtra("ID", -1));
        assertEquals(scheduled.getStringExtra("title"), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(scheduled.getStringExtra("content"), notification.extras.getString(Notification.EXTRA_TEXT));
        // Resumed, so stopGame's pause acts on a resumed activity as in the other tests.
        controller.resume();
    }

    // Whether an upload the local server keeps carries this file.
    static boolean uploaded(String fileName) {
        // listFiles gives null while the folder is missing, which the loop bound handles.
        File[] uploads = server.uploadDir.listFiles();
        for (int i = 0; uploads != null && i < uploads.length; i++) {
            try {
                // Read as ISO-8859-1 so every byte maps to one char and the filename header can be
                // found even in a binary body.
                if (new String(Files.readAllBytes(uploads[i].toPath()), StandardCharsets.ISO_8859_1).contains("filename=\"" + fileName + "\"")) return true;
            } catch (IOException e) {
                // still being written
            }
        }
        // An unreadable file counts as no match; the caller's await simply polls again.
        return false;
    }

    @Test
    public void aTapOnTheHudToggleFlipsNormalAndChallenge() throws Exception {
        awaitLevelPlayed();
        // the mode as the difficulty selection sets it (the shipped flow opens no selection)
        Player player = onRenderThread(() -> {
            ViewGameplay.getPlayer().setDifficulty(difficultyValues.normal);
            return ViewGameplay.getPlayer();
        });
        // The toggle is tapped at the HUD skeleton's origin.
        int x = (int) HUDManager.hudSkeleton.skeleton.getX(), y = (int) HUDManager.hudSkeleton.skeleton.getY();

        tap(x, y);
        // The difficulty changes inside the tap's job, so it is checked at once; the animation
        // follows later and is awaited.
        assertEquals(difficultyValues.hard, player.getDifficulty());
        await(() -> HUDManager.hudSkeleton.currentAnimation == HUDManager.challengeAnimId);

        tap(x, y);
        assertEquals(difficultyValues.normal, player.getDifficulty());
        await(() -> HUDManager.hudSkeleton.currentAnimation == HUDManager.normalAnimId);
    }

    @Test
    public void theWavesLetTheirEnemiesInOneEverySpawnIntervalAndTheLastOneShotDownClearsTheLevelOnce() throws Exception {
        awaitLevelPlayed();
        // Read before the level ends, so its clear must add exactly one.
        int streak = BoostersSF2.getStreak();
        // level1.json's first wave: six drones, one every 1.2 s (72 frames of at least 16 ms), the first at once
        JSONLevelWaveElements drones = onRenderThread(() -> (JSONLevelWaveElements) ((JSONLevelWave) ViewGameplay.levelMap.waves.get(0)).elements.get(0));
        assertEquals(6, drones.enemies.size());
        await(() -> drones.spawnedCount >= 2);
        // Timed from the second spawn, since the first comes at once; 1000 ms leaves slack below
        // the 1.2 s interval.
        long second = System.currentTimeMillis();
        await(() -> drones.spawnedCount >= 3);
        assertTrue(System.currentTimeMillis() - second >= 1000);

        // once the last of its three waves is shot down the level is complete: the plane plays its victory,
        // where a hit does no harm, then the level is cleared and its results settled once
        shootDownTheLevel();
        // Index 2 is the third and last wave.
        assertEquals(2, ViewGameplay.levelMap.currentWaveIndex);
        Player plane = ViewGameplay.getPlayer();
        // Once the plane is in state 24 and immune, a 1000-point hit must change neither its state
        // nor the lives.
        await(() -> plane.stateManager.currentState.ID == 24 && plane.isImmune);
        int lives = PlayerProfile.getLives();
        onRenderThread(() -> {
            plane.takeDamage(null, 1000);
            return null;
        });
        assertEquals(24, plane.stateManager.currentState.ID);
        assertEquals(lives, PlayerProfile.getLives());
        await(() -> ViewGameplay.currentScreen == ViewGameplay.levelEndScreen);
        // One more in the streak shows the results were settled once.
        assertEquals(streak + 1, BoostersSF2.getStreak());
    }

    // Shoots down each enemy in the level as it comes, as the level's own skip does, until the level is complete.
    void shootDownTheLevel() throws Exception {
        // A 90-second cap, longer than the other waits, for the whole level.
        long end = System.currentTimeMillis() + 90000;
        while (onRenderThread(() -> {
            for (int i = 0; i < PolygonMap.instance.enemies.size(); i++) {
                GameObject enemy = (GameObject) PolygonMap.instance.enemies.get(i);
                // 999 damage from the player to each live EnemyCustomAnim; other enemy types are
                // left alone, and dead ones are skipped so none is hit twice.
                if (enemy instanceof EnemyCustomAnim && !enemy.isDead) ((EnemyCustomAnim) enemy).applyDamage(ViewGameplay.getPlayer(), 999);
            }
            // The loop goes on while the level is not complete, so each new wave's enemies are hit
            // as they appear.
            return !ViewGameplay.levelMap.levelComplete;
        })) {
            assertTrue("the level is not cleared", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @Test
    public void theNextLaunchOpensTheDaysBoardWhoseClaimGivesTheDaysCoinsOnceAndAJoinedDailyRaceIsWonByTheClearedLevel() throws Exception {
        // the first launch plays level 1 and fetches the events bundle; the app is started again, and the day's reward is new
        awaitLevelPlayed();
        // The bundle must be fetched before the restart so the second launch can use it.
        await(() -> AssetsBundleManager.isBundlePreloaded("events"));
        // startGame does not run for this second launch, so AssetsBundleManager keeps what the
        // first launch fetched.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        long end = System.currentTimeMillis() + 60000;
        ScreenDailyReward board;
        while ((board = onRenderThread(() -> ViewGameplay.currentScreen instanceof ScreenDailyReward ? (ScreenDailyReward) ViewGameplay.currentScreen : null)) == null) {
            assertTrue("no board at the level start", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        // An effectively final copy for the lambdas below.
        ScreenDailyReward shown = board;
        // the day's panel opens its reward, whose claim is tapped twice
        await(() -> shown.rewardPopupShown && shown.popupSkeleton.currentAnimation == shown.rewardIdleAnim);
        float coins = PlayerWallet.getBalance(1);
        // Computed on the render thread from the popup's current bounds.
        int[] claim = onRenderThread(() -> boxCentre(shown.popupCollision, "claim_box"));
        tap(claim[0], claim[1]);
        tap(claim[0], claim[1]);
        await(() -> !shown.rewardPopupShown);
        // Two taps raise the balance by 110 just once, so the second claim is ignored.
        assertEquals(coins + 110, PlayerWallet.getBalance(1), 0);
        awaitLevelPlayed();
        // the level started again the same day shows no board
        restartLevel();
        assertNull(ViewGameplay.dailyRewardScreen);

        // on level 2, whose level clear has the event button, the daily race, unlocked as reaching level 2 does, joined as its
        // card on the level's events screen does
        ViewGameplay level1 = onRenderThread(() -> {
            LevelInfo.selectLevel(1);
            ViewGameplay.restartLevel(false);
            return ViewGameplay.instance;
        });
        // Waiting for a new instance keeps the old level's state from being read as level 2.
        await(() -> ViewGameplay.instance != level1);
        awaitLevelPlayed(2);
        GalaxyEvent race = onRenderThread(() -> {
            GalaxyEventsManager.unlockDailyEvents();
            GalaxyEvent event = GalaxyEventsManager.getDailySlot1();
            assertSame(ViewGameplay.eventsScreen, event.screenEvents);
            // tryStart must succeed for the race to be joined.
            assertTrue(event.tryStart());
            // coins enough for the first skin, whose bar on the level clear fills and begins the clear sequence
            PlayerWallet.addCoins(600, 1);
            return event;
        });
        // the cleared level counts for it: won, and its chest queued
        shootDownTheLevel();
        await(() -> ViewGameplay.currentScreen == ViewGameplay.levelEndScreen);
        // The cleared level must make the player the winner and end the race.
        assertTrue(race.isPlayerWinner());
        assertEquals(GalaxyEvent.EventStates.ended, race.state);
        // peek leaves the chest queued; the claim below must remove it.
        JsonValue chest = (JsonValue) EventRewardManager.getPendingRewards().peek();
        assertEquals(150, chest.getInt("coins"));
        assertEquals("dailySlot1", chest.getString("slot"));

        // claimed on its card, the race pays once: the queued chest goes with it
        float paid = PlayerWallet.getBalance(1) + 150;
        onRenderThread(() -> {
            race.claimReward();
            return null;
        });
        assertEquals(paid, PlayerWallet.getBalance(1), 0);
        // The balance rises by 150 once and the queue is empty afterwards, so the chest is not
        // paid again.
        assertTrue(EventRewardManager.getPendingRewards().isEmpty());
        // the level clear shows the event button and reaches its final idle, where Next acts, with nothing more paid
        ScreenLevelClearSkinRewards clear = (ScreenLevelClearSkinRewards) ViewGameplay.levelEndScreen;
        await(() -> clear.eventButtonShown && clear.mainSkeleton.currentAnimation == ScreenLevelClearSkinRewards.LEVEL_CLEAR_IDLE2_ID);
        // Reaching the final idle pays nothing more.
        assertEquals(paid, PlayerWallet.getBalance(1), 0);

        // a weekly event joins whatever its AI's sessions draw
        GalaxyEvent weekly = onRenderThread(() -> {
            GalaxyEventsManager.unlockWeeklyEvents();
            GalaxyEvent event = GalaxyEventsManager.getWeeklySlot1();
            assertTrue(event.tryStart());
            // Fifty recalculations; whatever targets they draw, the event must stay joined.
            for (int i = 0; i < 50; i++) event.recalculateTargets();
            return event;
        });
        assertEquals(GalaxyEvent.EventStates.joined, weekly.state);

        // a skin equipped on the level clear, as its skins screen does, is flown in the level that its Next starts
        onRenderThread(() -> {
            // The skin is set before Next's animation plays, so the level Next starts loads it.
            PlayerProfile.setPlayerId("P2");
            clear.mainSkeleton.playAnimation(ScreenLevelClearSkinRewards.NEXT_CLICK_ID, 1);
            return null;
        });
        awaitLevelPlayed(3);
        // The player atlas's first texture must come from a path with the /P2/ folder.
        assertTrue(onRenderThread(() -> ((FileTextureData) BitmapCacher.playerSkeleton.atlas.getTextures().first().getTextureData()).getFileHandle().path()).contains("/P2/"));
    }

    // The middle of a box of a skeleton, where a finger taps it.
    static int[] boxCentre(CollisionSpine collision, String name) {
        // Boxes and polygons share an index, so the i-th polygon is the named box's outline.
        for (int i = 0; i < collision.bounds.getBoundingBoxes().size; i++) {
            if (!collision.bounds.getBoundingBoxes().get(i).getName().equals(name)) continue;
            float[] vertices = collision.bounds.getPolygons().get(i).toArray();
            float x = 0, y = 0;
            for (int v = 0; v < vertices.length; v += 2) {
                // Each vertex adds x*2/length, which for length/2 vertices is the plain mean; a
                // square (0,0),(10,0),(10,10),(0,10) has length 8, so each vertex weighs 1/4 and
                // the centre is (5,5).
                x += vertices[v] * 2 / vertices.length;
                y += vertices[v + 1] * 2 / vertices.length;
            }
            // Truncated to whole game coordinates.
            return new int[]{(int) x, (int) y};
        }
        // A missing box fails the test instead of tapping somewhere else.
        throw new AssertionError("no " + name);
    }

    // The level again, as the pause screen's restart does, played once its loading is done.
    void restartLevel() throws Exception {
        ViewGameplay played = onRenderThread(() -> {
            ViewGameplay.restartLevel(false);
            return ViewGameplay.instance;
        });
        // A new instance shows the restart happened before the level is awaited.
        await(() -> ViewGameplay.instance != played);
        awaitLevelPlayed();
    }

    @Test
    public void aDeathTakesALifeAndRespawnsUntilNoneIsLeftThenTheReviveOfferAndGameOverFollow() throws Exception {
        awaitLevelPlayed();
        Player player = onRenderThread(() -> {
            // Two lives: the first death respawns, and the second leaves none and brings the
            // revive offer.
            PlayerProfile.lives = 2;
            return ViewGameplay.getPlayer();
        });
        // a hit lowers the health and leaves the plane immune for a moment
        onRenderThread(() -> {
            player.takeDamage(null, 30);
            assertEquals(player.maxHP - 30, player.currentHP, 0.001f);
            player.takeDamage(null, 30);
            // The second hit comes while the plane is still immune and takes nothing.
            assertEquals(player.maxHP - 30, player.currentHP, 0.001f);
            return null;
        });

        shootDown(player);
        // One life left, on both the profile and the plane, in state 121 and back at full health.
        await(() -> PlayerProfile.getLives() == 1 && player.livesCount == 1 && player.stateManager.currentState.ID == 121 && player.currentHP == player.maxHP);
        // No screen: play goes on after the respawn.
        assertNull(ViewGameplay.currentScreen);

        // no life left: the revive offer; turned down, game over; its continue revives the plane with a life
        shootDown(player);
        await(() -> ViewGameplay.currentScreen == ViewGameplay.fallbackScreen);
        assertEquals(0, PlayerProfile.getLives());
        // With no life left the plane must be in state 8 while the offer shows.
        assertEquals(8, player.stateManager.currentState.ID);
        onRenderThread(() -> {
            ViewGameplay.getInstance().onSaveMeDeclined();
            return null;
        });
        // Declining leads to the next-level screen.
        await(() -> ViewGameplay.currentScreen == ViewGameplay.nextLevelScreen);
        onRenderThread(() -> {
            ViewGameplay.returnFromGameOver(false);
            return null;
        });
        // The continue must bring back state 121 with one life.
        await(() -> player.stateManager.currentState.ID == 121 && PlayerProfile.getLives() == 1);
    }

    // A hit that takes all the plane's health, once the moment of immunity after the last hit is over.
    void shootDown(Player player) throws Exception {
        onRenderThread(() -> {
            // Both the timer and the flag are cleared; otherwise the hit would be ignored, as the
            // second hit at the start was.
            player.immunityTimer.stop();
            player.isImmune = false;
            player.takeDamage(null, 1000);
            return null;
        });
    }

    @Test
    public void promoLinkOpensItsWebViewActivity() {
        new PromoAdInterface().openURLInWebView("file:///android_asset/promo.html");
        // The activity is started from the launcher.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ServerSideAdWebViewActivity.class.getName(), started.getComponent().getClassName());

        // Built from that very intent, so the URL it carries reaches the web view.
        ServerSideAdWebViewActivity promo = Robolectric.buildActivity(ServerSideAdWebViewActivity.class, started).setup().get();
        assertEquals("file:///android_asset/promo.html", shadowOf(promo.webView).getLastLoadedUrl());
    }

    @Test
    public void rateOpensTheStorePage() {
        GameGDX.instance.platform.openStorePage();
        // The store intent is started from the main looper, which is drained first.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // A view intent on a market URI carrying the game's package name.
        assertEquals("market://details?id=com.taltavik.newgameproject", started.getDataString());
    }
}
