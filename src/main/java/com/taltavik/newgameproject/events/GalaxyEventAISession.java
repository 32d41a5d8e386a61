/*
 * Holds a session's start and end dates with parallel per-segment arrays of durations in minutes
 * and integer tallies. The constructor derives the total length in minutes and each segment's end
 * date from those durations. The JSON getters wrap each array as a libGDX JsonValue array in index
 * order. The sum methods add the first N entries of one tally array; by default N is the number of
 * segments with a positive duration.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Date;

public class GalaxyEventAISession {
	public Date startTime;
	public Date endTime;
	public float duration;
	public int[] slotCounts;
	public int[] hitCounts;
	public int[] coinCounts;
	public int[] killCounts;
	public int[] scoreCounts;
	public int[] missCounts;
	public float[] durations;
	public Date[] segmentTimes;
	
	/**
	 * Arrays are stored by reference, so later changes made by the caller show up here; durations
	 * must be non-null because its length sizes segmentTimes.
	 */
	public GalaxyEventAISession(Date startTime, Date endTime, float[] durations, int[] hits, int[] slots, int[] coins, int[] kills, int[] score, int[] misses) {
		this.startTime = startTime;
		this.endTime = endTime;
		// Converts the millisecond gap to minutes, e.g. a 90000 ms gap gives 1.5.
		duration = (endTime.getTime() - startTime.getTime())/60000f;
		this.durations = durations;
		slotCounts = slots;
		hitCounts = hits;
		coinCounts = coins;
		killCounts = kills;
		scoreCounts = score;
		missCounts = misses;
		segmentTimes = new Date[durations.length];
		// Entry i is the end of segment i, i.e. the start plus durations 0..i; durations {2, 3}
		// give start+120000 ms and start+300000 ms.
		for (int i = 0; i < segmentTimes.length; ++i) {
			segmentTimes[i] = new Date(startTime.getTime() + getElapsedMillis(i + 1));
		}
	}
	
	public float getDuration() {
		return duration;
	}
		
	/**
	 * Adds one child per entry in array order; the other JSON getters below follow the same
	 * pattern for their arrays.
	 */
	public JsonValue getDurationsJson() {
		JsonValue jValue = new JsonValue(JsonValue.ValueType.array);
		for (int i = 0; i < durations.length; ++i) {
			JsonValue value = new JsonValue(durations[i]);
			jValue.addChild(value);
		}
		return jValue;
	}
	
	public JsonValue getSlotCountsJson() {
		JsonValue jValue = new JsonValue(JsonValue.ValueType.array);
		for (int i = 0; i < slotCounts.length; ++i) {
			JsonValue value = new JsonValue(slotCounts[i]);
			jValue.addChild(value);
		}
		return jValue;
	}
	
	public JsonValue getHitCountsJson() {
		JsonValue jValue = new JsonValue(JsonValue.ValueType.array);
		for (int i = 0; i < hitCounts.length; ++i) {
			JsonValue value = new JsonValue(hitCounts[i]);
			jValue.addChild(value);
		}
		return jValue;
	}
	
	public JsonValue getCoinCountsJson() {
		JsonValue jValue = new JsonValue(JsonValue.ValueType.array);
		for (int i = 0; i < coinCounts.length; ++i) {
			JsonValue value = new JsonValue(coinCounts[i]);
			jValue.addChild(value);
		}
		return jValue;
	}
	
	public JsonValue getScoreCountsJson() {
		JsonValue jValue = new JsonValue(JsonValue.ValueType.array);
		for (int i = 0; i < scoreCounts.length; ++i) {
			JsonValue value = new JsonValue(scoreCounts[i]);
			jValue.addChild(value);
		}
		return jValue;
	}
	
	public JsonValue getKillCountsJson() {
		JsonValue jValue = new JsonValue(JsonValue.ValueType.array);
		for (int i = 0; i < killCounts.length; ++i) {
			JsonValue value = new JsonValue(killCounts[i]);
			jValue.addChild(value);
		}
		return jValue;
	}
	
	public JsonValue getMissCountsJson() {
		JsonValue jValue = new JsonValue(JsonValue.ValueType.array);
		for (int i = 0; i < missCounts.length; ++i) {
			JsonValue value = new JsonValue(missCounts[i]);
			jValue.addChild(value);
		}
		return jValue;
	}
			
	public long getStartTime() {
		return startTime.getTime();
	}
	
	public long getEndTime() {
		return endTime.getTime();
	}
	
	public float[] getDurations() {
		return durations;
	}
	
	/**
	 * Sums the first segmentIndex durations in minutes, then converts to milliseconds and
	 * truncates; durations {1.5, 2} with index 2 give 3.5 minutes, or 210000. An index above
	 * durations.length throws ArrayIndexOutOfBoundsException.
	 */
	public long getElapsedMillis(int segmentIndex) {
		float ms = 0f;
		for (int i = 0; i < segmentIndex; ++i) {
			ms += durations[i];
		}
		ms = ms * 60f * 1000f;
		return (long) ms;
	}

	/**
	 * Counts every positive duration, wherever it sits, so zero or negative segments in the middle
	 * still reduce the count.
	 */
	public int countActiveSlots() {
		int count = 0;
		for (int i = 0; i < durations.length; ++i) {
			if (durations[i] > 0) ++count;
		}
		return count;
	}
	
	public int sumSlotCounts() {
		return sumSlotCounts(countActiveSlots());
	}
	
	/**
	 * Adds entries 0 to count-1, so count must not exceed slotCounts.length. The no-argument form
	 * passes the number of positive durations, so durations {1, 0, 2} give count 2 and sum indices
	 * 0 and 1. The other sum pairs work the same way.
	 */
	public int sumSlotCounts(int count) {
		int sum = 0;
		for (int i = 0; i < count; ++i) {
			sum += slotCounts[i];
		}
		return sum;
	}
	
	public int sumHitCounts() {
		return sumHitCounts(countActiveSlots());
	}
	
	public int sumHitCounts(int count) {
		int sum = 0;
		for (int i = 0; i < count; ++i) {
			sum += hitCounts[i];
		}
		return sum;
	}

	public int sumCoinCounts() {
		return sumCoinCounts(countActiveSlots());
	}
	
	public int sumCoinCounts(int count) {
		int sum = 0;
		for (int i = 0; i < count; ++i) {
			sum += coinCounts[i];
		}
		return sum;
	}

	public int sumScoreCounts() {
		return sumScoreCounts(countActiveSlots());
	}
	
	public int sumScoreCounts(int count) {
		int sum = 0;
		for (int i = 0; i < count; ++i) {
			sum += scoreCounts[i];
		}
		return sum;
	}

	public int sumKillCounts() {
		return sumKillCounts(countActiveSlots());
	}
	
	public int sumKillCounts(int count) {
		int sum = 0;
		for (int i = 0; i < count; ++i) {
			sum += killCounts[i];
		}
		return sum;
	}

	public int sumMissCounts() {
		return sumMissCounts(countActiveSlots());
	}
	
	public int sumMissCounts(int count) {
		int sum = 0;
		for (int i = 0; i < count; ++i) {
			sum += missCounts[i];
		}
		return sum;
	}
	
	@Override
	public String toString() {
		// Joins the two dates, the total minutes and the durations array's own toString text in
		// braces.
		return "{" + startTime + " to " + endTime + " m: " + duration + durations.toString() + "}";
	}
}
