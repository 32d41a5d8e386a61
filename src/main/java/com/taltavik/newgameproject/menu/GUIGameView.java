/*
 * Base for menu views: the constructor loads sounds, bitmaps and level data, lets the subclass
 * build its layout through initLayout, then prepares and activates the default screen, creates
 * shared popup screens and starts menu music. Input, rendering and updates are passed to
 * currentScreen, but an active tutorial takes presses and releases, blocks drags and limits key
 * handling. A ButtonSelector holds keyboard or controller focus; it is filled from map entities on
 * the first update, and focus then moves as listed primary or secondary buttons become active or
 * inactive. Static fields hold screens and a dragging flag shared by all instances. dispose and
 * deallocate tear down screens, sounds, music and cached data.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntitySelector;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public abstract class GUIGameView extends GameView {
    /**
     * Set once the tracked touch moves more than 5 pixels vertically from where it started;
     * cleared on each accepted press and release. Static, so every view shares it.
     */
    public static boolean dragging;
    public static GuiScreenStarterPack starterPack;
    public static GuiScreenControllerSelect controllerSelectScreen;
    /**
     * While non-null, takes presses and releases, blocks drags, limits key handling and turns off
     * primary and secondary focus tracking.
     */
    public static GameTutorial tutorial;
    public static CurrencyConvertorScreen currencyConvertorScreen;
    public static ScreenRankUp rankUpScreen;
    /**
     * Selection held just before a primary button became active; it is selected again when that
     * button goes inactive.
     */
    public SelectableButton previousButton;
    public GuiScreens currentScreen;
    public GuiScreens defaultScreen;
    public ScrollingButtonManager scrollingButtonManager;
    public ButtonAction[] buttonActions;
    public String screenTag;
    public ButtonSelector buttonSelector;
    public GuiScreens overlayScreen;
    public boolean disposing;
    /**
     * First pointer argument of the touch being tracked; -999 means none is tracked, so only one
     * touch is followed at a time.
     */
    public int touchedId = -999;
    public int touchStartY;
    /**
     * Becomes true after the first update has filled the selector, so that setup runs once.
     */
    public boolean selectorInitialized;

    public ArrayList<String> selectableNames = new ArrayList<>();
    public ArrayList<String> secondaryButtonNames = new ArrayList<>();
    /**
     * Names resolved on the first update into primaryButtons; primarySelectedStates holds, at the
     * same index, the active state last seen for each resolved button.
     */
    public ArrayList<String> primaryButtonNames = new ArrayList<>();
    public ArrayList<SelectableButton> secondaryButtons = new ArrayList<>();
    public ArrayList<Boolean> secondarySelectedStates = new ArrayList<>();
    public ArrayList<SelectableButton> primaryButtons = new ArrayList<>();
    public ArrayList<Boolean> primarySelectedStates = new ArrayList<>();
    /**
     * Entity name selected on the first update when no tutorial is running.
     */
    public String initialSelection;
    public DailyPackDisplay dailyPackDisplay;

    public GUIGameView(int initCode) {
        disposing = false;
        ListsToDisposeLists.trackingEnabled = true;
        Bitmap.disposeAtlases();
        viewId = initCode;
        // Gameplay statics are cleared before the menu loads its own assets.
        ViewGameplay.deallocateStatics();
        buttonSelector = new ButtonSelector();
        // Gameplay sounds, inventory and effect resources load only for view codes that need
        // gameplay assets, or for 524.
        if (Constants.requiresGameplayAssets(initCode) || initCode == 524) {
            SoundManager.loadScoreSounds();
            SoundManager.loadBulletSounds();
            SoundManager.loadExplosionSounds();
            SoundManager.loadPowerUpSounds();
            SoundManager.loadGameOverSound();
            BitmapCacher.cacheEnemyBitmaps();
            PlayerInventory.initialize();
            VFX.loadResources();
            AdditiveVFX.loadResources();
            FireVFX.loadResources();
        }

        // Runs on every construction, even right after the branch above has cached them.
        BitmapCacher.cacheEnemyBitmaps();
        LevelInfo.initialize();
        // initLayout must set defaultScreen: setupScreens below calls defaultScreen.prepare() and
        // activate(), which fail on null.
        initLayout(); // This initialises the layout
        LevelInfo.setGameMode(1001);
        CameraController.deallocate();
        // The camera controller is turned off only for view 524.
        CameraController.enabled = !(initCode == 524);

        setupScreens();

        SoundManager.loadGuiSounds();
        BitmapCacher.cacheGUIBitmaps();
        PolygonMap.originPoint = new Point(-2713, -737, 0);
        DebugEntitySelector.getInstance().select("");

        // These two screens are made once and reused by later views until resetStaticScreens or
        // disposeStaticScreens clears them.
        if (rankUpScreen == null) {
            rankUpScreen = new ScreenRankUp(2010, null, this);
        }
        if (controllerSelectScreen == null) {
            controllerSelectScreen = new GuiScreenControllerSelect(1001, null, this);
        }
        // Any non-empty stored rankRewardsPending value shows the rank-up screen at once, in place
        // of the default screen.
        if (!Storage.get("rankRewardsPending", "").equals("")) {
            this.setScreen(rankUpScreen);
        }

        // Menu music restarts only when nothing is playing or another track is loaded, so moving
        // between menu views keeps the current track going.
        if (MusicManager.currentMusic == null || (MusicManager.currentMusic != null && !MusicManager.currentMusic.path.equals("audio/music/menuMusic/menuMusic.ogg"))) {
            MusicManager.restartMusic(1);
            MusicManager.play();
        }
        // Built anew on each construction, unlike the two screens above.
        currencyConvertorScreen = new CurrencyConvertorScreen(2009, null, this);
    }

    /**
     * Drops the references without disposing the screens; starterPack and currencyConvertorScreen
     * stay set.
     */
    public static void resetStaticScreens() {
        dragging = false;
        rankUpScreen = null;
        controllerSelectScreen = null;
    }

    /**
     * Disposes each screen that is non-null and clears all four references.
     */
    public static void disposeStaticScreens() {
        if (starterPack != null) {
            starterPack.dispose();
        }
        if (currencyConvertorScreen != null) {
            currencyConvertorScreen.dispose();
        }
        currencyConvertorScreen = null;
        starterPack = null;
        if (rankUpScreen != null) {
            rankUpScreen.dispose();
        }
        rankUpScreen = null;
        if (controllerSelectScreen != null) {
            controllerSelectScreen.dispose();
        }
        controllerSelectScreen = null;
    }

    /**
     * Runs inside the base constructor, so field initializers declared in the subclass have not
     * run yet when it is called.
     */
    public abstract void initLayout();

    /**
     * Each name is looked up in the entity map and names that are absent are skipped. With a
     * button, the cinematic is activated by the button's name, otherwise directly. An exception
     * from one cinematic is logged and the loop goes on, so later names still run.
     */
    public void runCinematics(String[] cinematics, GUIButtonAbstract button) {
        if (cinematics == null) {
            return;  // no action
        }
        for (int k = 0; k < cinematics.length; k++) {
            Cinematic cine = (Cinematic) PolygonMap.entityMap.get(cinematics[k]);
            if (cine != null) {
                try {
                    if (button == null) {
                        cine.activate();
                    } else {
                        cine.activateBy(button.name);
                    }
                } catch (Exception e) {
                    Debug.log("Ignore may be in other map");
                }
            }
        }
    }

    /**
     * Hook run by setupScreens after prepareScreens and before the default screen is activated.
     */
    public void onLayoutInit() {

    }

    /**
     * Hook run after defaultScreen.prepare() and before the initial cinematics.
     */
    public void onScreensPrepared() {

    }

    // simulates a tap at a fixed position when no popup is open
    @Override
    public void backPressed() {
        // Only acts when no sub views are open. The press stores -999 as touchedId, so the release
        // with the same first argument passes its check and is handled as a full tap at 74, 679.
        if (subViews.size() <= 0) {
            pointerPressed(-999, 74, 679);
            pointerReleased(-999, 74, 679);
        }
    }

    @Override
    public void renderBackground(PolygonSpriteBatch g1, float cameraF_x) {
        if (currentScreen != null) {
            currentScreen.renderBackground(g1);
        } else {
            Debug.log("SCREEN IS NULL");
        }
        // The tutorial is drawn over the screen background with the map's camera offset, and only
        // when a map instance exists.
        if (tutorial != null && PolygonMap.getInstance() != null) {
            tutorial.paint(g1, PolygonMap.getInstance().cameraOffset);
        }
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        if (currentScreen != null) {
            // With a tutorial that does not set dimBackground, the screen itself is not drawn.
            if (tutorial == null || tutorial.dimBackground) {
                currentScreen.render(g);
            }
        } else {
            Debug.log("SCREEN IS NULL");
        }

        // Errors from the tutorial are printed so the selector highlight still draws.
        try {
            if (tutorial != null) {
                tutorial.paint(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawButtonSelector(g);

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        if (tutorial != null) {
            tutorial.postPaint(g, PolygonMap.cameraPosition);
        }
    }

    public void drawButtonSelector(PolygonSpriteBatch g) {
        // The selector highlight is drawn only while no sub views are open.
        if(subViews.size()==0) {
            if (buttonSelector != null) {
                buttonSelector.paint(g);
            }
        }
    }

    @Override
    public void pointerDragged(int x1, int y1, int id) {
        if (tutorial != null) {
            return;
        }
        // Only the tracked touch drags. Example: pressed at y 100, a drag to y 104 leaves dragging
        // false, while y 106 sets it.
        if (touchedId != x1) {
            return;
        }
        if (Math.abs(touchStartY - y1) > 5) {
            dragging = true;
        }
        if (currentScreen != null) {
            currentScreen.pointerDragged(x1, y1, id);
        }
    }

    @Override
    public void pointerPressed(int x1, int y1, int id) {
        if (tutorial != null) {
            tutorial.onPressed(x1, y1, id);
            return;
        }
        // A second press is ignored while another touch is tracked.
        if (this.touchedId != -999) {
            return;
        }
        this.touchedId = x1;
        this.touchStartY = y1;
        dragging = false;
        if (currentScreen != null) {
            currentScreen.pointerPressed(x1, y1, id);
        }
    }

    @Override
    public void pointerReleased(int x1, int y1, int id) {
        if (tutorial != null) {
            tutorial.onReleased(x1, y1, id);
            return;
        }
        // Releases from touches that are not tracked are ignored. toggleUpperPanel runs before the
        // screen gets the release; afterwards pressedEntity and touchedId are reset so the next
        // press is accepted.
        if (touchedId != x1) {
            return;
        }
        toggleUpperPanel();
        if (currentScreen != null) {
            currentScreen.pointerReleased(x1, y1, id);
        }
        dragging = false;
        PolygonMap.pressedEntity = null;
        touchedId = -999;
    }

    @Override
    public void renderShapes(ModelBatch renderer) {
    }

    public final void toggleUpperPanel() {
        // Returns with no action when there is no map, or when the pressed entity has a null
        // parent, a parent name containing "Setting", or is the toggle button itself.
        if (PolygonMap.getInstance() == null || PolygonMap.entityMap == null) {
            return;
        }
        if (PolygonMap.pressedEntity != null){
            String s = PolygonMap.pressedEntity.parentName;
            if (s == null || s.contains("Setting") || PolygonMap.pressedEntity.name.equals("upperPanel_GUI_ButtonToggle.012")){
                return;
            }
        }

        // Only on the default screen, the toggleButtons action runs on the upper-panel toggle
        // button, on each release that gets past the checks above.
        if (defaultScreen.equals(currentScreen)) {
            ButtonAction action = ButtonAction.create("toggleButtons", "upperPanel_GUI_ButtonToggle.012", null);
            action.execute(PolygonMap.getInstance(), null);
        }
    }

    /**
     * Order: prepare the default screen, run the subclass hook, then start the cinematics
     * configured for viewId.
     */
    public void prepareScreens() {
        defaultScreen.prepare();
        onScreensPrepared();
        runInitialCinematics();
    }

    public void setupScreens() {
        prepareScreens();
        onLayoutInit();
        switchToDefaultScreen();
    }

    /**
     * It will Jump/execute all button actions written in GUI_VIEW_INITIAL_SETTINGS
     */
    public void runInitialSettings(GUIButtonAbstract initiator) {
        if (currentScreen == null) {
            return;
        }
        String val = Constants.GUI_VIEW_INITIAL_SETTINGS.getActions(viewId);
        ButtonAction[] initialAction = Utility.parseButtonActions(val, initiator);
        for (int i = 0; i < initialAction.length; i++) {
            initialAction[i].execute(PolygonMap.getInstance(), initiator);
        }
    }

    public void switchToDefaultScreen() {
        if (currentScreen != null) {
            // The old screen is deactivated before the default one is activated.
            currentScreen.deactivate();
        }
        currentScreen = defaultScreen;
        currentScreen.activate();
    }

    public void setScreen(GuiScreens guiscreen) {
        // Unlike switchToDefaultScreen, the previous screen is not deactivated; the back link to
        // this view is set before activate runs.
        currentScreen = guiscreen;
        guiscreen.gameView = this;
        guiscreen.activate();
    }

    @Override
    public void deallocate() {
        // Cached bitmaps go first, then this view's screens via dispose, then other static state,
        // screens, sounds and GUI data.
        BitmapCacher.deallocate();
        dispose();
        DeallocateStatic.deallocateAll();
        if (currentScreen != null) {
            currentScreen.release(true);
        }
        if (overlayScreen != null) {
            overlayScreen.release(true);
            overlayScreen = null;
        }
        SoundManager.stopAllSounds();
        SoundManager.releaseAllSounds();
        // Music stops and is freed only when quitting is confirmed or for view ids 500 and 506;
        // otherwise it keeps playing into the next view.
        if (ViewMenu.quitConfirmed || getViewId() == 500 || getViewId() == 506) {
            MusicManager.stopMusic();
            MusicManager.deallocate();
        }
        GUIData.deallocate();

        GunAndMeleeItems.resetItems();
        StaticInitializer.resetStaticState();
        SoundManager.stopAllSounds();
    }

    public void runInitialCinematics() {
        String[] cinematicNames = Constants.GUI_VIEW_INITIAL_SETTINGS.getCinematics(viewId);
        runCinematics(cinematicNames, null);
    }

    @Override
    public void dispose() {
        // Calls made while teardown is running return at once; the flag is cleared at the end so
        // the view can be disposed again later. Each reference is set to null after its object is
        // disposed.
        if (disposing) {
            return;
        }
        disposing = true;
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        currentScreen = null;
        if (defaultScreen != null) {
            defaultScreen.dispose();
        }
        defaultScreen = null;
        if (scrollingButtonManager != null) {
            scrollingButtonManager.dispose();
        }
        scrollingButtonManager = null;
        buttonActions = null;
        if (buttonSelector != null) {
            buttonSelector.deallocate();
        }
        buttonSelector = null;
        if (overlayScreen != null) {
            overlayScreen.dispose();
        }
        overlayScreen = null;
        if (dailyPackDisplay != null) {
            dailyPackDisplay.dispose();
        }
        dailyPackDisplay = null;
        disposing = false;
    }

    //  FOR MOUSE MOVE EVENT
    @Override
    public void mouseMoved(int x1, int y1) {
        if (currentScreen != null) {
            currentScreen.mouseMoved(x1, y1);
        }
    }

    //FOR KEY PRESS EVENT
    @Override
    public void keyPressed(int keyCode, int keyAction) {
        if (buttonSelector != null)
        {
            // During a tutorial, 118 is the only key passed to the selector, and the current
            // screen gets no keys at all.
            if(tutorial!=null)
            {
                if(keyCode == 117 || keyCode == 116
                            || keyCode == 116 || keyCode == 114)
                {
                    //ignore for tutorial
                }
                else if(keyCode==118)
                {
                    buttonSelector.keyPressed(keyCode);
                }
                return;
            }else
            {
                buttonSelector.keyPressed(keyCode);
            }
        }
        if(currentScreen!=null)
        {
            currentScreen.keyPressed(keyCode);
        }
    }

    //FOR KEY RELEASE EVENT
    @Override
    public void keyReleased(int keyCode, int keyAction) {

        if (buttonSelector != null) {
            if(tutorial!=null)
            {
                // During a tutorial, releasing 114, 116 or 117 selects the tutorial again in the
                // selector, 118 goes to the selector, and other keys are dropped.
                if(keyCode == 117 || keyCode == 116
                        || keyCode == 116 || keyCode == 114)
                {
                    buttonSelector.select(tutorial);
                }
                else if(keyCode==118)
                {
                    buttonSelector.keyReleased(keyCode);
                }
                return;
            }else{
                buttonSelector.keyReleased(keyCode);
            }
        }

        if(currentScreen!=null)
        {
            currentScreen.keyReleased(keyCode);
        }
    }

    //FOR MOUSE CLICK EVENT
    @Override
    public void mouseClicked(int e, int button) {
        // Clicks go to the selector and then to the current screen.
        if (buttonSelector != null) {
            buttonSelector.mouseClicked(e, button);
        }
        if (currentScreen != null) {
            currentScreen.mouseClicked(e, button);
        }
    }

    @Override
    public void update() {
        if (buttonSelector != null) {
            // Needs a PolygonMap instance on the first update. A tutorial's selection takes
            // precedence over initialSelection.
            if (!selectorInitialized) {
                buttonSelector.initialize(PolygonMap.getInstance().entities);
                if (tutorial != null) {
                    buttonSelector.select(tutorial);
                } else if (initialSelection != null) {
                    buttonSelector.select(initialSelection);
                }
                buttonSelector.setSelectableNames(selectableNames);
                // Buttons are collected only if no tutorial runs on the first update; names not
                // found are skipped, so the button and state lists stay the same length.
                if (tutorial == null) {
                    for (int i = 0; i < primaryButtonNames.size(); i++) {
                        SelectableButton button = buttonSelector.findButton(primaryButtonNames.get(i));
                        if (button != null) {
                            primaryButtons.add(button);
                            primarySelectedStates.add(ButtonSelector.isActive(button));
                        }
                    }
                    for (int i = 0; i < secondaryButtonNames.size(); i++) {
                        SelectableButton button = buttonSelector.findButton(secondaryButtonNames.get(i));
                        if (button != null) {
                            secondaryButtons.add(button);
                            secondarySelectedStates.add(ButtonSelector.isActive(button));
                        }
                    }
                }
                selectorInitialized = true;
            }
        }
        // A primary button that turns active takes focus, and the prior selection is saved; when
        // it turns inactive, that saved selection is selected again.
        if (tutorial == null && buttonSelector != null && primaryButtons.size() > 0) {
            for (int i = 0; i < primaryButtons.size(); i++) {
                SelectableButton button = primaryButtons.get(i);
                Boolean b = primarySelectedStates.get(i);

                if (ButtonSelector.isActive(button) && b == false) {
                    // Removing and inserting at i replaces the recorded state while keeping it at
                    // the same index as its button.
                    primarySelectedStates.remove(i);
                    primarySelectedStates.insert(i, true);
                    previousButton = buttonSelector.getSelectedButton();
                    buttonSelector.select(button);
                } else if (!ButtonSelector.isActive(button) && b == true) {
                    primarySelectedStates.remove(i);
                    primarySelectedStates.insert(i, false);
                    buttonSelector.select(previousButton);
                }
            }
        }

        // A secondary button takes focus when it turns active, but nothing is restored when it
        // turns inactive; only its recorded state changes.
        if (tutorial == null && buttonSelector != null && secondaryButtons.size() > 0) {
            for (int i = 0; i < secondaryButtons.size(); i++) {
                SelectableButton button = secondaryButtons.get(i);
                Boolean b = secondarySelectedStates.get(i);

                if (ButtonSelector.isActive(button) && b == false) {
                    secondarySelectedStates.remove(i);
                    secondarySelectedStates.insert(i, true);
                    buttonSelector.select(button);
                } else if (!ButtonSelector.isActive(button) && b == true) {
                    secondarySelectedStates.remove(i);
                    secondarySelectedStates.insert(i, false);
                }
            }
        }

        if (buttonSelector != null) {
            buttonSelector.update();
        }
        if (currentScreen != null) {
            currentScreen.update();
        }
        updateButtons();
        // The flag is cleared before showing, so each request shows the notification once.
        if (MessageNotificationOnGUIPurchase.pendingShow) {
            MessageNotificationOnGUIPurchase.pendingShow = false;
            MessageNotificationOnGUIPurchase.show();
        }
        // The tutorial updates last, after the selector, the screen and updateButtons.
        if (tutorial != null) {
            tutorial.update();
        }
    }

    @Override
    public void pause() {
        if (currentScreen != null) {
            currentScreen.pause();
        }
    }

    @Override
    public void resume() {
        if (currentScreen != null) {
            currentScreen.resume();
        }
    }

    @Override
    public void onTextReceived(int action, String keyvalue) {
        if (currentScreen != null) {
            currentScreen.onTextReceived(keyvalue);
        }
    }


    @Override
    public void onDialogResult(int userValue, int nReply, String[] buttonData) {
        // For codes 2012 and 2013, replies 1 and 111 return early and other replies reach the end,
        // so neither code does anything here.
        if (userValue == 2012) {
            if (nReply == 1 || nReply == 111) {
                return;
            }
        } else if (userValue == 2013) {
            if (nReply == 1 || nReply == 111) {
                return;
            }
        } else if (userValue == 2010) {
            // Reply 0 records the low-ammo gun and selects it in the information center if there
            // is one; reply 1 starts the animation of the button named in buttonData[0].
            if (nReply == 0) {
                String gunName = GunSlotAndEquip.getLowAmmoGun();
                GUIData.setLowAmmoGun(gunName);
                if (gunName != null)
                    InformationCenter.selectItem(gunName);
            } else if (nReply == 1) {
                String buttonID = buttonData[0];
                GUIButtonAnimated sellAllButton = (GUIButtonAnimated) PolygonMap.entityMap.get(buttonID);
                sellAllButton.triggerAnimation();
            }
        } else if (userValue == 2005) {
            // Any non-zero reply resets the tutorial step. Reply 0 advances the tutorial, then
            // parses the action string in buttonData[1] and runs each action with the button named
            // in buttonData[0].
            if (nReply != 0) {
                if(tutorial!=null)
                {
                    tutorial.resetStep();
                }
                return;
            }
            if(tutorial!=null)
            {
                tutorial.skipToNextStep();
            }
            String buttonID = buttonData[0];
            String purchasablePropertiesKey = buttonData[1];
            GUIButtonAbstract button = (GUIButtonAbstract) PolygonMap.entityMap.get(buttonID);
            ButtonAction[] initialAction = Utility.parseButtonActions(purchasablePropertiesKey, button);
            for (int i = 0; i < initialAction.length; i++) {
                initialAction[i].execute(PolygonMap.getInstance(), button);
            }
        } else if (userValue == 2007) {
            // The button named in buttonData[1] is reloaded whatever the reply; reply 1 stops
            // before buying buttonData[0] with 100 and a last argument of 1 here and 0 for 2008.
            GUIButtonAbstract button = (GUIButtonAbstract) PolygonMap.entityMap.get(buttonData[1]);
            if (button != null) {
                button.onLoad();
            }
            if (nReply == 1) {
                return;
            }
            ShopManagerV2.buyItem(buttonData[0], 100, 1);
        } else if (userValue == 2008) {
            GUIButtonAbstract button = (GUIButtonAbstract) PolygonMap.entityMap.get(buttonData[1]);
            if (button != null) {
                button.onLoad();
            }
            if (nReply == 1) {
                return;
            }
            ShopManagerV2.buyItem(buttonData[0], 100, 0);
        }else if(userValue == 3){
            MessageNotificationOnGUIPurchase.show();
        }
        else if(userValue==2017){
            // Code 2017 passes the reply and code on to the starter pack's purchase handler.
            starterPack.purchaseHandler.onDialogResult(nReply,userValue);
        }
    }

    /**
     * Called on each update, after the current screen has updated.
     */
    public abstract void updateButtons();

}
