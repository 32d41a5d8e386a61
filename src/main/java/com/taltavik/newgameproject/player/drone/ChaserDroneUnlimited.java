/*
 * Variant of the chaser drone whose shots never consume ammo. It is spawned on the player with id
 * 881, takes its ammo and damage from InformationCenter's "chaserDrone" entries and its loop
 * counts from shared attributes, and shows a glyph instead of an ammo number. delayedUpdate picks
 * the nearest target, and update moves toward it or back to the player. The attack clip's event on
 * track 10 fires a homing bullet from bone13, using the HomingGun's bullet settings.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

public class ChaserDroneUnlimited extends Drone {

	public int attackAnimation = Constants.PlayerDrone.ATTACK;

	public boolean isDeallocating = false;
	public Bone bone;

	public Entity target;

	public HomingGun homingGun;
	public static ConfigrationAttributes attributes;


	public ChaserDroneUnlimited(Player player, float x, float y) {
		super(player, 881, x, y);

		// Description index 1 gives ammo and index 0 gives damage; a non-numeric description makes
		// the parse throw. ammo starts full, and nothing in this class lowers it.
		maxAmmo = ammo = Integer.parseInt(InformationCenter.getDescription(1, "chaserDrone"));
		damage = Float.parseFloat(InformationCenter.getDescription(0, "chaserDrone"));
		// bone13 is where fireHomingBullet spawns shots; Spine's findBone returns null for a
		// missing name, and the first shot would then throw.
		bone = animation.spineSkeleton.skeleton.findBone("bone13");
		// Loop counts are read from the static attributes shared by all instances, before
		// applyAttributes runs.
		loadAttributes();
		applyAttributes(attributes);
		// A 0.1 blend is set in both directions between the stand and attack clips.
		animation.spineSkeleton.setMix(Constants.PlayerDrone.STAND, attackAnimation, 0.1f);
		animation.spineSkeleton.setMix(attackAnimation, Constants.PlayerDrone.STAND, 0.1f);
		animation.setAnimation(Constants.PlayerDrone.STAND, false, standloop);
	}

	/**
	 * Returns true only when a new drone was created.
	 */
	public static boolean spawn(Player _player) {
		// A second pick-up while this drone is active is handed back to the player
		if (_player.hasDrone(881)) {
			// A pick-up while a drone with id 881 is present refills that drone instead of adding
			// a second one.
			_player.refillDrone(881);
			return false;
		}
		ChaserDroneUnlimited chaserDrone = new ChaserDroneUnlimited(_player, _player.position.x, _player.position.y);

		// Registered under the class name plus UID, so UID 7 gives "ChaserDroneUnlimited7".
		Drone._spawn(_player, chaserDrone, "ChaserDroneUnlimited" + chaserDrone.UID);
		return true;
	}

	private void fireHomingBullet() {
		if (target == null) {
			return;
		}

		float bx = bone.getWorldX();
		float by = bone.getWorldY();

		// Only 0 (facing 1) or 180 (any other facing) is produced, giving vx of 1 or -1, and the
		// -10 y offset always applies.
		float angle = (this.facingDirection == 1) ? 0 : 180;
		float facing = this.facingDirection;

		float vx = Utility.cosDegrees(angle);
		float vy = -Utility.sinDegrees(angle);

		float offSetx = 0;
		float offSety = 0;
		if (angle == 0 || angle == 180)
			offSety = -10;

		if (angle == 90)
			offSetx = facing * -10;
		else if (angle == 270)
			offSetx = facing * 10;

		bx += offSetx;
		by += offSety;

		// The bullet's own angle is the reverse of its travel angle: 0 becomes 180, and 180
		// becomes 360 normalized.
		float reverseAngle = Utility.normalizeAngle(angle + 180);
		bulletData.owner = this;
		if (homingGun == null)
			homingGun = HomingGun.getInstance(player);
		bulletData.speed = homingGun.bulletData.speed;
		bulletData.bulletType = homingGun.bulletData.bulletType;
		bulletData.lifeTime = homingGun.bulletData.lifeTime;
		bulletData.homingStrength = homingGun.bulletData.homingStrength;
		
		// Bullets are drawn at 70% of the drone's scale, one draw layer below it; no ammo is taken
		// for the shot.
		bulletData.set(bx, by, vx, vy, getScaleX() * 0.7f, getScaleY() * 0.7f, reverseAngle, this.damage, false, drawOrder - 1);
		Bullet bll = HomingBullet.spawnBullet(bulletData);

		if (bll != null) {
			bll.hasRegisteredForAccuracy = true;
		}
	}

	@Override
	public void resetAnimation() {
		this.animation.setAnimation(Constants.PlayerDrone.STAND, true, -1);
	}

	@Override
	public void paintAmmoCount(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint, float ay, float ax) {
		// Draws the single glyph ` in white at scale 1.5, relative to the camera and raised by
		// half a line height plus 5, in place of a number.
		HUDManager.font.drawTinted("`", polygonSpriteBatch, ax - cameraPoint.x, ay - cameraPoint.y - HUDManager.font.lineHeight / 2 - 5, 255, 255, 255, 255, 1.5f);
	}

	@Override
	public void playStandAnimation() {
		this.animation.setAnimation(Constants.PlayerDrone.STAND, true, standloop);
	}

	@Override
	public void createAnimation() {
		BitmapCacher.loadChaserDroneSkeleton();
		this.animation = new SkeletonAnimation(this, BitmapCacher.chaserDroneSkeleton, true);
	}

	public final void loadAttributes() {
		// Sets the loop counts used by every stand and attack setAnimation call in this class.
		standloop = readAttribute(attributes, "standLoop");
		attackloop = readAttribute(attributes, "attackLoop");
	}

	@Override
	public void _deallocateClass() {
		// Re-entry guard: bone and target are cleared once, before the base deallocation.
		if (isDeallocating) {
			return;
		}
		isDeallocating = true;

		bone = null;
		target = null;
		super._deallocateClass();
		isDeallocating = false;
	}

	@Override
	public void deallocate() {

	}

	@Override
	public boolean onCollision(GameObject gameObject) {
		return false;
	}

	@Override
	public void animationEvent(int trackIndex, float trackTime, String eventName) {
		// Event tracks: 60 starts the death explosions, 70 stops and resets them, and 10 fires a
		// shot.
		if (trackIndex == 60) {

			dieExplosions.start();
		} else if (trackIndex == 70) {
			dieExplosions.stop();
			dieExplosions.reset();
		} else if (trackIndex == 10) {
			fireHomingBullet();
		}
	}

	@Override
	public void animationStateComplete(int trackIndex) {
		// The death branches run only if ammo is at or below zero, for example with a configured
		// ammo of 0.
		if (trackIndex == Constants.PlayerDrone.DIE) {
			setRemove(true);
			player.removeDrone(this);
		} else if (ammo <= 0) {
			animation.setAnimation(Constants.PlayerDrone.DIE, false, 1);
		} else if (trackIndex == Constants.PlayerDrone.STAND) {
			// Attacks only with a target and when not busy; otherwise the stand clip repeats with
			// standloop.
			if (target != null && !isBusy()) {
				animation.setAnimation(attackAnimation, false, attackloop);
			} else {
				animation.setAnimation(Constants.PlayerDrone.STAND, true, standloop);
			}
		} else if (trackIndex == attackAnimation) {
			animation.setAnimation(Constants.PlayerDrone.STAND, false, standloop);
		}
	}

	@Override
	public void delayedUpdate() {
		// Picks the nearest target within 5000 units of the drone's position, or null if there is
		// none.
		target = PolygonMap.getInstance().findNearestTarget(this.position, 5000.0f, null);
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
		paintHud(polygonSpriteBatch, point);
		SpineSkeleton.paint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
	}

	@Override
	public void updateObjectBounds() {
		// A fixed 200-by-200 box centred on the position.
		left = position.x - 100;
		right = position.x + 100;
		top = position.y - 100;
		bottom = position.y + 100;
	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect boundingBox) {
		return true;
	}

	@Override
	public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
	}

	@Override
	public void resetGameObject() {
	}

	@Override
	public void update() {
		// With no ammo, the death clip is requested every frame until its completion removes the
		// drone.
		if (ammo <= 0) {
			animation.setAnimation(Constants.PlayerDrone.DIE, false, 1);
		} else if (target != null) {
			chaseTarget(target);
		} else {
			animation.setAnimation(Constants.PlayerDrone.STAND, false, standloop);
			followPlayer();
		}

		if (dieExplosions != null)
			dieExplosions.update();
		// The skeleton is flipped for facing -1 before the animation advances.
		animation.spineSkeleton.skeleton.setFlipX(this.facingDirection == -1);
		animation.update();

	}
}
