// Stand-in for com.android.billingclient.api.ConsumeResponseListener (Google Play Billing 3.0.x, an AAR).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
