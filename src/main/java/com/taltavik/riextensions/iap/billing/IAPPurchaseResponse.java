/*
 * Pairs a numeric result code with the purchase it produced. Callers test purchase for null to
 * tell a granted purchase from any other result.
 */
package com.taltavik.riextensions.iap.billing;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * Result of a purchase request: 101 purchased, 102 cancelled, 103 already owned, 104 item not
 * owned, 105 failed or store unavailable. purchase is set only for a granted purchase.
 */
public class IAPPurchaseResponse {
    public int responseCode;
    public IAPPurchase purchase;

    public IAPPurchaseResponse(int responseCode, IAPPurchase purchase) {
        this.responseCode = responseCode;
        this.purchase = purchase;
    }
}
