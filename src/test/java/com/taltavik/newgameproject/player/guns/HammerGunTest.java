/*
 * Fires a fresh hammer twice with a hit added in between, and expects the hit list untouched, so
 * the second fire must not start a new shot.
 */
package com.taltavik.newgameproject.player.guns;

import static org.junit.Assert.assertEquals;

import com.taltavik.gamemanager.GameObject;
import org.junit.Test;

public class HammerGunTest {

    @Test
    public void aTriggerHeldThroughTheCooldownKeepsWhatTheLastSwingHit() {
        HammerGun hammer = new HammerGun();
        hammer.fire();
        hammer.targets.add(new GameObject(5));

        hammer.fire();

        assertEquals(1, hammer.targets.size());
    }
}
