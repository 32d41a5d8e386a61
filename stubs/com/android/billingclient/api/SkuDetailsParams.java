// Stand-in for com.android.billingclient.api.SkuDetailsParams and its Builder (Google Play Billing 3.0.x, an AAR): only the members called.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> skusList;
    final String skuType;

    SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        List<String> skusList;
        String skuType;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            // An unset SKU type or list passes here, while the library's build() throws
            // IllegalArgumentException.
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}
