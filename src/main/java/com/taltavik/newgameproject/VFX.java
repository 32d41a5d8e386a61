/*
 * Runs short Spine effects from one shared skeleton through an object pool. initVFXPool loads the
 * skeleton, then builds thirty instances. Each createVFX overload funnels into the full form,
 * which takes a free instance, resets it through initialize and adds it to the map. Every frame
 * the effect may follow a bone, reapplies flip, scale and rotation to the root bone, and advances
 * its animation. On completion it flags removal and notifies the caller, and onDestroy hands it
 * back to the pool. Calling createVFX before initVFXPool returns null.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A pooled one-shot (or looping) Spine effect from the shared VFX skeleton. The effect id is the
 * animation id; when its loops are done it is removed and its caller is told.
 */
public class VFX extends GameObject {
    /**
     * Effect ids are name hashes of animations in the VFX skeleton and go straight to
     * setAnimation.
     */
    public static final int PLAYER_IN = PlatformService.hashString("playerIn");
    public static final int PLAYER_OUT = PlatformService.hashString("playerOut");
    public static final int SMALL_BLAST = PlatformService.hashString("smallBlast");
    public static final int GROUND_EXPLOSION = PlatformService.hashString("groundExplosion");
    public static final int LAUNCHER_EXPLOSION = PlatformService.hashString("launcherExplosion");
    public static final int SPAWN_EFFECT_X = PlatformService.hashString("spawnWarningX");
    public static final int SPAWN_EFFECT_Y = PlatformService.hashString("spawnWarningY");

    public static ObjectPool pool;

    public Entity caller;
    public Bone bone;
    public boolean moveWithBone;
    public boolean flipX;
    public int effectId;

    public VFX() {
        super(434);
        // The skeleton must be loaded before the pool builds instances, otherwise they have no
        // animation and remove themselves on their first update; initVFXPool loads it first.
        if (BitmapCacher.vfxSkeleton != null) {
            animation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
        }
    }

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        pool = null;
    }

    public static void loadResources() {
        BitmapCacher.loadVfxSkeleton(false);
    }

    public static void initVFXPool() {
        loadResources();
        try {
            pool = new ObjectPool();
            pool.createPool(VFX.class, 30);
        } catch (Exception e) {
            Debug.logInfo("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Warning effect of a wave spawn: drawn at the given draw order, played loop times.
     */
    public static VFX createVFX(int id, float x, float y, float drawOrder, int loop, Entity caller) {
        // initialize sets drawOrder from the caller first; this form then overwrites it with the
        // given value.
        VFX vfx = createVFX(id, x, y, false, loop, 0, 1, false, 1, 1, 1, 1, null, caller, true, false);
        if (vfx != null) {
            vfx.drawOrder = drawOrder;
        }
        return vfx;
    }

    public static VFX createVFX(int id, Point position, boolean moveWithBone, int loop, float rotation, float scale, boolean flipX, Entity caller) {
        return createVFX(id, position.x, position.y, moveWithBone, loop, rotation, scale, flipX, 1, 1, 1, 1, null, caller, true, false);
    }

    /**
     * Bone-attached form: the effect starts on the bone and follows it when moveWithBone is set.
     */
    public static VFX createVFX(int id, Bone bone, boolean moveWithBone, int loop, Entity caller) {
        // The x and y of 0 are not used, since initialize takes the start position from the bone.
        return createVFX(id, 0, 0, moveWithBone, loop, 0, 1, false, 1, 1, 1, 1, bone, caller, true, false);
    }

    /**
     * Takes an effect from the pool and adds it to the map. Returns null when the pool is empty or
     * not made yet.
     */
    public static VFX createVFX(int id, float x, float y, boolean moveWithBone, int loop, float rotation, float scale, boolean flipX,
                                float red, float green, float blue, float alpha, Bone bone, Entity caller, boolean isSpine, boolean applyCamera) {
        if (pool == null) {
            return null;
        }
        VFX vfx = (VFX) pool.obtain(VFX.class);
        if (vfx == null) {
            Debug.logInfo("VFX Pool Empty");
            return null;
        }
        vfx.initialize(id, x, y, moveWithBone, loop, rotation, scale, flipX, red, green, blue, alpha, bone, caller);
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }

    public final void initialize(int id, float x, float y, boolean moveWithBone, int loop, float rotation, float scale, boolean flipX,
                                 float red, float green, float blue, float alpha, Bone bone, Entity caller) {
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        effectId = id;
        this.bone = bone;
        // Following needs a bone; with only a position the flag stays false.
        this.moveWithBone = moveWithBone && bone != null;
        this.rotation = rotation;
        this.flipX = flipX;
        this.caller = caller;
        setScale(scale);
        // Without a caller, the draw order stays whatever the pooled instance already holds.
        drawOrder = caller != null ? caller.drawOrder + 1 : drawOrder;
        tintColor.set(red, green, blue, alpha);
        if (animation != null) {
            // Clears the pose left by the instance's previous use before the new animation starts.
            animation.spineSkeleton.skeleton.setToSetupPose();
            animation.spineSkeleton.skeleton.setColor(tintColor);
            animation.setAnimation(id, false, loop);
            applyTransform();
            // One update now, so the first painted frame already has the new pose and transform.
            animation.update();
        }
        updateObjectBounds();
        // An instance reused from the pool may still carry the removal flag of its last run; this
        // clears it.
        setRemove(false);
    }

    public final void applyTransform() {
        // Called every update, so changes to flipX, scale or rotation show on the next frame.
        animation.spineSkeleton.skeleton.setFlipX(flipX);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
    }

    @Override
    public void update() {
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        if (animation != null) {
            applyTransform();
            animation.update();
        } else {
            // An instance without a skeleton removes itself at once.
            setRemove(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (animation != null) {
            SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
        }
    }

    @Override
    public void animationEvent(int animId, float time, String eventName) {
        if (caller instanceof GameObject) {
            ((GameObject) caller).onVFXEvent(this, animId, time, eventName);
        }
    }

    @Override
    public void animationStateComplete(int animId) {
        // A GameObject caller is told twice, through onVFXComplete and then onVFXEvent with the
        // id; any other Entity caller gets only the second.
        setRemove(true);
        if (caller instanceof GameObject) {
            ((GameObject) caller).onVFXComplete(this, animId);
        }
        if (caller != null) {
            caller.onVFXEvent(this, animId);
        }
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box. Because of the two overrides below, the effect is updated and
        // counted as in view wherever the camera is.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void onDestroy() {
        caller = null;
        bone = null;
        if (pool != null) {
            // caller and bone are cleared first, so the instance's next use starts without old
            // references.
            pool.release(this);
        }
    }

    @Override
    public void _deallocateClass() {
        caller = null;
        bone = null;
        super._deallocateClass();
    }
}
