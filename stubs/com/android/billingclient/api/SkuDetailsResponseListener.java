// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Google Play Billing 3.0.x, an AAR).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
