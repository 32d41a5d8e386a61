/*
 * Binds the GUI screen over the gun trial to ViewGunTry, handing its id and raw data to
 * GuiScreens.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

/**
 * The GUI layer over the gun trial of ViewGunTry.
 */
public class GunTryScreen extends GuiScreens {

    public GunTryScreen(int id, String[] rawData, ViewGunTry view) {
        super(id, rawData, view);
    }
}
