/*
 * Adapts the shared key-value Storage to Android's SharedPreferences API by prefixing every key
 * with the file name and a dot. Reads parse the stored strings back into numbers and booleans. The
 * object is its own editor, so every put or remove reaches Storage at once, and commit and apply
 * have nothing left to do.
 */
package com.taltavik.gamemanager;

import android.content.SharedPreferences;

import com.taltavik.platform.Storage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A named preference file on the desktop, where there is no Android context: its entries are the
 * game store's keys "name.key", as Utility's desktop branches write them.
 */
public class StoragePreferences implements SharedPreferences, SharedPreferences.Editor {
    public String prefix;

    public StoragePreferences(String name) {
        prefix = name + ".";
    }

    @Override
    public Map<String, ?> getAll() {
        // Builds a fresh map with the prefix stripped. In file "settings", the store key
        // "settings.volume" appears as "volume"; keys of other files are left out.
        HashMap<String, Object> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : Storage.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) values.put(entry.getKey().substring(prefix.length()), entry.getValue());
        }
        return values;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return Storage.getValue(prefix + key, defaultValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return defaultValues;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // The default goes in as text and is parsed back. A stored value that is not a number
        // makes the parse throw NumberFormatException, and the same holds for getLong and
        // getFloat.
        return Integer.parseInt(getString(key, "" + defaultValue));
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return Long.parseLong(getString(key, "" + defaultValue));
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return Float.parseFloat(getString(key, "" + defaultValue));
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Any stored text other than "true", ignoring case, reads as false.
        return Boolean.parseBoolean(getString(key, "" + defaultValue));
    }

    @Override
    public boolean contains(String key) {
        // A key counts as present when Storage returns something other than the null default.
        return getString(key, null) != null;
    }

    @Override
    public Editor edit() {
        return this;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    }

    // The editor writes straight through to the store, which GameGDX saves once per frame.
    @Override
    public Editor putString(String key, String value) {
        Storage.setValue(prefix + key, value);
        return this;
    }

    @Override
    public Editor putStringSet(String key, Set<String> values) {
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        return putString(key, "" + value);
    }

    @Override
    public Editor putLong(String key, long value) {
        return putString(key, "" + value);
    }

    @Override
    public Editor putFloat(String key, float value) {
        return putString(key, "" + value);
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        return putString(key, "" + value);
    }

    @Override
    public Editor remove(String key) {
        Storage.remove(prefix + key);
        return this;
    }

    @Override
    public Editor clear() {
        // Iterates the copy that getAll returns, so removing keys from Storage does not disturb
        // the loop.
        for (String key : getAll().keySet()) remove(key);
        return this;
    }

    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public void apply() {
    }
}
