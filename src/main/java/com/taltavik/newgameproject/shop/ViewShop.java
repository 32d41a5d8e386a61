/*
 * Keeps shop state in statics shared by every ViewShop: the registered category buttons and
 * whether the panel is open. Building the view opens it, closeShop only clears the flag, and
 * deallocate empties the button list so the next shop starts with none.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.platform.ArrayList;

/**
 * The shop (view 515): its category buttons register here; closeShop takes the category panel
 * down once one is chosen.
 */
public class ViewShop extends GameView {
    public static ArrayList<ShopCategoriesButton> categoryButtons = new ArrayList<>();
    public static boolean shopOpen;

    public ViewShop() {
        super("ViewShop");
        viewId = 515;
        shopOpen = true;
    }

    public static void closeShop() {
        shopOpen = false;
    }

    @Override
    public void deallocate() {
        categoryButtons.clear();
        shopOpen = false;
    }
}
