/*
 * Holds the bullet lists and lookup tables for a play session in a lazily created singleton, and
 * drives each frame's bullet update, collision and paint passes. updateAll first moves pending
 * bullets from bullets into gameObjects, then walks both lists. It updates each live bullet,
 * destroys those flagged for removal and registers on-screen ones into trailEntities through
 * uidSlots. paintAll then draws cached paint for bulletsByUid, trails for trailEntities and
 * entities, and finally the cached bullet images. checkCollisions tests every bullet against
 * gameObjects, extraObjects and the two shield singletons, while resetState rebuilds every
 * collection and disposes shared skeleton resources.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.FormationBulletSpawner.FormationManager;
import com.taltavik.newgameproject.abilities.RotatingLaserShield;
import com.taltavik.newgameproject.abilities.RotatingShield;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import java.util.Arrays;

public class CustomBulletManager {


    /**
     * Starts at 0; resetCooldown, called from dispose, sets it to 800.
     */
    public int cooldown = 0;

    public ArrayList<Entity> entities;
    public ArrayList<CustomBullet> bullets;
    /**
     * Holds bullets moved out of bullets by updateAll through pendingBullets; they keep being
     * updated here and also serve as collision targets for the bullets list in checkCollisions.
     */
    public ArrayList<CustomBullet> gameObjects;
    /**
     * Rebuilt every updateAll: cleared, then refilled by registerBullet with bullets whose bounds
     * lie inside PolygonMap.paintRect; paintAll draws only these bullets.
     */
    public ArrayList<Entity> trailEntities;
    public ArrayList<GameObject> extraObjects;

    public DictionaryKeyValue<Integer, CustomBullet> bulletsByUid;
    public DictionaryKeyValue<Integer, DictionaryKeyValue> bulletsByType;
    public DictionaryKeyValue<Integer, DictionaryKeyValue> bulletsByTag;
    public DictionaryKeyValue<Integer, DictionaryKeyValue> bulletsByGroup;
    public DictionaryKeyValue<Entity, ArrayList<CustomBullet>> bulletsByOwner;
    public DictionaryKeyValue<Integer, BulletTrailMetaData> spawnedBullets;
    /**
     * Slot index is UID modulo 2000, so UID 2005 uses slot 5; -1 marks a slot as free. updateAll
     * frees a bullet's slot just before processing it, and registerBullet adds a bullet only while
     * its slot is -1.
     */
    public int[] uidSlots = new int[2000];
    public static CustomBulletManager instance;
    /**
     * Static, so it is shared across instances; updateAll moves each entry from bullets to
     * gameObjects and then empties it.
     */
    public static ArrayList<CustomBullet> pendingBullets;
    /**
     * resetState disposes every stored value before replacing the map.
     */
    public static DictionaryKeyValue<String, SkeletonResources> skeletonResources;
    /**
     * Created on first call, and the constructor's resetState builds all collections, so the
     * fields are usable right after this returns.
     */
    public static CustomBulletManager getInstance() {
        if (instance == null) {
            instance = new CustomBulletManager();
        }
        return instance;
    }

    public CustomBulletManager() {
        resetState();
    }

    public void addEntity(Entity entity) {
        entities.addElement(entity);
    }

    /**
     * Skips the pair when either side has no collision, when the bullet was not updated last
     * frame, or when the layer matrix entry is anything but 1. The matrix is indexed as [target
     * layer][bullet layer].
     */
    public final void checkCollision(GameObject rect, CustomBullet bullet) {
        if (bullet.collision == null || rect.collision == null) {
            return;
        }

        if (!bullet.wasUpdatedLastFrame()) {
            return;
        }

        if (CollisionManager.layerCollisionMatrix[rect.collision.layerIndex][bullet.collision.layerIndex] != 1) {
            return;
        }

        if (rect.collision.isIntersecting(bullet.collision)) {
            rect.onCollision(bullet);
            // Re-checked because the target's handler may clear either collision; the bullet's
            // handler runs only if both still exist.
            if (rect.collision != null && bullet.collision != null) {
                bullet.onCollision(rect);
            }
        }
    }

    /**
     * Bullet and gameObjects counts are read once, while extraObjects size is re-read on each
     * pass, so the cost is bullets times all targets.
     */
    public void checkCollisions() {
        int gameObjectsCount = gameObjects.size();
        int bulletCount = bullets.size();



        for (int i = 0; i < bulletCount; i++) {
            CustomBullet bullet = bullets.elementAt(i);
            for (int j = 0; j < gameObjectsCount; j++) {
                checkCollision(gameObjects.elementAt(j), bullet);
            }
            for(int j = 0; j < extraObjects.size(); j++) {
                checkCollision(extraObjects.elementAt(j), bullet);
            }


            // Each shield singleton is tested only when it reports an active instance.
            if (RotatingLaserShield.getInstance() != null && RotatingLaserShield.hasInstance()) {
                checkCollision(RotatingLaserShield.getInstance(), bullet);
            }

            if (RotatingShield.getInstance() != null && RotatingShield.hasInstance()) {
                checkCollision(RotatingShield.getInstance(), bullet);
            }


        }
    }

    public void dispose() {
        resetState();
        resetCooldown();
    }

    public final void registerBullet(CustomBullet bullet) {
        // Each UID slot is registered at most once per frame
        if (uidSlots[bullet.UID % uidSlots.length] == -1) {
            trailEntities.addElement(bullet);
            uidSlots[bullet.UID % uidSlots.length] = bullet.UID;
            if(Debug.topLevelDebug) DebugScreenDisplay.addPaintedBullet(bullet);
        }
    }

    public void resetCooldown() {
        cooldown = 800;
    }

    /**
     * Order matters: the static pendingBullets is emptied before it is replaced, and every uid
     * slot is set back to -1 so registration starts fresh.
     */
    public void resetState() {
        FormationManager.reset();
        if (pendingBullets != null)
            pendingBullets.removeAllElements();
        pendingBullets = null;
        pendingBullets = new ArrayList<CustomBullet>();
        entities = new ArrayList<Entity>();
        bullets = new ArrayList<CustomBullet>();
        gameObjects = new ArrayList<CustomBullet>();
        extraObjects = new ArrayList<GameObject>();
        trailEntities = new ArrayList<Entity>();
        bulletsByUid = new DictionaryKeyValue<Integer, CustomBullet>();
        bulletsByType = new DictionaryKeyValue<Integer, DictionaryKeyValue>();
        bulletsByTag = new DictionaryKeyValue<Integer, DictionaryKeyValue>();
        bulletsByGroup = new DictionaryKeyValue<Integer, DictionaryKeyValue>();
        spawnedBullets = new DictionaryKeyValue<Integer, BulletTrailMetaData>();
        bulletsByOwner = new DictionaryKeyValue<Entity, ArrayList<CustomBullet>>();

        //fill the uidSlots with -1
        Arrays.fill(uidSlots, -1);

        // The key array is a snapshot, so disposing each entry before clear does not disturb the
        // loop.
        if (skeletonResources != null) {
            Object[] keys = skeletonResources.keys();
            for (int i = 0; i < keys.length; i++) {
                skeletonResources.get((String) keys[i]).dispose();
            }
            skeletonResources.clear();
        }
        skeletonResources = new DictionaryKeyValue<String, SkeletonResources>();
        
    }

    /**
     * Returns the live field itself, so callers such as updateAll change the manager's own list.
     */
    public ArrayList getBullets() {
        return bullets;
    }

    public ArrayList getGameObjects() {
        return gameObjects;
    }

    /**
     * Paints in three passes: cached paint for each bulletsByUid entry, then trails of registered
     * bullets and added entities, then debug and cached images of registered bullets, which puts
     * bullets over trails in the batch.
     */
    public void paintAll(PolygonSpriteBatch ex) {
        Object[] bulletArr = bulletsByUid.keys();
        PolygonMap polyMap = PolygonMap.getInstance();
        for (Object bullet : bulletArr){
            CustomBullet b = bulletsByUid.get((Integer) bullet);
            b.cachePaint(ex);
        }

        for(int i = 0; i < trailEntities.size(); i++) {
            Entity e = trailEntities.elementAt(i);
            if(!e.shouldRemove()){
                e.paintTrail(ex, PolygonMap.getInstance().cameraOffset); 
            }
        }
        for(int i = 0; i < entities.size(); i++) {
            Entity e = entities.elementAt(i);
            if(!e.shouldRemove()) {
                e.paintTrail(ex, polyMap.cameraOffset);
            }
        }

        // Emptied after every paint, so addEntity must be called each frame to keep an entity's
        // trail drawn.
        entities.removeAllElements();

        for (int i = 0; i < trailEntities.size(); i++) {
            Entity e = trailEntities.elementAt(i);
            if(!e.shouldRemove()) {
                e.entityPaintDebug(ex, polyMap.cameraOffset);
                e.paintFromCache(ex, polyMap.cameraOffset);
            }
        }

    }

    public void updateAll() {
        FormationManager.getInstance().update();
        // Move pending bullets from the bullets list to the game objects list
        for(int i = 0; i < pendingBullets.size(); i++) {
            CustomBullet bullet = pendingBullets.elementAt(i);
            // Goes through getInstance() rather than this, so it always acts on the singleton's
            // lists.
            getInstance().getBullets().removeElement(bullet);
            getInstance().getGameObjects().addElement(bullet);
        }
        pendingBullets.removeAllElements();

        // Cleared here so that only bullets registered during this update get painted.
        trailEntities.removeAllElements();

        Iterator<CustomBullet> it = bullets.iterator();

        bulletsByUid.clear();
        PolygonMap polyMap = PolygonMap.getInstance();

        while (it.hasNext()) {
            CustomBullet bullet = it.next();
            if (bullet == null) {
                continue;
            }
            // Freed before the disabled check, so disabled bullets also release their slot.
            uidSlots[bullet.UID % uidSlots.length] = -1;

            if(bullet.isDisabled) continue;

            if(!bullet.wasUpdatedLastFrame()){
                bullet.wakeUp();
            }

            polyMap.updateGridCells(bullet);
            // An exception in one bullet is printed and logged, and the loop goes on with the next
            // bullet.
            try {
                if(!DebugEntityEditor.pauseEntityUpdates) bullet.updateEntity();
            } catch (Exception e) {
                e.printStackTrace();
                PlatformService.logException("BulletException", e);
            }

            if(Debug.topLevelDebug){
                DebugScreenDisplay.updatedBulletCount++;
                DebugScreenDisplay.addUpdatedBullet(bullet);
            }

            // A removed bullet is destroyed, dropped through the iterator to avoid skipping
            // elements, and its map object and children are removed as well.
            if (bullet.shouldRemove()) {
                bullet.destroy();
                it.remove();
                Entity gameObject = bullet.gameObject;
                if(gameObject != null) {
                    gameObject.removeChildrenOnSelfRemove();
                    polyMap.gameObjects.removeElement(gameObject);
                }
                continue;
            }

            // Visibility uses the bounds from before updateObjectBounds refreshes them on the next
            // step.
            if(bullet.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                registerBullet(bullet);
            }

            bullet.updateObjectBounds();
            if(bullet.gameObject != null) {
                polyMap.grid.updateEntityCells(bullet);
            }
        }

        // Same pass as above for gameObjects, except failures are reported through
        // GameError.showError.
        it = gameObjects.iterator();
        while (it.hasNext()) {
            CustomBullet bullet = it.next();
            if (bullet == null) {
                continue;
            }
            uidSlots[bullet.UID % uidSlots.length] = -1;

            if(bullet.isDisabled) continue;

            if(!bullet.wasUpdatedLastFrame()){
                bullet.wakeUp();
            }

            polyMap.updateGridCells(bullet);
            try {
                if(!DebugEntityEditor.pauseEntityUpdates) bullet.updateEntity();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Wrapped so that a failure while showing the error cannot stop the update
                    // loop.
                    GameError.showError("Exception in: " + bullet);
                } catch (Exception gameError) {
                    gameError.printStackTrace();
                }
            }

            if(Debug.topLevelDebug){
                DebugScreenDisplay.updatedBulletCount++;
                DebugScreenDisplay.addUpdatedBullet(bullet);
            }

            if (bullet.shouldRemove()) {
                bullet.destroy();
                it.remove();
                Entity gameObject = bullet.gameObject;
                if(gameObject != null) {
                    gameObject.removeChildrenOnSelfRemove();
                    polyMap.gameObjects.removeElement(gameObject);
                }
                continue;
            }

            if(bullet.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                registerBullet(bullet);
            }

            bullet.updateObjectBounds();
            if(bullet.gameObject != null) {
                polyMap.grid.updateEntityCells(bullet);
            }
        }
    }

}
