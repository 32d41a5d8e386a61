// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Google Play Billing 3.0.x, an AAR).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
