/*
 * Drone that hunts the nearest target and fires homing bullets from a skeleton bone. delayedUpdate
 * refreshes the target, and update either chases it, follows the player or starts dying once ammo
 * is gone. Animation callbacks drive the cycle: stand, attack when a target is present, and fire a
 * bullet costing one ammo on the event at track 10. When the death clip completes, the drone flags
 * itself for removal and detaches from its player. Bullet speed, type, lifetime and homing
 * strength are copied from the player's HomingGun.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.platform.SpineSkeleton;

public class ChaserDrone extends Drone {

    public int attackAnimation;

    public boolean isDeallocating = false;
    public Bone bone;

    public Entity target;

    public HomingGun homingGun;
    /**
     * Shared by all chaser drones; _deallocateStatic releases it before dropping it, while
     * clearAttributes only drops the reference.
     */
    public static ConfigrationAttributes attributes;

    public static void clearAttributes() {
        attributes = null;
    }

    protected ChaserDrone() {
        // Passes a null player and id 0 to Drone; bone, target and attackAnimation are left unset
        // here.
        super(null, 0, 0.0f, 0.0f);
    }

    public static void _deallocateStatic() {
        if (attributes != null) {
            attributes.release();
        }
        attributes = null;
    }

    @Override
    public void resetAnimation() {
        this.animation.setAnimation(Constants.PlayerDrone.STAND, true, -1);
    }

    @Override
    public void playStandAnimation() {
        this.animation.setAnimation(Constants.PlayerDrone.STAND, true, standloop);
    }

    @Override
    public void createAnimation() {
        BitmapCacher.loadChaserDroneSkeleton();

        this.animation = new SkeletonAnimation(this, BitmapCacher.chaserDroneSkeleton, true);
    }

    public final void fireHomingBullet() {
        // No target means no shot and no ammo spent.
        if (target == null) {
            return;
        }

        float bx = bone.getWorldX();
        float by = bone.getWorldY();

        // Only 0 (facing 1) or 180 (any other facing) is produced, so vx is cos 0 = 1 or cos 180 =
        // -1, vy is minus the sine of that angle, and the -10 y offset always applies.
        float angle = (this.facingDirection == 1) ? 0 : 180;
        float facing = this.facingDirection;

        float vx = Utility.cosDegrees(angle);
        float vy = -Utility.sinDegrees(angle);

        float offSetx = 0;
        float offSety = 0;
        if (angle == 0 || angle == 180)
            offSety = -10;

        if (angle == 90)
            offSetx = facing * -10;
        else if (angle == 270)
            offSetx = facing * 10;

        bx += offSetx;
        by += offSety;

        // The bullet's own angle points opposite its travel: 0 becomes 180, and 180 becomes 360
        // passed through normalizeAngle.
        float reverseAngle = Utility.normalizeAngle(angle + 180);
        bulletData.owner = this;
        // The gun is looked up on the first shot and kept for later shots.
        if (homingGun == null)
            homingGun = HomingGun.getInstance(player);
        bulletData.speed = homingGun.bulletData.speed;
        bulletData.bulletType = homingGun.bulletData.bulletType;
        bulletData.lifeTime = homingGun.bulletData.lifeTime;
        bulletData.homingStrength = homingGun.bulletData.homingStrength;
        
        // Bullets are drawn at 70% of the drone's scale, one draw layer below it.
        bulletData.set(bx, by, vx, vy, getScaleX() * 0.7f, getScaleY() * 0.7f, reverseAngle, this.damage, false, drawOrder - 1);
        Bullet bll = HomingBullet.spawnBullet(bulletData);
        // Ammo drops only when a bullet actually spawned and infinite ammo debugging is off.
        if (bll != null && !Debug.infiniteAmmo) {
            ammo--;

        }
        if (bll != null) {
            bll.hasRegisteredForAccuracy = true;
        }
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: bone and target are cleared once, before the base deallocation.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        bone = null;
        target = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void deallocate() {

    }


    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {
        // Event tracks: 60 starts the death explosions, 70 stops and resets them, and 10 fires a
        // shot.
        if (trackIndex == 60) {

            dieExplosions.start();
        } else if (trackIndex == 70) {
            dieExplosions.stop();
            dieExplosions.reset();
        } else if (trackIndex == 10) {
            fireHomingBullet();
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Branch order matters: a finished death clip removes the drone, and any other clip that
        // ends with no ammo leads to the death clip rather than another stand or attack.
        if (trackIndex == Constants.PlayerDrone.DIE) {
            setRemove(true);
            player.removeDrone(this);
        } else if (ammo <= 0) {
            animation.setAnimation(Constants.PlayerDrone.DIE, false, 1);
        } else if (trackIndex == Constants.PlayerDrone.STAND) {
            // Attacks only with a target and when not busy; otherwise the stand clip repeats with
            // standloop.
            if (target != null && !isBusy()) {
                animation.setAnimation(attackAnimation, false, attackloop);
            } else {
                animation.setAnimation(Constants.PlayerDrone.STAND, true, standloop);
            }
        } else if (trackIndex == attackAnimation) {
            animation.setAnimation(Constants.PlayerDrone.STAND, false, standloop);
        }
    }

    @Override
    public void delayedUpdate() {
        // Picks the nearest target within 5000 units of the drone's position, or null if there is
        // none.
        target = PolygonMap.getInstance().findNearestTarget(this.position, 5000.0f, null);
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        paintHud(polygonSpriteBatch, point);
        SpineSkeleton.paint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 200-by-200 box centred on the position.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect boundingBox) {
        // Reports itself inside any rect passed in.
        return true;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
    }


    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        // With no ammo, the death clip is requested every frame until its completion removes the
        // drone.
        if (ammo <= 0) {
            animation.setAnimation(Constants.PlayerDrone.DIE, false, 1);
        } else if (target != null) {
            chaseTarget(target);
        } else {
            animation.setAnimation(Constants.PlayerDrone.STAND, false, standloop);
            followPlayer();
        }

        if (dieExplosions != null)
            dieExplosions.update();
        // The skeleton is flipped for facing -1 before the animation advances.
        animation.spineSkeleton.skeleton.setFlipX(this.facingDirection == -1);
        animation.update();

    }
}
