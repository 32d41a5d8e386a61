/*
 * Each update kills the bullet once its owner's HP reaches zero, then moves it. It flies straight
 * along its rotation until elapsedTime reaches maxChaseTime, then homes toward the player's target
 * point at chaseSpeed. Terrain and remove checks are overridden to do nothing, and collisions only
 * damage the object with ID 100.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class AriesBossBullet extends Bullet {

    public static ConfigrationAttributes attributes;
    public float chaseSpeed ;
    public VFXData impactData;
    public float maxChaseTime ;
    /**
     * Grows by 16 per straight-flight update; with maxChaseTime 480, the values 0 through 464 give
     * 30 straight updates before homing begins.
     */
    public int elapsedTime  = 0;


    protected AriesBossBullet() {
        super(0, 0);
    }

    @Override
    public void updateBullet() {
        // killBullet does not return early, so the bullet still moves during this update.
        if (owner.currentHP <= 0) {
            this.killBullet();
        }
        updateMovement();
    }

    @Override
    public void onBulletDie() {
        hide = true;
        // Spawns impactData only when no other impact effect is set and the bullet overlaps
        // PolygonMap.objectRemoveRect.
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
    public void onCollisionFirstHit(GameObject g) {}

    @Override
    public void onCollisionBullet(GameObject g) {}

    public static void _initStatic(){
        attributes = null;
    }
    public static void _deallocateStatic(){
        if(attributes != null) attributes.release();
        attributes = null;
    }

    public boolean deallocating = false;
    @Override
    public void _deallocateClass(){
        if(deallocating)return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
        

    }

    @Override
    public void paintDebug(PolygonSpriteBatch ex, Point point) {
        drawString(ex, "" + currentHP, 0, point);
    }

    @Override
    public boolean onCollision(GameObject g) {
        // Always returns false; damage applies only when the target has ID 100, is not protected
        // and can be damaged.
        if(g.ID != 100 || ViewGameplay.playerQuery.isProtected(g)) return false;
        if(ViewGameplay.playerQuery.canBeDamaged(g)){
            damageObject(g);
        }
        return false;
    }

    @Override
    public void checkForTerrain() {

    }

    @Override
    public void checkForRemove() {

    }

    // Flies straight until the chase delay has passed, then homes in on the player
    public final void updateMovement() {
        // Also flies straight while the player is immune or untargetable. elapsedTime only grows
        // here, so once past maxChaseTime the bullet homes whenever the player can be targeted.
        if(player.isImmune || player.skipTargeting ||player.isNotTargetable() || elapsedTime < maxChaseTime) {
            // The x component is negated, so rotation 0 gives velocity (-1, 0).
            velocity.x = -Utility.cosDegrees(rotation);
            velocity.y = Utility.sinDegrees(rotation);
            BulletUtils.move(this);
            elapsedTime += 16;
            return;
        }
        BulletUtils.homeTowardPoint(this ,player.targetPoint,chaseSpeed);
    }

}
