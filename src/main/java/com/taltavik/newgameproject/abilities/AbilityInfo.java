/*
 * Represents one configured ability and its unlock status, and persists two flags in Storage under
 * the ability key with the suffixes _unlocked and _unlockSequenceShown. The constructor reads both
 * flags back. setUnlockLevel then checks unlocking against the current or last unlocked level.
 * unlock and markUnlockSequenceShown each write their flag as soon as it becomes true.
 */
package com.taltavik.newgameproject.abilities;

import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class AbilityInfo {
    public String name;
    public String key;
    public String description;
    public int cost = 1000;
    public boolean unlocked;
    public boolean unlockSequenceShown;
    public int unlockLevel;
    public DictionaryKeyValue attributes; //<key=value>

    public AbilityInfo(String key, String name, String description, String cost, DictionaryKeyValue attributes) {
        this.name = name;
        this.key = key;
        this.description = description;
        this.attributes = attributes;
        // cost must be a decimal integer string, or Integer.parseInt throws NumberFormatException;
        // a parsed value replaces the 1000 default.
        this.cost = Integer.parseInt(cost);
        unlocked = Boolean.parseBoolean(Storage.getData(key +"_unlocked", "false"));
        unlockSequenceShown = Boolean.parseBoolean(Storage.getData(key +"_unlockSequenceShown", "false"));
    }

    public int getCost() {
        return cost;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void markUnlockSequenceShown() {
        // Calls on a locked ability are ignored, so isUnlockSequencePending can only become true
        // after an unlock and false again after this call.
        if (unlocked) {
            unlockSequenceShown = true;
            Storage.saveData(key + "_unlockSequenceShown", true + "");
        }
    }

    public void setUnlockLevel(int levelNo) {
        unlockLevel = levelNo;
        refreshUnlockState();
    }

    public void refreshUnlockState() {
        if (LevelInfo.getCurrentLevel() !=null) {
            // While a level is loaded, a level that has a generated bundle never unlocks anything.
            // The unlockLevel - 1 comparison means level number 4 already unlocks an ability whose
            // unlockLevel is 5.
            if (!JSONLevelInfoReader.hasGeneratedBundle(com.taltavik.newgameproject.LevelInfo.getCurrentLevel().getIndex()) && com.taltavik.newgameproject.LevelInfo.getCurrentLevel().getLevelNumber() >= unlockLevel - 1) {
                unlock();
            }
        } else if (LevelInfo.getLastUnlockedLevel() >= unlockLevel - 1) {
            unlock();
        }
    }

    public boolean isUnlockSequencePending() {
        return unlocked && !unlockSequenceShown;
    }

    public void unlock() {
        // The guard limits the storage write to the first unlock, and nothing in this class sets
        // unlocked back to false.
        if (!unlocked) {
            Storage.saveData(key + "_unlocked", true + "");
            unlocked = true;
        }
    }
}
