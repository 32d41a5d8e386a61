/*
 * Carries one purchase record: its ids, time, state code, token, raw JSON and signature, and the
 * billing library's own object. Nothing here checks or changes the values after construction.
 */
package com.taltavik.riextensions.iap;

/**
 * A store purchase as Google Play reports it. purchaseState is 1 for purchased and 2 for pending.
 */
public class IAPPurchase {
    public String transactionId;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public String originalJson;
    // the billing library's Purchase
    public Object billingPurchase;
    public String signature;
    public String packageName;

    public IAPPurchase(String transactionId, String productId, long purchaseTime, int purchaseState, String developerPayload,
                       String purchaseToken, String originalJson, Object billingPurchase, String signature, String packageName) {
        this.transactionId = transactionId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.billingPurchase = billingPurchase;
        this.signature = signature;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Only the product id, transaction id and numeric state appear, e.g. IAPPurchase{gems_100,
        // T1, state 1}. The token, signature and raw JSON are left out of the text.
        return "IAPPurchase{" + productId + ", " + transactionId + ", state " + purchaseState + "}";
    }
}
