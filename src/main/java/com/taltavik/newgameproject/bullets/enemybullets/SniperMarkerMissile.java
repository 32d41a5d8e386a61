/*
 * Turns a pooled enemy bullet into a marker's strike by rewriting the caller's BulletData before
 * the base spawn: start point from the target, heading (0, 1), the given speed and hp, enemy side.
 * The marker link and a 90 degree rotation go on the result, and onDestroy clears the link before
 * the static pool takes the missile back.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.enemies.SniperMarker;

/**
 * The missile a sniper marker calls in: it comes straight down from the top of the screen at the
 * data's target column, at the marker's speed and with the marker's health, and hits the player.
 */
public class SniperMarkerMissile extends Bullet {
    /**
     * Only ever nulled in this class; spawn passes it as it stands, without createPool.
     */
    public static ObjectPool pool;

    public SniperMarker marker;

    public SniperMarkerMissile() {
        super(610, ENEMY_BULLET);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
    }

    public static SniperMarkerMissile spawn(BulletData data, SniperMarker marker, float speed, float hp) {
        // These writes stay on the caller's data afterwards, as nothing is restored; a target of
        // (300, 40) makes the missile start at (300, 40).
        data.initialX = data.targetX;
        data.initialY = data.targetY;
        data.dirX = 0;
        data.dirY = 1;
        data.speed = speed;
        data.hp = hp;
        data.isPlayerBullet = false;
        SniperMarkerMissile missile = (SniperMarkerMissile) spawn(pool, SniperMarkerMissile.class, data);
        if (missile != null) {
            missile.marker = marker;
            // Set after spawn, so it is the last rotation written, whatever the base initialize
            // left.
            missile.rotation = 90;
        }
        return missile;
    }

    @Override
    public void onDestroy() {
        // Dropped first so a missile waiting in the pool holds no reference to its marker.
        marker = null;
        if (pool != null)
            pool.release(this);
    }

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        deallocatePool(pool, SniperMarkerMissile.class);
        pool = null;
    }
}
