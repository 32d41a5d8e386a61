/*
 * Maps 1-based level-number ranges to one value of a configured type and falls back to a default.
 * parseRanges strips "level" from each JSON key, turns it into an int range with
 * Utility.parseIntRange, and reads the value as float, string, int or boolean.
 * loadFromRemoteConfig feeds it a JSON string from remote config. getValueForLevel returns the
 * first stored range containing the number.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class LevelRangeValue<T> {
    public final Object defaultValue;
    public DictionaryKeyValue rangeValues;
    public final String valueType;

    public LevelRangeValue(String valueType, Object defaultValue) {
        this.valueType = valueType;
        rangeValues = new DictionaryKeyValue();
        this.defaultValue = defaultValue;
    }

    public void parseRanges(JsonValue json) {
        // The map is replaced before the null check, so null JSON clears earlier ranges and later
        // lookups return the default.
        rangeValues = new DictionaryKeyValue();
        if(json == null){
            return;
        }

        JsonValue.JsonIterator iterator = json.iterator();

        while (iterator.hasNext()) {
            JsonValue value = iterator.next();
            String key = value.name();
            T val = (T) readValue(value, valueType);
            // Element 0 of the parsed range is used as the lower bound and element 1 as the upper.
            int[] range = Utility.parseIntRange(key.replace("level", "").trim());
            rangeValues.put(range, val);
        }
    }

    public Object getValueForCurrentLevel() {
        int level = LevelInfo.getCurrentLevel().getLevelNumber();
        return getValueForLevel(level);
    }

    public Object getValueForLevel(int level) {
        if (rangeValues == null) {
            return defaultValue;
        }
        Iterator iterator = rangeValues.keyIterator();
        while (iterator.hasNext()) {
            // Both bounds are inclusive, so a range of 3 to 7 matches 3 and 7. When ranges
            // overlap, the first match in the map's iteration order wins.
            int[] key = (int[]) iterator.next();

            Object value = rangeValues.get(key);
            if (level >= key[0] && level <= key[1])
                return value;
        }
        return defaultValue;
    }

    public final Object readValue(JsonValue value, String valueType) {
        Object finalValue;
        String type = valueType.toLowerCase();
        if (type.equals("float")) {
            finalValue = value.asFloat();
        } else if (type.equals("string")) {
            finalValue = value.asString();
        } else if (type.equals("int") || type.equals("integer")) {
            finalValue = value.asInt();
        } else if (type.equals("bool") || type.equals("boolean")) {
            finalValue = value.asBoolean();
        } else {
            // Any type name outside the listed spellings throws, so parseRanges fails on its first
            // entry.
            throw new RuntimeException("Class Type not set: " + type);
        }
        return finalValue;
    }

    public void loadFromRemoteConfig(String configKey) {
        try {
            String config = RemoteConfigManager.getString(configKey);
            // Missing or empty config keeps the current ranges. A parse error is printed, but one
            // thrown inside parseRanges leaves the map partly filled.
            if(config == null || config.equals("")){
                return;
            }
            JsonValue configJSON = (new JsonReader()).parse(config);
            parseRanges(configJSON);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
