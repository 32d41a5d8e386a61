/*
 * Fires pooled player missiles whose hits may or may not hurt. fireMissile spawns from the
 * caller's BulletData with the player flag forced on, then records dealsDamage on the result;
 * damageObject consults that flag on each hit and kills the missile either way, and onDestroy
 * hands it back to the static pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;

/**
 * The aircraft's missile: it flies straight along the data's direction. In bonus levels it is
 * fired without damage and only plays its impact.
 */
public class AircraftMissile extends Bullet {
    public static ObjectPool pool;

    public boolean dealsDamage = true;

    public AircraftMissile() {
        super(610, PLAYER_BULLET);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
    }

    public static AircraftMissile fireMissile(BulletData data, boolean dealsDamage) {
        // Saved and restored around spawn, so the caller's data ends with its own flag value.
        boolean playerBullet = data.isPlayerBullet;
        data.isPlayerBullet = true;
        AircraftMissile missile = (AircraftMissile) spawn(pool, AircraftMissile.class, data);
        data.isPlayerBullet = playerBullet;
        if (missile != null)
            missile.dealsDamage = dealsDamage;
        return missile;
    }

    @Override
    public void damageObject(GameObject other) {
        if (dealsDamage)
            other.takeDamage(this, damage);
        killBullet();
    }

    @Override
    public void onDestroy() {
        if (pool != null)
            pool.release(this);
    }

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        deallocatePool(pool, AircraftMissile.class);
        pool = null;
    }
}
