/*
 * Exercises RemoteConfigManager against its bundled defaults and against a backend reply. Each
 * test calls init itself instead of relying on another test having run. The backend test puts a
 * remote_config object in the static ExtensionManager.backendResponse and lets
 * ServerSideRemoteConfig.initialize read it, so the same key then answers the backend's value.
 * Values always come back as strings: the number 2 as "2" and an empty object as "{}".
 */
package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.ServerSideRemoteConfig;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteConfigManagerTest {

    @BeforeClass
    public static void startGdx() {
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {
        });
    }

    @Test
    public void bundledKeyIsReadAndMissingKeyGivesTheCallersDefault() {
        RemoteConfigManager.init();
        // remote_config_defaults.json holds "interstitalLevelCap": 2 and "activation_event": {}
        assertEquals("2", RemoteConfigManager.getString("interstitalLevelCap", "9"));
        assertEquals("{}", RemoteConfigManager.getAllValues().get("activation_event"));
        assertEquals("fallback", RemoteConfigManager.getString("noSuchKey", "fallback"));
        assertNull(RemoteConfigManager.getString("noSuchKey"));
    }

    @Test
    public void backendValueReplacesTheBundledDefault() {
        RemoteConfigManager.init();
        ExtensionManager.backendResponse = new JSONObject("{\"remote_config\":{\"interstitalLevelCap\":5}}");
        try {
            ServerSideRemoteConfig.initialize();
        } finally {
            // backendResponse is static, so it is cleared in finally; otherwise a failing
            // initialize would leave the reply in place for later tests in the same JVM.
            ExtensionManager.backendResponse = null;
        }
        assertEquals("5", RemoteConfigManager.getString("interstitalLevelCap", "9"));
    }

    @Test
    public void bundledDefaultsSwitchStreakRewardsOnAndAskForARatingWithinTheShippedLevels() {
        RemoteConfigManager.init();
        // streakRewards is held as JSON object text, so it is parsed before its enabled flag is
        // read.
        assertTrue(new JSONObject(RemoteConfigManager.getString("streakRewards")).getBoolean("enabled"));
        // the level index that the level-clear screen compares with rateMyAppLevelID
        assertTrue(Integer.parseInt(RemoteConfigManager.getString("rateMyAppLevelID")) < Integer.parseInt(RemoteConfigManager.getString("levelCap")));
    }
}
