/*
 * onEvent makes a Blast on the formation bone and both registers it with the map and keeps it in
 * blasts. Each Blast follows the bone every frame, plays its animation and marks itself for
 * removal when a state completes. update() then drops the removed blasts from the list.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Muzzle blasts of an enemy formation: when the enemy's animation fires a formation event, the
 * blast animation of that name plays once on the enemy's "formation" bone.
 */
public class FormationBlasts {
    public Bone bone;
    public SkeletonResources resources;
    public GameObject owner;
    public ArrayList blasts = new ArrayList();

    public FormationBlasts(Bone bone, SkeletonResources resources, GameObject owner) {
        this.bone = bone;
        this.resources = resources;
        this.owner = owner;
    }

    public void onEvent(String blastName) {
        // Without resources or an event name, nothing is made.
        if (resources == null || blastName == null) return;
        // The animation id is the hash of the event name, so the event name must match an
        // animation name in the resources.
        Blast blast = new Blast(resources, PlatformService.hashString(blastName), bone, owner);
        blasts.add(blast);
        // Adding the blast to the map is what gets it updated and drawn; the local list only
        // tracks it.
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), blast, null, null);
    }

    /**
     * Drops the blasts that have played out.
     */
    public void update() {
        // The loop walks backwards so that removing an entry does not skip the next one.
        for (int i = blasts.size() - 1; i >= 0; i--) {
            if (((Blast) blasts.get(i)).shouldRemove()) {
                blasts.remove(i);
            }
        }
    }

    public static class Blast extends GameObject {
        public Bone bone;

        public Blast(SkeletonResources resources, int animId, Bone bone, GameObject owner) {
            super(447);
            this.bone = bone;
            // The blast starts at the bone, so its first frame is drawn there before any update.
            position.set(bone.getWorldX(), bone.getWorldY());
            // One step above the owner's draw order, so the blast draws over the enemy.
            drawOrder = owner.drawOrder + 1;
            animation = new SkeletonAnimation(this, resources);
            animation.setAnimation(animId, false, 1);
        }

        @Override
        public void update() {
            // The bone is read again each frame, so the blast moves with the enemy.
            position.set(bone.getWorldX(), bone.getWorldY());
            animation.update();
        }

        @Override
        public void animationStateComplete(int animId) {
            // The completion of any animation state ends the blast.
            setRemove(true);
        }

        @Override
        public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
            SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
        }

        @Override
        public boolean shouldUpdateObject(Rect rect) {
            // The blast is always updated, whatever the visible rect, so it keeps following the
            // bone and can reach its end.
            return true;
        }
    }
}
