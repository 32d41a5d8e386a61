/*
 * String key-value storage that picks its backend on every call: platform preferences through
 * Utility when PlatformService.useGdxStorage() is false, otherwise ExtensionGDX.storage. The flag
 * is checked on each call, so a value saved under one backend is not read back from the other.
 */
package com.taltavik.riextensions.utilities;

import com.taltavik.gamemanager.Utility;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;

public class Storage {

    public static void init() {
        Debug.log("Storage initialised");
    }

    /**
     * Returns defaultVal under whichever backend the flag currently selects.
     */
    public static String getValue(String key, String defaultVal) {
        if (!PlatformService.useGdxStorage()) {

            return Utility.getPreference(key, defaultVal);
        } else {

            return ExtensionGDX.storage.getValue(key, defaultVal);
        }
    }

    public static void remove(String key) {
        if (!PlatformService.useGdxStorage()) {

            Utility.removePreference(key);
        } else {

            ExtensionGDX.storage.remove(key);
        }
    }

    /**
     * On the preference path, a save made on the main thread is moved to a background thread, so
     * the call returns before the value is written. Off the main thread, it saves inline. The GDX
     * path always saves inline.
     */
    public static void save(final String key, final String value) {

        if (!PlatformService.useGdxStorage()) {
            if (Utility.isMainThread()) {
                Utility.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Utility.savePreference(key, value);
                    }
                });
            } else
                Utility.savePreference(key, value);
        } else {

            ExtensionGDX.storage.save(key, value);
        }
    }
}
