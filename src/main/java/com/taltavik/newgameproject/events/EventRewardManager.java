package com.taltavik.newgameproject.events;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.taltavik.platform.Storage;

import java.util.concurrent.LinkedBlockingQueue;

// Class For Managing Event Rewards
public class EventRewardManager {

	/**
	 * Queue of rewards waiting to be shown; null until loadRewards runs.
	 */
	public static LinkedBlockingQueue pendingRewards;
	public static JsonValue storedRewards;
	/**
	 * While blocked, hasReadyReward reports no reward even when some are queued.
	 */
	public static boolean blocked;

	// Adds a reward entry and marks rewards as blocked
	public static void addReward(JsonValue reward) {
		enqueueReward(reward, true);
	}

	// Enqueues Reward entry
	public static void enqueueReward(JsonValue reward, boolean isBlocked) {
		try {
			blocked = isBlocked;
			// Serialising and reparsing stores an independent copy that later changes to the
			// caller's JsonValue do not touch.
			pendingRewards.add(new JsonReader().parse(reward.toJson(JsonWriter.OutputType.json)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Saves even when enqueueing failed, so storage always matches the queue.
		saveRewards();
	}

	// Returns the queue with the pending Rewards
	public static LinkedBlockingQueue getPendingRewards() {
		return pendingRewards;
	}

	// Checks if LinkedBlockingQueue : pendingRewards is not empty
	public static boolean hasPendingRewards() {
		try {
			return pendingRewards != null && pendingRewards.size() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	// Loads previously stored pending Rewards
	public static void loadRewards() {
		blocked = false;
		pendingRewards = new LinkedBlockingQueue<JsonValue>();

		// Stored data is an array; the "{}" default parses as an empty object, so a fresh install
		// loads no rewards.
		storedRewards = new JsonReader().parse(Storage.get("pendingRewards", "{}"));

		for (int i = 0; i < storedRewards.size; i++) {
			pendingRewards.add(storedRewards.get(i));
		}
	}

	// Returns isBlocked boolean
	public static boolean isBlocked() {
		return blocked;
	}

	// Clear the all rewards for the given slot
	public static void removeRewardsForSlot(String slotID, JsonValue reward) {
		try {
			// LinkedBlockingQueue iterators tolerate removal during the loop. The reward argument
			// is not used; every entry with the slot is removed.
			for (JsonValue r : (LinkedBlockingQueue<JsonValue>) pendingRewards) {
				if (slotID.equals(r.getString("slot"))) {
					pendingRewards.remove(r);
				}
			}
		} catch (Exception e) {
		}
		saveRewards();
	}

	// clear blocked boolean
	public static void clearBlocked() {
		blocked = false;
	}

	// saves pending rewards
	public static void saveRewards() {
		try {
			// Each entry is reparsed before being added, so it is detached from any parent it has
			// in the queue.
			JsonValue jsonPendingRewards = new JsonValue(JsonValue.ValueType.array);
			for (JsonValue r : (LinkedBlockingQueue<JsonValue>) pendingRewards) {
				jsonPendingRewards.addChild(new JsonReader().parse(r.toJson(JsonWriter.OutputType.json)));
			}

			Storage.save("pendingRewards", jsonPendingRewards.toJson(JsonWriter.OutputType.json));
		} catch (Exception e) {
		}
	}

	// Checks if any pending rewards are available and not blocked to show
	public static boolean hasReadyReward() {
		return hasPendingRewards() && !isBlocked();
	}

	public static void clearRewards() {
		if (pendingRewards != null) {
			pendingRewards.clear();
		}
		blocked = false;
		saveRewards();
	}
}
