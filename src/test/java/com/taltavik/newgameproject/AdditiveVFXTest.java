/*
 * Checks that the draw order passed to createAdditiveVFX, not the caller's, picks the effect's
 * AdditiveObjectManager.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import org.junit.After;
import org.junit.Test;

/**
 * A level's two additive layers sit just below and just above the player, as PolygonMap adds them.
 */
public class AdditiveVFXTest {

    @After
    public void tearDown() {
        AdditiveObjectManager._initStatic();
        AdditiveVFX._deallocateStatic();
    }

    /**
     * The map info's third position value is the manager's draw order.
     */
    private static AdditiveObjectManager layer(float drawOrder) {
        EntityMapInfo info = new EntityMapInfo();
        info.position = new float[]{0, 0, drawOrder};
        return new AdditiveObjectManager(info);
    }

    @Test
    public void anEffectGivenADrawOrderBelowThePlayerIsDrawnInTheLayerBelow() {
        AdditiveObjectManager below = layer(19);
        AdditiveObjectManager above = layer(21);
        // The test makes only one effect, so a one-instance pool is enough; tearDown drops the
        // pool again.
        AdditiveVFX.pool = new ObjectPool();
        AdditiveVFX.pool.createPool(AdditiveVFX.class, 1);
        GameObject player = new GameObject(1);
        player.drawOrder = 20;

        // The player at 20 would first place the effect at 21, next to the upper layer; the
        // explicit 15 must move it to the lower one.
        AdditiveVFX vfx = AdditiveVFX.createAdditiveVFX(1, 0, 0, true, 1, 0, 1, false, 1, 1, 1, 1, 1, player, false, null, 15);

        assertSame(below, vfx.manager);
        assertTrue(below.effects.contains(vfx));
        assertTrue(above.effects.isEmpty());
    }
}
