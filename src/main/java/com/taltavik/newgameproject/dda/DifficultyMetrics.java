/*
 * Holds the scoring tables of one level, built from the three JSON objects "hurtIntervalScore",
 * "noOfHurtScore" and "noOfDeathsScore". In each object, a key is an integer range parsed by
 * Utility.parseIntRange and its value is a score. Every entry is stored as int[]{start, end,
 * score×100}. The getters scan entries in config order and return the truncated score of the first
 * inclusive range that contains the value, or -1 if none does.
 */
package com.taltavik.newgameproject.dda;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;

class DifficultyMetrics {
    public ArrayList hurtIntervalScores;
    public String name;
    public ArrayList deathScores;
    public ArrayList hurtScores;

    public DifficultyMetrics(String name, JsonValue levelRangeConfig){
        this.name = "Mission "+name;
        hurtIntervalScores =  new ArrayList();
        deathScores =  new ArrayList();
        hurtScores =  new ArrayList();
        JsonValue scores = levelRangeConfig.get("hurtIntervalScore");
        JsonValue.JsonIterator iterator = scores.iterator();
        while(iterator.hasNext()){
            JsonValue scoreConfig = iterator.next();
            int[] data = new int[3];
            String range = scoreConfig.name;
            int[] rangeArray = Utility.parseIntRange(range);
            float scoreC = scoreConfig.asFloat();
            // The score is kept as an int scaled by 100. The getters divide it back and truncate,
            // so 2.5 becomes 250 and is returned as 2.
            int score = (int)(scoreC*100);
            data[0] = rangeArray[0];
            data[1] = rangeArray[1];
            data[2] = score;

            hurtIntervalScores.add(data);
        }

        scores = levelRangeConfig.get("noOfHurtScore");
        iterator = scores.iterator();
        while(iterator.hasNext()){
            JsonValue scoreConfig = iterator.next();
            int[] data = new int[3];
            String range = scoreConfig.name;
            int[] rangeArray = Utility.parseIntRange(range);
            float scoreC = scoreConfig.asFloat();
            int score = (int)(scoreC*100);
            data[0] = rangeArray[0];
            data[1] = rangeArray[1];
            data[2] = score;

            hurtScores.add(data);
        }

        scores = levelRangeConfig.get("noOfDeathsScore");
        iterator = scores.iterator();
        while(iterator.hasNext()){
            JsonValue scoreConfig = iterator.next();
            int[] data = new int[3];
            String range = scoreConfig.name;
            int[] rangeArray = Utility.parseIntRange(range);
            float scoreC = scoreConfig.asFloat();
            int score = (int)(scoreC*100);
            data[0] = rangeArray[0];
            data[1] = rangeArray[1];
            data[2] = score;

            deathScores.add(data);
        }

    }

    /**
     * Ranges are inclusive at both ends. When ranges overlap, the first one listed wins.
     */
    public int getDeathScore(int deaths) {
        for(int i=0;i<deathScores.size();i++){
            int[] data = (int[])deathScores.get(i);
            if(deaths >= data[0] && deaths <= data[1]){
                return (int)(data[2]/100f);
            }
        }
        return -1;
    }
    /**
     * Callers pass an int, which widens to float, so the comparison matches the integer ranges
     * exactly.
     */
    public int getHurtScore(float hurtCount){
        for(int i=0;i<hurtScores.size();i++){
            int[] data = (int[])hurtScores.get(i);
            if(hurtCount >= data[0] && hurtCount <= data[1]){
                return (int)(data[2]/100f);
            }
        }
        return -1;
    }
    public int getHurtIntervalScore(int interval) {
        for(int i=0;i<hurtIntervalScores.size();i++){
            int[] data = (int[])hurtIntervalScores.get(i);
            if(interval >= data[0] && interval <= data[1]){
                return (int)(data[2]/100f);
            }
        }
        return -1;
    }
}
