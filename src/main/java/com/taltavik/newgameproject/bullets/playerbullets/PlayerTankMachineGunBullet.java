/*
 * Pools straight-flying player rounds, passing 60 to createPool, the largest figure among these
 * bullets. initialize forces the player flag only for the base initialize and restores it
 * afterwards, and first fills in a default speed; onDestroy returns the round to the static pool
 * that the two hooks clear.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;

/**
 * A machine gun round of the player's plane and rides. It flies straight along the data's direction, damages what it hits once and goes back to
 * its pool when it dies or leaves the screen.
 */
public class PlayerTankMachineGunBullet extends Bullet {
    public static ObjectPool pool;

    public PlayerTankMachineGunBullet() {
        super(610, 1);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
    }

    public static PlayerTankMachineGunBullet generateBullet(BulletData data) {
        pool = createPool(pool, PlayerTankMachineGunBullet.class, 60);
        return (PlayerTankMachineGunBullet) spawn(pool, PlayerTankMachineGunBullet.class, data);
    }

    @Override
    public void initialize(BulletData data) {
        boolean playerBullet = data.isPlayerBullet;
        data.isPlayerBullet = true;
        // The tank's machine gun sets its rounds' speed (20); the aircraft's sets none and gets the same.
        if (data.speed == 0) data.speed = 20;
        // Unlike the player flag, the default speed is not restored: data sent in with speed 0
        // still holds 20 after this call. Only exactly 0 is replaced; a negative speed passes
        // through unchanged.
        super.initialize(data);
        data.isPlayerBullet = playerBullet;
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
        deallocatePool(pool, PlayerTankMachineGunBullet.class);
        pool = null;
    }
}
