package com.taltavik.newgameproject.events;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.taltavik.platform.Storage;

public class EventSkinRewardManager {

	public static JsonValue skinRewards; // stores rewards
	public static String equippedSkin; // stores equipped skin
	public static boolean dirty;

	// returns the current equipped Skin
	public static String getEquippedSkin() {
		return equippedSkin;
	}

	// returns the powerupnamespace
	public static String getPowerUpNameSpace(String skinID) {
		try {
			return skinRewards.get(skinID).getString("powerUpNameSpace");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns an empty string when the skin is missing or has no namespace.
		return "";
	}

	// returns the current skin rewards
	public static JsonValue getSkinRewards() {
		return skinRewards;
	}

	// Adds a skin to the Rewards
	public static void addSkinReward(String skinName, String powerUpNameSpace) {
		// Rewards added before loadSkinRewards runs are dropped silently.
		if (skinRewards == null) {
			return;
		}
		// A skin already present is not added again and does not set dirty.
		if (skinRewards.has(skinName)) {
			return;
		}
		JsonValue skinReward = new JsonValue(JsonValue.ValueType.object);
		// The entry's name is the skin name, which lets lookups by skin ID find it.
		skinReward.setName(skinName); // name
		skinReward.addChild("cost", new JsonValue(0)); // cost
		skinReward.addChild("reward", new JsonValue(skinName)); // reward
		skinReward.addChild("unlockSequenceShown", new JsonValue(false)); // unlocked sequence
		skinReward.addChild("powerUpNameSpace", new JsonValue(powerUpNameSpace));// powerup namespace
		skinRewards.addChild(skinReward);
		Storage.save("eventSkinRewards", skinRewards.toJson(JsonWriter.OutputType.json));
		dirty = true;
	}

	// loads any saved Skin rewards from storage
	public static void loadSkinRewards() {
		String s = Storage.get("eventSkinRewards", "{}");
		equippedSkin = Storage.get("equippedSkin", "---");
		skinRewards = new JsonReader().parse(s);
		// An equipped skin with no stored reward, including the "---" placeholder, is reset and
		// saved as "---".
		if (!skinRewards.has(equippedSkin)) {
			unequipSkin();
		}
	}

	// Clear Dirty Boolean
	public static void clearDirty() {
		dirty = false;
	}

	// Returns the dirty boolean
	public static boolean isDirty() {
		return dirty;
	}

	// Set This to equipped Skin
	public static void equipSkin(String skinName) {
		equippedSkin = skinName;
		Storage.save("equippedSkin", skinName);
	}

	// Removes equip skin from memory
	public static void unequipSkin() {
		equippedSkin = "---";
		Storage.save("equippedSkin", "---");
	}

	// Marks the unlock sequence of this skin as shown
	public static void markUnlockSequenceShown(String skinName) {
		if (skinRewards != null) {
			// Throws if the skin has no reward entry.
			skinRewards.get(skinName).get("unlockSequenceShown").set(true);
			Storage.save("eventSkinRewards", skinRewards.toJson(JsonWriter.OutputType.json));
		}
	}
}
