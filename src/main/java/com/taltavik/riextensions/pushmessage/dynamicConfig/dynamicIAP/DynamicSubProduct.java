/*
 * Reads a subscription offer from its JSON and builds one SubData per key of the "subscriptions"
 * object. It also sets consumable, which is false unless the JSON says otherwise. Lookups by store
 * product id then serve daily rewards and reward messages. A reward message falls back to the base
 * product's when the subscription has none.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * A subscription offer: one card per subscription ("subscriptions", keyed by store product id).
 * Subscriptions are not consumed.
 */
public class DynamicSubProduct extends DynamicIAPProduct {
    public DictionaryKeyValueTyped<String, SubData> subscriptions = new DictionaryKeyValueTyped<>();

    public DynamicSubProduct(JSONObject json) {
        super(json);
        // Runs after super(json), so this value is what the product ends up with.
        consumable = json.optBoolean("consumable", false);
        JSONObject subs = json.optJSONObject("subscriptions");
        if (subs != null) {
            Iterator<String> ids = subs.keys();
            while (ids.hasNext()) {
                String productId = ids.next();
                subscriptions.put(productId, new SubData(productId, subs.getJSONObject(productId)));
            }
        }
    }

    /**
     * The daily rewards of one subscription, empty for an unknown one.
     */
    public DictionaryKeyValue getSubscriptionInfo(String productId) {
        SubData data = subscriptions.get(productId);
        return data != null ? data.dailyRewards : new DictionaryKeyValue();
    }

    @Override
    public DictionaryKeyValue getRewardMessage(String productId) {
        SubData data = subscriptions.get(productId);
        // An unknown id, or a subscription whose rewards map is empty, falls back to the
        // product-wide reward message.
        if (data != null && data.rewards.size() > 0) return data.rewards;
        return super.getRewardMessage(productId);
    }
}
