/*
 * Wraps a platform SpineSkeleton, with a SkeletonRI around that same Skeleton, so animation calls
 * and posing calls act on one shared skeleton. Animation control forwards to SpineSkeleton,
 * updateFrame drives its AnimationState by hand, and the static draw renders any SkeletonRI.
 * deallocate disposes the SpineSkeleton and drops both references, so the object must not be used
 * after it.
 */
package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

/**
 * An animated skeleton of the extension views. Its events go to the listener as with the game's
 * SpineSkeleton; spineSkeleton is the posed skeleton the views place, read bones from and draw.
 */
public class SpineSkeletonRI {
    public SpineSkeleton skeleton;
    public SkeletonRI spineSkeleton;

    public SpineSkeletonRI(AnimationEventListener listener, SkeletonResourcesRI resources) {
        skeleton = new SpineSkeleton(listener, resources);
        spineSkeleton = new SkeletonRI(skeleton.skeleton);
    }

    public void setAnimation(String name, boolean loop) {
        skeleton.setAnimation(name, loop);
    }

    public int getCurrentAnimation() {
        return skeleton.currentAnimation;
    }

    /**
     * One frame (1/60 s).
     */
    public void update() {
        skeleton.update();
    }

    /**
     * Advances by seconds (0 just poses the skeleton).
     */
    public void updateFrame(float seconds) {
        // The three steps run in this order so the advanced animation time is applied to the bones
        // before world transforms are computed; without the last step, bone positions read through
        // BoneRI would lag a frame.
        skeleton.animationState.update(seconds);
        skeleton.animationState.apply(skeleton.skeleton);
        skeleton.skeleton.updateWorldTransform();
    }

    public static void draw(PolygonSpriteBatch batch, SkeletonRI skeleton) {
        SpineSkeleton.render(batch, skeleton.skeleton);
    }

    public void deallocate() {
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        spineSkeleton = null;
    }

    public static class SkeletonRI {
        public Skeleton skeleton;

        public SkeletonRI(Skeleton skeleton) {
            this.skeleton = skeleton;
        }

        public void setPosition(float x, float y) {
            skeleton.setPosition(x, y);
        }

        public BoneRI findBone(String name) {
            Bone bone = skeleton.findBone(name);
            return bone == null ? null : new BoneRI(bone);
        }
    }
}
