/*
 * Builds and keeps, in static maps keyed by 0-based level index, which content bundle each level's
 * maps come from, and reshapes the game's level list to match. initialize must run first, since
 * every map starts null and most accessors use them directly. loadLevelInfo reads the APK-shipped
 * range file into apkLevelBundles, then picks a test, remote or locally cached range file for
 * levelBundles. It adds default levels for uncovered indexes, points boss levels at boss map
 * folders, publishes the list to LevelInfo.levels and builds a bundle prefetch task. getBundleName
 * and getLevelInfo then resolve a level through generated, remote and APK entries in that order.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class JSONLevelInfoReader {

    /**
     * When true, loadLevelInfo reads the bundled test range file instead of remote or cached data
     * and never runs the prefetch; it is forced back to false whenever analytics are enabled.
     */
    public  static  boolean useTestBundle = false;
    /**
     * The range file last chosen by loadLevelInfo; it is not cleared between calls, so a call that
     * finds no new source works from the previous one again.
     */
    public static JsonValue bundleJson;

    /**
     * 0-based indexes whose remote range names "legacyBundle"; key and value are the same index,
     * and such levels lose their APK entry and APK zip.
     */
    public static DictionaryKeyValue legacyLevelIndexes;

    /**
     * 0-based level index to the remote range's JSON object (bundleName plus optional flags); boss
     * levels sent to boss map folders are removed again.
     */
    public static DictionaryKeyValue levelBundles;
    /**
     * Set of APK-shipped zip names (key equals value); the prefetch task leaves dependencies
     * already listed here out of its download list.
     */
    public static DictionaryKeyValue bundleZipFiles;
    public static DictionaryKeyValue apkLevelBundles;
    /**
     * Filled at runtime through addGeneratedBundle; these entries win over every other source in
     * getBundleName and getLevelInfo.
     */
    public static DictionaryKeyValue generatedBundles;
    /**
     * Per-level folder name used to build a boss map path as bundle/bossMaps/folder/folder.map.
     */
    public static DictionaryKeyValue bossMapFolders;
    /**
     * Bundle name for boss levels that borrow area and mission from another boss level;
     * getBundleName checks it last.
     */
    public static DictionaryKeyValue bossBundleNames;
    /**
     * 0-based indexes of boss levels picked as substitutes, each stored once.
     */
    public static ArrayList usedBossLevels;

    /**
     * Lowest and highest 0-based index covered by remote ranges; while the sentinels remain, the
     * default-level loop in loadLevelInfo runs zero times.
     */
    public static int minLevelId = Integer.MAX_VALUE;
    public static int maxLevelId = Integer.MIN_VALUE;

    /**
     * Last prefetch runnable built by loadLevelInfo, kept so it can be run later when the call
     * itself skipped it.
     */
    public static Runnable prefetchTask;
    /**
     * Set to true after a prefetch that followed a remote load; while true, loadLevelInfo neither
     * reads the local cache nor runs the prefetch.
     */
    public static boolean skipLastCache;

    public static DictionaryKeyValue getBundleZipFiles() {
        return bundleZipFiles;
    }


    public static DictionaryKeyValue getApkLevelBundles() {
        return apkLevelBundles;
    }

    /**
     * Wraps the name in the same object shape the range files use, with excludeBossLevels false,
     * and replaces any earlier entry for that level.
     */
    public static void addGeneratedBundle(int level, String bundleName){
        JsonValue jsonValue = new JsonValue(JsonValue.ValueType.object);
        jsonValue.addChild("bundleName", new JsonValue(bundleName + ""));
        jsonValue.addChild("excludeBossLevels", new JsonValue(false));
        generatedBundles.put(level,jsonValue);
    }

    /**
     * Returns the first bundle name found among generated, remote, APK and boss-substitute
     * entries, or null when none has the level; before initialize the first lookup throws
     * NullPointerException.
     */
    public static String getBundleName(int levelNumber){

        if(generatedBundles.containsKey(levelNumber)){
            return ((JsonValue)generatedBundles.get(levelNumber)).getString("bundleName");
        }else if (levelBundles.containsKey(levelNumber)) {
            return ((JsonValue)levelBundles.get(levelNumber)).getString("bundleName");
        }
        else if (apkLevelBundles.containsKey(levelNumber)){
            JsonValue jsonValue = (JsonValue) apkLevelBundles.get(levelNumber);
            String t = jsonValue.getString("bundleName");
            return t;
        }else if (bossBundleNames.containsKey(levelNumber)){
            return (String) bossBundleNames.get(levelNumber);
        }
        return null;
    }

    /**
     * Only the boss-substitute lookup, without the other sources.
     */
    public static String getBossBundleName(int levelNumber){
        if (JSONLevelInfoReader.bossBundleNames.containsKey(levelNumber)){
            return (String) JSONLevelInfoReader.bossBundleNames.get(levelNumber);
        }else return null;
    }

    /**
     * Swaps every map and list for a new empty one and clears skipLastCache; bundleJson, the index
     * bounds and prefetchTask are reset only by resetStatic.
     */
    public static void initialize() {
        skipLastCache = false;
        generatedBundles = new DictionaryKeyValue();

        levelBundles = new DictionaryKeyValue();
        apkLevelBundles = new DictionaryKeyValue();
        bossMapFolders = new DictionaryKeyValue();
        usedBossLevels = new ArrayList();

        bundleZipFiles = new DictionaryKeyValue();
        legacyLevelIndexes = new DictionaryKeyValue();
        bossBundleNames = new DictionaryKeyValue();


    }



    /**
     * Only generated entries go; remote and APK entries stay.
     */
    public static void clearGeneratedBundles(){
        generatedBundles.clear();
    }

    public static boolean hasGeneratedBundle(int index) {
        return generatedBundles.containsKey(index);
    }

    /**
     * Takes a 0-based index, the form substitutes are stored in.
     */
    public static boolean hasUsedBossLevel(int bossLevel) {

        return usedBossLevels.contains(bossLevel);
    }


    /**
     * skipPrefetch only stops the task from running; it is still built and stored. A failure
     * outside the per-entry catches is printed and ends the call, keeping whatever the maps
     * already hold.
     */
    public static void loadLevelInfo(boolean skipPrefetch) {

        try {

            try {
                //Loading APK-shipped bundles
                JsonValue jv = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/apkShippedJSONBundles.json").readString());

                // Each key is a 1-based range such as "11-20", stored at indexes 10 to 19. A key
                // "7-" splits into one part and covers level 7 alone; keys without a dash are
                // ignored.
                for (int i = 0; i < jv.size; i++) {
                    try {
                        String levelRange = jv.get(i).name();
                        if (levelRange.contains("-")) {
                            String[] levelRangeSplit = levelRange.split("-");
                            int startIndex = Integer.parseInt(levelRangeSplit[0]);
                            int endIndex = (levelRangeSplit.length >= 2) ? Integer.parseInt(levelRangeSplit[1]) : startIndex;

                            for (int j = startIndex; j <= endIndex; j++) {
                                try {
                                    // Ranges naming "legacyBundle" get no APK entry at all.
                                    if (!jv.get(levelRange).getString("bundleName").equals("legacyBundle")) {
                                        apkLevelBundles.put(-1+j, jv.get(levelRange));


                                        if (jv.get(levelRange).has("excludeBossLevels")) {
                                            if (jv.get(levelRange).getBoolean("excludeBossLevels")) {
                                                //every fifth level is left out
                                                if (j % 5 == 0) {
                                                    // j is 1-based, so with the flag set levels 5, 10,
                                                    // 15 are dropped, that is indexes 4, 9, 14.
                                                    apkLevelBundles.remove(-1+j);
                                                }
                                            }
                                        }

                                        if (apkLevelBundles.containsKey(-1 + j)) {
                                            try {
                                                // The zip name comes from the level's map path, so
                                                // the level must already exist in LevelInfo; a
                                                // failed lookup is printed and the level keeps its
                                                // APK entry without a zip.
                                                String zipBundleName = AssetsBundleManager.resolveBundleName((LevelInfo.getLevelByIndex(-1 + j).getMapPath())) + ".zip";
                                                bundleZipFiles.put(zipBundleName, zipBundleName);

                                            } catch (Exception pe) {
                                                pe.printStackTrace();
                                            }

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // malformed entries are skipped
                    }
                }
                Debug.logInfo("");
            }catch (Exception e){
                e.printStackTrace();
            }



            // Clearing the static flag also keeps the test file off for every later call.
            if (useTestBundle && Game.analyticsEnabled) {
                useTestBundle = false;
            }

            boolean loadedFromRemote = false;
            if (useTestBundle) {
                bundleJson = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/bundleTest.json").readString());
            } else if (Game.levelBundlesJson != null) {
                bundleJson = Game.levelBundlesJson;

                try {
                    if (Gdx.app.getType() != Application.ApplicationType.Desktop)
                        LoadResources.preloadAsset("lastCachedJSONLevels", bundleJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                loadedFromRemote = true;
            } else {

                // While skipLastCache is set, nothing is read and bundleJson keeps whatever an
                // earlier call chose.
                if (!skipLastCache) {

                    try {
                        bundleJson = new JsonReader().parse(Gdx.files.local("lastCachedJSONLevels").readString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }





            // With no range file at all, only the APK entries exist and LevelInfo.levels is left
            // unchanged.
            if (bundleJson == null) return;

            for (int i = 0; i < bundleJson.size; i++) {
                try {
                    String levelRange = bundleJson.get(i).name();
                    if (levelRange.contains("-")) {

                        String[] levelRangeSplit = levelRange.split("-");
                        int startIndex = Integer.parseInt(levelRangeSplit[0]);
                        int endIndex = (levelRangeSplit.length >= 2) ? Integer.parseInt(levelRangeSplit[1]) : startIndex;

                        int maxLevelID = endIndex;
                        int minLevelID = startIndex;

                        for (int j = minLevelID; j <= maxLevelID; j++) {
                            try {
                                // A legacy range removes the APK entry for the same level, so
                                // remote data can send APK-covered levels back to legacy maps.
                                if (bundleJson.get(levelRange).getString("bundleName").equals("legacyBundle")) {
                                    legacyLevelIndexes.put(-1 + j, -1 + j);
                                    apkLevelBundles.remove(-1 + j);

                                } else {
                                    levelBundles.put(-1+j,bundleJson.get(levelRange));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // level ids are stored 0-indexed
                        if (minLevelID < minLevelId) minLevelId = minLevelID - 1;
                        // The 1-based range ends are compared with the stored 0-based bounds:
                        // ranges "1-10" then "11-20" give minLevelId 0 and maxLevelId 9, then 19.
                        if (maxLevelID > maxLevelId) maxLevelId = maxLevelID - 1;
                    }
                } catch (Exception e) {
                    // malformed entries are skipped
                }
            }

            System.out.println("Level Info Value Set...");



            // Work is done on a copy so LevelInfo.levels keeps its old contents unless the
            // consecutive check below passes.
            ArrayList clonedList = new ArrayList();

            clonedList.addAll(LevelInfo.levels);
            DictionaryKeyValue levelListTemp = new DictionaryKeyValue();;
            LevelInfo.fillLevelMap(levelListTemp);

            // Indexes covered by a range but absent from the level map get a level built from
            // default JSON, appended after the existing ones; indexes with no default JSON are
            // left out.
            for (int i = minLevelId; i <= maxLevelId; i++) {
                Level level = (Level) levelListTemp.get(i);
                if(level != null)
                    continue;
                JsonValue json = LevelInfo.createDefaultLevelJson(i);
                if (json != null) {
                    clonedList.add(Level.create(i, json));
                }
            }



            // List positions stand in for level indexes here, so each legacy level's APK zip is
            // dropped only if order matches index.
            try {
                for (int i = 0; i < clonedList.size(); i++) {
                    if (JSONLevelInfoReader.legacyLevelIndexes.containsKey(i)){
                        JSONLevelInfoReader.bundleZipFiles.remove(AssetsBundleManager.resolveBundleName(LevelInfo.findLevel(i).getMapPath()) + ".zip");
                    }
                }
            } catch (Exception e) {
                // stops removing legacy zips on the first failure
            }

            // Counts only boss levels that have a remote entry; the count picks the next item of
            // reusedBossLevelSequence.
            int bundleBossCount = 0;
            for (int i = 0; i < clonedList.size(); i++) {
                Level level = (Level)clonedList.get(i);
                if (level.isBossLevel) {
                    JsonValue jsonValue = (JsonValue) levelBundles.get(i);
                    if (jsonValue!=null){

                        boolean shouldExcludeBossLevels = jsonValue.has("excludeBossLevels") && jsonValue.getBoolean("excludeBossLevels");
                        JsonValue bossLevelSequence = null;

                        if (jsonValue.has("reusedBossLevelSequence")) {
                            bossLevelSequence = jsonValue.get("reusedBossLevelSequence");
                        }

                        if (shouldExcludeBossLevels){//using previous boss maps for curr bundle
                            String bundleName = jsonValue.getString("bundleName");
                            levelBundles.remove(i);

                            if (bossLevelSequence != null){
                                // The sequence holds 1-based levels and wraps: with [5, 10, 15],
                                // count 3 takes item 0, level 5, index 4.
                                int randomBossLevelSubstituteForBundleLevel = bossLevelSequence.getInt(bundleBossCount % bossLevelSequence.size) -1;//0-indexed

                                bossBundleNames.put(i, bundleName);

                                if (!usedBossLevels.contains(randomBossLevelSubstituteForBundleLevel)){
                                    usedBossLevels.add(randomBossLevelSubstituteForBundleLevel);
                                }

                                // The substitute lends area and mission only; the map still comes
                                // from this level's own folder in the bundle's bossMaps.
                                Level bossLevel = LevelInfo.findLevel(randomBossLevelSubstituteForBundleLevel);
                                if (bossLevel != null) {
                                    String bundleNameNew = jsonValue.getString("bundleName");
                                    level.setArea(bossLevel.getArea());
                                    level.setMission(bossLevel.getMission());
                                    level.setMapPath((bundleNameNew + "/bossMaps/" + bossMapFolders.get(i) +
                                            "/" + bossMapFolders.get(i)) + ".map");
                                }
                            }
                        }
                        else{
                            // Without exclusion, useBossFromBundle keeps the level's area and
                            // mission but points its map into the bundle's bossMaps folder.
                            if (jsonValue.has("useBossFromBundle") && jsonValue.getBoolean("useBossFromBundle")){

                                // With the entry gone, the prefetch takes this level's bundle from
                                // its map path (bundle/bossMaps/folder) when its mission is above
                                // 1 and it has no APK entry, and keeps it out of the
                                // unlisted-bundle string.
                                levelBundles.remove(i);

                                String bundleName = jsonValue.getString("bundleName");

                                // The dialog shows only when view 500 is on this very level and
                                // its folder is missing; the path is set either way.
                                if (!bossMapFolders.containsKey(i)&&GameManager.currentView.id==500 && LevelInfo.getCurrentLevel().getIndex()==i) {
                                    PlatformService.showOkDialog("No map for "+(i+1)+"level Missing", "Add folderMapping  in manifest.json");
                                }

                                level.setMapPath((bundleName + "/bossMaps/" + bossMapFolders.get(i) + "/" +
                                        bossMapFolders.get(i)) + ".map");
                            }
                        }

                        bundleBossCount++;
                    }
                }
            }
            int prev = -1;
            for (int i = 0; i < clonedList.size(); i++) {
                // stop when the level indexes are not consecutive
                if (prev != -1 && ((Level) clonedList.get(i)).getIndex() - prev != 1) {
                    // Returning here keeps the old LevelInfo.levels and stored prefetch task,
                    // while the static maps keep the changes made above; indexes 0, 1, 3 stop at
                    // 3.
                    return;
                }
                prev = ((Level) clonedList.get(i)).getIndex();
            }

            final String[] last_downloaded_bundle = new String[]{null};
            final ArrayList files = new ArrayList();

            // Read before LevelInfo.levels is replaced, so this is the old list's last level.
            int lastLevel = LevelInfo.getLastLevel();
            System.out.println("<<LAST LEVEL>> " + lastLevel);
            // With nothing stored yet, the old list's last level stands in for the cached maximum.
            int cachedMaxLevel = Integer.parseInt(Storage.getValue("cached_max_level_id", "" + lastLevel));
            System.out.println("<<LAST LEVEL>> CACHED " + cachedMaxLevel);
            System.out.println("<<LAST LEVEL>> MAX " + maxLevelId);
            LevelInfo.levels = clonedList;
            System.out.println("<<LAST LEVEL>> LAST UNLOCKED " + LevelInfo.getLastUnlockedLevel());
            // When new ranges reach past the cached end and the last unlocked level is just after
            // it, that level is unlocked: cached 49, max 59 and last unlocked 50 unlock level 50.
            if (maxLevelId > cachedMaxLevel) {
                int lastUnlocked = LevelInfo.getLastUnlockedLevel();
                int nextLevel = cachedMaxLevel + 1;
                if (lastUnlocked == nextLevel) {
                    LevelInfo.unlockLevel(nextLevel);
                }
            }
            // Saving the new list's last level keeps the same ranges from triggering this again on
            // the next load.
            int savedMaxLevel = LevelInfo.getLastLevel();
            Storage.saveValue("cached_max_level_id", "" + savedMaxLevel);
            System.out.println("<<LAST LEVEL>> SAVED " + savedMaxLevel);


            // Builds an ordered bundle list from the current LevelInfo.levels, registers non-boss
            // names with AssetsBundleManager, then walks the list by zip. files and
            // last_downloaded_bundle live outside the task, so running the stored task again
            // appends to the same list and remembers the last bundle.
            Runnable runnable = new Runnable() {

                // Linear exact-match search; a null array counts as no match.
                public final boolean containsName(String[] array, String str){
                    if (array == null) return false;
                    for (int i = 0; i < array.length; i++) {
                        if (array[i].equals(str)) return true;
                    }
                    return false;
                }

                @Override
                public void run() {
                    ArrayList levelBundleNames = new ArrayList();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < LevelInfo.levels.size(); i++) {

                        Level level = (Level)LevelInfo.levels.get(i);

                        if (levelBundles.containsKey(level.getIndex())) {

                            String bundleName = ((JsonValue)levelBundles.get(level.getIndex())).getString("bundleName");

                            if (!bundleName.contains("bossMaps")) {
                                sb.append(bundleName);
                                sb.append(",");
                            }

                            levelBundleNames.add(bundleName);
                            // Only changes of bundle are recorded, so levels in bundles A, A, B, A
                            // add A, B, A.
                            if (!bundleName.equals(last_downloaded_bundle[0])) {
                                files.add(bundleName);
                                last_downloaded_bundle[0] = bundleName;
                            }

                        } else if (!getApkLevelBundles().containsKey(level.getIndex()) && Integer.parseInt(level.getMission()) > 1) {
                            //apk bundles wont be downloaded again
                            String path = level.getMapPath();
                            // The bundle is the map path's directory, so a/b/c.map gives a/b; a
                            // path without a slash makes substring throw and ends the task.
                            String bundleName = path.substring(0, path.lastIndexOf("/"));
                            if (!bundleName.contains("bossMaps")) {
                                sb.append(bundleName);
                                sb.append(",");
                            }
                            if (!bundleName.equals(last_downloaded_bundle[0])) {
                                files.add(bundleName);
                                last_downloaded_bundle[0] = bundleName;
                            }
                        }
                    }


                    // Names arrive as one comma-separated string with a trailing comma, such as
                    // "a,b,".
                    AssetsBundleManager.addUnlistedBundles(sb.toString());
                    // Rebuilt after the unlisted bundles are added and before any dependency is
                    // read below.
                    AssetsBundleManager.rebuildDependencyMap();
                    int CHAINED_LEVELS = 1;
                    try {
                        CHAINED_LEVELS = Integer.parseInt(Game.getRemoteString("CHAINING_LEVELS"));
                    }catch (Exception e){
                        //Value set to default 1
                    }
                    // This local map of bundle name to zip name hides the static bundleZipFiles,
                    // which is reached below through getBundleZipFiles(); it saves resolving a
                    // name twice.
                    DictionaryKeyValue bundleZipFiles = new DictionaryKeyValue();

                    for (int i = 0; i < files.size(); i++) {

                        String currentBundleZip = (String) bundleZipFiles.getOrDefault((String) files.get(i), null);

                        if (currentBundleZip == null) {
                            currentBundleZip = AssetsBundleManager.resolveBundleName((String) files.get(i)) + ".zip";
                            bundleZipFiles.put((String) files.get(i), currentBundleZip);
                        }

                        String[] dependencies = AssetsBundleManager.getBundleDependencies(currentBundleZip);

                        ArrayList bundlesZipsToCheck = new ArrayList();


                        // Looks ahead CHAINED_LEVELS entries from i, including i itself, keeping
                        // zips other than the current one: with the default 1 nothing is kept;
                        // with 3 and files A, B, C, D, entry A checks B and C.
                        for (int j = 0; j < CHAINED_LEVELS; j++) {
                            if (i + j < files.size()) {

                                String currentInnerBundle = (String) files.get(i + j);
                                String currentInnerZip = (String) bundleZipFiles.getOrDefault(currentInnerBundle, null);
                                if (currentInnerZip == null) {
                                    currentInnerZip = AssetsBundleManager.resolveBundleName(currentInnerBundle) + ".zip";
                                    bundleZipFiles.put(currentInnerBundle, currentInnerZip);
                                }

                                if (!currentInnerZip.equals(currentBundleZip)) {
                                    bundlesZipsToCheck.add(currentInnerZip);
                                }
                            } else {
                                break;
                            }
                        }

                        ArrayList downloadFiles = new ArrayList();

                        for (int j = 0; j < bundlesZipsToCheck.size(); j++) {
                            if ((dependencies == null || !containsName(dependencies, (String) bundlesZipsToCheck.get(j))) && !downloadFiles.contains((String) bundlesZipsToCheck.get(j))) {
                                downloadFiles.add((String) bundlesZipsToCheck.get(j));
                            }
                        }

                        if (dependencies != null) {
                            for (int j = 0; j < dependencies.length && downloadFiles.size() <= CHAINED_LEVELS; j++) {
                                if (!JSONLevelInfoReader.getBundleZipFiles().containsKey(dependencies[j])) {
                                    downloadFiles.add(dependencies[j]);
                                }
                            }
                        }
                    }

                }
            };
            // Stored before the run decision so it stays available even when not run here.
            prefetchTask = runnable;


            // After a prefetch, skipLastCache records whether this load was remote and the remote
            // JSON is dropped, so unless new remote JSON is set, the next call reuses bundleJson
            // without the cache and skips the prefetch.
            if (!skipPrefetch && !useTestBundle && !skipLastCache) {
                runnable.run();
                skipLastCache = loadedFromRemote;
                Game.levelBundlesJson = null;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The bundle descriptor of the level at the given index (generated, remote or APK-shipped), or
     * null when the level has none yet.
     */
    public static JsonValue getLevelInfo(int index) {
        if (generatedBundles != null && generatedBundles.containsKey(index)) {
            return (JsonValue) generatedBundles.get(index);
        }
        if (levelBundles != null && levelBundles.containsKey(index)) {
            return (JsonValue) levelBundles.get(index);
        }
        if (apkLevelBundles != null && apkLevelBundles.containsKey(index)) {
            return (JsonValue) apkLevelBundles.get(index);
        }
        return null;
    }

    /**
     * After a JSON level is cleared: marks it completed and unlocks the one after it, so the
     * caller can then select the highest unlocked level.
     */
    public static void selectNextLevel() {
        Level current = LevelInfo.getCurrentLevel();
        if (current == null) {
            return;
        }
        current.setCompleted(true);
        // The bound check keeps the last level in the list from unlocking past the end.
        if (current.getIndex() + 1 < LevelInfo.levels.size()) {
            LevelInfo.unlockNextLevel();
        }
    }

    /**
     * Also restores the sentinels so the next load recomputes the index bounds; LevelInfo.levels
     * and the stored cached maximum are untouched.
     */
    public static void resetStatic() {
        initialize();
        useTestBundle = false;
        bundleJson = null;
        minLevelId = Integer.MAX_VALUE;
        maxLevelId = Integer.MIN_VALUE;
        prefetchTask = null;
    }
}
