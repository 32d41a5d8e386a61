/*
 * Checks the gun power-up's static level and its drops. setUp resets the PowerUps and ScoreManager
 * statics and installs a one-bone skeleton in BitmapCacher before any drop is built. tearDown
 * resets them again so no later test inherits a raised level. The tests call raiseLevel,
 * onCollision and update directly and read the shared powerUpLevel and each drop's shouldRemove.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The gun power-up: each pickup raises the gun level by the multiplier up to the maximum.
 */
public class PowerUpsTest {

    @Before
    public void setUp() {
        // powerUpLevel and multiplier are static, so they carry over between tests unless reset;
        // the first assertion relies on the reset giving level 1.
        PowerUps._initStatic();
        ScoreManager.resetStatic();
        // The power-up's art: an empty skeleton stands in for the PowerUp folder.
        SkeletonData data = new SkeletonData();
        // A single bone with no parent gives the skeleton a root.
        data.getBones().add(new BoneData(0, "root", null));
        // Set before dropAt, since the drop's constructor runs after this.
        BitmapCacher.powerUpSkeleton = new SkeletonResources(null, data);
    }

    @After
    public void tearDown() {
        PowerUps._initStatic();
        // Cleared so no later test builds with this skeleton.
        BitmapCacher.powerUpSkeleton = null;
    }

    private static PowerUps dropAt(float x, float y) {
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "powerUp";
        // The third coordinate is 0; the drop starts at (x, y).
        info.initialPosition = new float[]{x, y, 0};
        return new PowerUps(info);
    }

    @Test
    public void eachPickupRaisesTheGunLevelByTheMultiplierUpToTheMaximum() {
        assertEquals(1, PowerUps.powerUpLevel);
        // From 1 to 2 with the default multiplier, then from 2 to 4 with multiplier 2.
        PowerUps.raiseLevel();
        assertEquals(2, PowerUps.powerUpLevel);
        PowerUps.multiplier = 2;
        PowerUps.raiseLevel();
        assertEquals(4, PowerUps.powerUpLevel);
        // Ten more raises go past the cap, and the level stays at maxPowerUpLevel.
        for (int i = 0; i < 10; i++) {
            PowerUps.raiseLevel();
        }
        assertEquals(PowerUps.maxPowerUpLevel, PowerUps.powerUpLevel);
    }

    @Test
    public void thePlayerTouchingTheDropCollectsItOnce() {
        PowerUps drop = dropAt(100, 200);
        GameObject enemy = new GameObject(7);
        enemy.position = new Point(100, 200);
        // The enemy sits on the drop's own position, so only its id keeps it from collecting.
        drop.onCollision(enemy);
        assertEquals("only the player collects", 1, PowerUps.powerUpLevel);

        GameObject player = new GameObject(Constants.PLAYER_ID);
        player.position = new Point(100, 200);
        drop.onCollision(player);
        // The second touch must do nothing: the level rises once and one pickup is counted.
        drop.onCollision(player);
        assertEquals(2, PowerUps.powerUpLevel);
        assertEquals(1, ScoreManager.getPowerUpsCollected());
        assertTrue("the drop leaves the level", drop.shouldRemove());
    }

    @Test
    public void anUncollectedDropFallsAndExpires() {
        PowerUps drop = dropAt(100, 200);
        // Timed removal is turned on and the life timer started by hand so the expiry can be
        // stepped through update.
        drop.removeOnTimer = true;
        drop.lifeTimer.startIfSet();
        // With deltaTime 1 each update is one step; the first already moves the drop to a larger
        // y.
        drop.deltaTime = 1;
        drop.update();
        assertTrue(drop.position.y > 200);
        // The bound allows 60 updates per unit of lifeTime plus one, and the loop stops early once
        // the drop is marked for removal.
        for (int i = 0; i < 60 * PowerUps.lifeTime + 1 && !drop.shouldRemove(); i++) {
            drop.update();
        }
        assertTrue(drop.shouldRemove());
    }
}
