/*
 * Base class for ability visuals pinned to the player's ability bone. Each update copies that
 * bone's world position and scale onto the object, draws it one step above the player, and
 * advances its Spine animation and collision shape. Subclasses configure themselves in
 * initAbility, which the constructor calls before recording the resulting X scale as baseScale.
 */
package com.taltavik.newgameproject.abilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class RotatingAbility extends GameObject {
    /**
     * Scale chosen by initAbility; each frame's scale is this value times the ability bone's X
     * scale, so baseScale 2 with a bone scale of 0.5 gives 1.
     */
    public float baseScale;

    public RotatingAbility(int objectID) {
        super(objectID);

        BitmapCacher.loadAbilityPowerUpsSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.abilityPowerUpsSkeleton);

        collision = new CollisionSpine(animation.spine.skeleton);

        // initAbility runs inside this constructor, before any subclass field initializers, so it
        // can rely only on static state and the members set above.
        initAbility();
        baseScale = getScaleX();
    }

    public void initAbility() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, animation.spine.skeleton, cameraOffset);
        collision.paint(polygonSpriteBatch, cameraOffset);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Applies the scale from the previous update to the skeleton root, because setScale below
        // runs after it; the new value reaches the skeleton next frame.
        animation.spine.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        float playerDrawOrder = ViewGameplay.playerQuery.getPlayer().drawOrder;
        drawOrder = playerDrawOrder + 1f;

        position.x = ViewGameplay.playerQuery.getPlayer().abilityBone.getWorldX();
        position.y = ViewGameplay.playerQuery.getPlayer().abilityBone.getWorldY();

        // The scale set in initAbility, times the bone's scale each frame.
        setScale(baseScale * ViewGameplay.playerQuery.getPlayer().abilityBone.getScaleX());
        animation.update();
        collision.update();
    }
}
