package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.dda.DDA;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayerRulesTest {
    private Player player;

    /** The gameplay view the die state reports to, without building its screens. */
    private static ViewGameplay bareGameplayView() throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
        return (ViewGameplay) unsafe.allocateInstance(ViewGameplay.class);
    }

    @Before
    public void setUp() throws Exception {
        ViewGameplay.instance = bareGameplayView();
        DDA.timer = new Timer(999999);
        DDA.timer.startIfSet();
        AbilityManager.initialize();

        // The plane's skin: an empty skeleton stands in for the skin's folder.
        SkeletonData skeletonData = new SkeletonData();
        skeletonData.getBones().add(new BoneData(0, "root", null));
        BitmapCacher.playerSkeleton = new SkeletonResources(null, skeletonData);
        player = new Player(0, null, null);
        CameraController.cameraRect = new Rect(0, 0, 720, 1280);

        // As in a level: the map's entity creator registers the plane it builds (its skin's
        // skeleton is a level asset), then the loading screen starts the registered player for
        // the level.
        ViewGameplay.playerQuery = new PlayerQuery();
        ViewGameplay.playerQuery.addPlayer(player);
        ViewGameplay.playerQuery.getPlayer().initForLevel();
        player.maxHP = player.currentHP = 100;
    }

    @After
    public void tearDown() {
        ViewGameplay.fallbackScreen = ViewGameplay.nextLevelScreen = ViewGameplay.queuedScreen = null;
        ViewGameplay.instance = null;
        ViewGameplay.playerQuery = null;
        BitmapCacher.playerSkeleton = null;
        CameraController.cameraRect = null;
    }

    @Test
    public void damageLowersHealthAndTheLastHealthStartsTheDieState() {
        player.takeDamage(null, 30);
        assertEquals(70, player.currentHP, 0.001f);
        assertEquals(121, player.stateManager.currentState.ID);

        // The hit leaves the player immune for a moment.
        player.takeDamage(null, 30);
        assertEquals(70, player.currentHP, 0.001f);

        player.immunityTimer.stop();
        player.isImmune = false;
        player.takeDamage(null, 70);
        assertEquals(0, player.currentHP, 0.001f);
        assertEquals(8, player.stateManager.currentState.ID);
    }

    /** A screen of the gameplay view, as the loading screen makes them, without its art. */
    private static Screen screen(String name) {
        return new Screen(0, null, name) {
        };
    }

    private void dieAndWait() {
        player.immunityTimer.stop();
        player.isImmune = false;
        player.takeDamage(null, 1000);
        for (int frame = 0; frame < 80; frame++)
            player.update();
    }

    @Test
    public void aDeathTakesALifeAndRespawnsUntilNoneIsLeftThenTheReviveOfferAndGameOverFollow() {
        Screen revive = screen("ScreenSaveME"), gameOver = screen("ScreenGameOver");
        ViewGameplay.fallbackScreen = revive;
        ViewGameplay.nextLevelScreen = gameOver;
        PlayerProfile.lives = 2;

        dieAndWait();
        assertEquals(1, PlayerProfile.getLives());
        assertEquals(1, player.livesCount);
        assertEquals("respawned", 121, player.stateManager.currentState.ID);
        assertEquals(100, player.currentHP, 0.001f);
        assertNull(ViewGameplay.queuedScreen);

        dieAndWait();
        assertEquals(0, PlayerProfile.getLives());
        assertEquals(8, player.stateManager.currentState.ID);
        assertSame("no life left: the revive offer", revive, ViewGameplay.queuedScreen);

        // The offer is turned down: game over; its continue revives the plane with a life.
        ViewGameplay.getInstance().onSaveMeDeclined();
        assertSame(gameOver, ViewGameplay.queuedScreen);
        ViewGameplay.returnFromGameOver(false);
        assertEquals(121, player.stateManager.currentState.ID);
        assertEquals(1, PlayerProfile.getLives());
        assertNull(ViewGameplay.queuedScreen);
    }

    @Test
    public void gunFiresAtItsRateWhileTheTriggerIsHeld() {
        Gun gun = new Gun() {
            @Override
            public void shoot() {
            }
        };
        gun.fireRate = 6;
        player.setGun(gun);
        player.shootPressed = true;

        for (int frame = 0; frame < 60; frame++)
            gun.update(1);
        assertEquals(6, gun.shotsFired);

        player.shootPressed = false;
        for (int frame = 0; frame < 60; frame++)
            gun.update(1);
        assertEquals(6, gun.shotsFired);
    }
}
