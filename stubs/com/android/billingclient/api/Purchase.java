// Stand-in for com.android.billingclient.api.Purchase and Purchase.PurchasesResult (Google Play Billing 3.0.x, an AAR): only the members called,
// read from the purchase JSON as the library does.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.List;

public class Purchase {
    final String originalJson;
    final String signature;
    final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws org.json.JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    /**
     * 1 purchased, 2 pending (JSON purchaseState 4).
     */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * The library's PurchasesResult also offers getBillingResult and getResponseCode; this stub
     * keeps the BillingResult but offers only the purchase list.
     */
    public static class PurchasesResult {
        final BillingResult billingResult;
        final List<Purchase> purchaseList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchaseList) {
            this.billingResult = billingResult;
            this.purchaseList = purchaseList;
        }

        public List<Purchase> getPurchasesList() {
            return purchaseList;
        }
    }
}
