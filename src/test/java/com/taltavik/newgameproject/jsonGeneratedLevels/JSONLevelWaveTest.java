package com.taltavik.newgameproject.jsonGeneratedLevels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * A wave of a level JSON: it builds the ships its JSON names from the level's enemy records, lets
 * them into the level one every spawn interval, and once they are all gone the level moves on to
 * the next wave.
 */
public class JSONLevelWaveTest {
    private PolygonMap map;
    private JSONLevelMap levelMap;
    private final java.util.List<String> created = new java.util.ArrayList<>();

    private static <T> T bare(Class<T> type) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
        return type.cast(unsafe.allocateInstance(type));
    }

    private static DictionaryKeyValue record(String name, String attributes) {
        DictionaryKeyValue data = new DictionaryKeyValue();
        data.put("name", name);
        data.put("attributes", attributes);
        return data;
    }

    @Before
    public void setUp() throws Exception {
        // The level map builds plain objects in place of the enemies' skeletons.
        map = new PolygonMap() {
            @Override
            public Entity createEnemy(EntityMapInfo info) {
                created.add(info.name);
                GameObject enemy = new GameObject(50, info);
                enemy.isEnemy = true;
                return enemy;
            }
        };
        map.entities = new com.taltavik.platform.LinkedList();
        map.gameObjects = new ArrayList();
        map.enemies = new ArrayList();
        PolygonMap.instance = map;
        PolygonMap.gameObjectsByName = new DictionaryKeyValue();
        PolygonMap.decorationsByName = new DictionaryKeyValue();
        CameraController.cameraRect = new Rect(0, 0, 720, 1280);
        // Waves without a formation never read the formation skeleton.
        BitmapCacher.formationSkeleton = bare(SkeletonResources.class);

        levelMap = bare(JSONLevelMap.class);
        levelMap.waves = new ArrayList();
        levelMap.currentWaveIndex = 0;
        levelMap.dataOverrides = new DictionaryKeyValue();
        levelMap.dataOverrides.put("drone", record("drone", "hp=3;"));
        levelMap.dataOverrides.put("bomber", record("bomber", "hp=9;"));
        levelMap.mapOverrides = new DictionaryKeyValue();
    }

    @After
    public void tearDown() {
        PolygonMap.instance = null;
        PolygonMap.gameObjectsByName = null;
        PolygonMap.decorationsByName = null;
        CameraController.cameraRect = null;
        BitmapCacher.formationSkeleton = null;
    }

    private JSONLevelWave wave(String json) {
        JsonValue info = new JsonReader().parse(json);
        JSONLevelWave wave = new JSONLevelWave(levelMap, info);
        levelMap.waves.add(wave);
        return wave;
    }

    @Test
    public void aWaveLetsItsEnemiesInOneEverySpawnInterval() {
        JSONLevelWave first = wave("{enemy: drone, count: 3, spawnInterval: 0.5}");
        wave("{enemy: bomber, count: 1}");
        JSONLevelWaveElements element = (JSONLevelWaveElements) first.elements.get(0);
        element.createEnemies();
        assertEquals(3, element.enemies.size());
        assertEquals("built but not in the level yet", 0, map.enemies.size());

        first.update();
        assertEquals("the first enemy enters at once", 1, map.enemies.size());
        // Half a second is 30 frames; the next enemy enters on the frame after.
        for (int i = 0; i < 30; i++) {
            first.update();
        }
        assertEquals(1, map.enemies.size());
        first.update();
        assertEquals(2, map.enemies.size());
        for (int i = 0; i < 31; i++) {
            first.update();
        }
        assertEquals(3, map.enemies.size());
        for (int i = 0; i < 100; i++) {
            first.update();
        }
        assertEquals("no more than the JSON asks for", 3, map.enemies.size());

        // Without a formation, enemies enter at spawnX, spawnY (default 0, -0.6) from the centre.
        GameObject enemy = (GameObject) map.enemies.get(0);
        assertEquals(360, enemy.position.x, 0.01f);
        assertEquals(640 - 0.6f * 1280, enemy.position.y, 0.01f);
    }

    @Test
    public void theEnemiesComeFromTheLevelRecordsTheJsonNames() {
        levelMap.mapOverrides.put("bomber", record("bomber", "hp=99;boss=true;"));
        JSONLevelWave first = wave("{enemies: [drone, bomber, ghost]}");
        JSONLevelWaveElements element = (JSONLevelWaveElements) first.elements.get(0);
        element.createEnemies();
        // "ghost" has no record and is skipped; the mini-boss record wins over the enemy record.
        assertEquals(2, element.enemies.size());
        assertEquals("drone", created.get(0));
        GameObject bomber = (GameObject) element.enemies.get(1);
        assertEquals("99", bomber.entityMapInfo.properties.get("hp"));
    }

    @Test
    public void whenEveryEnemyIsGoneTheLevelMovesToTheNextWave() {
        JSONLevelWave first = wave("{enemy: drone, count: 2, spawnInterval: 0.1}");
        wave("{enemy: bomber, count: 1}");
        JSONLevelWaveElements element = (JSONLevelWaveElements) first.elements.get(0);
        element.createEnemies();
        for (int i = 0; i < 20; i++) {
            first.update();
        }
        assertEquals(2, map.enemies.size());
        ((GameObject) element.enemies.get(0)).setRemove(true);
        first.update();
        assertEquals("one enemy is still flying", 0, levelMap.currentWaveIndex);

        ((GameObject) element.enemies.get(1)).setRemove(true);
        first.update();
        assertEquals(0, first.elements.size());
        assertEquals(1, levelMap.currentWaveIndex);
        assertTrue(!levelMap.levelComplete);
    }

    @Test
    public void aCompleteLevelPutsThePlaneInItsVictoryStateOnceWhereADeathIsIgnored() {
        ViewGameplay.levelMap = levelMap;
        SkeletonData skin = new SkeletonData();
        skin.getBones().add(new BoneData(0, "root", null));
        BitmapCacher.playerSkeleton = new SkeletonResources(null, skin);
        try {
            PlayerManager players = new PlayerManager();
            Player plane = players.player = new Player(0, null, null);
            plane.stateManager = new PlayerStateManager(plane);
            players.update();
            assertEquals(121, plane.stateManager.currentState.ID);
            levelMap.levelComplete = true;
            players.update();
            assertEquals(24, plane.stateManager.currentState.ID);
            plane.takeDamage(null, 1000);
            assertEquals("a death is ignored in victory", 24, plane.stateManager.currentState.ID);
            plane.stateManager.changeState(plane.stateManager.getState(121));
            players.update();
            assertEquals("only once", 121, plane.stateManager.currentState.ID);
        } finally {
            ViewGameplay.levelMap = null;
            BitmapCacher.playerSkeleton = null;
        }
    }
}
