/*
 * Applies the rewards of a completed purchase. Each key in the dictionary names a reward, and its
 * value is an amount stored as a string. Coins go to the wallet with a currency-source log entry,
 * PlayerSkin keys mark that skin purchased, and remove_ads turns ads off. Keys known to
 * InformationCenter, or IAP ids mapped to a pack it knows, have that information reset.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ConfirmationPopUp {
    public static void grantRewards(String purchaseKey, DictionaryKeyValue reward_list, boolean isUnlockAllSkins) {
        // Every value is parsed as a float, even for rewards that are not coins, so a non-numeric
        // value throws and the rewards after it are not granted.
        String[] rewards = new String[reward_list.keys().length];
        for (int i = 0; i < reward_list.keys().length; i++) {
            rewards[i] = (String) reward_list.keys()[i];
        }

        for (int i = 0; i < rewards.length; i++) {
            // If key starts with PlayerSkin, unlock it
            float amt = Float.parseFloat((String) reward_list.get(rewards[i]));

            if (rewards[i].equals("coins")) {

                try {
                    // Logging errors are swallowed so they cannot block the coin grant; the source
                    // defaults to "dynamicIAP" and the level name to "NA".
                    ScoreManager.logCurrencySource((purchaseKey != null ? purchaseKey : "dynamicIAP"), (int) amt, (LevelInfo.getCurrentLevel() != null ? LevelInfo.getCurrentLevel().getName() : "NA"));
                } catch (Exception e) {
                }

                PlayerWallet.addCoins(amt, 1);
                // A coin reward also makes the same removeAds(false) call as the remove_ads key.
                Game.removeAds(false);
            }

            // This is a separate if chain, so "coins" also passes through it; "PlayerSkin3"
            // becomes index 3.
            if (rewards[i].startsWith("PlayerSkin")) {
                int index = Integer.parseInt(rewards[i].replace("PlayerSkin", ""));
                GameData.markSkinPurchased(index);
            } else if (rewards[i].equals("remove_ads")) {
                Game.removeAds(false);
            } else if (InformationCenter.getInformation(rewards[i]) != null) {
                InformationCenter.resetInformation(rewards[i]);
            } else if (IAPManager.iapIdToPack.get(rewards[i]) != null) {

                String pack = (String) IAPManager.iapIdToPack.get(rewards[i]);
                if (InformationCenter.getInformation(pack) != null) {
                    InformationCenter.resetInformation(pack);
                }
            }
        }
    }

}
