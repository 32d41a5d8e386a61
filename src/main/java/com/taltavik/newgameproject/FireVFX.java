/*
 * Plays the shared fire-trail frames as a frame animation centred on the object's position.
 * loadResources() must have filled fireFrames before construction; otherwise the animation gets no
 * frames and paint draws nothing. When an animation state ends, the caller is told, but only if it
 * is a GameObject.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

/**
 * A burning-fire effect drawn from the fire trail frames; tells its caller when a play-through
 * ends.
 */
public class FireVFX extends GameObject {
    /**
     * Loaded once and shared by every instance; it is null until loadResources succeeds.
     */
    public static SpriteFrame[] fireFrames;

    public Entity caller;

    public FireVFX() {
        super(439);
        animation = new FrameAnimation(this);
        if (fireFrames != null) {
            animation.addSpriteFrames(fireFrames, 500);
        }
    }

    public static void _initStatic() {
        fireFrames = null;
    }

    public static void _deallocateStatic() {
        fireFrames = null;
    }

    public static void loadResources() {
        // Loading happens only once; a failure is logged and leaves the frames null, so later
        // instances stay blank.
        if (fireFrames == null) {
            try {
                fireFrames = SpriteFrame.loadFrames("Images/trails/animated/fireTrail/fireTrail");
            } catch (Exception e) {
                Debug.logInfo("Fire frames missing");
            }
        }
    }

    @Override
    public void update() {
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        // This guard skips drawing when no frames are loaded for the current state.
        if (animation.frames == null || animation.frames[animation.state] == null) return;
        SpriteFrame frame = animation.frames[animation.state][animation.frameIndex];
        // The frame is drawn with its centre at the object's position, by offsetting half its
        // width and height.
        Bitmap.drawFrame(batch, frame, position.x - frame.width / 2f, position.y - frame.height / 2f, cameraPosition);
    }

    @Override
    public void animationStateComplete(int state) {
        // An Entity caller that is not a GameObject is not told.
        if (caller instanceof GameObject) {
            ((GameObject) caller).onFireVFXComplete(this, state);
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        // This effect never takes part in collisions.
        return false;
    }
}
