/*
 * Builds and spawns the ships of one wave path of a JSON level. The constructor only parses names
 * and settings. loadAssets queues skeletons, and assignBones may hand in formation bones; it must
 * come before createEnemies, which builds every ship and its child spawners ahead of time and
 * reads those bones. update, called each frame, spawns ships one by one on spawnTimer and keeps
 * living ones pinned to their formation bones. It calls wave.removeElement once every ship is dead
 * or removed. enemies and enemyBones share indexes, so ship i always reads bone i.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * One path of ships in a level-JSON wave. Its JSON names the ships ("enemies": list of names, or
 * "enemy" with "count"); each name is a record of the level's mini-boss map or enemy map. Ships
 * enter one every "spawnInterval" seconds. With formation bones each ship flies on its bone of
 * the wave's formation; without, it enters at "spawnX", "spawnY" (fractions of the screen from
 * its centre) and moves as its record says. "slots" picks the formation bones by attachment name.
 * When every ship has entered and is gone, the element leaves its wave.
 */
public class JSONLevelWaveElements {
    /**
     * Seconds between ship entries when the JSON gives no spawnInterval.
     */
    public static float defaultSpawnInterval = 0.3f;

    public final JSONLevelWave wave;
    public String formation;
    public String formationWithExit;
    public ArrayList slotNames = new ArrayList();
    public ArrayList defaultBones = new ArrayList();
    public ArrayList assignedBones;
    public ArrayList enemyNames = new ArrayList();
    public ArrayList enemies = new ArrayList();
    /**
     * Same length and order as enemies: entry i is the bone data for ship i, or null when it has
     * none.
     */
    public ArrayList enemyBones = new ArrayList();
    public ArrayList bosses = new ArrayList();
    public int spawnedCount;
    public float spawnX;
    public float spawnY;
    public Timer spawnTimer;
    public boolean finished;

    public JSONLevelWaveElements(JSONLevelWave wave, JsonValue info) {
        this.wave = wave;
        if (info.has("enemies")) {
            JsonValue names = info.get("enemies");
            for (int i = 0; i < names.size; i++) {
                enemyNames.add(names.getString(i));
            }
        } else if (info.has("enemy")) {
            int count = info.getInt("count", 1);
            for (int i = 0; i < count; i++) {
                enemyNames.add(info.getString("enemy"));
            }
        }
        if (info.has("slots")) {
            JsonValue slots = info.get("slots");
            for (int i = 0; i < slots.size; i++) {
                slotNames.add(slots.getString(i));
            }
        }
        // formationWithEntry overrides formation. formationWithExit is its text before the first
        // underscore, so "vee_entry" gives "vee"; a name with no underscore makes substring throw
        // StringIndexOutOfBoundsException.
        formation = info.getString("formation", null);
        if (info.has("formationWithEntry")) {
            formation = info.getString("formationWithEntry");
            formationWithExit = formation.substring(0, formation.indexOf("_"));
        }
        spawnX = info.getFloat("spawnX", 0);
        // Defaults are spawnX 0, the centre, and spawnY -0.6, which is 0.6 screen heights from the
        // centre in the negative y direction.
        spawnY = info.getFloat("spawnY", -0.6f);
        spawnTimer = new Timer(info.getFloat("spawnInterval", defaultSpawnInterval));
    }

    public void assignBones(ArrayList bones) {
        assignedBones = bones;
    }

    /**
     * The record a ship name stands for: a mini-boss override first, then the enemy map.
     */
    public final DictionaryKeyValue getEnemyData(String enemyName) {
        JSONLevelMap levelMap = wave.levelMap;
        DictionaryKeyValue data = null;
        // A name in both maps resolves to the mapOverrides record; the result is null when neither
        // map has it or both maps are null.
        if (levelMap.mapOverrides != null) data = (DictionaryKeyValue) levelMap.mapOverrides.get(enemyName);
        if (data == null && levelMap.dataOverrides != null) data = (DictionaryKeyValue) levelMap.dataOverrides.get(enemyName);
        return data;
    }

