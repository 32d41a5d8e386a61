/*
 * Shows a pickup that falls every frame and, once hit by a collider with ID 100, is drawn toward
 * the player. It moves by linear interpolation, and the pull fraction grows each frame. When it
 * comes within 50 units it is removed, a sound plays, a collection effect appears on the player,
 * and the score counter named after powerUpName goes up. Its animation is picked by hashing
 * powerUpName against the skeleton of the current event bundle.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Collectible extends GameObject {

	public float fallSpeed = 5;
	public String powerUpName = "default";
	public boolean collected;
	public float pullSpeed = 0.1f;

	public Collectible(String powerUpName, Point position) {
		super(Constants.ObjectID.COLLECTIBLE);
		// The coordinates are copied into a new Point, so later movement leaves the caller's point
		// unchanged.
		this.position = new Point();
		this.powerUpName = powerUpName;
		this.position.x = position.x;
		this.position.y = position.y;

		BitmapCacher.loadCollectiblesSkeleton(GalaxyEventsManager.getCurrentBundle());
		animation = new SkeletonAnimation(this, BitmapCacher.collectiblesSkeleton);

		collision = new CollisionAABB(this, -600, -600);
		collision.setLayer("layerPowerUp");

		animation.setAnimation(PlatformService.hashString(powerUpName), false, -1);
		// A random addition between 0.1 and 1 gives collectibles different draw orders.
		drawOrder += PlatformService.randomFloatRange(0.1f, 1);
	}

	public void animationEvent(int eventId, float alpha, String name) {

	}

	public void animationStateComplete(int animID) {

	}

	@Override
	public boolean onCollision(GameObject collider) {
		// Only a collider with ID 100 collects it; any other collider is ignored.
		if (collider.ID == 100) {
			collected = true;
			return true;
		}
		return false;
	}

	public void resetGameObject() {

	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
		SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
		collision.paint(polygonSpriteBatch, cameraPoint);
	}

	@Override
	public void update() {
		if (collected) {
			// While the player is dead, a collected item is neither pulled nor removed, and it
			// keeps falling.
			if (!ViewGameplay.playerQuery.getPlayer().isDead()) {
				// The squared distance is measured before moving, so the threshold of 2500 means
				// 50 units.
				float distance = Utility.squaredDistancePoints(ViewGameplay.playerQuery.getPlayer().position, position);
				position.x = Utility.lerp(position.x, ViewGameplay.playerQuery.getPlayer().position.x, pullSpeed);
				position.y = Utility.lerp(position.y, ViewGameplay.playerQuery.getPlayer().position.y, pullSpeed);
				// The pull fraction rises by 0.01 per frame, from 0.1 to 0.11 to 0.12, so the pull
				// gets stronger.
				pullSpeed += 0.01f;
				if (distance < 2500) {
					setRemove(true);
					SoundManager.playSound(222, 1, false);
					AdditiveVFX.createAdditiveVFX(PlatformService.hashString("collectionVfx"), 0, 0, true, 1, 0, 1f, false, 1, 1, 1,
							1, 1, ViewGameplay.playerQuery.getPlayer(), false, null, (int) (ViewGameplay.playerQuery.getPlayer().drawOrder - 5));
					ScoreManager.incrementCounter(powerUpName);
				}

			}
		}
		// Falling is applied even while the item is being pulled.
		position.y += fallSpeed;
		animation.update();
		collision.update();
	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void updateObjectBounds() {
		if (animation != null) {
			// The horizontal bounds span five times the scaled animation width, while the vertical
			// bounds span the height once.
			left = position.x - (((animation.getWidth() * getScaleX()) * 5) / 2);
			right = position.x + (((animation.getWidth() * getScaleX()) * 5) / 2);
			top = position.y - (((animation.getHeight() * getScaleY()) * 1) / 2);
			bottom = position.y + (((animation.getHeight() * getScaleY()) * 1) / 2);
		}
	}
}
