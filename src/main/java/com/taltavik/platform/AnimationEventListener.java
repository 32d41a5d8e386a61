package com.taltavik.platform;

/**
 * The owner of a SpineSkeleton; ids are the PlatformService.hashString of the animation names.
 * Owners override the callbacks they act on.
 */
public interface AnimationEventListener {

    /**
     * A Spine event fired while the animation animationId plays, at time seconds into it.
     */
    default void animationEventOfSkeleton(int animationId, float time, String eventName) {
    }

    default void animationStateCompleteOfSkeleton(int animationId) {
    }

    /**
     * animationId was replaced by nextAnimationId before it completed.
     */
    default void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    default void onAnimationEvent(int animationId, float time, String eventName) {
    }

    default void onAnimationComplete(int animationId) {
    }

    default void onAnimationLoop(int animationId, int loopCount) {
    }
}
