/*
 * Reads one combo entry's texts, bone, scale, action and rewards from its JSON, with defaults.
 * purchased starts false and is set by DynamicIAPProduct.purchaseComboProduct.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONObject;

/**
 * One product of a combo offer, drawn on its own bone; a SHOP entry opens the shop instead of
 * buying.
 */
public class DynamicComboProduct {
    public String productId;
    public String title;
    public String price;
    public String currency;
    public String boneName;
    public float textScale;
    public DynamicIAPProduct.ActionType actionType;
    public DictionaryKeyValue rewards;
    public boolean purchased = false;

    public DynamicComboProduct(String productId, JSONObject json) {
        this.productId = productId;
        title = json.optString("title", "");
        price = json.optString("price", "");
        currency = json.optString("currency", "");
        // Without boneName the product id serves as the bone, which lets getProductIdForBone map
        // the bone back to that id.
        boneName = json.optString("boneName", productId);
        textScale = (float) json.optDouble("textScale", 1);
        // An actionType other than PURCHASE or SHOP makes valueOf throw, and the whole offer being
        // parsed is then skipped.
        actionType = DynamicIAPProduct.ActionType.valueOf(json.optString("actionType", "PURCHASE"));
        rewards = DynamicIAPProduct.readRewards(json.optJSONObject("rewards"));
    }

    public boolean isPurchased() {
        return purchased;
    }
}
