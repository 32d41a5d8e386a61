/*
 * Holds the difficulty settings of one level as a list of DifficultyParamsSet entries. Each entry
 * covers an inclusive difficulty-score range, parsed from its JSON key by Utility.parseIntRange.
 * Each getter returns the field of the first set whose range contains the score. When none
 * matches, the getter returns a fixed fallback: 1 for the multipliers and for
 * getApplyCurrentLevelDDAfterDie, -1 for the ad interval and max HP, and true for
 * isResetOnBossDie.
 */
package com.taltavik.newgameproject.dda;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;

class DifficultyParameters {
    public ArrayList sets;
    public String name;
    /**
     * Every child of levelRangeConfig becomes one set, in config order, and that order decides
     * which set wins when ranges overlap.
     */
    public DifficultyParameters(String name, JsonValue levelRangeConfig){
        this.name = "Mission "+name;
        this.sets =  new ArrayList();
        JsonValue.JsonIterator iterator = levelRangeConfig.iterator();
        while(iterator.hasNext()){
            JsonValue scoreConfig = iterator.next();
            DifficultyParamsSet set = new DifficultyParamsSet(scoreConfig);
            sets.add(set);
        }
    }

    public int getAdInterval(int level) {
        DifficultyParamsSet set;
        for(int i=0;i<sets.size();i++){
            set = (DifficultyParamsSet) sets.get(i);
            if(level >= set.startLevel && level <= set.endLevel){
                return set.adInterval;
            }
        }
        return -1;
    }

    /**
     * When no range matches, the fallback is 1. A matching set whose config omits the key returns
     * -1, which DDA treats as turning the switch off.
     */
    public int getApplyCurrentLevelDDAfterDie(int level) {
        DifficultyParamsSet set;
        for(int i=0;i<sets.size();i++){
            set = (DifficultyParamsSet) sets.get(i);
            if(level >= set.startLevel && level <= set.endLevel){
                return set.applyCurrentLevelDDAfterDie;
            }
        }
        return 1;
    }
    public float getBossEnemyHealthMultiplier(int level) {
        DifficultyParamsSet set;
        for(int i=0;i<sets.size();i++){
            set = (DifficultyParamsSet) sets.get(i);
            if(level >= set.startLevel && level <= set.endLevel){
                return set.bossEnemyHealthMultiplier;
            }
        }
        return 1;
    }

    public float getEnemyBulletSpeedMultiplier(int level) {
        DifficultyParamsSet set;
        for(int i=0;i<sets.size();i++){
            set = (DifficultyParamsSet) sets.get(i);
            if(level >= set.startLevel && level <= set.endLevel){
                return set.enemyBulletSpeedMultiplier;
            }
        }
        return 1;
    }

    public float getEnemyHealthMultiplier(int level) {
        DifficultyParamsSet set;
        for(int i=0;i<sets.size();i++){
            set = (DifficultyParamsSet) sets.get(i);
            if(level >= set.startLevel && level <= set.endLevel){
                return set.enemyHealthMultiplier;
            }
        }
        return 1;
    }

    public float getPlayerBulletHitDmgMultiplier(int level) {
        DifficultyParamsSet set;
        for(int i=0;i<sets.size();i++){
            set = (DifficultyParamsSet) sets.get(i);
            if(level >= set.startLevel && level <= set.endLevel){
                return set.playerBulletHitDmgMultiplier;
            }
        }
        return 1;
    }

    public float getPlayerMaxHP(int level) {
        DifficultyParamsSet set;
        for(int i=0;i<sets.size();i++){
            set = (DifficultyParamsSet) sets.get(i);
            if(level >= set.startLevel && level <= set.endLevel){
                return set.playerMaxHP;
            }
        }
        return -1;
    }
    /**
     * A score outside every range gives true here, the same value as a set whose config omits
     * "resetOnBossDie".
     */
    public boolean isResetOnBossDie(int level) {
        DifficultyParamsSet set;
        for(int i=0;i<sets.size();i++){
            set = (DifficultyParamsSet) sets.get(i);
            if(level >= set.startLevel && level <= set.endLevel){
                return set.resetOnBossDie;
            }
        }
        return true;
    }
    /**
     * Holds one score range and the settings applied to it. The fields initialised here are the
     * defaults for keys that the config omits.
     */
    public class DifficultyParamsSet{
        public int startLevel;
        public int endLevel;
        public float playerMaxHP;
        public float playerBulletHitDmgMultiplier;
        public int adInterval;
        public boolean resetOnBossDie = true;
        public float enemyBulletSpeedMultiplier = 1;
        public float enemyHealthMultiplier = 1;
        public float bossEnemyHealthMultiplier = 1;
        /**
         * A default of -1 means the switch to the current level's own result stays off unless the
         * config sets it.
         */
        public int applyCurrentLevelDDAfterDie = -1;

        public DifficultyParamsSet(JsonValue scoreConfig) {
            int[] rangeArray = Utility.parseIntRange(scoreConfig.name);
            startLevel = rangeArray[0];
            endLevel = rangeArray[1];
            // "playerMaxHP" is required: if it is absent, get returns null and asFloat throws,
            // which aborts loadConfig.
            playerMaxHP = scoreConfig.get("playerMaxHP").asFloat();
            playerBulletHitDmgMultiplier = scoreConfig.getFloat("playerBulletHitDmgMultiplier",1);
            // If "adInterval" is missing, this gives 0 rather than -1, so DDA still calls
            // AdManager.setAdInterval with 0.
            adInterval = scoreConfig.getInt("adInterval",0);

            if(scoreConfig.has("resetOnBossDie"))resetOnBossDie = scoreConfig.getBoolean("resetOnBossDie");
            if(scoreConfig.has("applyCurrentLevelDDAfterDie"))applyCurrentLevelDDAfterDie = scoreConfig.getInt("applyCurrentLevelDDAfterDie");
            if(scoreConfig.has("enemyBulletSpeedMultiplier"))enemyBulletSpeedMultiplier = scoreConfig.getFloat("enemyBulletSpeedMultiplier");
            if(scoreConfig.has("enemyHealthMultiplier"))enemyHealthMultiplier = scoreConfig.getFloat("enemyHealthMultiplier");
            if(scoreConfig.has("bossEnemyHealthMultiplier"))bossEnemyHealthMultiplier = scoreConfig.getFloat("bossEnemyHealthMultiplier");
        }
    }
}
