/*
 * Holds the campaign's level list and progress as static state that the whole game shares.
 * loadLevels builds Level objects from jsonFiles/levelInfo.json, reads the saved unlock count to
 * set each level's unlocked flag, and then adds difficulty multipliers and saved-data arrays keyed
 * by 1-based level ranges such as "3-7". Progress lives in Storage: lastLevelUnlocked_NEW holds
 * how many levels are open, so an index at or above that count is locked, and per-level keys hold
 * stars and ranks. currentLevel, set through selectLevel, setCurrentLevel or prepareLoad, drives
 * map paths, bundle names, star saving and next-level lookups, so those calls need it set first.
 * Game modes are created on first request and cached by id.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelInfo {
    public static ArrayList levels;
    public static boolean selectionDisabled;
    public static NumberPool numberPool;
    public static int unlockedCount;
    public static int gameMode;
    public static int currentMission;
    public static Level currentLevel;
    public static boolean initialized;
    public static int lastUnlockedLevel;
    public static StringBuffer logBuffer;
    public static DictionaryKeyValue starsByLevel = new DictionaryKeyValue();
    public static String bundleName;
    /** The mode the player is in (1001 is the campaign), or null before a mode is chosen. */
    public static com.taltavik.GameMode currentGameMode;
    /** Modes created so far by getGameMode, keyed by id; a mode's index is its creation order. */
    public static DictionaryKeyValue gameModes = new DictionaryKeyValue();
    /** The level picked on a level-select screen, or null (survival starts with none). */
    public static Level selectedLevel;
    /** How the next load proceeds: 1 moves on to the next level, 0 reloads the current one. */
    public static int loadMode;

    /**
     * Fills starsByLevel with each level's saved best stars, keyed by 1-based level number; a
     * level that was never saved reads as 0. For example, totalLevelCount 3 fills keys 1, 2 and 3
     * from LevelStarInfo_Level1 to LevelStarInfo_Level3.
     */
    public static void loadStarInfo(int totalLevelCount) {
        for (int c = 0; c < totalLevelCount; c++) {
            starsByLevel.put((c + 1), Integer.parseInt(Storage.getValue("LevelStarInfo_Level" + (c + 1), "0")));
        }
    }

    /**
     * Each key of multipliersJSON is a 1-based level range such as "4-8" or a single number such
     * as "4". The four multipliers under that key are copied onto every level in the range, which
     * is looked up in levelMap by 0-based index (number minus one).
     */
    public static void applyDifficultyMultipliers(JSONObject multipliersJSON, DictionaryKeyValue levelMap) {
        if (multipliersJSON == null)
            return;

        try {
            Iterator<String> keys = multipliersJSON.keys();
            while (keys.hasNext()) {
                String range = keys.next();
                String arrayVal[] = range.split("-");
                int startIndex = Integer.parseInt(arrayVal[0]);
                // A key without a dash covers one level, so "5" gives start and end 5.
                int endIndex = arrayVal.length >= 2 ? Integer.parseInt(arrayVal[1]) : startIndex;

                float playerHPMultiplier = (float) multipliersJSON.getJSONObject(range).getDouble("playerHPMultiplier");
                float enemyHPMultiplier = (float) multipliersJSON.getJSONObject(range).getDouble("enemyHPMultiplier");
                float enemyDamageMultiplier = (float) multipliersJSON.getJSONObject(range).getDouble("enemyDamageMultiplier");
                float enemyBulletDamageMultiplier = (float) multipliersJSON.getJSONObject(range).getDouble("enemyBulletDamageMultiplier");

                // The loop stops at the last level number, so a range that runs past the list is
                // cut short: with 10 levels, "8-20" touches levels 8, 9 and 10 (indexes 7 to 9).
                for (int c = startIndex; c <= endIndex && c < LevelInfo.levels.size() + 1; c++) {

                    // A failure on one level is printed, and the loop goes on to the next level.
                    try {
                        Level level = (Level) levelMap.get(c - 1);
                        if (level != null) {
                            level.playerHPMultiplier = playerHPMultiplier;
                            level.enemyHPMultiplier = enemyHPMultiplier;
                            level.enemyDamageMultiplier = enemyDamageMultiplier;
                            level.enemyBulletDamageMultiplier = enemyBulletDamageMultiplier;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            System.out.println("save me values info set...");
        } catch (Exception e) {
            // A bad key or a missing multiplier leaves through here as the original exception, not
            // wrapped, and ends the whole pass.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Keys are 1-based level ranges as in the multipliers, but the end may be "max". Each key's
     * int value becomes goldReward for every level in its range.
     */
    public static void applyGoldRewards(JSONObject goldRewardsJSON) {
        if (goldRewardsJSON == null)
            return;
        try {
            Iterator<String> keys = goldRewardsJSON.keys();
            while (keys.hasNext()) {
                String range = keys.next();
                String arrayVal[] = range.split("-");
                int startIndex = Integer.parseInt(arrayVal[0]);
                int endIndex;
                if (arrayVal.length >= 2) {
                    // "max" stands for the level count, so "10-max" with 12 levels covers numbers
                    // 10 to 12.
                    if(arrayVal[1].equals("max")) {
                        endIndex = levels.size();
                    } else {
                        endIndex = Integer.parseInt(arrayVal[1]);
                    }
                } else {
                    endIndex = startIndex;
                }

                // This bound tests endIndex rather than c, so a range whose end is past the level
                // count assigns nothing at all instead of being clipped. With 12 levels, "5-20"
                // changes no level.
                for (int c = startIndex; c <= endIndex && endIndex < LevelInfo.levels.size() + 1; c++) {
                    try {
                        // When the value under the key can't be read as an int, the level gets
                        // 999.
                        getLevelByIndex(c - 1).goldReward = goldRewardsJSON.getInt(range);
                    } catch (Exception e) {
                        // Default value
                        getLevelByIndex(c - 1).goldReward = 999;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // An error outside the per-level try is printed here, and the keys not yet visited are
            // skipped.
            e.printStackTrace();
        }
        System.out.println("save me values info set...");
    }

    /**
     * Uses the same range keys as the multipliers; every level in a range gets a reference to the
     * same JSONArray.
     */
    public static void applySavedData(JSONObject savedLevelData, DictionaryKeyValue levelMap) {
        if (savedLevelData == null)
            return;

        try {
            Iterator<String> keys = savedLevelData.keys();
            while (keys.hasNext()) {
                String range = keys.next();
                String arrayVal[] = range.split("-");
                int startIndex = Integer.parseInt(arrayVal[0]);
                int endIndex = arrayVal.length >= 2 ? Integer.parseInt(arrayVal[1]) : startIndex;
                JSONArray savedData = savedLevelData.getJSONArray(range);

                for (int c = startIndex; c <= endIndex && c < LevelInfo.levels.size() + 1; c++) {
                    try {
                        Level level = (Level) levelMap.get(c - 1);
                        if (level != null) {

                            level.savedData = savedData;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            System.out.println("save me values info set...");
        } catch (Exception e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Needs a current level. Scoring: 3 stars for no damage taken or HP of 70 percent or more, 2
     * stars for 40 up to 70, and 1 star below 40; for example, 55 gives 2. Levels with a generated
     * bundle get no stars.
     */
    public static void saveStarRating(float hpPercentage, boolean hasCompletedWithoutTakingDamage) {

        if (JSONLevelInfoReader.hasGeneratedBundle((getCurrentLevel().getIndex()))) {
            return;
        }

        if (hasCompletedWithoutTakingDamage) {
            starsByLevel.put(currentLevel.getIndex() + 1, 3);
        } else if (hpPercentage < 40) {
            starsByLevel.put(currentLevel.getIndex() + 1, 1);
        } else if (hpPercentage < 70) {
            starsByLevel.put(currentLevel.getIndex() + 1, 2);
        } else {
            starsByLevel.put(currentLevel.getIndex() + 1, 3);
        }

        // The latest result is always written to LevelStarInfo_LevelCurrentN; the best result goes
        // to LevelStarInfo_LevelN, where N is the level number.
        Storage.saveValue("LevelStarInfo_LevelCurrent" + (currentLevel.getIndex() + 1), "" + starsByLevel.get(currentLevel.getIndex() + 1));
        // Keeps the best score: when the stored stars are higher than the new ones, it returns
        // before overwriting, so a stored 3 stays over a new 2. An equal score is written again.
        if (Storage.getValue("LevelStarInfo_Level" + (currentLevel.getIndex() + 1), "0") != null && Integer.parseInt(Storage.getValue("LevelStarInfo_Level" + (currentLevel.getIndex() + 1), "0")) > ((Integer) starsByLevel.get(currentLevel.getIndex() + 1)))
            return;
        Storage.saveValue("LevelStarInfo_Level" + (currentLevel.getIndex() + 1), "" + starsByLevel.get(currentLevel.getIndex() + 1));
    }

    /**
     * Order matters here. Levels are built first and their unlock state is then set from the saved
     * count. Level.create already set unlocked, but before loadLastUnlocked ran. The index map and
     * the gold reset come before the multipliers and saved data, which find levels through that
     * map.
     */
    public static void loadLevels() {
        levels = new ArrayList();

        JsonValue map = (new JsonReader()).parse(Gdx.files.internal("jsonFiles/levelInfo.json"));

        // Levels are the children of the first top-level entry in the file, and each child's
        // position becomes its level's index.
        for (int i = 0; i < map.get(0).size; i++) {
            Level level = Level.create(i, map.get(0).get(i));
            levels.add(level);
        }

        loadLastUnlocked();
        for (int i = 0; i < levels.size(); i++) {
            ((Level) levels.get(i)).setUnlocked(!isLevelLocked(((Level) levels.get(i)).getIndex()));
        }

        //Apply multipliers:
        DictionaryKeyValue levelMap = new DictionaryKeyValue();
        fillLevelMap(levelMap);

        LevelGoldValue.initialize();
        applyDifficultyMultipliers(Game.multipliersJson, levelMap);
        applySavedData(Game.saveMeJson, levelMap);
    }

    public static void unlockFirstLevel() {
        // Unlocks the level whose index is 1, the second in the list, so at least two levels must
        // be loaded.
        getLevelByIndex(1).setUnlocked(true);
    }

    /**
     * Needs a current level that is not the last. Progress is saved only when the next level was
     * still locked, so replaying an old level never lowers it. For example, with the current index
     * 3 and a count of 4, index 4 is locked, and saving stores 5.
     */
    public static void unlockNextLevel() {
        Level nextLevel = ((Level) levels.get(currentLevel.getIndex() + 1));

        if (isLevelLocked(nextLevel.getIndex()))
            saveLastUnlocked(nextLevel.getIndex());

        ((Level) levels.get(currentLevel.getIndex() + 1)).setUnlocked(true);
        nextLevel.setUnlocked(true);
    }

    /**
     * Clears the core level state; resetStatic calls this and also clears modes, stars, the bundle
     * name and the prologue.
     */
    public static void reset() {
        levels = new ArrayList();
        selectionDisabled = false;
        numberPool = null;
        unlockedCount = 0;
        currentMission = 0;
        currentLevel = null;
        initialized = false;
        lastUnlockedLevel = 0;
        gameMode = 0;
        logBuffer = null;
    }

    /**
     * Builds an entry shaped like one in levelInfo.json. For i = 4 it gives name "Mission 5",
     * displayName "1-5", Mission "5", area "1", and isBossLevel "true", since every fifth level
     * number is marked as a boss level.
     */
    public static JsonValue createDefaultLevelJson(int i) {
        try {
            JsonValue value = new JsonValue(JsonValue.ValueType.object);
            value.addChild("name", new JsonValue("Mission " + (i + 1)));
            value.addChild("displayName", new JsonValue("1-" + (i + 1)));
            value.addChild("Mission", new JsonValue("" + (i + 1)));
            value.addChild("area", new JsonValue("1"));
            value.addChild("isBossLevel", new JsonValue("" + ((i + 1) % 5 == 0)));
            return value;
        } catch (Exception e) {

        }
        return null;
    }

    public static void noOpInit() {
    }

    /**
     * Maps each level's index to its Level and returns the same map it was given.
     */
    public static DictionaryKeyValue fillLevelMap(DictionaryKeyValue levelMap) {
        for (int c = 0; c < LevelInfo.levels.size(); c++) {
            levelMap.put(((Level) LevelInfo.levels.get(c)).getIndex(), ((Level) LevelInfo.levels.get(c)));
        }
        return levelMap;
    }

    public static Level getCurrentLevel() {
        return currentLevel;
    }

    public static String getBundleName() {
        return bundleName != null ? bundleName : "NA";
    }

    public static int getLastLevelIndex() {
        // Index of the final list entry; the list must not be empty.
        return ((Level) levels.get(levels.length() - 1)).getIndex();
    }

    public static int getMaxUnlockableLevel() {
        // Caps the saved unlock count at the number of levels, so with 10 levels and a saved 12 it
        // returns 10.
        return Math.min(((Level) levels.get(levels.length() - 1)).getIndex() + 1, lastUnlockedLevel);
    }

    /**
     * Linear search by index that returns null when no level has it; findLevel below does the
     * same.
     */
    public static Level getLevelByIndex(int index) {
        for (int i = 0; i < levels.size(); i++) {
            Level level = ((Level) levels.get(i));
            if (index == level.getIndex()) {
                return level;
            }
        }
        return null;
    }

    public static Level findLevel(int index) {
        for (int i = 0; i < levels.size(); i++) {
            if (index == ((Level) levels.get(i)).getIndex()) {
                return ((Level) levels.get(i));
            }
        }
        return null;
    }

    public static String buildMapBasePath(Level level) {
        // For world "1", area "2" and mission "3" this gives "maps/episode1/area02/mission3";
        // "area0" is always prefixed, so area "12" gives "area012".
        return "maps" + "/episode" + level.getWorld() + "/area0" + level.getArea() + "/mission" + level.getMission();
    }

    public static String buildMapPath(Level level) {
        // The branch is chosen by the current level, not by the level passed in. A boss bundle
        // turns the "maps" prefix into "<bundle>/bossMaps", and a boss-map folder entry reuses the
        // current level's own path. When neither applies, the prologue gets a fixed path and other
        // levels get base path plus "/missionN.map".
        if (getCurrentLevel() != null && JSONLevelInfoReader.getBossBundleName((getCurrentLevel().getIndex())) != null) {
            String bossFileName = "mission" + level.getMission() + ".map";
            String path = buildMapBasePath(level) + "/" + bossFileName;
            return path.replace("maps", JSONLevelInfoReader.getBundleName((getCurrentLevel().getIndex())) + "/bossMaps");
        } else if (getCurrentLevel() != null && JSONLevelInfoReader.bossMapFolders.containsKey(getCurrentLevel().getIndex())) {
            return getCurrentLevel().getMapPath();
        } else if (level.getName().equalsIgnoreCase("prologue")) {
            return "maps/episode1/prologue/prologue.map";
        } else {
            return buildMapBasePath(level) + "/mission" + level.getMission() + ".map";
        }
    }

    /**
     * Keys are the 1-based numbers written by loadStarInfo and saveStarRating; a missing key
     * unboxes null and throws.
     */
    public static int getStars(int levelIndex) {
        return ((Integer) starsByLevel.get(levelIndex));
    }

    public static Level getNextLevel() {
        if (selectionDisabled)
            return null;

        // If currentLevel is not in the list, indexOf gives -1, and the first level is returned.
        int index = levels.indexOf(currentLevel);

        if (index == levels.size() - 1) {
            return null;
        } else {
            return (Level) levels.get(index + 1);
        }
    }

    public static void loadBundleName() {
        try {
            // Any failure, such as no current level or no bundle entry for it, falls back to "NA".
            bundleName = ((JsonValue) JSONLevelInfoReader.levelBundles.get(LevelInfo.getCurrentLevel().getIndex())).getString("bundleName");
        } catch (Exception e) {
            bundleName = "NA";
            e.printStackTrace();
        }
    }

    public static void initializeEpisode(int episodeId) {

        setCurrentMission(episodeId);

        // Only episode 1 loads levels; other ids only record the mission, yet every id marks the
        // state as initialized and enables selection.
        switch (episodeId) {
            case 1:
                loadLevels();
                break;
            default:
                noOpInit();
                break;
        }

        initialized = true;
        selectionDisabled = false;
    }

    public static boolean isBonusMode() {
        return gameMode == 22;
    }

    public static boolean isBossStage(int stageNum) {
        // Needs a current level. Every fifth stage number is a boss stage unless the current level
        // has a generated bundle.
        if (JSONLevelInfoReader.hasGeneratedBundle(getCurrentLevel().getIndex())) {
            return false;
        }
        return stageNum % 5 == 0;
    }

    public static boolean isBossMode() {
        return gameMode == 33;
    }

    public static boolean isLevelLocked(int levelId) {
        // lastUnlockedLevel counts the open levels, so an index below it is open: with 3, indexes
        // 0 to 2 are open and 3 is locked.
        return (levelId >= lastUnlockedLevel);
    }

    public static boolean isSpecialMode() {
        return gameMode == 11;
    }

    public static void setCurrentMission(int mission) {
        currentMission = mission;
    }

    public static void setCurrentLevel(Level levelId) {
        currentLevel = levelId;
    }

    public static void loadLastUnlocked() {
        // A fresh install reads the default "1", which opens only index 0; writing it back puts
        // the default into storage so later reads return the same value.
        lastUnlockedLevel = Integer.parseInt(Storage.getValue("lastLevelUnlocked_NEW", "1"));
        Storage.saveValue("lastLevelUnlocked_NEW", "" + lastUnlockedLevel);
    }

    public static void saveLastUnlocked(int levelId) {
        // Stores the count one past the given index, so index 4 stores 5 and opens indexes 0 to 4.
        lastUnlockedLevel = levelId + 1;
        Storage.saveValue("lastLevelUnlocked_NEW", "" + lastUnlockedLevel);

    }

    public static void selectLevel(int levelId) {
        if (selectionDisabled)
            return;

        for (int i = 0; i < levels.size(); i++) {
            Level level = ((Level) levels.get(i));
            if (levelId == level.getIndex()) {
                setCurrentLevel(level);
                return;
            }
        }

        // When no level matches, the current level stays unchanged and an error is shown.
        GameError.showError("Level not found in list: " + levelId);
    }

    public static void assignCurrentLevel(Level levelId) {
        currentLevel = levelId;
    }

    // Rethrows the given exception unchanged, without wrapping it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased, so this cast is unchecked and can't fail, which lets a checked exception
        // leave a method that declares none; the RuntimeException return type only lets callers
        // write throw rethrowUnchecked(e).
        throw (T) thrown;
    }

    /** Guns a level recommends for each weapon slot. */
    public static class Loadout {
        public String primaryGun;
        public String secondPrimaryGun;
        public String pistolGun;
        public String meleeGun;

        public Loadout(String primaryGun, String secondPrimaryGun, String pistolGun, String meleeGun) {
            this.primaryGun = primaryGun;
            this.secondPrimaryGun = secondPrimaryGun;
            this.pistolGun = pistolGun;
            this.meleeGun = meleeGun;
        }
    }

    /** Resets every level's gold reward to the default before the remote gold table applies. */
    public static class LevelGoldValue {
        public static void initialize() {
            for (int i = 0; i < levels.size(); i++) {
                ((Level) levels.get(i)).goldReward = 1;
            }
        }
    }

    /** Loads the campaign levels once. */
    public static void initialize() {
        // initializeEpisode sets initialized, so repeat calls skip loading until reset clears the
        // flag.
        if (!initialized) {
            initializeEpisode(1);
        }
    }

    public static void resetStatic() {
        reset();
        currentGameMode = null;
        gameModes = new DictionaryKeyValue();
        selectedLevel = null;
        loadMode = 0;
        starsByLevel = new DictionaryKeyValue();
        bundleName = null;
        Level.prologue = null;
    }

    /** Re-reads each level's unlock state from the saved progress. */
    public static void refresh() {
        // Runs the same unlock pass as loadLevels, but without reading levelInfo.json again.
        loadLastUnlocked();
        for (int i = 0; i < levels.size(); i++) {
            ((Level) levels.get(i)).setUnlocked(!isLevelLocked(((Level) levels.get(i)).getIndex()));
        }
    }

    public static int getLevelCount() {
        return levels.size();
    }

    public static int getFirstLevelId() {
        return levels.size() == 0 ? 0 : ((Level) levels.get(0)).getIndex();
    }

    /** Number of levels unlocked so far (the saved count, e.g. 1 when only the first is open). */
    public static int getLastUnlockedLevel() {
        return lastUnlockedLevel;
    }

    /** Number of the last level in the list (1-based). */
    public static int getLastLevel() {
        return levels.size() == 0 ? 0 : getLastLevelIndex() + 1;
    }

    /** Unlocks every level up to the given 1-based level number and saves the progress. */
    public static void unlockLevel(int levelNumber) {
        // Only raises saved progress: number 5 with a count of 3 saves 5, while number 2 leaves it
        // unchanged.
        if (levelNumber > lastUnlockedLevel) {
            saveLastUnlocked(levelNumber - 1);
        }
        Level level = getLevelByIndex(levelNumber - 1);
        if (level != null) {
            level.setUnlocked(true);
        }
    }

    /** Index of the level with the given area and mission, or -1 when no level matches. */
    public static int getLevelId(int area, int mission) {
        for (int i = 0; i < levels.size(); i++) {
            Level level = (Level) levels.get(i);
            // Area and mission are stored as text, so area 2 matches "2" but not "02".
            if (("" + area).equals(level.getArea()) && ("" + mission).equals(level.getMission())) {
                return level.getIndex();
            }
        }
        return -1;
    }

    /** Makes the level with the given area and mission current (debug level select). */
    public static void setAreaAndMission(String area, String mission) {
        for (int i = 0; i < levels.size(); i++) {
            Level level = (Level) levels.get(i);
            if (area.equals(level.getArea()) && mission.equals(level.getMission())) {
                setCurrentLevel(level);
                return;
            }
        }
        GameError.showError("Level not found for area " + area + " mission " + mission);
    }

    /** Area of the level at the given index, or "1" when there is no such level. */
    public static String getAreaId(int levelIndex) {
        Level level = getLevelByIndex(levelIndex);
        return level == null ? "1" : level.getArea();
    }

    public static int getBestRank(Level level) {
        // Ranks are keyed by 0-based index, unlike stars, and read as 0 when nothing has been
        // saved.
        return Integer.parseInt(Storage.getValue("LevelBestRank_" + level.getIndex(), "0"));
    }

    public static void setBestRank(Level level, int rank) {
        Storage.saveValue("LevelBestRank_" + level.getIndex(), "" + rank);
    }

    /** A short digest of the saved progress, sent with analytics to spot edited saves. */
    public static String getChecksum() {
        // Joins the in-memory count, the stored count and the number of star entries, such as
        // "4:4:10", and returns its string hash in hex.
        String state = lastUnlockedLevel + ":" + Storage.getValue("lastLevelUnlocked_NEW", "1") + ":" + starsByLevel.size();
        return Integer.toHexString(state.hashCode());
    }

    /** The current level's recommended guns, or null when it has none. */
    public static Loadout getLoadout() {
        return currentLevel == null ? null : currentLevel.loadout;
    }

    /** True once gameplay has begun (the level timer runs from the end of loading to the clear). */
    public static boolean isLevelStarted() {
        return ScoreManager.timerRunning;
    }

    public static void setLoadMode(int mode) {
        loadMode = mode;
    }

    /** Before the loading view: with load mode 1 the next level becomes current. */
    public static void prepareLoad() {
        // The mode is used once: it resets to 0 after every call, so a second call keeps the
        // current level. When there is no next level, the current one also remains.
        if (loadMode == 1) {
            Level next = getNextLevel();
            if (next != null) {
                setCurrentLevel(next);
            }
        }
        loadMode = 0;
    }

    /** The mode with the given id, created on first use; ids 1005 to 1007 are the side missions. */
    public static com.taltavik.GameMode getGameMode(int id) {
        com.taltavik.GameMode mode = (com.taltavik.GameMode) gameModes.get(id);
        if (mode == null) {
            // The new mode's index is the map size before insertion, so the first mode created
            // gets 0 and the next gets 1.
            mode = new com.taltavik.GameMode(id, gameModes.size());
            mode.isMissionMode = id >= 1005 && id <= 1007;
            gameModes.put(id, mode);
        }
        return mode;
    }

    /** Key of the mode in jsonFiles/armoriesInDifferentModes.json, e.g. "mode1004". */
    public static String getGameModeName(int id) {
        return "mode" + id;
    }

    public static void setGameMode(int id) {
        currentGameMode = getGameMode(id);
    }

    /** Makes the mode with the given creation index current; unknown indexes leave it unchanged. */
    public static void setSelectedGameMode(int index) {
        Object[] keys = gameModes.keys();
        for (int i = 0; i < keys.length; i++) {
            com.taltavik.GameMode mode = (com.taltavik.GameMode) gameModes.get(keys[i]);
            if (mode.index == index) {
                currentGameMode = mode;
                return;
            }
        }
    }

    /** Reloads the saved weapon slots and ammo (the campaign and area modes keep the player's own armory). */
    public static void restoreArmory() {
        com.taltavik.newgameproject.player.PlayerInventory.load();
    }

    /** Reloads the saved gun slots; the calling mode then applies its own melee, prices and lives. */
    public static void restoreGunSlots() {
        com.taltavik.newgameproject.player.PlayerInventory.load();
    }
}
