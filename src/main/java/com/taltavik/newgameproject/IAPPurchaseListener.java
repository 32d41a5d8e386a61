/*
 * Receives purchase results, with success by default passed on to grantCoinPack.
 */
package com.taltavik.newgameproject;

/**
 * Told the outcome of an in-app purchase by product id. A bought coin pack is granted through
 * grantCoinPack.
 */
public interface IAPPurchaseListener {
    default void onPurchaseSuccessful(String productId) {
        grantCoinPack(productId);
    }

    void onPurchaseFailed(String productId);

    /**
     * The default grants nothing, so an implementation that does not override it gives no coins on
     * success.
     */
    default void grantCoinPack(String productId) {
    }
}
