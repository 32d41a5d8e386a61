/*
 * Spawns a group of map entities over time and decides when that group is finished.
 * linkEntitiesToWaves attaches each entity to the wave named by its parentWave property, and start
 * begins spawning: advanceSpawn places the first entity, then update normally drives
 * updateSpawning, which waits out an optional start delay, a random interval from intervalRange
 * and an optional cap on spawned enemies before each further spawnNextEntity call. Sequence waves
 * spawn in order_in_wave order, and other waves draw indices from spawnOrderPool. Once every
 * entity has been spawned and, if waitForEnemiesToDie holds, aliveEnemyCount has dropped to zero,
 * the wave is removed or reset, its end switches fire and the wave manager is notified.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ChildParentManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

/**
 * Registers itself as its own lifecycle listener; the shared Wave.csv config supplies defaults for
 * the spawn interval and isSequence when a wave's map entry leaves them out.
 */
public class Wave extends GameObject implements EntityLifecycleListener {

    /**
     * Lower and upper bound, as strings, of the wait between spawns, split on "-" so "1-3" gives
     * {"1","3"}; both are parsed again each time a spawn timer is made.
     */
    public String[] intervalRange;
    /**
     * totalEntities is the entity count taken at start; remainingEntities is totalEntities minus
     * spawnIndex, so 0 means the last entity has been spawned.
     */
    public int totalEntities;
    public int remainingEntities;
    public boolean hasSpawnLimit = false;
    public float delayTime;
    /**
     * Index into entities of the entity being spawned; stepped by one in spawnNextInSequence and
     * overwritten from spawnOrderPool in non-sequence waves.
     */
    public int sequenceIndex;

    public WaveManager waveManager;

    public Timer spawnTimer; // Timer for spawn intervals
    public Entity currentEntity;
    /**
     * Count of spawns begun: 1 after the first advanceSpawn and equal to entities.size() once all
     * are out, which is what isAllSpawned tests.
     */
    public int spawnIndex;
    public ArrayList entities;
    public boolean isDeallocating = false, active;
    public int index;
    /**
     * aliveEnemyCount gates isClearedOfEnemies and spawnedEnemyCount gates the spawn limit; in
     * this class both change through events 606 and 607 in onExternalEvent.
     */
    public int aliveEnemyCount, spawnedEnemyCount;

    /**
     * One copy shared by every wave, loaded by the first constructed wave and released by
     * _deallocateStatic.
     */
    public static ConfigrationAttributes configAttributes;
    public boolean showWaveNumber;
    public ArrayList waveEndSwitches;
    public int spawnLimit;
    /**
     * Hands out entity indices for non-sequence waves; start builds it only when isSequence is
     * false.
     */
    public NumberPool spawnOrderPool;
    public boolean isSequence;
    public Timer startDelayTimer;

    public boolean waitForEnemiesToDie;

    /**
     * Entities held back until their warning VFX ends, keyed by that VFX's UID.
     */
    public DictionaryKeyValue pendingEntities;

    /**
     * The config must be loaded before loadParameters, which falls back on its values.
     */
    public Wave(EntityMapInfo entityMapInfo) {
        super(-1, entityMapInfo);
        loadConstantsFromConfig();
        pendingEntities = new DictionaryKeyValue();
        loadParameters(entityMapInfo.properties);
        entities = new ArrayList();
        registerForlifecycleListener(this);
    }

