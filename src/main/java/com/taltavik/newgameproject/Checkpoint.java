/*
 * Marks a map spot that records itself as ViewGameplay's active checkpoint the first time an
 * object on the "onlyWithPlayer" layer touches it. The constructor builds the collision shape from
 * the map polygon. onCreatedAllObjects then reads the comma-separated switch list into info.
 * onCollision stores a new CheckpointInfo built from info in the shared static and attaches the
 * music playing at that moment. The triggered flag limits this to one recording per checkpoint;
 * painting draws only the collision shape, and most other callbacks are empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class Checkpoint extends GameObject {
    public boolean triggered;
    public CheckpointInfo info;

    public Checkpoint(EntityMapInfo entityMapInfo) {
        super(358, entityMapInfo);
        this.collision = new CollisionBlender(this, entityMapInfo.collisionPolygon);
        this.collision.setLayer("onlyWithPlayer");
    }

    /**
     * Splitting on commas turns "a,b" into two tokens, and a missing key gives an empty token
     * array. The current position is stored with the tokens, so this must run after position is
     * set.
     */
    public final void readSettings(DictionaryKeyValue spawnData) {
        String switches = (String) spawnData.get("checkpointSwitchToActivate");
        if (switches != null) {
            String[] tokens = switches.split(",");
            info = new CheckpointInfo(tokens, this.position.x, this.position.y);
        } else
            info = new CheckpointInfo(new String[0], this.position.x, this.position.y);
    }

    // guards against re-entrant deallocation
    public boolean deallocating = false;

    /**
     * The flag is true only while the superclass deallocation runs, so a nested call made during
     * it returns at once. Clearing it afterwards lets a later call deallocate again.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean onCollision(GameObject collider) {
        // Once triggered, later contacts return early, so the active checkpoint and its music stay
        // as first recorded.
        if (triggered)
            return false;
        ViewGameplay.activeCheckpoint = new CheckpointInfo(info);
        // The music is read at the moment of contact and set on the stored copy, not on info.
        ViewGameplay.activeCheckpoint.setMusic(MusicNode.getCurrentMusic());
        triggered = true;
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Settings are read here rather than in the constructor, so info stays null until all map
        // objects have been created.
        readSettings(entityMapInfo.attributes);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSwitchEvent(Switch_v2 otherSwitch, String thisSwitch, float id) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point debugPoint) {
        this.collision.paint(polygonSpriteBatch, debugPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point debugPoint) {
        this.drawString(polygonSpriteBatch, "checkpoint: " + triggered, 0, debugPoint);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return super.shouldUpdateObject(cameraRect);
    }

    @Override
    public void update() {

    }

    @Override
    public void updateObjectBounds() {
        // Bounds come straight from the collision polygon, not from position and scale.
        this.left = this.collision.getLeft();
        this.right = this.collision.getRight();
        this.top = this.collision.getTop();
        this.bottom = this.collision.getBottom();
    }

    @Override
    public void animationStateComplete(int currentAnimStateId) {

    }

    @Override
    public void animationEvent(int currentAnimId, float lastFrameCopy, String trackId) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }
}
