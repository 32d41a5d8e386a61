/*
 * Plays a two-panel door transition: a top and a bottom image slide toward each other until they
 * meet, hold until a timer elapses, then slide apart. In state 0 the panels close, and state 1
 * leaves them still with the opening ends prepared. State 2 resumes play and opens the panels,
 * then moves to state 3 once both reach their ends. onStateChanged sets the start and end values
 * for each phase, update() steps topPosition and bottomPosition by 15 per call, and render() maps
 * them through interpolate() to draw coordinates.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.admanager.AdManager;

public class ScreenAnimImageDoor extends ScreenAnim {
	public Bitmap topBitmap;
	public Bitmap bottomBitmap;
	public Timer timer;

	/**
	 * Both images are stored in BitmapCacher here, and init() takes them back from there.
	 */
	public ScreenAnimImageDoor() {
		BitmapCacher.cachedBitmap42 = new Bitmap("Images/GUI/playerDieScreen/transitionTop.png");
		BitmapCacher.cachedBitmap44 = new Bitmap("Images/GUI/playerDieScreen/transitionBottom.png");
		super.setup();
		state = 0;
	}

	/**
	 * Guards against nested dispose() calls while disposal runs. It is cleared at the end, so a
	 * later call disposes again.
	 */
	public boolean disposing = false;
	@Override
	public void dispose() {
		if(disposing)return;
		disposing = true;
		if (topBitmap!= null) topBitmap.dispose();
		topBitmap = null;
		if (bottomBitmap!= null) bottomBitmap.dispose();
		bottomBitmap = null;
		if(timer != null)timer.clearFinished();
		timer = null;
		super.dispose();
		disposing = false;
	}

	@Override
	public void releaseResources() {
		// Drops only these references. The images are not disposed and remain held by
		// BitmapCacher.
		bottomBitmap = topBitmap = null;
	}

	@Override
	public void init() {
		topBitmap =  BitmapCacher.cachedBitmap42;
		bottomBitmap =  BitmapCacher.cachedBitmap44;

		setState(0);
		finished = false;
		// The timer sets how long the closed doors hold before update() moves to state 1.
		timer = new Timer(0.5f);
		timer.startIfSet();

	}
	public float topRenderY, bottomRenderY;
	public float topStart,topEnd;
	public float topPosition;
	public float bottomStart, bottomEnd;
	public float bottomPosition;
	@Override
	public void render(PolygonSpriteBatch ex) {
		topRenderY = interpolate(topStart, topEnd, topPosition);
		Bitmap.drawBitmap(ex, topBitmap, 0, topRenderY);

		bottomRenderY = interpolate(bottomStart, bottomEnd, bottomPosition);
		Bitmap.drawBitmap(ex, bottomBitmap, 0, bottomRenderY);

	}

	@Override
	public void onStateChanged(int nextState) {
		switch (nextState) {
			case 0:
				prepareClosing();
				break;
			case 1:
				prepareOpening();
				break;
			case 2:
				AdManager.notifyAdSpot("start");
				ScreenSaveME.resumePlayersOnly();
				// Entities are advanced ten times right after the players resume. Each call is
				// caught separately, so one failure does not skip the rest.
				for (int i = 0; i < 10; i++){
					try {
						PolygonMap.getInstance().updateEntities();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	public void update() {
		switch (getState()) {
			case 0:
				// The panels keep closing while the top panel's lower edge is above the bottom
				// panel's top. Once they touch or overlap, the state waits on the timer.
				if (!(topRenderY + topBitmap.getHeight() >= bottomRenderY)) {
					// With xOffset 0 and a 300-high image, topPosition climbs from -300 to 0 in 20
					// steps, capped at topEnd.
					topPosition += 15;
					if (topPosition > topEnd)
						topPosition = topEnd;
					bottomPosition -= 15;
					if (bottomPosition < bottomEnd)
						bottomPosition = bottomEnd;
				} else {
					if (timer.hasElapsed())
						setState(1);
				}
				break;
			case 2:
				topPosition -= 15;
					if (topPosition < topEnd)
						topPosition = topEnd;
				bottomPosition += 15;
					if (bottomPosition > bottomEnd)
						bottomPosition = bottomEnd;

				// Exact equality holds because the caps above snap each position onto its end.
				if (topPosition == topEnd && bottomPosition == bottomEnd){
					ViewGameplay.playerQuery.getPlayer().inTransition = false;
					setState(3);
				}
				break;
			default:
				break;
		}
	}


	/**
	 * The smaller end is always the base, so argument order does not change the result. The
	 * position goes to Utility.smoothStep between the two ends, and that result scales the range.
	 */
	public final float interpolate(float A, float B, float percent) {
		float first = A < B ? A : B;
		float second = first == A ? B : A;
		float range = second - first;

		return first + (range * Utility.smoothStep(first, second, percent));

	}


	public final void prepareClosing(){
		// Top panel travels from one image height above xOffset down to xOffset; bottom panel
		// rises from the screen bottom minus xOffset by its own height.
		topStart = -bottomBitmap.getHeight() + GameGDX.xOffset;
		topEnd = GameGDX.xOffset;
		topRenderY = topPosition = topStart;

		bottomStart = GameManager.virtualHeight - GameGDX.xOffset;
		bottomEnd = GameManager.virtualHeight - bottomBitmap.getHeight() - GameGDX.xOffset;
		bottomRenderY = bottomPosition = bottomStart;

	}

	/**
	 * Positions are not reset here: after closing, topPosition already equals xOffset, the new
	 * topStart, so opening continues from where closing stopped.
	 */
	public final void prepareOpening(){
		topStart = GameGDX.xOffset;
		topEnd = -this.topBitmap.getHeight() + GameGDX.xOffset;

		bottomStart = GameManager.virtualHeight - this.topBitmap.getHeight() - GameGDX.xOffset;
		bottomEnd = GameManager.virtualHeight - GameGDX.xOffset;
	}
	
}
