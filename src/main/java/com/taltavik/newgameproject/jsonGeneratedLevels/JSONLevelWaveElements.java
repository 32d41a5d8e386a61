package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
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
    public static float defaultSpawnInterval = 0.3f;

    public final JSONLevelWave wave;
    public String formation;
    public String formationWithExit;
    public ArrayList slotNames = new ArrayList();
    public ArrayList defaultBones = new ArrayList();
    public ArrayList assignedBones;
    public ArrayList enemyNames = new ArrayList();
    public ArrayList enemies = new ArrayList();
    public ArrayList enemyBones = new ArrayList();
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
        formation = info.getString("formation", null);
        if (info.has("formationWithEntry")) {
            formation = info.getString("formationWithEntry");
            formationWithExit = formation.substring(0, formation.indexOf("_"));
        }
        spawnX = info.getFloat("spawnX", 0);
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
        if (levelMap.mapOverrides != null) data = (DictionaryKeyValue) levelMap.mapOverrides.get(enemyName);
        if (data == null && levelMap.dataOverrides != null) data = (DictionaryKeyValue) levelMap.dataOverrides.get(enemyName);
        return data;
    }

    /**
     * Builds every ship of the element up front; they enter the level later, in update.
     */
    public void createEnemies() {
        enemies.clear();
        enemyBones.clear();
        spawnedCount = 0;
        finished = false;
        for (int i = 0; i < enemyNames.size(); i++) {
            DictionaryKeyValue data = getEnemyData((String) enemyNames.get(i));
            if (data == null) {
                Debug.logInfo("JSON wave: no enemy record " + enemyNames.get(i));
                continue;
            }
            EntityMapInfo info = new EntityMapInfo();
            info.initAnimationInfo(PolygonMap.getInstance(), data);
            Entity enemy = PolygonMap.getInstance().createEnemy(info);
            if (enemy == null) continue;
            enemies.add(enemy);
            BoneData boneData = null;
            if (assignedBones != null && assignedBones.size() > 0) {
                boneData = (BoneData) assignedBones.get(enemies.size() - 1 < assignedBones.size() ? enemies.size() - 1 : (enemies.size() - 1) % assignedBones.size());
            }
            enemyBones.add(boneData);
        }
        spawnTimer.startIfSet();
    }

    /**
     * Queues the ships' skeletons for loading with the level's other extra entities.
     */
    public void loadAssets() {
        for (int i = 0; i < enemyNames.size(); i++) {
            DictionaryKeyValue data = getEnemyData((String) enemyNames.get(i));
            if (data != null && data.get("mapPath") != null) {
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
            noCarrier.left = noCarrier.right = noCarrier.top = noCarrier.bottom = -Float.MAX_VALUE;
        }
        return noCarrier;
    }

    public final void spawnNext() {
        GameObject enemy = (GameObject) enemies.get(spawnedCount);
        if (enemy.parent == null) enemy.parent = getNoCarrier();
        Bone bone = getBone(spawnedCount);
        if (bone != null) {
            enemy.position.set(bone.getWorldX(), bone.getWorldY());
        } else {
            enemy.position.set(CameraController.getCenterX() + spawnX * CameraController.getWidth(), CameraController.getCenterY() + spawnY * CameraController.getHeight());
        }
        spawnedCount++;
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), enemy, enemy.name, enemy.entityMapInfo.properties);
        enemy.createdAllObjects();
    }

    public final Bone getBone(int index) {
        BoneData boneData = (BoneData) enemyBones.get(index);
        if (boneData == null || wave.skeleton == null) return null;
        return wave.getBone(boneData.getName());
    }

    public void update() {
        if (finished) return;
        if (spawnedCount < enemies.size() && (spawnedCount == 0 || spawnTimer.tick())) {
            spawnNext();
        }
        boolean alive = spawnedCount < enemies.size();
        for (int i = 0; i < spawnedCount; i++) {
            GameObject enemy = (GameObject) enemies.get(i);
            if (enemy.isDead || enemy.shouldRemove()) continue;
            alive = true;
            Bone bone = getBone(i);
            if (bone != null && enemy.currentHP > 0) {
                enemy.position.set(bone.getWorldX(), bone.getWorldY());
            }
        }
        if (!alive) {
            finished = true;
            wave.removeElement(this);
        }
    }
}
