/*
 * Turns each map record into a game object and registers it. createGameObject handles the wave
 * manager, wave, spawn-point and player-spawn records itself and passes the rest to getGameObject.
 * getGameObject maps a cleaned-up type word to a class and falls back to the map's enemy factory.
 * createCustomObject feeds camera rects and nodes to CameraController and builds cinematics, and
 * createGUIEntity builds menu widgets. Everything that enters the level goes through addToList,
 * which fills the map's entity list, the game-object and enemy lists when they apply, and the name
 * maps.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapEntityCreator;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.menu.DailyPackDisplay;
import com.taltavik.newgameproject.menu.GlobalGUIAction;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.menu.buttons.GUIButtonNormal;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarNonUpgradable;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Builds the game's objects from map records. A GAMEOBJECT record says what it is in its
 * "objectType" attribute, else by its name ("bulletSpawner.002" is a bullet spawner); a record
 * with a skeleton and no known type is an enemy. Objects with a "parentWave" property are kept
 * aside for their wave, which spawns them.
 */
public class EntityCreatorAlphaGuns2 implements PolygonMapEntityCreator {

    @Override
    public void createGameObject(PolygonMap map, DictionaryKeyValue entityData) {
        // Trimmed and upper-cased, so a type written " spawnpoint " still matches SPAWNPOINT.
        String type = ((String) entityData.get("type")).trim().toUpperCase();
        EntityMapInfo info = new EntityMapInfo();
        info.init(map, entityData);
        // Copied only when present, so getGameObject can tell a missing skeleton by its null and
        // fall back to the base name.
        if (entityData.get("skeleton") != null) {
            info.skeletonName = (String) entityData.get("skeleton");
        }
        switch (type) {
            case "WAVE_MANAGER": {
                WaveManager waveManager = new WaveManager(info);
                addToList(map, waveManager, info.name, info.properties);
                break;
            }
            case "WAVE": {
                // Waves are never added to the level lists; they exist only in wavesByName and
                // decorationsByName, where they are found by name.
                Wave wave = new Wave(info);
                PolygonMap.wavesByName.put(info.name, wave);
                PolygonMap.decorationsByName.put(info.name, wave);
                break;
            }
            case "SPAWNPOINT": {
                // Spawn points are only registered by name, so the map does not update or draw
                // them.
                WaveManagerSpawnPoint point = new WaveManagerSpawnPoint(info);
                PolygonMap.decorationsByName.put(info.name, point);
                break;
            }
            case "SPAWNPOINTPLAYER":
                // A player spawn record becomes the player itself, not a spawn-point object.
                createPlayer(map, info);
                break;
            default: {
                // Records of unlisted types land here as well and become enemies through
                // getGameObject's fallback.
                Entity entity = getGameObject(map, info);
                if (entity == null) {
                    // A null result, possible from the enemy factory, is logged and the record is
                    // dropped without registration.
                    Debug.logInfo("Unknown game object: " + info.name);
                    return;
                }
                if (info.properties.containsKey("parentWave")) {
                    // Wave members wait in the aux list; their wave adds them when it spawns them.
                    entity.storedEntityMapInfo = info;
                    PolygonMap.gameObjectsAuxByName.put(info.name, entity);
                    // Registered by name even while waiting, so the wave and other objects can
                    // find it before it spawns.
                    PolygonMap.decorationsByName.put(info.name, entity);
                } else {
                    addToList(map, entity, info.name, info.properties);
                }
                break;
            }
        }
    }

