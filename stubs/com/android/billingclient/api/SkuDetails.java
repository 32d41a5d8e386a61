// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing 3.0.x, an AAR): only the members called, read from the details
// JSON as the library does.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    final String originalJson;
    final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws org.json.JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
