/*
 * The Android activity that hosts the game. onCreate builds, in order, the root layout, a GameGDX
 * instance wired to Android platform hooks, the libGDX view and the spinner. Lifecycle calls and
 * activity results are forwarded to ExtensionManager, and notification permission answers are
 * forwarded to the game.
 */
package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.iap.IapImpl;

/**
 * The Android start: creates the game with its Android platform hooks and hands it to libGDX's
 * Android backend inside a RelativeLayout that also carries the purchase spinner.
 */
public class AndroidLauncher extends AndroidApplication {
    public static ProgressBar progressBar;
    public GameGDX gameGdx;
    public RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new RelativeLayout(this);
        // PlatformUtilitiesAndroid receives this activity as its host.
        gameGdx = new GameGDX(new PlatformUtilitiesAndroid(this));
        // initializeForView starts the libGDX backend and returns its view, so it can be placed in
        // the layout instead of being set as the content view directly.
        View gameView = initializeForView(gameGdx, new AndroidApplicationConfiguration());
        // the GL view the platform invalidates every second frame (invalidateGameView)
        gameGdx.platform.setGameView(gameView);
        layout.addView(gameView);
        // Added after the game view, so the RelativeLayout draws the spinner on top of the game.
        ProgressSpiner.initSpinner(layout, this);
        setContentView(layout);
    }

    // Called by the platform hooks once the game asks for its extensions (init stage 1).
    public void initExtensions() {
        ExtensionManager.init(this);
        ExtensionManager.rootLayout = layout;
    }

    // The purchases the store reported to the billing client.
    public Array getPurchases() {
        // The billing client's purchases are copied into a new libGDX Array.
        return new Array(IapImpl.getInstance().purchases.values());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtensionManager.onResume(this);
    }

    @Override
    protected void onPause() {
        // Extensions pause before the backend does; in onDestroy they are likewise torn down
        // before super.
        ExtensionManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ExtensionManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtensionManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the notification permission request is forwarded, and only once the game manager
        // exists; an empty grant array is passed on as -1.
        if (requestCode == PostNotificationRuntimePermissionManager.requestCode && gameGdx.gameManager != null) {
            gameGdx.handleActivityResult(requestCode, grantResults.length > 0 ? grantResults[0] : -1, permissions);
        }
    }
}
