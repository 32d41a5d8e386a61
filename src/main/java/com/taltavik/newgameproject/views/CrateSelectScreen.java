/*
 * Binds the warehouse GUI screen to ViewCrateSelect, passing its id and raw data straight to
 * GuiScreens.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

/**
 * The warehouse screen of ViewCrateSelect; its map buttons open the crates.
 */
public class CrateSelectScreen extends GuiScreens {

    public CrateSelectScreen(int id, String[] rawData, ViewCrateSelect view) {
        super(id, rawData, view);
    }
}