    /**
     * Releases the shared config; the next constructed wave loads it again through
     * loadConstantsFromConfig.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }// End of function

    public static void _initStatic() {
        configAttributes = null;
    }// End of function

    // ================= STATIC DECLARATIONS =================
    public static void loadConstantsFromConfig() {
        // Loaded once; later waves reuse the same attributes.
        if (configAttributes != null)
            return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/Wave.csv");

    }// End of function

    /**
     * Returns the parentWave property and, as side effects, stores the comma-split spawnlocations
     * names on the entity and applies a scale when one is given; a non-numeric scale makes
     * Float.parseFloat throw NumberFormatException.
     */
    public static String readEntityAttributes(Entity gameEntity) {
        // Read Parent Wave information
        String parentWave = gameEntity.entityMapInfo.properties.get("parentWave");

        // Read Spawning points
        gameEntity.spawnPointsFromWave = Utility.splitString(gameEntity.entityMapInfo.properties.get("spawnlocations"), ",");

        // Read Scale, if present
        if (gameEntity.entityMapInfo.properties.get("scale") != null) {
            gameEntity.setScale(Float.parseFloat(gameEntity.entityMapInfo.properties.get("scale")));
        }

        return parentWave;
    }

    public static void readOrderInWave(Entity gameEntity) {
        // A missing order_in_wave counts as 0, so in a sequence wave two entities without it both
        // claim slot 0 and sortEntitiesByOrder throws.
        gameEntity.order_in_wave = Integer.parseInt(gameEntity.entityMapInfo.properties.getOrDefault("order_in_wave", "0"));
    }

    /**
     * Entities whose parentWave names no known wave join no list and get no createdAllObjects call
     * here.
     */
    static public void linkEntitiesToWaves(DictionaryKeyValue gameEntities) {
        for (Object entityKeyObj : gameEntities.keys()) {
            Entity gameEntity = (Entity) gameEntities.get(entityKeyObj);
            String parentWaveName = readEntityAttributes(gameEntity);

            // Find parent wave
            Wave parentWave = (Wave) PolygonMap.wavesByName.get(parentWaveName);

            if (parentWave != null) {
                parentWave.addEntity(gameEntity);
                // Entity added to list successfully. Read other attributes
                readOrderInWave(gameEntity);
                gameEntity.createdAllObjects();
            }
        }

        // Now sort the entities of each sequence wave
        Iterator waveKeys = PolygonMap.wavesByName.keyIterator();
        // hasNext() steps to the next key and next() returns that key, so both calls in a pass
        // read the same wave.
        while (waveKeys.hasNext()) {
            // Sorting runs only after every entity has been added, because each entity's slot is
            // checked against the full list size.
            if (((Wave) PolygonMap.wavesByName.get((String) waveKeys.next())).isSequence) {
                ((Wave) PolygonMap.wavesByName.get((String) waveKeys.next())).sortEntitiesByOrder();
            }
        }
    }

