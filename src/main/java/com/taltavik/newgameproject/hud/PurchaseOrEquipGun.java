package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;

public class PurchaseOrEquipGun {

    public PurchaseOrEquipGun() {
        // Builds a GUI object at a tenth of the screen width and half the screen height, using the
        // bitmap GUIData returns for the current level info's field.
        GUIObject.r(1000, GameManager.h * 0.1f, GameManager.g_3 * 0.5f, GUIData.i(LevelInfo.e().e ));
    }
}