    /**
     * A new object for the record: used for map objects and for the fresh copies a repeating wave
     * spawns.
     */
    public Entity getGameObject(PolygonMap map, EntityMapInfo info) {
        // An explicit objectType attribute wins; only without it does the record's base name
        // decide the class.
        String objectType = info.attributes.getOrDefault("objectType", EntityMapInfo.baseName(info.name));
        // Only a trailing run of underscores, hyphens and digits is cut before lower-casing:
        // "BulletSpawner_2" gives "bulletspawner" and "Wave-10" gives "wave", but "laser2node"
        // keeps its digit and matches no case.
        objectType = objectType.replaceAll("[_\\-0-9]+$", "").toLowerCase();
        GameObject object;
        switch (objectType) {
            case "wavemanager":
                object = new WaveManager(info);
                break;
            case "wave":
                object = new Wave(info);
                break;
            case "spawnpoint":
                object = new WaveManagerSpawnPoint(info);
                break;
            case "bulletspawner":
                object = new BulletSpawner(info);
                break;
            case "objectspawner":
                object = new ObjectSpawner(info);
                break;
            case "checkpoint":
                object = new Checkpoint(info);
                break;
            case "switch":
                object = new Switch_v2(info);
                break;
            case "cameraobject":
                object = new CameraObject(info);
                break;
            case "emptyobject":
                object = new EmptyObject(info);
                break;
            case "simpleobject":
                object = new SimpleObject(info);
                break;
            case "enemydamagingobject":
                object = new EnemyDamagingObject(info);
                break;
            case "smallhealthbar":
                object = new SmallHealthBar(info);
                break;
            case "snipermarkercreator":
                object = new SniperMarkerCreator(info);
                break;
            case "powerup":
            // The singular and plural spellings both build PowerUps.
            case "powerups":
                object = new PowerUps(info);
                break;
            case "magnetbooster":
                // Boosters receive their object id from Boosters rather than from the record.
                object = new MagnetBooster(Boosters.MAGNET_ID, info);
                break;
            case "shieldbooster":
                object = new ShieldBooster(Boosters.SHIELD_ID, info);
                break;
            case "rewardbasket":
                object = new RewardBasket(info);
                break;
            case "tutorialpanel":
                object = new TutorialPanel(info);
                break;
            case "bombsite":
                object = new BombSite(info);
                break;
            case "directionpointer":
                object = new DirectionPointer(info);
                break;
            case "lasernode":
                object = new LaserNode(info);
                break;
            case "customvfx":
                // Like the enemy fallback, a custom effect without a skeleton attribute uses the
                // record's base name as the skeleton.
                if (info.skeletonName == null) info.skeletonName = EntityMapInfo.baseName(info.name);
                object = new CustomVFX(info);
                break;
            default:
                if (info.skeletonName == null) {
                    info.skeletonName = EntityMapInfo.baseName(info.name);
                }
                // Returned directly, skipping the shared return; a misspelt objectType therefore
                // loads an enemy with that name as skeleton.
                return map.createEnemy(info);
        }
        return object;
    }

    /**
     * The player's plane starts at the player spawn point.
     */
    public final Player createPlayer(PolygonMap map, EntityMapInfo info) {
        // Each call makes a new player with fresh bullet data and adds it to playerQuery, so two
        // player spawn records give two players.
        Player player = new Player(Constants.PLAYER_ID, new BulletData(), info);
        // The position array holds x, y and then draw order, the same layout setupBulletSpawner
        // fills.
        player.position.set(info.position[0], info.position[1]);
        player.drawOrder = info.position[2];
        player.name = info.name;
        ViewGameplay.playerQuery.addPlayer(player);
        addToList(map, player, info.name, info.properties);
        return player;
    }

    @Override
    public void createCustomObject(PolygonMap map, DictionaryKeyValue entityData, String entityType) {
        EntityMapInfo info = new EntityMapInfo();
        info.init(map, entityData);
        switch (entityType) {
            case "CAMRECT":
                // Camera records are handed raw to CameraController and never become entities.
                CameraController.addCameraRect(info.position, entityData);
                break;
            case "CAMNODE":
                // Compared ignoring case; a missing nodeType gives a plain camera node.
                String nodeType = info.attributes.getOrDefault("nodeType", "");
                if (nodeType.equalsIgnoreCase("teleport")) {
                    CameraController.addTeleportNode(info.position, entityData);
                } else if (nodeType.equalsIgnoreCase("levelSelect")) {
                    CameraController.addLevelSelectNode(info.position, entityData);
                } else {
                    CameraController.addCamNode(info.position, entityData);
                }
                break;
            case "CINEMATICNODE": {
                // Cinematics are ordinary level entities, so the map updates them like other
                // objects.
                Cinematic cinematic = new Cinematic(info);
                addToList(map, cinematic, info.name, info.properties);
                break;
            }
            default:
                // Unknown types are only logged; nothing is created.
                Debug.logInfo("No creator for map object type " + entityType + ": " + info.name);
                break;
        }
    }

