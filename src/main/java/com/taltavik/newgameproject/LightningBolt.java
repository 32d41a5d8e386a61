/*
 * A short-lived beam drawn between two objects that damages both ends when it is destroyed.
 * setLightiningboltEndPoint arms it with endpoints, animation, impact effect, lifetime and bounce
 * count. Each update keeps impact effects on both ends and advances the animation until the timer
 * ends, an endpoint is missing or both ends are dead; then it is marked for removal. onDestroy
 * removes both impact effects and deals damage: EnemyCustomAnim takes 6 minus the bounce count,
 * other objects take 999, and a Player source takes none. paint stretches the current frame from
 * source to destination.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;

public class LightningBolt extends GameObject {
    public GameObject destinationEntity;
    public GameObject sourceEntity;
    private int currrentBounce;

    public LightningBolt() {
        super(ID_LIGHTENING_BOLT);
        ID = ID_LIGHTENING_BOLT;
        targetable = false;

        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserAnimations();

        // Makes sure damage is not zero: a nonzero value is kept and zero becomes 1.
        if (damage != 0)
            this.damage = damage;
        else
            this.damage = 1;

        animation = (Animation) BitmapCacher.laserAnimations.get("thunder2");
        impactVFXData = VFXData.load("impact_blue1");
        collision = new CollisionAABB(this);
        collision.setLayer("ignoreCollisions");
        this.hide = false;
        this.timeToLive.activate();
        alphaDecrementRate = 255f / (int) (timeToLive.getDuration());
        currentAlpha = 255;
    }

    public void initialize() {

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * INITIALIZE AND DEALLOCATE THE STATIC FIELD OF GAMEOBJECT
     */
    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }

    private int currentAlpha = 0;
    /**
     * Held per bolt: a bolt hiding itself stops only that bolt from painting and updating.
     */
    public boolean hide;
    private static final int ID_LIGHTENING_BOLT = 863;

    boolean blockDeallocation = false;

    @Override
    public void _deallocateClass() {
        // Blocks re-entry: if the superclass call leads back here, the nested call returns at
        // once, and the flag is cleared afterwards so a later deallocation still runs.
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        super._deallocateClass();

        blockDeallocation = false;
    }

    private VFXData impactVFXData;
    Entity sourceImpact;
    Entity destinationImpact;
    Timer timeToLive = new Timer(0.5f);
    private final float alphaDecrementRate;

    public void setDrawOrder(float order) {
        this.drawOrder = order;
    }

    // ANIMATION SECTION
    @Override
    public void animationEvent(int trackIndex, float time, String type) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect assistRect) {
        return true;
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int type) {
        super.onAdditiveVFXComplete(vfx, type);

        // The finished effect is matched to its end, removed, and set to null, so playImpactVFX
        // spawns a fresh one on the next update.
        if (vfx.equals(sourceImpact)) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        } else if (vfx.equals(destinationImpact)) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }

    @Override
    public void onDestroy() {
        if (sourceImpact != null) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        }

        if (destinationImpact != null) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }

        // A Player source takes no damage, but the destination is hit whatever its type.
        if (sourceEntity != null && !(sourceEntity instanceof Player)) {
            if (sourceEntity instanceof EnemyCustomAnim) {
                // Damage falls with each bounce: bounce 2 deals 4 to an EnemyCustomAnim.
                sourceEntity.takeDamage(this, 6 - currrentBounce);
            } else {
                sourceEntity.takeDamage(this, 999);
            }
        }

        if (destinationEntity != null) {
            if (destinationEntity instanceof EnemyCustomAnim) {
                destinationEntity.takeDamage(this, 6 - currrentBounce);
            } else {
                destinationEntity.takeDamage(this, 999);
            }
        }
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onVFXComplete(VFX vfx, int type) {
        super.onVFXComplete(vfx, type);

        if (vfx.equals(sourceImpact)) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        } else if (vfx.equals(destinationImpact)) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // The blend functions are captured before drawing and restored after it, so the batch
        // keeps the blend state it had.
        int srcBlendMode = polygonSpriteBatch.getBlendSrcFunc();
        int dstBlendMode = polygonSpriteBatch.getBlendDstFunc();
        if (hide) return;

        Point currentPos = this.sourceEntity.position;
        Point oppPos = this.destinationEntity.position;

        Bitmap r = animation.frames[animation.currentAnimation][animation.currentFrame].bitmap;

        // Starts at the source, centred vertically on the frame, and is rotated toward the
        // destination. The width passed is the distance divided by the X scale, so 200 at scale 2
        // gives 100, and applying that scale matches the distance.
        Bitmap.drawBitmapRegionOffsetTinted(polygonSpriteBatch, r, currentPos.x, (currentPos.y - (r.getHeight() / 2f)), 0, -1, (int) (Utility.distance(currentPos, oppPos) * (1 / getScaleX())), r.getHeight(), 0, r.getHeight() / 2, (float) Utility.angleBetweenPoints(currentPos, oppPos), getScaleX(), getScaleY(), cameraPoint, 255, 255, 255, 255);
        polygonSpriteBatch.setBlendFunction(srcBlendMode, dstBlendMode);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (hide) return;
        drawBounds(polygonSpriteBatch, cameraPoint);
    }

    public void playImpactVFX() {
        if (sourceEntity == null || destinationEntity == null) return;

        // The first call spawns an effect on each end; later calls move the existing effects to
        // follow the moving endpoints.
        if (sourceImpact == null)
            sourceImpact = VFXData.spawn(impactVFXData, sourceEntity.position.x, sourceEntity.position.y, false, -1, 0, getScaleY(), false, this, false, null);
        else {
            sourceImpact.position.x = sourceEntity.position.x;
            sourceImpact.position.y = sourceEntity.position.y;
        }
        if (destinationImpact == null) {
            destinationImpact = VFXData.spawn(impactVFXData, destinationEntity.position.x, destinationEntity.position.y, false, -1, 0, getScaleY(), false, this, false, null);
        } else {
            destinationImpact.position.x = destinationEntity.position.x;
            destinationImpact.position.y = destinationEntity.position.y;
        }
    }

    public void setLightiningboltEndPoint(GameObject sourceEntity, GameObject destinationEntity, String animName, VFXData impactVFXData, float duration, int currrentBounce) {
        // Re-arms the bolt for another use: it clears hide and the removal flag and restarts the
        // timer with the new duration.
        currentAlpha = 255;
        this.hide = false;
        this.setRemove(false);
        this.animation = (Animation) BitmapCacher.laserAnimations.get(animName);
        this.impactVFXData = impactVFXData;
        this.timeToLive.setDuration(duration);
        this.timeToLive.activate();
        this.sourceEntity = sourceEntity;
        this.destinationEntity = destinationEntity;
        this.currrentBounce = currrentBounce;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {

        // Timer expiry marks the bolt for removal but doesn't return, so the checks and animation
        // below still run this frame.
        if (timeToLive.hasFinished()) {
            timeToLive.deactivate();
            setRemove(true);
        }
        if (sourceEntity == null || destinationEntity == null) {
            hide = true;
            setRemove(true);
        } else if (sourceEntity.currentHP <= 0 && destinationEntity.currentHP <= 0) {
            hide = true;
            this.setRemove(true);
        }
        if (hide) return;
        playImpactVFX();
        animation.update();

        currentAlpha -= alphaDecrementRate;
        if (currentAlpha < 0) currentAlpha = 0;
    }
}
