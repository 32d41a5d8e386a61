/*
 * Game object with a Blender collision shape, created with id 9999, that either stays pinned to a
 * spot on screen or moves by a velocity that switches set. With followCamera it records its offset
 * from the camera centre and the camera size the first time it updates, then on each update and
 * camera event rescales that offset by how far the camera has zoomed. Otherwise update adds
 * velocity times deltaTime to its position. The static instance refers to the most recently
 * constructed object until _deallocateStatic or _initStatic clears it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

public class SimpleObject extends GameObject implements CameraEventListerner {
    public static SimpleObject instance;
    public boolean deallocating = false;
    public float initialZoomX;
    public float offsetX;
    public float initialZoomY;
    public float offsetY;
    public Point targetVelocity;
    public boolean followCamera;

    public SimpleObject(EntityMapInfo _entityMapInfo) {
        super(9999, _entityMapInfo);
        this.velocity = new Point(0, 0);
        targetVelocity = new Point(0, 0);
        this.movementSpeed = 0.0f;

        instance = this;
        // followCamera comes from the map attribute as a string; anything other than "true",
        // ignoring case, reads as false.
        followCamera = Boolean.parseBoolean((String) _entityMapInfo.attributeMap.getOrDefault("followCamera", "false"));
        this.collision = new CollisionBlender(this, _entityMapInfo.collisionData);

        if (followCamera)
            CameraController.addEventListener(this);
    }

    public static SimpleObject getInstance() {
        return instance;
    }

    @Override
    public void deallocate() {

    }

    public static void _deallocateStatic() {
        SimpleObject instance = SimpleObject.instance;
        if (instance != null) {
            instance._deallocateClass();
        }
        SimpleObject.instance = null;
    }

    public static void _initStatic() {
        instance = null;
    }

    @Override
    public void _deallocateClass() {
        // The deallocating flag stops a re-entrant call from releasing targetVelocity twice while
        // super._deallocateClass runs.
        if (deallocating) return;
        deallocating = true;
        if (this.targetVelocity != null) {
            this.targetVelocity.release();
        }
        this.targetVelocity = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        this.collision.paint(spriteBatch, cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        drawPosition(spriteBatch, cameraOffset);
        drawString(spriteBatch, "simpleObj:" + (velocity.isStopped() ? "stopped" : "moving"), 0, cameraOffset);
    }

    @Override
    public void update() {
        if (followCamera) {
            // While the camera rect is locked the object keeps its last position, but its
            // collision still updates.
            if (!CameraController.isRectLocked()) {
                initCameraOffsets();
                // Example: captured width 1000 and offsetX 200; after zooming out to width 1500
                // the factor is 1.5, so position.x becomes centerX minus 300.
                float scaleFactorX = CameraController.getWidth() / initialZoomX;
                float tempOffsetX = offsetX * scaleFactorX;
                position.x = CameraController.getCenterX() - tempOffsetX;

                float scaleFactorY = CameraController.getHeight() / initialZoomY;
                float tempOffsetY = offsetY * scaleFactorY;
                position.y = CameraController.getCenterY() - tempOffsetY;
            }
        } else {
            // Without followCamera the object moves only by velocity, which stays zero until a
            // speed switch sets it.
            position.x += velocity.x * deltaTime;
            position.y += velocity.y * deltaTime;
        }
        this.collision.update();
    }

    private void initCameraOffsets() {
        // Zero marks an axis as not yet captured, so the first call stores the camera size and
        // this object's offset from the camera centre, and later calls keep them.
        if (initialZoomY == 0) {
            initialZoomY = CameraController.getHeight();
            offsetY = CameraController.getCenterY() - position.y;
        }

        if (initialZoomX == 0) {
            initialZoomX = CameraController.getWidth();
            offsetX = CameraController.getCenterX() - position.x;
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Returning true here and below keeps the object updating whatever the visible rect is.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {

    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(GameObject otherGameObject) {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onCameraEvent() {
        if (followCamera) {
            // Nothing to scale until update() has captured the initial zoom on both axes.
            if (initialZoomX == 0 || initialZoomY == 0) {
                return;
            }
            float scaleFactorX = CameraController.getWidth() / initialZoomX;
            float tempOffsetX = offsetX * scaleFactorX;

            if (position == null) {
                position = new Point();
            }
            position.x = CameraController.getCenterX() - tempOffsetX;

            float scaleFactorY = CameraController.getHeight() / initialZoomY;
            float tempOffsetY = offsetY * scaleFactorY;
            position.y = CameraController.getCenterY() - tempOffsetY;

            // Bounds become a 100 by 100 box around the new position.
            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String key, float value) {
        // speedX also pushes the new x speed to every player, passing false as the second
        // argument; targetVelocity keeps the first non-zero value a switch gave it until
        // removeSpeed resets both vectors.
        if (key.equals("speedX")) {
            velocity.x = value;
            if (targetVelocity.x == 0) {
                targetVelocity.x = value;
            }
            Iterator playerIterator = (ViewGameplay.playerQuery.getPlayers()).iterator();
            while (playerIterator.hasNext()) {
                ((Player) playerIterator.next()).setVelocityX(velocity.x, false);
            }
        }
        if (key.equals("speedY")) {
            velocity.y = value;
            if (targetVelocity.y == 0) {
                targetVelocity.y = value;
            }
        }
        if (key.equals("removeSpeed")) {
            velocity.reset();
            targetVelocity.reset();
        }

    }


    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String eventLabel) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

}
