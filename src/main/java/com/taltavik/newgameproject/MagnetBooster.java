/*
 * Shows a magnet booster animation attached to the player and removes it once its configured
 * duration runs out. initialize loads the coin lerp values and the duration from the map entry or
 * the booster configuration, then creates a new Timer that it publishes in the static shieldTimer.
 * Each update moves the booster onto the player's "body" bone. Only the booster whose own timer is
 * still the shared one can finish it, so a later booster replaces an earlier one instead of both
 * running.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class MagnetBooster extends BoosterParent{

    public static Timer shieldTimer;
    public static float coinLerpX;
    public static float coinLerpY;
    public ConfigrationAttributes configAttributes;
    private Timer ownTimer;

    public MagnetBooster(int objectID, EntityMapInfo entityMapInfo) {
        super(objectID, entityMapInfo);
        initialize();
    }

    // Reads a float from the map attributes, falling back to the booster configuration
    private float readFloatConfig(String key) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, (String) configAttributes.attributeMap.get(key)));
    }

    public void initialize() {
        // Must be assigned before the readFloatConfig calls below, since the fallback reads from
        // it.
        configAttributes = BitmapCacher.boosterConfig;
        animation = new SkeletonAnimation(this, BitmapCacher.cachedSkeleton5);
        animation.spineSkeleton.setAnimation("magnet", true);

        collision = new CollisionAABB(this);
        collision.aabb.offsetY = 0;
        collision.aabb.offsetX = 0;
        collision.setLayer("playerLayer");

        coinLerpX = readFloatConfig("CoinLerpX");
        coinLerpY = readFloatConfig("CoinLerpY");
        // Overwrites the static timer that any earlier booster still holds a reference to.
        shieldTimer = new Timer(readFloatConfig("ShieldTimer"));
        // Keeps this instance's timer by reference, so update can compare identities with the
        // shared field.
        ownTimer = shieldTimer;
        shieldTimer.startIfSet();

        Player playerEntity = ViewGameplay.playerQuery.getPlayer();
        // Starting point only: update moves the booster onto the body bone on its first call.
        position.x = playerEntity.position.x + playerEntity.collision.getWidth();
        position.y = playerEntity.position.y + playerEntity.collision.getHeight();
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - collision.getWidth() / 2.0F;
        right = position.x + collision.getWidth() / 2.0F;
        // Bottom is y plus half the height and top is y minus it, so y grows downward in these
        // bounds.
        bottom = position.y + collision.getHeight() / 2.0F;
        top = position.y - collision.getHeight() / 2.0F;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // The root bone is turned to -90 degrees on every paint, before the skeleton is drawn.
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90.f);
        SpineSkeleton.paint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPosition);

        collision.paint(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void update() {
        animation.update();
        collision.update();
        Entity playerEntity = ViewGameplay.playerQuery.getPlayer();

        // follow the player's body bone
        position.x = playerEntity.animation.spineSkeleton.skeleton.findBone("body").getWorldX();
        position.y = playerEntity.animation.spineSkeleton.skeleton.findBone("body").getWorldY();

        // When the identities differ, this instance is removed without stopping the timer, which
        // the newer booster keeps using.
        if(ownTimer != shieldTimer){
            // A newer booster has taken over the shared timer.
            setRemove(true);
        } else if(shieldTimer.isRunning() && shieldTimer.tick()){
            shieldTimer.stop();
            setRemove(true);
            ViewGameplay.getInstance().resetFadeAlpha();

        }

    }

    @Override
    public void animationEvent(int i, float f, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }
}
