/*
 * Bundles one trail's settings in public fields that callers read directly. The constructor and
 * reconfigure share one assignment path, so a held instance can be refilled in place with every
 * field replaced at once. deallocate drops only the two object references, owner and attachBone;
 * the name and the numbers keep their last values until reconfigure runs again.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;

/**
 * How a BitmapTrail looks: the trail image or animation name, the number of mesh points, the
 * trail width (spacing) and alpha, and the bone it follows (null follows the owner).
 */
public class BulletTrailMetaData {
    public String trailName;
    public Entity owner;
    public int pointCount;
    public int colorType;
    public Bone attachBone;
    public int spacing;
    public int alpha;

    public BulletTrailMetaData(String trailName, Entity owner, int pointCount, int colorType, Bone attachBone, int spacing, int alpha) {
        reconfigure(trailName, owner, pointCount, colorType, attachBone, spacing, alpha);
    }

    public void reconfigure(String trailName, Entity owner, int pointCount, int colorType, Bone attachBone, int spacing, int alpha) {
        this.trailName = trailName;
        this.owner = owner;
        this.pointCount = pointCount;
        this.colorType = colorType;
        this.attachBone = attachBone;
        this.spacing = spacing;
        this.alpha = alpha;
    }

    public void deallocate() {
        owner = null;
        attachBone = null;
    }
}
