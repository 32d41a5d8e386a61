/*
 * Parses one subscription entry of a subscription offer, keyed by its store product id. Animation
 * names default to "idle", "press" and "complete", while bone names and period default to null.
 * Each key of boneTexts becomes a BoneInfo. Both reward maps are built by
 * DynamicIAPProduct.readRewards, and DynamicSubProduct hands them out as subscription info and
 * reward messages.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * One subscription of a subscription offer: its store product, period, card animations and the
 * texts drawn on card bones.
 */
public class SubData {
    /**
     * Text for one named card bone, with a scale defaulting to 1 and an offset percentage
     * defaulting to 50.
     */
    public static class BoneInfo {
        public String text;
        public float scale;
        public float offsetPercent;

        public BoneInfo(JSONObject json) {
            text = json.optString("text", "");
            scale = (float) json.optDouble("scale", 1);
            offsetPercent = (float) json.optDouble("offsetPercent", 50);
        }
    }

    public String productId;
    // for example "weekly", "monthly"
    public String period;
    public int durationDays;
    public String anchorBoneName;
    public String textBoneName;
    public String boundingBoxName;
    public String idleAnimation;
    public String pressAnimation;
    public String completeAnimation;
    public DictionaryKeyValueTyped<String, BoneInfo> boneTexts = new DictionaryKeyValueTyped<>();
    public DictionaryKeyValue dailyRewards;
    public DictionaryKeyValue rewards;

    public SubData(String productId, JSONObject json) {
        this.productId = productId;
        // A missing period is null rather than an empty string, as with the bone names, so callers
        // must check for null.
        period = json.optString("period", null);
        // durationDays is 0 when missing, and nothing here checks it against period.
        durationDays = json.optInt("durationDays", 0);
        anchorBoneName = json.optString("anchorBoneName", null);
        textBoneName = json.optString("textBoneName", null);
        boundingBoxName = json.optString("boundingBoxName", null);
        idleAnimation = json.optString("idleAnimation", "idle");
        pressAnimation = json.optString("pressAnimation", "press");
        completeAnimation = json.optString("completeAnimation", "complete");
        JSONObject texts = json.optJSONObject("boneTexts");
        if (texts != null) {
            Iterator<String> bones = texts.keys();
            while (bones.hasNext()) {
                String bone = bones.next();
                boneTexts.put(bone, new BoneInfo(texts.getJSONObject(bone)));
            }
        }
        // readRewards receives null when a key is absent. DynamicSubProduct calls rewards.size()
        // on the result, so this relies on readRewards returning a map even then.
        dailyRewards = DynamicIAPProduct.readRewards(json.optJSONObject("dailyRewards"));
        rewards = DynamicIAPProduct.readRewards(json.optJSONObject("rewards"));
    }
}
