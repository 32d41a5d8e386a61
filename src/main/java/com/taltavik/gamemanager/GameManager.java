/*
 * Holds the single GameManager instance, which routes input, update, paint and lifecycle callbacks
 * from the platform layer to the current GameView and its stacked GuiSubGameView overlays. The
 * active view lives in the static currentView; its subViews list is treated as a stack whose last
 * entry is topmost, so input goes top-down while painting goes bottom-up. Most handlers catch
 * every Throwable so one failing view cannot stop the frame loop. The handlers also feed touch and
 * key input into a buffer that seeds a hashed UUID stored once under the "UUID" key, and they time
 * update and paint in microseconds for debug display.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.platform.DictionaryKeyValue;

public class GameManager {

    /**
     * Supplies the frames on which update and paint durations are sampled; the other frames keep
     * the last measured value.
     */
    public Timer frameTimer = new Timer(2);
    public static GameManager instance;
    /**
     * A positive value replaces the default screen height when the constructor runs, so it must be
     * set before construction.
     */
    public static int virtualHeight = 0;
    public static int virtualWidth = 0;
    public static boolean hasTouch = false;
    public static int clickSoundId;
    public static Camera2D camera;
    public static boolean isLoading = false;

    public static GameView currentView = null;
    public static int currentViewId = -1;
    public static int screenWidth = 720;
    public static int screenHeight = 1280;
    public static boolean isActive = true;
    public static boolean isInterrupted = false;

    public static boolean hasUuid = false;
    public static String keyBuffer;
    public static String uuid;
    public static int launchCount = 0;
    public long updateTime;
    public long frameStartTime;
    public long paintTime;
    public boolean consumedTouch;
    public static int pendingRequest;
    public GUIObject debugButton;

    /**
     * Sets instance first, so it is assigned even if a later step throws; the failure is then only
     * logged and reported. hasUuid comes from whether a UUID is already stored, which decides
     * whether recordKeyInput keeps collecting input.
     */
    public GameManager() {
        try {
            instance = this;
            camera = new Camera2D();
            if (virtualWidth > 0) screenWidth = virtualWidth;
            if (virtualHeight > 0) screenHeight = virtualHeight;

            clickSoundId = Sound.load("/audio/click.wav");
            hasTouch = PlatformService.isOnlineCapable();
            hasUuid = Storage.getValue("UUID", null) != null;
            frameTimer.startIfSet();
            if (Game.skipReplay)
                debugButton = GUIObject.createText(66, "clear", 400, 50, 100, 50);
        } catch (Throwable e) {
            Debug.logThrowable("GameManager->constructor", e);
            PlatformService.reportError("GameManager->constructor", e);
        }
    }

    /**
     * A resultCode of 0 is treated as success in both the notification-permission and purchase
     * branches; any other request code goes to the current view. The Debug hook runs for every
     * branch.
     */
    public void onActivityResult(int requestCode, int resultCode, String[] data) {
        try {
            if (requestCode == PostNotificationRuntimePermissionManager.requestCode) {
                if (resultCode == 0) NotificationManager.onPermissionGranted();
            } else if (requestCode == Constants.PURCHASE_REQUEST_CODE) {
                if (resultCode == 0) {
                    // The returned pack id in data[0] is both the single detail key and the lookup
                    // key into IAPManager.packToIapIds for the pending purchase record.
                    DictionaryKeyValue<String, String> detail = new DictionaryKeyValue<>();
                    detail.put(data[0], "1");
                    PendingIAPInfo pendingIAPInfo = new PendingIAPInfo((String) IAPManager.packToIapIds.get(data[0]), true, detail);
                    InformationCenter.completePurchase(data[0], 100, 2, 1, pendingIAPInfo);
                } else
                    ShopManagerV2.reset();
            } else {
                if (currentView != null) {
                    currentView.onActivityResult(requestCode, resultCode, data);

                } else
                    Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().onTouchDown(requestCode, resultCode);
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }

    /**
     * The parameter is not read; the method only flags the interruption and stops all sounds until
     * clearInterrupted runs.
     */
    public static void pauseSounds(int param) {
        isInterrupted = true;
        SoundManager.stopAllSounds();
    }

    public void onControllerEvent(Controller controller) {
        if (currentView != null) {
            currentView.onControllerEvent();
        }
    }

    public long nanoTime() {
        return System.nanoTime();
    }

    public static int getScreenWidth() {
        return GameGDX.instance.getScaledWidth();
    }

    public static int getScreenHeight() {
        return GameGDX.instance.getScaledHeight();
    }

    /**
     * Clears only the instance, view and UUID state; resetStatic does this and also resets the
     * view id, loading, activity, interruption and launch-count flags.
     */
    public static void reset() {
        instance = null;
        hasTouch = false;
        clickSoundId = 1;
        currentView = null;
        hasUuid = false;
        uuid = "";
        keyBuffer = "";
    }

    public static void resetStatic() {
        reset();
        currentViewId = -1;
        isLoading = false;
        isActive = true;
        isInterrupted = false;
        launchCount = 0;
    }

    /**
     * Unlike key and press handling, a swipe is delivered to every subview from top to bottom with
     * no way to stop it. The main view only receives it when no subviews are open.
     */
    public void handleSwipe(int x, int y) {
        try {
            if (currentView != null) {
                if (currentView.subViews.size() > 0) {
                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {

                        ((GuiSubGameView) currentView.subViews.get(i)).onSwipe(x, y);
                    }
                } else
                    currentView.onSwipe(x, y);
            } else
                Debug.log("Game.handleSwipe:->currentCanvas null", (short) 64);
            Debug.getInstance().onTouchUp(x, y);
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }


    /**
     * ExtensionGDX gets the key first and can consume it, which skips the views, the UUID input
     * buffer and the Debug hook. Otherwise only the topmost subview handles it, or the main view
     * when the stack is empty. Input is blocked while the debug config view is active.
     */
    public void onKeyPressed(int keyCode, int keyState) {
        if (ExtensionGDX.onKeyPressed(keyCode))
            return;
        try {
            if (currentView != null) {
                if (currentView == null || (Debug.topLevelDebug && DebugConfigView.active)) {
                    Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);

                } else {
                    if (currentView.subViews.size() > 0)
                        ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).handleKeyPressed(keyCode);
                    else
                        currentView.keyPressed(keyCode, keyState);
                }
            } else
                Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);

            // The key code is passed as both values, so each key press appends its code twice to
            // the UUID seed.
            recordKeyInput(keyCode, keyCode);
            Debug.getInstance().onKeyDown(keyCode, keyState);
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }

    /**
     * Mirrors onKeyPressed for releases, but does not feed the UUID buffer.
     */
    public void onKeyReleased(int keyCode, int keyState) {
        if (ExtensionGDX.onKeyReleased(keyCode))
            return;
        try {
            if (currentView != null) {
                if (currentView == null || (Debug.topLevelDebug && DebugConfigView.active)) {
                    Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);

                } else {
                    if (currentView.subViews.size() > 0)
                        ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).handleKeyReleased(keyCode);
                    else
                        currentView.keyReleased(keyCode, keyState);
                }
            } else
                Debug.log("Game.keyReleased:->currentCanvas null", (short) 64);

            Debug.getInstance().onKeyUp(keyCode, keyState);

            // Either of these two key codes also runs the back handling after the release has been
            // dispatched.
            if (keyCode == 122 || keyCode == 131)
                onBackPressed();
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }

    /**
     * Only the topmost subview, or the main view when none is open, receives moves. There is no
     * null-view logging or exception guard here.
     */
    public void onPointerMoved(int x, int y) {
        if (currentView != null && (!Debug.topLevelDebug || !DebugConfigView.active)) {
            if (currentView.subViews.size() > 0)
                ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).handlePointerMoved(x, y);
            else
                currentView.pointerMoved(x, y);
        }
    }

    /**
     * While DynamicIAPClient.isPainting is set, back is turned into a tryShowClient call at -999,
     * -999 and never reaches the views. Otherwise only the topmost subview handles back.
     */
    public void onBackPressed() {
        if (DynamicIAPClient.isPainting) {
            DynamicConfigClient.tryShowClient(-999, -999);
            return;
        }
        try {
            if (currentView != null && (!Debug.topLevelDebug || !DebugConfigView.active)) {
                if (currentView.subViews.size() > 0) {
                    if (currentView.subViews.size() - 1 >= 0)
                        ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onBackKey();
                } else {
                    currentView.onBackKey();
                }
            } else
                Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);

            // Reports key code 131 to Debug whatever triggered the back action.
            Debug.getInstance().onKeyDown(131, 0);
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }

    /**
     * Clears the batch, draws the main view, then draws subviews in list order so later ones
     * appear on top. With no view it clears to ColorRGBA.clearColor so the screen is still
     * blanked.
     */
    public void paint(PolygonSpriteBatch g, float alpha) {
        try {

            frameStartTime = nanoTime();
            if (currentView != null) {

                Bitmap.clearScreenBatch(g);
                if (currentView != null) {
                    currentView.paint(g, alpha);
                }

                for (int i = 0; i < currentView.subViews.size(); i++) {
                    if (currentView.subViews.get(i) != null)
                        ((GuiSubGameView) currentView.subViews.get(i)).paint(g, alpha);
                }
            } else {
                Debug.log("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.setClearColor(ColorRGBA.clearColor);
                Bitmap.clearScreenBatch(g);
            }
            if (Debug.topLevelDebug) {
                if (frameTimer.getElapsedFrames() == 0) {
                    // Nanoseconds are divided by 1000 to give microseconds, so a 4,200,000 ns
                    // paint shows as 4200.
                    paintTime = (nanoTime() - frameStartTime) / 1000;
                }

                if (DebugScreenDisplay.visible) {
                    DebugScreenDisplay.setValue("rc", GameGDX.instance.spriteBatch.renderCalls);
                }
                DebugScreenDisplay.setValue("UpdateTime us", updateTime);
                DebugScreenDisplay.setValue("PaintTime us", paintTime);
                // 16666 us is one frame at 60 frames per second, shown as the budget against the
                // summed update and paint time.
                DebugScreenDisplay.setValue("TotalFrameTime us", paintTime + updateTime + " / 16666");

                Debug.renderViews(g);
            }
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }

    public void paint3D(ModelBatch modelBatch) {
        try {
            if (currentView != null) {
                currentView.paint3D(modelBatch);
            } else
                Debug.log("Game.paint3D:->currentCanvas null", (short) 64);
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }

    /**
     * Draws the GUI layer in a fixed order: the main view's GUI, the extension pre-draw, subviews
     * in stack order, dynamic config pop-ups, then the extension post-draw. Pop-up failures are
     * caught separately so the post-draw still runs.
     */
    public void paintGUI(PolygonSpriteBatch g) {
        try {
            if (currentView != null) {
                currentView.paintGUI(g);
                ExtensionGDX.preDrawGUI(g);
                for (int i = 0; i < currentView.subViews.size(); i++)
                    ((GuiSubGameView) currentView.subViews.get(i)).paintGUI(g);

                try {
                    DynamicConfigClient.paintPopUps(g);
                } catch (Throwable e) {
                    e.printStackTrace();
                }


                if (DebugScreenDisplay.visible) {
                    DebugScreenDisplay.setValue("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
                }
                ExtensionGDX.postDrawGUI(g);
            } else {
                Debug.log("Game.paintGUI:->currentCanvas null", (short) 64);
                if (Debug.topLevelDebug) {
                    try {
                        ExtensionGDX.preDrawGUI(g);
                        ExtensionGDX.postDrawGUI(g);
                    } catch (Exception e) {
                        if (Debug.topLevelDebug)
                            e.printStackTrace();
                    }
                } else return;
            }
            Debug.getInstance().renderDebug(g);
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }

        // These overlays are drawn after the guarded block, so they are not covered by its
        // exception handling.
        if (debugButton != null) {
            debugButton.draw(g);
        }

        if (Game.pendingSkip) {
            Bitmap.drawString(g, "" + OfflineLevelWallet.getWalletCount(), 0, 0);
        }

        if (Game.levelCompleted) {
            // Gives how many more ads remain until the next popup: with an interval of 5 and 7 ads
            // shown, 5 - (7 % 5) = 3.
            int adShown = (RemoteConfigManager.adPopupInterval - (AdManager.adsShownCount % RemoteConfigManager.adPopupInterval));
            Bitmap.drawString(g, "AdShown = " + AdManager.adsShownCount + " for popup " + adShown, 10, ExtensionGDX.getHeight() * 0.12f, 1);
        }
    }

    public void pause() {
        try {
            if (currentView != null) {
                currentView.pause();
            } else
                Debug.log("Game.pause:->currentCanvas null", (short) 64);
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }

    /**
     * Like swipes, drags reach every subview from top to bottom without a stop condition.
     */
    public void onPointerDragged(int key, int x, int y) {
        try {
            if (currentView != null && (!Debug.topLevelDebug || !DebugConfigView.active)) {
                if (currentView.subViews.size() > 0) {
                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                        ((GuiSubGameView) currentView.subViews.get(i)).pointerDragged(key, x, y);
                    }
                } else
                    currentView.pointerDragged(key, x, y);
            } else
                Debug.log("Game.pointerDragged:->currentCanvas null", (short) 64);
            Debug.getInstance().onTouchDragged(key, x, y);
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }


    public static void onViewportChanged(float width, float height) {

    }

    /**
     * Hashes the collected keyBuffer into the UUID and stores it. Once hasUuid is true,
     * recordKeyInput stops appending.
     */
    public static void loadUuid() {
        uuid = PlatformService.hashWithSalt(keyBuffer);
        hasUuid = true;
        Storage.setValue("UUID", uuid);
    }

    public static void clearInterrupted() {
        isInterrupted = false;
    }

    /**
     * A hit on debugButton starts a background thread, but the press is still dispatched below as
     * usual.
     */
    public void onPointerPressed(int key, final int x, final int y) {

        if (debugButton != null && debugButton.isInside(x, y)) {
            /** Consumes owned purchases and wipes the saved data. */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Collects the product id of every DynamicIAPClient registered with
                        // DynamicConfigClient so their purchases can be queried in one call.
                        String[] ids = new String[DynamicConfigClient.clients.size()];
                        for (int i = 0; i < ids.length; i++)
                            ids[i] = ((DynamicIAPClient) DynamicConfigClient.clients.get(i)).product.id;

                        IAPProduct[] products = IAP.getProducts(ids);
                        for (int i = 0; i < products.length; i++) {
                            try {
                                // Each consume is caught separately so one failure does not stop
                                // the remaining products.
                                IAP.consumePurchase(products[i].purchase);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        IAPProduct[] products = IAP.getProducts(new String[]{"removeads", "coinPacks"});
                        if (products != null) {
                            for (int i = 0; i < products.length; i++) {
                                if (products[i] != null && products[i].purchase != null) {
                                    IAP.consumePurchase(products[i].purchase);
                                }
                            }
                        }

                        try {
                            DynamicConfigClient.init();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The preferences are cleared and flushed before restartGame, so the
                        // restarted game starts without any saved data.
                        Storage.prefs.clear();
                        Storage.prefs.flush();
                        GameGDX.instance.platform.restartGame();
                        PlatformService.resetTouch();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).start();
        }
        try {
            // A dynamic config client that shows on this press consumes it entirely, including the
            // UUID input and the Debug hook.
            if (DynamicConfigClient.tryShowClient(x, y)) return;
            if (currentView != null && (!Debug.topLevelDebug || !DebugConfigView.active)) {
                if (currentView.subViews.size() > 0) {
                    // Subviews are asked from top to bottom, and the first one returning true
                    // stops the search, so lower overlays never see that press.
                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                        if (((GuiSubGameView) currentView.subViews.get(i)).handlePointerPressed(key, x, y)) break;
                    }
                } else {
                    // When no subview is open, the extension can claim the press; consumedTouch
                    // then stays true until the next release.
                    if (ExtensionGDX.onPointerPressed(key, x, y)) {
                        consumedTouch = true;
                        return;
                    }
                    currentView.pointerPressed(key, x, y);
                }
            } else
                Debug.log("Game.pointerPressed:->currentCanvas null", (short) 64);

            recordKeyInput(x, y);
            Debug.getInstance().onTouchMoved(key, x, y);
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }

    /**
     * A pop-up shown on release consumes it unless ScreenSaveYourProgress is active. A failure in
     * that check is ignored and the release is dispatched as usual.
     */
    public void onPointerReleased(int key, int x, int y) {
        try {
            if (!ScreenSaveYourProgress.active) {
                if (DynamicConfigClient.canShowPopUp(x, y)) return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before dispatch, so a press the extension claimed is released here even when a
        // view then handles the release.
        consumedTouch = false;
        try {
            if (currentView != null && (!Debug.topLevelDebug || !DebugConfigView.active)) {
                if (currentView.subViews.size() > 0) {
                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                        if (((GuiSubGameView) currentView.subViews.get(i)).handlePointerReleased(key, x, y)) break;
                    }
                } else {
                    if (ExtensionGDX.onPointerReleased(key, x, y)) return;
                    currentView.pointerReleased(key, x, y);

                }
            } else
                Debug.log("Game.pointerReleased:->currentCanvas null", (short) 64);
            Debug.getInstance().onMouseMoved(key, x, y);
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }

    // Collects early input as the seed for the stored UUID
    public void recordKeyInput(int keyCode, int keyState) {
        if (!hasUuid) {
            keyBuffer = keyBuffer + keyCode + keyState;
        }
        // Each press appends its x and y digits. After reset the buffer starts at "", so presses
        // at (120, 340) and (55, 800) build "12034055800" with 11 characters. A third press pushes
        // it past 13 characters and triggers loadUuid.
        if (!hasUuid && keyBuffer.length() > 13) {
            loadUuid();
        }
    }

    /**
     * The galaxy-event time drift update runs first, and any failure is swallowed so the view
     * still resumes.
     */
    public void resume() {
        try {
            GalaxyEventsManager.updateTimeDrift();
        } catch (Exception e) {
        }
        try {
            if (currentView != null) {
                currentView.resume();
            } else {
                Debug.log("Game.resume:->currentCanvas null", (short) 64);
            }
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }

    /**
     * Ensures a stored "launchCount" exists, then adds one. A stored "4" becomes 5, which is
     * written back and copied into the static field before Game.initialize runs.
     */
    public void onLaunch() {
        if (Storage.getValue("launchCount", null) == null) {
            Storage.setValue("launchCount", "0");
        }

        int launchCount = Integer.parseInt(Storage.getValue("launchCount", "0"));
        launchCount += 1;
        Storage.setValue("launchCount", "" + launchCount);
        GameManager.launchCount = launchCount;
        Game.initialize();

        // Runs GameGDX's back handling straight after initialization.
        GameGDX.instance.onBackPressed();
    }

    /**
     * Every subview updates, top to bottom. The main view updates only when no subview is open,
     * the extension is not busy and no Android dialog is showing, so an overlay pauses the
     * underlying view.
     */
    public void update() {
        try {
            frameStartTime = nanoTime();
            if (currentView != null) {
                for (int i = currentView.subViews.size() - 1; i >= 0; i--)
                    ((GuiSubGameView) currentView.subViews.get(i)).update();

                if (!ExtensionGDX.isBusy() && currentView.subViews.size() <= 0 && !AndroidDialogbox.isShowing) {
                    currentView.update();
                }
            } else {
                Debug.log("Game.update:->currentCanvas null", (short) 64);
            }
            if (frameTimer.tick()) {
                // Measured only on frames where frameTimer.tick() returns true; the microsecond
                // value feeds the debug display in paint.
                updateTime = (nanoTime() - frameStartTime) / 1000;
            }

            // Dynamic config clients and Debug views update every frame, even when there is no
            // current view.
            DynamicConfigClient.updateClients();
            Debug.updateViews();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the event to the current view and always passes it to the Debug message hook as
     * well.
     */
    public void onEvent(int param, String msg) {
        try {
            if (currentView != null) {
                currentView.onEvent(param, msg);
            } else
                Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);

            Debug.getInstance().onMessage(param, msg);
        } catch (Throwable e) {
            if (Debug.topLevelDebug)
                e.printStackTrace();
        }
    }
}
