/*
 * Keeps string values in one libgdx Preferences store named gameStorage, opened on first use.
 * Every write or remove changes only the store in memory and sets dirty, and the no-argument save
 * flushes to disk and clears the flag. The many get, load, save and set names all lead to
 * getValue, save and remove.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Map;

/**
 * The game's key/value store over gdx Preferences. Writes mark it dirty; GameGDX.render writes
 * them to disk once per frame through save().
 */
public class Storage {
    public static final String name = "gameStorage";
    /**
     * Null until first use and again after resetStatic, so every access goes through getPrefs.
     */
    public static Preferences prefs;
    /**
     * True from a write or remove until the next flush; resetStatic uses it to skip flushing when
     * nothing changed.
     */
    public static boolean dirty;

    public static Preferences getPrefs() {
        if (prefs == null) {
            prefs = Gdx.app.getPreferences(name);
        }
        return prefs;
    }

    public static String getValue(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    public static String getData(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    public static String load(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    /**
     * Nothing reaches disk here; the value waits in memory for save().
     */
    public static void save(String key, String value) {
        getPrefs().putString(key, value);
        dirty = true;
    }

    public static void saveValue(String key, String value) {
        save(key, value);
    }

    public static void saveString(String key, String value) {
        save(key, value);
    }

    public static void saveData(String key, String value) {
        save(key, value);
    }

    public static void setValue(String key, String value) {
        save(key, value);
    }

    public static void setData(String key, String value) {
        save(key, value);
    }

    public static void remove(String key) {
        getPrefs().remove(key);
        dirty = true;
    }

    public static void removeValue(String key) {
        remove(key);
    }

    public static Map<String, ?> getAll() {
        return getPrefs().get();
    }

    /**
     * Writes the pending changes to disk.
     */
    public static void save() {
        // Flushes even when dirty is already false.
        dirty = false;
        getPrefs().flush();
    }

    /**
     * Pending changes are written first; the next access loads the store again.
     */
    public static void resetStatic() {
        if (prefs != null && dirty) {
            save();
        }
        // Dropping the reference makes the next getPrefs call ask Gdx.app for the store again.
        prefs = null;
        dirty = false;
    }
}
