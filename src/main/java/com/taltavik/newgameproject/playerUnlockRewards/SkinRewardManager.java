/*
 * Keeps the list of coin-bought skin rewards and two per-reward int arrays, filled from remote
 * config and local storage, and answers cost and affordability questions over them. loadRewards
 * must run first: it builds rewards, sizes unlockStatus and purchasedStatus to match, fills them
 * from saved comma-separated strings and restores the equipped skin. The setters change the arrays
 * only in memory. saveUnlockStatus and savePurchasedStatus write them back through toCsv, in the
 * format loadRewards parses. While a subscription is active, most queries treat every reward as
 * owned.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.dynamicConfig.SubscriptionPurchaseManager;
import com.taltavik.newgameproject.events.EventSkinRewardManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

import java.util.Arrays;

public class SkinRewardManager {
    /**
     * Built by loadRewards. Each entry holds "reward", "cost", "defaultNamespace" and
     * "isLegendary", and its position is the index used by both status arrays.
     */
    public static ArrayList<JsonValue> rewards = null;
    /**
     * Same length and order as rewards. A nonzero value marks the reward unlocked, and
     * getUnlockedTotal adds these values up.
     */
    public static int[] unlockStatus;
    /**
     * Same length and order as rewards. setPurchased stores the paid cost here, so a nonzero value
     * means purchased.
     */
    public static int[] purchasedStatus;

    /**
     * Walks rewards in list order, spending a running copy of the balance on each reward that is
     * unpurchased, either unlocked or named in levelSpecials, and still affordable. Example:
     * balance 100 and three such rewards costing 60, 50 and 30 takes 60 (40 left), skips 50, takes
     * 30 and returns 90. A null levelSpecials counts only unlocked rewards.
     */
    public static int sumAffordableCost(ArrayList<String> levelSpecials) {
        if (SubscriptionPurchaseManager.subscriptionActive) {
            return 0;
        }
        int sum = 0;
        int tempBalance = (int) PlayerWallet.getBalance(1);   //This method gives the balance of the Virtual Currency
        for (int index = 0; index < rewards.size(); index++) {
            int currCost = rewards.get(index).getInt("cost");
            String rewardId = rewards.get(index).getString("reward");

            //If the reward is purchased already, then skip it and move on, don't want to add it to cost.
            if (tempBalance >= currCost && purchasedStatus[index] == 0 && (unlockStatus[index] != 0 || (levelSpecials != null && levelSpecials.contains(rewardId)))) {
                tempBalance -= currCost;
                sum += currCost;
            }
        }

        return sum;
    }

    /**
     * Returns -999 when a subscription is active or nothing is locked. Callers test for a negative
     * result.
     */
    public static int firstLockedIndex() {
        if (SubscriptionPurchaseManager.subscriptionActive) {
            return -999;
        }
        for (int index = 0; index < rewards.size(); index++) {
            if (unlockStatus[index] == 0) {
                return index;
            }
        }
        return -999;
    }

    public static JsonValue getReward(int index) {
        return rewards.get(index);
    }


    /**
     * Sums the stored unlock values rather than counting unlocked rewards. countAffordableRewards
     * subtracts this from the coin maximum.
     */
    public static int getUnlockedTotal() {
        int sum = 0;
        for (int idx = 0; idx < getRewardCount(); idx++) {
            int val = unlockStatus[idx];
            if (val != 0) {
                sum += val;
            }
        }
        return sum;
    }

    public static int getRewardCount() {
        return rewards.size();
    }

    /**
     * Spends a budget of the coin maximum minus getUnlockedTotal on locked rewards, cumulatively,
     * starting from the first locked index, and counts each one the budget still covers. Example:
     * maximum 100 and unlocked total 20 give 80. Locked costs 30, 40 and 20 then leave 50, 10 and
     * -10, so the result is 2.
     */
    public static int countAffordableRewards() {
        if (SubscriptionPurchaseManager.subscriptionActive) {
            return 0;
        }
        int count = 0;
        int maxCurrency = PlayerWallet.getMaxGalaxyCoinsInt() - getUnlockedTotal();
        int startIdx = SkinRewardManager.firstLockedIndex();
        // no locked reward left
        if (startIdx < 0) {
            return 0;
        }
        for (int idx = startIdx; idx < rewards.size(); idx++) {
            int checked = SkinRewardManager.unlockStatus[idx];
            if (checked == 0) {
                maxCurrency -= SkinRewardManager.rewards.get(idx).getInt("cost");
                if (maxCurrency >= 0) {
                    count++;
                }
            }
        }
        return count;
    }



    /**
     * Replaces the rewards list and both status arrays, so indices from an earlier load no longer
     * apply.
     */
    public static void loadRewards() {
        JsonValue coinRewardsJsonValue = RemoteConfigReader.coinRewards;

        rewards = new ArrayList<>();

        for (int index = 0; index < coinRewardsJsonValue.size; index++) {
            JsonValue child = coinRewardsJsonValue.get(index);
            // The "enabled" child is left out of the list, so it takes no index.
            if (child.name.equals("enabled")) continue;
            JsonValue tempJsonValue = new JsonValue(JsonValue.ValueType.object);
            tempJsonValue.addChild("reward", new JsonValue(child.name));
            tempJsonValue.addChild("cost", new JsonValue(coinRewardsJsonValue.get(index).getInt("cost")));
            tempJsonValue.addChild("defaultNamespace", new JsonValue(coinRewardsJsonValue.get(index).getString("defaultNamespace")));
            if (coinRewardsJsonValue.get(index).has("isLegendary")) {
                tempJsonValue.addChild("isLegendary", new JsonValue(coinRewardsJsonValue.get(index).getBoolean("isLegendary")));
            } else {
                tempJsonValue.addChild("isLegendary", new JsonValue(false));
            }
            rewards.add(tempJsonValue);
        }

        unlockStatus = new int[getRewardCount()];
        purchasedStatus = new int[getRewardCount()];

        Arrays.fill(unlockStatus, 0);
        Arrays.fill(purchasedStatus, 0);

        // Saved values map to rewards by position: extra entries are ignored and missing ones stay
        // 0. Spaces are stripped, but a non-numeric entry makes Integer.parseInt throw, and
        // nothing here catches it.
        String unlockStatusString = Storage.get("rewardUnlockStatus", "");
        if (unlockStatusString.length() > 0) {
            String[] status = unlockStatusString.split(",");
            for (int i = 0; i < status.length; i++) {
                if (i >= unlockStatus.length) {
                    break;
                }
                String num = status[i].replace(" ", "");
                unlockStatus[i] = Integer.parseInt(num);
            }
        }

        String purchasedStatusString = Storage.get("rewardPurchasedStatus", "");
        if (purchasedStatusString.length() > 0) {
            String[] status = purchasedStatusString.split(",");
            for (int i = 0; i < status.length; i++) {
                if (i >= purchasedStatus.length) {
                    break;
                }
                String num = status[i].replace(" ", "");
                purchasedStatus[i] = Integer.parseInt(num);
            }
        }

        // Restores the coin skin index saved by SkinRewardPanelAnimation, applied only if that
        // reward still counts as purchased.
        int index = Integer.parseInt(Storage.get("currentRewardSkinIndex", "-999"));

        if (index != -999 && isPurchased(index)) {
            if (!getReward(index).has("defaultNamespace")) {
                PlayerProfile.setPlayerIdAndArgument(getReward(index).getString("reward"), null);
            } else {
                PlayerProfile.setPlayerIdAndArgument(getReward(index).getString("reward"), getReward(index).getString("defaultNamespace"));
            }
        }

        // Runs after the coin skin so that an equipped event skin, marked by anything other than
        // "---", takes precedence.
        if (!EventSkinRewardManager.getEquippedSkin().equals("---")) {
            PlayerProfile.setPlayerIdAndArgument(EventSkinRewardManager.getEquippedSkin(), EventSkinRewardManager.getPowerUpNameSpace(EventSkinRewardManager.getEquippedSkin()));
        }
    }

    /**
     * An active subscription makes every reward count as purchased and unlocked.
     */
    public static boolean isPurchased(int i) {
        return purchasedStatus[i] != 0 || SubscriptionPurchaseManager.subscriptionActive;
    }    public static boolean isUnlocked(int i) {
        return unlockStatus[i] != 0 || SubscriptionPurchaseManager.subscriptionActive;
    }

    public static void savePurchasedStatus(){
        Storage.save("rewardPurchasedStatus", toCsv(purchasedStatus));
    }
    public static void saveUnlockStatus(){
        Storage.save("rewardUnlockStatus", toCsv(unlockStatus));
    }

    public static void setPurchased(int index, int cost) {
        purchasedStatus[index] = cost;
    }

    public static void setUnlocked(int index, int value) {
        unlockStatus[index] = value;
    }

    /**
     * Appends a comma after each value and then deletes the last one, so {3, 0, 5} becomes
     * "3,0,5". An empty array gives "".
     */
    public static String toCsv(int[] src) {
        int len = src.length;
        if (len <= 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int s : src) {
                sb.append(s);
                sb.append(",");
            }
            return sb.deleteCharAt(sb.length() - 1).toString();
        }
    }

}