    /**
     * GUI records name their class: GUIBUTTON, GUIBUTTONTOGGLE, GUIBUTTONMULTISTATE,
     * GUIBUTTONANIMATED, GUIDATABAR, GUIACTION, GUISIDEMISSIONSPOTS, GUIDAILYPACK.
     */
    @Override
    public void createGUIEntity(PolygonMap map, DictionaryKeyValue entityData, String entityType) {
        EntityMapInfo info = new EntityMapInfo();
        info.initImageInfo(map, entityData);
        // Both default to 0; non-numeric text makes parseInt throw, and the widget is not built.
        int group = Integer.parseInt(info.attributes.getOrDefault("group", "0"));
        int order = Integer.parseInt(info.attributes.getOrDefault("order", "0"));
        Entity entity;
        switch (entityType) {
            case "GUIBUTTON":
            // GUIBUTTON and GUIBUTTONNORMAL build the same button.
            case "GUIBUTTONNORMAL":
                entity = new GUIButtonNormal(info, group, order);
                break;
            case "GUIBUTTONTOGGLE":
                entity = new GUIButtonToggle(info, group, order);
                break;
            case "GUIBUTTONMULTISTATE":
                entity = new GUIButtonMultiState(info, group, order);
                break;
            case "GUIBUTTONANIMATED":
                // The skeleton attribute wins, else the base name; resources load from the
                // record's own map path.
                info.skeletonName = (String) entityData.getOrDefault("skeleton", EntityMapInfo.baseName(info.name));
                entity = new GUIButtonAnimated(map.loadSkeletonResources(info.skeletonName, info.mapPath), info, group, order);
                break;
            case "GUIDATABAR":
                // Only the text "true" in any case selects the upgradable bar; any other value, or
                // none, gives the non-upgradable one.
                if (Boolean.parseBoolean(info.attributes.getOrDefault("upgradable", "false"))) {
                    entity = new GUIDataBarUpgradable(info);
                } else {
                    entity = new GUIDataBarNonUpgradable(info);
                }
                break;
            case "GUIACTION":
                entity = new GlobalGUIAction(info);
                break;
            case "GUISIDEMISSIONSPOTS":
                entity = new SideMissionSpots(info);
                break;
            case "GUIDAILYPACK":
                entity = new DailyPackDisplay(info);
                break;
            default:
                Debug.logInfo("No creator for GUI type " + entityType + ": " + info.name);
                // Returning here skips the GUI flag and addToList, so an unknown widget type
                // leaves nothing in the level.
                return;
        }
        // Flagged before addToList, so the entity is already marked as GUI when it enters the
        // lists.
        entity.isGUIEntity = true;
        addToList(map, entity, info.name, info.properties);
    }

    @Override
    public void onColliderCreatedEvent(CollisionPoly poly, DictionaryKeyValue entityData) {
    }

    @Override
    public void onEntityCreatedEvent(PolygonMap map, Entity entity) {
        // Unnamed entities are skipped; named ones become findable through decorationsByName.
        if (entity.name != null) {
            PolygonMap.decorationsByName.put(entity.name, entity);
        }
    }

    /**
     * Puts an object made during play (or read from the map) into the level: updated and drawn by
     * the map, findable by name.
     */
    public static void addToList(PolygonMap map, Entity entity, String name, DictionaryKeyValue properties) {
        // Every entity reaches the map's entity list; the lists below depend on its kind.
        map.addEntity(entity);
        if (entity instanceof GameObject) {
            // Appended without a duplicate check, unlike enemies, so each object must be added
            // only once.
            map.gameObjects.add(entity);
            if (name != null) {
                PolygonMap.gameObjectsByName.put(name, entity);
            }
        }
        // The contains check leaves one enemy entry even when the same enemy is added again.
        if (entity.isEnemy && !map.enemies.contains(entity)) {
            map.enemies.add(entity);
        }
        // Every named entity, GUI or not, can be looked up in decorationsByName.
        if (name != null) {
            PolygonMap.decorationsByName.put(name, entity);
        }
    }

    /**
     * Enemy bullets live in the bullet manager, which moves, draws and collides them.
     */
    public static void addElementToCustomBulletList(CustomBulletManager manager, CustomBullet bullet, String name) {
        // The bullet is only appended to the manager's list; it is not added to the map or
        // registered by name.
        manager.getBullets().add(bullet);
    }

    /**
     * Player bullets are level objects, so they meet enemies through the map's collisions.
     */
    public static void addToPlayerCustomBulletList(PolygonMap map, CustomBullet bullet, String name) {
        // Going through addToList puts the bullet in the map's entity and game-object lists, and
        // with a name in both name maps.
        addToList(map, bullet, name, null);
    }
}
