/*
 * Adjusts game difficulty from how the player did on the previous level, and keeps all its state
 * in static fields. loadConfig builds two tables from the "dda" JSON: scoring tables in
 * metricsByLevel and multiplier sets in parametersByLevel, both keyed "Mission " plus a level
 * number. initLevel must run at the start of each level. It resets the counters, scores the stored
 * results of the previous level, and through applyDifficulty copies the matching multipliers into
 * fields that gameplay reads via the getters. During play, updateTimer, onPlayerHurt and
 * onPlayerDied feed the counters, and saveDifficultyParams stores them.
 */
package com.taltavik.newgameproject.dda;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class DDA {
    public static boolean enabled;
    public static boolean printDebugs;
    /**
     * initLevel sets this to true, and applyDifficulty overwrites it only when DDA is enabled, so
     * it stays true while DDA is off.
     */
    public static boolean resetOnBossDie = true;
    /**
     * Number of deaths on the current level after which initLevel switches to that level's own
     * stored result; -1 turns the switch off. applyDifficulty sets it.
     */
    public static int applyAfterDieLevel = -1;
    /**
     * Read in initLevel from Storage key "noOfDeaths_" plus the current level's index, defaulting
     * to 0.
     */
    public static int savedDeathCount;

    /**
     * Created and started in initLevel; onPlayerHurt reads and restarts it, so it measures whole
     * seconds since the level start or the last hurt.
     */
    public static Timer timer;
    public static int hurtCount;
    public static int deathCount;
    /**
     * Sum of the hurt intervals in seconds, not the whole level duration: time after the last hurt
     * is never added.
     */
    public static int totalLevelTime;
    /**
     * Both tables are rebuilt on every loadConfig and hold entries only while DDA is enabled, so
     * lookups on a disabled config find nothing.
     */
    public static DictionaryKeyValue metricsByLevel;
    public static DictionaryKeyValue parametersByLevel;
    /**
     * -1 means no score: DDA is off, this is level 1, nothing was stored, or the previous level
     * has no metrics.
     */
    public static int prevLevelScore;

    /**
     * Set only by applyDifficulty. Until then, the two health multipliers hold the Java default 0,
     * while the bullet speed multiplier starts at 1 and initLevel resets the player damage
     * multiplier to 1.
     */
    public static float playerBulletDmgMultiplier;
    public static float enemyBulletSpeedMultiplier = 1;
    public static float bossHealthMultiplier;
    public static float enemyHealthMultiplier;

    /**
     * Frames in which CameraController.isRectLocked() is true do not advance the timer, so that
     * time never enters a hurt interval.
     */
    public static void updateTimer() {
        if(timer != null && !CameraController.isRectLocked())timer.tick();
    }

    /**
     * In every call shown, level holds a difficulty score (prevLevelScore). The method returns the
     * neutral 1 when DDA is off, when the score is -1, or when name has no parameter entry;
     * otherwise it returns the value from the first set whose score range contains level.
     */
    public static float lookupBossHealthMultiplier(String name, int level){
        if(!enabled)return 1;
        if(level == -1)return 1;
        DifficultyParameters parameters = (DifficultyParameters) parametersByLevel.get(name);
        if(parameters != null){
            return parameters.getBossEnemyHealthMultiplier(level);
        }
        return 1;
    }
    /**
     * Same gating and fallback of 1 as lookupBossHealthMultiplier.
     */
    public static float lookupEnemyBulletSpeedMultiplier(String name, int level){
        if(!enabled)return 1;
        if(level == -1)return 1;
        DifficultyParameters parameters = (DifficultyParameters) parametersByLevel.get(name);
        if(parameters != null){
            return parameters.getEnemyBulletSpeedMultiplier(level);
        }
        return 1;
    }
    /**
     * Same gating and fallback of 1 as lookupBossHealthMultiplier.
     */
    public static float lookupEnemyHealthMultiplier(String name, int level){
        if(!enabled)return 1;
        if(level == -1)return 1;
        DifficultyParameters parameters = (DifficultyParameters) parametersByLevel.get(name);
        if(parameters != null){
            return parameters.getEnemyHealthMultiplier(level);
        }
        return 1;
    }

    /**
     * Same gating and fallback of 1 as lookupBossHealthMultiplier.
     */
    public static float lookupPlayerBulletDmgMultiplier(String name, int level){
        if(!enabled)return 1;
        if(level == -1)return 1;
        DifficultyParameters parameters = (DifficultyParameters) parametersByLevel.get(name);
        if(parameters != null){
            return parameters.getPlayerBulletHitDmgMultiplier(level);
        }
        return 1;
    }

    /**
     * The neutral answer here is false, but DifficultyParameters falls back to true. A score
     * outside every configured range therefore gives true, while a missing entry or a score of -1
     * gives false.
     */
    public static boolean lookupResetOnBossDie(String name, int level){
        if(!enabled)return false;
        if(level == -1)return false;
        DifficultyParameters parameters = (DifficultyParameters) parametersByLevel.get(name);
        if(parameters != null){
            return parameters.isResetOnBossDie(level);
        }
        return false;
    }


    /**
     * Failures while building or sending the event are only logged, so a level clear never throws
     * from here. hurtInterval is put as a number; the other values are put as strings.
     */
    public static void logLevelClear(int hurtInterval,int noOfHurt,int noOfDeaths){
        try {
            com.taltavik.platform.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.platform.DictionaryKeyValue();

            dictionaryKeyValue.put("hurtInterval", hurtInterval);
            dictionaryKeyValue.put("noOfHurt", noOfHurt + "");
            dictionaryKeyValue.put("noOfDeaths", noOfDeaths + "");
            dictionaryKeyValue.put("level", LevelInfo.getCurrentLevel().getIndex() + "");

            AnalyticsManager.logEvent("DDA_Level_Clear", dictionaryKeyValue, false);
        }catch (Exception e){
            Debug.logInfo("Error While Creating Analytics Level clear Event");
        }
    }


    /**
     * initLevel calls this last, so prevLevelScore is final. The "playerMeleeAttackDmgMultiplier"
     * key carries playerBulletDmgMultiplier.
     */
    public static void logLevelStart() {
        try {
            com.taltavik.platform.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.platform.DictionaryKeyValue();

            dictionaryKeyValue.put("prevLevelScore", prevLevelScore);
            dictionaryKeyValue.put("playerMaxHP", DDA.lookupPlayerMaxHP(LevelInfo.getCurrentLevel().getName(), prevLevelScore) + "");
            dictionaryKeyValue.put("playerMeleeAttackDmgMultiplier", DDA.playerBulletDmgMultiplier + "");
            dictionaryKeyValue.put("level", LevelInfo.getCurrentLevel().getIndex() + "");

            AnalyticsManager.logEvent("DDA_Level_Start", dictionaryKeyValue, false);
        } catch (Exception e){
            Debug.logInfo("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * The entry is always looked up by the current level's name. A result of -1 tells
     * applyDifficulty to leave the ad interval unchanged.
     */
    public static int lookupAdInterval(int level){
        if(!enabled)return -1;
        if(level == -1)return -1;
        DifficultyParameters parameters = (DifficultyParameters) parametersByLevel.get(LevelInfo.getCurrentLevel().getName());
        if(parameters != null){
            return parameters.getAdInterval(level);
        }
        return -1;
    }

    /**
     * The set is chosen by the field prevLevelScore; level only guards the -1 case. In
     * applyDifficulty both hold the same value, because initLevel assigns the field before it
     * passes it in.
     */
    public static int lookupApplyAfterDieLevel(String name, int level){
        if(!enabled)return 1;
        if(level == -1)return 1;
        DifficultyParameters parameters = (DifficultyParameters) parametersByLevel.get(name);
        if(parameters != null){
            return parameters.getApplyCurrentLevelDDAfterDie(prevLevelScore);
        }
        return 1;
    }

    public static float getBossHealthMultiplier() {
        return bossHealthMultiplier;
    }

    public static float getEnemyBulletSpeedMultiplier() {
        return enemyBulletSpeedMultiplier;
    }

    public static float getEnemyHealthMultiplier() {
        return enemyHealthMultiplier;
    }

    /**
     * Integer division happens before the float conversion: 25 seconds over 2 hurts gives 12, not
     * 12.5. With no hurts, 99999 stands in as a very long interval.
     */
    public static float getAverageHurtInterval(){
        if(hurtCount == 0)return 99999;
        return totalLevelTime/hurtCount;
    }

    public static float getPlayerBulletDmgMultiplier() {
        return playerBulletDmgMultiplier;
    }

    /**
     * -1 means no max HP is configured for this score.
     */
    public static float lookupPlayerMaxHP(String name, int level){
        if(!enabled)return -1;
        if(level == -1)return -1;
        DifficultyParameters parameters = (DifficultyParameters) parametersByLevel.get(name);
        if(parameters != null){
            return parameters.getPlayerMaxHP(level);
        }
        return -1;
    }

    public static int getPrevLevelScore() {
        return prevLevelScore;
    }

    /**
     * level is the display number that saveDifficultyParams used as the key. The level object is
     * fetched at level-1, and its name selects the scoring table that the stored counters are
     * scored against.
     */
    public static int getStoredDifficultyScore(int level){
        String storedDifficulty = Storage.get("difficultyParams_"+level, "---");
        // "---" is the default that marks that nothing was saved for this level.
        if(storedDifficulty.equals("---"))return -1;
        Level prevLevel = LevelInfo.getLevelByIndex(level-1);

        if(prevLevel == null)return -1;

        // The stored format is "avgHurtInterval,hurtCount,deathCount". For example, "12,3,1" gives
        // an interval of 12 seconds, 3 hurts and 1 death.
        String[] tokens = storedDifficulty.split(",");

        int prevLevelHurtInterval = Integer.parseInt(tokens[0]);
        int prevLevelHurtCount = Integer.parseInt(tokens[1]);
        int prevLevelDeathCount = Integer.parseInt(tokens[2]);
        DifficultyMetrics prevLevelMetrics = (DifficultyMetrics) metricsByLevel.get(prevLevel.getName());
        if (prevLevelMetrics != null) {
            int hurtInteravalScore = prevLevelMetrics.getHurtIntervalScore(prevLevelHurtInterval);
            int hurtScore = prevLevelMetrics.getHurtScore(prevLevelHurtCount);
            int deathScore = prevLevelMetrics.getDeathScore(prevLevelDeathCount);

            // Each part is the truncated configured score, or -1 when no range matched, so the sum
            // can be negative or can equal the -1 that otherwise means no score.
            return (hurtInteravalScore + hurtScore + deathScore);
        }
        else return -1;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isPrintDebugs() {
        return printDebugs;
    }

    /**
     * Remote config takes priority over the bundled file. Any call rebuilds both tables from
     * scratch, and initLevel calls it on every level start.
     */
    public static void loadConfig(){
        String jsonString = null;

        try {
            // If this throws, jsonString stays null and the bundled file is used.
            jsonString = RemoteConfigManager.getString("dda");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        JsonValue json = null;

        // The remote string is parsed as the DDA object itself, whereas the bundled file holds it
        // under a "dda" child.
        if(jsonString != null && !jsonString.isEmpty()){
            json = new JsonReader().parse( jsonString);
        } else{
            json = new JsonReader().parse( AssetsBundleManager.resolveFileHandle("jsonFiles/dda.json")).get("dda");
        }

        metricsByLevel = new DictionaryKeyValue();
        parametersByLevel = new DictionaryKeyValue();

        // "enabled" is required: if it is absent, get returns null and asBoolean throws.
        enabled = json.get("enabled").asBoolean();
        printDebugs = json.getBoolean("printDebugs", false);
        try {
            // Game.isFirstRun takes the value of "showAdOnWarningScreen", or false if that value
            // is absent.
            Game.isFirstRun = json.getBoolean("showAdOnWarningScreen", false);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(enabled){
            JsonValue metrics = json.get("chooseDifficulty");
            JsonValue.JsonIterator difficultyChooser = metrics.iterator();
            while (difficultyChooser.hasNext()){
                JsonValue levelRangeConfig = difficultyChooser.next();
                // Keys are level numbers such as "4" or ranges such as "2-5" or "6-max". A second
                // part containing "max" becomes the number of levels, so "6-max" with 20 levels
                // covers 6 to 20.
                String levelRangeString = levelRangeConfig.name;
                String[] levelRangeStringArr = levelRangeString.split("-");
                int startLevel = Integer.parseInt(levelRangeStringArr[0]);
                int endLevel;
                if(levelRangeStringArr.length == 2){
                    if(levelRangeStringArr[1].contains("max")){
                        levelRangeStringArr[1] = LevelInfo.levels.size()+"";
                    }
                    endLevel = Integer.parseInt(levelRangeStringArr[1]);
                }
                else{
                    endLevel = startLevel;
                }

                // Numbers are 1-based, so each number needs an existing level at index l-1. Boss
                // levels take the "bossLevels" config and the other levels take "regularLevels".
                for(int l = startLevel; l<= endLevel; l++){
                    Level currentLevel = LevelInfo.getLevelByIndex(l-1);
                    if(currentLevel.isBossLevel){
                        DifficultyMetrics metric = new DifficultyMetrics(l+"", levelRangeConfig.get("bossLevels"));
                        metricsByLevel.put(metric.name, metric);
                    }
                    else{
                        DifficultyMetrics metric = new DifficultyMetrics(l+"", levelRangeConfig.get("regularLevels"));
                        metricsByLevel.put(metric.name, metric);
                    }

                }
            }
            // Same range parsing as above, but each level gets a DifficultyParameters built from
            // the "applyDifficulty" section.
            JsonValue parameters = json.get("applyDifficulty");
            JsonValue.JsonIterator parameterIterator = parameters.iterator();
            while (parameterIterator.hasNext()){
                JsonValue parameterConfig = parameterIterator.next();
                String levelRangeString = parameterConfig.name;
                String[] levelRangeStringArr = levelRangeString.split("-");
                int startLevel = Integer.parseInt(levelRangeStringArr[0]);
                int endLevel;
                if(levelRangeStringArr.length == 2){
                    if(levelRangeStringArr[1].contains("max")){
                        levelRangeStringArr[1] = LevelInfo.levels.size()+"";
                    }
                    endLevel = Integer.parseInt(levelRangeStringArr[1]);
                }
                else{
                    endLevel = startLevel;
                }

                for(int l = startLevel; l<= endLevel; l++){
                    Level currentLevel = LevelInfo.getLevelByIndex(l-1);
                    if(currentLevel.isBossLevel){
                        DifficultyParameters param = new DifficultyParameters( l+"", parameterConfig.get("bossLevels"));
                        parametersByLevel.put(param.name, param);
                    }
                    else{
                        DifficultyParameters param = new DifficultyParameters( l+"", parameterConfig.get("regularLevels"));
                        parametersByLevel.put(param.name, param);
                    }

                }

            }
        }
    }

    /**
     * The key uses the display index, which matches what getStoredDifficultyScore reads for the
     * next level. A clear with no hurts and 2 deaths stores "99999,0,2".
     */
    public static void saveDifficultyParams(){
        int avgHurtInterval = (int)getAverageHurtInterval();
        String levelDataStr = avgHurtInterval + "," + hurtCount + "," + deathCount;
        Storage.save("difficultyParams_" + LevelInfo.getCurrentLevel().getDisplayIndex(), ""+levelDataStr);
        logLevelClear(avgHurtInterval,hurtCount,deathCount);
    }//saving the average hurt interval, hurt count, and death count to storage


    /**
     * loadConfig must come first, because enabled and both tables are needed below. The counters
     * are reset before any stored values are restored over them.
     */
    public static void initLevel(){
        loadConfig();
        // A new timer replaces the previous level's timer, so the first hurt interval counts from
        // the level start.
        timer = new Timer(999999);
        timer.startIfSet();
        resetOnBossDie = true;
        hurtCount = 0;
        deathCount = 0;
        totalLevelTime = 0;
        prevLevelScore = -1;
        playerBulletDmgMultiplier = 1;
        if(enabled){
            int currLevel = LevelInfo.getCurrentLevel().getDisplayIndex();
            // Level 1 has no previous level, so prevLevelScore stays -1 and every lookup returns
            // its neutral value.
            if(currLevel > 1){
                prevLevelScore = getStoredDifficultyScore(currLevel-1);
            }
            // This call also sets applyAfterDieLevel, which the threshold check below depends on.
            applyDifficulty(prevLevelScore);

            // after enough deaths on this level, apply the difficulty stored for this level itself
            savedDeathCount = Integer.parseInt(Storage.get("noOfDeaths_"+LevelInfo.getCurrentLevel().getIndex(), "0"));
            if(applyAfterDieLevel != -1 && savedDeathCount >= applyAfterDieLevel){
                // The score now comes from this level's own result, stored when it was cleared
                // before, instead of from the previous level.
                prevLevelScore = getStoredDifficultyScore(currLevel);
                applyDifficulty(prevLevelScore);
                //restore the counters saved for this level
                String storedDifficulty = Storage.get("difficultyParams_" + (currLevel), "---");
                // If nothing was stored or no level exists at index currLevel, the counters keep
                // their zero values.
                if (!storedDifficulty.equals("---") && LevelInfo.getLevelByIndex(currLevel) != null) {
                    String[] tokens = storedDifficulty.split(",");
                    // The first stored field is an average interval, so totalLevelTime is rebuilt
                    // from it and the hurt count, and the counters carry on from the saved values.
                    totalLevelTime = Integer.parseInt(tokens[0]) * Integer.parseInt(tokens[1]);
                    hurtCount = Integer.parseInt(tokens[1]);
                    deathCount = Integer.parseInt(tokens[2]);
                }
            }

        }
        // Runs after both possible applyDifficulty calls, so the event reports the score that was
        // actually applied.
        logLevelStart();
    }

    public static void onPlayerDied() {
        deathCount++;
    }

    /**
     * initLevel must have run, since timer is dereferenced without a null check. For example, a
     * hurt 8 seconds after the last one adds 8 to totalLevelTime and 1 to hurtCount.
     */
    public static void onPlayerHurt() {
        int interval = timer.getElapsedWholeSeconds();
        hurtCount++;
        totalLevelTime+=interval;
        // Restarting here makes the next interval count from this hurt.
        timer.startIfSet();
        try {
            com.taltavik.platform.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.platform.DictionaryKeyValue();

            dictionaryKeyValue.put("lives", PlayerProfile.getLives() + "");
            dictionaryKeyValue.put("currency", PlayerWallet.getBalance(1) + "");
            if (LevelInfo.getCurrentLevel() != null)
                dictionaryKeyValue.put("level", LevelInfo.getCurrentLevel().getDisplayName() + "");
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getMaxUnlockableLevel());
            dictionaryKeyValue.put("playerPosition", ViewGameplay.getPlayer().position);

            AnalyticsManager.logEvent("PlayerHurt", dictionaryKeyValue, false);
        }catch (Exception e) {
            Debug.logInfo("Error while logging event");
        }
    }

    /**
     * Draws nothing unless the config set printDebugs. All values come from the live counters and
     * the current multipliers.
     */
    public static void renderDebug(PolygonSpriteBatch ex){
        if(!printDebugs)return;
        Bitmap.drawString(ex,"hurt_interval: " +getAverageHurtInterval(), 0, 280, 0.8f);
        Bitmap.drawString(ex,"noOfHurt: " + hurtCount+"", 0, 310, 0.8f);
        Bitmap.drawString(ex,"noOfDeaths: " + deathCount +"", 0, 340, 0.8f);
        int verticalOffset = 340;
        DifficultyMetrics metrics = (DifficultyMetrics) metricsByLevel.get(LevelInfo.getCurrentLevel().getName());
        if(metrics != null){
            // This uses the same three-part formula as getStoredDifficultyScore, but applies it to
            // the live counters and the current level's table.
            int hurtIntervalScore = metrics.getHurtIntervalScore((int)getAverageHurtInterval());
            int hurtScore = metrics.getHurtScore(hurtCount);
            int deathScore = metrics.getDeathScore(deathCount);
            Bitmap.drawString(ex,"score: "+hurtIntervalScore + "+" + hurtScore + "+" + deathScore + "=" + (hurtIntervalScore + hurtScore + deathScore), 0, 370, 0.8f);
            verticalOffset = 370;
        }
        // The following lines move down by 30 pixels when the score line above was drawn.
        Bitmap.drawString(ex,"prevLevelScore: " +prevLevelScore, 0, verticalOffset + 30, 0.8f);
        Bitmap.drawString(ex,"maxHP: " +DDA.lookupPlayerMaxHP(LevelInfo.getCurrentLevel().getName(), prevLevelScore), 0, verticalOffset + 60, 0.8f);
        Bitmap.drawString(ex,"playerBulletDmg: " +playerBulletDmgMultiplier, 0, verticalOffset + 90, 0.8f);
        Bitmap.drawString(ex,"enemyBulletSpeedMul: " +getEnemyBulletSpeedMultiplier(), 0, verticalOffset + 120, 0.8f);
        Bitmap.drawString(ex,"enemyHealthMul: " +enemyHealthMultiplier, 0, verticalOffset + 150, 0.8f);
        Bitmap.drawString(ex,"bossHealthMul: " +bossHealthMultiplier, 0, verticalOffset + 180, 0.8f);

        // hp stays null, and is drawn as "HP: null", when the player query throws.
        String hp = null;
        try {
            hp =ViewGameplay.playerQuery.getPlayer().currentHP + "/" + ViewGameplay.playerQuery.getPlayer().maxHP;
        }catch (Exception ignored){

        }
        Bitmap.drawString(ex,"HP: "+ hp, 150,50);
    }

    /**
     * The parameter shadows the field of the same name. Every multiplier is replaced, and a lookup
     * that finds nothing resets its value to the neutral default.
     */
    public static void applyDifficulty(int prevLevelScore) {
        playerBulletDmgMultiplier = lookupPlayerBulletDmgMultiplier(LevelInfo.getCurrentLevel().getName(), prevLevelScore);
        resetOnBossDie = lookupResetOnBossDie(LevelInfo.getCurrentLevel().getName(), prevLevelScore);
        applyAfterDieLevel = lookupApplyAfterDieLevel(LevelInfo.getCurrentLevel().getName(), prevLevelScore);
        enemyBulletSpeedMultiplier = lookupEnemyBulletSpeedMultiplier(LevelInfo.getCurrentLevel().getName(), prevLevelScore);
        bossHealthMultiplier = lookupBossHealthMultiplier(LevelInfo.getCurrentLevel().getName(), prevLevelScore);
        enemyHealthMultiplier = lookupEnemyHealthMultiplier(LevelInfo.getCurrentLevel().getName(), prevLevelScore);
        int interval = lookupAdInterval(prevLevelScore);
        // A set without "adInterval" yields 0, which passes this check; only -1 leaves the ad
        // interval untouched.
        if(interval > -1){
            AdManager.setAdInterval(interval);
        }
    }
}
