/*
 * Wraps a Spine Bone for extension views; each getter asks the bone again, so values follow the
 * latest pose.
 */
package com.taltavik.multispine.ri_spine;

import com.esotericsoftware.spine.Bone;

/**
 * A bone of an extension skeleton, read live as the skeleton moves.
 */
public class BoneRI {
    public Bone bone;

    public BoneRI(Bone bone) {
        this.bone = bone;
    }

    public float getWorldX() {
        return bone.getWorldX();
    }

    public float getWorldY() {
        return bone.getWorldY();
    }
}
