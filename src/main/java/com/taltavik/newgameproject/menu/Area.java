/*
 * Holds one area's side missions, parsed from JSON, and the levels that belong to it. It picks two
 * of the missions as the selected ones and keeps their progress in Storage under a key built from
 * the area number. The stored string has four underscore-separated fields per mission: type name,
 * progress index, ranking time and ranking score, with -999 marking a value that is not set.
 * MissionInfo objects read and rewrite their own entry in that string, and the area rebuilds the
 * whole string when a mission is swapped out.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class Area {

    /**
     * One side mission of the area, built from a JSON entry whose name is the mission type; as an
     * inner class it reaches the area's storage key and settings field.
     */
    public class MissionInfo {

        public String missionType;
        public int missionTypeId;
        public float[] waves;
        /**
         * -999 means no wave index has been chosen yet, and the constructor and
         * saveSelectedMissions test for that value.
         */
        public int progressIndex = -999;

        public float[] timers;


        public float hpMultiplier;
        public float xpMultiplier;
        public float cashMultiplier;
        public float cash;
        public float gold;

        public int staminaCost;
        public float rankingTime = -999;
        public float rankingScore = -999;

        public float riflePower;
        public float pistolPower;
        public float meleePower;

        // Where the mission's spot sits on the level map, and the completed levels of the area it
        // needs.
        public float offsetX;
        public float offsetY;
        public float scale = 1;
        public int unlockRequirement;

        /**
         * The wave, timer, multiplier, reward and stamina keys are required, and a missing or
         * non-numeric value makes the parse throw. Offsets, scale and unlock requirement fall back
         * to defaults.
         */
        public MissionInfo(JsonValue jsonValue) {
            missionType = jsonValue.name;
            // A type name other than the three listed leaves missionTypeId at 0, which
            // buildGoalText then handles like a time challenge.
            if (missionType.equals("BossChallenge")) {
                missionTypeId = 1005;
            } else if (missionType.equals("TimeChallenge")) {
                missionTypeId = 1007;
            } else if (missionType.equals("WaveChallenge")) {
                missionTypeId = 1006;
            }

            waves = parseFloatList(jsonValue.getString("Waves"));
            timers = parseFloatList(jsonValue.getString("Timer"));

            // progressIndex starts at -999 and parseFloatList always returns an array, so a
            // starting wave index is drawn here from PlatformService, bounded by the wave count.
            if (progressIndex == -999 && waves != null) {
                progressIndex = PlatformService.randomIntBelow(waves.length);
            }

            // Wave challenges have no time limit, so any parsed timers are replaced with one -999
            // entry per wave, which keeps timers the same length as waves.
            if (jsonValue.name.equals("WaveChallenge")) {
                timers = new float[waves.length];
                for (int i = 0; i < waves.length; i++) {
                    timers[i] = -999;
                }
            }


            hpMultiplier = Float.parseFloat(jsonValue.getString("hpMultiplier"));
            xpMultiplier = Float.parseFloat(jsonValue.getString("xpMultiplier"));
            cashMultiplier = Float.parseFloat(jsonValue.getString("cashMultiplier"));
            cash = Float.parseFloat(jsonValue.getString("cash"));
            gold = Float.parseFloat(jsonValue.getString("gold"));
            staminaCost = Integer.parseInt(jsonValue.getString("staminaCost"));

            if (Game.freeStamina) {
                staminaCost = 0;
            }

            // The three powers are optional, but they share one try. If riflePower fails to parse,
            // pistolPower and meleePower stay 0 even when they are present.
            try {
                riflePower = Float.parseFloat(jsonValue.getString("riflePower"));
                pistolPower = Float.parseFloat(jsonValue.getString("pistolPower"));
                meleePower = Float.parseFloat(jsonValue.getString("meleePower"));
            } catch (Exception e) {
            }

            buildGoalText();

            offsetX = jsonValue.getFloat("offsetX", 0);
            offsetY = jsonValue.getFloat("offsetY", 0);
            scale = jsonValue.getFloat("scale", 1);
            unlockRequirement = jsonValue.getInt("unlockRequirement", 0);
        }

        /**
         * Makes this the mission about to be played, in its area.
         */
        public void select() {
            settings = this;
            AreaInfo.currentArea = Area.this;
        }

        /**
         * Splits on commas and parses each piece, so "5,10,15" becomes {5, 10, 15}. Any
         * non-numeric piece throws NumberFormatException.
         */
        public float[] parseFloatList(String listString) {
            String[] stringList = Utility.splitString(listString, ",");
            float[] parsedList = new float[stringList.length];
            for (int i = 0; i < parsedList.length; i++) {
                parsedList[i] = Float.parseFloat(stringList[i]);
            }

            return parsedList;
        }

        /**
         * Reads waves[progressIndex], so progressIndex must already be a valid index. For example,
         * waves "5,10,15" with index 1 gives "Goal: Wave 10". Boss challenges (1005) build no
         * text.
         */
        public void buildGoalText() {
            String goalText;
            String completeText;
            switch (missionTypeId) {
                case 1005:
                    break;
                case 1006:
                    goalText = "Goal: Wave " + (int) waves[progressIndex];
                    completeText = "Complete wave " + (int) waves[progressIndex];
                    break;
                case 1007:
                default:
                    goalText = "Goal: Wave  " + (int) waves[progressIndex];
                    completeText = "Complete wave " + (int) waves[progressIndex] + " within " + Time.formatSeconds((int) timers[progressIndex]);
            }
        }


        /**
         * Walks the stored string four fields at a time. The entry whose type matches this mission
         * gets the new index, time and score, and the same values are copied into this object.
         * Other entries are rejoined unchanged, and if nothing matches the string is saved back as
         * it was.
         */
        public void updateSavedProgress(int index, float rankingTime, float rankingScore) {
            String savedMissions = Area.this.selectedMissionsKey;
            String missions = Storage.getValue(savedMissions, "");
            String[] list = Utility.splitString(missions, "_");
            String newList = "";
            for (int i = 0; i < list.length; i += 4) {
                if (list[i].equals(this.missionType)) {
                    list[i + 1] = index + "";
                    list[i + 2] = rankingTime + "";
                    list[i + 3] = rankingScore + "";


                    this.rankingTime = rankingTime;
                    this.rankingScore = rankingScore;
                    this.progressIndex = index;
                }
            }

            for (int i = 0; i < list.length; i++) {
                newList += list[i];
                if (i != list.length - 1) {
                    newList += "_";
                }
            }
            Storage.save(Area.this.selectedMissionsKey, newList);
        }

        /**
         * Draws a fresh index bounded by the length of timers, which for wave challenges equals
         * the wave count.
         */
        public void resetProgress() {
            progressIndex = PlatformService.randomIntBelow(timers.length);
        }
    }

    public String selectedMissionsKey;
    /**
     * Storage key for this area's game-over count, read once in the constructor with "0" as its
     * default.
     */
    public final String gameOverCountKey;
    public int gameOverCount;
    public ArrayList<MissionInfo> missions;

    public ArrayList<Level> levels;
    public int areaNumber;

    public ArrayList<MissionInfo> selectedMissions;

    /**
     * Pool of mission indices 0, 1 and 2 that the constructor draws the two starting selections
     * from.
     */
    public NumberPool<Integer> missionPool;

    /**
     * The missions are always parsed from modelData first. Then either two are chosen and saved
     * with -999 rankings when Storage has nothing under the key, or the saved selection is
     * restored by matching type names.
     */
    public Area(int areaNum, JsonValue modelData) {
        new NumberPool<>(new Integer[]{1005, 1007, 1006});

        selectedMissionsKey = areaNum + "_SELECTED_MISSIONS";

        gameOverCountKey = areaNum+"__GAMEOVER_COUNT";
        gameOverCount = Integer.parseInt(Storage.getValue(gameOverCountKey, "0"));

        this.levels = new ArrayList<>();

        areaNumber = areaNum;
        missions = new ArrayList<>();
        selectedMissions = new ArrayList<>();

        for (int i = 0; i < modelData.size; i++) {
            JsonValue jsonValue = modelData.get(i);
            MissionInfo m = new MissionInfo(jsonValue);
            missions.add(m);
        }

        missionPool = new NumberPool<>(new Integer[]{0, 1, 2});

        if (Storage.getValue(selectedMissionsKey, "").equals("")) {

            // Two draws from the pool choose the starting pair, so missions must hold at least as
            // many entries as the largest index the pool returns.
            int index = missionPool.getNext();
            selectedMissions.add(missions.get(index));

            index = missionPool.getNext();
            selectedMissions.add(missions.get(index));

            String selected = "";
            for (int i = 0; i < selectedMissions.size(); i++) {
                // Each entry is written as type, a random wave index, and -999 for time and score,
                // with "_" between entries.
                selected += selectedMissions.get(i).missionType + "_" + PlatformService.randomIntBelow(selectedMissions.get(i).waves.length) + "_-999_-999";
                if (i != selectedMissions.size() - 1) {
                    selected += "_";
                }
            }
            Storage.save(selectedMissionsKey, selected);

        } else {
            String chosenMissions = Storage.getValue(selectedMissionsKey, "");
            String[] list = Utility.splitString(chosenMissions, "_");
            // Saved types with no matching mission are skipped; each match is re-saved with the
            // rankingTime and rankingScore that were read.
            for (int i = 0; i < list.length; i += 4) {
                for (int j = 0; j < missions.size(); j++) {
                    if (missions.get(j).missionType.equals(list[i])) {
                        selectedMissions.add(missions.get(j));
                        // A stored -999 index is replaced with a fresh random one before the entry
                        // is written back.
                        missions.get(j).progressIndex = Integer.parseInt(list[i + 1]);
                        if (missions.get(j).progressIndex == -999) {
                            missions.get(j).resetProgress();
                        }

                        missions.get(j).rankingTime = Float.parseFloat(list[i + 2]);
                        missions.get(j).rankingScore = Float.parseFloat(list[i + 3]);

                        missions.get(j).updateSavedProgress(missions.get(j).progressIndex, missions.get(j).rankingTime, missions.get(j).rankingScore);
                        break;
                    }
                }
            }
        }
    }

    public void addLevel(Level level) {
        levels.add(level);
    }

    public int getGameOverCount() {
        return gameOverCount;
    }

    /**
     * True if any selected mission has the given type id, for example 1006 for a wave challenge.
     */
    public boolean hasSelectedMissionType(int missionStartID) {
        for (int i = 0; i < selectedMissions.size(); i++) {
            if (selectedMissions.get(i).missionTypeId == missionStartID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for an area with no levels, because the loop then finds nothing incomplete.
     */
    public boolean areLevelsComplete() {
        for (int i = 0; i < levels.size(); i++) {
            if(!levels.get(i).completed){
                return false;
            }
        }
        return true;
    }

    /**
     * Needs at least three missions. The replacement is the first of missions 2, 0 or 1 whose two
     * partners are both selected. For example, with missions 0 and 2 selected, neither of the
     * first two tests passes and mission 1 comes back. The removed mission's progress and rankings
     * are reset to -999 before saving.
     */
    public void replaceSelectedMission(MissionInfo mission) {
        MissionInfo replacement;
        if(selectedMissions.contains(missions.get(0)) && selectedMissions.contains(missions.get(1))){
            replacement = missions.get(2);
        } else if(selectedMissions.contains(missions.get(2)) && selectedMissions.contains(missions.get(1))){
            replacement = missions.get(0);
        } else {
            replacement = missions.get(1);
        }
        selectedMissions.remove(mission);
        mission.progressIndex = -999;
        mission.rankingTime  = mission.rankingScore = -999;
        selectedMissions.add(replacement);

        saveSelectedMissions();
    }

    /**
     * A mission still at -999 gets a random index here, both in memory and in the saved string.
     * Every entry, including the last, ends with "_".
     */
    public final void saveSelectedMissions() {
        String newList = "";
        for (int i = 0; i < selectedMissions.size(); i++) {
            newList += selectedMissions.get(i).missionType + "_";
            int prog = selectedMissions.get(i).progressIndex;
            if(prog == -999){
                selectedMissions.get(i).resetProgress();
                prog = selectedMissions.get(i).progressIndex;
            }
            newList += prog + "_";
            newList += selectedMissions.get(i).rankingTime + "_";
            newList += selectedMissions.get(i).rankingScore + "_";
        }
        Storage.save(selectedMissionsKey, newList);
    }

    /**
     * The selected mission, whose loadout and costs apply while it is played.
     */
    public MissionInfo settings;

    /**
     * A completed mission makes way for another.
     */
    public void completeMission(MissionInfo mission) {
        replaceSelectedMission(mission);
    }

    /**
     * An area without levels has nothing to play.
     */
    public boolean isDisabled() {
        return levels.size() == 0;
    }

    /**
     * Unlocked once as many of its levels are completed as the requirement asks.
     */
    public boolean isUnlocked(int requirement) {
        // Counts completed levels against the requirement. For example, 2 of 3 completed meets a
        // requirement of 2, and a requirement of 0 is always met.
        int completed = 0;
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).completed) completed++;
        }
        return completed >= requirement;
    }
}
