/*
 * Builds a level from a per-level JSON file: the constructor turns each "waveInfo" entry into a
 * JSONLevelWave, picks a background deco set and music from the manifest, and reads the
 * collectible range. Deco-set and music pools are static, so they carry over to the next map of
 * the same bundle; loadDecoSets drops them when the bundle name differs from loadedLevelKey.
 * loadAssets packs the textures of every wave and extra entity, and startLevel starts music,
 * creates every wave's enemies and then clears both override dictionaries, so both setters must
 * have run first. update drives only the wave at currentWaveIndex, and onWaveComplete advances
 * that index or ends the level on the last wave.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;

public class JSONLevelMap {
    /**
     * Set by each constructor and cleared by reset and deallocate; the override setters write
     * through it, so they affect the latest map rather than their receiver.
     */
    public static JSONLevelMap instance;
    public ArrayList backgrounds;
    public ArrayList waves;
    /**
     * Kept within 0..waves.size()-1 by skipWave and onWaveComplete, because update indexes waves
     * with it directly.
     */
    public int currentWaveIndex;
    public boolean levelComplete;
    /**
     * Drawn and hit-tested only while Debug.topLevelDebug is set; it sits at 5% of the virtual
     * width and 85% of the virtual height.
     */
    public GUIObject nextWaveButton = GUIObject.createText(0, "Next Wave", (int) (GameManager.virtualWidth * 0.05f), (int) (GameManager.virtualHeight * 0.85f), 300, 100);
    public static NumberPool bossMusicPool, levelMusicPool;
    public static NumberPool decoSetPool;
    /**
     * Dictionaries queued by addExtraEntity; loadAssets requires each one to have a "mapPath"
     * entry.
     */
    public final ArrayList extraEntities;
    /**
     * Animation folders already queued, so each skeleton.png enters bitmapsToLoad once even when
     * several entities share a name.
     */
    public final ArrayList loadedPaths;
    public final ArrayList bitmapsToLoad;

    public String defaultMap;
    public DictionaryKeyValue mapOverrides;
    public DictionaryKeyValue dataOverrides;
    /**
     * Minimum and maximum collectibles per wave, {1, 3} unless "collectibleInfo" gives others;
     * JSONLevelWave passes the maximum plus one as the upper bound of its random draw.
     */
    public int[] collectibleCountPerWave;
    public String spawnFrom;

    public JSONLevelMap() {
        instance = this;
        // Level index 0 reads "<bundle>/levels/level1.json", because the file number is the index
        // plus one.
        JsonValue levelRoot = new JsonReader().parse(AssetsBundleManager.resolveFileHandle(JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/levels/level" + (LevelInfo.getCurrentLevel().getIndex() + 1) + ".json"));
        JsonValue wavesRoot = levelRoot.get("waveInfo");
        waves = new ArrayList();
        // Waves are kept in file order, which is the order currentWaveIndex walks through them.
        for (int i = 0; i < wavesRoot.size; i++) {
            waves.add(new JSONLevelWave(this, wavesRoot.get(i)));
        }

        JsonValue manifest = ManifestReader.getManifest();
        loadDecoSets(levelRoot,manifest);
        loadMusic(manifest);

        extraEntities = new ArrayList();
        loadedPaths = new ArrayList();
        bitmapsToLoad = new ArrayList();

        // Falls back to the literal "defaultMap" when the key is absent.
        defaultMap = levelRoot.getString("defaultMap", "defaultMap");

        collectibleCountPerWave = new int[2];
        collectibleCountPerWave[0] = 1;
        collectibleCountPerWave[1] = 3;
        if (levelRoot.has("collectibleInfo")) {
            JsonValue collectibleInfo = levelRoot.get("collectibleInfo");
            String info = collectibleInfo.getString("countPerWave");
            // "countPerWave" has the form "min-max": "2-4" gives {2, 4}, while a lone "2" replaces
            // only the minimum and keeps the default maximum of 3.
            String[] temp = info.split("-");

            for (int i = 0; i < temp.length; i++) {
                collectibleCountPerWave[i] = Integer.parseInt(temp[i]);
            }

            // Equal bounds are widened by one, so "3-3" becomes {3, 4}.
            if (collectibleCountPerWave[0] == collectibleCountPerWave[1]) {
                collectibleCountPerWave[1] = collectibleCountPerWave[0] + 1;
            }
            // Left null when "collectibleInfo" is missing; JSONLevelWave handles null the same way
            // as "random".
            spawnFrom = collectibleInfo.getString("spawnFrom");
        }
    }

    public static String loadedLevelKey;
    public static DictionaryKeyValue decoSetMap;
    public final void loadDecoSets(JsonValue levelRoot,JsonValue manifest) {

        try {
            // Cached pools are dropped when the level bundle changes
            if (!JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()).equals(loadedLevelKey)) {
                decoSetPool = null;
                bossMusicPool = null;
                levelMusicPool = null;
            }

            // The key is stored after the comparison, so the next map built from the same bundle
            // reuses the pools. An exception is printed and loading goes on with whatever pools
            // exist.
            loadedLevelKey = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex());
        } catch (Exception e) { e.printStackTrace(); }


        // Built once per bundle. decoSetMap maps each set's JSON name to its value, so a level can
        // ask for a set by name.
        if (JSONLevelMap.decoSetPool == null) {
            if (manifest.has("decoSets")) {
                decoSetMap = new DictionaryKeyValue();
                JsonValue decoSetsRoot = manifest.get("decoSets");

                int size = decoSetsRoot.size;
                // If the manifest has no sets, or an empty list, the pool stays null and
                // backgrounds stays empty.
                if (size > 0) {
                    JsonValue[] decoSets = new JsonValue[size];

                    for (int i = 0; i < decoSetsRoot.size; i++) {
                        decoSets[i] = decoSetsRoot.get(i);
                        decoSetMap.put(decoSetsRoot.get(i).name(), decoSets[i]);
                    }

                    decoSetPool = new NumberPool(decoSets);
                }
            }
        }

        backgrounds = new ArrayList();
        if (decoSetPool != null) {
            JsonValue decoSetRoot;
            // A set named by the level under "decoSet" takes precedence; otherwise the pool
            // supplies the next one.
            if (levelRoot.has("decoSet")) {
                decoSetRoot =(JsonValue) decoSetMap.get(levelRoot.getString("decoSet"));
            } else {
                decoSetRoot = (JsonValue) decoSetPool.next();
            }
            // Each child of the set becomes one scrolling layer, and paintBackgrounds and
            // updateBackgrounds visit the layers in this order.
            for (int i = 0; i < decoSetRoot.size; i++) {
                JsonValue backgroundRoot = decoSetRoot.get(i);
                UVScrollingBackground background = new UVScrollingBackground(backgroundRoot);
                backgrounds.add(background);
            }
        }
    }

    public final void loadMusic(JsonValue manifest) {
        if (manifest.has("musicSets")) {
            // The boss pool survives while the bundle is unchanged, but the level-music pool below
            // is rebuilt for every map.
            if (bossMusicPool == null) {
                if (manifest.get("musicSets").has("bossMusic")) {
                    JsonValue bossMusicRoot = manifest.get("musicSets").get("bossMusic");
                    String[] items = new String[bossMusicRoot.size];

                    for (int i = 0; i < bossMusicRoot.size; i++) {
                        items[i] = bossMusicRoot.getString(i);
                    }

                    bossMusicPool = new NumberPool(items);
                } else{
                    // An empty pool is still created; playBossMusic plays only when next() returns
                    // a non-null name.
                    bossMusicPool = new NumberPool(new String[]{});
                }
            }

            JsonValue musicRoot = manifest.get("musicSets").get("levelMusic");

            ArrayList<String> musicFilenameList = new ArrayList<>();

            for (int i = 0; i < musicRoot.size; i++) {
                // A track is kept only if it exists as an internal asset or under the local
                // "assets_bundles_extracted/" folder.
                if (Gdx.files.internal(musicRoot.getString(i)).exists() ||
                Gdx.files.local("assets_bundles_extracted/"+musicRoot.getString(i)).exists()) {
                    musicFilenameList.add(musicRoot.getString(i));
                }
            }

            levelMusicPool = new NumberPool((String[]) musicFilenameList.toArray());
        }
    }

    /**
     * Debug shortcut: deals 999 damage to every visible EnemyCustomAnim that is still alive, then
     * moves on to the next wave.
     */
    public void skipWave() {
        ArrayList drones = PolygonMap.getInstance().getVisibleEnemies();
        for (int i=0; i<drones.size(); i++){
            GameObject enemy = (GameObject) drones.get(i);
            if (enemy instanceof EnemyCustomAnim) {
                EnemyCustomAnim droneEnemy = (EnemyCustomAnim) enemy;
                if (!droneEnemy.isDead) {
                    droneEnemy.applyDamage(ViewGameplay.playerQuery.getPlayer(), 999);
                }
            }
        }
        ((JSONLevelWave) waves.get(currentWaveIndex)).markTriggered();
        currentWaveIndex++;
        // With 3 waves, index 2 becomes 3 and is clamped back to 2, so the last wave stays
        // current.
        if (currentWaveIndex > waves.size() - 1) {
            currentWaveIndex = waves.size() - 1;
        }
    }

    public void loadAssets() {
        for (int i = 0; i < waves.size(); i++) {
            ((JSONLevelWave) waves.get(i)).loadAssets();
        }

        for (int i = 0; i < extraEntities.size(); i++) {
            DictionaryKeyValue extraEntityData = (DictionaryKeyValue) extraEntities.get(i);
            EntityMapInfo info = new EntityMapInfo();

            info.init(PolygonMap.getInstance(), extraEntityData);
            String mapPath = (String) extraEntityData.get("mapPath");
            // For a mapPath of "a/b/map.json" and an entity named "x", this gives
            // "a/b/gameData/x".
            String aniPath = mapPath.substring(0, mapPath.lastIndexOf("/")) + "/gameData/" + info.name;

            if (!loadedPaths.contains(aniPath)) {
                loadedPaths.add(aniPath);
                bitmapsToLoad.add(AssetsBundleManager.resolveFileHandle(aniPath + "/skeleton.png"));
            }
        }

        // PowerUp PNGs are appended to the same list, so a single packAll call builds every
        // texture.
        GameGDX.instance.platform.listPngFiles("Images/GameObjects/PowerUp", bitmapsToLoad, true);
        Bitmap.packAll(bitmapsToLoad);
    }

    public void startLevel() {
        HUDManager.clearVictoryTrigger();

        long t = System.currentTimeMillis();

        // The elapsed milliseconds of starting the music are printed just below.
        MusicManager.playMusicFadeIn(1.0f, (String) levelMusicPool.next(), -1);

        System.out.println("<<LOADING>> MUSIC " +(System.currentTimeMillis() - t));

        for (int i = 0; i < waves.size(); i++) {
            ((JSONLevelWave) waves.get(i)).setupEnemies();
        }

        // These clears follow setupEnemies, so the overrides apply only to the enemies created
        // here and must be non-null when startLevel runs.
        dataOverrides.clear();
        mapOverrides.clear();
    }

    public void onWaveComplete() {
        // The victory update is skipped on the last wave: with 3 waves, indexes 0 and 1 call it
        // and index 2 does not.
        if (currentWaveIndex <= waves.size() - 2) {
            HUDManager.updateVictory();
        }

        if (currentWaveIndex < waves.size() - 1) {
            currentWaveIndex++;
            HUDManager.clearVictoryTrigger();
        } else {
            // End of level: custom bullets are killed and sent event 611, every other live enemy
            // loses immunity and takes 999 damage, and player controls are turned off unless input
            // is already locked.
            levelComplete = true;

            //Remove Custom Bullets
            ArrayList cb = PolygonMap.getInstance().getCustomBullets();
            for (int i = 0; i < cb.size(); i++){
                ((CustomBullet) cb.get(i)).killBullet();
                ((CustomBullet) cb.get(i)).onExternalEvent(611,ViewGameplay.playerQuery.getPlayer());
            }

            //Destroy All Enemies
            ArrayList enemies = PolygonMap.getInstance().getOtherAliveEnemies(null);
            for (int i = 0; i < enemies.size(); i++){
                ((GameObject) enemies.get(i)).isImmune = false;
                ((GameObject) enemies.get(i)).takeDamage(ViewGameplay.playerQuery.getPlayer(),999);
            }

            if (!ViewGameplay.inputLocked) {
                ViewGameplay.playerQuery.getPlayer().setControlsEnabled(false);
            }
        }
    }

    public void playBossMusic() {
        String music = (String) bossMusicPool.next();
        if (music != null) {
            MusicManager.playMusicFadeIn(1.0f, music, -1);
        }
    }

    public void pauseMusic() {
        MusicManager.queuePause();
    }

    public void paintBackgrounds(PolygonSpriteBatch polygonSpriteBatch) {
        for (int i = 0; i < backgrounds.size(); i++) {
            ((UVScrollingBackground) backgrounds.get(i)).render(polygonSpriteBatch, CameraController.getCenterX(), CameraController.getCenterY());
        }
    }

    public void paintDebugInfo(PolygonSpriteBatch polygonSpriteBatch) {
        if (Debug.topLevelDebug) {
            Bitmap.drawString(polygonSpriteBatch, "Wave : -" + (currentWaveIndex + 1) + "/" + waves.size(), GameManager.virtualWidth * 0.78f, GameManager.virtualHeight * 0.78f);
            nextWaveButton.draw(polygonSpriteBatch);
        }
    }

    public void onTouch(int x, int y) {
        if (Debug.topLevelDebug) {
            if (nextWaveButton.isInside(x, y)) {
                skipWave();
            }
        }
    }

    public void setMapOverrides(DictionaryKeyValue mapOverrides) {
        // Writes to the static instance rather than to this object.
        getInstance().mapOverrides = mapOverrides;
    }

    public void setDataOverrides(DictionaryKeyValue dataOverrides) {
        getInstance().dataOverrides = dataOverrides;
    }

    public void update() {
        updateBackgrounds();
        ((JSONLevelWave) waves.get(currentWaveIndex)).update();
    }

    public void updateBackgrounds() {
        for (int i = 0; i < backgrounds.size(); i++) {
            ((UVScrollingBackground) backgrounds.get(i)).update();
        }
    }

    public static JSONLevelMap getInstance() {
        return instance;
    }

    /**
     * Music pools and loadedLevelKey are left in place; only the deco-set pool is forced to
     * rebuild on the next construction.
     */
    public static void reset() {
        instance = null;
        decoSetPool = null;
    }

    public void addExtraEntity(DictionaryKeyValue extraEntityData) {
        extraEntities.add(extraEntityData);
    }

    public void deallocate(){
        instance = null;
        for (int i = 0; i < backgrounds.size(); i++) {
            ((UVScrollingBackground) backgrounds.get(i)).deallocate();
        }
        backgrounds = null;

        for (int i = 0; i < waves.count(); i++) {
            ((JSONLevelWave) waves.get(i)).deallocate();
        }
        // Clears the shared deco-set pool, so the next map rebuilds it even for the same bundle.
        if (decoSetPool != null) {
            decoSetPool.clear();
        }

        decoSetPool = null;
        mapOverrides = null;
        dataOverrides = null;
        waves = null;
    }

    public int[] getCollectibleCountPerWave() {
        return collectibleCountPerWave;
    }

    public String getSpawnFrom() {
        return spawnFrom;
    }

    public boolean isLevelComplete() {
        return levelComplete;
    }
}
