/*
 * Starts the whole game on the headless backend and waits for the splash view and then for its
 * config, both against the same 60-second deadline. The order of setup matters: the local server
 * and HTTPS redirect, the GL proxy and the static resets must all be in place before the
 * HeadlessApplication is built, because building it starts the game's loop on its own
 * "HeadlessApplication" thread. The finally block exits the app, joins that thread and stops the
 * server, so later tests in the same JVM start from a stopped game.
 */
package com.taltavik.newgameproject.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.ViewSplashBlocking;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LowEndDeviceConfigManager;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.ExtensionManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import localserver.LocalServer;

import org.junit.Test;

/**
 * The desktop start on libGDX's headless backend: the desktop platform hooks and the game, with the
 * servers redirected to the local stand-in as the launcher does; the game passes its init stages and
 * shows its start view, which then gets the config from the backend. The test stands in for the display: a GL that draws nothing (shaders compile
 * and link, handles are 1, no error) and preferences in a fresh folder.
 */
public class DesktopStartTest {

    @Test
    public void theGameStartsAndShowsItsStartView() throws Exception {
        LocalServer server = LocalServer.start(0, java.nio.file.Files.createTempDirectory("bundles").toFile(), java.nio.file.Files.createTempDirectory("uploads").toFile());
        // Must come before the game starts, so its first requests already go to the local server.
        LocalServer.redirectHttpsTo(server.url);
        final File prefsDir = java.nio.file.Files.createTempDirectory("prefs").toFile();
        // Every GL20 call on Gdx.gl and Gdx.gl20 goes through this one handler.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            // args[1] is the queried parameter and args[2] the result buffer; writing 1 at index 0
            // makes compile and link status checks pass.
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)) {
                ((IntBuffer) args[2]).put(0, 1);
            }
            if (method.getReturnType() == int.class) {
                // Any other int result is 1, so generated buffers, textures and shaders get
                // nonzero handles.
                return name.equals("glGetError") ? GL20.GL_NO_ERROR : name.equals("glCheckFramebufferStatus") ? GL20.GL_FRAMEBUFFER_COMPLETE : 1;
            }
            // Void methods also land on the final line and get null, which the proxy accepts for
            // them.
            if (method.getReturnType() == boolean.class) return false;
            return method.getReturnType() == String.class ? "" : null;
        });
        // A view left by an earlier test would end the wait loop before this start shows its own.
        GameManager.currentView = null;
        // no Android context on the desktop (an Android test of the same run may have left one)
        ExtensionManager.context = null;
        ExtensionManager.activity = null;

        GameGDX game = new GameGDX(new PlatformUtilitiesDesktop());
        // Subclassed so the game sees a desktop app and its preferences go to the temporary
        // folder.
        HeadlessApplication app = new HeadlessApplication(game, new HeadlessApplicationConfiguration()) {
            @Override
            public Application.ApplicationType getType() {
                return Application.ApplicationType.Desktop;
            }

            @Override
            public Preferences getPreferences(String name) {
                // Each preferences name becomes its own file in prefsDir.
                return new HeadlessPreferences(new HeadlessFileHandle(new File(prefsDir, name), Files.FileType.Absolute));
            }
        };
        try {
            // One deadline for both waits below, so the whole start must finish within a minute.
            long end = System.currentTimeMillis() + 60000;
            while (!(GameManager.currentView instanceof ViewSplashBlocking)) {
                assertTrue("the start view did not show", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
            assertTrue(game.initStage >= 3);
            // a sound knows its length, from the lengths the project ships
            assertEquals(100, new Sound("/audio/click.wav", 1).durationMillis);
            // the splash holds until the config from the (local) backend arrives; the game stops after that
            ViewSplashBlocking splash = (ViewSplashBlocking) GameManager.currentView;
            while (!splash.configReady) {
                assertTrue("the splash got no config", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
            // no low-end config matches (the bundled defaults list none), so art is packed at full scale
            assertEquals(1f, LowEndDeviceConfigManager.getScaleFor("Player"), 0f);
        } finally {
            // exit() only asks the loop to stop; it ends on its own thread, hence the join below.
            app.exit();
            // the game's loop ends before the next test of the run
            for (Thread loop : Thread.getAllStackTraces().keySet()) if (loop.getName().equals("HeadlessApplication")) loop.join(10000);
            server.stop();
        }
    }
}
