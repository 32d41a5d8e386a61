/*
 * Runs the game on libGDX: render() first handles a pending ad placement, then walks
 * advanceInitStage() across several frames (platform init, then initGame, then a resize), and only
 * then runs fixed 16 ms updates through an accumulator before drawing three passes. The touch
 * callbacks unproject screen coordinates through the game viewport and pass them to GameManager,
 * the gesture detector and RIGamePlayRecorder, while keys and controller events go to the input
 * mapper. Much of the state is static and shared with other classes. postRunnable lets any thread
 * queue tasks, which render() hands in batches to a single-thread executor.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.DebugScreenRecorder;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameGDX
		extends ApplicationAdapter implements InputProcessor, ControllerListener, RIWindowListener {
	/**
	 * Holds the most recently constructed instance, because the constructor overwrites it.
	 */
	public static GameGDX instance;
	/**
	 * Set in initGame to the id of the thread that runs render(), and passed to
	 * ExtensionGDX.update on every frame.
	 */
	public static long mainThreadId = 0;
	/**
	 * Both fill counters are zeroed at the start of renderFrame. The debug display divides them by
	 * the virtual screen area.
	 */
	public static double pixelFillCount = 0;
	public static double textureFillCount = 0;
	public static boolean initialized = false;
	public static UserToInputMapper inputMapper;
	public static boolean vibrationActive;
	public static GameVibrationQueue vibrationQueue;
	public static boolean userInputActive = false;
	/**
	 * -999 is a sentinel, so resize computes the vertical offset only on its first call with a
	 * GameManager present.
	 */
	public static int yOffset = -999;
	public static int xOffset = 0;
	public static float previousViewportWidth = 0;
	public static float viewportWidth = 0;
	public static float viewportWidthDelta = 0;
	public static ShaderProgram mediumpShader;
	public static ShaderProgram highpShader;
	public static boolean loadingEnabled = true;
	public static boolean renderingEnabled = true;
	// Set once a game controller connects.
	public static boolean usesController;
	public AxisListener axisListener;
	public Matrix4 screenMatrix;
	public Matrix4 worldMatrix;
	public int loadingState;
	public SkeletonRenderer skeletonRenderer;
	public PolygonSpriteBatch spriteBatch;
	public ModelBatch modelBatch;
	public GameManager gameManager;
	public MyGesture gestureDetector;
	public int surfaceWidth;
	public int surfaceHeight;
	public Thread loadingThread;
	public int drawCalls;
	public long lastFrameTime;

	/**
	 * Milliseconds of elapsed time not yet consumed by fixed-step updates.
	 */
	public long frameAccumulator;
	public final int frameMillis = 16;
	public final int renderPassBase = 2;
	public final int maxUpdateSteps = 10;
	public boolean skipFrame = false;
	public Random random = new Random();
	public boolean loadingActive = false;
	/**
	 * Draw order per frame: pass 1 (world, screenMatrix), then 3 (3D), then 2 (GUI, worldMatrix).
	 */
	public int[] renderPasses = new int[]{1, 3, 2};
	/**
	 * Guarded by its own monitor. Writers use postRunnable and render() drains it.
	 */
	public static final java.util.ArrayList pendingRunnables = new java.util.ArrayList();
	public boolean needsReload = false;
	public boolean paused = false;
	public long frameCounter = 1;
	public int updateCounter = 0;
	public float[] colorBuffer = new float[3];
	public int activeTouchPointer = -1;
	public Vector2 touchPosition = new Vector2();
	public Runnable[] queuedTasks = null;
	/**
	 * Because it has a single thread, queued batches run one after another in submission order,
	 * off the render thread.
	 */
	public ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
	public ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();

	/**
	 * useHighpPrecision can switch this to highp, but renderFrame switches it back at the start of
	 * each frame.
	 */
	public shaderPrecsions shaderPrecision = shaderPrecsions.mediump;
	public PlatformUtilities platform;

	/**
	 * Progress through advanceInitStage, from 0 to 6. At 6 and above, frames render normally.
	 */
	public int initStage = 0;

	public GameGDX(PlatformUtilities platform) {
		instance = this;
		this.platform = platform;
		vibrationQueue = new GameVibrationQueue();
	}

	/**
	 * Callable from any thread. The task runs later on backgroundExecutor's thread, not the render
	 * thread.
	 */
	public static void postRunnable(Runnable runnable) {
		synchronized (pendingRunnables) {
			pendingRunnables.add(runnable);
		}
	}

	public static void setLoadingState(GameGDX gameGDX, int loadingState) {
		gameGDX.loadingState = loadingState;
	}

	public static void onLoadComplete() {
	}

	/**
	 * Clears the per-session counters and flags. The window offsets, shaders, thread id and the
	 * input mapper describe the running app and are kept.
	 */
	public static void resetStatic() {
		pixelFillCount = 0;
		textureFillCount = 0;
		userInputActive = false;
		vibrationActive = false;
		loadingEnabled = true;
		renderingEnabled = true;
	}

	/**
	 * The shared touchPosition vector is reused and the game coordinates are truncated to ints.
	 * The release point is added as a sample before endTouch, so the gesture detector sees the
	 * final position.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		touchPosition = GameManager.camera.gameViewport.unproject(touchPosition.set(x, y));
		int gameX = (int) touchPosition.x;
		int gameY = (int) touchPosition.y;
		gameManager.onPointerReleased(pointer, gameX, gameY);
		if (this.gestureDetector != null) {
			this.gestureDetector.addSample(pointer, gameX, gameY);
			this.gestureDetector.endTouch(pointer);
		}

		RIGamePlayRecorder.recordTouchUp(pointer);

		return true;
	}

	/**
	 * The "place" value falls back to the view id when the view name is empty: a name of "" with
	 * id 7 sends "7". Any exception is printed and swallowed.
	 */
	public void sendHomePressedEvent() {
		if (GameManager.currentView == null)
			return;
		try {
			DictionaryKeyValue<String, Object> dic = new DictionaryKeyValue<>();
			String place = GameManager.currentView.name;
			dic.put("place", place.equals("") ? "" + GameManager.currentView.id : place);
			AnalyticsManager.logEvent("HomePressed", dic, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same payload rule as sendHomePressedEvent, under a different event name.
	 */
	public void sendRecentAppEvent() {
		if (GameManager.currentView == null)
			return;
		try {
			DictionaryKeyValue<String, Object> dic = new DictionaryKeyValue<>();
			String place = GameManager.currentView.name;
			dic.put("place", place.equals("") ? "" + GameManager.currentView.id : place);
			AnalyticsManager.logEvent("RecentAppButtonPressed", dic, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True on even launch counts (0, 2, 4, …) while "rateApp" has never been stored, since it
	 * defaults to "NA". A non-numeric stored count makes parseInt throw out of this method.
	 */
	public boolean shouldPromptRating() {
		int launchCount = Integer.parseInt(Storage.getValue("launchCount", "0"));
		boolean returnValue = launchCount % 2 == 0 && Storage.getValue("rateApp", "NA").equals("NA");
		return returnValue;
	}

	/**
	 * Does nothing if highp is already active. The switch lasts only until the next renderFrame
	 * restores mediump.
	 */
	public void useHighpPrecision() {
		if (shaderPrecision != shaderPrecsions.highp) {
			shaderPrecision = shaderPrecsions.highp;
			spriteBatch.setShader(highpShader);
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		userInputActive = true;
		// The debug entity editor receives keys only when top-level debug is on and the platform
		// is not Android.
		if (Debug.topLevelDebug) {
			if (!PlatformService.isAndroid()) {
				DebugEntityEditor.getInstance().keyPressed(keycode, 0);
			}
		}
		inputMapper.onKeyPressed(keycode);
		return true;
	}

	public final void setCustomCursor() {
		// The hotspot is at pixel (0, 0) of cursor.png. initGame calls this as its last step.
		Pixmap pm = new Pixmap(Gdx.files.internal("cursor.png"));
		Cursor c = Gdx.graphics.newCursor(pm, 0, 0);
		Gdx.graphics.setCursor(c);
	}

	/**
	 * Each call increments loadingState, which also names the thread. While loadingActive is set,
	 * updateFrame skips gameManager.update, so the game is stepped only by this thread in a tight
	 * loop.
	 */
	public void startLoading() {
		loadingState++;
		loadingActive = true;

		// A second call only bumps loadingState and loadingActive. It does not start another
		// thread while one is still running.
		if (loadingThread != null && loadingThread.isAlive()) {
			Debug.logInfo("Loading Thread Already Active for this instance !!");
			return;
		}

		loadingThread = new Thread(loadingState + "_" + System.currentTimeMillis()) {
			@Override
			public void run() {
				while (true && loadingActive) {
					System.out.println("---->>> " + ".....");
					try {
						// Stops if the loadingThread field no longer refers to this thread. On any
						// exit, loadingState goes back to 0.
						if (Thread.currentThread().getId() == loadingThread.getId()) {
							System.out.println("Loading Thread " + Thread.currentThread().getName() + " is Running ");
							gameManager.update();
						} else {

							Debug.logInfo("ID does not match with current loading" + loadingThread.getName() + " thread, Breaking " + Thread.currentThread().getName());
							break;

						}
					} catch (Exception e) {
						System.out.println("Exit Loading Thread Inturrupted " + Thread.currentThread().getName());
						break;
					}
				}
				System.out.println("Exiting, Work is done..." + Thread.currentThread().getName());
				GameGDX.setLoadingState(GameGDX.this, 0);
			}
		};

		loadingThread.start();
	}

	@Override
	public boolean keyUp(int keycode) {
		userInputActive = true;
		// Every key except codes 4, 25 and 24 clears GameManager.isActive.
		if (keycode != 4 && keycode != 25 && keycode != 24) {
			GameManager.isActive = false;
		}

		// Key 141 toggles between fullscreen on the current monitor and a 720x1280 window, but
		// only where display-mode changes are supported.
		if (keycode == 141) {
			if (Gdx.graphics.supportsDisplayModeChange()) {
				if (!Gdx.graphics.isFullscreen()) {
					Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
				} else {
					Gdx.graphics.setWindowedMode(getVirtualWidth(), getVirtualHeight());
				}
			}
		}

		inputMapper.onKeyReleased(keycode);
		if (Debug.topLevelDebug) {
			if (!PlatformService.isAndroid()) {
				DebugEntityEditor.getInstance().keyReleased(keycode, 0);
			}
		}
		return true;
	}

	public void dispatchMessage(int what, String str) {
		gameManager.onEvent(what, str);
	}

	public void handleActivityResult(int requestCode, int resultCode, String[] results) {
		// A result code of -111 is dropped without reaching the game manager.
		if (resultCode == -111)
			return;
		gameManager.onActivityResult(requestCode, resultCode, results);
	}

	public void onBackPressed() {
		platform.restorePurchases();
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean axisMoved(Controller controller, int axisCode, float value) {
		// Controller events clear userInputActive, while keys, touch-free mouse moves and key
		// releases set it. The flag therefore tracks which kind of device was used last.
		userInputActive = false;
		// When an axisListener is installed it takes axis events instead of the input mapper.
		if (axisListener != null)
			axisListener.onAxisMoved(controller, axisCode, value);
		else
			inputMapper.onAxisMoved(controller, axisCode, value);
		return false;
	}

	@Override
	public boolean buttonUp(Controller controller, int buttonCode) {
		userInputActive = false;
		inputMapper.onButtonReleased(controller, buttonCode);
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		GameManager.isActive = true;
		touchPosition = GameManager.camera.gameViewport.unproject(touchPosition.set(x, y));
		int cx = (int) touchPosition.x;
		int cy = (int) touchPosition.y;
		gameManager.onPointerPressed(pointer, cx, cy);

		if (this.gestureDetector != null) {
			this.gestureDetector.findTouchSlot(pointer);
			this.gestureDetector.addSample(pointer, cx, cy);
		}

		RIGamePlayRecorder.recordTouchDown(pointer, cx, cy);

		return true;
	}

	@Override
	public void connected(Controller controller) {
		usesController = true;
	}

	@Override
	public void dispose() {
		Gdx.app.exit();
	}

	@Override
	public boolean buttonDown(Controller controller, int buttonCode) {
		userInputActive = false;
		inputMapper.onButtonPressed(controller, buttonCode);
		return false;
	}

	@Override
	public void disconnected(Controller controller) {
		// The null check covers controller events that arrive before initGame has created the game
		// manager.
		if (gameManager != null) gameManager.onControllerEvent(controller);
	}

	@Override
	public void resize(int width, int height) {
		if (gameManager != null) {
			// Both viewports are updated without recentering the camera before the game viewport's
			// height is adjusted.
			GameManager.camera.screenViewport.update(width, height, false);
			GameManager.camera.gameViewport.update(width, height, false);

			int screenHeight = GameManager.camera.gameViewport.getScreenHeight();

			// Allow the game viewport to grow up to 35% taller than its base height
			int modifiedHeight = (int) Math.min(height, screenHeight * 1.35f);
			int extraHeight = modifiedHeight - screenHeight;

			GameManager.camera.gameViewport.setScreenHeight(modifiedHeight);

			if (yOffset == -999) {
				yOffset = GameManager.camera.gameViewport.getScreenY() - (extraHeight / 2);
			}
			if (width != 0 && height != 0) {
				// Example: a game world width of 720 gives 640 - 360 = 280. The delta is measured
				// against the value from the previous non-zero resize.
				viewportWidth = 640.0f - (GameManager.camera.gameViewport.getWorldWidth() * 0.5f);
				viewportWidthDelta = (previousViewportWidth - viewportWidth);
				previousViewportWidth = viewportWidth;
			}
			xOffset = (int) (GameManager.camera.screenViewport.getWorldWidth() - GameManager.camera.gameViewport.getWorldWidth()) / 2;


			GameManager.camera.gameViewport.setScreenY(yOffset);


		}


		// Stored even before initGame, and used by getScaledWidth and getScaledHeight.
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public boolean touchCancelled(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public void render() {
		// The ad takes two frames. The first frame only clears the screen and bumps
		// adAttemptCount. The next sets changeViewPending, shows the ad and empties the placement,
		// and after that render() returns early while changeViewPending stays set.
		if (!Game.adPlacement.equals("") && !Game.changeViewPending) {
			if (Game.adAttemptCount <= 0) {
				Bitmap.clearScreen();
				Game.adAttemptCount++;
				return;
			} else {
				Game.changeViewPending = true;
				AdManager.showAd(Game.adPlacement);
				Game.adPlacement = "";

			}
		}
		if (Game.changeViewPending)
			return;
		// While initialization is still in progress, the whole frame is skipped.
		if (advanceInitStage())
			return;
		platform.invalidateGameView();

		long thisFrameTime = System.currentTimeMillis();
		long deltaTime = thisFrameTime - lastFrameTime;

		// Spins until at least 16 ms have passed since the last frame, so deltaTime is always at
		// least one step.
		while (deltaTime < frameMillis) {
			thisFrameTime = System.currentTimeMillis();
			deltaTime = thisFrameTime - lastFrameTime;
		}

		lastFrameTime = thisFrameTime;


		// Fixed-step updates; overly long frames are clamped to a single step
		if (deltaTime > frameMillis * 5) {
			deltaTime = frameMillis;
		}

		frameAccumulator += deltaTime;

		// Example: if the accumulator is at 0 and deltaTime is 37, two updates run and 5 ms
		// carries over. If deltaTime is 20, one update runs and the 4 ms remainder is dropped.
		while (frameAccumulator >= frameMillis ) {
			updateFrame();
			frameAccumulator -= frameMillis;

			if (frameAccumulator <= 4) {
				frameAccumulator = 0;
			}
		}

		renderFrame();

		if (Storage.dirty) {
			Storage.save();
		}

		try {
			// The size check outside the lock is only a shortcut. Copying and clearing under the
			// lock means tasks posted meanwhile land in the next batch. A task that throws ends
			// its batch, and the exception stays in the unread Future.
			if (pendingRunnables.size() > 0) {
				final java.util.ArrayList batch;
				synchronized (pendingRunnables) {
					batch = new java.util.ArrayList(pendingRunnables);
					pendingRunnables.clear();
				}
				backgroundExecutor.submit(new Runnable() {
					@Override
					public void run() {
						if (batch.size() > 0) {
							int index = 0;
							while (index < batch.size()) {
								((Runnable) batch.get(index)).run();
								index++;
							}
							batch.clear();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Counters are zeroed first so the debug fill figures cover just this frame.
	 */
	public void renderFrame() {
		RIGamePlayRecorder.update();
		if (GameplayRecorder.recording) {
			GameplayRecorder.captureFrame();
		}

		int i;

		if (shaderPrecision == shaderPrecsions.highp) {
			spriteBatch.setShader(mediumpShader);
			shaderPrecision = shaderPrecsions.mediump;
		}

		pixelFillCount = 0;
		textureFillCount = 0;
		drawCalls = 0;
		Bitmap.drawCount = 0;
		int i2 = renderPasses.length;
		ExtensionGDX.update(mainThreadId);
		for (i = 0; i < i2; i++) {
			RIGamePlayRecorder.setMode(renderPasses[i]);
			switch (renderPasses[i]) {
				case 1:

					// The shake is advanced before the world is painted, so this frame already
					// uses the shaken camera.
					if (CamTranslateShake.isShaking || CamShakeSpine.isShaking) {
						GameManager.camera.updateShake();
					}
					spriteBatch.begin();
					spriteBatch.setProjectionMatrix(screenMatrix);
					gameManager.paint(spriteBatch, 0.0f);
					spriteBatch.end();
					break;

				case 2:
					spriteBatch.begin();
					spriteBatch.setProjectionMatrix(worldMatrix);
					gameManager.paintGUI(spriteBatch);

					vibrationQueue.render(spriteBatch);

					if ((CamTranslateShake.isShaking || CamShakeSpine.isShaking)) {
						GameManager.camera.paintShake(spriteBatch);
					}

					spriteBatch.end();
					break;

				case 3:
					if (modelBatch != null) {
						modelBatch.begin(GameManager.camera.gameCamera);
						// 256 is GL_DEPTH_BUFFER_BIT. The depth buffer is cleared before the 3D
						// models are drawn on top of the 2D world pass.
						Gdx.gl.glClear(256);
						gameManager.paint3D(modelBatch);
						modelBatch.end();
						if (DebugScreenDisplay.enabled) {
							DebugScreenDisplay.setValue("rc_3D", drawCalls);
						}
					}

					break;
			}
		}


		if (DebugScreenDisplay.enabled) {
			// The area is 720 × 1280 = 921600, so a pixelFillCount of 1843200 shows as "2.000"
			// screens.
			int screenArea = getVirtualWidth() * getVirtualHeight();
			DebugScreenDisplay.setValue("pixel_fill (screens)", String.format("%.3f", (pixelFillCount / screenArea)));
			DebugScreenDisplay.setValue("texture_fill (screens)", String.format("%.3f", (textureFillCount / screenArea)));

			if (DebugScreenRecorder.isRecording()) {
				DebugScreenRecorder.getInstance().paint(spriteBatch);
			}
			spriteBatch.begin();
			spriteBatch.setProjectionMatrix(worldMatrix);
			spriteBatch.end();
		}

		RIGamePlayRecorder.updateFrame();
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		if (DebugEntityEditor.active) {
			DebugEntityEditor.onScroll(amountX);
			return true;
		}
		return false;
	}

	/**
	 * The game update and the vibration timers are skipped while the loading thread runs. Gestures
	 * and galaxy events are still stepped.
	 */
	public void updateFrame() {
		DebugScreenDisplay.perFrameCount = 0;
		DebugScreenDisplay.perFrameTotal = 0;
		if (!loadingActive) {
			gameManager.update();
			vibrationQueue.updateEvents();
		}
		if (this.gestureDetector != null)
			this.gestureDetector.checkGestures();

		// This is the real frame delta in milliseconds, not the 16 ms step. When one render() runs
		// several updates, each of them gets the same full frame delta.
		float deltaTime = Gdx.graphics.getDeltaTime() * 1000.0f;
		GalaxyEventsManager.update(deltaTime);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		touchPosition = GameManager.camera.gameViewport.unproject(touchPosition.set(x, y));
		int cx = (int) touchPosition.x;
		int cy = (int) touchPosition.y;
		gameManager.onPointerDragged(pointer, cx, cy);
		if (this.gestureDetector != null) {
			this.gestureDetector.addSample(pointer, cx, cy);
		}

		// Drags are recorded through the same call as touch-down, with the new position.
		RIGamePlayRecorder.recordTouchDown(pointer, cx, cy);

		return true;
	}

	public void exitApp() {
		PlatformService.sleepThread(100);
		Gdx.app.exit();
	}

	public String getAppName() {
		return this.platform.getAppName();
	}

	@Override
	public void pause() {
		this.paused = true;
		if (this.gameManager != null) {
			this.gameManager.pause();
		}

		try {
			RIGamePlayRecorder.uploadAsync(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getVersionName() {
		return this.platform.getVersionCode();
	}

	/**
	 * The virtual 720x1280 size feeds GameManager, the windowed-mode toggle, pointer scaling and
	 * the fill ratios.
	 */
	public int getVirtualHeight() {
		return 1280;
	}

	@Override
	public void resume() {
		this.paused = false;
		if (this.gameManager != null) {
			this.gameManager.resume();
		}
	}

	public int getScaledWidth() {
		// Example: on a surface 1080 wide, pointer x 540 maps to 540 × 720 / 1080 = 360.
		return (int) ((float) Gdx.input.getX() * getVirtualWidth() / surfaceWidth);
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		userInputActive = true;
		if (this.gameManager != null) {
			// Unlike the touch handlers, this passes raw screen coordinates without unprojecting
			// them.
			this.gameManager.onPointerMoved(x, y);
		}

		return false;
	}

	public int getScaledHeight() {
		return (int) ((float) Gdx.input.getY() * getVirtualHeight() / surfaceHeight);
	}

	public void reportEvent(int eventCode, String eventData) {
		this.platform.requestTextInput(eventCode, eventData);
	}

	public int getVirtualWidth() {
		return 720;
	}

	/**
	 * Order matters here. The virtual size and the static state are set before GameManager is
	 * built, and the input mapper needs that GameManager. The two matrices are the cameras' own
	 * combined matrices, so they follow camera updates.
	 */
	public void initGame() {

		this.loadingState = 0;
		mainThreadId = Thread.currentThread().getId();
		Gdx.input.setInputProcessor(this);
		spriteBatch = new PolygonSpriteBatch();
		spriteBatch.setShader(mediumpShader);
		mediumpShader = spriteBatch.getShader();
		highpShader = new ShaderProgram(spriteBatch.getShader().getVertexShaderSource(), spriteBatch.getShader().getFragmentShaderSource()
				.replace("mediump", "highp"));

		skeletonRenderer = new SkeletonRenderer();
		skeletonRenderer.setPremultipliedAlpha(false);
		GameManager.virtualWidth = getVirtualWidth();
		GameManager.virtualHeight = getVirtualHeight();
		StaticInitializer.resetStaticState();
		gameManager = new GameManager();
		inputMapper = new UserToInputMapper(this.gameManager);
		screenMatrix = GameManager.camera.gameCamera.combined;
		worldMatrix = GameManager.camera.guiCamera.combined;
		this.gameManager.onLaunch();
		initialized = true;
		setCustomCursor();
	}

	/**
	 * Returns true while the current frame must be skipped. Stage 0 skips one frame, and stage 1
	 * calls initPlatform. Stage 2 waits without advancing, so initStage has to be set to 3 from
	 * outside; the field is public. Stage 3 runs initGame and jumps to 5. Stage 5 re-runs resize
	 * now that the GameManager exists.
	 */
	public final boolean advanceInitStage() {
		if (initStage >= 6) {
			return false;
		}

		if (initStage == 0) {
			++initStage;
			return true;
		}

		if (initStage == 1) {
			++initStage;
			platform.initPlatform();
			return true;
		}

		if (initStage == 2 || initStage == 4) {
			return true;
		}

		if (initStage == 3) {
			++initStage;
			initGame();
			++initStage;
			return true;
		}

		if (initStage == 5) {
			++initStage;
			resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
			return true;
		}

		return false;
	}

	@Override
	public void create() {
	}

	public enum shaderPrecsions {
		mediump,
		highp
	}
}
