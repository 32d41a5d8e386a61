/*
 * An invisible map object whose bounds come from the map entity's data and which draws nothing.
 * Each update moves it along an optional path and spins it by angularVelocity. When moveWithPlayer
 * is set, it drifts toward the camera centre, and it flags itself for removal once it has no
 * children. Its stub animation reports the bounds' size, and switch events can retune its speed
 * and spin while running.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.Bitmap;

public class EmptyObject extends GameObject{

	public Timer timer=new Timer(3.0f);
	public float followFactor;
	public boolean ignoreX, ignoreY;
	public EmptyObject(EntityMapInfo e) {
		super(8999, e);
		// Speed falls back to 2 when the map gives no "speed"; a non-numeric value makes
		// parseFloat throw from the constructor.
		movementSpeed = Float.parseFloat(e.properties.getOrDefault("speed", "2"));
		// With no "angularVelocity" property the object does not spin.
		angularVelocity = e.properties.containsKey("angularVelocity")?Float.parseFloat(e.properties.get("angularVelocity")):0;
		computeBounds(e);

		// The stub animation draws nothing and only reports the bounds' size, e.g. left 80 and
		// right 120 give width 40.
		animation = new Animation() {
			@Override
			public void update() {

			}

			@Override
			public void setAnimation(int frameNo, boolean flipX, int frameId) {

			}

			@Override
			public void setFrame(int frameNo) {

			}

			@Override
			public int getWidth() {
				return (int) (right - left);
			}

			@Override
			public int getHeight() {

				return (int) (bottom - top);
			}

			@Override
			public void deallocate() {

			}
		};

	}
	/**
	 * Bounds are offsets from the current position in the order left, top, right, bottom;
	 * position.x 100 with offsets -20 and 20 gives left 80, right 120.
	 */
	private void computeBounds(EntityMapInfo e)
	{
		left = position.x + e.bounds[0];
		right = position.x + e.bounds[2];
		top = position.y +e.bounds[1];
		bottom = position.y + e.bounds[3];
	}
	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraMovement) {

	}
	public float angularVelocity;
	@Override
	public void setKeepAlive() {
		// keepAlive defaults to true, and only kept-alive objects register their name with the
		// PolygonMap instance.
		keepAlive = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("keepAlive", "true"));
		if(keepAlive)
			PolygonMap.getInstance().registerEntityName(this);
	}

	@Override
	public void update() {
		if(pathWay!=null)
		{
			moveAlongPath();
		}
		// angularVelocity is scaled by deltaTime, so it is a rate per unit of frame time rather
		// than per frame.
		rotation +=angularVelocity * deltaTime;
		// This runs on every update, so an object is flagged for removal as soon as its child list
		// is null or empty, including an object that never had children.
		if(childrenList==null || (childrenList!=null && childrenList.size() == 0))
		{
			setRemove(true);
		}
		// Each update closes the fraction followFactor of the gap to the camera centre: a gap of
		// 100 at factor 0.1 moves 10, then 9, and so on; ignoreX or ignoreY zeroes that axis.
		if(moveWithPlayer) {
			float deltaX = (CameraController.getCenterX() - position.x) * (ignoreX ? 0 : followFactor);
			float deltaY = (CameraController.getCenterY() - position.y) * (ignoreY ? 0 : followFactor);
			position.x += deltaX;
			position.y += deltaY;
		}
	}
	public void moveAlongPath() {
		// The path supplies the new direction from the current position and velocity; position
		// then advances by velocity × movementSpeed × deltaTime.
		Point p=pathWay.calculateVelocity(position, velocity, movementSpeed, pathType);
		velocity=p;
		position.x += velocity.x * movementSpeed * deltaTime;
		position.y += velocity.y * movementSpeed * deltaTime;
	}
	@Override
	public boolean shouldUpdateObject(Rect windowRect) {
		return super.shouldUpdateObject(windowRect);
	}
	public void resetGameObject() {

	}

	@Override
	public boolean onCollision(GameObject obj) {
		return false;
	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void animationStateComplete(int animID) {

	}

	@Override
	public void animationEvent(int trackId, float timeEvent, String action) {

	}

	@Override
	public void updateObjectBounds()
	{
		computeBounds(entityMapInfo);
	}
	public boolean updatesChildrenFromParent = false;
	@Override
	public void updateChildren() {
		// By default the base class updates the children; otherwise each child, which must be an
		// Entity, pulls its state through updateFromParentEmpty.
		if(!updatesChildrenFromParent)
			super.updateChildren();
		else {
			for (int i = 0; i < childrenList.size(); i++) {
				((Entity) childrenList.get(i)).updateFromParentEmpty();
			}
		}
	}

	@Override
	public void paintDebug(PolygonSpriteBatch pbp, Point cameraMovement) {
		// Debug view draws the path, if any, and four width-3 lines outlining the bounds, shifted
		// by the camera offset.
		if(pathWay!=null)
			pathWay.paintPath(pbp, cameraMovement);
		Bitmap.drawLine(pbp, left-cameraMovement.x, top-cameraMovement.y, left-cameraMovement.x, bottom-cameraMovement.y, 3, 255, 0, 255, 255);
		Bitmap.drawLine(pbp, left-cameraMovement.x, top-cameraMovement.y, right-cameraMovement.x, top-cameraMovement.y, 3, 255, 0, 255, 255);
		Bitmap.drawLine(pbp, left-cameraMovement.x, bottom-cameraMovement.y, right-cameraMovement.x, bottom-cameraMovement.y, 3, 255, 0, 255, 255);
		Bitmap.drawLine(pbp, right-cameraMovement.x, bottom-cameraMovement.y, right-cameraMovement.x, top-cameraMovement.y, 3, 255, 0, 255, 255);
	}

	@Override
	public void removeFromCinematicTimeLines() {
		// Kept-alive objects stay in cinematic timelines.
		if(!keepAlive)
			super.removeFromCinematicTimeLines();
	}

	public boolean isDeallocating = false;

	public void _deallocateClass() {
		// The flag stops re-entry while the superclass tears down and is reset afterwards, so a
		// later call runs again.
		if(isDeallocating) return;

		isDeallocating = true;

		if(timer != null)timer.clearFinished();
		timer = null;
		super._deallocateClass();

		isDeallocating = false;
	}

	@Override
	public void deallocate() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onSwitchEvent(Switch_v2 switchObj, String switchAttribute, float switchValue) {
		// Attributes are matched case-insensitively; any other attribute is ignored.
		if (switchAttribute.equalsIgnoreCase("speed")) {
			movementSpeed = switchValue;
		}
		if(switchAttribute.equalsIgnoreCase("angularVelocity"))
			angularVelocity = switchValue;
	}
}
