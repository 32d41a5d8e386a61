/*
 * Keeps static registries of the configured abilities and tracks which ones are timed-active,
 * persisting their expiry timestamps as a single map string. initialize must run first: it builds
 * the collections, reads duration, unlock levels and abilities from remote config, parses the
 * stored expiry times, drops expired ones and re-activates the rest. Equipping or extending adds a
 * multiple of the duration to the stored expiry or to now, marks the ability active and logs
 * analytics. takeRandomAvailableAbility draws unlocked abilities without repeats until the pool
 * empties, then refills it. resetStatic nulls the collections, so most calls fail until the next
 * initialize.
 */
package com.taltavik.newgameproject.abilities;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class AbilityManager {
    /**
     * Every configured ability in config order. availableAbilities is the draw pool for random
     * picks, and abilitiesByName maps each key to its AbilityInfo.
     */
    public static ArrayList allAbilities;
    public static ArrayList availableAbilities;
    public static DictionaryKeyValue abilitiesByName;

    /**
     * Abilities currently equipped. initialize rebuilds this list from the live entries in
     * expireTimes.
     */
    public static ArrayList activeAbilities;
    /**
     * Lowest level key found in unlockInfo. It stays Integer.MAX_VALUE when abilities are disabled
     * or no level lists any ability.
     */
    public static int minUnlockLevel = Integer.MAX_VALUE;

    /**
     * Length of one equip, taken from abilityDurationInMins in config. It is 0 until initialize
     * reads it.
     */
    public static long abilityDurationMillis;
    /**
     * Maps an ability key to its absolute expiry time in epoch millis, saved under expireTimesKey
     * as the map's toString text.
     */
    public static DictionaryKeyValue expireTimes;
    public static String expireTimesKey = "AbilitiesExpireTimes";
    public static DictionaryKeyValue unlockLevels;
    /**
     * Overwritten by the sinkType value from config when it is present.
     */
    public static String sinkType = "ads";

    /**
     * After this, key lookups such as isAbilityUnlocked throw NullPointerException until
     * initialize runs again.
     */
    public static void clearAbilitiesByName() {
        abilitiesByName = null;
    }

    public static void equipAbility(String key) {
        equipAbilityOnce(key, true);
    }

    public static void extendAbility(String key, int times) {
        extendAbilityBy(key, times, true);
    }

    // extends the expiry by the given number of ability durations
    public static void extendAbilityBy(String key, int times, boolean shouldShowTimedTrigger) {
        // Expired entries are pruned first, so an ability past its expiry restarts from now
        // instead of from the old timestamp. Example: with a duration of 30 min, times 2 and a
        // stored expiry 10 min ahead, the result is 70 min ahead.
        expireAbilities();
        long expireTimeMillis = (Long) expireTimes.getOrDefault(key, System.currentTimeMillis()) + abilityDurationMillis * times;

        // An unknown key is not added to the active list, yet with shouldShowTimedTrigger true an
        // expiry is still stored for it.
        if(abilitiesByName.get(key) != null && !activeAbilities.contains((AbilityInfo) abilitiesByName.get(key)))activeAbilities.add((AbilityInfo) abilitiesByName.get(key));
        // With false, as restoreActiveAbilities passes, only the active list changes: the stored
        // expiry stays as it was and nothing is saved or logged.
        if(shouldShowTimedTrigger){
            expireTimes.put(key,expireTimeMillis);
            Storage.saveData(expireTimesKey, expireTimes.toString());
            sendEquippedAnalytics(key);
        }
    }

    public static void equipAbilityOnce(String key,boolean shouldShowTimedTrigger){
        extendAbilityBy(key, 1, shouldShowTimedTrigger);
    }

    public static void extendAbilityHours(String key, float hours, boolean shouldShowTimedTrigger) {
        // Any exception here, for example from a key missing from abilitiesByName, is printed and
        // swallowed.
        try {
            expireAbilities();
            // Hours become millis in an int; 1.5 hours gives 5,400,000. The float-to-int cast
            // saturates at Integer.MAX_VALUE, reached at about 596.5 hours.
            int milliseconds = (int) (hours * 60 * 60 * 1000);
            long expireTimeMillis = (Long) expireTimes.getOrDefault(key, System.currentTimeMillis())+milliseconds;

            if(!activeAbilities.contains((AbilityInfo) abilitiesByName.get(key)))activeAbilities.add((AbilityInfo) abilitiesByName.get(key));
            if(shouldShowTimedTrigger){
                expireTimes.put(key,expireTimeMillis);
                Storage.saveData(expireTimesKey, expireTimes.toString());
                sendEquippedAnalytics(key);
            }
            ((AbilityInfo) abilitiesByName.get(key)).markUnlockSequenceShown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes false so the stored times are not extended. Entries whose time has passed are skipped
     * and left for expireAbilities to remove.
     */
    public static void restoreActiveAbilities() {
        Object[] keys = expireTimes.keys();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            long remainingTime = (long) expireTimes.get(key) - System.currentTimeMillis();
            if (remainingTime > 0) {
                equipAbilityOnce(key,false);
            }
        }
    }

    /**
     * Re-evaluates each ability's unlock state and adds newly unlocked ones to the draw pool; the
     * contains check keeps the pool free of duplicates.
     */
    public static void refreshAvailableAbilities() {
        for (int i = 0; i < allAbilities.size(); i++) {
            ((AbilityInfo) allAbilities.get(i)).refreshUnlockState();
            if (((AbilityInfo) allAbilities.get(i)).isUnlocked() && !availableAbilities.contains((AbilityInfo) allAbilities.get(i))) {
                availableAbilities.add((AbilityInfo) allAbilities.get(i));
            }
        }
    }

    public static boolean deactivateAbility(String key) {
        return removeAbilityEntry(key, true);
    }

    /**
     * Returns true for any known key, even one that was not active. With updatePersistence false,
     * only the in-memory list changes, and the expiry map is never saved here.
     */
    public static boolean removeAbilityEntry(String key,boolean updatePersistence){
        if(abilitiesByName.get(key) !=null){
            if(updatePersistence){
                expireTimes.remove(key);
            }
            activeAbilities.remove((AbilityInfo) abilitiesByName.get(key));
            return true;
        }
        return false;
    }

    /**
     * Abilities whose expiry has passed are removed from expireTimes and deactivated, and
     * abilities with no entry at all are deactivated as well. Storage is rewritten only when a
     * known ability expired. Exceptions, such as the NullPointerException thrown before
     * initialize, are swallowed.
     */
    public static void expireAbilities() {
        boolean shouldUpdate = false;
        try {

            for (int i = 0; i < allAbilities.size(); i++) {
                if (expireTimes.containsKey(((AbilityInfo) allAbilities.get(i)).key)) {
                    if ((long) expireTimes.get(((AbilityInfo) allAbilities.get(i)).key) < System.currentTimeMillis()) {
                        expireTimes.remove(((AbilityInfo) allAbilities.get(i)).key);
                        if(deactivateAbility(((AbilityInfo) allAbilities.get(i)).key)){
                            shouldUpdate = true;
                        }
                    }

                } else {
                    // An ability equipped with shouldShowTimedTrigger false and no prior entry has
                    // no stored expiry, so this is where it leaves the active list.
                    deactivateAbility(((AbilityInfo) allAbilities.get(i)).key);
                }
            }
            if(shouldUpdate) Storage.saveData(expireTimesKey, expireTimes.toString());
        }catch(Exception e){

        }

    }

    public static ArrayList getActiveAbilities() {
        return activeAbilities;
    }

    public static DictionaryKeyValue getAbilitiesByName() {
        return abilitiesByName;
    }

    public static ArrayList getAllAbilities() {
        return allAbilities;
    }

    public static int getMinUnlockLevel() {
        return minUnlockLevel;
    }

    /**
     * Draws without replacement by taking and removing the first entry after a shuffle. On an
     * empty pool it returns null or the invalid_ability marker, depending on returnNull.
     */
    public static String takeRandomAvailableAbility(boolean returnNull) {
        if (availableAbilities.size() == 0) {
            if (returnNull) return null;
            else return "invalid_ability";
        }

        // Shuffles the pool's backing list in place, so the pool order changes on every draw.
        Collections.shuffle(availableAbilities.list);
        String selectedAbility = ((AbilityInfo) availableAbilities.get(0)).key;
        availableAbilities.removeAt(0);

        // refill the pool once every unlocked ability has been handed out
        if (availableAbilities.size() == 0) {
            // Because the refill includes every unlocked ability, the one just drawn can come up
            // again on the very next call.
            for (int i = 0; i < allAbilities.size(); i++) {
                if (((AbilityInfo) allAbilities.get(i)).isUnlocked() && !availableAbilities.contains((AbilityInfo) allAbilities.get(i))) {
                    availableAbilities.add((AbilityInfo) allAbilities.get(i));
                }
            }
        }

        return selectedAbility;
    }

    public static String getRemainingTimeText(String key) {
        // Throws when the key has no stored expiry, because the null is unboxed. The int cast
        // holds remaining times up to about 24.8 days.
        long remainingTime = (long) expireTimes.get(key) - System.currentTimeMillis();
        return Time.formatClock((int) remainingTime);
    }

    public static int getUnlockLevel(String key) {
        // An ability that no level in unlockInfo lists gets unlock level 5.
        return (Integer) unlockLevels.getOrDefault(key, 5);
    }

    public static int getUnlockedCount() {
        int count = 0;
        for (int i = 0; i < allAbilities.size(); i++) {
            if (((AbilityInfo) allAbilities.get(i)).isUnlocked()) {
                count++;
            }
        }
        return count;
    }

    public static void initialize() {
        expireTimes = new DictionaryKeyValue();
        allAbilities = new ArrayList();
        activeAbilities = new ArrayList();
        abilitiesByName = new DictionaryKeyValue();
        unlockLevels = new DictionaryKeyValue();
        availableAbilities = new ArrayList();
        // When abilities are disabled, the collections stay empty and the duration, unlock levels
        // and minUnlockLevel keep their previous values.
        if (!RemoteConfigReader.isAbilitiesEnabled()) return;

        JsonValue abilityJson = RemoteConfigReader.abilitiesInfo;
        abilityDurationMillis = TimeUnit.MINUTES.toMillis(abilityJson.getInt("abilityDurationInMins"));
        JsonValue unlockInfo = abilityJson.get("unlockInfo");
        String unlockLevelString;
        int unlockLevelInt;
        // Each unlockInfo entry maps a level number, held as a string, to an array of ability
        // keys. If a key appears under two levels, the later level wins.
        for (int i = 0; i < unlockInfo.size; i++) {
            unlockLevelString = unlockInfo.get(i).name;
            JsonValue abilityArray = unlockInfo.get(unlockLevelString);
            for (int j = 0; j < abilityArray.size; j++){
                // The parse sits inside the inner loop, so a level with an empty array does not
                // lower minUnlockLevel.
                unlockLevelInt = Integer.parseInt(unlockLevelString);
                if (unlockLevelInt < minUnlockLevel) {
                    minUnlockLevel = unlockLevelInt;
                }

                unlockLevels.put(abilityArray.getString(j), Integer.parseInt(unlockLevelString));
            }
        }

        sinkType = abilityJson.getString("sinkType","ads");
        JsonValue abilitiesJson = abilityJson.get("abilities");
        AbilityInfo[] abilitiesArray = new AbilityInfo[abilitiesJson.size];
        for (int i = 0; i < abilitiesJson.size; i++) {
            // The entry's own name is the ability key. description is required, while name
            // defaults to Not defined and cost to 1000.
            String key = abilitiesJson.get(i).name;
            String abilityDescription = abilitiesJson.get(i).getString("description");
            String abilityName = "Not defined";
            if(abilitiesJson.get(i).has("name"))abilityName = abilitiesJson.get(i).getString("name");
            String abilityCost = "1000";
            if(abilitiesJson.get(i).has("cost")) abilityCost = abilitiesJson.get(i).getString("cost");
            JsonValue attributesJson = abilitiesJson.get(i).get("attributes");
            DictionaryKeyValue attributes = new DictionaryKeyValue();
            if (attributesJson != null) {
                for (int j = 0; j < attributesJson.size  ; j++) {
                    // Each attribute is a key=value string. An entry without '=' throws
                    // ArrayIndexOutOfBoundsException and aborts initialize, and any text after a
                    // second '=' is dropped.
                    String values[]= attributesJson.getString(j).split("=");
                    attributes.put(values[0], values[1]);
                }
            }

            AbilityInfo abilityInfo = new AbilityInfo(key, abilityName, abilityDescription,abilityCost,attributes);
            // setUnlockLevel may unlock and persist the ability before it is registered, so the
            // pool check below already sees the result.
            int unlockLevel = getUnlockLevel(abilityInfo.key);
            abilityInfo.setUnlockLevel(unlockLevel);
            abilitiesByName.put(key, abilityInfo);
            abilitiesArray[i] = abilityInfo;
            allAbilities.add(abilityInfo);

            if (abilityInfo.isUnlocked() && !availableAbilities.contains(abilityInfo)) {
                availableAbilities.add(abilityInfo);
            }
        }

        activeAbilities.clear();

        // stored text has the form {key=millis, key=millis}
        String activeKeysText = Storage.getData(expireTimesKey, "");
        activeKeysText = activeKeysText.replace(" ", "").replace("{", "").replace("}", "");
        if (!activeKeysText.equals("")) {
            String activeKeysArray[] = activeKeysText.split(",");
            // A malformed pair ends parsing at that point, and pairs read before it are kept.
            try {
                for (int i = 0; i < activeKeysArray.length; i++) {
                    String key = activeKeysArray[i].split("=")[0];
                    String value = activeKeysArray[i].split("=")[1];
                    expireTimes.put(key, Long.valueOf(value));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Pruning must come before restore so that only live timers become active. The save that
        // follows writes the pruned map back.
        expireAbilities();

        restoreActiveAbilities();
        Storage.saveData(expireTimesKey, expireTimes.toString());
    }

    public static boolean isAbilityActive(String key) {
        return activeAbilities.contains((AbilityInfo) abilitiesByName.get(key));
    }

    public static boolean isAbilityTimed(String key) {
        // True for any stored expiry, including a past one that expireAbilities has not yet
        // pruned.
        return expireTimes.get(key) !=null;
    }

    public static boolean isAbilityUnlocked(String key) {
        // Throws NullPointerException for a key that is not in abilitiesByName.
        return ((AbilityInfo) abilitiesByName.get(key)).isUnlocked();
    }

    public static void sendEquippedAnalytics(String key){
        try {
            com.taltavik.platform.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.platform.DictionaryKeyValue();
            dictionaryKeyValue.put("abilityName", key);
            // Minutes are truncated, so 29 min 59 s logs 29. A key without an expiry throws on
            // unboxing and is caught below.
            long remainingTime = (long) expireTimes.get(key) - System.currentTimeMillis();
            dictionaryKeyValue.put("remainingTime", TimeUnit.MILLISECONDS.toMinutes(remainingTime) + "");
            AnalyticsManager.logEvent("abilityEquipped", dictionaryKeyValue, false);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True if any unlocked ability has not yet had its unlock sequence shown.
     */
    public static boolean hasUnlockSequencePending() {
        for (int i = 0; i < allAbilities.size(); i++) {
            if (((AbilityInfo) allAbilities.get(i)).isUnlockSequencePending()) {
                return true;
            }
        }
        return false;
    }

    public static void resetStatic() {
        allAbilities = null;
        availableAbilities = null;
        abilitiesByName = null;
        activeAbilities = null;
        // initialize only ever lowers minUnlockLevel, so this is the only place it is reset.
        minUnlockLevel = Integer.MAX_VALUE;
        abilityDurationMillis = 0;
        expireTimes = null;
        unlockLevels = null;
        sinkType = "ads";
    }
}
