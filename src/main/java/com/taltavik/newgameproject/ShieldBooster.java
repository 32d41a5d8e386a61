/*
 * Shield power-up that sits on the player's body bone and removes itself when its own timer runs
 * out. initialize takes the duration from the map entity, falling back to the shared booster
 * config, and starts the timer; update then moves the shield onto the player each frame, ticks the
 * timer, and on expiry stops it, marks the object for removal and resets the gameplay view's fade
 * alpha.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class ShieldBooster extends BoosterParent {

    public static Timer shieldTimer;
    private Timer ownTimer;
    public ConfigrationAttributes attributes;

    public ShieldBooster(int type, EntityMapInfo entityMapInfo) {
        super(type, entityMapInfo);

        initialize();
    }

    public void initialize() {
        attributes = BitmapCacher.boosterConfig;

        animation =  new SkeletonAnimation(this, BitmapCacher.cachedSkeleton5);
        animation.skeleton.setAnimation("shield", true);

        this.collision = new CollisionAABB(this);
        this.collision.aabb.offsetX = 0;
        this.collision.aabb.offsetY = 0;
        collision.setLayer("playerLayer");

        // The "ShieldTimer" value must be a numeric string, whether it comes from the map entry or
        // from the config; anything else throws NumberFormatException here.
        ownTimer = new Timer(Float.parseFloat((String) entityMapInfo.attributeMap.getOrDefault("ShieldTimer", attributes.attributeMap.get("ShieldTimer"))) );
        ownTimer.startIfSet();

        Player player = ViewGameplay.playerQuery.getPlayer();
        // This first placement, offset by the player's collision size, lasts only until the first
        // update snaps the shield onto the body bone.
        position.x = player.position.x + player.collision.getWidth();
        position.y = player.position.y + player.collision.getHeight();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        // The rotation is set again every frame before drawing, and the collision shape is drawn
        // as well.
        animation.skeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.paint(spriteBatch, animation.skeleton.skeleton, cameraOffset);

        this.collision.paint(spriteBatch, cameraOffset);
    }

    @Override
    public void update() {
        animation.update();
        this.collision.update();

        Player player = ViewGameplay.playerQuery.getPlayer();
        float playerX = player.animation.skeleton.skeleton.findBone("body").getWorldX();
        position.x = playerX;
        float playerY = player.animation.skeleton.skeleton.findBone("body").getWorldY();
        position.y = playerY;

        // The isRunning check keeps a stopped timer from triggering removal and the fade reset
        // again.
        if(ownTimer.isRunning() && ownTimer.tick()){
            ownTimer.stop();
            setRemove(true);
            ViewGameplay.getInstance().resetFadeAlpha();
        }
    }



    @Override
    public void updateObjectBounds() {
        // Bounds are centred on position, using the collision box's width and height.
        this.left = position.x - this.collision.getWidth() / 2;
        this.right = position.x + this.collision.getWidth() / 2;
        this.top = position.y - this.collision.getHeight() / 2;
        this.bottom = position.y + this.collision.getHeight() / 2;
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String eventLabel) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject otherGameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }
}
