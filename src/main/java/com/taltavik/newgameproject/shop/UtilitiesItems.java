/*
 * Subclass of Information whose markPurchasable saves state right after the base class marks the
 * item.
 */
package com.taltavik.newgameproject.shop;

public class UtilitiesItems extends Information {



    public UtilitiesItems(String name, int id){

        super(name, id);

    }

    @Override
    public void markPurchasable() {

        super.markPurchasable();
        saveState();
    }

}
