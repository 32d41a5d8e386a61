/*
 * Keeps a pool of one straight-flying enemy bullet type drawn from the shared enemy bullets
 * skeleton. generateBullet refills a pooled instance from the BulletData through the base spawn,
 * onDestroy returns it to the same static pool, and the static hooks clear that pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;

/**
 * A ball the tank lobs. It flies straight along the data's direction, damages what it hits once and goes back to
 * its pool when it dies or leaves the screen.
 */
public class BouncyBallBullet extends Bullet {
    public static ObjectPool pool;

    public BouncyBallBullet() {
        super(610, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
    }

    public static BouncyBallBullet generateBullet(BulletData data) {
        // The returned pool is stored back in the static field, so every later call passes the
        // same one in again.
        pool = createPool(pool, BouncyBallBullet.class, 20);
        return (BouncyBallBullet) spawn(pool, BouncyBallBullet.class, data);
    }

    @Override
    public void onDestroy() {
        // Skipped once _deallocateStatic has nulled pool, so a bullet destroyed after that is not
        // returned anywhere.
        if (pool != null)
            pool.release(this);
    }

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        deallocatePool(pool, BouncyBallBullet.class);
        pool = null;
    }
}
