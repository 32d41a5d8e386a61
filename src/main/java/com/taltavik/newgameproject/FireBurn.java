/*
 * Starts between one and maxFlames looping fire effects on the owner, each tied to a randomly
 * chosen bone, and keeps them in flames. stop() marks each one for removal and empties the list,
 * which allows start() again. maxFlames is static and shared by all burns.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * Flames on a burning enemy: looping fire effects fixed to some of its bones, more for a higher
 * burn level, until it stops burning.
 */
public class FireBurn {
    public static final int FIRE = PlatformService.hashString("fire");
    public static int maxFlames = 3;

    public GameObject owner;
    public Array bones;
    public ArrayList flames = new ArrayList();
    public boolean isBurning;

    public FireBurn(GameObject owner, Array bones) {
        this.owner = owner;
        this.bones = bones;
    }

    public static void _initStatic() {
        maxFlames = 3;
    }

    public static void _deallocateStatic() {
    }

    public void start(int level) {
        // While burning, a second start adds no flames, even at a higher level; stop() must run
        // first.
        if (isBurning) return;
        isBurning = true;
        // The level is clamped to between 1 and maxFlames: level 0 gives 1 flame, and level 5
        // gives 3.
        int count = Math.min(maxFlames, Math.max(1, level));
        for (int i = 0; i < count; i++) {
            // Bones are picked at random and may repeat; with no bones, the flame gets a null
            // bone.
            Bone bone = bones != null && bones.size > 0 ? (Bone) bones.get(PlatformService.randomIntBelow(bones.size)) : null;
            VFX flame = VFX.createVFX(FIRE, owner.position.x, owner.position.y, true, -1, 0, owner.getScaleX(), false, 1, 1, 1, 1, bone, owner, true, false);
            // A flame that could not be created is left out of the list.
            if (flame != null) {
                flames.add(flame);
            }
        }
    }

    public void stop() {
        isBurning = false;
        for (int i = 0; i < flames.size(); i++) {
            ((VFX) flames.get(i)).setRemove(true);
        }
        flames.clear();
    }

    public void _deallocateClass() {
        stop();
        owner = null;
        bones = null;
    }
}
