/*
 * Test range for a gun picked in a menu. enterGunTry records the current view and selected item,
 * then switches to view 524, the id this class builds. On layout init the HUD and gun are loaded,
 * controller input is bound to the gameplay player, and the gun is added and selected. Pointer and
 * key events go to both the base view and the controller. Pausing from back, onPause or the top
 * pause button shows dialog 2022, whose Exit choice returns to the recorded view.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ViewGunTry extends GUIGameView {

    /**
     * Static so enterGunTry can set them before the view instance exists.
     */
    public static String gunId;

    public static int returnViewId;
    public static GUIObject pauseButton;

    public boolean inUpdate = false;

    public ViewGunTry() {
        super(524);
        ControllerManager.setPlayer(ViewGameplay.getPlayer(), ViewGameplay.getPlayer().playerMovementAngle);
    }

    @Override
    public void initLayout() {
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        defaultScreen = new GunTryScreen(2012, Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId), this);
    }

    @Override
    public void onLayoutInit() {
        super.onLayoutInit();
        HUDManager.initialize();

        Gun gun = GunAndMeleeItems.getGun(gunId);
        GunAndMeleeItems.loadGun(gun.name);

        // Only secondary guns get their ammo set in the inventory.
        if (gun.type == Gun.TYPE_SECONDARY){
            PlayerInventory.setAmmo(gun.id, gun.ammo, gun.maxAmmo);
        }

        // The controller is initialized and bound to the gameplay player before the gun is added
        // and selected.
        ControllerManager.initialize(false);
        ControllerManager.setPlayer(ViewGameplay.getPlayer(), ViewGameplay.getPlayer().playerMovementAngle);
        PlayerInventory.addGun(gun, ViewGameplay.getPlayer());
        PlayerInventory.selectGun(gun, ViewGameplay.getPlayer());
        Bitmap pauseButtonBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // The pause button is horizontally centred, at a y of half the bitmap's height.
        pauseButton = GUIObject.createFromBitmap(111, GameManager.screenWidth / 2, pauseButtonBitmap.getHeight() / 2, pauseButtonBitmap);
    }

    public static void enterGunTry() {
        returnViewId = GameManager.currentView.viewId;
        gunId = GUIData.getSelectedItem();
        Game.setView(524);
    }

    @Override
    public void updateButtons() {
        ControllerManager.update();
    }

    @Override
    public void destroyView() {
        // inUpdate is true only while destroyView runs, so a nested call returns at once.
        if (inUpdate) return;
        inUpdate = true;
        super.destroyView();
        inUpdate = false;
    }

    @Override
    public void onPause() {
        showPauseMenu();
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        super.paint(g);
        ControllerManager.paint(g);

        pauseButton.draw(g);
    }

    @Override
    public void onBackPressed() {
        showPauseMenu();
    }

    @Override
    public void pointerPressed(int i, int i1, int i2) {
        super.pointerPressed(i, i1, i2);
        ControllerManager.pointerPressed(i, i1, i2);
    }

    @Override
    public void pointerDragged(int i, int i1, int i2) {
        super.pointerDragged(i, i1, i2);
        ControllerManager.pointerDragged(i, i1, i2);
    }

    @Override
    public void pointerReleased(int i, int x, int y) {
        super.pointerReleased(i, x, y);
        ControllerManager.pointerReleased(i, x, y);

        if (pauseButton.isInside(x, y)) {
            showPauseMenu();
        }
    }

    public final void showPauseMenu() {
        // No dialog while a subview is open; music and sounds paused here resume in
        // onSubViewClosed.
        if (subViews.size() > 0) return;
        MusicManager.pauseMusic();
        SoundManager.pauseAllSounds();
        PlatformService.showDialog(2022, "PAUSED", "PAUSED GAME", new String[]{"Resume"," Exit"}, new String[0]);
    }

    @Override
    public void onDialogResult(int id, int selectedButtonIndex, String[] returnData) {
        switch (id) {
            case 2022:
                // Index 1 is Exit: the view stack entry is popped and the recorded view restored.
                // Resume needs no action here.
                if (selectedButtonIndex == 1) {
                    StackOfViewsEntered.pop();
                    returnToPreviousView();
                }
                break;
        }
    }

    @Override
    public void onSubViewClosed(GuiSubGameView customScreen) {
        super.onSubViewClosed(customScreen);
        MusicManager.resumeMusic();
        SoundManager.resumeAllSounds();
    }

    public static void disposeStaticScreens() {
        if(pauseButton != null)
            pauseButton.deallocate();
        pauseButton = null;
    }

    public void returnToPreviousView() {
        Game.setView(returnViewId);
    }

    @Override
    public void keyPressed(int keycode, int repeat) {
        super.keyPressed(keycode, repeat);
        ControllerManager.keyPressed(keycode, repeat);
    }

    @Override
    public void keyReleased(int keycode, int repeat) {
        super.keyReleased(keycode, repeat);
        ControllerManager.keyReleased(keycode, repeat);
    }

    @Override
    public void deallocate(){
        super.deallocate();
        // Puts the tried gun back as the selected item for the view that is returned to.
        GUIData.setSelectedItem(gunId);
    }
}
