/*
 * Spine-animated laser emitter entity. When its map entry names a skeleton, the constructor loads
 * it, scales the root bone and loops the idle animation, and update and paint then advance and
 * draw only that animation. Every node adds itself to the static nodes list on construction, and
 * _initStatic and _deallocateStatic both replace that list with an empty one, dropping all
 * registered nodes.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * An emitter at one end of a laser beam; the beam runs between two linked nodes. Nodes are kept
 * by name so a beam can find its ends.
 */
public class LaserNode extends GameObject {
    public static final int IDLE = PlatformService.hashString("idle");
    public static ArrayList nodes = new ArrayList();

    public LaserNode(EntityMapInfo entityMapInfo) {
        super(444, entityMapInfo);
        if (entityMapInfo.skeletonName != null) {
            animation = new SkeletonAnimation(this, PolygonMap.getInstance().loadSkeletonResources(entityMapInfo.skeletonName, entityMapInfo.mapPath));
            // A laserNodeScale of 0 counts as unset and gives scale 1.
            animation.spineSkeleton.skeleton.getRootBone().setScale(BitmapCacher.laserNodeScale == 0 ? 1 : BitmapCacher.laserNodeScale);
            animation.setAnimation(IDLE, true, -1);
        }
        // Added even without a skeleton, so nodes also holds nodes that draw nothing.
        nodes.add(this);
    }

    public static void _initStatic() {
        nodes = new ArrayList();
    }

    public static void _deallocateStatic() {
        nodes = new ArrayList();
    }

    @Override
    public void update() {
        if (animation != null) {
            animation.update();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (animation != null) {
            SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Never reacts to a collision.
        return false;
    }
}
