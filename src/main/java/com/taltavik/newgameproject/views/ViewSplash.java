/*
 * Shows a centred splash bitmap while counting frames, then starts ads, loads level info, begins
 * the offline asset preload, selects the highest unlocked level and switches to view 500. The
 * switch waits for remote config after 180 counted frames, or for 480 counted frames without it.
 * Stars hold random positions and fade settings, a skeleton listener restarts music on event 10,
 * and releaseResources disposes every bitmap and the skeleton.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewSplash extends GameView implements AnimationEventListener {


	public Bitmap splashBitmap;
	public Bitmap frontBitmap, backBitmap, overlayBitmap, shadowBitmap, flashBitmap, loadingBitmap;
	public Thread loadThread;
	public float speed = 2;
	public Bitmap fadeBitmap;
	public SpineSkeleton splashSkeleton;
	public float fadeTimer = 0f;
	public float fadeDuration = 180f;
	public int alpha = 255;

	public boolean splashDone;

	public boolean disposing = false;


	public long frameCount;

	public GameFont font = GuiViewAssetCacher.font;

	@Override
	public void onTextInput(int buttonID, String text) {

	}

	@Override
	public void onDialogButtonClicked(int titleId, int buttonPressedIndex, String[] checkBoxLabels) {

	}

	@Override
	public void animationEventOfSkeleton(int animId, float time, String message) // event triggered.
	{
		// Event 10 restarts the music and fades it in.
		if(animId==10)
		{
			MusicManager.restartMusic(1);
			MusicManager.startFadeIn();
		}
	}

	/**
	 * Each star gets a random scale of 0.2 to 1, an x anywhere across the screen and a y within
	 * the lower 60% of its height.
	 */
	public class Stars {
		public float alpha = 255;
		public float speed = 2;
		public float scale = PlatformService.randomFloatRange(0.2f, 1);
		public Point position;
		public float brightness;

		public Stars() {
			// x is drawn as a whole number and cast to float; y is a float.
			this.position = new Point((float) PlatformService.randomIntRange(0, GameManager.screenWidth), // x_position
					PlatformService.randomFloatRange(0, GameManager.screenHeight * 0.6f)); // y_position

			this.speed = (float) PlatformService.randomIntRange(3, 6);
			this.brightness = PlatformService.randomIntRange(0, 255);
			// Stars brighter than 100 start fully transparent and the rest fully opaque.
			if (brightness > 100)
				this.alpha = 0;
			else
				this.alpha = 255;
		}
	}

	public ArrayList stars;


	public final ArrayList debris = new ArrayList();

	public String pressOkText = "Press Ok to continue".toUpperCase();

	public int enterAnimId = PlatformService.hashString("enter");
	public int idleAnimId = PlatformService.hashString("idle");

	public int maxAlphaStep = 160;
	public int stepCounter = 0;


	public ViewSplash() {
		super("ViewSplash");

		Debug.logInfo("hey5");

		// Packing is set to NONE before the splash bitmap is created.
		Bitmap.setPacking(Bitmap.Packing.NONE);
		soundStarted = false;

		viewId = 516;


		// This bitmap is the only thing paint draws.
		splashBitmap = new Bitmap("Images/GUI/splashScreen.png");


		initResources();
		sceneStarted = false;

		ViewGameplay.timeScale = 1.0f;

		Debug.logInfo("hey7");

		this.stars = new ArrayList();
		// Creates 15 stars at construction.
		for (int k = 0; k < 15; k++) {
			this.stars.add(new Stars());
		}

		startTime = PlatformService.getEpochMillis();
	}

	@Override
	public void onMessageReceived(String s) {
	}

	@Override
	public void onMessageFailed(String s) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void pointerDragged(int id, int x, int y) {
	}

	@Override
	public void pointerPressed(int id, int x, int y) {
	}

	@Override
	public void pointerReleased(int id, int x, int y) {
	}

	@Override
	public void keyPressed(int key_id, int key) {
	}

	@Override
	public void keyReleased(int key_id, int key) {
	}

	@Override
	public void keyHeld(int key_id, int key) {
	}

	@Override
	public void onBackPressed() {
	}

	public int tickCount;
	public boolean soundStarted;
	public boolean sceneStarted;

	public long startTime;

	public void initResources() {
	}

	public static void releaseStatic() {
	}

	@Override
	public void releaseResources() {
		// Guards against re-entry while disposing; the flag is cleared at the end so a later call
		// runs again.
		if (disposing)
			return;
		disposing = true;

		if (stars != null)
			stars.clear();
		stars = null;
		loadThread = null;

		if (splashBitmap != null) splashBitmap.dispose();
		splashBitmap = null;
		if (frontBitmap != null) frontBitmap.dispose();
		frontBitmap = null;
		if (backBitmap != null) backBitmap.dispose();
		backBitmap = null;
		if (overlayBitmap != null) overlayBitmap.dispose();
		overlayBitmap = null;
		if (shadowBitmap != null) shadowBitmap.dispose();
		shadowBitmap = null;
		if (flashBitmap != null) flashBitmap.dispose();
		flashBitmap = null;
		if (loadingBitmap != null) loadingBitmap.dispose();
		loadingBitmap = null;
		if (fadeBitmap != null) fadeBitmap.dispose();
		fadeBitmap = null;
		if (splashSkeleton != null) splashSkeleton.dispose();
		splashSkeleton = null;

		// Every bitmap and the skeleton are disposed only if present and then nulled, so a second
		// call does nothing to them.
		disposing = false;
	}

	@Override
	public void deallocate(){
		// Marks global disposal as in progress; ViewLevelSelect clears this flag after disposeAll.
		ListsToDisposeLists.disposing = true;

		// Music is queued to stop only when the player profile has not loaded.
		if(!PlayerProfile.profileLoaded) MusicManager.queueStop();
		releaseResources();
		releaseStatic();
	}

	@Override
	public void update() {
		// tickCount only advances while the splash is not done, because && skips the increment
		// otherwise; on the eighth tick the frame returns before frameCount advances.
		if(!splashDone && ++tickCount == 8){
			return;
		}
		if(!splashDone){
			frameCount++;
			// Proceeds once more than 180 frames have passed with remote config loaded, or past
			// 480 frames on an even tick while setup has not run.
			if (((tickCount % 2 == 0 && !soundStarted && frameCount > 480) || (frameCount > 180 && Game.remoteConfigLoaded))) {
				// soundStarted makes this setup run once: ad init, level info load and the offline
				// preload.
				if(!soundStarted) {
					Game.initAds();

					JSONLevelInfoReader.loadLevelInfo(true);
					AssetsBundleManager.startOfflinePreload();
					soundStarted = true;
				}
				if(!sceneStarted) {
					// getMaxUnlockableLevel is 1-based and selectLevel takes a 0-based index, so
					// this selects the highest unlocked level, matching ViewLevelSelect.
					LevelInfo.selectLevel(LevelInfo.getMaxUnlockableLevel() - 1);
					ViewGameplay.restartCount = 1;
					Game.setView(500);
				}
			}
		}

	}

	@Override
	public void paint(PolygonSpriteBatch spriteBatch, float alpha) {

		// Uses the field this.alpha as the tint alpha, not the alpha parameter; the bitmap is
		// centred on screen.
		Bitmap.drawBitmapInts(spriteBatch, splashBitmap, GameManager.screenWidth / 2 - splashBitmap.getWidth() / 2, GameManager.screenHeight / 2 - splashBitmap.getHeight() / 2, 255, 255, 255, this.alpha);
	}

	@Override
	public void paint3D(ModelBatch modelBatch) {

	}

	@Override
	public void paintGUI(PolygonSpriteBatch spriteBatch) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int animId) {
		// After the enter animation completes, the splash skeleton switches to idle, with -1
		// passed as the repeat argument.
		if (animId == enterAnimId) {
			splashSkeleton.playAnimation(idleAnimId, -1);
		}
	}

	@Override
	public void onResume() {

	}

	@Override
	public void animationInterruptedOfSkeleton(int trackIndex, int animId) {

	}
}
