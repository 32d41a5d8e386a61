/*
 * Runs a timed series of blasts for an owner object. start fires one blast at once and arms the
 * timer. update fires another blast each time the timer elapses and stops itself after maxBlasts
 * blasts, with the first one counted. Each blast takes a random bone's world position, or the
 * owner's position when there are no bones, and then a random particle effect or VFX id. The
 * five-argument constructor leaves particleBlasts and fallBlast null, so only VFX ids are used.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.PlatformService;

/**
 * The explosions that run over a dying object: while started, every interval one explosion goes
 * off at a random bone. With effect names given, each blast is a particle effect with
 * blastChance, else a VFX of the given ids. spawnFallBlast is the single blast where a falling
 * wreck hits the ground.
 */
public class DieExplosions {
    /**
     * Read only when the Timer is built in the constructor, so a change affects instances made
     * afterwards, not running ones.
     */
    public static float interval = 0.15f;
    /**
     * With the default 6, start's immediate blast is followed by five timed ones, one interval
     * apart, before update stops the sequence.
     */
    public static int maxBlasts = 6;

    public GameObject owner;
    public int[] vfxIds;
    public int fallVfx;
    public float blastChance;
    /**
     * Elements are cast to Spine Bone in spawnBlast, so the array must hold only bones.
     */
    public Array bones;
    public VFXData[] particleBlasts;
    public VFXData fallBlast;
    public Timer blastTimer;
    public boolean running;
    public int blastCount;

    public DieExplosions(GameObject owner, int[] vfxIds, int fallVfx, float blastChance, Array bones) {
        this.owner = owner;
        this.vfxIds = vfxIds;
        this.fallVfx = fallVfx;
        this.blastChance = blastChance;
        this.bones = bones;
        blastTimer = new Timer(interval);
    }

    public DieExplosions(GameObject owner, int[] vfxIds, int fallVfx, float blastChance, Array bones, String[] vfxNames, String fallVfxName) {
        this(owner, vfxIds, fallVfx, blastChance, bones);
        particleBlasts = new VFXData[vfxNames.length];
        for (int i = 0; i < vfxNames.length; i++) {
            particleBlasts[i] = VFXData.load(vfxNames[i]);
        }
        fallBlast = VFXData.load(fallVfxName);
    }

    public void start() {
        running = true;
        blastCount = 0;
        blastTimer.startIfSet();
        spawnBlast();
    }

    public void stop() {
        running = false;
        blastTimer.stop();
    }

    public void reset() {
        stop();
        blastCount = 0;
    }

    public void update() {
        if (!running) return;
        // When the timer reports an elapsed interval a blast fires first and the cap is checked
        // after it, so the blast that reaches maxBlasts still goes off.
        if (blastTimer.advance(owner.deltaTime)) {
            spawnBlast();
            if (blastCount >= maxBlasts) {
                stop();
            }
        }
    }

    public final void spawnBlast() {
        float x = owner.position.x;
        float y = owner.position.y;
        if (bones != null && bones.size > 0) {
            // A random bone scatters the blasts over the skeleton instead of stacking them on the
            // owner's origin.
            Bone bone = (Bone) bones.get(PlatformService.randomIntBelow(bones.size));
            x = bone.getWorldX();
            y = bone.getWorldY();
        }
        // Counted before the effect is chosen, so a blast that finds neither particle data nor ids
        // still counts toward maxBlasts.
        blastCount++;
        // The roll is compared with blastChance, so 0.3 picks a particle effect roughly three
        // times in ten and a VFX id otherwise; without loaded names every blast is a VFX.
        if (particleBlasts != null && particleBlasts.length > 0 && PlatformService.randomFloat(1) < blastChance) {
            VFXData.spawn(particleBlasts[PlatformService.randomIntBelow(particleBlasts.length)], x, y, false, 1, 0, owner.getScaleX(), false, owner, false, null);
        } else if (vfxIds != null && vfxIds.length > 0) {
            // The random 0–360 rotation keeps repeated VFX from looking identical.
            VFX.createVFX(vfxIds[PlatformService.randomIntBelow(vfxIds.length)], x, y, false, 1, PlatformService.randomFloat(360), owner.getScaleX(), false, 1, 1, 1, 1, null, owner, true, false);
        }
    }

    /**
     * The loaded fall effect wins; with none loaded and fallVfx 0, nothing spawns.
     */
    public void spawnFallBlast() {
        if (fallBlast != null) {
            VFXData.spawn(fallBlast, owner.position.x, owner.position.y, false, 1, 0, owner.getScaleX(), false, owner, false, null);
        } else if (fallVfx != 0) {
            VFX.createVFX(fallVfx, owner.position.x, owner.position.y, false, 1, 0, owner.getScaleX(), false, 1, 1, 1, 1, null, owner, true, false);
        }
    }

    /**
     * start, spawnBlast and spawnFallBlast need owner and blastTimer, so they must not be called
     * after this; update just returns because running is false.
     */
    public void deallocate() {
        running = false;
        owner = null;
        bones = null;
        blastTimer = null;
    }
}
