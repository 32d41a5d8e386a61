package com.taltavik.newgameproject.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.desktop.PlatformUtilitiesDesktop;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GalaxyEventsTest {
    static HeadlessApplication app;

    @BeforeClass
    public static void start() throws Exception {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = Files.createTempDirectory("events").toFile().getAbsolutePath() + File.separator;
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        new GameGDX(new PlatformUtilitiesDesktop());
        ExtensionGDX.gameClientInterface = new ExtensionGameClientInterface();
    }

    @AfterClass
    public static void stop() {
        app.exit();
    }

    /** The events screen the cards report to, without building its art. */
    static ScreenEvents bareEventsScreen() throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        ScreenEvents screen = (ScreenEvents) ((sun.misc.Unsafe) f.get(null)).allocateInstance(ScreenEvents.class);
        SkeletonData empty = new SkeletonData();
        empty.getBones().add(new BoneData(0, "root", null));
        screen.tutorialSkeleton = new SpineSkeleton(screen, null, empty);
        return screen;
    }

    @Test
    public void theDailyRaceIsJoinedWonByAClearedLevelAndItsChestQueued() throws Exception {
        // the bundled events, on the server's clock
        RemoteConfigReader.liveEventsConfig = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/eventsInfo.json"));
        PlayerStatsManager.ensureInstance();
        GalaxyEventsManager.initialize();
        assertTrue(GalaxyEventsManager.isLoaded());
        GalaxyEventsManager.setTimeSynced(true);
        GalaxyEventsManager.unlockDailyEvents();

        GalaxyEvent race = GalaxyEventsManager.getDailySlot1();
        race.screenEvents = bareEventsScreen();
        assertTrue(race.isJoinable());
        NotificationManager.scheduled.clear();
        assertTrue(race.tryStart());
        race.updateState(true);
        assertEquals(GalaxyEvent.EventStates.joined, race.state);
        // a joined race against its AI pilot is what opens the versus splash at the level's start
        assertTrue(GalaxyEventsManager.isDailyCompetitiveActive());
        assertNotNull(GalaxyEventsManager.getDailyCompetitiveMatchInfo());
        // joining schedules the events' reminders again
        assertFalse(NotificationManager.scheduled.isEmpty());

        // the level-clear screen reports the cleared level
        JsonValue level = new JsonReader().parse("{\"name\": \"Level 2\", \"displayName\": \"2\", \"Mission\": 1, \"area\": 1, \"isBossLevel\": false}");
        JSONLevelInfoReader.initialize();
        LevelInfo.assignCurrentLevel(Level.create(1, level));
        EventRewardManager.getPendingRewards().clear();
        GalaxyEventsManager.onPlayerProgress(new PlayerProgress());

        assertTrue(race.isPlayerWinner());
        assertEquals(GalaxyEvent.EventStates.ended, race.state);
        JsonValue chest = (JsonValue) EventRewardManager.getPendingRewards().peek();
        assertEquals(150, chest.getInt("coins"));
        assertEquals("dailySlot1", chest.getString("slot"));
    }
}
