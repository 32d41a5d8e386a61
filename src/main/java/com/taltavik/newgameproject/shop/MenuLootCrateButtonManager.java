/*
 * Static handler for the menu crate button. The button entity is looked up by name in the map and
 * cached, and a pointer release inside its bounds switches to the warehouse view.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;

/**
 * The crate button of the main menu: a release on it while a crate waits opens the warehouse.
 */
public class MenuLootCrateButtonManager {
    public static final String BUTTON_NAME = "menu_lootCrate";
    public static final int WAREHOUSE_VIEW = 526;

    public static Entity button;

    public static Entity findButton() {
        // Looked up only while nothing is cached; deallocate clears the cache so that a rebuilt
        // map is searched again.
        if (button == null && PolygonMap.entityMap != null) button = PolygonMap.entityMap.get(BUTTON_NAME);
        return button;
    }

    public static void pointerReleased(int id, int x, int y) {
        Entity b = findButton();
        if (b == null || b.hidden) return;
        float wx = Utility.mapToScreenX(x);
        float wy = Utility.mapToScreenY(y);
        // The comparisons are strict, so a release exactly on an edge does not count. A hidden
        // button ignores releases.
        if (wx > b.left && wx < b.right && wy > b.top && wy < b.bottom) Game.setView(WAREHOUSE_VIEW);
    }

    public static void deallocate() {
        button = null;
    }
}
