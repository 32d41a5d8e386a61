/*
 * Breaks a Spine skeleton into debris. registerBones looks up a comma-separated list of bone names
 * once and stores the Bone array under that same string. spawnDebris later fetches the array by
 * that key and spawns one Debris per bone at the bone's current world position, scale and
 * rotation, with a random velocity on each axis. The constructor makes sure the Debris pool exists
 * before anything is spawned.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class DebrisManager {
    public DictionaryKeyValue boneMap = new DictionaryKeyValue<>();
    public BulletData bulletData;

    public DebrisManager() {
        Debris.initDebrisPool();
        bulletData = new BulletData();
    }

    public void registerBones(String title, Animation anim) {
        // A title of "arm,leg" gives two names, and the same full string is the key passed to
        // spawnDebris.
        String names[] = Utility.splitToArray(title, ",");
        int count =  names.length;

        if(!shouldUseAllBones())
        {
            count /= 2;
        }

        Bone[] arr = new Bone[count];
        for (int i = 0; i < count; i++) {
            arr[i] = (anim.spineSkeleton.skeleton.findBone(names[i]));
        }

        boneMap.put(title, arr);
    }

    public void spawnDebris(String key, Animation anim)
    {
        Bone[] bones = (Bone[]) boneMap.get(key);

        for (Bone bone :bones)
        {
            // For a skeletonPath of units/skeleton and a slot attachment named helmet, the path
            // becomes units/debris/helmet; the slot is looked up by the bone's own name.
            String debrisPath = anim.spineSkeleton.skeletonPath.replace("skeleton", "debris/") + anim.spineSkeleton.skeleton.findSlot(bone.getData().getName()).getAttachment().getName();
            // One BulletData is overwritten for each bone, and generate reads it before the next
            // overwrite.
            bulletData.setDebrisData(bone.getWorldX(), bone.getWorldY(), randomVelocity(), randomVelocity(), bone.getScaleX(), bone.getScaleY(), bone.getWorldRotationX());
            Debris.generate(debrisPath, bulletData);
        }
    }

    public float randomVelocity()
    {
        // A whole-number speed between -3 and 3 from the platform's random source, returned as a
        // float.
        return PlatformService.randomIntRange(-3,3);
    }

    public final boolean shouldUseAllBones()
    {
        return true;
    }
}