    /**
     * Builds every ship of the element up front; they enter the level later, in update.
     */
    public void createEnemies() {
        JSONLevelMap levelMap = wave.levelMap;
        enemies.clear();
        bosses.clear();
        enemyBones.clear();
        // Counters reset so the element can be rebuilt and replayed from its first ship.
        spawnedCount = 0;
        finished = false;
        for (int i = 0; i < enemyNames.size(); i++) {
            DictionaryKeyValue data = getEnemyData((String) enemyNames.get(i));
            if (data == null) {
                Debug.logInfo("JSON wave: no enemy record " + enemyNames.get(i));
                // Unknown names are skipped, so enemies can end up shorter than enemyNames; spawn
                // order follows enemies, not the names.
                continue;
            }
            EntityMapInfo info = new EntityMapInfo();
            info.initAnimationInfo(PolygonMap.getInstance(), data);
            Entity enemy = PolygonMap.getInstance().createEnemy(info);
            if (enemy == null) continue;
            createChildren(enemy, info.name);
            // Being named in mapOverrides is what makes a ship a boss for spawnNext.
            if (levelMap.mapOverrides != null && levelMap.mapOverrides.containsKey(enemyNames.get(i))) bosses.add(enemy);
            enemies.add(enemy);
            BoneData boneData = null;
            if (assignedBones != null && assignedBones.size() > 0) {
                // Ships take bones in order and wrap round when there are more ships than bones:
                // with 3 bones, ships 0 to 4 get bones 0, 1, 2, 0, 1.
                boneData = (BoneData) assignedBones.get(enemies.size() - 1 < assignedBones.size() ? enemies.size() - 1 : (enemies.size() - 1) % assignedBones.size());
            }
            // A null is added when there are no bones, keeping enemyBones aligned with enemies.
            enemyBones.add(boneData);
        }
        spawnTimer.startIfSet();
    }

    /**
     * The records of the level's enemy and mini-boss maps whose "parent" property names the ship
     * (its bullet spawners) are built as its children; they enter the level with it.
     */
    public final void createChildren(Entity enemy, String enemyName) {
        DictionaryKeyValue[] maps = {wave.levelMap.mapOverrides, wave.levelMap.dataOverrides};
        for (int m = 0; m < maps.length; m++) {
            if (maps[m] == null) continue;
            Object[] names = maps[m].keys();
            for (int i = 0; i < names.length; i++) {
                DictionaryKeyValue data = (DictionaryKeyValue) maps[m].get(names[i]);
                String properties = (String) data.get("properties");
                // The substring test is only a quick filter: "parent=Boss" also matches
                // "parent=BossTwo", so the parsed parent property is compared exactly below.
                if (properties == null || !properties.contains("parent=" + enemyName)) continue;
                EntityMapInfo info = new EntityMapInfo();
                info.init(PolygonMap.getInstance(), data);
                if (!enemyName.equals(info.properties.get("parent"))) continue;
                Entity child = childCreator.getGameObject(PolygonMap.getInstance(), info);
                if (child != null) enemy.addChild(child);
            }
        }
    }

    /**
     * One creator, shared by every element, builds the child entities.
     */
    public static EntityCreatorAlphaGuns2 childCreator = new EntityCreatorAlphaGuns2();

    /**
     * Queues the ships' skeletons for loading with the level's other extra entities.
     */
    public void loadAssets() {
        for (int i = 0; i < enemyNames.size(); i++) {
            DictionaryKeyValue data = getEnemyData((String) enemyNames.get(i));
            if (data != null && data.get("mapPath") != null) {
                // Records without a mapPath have nothing to load and are left out.
                wave.levelMap.addExtraEntity(data);
            }
        }
    }

