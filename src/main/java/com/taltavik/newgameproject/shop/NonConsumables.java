/*
 * Items bought once that need no unlock step: both the constructor and onInit mark them
 * purchasable. Saving the "removeAds" item turns ads off for the game. The IAP refresh calls
 * onInit for store products already bought, and onInit also saves the state.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;

public class NonConsumables extends Information{
    public NonConsumables(String itemName, int category) {
        super(itemName, category);
        markPurchasable();
    }
    @Override
    public void populate(JsonValue info,int itemType, JsonValue parameters) {
        super.populate(info, itemType, parameters);
        // Debug builds make "removeAds" free in real-money slot 2.
        if (Game.debugBuild){
            if (itemId.equalsIgnoreCase("removeAds")){
                buildCost.values[2] = 0;
            }
        }
    }

    @Override
    public void saveState() {
        super.saveState();
        if (itemId.equals("removeAds")){
           Game.adsDisabled = true;
        }
    }

    @Override
    public void onInit() {
        markPurchasable();
        saveState();
    }
}
