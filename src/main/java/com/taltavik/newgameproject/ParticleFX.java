/*
 * Wraps a TimelineFX animation as a map object and decides when it leaves the map.
 * createParticleFX checks the path, builds the effect, adds it to the map and tells the owner. The
 * constructor starts the animation and, for a one-shot effect, the life timer. For looping
 * effects, stopEmission or setRemoveOnEmissionComplete start that timer instead. update keeps the
 * animation on the object's position and removes the object when the timer runs out. The static
 * preloaded list makes preload load each effect file once, until deallocateVFXPool clears it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.ArrayList;

/**
 * A TimelineFX particle effect placed in the level ("timelineFX/blood/sideBlood_fatGuy" is the
 * effect "sideBlood_fatGuy" of the file "timelineFX/blood"). A one-shot effect is removed once its
 * particles have had time to die out; a looping one when its emission is stopped.
 */
public class ParticleFX extends GameObject {
    // Seconds a one-shot effect lives, and seconds particles get after the emission stops
    public static float oneShotLife = 3f;
    public static float fadeOutLife = 1.5f;
    /**
     * Effect file paths already handed to ParticleEffectManager; a path is never added twice.
     */
    public static ArrayList preloaded = new ArrayList();

    public TimelineFXAnimation animation;
    public float boundsMultiplier = 1;
    public boolean removeOnEmissionComplete;
    public boolean looping;
    public Timer lifeTimer;
    public Entity owner;

    /**
     * effectPath must contain a '/', otherwise lastIndexOf gives -1 and substring(0, -1) throws;
     * createParticleFX checks this before calling.
     */
    public ParticleFX(String effectPath, float x, float y, float angle, float scale, boolean looping, Entity owner) {
        super(437);
        position.set(x, y);
        setScale(scale);
        this.owner = owner;
        this.looping = looping;
        // One above the owner so the effect draws over it; 0 without an owner.
        drawOrder = owner != null ? owner.drawOrder + 1 : 0;
        int cut = effectPath.lastIndexOf('/');
        animation = new TimelineFXAnimation(effectPath.substring(0, cut), effectPath.substring(cut + 1), this);
        // Also stores the effect in the inherited animation field, so base class code reading that
        // field sees the same TimelineFXAnimation.
        super.animation = animation;
        animation.setLooping(looping);
        animation.setAngle(angle);
        animation.play();
        // Looping effects get the timer but leave it unstarted, so they only time out after
        // stopEmission or setRemoveOnEmissionComplete.
        lifeTimer = new Timer(oneShotLife);
        if (!looping) {
            lifeTimer.startIfSet();
        }
        updateObjectBounds();
    }

    /**
     * Loads the effect file before the level needs it.
     */
    public static void preload(String effectPath) {
        int cut = effectPath.lastIndexOf('/');
        // "timelineFX/blood/sideBlood" gives "timelineFX/blood"; a path with no '/' (or one only
        // at index 0) is taken whole as the file name.
        String file = cut > 0 ? effectPath.substring(0, cut) : effectPath;
        if (!preloaded.contains(file)) {
            preloaded.add(file);
            ParticleEffectManager.getInstance().load(file);
        }
    }

    public static ParticleFX createParticleFX(String effectPath, float x, float y, float angle, float scale, boolean looping, Entity owner) {
        if (effectPath == null || effectPath.lastIndexOf('/') < 0) return null;
        ParticleFX fx = new ParticleFX(effectPath, x, y, angle, scale, looping, owner);
        PolygonMap.getInstance().addEntity(fx);
        if (owner instanceof GameObject) {
            ((GameObject) owner).vfxCreated(fx);
        }
        return fx;
    }

    public static void deallocateVFXPool() {
        preloaded = new ArrayList();
    }

    /**
     * Stops emitting; what was emitted plays out.
     */
    public void stopEmission() {
        looping = false;
        animation.setLooping(false);
        if (animation.particleEffect != null) {
            animation.particleEffect.stop();
        }
        // The timer now counts fadeOutLife instead of oneShotLife, giving the emitted particles
        // time to finish.
        lifeTimer.setDuration(fadeOutLife);
        lifeTimer.startIfSet();
    }

    public void setRemoveOnEmissionComplete() {
        removeOnEmissionComplete = true;
        if (!looping) {
            lifeTimer.startIfSet();
        }
    }

    @Override
    public void update() {
        animation.setPosition(position.x, position.y);
        animation.update();
        if (lifeTimer.advance(deltaTime)) {
            lifeTimer.stop();
            animation.stop();
            setRemove(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        animation.render(batch, cameraPosition);
    }

    @Override
    public void updateObjectBounds() {
        // Square bounds around the position: scale 2 with multiplier 1 gives half = 300, a
        // 600-wide box.
        float half = 150 * boundsMultiplier * getScaleX();
        left = position.x - half;
        right = position.x + half;
        top = position.y - half;
        bottom = position.y + half;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void _deallocateClass() {
        if (animation != null) {
            animation.stop();
        }
        owner = null;
        animation = null;
        lifeTimer = null;
        super._deallocateClass();
    }
}
