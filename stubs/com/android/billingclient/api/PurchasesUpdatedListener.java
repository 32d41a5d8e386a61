// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Google Play Billing 3.0.x, an AAR).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
