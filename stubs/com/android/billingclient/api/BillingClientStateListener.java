// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing 3.0.x, an AAR).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
