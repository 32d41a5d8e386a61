/*
 * Central static hub for debug tooling. It holds flag fields that are switched by text option
 * labels, and a registry of DebugView objects keyed by name (debugViews, with viewNames as a
 * snapshot of its keys). The singleton instance passes key, touch, mouse and message events to
 * each active view. Setup order matters: init creates the instance and a fresh view map, then
 * initializeDebugViews sets initialized, registers the views, restores the saved options through
 * setOption and turns topLevelDebug on. Most methods return early until initialized is true, and
 * the per-frame dispatch methods also require topLevelDebug.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Decoratror.DebugDecorator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class Debug {

	/**
	 * Master switch. When it is false, updateViews, renderViews and the instance input handlers
	 * return before reaching any view, and renderDebug draws only the "Display All Attributes"
	 * view. onKeyDown flips it on key code 112 even while it is off.
	 */
	public static boolean topLevelDebug;

	public static boolean showGrid = false;

	public static boolean collisionsAndPaths = false;
	public static boolean decorationTransparent;
	public static boolean infiniteHp;
	public static boolean infiniteLives;
	public static boolean infiniteAmmo;
	public static boolean entityNames;
	public static short debugAlpha;

	public static boolean freezeDisplay;
	public static boolean infiniteJumps;
    public static boolean showSpawnPoints;
    public static boolean highDamage;
	public static boolean keyboardEnabled;
	public static boolean hideGameObjects;
    public static boolean showEntityProperties;

	public static boolean overlayVisible = false;

	// debug options
	public static final String[] optionNames = new String[]{
		"Free Scroller",
		"Gestures",
		"Logger",
		"Relation Viewer (P)",
		"Ruler",
		"Display All Attributes",
		"Display Performance Attributes",
		"Display Gameplay Attributes",
		"Screen Recorder",
		"Collisions And Paths (C)",
		"Show Grid (G)",
		"Speed Controller",
		"Top Level Debug (9)",
		"Decoration Transparent",
		"Infinite HP",
		"Infinite Lives",
		"Bitmap debug",
		"Entity names",
		"Infinite Jumps",
		"Hide GameObjects",
		"Show Entity Properties",
		"FPS",
		"Infinite Ammo",
		"Sounds",
		"Spawn Points",
        "High Damage",
        "Keyboard"
	};

	public static boolean defaultOn = true;

	/**
	 * Maps each view name to its DebugView. getInstance and resetStatic replace it with an empty
	 * map, and registerView refreshes viewNames after each put.
	 */
	public static DictionaryKeyValue debugViews = new DictionaryKeyValue();
	public static boolean initialized = false;
	public static Debug instance;
	public boolean active = false;
	/**
	 * Key snapshot that every dispatch loop iterates; each loop looks a view up again by the key's
	 * string form. It stays null until the first registerView call.
	 */
	public static Object[] viewNames;

	public static boolean cinematicAttributes;

	/**
	 * Stores the flag as "true" or "false" text under "debug_" + label. This is the same key and
	 * format that loadOption reads back.
	 */
	public static void saveOption(String str, boolean b) {
		Storage.save("debug_" + str, b + "");
	}

	public static void setTopLevelDebug(boolean flag) {
		topLevelDebug = flag;
	}

	public static void setCollisionsAndPaths(boolean flag) {
		collisionsAndPaths = flag;
	}

	public static void toggleCollisionsAndPaths() {
		collisionsAndPaths = !collisionsAndPaths;
	}

	public static void toggleShowGrid() {
		showGrid = !showGrid;
	}

	/**
	 * Per-frame update pass: calls update on each registered view whose active field is set. The
	 * cast assumes every value in debugViews is a DebugView.
	 */
	public static void updateViews() {

		if (!initialized)
			return;
		if (!topLevelDebug)
			return;

		for (int i = 0; i < viewNames.length; i++) {
			DebugView debugView = (DebugView) debugViews.get(viewNames[i] + "");

			// dont waste updateGameplay if debugView is inactive
			if (!debugView.active)
				continue;

			debugView.update();
		}
	}

	/**
	 * Applies one option label. Labels that name a view switch it on through sendMessage
	 * (onActivate) or off through setViewValue (onDeactivate), both with an empty message. Other
	 * labels set a flag here, in DebugScreenDisplay or in Bitmap. Labels must match exactly,
	 * including the key hint in parentheses, because initializeDebugViews passes each optionNames
	 * entry through here. Labels that match no branch are ignored.
	 */
	public static void setOption(String str, boolean b) {

		if (str.equals("Collisions And Paths (C)")) {

			setCollisionsAndPaths(b);

		} else if (str.equals("Show Grid (G)")) {

			showGrid = b;

		} else if (str.equals("Relation Viewer (P)")) {

			if (!b)
				setViewValue("Relation Viewer (P)", "");
			else
				sendMessage("Relation Viewer (P)", "");

		} else if (str.equals("Free Scroller")) {

			if (!b)
				setViewValue("Free Scroller", "");
			else
				sendMessage("Free Scroller", "");

		} else if (str.equals("Logger")) {

			if (!b)
				setViewValue("Logger", "");
			else
				sendMessage("Logger", "");

		} else if (str.equals("Entity Selector")) {

			if (!b)
				setViewValue("Entity Selector", "");
			else
				sendMessage("Entity Selector", "");
		} else if (str.equals("Entity Editor")) {

			// The editor is only toggled when PlatformService.isAndroid() is false.
			// initializeDebugViews registers this view only on a Desktop application type.
			if (!PlatformService.isAndroid()) {

				if (!b)
					setViewValue("Entity Editor", "");
				else
					sendMessage("Entity Editor", "");

			}

		} else if (str.equals("Gestures")) {

			if (!b)
				setViewValue("Gestures", "");
			else
				sendMessage("Gestures", "");

		} else if (str.equals("Ruler")) {

			if (!b)
				setViewValue("Ruler", "");
			else
				sendMessage("Ruler", "");

		} else if (str.equals("Screen Recorder")) {

			if (!b)
				setViewValue("Screen Recorder", "");
			else
				sendMessage("Screen Recorder", "");

		} else if (str.equals("Speed Controller")) {

			if (!b)
				setViewValue("Speed Controller", "");
			else
				sendMessage("Speed Controller", "");

		} else if (str.equals("Display Performance Attributes")) {

			DebugScreenDisplay.showPerformanceAttributes = b;

		} else if (str.equals("Display Gameplay Attributes")) {

			DebugScreenDisplay.showGameplayAttributes = b;

		} else if (str.equals("Display Cinematic Attributes")) {

			DebugScreenDisplay.showCinematicAttributes = b;

		} else if (str.equals("Top Level Debug (9)")) {

			topLevelDebug = b;

		} else if (str.equals("Decoration Transparent")) {

			decorationTransparent = b;

		} else if (str.equals("Infinite HP")) {

			infiniteHp = b;

		} else if (str.equals("Infinite Lives")) {

			infiniteLives = b;

		} else if (str.equals("Infinite Ammo")) {

			infiniteAmmo = b;

		} else if (str.equals("Bitmap debug")) {

			Bitmap.setDebugBounds(b);

		} else if (str.equals("Entity names")) {

			entityNames = b;

		} else if (str.equals("FPS")) {

			DebugScreenDisplay.showFps = b;

		} else if (str.equals("Infinite Jumps")) {

			infiniteJumps = b;

		} else if (str.equals("Hide GameObjects")) {

        	hideGameObjects = b;

		} else if (str.equals("Show Entity Properties")) {

			showEntityProperties = b;

		} else if (str.equals("Sounds")) {

			DebugScreenDisplay.showSounds = b;
   
        } else if (str.equals("Spawn Points")) {

            showSpawnPoints = b;
   
        } else if (str.equals("High Damage")) {

            highDamage = b;
       
        } else if (str.equals("Keyboard")) {

		    keyboardEnabled = b;
		    // Besides storing the flag, this option also shows or hides the on-screen keyboard
		    // through libGDX input.
		    Gdx.input.setOnscreenKeyboardVisible(b);
        }

	}

	/**
	 * Same as sendMessage with an empty message.
	 */
	public static void activate(String str) {
		if (!initialized)
			return;

		sendMessage(str, "");
	}

	public static void sendMessage(String viewName, String msg) {
		if (!initialized)
			return;

		// A name with no registered view is skipped silently because of the null check below.
		DebugView debugView = (DebugView) debugViews.get(viewName);
		if (debugView != null)
			debugView.onActivate(msg);
	}

	public static void log(Object o, short type) {
		// String concatenation turns any object into text, so a null argument becomes "null".
		printLine(o + "", type, "","");
	}

	public static void logInfo(String msg) {
		log(msg, (short) 1);
	}

	public static void logTrace(String msg) {
	}

	// adds debug view from outside
	public static void addViewWithMessage(String viewName, DebugView debugView) {
		if (!initialized) {
			return;
		}

		// The view is registered first and then gets onActivate with an empty message. Views added
		// through registerView alone get no activation call.
		registerView(viewName, debugView);
		debugView.onActivate("");
	}

	public static void registerView(String viewName, DebugView debugView) {
		if (!initialized)
			return;

		// A duplicate name only logs a message; the put below replaces the older view. viewNames
		// is rebuilt after each put, so the dispatch loops see the current key set.
		if (debugViews.containsKey(viewName)) {
			logInfo("Debug With Name " + viewName + " already exists");

		}
		debugViews.put(viewName, debugView);
		viewNames = debugViews.keys();
	}

	public static void setViewValue(String viewName, String str) {
		if (!initialized)
			return;

		DebugView debugView = (DebugView) debugViews.get(viewName);
		// Expects viewName to be registered, since the lookup result is used directly.
		debugView.onDeactivate(str);
	}

	public static void init(){
		// Creating the singleton also resets debugViews. This must come before
		// initializeDebugViews, or the views it registers would be dropped.
		getInstance();
		debugAlpha = 255;
	}

	public static boolean loadOption(String str) {
		String s = Storage.load("debug_" + str, "false");
		// Boolean.parseBoolean returns true only for "true" in any letter case. Any other stored
		// text, or the "false" default for a missing key, reads as false.
		return Boolean.parseBoolean(s);
	}

	/**
	 * Reports the state that setOption changes. View-backed labels return the active field of that
	 * view's singleton, not a flag held here. "Entity Editor" reports false on any non-Desktop
	 * application type. Unknown labels are logged with type 2 and return false.
	 */
	public static boolean isOptionEnabled(String str){

		if (str.equals("Collisions And Paths (C)")) {
			return collisionsAndPaths;
		} else if (str.equals("Show Grid (G)")) {
			return showGrid;
		} else if (str.equals("Relation Viewer (P)")) {
			return DebugEntityRelation.getInstance().active;
		} else if (str.equals("Free Scroller")) {
			return DebugFreeScroller.getInstance().active;
		} else if (str.equals("Logger")) {
			return DebugLogger.getInstance().active;
		} else if (str.equals("Entity Selector")) {
			return DebugEntitySelector.getInstance().active;
		} else if (str.equals("Entity Editor")) {
			if(Gdx.app.getType() != Application.ApplicationType.Desktop){
				return false;
			}
        	return DebugEntityEditor.getInstance().active;
		} else if (str.equals("Gestures")) {
			return DebugGesturesDetector.getInstance().active;
		} else if (str.equals("Ruler")) {
			return DebugRuler.getInstance().active;
		} else if (str.equals("Screen Recorder")) {
			return DebugScreenRecorder.getInstance().active;
		} else if (str.equals("Speed Controller")) {
			return DebugSpeedController.getInstance().active;
		} else if (str.equals("Display Performance Attributes")) {
			return DebugScreenDisplay.showPerformanceAttributes;
		} else if (str.equals("Display Gameplay Attributes")) {
			return DebugScreenDisplay.showGameplayAttributes;
		} else if (str.equals("Display Cinematic Attributes")) {
			return DebugScreenDisplay.showCinematicAttributes;
		} else if (str.equals("Top Level Debug (9)")) {
			return topLevelDebug;
		} else if (str.equals("Decoration Transparent")) {
			return decorationTransparent;
		} else if (str.equals("Infinite HP")) {
			return infiniteHp;
		} else if (str.equals("Infinite Lives")) {
			return infiniteLives;
		} else if (str.equals("Infinite Ammo")) {
			return infiniteAmmo;
		} else if (str.equals("Bitmap debug")) {
				return Bitmap.debugBounds;
		} else if (str.equals("Entity names")) {
			return entityNames;
		} else if (str.equals("Show Entity Properties")) {
			return showEntityProperties;
		} else if (str.equals("Infinite Jumps")) {
			return infiniteJumps;
		} else if (str.equals("Hide GameObjects")) {
			return Debug.hideGameObjects;
		} else if (str.equals("FPS")) {
			return DebugScreenDisplay.showFps;
		} else if (str.equals("Sounds")) {
			return DebugScreenDisplay.showSounds;
		} else if (str.equals("Spawn Points")) {
			return showSpawnPoints;
		} else if (str.equals("High Damage")) {
			return highDamage;
		} else if (str.equals("Keyboard")) {
			return keyboardEnabled;
		}

		log("Debug.isDebugActivated - str not found: " + str, (short) 2);
		return false;

	}


	/**
	 * World-space pass: each active view draws with renderWorld at a factor of 1.0f. After that,
	 * the camera debug overlay is drawn using the current PolygonMap's cameraOffset, if a map
	 * exists.
	 */
	public static void renderViews(PolygonSpriteBatch spriteBatch) {

		if (!initialized)
			return;
		if (!topLevelDebug)
			return;

		for (int i = 0; i < viewNames.length; i++) {
			DebugView debugView = (DebugView) debugViews.get("" + viewNames[i]);

			// dont waste updateGameplay if debugView is inactive
			if (!debugView.active)
				continue;

			debugView.renderWorld(spriteBatch, 1.0f);
		}

		if (topLevelDebug && PolygonMap.getInstance() != null) {
			CameraController.renderDebug(spriteBatch, PolygonMap.getInstance().cameraOffset);
		}

	}

	public void onKeyDown(int iKeyCode, int pressTime) {

		if (!initialized)
			return;

		// Code 112 is handled before the topLevelDebug guard so it can turn debug back on. All
		// other codes reach the switch only while debug is on.
		if (iKeyCode == 112) {
			topLevelDebug = !topLevelDebug;
		}
		if (!topLevelDebug)
			return;

		switch (iKeyCode) {

			// show collisions and paths
			case 152:

				toggleCollisionsAndPaths();
				break;

			// show grid
			case 156:

				toggleShowGrid();
				break;

			case 159:

				GameGDX.loadingEnabled = !GameGDX.loadingEnabled;
				break;

			case 175:

				GameGDX.renderingEnabled = !GameGDX.renderingEnabled;
				break;

			case 161:

				freezeDisplay = !freezeDisplay;
				break;

			// reverse the directions of the current camera node
			case 169:

				// Flips the sign of both direction components in the start and end configs of the
				// current camera node. For example, a directionX of 1 becomes -1 in both configs.
				// The player query, when one exists, is then asked for the players again.
				CamNode camNode = CameraController.getCurrentNode();
				camNode.endConfig.directionX *= -1;
				camNode.startConfig.directionX *= -1;

				camNode.endConfig.directionY *= -1;
				camNode.startConfig.directionY *= -1;
				PlayerQuery pfView = ViewGameplay.playerQuery;
				if (pfView != null) {
					pfView.getPlayers();
				}
				break;

			case 157:

				hideGameObjects = !hideGameObjects;
				break;

			// restart the level from the gameplay view
			case 172:

				// Restarts only when the current view id is 500 and the entity editor is not
				// enabled. Bullets are disposed before the restart, and the editor's level handler
				// is told that loading has started after it.
				if (GameManager.currentView.viewId == 500 && !DebugEntityEditor.isEnabled) {
					CustomBulletManager.getInstance().dispose();
					ViewGameplay.restartLevel(false);
					DebugEntityEditor.levelHandler.onLevelLoadingStart();
				}
				break;

			case 173:

				Bitmap.setDebugBounds(!Bitmap.debugBounds);
				break;

			default:

				break;

		}

		// pass the key to the camera as well
		CameraController.handleDebugKey(iKeyCode);
		for (int i = 0; i < viewNames.length; i++) {
			DebugView debugView = (DebugView) debugViews.get("" + viewNames[i]);

			// dont waste updateGameplay if debugView is inactive
			if (!debugView.active) {
				continue;
			}

			debugView.onKeyDown(iKeyCode, pressTime);
		}

	}

	/**
	 * Unlike onKeyDown, nothing here toggles topLevelDebug, so key-ups are dropped entirely while
	 * it is false. The camera's debug key is cleared before the views see the event.
	 */
	public void onKeyUp(int iKeyCode, int pressTime) {

		if (!initialized)
			return;
		if (!topLevelDebug)
			return;

		// clear Camera.debugKey as well
		CameraController.clearDebugKey(iKeyCode);

		for (int i = 0; i < viewNames.length; i++) {
			DebugView debugView = (DebugView) debugViews.get("" + viewNames[i]);

			// dont waste updateGameplay if debugView is inactive
			if (!debugView.active)
				continue;

			debugView.onKeyUp(iKeyCode, pressTime);
		}

	}

	public void onTouchDragged(int x, int y, int primaryPointer) {
		if (!initialized)
			return;
		if (!topLevelDebug)
			return;

		for (int i = 0; i < viewNames.length; i++) {
			DebugView debugView = (DebugView) debugViews.get("" + viewNames[i]);

			// dont waste updateGameplay if debugView is inactive
			if (!debugView.active)
				continue;

			debugView.onTouchDragged(x, y, primaryPointer);
		}

	}

	public void onTouchMoved(int x, int y, int primaryPointer) {
		if (!initialized)
			return;
		if (!topLevelDebug)
			return;

		for (int i = 0; i < viewNames.length; i++) {
			DebugView debugView = (DebugView) debugViews.get("" + viewNames[i]);

			// dont waste updateGameplay if debugView is inactive
			if (!debugView.active)
				continue;

			debugView.onTouchMoved(x, y, primaryPointer);
		}

	}

	public void onTouchDown(int x, int y) {

		if (!initialized)
			return;
		if (!topLevelDebug)
			return;

		for (int i = 0; i < viewNames.length; i++) {
			DebugView debugView = (DebugView) debugViews.get("" + viewNames[i]);

			// dont waste updateGameplay if debugView is inactive
			if (!debugView.active)
				continue;

			// Views receive null as the third touch-down argument, because this entry point takes
			// only coordinates.
			debugView.onTouchDown(x, y, null);
		}

	}

	public void onTouchUp(int x, int y) {

		if (!initialized)
			return;
		if (!topLevelDebug)
			return;

		for (int i = 0; i < viewNames.length; i++) {
			DebugView debugView = (DebugView) debugViews.get("" + viewNames[i]);

			// dont waste updateGameplay if debugView is inactive
			if (!debugView.active)
				continue;

			debugView.onTouchUp(x, y);
		}

	}

	public void onMouseMoved(int x, int y, int primaryPointer) {
		if (!initialized)
			return;
		if (!topLevelDebug)
			return;

		for (int i = 0; i < viewNames.length; i++) {
			DebugView debugView = (DebugView) debugViews.get("" + viewNames[i]);

			// dont waste updateGameplay if debugView is inactive
			if (!debugView.active)
				continue;

			debugView.onMouseMoved(x, y, primaryPointer);
		}

	}

	public void onMessage(int type, String msg) {
		if (!initialized)
			return;
		if (!topLevelDebug)
			return;

		for (int i = 0; i < viewNames.length; i++) {
			DebugView debugView = (DebugView) debugViews.get("" + viewNames[i]);

			// dont waste updateGameplay if debugView is inactive
			if (!debugView.active)
				continue;

			debugView.onMessage(type, msg);
		}

	}

	//this is used to draw information on to screen
	public void renderDebug(PolygonSpriteBatch spriteBatch) {
		// HUD pass. With topLevelDebug off, only an active "Display All Attributes" view draws.
		// With it on, active views draw in viewNames order, except "Screen Recorder", which is
		// skipped in the loop and drawn after all the others.
		if (!initialized)
			return;
		if (!topLevelDebug) {
			DebugView debugView = (DebugView) debugViews.get("Display All Attributes");

			if (debugView != null && debugView.active)
				debugView.renderHud(spriteBatch);
			return;
		}

		for (int i = 0; i < viewNames.length; i++) {
			if ("Screen Recorder".equals(viewNames[i]))
				continue;
			DebugView debugView = (DebugView) debugViews.get("" + viewNames[i]);

			// dont waste updateGameplay if debugView is inactive
			if (!debugView.active)
				continue;

			debugView.renderHud(spriteBatch);

		}
		DebugView screenRecorder = (DebugView) debugViews.get("Screen Recorder");
		if(screenRecorder.active)
			screenRecorder.renderHud(spriteBatch);

	}

	/**
	 * Converts a screen x to a world x: divide by the camera scale, then add the camera's left
	 * edge. For example, imageX 200, scale 2 and left 1000 give 100 + 1000 = 1100.
	 */
	public static float worldX(float imageX) {

		float x = imageX * 1.0f / GameManager.camera.getScale();

		x += CameraController.getLeft();

		return x;
	}

	/**
	 * Same conversion on the vertical axis, using the camera's top edge as the offset. For
	 * example, imageY 90, scale 3 and top 50 give 30 + 50 = 80.
	 */
	public static float worldY(float imageY) {

		float y = imageY * 1.0f / GameManager.camera.getScale();

		y += CameraController.getTop();

		return y;
	}


	/**
	 * Prints an opening banner, the tag, the exception text and a header. Then it prints one line
	 * per stack frame, outermost call last, and a closing banner. Every line uses type 4 and the
	 * color arguments shown.
	 */
	public static void logException(String tag, Exception e) {
		printLine("=========================Exception==============================", (short) 4, "\u001B[32m", "\u001B[41m");
		printLine("TAG:\t" + tag, (short) 4, "\u001B[32m", "\u001B[0m");
		printLine("EXCEPTION:\t" + e, (short) 4, "\u001B[32m", "\u001B[0m");
		printLine("STACK_TRACE:\t", (short) 4, "\u001B[32m", "\u001B[0m");
		StackTraceElement[] stackArr = e.getStackTrace();
		for (int i = 0; i < stackArr.length; i++) {
			printLine("" + stackArr[i], (short) 4, "\u001B[32m", "\u001B[0m");
		}
		printLine("====================================================================", (short) 4, "\u001B[32m", "\u001B[41m");
	}
	/**
	 * Same layout as logException, but accepts any Throwable, so errors that are not exceptions
	 * can be logged too.
	 */
	public static void logThrowable(String tag, Throwable e) {
		printLine("=========================THROWABLE==============================", (short) 4, "\u001B[32m", "\u001B[41m");
		printLine("TAG:\t" + tag, (short) 4, "\u001B[32m", "\u001B[0m");
		printLine("THROWABLE:\t" + e, (short) 4, "\u001B[32m", "\u001B[0m");
		printLine("STACK_TRACE:\t", (short) 4, "\u001B[32m", "\u001B[0m");
		StackTraceElement[] stackArr = e.getStackTrace();
		for (int i = 0; i < stackArr.length; i++) {
			printLine("" + stackArr[i], (short) 4, "\u001B[32m","\u001B[0m");
		}
		printLine("====================================================================", (short) 4, "\u001B[32m", "\u001B[41m");
	}



	public static void printLine(String o, short type, String tagColor, String STR_COLOR) {
	}

	/**
	 * The first call also replaces debugViews with a new map, which drops anything registered
	 * earlier; Game.initialize calls init before initializeDebugViews.
	 */
	public static Debug getInstance(){

		if (instance == null){
			instance = new Debug();
			debugViews = new DictionaryKeyValue();
		}

		return instance;

	}

	public static void initializeDebugViews(){

		// initialized is set first because addViewWithMessage and registerView return early
		// without it. Views added with addViewWithMessage are also activated; those added with
		// registerView are only stored.
		initialized = true;
		addViewWithMessage("Speed Controller", DebugSpeedController.getInstance());
		addViewWithMessage("Display All Attributes", DebugScreenDisplay.getInstance());
		registerView("Gestures", DebugGesturesDetector.getInstance());
		addViewWithMessage("Logger", DebugLogger.getInstance());
		addViewWithMessage("Ruler", DebugRuler.getInstance());
		registerView("Relation Viewer (P)", DebugEntityRelation.getInstance());
		addViewWithMessage("Free Scroller", DebugFreeScroller.getInstance());
		addViewWithMessage("Screen Recorder", DebugScreenRecorder.getInstance());
		registerView("Entity Selector", DebugEntitySelector.getInstance());

		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			registerView("Entity Editor", DebugEntityEditor.getInstance());
		}

		registerView("Decorator", DebugDecorator.getInstance());

		// set on or off here
		DebugLogger.setEnabled(true);

		// load initial options
		for (int i = 0; i < optionNames.length; i++) {

			// Each saved option is applied through setOption, which can activate or deactivate the
			// views registered above. That is why registration must come before this loop.
			boolean enable = loadOption(optionNames[i]);

			setOption(optionNames[i], enable);
		}

		// Forces debug on after the loop, overriding any saved "Top Level Debug (9)" value.
		setTopLevelDebug(true);

		// add println option
		addViewWithMessage("DebugConfigView", new DebugConfigView());
		activate("Logger");

	}

	// Debug logs of the extension layer (set from the remote "debugLogs" setting).
	public static boolean enabled;
	public static boolean debugMode;
	public static boolean showDebugInfo;
	public static final String defaultChannel = "default";

	public static void setDebugEnabled(boolean flag) {
		enabled = flag;
	}

	/**
	 * Unlike log(Object, short), this overload also appends the line to DebugLogger's list.
	 */
	public static void log(String msg) {
		printLine(msg, (short) 1, "", "");
		DebugLogger.addLine(msg);
	}

	public static void logToChannel(String msg, Object channel) {
		// The channel is wrapped in brackets ahead of the message. For example, msg "hit" on
		// channel "ai" is logged as "[ai] hit".
		log("[" + channel + "] " + msg);
	}

	/**
	 * Clearing instance and initialized means init and initializeDebugViews must run again before
	 * any view work resumes. Option flags such as showGrid and infiniteHp keep their current
	 * values.
	 */
	public static void resetStatic() {
		topLevelDebug = false;
		overlayVisible = false;
		initialized = false;
		instance = null;
		debugViews = new DictionaryKeyValue();
		viewNames = null;
		enabled = false;
		debugMode = false;
		showDebugInfo = false;
	}

}
