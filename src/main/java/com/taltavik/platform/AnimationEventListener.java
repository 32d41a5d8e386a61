/*
 * Declares the callbacks a SpineSkeleton sends its owner: Spine events, completion, interruption
 * by another animation and loops, under two families of names. Every method defaults to an empty
 * body, so an owner overrides only the ones it reacts to.
 */
package com.taltavik.platform;

/**
 * The owner of a SpineSkeleton; animation ids are the PlatformService.hashString of the animation
 * names, event ids the events' int values.
 * Owners override the callbacks they act on.
 */
public interface AnimationEventListener {

    /**
     * A Spine event fired at time seconds into the animation; eventId is the event's int value.
     */
    default void animationEventOfSkeleton(int eventId, float time, String eventName) {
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
