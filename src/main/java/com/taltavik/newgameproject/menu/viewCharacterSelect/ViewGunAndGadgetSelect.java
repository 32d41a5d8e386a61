/*
 * Keeps the last gun or gadget pick in a static field, copied from GUIData each time
 * onItemSelected runs. Being static, the value outlives the view.
 */
package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.menu.GUIData;

/**
 * Gun and gadget choice; the scrolling item buttons report each pick to it.
 */
public class ViewGunAndGadgetSelect extends GameView {
    public static String selectedItem;

    /**
     * Reads GUIData at call time, so it must run after the selected item has been stored there.
     */
    public static void onItemSelected() {
        selectedItem = GUIData.getSelectedItem();
        Debug.log("Gun/gadget selected: " + selectedItem);
    }
}
