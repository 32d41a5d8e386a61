/*
 * Loads rank definitions from jsonFiles/ranks.json into a static array and answers lookups by
 * 1-based rank ID. load parses the file and hands the root to parseRanks, which builds one Rank
 * per entry with its name, XP value, reward map and unlock list. registerRanks then passes each
 * rank's unlocks and level to InformationCenter. Every accessor reads the static array, so load or
 * parseRanks has to run first; clear sets the array back to null.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;

public class PlayerRankInfo {
    public static Rank[] ranks;

    public static void clear() {
        ranks = null;
    }

    public static void registerRanks() {
        for (int i = 0; i < ranks.length; i++) {
            // Each rank is registered inside its own try, so one failing rank does not stop the
            // rest.
            try {
                InformationCenter.registerRankUnlocks(ranks[i].unlocks, ranks[i].level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static int getRankCount(){
        return ranks.length;
    }

    public static String getRankName(int rankID) {
        // Rank IDs start at 1: rank 1 is ranks[0], and an ID of 0 or above the rank count throws
        // ArrayIndexOutOfBoundsException.
        return ranks[rankID - 1].name;
    }

    public static DictionaryKeyValue<String, String> getRankRewards(int rankID) {
        return ranks[rankID - 1].rewards;
    }

    public static String[] getRankUnlocks(int rankID) {
        return ranks[rankID - 1].unlocks;
    }

    public static float getRankXp(int rankID) {
        return ranks[rankID - 1].xp;
    }

    public static void load() {
        JsonReader reader = new JsonReader();
        JsonValue json = reader.parse(Gdx.files.internal("jsonFiles/ranks.json"));
        parseRanks(json);
    }

    //Function to parse ranks
    public static void parseRanks(JsonValue json) {
        //iterate through ranks
        JsonValue ranks_ = json.child();
        // Only the first child of the root is read, and its entries are taken as the ranks, in
        // order.
        int size = ranks_.size;
        PlayerRankInfo.ranks = new Rank[size];

        for (int i = 0; i < size; i++) {
            JsonValue rank = ranks_.get(i);
            String name = rank.get("Name").asString().trim();
            // XP is read as text and then parsed, so a value that is not a number throws
            // NumberFormatException and aborts the whole parse.
            float xp = Float.parseFloat(rank.get("XP").asString().trim());

            JsonValue rewards_ = rank.get("Rewards");
            DictionaryKeyValue<String, String> rewards = new DictionaryKeyValue<>();
            if (rewards_ != null) {
                parseRewards(rewards_, rewards);
            }

            JsonValue unlocks_ = rank.get("Unlocks");
            // A missing Unlocks entry gives an empty array rather than null, so callers can loop
            // without a check.
            String[] unlocks = new String[unlocks_ == null ? 0 : unlocks_.size];
            if (unlocks_ != null) {
                parseUnlocks(unlocks_, unlocks);
            }

            // The level is the entry's position plus one, which matches the 1-based IDs the
            // getters take.
            PlayerRankInfo.ranks[i] = new Rank(i + 1, xp, name, rewards, unlocks);
        }
    }

    public static void parseRewards(JsonValue rewards_, DictionaryKeyValue<String, String> rewards) {
        int size = rewards_.size;
        for (int i = 0; i < size; i++) {
            JsonValue reward = rewards_.get(i);
            // Each child's JSON key becomes the reward key, and its value, read as a string,
            // becomes the reward value.
            rewards.put(reward.name, reward.asString());
        }
    }

    /**
     * The unlocks array must have room for every entry in unlocks_; parseRanks sizes it to exactly
     * that count.
     */
    public static void parseUnlocks(JsonValue unlocks_, String[] unlocks) {
        int size = unlocks_.size;
        for (int i = 0; i < size; i++) {
            JsonValue unlock = unlocks_.get(i);
            unlocks[i] = unlock.asString();
        }
    }

    public static class Rank {

        public int level;
        public float xp;
        public String name;

        public DictionaryKeyValue<String, String> rewards;
        public String[] unlocks;

        public Rank(int level, float xp, String name, DictionaryKeyValue<String, String> rewards, String[] unlocks) {
            this.level = level;
            this.xp = xp;
            this.name = name;
            this.rewards = rewards;
            this.unlocks = unlocks;
        }

        @Override
        public String toString() {
            return level + " " + name + " " + xp;
        }

    }
}
