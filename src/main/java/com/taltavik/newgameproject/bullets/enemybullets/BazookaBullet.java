/*
 * Each update moves the pooled bullet forward. On death it hides and may spawn its impactData
 * effect, and it marks itself for removal only when a VFX reports completion. onDestroy returns it
 * to the static pool, and _deallocateStatic releases the shared attributes and deallocates all
 * pooled instances.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class BazookaBullet  extends Bullet {
    public static ConfigrationAttributes attributes;
    /**
     * onDestroy frees into this pool, so it must be set before any bullet is destroyed.
     */
    public static ObjectPool pool;
    public VFXData impactData;
    protected BazookaBullet() {
        super(0, 0);
    }

    @Override
    public void updateBullet() {
        //move the bullet forward
        BulletUtils.moveBy(bullet, 1);
    }

    @Override
    public void onBulletDie() {
        hide = true;
        // Spawns impactData only when no other impact effect is configured and the bullet still
        // overlaps PolygonMap.objectRemoveRect.
        if (bulletImpactVFX != 0 || impactVFXData != null || !Utility.overlaps(this, PolygonMap.objectRemoveRect)) {
            return;
        }
        VFXData.spawn(impactData, position, false, 1, 0, 1, false, this, false, null);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch ex, Point point) {
        SpineSkeleton.draw(ex, this.animation.skeleton.skeleton, point);
    }

    @Override
    public void onCollisionFirstHit(GameObject g) {

    }

    @Override
    public void onCollisionBullet(GameObject g) {

    }

    @Override
    public void onDestroy() {
        pool.freeObject(this);
    }

    /**
     * Removal waits for a VFX completion callback, so the bullet stays hidden but alive until
     * then.
     */
    @Override
    public void onVFXComplete(VFX vfx, int animationIndex) {
        setRemove(true);
    }

    public static void _initStatic(){
        attributes = null;
        pool = null;
    }
    /**
     * Releases attributes first, then walks each pool bucket, deallocating its non-null instances
     * and emptying it, before clearing the pool and setting it to null.
     */
    public static void _deallocateStatic(){
        if(attributes != null) {
            attributes.release();
        }
        attributes = null;
        if(pool != null){
            Object[] values = pool.objects.values();
            for(int i=0;i<pool.objects.size();i++){
                ArrayList value = (ArrayList) values[i];
                for(int j=0;j<value.size();j++){
                    if(value.elementAt(j) == null) continue;
                    ((BazookaBullet)value.elementAt(j))._deallocateClass();
                }
                value.removeAllElements();
            }
            pool.clear();
        }
        pool = null;
    }

    /**
     * Guards _deallocateClass against re-entry while the superclass teardown runs.
     */
    public boolean deallocating = false;
    @Override
    public void _deallocateClass(){
        if(deallocating)return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }
}
