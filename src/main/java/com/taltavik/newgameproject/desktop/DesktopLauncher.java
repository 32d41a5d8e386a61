/*
 * Chooses a server address and hands it to LocalServer.redirectHttpsTo, then builds the game and
 * an LWJGL3 window configuration and runs the application. The server setup runs before the game
 * object is created, and the controller listener is only added once the window exists.
 */
package com.taltavik.newgameproject.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.badlogic.gdx.controllers.Controllers;
import com.taltavik.platform.GameGDX;

import java.io.File;
import java.io.IOException;

import localserver.LocalServer;

/**
 * Starts the game on the desktop in a portrait window (the 720x1280 game scaled down). Run it with
 * src/main/assets as the working directory. The servers the game calls are reached at the address
 * the setting -DserverUrl gives; without it, a local stand-in server is started on this machine.
 */
public class DesktopLauncher {

    public static void main(String[] args) throws IOException {
        String serverUrl = System.getProperty("serverUrl");
        if (serverUrl == null) {
            // Runs only when no serverUrl property is set; the two relative folders resolve
            // against the working directory.
            serverUrl = LocalServer.start(0, new File("server_bundles"), new File("server_uploads")).url;
        }
        // Called in both cases, with either the given address or the local server's.
        LocalServer.redirectHttpsTo(serverUrl);

        final GameGDX game = new GameGDX(new PlatformUtilitiesDesktop());
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Vertical Shooter");
        config.setWindowedMode(450, 800);
        config.setForegroundFPS(60);
        config.setWindowListener(new Lwjgl3WindowAdapter() {
            @Override
            public void created(Lwjgl3Window window) {
                // Runs once the window exists, registering the game for controller events.
                Controllers.addListener(game);
            }
        });
        // The LWJGL3 backend runs the game loop inside this constructor, so main returns only
        // after the window closes.
        new Lwjgl3Application(game, config);
    }
}
