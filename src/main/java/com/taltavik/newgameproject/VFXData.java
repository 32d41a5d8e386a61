/*
 * Turns effect names from config values into shared VFXData records and plays them. load parses
 * each name once: a prefix or a slash picks the type, and the name is hashed to give the id. The
 * record is cached in loaded under the trimmed name, so later calls return the same object. spawn
 * then routes the record by type to AdditiveVFX, ParticleFX or VFX. resetStatic empties the cache.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Names one effect and what plays it: an animation of the VFX skeleton, an animation of the
 * additive VFX skeleton, or a TimelineFX particle effect. Config values name effects as
 * "animationName", "additive:animationName" or "timelineFX/folder/effect".
 */
public class VFXData {
    /**
     * In spawn, any type other than TYPE_ADDITIVE or TYPE_PARTICLE goes to the default branch and
     * plays as a VFX animation.
     */
    public static final int TYPE_VFX = 1;
    public static final int TYPE_ADDITIVE = 2;
    public static final int TYPE_PARTICLE = 3;

    /**
     * Keyed by the trimmed config value with any "additive:" prefix kept, so "additive:x" and "x"
     * are separate records.
     */
    public static DictionaryKeyValue<String, VFXData> loaded = new DictionaryKeyValue<>();

    public String name;
    public int id;
    public int type;
    /**
     * The largest count any loadPooled call asked for; only loadPooled sets it.
     */
    public int poolSize;

    public VFXData(String name, int id, int type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public static void resetStatic() {
        loaded = new DictionaryKeyValue<>();
    }

    /**
     * The effect a config value names; null for an empty value or "none".
     */
    public static VFXData load(String name) {
        if (name == null) return null;
        name = name.trim();
        // "none" and "null" are matched ignoring case.
        if (name.length() == 0 || name.equalsIgnoreCase("none") || name.equalsIgnoreCase("null")) return null;
        VFXData data = loaded.get(name);
        if (data != null) return data;
        if (name.startsWith("additive:")) {
            // The stored name drops the prefix, so the id is the hash of the bare animation name:
            // "additive:smoke" hashes "smoke".
            String anim = name.substring("additive:".length());
            data = new VFXData(anim, PlatformService.hashString(anim), TYPE_ADDITIVE);
        } else if (name.contains("/")) {
            data = new VFXData(name, PlatformService.hashString(name), TYPE_PARTICLE);
        } else {
            data = new VFXData(name, PlatformService.hashString(name), TYPE_VFX);
        }
        loaded.put(name, data);
        return data;
    }

    /**
     * A particle effect that is played often: its effect file is loaded up front.
     */
    public static VFXData loadPooled(String name, int count) {
        // A bare name gets the "timelineFX/" prefix so that load classifies it as a particle, e.g.
        // "spark" becomes "timelineFX/spark"; a name containing "/" is used as is.
        VFXData data = load(name.contains("/") ? name : "timelineFX/" + name);
        if (data != null) {
            // Repeated requests keep the larger count: calls with 4 and then 2 leave 4.
            data.poolSize = Math.max(data.poolSize, count);
            // Preloading runs on every call, including when the record came from the cache.
            ParticleFX.preload(data.name);
        }
        return data;
    }

    /**
     * An effect known only by its id, e.g. PlatformService.hashString("fatGuyBlood").
     */
    public static VFXData fromId(int id, int type) {
        String name = PlatformService.getCachedValue(id);
        // The record is not put in loaded, so each call builds a new one; if no cached string
        // exists for the id, its decimal text becomes the name.
        return new VFXData(name != null ? name : "" + id, id, type);
    }

    public static Entity spawn(VFXData data, Point position, boolean followOwner, int loopCount, float rotation, float scale, boolean flipX,
                               Entity owner, boolean moveWithBone, Bone bone) {
        return spawn(data, position.x, position.y, followOwner, loopCount, rotation, scale, flipX, owner, moveWithBone, bone);
    }

    /**
     * Plays the effect at x, y; returns the effect entity, or null when none could be made. A loop
     * count of -1 plays until the effect is removed; followOwner keeps it on the owner.
     */
    public static Entity spawn(VFXData data, float x, float y, boolean followOwner, int loopCount, float rotation, float scale, boolean flipX,
                               Entity owner, boolean moveWithBone, Bone bone) {
        if (data == null) return null;
        // A loop count of 0 is treated as a single play; negative counts pass through unchanged.
        int loops = loopCount == 0 ? 1 : loopCount;
        switch (data.type) {
            case TYPE_ADDITIVE:
                return AdditiveVFX.createAdditiveVFX(data.id, x, y, followOwner, loops, rotation, scale, flipX, 1, 1, 1, 1, 1, owner, moveWithBone, bone);
            case TYPE_PARTICLE:
                // Particles are played by name rather than id and loop whenever loops is negative;
                // flipX, followOwner and bone are not passed on.
                return ParticleFX.createParticleFX(data.name, x, y, rotation, scale, loops < 0, owner);
            default:
                return VFX.createVFX(data.id, x, y, moveWithBone, loops, rotation, scale, flipX, 1, 1, 1, 1, bone, owner, true, false);
        }
    }
}
