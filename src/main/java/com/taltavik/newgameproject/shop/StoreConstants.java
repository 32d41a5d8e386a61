/*
 * Holds the keys, reward amounts and integer ids shared by shop code, grouped into nested holder
 * classes, many of which are empty. Gadget ids are computed once, at class initialization, by
 * hashing each gadget's name with PlatformService.hashString. Two mutable static dictionaries are
 * the shared state: initUpgradeLabels fills upgradeLabels with a new dictionary, and clear sets
 * both upgradeLabels and cachedItems to null. After clear, initUpgradeLabels has to run again
 * before any label lookup.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class StoreConstants {

    public static class Consumables{

    }
    public static class DailyPacks{
    }

    public static class PremiumCreditsPack{
    }

    public static class RegularCreditsPack{
    }

    public static class Character{
        public static class ID{
        }

        public static class Attribute{
        }
    }

    public static class Melee{
        public static class ID{
        }

        public static class Attribute{
        }
    }

    public static class ItemTypes{
    }

    public static class Gun{
        public static class PISTOL_GUN_ID{
        }

        public static class RIFFLE_GUN_ID{
        }

        public static class Attribute{
        }
    }

    public static class Gadgets{


        /**
         * These keys are non-final statics, so any code can reassign them, and readers get
         * whatever value was set last.
         */
        public static String lifeKey = "life";
        public static String bulletsKey = "bullets";
        public static String energyDrinkKey = "energyDrink";
        /**
         * The two gadgets of the level loadout after airstrike and adrenaline.
         */
        public static String firstGadget = "doubleDamage";
        public static String secondGadget = "doubleCash";



        public static class AirStrike{
            /**
             * The hashed name matches the "airstrike" prefix of the upgradeLabels keys; the other
             * drone and adrenaline ids follow the same naming.
             */
            public static final int airStrikeId = PlatformService.hashString("airstrike");
            public static class Attribute
            {

            }
        }

        public static class Adrenaline{

            public static final int adrenalineId = PlatformService.hashString("adrenaline");
            public static class Attribute
            {

            }
        }

        public static class ChaserDrone{

            public static final int chaserDroneId = PlatformService.hashString("chaserDrone");
            public static class Attribute
            {

            }
        }

        public static class MachineGunDrone{

            public static final int machineGunDroneId = PlatformService.hashString("machineGunDrone");

            public static class Attribute
            {

            }
        }

        public static class HeavyDrone{

            public static final int heavyDroneId = PlatformService.hashString("heavyDrone");

            public static class Attribute
            {

            }
        }
    }

    public static class NonConsumablesID{

    }

    public static class DynamicIAPConstant{
    }

    public static class ComboPacks{
    }

    public static class RewardsOnAdReturn{
        public static String premiumCurrencyKey = "premiumCurrency";
        public static String staminaKey = "stamina";
        /**
         * Amounts granted per ad return: 2 premium currency and 3 stamina, paired with the two
         * keys above.
         */
        public static int premiumCurrencyReward = 2;
        public static int staminaReward = 3;
    }

    public static class FreePremiumCurrency{
        public static String facebookLikeKey = "facebookLike";
        public static String twitterLikeKey = "twitterLike";
        public static String youtubeLikeKey = "youtubeLike";

        /**
         * One amount, 15, is shared by all three like keys.
         */
        public static int likeReward = 15;
    }




    /**
     * Null until initUpgradeLabels runs, and null again after clear.
     */
    public static DictionaryKeyValue upgradeLabels;
    public static DictionaryKeyValue cachedItems;

    /**
     * Both dictionaries are dropped, so the next user has to rebuild them.
     */
    public static void clear(){
        upgradeLabels = null;
        cachedItems = null;
    }

    /**
     * Keys follow "<item>_<slot>" and map an upgrade slot index to its display label, for example
     * "GUN_3" gives "CRIT CHANCE". Each call replaces the whole dictionary, so earlier entries are
     * not kept.
     */
    public static void initUpgradeLabels(){
        upgradeLabels  = new DictionaryKeyValue();

        upgradeLabels.put("GUN_0", "DAMAGE");
        upgradeLabels.put("GUN_1", "CLIP SIZE");
        upgradeLabels.put("GUN_2", "RANGE");
        upgradeLabels.put("GUN_3", "CRIT CHANCE");
        upgradeLabels.put("GUN_4", "CRIT DAMAGE");


        upgradeLabels.put("CHARACTER_0", "DAMAGE");
        upgradeLabels.put("CHARACTER_1", "CRIT CHANCE");
        upgradeLabels.put("CHARACTER_2", "MONEY REWARD");

        upgradeLabels.put("MELEE_0", "DAMAGE");
        upgradeLabels.put("MELEE_1", "CRIT CHANCE");
        upgradeLabels.put("MELEE_2", "CRIT DAMAGE");

        upgradeLabels.put("airstrike_0", "DAMAGE");
        upgradeLabels.put("airstrike_1", "CRIT CHANCE");
        upgradeLabels.put("airstrike_2", "CRIT DAMAGE");

        upgradeLabels.put("adrenaline_0", "DAMAGE");
        upgradeLabels.put("adrenaline_1", "DURATION");

        upgradeLabels.put("machineGunDrone_0", "DAMAGE");
        upgradeLabels.put("machineGunDrone_1", "BULLETS");

        upgradeLabels.put("chaserDrone_0", "DAMAGE");
        upgradeLabels.put("chaserDrone_1", "BULLETS");

        // Slot 0 of the heavy drone is HEALTH, while slot 0 of every other entry here is DAMAGE.
        upgradeLabels.put("heavyDrone_0", "HEALTH");
        upgradeLabels.put("heavyDrone_1", "BULLETS");

    }

}
