/*
 * Keeps a table of named collision layers, their debug colours and a square matrix of which layer
 * pairs may collide, and runs one frame of pair-wise collision checks. updateCollisions first
 * tests the player against every bullet, then for each active grid cell tests that cell's entities
 * against all bullets and each entity against the others in the cell, and finally calls the bullet
 * manager's own checkCollisions. A candidate pair must have a collision body on both sides, a
 * matrix entry of 1 and a pair key not yet handled this frame; it then has its collisions cleared
 * and, if the bodies intersect, gets onCollision on A and then on B. All state lives in static
 * fields shared across calls, so layers must be registered and enabled before updateCollisions
 * indexes the matrix with their indices.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;

public class CollisionManager {
    /**
     * Maps a layer name to its row and column index in layerCollisionMatrix; addLayer fills it and
     * getLayerIndex reads it.
     */
    public static DictionaryKeyValue<String, Integer> layerIndexByName;
    public static DictionaryKeyValue<Integer, Color> layerColorByIndex;
    public static DictionaryKeyValue<Integer, String> layerNameByIndex;

    /**
     * One row and one column per layer, grown by addLayer. Entries start at 0, and
     * enableLayerCollisions sets both [a][b] and [b][a], so the matrix stays symmetric and the
     * lookup order of the two layers in updateCollisions gives the same answer.
     */
    public static int[][] layerCollisionMatrix;

    //  CACHING COMMONLY USED OBJECTS
    public static DictionaryKeyValue<Integer, Entity> entitiesById;
    public static HashSet<Entity> entitySet;
    /**
     * Keys are unordered pair ids from Utility.unorderedPair, each mapped to noCollisionId, so a
     * pair already handled in this frame is skipped by every loop.
     */
    public static DictionaryKeyValue<Integer, Integer> handledCollisionPairs;
    public static int[] activeCellIds;
    /**
     * Snapshot of the current cell's entity map keys, replaced for each active cell.
     */
    public static Object[] currentEntityKeys;
    /**
     * Value stored for every handled pair; the loops only test whether the key is present, never
     * this value.
     */
    public static Integer noCollisionId;

    /**
     * Scratch references for the pair being tested, overwritten for every pair and nulled by
     * deallocate.
     */
    public static GameObject currentObjectA, currentObjectB;

    static {
        layerIndexByName = new DictionaryKeyValue<String, Integer>(); //  LAYER NAME | INDEX
        layerColorByIndex = new DictionaryKeyValue<Integer, Color>(); //  LAYER INDEX | COLOR
        layerNameByIndex = new DictionaryKeyValue<Integer, String>(); //  LAYER INDEX | LAYER NAME
        layerCollisionMatrix = new int[0][0];                                // VALUE 1 INDICATES COLLISION EXISTS BETWEEN LAYER ROW[i] AND LAYER COLUMN[j]

        entitiesById = new DictionaryKeyValue<Integer, Entity>();
        entitySet = new HashSet<Entity>();
        handledCollisionPairs = new DictionaryKeyValue<Integer, Integer>();
        noCollisionId = -999;
    }

    /**
     * Reset at the start of each updateCollisions. collisionCount counts pairs that pass the body,
     * layer and duplicate checks, whether or not they intersect; collisionQueries counts
     * iterations of the entity-against-entity loops.
     */
    public static int collisionCount;
    public static int collisionQueries;

    /**
     * A name already present is logged and ignored, so the first registration of a name keeps its
     * index and colour.
     */
    public static void addLayer(String layerName, Color newColor) {
        if (CollisionManager.layerIndexByName.containsKey(layerName)) {
            Debug.log(layerName + "already exists unable to create new one", (short) 2);
            return;
        }
        // The new index is the current matrix size, so layers are numbered 0, 1, 2 in registration
        // order. After registerDefaultLayers adds its 20 layers (indices 0 to 19), the next new
        // layer gets index 20 and the matrix grows to 21 by 21.
        int newIndex = CollisionManager.layerCollisionMatrix.length;

        CollisionManager.layerIndexByName.put(layerName, newIndex);
        CollisionManager.layerColorByIndex.put(newIndex, newColor);
        CollisionManager.layerNameByIndex.put(newIndex, layerName);

        int[][] oldMatrix = CollisionManager.layerCollisionMatrix;
        // The extra row and column stay zero, so a new layer collides with nothing until
        // enableLayerCollisions is called for it.
        int[][] newMatrix = new int[oldMatrix.length + 1][oldMatrix.length + 1];

        //TRANSFERRING OLD MATRIX
        for (int i = 0; i < CollisionManager.layerCollisionMatrix.length; i++) {
            for (int j = 0; j < CollisionManager.layerCollisionMatrix.length; j++) {
                newMatrix[i][j] = CollisionManager.layerCollisionMatrix[i][j];
            }
        }

        CollisionManager.layerCollisionMatrix = newMatrix;
    }

    /**
     * The whole frame is skipped until the camera rectangle exists.
     */
    public static void updateCollisions() {
        if (CameraController.cameraRect == null)
            return;

        long start = System.currentTimeMillis();
        // Emptied first so pairs handled last frame are tested again this frame.
        CollisionManager.handledCollisionPairs.clear();

        if (Debug.topLevelDebug) {
            DebugScreenDisplay.collisionPairs.clear();
        }

        collisionCount = 0;
        collisionQueries = 0;
        CameraController.getWidth();
        CameraController.getHeight();
        CustomBulletManager cbManager = CustomBulletManager.getInstance();
        PolygonMap gameMap = PolygonMap.getInstance();
        cbManager.resetCooldown();

        ArrayList<CustomBullet> activeBullets = cbManager.getBullets();
        Player player = ViewGameplay.playerQuery.getPlayer();
        int bulletElims = 0;
        int bulletSuccess = 0;
        // The player is object A against each bullet in turn.
        for (int i = 0; i < activeBullets.size(); i++) {
            CustomBullet bullet = activeBullets.get(i);

            currentObjectA = player;
            currentObjectB = bullet;

            bulletSuccess++;

            // Bullets without a body or not updated last frame are skipped, as is every bullet
            // while the player has no body.
            if (bullet.collision != null && bullet.wasUpdatedLastFrame() && currentObjectA.collision != null) {
                // Both layer indices are used directly as matrix indices, so they must lie between
                // 0 and the number of registered layers minus one.
                if (layerCollisionMatrix[currentObjectA.collision.layerIndex][currentObjectB.collision.layerIndex] == 1) {
                    // Gives one key for either order of the two UIDs, so the same pair met later
                    // as (B, A) is still found.
                    int currentPairToCheck = Utility.unorderedPair(currentObjectA.UID, currentObjectB.UID);

                    if (!handledCollisionPairs.containsKey(currentPairToCheck)) {
                        collisionCount++;
                        if (Debug.topLevelDebug)
                            DebugScreenDisplay.addCollisionPair(currentObjectA, currentObjectB);
                        // The pair is marked before any callback runs, so later loops in this
                        // frame skip it whatever the callbacks change.
                        handledCollisionPairs.put(currentPairToCheck, noCollisionId);
                        currentObjectA.clearCollisions();
                        currentObjectB.clearCollisions();

                        //  RECHECKING TYPE
                        if (currentObjectA.collision.isIntersecting(currentObjectB.collision)) {
                            currentObjectA.onCollision(currentObjectB);

                            // A's callback may leave either body null; B is notified only when
                            // both bodies are still present.
                            if (currentObjectA.collision != null && currentObjectB.collision != null) {
                                currentObjectB.onCollision(currentObjectA);

                                if (currentObjectA.collision != null) {
                                    if (currentObjectB.collision != null) {
                                    }
                                }
                            }
                        }
                    }
                }
            }


        }


        // The grid cell ids from PolygonMap. Ids outside the
        // range 0 to cells.length - 1 are skipped below rather than indexed.
        CollisionManager.activeCellIds = PolygonMap.updateCellIds;    //  FETCHING LIST OF ACTIVE SCREENS
        if (CollisionManager.activeCellIds != null) {
            int enemiesInScreen = 0;
            int bulletsInCell = 0;
            for (int i = 0; i < CollisionManager.activeCellIds.length; i++) {
                //  FETCHING ACTIVE GRID ENTITIES
                if (CollisionManager.activeCellIds[i] < 0 || CollisionManager.activeCellIds[i] > gameMap.grid.cells.length - 1)
                    continue;

                // The static fields are pointed at each cell's own map and set in turn, so after
                // the loop they refer to the last cell processed.
                entitiesById = gameMap.grid.getCell(CollisionManager.activeCellIds[i]).getEntityMap();   // ENTITY UID | ENTITY
                currentEntityKeys = entitiesById.keys();

                entitySet = gameMap.grid.getCell(CollisionManager.activeCellIds[i]).getEntitySet();
                // The same full bullet list is fetched for every cell. An entity registered in
                // several active cells meets each bullet once per cell; the pair key check skips
                // the repeats.
                ArrayList<CustomBullet> bullets = cbManager.getGameObjects();

                bulletsInCell = bullets.size();

                if (entitySet.size() >= 0) {
                    //  ENTITIES | BULLETS COLLISION CHECK
                    Iterator it = entitySet.iterator();
                    while (it.hasNext()) {
                        enemiesInScreen++;
                        // Each entity of the cell's set is cast to GameObject and used as A
                        // against every bullet below.
                        currentObjectA = (GameObject) it.next();


                        for (int j = 0; j < bullets.size(); j++) {
                            CustomBullet bullet = bullets.get(j);

                            currentObjectB = bullet;
                            bulletSuccess++;

                            // Same tests as the player loop: the bullet needs a body and an update
                            // last frame, and the entity needs a body.
                            if (bullet.collision != null && bullet.wasUpdatedLastFrame() && currentObjectA.collision != null) {
                                if (layerCollisionMatrix[currentObjectA.collision.layerIndex][currentObjectB.collision.layerIndex] == 1) {

                                        // Skips the pair when it was already handled this frame,
                                        // keyed by the unordered pair id.
                                        int currentPairToCheck = Utility.unorderedPair(currentObjectA.UID, currentObjectB.UID);
                                        // A pair already handled, by the player loop or an earlier
                                        // cell, is not counted or tested again.
                                        if (!handledCollisionPairs.containsKey(currentPairToCheck)) {
                                            collisionCount++;
                                            if (Debug.topLevelDebug)
                                                DebugScreenDisplay.addCollisionPair(currentObjectA, currentObjectB);
                                            handledCollisionPairs.put(currentPairToCheck, noCollisionId);
                                            currentObjectA.clearCollisions();
                                            currentObjectB.clearCollisions();

                                            //  RECHECKING TYPE
                                            if (currentObjectA.collision.isIntersecting(currentObjectB.collision)) {
                                                currentObjectA.onCollision(currentObjectB);

                                                if (currentObjectA.collision != null && currentObjectB.collision != null) {
                                                    currentObjectB.onCollision(currentObjectA);

                                                    if (currentObjectA.collision != null) {
                                                        if (currentObjectB.collision != null) {
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                }
                            }
                        }

                    }
                }

                // The keys are copied into a list of Integers so the nested loops below can reach
                // entities by position j and k.
                ArrayList<Integer> entityIds = new ArrayList<Integer>();
                for (int j = 0; j < currentEntityKeys.length; ++j) {
                    entityIds.add((Integer) currentEntityKeys[j]);
                }

                // Each unordered pair of entities in the cell is visited once because k starts at
                // j + 1. With 4 entities, j = 0 meets 1, 2 and 3, j = 1 meets 2 and 3, and j = 2
                // meets 3, giving 6 pairs; if all four pass the checks on A, collisionQueries
                // grows by 4 outer plus 6 inner, 10 in all.
                for (int j = 0; j < currentEntityKeys.length; j++) {
                    collisionQueries++;
                    // The map holds Entity values; the checks use the GameObject each one wraps.
                    currentObjectA = entitiesById.get(entityIds.get(j)).gameObject;

                    // An entity without a body or not updated last frame is skipped as A, and then
                    // also never meets a later entity as B through this j.
                    if (currentObjectA.collision == null || !currentObjectA.wasUpdatedLastFrame()) {
                        continue;
                    }

                    for (int k = j + 1; k < currentEntityKeys.length; k++) {
                        collisionQueries++;

                        currentObjectB = entitiesById.get(entityIds.get(k)).gameObject;
                        // A's body is checked again here because a callback from an earlier pair
                        // in this inner loop may have cleared it.
                        if (currentObjectB.collision == null || !currentObjectB.wasUpdatedLastFrame() || currentObjectA.collision == null || layerCollisionMatrix[currentObjectA.collision.layerIndex][currentObjectB.collision.layerIndex] != 1)
                            continue;
                            int currentPairToCheck = Utility.unorderedPair(currentObjectA.UID, currentObjectB.UID);
                            // An entity pair registered together in several active cells is
                            // resolved only in the first of those cells.
                            if (!handledCollisionPairs.containsKey(currentPairToCheck)) {
                            collisionCount++;
                            if (Debug.topLevelDebug)
                                DebugScreenDisplay.addCollisionPair(currentObjectA, currentObjectB);
                            handledCollisionPairs.put(currentPairToCheck, noCollisionId);
                            currentObjectA.clearCollisions();
                            currentObjectB.clearCollisions();

                            //  RECHECKING TYPE
                            if (currentObjectA.collision.isIntersecting(currentObjectB.collision)) {
                                currentObjectA.onCollision(currentObjectB);

                                if (currentObjectA.collision != null && currentObjectB.collision != null) {
                                    currentObjectB.onCollision(currentObjectA);

                                    if (currentObjectA.collision != null) {
                                        if (currentObjectB.collision != null) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Shown whether or not debugging is on; bulletsInCell holds the bullet count read in
            // the last cell processed.
            DebugScreenDisplay.showValue("enemiesInScreen", enemiesInScreen);
            DebugScreenDisplay.showValue("bulletSuccess", bulletsInCell);
        }


        // Runs after all player and grid checks of this frame.
        cbManager.checkCollisions();


        long end = System.currentTimeMillis();

        if (Debug.topLevelDebug) {
            DebugScreenDisplay.showValue("collisionCount", collisionCount);
            DebugScreenDisplay.showValue("collisionQueries", collisionQueries);
            DebugScreenDisplay.showValue("bulletEliminations", bulletElims);
            DebugScreenDisplay.showValue("bulletSuccess", bulletSuccess);
        }
        // Elapsed wall-clock milliseconds for the whole update, shown whether or not debugging is
        // on.
        DebugScreenDisplay.showValue("collisionTime", end - start);
    }

    /**
     * An index with no registered colour is logged and gives black instead of null.
     */
    public static Color getLayerColor(int index) {
        Color color = CollisionManager.layerColorByIndex.get(index);

        if (color == null) {
            Debug.log("No Layer Found With index " + index + " setting to Default", (short) 2);
            return Color.BLACK;
        }

        return color;
    }

    /**
     * An unknown name is logged and falls back to the index of defaultLayer, which is 0 after
     * registerDefaultLayers. If defaultLayer is also missing, the null result cannot unbox to int,
     * the exception is caught and the method returns -1.
     */
    public static int getLayerIndex(String name) {
        try {
            Integer index = CollisionManager.layerIndexByName.get(name);

            if (index == null) {
                Debug.log("No Layer Found With Name " + name + " setting to Default", (short) 2);
                return CollisionManager.layerIndexByName.get("defaultLayer");
            }

            return index;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Clears the per-frame caches and scratch references; the layer tables and the collision
     * matrix are kept.
     */
    public static void deallocate() {
        CollisionManager.entitiesById.clear();
        CollisionManager.handledCollisionPairs.clear();

        CollisionManager.currentEntityKeys = null;
        CollisionManager.currentObjectA = null;
        CollisionManager.currentObjectB = null;
        CollisionManager.activeCellIds = null;
    }

    /**
     * All layers are added before any enableLayerCollisions call, since that method throws on a
     * name not yet registered. Run on empty tables, defaultLayer gets index 0 and the rest follow
     * in this order; a second run changes nothing because addLayer ignores duplicate names.
     */
    public static void registerDefaultLayers() {
        //  defaultLayer
        CollisionManager.addLayer("defaultLayer", Color.SCARLET);
        CollisionManager.addLayer("playerLayer", Color.YELLOW);
        CollisionManager.addLayer("playerBullet", Color.CHARTREUSE);
        CollisionManager.addLayer("enemyLayer", Color.NAVY);
        CollisionManager.addLayer("enemyBulletDestroyable", Color.GOLDENROD);

        CollisionManager.addLayer("enemyBulletNonDestroyable", Color.PINK);
        CollisionManager.addLayer("playerExplosion", Color.ROYAL);
        CollisionManager.addLayer("enemyExplosion", Color.RED);
        CollisionManager.addLayer("layerPowerUp", Color.DARK_GRAY);

        CollisionManager.addLayer("rideableVehicle", Color.PURPLE);
        CollisionManager.addLayer("switch", Color.FOREST);
        CollisionManager.addLayer("switch_with_bullet", Color.FOREST);
        CollisionManager.addLayer("environmentalDamage", Color.GOLD);

        CollisionManager.addLayer("bulletCollidePlatform", Color.TAN);
        CollisionManager.addLayer("bulletIgnorePlatform", Color.LIME);
        CollisionManager.addLayer("enemyRide", Color.TEAL);
        // A fully transparent white, so this layer draws nothing visible in debug colours.
        CollisionManager.addLayer("ignoreCollisions", new Color(1, 1, 1, 0));
        CollisionManager.addLayer("explosiveObject", Color.SLATE);
        CollisionManager.addLayer("switch_with_enemy", Color.ORANGE);
        CollisionManager.addLayer("onlyWithPlayer", Color.YELLOW);

        // Each call also enables the reverse direction, so here enemyLayer, powerups and the rest
        // can hit playerLayer as well.
        CollisionManager.enableLayerCollisions("playerLayer", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet", "onlyWithPlayer");
        CollisionManager.enableLayerCollisions("playerBullet", "enemyLayer", "enemyBulletDestroyable", "environmentalDamage", "switch_with_bullet");
        CollisionManager.enableLayerCollisions("enemyLayer", "rideableVehicle", "environmentalDamage");
        CollisionManager.enableLayerCollisions("enemyRide", "rideableVehicle", "environmentalDamage", "switch", "enemyLayer");
        CollisionManager.enableLayerCollisions("enemyBulletDestroyable", "rideableVehicle", "environmentalDamage");
        CollisionManager.enableLayerCollisions("layerPowerUp", "rideableVehicle");

        CollisionManager.enableLayerCollisions("rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet", "onlyWithPlayer");
        CollisionManager.enableLayerCollisions("bulletCollidePlatform", "playerLayer", "playerBullet", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch");
        CollisionManager.enableLayerCollisions("bulletIgnorePlatform", "playerLayer", "enemyLayer", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet");
        CollisionManager.enableLayerCollisions("playerExplosion", "enemyLayer", "layerPowerUp", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable");
        CollisionManager.enableLayerCollisions("enemyExplosion", "playerLayer", "rideableVehicle");
        // Listing explosiveObject with itself sets a diagonal entry, so two objects on this layer
        // can collide with each other.
        CollisionManager.enableLayerCollisions("explosiveObject", "explosiveObject", "playerExplosion", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable", "rideableVehicle", "enemyRide", "playerLayer", "enemyLayer");
        CollisionManager.enableLayerCollisions("enemyBulletNonDestroyable","playerLayer", "rideableVehicle", "environmentalDamage", "bulletCollidePlatform");
        CollisionManager.enableLayerCollisions("switch_with_enemy", "enemyLayer", "bulletCollidePlatform", "bulletIgnorePlatform");
    }

    /**
     * Only ever sets entries to 1, in both directions; nothing here turns a pair off. An unknown
     * first name throws before any change, while an unknown name later in the list throws after
     * the earlier pairs have already been enabled. With no colliding layers given, only the first
     * name is checked.
     */
    public static void enableLayerCollisions(String layer, String... collidingLayers) {
        Integer layerIndex = CollisionManager.layerIndexByName.get(layer);

        if (layerIndex == null) {
            throw new RuntimeException("CollisionManager : " + "Layer With Name " + layer + " does not exists");
        }

        for (int i = 0; i < collidingLayers.length; i++) {
            Integer collisionIndex = CollisionManager.layerIndexByName.get(collidingLayers[i]);

            if (collisionIndex == null) {
                throw new RuntimeException("CollisionManager : " + "Layer With Name " + collidingLayers[i] + " does not exists");
            }

            CollisionManager.layerCollisionMatrix[layerIndex][collisionIndex] = 1;
            CollisionManager.layerCollisionMatrix[collisionIndex][layerIndex] = 1;
        }
    }
}
