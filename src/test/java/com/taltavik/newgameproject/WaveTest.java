/*
 * Builds levels from map records through EntityCreatorAlphaGuns2, links the waves and aux objects
 * into WaveManager, then drives the manager update by update. The tests check which spawners a
 * wave holds and which reach the map. setUp gives each test an empty Wave config, a GameGDX and a
 * fresh map. tearDown clears every static these tests touch, so each test starts from nothing.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Waves built from map records by the game's entity creator and run by their wave manager.
 */
public class WaveTest {

    private PolygonMap map;

    @Before
    public void setUp() {
        // Configs/GameObjects/Wave.csv is not in the assets: an empty file, the waves below set
        // every value it would supply.
        LoadResources.cache = new DictionaryKeyValue();
        LoadResources.cache.put("Configs/GameObjects/Wave.csv", new DictionaryKeyValue());
        new GameGDX(null);
        map = PolygonMap.createInstance();
        map.initCollections();
    }

    @After
    public void tearDown() {
        Wave._deallocateStatic();
        WaveManager._deallocateStatic();
        PolygonMap.resetStaticData();
        PolygonMap.instance = null;
        LoadResources.cache = null;
        GameGDX.instance = null;
    }

    /**
     * Each record goes through the creator used for map data, which registers the object in
     * PolygonMap's by-name tables.
     */
    private void record(String type, String name, String attributes) {
        DictionaryKeyValue data = new DictionaryKeyValue();
        data.put("type", type);
        data.put("name", name);
        data.put("attributes", attributes);
        new EntityCreatorAlphaGuns2().createGameObject(map, data);
    }

    /** A wave with spawner members (spawned in the order given), linked as the level loader does. */
    private WaveManager level(String waveAttributes, String... members) {
        // Members are numbered by index, so order_in_wave follows the argument order.
        record("WAVE", "wave", "isSequence=true;intervalBetweenTwoObjects=1-1;" + waveAttributes);
        for (int i = 0; i < members.length; i++) {
            member(members[i], i);
        }
        record("WAVE_MANAGER", "waveManager", "");
        // Linking happens after all records exist, and createdAllObjects comes after linking;
        // deltaTime is fixed at 1 for every update the tests run.
        WaveManager.setWaves(PolygonMap.wavesByName);
        WaveManager.setAuxObjects(PolygonMap.gameObjectsAuxByName);
        WaveManager manager = (WaveManager) PolygonMap.gameObjectsByName.get("waveManager");
        manager.createdAllObjects();
        manager.deltaTime = 1;
        return manager;
    }

    private void member(String name, int order) {
        // Each member is an object spawner tied to the wave by parentWave and placed by
        // order_in_wave.
        record("GAMEOBJECT", name, "objectType=objectSpawner;objects=none;spawnlocations=sp;parentWave=wave;order_in_wave=" + order);
    }

    private static String names(Wave wave) {
        StringBuilder s = new StringBuilder();
        // Member names joined by spaces, in the wave's entity order.
        for (int i = 0; i < wave.entities.size(); i++) s.append(((Entity) wave.entities.get(i)).name).append(' ');
        return s.toString().trim();
    }

    @Test
    public void aRepeatedWaveGetsAFreshCopyOfEveryMemberInItsPlace() {
        WaveManager manager = level("", "spawner.001", "spawner.002");
        Wave wave = (Wave) PolygonMap.wavesByName.get("wave");
        // The first member after one update is kept to compare with what startWave(0) puts in its
        // place: the same names in the same order, but a different object.
        manager.update();
        Entity first = (Entity) wave.entities.get(0);

        manager.startWave(0);
        assertEquals("spawner.001 spawner.002", names(wave));
        assertNotSame(first, wave.entities.get(0));
    }

    @Test
    public void aOneMemberWaveWaitsOutItsStartDelayThenSpawns() {
        WaveManager manager = level("startDelay=1", "spawner.001");
        Wave wave = (Wave) PolygonMap.wavesByName.get("wave");
        manager.update();
        // With startDelay 1, the first update must neither end the wave or the manager nor put the
        // member on the map yet.
        assertFalse("the wave ended before spawning", wave.shouldRemove() || manager.finished);
        assertFalse(map.gameObjects.contains(wave.entities.get(0)));

        // Further updates run past the delay, after which the member is on the map.
        for (int frame = 0; frame < 61; frame++) manager.update();
        assertTrue(map.gameObjects.contains(wave.entities.get(0)));
    }

    @Test
    public void aMemberWhoseOrderIsOutOfRangeIsDroppedAndTheOthersStillSpawn() {
        // Recorded before the wave, with order 5 in a one-member wave; the wave keeps only
        // spawner.001, which still spawns on the first update.
        member("spawner.002", 5);
        WaveManager manager = level("", "spawner.001");
        Wave wave = (Wave) PolygonMap.wavesByName.get("wave");
        assertEquals("spawner.001", names(wave));

        manager.update();
        assertTrue(map.gameObjects.contains(wave.entities.get(0)));
    }
}
