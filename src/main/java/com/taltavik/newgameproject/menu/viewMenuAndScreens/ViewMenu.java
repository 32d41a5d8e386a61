/*
 * Builds the main menu view and passes its input, painting and quit flow through the GUI view base
 * class. The constructor resets menu-wide static state, parses the button actions and picks the
 * first overlay. That is a daily reward screen when one is available, then the starter pack
 * screen, which is set after it the first time a product exists. A back press with no button at
 * (74, 679) opens a quit dialog. A Yes answer sets quitConfirmed, which stops painting and makes
 * the next update tear the view down through shutdownGame. Side packs, the daily pack display and
 * loot crate buttons get pointer events after the base class.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.DailyPackDisplay;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GuiScreenDailyReward;
import com.taltavik.newgameproject.menu.GuiScreenStarterPack;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ViewMenu extends GUIGameView {

    public ViewMenu() {
        super(508);
        // Turned on here and turned off again in shutdownGame once the current view has been
        // deallocated.
        ListsToDisposeLists.active = true;
        tutorial = null;
        menuActive = true;

        if (!Game.sidePacksDisabled) {
            SidePacksManager.initialize();
        }

        SoundManager.stopAllSounds();
        this.buttonActions = Utility.parseButtonActions(Constants.GUI_VIEW_INITIAL_SETTINGS.getButtonActions(id), null);
        this.screenTag = "characterAnim_Cinematic_Node.027";
        StackOfViewsEntered.clear();
        this.quitConfirmed = false;
        GUIData.setSelectedObject(null);
        // Clears the selected index along with the selected object, so the menu starts with
        // nothing selected.
        GUIData.setSelectedIndex(-999);

        if (DailyRewards.isRewardAvailable) {
            this.setScreen(new GuiScreenDailyReward(20000, null, this));
        }

        // The starter pack is built after the daily reward check, so when both apply its setScreen
        // call comes last.
        starterPack = new GuiScreenStarterPack(2010, null, this);
        // Places side packs at 10% of the width and 75% of the height; on a 1280x720 screen that
        // is (128, 540).
        SidePacksManager.setPosition((int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.75f));
        // starterPackShown is static, so the pack is offered at most once while the class stays
        // loaded, and only when its pack data has a product; side packs are hidden while it shows.
        if (!starterPackShown && starterPack.packData.product != null) {
            starterPackShown = true;
            SidePacksManager.hide();
            setScreen(starterPack);
        } else if (this.currentScreen.sidePacks != null) {
            SidePacksManager.show(this);
        }

        PolygonMap.entitiesByName.get("menu_GUI_Button.004").hidden = true;
        PolygonMap.entitiesByName.get("menu_new.001").hidden = true;
        GameGDX.onLoadComplete();
    }

    @Override
    public void initLayout() {
        this.defaultScreen = new GuiScreens(2001, Constants.GUI_VIEW_INITIAL_SETTINGS.getScreenSettings(id), this);
        this.initialSelection = "menu_GUI_Button.001";
        selectableNames.add("setting_GUI_Button.004");
        selectableNames.add("upperPanel_GUI_Button.008");
    }

    @Override
    public void prepareScreens() {
        super.prepareScreens();
        // Stores the camera centre in PolygonMap.savedCameraPosition after the base class has
        // prepared its screens.
        PolygonMap.savedCameraPosition = new Point(CameraController.getCenterX(), CameraController.getCenterY());
    }

    @Override
    public void updateButtons() {}

    @Override
    public int getBackViewId() {
        return -1;
    }

    @Override
    public void onLayoutInit() {
        super.onLayoutInit();
        // Cached so pointerPressed can forward taps; it stays null until layout init runs, and
        // pointerPressed checks for that.
        dailyPackDisplay = (DailyPackDisplay) PolygonMap.entitiesByName.get("menu_dailyPackDisplay");
    }

    @Override
    public void onBackKey() {
        try {
            // A hit test at the fixed point (74, 679) decides. With no button there the quit
            // dialog opens, tagged 2011 so onDialogButtonClicked can match the answer; otherwise
            // the base class handles back.
            if (PolygonMap.getInstance().getButtonAt(74, 679) == null) {
                PlatformService.showDialogOptions(2011, "Quit?", "Do you want to quit?", new String[]{"Yes", "No"});
            } else {
                super.onBackKey();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void paint(PolygonSpriteBatch graphics, float deltaTime) {
        // Once quit is confirmed nothing more is drawn, because update is tearing the view down.
        if (this.quitConfirmed) {
            return;
        }
        super.paint(graphics, deltaTime);
    }

    @Override
    public void postPaint(PolygonSpriteBatch graphics) {
        if (this.quitConfirmed) {
            return;
        }
        super.postPaint(graphics);
        if (this.currentScreen.sidePacks != null) {
            SidePacksManager.paint(graphics);
        }
    }

    @Override
    public void pointerPressed(int pointerNumber, int x, int y) {
        super.pointerPressed(pointerNumber, x, y);
        // The base class sees the press first, then side packs, then the daily pack display if
        // layout init has set it.
        SidePacksManager.pointerPressed(x, y);
        if (dailyPackDisplay != null) {
            dailyPackDisplay.onClick(x, y);
        }
    }

    @Override
    public void pointerReleased(int pointerNumber, int x, int y) {
        super.pointerReleased(pointerNumber, x, y);
        SidePacksManager.pointerReleased(x, y);
        MenuLootCrateButtonManager.pointerReleased(pointerNumber, x, y);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume. The key is saved as done before the reward is claimed, then
        // cleared so the same reward is not claimed again on a later resume.
        if (pendingRewardKey != null) {
            SoundManager.playSound(153, false);
            Storage.save(pendingRewardKey, "done");
            PlayerProfile.claimAdReward(pendingRewardKey);
            pendingRewardKey = null;
        }
        super.onResume();
    }

    @Override
    public void update() {
        if (quitConfirmed) {
            // Shutdown runs on the first update after the Yes answer, not inside the dialog
            // callback.
            shutdownGame();
        } else {
            super.update();
        }
    }

    @Override
    public void onDialogButtonClicked(int sender, int id, String[] button) {
        if (sender == 2011) {
            // Option 0 is "Yes" in the array passed to showDialogOptions; "No" leaves the flag
            // unset, so the menu carries on.
            if (id == 0) {
                quitConfirmed = true;
            }
        } else {
            super.onDialogButtonClicked(sender, id, button);
        }
    }

    public static void resetStaticScreens() {
        quitConfirmed = false;
    }

    public final void shutdownGame() {
        try {
            ListsToDisposeLists.clearAll();
            GameManager.currentView.deallocate();
            ListsToDisposeLists.active = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so touch state is reset even when disposal throws.
        PlatformService.resetTouch();
    }

    @Override
    public void disposeMembers() {
        // The flag makes a nested call during disposal return at once instead of disposing members
        // twice.
        if (updating) {
            return;
        }
        updating = true;
        super.disposeMembers();
        updating = false;
    }

    @Override
    public void deallocate() {
        // Loot crate buttons are released before the base view deallocates.
        MenuLootCrateButtonManager.deallocate();
        super.deallocate();
    }

    public static void disposeStaticScreens() {

    }

    public boolean updating = false;

    public static boolean quitConfirmed;
    public static boolean starterPackShown;
    public static String pendingRewardKey;
    public static boolean menuActive;
}
