package com.taltavik.newgameproject.dailyReward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.events.ScreenDifficultySelection;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DailyRewardTest {
    static HeadlessApplication app;

    @BeforeClass
    public static void start() throws Exception {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = Files.createTempDirectory("daily").toFile().getAbsolutePath() + File.separator;
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
    }

    @AfterClass
    public static void stop() {
        app.exit();
    }

    /** The bundled abilities and daily-reward data, as the remote config reader falls back to them. */
    @Before
    public void loadConfigs() {
        RemoteConfigReader.abilitiesInfo = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/abilities.json"));
        RemoteConfigReader.abilitiesEnabled = RemoteConfigReader.abilitiesInfo.getBoolean("enabled");
        RemoteConfigReader.dailyRewards = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/dailyRewards.json"));
        RemoteConfigReader.dailyRewardNotificationConfig = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/dailyRewardNotifications.json"));
        ExtensionManager.dayCount = "0";
        AbilityManager.initialize();
        DailyRewardManager.init();
    }

    static void tap(GuiDailyRewardManager gui, GUIObject button) {
        gui.pointerPressed((int) button.getCenterX(), (int) button.getCenterY());
        gui.pointerReleased((int) button.getCenterX(), (int) button.getCenterY());
    }

    @Test
    public void todaysRewardIsGivenOnceADay() throws Exception {
        assertTrue(DailyRewards.isRewardAvailable);
        float before = PlayerWallet.getBalance(1);
        GameManager.screenIndex = 720;
        GameManager.sessionId = 1280;
        GuiDailyRewardManager.prepare();
        GuiDailyRewardManager gui = new GuiDailyRewardManager();
        gui.activate();

        tap(gui, GuiDailyRewardManager.currentButton);
        assertEquals(before + 110, PlayerWallet.getBalance(1), 0);
        assertFalse(DailyRewards.isRewardAvailable);

        tap(gui, GuiDailyRewardManager.currentButton);
        assertEquals(before + 110, PlayerWallet.getBalance(1), 0);

        // the next launch the same day finds the day claimed
        DailyRewardManager.init();
        assertFalse(DailyRewardManager.isNewDay());
        assertFalse(DailyRewards.isRewardAvailable);

        // and the next level's start in the session shows no board again, though a level before showed one
        JSONLevelInfoReader.initialize();
        LevelInfo.assignCurrentLevel(Level.create(1, new JsonReader().parse("{\"name\": \"Level 2\", \"displayName\": \"2\", \"Mission\": 1, \"area\": 1, \"isBossLevel\": false}")));
        ViewGameplay.playerQuery = new PlayerQuery();
        ViewGameplay.playerQuery.addPlayer(bare(PlayerAircraft.class));
        ViewGameplay.playerQuery.getPlayer().difficulty = ScreenDifficultySelection.difficultyValues.not_selected;
        ViewGameplay.dailyRewardScreen = bare(ScreenDailyReward.class);
        bare(ScreenLoading.class).openPromoScreens();
        assertNull(ViewGameplay.dailyRewardScreen);
        ViewGameplay.playerQuery = null;
    }

    /** An instance without its constructor's art. */
    static <T> T bare(Class<T> type) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return type.cast(((sun.misc.Unsafe) f.get(null)).allocateInstance(type));
    }

    @Test
    public void theRemindersOfTheComingDaysAreScheduled() {
        NotificationManager.scheduled.clear();
        DailyRewardManager.scheduleNotifications(false);
        assertEquals(7, NotificationManager.scheduled.size());
        assertTrue(NotificationManager.scheduled.containsKey(5000));
        assertTrue(NotificationManager.scheduled.containsKey(5006));
    }
}
