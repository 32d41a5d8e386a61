/*
 * Holds a product id, whether it is consumable, and the rewards to grant. The constructor leaves
 * purchase null until it is assigned directly.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * A purchase whose rewards are granted once the store confirms it; kept in Storage by IAP until
 * the game clears it.
 */
public class PendingIAPInfo {
    public String productId;
    public boolean consumable;
    public DictionaryKeyValue rewards;
    public IAPPurchase purchase;

    public PendingIAPInfo(String productId, boolean consumable, DictionaryKeyValue rewards) {
        this.productId = productId;
        this.consumable = consumable;
        this.rewards = rewards;
    }
}
