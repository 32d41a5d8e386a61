/*
 * Contract for the controllers that RateMe forwards to. Each frame it calls update, advances the
 * skeleton and collision, then calls lateUpdate, and it also passes on touches, keys and animation
 * completion.
 */
package com.taltavik.riextensions.ui.rateme;

import com.taltavik.multispine.ri_spine.SpineSkeletonRI;

public interface RateMeControl {
    boolean onTouchDown(int pointerID, float screenX, float screenY);

    boolean onKeyUp(int keyCode);

    void animationStateCompleteOfSkeleton(int completeID);

    boolean isDone();

    void update();

    void lateUpdate();

    boolean onTouchUp(int pointerID, float screenX, float screenY);

    void attachSkeleton(SpineSkeletonRI skeleton);

    boolean onKeyDown(int keyCode);

    void resume();
}
