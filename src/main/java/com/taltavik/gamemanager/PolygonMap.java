/*
 * Loads a level from one or more map files into entities, collision polygons, paths and name
 * dictionaries, then builds a spatial grid over the map bounds. load runs initCollections,
 * loadEntityDataList and initFromMapData in that order; initFromMapData creates every entity, with
 * the MAPINFO entry first, and then builds the grid. Each frame updateEntities recomputes several
 * camera-derived rects and the camera, update and paint cell id arrays, then updates, sleeps or
 * removes entities and collects those inside paintRect into activeEntities sorted by drawOrder,
 * which paintEntities then draws. The target and enemy queries read the cell id arrays and
 * paintRect that updateEntities fills, so they need at least one update first. Much of this state
 * is static and shared through the single instance; releaseStaticData deallocates it and disposes
 * that instance.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.RIRecorder.RIRecordPlayer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimationMoving;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.gamemanager.decorations.DecorationTimelineFX;
import com.taltavik.gamemanager.decorations.DecorationTimelineFXMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelRangeValue;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelMap;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.BinaryFileReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.FileReader;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;

import java.util.Collections;
import java.util.Set;

public class PolygonMap {
    /**
     * Static name dictionaries shared with other classes; initCollections creates new ones for
     * each load, and releaseStaticData deallocates every non-null value in each one before
     * clearing it and setting the field to null.
     */
    public static DictionaryKeyValue decorationsByName;
    public static DictionaryKeyValue bulletSpawnersByName;
    public static DictionaryKeyValue wavesByName;
    public static DictionaryKeyValue gameObjectsByName;
    public static DictionaryKeyValue gameObjectsAuxByName;
    /**
     * Rects recomputed from the camera rect on every updateEntities call: updateRect limits which
     * entities update, and paintRect limits which ones are collected for painting and is also the
     * region the target queries test; the other three are set here and, in this class, are only
     * painted as debug outlines.
     */
    public static Rect updateRect;
    public static Rect soundRect;
    public static Rect objectRemoveRect;
    public static Rect bulletRemoveRect;
    public static Rect paintRect;

    /**
     * Grid cell indices for the camera, the update region and the paint region; they stay null
     * until the first updateEntities call, so the target queries must not run before it.
     */
    public static int[] cameraCellIds;
    public static int[] updateCellIds;
    public static int[] paintCellIds;
    /**
     * Only resetStaticData assigns this point.
     */
    public static Point originPoint;
    /**
     * Set by createInstance and returned by getInstance; releaseStaticData disposes it and then
     * sets it to null.
     */
    public static PolygonMap instance;

    // The entities by name (decorationsByName) and the camera offset and paint rect of the last
    // loaded map, under the names the GUI code uses.
    public static DictionaryKeyValue<String, Entity> entityMap;
    /**
     * Each alias holds the same object as its source once linkStaticAliases runs, so a change made
     * through any alias shows up through the others.
     */
    public static DictionaryKeyValue<String, Entity> entitiesByName;
    public static DictionaryKeyValue<String, Entity> entityLookup;
    /**
     * Shares the cameraOffset Point object, so the x and y that loadMapInfo writes into
     * cameraOffset can be read here too.
     */
    public static Point cameraPosition;
    public static Rect viewportRect;
    public static Rect viewport;
    public static Point savedCameraPosition;
    /**
     * linkStaticAliases replaces this with a new empty list on every call.
     */
    public static ArrayList<GUIDataBarUpgradable> upgradableBars = new ArrayList<>();
    public static GUIEntity pressedEntity;
    public static Entity selectedButton;
    public static Entity activePopup;

    /**
     * Because an entity can sit in several update cells at once, this UID-keyed map lets the
     * update-cell pass call updateEntity on it only once; it is cleared at the end of that pass.
     */
    public DictionaryKeyValue updatedThisFrame = new DictionaryKeyValue(); // entities already updated this frame from the update cells
    /**
     * Replaced by loadMapInfo with the attribute dictionary of the MAPINFO entry; createEntities
     * reads levelType, cashMultiplier and xpMultiplier from it.
     */
    public DictionaryKeyValue mapInfo = new DictionaryKeyValue();

    public boolean isDisposed = false;

    public int levelId;
    /**
     * PathWay objects keyed by their pathName; initGridAndCollections passes the whole map to
     * PathWay.initPaths.
     */
    public DictionaryKeyValue paths;
    /**
     * World position of the view's top-left corner, subtracted from entity positions when
     * painting; loadMapInfo sets it to the top-left of the map bounds.
     */
    public Point cameraOffset;
    public Point cameraTarget;
    /**
     * Replaced by loadMapInfo; initGridAndCollections sizes the grid from it, and static entities
     * whose bounds fall outside it are left out of the grid.
     */
    public Rect mapBounds;
    public Grid grid;
    /**
     * The entities that updateEntities walks on every frame, updating, sleeping or removing each
     * one; it is put in buffering mode for the whole pass.
     */
    public LinkedList entities;
    public ArrayList collisionPolys;
    public ArrayList spareList;
    public ArrayList gameObjects;        //reference to all game objects

    /**
     * Cleared at the start of every updateEntities call and filled again from the entity list and
     * the paint cells, so it only ever holds this frame's entities.
     */
    public ArrayList activeEntities;   //list of current active entities

    /**
     * Entities flagged global that lie inside paintRect this frame; paintEntities draws them after
     * activeEntities.
     */
    public ArrayList globalEntities;
    /**
     * Cleared every frame and painted through paintFromCache after the bullets, so its entities
     * are drawn above both entity lists.
     */
    public ArrayList cachedEntities;
    /**
     * GUI entities moved out of activeEntities each frame by moveGuiEntities, except on level 101;
     * they are drawn by paintGUIEntities instead of paintEntities.
     */
    public ArrayList guiEntityList;

    public Set pendingUidSet;
    public ArrayList enemies;
    public ArrayList staticEntities; // decorations with no updating logic will be kept here

    /**
     * Scratch reference overwritten by every getPolyAt-style query with the collision poly map of
     * the cell that was looked up.
     */
    public DictionaryKeyValue collisionPolysInCell;

    /**
     * Per-map resource caches keyed by resource name; dispose2 disposes their contents.
     */
    public DictionaryKeyValue bitmapCache;
    public DictionaryKeyValue fontCache;
    public DictionaryKeyValue skeletonCache;
    public HashSet entityNames;
    public HashSet uniqueNames;
    public ArrayList extraEntities;

    public String[] mapPaths;
    public String mapIdentifier;
    public Set uidSet;
    /**
     * Dedupe tables of 10000 slots indexed by UID % length; a slot holds -1 or the UID placed
     * there, and a UID counts as present while its slot is not -1, so UIDs 5 and 10005 share slot
     * 5.
     */
    public int[] entityUidSlots;
    public int[] globalUidSlots;

    public boolean isLoading = false;
    /**
     * visibleEntityCount is the size of activeEntities at the end of updateEntities;
     * renderedEntityCount is set in paintEntities to the active count plus the global count.
     */
    public int visibleEntityCount;
    public int renderedEntityCount;

    public int frameUpdateCount;
    public int globalEntityCount = 0;

    public String resolutionFolder;
    public MessageQueue messageQueue;
    /**
     * Scratch state for pickRandomTarget, cleared at the start of each call: a map from UID to
     * game object, and the same UIDs in the order they were found.
     */
    public DictionaryKeyValue candidatesByUid;
    public ArrayList candidateUids;
    /**
     * Holds the message of the last exception caught while loading map data, fonts or bitmaps.
     */
    public static String lastErrorMessage = null;

    /**
     * When true, createEntity builds only DECORATIONPOLYGON, COLLIDER and MAPINFO entries and
     * skips every other type.
     */
    public boolean skipNonEssentialEntities;

    public static PolygonMap getInstance() {
        return instance;
    }

    /**
     * Releases all static state: disposes bitmap atlases, deallocates every value of each static
     * name dictionary and every static rect, sets all of them to null, and finally disposes the
     * instance through dispose2.
     */
    public static void releaseStaticData() {
        //clear the cache
        Bitmap.disposeAtlases();

        if (decorationsByName != null) {
            Iterator i = decorationsByName.keyIterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                if (decorationsByName.get(key) != null) {
                    ((Entity) decorationsByName.get(key))._deallocateClass();
                }
            }
            decorationsByName.clear();
        }
        decorationsByName = null;

        if (bulletSpawnersByName != null) {
            Iterator i = bulletSpawnersByName.keyIterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                if (bulletSpawnersByName.get(key) != null) {
                    ((BulletSpawner) bulletSpawnersByName.get(key))._deallocateClass();
                }
            }
            bulletSpawnersByName.clear();
        }
        bulletSpawnersByName = null;

        if (wavesByName != null) {
            Iterator i = wavesByName.keyIterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                if (wavesByName.get(key) != null) {
                    ((Wave) wavesByName.get(key))._deallocateClass();
                }
            }
            wavesByName.clear();
        }
        wavesByName = null;

        if (gameObjectsByName != null) {
            Iterator i = gameObjectsByName.keyIterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                if (gameObjectsByName.get(key) != null) {
                    ((GameObject) gameObjectsByName.get(key))._deallocateClass();
                }
            }
            gameObjectsByName.clear();
        }
        gameObjectsByName = null;

        if (gameObjectsAuxByName != null) {
            Iterator i = gameObjectsAuxByName.keyIterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                if (gameObjectsAuxByName.get(key) != null) {
                    ((GameObject) gameObjectsAuxByName.get(key))._deallocateClass();
                }
            }
            gameObjectsAuxByName.clear();
        }
        gameObjectsAuxByName = null;

        if (updateRect != null) {
            updateRect.deallocate();
        }
        updateRect = null;
        if (soundRect != null) {
            soundRect.deallocate();
        }
        soundRect = null;
        if (objectRemoveRect != null) {
            objectRemoveRect.deallocate();
        }
        objectRemoveRect = null;
        if (bulletRemoveRect != null) {
            bulletRemoveRect.deallocate();
        }
        bulletRemoveRect = null;
        if (paintRect != null) {
            paintRect.deallocate();
        }
        paintRect = null;

        cameraCellIds = null;
        updateCellIds = null;
        paintCellIds = null;

        if (instance != null) {
            instance.dispose2();
        }
        instance = null;
    }

    // resets the static data
    public static void resetStaticData() {
        decorationsByName = null;
        wavesByName = null;
        gameObjectsByName = null;
        gameObjectsAuxByName = null;
        updateRect = null;
        soundRect = null;
        objectRemoveRect = null;
        bulletRemoveRect = null;
        paintRect = null;
        lastErrorMessage = null;

        cameraCellIds = null;
        updateCellIds = null;
        paintCellIds = null;

        entityMap = null;
        entitiesByName = null;
        entityLookup = null;
        cameraPosition = null;
        viewportRect = null;
        viewport = null;
        savedCameraPosition = null;
        pressedEntity = null;
        selectedButton = null;
        activePopup = null;
        originPoint = new Point(-2.713E3f, -737, 0);
        instance = null;
    }

    /**
     * Must run after decorationsByName, cameraOffset and paintRect have been created, which is why
     * initCollections calls it last; the aliases then hold those same objects.
     */
    public final void linkStaticAliases() {
        entityMap = decorationsByName;
        entitiesByName = decorationsByName;
        entityLookup = decorationsByName;
        cameraPosition = cameraOffset;
        viewportRect = paintRect;
        viewport = paintRect;
        upgradableBars = new ArrayList<>();
    }

    public static PolygonMap createInstance() {
        instance = new PolygonMap();
        return instance;
    }


    public Rect getMapBounds() {
        return mapBounds;
    }

    /**
     * Collects living EnemyCustomAnim targets from the camera cells whose left or right edge lies
     * between CameraController.getLeft() and getMaxX(). With a view from 100 to 900, an enemy
     * spanning 50 to 150 is kept because its right edge is inside, while one spanning 0 to 1000 is
     * dropped because neither edge is. The contains check stops an enemy found in two cells from
     * being added twice.
     */
    public ArrayList getVisibleEnemies() {
        ArrayList list = new ArrayList();
        for (int i = 0; i < cameraCellIds.length; i++) {
            GridCell cell = grid.getCell(cameraCellIds[i]);
            DictionaryKeyValue enemies = cell.getTargets();
            Iterator e = enemies.keyIterator();
            while (e.hasNext()) {
                Integer uid = (Integer) e.next();
                GameObject object = (GameObject) enemies.get(uid);
                if (object instanceof EnemyCustomAnim && !list.contains(object) &&
                        ((object.left >= CameraController.getLeft() && object.left <= CameraController.getMaxX()) ||
                                (object.right >= CameraController.getLeft() && object.right <= CameraController.getMaxX())) &&
                        object.currentHP > 0) {
                    list.add((GameObject) enemies.get(uid));
                }
            }
        }
        return list;
    }

    /**
     * Same scan as getVisibleEnemies, but an enemy is kept only if its position is inside
     * paintRect, it is not immune, not ignored as a target and not in exluded; exluded is used
     * without a null check, so callers must pass a list.
     */
    public ArrayList getEnemiesInPaintRectExcept(ArrayList exluded) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < cameraCellIds.length; i++) {
            GridCell cell = grid.getCell(cameraCellIds[i]);
            DictionaryKeyValue enemies = cell.getTargets();
            Iterator e = enemies.keyIterator();
            while (e.hasNext()) {
                Integer uid = (Integer) e.next();
                GameObject object = (GameObject) enemies.get(uid);
                if (object instanceof EnemyCustomAnim && !list.contains(object)
                        && object.isPositionInsideRect(paintRect) && object.currentHP > 0 && !object.isImmune && !exluded.contains(object) && !((EnemyCustomAnim) object).ignoreAsTarget)
                    list.add((GameObject) enemies.get(uid));
            }
        }
        return list;
    }

    /**
     * Scans the update cells' object maps rather than the target maps, and returns every living
     * EnemyCustomAnim except the one equal to the given enemy.
     */
    public ArrayList getOtherAliveEnemies(GameObject Enemy) {
        ArrayList others = new ArrayList();
        for (int i = 0; i < updateCellIds.length; i++) {
            GridCell cell = grid.getCell(updateCellIds[i]);
            DictionaryKeyValue enemies = cell.getObjects();
            Iterator e = enemies.keyIterator();
            while (e.hasNext()) {
                Integer uid = (Integer) e.next();
                Entity object = (Entity) enemies.get(uid);
                if (object instanceof EnemyCustomAnim && !others.contains((GameObject) object) &&
                        object.currentHP > 0 && !object.equals(Enemy))
                    others.add((GameObject) enemies.get(uid));
            }
        }
        return others;
    }

    /**
     * While testing, paintRect is scaled by expandBy, so enemies a little outside the normal paint
     * area can pass isPositionInsideRect; its previous scaleX and scaleY are saved first and
     * restored afterwards, because updateEntities and the other queries share the same rect.
     */
    public ArrayList getEnemiesInExpandedRect(ArrayList exluded, float expandBy) {
        ArrayList list = new ArrayList();
        float w = paintRect.getScaleX();
        float h = paintRect.getScaleY();

        for (int i = 0; i < cameraCellIds.length; i++) {
            paintRect.setScale(expandBy);
            GridCell cell = grid.getCell(cameraCellIds[i]);
            DictionaryKeyValue enemies = cell.getTargets();
            Iterator e = enemies.keyIterator();
            while (e.hasNext()) {
                Integer uid = (Integer) e.next();
                GameObject object = (GameObject) enemies.get(uid);
                if (object instanceof EnemyCustomAnim && !list.contains(object)
                        && object.isPositionInsideRect(paintRect) && object.currentHP > 0 && !object.isImmune && !exluded.contains(object) && !((EnemyCustomAnim) object).ignoreAsTarget)
                    list.add((GameObject) enemies.get(uid));
            }
        }
        paintRect.setScaleX(w);
        paintRect.setScaleY(h);
        return list;
    }

    /**
     * Returns an ad-download image when the entity's "data" attribute contains "adDownload", and
     * null otherwise; createDecorationImage reads null as a request for a plain DecorationImage.
     */
    public final DecorationImage createAdDownloadImage(EntityMapInfo info) {
        String orientation = info.attributes.getOrDefault("data", "");
        if (orientation.contains("adDownload"))
            return new DecorationImageADDOWNLOAD(info);
        else return null;
    }

    /**
     * Uses the same left-or-right edge test as getVisibleEnemies and keeps the living candidate,
     * other than Enemy and not in exluded, that is closest to Enemy.position by Utility.distance;
     * exluded may be null here.
     */
    public GameObject findNearestEnemyOnScreen(GameObject Enemy, ArrayList exluded) {
        ArrayList tempVisibleEnemies = new ArrayList();
        float distance = Float.MAX_VALUE;
        GameObject returnEnemy = null;
        for (int i = 0; i < cameraCellIds.length; i++) {
            DictionaryKeyValue enemies = grid.getCell(cameraCellIds[i]).getTargets();

            Iterator e = enemies.keyIterator();
            while (e.hasNext()) {
                GameObject object = (GameObject) enemies.get((Integer) e.next());
                if (object instanceof EnemyCustomAnim && !tempVisibleEnemies.contains(object) &&
                        ((object.left >= CameraController.getLeft() && object.left <= CameraController.getMaxX()) ||
                                (object.right >= CameraController.getLeft() && object.right <= CameraController.getMaxX())) &&
                        object.currentHP > 0 && !object.equals(Enemy) && (exluded == null || !exluded.contains(object))) {
                    float temp = Utility.distance(Enemy.position, object.position);
                    if (temp < distance) {
                        distance = temp;
                        returnEnemy = object;
                    }
                }
            }
        }
        return returnEnemy;
    }

    /**
     * Returns null when the "data" attribute is missing, when it is neither "playerSkin" nor
     * "victoryClipPose", or when it is "victoryClipPose" while the game is paused; createEnemy and
     * createEnemyCustomAnimation then build a plain EnemyCustomAnim instead.
     */
    public EnemyCustomAnim createSpecialEnemy(SkeletonResources enemyResource, EntityMapInfo mapInfo) {
        //Object data is null
        if (mapInfo.attributes.get("data") == null)
            return null;

        String orientation = mapInfo.attributes.getOrDefault("data", "");
        if (orientation.equals("playerSkin")) {
            return new EnemyCustomAnim(enemyResource, mapInfo);
        } else if (mapInfo.attributes.get("data").equals("victoryClipPose")) {
            if (Game.isPaused) return null;
            return new EnemyCustomAnim(enemyResource, mapInfo);
        } else
            return null;

    }

    /**
     * Finds the closest targetable, non-immune, living enemy inside paintRect within maxRange of
     * p. Squared distances avoid a square root: with maxRange 300 the limit is 90000, so a target
     * at (300,400) from p (squared distance 250000) is rejected. exluded holds Integer UIDs, cell
     * ids outside the grid are skipped, and the strict < keeps the first target found when two are
     * equally near.
     */
    public GameObject findNearestTargetInList(Point p, float maxRange, ArrayList exluded) {
        int[] _updateCellIds = updateCellIds;
        float nearestDistSq = Float.MAX_VALUE;
        GameObject nearest = null;
        for (int i = 0; i < _updateCellIds.length; i++) {
            if (_updateCellIds[i] >= 0 && _updateCellIds[i] < grid.cells.length) {
                GridCell cell = grid.getCell(_updateCellIds[i]);
                DictionaryKeyValue targets = cell.getTargets();

                Iterator e = targets.keyIterator();
                while (e.hasNext()) {
                    GameObject object = (GameObject) targets.get((Integer) e.next());
                    if (object.targetable && object.isPositionInsideRect(paintRect) && !object.isImmune && object.isEnemy) {
                        if (exluded != null) {
                            int k = 0;
                            for (k = 0; k < exluded.size(); k++) {
                                if (object.getUID() == (int) (Integer) exluded.get(k)) {
                                    break;
                                }
                            }
                            if (k < exluded.size()) {//object is in exclude list
                                continue;
                            }
                        }

                        float distSq = Utility.squaredDistancePoints(p, object.position);

                        if (object.gameObject.currentHP > 0 && distSq < (maxRange * maxRange) && distSq < nearestDistSq) {
                            nearest = object;
                            nearestDistSq = distSq;
                        }
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Same search and rules as findNearestTargetInList, but it walks the key set of the target
     * map's underlying map instead of the wrapper's key iterator.
     */
    public GameObject findNearestTargetByKeys(Point p, float maxRange, ArrayList exluded) {
        int[] _updateCellIds = updateCellIds;
        float nearestDistSq = Float.MAX_VALUE;
        GameObject nearest = null;
        for (int i = 0; i < _updateCellIds.length; i++) {
            if (_updateCellIds[i] >= 0 && _updateCellIds[i] < grid.cells.length) {
                GridCell cell = grid.getCell(_updateCellIds[i]);
                DictionaryKeyValue targets = cell.getTargets();

                Set<Integer> enemyUIDs = targets.map.keySet();
                for (Integer uid : enemyUIDs) {
                    GameObject object = (GameObject) targets.get(uid);
                    if (object.targetable && object.isPositionInsideRect(paintRect) && !object.isImmune && object.isEnemy) {
                        if (exluded != null) {
                            int k = 0;
                            for (k = 0; k < exluded.size(); k++) {
                                if (object.getUID() == (int) (Integer) exluded.get(k)) {
                                    break;
                                }
                            }
                            if (k < exluded.size()) {//object is in exclude list
                                continue;
                            }
                        }

                        float distSq = Utility.squaredDistancePoints(p, object.position);

                        if (object.gameObject.currentHP > 0 && distSq < (maxRange * maxRange) && distSq < nearestDistSq) {
                            nearest = object;
                            nearestDistSq = distSq;
                        }
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Same search and rules as findNearestTargetInList, using the target map's key iterator.
     */
    public GameObject findNearestTarget(Point p, float maxRange, ArrayList exluded) {
        int[] _updateCellIds = updateCellIds;
        float nearestDistSq = Float.MAX_VALUE;
        GameObject nearest = null;
        for (int i = 0; i < _updateCellIds.length; i++) {
            if (_updateCellIds[i] >= 0 && _updateCellIds[i] < grid.cells.length) {
                GridCell cell = grid.getCell(_updateCellIds[i]);
                DictionaryKeyValue targets = cell.getTargets();

                Iterator e = targets.keyIterator();
                while (e.hasNext()) {
                    GameObject object = (GameObject) targets.get((Integer) e.next());
                    if (object.targetable && object.isPositionInsideRect(paintRect) && !object.isImmune && object.isEnemy) {
                        if (exluded != null) {
                            int k = 0;
                            for (k = 0; k < exluded.size(); k++) {
                                if (object.getUID() == (int) (Integer) exluded.get(k)) {
                                    break;
                                }
                            }
                            if (k < exluded.size()) {//object is in exclude list
                                continue;
                            }
                        }

                        float distSq = Utility.squaredDistancePoints(p, object.position);

                        if (object.gameObject.currentHP > 0 && distSq < (maxRange * maxRange) && distSq < nearestDistSq) {
                            nearest = object;
                            nearestDistSq = distSq;
                        }
                    }
                }
            }
        }
        return nearest;
    }

    public GameObject findNearestEnemyStub(Point p, float maxRange, ArrayList exluded) {
        return null;
    }

    /**
     * Collects the targetable entities inside paintRect from the update cells, without the enemy,
     * health or immunity checks the nearest-target searches apply, and keeps each UID once even
     * when it appears in several cells. The result is the chosen entity's gameObject, looked up by
     * a UID picked at index PlatformService.randomIntBelow(count) from candidateUids; with three
     * candidates, the drawn index selects one of the three UIDs in the order they were found.
     */
    public GameObject pickRandomTarget(ArrayList exluded) {
        int[] _updateCellIds = updateCellIds;
        candidatesByUid.clear();
        candidateUids.clear();

        // Collect all valid targets from grid cells
        for (int i = 0; i < _updateCellIds.length; i++) {
            if (_updateCellIds[i] >= 0 && _updateCellIds[i] < grid.cells.length) {
                GridCell cell = grid.getCell(_updateCellIds[i]);
                DictionaryKeyValue targets = cell.getTargets();

                Iterator e = targets.keyIterator();
                while (e.hasNext()) {
                    Entity target = (GameObject) targets.get((Integer) e.next());
                    if (target.targetable && target.isPositionInsideRect(paintRect)) {
                        if (exluded != null) {
                            int k = 0;
                            for (k = 0; k < exluded.size(); k++) {
                                if (target.getUID() == (int) (Integer) exluded.get(k)) {
                                    break;
                                }
                            }
                            if (k < exluded.size()) {//object is in exclude list
                                continue;
                            }
                        }
                        if (!candidatesByUid.containsKey(target.UID)) {
                            candidatesByUid.put(target.UID, target.gameObject);
                            candidateUids.add(target.UID);
                        }
                    }
                }
            }
        }
        if (candidatesByUid.size() != 0) {
            int randomIndex = PlatformService.randomIntBelow(candidateUids.size());
            Integer enemyIndex = (Integer) candidateUids.get(randomIndex);
            return (GameObject) candidatesByUid.get(enemyIndex);
        }
        return null; // no valid candidate found
    }

    /**
     * Creates fresh containers for a new load, including new static name dictionaries, and resets
     * CinematicManager; the previous contents are not deallocated here, which is the job of
     * releaseStaticData and dispose2.
     */
    public final void initCollections() {
        uniqueNames = new HashSet();
        extraEntities = new ArrayList();
        bitmapCache = new DictionaryKeyValue();
        fontCache = new DictionaryKeyValue();
        skeletonCache = new DictionaryKeyValue();
        entities = new LinkedList();
        staticEntities = new ArrayList();
        collisionPolys = new ArrayList();
        spareList = new ArrayList();
        gameObjects = new ArrayList();
        activeEntities = new ArrayList();
        globalEntities = new ArrayList();
        cachedEntities = new ArrayList();
        guiEntityList = new ArrayList();
        pendingUidSet = new java.util.HashSet();
        enemies = new ArrayList();

        //static
        decorationsByName = new DictionaryKeyValue();
        gameObjectsByName = new DictionaryKeyValue();
        wavesByName = new DictionaryKeyValue();
        gameObjectsAuxByName = new DictionaryKeyValue();

        paths = new DictionaryKeyValue();
        entityNames = new HashSet();
        CinematicManager.reset();
        // Rect arguments are left, top, width and height, as loadMapInfo's call shows; this rect
        // stands only until the MAPINFO entry replaces it.
        mapBounds = new Rect(-9.999999E6f, -9.999999E6f, 9.999999E6f, 9.999999E6f);

        cameraOffset = new Point(0, 0);
        cameraTarget = new Point(0, 0);
        updateRect = new Rect();
        soundRect = new Rect();
        objectRemoveRect = new Rect();
        bulletRemoveRect = new Rect();
        paintRect = new Rect();
        paintRect.setTag(1001);
        candidatesByUid = new DictionaryKeyValue();
        candidateUids = new ArrayList();
        LevelRangeValue coinRange = Game.saveProgressRange;
        linkStaticAliases();
    }

    /**
     * Note that leading slashes are stripped in place, so the caller's mapFilePaths array is
     * changed. Any text after a '|' is dropped from the stored path and marks that file's entities
     * as GUI entities: "levels/a.map|gui" becomes "levels/a.map" with hideFromPaint set. For level
     * 101 without a JSONLevelMap instance, each file's folder also gets its atlas loaded or its
     * gameData packed before any entity is read.
     */
    public void load(int id, String[] mapFilePaths, Bitmap[] maps, String mapInternalName, String resFolder, PolygonMapEntityCreator entityCreator) {
        isLoading = false;
        this.levelId = id;
        ArrayList entitiesData;
        mapPaths = new String[mapFilePaths.length];
        boolean[] hideFromPaint = new boolean[mapPaths.length];
        for (int i = 0; i < mapFilePaths.length; i++) {
            if (mapFilePaths[i].startsWith("/")) {
                mapFilePaths[i] = mapFilePaths[i].substring(1);
            }
            // a path with a "|" suffix marks its entities as GUI entities
            String[] convertedStrings = Utility.splitString(mapFilePaths[i], "\\|");
            mapPaths[i] = convertedStrings[0];
            if (convertedStrings.length > 1) {
                hideFromPaint[i] = true;
            }
            if (id == 101 && JSONLevelMap.getInstance() == null) {
                if (Bitmap.usePackages)
                    Bitmap.loadAtlas(mapPaths[i].substring(0, mapPaths[i].lastIndexOf("/")) + "/package");
                else
                    Bitmap.packFolder(mapPaths[i].substring(0, mapPaths[i].lastIndexOf("/")) + "/gameData");
            }

        }
        // Collections are created after the atlas work and before parsing, since entity creation
        // fills them.
        initCollections();

        entitiesData = loadEntityDataList(mapPaths, hideFromPaint);

        // With no entity data, initFromMapData is not run, so the grid and message queue stay
        // unset for this map.
        if (entitiesData.size() == 0) {
            return;
        } else {
            initFromMapData(entitiesData, maps, mapInternalName, resFolder, entityCreator);
        }
    }

    /**
     * Looks only at the cell holding (x, y) and returns the containing poly with the highest
     * priority, keeping the first one found on ties; every containing poly, not just the one
     * returned, has its last collision point set. A point outside the grid returns null.
     */
    public CollisionPoly getPolyAt(float x, float y) {
        int i = grid.getCellIndex(x, y);
        CollisionPoly result = null;
        if (i >= 0 && i <= grid.cells.length - 1) {
            collisionPolysInCell = grid.getCell(i).getCollisionPolys();
            Iterator a = collisionPolysInCell.keyIterator();
            while (a.hasNext()) {
                CollisionPoly poly = (CollisionPoly) collisionPolysInCell.get((Integer) a.next());
                if (poly.containsPoint(x, y)) {
                    poly.lastCollisionX = x;
                    poly.lastCollisionY = y;
                    if (result == null || poly.getPriority() > result.getPriority())
                        result = poly;
                }
            }
        }
        return result;
    }

    /**
     * Returns the CollisionPoly with the highest priority at position (x, y)
     * whose layer bits do not intersect {@code collisionMask}, or null if none.
     *
     * <p>A poly is skipped when
     * {@code (poly.collisionLayerGroup & collisionMask) != 0}.
     *
     * <p>The filter is applied before priority resolution, so a skipped poly
     * cannot hide a lower-priority hit.
     */
    public CollisionPoly getPolyAtFiltered(float x, float y, int collisionMask) {
        int i = grid.getCellIndex(x, y);
        CollisionPoly result = null;
        if (i >= 0 && i <= grid.cells.length - 1) {
            collisionPolysInCell = grid.getCell(i).getCollisionPolys();
            Iterator a = collisionPolysInCell.keyIterator();
            while (a.hasNext()) {
                CollisionPoly poly = (CollisionPoly) collisionPolysInCell.get((Integer) a.next());
                // With collisionLayerGroup 4 and mask 6, 4 & 6 is 4, so the poly is skipped; with
                // group 1 the result is 0 and the poly is checked.
                if ((poly.collisionLayerGroup & collisionMask) != 0) continue;
                if (poly.containsPoint(x, y)) {
                    poly.lastCollisionX = x;
                    poly.lastCollisionY = y;
                    if (result == null || poly.getPriority() > result.getPriority())
                        result = poly;
                }
            }
        }
        return result;
    }

    /**
     * Same as {@link #getPolyAtFiltered} but tries {@code hint} first and
     * returns it, without applying the mask, if it still contains the point.
     */
    public CollisionPoly getPolyAtFilteredHint(float x, float y, int collisionMask, CollisionPoly hint) {
        if (hint != null && hint.containsPoint(x, y)) {
            hint.lastCollisionX = x;
            hint.lastCollisionY = y;
            return hint;
        }
        // When the hint misses, this is the same masked cell scan as getPolyAtFiltered.
        int i = grid.getCellIndex(x, y);
        CollisionPoly result = null;
        if (i >= 0 && i <= grid.cells.length - 1) {
            collisionPolysInCell = grid.getCell(i).getCollisionPolys();
            Iterator a = collisionPolysInCell.keyIterator();
            while (a.hasNext()) {
                CollisionPoly poly = (CollisionPoly) collisionPolysInCell.get((Integer) a.next());
                if ((poly.collisionLayerGroup & collisionMask) != 0) continue;
                if (poly.containsPoint(x, y)) {
                    poly.lastCollisionX = x;
                    poly.lastCollisionY = y;
                    if (result == null || poly.getPriority() > result.getPriority())
                        result = poly;
                }
            }
        }
        return result;
    }

    /**
     * Same as {@link #getPolyAt} but takes a previously-returned poly as a
     * fast-path hint. The hint is tested first; if it still contains the
     * point, it is returned without grid traversal.
     */
    public CollisionPoly getPolyAtHint(float x, float y, CollisionPoly hint) {
        if (hint != null && hint.containsPoint(x, y)) {
            hint.lastCollisionX = x;
            hint.lastCollisionY = y;
            return hint;
        }

        // Because the hint is returned as soon as it contains the point, it wins even when a
        // higher-priority poly also covers that point; the grid scan below runs only when the hint
        // misses.
        int i = grid.getCellIndex(x, y);
        CollisionPoly result = null;
        if (i >= 0 && i <= grid.cells.length - 1) {
            collisionPolysInCell = grid.getCell(i).getCollisionPolys();
            Iterator a = collisionPolysInCell.keyIterator();
            while (a.hasNext()) {
                CollisionPoly poly = (CollisionPoly) collisionPolysInCell.get((Integer) a.next());
                if (poly.containsPoint(x, y)) {
                    poly.lastCollisionX = x;
                    poly.lastCollisionY = y;
                    if (result == null || poly.getPriority() > result.getPriority())
                        result = poly;
                }
            }
        }
        return result;
    }

    /**
     * The res argument is replaced, not used. The path is the map file's folder, then the
     * resolution folder, then the skeleton name: map "maps/l1/a.map", folder "hd" and name "boss"
     * give "maps/l1/hd/boss".
     */
    public final SkeletonResources loadSkeleton(SkeletonResources res, String skeletonName, String mapPath) {
        Debug.logInfo("Loading: " + skeletonName);
        String path = mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + resolutionFolder + "/" + skeletonName;
        res = new SkeletonResources(path, 1);
        return res;
    }

    /**
     * The first MAPINFO entry is created and removed from data before anything else, so mapBounds,
     * cameraOffset and mapInfo are set before the other entities are built and that entry is not
     * created twice; data is changed in place.
     */
    public final void createEntities(PolygonMapEntityCreator entityCreator, ArrayList data) {

        //Process MapInfo First
        for (int i = 0; i < data.size(); i++) {
            DictionaryKeyValue entityValues = (DictionaryKeyValue) data.get(i);
            String entityType = ((String) entityValues.get("type")).trim().toUpperCase();
            if (entityType.equals("MAPINFO")) {
                createEntity(entityCreator, entityValues);
                data.removeAt(i);
                break;
            }
        }
        // levelType selects LevelInfo.gameMode: "air" and "water" each pick a value, and any other
        // string picks a third; the match ignores case.
        if (mapInfo != null && mapInfo.get("levelType") != null) {
            if (((String) mapInfo.get("levelType")).equalsIgnoreCase("air"))
                LevelInfo.gameMode = 22;
            else if (((String) mapInfo.get("levelType")).equalsIgnoreCase("water"))
                LevelInfo.gameMode = 11;
            else
                LevelInfo.gameMode = 33;
        }

        // Multipliers default to "5" and "1" when the MAPINFO attributes lack them; a value that
        // is not a number makes parseFloat throw.
        ComboManager.setComboMultiplier(Float.parseFloat((String) mapInfo.getOrDefault("cashMultiplier", "5")));
        ComboManager.setComboDamageMultiplier(Float.parseFloat((String) mapInfo.getOrDefault("xpMultiplier", "1")));
        for (int i = 0; i < data.size(); i++) {
            DictionaryKeyValue entityValues = (DictionaryKeyValue) data.get(i);

            createEntity(entityCreator, entityValues);
        }
    }

    /**
     * Reads each map file, as text if the bundle has the .map file and otherwise as the .bin file
     * with the same name. Lines before a "=====###=====" marker are skipped; the lines up to the
     * next "=====***=====" marker are parsed as key:value pairs into one dictionary per entity,
     * which also gets its mapPath and, for '|' files, isGUIEntity.
     */
    public ArrayList loadEntityDataList(String[] mapFilePaths, boolean[] hideFromPaint) {
        ArrayList entitiesDataList = new ArrayList();
        FileReader reader = null;
        try {
            for (int i = 0; i < mapFilePaths.length; i++) {
                Debug.logInfo("loadEntitiesToLoadList : " + mapFilePaths[i]);
                if (LoadResources.existsInBundle(mapFilePaths[i])) {
                    Debug.log("Loading..." + mapFilePaths[i], (short) 64);
                    reader = new StringFileReader(mapFilePaths[i]);
                } else {
                    Debug.log("Loading..." + mapFilePaths[i].replace(".map", ".bin"), (short) 64);
                    reader = new BinaryFileReader(mapFilePaths[i].replace(".map", ".bin"));
                }
                String line = "";
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        Debug.logInfo("closing Reader");
                        reader.close();
                        break;
                    } else if (line.trim().equals("")) {
                        continue;
                    } else if (!line.trim().equals("=====###=====")) {
                        continue;
                    }
                    // A block holds at most 100 lines, and a file that ends inside a block makes
                    // readLine return null; either case throws, and the catch below ends all
                    // reading and returns only the entities parsed so far.
                    String temp[] = new String[100];
                    int count = 0;
                    String[] dataLines;
                    while (!(line = reader.readLine()).trim().equals("=====***=====")) {
                        temp[count++] = line;
                    }
                    //create the array of exact size to ignore extra null values
                    dataLines = new String[count];
                    System.arraycopy(temp, 0, dataLines, 0, count);

                    DictionaryKeyValue entityData = Utility.toDictionary(dataLines, ":");
                    entityData.put("mapPath", mapFilePaths[i]);

                    entitiesDataList.add(entityData);
                    if (hideFromPaint[i]) {
                        entityData.put("isGUIEntity", "true");
                    }
                }
            }

        } catch (Exception e) {
            StackTraceElement stackTrace[];
            stackTrace = e.getStackTrace();
            Debug.logInfo("EXCEPTION CAUGHT: " + e.getMessage());
            for (int i1 = 0; i1 < stackTrace.length; i1++)
                Debug.logInfo("" + stackTrace[i1]);
            try {
                if (reader != null) {
                    Debug.logInfo("closing Reader");
                    reader.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            lastErrorMessage = e.getMessage();
            e.printStackTrace();
        }
        Debug.logInfo("loadEntitiesToLoadList size : " + entitiesDataList.size());
        return entitiesDataList;
    }

    /**
     * Parses the same format as loadEntityDataList but keys each dictionary by its "name" value,
     * so an entity whose name repeats replaces the earlier one.
     */
    public DictionaryKeyValue loadEntityDataMap(String[] mapFilePaths, boolean[] hideFromPaint) {
        DictionaryKeyValue entitiesDataList = new DictionaryKeyValue();
        FileReader reader = null;
        try {
            for (int i = 0; i < mapFilePaths.length; i++) {
                Debug.logInfo("loadEntitiesToLoadList : " + mapFilePaths[i]);
                if (LoadResources.existsInBundle(mapFilePaths[i])) {
                    Debug.log("Loading..." + mapFilePaths[i], (short) 64);
                    reader = new StringFileReader(mapFilePaths[i]);
                } else {
                    Debug.log("Loading..." + mapFilePaths[i].replace(".map", ".bin"), (short) 64);
                    reader = new BinaryFileReader(mapFilePaths[i].replace(".map", ".bin"));
                }
                String line = "";
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        Debug.logInfo("closing Reader");
                        reader.close();
                        break;
                    } else if (line.trim().equals("")) {
                        continue;
                    } else if (!line.trim().equals("=====###=====")) {
                        continue;
                    }
                    String temp[] = new String[100];
                    int count = 0;
                    String[] dataLines;
                    while (!(line = reader.readLine()).trim().equals("=====***=====")) {
                        temp[count++] = line;
                    }
                    //create the array of exact size to ignore extra null values
                    dataLines = new String[count];
                    System.arraycopy(temp, 0, dataLines, 0, count);

                    DictionaryKeyValue entityData = Utility.toDictionary(dataLines, ":");
                    entityData.put("mapPath", mapFilePaths[i]);

                    entitiesDataList.put((String) entityData.get("name"), entityData);
                    if (hideFromPaint[i]) {
                        entityData.put("isGUIEntity", "true");
                    }
                }
            }

        } catch (Exception e) {
            StackTraceElement stackTrace[];
            stackTrace = e.getStackTrace();
            Debug.logInfo("EXCEPTION CAUGHT: " + e.getMessage());
            for (int i1 = 0; i1 < stackTrace.length; i1++)
                Debug.logInfo("" + stackTrace[i1]);
            try {
                if (reader != null) {
                    Debug.logInfo("closing Reader");
                    reader.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            lastErrorMessage = e.getMessage();
            e.printStackTrace();
        }
        Debug.logInfo("loadEntitiesToLoadList size : " + entitiesDataList.size());
        return entitiesDataList;
    }

    /**
     * Draws activeEntities, then globalEntities, then all custom bullets, then cachedEntities, so
     * each group is drawn over the one before it; entities marked for removal are skipped. Debug
     * overlays, the grid and the collision polys follow. It relies on updateEntities having filled
     * and sorted the lists for this frame.
     */
    public void paintEntities(PolygonSpriteBatch g) {
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.addDebugValue("total entities", "" + entities.size());
            if (levelId == 101 && LevelInfo.getCurrentLevel() != null) {
                DebugScreenDisplay.addDebugInfo("map ", LevelInfo.getCurrentLevel().getMapPath());
            }
        }
        renderedEntityCount = activeEntities.size() + globalEntities.size();
        for (int i = 0; i < activeEntities.size(); i++) {
            Entity entity = (Entity) activeEntities.get(i);
            if (entity.shouldRemove()) continue;

            entity.paintEntity(g, cameraOffset);

            if (Debug.topLevelDebug && !DebugEntityEditor.isActive) {
                entity.entityPaintDebug(g, cameraOffset);
            }

            if (Debug.topLevelDebug && Debug.showEntityProperties) {
                float posX = entity.position.x - cameraOffset.x;
                float posY = (entity.position.y - cameraOffset.y) - 100;

                Iterator it = entity.entityProperiesDebug.valueIterator();
                while (it.hasNext()) {
                    Bitmap.drawString(g, (String) it.next(), posX, posY, 0.9f);
                    posY -= 25;
                }
            }


            // In this loop the name label is shifted left by half the entity's width; the global
            // loop below draws it at the position without that shift.
            if (Debug.entityNames) {
                if (entity.name != null && entity.position != null) {

                    float width = entity.right - entity.left;
                    width = width / 2;
                    Bitmap.drawTextOffset(g, entity.name, entity.position.x - width, entity.position.y, cameraOffset);
                }
            }
        }
        for (int i = 0; i < globalEntities.size(); i++) {
            Entity entity = (Entity) globalEntities.get(i);
            if (entity.shouldRemove()) continue;

            entity.paintEntity(g, cameraOffset);

            if (Debug.topLevelDebug && !DebugEntityEditor.isActive) {
                entity.entityPaintDebug(g, cameraOffset);
            }

            if (Debug.topLevelDebug && Debug.showEntityProperties) {
                float posX = entity.position.x - cameraOffset.x;
                float posY = (entity.position.y - cameraOffset.y) - 100;

                Iterator it = entity.entityProperiesDebug.valueIterator();
                while (it.hasNext()) {
                    Bitmap.drawString(g, (String) it.next(), posX, posY, 0.9f);
                    posY -= 25;
                }
            }
            if (Debug.entityNames) {
                if (entity.name != null && entity.position != null)
                    Bitmap.drawTextOffset(g, entity.name, entity.position.x, entity.position.y, cameraOffset);
            }
        }

        CustomBulletManager.getInstance().paintAll(g);

        for (int i = 0; i < cachedEntities.size(); i++) {
            Entity entity = (Entity) cachedEntities.get(i);
            if (entity.shouldRemove()) continue;
            entity.paintFromCache(g, cameraOffset);

            if (Debug.topLevelDebug && !DebugEntityEditor.isActive) {
                entity.entityPaintDebug(g, cameraOffset);
            }
        }
        if (Debug.topLevelDebug) {
            CinematicManager.paintDebug(g, cameraOffset);
            CinematicManager.paintDebugInfo(g, cameraOffset);
        }
        if (Debug.topLevelDebug && !DebugEntityEditor.isActive) {
            updateRect.paintDebug(g, "updateRect", cameraOffset, 0, 255, 0, 255, CameraController.borderWidth);
            soundRect.paintDebug(g, "soundRect", cameraOffset, 0, 255, 255, 255, CameraController.borderWidth);
            paintRect.paintDebug(g, "paintRect", cameraOffset, 0, 255, 0, 255, CameraController.borderWidth);
            objectRemoveRect.paintDebug(g, "objectRemoveRect", cameraOffset, 255, 0, 0, 255, CameraController.borderWidth);
            bulletRemoveRect.paintDebug(g, "bulletRemoveRect", cameraOffset, 255, 0, 0, 255, CameraController.borderWidth);
        }

        if (Debug.showGrid) {
            grid.paint(g, cameraOffset);
        }

        // Called on every paint, not only in debug mode; each CollisionPoly's paint decides what
        // it draws.
        paintCollisionPolys(g);
    }

    public void paintCollisionPolys(PolygonSpriteBatch g) {
        int count = collisionPolys.size();
        for (int i = 0; i < count; i++) {
            ((CollisionPoly) collisionPolys.get(i)).paint(g, cameraOffset);
        }
    }

    /**
     * Frees the per-map resources: cached bitmaps, fonts and skeletons are disposed; collision
     * polys, game objects, GUI entities, enemies, static entities and extra entities are
     * deallocated; paths, camera points, map bounds, grid and message queue are released; and
     * every field is set to null. The isDisposed check at entry returns at once from a call made
     * while disposal is running.
     */
    public void dispose2() {
        if (isDisposed) {
            return;
        }
        isDisposed = true;
        if (bitmapCache != null) {
            Iterator i = bitmapCache.keyIterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                if (bitmapCache.get(key) != null) {
                    ((Bitmap) bitmapCache.get(key)).dispose();
                }
            }
            bitmapCache.clear();
        }
        bitmapCache = null;

        if (fontCache != null) {
            Iterator i = fontCache.keyIterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                if (fontCache.get(key) != null) {
                    ((GameFont) fontCache.get(key)).dispose();
                }
            }
            fontCache.clear();
        }
        fontCache = null;

        if (skeletonCache != null) {
            Iterator i = skeletonCache.keyIterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                if (skeletonCache.get(key) != null) {
                    ((SkeletonResources) skeletonCache.get(key)).dispose();
                }
            }
            skeletonCache.clear();
        }
        skeletonCache = null;

        entities = null;

        if (collisionPolys != null) {
            for (int i = 0; i < collisionPolys.size(); i++) {
                if (collisionPolys.get(i) != null) {
                    ((CollisionPoly) collisionPolys.get(i)).deallocate();
                }
            }
            collisionPolys.clear();
        }
        collisionPolys = null;

        if (spareList != null) {
            spareList.clear();
        }
        spareList = null;

        if (gameObjects != null) {
            for (int i = 0; i < gameObjects.size(); i++) {
                if (gameObjects.get(i) != null) {
                    ((GameObject) gameObjects.get(i))._deallocateClass();
                }
            }
            gameObjects.clear();
        }
        gameObjects = null;

        if (guiEntityList != null) {
            for (int i = 0; i < guiEntityList.size(); i++) {
                if (guiEntityList.get(i) != null) {
                    ((Entity) guiEntityList.get(i))._deallocateClass();
                }
            }
            guiEntityList.clear();
        }
        guiEntityList = null;


        if (enemies != null) {
            for (int i = 0; i < enemies.size(); i++) {
                if (enemies.get(i) != null) {
                    ((Enemy) enemies.get(i))._deallocateClass();
                }
            }
            enemies.clear();
        }
        enemies = null;


        if (staticEntities != null) {
            for (int i = 0; i < staticEntities.size(); i++) {
                if (staticEntities.get(i) != null) {
                    ((Entity) staticEntities.get(i))._deallocateClass();
                }
            }
            staticEntities.clear();
        }
        staticEntities = null;
        activeEntities = null;

        if (paths != null) {
            Iterator i = paths.keyIterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                if (paths.get(key) != null) {
                    ((PathWay) paths.get(key)).deallocate();
                }
            }
            paths.clear();
        }
        paths = null;

        if (cameraOffset != null) {
            cameraOffset.deallocate();
        }
        cameraOffset = null;

        if (cameraTarget != null) {
            cameraTarget.deallocate();
        }
        cameraTarget = null;

        if (mapBounds != null) {
            mapBounds.deallocate();
        }
        mapBounds = null;
        mapInfo = null;

        if (grid != null) {
            grid.deallocate();
        }
        grid = null;

        if (messageQueue != null) {
            messageQueue.deallocate();
        }
        messageQueue = null;

        pendingUidSet = null;

        if (collisionPolysInCell != null) {
            // The polys in this cell map are also held in collisionPolys and were deallocated there.
            collisionPolysInCell.clear();
        }
        collisionPolysInCell = null;


        if (extraEntities != null) {
            for (int i = 0; i < extraEntities.size(); i++) {
                if (extraEntities.get(i) != null) {
                    ((Entity) extraEntities.get(i))._deallocateClass();
                }
            }

            extraEntities.clear();
        }
        extraEntities = null;

        isDisposed = false;
    }

    /**
     * The cameraOffset parameter hides the field, so the recording is drawn with the offset the
     * caller passes.
     */
    public void paintRecording(PolygonSpriteBatch g, RIRecordPlayer screenQuadImage, Point cameraOffset) {
        int count = collisionPolys.size();
        for (int i = 0; i < count; i++) {
            ((CollisionPoly) collisionPolys.get(i)).paintRecording(g, screenQuadImage, cameraOffset);
        }

    }

    /**
     * The message queue is drawn after the GUI entities, so messages appear above them;
     * messageQueue is only created by initFromMapData.
     */
    public void paintGUIEntities(PolygonSpriteBatch g) {
        for (int i = 0; i < guiEntityList.size(); i++) {
            ((Entity) guiEntityList.get(i)).paintOnGUI(g);
        }
        messageQueue.paint(g);
    }

    /**
     * Supplied map bitmaps are cached under their file name without folder or ".png":
     * "maps/l1/bg.png" is stored as "bg". mapIdentifier is the internal name without dots
     * ("level.one" gives "levelone"), used by loadBitmap for external files. Entities are created
     * before the grid because the grid needs the bounds from MAPINFO and the filled entity lists.
     */
    public final void initFromMapData(ArrayList entitiesData,
                                 Bitmap[] maps, String mapInternalName, String resFolder, PolygonMapEntityCreator entityCreator) {
        //Load Maps as bitmaps
        if (maps != null)
            for (int i = 0; i < maps.length; i++) {
                Bitmap bmp = maps[i];
                String bmpName = bmp.path;
                bmpName = bmpName.substring(bmpName.lastIndexOf("/") + 1).replace(".png", "");
                bitmapCache.put(bmpName, bmp);
            }

        mapIdentifier = mapInternalName.replace(".", "");
        this.resolutionFolder = resFolder;
        createEntities(entityCreator, entitiesData); // this creates Map info too
        initGridAndCollections();
        messageQueue = new MessageQueue();
    }

    /**
     * A UID is added once per frame: UID 12345 uses slot 2345, and while that slot is not -1 the
     * call returns; updateEntities resets the slots before collecting again.
     */
    public void addActiveEntity(Entity entity) {

        if (entityUidSlots[entity.UID % entityUidSlots.length] != -1) {
            return;//entity already existing
        }

        activeEntities.add(entity);
        entityUidSlots[entity.UID % entityUidSlots.length] = entity.UID;

        if (Debug.topLevelDebug) {
            DebugScreenDisplay.addPaintedEntity(entity);
        }
    }

    /**
     * In-place quicksort by ascending drawOrder using the middle element as pivot; both bounds are
     * inclusive indices into arrayList. It is not stable, so entities with equal drawOrder can
     * change their relative order from one frame to the next.
     */
    public void quickSortByDrawOrder(int left, int right, ArrayList arrayList) {
        int left1 = left;
        int right1 = right;
        Entity entity = (Entity) arrayList.get(left1 + (right1 - left1) / 2);
        while (left1 <= right1) {
            while (((Entity) arrayList.get(left1)).drawOrder < entity.drawOrder)
                left1++;
            while (((Entity) arrayList.get(right1)).drawOrder > entity.drawOrder)
                right1--;
            if (left1 <= right1) {
                swapEntities(left1++, right1--, arrayList);
            }
        }

        // Recursive calls
        if (left < right1) {
            quickSortByDrawOrder(left, right1, arrayList);
        }
        if (left1 < right) {
            quickSortByDrawOrder(left1, right, arrayList);
        }
    }

    /**
     * Before the grid exists, during loading, the entity only goes into the list.
     */
    public void addEntity(Entity entity) {
        entities.add(entity);
        if (grid != null) {
            grid.updateEntityCells(entity);
        }
    }

    /**
     * Fonts are cached by resource name only, so the same name requested from two map folders
     * returns the first one loaded. On an exception the message is kept in lastErrorMessage and
     * null is returned unless the cache already had the font.
     */
    public GameFont loadFont(String resourceName, String mapPath) {
        GameFont font = null;
        try {
            font = (GameFont) fontCache.get(resourceName);
            if (font == null) {
                font = new GameFont(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + resolutionFolder + "/" + resourceName);
                fontCache.put(resourceName, font);
            }

        } catch (Exception e) {
            Debug.logInfo("================= exception message: " + e.getMessage());
            lastErrorMessage = e.getMessage();
        }
        return font;
    }

    /**
     * Rebuilds guiEntityList from this frame's activeEntities; the i-- compensates for the shift
     * caused by removing the current element, so the next entity is not skipped.
     */
    public void moveGuiEntities() {
        guiEntityList.clear();
        //move gui entity from alive entity list to gui entity list
        for (int i = 0; i < activeEntities.size(); i++) {
            Entity e = (Entity) activeEntities.get(i);
            if (e.isGUIEntity) {
                guiEntityList.add(e);
                activeEntities.remove(e);
                i--;
            }
        }
    }

    public SkeletonResources loadSkeletonResources(String skeletonName, String mapPath) {
        String trimmedName;
        if (skeletonName.startsWith("/")) {
            trimmedName = skeletonName.substring(1, skeletonName.length() - 1);
        } else {
            trimmedName = skeletonName;
        }
        if (trimmedName.endsWith("/")) {
            trimmedName.substring(0, trimmedName.length() - 2);
        }

        try {
            // The cache key is skeletonName exactly as passed in. A failed load is printed and
            // returns null, and nothing is cached for that name.
            SkeletonResources anim = (SkeletonResources) skeletonCache.get(skeletonName);
            if (anim == null) {
                anim = loadSkeleton(new SkeletonResources(), skeletonName, mapPath);
                skeletonCache.put(skeletonName, anim);
                anim.setName(skeletonName);
            }
            return anim;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Bounds are refreshed first so the grid places the entity by its current extent; entities
     * without a game object are not placed.
     */
    public void refreshEntityInGrid(Entity e) {
        e.updateObjectBounds();
        if (e.gameObject != null) {
            grid.updateEntityCells(e);
        }
    }

    /**
     * The package name is the atlas package mapped to "<map folder>/<resolution
     * folder>/<name>.png", or that path itself. If neither an atlas region nor a bundle file
     * exists for it, ".<mapIdentifier>" is appended and the bitmap is treated as external: "tree"
     * with identifier "levelone" loads ".../hd/tree.levelone" but is cached as "tree", so later
     * lookups by the plain name hit. External and bundled bitmaps get different min/mag filter
     * arguments.
     */
    public Bitmap loadBitmap(String resourceName, String mapPath) {
        String packageName = "";
        if (mapPath != null) {
            if (Bitmap.pathToPackage.containsKey(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + resolutionFolder + "/" + resourceName + ".png")) {
                packageName = (String) Bitmap.pathToPackage.get(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + resolutionFolder + "/" + resourceName + ".png");
            } else {
                packageName = mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + resolutionFolder + "/" + resourceName + ".png";
            }
        }

        Bitmap bmp = null;
        try {
            bmp = (Bitmap) bitmapCache.get(resourceName);
            if (bmp == null) {
                boolean isExternal = false;
                if (!Bitmap.hasRegion(packageName) && !LoadResources.existsInBundle(packageName)) {
                    resourceName += "." + mapIdentifier;

                    isExternal = true;
                }
                bmp = new Bitmap(mapPath.substring(0, mapPath.lastIndexOf('/')) + "/" + resolutionFolder + "/" + resourceName);
                if (isExternal) {
                    bmp.setMinMagFilter(1, 1);
                } else {
                    bmp.setMinMagFilter(2, 2);
                }
                bitmapCache.put(resourceName.replace("." + mapIdentifier, ""), bmp);
            }
        } catch (Exception e) {
            Debug.logInfo("================= exception message: " + e.getMessage());
            e.printStackTrace();
            lastErrorMessage = e.getMessage();
        }
        return bmp;
    }

    public void registerEntityName(Entity e) {
        entityNames.add(e.name);
    }

    /**
     * Each cell id is tried separately, so one id outside the grid is logged while the entity is
     * still removed from the other cells.
     */
    public void removeFromGrid(Entity e) {
        for (int i = 0; i < e.cellID.length; i++) {
            try {
                grid.getCell(e.cellID[i]).getObjects().remove(e.UIDInteger);
            } catch (IndexOutOfBoundsException ex) {
                Debug.log("IndexOutOfBoundsException Caught : Removing " + e.name + " from " + e.cellID[i], (short) 4);
                ex.printStackTrace();


            }
        }
    }

    /**
     * Same slot dedupe as addActiveEntity, using its own table so global and ordinary entities do
     * not block each other.
     */
    public final void addGlobalEntity(Entity entity) {
        if (globalUidSlots[entity.UID % globalUidSlots.length] != -1) {
            return;//entity already existing
        }

        globalEntities.add(entity);
        globalUidSlots[entity.UID % globalUidSlots.length] = entity.UID;


        if (Debug.topLevelDebug) {
            DebugScreenDisplay.addPaintedEntity(entity);
        }
    }

    /**
     * Takes the entity out of the object and target maps of every cell it records, and out of the
     * player map for entity ID 309; cells are skipped unless the entity needs a grid update or is
     * being removed. An out-of-range cell id marks the entity for removal, except entity ID 100,
     * and stops the loop. globalEntityCount grows once per handled cell of a global entity.
     */
    public void updateGridCells(Entity entity) {
        if (entity.cellID == null) {
            return;
        }
        for (int i = 0; i < entity.cellID.length; i++) {
            if (!entity.shouldUpdateGridCell() && !entity.shouldRemove()) {
                continue;
            }
            if (entity.isGlobalEntity) {
                globalEntityCount++;
            }
            if (entity.cellID[i] < 0 || entity.cellID[i] > (grid.cells.length - 1)) {
                if (entity.ID != 100) {
                    entity.setRemove(true);
                }
                return;
            }
            if (entity.ID == 309) {
                grid.getCell(entity.cellID[i]).getPlayers().remove(entity.UIDInteger);
            }
            if (entity.isEnemy) {
                grid.getCell(entity.cellID[i]).getEnemyList().get(entity);
            }
            if (entity.gameObject != null) {
                grid.getCell(entity.cellID[i]).getObjects().remove(entity.UIDInteger);
                grid.getCell(entity.cellID[i]).getTargets().remove(entity.UIDInteger);
            }
        }
    }

    /**
     * Runs once every entity exists, calling createdAllObjects on the entity list, the static
     * entities and every wave in that order; exceptions are caught only for the entity list. On
     * level 101 with entities present and no active AdditiveObjectManager, two managers are added.
     */
    public void createAllObjects() {
        for (int i = 0; i < entities.size(); i++) {

            try {
                ((Entity) entities.get(i)).createdAllObjects();
            } catch (Exception e) {
                if (Debug.topLevelDebug)
                    e.printStackTrace();
            }

        }
        for (int i = 0; i < staticEntities.size(); i++) {
            ((Entity) staticEntities.get(i)).createdAllObjects();
        }
        String key;
        Iterator i = wavesByName.keyIterator();
        while (i.hasNext()) {
            key = (String) i.next();
            ((Wave) wavesByName.get(key)).createdAllObjects();
        }

        DecorationPolygon.onAllCreated();

        if (entities.size() != 0 && levelId == 101 && AdditiveObjectManager.activeManagers.size() == 0) {
            addAdditiveObjects();
        }

    }

    /**
     * The shown GUI button under the screen point (x, y), or null.
     */
    public GUIButtonAbstract getButtonAt(int x, int y) {
        // Screen coordinates become world coordinates by adding the camera offset: x 100 with
        // offset 500 gives 600. GUI entities are searched before active entities, each list from
        // its end, so the entity drawn last, and thus on top, is found first.
        float wx = x + cameraOffset.x;
        float wy = y + cameraOffset.y;
        ArrayList[] lists = {guiEntityList, activeEntities};
        for (int l = 0; l < lists.length; l++) {
            if (lists[l] == null) continue;
            for (int i = lists[l].size() - 1; i >= 0; i--) {
                Entity e = (Entity) lists[l].get(i);
                if (e instanceof GUIButtonAbstract && !e.hidden && wx >= e.left && wx <= e.right && wy >= e.top && wy <= e.bottom)
                    return (GUIButtonAbstract) e;
            }
        }
        return null;
    }

    public void skipNonEssentialEntitiesNow() {
        skipNonEssentialEntities = true;
    }

    /**
     * Both managers are placed at the player's position, one just below the player's draw order
     * and one just above it; they are added to the entity list directly, without going through the
     * grid.
     */
    public final void addAdditiveObjects() {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.rotation = new float[3];
        entityMapInfo.scale = new float[]{1, 1, 1};
        entityMapInfo.tint = new float[]{255, 255, 255, 255};
        entityMapInfo.attributes = new DictionaryKeyValue();
        entityMapInfo.position = new float[]{ViewGameplay.playerQuery.getPosition().x, ViewGameplay.playerQuery.getPosition().y, ViewGameplay.playerQuery.getDrawOrder() - 1};
        AdditiveObjectManager additiveObjectManager = new AdditiveObjectManager(entityMapInfo);
        getInstance().entities.add(additiveObjectManager);

        entityMapInfo.position = new float[]{ViewGameplay.playerQuery.getPosition().x, ViewGameplay.playerQuery.getPosition().y, ViewGameplay.playerQuery.getDrawOrder() + 1};
        additiveObjectManager = new AdditiveObjectManager(entityMapInfo);
        getInstance().entities.add(additiveObjectManager);
    }

    /**
     * Links children to parents and hands paths, collision polys, waves, auxiliary objects and
     * game objects to their managers before the grid is built from mapBounds. Static entities go
     * into the grid first and every cell is prepared before collision polys and game objects are
     * added. Each game object has its bounds refreshed and its gameObject set to itself before
     * grid placement. The two UID slot tables are then filled with -1, meaning empty.
     */
    public final void initGridAndCollections() {
        ChildParentManager.linkChildrenToParents(entities, decorationsByName, staticEntities, gameObjectsByName);
        PathWay.initPaths(paths);
        CollisionPoly.setCollisionPolyList(collisionPolys);
        CinematicManager.initialize();
        WaveManager.setWaves(wavesByName);
        WaveManager.setAuxObjects(gameObjectsAuxByName);
        Wave.setGameObjects(gameObjectsByName);
        //create the grid
        grid = new Grid(mapBounds.getLeft(), mapBounds.getTop(), mapBounds.getWidth(), mapBounds.getHeight());

        //add static polygons to grid
        for (int i = 0; i < staticEntities.size(); i++) {
            if (((Entity) staticEntities.get(i)).areObjectBoundsInsideRect(mapBounds)) {
                grid.addStaticEntity((Entity) staticEntities.get(i));
            } else {
                Debug.printLine(" Ignoring  " + ((Entity) staticEntities.get(i)).name, (short) 1, "\u001b[30m", "\u001b[46m");
            }
        }

        for (int i = 0; i < grid.cells.length; i++) {
            grid.cells[i].prepare();
        }

        //add collision poly stuff to grid
        for (int i = 0; i < collisionPolys.size(); i++) {
            grid.addCollisionPoly((CollisionPoly) collisionPolys.get(i));
        }

        // add update polygons to grid
        for (int i = 0; i < gameObjects.size(); i++) {
            if (((GameObject) gameObjects.get(i)).ID == 9991) {
                Debug.logInfo("This is Wrong");
            }
            ((GameObject) gameObjects.get(i)).updateObjectBounds();
            ((GameObject) gameObjects.get(i)).gameObject = (GameObject) gameObjects.get(i);
            grid.updateEntityCells((Entity) gameObjects.get(i));
        }


        entityUidSlots = new int[10000];
        for (int i = 0; i < entityUidSlots.length; i++) {
            entityUidSlots[i] = -1;
        }

        uidSet = new java.util.HashSet();
        globalUidSlots = new int[10000];
        for (int i = 0; i < globalUidSlots.length; i++) {
            globalUidSlots[i] = -1;
        }
    }

    /**
     * Vertices and edges arrive as "(x,y),(x,y)" strings split on "),(", and attributes as
     * "key=value" pairs separated by ';'.
     */
    public final CollisionPoly createCollisionPoly(DictionaryKeyValue polyMap) {
        String polyName = (String) polyMap.get("name");
        float[] location = Utility.parseFloatTuple((String) polyMap.get("position"));
        float[] boundingRect = Utility.parseFloatTuple((String) polyMap.get("bounds"));

        String[] verticesData = Utility.splitToArray((String) polyMap.get("vertices"), "),(");
        float[][] vertices = Utility.parseFloatTable(verticesData);

        String[] edgeData = Utility.splitToArray((String) polyMap.get("edges"), "),(");
        float[][] edges = Utility.parseFloatTable(edgeData);

        DictionaryKeyValue polyAdditionalInfo = null;
        polyAdditionalInfo = Utility.toDictionary(Utility.splitToArray((String) polyMap.get("attributes"), ";"), "=");

        return buildCollisionPoly(polyName, location, boundingRect, vertices, edges, polyAdditionalInfo);
    }

    public final void sortEntitiesByDrawOrder() {
        if (activeEntities.size() > 0) {
            quickSortByDrawOrder(0, activeEntities.size() - 1, activeEntities);
        }
    }

    /**
     * The vertices are replaced by the convex hull of the given vertices and edges. The bounds are
     * offsets from location: location (100,50) with bounds (-10,-20,30,40) gives x from 90 to 130
     * and y from 30 to 90. The poly is flagged complex when the sampled inside test with 15 fails,
     * and every built poly is added to collisionPolys.
     */
    public final CollisionPoly buildCollisionPoly(String polyName, float[] location, float[] bounds, float[][] vertices, float[][] edges, DictionaryKeyValue polyAdditionalInfo) {
        CollisionPoly poly;
        vertices = Utility.convexHull(vertices, edges);

        float minX = location[0] + bounds[0]; // top_left_bounding_rectangle_x
        float maxX = location[0] + bounds[2]; // bottom_right_bounding_rectangle_x
        float minY = location[1] + bounds[1]; // top_left_bounding_rectangle_y
        float maxY = location[1] + bounds[3]; // bottom_right_bounding_rectangle_y

        poly = new CollisionPoly(polyName, location, vertices, minX, maxX, minY, maxY, polyAdditionalInfo);
        if (!Utility.isPolyInsideSampled(poly, 15)) {
            Debug.logInfo("Collision poly " + polyName + " may cause problems in collision detection due to it's complex shape");
        }
        poly.isComplexShape = !Utility.isPolyInsideSampled(poly, 15);
        collisionPolys.add(poly);
        return poly;
    }

    /**
     * Swaps directly in the java.util list that the platform ArrayList wraps.
     */
    public final void swapEntities(int i, int j, ArrayList arrayList) {
        Collections.swap(arrayList.list, i, j);
    }


    /**
     * An isTimelineFX attribute sends creation to createDecorationTimelineFX. A "moving" subType
     * animation goes into both the entity list and the static entities; any other goes only into
     * the static entities on level 101 and only into the entity list otherwise. Either way it is
     * registered by name.
     */
    public Entity createDecorationAnimation(DictionaryKeyValue entityMap) {
        EntityMapInfo info = new EntityMapInfo();
        info.initAnimationInfo(this, entityMap);
        if (info.attributes.get("isTimelineFX") != null) {
            return createDecorationTimelineFX(info);
        } else {
            DecorationAnimation da;
            String name = (String) entityMap.get("name");
            Debug.logInfo("createDecorationAnimation: " + name);
            SkeletonResources res = loadSkeletonResources(info.skeletonName, info.mapPath);
            String subType = info.attributes.getOrDefault("subType", "---");
            if (subType.toLowerCase().equals("moving")) {
                da = new DecorationAnimationMoving(res, info);
                entities.add(da);
                staticEntities.add(da);
            } else {
                da = new DecorationAnimation(res, info);
                if (levelId == 101) {
                    staticEntities.add(da);
                } else {
                    entities.add(da);
                }
            }
            decorationsByName.put(name, da);
            return da;
        }

    }

    public void notifyGUIExternalEvent(int event) {
        if (entities == null) return;
        // Every non-null entity in the entity list receives the event; static entities and GUI
        // entities that are not in that list do not.
        Iterator it = new Iterator(entities.listIterator());
        while (it.hasNext()) {
            Entity any = (Entity) it.next();
            if (any == null)
                continue;
            any.onGUIExternalEvent(event);
        }
    }

    /**
     * Returns null, creating nothing, for cloud images of the level-select map while paused, for
     * ignored entries, and while loading for entries whose z position is 18 or more. A showWhen
     * attribute requires its storage key to exist and hideWhen requires it to be absent. Entries
     * carrying isGUIEntity are never built here.
     */
    public DecorationImage createDecorationImage(DictionaryKeyValue entityMap) {
        if (levelId == 101) Bitmap.setPacking(Bitmap.Packing.DEFAULT);

        DecorationImage di;
        String name = (String) entityMap.get("name");
        EntityMapInfo info = new EntityMapInfo();
        info.initImageInfo(this, entityMap);
        if (Game.isPaused && info.mapPath.contains("LevelSelectScreen") && name.contains("cloud"))
            return null;
        if (!info.ignore && (!isLoading || !(info.position[2] >= 18))) {
            if (info.attributes.containsKey("showWhen")) {
                String nameOfStorage = info.attributes.get("showWhen");
                if (Storage.get(nameOfStorage, null) == null) {
                    Debug.logInfo(name + " not initializing because storage doesn't have the key " + nameOfStorage);
                    return null;
                }
            }
            if (info.attributes.containsKey("hideWhen")) {
                String nameOfStorage = info.attributes.get("hideWhen");
                if (Storage.get(nameOfStorage, null) != null) {
                    Debug.logInfo(name + " not initializing because storage have the key " + nameOfStorage);
                    return null;
                }
            }
            DecorationImage adDownloadImage = createAdDownloadImage(info);
            if (adDownloadImage != null) {
                di = adDownloadImage;
            } else {
                if (info.rawData.containsKey("isGUIEntity"))
                    di = null;
                else
                    di = new DecorationImage(info);
            }
            if (di == null) {
                Bitmap.clearPacking();
                return null;
            }
            decorationsByName.put(name, di);
            // The image goes into the static entities on level 101, and on the level-select map
            // unless its name contains "panel"; otherwise it goes into the entity list. On level
            // 5, a level-select image named "panelTop" goes into the entity list and one named
            // "bg" into the static entities.
            if ((!(levelId == 101 || (info.mapPath.contains("LevelSelectScreen") && !(name.contains("panel"))))))
                entities.add(di);
            else
                staticEntities.add(di);

            Bitmap.clearPacking();

            return di;
        } else
            return null;
    }

    /**
     * Runs once per frame before painting. It rebuilds the camera-derived rects and cell id
     * arrays, walks the entity list to update, sleep or remove each entity, updates entities held
     * in the update cells, collects the entities to paint from the list and the paint cells, sorts
     * them by draw order and, except on level 101, moves GUI entities to their own list.
     */
    public void updateEntities() {
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.updatedEntityCount = 0;
            DebugScreenDisplay.paintedEntityList.clear();
            DebugScreenDisplay.updatedEntityList.clear();
        }

        activeEntities.clear();
        globalEntities.clear();
        cachedEntities.clear();
        extraEntities.clear();

        frameUpdateCount = 0;

        // Without a camera rect nothing is updated; the lists cleared above stay empty, so nothing
        // but bullets and overlays is painted this frame.
        if (CameraController.cameraRect == null) {
            PlatformService.logException("CamNull ", new NullPointerException());
            return;
        }

        // Each rect starts as a copy of the camera rect: updateRect is scaled by 1.8 after the
        // locked-rect scaling, soundRect is made 1% larger, objectRemoveRect is scaled by 1.2,
        // bulletRemoveRect by 0.97, and paintRect by 1.1 without the locked-rect scaling.
        CameraController.copyCameraRect(updateRect);
        CameraController.scaleToLockedRect(updateRect);
        updateRect.setScaleXY(1.8f, 1.8f);

        //adjusting soundRect
        CameraController.copyCameraRect(soundRect);
        CameraController.scaleToLockedRect(soundRect);
        soundRect.setScaleXY(soundRect.getScaleX() * 1.01f, soundRect.getScaleY() * 1.01f);

        CameraController.copyCameraRect(objectRemoveRect);
        CameraController.scaleToLockedRect(objectRemoveRect);
        objectRemoveRect.setScaleXY(1.2f, 1.2f);

        CameraController.copyCameraRect(bulletRemoveRect);
        CameraController.scaleToLockedRect(bulletRemoveRect);
        bulletRemoveRect.setScale(0.97f);

        CameraController.copyCameraRect(paintRect);
        paintRect.setScaleXY(1.1f, 1.1f);

        // The previous arrays are passed in with each call, and the paint cells are found from
        // paintRect's scale.
        cameraCellIds = grid.getCameraCellIds(cameraCellIds);
        updateCellIds = grid.getCellIdsAround(updateRect.getScaleX(), updateRect.getScaleX(), updateCellIds);
        paintCellIds = grid.getCellIdsAround(paintRect.getScaleX(), paintRect.getScaleY(), paintCellIds);

        // In the entity editor, the update and paint rects are set to the whole screen mapped into
        // world coordinates, and the cell ids are taken from that rectangle.
        if (DebugEntityEditor.isActive) {
            float left = Utility.mapToScreenX(0);
            float right = Utility.mapToScreenX(GameManager.screenWidth);
            float top = Utility.mapToScreenY(0);
            float bottom = Utility.mapToScreenY(GameManager.screenHeight);

            float width = right - left;
            updateRect.setScale(width / updateRect.getWidth());
            paintRect.setScale(width / paintRect.getWidth());

            updateRect.left = left;
            updateRect.right = right;
            updateRect.top = top;
            updateRect.bottom = bottom;

            paintRect.left = left;
            paintRect.right = right;
            paintRect.top = top;
            paintRect.bottom = bottom;
            updateCellIds = grid.getCellIdsInRect(left, right, top, bottom);
            paintCellIds = grid.getCellIdsInRect(left, right, top, bottom);
        }

        WaveManagerSpawnPoint.resetFrame();
        EnemyCustomAnim.clearStaticCache();

        //update and move entities from entities list to alive entities list
        Iterator<Entity> it = new Iterator<Entity>(entities.listIterator());
        entities.startBuffering();
        globalEntityCount = 0;

        while (it.hasNext()) {
            Entity entity = it.next();
            if (entity == null) continue;

            try {
                if (!entity.isGlobalEntity) {
                    // Clearing the entity's slot lets addActiveEntity accept it again this frame.
                    entityUidSlots[entity.UID % entityUidSlots.length] = -1;
                } else {
                    globalUidSlots[entity.UID % globalUidSlots.length] = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

            // Entities outside updateRect or disabled are either removed, if flagged, or put to
            // sleep; their bounds are still refreshed so grid and paint checks see where they are.
            // Removal destroys the entity, drops it from the list, removes its main object's
            // children and the object itself from gameObjects, and clears it from its grid cells.
            if (!entity.shouldUpdateObject(updateRect) || (entity.isDisabled)) {
                if (entity.shouldRemove()) {
                    entity.destroy();
                    it.remove();
                    Entity mainObject = entity.gameObject;
                    if (mainObject != null) {
                        mainObject.removeChildrenOnSelfRemove();
                        gameObjects.remove(mainObject);
                    }
                    updateGridCells(entity);
                    continue;
                }
                if (entity.wasUpdatedLastFrame()) {
                    entity.sleep();
                }
                // update the entity's position even if the entity is not updating
                entity.updateObjectBounds();
                continue;
            }
            // wakeUp runs only on the frame an entity starts updating again.
            if (!entity.wasUpdatedLastFrame()) {
                entity.wakeUp();
            }
            updateGridCells(entity);

            // With analytics enabled an exception from updateEntity propagates; otherwise it is
            // caught and logged, and in the editor only CustomVFX entities update.
            if (Game.analyticsEnabled) {
                if (!DebugEntityEditor.isActive) {
                    entity.updateEntity();
                }
            } else {
                try {
                    if (!DebugEntityEditor.isActive) {
                        entity.updateEntity();
                    } else {
                        if (entity instanceof CustomVFX) {
                            entity.updateEntity();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    PlatformService.logException("EntityException", e);
                }
            }

            if (Debug.topLevelDebug) {
                DebugScreenDisplay.updatedEntityCount++;
                DebugScreenDisplay.addUpdatedEntity(entity);
            }


            // An entity flagged during its own update is removed at once; otherwise it is
            // collected for painting when inside paintRect and re-placed in the grid after its
            // bounds are refreshed.
            if (entity.shouldRemove()) {
                entity.destroy();
                it.remove();
                Entity mainObject = entity.gameObject;
                if (mainObject != null) {
                    mainObject.removeChildrenOnSelfRemove();
                    gameObjects.remove(mainObject);
                }
            } else {
                if (entity.areObjectBoundsInsideRect(paintRect)) {
                    if (!entity.isGlobalEntity) {
                        addActiveEntity(entity);
                    } else {
                        addGlobalEntity(entity);
                    }
                }
                entity.updateObjectBounds();
                if (entity.gameObject != null) {
                    grid.updateEntityCells(entity);
                }
            }
        }
        CustomBulletManager.getInstance().updateAll();
        if (!DebugEntityEditor.isActive) CinematicManager.update();
        //update entities which are in update cells
        for (int i = 0; i < updateCellIds.length; i++) {
            if (updateCellIds[i] >= 0 && updateCellIds[i] <= grid.cells.length - 1) {
                GridCell cell = grid.getCell(updateCellIds[i]);
                for (int j = 0; j < cell.getUpdateEntityCount(); j++) {
                    Entity e = cell.getUpdateEntity(j);
                    e.updateObjectBounds();
                    if (e.areObjectBoundsInsideRect(updateRect)) {
                        if (updatedThisFrame.get(e.getUID()) == null) {
                            updatedThisFrame.put(e.getUID(), 1);
                            e.updateEntity();
                        }
                    }
                }
            }
        }
        updatedThisFrame.clear();

        //remove all static entity from the active list
        for (int i = 0; i < staticEntities.size(); i++) {
            Entity entity = (Entity) staticEntities.get(i);
            entityUidSlots[entity.UID % entityUidSlots.length] = -1;
        }

        //add entities which are in render cells to the activeEntity list
        for (int i = 0; i < paintCellIds.length; i++) {
            if (paintCellIds[i] >= 0 && paintCellIds[i] <= grid.cells.length - 1) {
                GridCell cell = grid.getCell(paintCellIds[i]);
                for (int j = 0; j < cell.getPaintEntityCount(); j++) {
                    Entity e = cell.getPaintEntity(j);
                    if (e.areObjectBoundsInsideRect(paintRect)) {
                        addActiveEntity(e);
                    }
                }
            }
        }
        // Sorting before moveGuiEntities means visibleEntityCount still includes the GUI entities;
        // level 101 updates particle effects instead of moving GUI entities.
        sortEntitiesByDrawOrder();
        entities.flushBuffer();
        visibleEntityCount = activeEntities.size();
        if (levelId != 101) {
            moveGuiEntities();
        } else {
            ParticleEffectManager.update();
        }
    }

    /**
     * A "moving" subType polygon goes only into the entity list and is not registered by name;
     * every other polygon is named and kept with the static entities.
     */
    public DecorationPolygon createDecorationPolygon(DictionaryKeyValue polyMap) {

        if (levelId == 101) Bitmap.setPacking(Bitmap.Packing.DEFAULT);

        String name = (String) polyMap.get("name");
        EntityMapInfo info = new EntityMapInfo();
        info.initPolygonInfo(this, polyMap);

        DecorationPolygon dp = new DecorationPolygon(info);
        if (info.attributes != null) {
            String polyType = info.attributes.get("subType");
            if (polyType != null && polyType.equalsIgnoreCase("moving")) {
                entities.add(dp);
                return dp;
            }
        }
        decorationsByName.put(name, dp);
        staticEntities.add(dp);
        Bitmap.clearPacking();


        return dp;
    }

    /**
     * The message queue is updated first; each GUI entity is then updated, and one flagged for
     * removal is taken off the list and out of the object maps of its grid cells.
     */
    public void updateGuiEntities() {

        // update GUI entities
        messageQueue.update();

        for (int i = 0; i < guiEntityList.size(); i++) {
            Entity entity = (Entity) guiEntityList.get(i);
            entity.updateEntity();

            if (entity.shouldRemove()) {
                guiEntityList.removeAt(i);
                if (entity.cellID != null) {
                    for (int j = 0; j < entity.cellID.length; j++) {
                        grid.getCell(entity.cellID[j]).getObjects().remove(entity.UIDInteger);
                    }
                }
            }
        }

    }

    /**
     * On level 101 text goes into the static entities, elsewhere into the entity list; it is
     * registered by name in both cases.
     */
    public final DecorationText createDecorationText(DictionaryKeyValue textMap) {

        DecorationText dp;
        EntityMapInfo info = new EntityMapInfo();
        info.initImageInfo(this, textMap);
        String name = info.name;
        dp = new DecorationText(info);
        if (levelId != 101)
            entities.add(dp);
        else
            staticEntities.add(dp);
        decorationsByName.put(name, dp);
        return dp;
    }

    /**
     * Placement follows the same rules as createDecorationAnimation: a "moving" entity goes into
     * both lists, any other into the static entities on level 101 and the entity list otherwise.
     */
    public Entity createDecorationTimelineFX(EntityMapInfo info) {
        DecorationTimelineFX da;
        String name = info.name;
        Debug.logInfo("createDecorationTimelineFX: " + name);
        String subType = info.attributes.getOrDefault("subType", "---");
        if (subType.toLowerCase().equals("moving")) {
            da = new DecorationTimelineFXMoving(info);
            entities.add(da);
            staticEntities.add(da);
        } else {
            da = new DecorationTimelineFX(info);
            if (levelId == 101) {
                staticEntities.add(da);
            } else {
                entities.add(da);
            }
        }
        decorationsByName.put(name, da);
        return da;
    }

    /**
     * Neither enemy factory adds the enemy to any list or to the grid; the caller is responsible
     * for that.
     */
    public Entity createEnemy(EntityMapInfo info) {
        SkeletonResources enemyResource = loadSkeletonResources(info.skeletonName, info.mapPath);
        GameObject customAnim = createSpecialEnemy(enemyResource, info);
        if (customAnim == null)
            customAnim = new EnemyCustomAnim(enemyResource, info);
        return customAnim;
    }

    public Entity createEnemyCustomAnimation(DictionaryKeyValue entityMap) {
        Debug.logInfo("createEnemyCustomAnimation: " + (String) entityMap.get("name"));
        GameObject customAnim = null;
        EntityMapInfo info = new EntityMapInfo();
        info.initAnimationInfo(this, entityMap);
        SkeletonResources enemyResource = loadSkeletonResources(info.skeletonName, info.mapPath);
        customAnim = createSpecialEnemy(enemyResource, info);
        String subType = info.attributes.getOrDefault("subType", "---");
        subType.toLowerCase();

        if (customAnim == null)
            customAnim = new EnemyCustomAnim(enemyResource, info);
        return customAnim;
    }

    /**
     * The type is trimmed and upper-cased before matching. An entry with a lowEndDevice key is
     * skipped whatever its value. Decorations are built here, then create() is called, then the
     * creator is notified. Game-object, camera and cinematic types are passed to the creator and
     * ignored when it is null. Unknown types containing "GUI", such as "GUIBUTTON", go to
     * createGUIEntity; all others go to createCustomObject.
     */
    public final void createEntity(PolygonMapEntityCreator entityCreator, DictionaryKeyValue entityData) {
        Entity e;
        String entityType = ((String) entityData.get("type")).trim().toUpperCase();
        Debug.logInfo("createEntity:: type:" + entityType + ", name:" + (String) entityData.get("name"));

        if (entityData.containsKey("lowEndDevice")) return;
        if (skipNonEssentialEntities && (!entityType.equals("DECORATIONPOLYGON")) && (!entityType.equals("COLLIDER")) && (!entityType.equals("MAPINFO"))) {
            Debug.logInfo("createEntity::Return type:" + entityType + ", name:" + (String) entityData.get("name"));

            return;
        }
        switch (entityType) {
            case "DECORATIONIMAGE":
                e = createDecorationImage(entityData);
                if (e == null)
                    return;
                e.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, e);
                }
                break;

            case "DECORATIONPOLYGON":
                String[] decoAttributes = Utility.splitToArray((String) entityData.get("attributes"), ";");
                Utility.toDictionary(decoAttributes, "=");
                e = createDecorationPolygon(entityData);

                if (e == null) {
                    return;
                }

                e.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, e);
                }
                break;

            case "WAVE_MANAGER":
            case "WAVE":
            case "SPAWNPOINT":
            case "SPAWNPOINTPLAYER":
            case "GAMEOBJECT":
                if (entityCreator != null) {
                    entityCreator.createGameObject(this, entityData);
                }
                break;

            case "COLLIDER":
                CollisionPoly p = createCollisionPoly(entityData);
                if (entityCreator != null) {
                    entityCreator.onColliderCreatedEvent(p, entityData);
                }
                break;

            case "MAPINFO":
                loadMapInfo(entityData);
                break;

            case "CAMRECT":
            case "CAMNODE":
            case "CINEMATICNODE":
                if (entityCreator != null) {
                    entityCreator.createCustomObject(this, entityData, entityType);
                }
                break;
            case "DECORATIONTEXT":
                e = createDecorationText(entityData);
                e.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, e);
                }
                break;
            case "PATH":
                PathWay way = new PathWay(entityData);
                paths.put(way.pathName, way);
                break;

            case "DECORATIONANIMATION":
                e = createDecorationAnimation(entityData);
                e.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, e);
                }
                break;
            case "STATICLIGHT":
                e = createStaticLight(entityData);
                e.create();
                if (entityCreator != null) {
                    entityCreator.onEntityCreatedEvent(this, e);
                }
                break;
            default:
                if (entityType.contains("GUI")) {
                    if (entityCreator != null) {
                        entityCreator.createGUIEntity(this, entityData, entityType);
                    }
                } else {
                    if (entityCreator != null) {
                        entityCreator.createCustomObject(this, entityData, entityType);
                    }
                }
                break;
        }
    }

    /**
     * Map bounds are the min and max of the vertices offset by the position: position (1000,200)
     * with vertices (0,0),(500,0),(500,300),(0,300) gives a rect at (1000,200), 500 wide and 300
     * high, and the camera offset starts at (1000,200). At least one vertex is needed, since the
     * first one seeds the min and max.
     */
    public final void loadMapInfo(DictionaryKeyValue mapInfoMap) {
        String infoName = (String) mapInfoMap.get("name");
        float[] location = Utility.parseFloatTuple((String) mapInfoMap.get("position"));
        String[] polyVerticesStr = Utility.splitToArray((String) mapInfoMap.get("vertices"), "),(");
        float[][] polyVertices = Utility.parseFloatTable(polyVerticesStr);
        String[] infoAdditionalInfoStr = Utility.splitToArray((String) mapInfoMap.get("attributes"), ";");
        DictionaryKeyValue additionalInfo = Utility.toDictionary(infoAdditionalInfoStr, "=");
        float minX = polyVertices[0][0];
        float maxX = minX;
        for (int i = 1; i < polyVertices.length; i++) {
            if (polyVertices[i][0] < minX)
                minX = polyVertices[i][0];
            if (polyVertices[i][0] > maxX)
                maxX = polyVertices[i][0];
        }
        float minY = polyVertices[0][1];
        float maxY = minY;
        for (int i = 1; i < polyVertices.length; i++) {
            if (polyVertices[i][1] < minY)
                minY = polyVertices[i][1];
            if (polyVertices[i][1] > maxY)
                maxY = polyVertices[i][1];
        }
        mapBounds = new Rect(location[0] + minX, location[1] + minY, maxX - minX, maxY - minY);
        cameraOffset.x = mapBounds.getLeft();
        cameraOffset.y = mapBounds.getTop();
        mapInfo = additionalInfo;
    }

    /**
     * Static lights go only into the static entities and are registered by name.
     */
    public final StaticLight createStaticLight(DictionaryKeyValue entityMap) {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.initPolygonInfo(this, entityMap);
        StaticLight staticLight = new StaticLight(mapInfo);
        staticEntities.add(staticLight);
        decorationsByName.put(mapInfo.name, staticLight);
        return staticLight;
    }

    public ArrayList getCustomBullets() {
        return CustomBulletManager.getInstance().getBullets();
    }

    /**
     * Returns the collision poly map of the cell holding (x, y), or null when the point lies
     * outside the grid.
     */
    public DictionaryKeyValue getCellEntities(float x, float y) {
        int cellId = grid.getCellIndex(x, y);
        if (cellId >= 0 && cellId <= grid.cells.length - 1) {
            return grid.getCell(cellId).getCollisionPolys();
        }
        return null;
    }

}
