/*
 * Loads the player-gun map and collects every game object whose name contains "BulletSpawner". It
 * sorts those spawners into two maps keyed by their "namespace" attribute: namespaces starting
 * with "new_" go to newGroups, all others go to defaultGroups. load must run before any getter,
 * because the group maps and variantPool are only built there. load also rebuilds
 * PolygonMap.entityLookup and replaces spawners with a single death-nova spawner.
 * nextPowerUpVariant then draws default-group names from the pool, and deallocate empties the
 * state again.
 */
package com.taltavik.newgameproject;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.abilities.BoostersSF2;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class BulletSpawnerPowerUpVariants {
    /**
     * Set to null by deallocate, so getDefaultGroupObjects and getDefaultGroup need a later load
     * before they can be used.
     */
    public static DictionaryKeyValue defaultGroups;
    public static PolygonMap map;
    public static DictionaryKeyValue newGroups;
    /**
     * Holds only the spawner built by createDeathNovaSpawner; load does not put map spawners here.
     */
    public static ArrayList spawners;

    /**
     * Built from the defaultGroups keys at the end of load, so it yields namespace strings.
     */
    public static NumberPool variantPool ;
    public static DictionaryKeyValue variantCache = new DictionaryKeyValue();



    public static void createDeathNovaSpawner() {
        // A random suffix varies the entity name between calls.
        String name = "BulletSpawnerDynamicVariant_DeathNova" + PlatformService.randomInt();
        EntityMapInfo bulletSpawnerInfo = new EntityMapInfo();

        DictionaryKeyValue momBs = new DictionaryKeyValue();
        momBs.put("name", name);
        // Position, scale, rotation and bounds are passed as parenthesised text tuples: z is 9,
        // the third rotation value is 90, and bounds span -12.5 to 12.5 on both axes.
        momBs.put("position", "(" + 0.0f + ", " + 0.0f + " , " + 9.0f + ")");
        momBs.put("type", "gameObject");
        momBs.put("mapPath",EntityMapInfo.currentMapPath);
        momBs.put("attributes", "");
        momBs.put("scale", "(" + 1.0f + ", " + 1.0f + ", " + 1.0f + ")");
        momBs.put("rotation", "(" + 0 + ", " + 0 + ", " + 90 + ")");
        momBs.put("bounds", "(" + -12.5f + ", " + -12.5f + ", "
                + 12.5f + ", " + 12.5f + ")");

        bulletSpawnerInfo.init(PolygonMap.getInstance(), momBs);

        // Replaces the attributes that init was given with the booster parameters, so the empty
        // "attributes" entry above only serves init.
        bulletSpawnerInfo.attributes = BoostersSF2.getBoosterParams("deathNova");

        BulletSpawner bs = new BulletSpawner(bulletSpawnerInfo);
        // The spawner is added to the map before createdAllObjects runs on it.
        PolygonMap.getInstance().addEntity(bs);

        bs.persistent = true;
        bs.createdAllObjects();

        ArrayList newSpawners = new ArrayList();
        newSpawners.add(bs);
        // A fresh list replaces spawners rather than adding to it, so after each call it holds
        // exactly this spawner.
        spawners = newSpawners;
    }

    public static Object[] getNewGroupObjects()
    {
        // Valid only after load; before that, newGroups is null.
        return newGroups.keys();
    }

    public static Object[] getDefaultGroupObjects()
    {
        return defaultGroups.keys();
    }
    public static ArrayList getDefaultGroup(String grpName )
    {
        return (ArrayList) defaultGroups.get(grpName);
    }

    public static void deallocate()
    {
        if(defaultGroups!= null) defaultGroups.clear();
        defaultGroups =null;

        try{
            // spawners is cleared but not set to null, so getSpawners still returns an empty list.
            if(spawners!=null)spawners.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }


        // newGroups is emptied but kept, unlike defaultGroups.
        if(newGroups!=null) newGroups.clear();
    }

    public static ArrayList getNewGroup(String groupName) {
        return (ArrayList) newGroups.get(groupName);
    }
    public static ArrayList getSpawners(){
        return spawners;
    }

    public static String nextPowerUpVariant(){
        // The cast holds because the pool is built from defaultGroups keys, which are namespace
        // strings.
        return (String)variantPool.next();
    }

    public static void load() {
        // Cleared first so the lookup is rebuilt only from the spawners of this load.
        PolygonMap.entityLookup = null;
        map = PolygonMap.createInstance();
        String mapName = "maps/playerGuns/playerGuns.map";

        // Switches to a level-specific path when the level has a manifest but no JSON level info,
        // or when it is listed in apkLevelBundles; otherwise the built-in maps path stays.
        if ((ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex()) && JSONLevelInfoReader.getLevelInfo(LevelInfo.getCurrentLevel().getIndex()) == null) || JSONLevelInfoReader.apkLevelBundles.containsKey(LevelInfo.getCurrentLevel().getIndex())) {
            mapName = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/playerGuns/playerGuns.map";
            if(JSONLevelInfoReader.apkLevelBundles.containsKey(LevelInfo.getCurrentLevel().getIndex())){
                String chapterName = LevelInfo.getCurrentLevel().getMapPath();
                // Keeps the first segment of the level's map path, so "chapter3/level1.map" gives
                // "chapter3/playerGuns/playerGuns.map"; the path must contain a slash, or
                // substring throws.
                chapterName = chapterName.substring(0,chapterName.indexOf("/"));
                mapName = chapterName+"/playerGuns/playerGuns.map";
            }

            // fall back to the bundled map when the level's own copy is missing
            if(!(AssetsBundleManager.resolveFileHandle(mapName).exists())){
                mapName = "maps/playerGuns/playerGuns.map";
            }

        }
        map.load(102, new String[]{mapName}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        ArrayList allSpawners = new ArrayList<>();
        // Matching is by substring of the name, and each match is cast to BulletSpawner below, so
        // every object with that text in its name must be a BulletSpawner.
        for (int i = 0; i < map.gameObjects.count(); i++) {
            GameObject gameObject = (GameObject) map.gameObjects.get(i);
            if(gameObject.name.contains("BulletSpawner"))allSpawners.add(gameObject);
        }


        newGroups = new DictionaryKeyValue<>();
        defaultGroups = new DictionaryKeyValue<>();
        DictionaryKeyValue groups = new DictionaryKeyValue<>();


        for (int i = 0; i < allSpawners.size(); i++) {
            BulletSpawner bulletSpawner = (BulletSpawner) allSpawners.get(i);
            // Spawners without a namespace go into neither group and get no lookup entry.
            String namespace = bulletSpawner.entityMapInfo.attributes.get("namespace");
            if (namespace != null) {
                if (namespace.startsWith("new_")){
                    ArrayList arrayList = (ArrayList)newGroups.get(namespace);
                    if(arrayList == null){
                        arrayList = new ArrayList();
                    }
                    arrayList.add(bulletSpawner);
                    // The list is put back after each add so a newly made list gets stored; later
                    // spawners with the same namespace append to it.
                    newGroups.put(namespace, arrayList);
                }
                else {
                    ArrayList arrayList = (ArrayList) defaultGroups.get(namespace);
                    if(arrayList == null){
                        arrayList = new ArrayList();
                    }
                    arrayList.add(bulletSpawner);
                    defaultGroups.put(namespace, arrayList);
                }
                if (PolygonMap.entityLookup == null) {
                    PolygonMap.entityLookup = new DictionaryKeyValue();
                }
                // The key is the spawner name followed by its namespace, so "BulletSpawner1" in
                // namespace "fire" is stored as "BulletSpawner1fire".
                PolygonMap.entityLookup.put(bulletSpawner.name+namespace, bulletSpawner);


            }
        }
        // Runs after the spawners were collected, so the death-nova spawner lands in neither
        // group.
        createDeathNovaSpawner();
        map.createAllObjects();
        // The pool covers default groups only; "new_" groups are never drawn from it.
        variantPool = new NumberPool(defaultGroups.keys());

        // Only the static reference is dropped here.
        map = null;


    }

}
