/*
 * An Entity that only plays and draws a Spine skeleton animation, optionally owning a particle
 * effect that it winds down when destroyed. update advances the animation, and paint draws the
 * skeleton at the given point. The reset, event, completion and delayed-update hooks do nothing.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.platform.SpineSkeleton;

public class PowerUpAnimation extends Entity {
    public Bone bone;
    public ParticleFX particleEffect;

    public int getCurrentAnimation() {
        return animation.currentAnimation;
    }

    public void playAnimation(int animationID, boolean hasLoop) {
        // Loop count -1 repeats the clip; 1 plays it once.
        animation.setAnimation(animationID, false, (hasLoop) ? -1 : 1);
    }

    public void setRepeat(boolean repeat) {
        animation.spineSkeleton.repeat = repeat;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int animID) {

    }

    @Override
    public void update() {
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch pbg, Point point) {
        SpineSkeleton.paint(pbg, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy(){
        // The effect is set to remove itself once emission completes, then stopped and dropped, so
        // a second onDestroy finds null and does nothing.
        if (particleEffect != null) {
            particleEffect.setRemoveOnEmissionComplete();
            particleEffect.stopEmission();
            particleEffect = null;
        }
    }
}
