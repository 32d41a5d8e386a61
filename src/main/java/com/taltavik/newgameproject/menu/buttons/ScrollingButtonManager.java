/*
 * Binds the scrollable buttons found in the current map to the item names of a shop category.
 * selectCategory reads the cached item names, wraps them as a JSON object, stores it and the first
 * item in GUIData, and then calls refresh. refresh gives button i the item i, in the order the
 * buttons appear in the map's entity list.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.ArrayList;

/**
 * Fills the scrollable buttons of a GUI view with the items of the chosen shop category, one item
 * per button in map order; buttons left over are hidden.
 */
public class ScrollingButtonManager {
    /**
     * Screen x at which a focused button comes to rest.
     */
    public static float scrollOffset;

    /**
     * Filled lazily by refresh when empty. dispose clears it, so the next refresh collects the
     * buttons again.
     */
    public ArrayList<GUIButtonScrollable> buttons = new ArrayList<>();
    /**
     * Holds -999 until selectCategory runs.
     */
    public int category = -999;
    public int screenId;

    /**
     * Finds every GUIButtonScrollable in the map's entity list, in list order. That order decides
     * which item lands on which button.
     */
    public void collectButtons() {
        buttons.clear();
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.entities == null) return;
        for (int i = 0; i < map.entities.size(); i++) {
            Entity e = (Entity) map.entities.get(i);
            if (e instanceof GUIButtonScrollable) buttons.add((GUIButtonScrollable) e);
        }
    }

    /**
     * view is not read. Example: with 5 buttons and data holding 3 items, buttons 0 to 2 get items
     * 0 to 2 and buttons 3 and 4 are hidden. A null data hides all buttons.
     */
    public void refresh(int screenId, JsonValue data, GUIGameView view) {
        this.screenId = screenId;
        if (buttons.size() == 0) collectButtons();
        for (int i = 0; i < buttons.size(); i++) {
            GUIButtonScrollable b = buttons.get(i);
            if (data != null && i < data.size) {
                b.initFromItem(data.get(i).name, i, data.get(i));
            } else {
                b.hidden = true;
            }
        }
    }

    /**
     * Shows the items of a shop category; the first becomes the selected item.
     */
    public void selectCategory(int category) {
        this.category = category;
        // Items are cached under the category number as a string: category 3 looks up "3". If
        // there is no cache or no entry, nothing changes except the stored category.
        String[] items = StoreConstants.cachedItems == null ? null : (String[]) StoreConstants.cachedItems.get("" + category);
        if (items == null) return;
        JsonValue data = new JsonValue(JsonValue.ValueType.object);
        // Item names become the keys, each with an empty-string value. refresh hands each key to
        // initFromItem as data.get(i).name.
        for (int i = 0; i < items.length; i++) data.addChild(items[i], new JsonValue(""));
        GUIData.setData(data);
        // An empty item array sets no selected item, and every button ends up hidden.
        if (items.length > 0) GUIData.setSelectedItem(items[0]);
        refresh(screenId, data, null);
    }

    public void dispose() {
        buttons.clear();
    }
}
