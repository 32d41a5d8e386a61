package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;

/**
 * A HUD button offering the gun the current level recommends, placed at a tenth of the screen
 * width and half its height with that gun's image.
 */
public class PurchaseOrEquipGun {
    public GUIObject button;

    public PurchaseOrEquipGun() {
        LevelInfo.Loadout loadout = LevelInfo.getLoadout();
        if (loadout != null && loadout.primaryGun != null) {
            button = GUIObject.createFromBitmap(1000, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.5f, GUIData.getItemImage(loadout.primaryGun));
        }
    }
}
