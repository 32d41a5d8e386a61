/*
 * Plays short Spine effects from one shared skeleton with additive blending, reusing instances
 * from a static pool of 30. initAdditiveVFXPool must build that pool before any createAdditiveVFX
 * call can return an effect. A create call takes a pooled instance and places it on a bone, on its
 * caller or at a point. It then resets and starts the animation and hands the effect to an
 * AdditiveObjectManager, or to the map when getManagerFor returns null. Each update re-places the
 * effect and steps the animation; on completion it flags itself for removal and tells a GameObject
 * caller, and onDestroy returns it to the pool with its references cleared.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.GL20;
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
 * A pooled Spine effect from the additive VFX skeleton, drawn with additive blending (glows,
 * impacts, card bursts). It is drawn by an AdditiveObjectManager when the level has them, else as
 * a map entity of its own.
 */
public class AdditiveVFX extends GameObject {
    /**
     * Animation ids are hashes of the animation names, the int form that createAdditiveVFX passes
     * to setAnimation.
     */
    public static final int BAR_GLOW = PlatformService.hashString("barGlow");
    public static final int REWARD_BURST = PlatformService.hashString("rewardBurst");
    public static final int CARD_OPEN_COMMON = PlatformService.hashString("cardOpenCommon");
    public static final int CARD_OPEN_RARE = PlatformService.hashString("cardOpenRare");
    public static final int CARD_OPEN_EPIC = PlatformService.hashString("cardOpenEpic");
    public static final int CARD_OPEN_LEGENDARY = PlatformService.hashString("cardOpenLegendary");

    /**
     * Null until initAdditiveVFXPool runs, and null again after either static reset;
     * createAdditiveVFX returns null while it is null.
     */
    public static ObjectPool pool;

    /**
     * Any Entity can be followed, but only a GameObject caller gets the event and completion
     * callbacks.
     */
    public Entity caller;
    public Bone bone;
    public boolean followCaller;
    public boolean moveWithBone;
    public boolean flipX;
    public float timeScale = 1;
    public float offsetX, offsetY;
    public AdditiveObjectManager manager;

