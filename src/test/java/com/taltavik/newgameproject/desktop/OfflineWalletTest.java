/*
 * Checks that the offline level wallet takes its settings from the bundled defaults (on, at most
 * 3, plus 1 per level) and that the desktop counts as connected only while its server answers. A
 * bare headless app provides preferences in a temporary folder, and the serverUrl system property
 * points at a local server. That property is global to the JVM, so its earlier value is saved and
 * put back in finally.
 */
package com.taltavik.newgameproject.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.nio.file.Files;

import localserver.LocalServer;

import org.junit.Test;

public class OfflineWalletTest {

    @Test
    public void theBundledDefaultsSwitchTheWalletOnAndTheDesktopIsOnlineOnlyWhileItsServerAnswers() throws Exception {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = Files.createTempDirectory("wallet").toString() + "/";
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        LocalServer server = LocalServer.start(0, Files.createTempDirectory("bundles").toFile(), Files.createTempDirectory("uploads").toFile());
        String serverUrl = System.getProperty("serverUrl");
        System.setProperty("serverUrl", server.url);
        try {
            // The remote config must be set up before the wallet loads its config from it.
            RemoteConfigManager.init();
            OfflineLevelWallet.initWallet();
            OfflineLevelWallet.loadRemoteOrSavedConfig(false);
            assertTrue(OfflineLevelWallet.enabled);
            assertEquals(3, OfflineLevelWallet.maxCount);
            assertEquals(1, OfflineLevelWallet.incrementPerLevel);

            PlatformUtilitiesDesktop desktop = new PlatformUtilitiesDesktop();
            assertTrue(desktop.isConnected());
            // isConnected() turns false once the server stops, so it checks on each call rather
            // than keeping its first answer.
            server.stop();
            assertFalse(desktop.isConnected());
        } finally {
            if (serverUrl == null) System.clearProperty("serverUrl");
            else System.setProperty("serverUrl", serverUrl);
            app.exit();
        }
    }
}
