/*
 * Checks a player bullet's rules: a hit deals damage once and marks the bullet for removal,
 * destroying it returns it to its pool, leaving the removal rect frees it, and its skeleton is
 * drawn at its position. Each test gets a fresh bullet from fire(), which builds a one-slot pool,
 * so the pool stays empty until the bullet is released. The static pool and
 * PolygonMap.bulletRemoveRect are shared by all tests; fire() replaces the first and tearDown()
 * clears the second.
 */
package com.taltavik.newgameproject.bullets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.SpineSkeleton;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import org.junit.After;
import org.junit.Test;

public class BulletRulesTest {

    /** A pooled bullet like the game's: it goes back to its pool when the map destroys it. */
    public static class PooledBullet extends Bullet {
        /**
         * Static because onDestroy() has no other way to reach the pool; fire() replaces it for
         * every test.
         */
        static ObjectPool pool;

        public PooledBullet() {
            super(610, PLAYER_BULLET);
        }

        @Override
        public void onDestroy() {
            // Hands the bullet back, so the next obtain() returns this same instance.
            pool.release(this);
        }
    }

    private PooledBullet fire(float x, float y) {
        PooledBullet.pool = new ObjectPool();
        PooledBullet.pool.createPool(PooledBullet.class, 1);
        PooledBullet bullet = (PooledBullet) PooledBullet.pool.obtain(PooledBullet.class);
        BulletData data = new BulletData();
        // With these values and speed 10, one update() moves the bullet 10 down in y (600 to 590
        // below) and one hit takes 25 HP (100 to 75).
        data.set(x, y, 0, -1, 1, 1, -90, 25, false, 0);
        data.speed = 10;
        data.isPlayerBullet = true;
        bullet.initialize(data);
        return bullet;
    }

    @After
    public void tearDown() {
        // Cleared so a rect set by one test can't free bullets in the next.
        PolygonMap.bulletRemoveRect = null;
    }

    @Test
    public void hitDealsDamageOnceAndBulletReturnsToPool() {
        PooledBullet bullet = fire(0, 0);
        // The pool's single slot is already taken by the fired bullet.
        assertNull(PooledBullet.pool.obtain(PooledBullet.class));
        GameObject enemy = new GameObject(5);
        enemy.isEnemy = true;
        enemy.maxHP = enemy.currentHP = 100;

        bullet.onCollision(enemy);
        // A second collision must not hit again: 100 - 25 = 75, not 50.
        bullet.onCollision(enemy);

        assertEquals(75, enemy.currentHP, 0.001f);
        assertTrue(bullet.shouldRemove());
        // destroy() runs onDestroy(), which releases the bullet, so the pool hands it out again.
        bullet.destroy();
        assertSame(bullet, PooledBullet.pool.obtain(PooledBullet.class));
    }

    @Test
    public void bulletLeavingTheScreenIsFreed() {
        PolygonMap.bulletRemoveRect = new Rect(0, 0, 720, 1280);
        PooledBullet bullet = fire(360, 5);
        // The first step from y 5 does not yet free the bullet; the loop gives it up to 20 more
        // steps to be marked.
        bullet.update();
        assertFalse(bullet.shouldRemove());

        for (int i = 0; i < 20 && !bullet.shouldRemove(); i++)
            bullet.update();

        assertTrue(bullet.shouldRemove());
    }

    @Test
    public void theSkeletonIsDrawnWhereTheBulletFlies() {
        PooledBullet bullet = fire(360, 600);
        SkeletonData data = new SkeletonData();
        data.getBones().add(new BoneData(0, "root", null));
        // A skeleton with only a root bone is enough to read its position.
        bullet.animation = new SkeletonAnimation(bullet, new SpineSkeleton(null, null, data));

        bullet.update();

        assertEquals(360, bullet.animation.spineSkeleton.skeleton.getX(), 0.001f);
        // The skeleton follows the bullet after one step: 600 - 10 = 590, with x unchanged at 360.
        assertEquals(590, bullet.animation.spineSkeleton.skeleton.getY(), 0.001f);
    }
}
