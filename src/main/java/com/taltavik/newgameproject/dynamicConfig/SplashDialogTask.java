/*
 * Meant to run off the main thread. It polls once a second while the current view is named
 * SplashView and gives up after 3000 polls. Otherwise it sleeps delayMs and then posts a platform
 * dialog with title, message and one OK button.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Utility;

class SplashDialogTask implements Runnable {
    public String title;
    public String message;
    public int delayMs;

    @Override
    public void run() {
        // wait while the splash view is showing, for at most 3000 checks
        int waited = 0;
        while (GameManager.currentView != null && GameManager.currentView.name.equalsIgnoreCase("SplashView") && waited < 3000) {
            waited++;
            Utility.sleep(1000);
        }

        if (waited >= 3000) {
            return;
        }

        // show the dialog on the main thread
        Utility.sleep(delayMs);
        // Posted through Gdx.app.postRunnable so the dialog is opened on the libGDX application
        // thread, not the one that sleeps here.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                PlatformService.showDialogOptions(10022, title, message, new String[]{"OK"});
            }
        });
    }
}
