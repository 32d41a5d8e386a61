/*
 * Runs an iris-style transition around a rotating head image: four filled rectangles cover the
 * screen around the image's scaled bounds, leaving a hole where it is drawn. In state 0 the head
 * spins and shrinks from scale 2 until it is nearly zero, then waits in state 1. In state 2 it
 * spins back and grows with accelerating speed until scale 6.5, then moves to state 3. Each
 * update() rebuilds the rectangles from the current scale so the hole follows the image. render()
 * draws the rectangles with the shared alpha, then the image on top.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

public class ScreenAnimImageRotate extends ScreenAnim {
	public Bitmap headBitmap;
	public float scale;
	public float angle;
	public float centerX;
	public float centerY;
	public float halfWidth;
	public float halfHeight;
	public float scaleSpeed;
	public float angularSpeed;
	public float fadeLimit;
	public int alpha;
	public Rect topRect;
	public Rect bottomRect;
	public Rect leftRect;
	public Rect rightRect;
	public boolean disposed;
	/**
	 * Static, so the latest angle and scale are shared by all instances; entering state 1 takes
	 * angle from lastAngle.
	 */
	public static float lastAngle;
	public static float lastScale;

	public static void doNothing() {
	}

	@Override
	public void dispose() {
		// Blocks nested dispose() calls while disposal runs, and is cleared afterwards so a later
		// call runs again.
		if(disposed)return;
		disposed = true;
		if (headBitmap != null) headBitmap.dispose();
		headBitmap = null;
		if(topRect != null) topRect.deallocate();
		topRect = null;
		if(bottomRect != null) bottomRect.deallocate();
		bottomRect = null;
		if(leftRect != null) leftRect.deallocate();
		leftRect = null;
		if(rightRect != null) rightRect.deallocate();
		rightRect = null;
		super.dispose();
		disposed = false;
	}

	@Override
	public void releaseResources() {
		headBitmap = null;
		Debug.logInfo("DISPOSED ScreenAnimImageRotate");
	}

	@Override
	public void init() {
		// A new Bitmap is created on every init(), and dispose() releases it.
		headBitmap = new Bitmap("Images/GUI/playerDieScreen/head.png");

		setState(0);
		int offset = 10;
		int smoothValue = 20;
		float realWidth = scale * headBitmap.getWidth();
		float realHeight = scale * headBitmap.getHeight();
		// These first rectangles use whatever scale and centre the fields hold now; update()
		// overwrites them through set() on every call.
		topRect = new Rect(-offset, -offset, GameManager.virtualWidth + offset * 2, this.centerY + offset);
		bottomRect = new Rect(-offset, this.centerY + realHeight - smoothValue, GameManager.virtualWidth + offset, GameManager.virtualHeight - realHeight - this.centerY + offset);
		leftRect = new Rect(-offset, this.centerY - smoothValue, this.centerX + offset, realHeight + offset);
		rightRect = new Rect(this.centerX + realWidth - smoothValue, this.centerY - smoothValue, GameManager.virtualWidth - realWidth - this.centerX + offset, realHeight + offset);


		finished = false;

	}

	@Override
	public void render(PolygonSpriteBatch ex) {

		Bitmap.drawPixelRect(ex, topRect.getX(), topRect.getY(), topRect.getWidth(), topRect.getHeight(), 0, 0, 0, alpha);
		Bitmap.drawPixelRect(ex, bottomRect.getX(), bottomRect.getY(), bottomRect.getWidth(), bottomRect.getHeight(), 0, 0, 0, alpha);
		Bitmap.drawPixelRect(ex, leftRect.getX(), leftRect.getY(), leftRect.getWidth(), leftRect.getHeight(), 0, 0, 0, alpha);
		Bitmap.drawPixelRect(ex, rightRect.getX(), rightRect.getY(), rightRect.getWidth(), rightRect.getHeight(), 0, 0, 0, alpha);
		Bitmap.drawBitmapRotated(ex, headBitmap, centerX, centerY, halfWidth, halfHeight, angle, scale, scale);

	}

	@Override
	public void onStateChanged(int nextState) {
		if (nextState == 1) {
			// Pins scale to the same threshold that ended state 0, keeping the head effectively
			// invisible while held.
			scale = 0.000001f;
			angle = lastAngle;
		}
		if (nextState == 0) {
			angle = 0;
			scale = 2.0f;
			alpha = 255;
			fadeLimit = 2;
		}
	}

	@Override
	public void update() {
		switch (getState()) {
			case 0:
				angle += angularSpeed;
				scale -= scaleSpeed;
				if (scale < 0.000001f) {
					setState(1);
				}
				break;
			case 1:
				break;
			case 2:
				angle -= angularSpeed;
				scale += scaleSpeed;
				// Each update adds 0.003 to scaleSpeed, so the growth speeds up as the iris opens.
				scaleSpeed += 0.003f;
				if (scale >= 6.5f) {
					setState(3);
				}
				break;
		}
		if (alpha > 255)
			alpha = 255;

		float realWidth = scale * headBitmap.getWidth();
		float realHeight = scale * headBitmap.getHeight();
		// centerX and centerY place the unscaled image centred on screen and, with halfWidth,
		// halfHeight and scale, are handed to drawBitmapRotated. realCenterX and realCenterY place
		// the scaled bounds that the rectangles frame.
		centerX = (GameManager.virtualWidth / 2) - (headBitmap.getWidth() / 2);
		centerY = (GameManager.virtualHeight / 2) - (headBitmap.getHeight() / 2);
		float realCenterX = (GameManager.virtualWidth / 2) - (realWidth / 2.0f);
		float realCenterY = (GameManager.virtualHeight / 2) - (realHeight / 2.0f);
		// Rectangles reach a quarter of the scaled width into the image to hide gaps at its edges:
		// width 100 at scale 2 gives 50, while at scale 0.4 the 10 is raised to 20.
		float smoothValue = headBitmap.getWidth() * 0.25f * scale;
		if (smoothValue < 20) {
			smoothValue = 20.0f;
		}
		halfWidth = headBitmap.getWidth() / 2;
		halfHeight = headBitmap.getHeight() / 2;
		// Offsets of -10 with extra width or height of 10 or 20 push the cover past the screen
		// edges.
		topRect.set(-10, -10, GameManager.virtualWidth + 20, realCenterY + smoothValue);
		bottomRect.set(-10, realCenterY + realHeight - smoothValue, GameManager.virtualWidth + 10, GameManager.virtualHeight - realHeight - realCenterY + smoothValue + 10);
		leftRect.set(-10, realCenterY - 20, realCenterX + smoothValue, realHeight + 20);
		rightRect.set(realCenterX + realWidth - smoothValue, realCenterY - 20, GameManager.virtualWidth - realWidth - realCenterX + smoothValue + 10, realHeight + 20);
		lastAngle = angle;
		lastScale = scale;
	}

}