    /**
     * The parent of ships that nothing carries: the enemy code reads its parent's ID (111 is a
     * parachute, -1 none) and keeps a ship whose parent is still on screen, so this one is on no
     * screen.
     */
    public static Entity noCarrier;

    public static Entity getNoCarrier() {
        if (noCarrier == null) {
            noCarrier = new Entity();
            noCarrier.ID = -1;
            // All four edges sit at -Float.MAX_VALUE, so any edge-based on-screen test finds it
            // off screen.
            noCarrier.left = noCarrier.right = noCarrier.top = noCarrier.bottom = -Float.MAX_VALUE;
        }
        return noCarrier;
    }

    public final void spawnNext() {
        GameObject enemy = (GameObject) enemies.get(spawnedCount);
        // A parent the ship already has is left alone; only parentless ships get noCarrier.
        if (enemy.parent == null) enemy.parent = getNoCarrier();
        Bone bone = getBone(spawnedCount);
        if (bone != null) {
            enemy.position.set(bone.getWorldX(), bone.getWorldY());
        } else {
            // Without a bone, spawnX and spawnY scale the camera's size: centre x 400, width 800
            // and spawnX 0.25 give x 600.
            enemy.position.set(CameraController.getCenterX() + spawnX * CameraController.getWidth(), CameraController.getCenterY() + spawnY * CameraController.getHeight());
        }
        // Incremented before the ship is added, so update's loop over the first spawnedCount ships
        // includes it.
        spawnedCount++;
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), enemy, enemy.name, enemy.entityMapInfo.properties);
        for (int i = 0; i < enemy.childrenList.size(); i++) {
            GameObject child = (GameObject) enemy.childrenList.get(i);
            // Children are placed at the ship's position plus their own map position, then
            // finished before the ship's own createdAllObjects runs.
            child.position.set(enemy.position.x + child.entityMapInfo.position[0], enemy.position.y + child.entityMapInfo.position[1]);
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), child, null, null);
            child.createdAllObjects();
        }
        enemy.createdAllObjects();
        // A ship of the mini-boss map is the level's boss: the warning shows, its health bar and
        // the boss music start.
        if (bosses.contains(enemy)) {
            // The bar starts at 15% of the screen width and is 70% wide: on a 1000-wide screen
            // that is x 150 and width 700, at y 90 and 24 high.
            ViewGameplay.bossHealthBar = new HealthBar(enemy, GameManager.screenWidth * 0.15f, 90, GameManager.screenWidth * 0.7f, 24);
            ViewGameplay.switchScreen(ViewGameplay.creditsScreen);
            wave.levelMap.playBossMusic();
        }
    }

    public final Bone getBone(int index) {
        BoneData boneData = (BoneData) enemyBones.get(index);
        // Null when the ship has no bone or the wave has no skeleton, which sends callers to the
        // spawnX/spawnY position or leaves the ship to move by itself.
        if (boneData == null || wave.skeleton == null) return null;
        return wave.getBone(boneData.getName());
    }

    public void update() {
        if (finished) return;
        // The first ship enters on the first update without waiting; each later one waits for the
        // timer to tick.
        if (spawnedCount < enemies.size() && (spawnedCount == 0 || spawnTimer.tick())) {
            spawnNext();
        }
        // Ships still to spawn keep the element alive even when every spawned one is gone.
        boolean alive = spawnedCount < enemies.size();
        for (int i = 0; i < spawnedCount; i++) {
            GameObject enemy = (GameObject) enemies.get(i);
            if (enemy.isDead || enemy.shouldRemove()) continue;
            alive = true;
            Bone bone = getBone(i);
            // Only ships with HP left are pinned to their bone; a dying ship stays where it is.
            if (bone != null && enemy.currentHP > 0) {
                enemy.position.set(bone.getWorldX(), bone.getWorldY());
            }
        }
        if (!alive) {
            // Set before removal so later updates return at once and removeElement runs only once.
            finished = true;
            wave.removeElement(this);
        }
    }
}
