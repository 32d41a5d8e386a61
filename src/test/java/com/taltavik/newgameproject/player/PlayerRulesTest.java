package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;

import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.dda.DDA;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;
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

        player = new Player(0, null, null);
        SkeletonData skeletonData = new SkeletonData();
        skeletonData.getBones().add(new BoneData(0, "root", null));
        player.animation = new SkeletonAnimation(player, new SpineSkeleton(player, null, skeletonData));

        // As in a level: the map's entity creator registers the player it builds (createPlayer
        // makes a PlayerAircraft, whose config and skeletons are level assets), then the loading
        // screen starts the registered player for the level.
        ViewGameplay.playerQuery = new PlayerQuery();
        ViewGameplay.playerQuery.addPlayer(player);
        ViewGameplay.playerQuery.getPlayer().initForLevel();
        player.maxHP = player.currentHP = 100;
    }

    @After
    public void tearDown() {
        ViewGameplay.instance = null;
        ViewGameplay.playerQuery = null;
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
