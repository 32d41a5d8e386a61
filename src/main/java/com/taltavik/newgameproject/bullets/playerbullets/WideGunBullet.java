/*
 * A player bullet that moves through BulletUtils.move and, on each update, scales its Spine root
 * bone to match its own X scale before being drawn through that skeleton. Instances come from a
 * static pool, and onDestroy hands the bullet back to it rather than freeing it. Teardown is
 * recursive: _deallocateClass walks any child bullets, and _deallocateStatic releases the config
 * and deallocates every pooled bullet before dropping the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class WideGunBullet extends Bullet {
    public ArrayList childBullets;
    /**
     * Set while _deallocateClass runs, so a bullet reached a second time through a child list
     * returns at once instead of recursing without end.
     */
    public boolean deallocating;
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    @Override
    public void _deallocateClass() {
        if(deallocating) {
            return;
        }
        deallocating = true;

        int i;
        if (childBullets != null) {
            i = 0;

            // Null child slots are skipped, and every non-null entry is cast to WideGunBullet
            // before its own recursive teardown.
            for(; i < childBullets.size(); ++i) {
                if (childBullets.get(i) != null) {
                    ((WideGunBullet)childBullets.get(i))._deallocateClass();
                }
            }

            childBullets.clear();
        }

        // With the list nulled, a later call on this bullet skips the child walk entirely.
        this.childBullets = null;
        super._deallocateClass();
        // The flag is cleared only after the base teardown, so the same object can be deallocated
        // again once reused from the pool.
        this.deallocating = false;
    }

    protected WideGunBullet() {
        super(0, 0);
    }

    /**
     * Only drops the static references without releasing anything; _deallocateStatic is the path
     * that frees the config and pooled bullets.
     */
    public static void _initStatic() {
        config = null;
        pool = null;
    }

    @Override
    public void updateBullet() {
        BulletUtils.move(this);
        // Spine's single-argument setScale sets both axes, so the drawn skeleton grows uniformly
        // with the bullet's X scale.
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX());
    }

    @Override
    public void setHasRegisteredForAccuracy(boolean hasRegisteredForAccuracy) {
        this.hasRegisteredForAccuracy = hasRegisteredForAccuracy;
        // Children take on the parent's accuracy-registration flag, so a parent and its children
        // all report the same state.
        if (this.childBullets != null) {
            for(int i = 0; i < this.childBullets.size(); ++i) {
                Bullet bullet = (WideGunBullet)this.childBullets.get(i);
                if (bullet != null) {
                    bullet.hasRegisteredForAccuracy = hasRegisteredForAccuracy;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // Destroying only returns the bullet to the pool; fields and child links stay as they are
        // until reuse or _deallocateClass.
        pool.returnObject(this);
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }

        config = null;
        if (pool != null) {
            // The values array is indexed up to lists.size(), and each entry is one list of pooled
            // bullets.
            Object[] objects = pool.lists.values();
            int i = 0;

            for(; i < pool.lists.size(); ++i) {
                ArrayList list = (ArrayList)objects[i];
                int j = 0;

                for(; j < list.size(); ++j) {
                    if (list.get(j) != null) {
                        ((WideGunBullet)list.get(j))._deallocateClass();
                    }
                }

                // Each list is emptied before pool.deallocate runs, so the pool holds no bullet
                // references while it is torn down.
                list.clear();
            }

            pool.deallocate();
        }

        pool = null;
    }

    @Override
    public void paintBullet(PolygonSpriteBatch batch, Point point) {
        SpineSkeleton.render(batch, this.animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void onCollisionBullet(GameObject object) {
    }

    @Override
    public void onBulletDie() {
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
    }

    @Override
    public void animationStateComplete(int stateId) {
    }

    @Override
    public void onCollisionFirstHit(GameObject object) {
    }
}
