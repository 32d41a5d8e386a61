/*
 * Spawns type 1 SniperMarkers on a timer while active, until its count runs out. "count" sets how
 * many markers each activation may spawn. "timeInterval" is a comma-separated list of delays that
 * feeds a NumberPool. Each time the timer fires, the next delay is drawn, the timer is restarted,
 * and one marker is made and added to the map. Activate events refill the remaining count, so each
 * activation allows a new batch. The creator draws nothing itself.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;

public class SniperMarkerCreator extends GameObject {
	public static ConfigrationAttributes sharedConfig;
	/**
	 * totalCount holds the configured count; remainingCount counts down from it and is refilled on
	 * activation.
	 */
	public int totalCount, remainingCount;
	public float currentInterval;
	public Float[] intervals;
	public NumberPool<Float> intervalPool;
	public Timer spawnTimer;
	public boolean active;

	public SniperMarkerCreator(EntityMapInfo e) {
		// loadProperties must come before initialize, because initialize builds the pool from
		// intervals.
		super(336, e);
		loadProperties();
		initialize();
		setBoundsFromMapInfo(e);
	}

	public final void spawnMarker() {
		// The marker shares this creator's entityMapInfo, so its HP, damage, speed and ranges come
		// from the creator's properties.
		SniperMarker marker = new SniperMarker(1, entityMapInfo);

		EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), marker, marker.entityMapInfo.name, marker.entityMapInfo.properties);

		// update stops spawning once this reaches zero.
		remainingCount--;

	}

	public static void _deallocateStatic() {
		if (sharedConfig != null)
			sharedConfig.release();
		sharedConfig = null;
	}

	public static void _initStatic() {
		sharedConfig = null;
	}

	public void loadProperties() {
		if (sharedConfig == null) {
			sharedConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
		}
		int count = entityMapInfo.properties.containsKey("count") ? Integer.parseInt(entityMapInfo.properties.get("count")) : sharedConfig.count;
		remainingCount = count;
		totalCount = count;
		// Float.parseFloat accepts a trailing "f", so the default gives the delays 1, 2.5 and 0.5.
		String intervalString = entityMapInfo.properties.getOrDefault("timeInterval", "1f,2.5f,0.5f");

		String[] parts = Utility.splitString(intervalString, ",");
		intervals = new Float[parts.length];
		for (int i = 0; i < intervals.length; i++) {
			// A non-numeric entry throws NumberFormatException here.
			intervals[i] = Float.parseFloat(parts[i]);
		}
	}

	private void setBoundsFromMapInfo(EntityMapInfo e) {
		// bounds are read as left, top, right, bottom and are offset by the current position.
		left = position.x + e.bounds[0];
		right = position.x + e.bounds[2];
		top = position.y + e.bounds[1];
		bottom = position.y + e.bounds[3];
	}

	public boolean deallocating = false;

	@Override
	public void _deallocateClass() {
		if (deallocating)
			return;
		deallocating = true;

		// Drops the pool, the intervals and the timer after the re-entry guard is set, so a nested
		// call skips them.
		intervalPool = null;
		intervals = null;
		if (spawnTimer != null) {
			spawnTimer.clearFinished();
		}
		spawnTimer = null;
		super._deallocateClass();

		deallocating = false;
	}

	public void initialize() {
		intervalPool = new NumberPool<>(intervals);
		// The first delay is drawn at construction and used for the first wait.
		currentInterval = intervalPool.getNext();
		spawnTimer = new Timer(currentInterval);
		spawnTimer.startIfSet();

	}

	public void animationEvent(int eventId, float alpha, String name) {
	}

	public void animationStateComplete(int animID) {
	}

	public void resetGameObject() {
	}

	public boolean onCollision(GameObject collider) {
		return false;
	}

	@Override
	public void onCinematicEvent(String name, String[] args, Cinematic cinematic) {
		super.onCinematicEvent(name, args, cinematic);
		if (name.equals("activate")) {
			active = true;
			// Each activation allows a full new batch of count markers.
			remainingCount = totalCount;
		} else if (name.equals("deactivate")) {
			active = false;
		}
	}

	@Override
	public void onSwitchEvent(Switch_v2 aSwitch, String name, float value) {
		if (name.equals("activate")) {
			active = (value == 1);
			// The count is refilled on every "activate" switch event, including one that sets
			// value to something other than 1 and so deactivates.
			remainingCount = totalCount;
		}
	}

	public void update() {
		if(!active)return;
		if (remainingCount == 0)
			return;
		// On each elapsed wait, the timer restarts with the next pooled delay, and then one marker
		// is spawned.
		if (spawnTimer.advance(deltaTime)) {
			currentInterval = intervalPool.getNext();
			spawnTimer.startIfSet();
			spawnTimer.setDuration(currentInterval);
			spawnMarker();
		}

	}

	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {

	}

	public void delayedUpdate() {
	}

	public void deallocate() {
	}
}
