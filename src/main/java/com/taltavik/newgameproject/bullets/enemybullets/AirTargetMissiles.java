/*
 * Each update moves the missile one step forward; once it passes the camera top it clears itself
 * and places a SniperMarker at its spawnPoint. Instances return to the static pool in onDestroy,
 * and _deallocateStatic deallocates every pooled instance before dropping the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

/**
 * Pooled missile that flies forward. Once its y passes the camera top (y below it), it hides,
 * loses collision, marks itself for removal and spawns a sniper marker.
 */
public class AirTargetMissiles extends Bullet {
    /**
     * onDestroy frees instances into this pool, so it must be set before any missile is destroyed.
     */
    public static ObjectPool pool;


    protected AirTargetMissiles() {
        super(0, 0);
    }

    @Override
    public void updateBullet() {
        BulletUtils.moveBy(this, 1);
        if (this.position.y < CameraController.getTop()) {
            this.collision = null;
            this.hide = true;
            // Collision is dropped and the missile hidden in the same step, so it cannot hit
            // anything after crossing the top.
            this.setRemove(true);
            // Requires spawnPoint to be set, because the marker is placed at spawnPoint rather
            // than at the current position.
            spawnSniperMarker();

        }
    }

    @Override
    public void onBulletDie() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch ex, Point point) {
        SpineSkeleton.draw(ex, this.animation.skeleton.skeleton, point);
    }

    @Override
    public void onCollisionFirstHit(GameObject g) {

    }

    @Override
    public void onCollisionBullet(GameObject g) {

    }

    public static void _initStatic() {
        pool = null;
    }


    /**
     * Walks each pool bucket, deallocates its non-null instances and empties it, then clears the
     * pool and sets it to null.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            DictionaryKeyValue val = pool.objects;
            Object[] o = val.values();
            // Indexes the values snapshot by the live map size, so the map must not change while
            // this loop runs.
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList _val = (ArrayList) o[i];
                for (int j = 0; j < _val.size(); j++) {
                    if (_val.elementAt(j) != null) {
                        ((AirTargetMissiles) _val.elementAt(j))._deallocateClass();
                    }
                }
                _val.removeAllElements();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void onDestroy() {
        pool.freeObject(this);
    }

    /**
     * Guards _deallocateClass against re-entry while the superclass teardown runs.
     */
    public boolean deallocating = false;
    public Point spawnPoint;

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        // Deallocates the spawn point and clears the reference so a pooled instance does not keep
        // a stale point.
        if(spawnPoint != null) spawnPoint.deallocate();
        spawnPoint = null;

        super._deallocateClass();
        deallocating = false;
    }
    public final void spawnSniperMarker() {
        EntityMapInfo marker = new EntityMapInfo();
        marker.name = "SniperMarkerSingle";
        // Depth is the player's drawOrder plus 1, for example 11 for a player at 10, so the marker
        // sorts just above the player.
        marker.position = new float[]{this.spawnPoint.x, this.spawnPoint.y, ViewGameplay.playerQuery.getPlayer().drawOrder + 1};
        marker.rotation = new float[]{0, 0, 0};
        marker.scale = new float[]{1, 1, 0};
        marker.color = new float[]{1, 1, 1, 1};
        marker.properties = new DictionaryKeyValue();

        SniperMarker spawnMarker = new SniperMarker(2, marker);
        spawnMarker.active = true;
        PolygonMap map = PolygonMap.getInstance();
        EntityCreatorAlphaGuns2.addToList(map, spawnMarker, spawnMarker.entityMapInfo.name, spawnMarker.entityMapInfo.properties);
    }
}
