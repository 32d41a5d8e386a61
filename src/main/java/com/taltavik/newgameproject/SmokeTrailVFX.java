/*
 * Plays pooled Spine trail animations that either stay at a point or follow a bone of another
 * entity's skeleton. initVFXPool must run before createVFX. createVFX takes an instance from a
 * pool of 20, resets it through the private initialize, adds it to the PolygonMap, and returns
 * null when the pool gives nothing. When the animation completes, the effect marks itself for
 * removal, and onDestroy hands it back to the pool for reuse. That reuse is why initialize resets
 * every per-use field.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SmokeTrailVFX extends GameObject {

    /**
     * Animation keys hashed from names; one of them is passed as type to choose the Spine
     * animation.
     */
    public static final int PLAYER_RUN_1 = PlatformService.hashString("trail1");
    public static final int PLAYER_IN = PlatformService.hashString("in");

    /**
     * The entity that spawned the effect: it sets this effect's draw order, and _deallocateClass
     * passes deallocation on to it.
     */
    private Entity caller;



    private boolean flipX;


    private Bone bone;
    private boolean moveWithBone;
    public static ObjectPool pool;


    public boolean isImpVFX = false;



    /**
     * Shorthand that starts at the bone's world position with rotation 0, scale 1, no flip and an
     * opaque white tint.
     */
    public static SmokeTrailVFX createVFX(int type, Bone bone, boolean moveWithBone, int loop, Entity caller) {
        return createVFX(type, 0, 0, moveWithBone, loop, 0, 1f, false, 1f, 1f, 1f, 1f,bone,caller,true,false);
    }


    /**
     * Deallocates every pooled instance, empties each list and the pool, then drops the pool;
     * createVFX cannot work again until initVFXPool runs.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] str = pool.lists.values();
            for (int i = 0; i < pool.lists.size(); i++) {
                ArrayList<SmokeTrailVFX> bs = (ArrayList<SmokeTrailVFX>) str[i];
                for (int j = 0; j < bs.size(); j++) {
                    if (bs.get(j) != null) {
                        bs.get(j)._deallocateClass();
                    }
                }
                bs.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    public static SmokeTrailVFX createVFX(int type, float x, float y, boolean moveWithBone, int loop, float rotation, float scale, boolean flipX,
                                          float red, float green, float blue, float alpha, Bone bone ,Entity caller, boolean isSpine, boolean applyCamera) {
        SmokeTrailVFX smoke1 = (SmokeTrailVFX) pool.obtain(SmokeTrailVFX.class);
        // When obtain gives nothing, the empty pool is logged and the caller gets null, so callers
        // must check the result.
        if (smoke1 == null) {
            Debug.logInfo("SmokeVFX Pool Empty");
            return null;
        }

        smoke1.initialize(type, x, y, moveWithBone, loop, rotation, scale, flipX, red, green, blue, alpha,bone,caller,isSpine,applyCamera);

        smoke1.gameObject = null;
        PolygonMap.getInstance().addEntity(smoke1);
        return smoke1;
    }

    public static void deallocateVFXPool() {
        Bullet.deallocatePool(pool, SmokeTrailVFX.class);
        pool = null;
    }

    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            // Creates 20 instances up front; on failure the error is logged and pool stays as
            // created or null.
            pool.createPool(SmokeTrailVFX.class, 20);
        } catch (Exception e) {
            Debug.logInfo("Error creating Smoke Pool");
            e.printStackTrace();
        }
    }

    private void removeVFX() {
        setRemove(true);
    }

    @Override
    public void deallocate() {
        this.caller = null;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0f, 0f);
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }
    boolean blockDeallocation = false;
    @Override
    public void _deallocateClass() {
        // The guard stops recursion when the caller's own deallocation leads back to this effect.
        // It is lowered again afterwards so a later pass can run.
        if (blockDeallocation) return;
        blockDeallocation = true;

        if(caller!=null) caller._deallocateClass();
        caller = null;
        bone = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public boolean shouldUpdateObject(Rect r) {
        // Always updated and drawn wherever the camera is; only the sound check below uses the
        // real position.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect r) {
        return r.containsPoint(position);
    }

    public SmokeTrailVFX() {
        super(434);
        this.animation = new SkeletonAnimation(this, BitmapCacher.trailSkeleton);
        initialize();
    }
    public void initialize() {}
    private void initialize(int type, float x, float y, boolean moveWithBone, int loop, float rotation, float scale, boolean flipX,
                            float red, float green, float blue, float alpha,Bone bone ,Entity caller,boolean isSpine, boolean applyCamera) {


        // When a bone is given, its world position overrides x and y as the start point.
        if (bone != null) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }

        velocity.set(0f, 0f);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = type;
        setScale(scale);
        this.rotation = rotation;
        this.flipX = flipX;
        this.caller = caller;

        // Needs a non-null caller; the effect draws one step above it.
        drawOrder = caller.drawOrder+1;

        // Resets the skeleton from any pose left by its last pooled use before the new animation
        // starts.
        this.animation.spineSkeleton.skeleton.setToSetupPose();
        this.animation.setAnimation(type, true, loop);

        tintColor.set(red,green,blue,alpha);
        this.animation.spineSkeleton.skeleton.setColor(tintColor);


        updateObjectBounds();

        setVolume();

        // Advances the animation twice before the first frame is drawn.
        this.animation.update();
        this.animation.update();
        // Clears the removal flag left over from the instance's previous use.
        setRemove(false);

        // The effect counts as a GUI entity unless the current view id is 500 or 524.
        isGUIEntity = !(GameManager.currentView.id == 500 || GameManager.currentView.id == 524);
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void animationEvent(int index, float normalizedTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int index) {
        removeVFX();
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        // Kept out of the map's spatial grid cells.
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        // moveWithBone needs a bone. The bone position replaces the old one each frame, so the
        // velocity and scroll shifts below do not build up while following.
        if (this.moveWithBone) {
            this.position.x = this.bone.getWorldX();
            this.position.y = this.bone.getWorldY();
        }
        // Only horizontal velocity is applied.
        position.x+=velocity.x*deltaTime;

        // Flip and scale go to the skeleton root before the animation update, so this frame's pose
        // uses them.
        this.animation.spineSkeleton.skeleton.setFlipX(this.flipX);
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        this.animation.update();

        // When a SimpleObject instance exists, the effect is shifted against its scroll velocity,
        // scaled by deltaTime.
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().scrollVelocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().scrollVelocity.y * deltaTime;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraFocus) {
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.animation.spineSkeleton.skeleton, cameraFocus);
    }
}
