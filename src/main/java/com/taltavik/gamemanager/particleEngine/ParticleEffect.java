/*
 * Wraps one libGDX ParticleEffect instance with game-side position, angle, scale, speed and a
 * running flag. update pushes the position, advances by speed / frameRate seconds and reports
 * completion once to the listener. render draws with the batch translated by the camera offset and
 * restores the transform afterwards. setAngle turns each emitter relative to the angles captured
 * at construction, and setScale scales relative to the current scale. frameRate is shared by all
 * effects.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionAABB;

/**
 * One playing particle effect: a copy of an effect ParticleEffectManager loaded, placed in world
 * units and advanced one game frame (1 / frameRate seconds, times speed) per update. Without a
 * loaded effect (missing file) every call does nothing.
 */
public class ParticleEffect {
    public static float frameRate = 60;
    /**
     * Scratch matrix shared by all effects that holds the batch transform while one render runs.
     */
    public static Matrix4 savedTransform = new Matrix4();

    public com.badlogic.gdx.graphics.g2d.ParticleEffect effect;
    public String name;
    public Entity owner;
    public ParticleEffectEventListener listener;
    public CollisionAABB collider;
    public Integer[][] soundGroups;
    public float x;
    public float y;
    public float angle;
    public float scale = 1;
    public float speed = 1;
    public boolean running;
    /**
     * Limits the completion callback to one call per start or reset.
     */
    public boolean completeReported;
    /**
     * Per emitter: the angle range as loaded (low, high min, high max), which setAngle turns.
     */
    public float[] baseAngles;

    public ParticleEffect(com.badlogic.gdx.graphics.g2d.ParticleEffect effect, String name) {
        this.effect = effect;
        this.name = name;
        if (effect != null) {
            Array<ParticleEmitter> emitters = effect.getEmitters();
            // Three values per emitter, so emitter i uses baseAngles[3i] to baseAngles[3i+2].
            baseAngles = new float[emitters.size * 3];
            for (int i = 0; i < emitters.size; i++) {
                ParticleEmitter.ScaledNumericValue value = emitters.get(i).getAngle();
                baseAngles[i * 3] = value.getLowMin();
                baseAngles[i * 3 + 1] = value.getHighMin();
                baseAngles[i * 3 + 2] = value.getHighMax();
            }
        }
    }

    public static void setFrameRate(float rate) {
        frameRate = rate;
    }

    public static void initialize() {
        frameRate = 60;
    }

    public static void resetStatic() {
        frameRate = 60;
    }

    public static void deallocateStatics() {
        frameRate = 60;
    }

    public void start() {
        running = true;
        // Clearing completeReported lets the listener be told again for the new run.
        completeReported = false;
        if (effect != null) {
            effect.setPosition(x, y);
            effect.start();
        }
    }

    /**
     * Stops emitting; particles already out play to the end of their life.
     */
    public void stop() {
        if (effect != null) effect.allowCompletion();
    }

    public void reset() {
        running = true;
        completeReported = false;
        if (effect != null) {
            effect.setPosition(x, y);
            // reset(false) restarts the emitters and keeps the scale already applied.
            effect.reset(false);
        }
    }

    public boolean isComplete() {
        // An effect with nothing loaded counts as complete, so the manager drops it on its next
        // pass once it is running.
        return effect == null || effect.isComplete();
    }

    public void update() {
        if (effect == null || !running) return;
        effect.setPosition(x, y);
        // Example: speed 1 at frameRate 60 advances 1/60 s per call, and speed 2 advances 1/30 s.
        effect.update(speed / frameRate);
        if (collider != null) collider.update();
        // The flag keeps the listener from being called again on every later frame while the
        // effect stays complete.
        if (effect.isComplete() && !completeReported) {
            completeReported = true;
            if (listener != null) listener.onParticleEffectComplete(this);
        }
    }

    /**
     * Draws the particles moved by -offset (the camera position).
     */
    public void render(PolygonSpriteBatch batch, Point offset) {
        if (effect == null || !running || batch == null) return;
        // The current transform is copied first, because translate changes the batch's matrix in
        // place.
        savedTransform.set(batch.getTransformMatrix());
        batch.setTransformMatrix(batch.getTransformMatrix().translate(-offset.x, -offset.y, 0));
        effect.draw(batch);
        // Restoring the saved copy leaves the batch as it was for the next draw.
        batch.setTransformMatrix(savedTransform);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Turns every emitter's direction by angle degrees from the direction it was made with.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        if (effect == null) return;
        Array<ParticleEmitter> emitters = effect.getEmitters();
        // Emitters beyond those captured at construction are left unchanged.
        for (int i = 0; i < emitters.size && i * 3 + 2 < baseAngles.length; i++) {
            ParticleEmitter.ScaledNumericValue value = emitters.get(i).getAngle();
            // Example: base low 90 and high 80 to 100, turned by 45, give low 135 and high 125 to
            // 145.
            value.setLow(baseAngles[i * 3] + angle);
            value.setHigh(baseAngles[i * 3 + 1] + angle, baseAngles[i * 3 + 2] + angle);
        }
    }

    public void setScale(float scale) {
        // scaleEffect multiplies the current size, so only the ratio is applied: going from 2 to 3
        // scales by 1.5. Zero is refused, since this.scale then becomes the divisor of the next
        // call.
        if (scale == 0 || scale == this.scale) return;
        if (effect != null) effect.scaleEffect(scale / this.scale);
        this.scale = scale;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void dispose() {
        if (effect != null) effect.dispose();
        // Clearing the references makes later calls on this object do nothing.
        effect = null;
        owner = null;
        listener = null;
        collider = null;
    }
}
