/*
 * Callback given the name of an item once its awaited purchase completes.
 */
package com.taltavik.newgameproject.shop;

/**
 * Told when the item a purchase was waiting on has been bought.
 */
public interface PendingItemListener {

    void onPurchased(String itemName);
}