    /**
     * Activates the switches named in waveEndSwitch, in the listed order; a wave without that
     * property fires none.
     */
    public final void triggerWaveEndSwitches() {
        if (waveEndSwitches != null) {
            for (int i = 0; i < waveEndSwitches.size(); i++) {
                Switch_v2 s = (Switch_v2) waveEndSwitches.get(i);
                s.activate();
            }
        }
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /**
     * True once spawnIndex has reached the entity count, e.g. 3 of 3.
     */
    public boolean isAllSpawned() {
        return entities != null && spawnIndex >= entities.size();
    }// End of function

    public void deactivate() {
        this.active = false;
    }

    /**
     * A wave that does not wait for enemies counts as cleared at once; otherwise aliveEnemyCount
     * must be at or below zero.
     */
    public final boolean isClearedOfEnemies() {
        return !waitForEnemiesToDie || aliveEnemyCount <= 0;
    }

    /**
     * Map properties override the config for interval and isSequence; showWaveNumber defaults to
     * false, waitForEnemiesToDie to true and startDelay to 0. Only a delay above zero creates
     * startDelayTimer, e.g. "2.5" gives a 2.5 timer, so a null timer means no delay in the methods
     * below.
     */
    public final void loadParameters(DictionaryKeyValue properties) {
        intervalRange = Utility.splitString(properties.containsKey("intervalBetweenTwoObjects") ? (String) properties.get("intervalBetweenTwoObjects") : configAttributes.intervalBetweenTwoObjects, "-");
        this.isSequence = properties.containsKey("isSequence") ? Boolean.parseBoolean((String) properties.get("isSequence")) : configAttributes.isSequence;
        this.showWaveNumber = Boolean.parseBoolean((String) properties.getOrDefault("showWaveNumber", "false"));
        this.waitForEnemiesToDie = Boolean.parseBoolean((String) properties.getOrDefault("waitForEnemiesToDie", "true"));
        float startDelay = Float.parseFloat((String) properties.getOrDefault("startDelay", "0"));
        if (startDelay > 0) {
            this.startDelayTimer = new Timer(startDelay);
        }

        // The cap is on only when the property is present; onSwitchEvent can also turn it on
        // later.
        if (properties.containsKey("limitSpawnedEnemies")) {
            this.hasSpawnLimit = true;
            this.spawnLimit = Integer.parseInt((String) properties.get("limitSpawnedEnemies"));
        }
    }

    /**
     * Replaces each entity that is neither persistent nor ID 9992 with a fresh object built from
     * its stored map info, then sets the new objects up.
     */
    public void initializeEntities() {
        for (int i = 0; i < entities.size(); i++) {
            Entity gameEntity = (Entity) entities.get(i);
            if (!Constants.isPersistent(gameEntity.ID) && gameEntity.ID != 9992) {

                EntityMapInfo entityMapInfo = gameEntity.storedEntityMapInfo;
                // The entity is removed and the clone inserted at the same index, so the clone
                // takes the slot of the entity it replaces. Persistent entities and ID 9992 keep
                // their original object.
                entities.removeAt(i);

                Entity entityClone = waveManager.entityFactory.getGameObject(PolygonMap.getInstance(), entityMapInfo);
                entities.insert(i, entityClone);
                // The clone is registered under its name, so later lookups in decorationsByName
                // return the new object.
                PolygonMap.decorationsByName.put(entityClone.name, entityClone);
            }
        }

        // Setup runs in a second pass, only after every clone is in the list and registered by
        // name. The order is read again, but the list is not re-sorted here.
        for (int i = 0; i < entities.size(); i++) {
            Entity gameEntity = (Entity) entities.get(i);

            if (!Constants.isPersistent(gameEntity.ID) && gameEntity.ID != 9992) {

                ChildParentManager.setup(gameEntity);
                gameEntity.createdAllObjects();

                Wave.readEntityAttributes(gameEntity);
                Wave.readOrderInWave(gameEntity);
            }
        }
        // Paths are assigned from the final list, clones included.
        PathWay.assignEntities(PolygonMap.getInstance().paths, entities);
    }

    /**
     * Three outcomes once all entities are spawned: a non-repeatable wave that is cleared is
     * removed; a repeatable one that is cleared is reset for another run; a repeatable one that is
     * the only active wave is reset even with enemies still alive. Each outcome calls
     * onWaveFinished.
     */
    public final void checkWaveEnd() {
        if (isAllSpawned() && !waveManager.repeatable && isClearedOfEnemies()) {
            setRemove(true);
            onWaveFinished();

        } else if (isAllSpawned() && waveManager.repeatable && isClearedOfEnemies()) {
            this.resetEntity();
            onWaveFinished();
        } else if (isAllSpawned() && waveManager.repeatable && waveManager.activeWaves.size() == 1) {
            this.resetEntity();
            onWaveFinished();
        }
    }

    public final void checkRemainingEnd() {
        // update() uses this path instead of updateSpawning when the wave has exactly one entity
        // and no start delay is running.
        // The end checks mirror checkWaveEnd, keyed on remainingEntities.
        if (remainingEntities <= 0) {
            if (!waveManager.repeatable && isClearedOfEnemies()) {
                setRemove(true);
                onWaveFinished();
            } else if (waveManager.repeatable && isClearedOfEnemies()) {
                this.resetEntity();
                onWaveFinished();
            } else if (waveManager.repeatable && waveManager.activeWaves.size() == 1) {
                this.resetEntity();
                onWaveFinished();
            }
        }
    }


    public void activate() {
        this.active = true;
    }
    
    /**
     * Stops the spawn timer, counts an attempt in PlayerProfile only for waves that show their
     * number, then fires the end switches and tells the manager.
     */
    public final void onWaveFinished() {
        if (spawnTimer != null) {
            spawnTimer.stop();
        }
        if(showWaveNumber)PlayerProfile.incrementAttempts();
        triggerWaveEndSwitches();
        waveManager.notifyWaveFinished();
    }

    @Override
    public void _deallocateClass() {
        // A re-entrant call made while teardown is running returns at once; the flag is cleared at
        // the end so a later call runs in full.
        if (isDeallocating)
            return;
        isDeallocating = true;
        // The wave manager is torn down from here as well.
        if (waveManager != null)
            waveManager._deallocateClass();
        waveManager = null;
        if (spawnTimer != null)
            spawnTimer.clearFinished();
        spawnTimer = null;
        spawnOrderPool = null;
        if (waveEndSwitches != null) {
            for (int i = 0; i < waveEndSwitches.size(); i++) {
                if (waveEndSwitches.get(i) != null) {
                    Switch_v2 s = (Switch_v2) waveEndSwitches.get(i);
                    s._deallocateClass();
                }
            }
            waveEndSwitches.clear();
        }
        waveEndSwitches = null;
        super._deallocateClass();
        isDeallocating = false;
    }// End of function

    /**
     * Puts each entity in the slot given by its order_in_wave, then rebuilds entities from the
     * filled slots. Example: orders 2, 0, 1 for A, B, C give B, C, A.
     */
    public final void sortEntitiesByOrder() {
        // Create a sorted list based on the 'order' attribute
        Entity[] sortedEntities = new Entity[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            Entity gameEntity = (Entity) entities.get(i);
            try {
                // An order that is negative or not below the list size throws
                // ArrayIndexOutOfBoundsException, which is reported and leaves that entity out; a
                // duplicate order throws RuntimeException, which this catch does not handle.
                Entity resident = sortedEntities[gameEntity.order_in_wave];
                if (resident != null) {
                    throw new RuntimeException("Order In Wave slot is not empty: " + gameEntity + ", " + name + ", order:" + gameEntity.order_in_wave);
                }

                sortedEntities[gameEntity.order_in_wave] = gameEntity;
            } catch (ArrayIndexOutOfBoundsException e) {
                GameError.report(name + ": invalid order_in_wave: " + gameEntity.order_in_wave + ", " + gameEntity.name);
            }
        }

        // Clear the original entities list and add sorted entities
        entities.clear();

        // Empty slots left by dropped entities are skipped, so the list can shrink: orders 0 and 2
        // among two entities keep only the order-0 one.
        for (int i = 0; i < sortedEntities.length; i++) {
            Entity sortedEntity = sortedEntities[i];
            if (sortedEntity != null) entities.add(sortedEntity);
        }
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        // Waves are not placed in the spatial grid.
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect camBBox) {
        // Always updated wherever the camera is, so spawning goes on off-screen.
        return true;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public void resetGameObject() {}

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect camBBox) {
        // Visibility follows the wave manager's boundsInside flag.
        return waveManager.boundsInside;
    }

    @Override
    public void onAwake() {

    }

    /**
     * totalEntities is fixed here, so entities added after start do not count toward
     * remainingEntities.
     */
    public void start() {
        if (this.showWaveNumber) HUDManager.onHudHide();
        totalEntities = entities.size();

        // A fresh pool is built on each start, including a start after a reset.
        if (!isSequence) {
            createSpawnOrderPool();
        }

        this.active = true;

        // With a delay, the first spawn waits until updateSpawning sees the timer finish; without
        // one it happens now.
        if (this.startDelayTimer != null) {
            this.startDelayTimer.startIfSet();
        } else {
            advanceSpawn();
        }
    }

    /**
     * Does not step sequenceIndex, so the first spawn of a sequence wave uses entities[0]. Example
     * with 3 entities: the first call gives spawnIndex 1 and remainingEntities 2.
     */
    public final void advanceSpawn() {
        spawnIndex += 1;
        remainingEntities = totalEntities - spawnIndex;
        waveManager.advanceWave(this.delayTime);

        spawnNextEntity();
    }

    /**
     * Holds each index 0 to n-1 once; e.g. 3 entities give 0, 1, 2.
     */
    public final void createSpawnOrderPool() {
        int numEntities = entities.size();
        Integer[] indices = new Integer[numEntities];
        for (int i = 0; i < numEntities; i++) {
            indices[i] = i;
        }
        spawnOrderPool = new NumberPool(indices);
    }

    public final void updateSpawning() {
        // The end check is held back while a start delay runs, because remainingEntities is still
        // 0 before the first spawn.
        if (remainingEntities <= 0 && (startDelayTimer == null || !startDelayTimer.isRunning())) {
            // All entities spawned, check for wave end
            checkWaveEnd();

            return;
        }

        // When the delay finishes, the first spawn happens and nothing else runs this frame.
        if (startDelayTimer != null && startDelayTimer.tick()) {
            startDelayTimer.stop();
            advanceSpawn();
            return;
        }

        if (this.startDelayTimer != null && this.startDelayTimer.isRunning()) {
            return;
        }

        // While the cap is reached the spawn timer is not advanced, so with limit 2 and 2 spawned
        // the next spawn waits until a 607 event lowers spawnedEnemyCount or the limit is raised.
        if (hasSpawnLimit && spawnedEnemyCount >= spawnLimit) {
            return;
        }

        // Time to spawn next entity
        if ((spawnTimer != null && spawnTimer.advance(deltaTime))) {
            // The finished timer is stopped before spawnNextEntity replaces it with a new one.
            spawnTimer.stop();
            spawnNextInSequence();
        }
    }

    /**
     * Advances both indices together; after the third spawn of three, remainingEntities is 0 and
     * updateSpawning moves on to the end check.
     */
    public final void spawnNextInSequence() {
        // Move to the next entity in the order
        sequenceIndex += 1;
        spawnIndex += 1;
        remainingEntities = totalEntities - spawnIndex;

        // Spawn the next entity
        spawnNextEntity();
    }

    /**
     * Prepares and places currentEntity, then hands it to addEntityWithWarning. Sequence waves
     * take entities[sequenceIndex]; other waves take the next index from spawnOrderPool.
     */
    public final void spawnNextEntity() {
        if (isSequence && sequenceIndex < entities.size()) {
            currentEntity = (Entity) entities.get(sequenceIndex);
            // maxHP is raised by its own value times hpMultiplier times difficultyPercent / 100,
            // and currentHP is then filled to the new maximum.
            currentEntity.maxHP += (currentEntity.maxHP * waveManager.hpMultiplier) * (waveManager.difficultyPercent / 100 ) ;
            currentEntity.currentHP = currentEntity.maxHP;
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;
            if(currentEntity.enemy != null){
                currentEntity.enemy.enemyNotNormalSpawn = true;
            }
            // Event 606 goes to the entity itself; event 604 follows with the wave manager as
            // sender, after the position is set.
            currentEntity.onExternalEvent(606, currentEntity);

            GameObject spawnPoint = getSpawnPoint();

            // A copy of the spawn point's position, so the player-axis overrides below leave the
            // spawn point itself where it is.
            Point spawnPos = new Point(spawnPoint.position);
            if (currentEntity.SpawnAtPlayerX) {
                spawnPos.x = ViewGameplay.playerQuery.getPlayer().position.x;
            } else if (currentEntity.SpawnAtPlayerY) {
                spawnPos.y = ViewGameplay.playerQuery.getPlayer().position.y;
            }
            // A parachute spawn always takes the spawn position; otherwise an entity with ID 9992
            // keeps its current position.
            if (currentEntity.entityMapInfo.properties.get("spawnWithParachute") != null) {
                currentEntity.position.set(spawnPos);
                currentEntity.createParachuteObject();
                if(currentEntity.enemy != null) currentEntity.enemy.offScreenTimer.setDuration(10);
            } else {
                if (currentEntity.ID != 9992) {
                    currentEntity.position.set(spawnPos);
                }
            }
            if(currentEntity.enemy != null) currentEntity.enemy.updateFacingAlt();
            currentEntity.onExternalEvent(604, waveManager);
            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.attachEntity(currentEntity, -1);
            }
            // Each spawn draws its own wait before the next one from the interval range, e.g.
            // "1-3" gives randomFloatRange(1, 3).
            spawnTimer = new Timer(PlatformService.randomFloatRange(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            spawnTimer.startIfSet();

            // Must come last: for ID 9992 it can spawn the next entity or end the wave within this
            // same call.
            addEntityWithWarning();

        } else if (spawnIndex <= entities.size()) {

            // The pool, not the step in spawnNextInSequence, decides which entity comes next.
            sequenceIndex = (Integer) spawnOrderPool.next();
            currentEntity = (Entity) entities.get(sequenceIndex);
            currentEntity.maxHP += (currentEntity.maxHP * waveManager.hpMultiplier) * (waveManager.difficultyPercent / 100 ) ;
            currentEntity.currentHP = currentEntity.maxHP;
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;
            if(currentEntity.enemy != null) {
                currentEntity.enemy.enemyNotNormalSpawn = true;
                currentEntity.enemy.updateFacingAlt();
            }
            currentEntity.onExternalEvent(606, currentEntity);

            GameObject spawnPoint = getSpawnPoint();
            Point spawnPos = new Point(spawnPoint.position);
            if (currentEntity.SpawnAtPlayerX) {
                spawnPos.x = ViewGameplay.playerQuery.getPlayer().position.x;
            } else if (currentEntity.SpawnAtPlayerY) {
                spawnPos.y = ViewGameplay.playerQuery.getPlayer().position.y;
            }
            if (currentEntity.entityMapInfo.properties.get("spawnWithParachute") != null) {
                currentEntity.position.set(spawnPos);
                currentEntity.createParachuteObject();
                if(currentEntity.enemy != null) currentEntity.enemy.offScreenTimer.setDuration(10);
            } else {
                if (currentEntity.ID != 9992) {
                    currentEntity.position.set(spawnPos);
                }
            }

            currentEntity.onExternalEvent(604, waveManager);
            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.attachEntity(currentEntity, -1);
            }
            spawnTimer = new Timer(PlatformService.randomFloatRange(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            spawnTimer.startIfSet();

            addEntityWithWarning();

        }

    }// End of function

    /**
     * Picks where currentEntity appears: among enabled spawn points named in its spawnlocations,
     * matched case-insensitively, else among all enabled points, else the wave manager itself.
     */
    public GameObject getSpawnPoint() {
        ArrayList spawnPoints = new ArrayList();
        String[] spawnList = currentEntity.spawnPointsFromWave;
        for (int s = 0; s < spawnList.length; s++) {
            String spawnPointName = spawnList[s];

            for (int i = 0; i < waveManager.spawnPoints.size(); i++) {
                WaveManagerSpawnPoint spawnPoint = (WaveManagerSpawnPoint) waveManager.spawnPoints.get(i);

                if (spawnPoint.enabled && spawnPoint.name.equalsIgnoreCase(spawnPointName)) {
                    // A point is added once per matching name, so "A,A,B" makes A twice as likely
                    // as B in a random pick.
                    spawnPoints.add(spawnPoint);
                }

            }
        }

        if (spawnPoints.size() > 0) {

            // Use the player's X for choosing the spawn point if required
            if(currentEntity.SpawnAtPlayerX){
                int id = -1;
                float dist = 9999f;
                for (int i = 0; i < spawnPoints.size(); i++) {
                    WaveManagerSpawnPoint point = (WaveManagerSpawnPoint) spawnPoints.get(i);
                    float playerPointYDist = Math.abs(ViewGameplay.playerQuery.getPlayer().position.x - point.position.x);
                    if (playerPointYDist < dist) {
                        dist = playerPointYDist;
                        id = i;
                    }
                }
                GameObject spawnPoint;
                // id stays -1 only when every distance is 9999 or more, and then a random point is
                // used.
                if(id >= 0)  spawnPoint = (GameObject)spawnPoints.get(id);
                else spawnPoint = (GameObject)spawnPoints.get(PlatformService.randomIntBelow(spawnPoints.size()));
                return spawnPoint;
            }else{
                int randomTime = PlatformService.randomIntBelow(spawnPoints.size());
                GameObject spawnPoint = (GameObject)spawnPoints.get(randomTime);
                return spawnPoint;
            }

        } else {
            // Fall back to all enabled spawn points
            if (waveManager.spawnPoints.size() > 0) {
                // The fallback list is built only when the first registered point is not null.
                if (waveManager.spawnPoints.get(0) != null) {
                    spawnPoints = new ArrayList();
                    for (int i = 0; i < waveManager.spawnPoints.size(); i++) {
                        WaveManagerSpawnPoint spawnPoint = (WaveManagerSpawnPoint) waveManager.spawnPoints.get(i);
                        if (spawnPoint.enabled) {
                            spawnPoints.add(waveManager.spawnPoints.get(i));
                        }
                    }
                    if(currentEntity.SpawnAtPlayerX){
                        int id = -1;
                        float dist = 9999f;
                        for (int i = 0; i < spawnPoints.size(); i++) {
                            WaveManagerSpawnPoint point = (WaveManagerSpawnPoint) spawnPoints.get(i);
                            float playerPointYDist = Math.abs(ViewGameplay.playerQuery.getPlayer().position.x - point.position.x);
                            if (playerPointYDist < dist) {
                                dist = playerPointYDist;
                                id = i;
                            }
                        }
                        GameObject spawnPoint;
                        if(id >= 0)  spawnPoint = (GameObject)spawnPoints.get(id);
                        else spawnPoint = (GameObject)spawnPoints.get(PlatformService.randomIntBelow(spawnPoints.size()));
                        return spawnPoint;
                    }else if(currentEntity.SpawnAtPlayerY){

                        int id = -1;
                        float dist = 9999f;
                        for (int i = 0; i < spawnPoints.size(); i++) {
                            WaveManagerSpawnPoint point = (WaveManagerSpawnPoint) spawnPoints.get(i);
                            float playerPointYDist = Math.abs(ViewGameplay.playerQuery.getPlayer().position.y - point.position.y);
                            if (playerPointYDist < dist) {
                                dist = playerPointYDist;
                                id = i;
                            }
                        }
                        GameObject spawnPoint;
                        if(id >= 0)  spawnPoint = (GameObject)spawnPoints.get(id);
                        else spawnPoint = (GameObject)spawnPoints.get(PlatformService.randomIntBelow(spawnPoints.size()));
                        return spawnPoint;

                    }else{
                        int i = PlatformService.randomIntBelow(spawnPoints.size());
                        return (GameObject) spawnPoints.get(i);

                    }


                }
            }
        }

        // No spawn points: spawn at the wave manager
        return waveManager;

    }// End of function

    @Override
    public void onEntityAdded(Entity gameEntity) {
    }

    @Override
    public void onEntityRemoved(Entity gameEntity) {
    }

    @Override
    public void onEvent(int eventId, Entity sender, Object[] data) {

    }

    /**
     * Resolves the comma-separated waveEndSwitch names through decorationsByName, so those
     * switches must be registered before this runs; entries are stored as found, in the listed
     * order.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (entityMapInfo.properties.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ArrayList();
            String[] switches = Utility.splitString(entityMapInfo.properties.get("waveEndSwitch"), ",");
            for (int i = 0; i < switches.length; i++) {
                Switch_v2 s = (Switch_v2) PolygonMap.decorationsByName.get(switches[i]);
                waveEndSwitches.add(s);
            }
        }
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        super.onExternalEvent(eventId, sender);

        // 606 raises both counts and 607 lowers both; other ids reach only the superclass.
        switch (eventId) {
            case 606 -> {
                this.aliveEnemyCount++;
                this.spawnedEnemyCount++;
            }
            case 607 -> {
                this.aliveEnemyCount--;
                this.spawnedEnemyCount--;
            }
        }
    }

    /**
     * ID 9992 is never added to the map: the wave moves straight on, spawning the next entity or
     * checking the wave end. ID 44 is neither added nor advanced here. Any other entity is added
     * now or, for ID 432 with showWarningLine and a SpawnAtPlayer axis, once its warning VFX
     * completes.
     */
    public final void addEntityWithWarning() {
        VFX vfx = null;
        if (currentEntity.ID == 9992) {

            if (remainingEntities > 0) {
                spawnTimer.stop();
                spawnNextInSequence();
            } else if (remainingEntities <= 0) {
                checkWaveEnd();
            }

        } else if (currentEntity.ID != 44) {
            // The warning effect sits at the entity's x with y at half the virtual height, or at
            // its y with x at half the virtual width, matching the axis the entity follows.
            if (currentEntity.ID == 432 && currentEntity.showWarningLine) {
                if (currentEntity.SpawnAtPlayerX) {
                    vfx = VFX.createVFX(VFX.SPAWN_EFFECT_X, currentEntity.position.x, Utility.mapToScreenY(GameManager.virtualHeight / 2f), 120, 5, this);
                } else if (currentEntity.SpawnAtPlayerY) {
                    vfx = VFX.createVFX(VFX.SPAWN_EFFECT_Y, Utility.mapToScreenX(GameManager.virtualWidth / 2f), currentEntity.position.y, 120, 5, this);
                }
            }

            // With a warning effect the entity is added once the effect completes
            if (vfx != null) {
                System.out.println("Adding TO list = " + vfx.UID + " currentGameEntity " + currentEntity);
                pendingEntities.put(vfx.UID, currentEntity);
            } else {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentEntity, entityMapInfo.name, entityMapInfo.properties);
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String switchName, float value) {
        // A switch named limitSpawnedEnemies turns the cap on with its value truncated, e.g. 3.7
        // gives 3.
        if(switchName.equals("limitSpawnedEnemies")) {
            this.hasSpawnLimit = true;
            this.spawnLimit = (int) value;
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int stateId) {
        System.out.println("VFX oomplete = " + vfx.UID + " anim " + PlatformService.getCachedValue(stateId));
        super.onVFXComplete(vfx, stateId);

        // Only VFX started by addEntityWithWarning have an entry; any other completed VFX finds
        // none and adds nothing.
        Entity gameEntity = (Entity) pendingEntities.get(vfx.UID);
        if (gameEntity != null) {
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), gameEntity, entityMapInfo.name, entityMapInfo.properties);
        }
    }

    @Override
    public void update() {

        // An inactive wave, before start or after a reset, does nothing.
        if (active) {
            // A single entity still waits out its start delay in updateSpawning.
            if (entities.size() == 1 && (startDelayTimer == null || !startDelayTimer.isRunning())) {
                checkRemainingEnd();
            } else updateSpawning();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraPos) {
        // Debug only: shows aliveEnemyCount while the wave is active.
        if (!Debug.topLevelDebug)
            return;

        if (this.active & Debug.topLevelDebug) {
            DebugScreenDisplay.displayValue(this, aliveEnemyCount);
        }
    }

    /**
     * Clears spawn progress and deactivates the wave; the entity list, the alive and spawned
     * counts and pendingEntities are kept, and the next start recomputes totalEntities.
     */
    @Override
    public void resetEntity() {
        this.remainingEntities = 0;
        this.totalEntities = 0;
        this.sequenceIndex = 0;
        this.spawnIndex = 0;
        this.active = false;
        if (spawnTimer != null) {
            spawnTimer.stop();
        }

    }

    @Override
    public void animationEvent(int groupId, float trackId, String eventId) {

    }

    @Override
    public void animationStateComplete(int stateId) {

    }

}
