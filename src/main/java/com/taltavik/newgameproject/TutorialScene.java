/*
 * Shows one tutorial animation at a point and then waits. After the animation ends, update stops
 * advancing it but paint keeps drawing the skeleton, until a CLOSE_EVENT from outside removes the
 * scene. scenesShown counts constructed scenes between static resets.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.SpineSkeleton;

/**
 * An animated tutorial scene: plays the animation tutorialId once; afterwards the animation id
 * reads -1, which tells the tutorial screen it may close.
 */
public class TutorialScene extends GameObject {
    public static final int CLOSE_EVENT = 12;
    public static int scenesShown;

    public int tutorialId;

    public TutorialScene(int tutorialId, float x, float y) {
        super(446);
        this.tutorialId = tutorialId;
        position.set(x, y);
        BitmapCacher.loadTutorialSceneSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.tutorialSceneSkeleton);
        // tutorialId is used directly as the animation id, played once.
        animation.setAnimation(tutorialId, false, 1);
        scenesShown++;
    }

    public static void _initStatic() {
        scenesShown = 0;
    }

    public static void _deallocateStatic() {
        scenesShown = 0;
    }

    @Override
    public void animationStateComplete(int animId) {
        if (animId == tutorialId) {
            // Only the scene's own animation freezes it; completion of any other id changes
            // nothing.
            animation.currentAnimation = -1;
        }
    }

    @Override
    public void onExternalEvent(int event, Entity source) {
        if (event == CLOSE_EVENT) {
            setRemove(true);
        }
    }

    @Override
    public void update() {
        // At -1 the skeleton is no longer advanced but is still painted.
        if (animation.currentAnimation != -1) {
            animation.update();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }
}
