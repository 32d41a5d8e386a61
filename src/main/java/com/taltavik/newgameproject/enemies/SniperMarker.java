/*
 * Shows a marker that, while active, runs its skeleton animation and fires a missile each time
 * that animation completes. The constructor reads per-map properties with fallbacks from a shared
 * CSV config and then places the marker. A type of 1 puts it at a random offset from the player
 * within the four ranges and activates it at once. Any other type uses the map position and waits
 * for an "activate" event. Cinematic and switch events turn it on and off, and while it is off,
 * update and paint do nothing, so no missile is fired.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SniperMarker extends GameObject {
	/**
	 * Created by the first loadProperties call and then shared by every instance;
	 * _deallocateStatic releases it and sets it back to null so the next load rebuilds it.
	 */
	public static ConfigrationAttributes sharedConfig;
	public boolean active;
	/**
	 * Offsets from the player's position, used only for type 1 placement; loadProperties
	 * guarantees left differs from right and top from bottom.
	 */
	public float leftRange, rightRange, topRange, bottomRange;
	public float explosionScale;

	public SniperMarker(int aiNumber, EntityMapInfo entityMapInfo) {

		super(315, entityMapInfo);
		type = aiNumber;
		// The animation must exist before initialize runs, because playActivateAnimation uses it.
		animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
		// Must run before initialize, which reads the range fields that this call fills.
		loadProperties();
		initialize();
		Bullet.initSniperMarkerMissilePool();
	}

	// Plays The Animation that activates the Object
	private void playActivateAnimation() {
		// The root bone gets a third of this object's X scale, so a scale X of 1.5 gives a bone
		// scale of 0.5.
		animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX() / 3);
		// When this animation completes, animationStateComplete calls fireMissile.
		animation.setAnimation(Constants.BulletState.SNIPER_MARKER, true, 1);
	}

	// Spawns a sniper marker missile
	private void fireMissile() {
		BulletData bulletData = new BulletData();
		// The missile starts at the paint rectangle's x and y with this marker's velocity and
		// damage, and its draw order is one above the marker.
		bulletData.set(PolygonMap.paintRect.getX(), PolygonMap.paintRect.getY(), velocity.x, velocity.y, 2, 2, 0, damage, false, this.drawOrder + 1);
		// The X target is a random whole number across the paint rectangle's width; the Y target
		// is the rectangle's own y.
		bulletData.targetX = PlatformService.randomIntRange((int) PolygonMap.paintRect.left, (int) PolygonMap.paintRect.right);
		bulletData.targetY = PolygonMap.paintRect.getY();

		// movementSpeed and maxHP come from the "speed" and "HP" values that loadProperties read.
		SniperMarkerMissile.spawn(bulletData, this, movementSpeed, maxHP);
	}

	public static void _deallocateStatic() {
		if (sharedConfig != null)
			sharedConfig.release();
		sharedConfig = null;
	}

	public static void _initStatic() {
		sharedConfig = null;
	}


	@Override
	public void onCinematicEvent(String name, String[] args, Cinematic cinematic) {
		// The base handling runs first, and the activation flag is set after it.
		super.onCinematicEvent(name, args, cinematic);
		if (name.equals("activate")) {
			active = true;
		} else if (name.equals("deactivate")) {
			active = false;
		}
	}

	@Override
	public void onSwitchEvent(Switch_v2 aSwitch, String name, float value) {
		// Only "activate" is handled: a value of 1 turns the marker on and any other value turns
		// it off.
		if (name.equals("activate")) {
			active = value == 1;
		}
	}

	@Override
	public void _deallocateClass() {
		// Guards against re-entry, so a nested call made from super._deallocateClass returns at
		// once.
		if (deallocating)
			return;
		deallocating = true;

		super._deallocateClass();

		deallocating = false;
	}

	public boolean deallocating = false;

	// Reads all the properties from the enityMapInfo
	public void loadProperties() {
		if (sharedConfig == null) {
			sharedConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
		}

		// "HP" is parsed as an integer, so a decimal value such as "2.5" throws
		// NumberFormatException.
		float health = entityMapInfo.properties.containsKey("HP") ? Integer.parseInt(entityMapInfo.properties.get("HP")) : sharedConfig.health;
		currentHP = health;
		maxHP = currentHP;
		damage = entityMapInfo.properties.containsKey("damage") ? Float.parseFloat(entityMapInfo.properties.get("damage")) : sharedConfig.damage;
		movementSpeed = entityMapInfo.properties.containsKey("speed") ? Float.parseFloat(entityMapInfo.properties.get("speed")) : sharedConfig.speed;
		// If not set, range takes the config's lifeTime and rangeY takes its spawnDelay.
		range = entityMapInfo.properties.containsKey("range") ? Float.parseFloat(entityMapInfo.properties.get("range")) : sharedConfig.lifeTime;
		rangeY = entityMapInfo.properties.containsKey("rangeY") ? Float.parseFloat(entityMapInfo.properties.get("rangeY")) : sharedConfig.spawnDelay;
		explosionScale = entityMapInfo.properties.containsKey("explosionScale") ? Float.parseFloat(entityMapInfo.properties.get("explosionScale")) : sharedConfig.explosionScale;
		// Defaults are passed as strings so that one parse handles both cases; a range of 300
		// gives leftRange -300 and rightRange 300.
		leftRange = Float.parseFloat(entityMapInfo.properties.getOrDefault("leftRange", -range + ""));
		rightRange = Float.parseFloat(entityMapInfo.properties.getOrDefault("rightRange", range + ""));
		topRange = Float.parseFloat(entityMapInfo.properties.getOrDefault("topRange", -rangeY + ""));
		bottomRange = Float.parseFloat(entityMapInfo.properties.getOrDefault("bottomRange", rangeY + ""));
		// Equal bounds are split by one, so 0 and 0 become -1 and 0.
		if (leftRange == rightRange)
			leftRange--;
		if (topRange == bottomRange)
			topRange--;
	}

	public void animationStateComplete(int animID) {
		if (animID == Constants.BulletState.SNIPER_MARKER) {
			fireMissile();
		}
	}

	// Initializes this object
	public void initialize() {
		if (type == 1) {
			Entity player = ViewGameplay.playerQuery.getPlayer();
			// The casts drop fractions, so a leftRange of -300.7 is used as -300.
			position.x = player.position.x + PlatformService.randomIntRange((int) leftRange, (int) rightRange);
			position.y = player.position.y + PlatformService.randomIntRange((int) topRange, (int) bottomRange);
			active = true;
		} else {
			position.x = entityMapInfo.position[0];
			position.y = entityMapInfo.position[1];
		}
		playActivateAnimation();
	}

	public void animationEvent(int eventId, float alpha, String name) {
	}

	public void resetGameObject() {
	}

	public boolean onCollision(GameObject collider) {
		return false;
	}

	public void update() {
		// No animation progress while inactive means no completion and therefore no missile.
		if(!active) return;
		animation.update();

	}

	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
		if(!active) return;
		SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);

	}

	public void delayedUpdate() {
	}

	public void deallocate() {
	}
}
