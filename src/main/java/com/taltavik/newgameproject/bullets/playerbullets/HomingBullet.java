/*
 * Steers a pooled player bullet toward the nearest target on each update, falling back to straight
 * flight, until a per-shot life timer runs out. initialize resets the target, homing strength and
 * timer from BulletData, updateBullet searches again whenever the current target is gone, and
 * onDestroy drops the target before returning the instance to the static pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

/**
 * The drones' homing shot: it turns toward the nearest target at the data's homing strength and
 * dies when its lifetime runs out.
 */
public class HomingBullet extends Bullet {
    public static ObjectPool pool;
    /**
     * Static, so changing it alters the search radius of every homing bullet at once.
     */
    public static float targetRange = 5000;

    public GameObject target;
    public float homingStrength;
    public Timer lifeTimer = new Timer(3);

    public HomingBullet() {
        super(610, PLAYER_BULLET);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
    }

    public static Bullet spawnBullet(BulletData data) {
        pool = createPool(pool, HomingBullet.class, 20);
        return spawn(pool, HomingBullet.class, data);
    }

    @Override
    public void initialize(BulletData data) {
        boolean playerBullet = data.isPlayerBullet;
        // Forced only for the base initialize; the caller's flag is put back right after.
        data.isPlayerBullet = true;
        super.initialize(data);
        data.isPlayerBullet = playerBullet;
        homingStrength = data.homingStrength;
        target = null;
        // A lifeTime of zero or less falls back to 3: lifeTime 0 gives 3, lifeTime 1.5 gives 1.5.
        lifeTimer.setDuration(data.lifeTime > 0 ? data.lifeTime : 3);
        lifeTimer.startIfSet();
    }

    @Override
    public void updateBullet() {
        // A target at 0 hp or flagged for removal is searched for again, within targetRange of the
        // bullet's position.
        if (target == null || target.currentHP <= 0 || target.shouldRemove())
            target = PolygonMap.getInstance().findNearestTarget(position, targetRange, null);
        // A strength of 0 or less turns homing off even when a target was found, and the bullet
        // flies straight.
        if (target != null && homingStrength > 0)
            BulletUtils.homeTowardEntity(this, target, homingStrength);
        else
            BulletUtils.moveBy(this, 1);
        if (lifeTimer.advance(deltaTime)) {
            // Stopped before killBullet; the next initialize restarts it for the reused instance.
            lifeTimer.stop();
            killBullet();
        }
    }

    @Override
    public void onDestroy() {
        target = null;
        if (pool != null)
            pool.release(this);
    }

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        deallocatePool(pool, HomingBullet.class);
        pool = null;
    }
}
