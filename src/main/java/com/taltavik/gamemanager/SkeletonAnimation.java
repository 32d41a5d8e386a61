/*
 * Connects an entity's Animation to a SpineSkeleton. Construction stores the skeleton under each
 * of Animation's alias fields and places it at the owner's position; update then repositions and
 * advances it every frame. The skeleton calls back through the AnimationEventListener methods,
 * which forward to the owner. setPositionAndRotation is a separate path that poses a skeleton
 * moved outside the entity update. deallocate disposes the skeleton and clears every alias.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

/**
 * The Animation of an entity drawn by a Spine skeleton. The skeleton follows the owner's
 * position, and its events go to the owner's animationEvent / animationStateComplete hooks.
 */
public class SkeletonAnimation extends Animation implements AnimationEventListener {
    public SpineSkeleton skeletonState;

    public SkeletonAnimation(Entity owner, SkeletonResources resources) {
        this.owner = owner;
        this.entity = owner;
        setSkeleton(new SpineSkeleton(this, resources));
    }

    public SkeletonAnimation(Entity owner, SkeletonResources resources, boolean shared) {
        this.owner = owner;
        this.entity = owner;
        setSkeleton(new SpineSkeleton(this, resources, shared));
    }

    public SkeletonAnimation(Entity owner, SpineSkeleton spineSkeleton) {
        this.owner = owner;
        this.entity = owner;
        setSkeleton(spineSkeleton);
    }

    /**
     * All four fields refer to the same object and callers may read any of them, so they must be
     * set together. Only an owner that is a GameObject becomes the listener.
     */
    public final void setSkeleton(SpineSkeleton spineSkeleton) {
        this.spineSkeleton = spineSkeleton;
        this.skeleton = spineSkeleton;
        this.spine = spineSkeleton;
        this.skeletonState = spineSkeleton;
        if (owner instanceof GameObject) listener = (GameObject) owner;
        updatePosition();
    }

    @Override
    public void setAnimation(int animId, boolean loop, int loops) {
        currentAnimation = animId;
        currentAnimId = animId;
        // -1 marks endless looping; otherwise loops is stored as given.
        loopCount = loop ? -1 : loops;
        spineSkeleton.setAnimation(animId, loop, loops);
    }

    /**
     * The id is read back after the skeleton resolves the name, which keeps both id fields in step
     * with it.
     */
    public void setAnimation(String animName, boolean loop) {
        spineSkeleton.setAnimation(animName, loop);
        currentAnimation = spineSkeleton.currentAnimation;
        currentAnimId = currentAnimation;
    }

    /**
     * Moves the skeleton to the owner and advances it one frame.
     */
    @Override
    public void update() {
        updatePosition();
        spineSkeleton.update();
    }

    public void updatePosition() {
        // Skipped while the owner, its position or the skeleton is missing, as after deallocate.
        if (owner == null || owner.position == null || spineSkeleton == null) return;
        spineSkeleton.skeleton.setPosition(owner.position.x, owner.position.y);
    }

    public void updatePosition(float x, float y, int rotation) {
        setPositionAndRotation(x, y, rotation);
    }

    /**
     * Advances the animation one frame and poses the skeleton at x, y with its root turned by
     * rotation (a ride's gun, which nothing else advances).
     */
    public void setPositionAndRotation(float x, float y, float rotation) {
        spineSkeleton.updateState();
        spineSkeleton.skeleton.setPosition(x, y);
        spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        spineSkeleton.skeleton.updateWorldTransform();
    }

    public void setColor(Color color) {
        spineSkeleton.skeleton.getColor().set(color);
    }

    public Bone findBone(String name) {
        return spineSkeleton.skeleton.findBone(name);
    }

    public Bone getRootBone() {
        return spineSkeleton.skeleton.getRootBone();
    }

    @Override
    public void refresh() {
        updatePosition();
        spineSkeleton.refresh();
    }

    @Override
    public float getDuration() {
        // Treats the skeleton's duration as seconds and converts it to frames at 60 per second:
        // 1.5 gives 90.
        return spineSkeleton.getAnimationDuration() * 60;
    }

    @Override
    public int getWidth() {
        return (int) spineSkeleton.skeleton.getData().getWidth();
    }

    @Override
    public int getHeight() {
        return (int) spineSkeleton.skeleton.getData().getHeight();
    }

    @Override
    public void animationEventOfSkeleton(int animId, float time, String data) {
        if (owner != null) owner.animationEvent(animId, time, data);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (owner != null) owner.animationStateComplete(animId);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackId, int animId) {
    }

    @Override
    public void deallocate() {
        // The aliases are cleared before super.deallocate, so no field still holds the disposed
        // skeleton.
        if (spineSkeleton != null) spineSkeleton.dispose();
        spineSkeleton = null;
        skeleton = null;
        spine = null;
        skeletonState = null;
        super.deallocate();
    }
}