    /**
     * The animation stays null when the shared skeleton is not loaded yet; update then flags the
     * effect for removal and paint draws nothing.
     */
    public AdditiveVFX() {
        super(435);
        if (BitmapCacher.additiveVfxSkeleton != null) {
            animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        }
    }

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        pool = null;
    }

    public static void loadResources() {
        BitmapCacher.loadAdditiveVfxSkeleton(false);
    }

    /**
     * The skeleton is loaded first so the 30 instances built by createPool get an animation in
     * their constructor; a failure is logged and not rethrown.
     */
    public static void initAdditiveVFXPool() {
        loadResources();
        try {
            pool = new ObjectPool();
            pool.createPool(AdditiveVFX.class, 30);
        } catch (Exception e) {
            Debug.logInfo("Error creating AdditiveVFX Pool");
            e.printStackTrace();
        }
    }

    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean followCaller, int loop, float rotation, float scale, boolean flipX,
                                                float red, float green, float blue, float alpha, float timeScale, Entity caller, boolean moveWithBone, Bone bone, int drawOrder) {
        AdditiveVFX vfx = createAdditiveVFX(id, x, y, followCaller, loop, rotation, scale, flipX, red, green, blue, alpha, timeScale, caller, moveWithBone, bone);
        if (vfx != null) {
            // The base call has already filed the effect by the caller's order, so the manager is
            // chosen again. For example, a caller at draw order 20 gives 21, and a drawOrder of 15
            // then moves the effect to the manager for 15.
            vfx.drawOrder = drawOrder;
            // The manager was picked for the caller's draw order; the effect goes to the one for its own.
            if (vfx.manager != null) {
                vfx.manager.effects.remove(vfx);
                vfx.manager = AdditiveObjectManager.getManagerFor(vfx);
                vfx.manager.add(vfx);
            }
        }
        return vfx;
    }

    /**
     * Plays effect id at x, y (on the caller when followCaller is set and x, y are 0, or on the
     * bone), following the caller or the bone when asked. Returns
     * null when the pool is empty or not made yet.
     */
    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean followCaller, int loop, float rotation, float scale, boolean flipX,
                                                float red, float green, float blue, float alpha, float timeScale, Entity caller, boolean moveWithBone, Bone bone) {
        if (pool == null) {
            return null;
        }
        // obtain yields null when every instance is in use.
        AdditiveVFX vfx = (AdditiveVFX) pool.obtain(AdditiveVFX.class);
        if (vfx == null) {
            Debug.logInfo("AdditiveVFX Pool Empty");
            return null;
        }
        vfx.caller = caller;
        // Following needs a caller and bone tracking needs a bone, so a null one turns its flag
        // off instead of failing later in update.
        vfx.followCaller = followCaller && caller != null;
        vfx.bone = bone;
        vfx.moveWithBone = moveWithBone && bone != null;
        // Bone tracking wins over the caller, and x, y are used as given unless following with
        // both at 0. A caller at (100, 50) with x, y of 0 starts the effect at (100, 50) with
        // offset 0, while x 110, y 40 gives offset (10, -10).
        if (vfx.moveWithBone) {
            vfx.position.set(bone.getWorldX(), bone.getWorldY());
        } else if (vfx.followCaller && x == 0 && y == 0) {
            vfx.position.set(caller.position.x, caller.position.y);
        } else {
            vfx.position.set(x, y);
        }
        // A following effect keeps the offset it started with from its caller.
        if (vfx.followCaller) {
            vfx.offsetX = vfx.position.x - caller.position.x;
            vfx.offsetY = vfx.position.y - caller.position.y;
        }
        vfx.rotation = rotation;
        vfx.flipX = flipX;
        vfx.timeScale = timeScale;
        vfx.setScale(scale);
        // One step above its caller, or 0 without one.
        vfx.drawOrder = caller != null ? caller.drawOrder + 1 : 0;
        vfx.tintColor.set(red, green, blue, alpha);
        // A pooled instance may still carry the remove flag from its last use.
        vfx.setRemove(false);
        if (vfx.animation != null) {
            // The setup pose clears bone state left by the previous animation before the tint and
            // the new animation apply.
            vfx.animation.spineSkeleton.skeleton.setToSetupPose();
            vfx.animation.spineSkeleton.skeleton.setColor(vfx.tintColor);
            vfx.animation.setAnimation(id, false, loop);
            // The transform and one update run before the first draw, so the first frame already
            // shows the new pose, scale and rotation.
            vfx.applyTransform();
            vfx.animation.update();
        }
        vfx.updateObjectBounds();
        // Without a manager for this draw order, the effect becomes an ordinary map entity.
        vfx.manager = AdditiveObjectManager.getManagerFor(vfx);
        if (vfx.manager != null) {
            vfx.manager.add(vfx);
        } else {
            PolygonMap.getInstance().addEntity(vfx);
        }
        return vfx;
    }

    /**
     * Scale and rotation go to the root bone and flip goes to the skeleton; this runs before every
     * animation step, so field changes show on the next frame.
     */
    public final void applyTransform() {
        animation.spineSkeleton.skeleton.setFlipX(flipX);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
    }

    @Override
    public void update() {
        // The effect is re-placed before the animation steps, keeping its start offset from the
        // caller; a caller whose position is null leaves it where it was.
        if (moveWithBone) {
            position.set(bone.getWorldX(), bone.getWorldY());
        } else if (followCaller && caller.position != null) {
            position.set(caller.position.x + offsetX, caller.position.y + offsetY);
        }
        if (animation == null) {
            setRemove(true);
            return;
        }
        applyTransform();
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (animation == null) return;
        // GL_ONE as the destination factor adds the effect's colour onto what lies behind it; the
        // usual alpha blend is restored right after, so later draws in the batch are unaffected.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void animationEvent(int animId, float time, String eventName) {
        if (caller instanceof GameObject) {
            ((GameObject) caller).onAdditiveVFXEvent(this, animId, time, eventName);
        }
    }

    @Override
    public void animationStateComplete(int animId) {
        // The effect is flagged before the callback, so the caller already sees it as on its way
        // out.
        setRemove(true);
        if (caller instanceof GameObject) {
            ((GameObject) caller).onAdditiveVFXComplete(this, animId);
        }
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box around the position. The two overrides below return true for any
        // rect, so the effect is updated and counted as inside whatever its bounds.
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

    /**
     * Back to the pool once removed.
     */
    public final void recycle() {
        // The references are cleared so a pooled instance holds no caller, bone or manager between
        // uses; without a pool nothing is released.
        caller = null;
        bone = null;
        manager = null;
        if (pool != null) {
            pool.release(this);
        }
    }

    @Override
    public void onDestroy() {
        recycle();
    }

    @Override
    public void _deallocateClass() {
        // Clears the same references as recycle but does not return the instance to the pool.
        caller = null;
        bone = null;
        manager = null;
        super._deallocateClass();
    }
}
