/*
 * Runs the gameplay view. It loads a level map, and while no screen is open it advances the
 * entities, camera, collisions and HUD each frame. While a screen is open, that screen gets the
 * update, paint and input calls. A screen change is queued by switchScreen and carried out by
 * applyPendingScreen, which deactivates the old screen, activates the new one and logs an
 * analytics event. Most state is static and shared (the screens, the level map, the player query
 * and the time-scale tween), so deallocateStatics, releaseViewResources and deallocate each clear
 * part of it. When a level ends, proceedToResults may show an interstitial ad before it switches
 * to the results or events screen.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.TweenFunctions;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.GameError;
import com.taltavik.dynamicShop.DynamicPackScreen;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.permanence.PermanenceParticle;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.Boosters;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.FormationBulletSpawner.FormationManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenRedEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.abilities.MarkerMissileGenerator;
import com.taltavik.newgameproject.abilities.StreakRewardPanel;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletCollider;
import com.taltavik.newgameproject.dailyReward.ScreenDailyReward;
import com.taltavik.newgameproject.dda.DDA;
import com.taltavik.newgameproject.dynamicConfig.SubscriptionPurchaseManager;
import com.taltavik.newgameproject.events.ScreenEvents;
import com.taltavik.newgameproject.events.ScreenVersus;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelMap;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.playerUnlockRewards.ScreenAbilities;
import com.taltavik.newgameproject.screens.ScreenFadeIn;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.screens.ScreenLevelClearSkinRewards;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.newgameproject.screens.ScreenQuickshopSteam;
import com.taltavik.newgameproject.screens.ScreenSaveMeWithDifficulty;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class ViewGameplay extends GameView implements EntityLifecycleListener {
    /**
     * Elapsed milliseconds of the time-scale tween. updateTimeScaleTween adds 16 to it on each
     * call and clamps it to the tween's duration.
     */
    public static int transitionTimeMs;
    /**
     * Player.globalSpeed as it was when the tween started. The eased speed runs from this value
     * toward tweenTargetSpeed.
     */
    public static float savedPlayerSpeed;
    /**
     * timeScale as it was when the tween started. This is the start value for easing toward
     * tweenTargetScale.
     */
    public static float savedTimeScale;
    /**
     * While true, each update moves Player.globalSpeed and timeScale one step further along the
     * tween.
     */
    public static boolean timeScaleTweening;
    public static float tweenTargetSpeed;
    /**
     * The screen that receives update, paint and input calls. Null means live gameplay, and every
     * handler below branches on that.
     */
    public static Screen currentScreen;
    public static float tweenTargetScale;
    public static Screen pauseScreen;
    /**
     * Duration in seconds. updateTimeScaleTween truncates it to whole milliseconds, so 0.0255
     * becomes 25.
     */
    public static float tweenDurationSec;
    public static Screen nextLevelScreen;
    public static float cachedFloat;
    public static Screen levelEndScreen;
    /**
     * Counts calls to restartLevel. Nothing in this class sets it back.
     */
    public static int restartCount;
    public static Screen pauseMenuScreen;
    /**
     * Set only when the level has a manifest and no boss bundle. When it is null, the level was
     * loaded straight from LevelInfo.buildMapPath, and every per-frame levelMap call is skipped.
     */
    public static JSONLevelMap levelMap;
    public static Screen fallbackScreen;
    public static ScreenNoInternet noInternetScreen;
    public static Screen settingsScreen;
    public static Screen fadeInScreen;
    public static Screen helpScreen;
    public static Screen optionsScreen;
    public static Screen overlayScreen;
    public static Screen dialogScreen;
    public static Screen storeScreen;
    public static Screen tutorialScreen;
    public static Screen rewardScreen;
    public static Screen scoreScreen;
    public static Screen revivalScreen;
    public static Screen continueScreen;
    public static Screen creditsScreen;
    public static Screen levelSelectScreen;
    public static Screen upgradeScreen;
    public static Screen extraScreen;
    public static ScreenDailyReward dailyRewardScreen;
    public static ScreenAbilities abilitiesScreen;
    public static ScreenEvents eventsScreen;
    public static ScreenVersus versusScreen;
    public static ScreenSaveMeWithDifficulty saveMeScreen;
    /**
     * Created in the constructor. deallocateStatics and releaseViewResources set it to null, so
     * getPlayer and everything that reaches the player through it must run between those points.
     */
    public static PlayerQuery playerQuery;
    public static PlayerManager playerManager;
    public static HealthBar playerHealthBar;
    public static HealthBar bossHealthBar;
    /**
     * Cleared at the start of every touch-down.
     */
    public static boolean touchHandled;
    public static Entity trackedEntity;
    public static Screen pendingScreen;
    public static Screen transitionScreen;
    public static CameraObject cameraObject;
    /**
     * Read by activateCheckpoint, which does nothing while it is null.
     */
    public static CheckpointInfo activeCheckpoint;
    /**
     * While non-null and top-level debug is on, drawDebugLabel draws it with debugName and
     * debugValue. It goes back to null once debugTimer fires outside a camera shake.
     */
    public static String debugLabel;
    public static float debugValue;
    public static String debugName;
    /**
     * While true, touches are not tracked as gameplay input: no pointer is claimed on press, no
     * drag is applied and no release is handled.
     */
    public static boolean inputLocked;
    public static DynamicPackScreen dynamicPackScreen;
    /**
     * Set to 1 when a view other than gameplay is requested.
     */
    public static int exitState;
    /**
     * While set, every coin flies to the player.
     */
    public static boolean attractCoins;
    /**
     * Data handed over to the next gameplay view, and whether there is any.
     */
    public static Object pendingData;
    public static boolean hasPendingData;
    /**
     * Rewards still to be shown before an ad placement may be reported.
     */
    public static ArrayList pendingItems;
    /**
     * Needed beside queuedScreen because a null queuedScreen is itself a valid target, meaning a
     * return to live play. This flag tells that request apart from having nothing queued.
     */
    public static boolean screenSwitchPending;
    /**
     * Target of the last switchScreen call. If two switches are queued before they are applied,
     * only the second is activated.
     */
    public static Screen queuedScreen;
    /**
     * A 0.2-second timer, stopped in the constructor and started through startGameplayTimer. When
     * it fires, update sends the player to the results unless the screen with id 404 is showing.
     */
    public static final Timer gameplayTimer = new Timer(0.2f);
    public static Timer debugTimer = new Timer(1.0f);
    /**
     * 1 is normal speed. applyTimeScale also derives the particle frame rate from it as 60 /
     * timeScale.
     */
    public static float timeScale = 1.0f;
    /**
     * Set in the constructor before anything reads it. The static screen helpers depend on it, and
     * deallocateStatics sets it back to null.
     */
    public static ViewGameplay instance = null;
    /**
     * Angle in degrees, raised by swaySpeed on each update of the sway branch. With swaySpeed 5
     * the camera completes one sine cycle every 72 updates.
     */
    public float swayPhase;
    public GUIObject exitButton;
    public TutorialPanel tutorialPanel;
    public boolean menuPending;
    /**
     * Last recorded touch position, created on first use. panCameraByTouch measures the drag from
     * it.
     */
    public Point touchPoint;
    /**
     * Pointer that owns the current gameplay touch. Drags and releases from any other pointer are
     * ignored for gameplay.
     */
    public int touchPointerId;
    /**
     * Makes a gameplay touch exclusive: a second pointer cannot take over until the owning pointer
     * is released.
     */
    public boolean touchActive;
    public Timer autoHideTimer = new Timer(2.0f);
    public boolean levelStarted = false;
    /**
     * Guards releaseViewResources while its body runs. It is set back to false at the end, so a
     * later call releases again.
     */
    public boolean disposed = false;
    public float fadeAlpha = 0;
    /**
     * A 2-second timer. Each time it fires, update checks connectivity and ad-blocking while live
     * play is active.
     */
    public Timer adTimer = new Timer(2.0f);
    /**
     * A 4-second timer, read only in update's branch for when analytics are off and a native ad is
     * visible. When it fires there, the level goes to the results.
     */
    public Timer bossWarningTimer = new Timer(4.0f);
    public float swaySpeed = 5;
    public boolean canRestart = true;
    /**
     * When it fires during updateGameplay, the current level is marked completed and the next
     * level is loaded.
     */
    public Timer completeTimer = new Timer(3.0f);
    public ScreenRedEffect redEffectFront;
    public ScreenRedEffect redEffectBack;
    public Bitmap overlayBitmap;
    public PlayerStoppingDetector stoppingDetector;
    public GameFont headerFont;
    /**
     * Created only when Game.pendingSkip is set. During live play a touch on this button ends the
     * level.
     */
    public GUIObject nextButton;
    /**
     * Created only when Game.pendingSkip is set. A touch on this button toggles
     * Debug.cinematicAttributes.
     */
    public GUIObject gunButton;

    public ViewGameplay() {
        super("ViewGameplay");
        // Turns on collection in ListsToDisposeLists. deallocate later releases what was collected
        // through disposeAll.
        ListsToDisposeLists.collecting = true;
        playerQuery = new PlayerQuery();
        SpriteVFX.initVFXPool();
        PlatformService.noOp();
        Sound.lastPlayTime = 0;
        viewId = 500;
        // Must be assigned before the screen setup below, because switchScreen logs through
        // instance and showLoadingScreen passes instance to the loading screen.
        instance = this;
        redEffectFront = new ScreenRedEffect(102);
        redEffectBack = new ScreenRedEffect(101);
        overlayBitmap = new Bitmap("Images/GUI/overlay.png");
        // shopScreen and dynamicPackScreen name the same object. deallocate therefore reaches it
        // twice: through dynamicPackScreen.deallocate, and through releaseViewResources disposing
        // shopScreen.
        shopScreen = dynamicPackScreen = new DynamicPackScreen(this);

        // With a direct load, showLoadingScreen makes the loading screen current at once,
        // bypassing the queue. Otherwise the fade-in screen is queued and applied straight away,
        // so it is already current before the first update.
        if (PlayerProfile.loadDirectly) {
            showLoadingScreen();
        }
        else {
            fadeInScreen = new ScreenFadeIn(415, this);
            switchScreen(fadeInScreen);
            applyPendingScreen();
        }
        stoppingDetector = new PlayerStoppingDetector();
        initHud();
        if (getStartImagePath() != null) {
            Bitmap startImage = new Bitmap(getStartImagePath());
            Point startPosition = new Point(50, 800);
        }
        PowerUps.powerUpLevel = 1;
        ScoreManager.setCoinsEarned(0);
        // A failure to load the font is swallowed and headerFont stays null, which is why
        // deallocate checks it before disposing.
        try {
            headerFont = new GameFont("fonts/newGUI/header_cyanFont/fonts");
        }
        catch (Exception e) {
        }

        inputLocked = false;
        GameGDX.instance.onBackPressed();
        gameplayTimer.stop();
        // Both buttons sit at 30% of the virtual height, at 30% and 60% of the width. With a
        // virtual size of 1280 by 720, they start at (384, 216) and (768, 216), each 200 by 100.
        if (Game.pendingSkip) {
            nextButton = GUIObject.createText(111, "NEXT", (int) (GameManager.virtualWidth * 0.3f), (int) (GameManager.virtualHeight * 0.3f), 200, 100);
            gunButton = GUIObject.createText(111, "GUN", (int) (GameManager.virtualWidth * 0.6f), (int) (GameManager.virtualHeight * 0.3f), 200, 100);

        }
        this.adTimer.startIfSet();
        this.bossWarningTimer.startIfSet();
        // Converts the stored screen-space touch coordinates into world space through the camera
        // viewport. isRectVisible compares rectangles against the two converted points.
        Game.touchPosition = GameManager.camera.gameViewport.unproject(Game.touchPosition.set(Game.touchPositionX, Game.touchPositionY));
        Game.touchOrigin = GameManager.camera.gameViewport.unproject(Game.touchOrigin.set(Game.touchOriginX, Game.touchOriginY));
    }

    public static void resetGameManager() {
        GameManager.clearInterrupted();
    }

    public static ViewGameplay getInstance() {
        return instance;
    }

    /**
     * Delegates to playerQuery, so it can only be called while playerQuery is non-null.
     */
    public static Player getPlayer() {
        return playerQuery.getPlayer();
    }

    public static float getTimeScale() {
        return timeScale;
    }

    /**
     * Loads the current level's map, creates its objects, points the camera at the player and
     * returns true. There are three cases. A level with a manifest and no boss bundle gets a
     * JSONLevelMap fed with enemy and mini-boss override maps from its bundle. The level then
     * loads from bundle/defaultMap/defaultMap.map; for bundle "L5" and defaultMap "main" that is
     * "L5/main/main.map". A boss level and a plain level both load the path from
     * LevelInfo.buildMapPath. The printed times are milliseconds since loadingStart.
     */
    public static boolean loadLevelAssets() {
        PolygonMap map = PolygonMap.createInstance();
        levelMap = null;
        long loadingStart = System.currentTimeMillis();
        System.out.println("<<LOADING>> Manifest " + (System.currentTimeMillis() - loadingStart));
        // A boss bundle rules the JSON path out even when a manifest exists, so levelMap stays
        // null for boss levels.
        if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex()) && JSONLevelInfoReader.getBossBundleName(LevelInfo.getCurrentLevel().getIndex()) == null) {
            levelMap = new JSONLevelMap();

        }
        System.out.println("<<LOADING>> LEVEL JSON " + (System.currentTimeMillis() - loadingStart));
        if (levelMap != null) {
            DictionaryKeyValue dataOverrides = map.loadEntityDataMap(new String[]{(JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) +
                    "/enemyMap/enemyMap.map")}, new boolean[]{false});
            // The overrides are set on levelMap before loadAssets and the map load below.
            levelMap.setDataOverrides(dataOverrides);
            System.out.println("<<LOADING>> Enemy " + (System.currentTimeMillis() - loadingStart));

            DictionaryKeyValue mapOverrides = map.loadEntityDataMap(new String[]{(JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) +
                    "/miniBossesMap/miniBossesMap.map")}, new boolean[]{false});
            levelMap.setMapOverrides(mapOverrides);
            System.out.println("<<LOADING>> Boss " + (System.currentTimeMillis() - loadingStart));
            levelMap.loadAssets();
            map.load(101, new String[]
                    {JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) +
                            "/" + levelMap.defaultMap + "/" + levelMap.defaultMap + ".map"}, null, ".tex", "gameData",
                    new EntityCreatorAlphaGuns2());
            System.out.println("<<LOADING>> GAMEPLAY " + (System.currentTimeMillis() - loadingStart));
        }
        else if (JSONLevelInfoReader.getBossBundleName(LevelInfo.getCurrentLevel().getIndex()) != null) {
            map.load(101, new String[]{(LevelInfo.buildMapPath(LevelInfo.getCurrentLevel()))}, null, ".tex", "gameData",
                    new EntityCreatorAlphaGuns2());
        }
        else {
            map.load(101, new String[]{LevelInfo.buildMapPath(LevelInfo.getCurrentLevel())}, null, ".tex", "gameData",
                    new EntityCreatorAlphaGuns2());
        }
        // Objects are created before the camera target is set and before the level map starts.
        map.createAllObjects();
        CameraController.setTarget(playerQuery.getPlayer());
        if (levelMap != null) {
            levelMap.startLevel();
        }

        System.out.println("<<LOADING>> STARTED " + (System.currentTimeMillis() - loadingStart));
        return true;
    }

    public static void loadGameplayConfigs() {
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        Bullet.loadBulletPools("Configs/GameObjects/Bullets/BulletPool.csv");
    }

    /**
     * Sets Game.scaleFactor to 1 when both requested values are 1, and to 0.3 otherwise. It then
     * re-applies the current music volume through MusicManager.setVolume. If the game is already
     * slowed and the request is slowed too, nothing changes. For example, timeScale 0.5 with a
     * request of (1, 0.3) returns at once, while timeScale 1 with a request of (1, 0.5) sets 0.3.
     * Nothing happens when music is disabled or no track is loaded.
     */
    public static void applyMusicDuck(float speedValue, float timeScaleValue) {
        if (timeScale != 1 && timeScaleValue != 1) {
            return;
        }
        if (speedValue == 1 && timeScaleValue == 1) {
            if (PlayerProfile.isMusicEnabled()) {
                Music currentMusic = MusicManager.currentMusic;
                if (currentMusic != null) {
                    float vol = currentMusic.getVolume();
                    Game.scaleFactor = 1.0f;
                    MusicManager.setVolume(vol);
                }
            }
        }
        else {
            if (PlayerProfile.isMusicEnabled()) {

                Music currentMusic = MusicManager.currentMusic;
                if (currentMusic != null) {
                    float vol = currentMusic.getVolume();
                    Game.scaleFactor = 0.3f;
                    MusicManager.setVolume(vol);
                }
            }
        }
    }

    /**
     * Returns false while Game.levelCompleteFlag is unset. Otherwise it tests the rectangle, given
     * by its centre and size, for overlap with the box spanned by Game.touchPosition and
     * Game.touchOrigin. The comparisons are strict. A centre of (100, 100) with size 40 by 20
     * spans x 80 to 120 and y 90 to 110. A box that starts exactly at x 120 shares only an edge
     * with it and returns false.
     */
    public static boolean isRectVisible(float centerX, float centerY, float width, float height) {
        if (!Game.levelCompleteFlag) {
            return false;
        }
        float left = centerX - (width / 2);

        float bottom = centerY - (height / 2);
        float right = centerX + (width / 2);
        float top = centerY + (height / 2);
        float cameraLeft = Game.touchPosition.x;
        float cameraRight = Game.touchOrigin.x;
        float cameraBottom = Game.touchPosition.y;
        float cameraTop = Game.touchOrigin.y;
        return right > cameraLeft && left < cameraRight && top > cameraBottom && bottom < cameraTop;
    }

    public static void noOpStatic() {

    }

    /**
     * Resets lasers, respawns, the player, the HUD and all sounds. A paused restart then pauses
     * sounds with mode 1; otherwise view 500 is set again through Game.setView. Requires instance,
     * because it rebuilds the HUD through it.
     */
    public static void restartLevel(boolean isPaused) {
        restartCount++;
        Laser.resetAll();
        Respawner.reset();
        playerQuery.getPlayer().reset();
        instance.initHud();
        SoundManager.stopAllSounds();
        if (isPaused) {
            GameManager.pauseSounds(1);
        }
        else {
            Game.setView(500);
        }
    }

    /**
     * Re-activates the music node and the switches named by the active checkpoint. Each name must
     * be present in PolygonMap.decorationsByName with the matching type, because the lookup result
     * is cast and used without a null check.
     */
    public static void activateCheckpoint() {
        if (activeCheckpoint != null) {
            String musicName = activeCheckpoint.getMusicName();
            if (musicName != null) {
                MusicNode music = (MusicNode) PolygonMap.decorationsByName.get(musicName);
                music.activate();
            }
            String[] switchNames = activeCheckpoint.getSwitchNames();
            for (int i = 0; switchNames != null && i < switchNames.length; ++i) {
                Switch_v2 s = (Switch_v2) PolygonMap.decorationsByName.get(switchNames[i]);
                s.activate();
            }
        }
    }

    /**
     * With a positive duration, this records the start values and sets the targets, and update
     * eases toward them over the following frames. Music is ducked once, at the start. With a zero
     * or negative duration, both values are applied at once. The duck test compares against
     * timeScale before the new value takes effect. For example, 0.5 seconds gives 500 ms, which
     * the 16 ms steps reach on the 32nd update (496, then 512 clamped to 500).
     */
    public static void startTimeScaleTween(float speedValue, float timeScaleValue, float timeTaken) {
        if (timeTaken > 0) {
            transitionTimeMs = 0;
            timeScaleTweening = true;
            tweenTargetSpeed = speedValue;
            tweenTargetScale = timeScaleValue;
            tweenDurationSec = timeTaken;
            savedPlayerSpeed = Player.globalSpeed;
            savedTimeScale = timeScale;
            applyMusicDuck(speedValue, timeScaleValue);
        }
        else {
            applyMusicDuck(speedValue, timeScaleValue);
            applyTimeScale(speedValue, timeScaleValue);
        }
    }

    /**
     * Releases the static gameplay objects, then sets each reference to null. playerQuery is
     * cleared here before instance.releaseViewResources runs, so that method's own playerQuery
     * step finds null and skips it.
     */
    public static void deallocateStatics() {
        BurstingConfettiGenerator.releaseInstance();
        if (levelMap != null) {
            levelMap.deallocate();
        }
        levelMap = null;
        if (playerQuery != null) {
            playerQuery.clear();
        }
        playerQuery = null;
        if (playerManager != null) {
            playerManager.release();
        }
        playerManager = null;
        if (playerHealthBar != null) {
            playerHealthBar.release();
        }
        playerHealthBar = null;
        if (bossHealthBar != null) {
            bossHealthBar.release();
        }
        bossHealthBar = null;
        if (trackedEntity != null) {
            trackedEntity._deallocateClass();
        }
        trackedEntity = null;
        if (pendingScreen != null) {
            pendingScreen.dispose();
        }
        pendingScreen = null;
        if (transitionScreen != null) {
            transitionScreen.dispose();
        }
        transitionScreen = null;
        if (queuedScreen != null) {
            queuedScreen.dispose();
        }
        queuedScreen = null;

        if (instance != null) {
            instance.releaseViewResources();
        }
        instance = null;
        FormationManager.deallocate();
    }

    /**
     * Applies both values at once and rescales the particle frame rate. timeScale 0.5 gives 60 /
     * 0.5 = 120, and 2 gives 30.
     */
    public static void applyTimeScale(float speedValue, float timeScaleValue) {
        Player.globalSpeed = speedValue;
        timeScale = timeScaleValue;
        ParticleEffect.setFrameRate(60.0f / timeScale);
    }

    /**
     * Unlike the queued switches, this makes the loading screen current at once. It deactivates
     * the old screen, then loads and activates a new ScreenLoading with id 400. The switch queue
     * is left untouched, so a switch queued earlier still applies on a later update. Synchronized
     * so two callers cannot interleave the replacement of currentScreen.
     */
    public static synchronized void showLoadingScreen() {
        if (currentScreen != null) {
            currentScreen.deactivate();
        }
        // Set to true here and set back to false at the end of deallocate.
        ScreenLoading.loadingPaused = true;
        currentScreen = new ScreenLoading(400, instance);
        currentScreen.load();
        currentScreen.activate();

        try {
            com.taltavik.platform.DictionaryKeyValue params = new com.taltavik.platform.DictionaryKeyValue<>();
            params.put("ScreenName", currentScreen.name);
            AnalyticsManager.logEvent("game_view_screen", params, false);
        }
        catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Music pauses at once, while the screen itself appears only when the queue is applied.
     */
    public static void showPauseScreen() {
        switchScreen(pauseScreen);
        MusicManager.pauseMusic();
    }

    public static void showLevelSelect() {
        // The screen is activated here, and activated again when applyPendingScreen applies the
        // queued switch.
        levelSelectScreen.activate();
        switchScreen(levelSelectScreen);
    }

    public static void showUpgradeScreen() {
        switchScreen(upgradeScreen);
    }

    /**
     * Falls back to fallbackScreen when no difficulty-based save-me screen exists.
     */
    public static void showSaveMeScreen() {
        if (saveMeScreen != null) {
            switchScreen(saveMeScreen);
        }
        else {
            switchScreen(fallbackScreen);
        }
    }

    // The switch is only queued here; applyPendingScreen performs it.
    public static void switchScreen(Screen screen) {
        // A null target means a return to live play. The screen-initialised flag and the Selector
        // are switched off for it.
        if (screen == null) {
            Game.screenInitialized = false;
            Selector.enabled = false;
        }
        else if (!screen.name.equals("")) {
            instance.logScreenChange(instance.viewName, screen.name, ScoreManager.getCoinsEarned());
        }
        screenSwitchPending = true;
        queuedScreen = screen;
    }

    /**
     * Does nothing unless a switch is queued. The old screen is deactivated before the new one is
     * activated. A null target resets GameManager's interrupted state and is logged as
     * "gameplayScreen". Analytics failures are only logged, so the switch still completes.
     */
    public static void applyPendingScreen() {
        if (screenSwitchPending) {
            if (currentScreen != null) {
                currentScreen.deactivate();
            }
            if (queuedScreen != null) {
                queuedScreen.activate();
                try {
                    com.taltavik.platform.DictionaryKeyValue params = new com.taltavik.platform.DictionaryKeyValue<>();
                    params.put("ScreenName", queuedScreen.name);
                    AnalyticsManager.logEvent("game_view_screen", params, false);
                }
                catch (Exception e) {
                    Debug.logInfo("Error While Creating Analytics View gamePlay Event");
                }
            }
            else {
                resetGameManager();
                try {
                    com.taltavik.platform.DictionaryKeyValue params = new com.taltavik.platform.DictionaryKeyValue<>();
                    params.put("ScreenName", "gameplayScreen");
                    AnalyticsManager.logEvent("game_view_screen", params, false);
                }
                catch (Exception e) {
                    Debug.logInfo("Error While Creating Analytics View gamePlay Event");
                }
            }
            // The queue is cleared only after the target becomes current, so the same screen is
            // not activated twice.
            currentScreen = queuedScreen;
            queuedScreen = null;
            screenSwitchPending = false;
        }
    }

    /**
     * Shows the screen only from OfflineLevelWallet.showAfterLevel onward; with a threshold of 5,
     * level 4 does nothing. A missing current level or any other exception is printed rather than
     * thrown.
     */
    public static void showNoInternetScreen() {
        try {
            if (LevelInfo.getCurrentLevel().getLevelNumber() >= OfflineLevelWallet.showAfterLevel) {
                switchScreen(noInternetScreen);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // showEndAdThenResults sets frameLimit to 53 just before it shows an ad, so a pause caused
        // by that ad does not open the pause screen.
        if (Game.frameLimit == 53) {
            return;
        }
        // Only live play is paused. An open screen is left as it is.
        if (currentScreen == null) {
            showPauseScreen();
        }
    }

    public final String getStartImagePath() {
        return null;
    }

    public Screen getLevelEndScreen() {
        return levelEndScreen;
    }

    /**
     * Clears menuPending on the shared instance, which may not be this object. getStartImagePath
     * returns null, so fadeAlpha ends at 1.
     */
    public void resetFadeAlpha() {
        getInstance().menuPending = false;
        if (this.getStartImagePath() != null) {
            this.fadeAlpha = 0;
        }
        else {
            this.fadeAlpha = 1;
        }
    }

    /**
     * Releases the view's screens, exit button and auto-hide timer, and sets each to null. The
     * playerQuery and PlayerSupplies steps run on every call because they come before the disposed
     * guard. levelSelectScreen, upgradeScreen and the typed screens other than saveMeScreen are
     * not disposed here.
     */
    @Override
    public void releaseViewResources() {
        if (playerQuery != null) {
            playerQuery.deallocate();
        }
        playerQuery = null;
        PlayerSupplies.deallocate();

        // Stops a nested call from disposing the same screens a second time while the first call
        // is still running.
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        if (currentScreen != null) {
            currentScreen.dispose();
        }

        currentScreen = null;
        if (pauseScreen != null) {
            pauseScreen.dispose();
        }

        pauseScreen = null;
        if (nextLevelScreen != null) {
            nextLevelScreen.dispose();
        }

        nextLevelScreen = null;
        if (levelEndScreen != null) {
            levelEndScreen.dispose();
        }

        levelEndScreen = null;
        if (pauseMenuScreen != null) {
            pauseMenuScreen.dispose();
        }

        pauseMenuScreen = null;
        if (fallbackScreen != null) {
            fallbackScreen.dispose();
        }

        fallbackScreen = null;
        if (saveMeScreen != null) {
            saveMeScreen.dispose();
        }

        saveMeScreen = null;
        if (settingsScreen != null) {
            settingsScreen.dispose();
        }

        settingsScreen = null;
        if (fadeInScreen != null) {
            fadeInScreen.dispose();
        }

        fadeInScreen = null;
        if (helpScreen != null) {
            helpScreen.dispose();
        }

        helpScreen = null;
        if (shopScreen != null) {
            shopScreen.dispose();
        }

        shopScreen = null;
        if (optionsScreen != null) {
            optionsScreen.dispose();
        }

        optionsScreen = null;
        if (overlayScreen != null) {
            overlayScreen.dispose();
        }

        overlayScreen = null;
        if (dialogScreen != null) {
            dialogScreen.dispose();
        }

        dialogScreen = null;
        if (storeScreen != null) {
            storeScreen.dispose();
        }

        storeScreen = null;
        if (tutorialScreen != null) {
            tutorialScreen.dispose();
        }

        tutorialScreen = null;
        if (rewardScreen != null) {
            rewardScreen.dispose();
        }

        rewardScreen = null;
        if (scoreScreen != null) {
            scoreScreen.dispose();
        }

        scoreScreen = null;
        if (revivalScreen != null) {
            revivalScreen.dispose();
        }

        revivalScreen = null;
        if (continueScreen != null) {
            continueScreen.dispose();
        }

        continueScreen = null;
        if (creditsScreen != null) {
            creditsScreen.dispose();
        }

        creditsScreen = null;
        if (this.exitButton != null) {
            this.exitButton.deallocate();
        }

        this.exitButton = null;
        this.tutorialPanel = null;
        if (this.autoHideTimer != null) {
            this.autoHideTimer.dispose();
        }

        this.autoHideTimer = null;
        // Cleared again so that a later, non-nested call performs the full release.
        this.disposed = false;
    }

    /**
     * The order of the per-frame steps matters. The tween comes first, then the queued switch,
     * then either the open screen or live play. In live play the level map is updated before the
     * entities. After that come the red effects, the level-end timer and the ad checks.
     */
    @Override
    public void update() {
        String[] debugFlags = Debug.optionNames;
        updateTimeScaleTween();
        // Queued switches wait while the platform's loading flag is set, so a screen cannot change
        // in the middle of a load.
        if (!GameGDX.instance.loadingActive) {
            applyPendingScreen();
        }
        if (currentScreen != null) {
            currentScreen.update();
            // For the screen with id 421, the level backgrounds keep moving under it even though
            // the entities are paused.
            if (levelMap != null && currentScreen.id == 421) {
                levelMap.updateBackgrounds();
            }
        }
        else {
            if (levelMap != null) {
                levelMap.update();
            }
            updateGameplay();
        }
        this.redEffectFront.update();
        if (overlayScreen != null) {
            overlayScreen.update();
        }
        this.redEffectBack.update();
        if (gameplayTimer.tick()) {
            gameplayTimer.stop();
            // The timer is stopped before the results are shown, so they fire once. With the
            // id-404 screen showing, the tick is used up and nothing else happens.
            if (currentScreen == null || currentScreen.id != 404) {
                levelEndScreen.onPause();
                proceedToResults();
            }
        }
        OfflineLevelWallet.checkAdBlockerIfDue();
        if (adTimer.tick()) {
            // Checks run only in live play with no switch pending, with the offline wallet
            // enabled, ads not disabled and no ad on screen. The no-internet screen opens when
            // offline with an empty wallet and no subscription, or when an ad blocker is detected.
            if (currentScreen == null && !screenSwitchPending && OfflineLevelWallet.enabled && !Game.adsDisabled && (!AdManager.isAdShowing())) {
                if (!GameGDX.instance.platform.isConnected() && (OfflineLevelWallet.getWalletCount() <= 0 && !SubscriptionPurchaseManager.subscriptionActive)) {
                    showNoInternetScreen();
                }
                else if (OfflineLevelWallet.isAdBlockerActive()) {
                    showNoInternetScreen();
                }
            }
        }
        // With analytics off and a native ad visible, the player cannot be damaged and the camera
        // sways sideways. The x target is the screen centre plus sin(swayPhase) times half the
        // camera width. At a phase of 90 the offset is the full half-width; at 180 it is 0.
        if (!Game.analyticsEnabled && Game.nativeAdVisible) {
            Debug.infiniteHp = true;
            playerQuery.getPlayer().cameraTarget.x = Utility.mapToScreenX(GameManager.virtualWidth / 2.0f) + Utility.sinDegrees(swayPhase += swaySpeed)
                    * (CameraController.getWidth() / 2.0f);
            if (Game.rewardAdOpened && bossWarningTimer.tick()) {
                levelEndScreen.onPause();
                proceedToResults();
            }
        }
    }

    /**
     * The open screen always gets the drag first. Gameplay then takes it only during live play or
     * under screen 421, with a map loaded, from the owning pointer and while input is not locked.
     */
    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        if (currentScreen != null) {
            currentScreen.pointerDragged(pointer, x, y);
        }
        if (currentScreen != null && currentScreen.id != 421) {
            return;
        }
        if (PolygonMap.getInstance() == null) {
            return;
        }
        if (touchPointerId != pointer || inputLocked) {
            return;
        }
        ControllerManager.pointerDragged(pointer, x, y);
        // The pan must come before the new position is stored, because it measures movement from
        // the previous stored point.
        panCameraByTouch(x, y);
        storeTouchPosition(x, y);
    }

    /**
     * During live play the NEXT and GUN buttons are checked first, and a hit on either consumes
     * the touch. Otherwise the first free pointer becomes the owning pointer until its release.
     * The touch then goes to the open screen, or during live play to the level map and to the
     * tutorial panel's close test.
     */
    @Override
    public void onTouchDown(final int pointer, int x, int y) {
        touchHandled = false;
        if (Debug.topLevelDebug && currentScreen == null) {
            CinematicManager.onTouchDown(pointer, x, y);
        }
        if (currentScreen == null || currentScreen.id == 421) {
            if (currentScreen == null) {
                if (nextButton != null && nextButton.isInside(x, y)) {
                    levelEndScreen.onPause();
                    proceedToResults();
                    return;
                }
                if (gunButton != null && gunButton.isInside(x, y)) {
                    Debug.cinematicAttributes = !Debug.cinematicAttributes;
                    return;
                }
            }
            if (!touchActive && !inputLocked) {
                touchPointerId = pointer;
                touchActive = true;
                ControllerManager.pointerPressed(pointer, x, y);
                storeTouchPosition(x, y);
                onTouchPressed(x, y);
            }
        }
        if (currentScreen != null) {
            currentScreen.pointerPressed(pointer, x, y);
        }
        else {
            if (levelMap != null) {
                levelMap.onTouch(x, y);
            }
            if (tutorialPanel != null) {
                // The tutorial image is tested in mapped coordinates, so the raw touch is
                // converted first.
                float worldX = Utility.mapToScreenX(x);
                float worldY = Utility.mapToScreenY(y);
                DecorationImage image = tutorialPanel.image;
                if (image != null && image.containsPoint(worldX, worldY)) {
                    tutorialPanel.close();
                }
            }
        }
    }

    // Advances the time-scale tween by one 16 ms frame.
    public final void updateTimeScaleTween() {
        if (timeScaleTweening) {
            // The duration becomes whole milliseconds, and the elapsed time is clamped to it. The
            // last step therefore eases with elapsed equal to the duration, and that step ends the
            // tween. For 0.1 seconds the steps are 16, 32, 48, 64, 80, 96 and then 112 clamped to
            // 100, so seven updates.
            int timeTakenMs = (int) (tweenDurationSec * 1000);
            transitionTimeMs += 16;
            if (transitionTimeMs > timeTakenMs) {
                transitionTimeMs = timeTakenMs;
            }
            float speedValue = TweenFunctions.Cubic.ease(savedPlayerSpeed, tweenTargetSpeed, transitionTimeMs, timeTakenMs);
            float scaleValue = TweenFunctions.Cubic.ease(savedTimeScale, tweenTargetScale, transitionTimeMs, timeTakenMs);
            applyTimeScale(speedValue, scaleValue);
            if (transitionTimeMs == timeTakenMs) {
                timeScaleTweening = false;
            }
        }
    }

    /**
     * Only the owning pointer, and only during live play or under screen 421, frees the gameplay
     * touch. That release goes to the controller (unless the free scroller is active) and to the
     * HUD. A HUD hit during live play opens the pause screen with a sound. The open screen gets
     * every release.
     */
    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if ((currentScreen == null || currentScreen.id == 421) && touchPointerId == pointer && !inputLocked) {
            touchActive = false;
            if (!DebugFreeScroller.active) {
                ControllerManager.pointerReleased(pointer, x, y);
            }
            HUDManager.onHudEvent(pointer, x, y);
            if (HUDManager.handleTouch(x, y) && currentScreen == null) {
                Game.playSplashSound();
                showPauseScreen();
            }
        }
        if (currentScreen != null) {
            currentScreen.pointerReleased(pointer, x, y);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onKeyDown(int keyCode, int modifiers) {

    }

    /**
     * A switch to the screen that is already current is ignored. previousScreen keeps the current
     * screen only when a transition is requested, and is null otherwise.
     */
    @Override
    public void onScreenSwitch(Screen target, boolean showTransition) {
        if (target != null && target.equals(currentScreen)) {
            return;
        }
        if (showTransition) {
            previousScreen = currentScreen;
        }
        else {
            previousScreen = null;
        }
        switchScreen(target);
    }

    @Override
    public void onKeyPressed(int keyCode, int modifiers) {
        // On the quick-shop screen this key returns to live play and stops there, before the debug
        // keys below can also react to it.
        if (currentScreen != null && currentScreen instanceof ScreenQuickshopSteam && keyCode == 162) {
            switchScreen(null);
            return;
        }
        // The debug shortcuts work only while analytics are off. They open level select, toggle
        // cinematic attributes, add coins, spawn boosters, end the level, restart through the ad
        // flow, open save-me and spawn a power-up. Magnet, Shield and Laser are also attached to
        // the player, while AirStrike and the drones are only added to the map.
        if (!Game.analyticsEnabled) {
            if (keyCode == 165) {
                showLevelSelect();
            }
            if (keyCode == 174) {
                Debug.cinematicAttributes = !Debug.cinematicAttributes;
            }
            if (keyCode == 113) {
                PlayerWallet.addCoins(100000.0f, 1);
            }
            if (keyCode == 162) {
                BoosterParent b = Boosters.create("AirStrike");
                PolygonMap.getInstance().addEntity(b);
            }
            if (keyCode == 163) {
                BoosterParent b = Boosters.create("Magnet");
                PolygonMap.getInstance().addEntity(b);
                playerQuery.getPlayer().addChild(b);
            }
            if (keyCode == 151) {
                BoosterParent b = Boosters.create("Shield");
                PolygonMap.getInstance().addEntity(b);
                playerQuery.getPlayer().addChild(b);
            }
            if (keyCode == 170) {
                BoosterParent b = Boosters.create("Laser");
                PolygonMap.getInstance().addEntity(b);
                playerQuery.getPlayer().addChild(b);
            }
            if (keyCode == 160) {
                BoosterParent b1 = Boosters.create("Drone1");
                PolygonMap.getInstance().addEntity(b1);
                BoosterParent b2 = Boosters.create("Drone2");
                PolygonMap.getInstance().addEntity(b2);
            }
            if (keyCode == 159) {
                // Vertical motion stops and the exit animation starts before the level is sent to
                // the results.
                playerQuery.getPlayer().velocity.y = 0;
                playerQuery.getPlayer().animation.spineSkeleton.setAnimation(PlatformService.hashString("exit"),
                        false);
                levelEndScreen.onPause();
                proceedToResults();
            }
            if (keyCode == 157) {
                ScoreManager.onGameStart();
                PlayerProfile.consumeLife();
                showStartAdOrContinue();
            }
            if (keyCode == 168) {
                showSaveMeScreen();
            }
            if (keyCode == 158) {
                PowerUps.spawn("",
                        new Point(playerQuery.getPlayer().position.x, playerQuery.getPlayer().position.y - 5));
            }
        }
        if (Debug.topLevelDebug) {
            CinematicManager.onKeyPressed(keyCode);
        }
        if (keyCode == 109) {
            if (CameraController.isRectLocked()) {
                GameManager.pauseSounds(2);
            }
        }
        // The controller receives every key press unless the free debug scroller is active.
        if (!DebugFreeScroller.active) {
            ControllerManager.keyPressed(keyCode, modifiers);
        }
    }

    @Override
    public void onKeyUp(int keycode, int modifiers) {
        if (currentScreen != null) {
            currentScreen.keyReleased(keycode);
        }
        if (!DebugFreeScroller.active) {
            ControllerManager.keyReleased(keycode, modifiers);
        }
    }

    public final void onTouchPressed(int x, int y) {

    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (currentScreen != null) {
            currentScreen.onSizeChanged(width,
                    height);
        }
    }

    @Override
    public void onEvent(int eventId, Entity entity, Object[] args) {
        Debug.logInfo("Event " + eventId + " from " + entity.getUID());
    }

    /**
     * Points the camera at the named entity, or reports an error when no entity has that name. The
     * open screen is told about the event in both cases.
     */
    @Override
    public void onEvent(int eventId, String target) {
        Entity entity = (Entity) PolygonMap.decorationsByName.get(target);
        if (entity == null) {
            GameError.report("Entity Not Found: " + target);
        }
        else {
            CameraController.setTarget((entity));
        }
        if (currentScreen != null) {
            currentScreen.onEntityEvent(target);
        }
    }

    /**
     * playAnimationPending is cleared for every command. For 2007 and 2008 a result of 1 returns
     * early, so the open screen does not see that command. Otherwise each buys args[0] at 100,
     * with a third argument of 1 for 2007, 0 for 2008 and 2 for 2012 and 2013. Command 2006 during
     * live play opens the quit dialog. All other commands fall through to the open screen.
     */
    @Override
    public void onCommand(int commandId, int result, String[] args) {
        ScreenGameOver.playAnimationPending = false;

        if (commandId == 2007) {
            if (result == 1) {
                return;
            }
            ShopManagerV2.buyItem(args[0], 100, 1);
        }
        else if (commandId == 2008) {
            if (result == 1) {
                return;
            }
            ShopManagerV2.buyItem(args[0], 100, 0);
        }
        else if (commandId == 2012 || commandId == 2013) {
            ShopManagerV2.buyItem(args[0], 100, 2);
        }
        else {
            if (currentScreen == null) {
                if (commandId == 2006) {
                    PlatformService.showDialogOptions(Constants.QUIT_DIALOG_ID, "Quit?",
                            "All your unsaved progress will be lost. Do you wish to quit?", new String[]
                            {"Yes", "No"});
                }
            }
        }
        if (currentScreen != null) {
            currentScreen.onCommand(commandId, result, args);
        }
    }

    /**
     * An open screen paints the whole background. Only live play draws the world.
     */
    @Override
    public void renderBackground(PolygonSpriteBatch g2, float deltaTime) {
        if (currentScreen != null) {
            currentScreen.paint(g2);
        }
        else {
            drawWorld(g2);
        }
    }

    @Override
    public void render3D(ModelBatch arg0) {

    }

    /**
     * In live play the GUI is drawn over the world: a camera object replaces the health bars,
     * controller and HUD when one is set. Then come the GUI entities, red effects and skip
     * buttons. Otherwise the open screen draws its GUI. The level-map debug info, camera overlay,
     * debug label, wallet and difficulty debug follow in every case.
     */
    @Override
    public void render(PolygonSpriteBatch g2) {
        g2.setBlendFunction(770, 771);
        if (currentScreen == null) {
            if (cameraObject != null) {
                cameraObject.paintOnGUI(g2);
            }
            else {
                if (Debug.topLevelDebug) {
                    ScoreManager.paintScore(g2);
                }
                if (playerHealthBar != null) {
                    playerHealthBar.paint(g2);
                }
                if (bossHealthBar != null) {
                    bossHealthBar.paint(g2);
                }
                ControllerManager.paint(g2);
                HUDManager.render(g2);

            }
            PolygonMap.getInstance().paintGUIEntities(g2);
            redEffectFront.paint(g2);
            redEffectBack.paint(g2);
            if (nextButton != null) {
                nextButton.draw(g2);
            }
            if (gunButton != null) {
                gunButton.draw(g2);
            }
        }
        else {
            currentScreen.paintGUI(g2);
        }
        if (levelMap != null) {
            levelMap.paintDebugInfo(g2);
        }
        CameraController.renderOverlay(g2);
        drawDebugLabel(g2);
        OfflineLevelWallet.paint(g2);
        DDA.renderDebug(g2);
    }

    /**
     * Draws nothing when no label is set or top-level debug is off. The label is cleared only once
     * debugTimer.tickBy(1) reports true while no camera shake is running, so during a shake it
     * stays on screen.
     */
    public final void drawDebugLabel(PolygonSpriteBatch g2) {
        if (debugLabel == null) {
            return;
        }
        if (Debug.topLevelDebug) {
            Bitmap.drawTextRed(g2, "" + debugName, GameManager.virtualWidth * 0.1f, GameManager.virtualHeight * 0.05f);
            Bitmap.drawTextRed(g2, debugLabel + ": " + debugValue, GameManager.virtualWidth * 0.1f, GameManager.virtualHeight * 0.1f);
            if (debugTimer.tickBy(1) && !CamShakeSpine.isShaking) {
                debugLabel = null;
            }
        }
    }

    /**
     * Backgrounds are painted before the entities, so the entities appear on top. Nothing is drawn
     * without a map instance.
     */
    public void drawWorld(PolygonSpriteBatch g2) {
        if (PolygonMap.getInstance() != null) {
            if (levelMap != null) {
                levelMap.paintBackgrounds(g2);
            }
            PolygonMap.getInstance().paintEntities(g2);
        }
    }

    public final void initHud() {
    }

    public void noOp() {
    }

    /**
     * Tears down the whole gameplay session: screens, fonts, bullet managers, pools, sounds,
     * music, collisions, controller and camera. It then rebuilds the static gun, bullet and weapon
     * data. The switch queue is emptied before releaseViewResources, so nothing queued is applied
     * afterwards. Every screen reference is set to null at the end, including screens that were
     * never disposed here.
     */
    @Override
    public void deallocate() {
        BulletSpawnerPowerUpVariants.deallocate();
        MarkerMissileGenerator.deallocate();
        if (eventsScreen != null) {
            eventsScreen.deallocate();
        }
        eventsScreen = null;

        if (dynamicPackScreen != null) {
            dynamicPackScreen.deallocate();
        }
        if (headerFont != null) headerFont.dispose();
        if (abilitiesScreen != null)

            abilitiesScreen.deallocate();
        abilitiesScreen = null;

        headerFont = null;
        // The bullet manager is disposed before HUDManager is deallocated, and is cleared
        // afterwards.
        CustomBulletManager bulletManager = CustomBulletManager.instance;
        if (bulletManager != null) {
            bulletManager.dispose();
        }
        HUDManager.deallocate();
        CustomBulletManager.instance = null;

        ParticleFX.deallocateVFXPool();
        queuedScreen = null;

        screenSwitchPending = false;
        ListsToDisposeLists.disposeAll();
        releaseViewResources();
        DeallocateStatic.deallocateAll();
        SoundManager.releaseAllSounds();
        ParticleEffectManager.instance = null;
        MusicManager.deallocate();
        PlayerInventory.reset();
        ExplosiveObject.deallocateList();
        FormationAttack.resetStatic();

        Respawner.reset();
        CollisionManager.deallocate();
        PlayerProfile.clearCache();
        GunAndMeleeItems.loadGunStats();
        StaticInitializer.initBulletsAndWeapons();
        InformationCenter.reset();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CustomBullet._initStatic();
        // A bullet manager present after the re-initialisation above is also disposed and cleared,
        // before CustomBullet's static state is released.
        CustomBulletManager bulletManagerAfterInit = CustomBulletManager.instance;
        if (bulletManagerAfterInit != null) {
            bulletManagerAfterInit.dispose();
        }
        CustomBulletManager.instance = null;
        CustomBullet._deallocateStatic();
        FormationManager.reset();
        ControllerManager.deallocate();
        CameraController.deallocate();
        // Each of these three pool releases is wrapped on its own, so a failure in one is printed
        // and the rest of the teardown still runs.
        try {
            PermanenceParticle.deallocatePool();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Trail.deallocateVFXPool();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PlayerFireStreamBulletCollider.deallocatePool();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        PolygonMap.releaseStaticData();
        CameraController.polygonMap = null;
        eventsScreen = null;
        noInternetScreen = null;
        currentScreen = null;
        pauseScreen = null;
        nextLevelScreen = null;
        levelEndScreen = null;
        fallbackScreen = null;
        settingsScreen = null;
        fadeInScreen = null;
        helpScreen = null;
        optionsScreen = null;
        shopScreen = null;
        overlayScreen = null;
        dialogScreen = null;
        storeScreen = null;
        tutorialScreen = null;
        rewardScreen = null;
        scoreScreen = null;
        revivalScreen = null;
        continueScreen = null;
        creditsScreen = null;
        levelSelectScreen = null;
        upgradeScreen = null;
        abilitiesScreen = null;
        dailyRewardScreen = null;
        versusScreen = null;
        extraScreen = null;
        // The plane's skin art goes with the level, so the next one flies the skin chosen since.
        BitmapCacher.disposePlayerSkeleton();
        ScreenLoading.loadingPaused = false;
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        Debug.logInfo("Entity Destroy Event " + entity.getUID());
    }

    @Override
    public void onEntityAdded(Entity entity) {
        Debug.logInfo("Entity Create Event " + entity.getUID());
    }

    /**
     * When completeTimer fires, the level is marked completed, the next level number is selected
     * and view 500 is set again. The method then returns before any entity update. Otherwise the
     * player manager, entities, difficulty timer, GUI entities and camera are updated in turn.
     * Collisions run after the camera and entities have moved, and the score timer and HUD come
     * last.
     */
    public void updateGameplay() {
        if (completeTimer.tick()) {
            LevelInfo.getCurrentLevel().setCompleted(true);
            LevelInfo.selectLevel(LevelInfo.getCurrentLevel().getLevelNumber() + 1);
            completeTimer.stop();
            Game.setView(500);
            return;
        }
        // Laser state is reset before the entities update and cleared again after the collisions.
        LaserBeam.resetStaticState();
        if (playerManager != null) {
            playerManager.update();
        }
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().updateEntities();
        }
        DDA.updateTimer();
        PolygonMap.getInstance().updateGuiEntities();
        CameraController.updateCamera();
        try {
            // A missing camera rectangle is reported, not thrown. The tag joins two facts, for
            // example "CamNull_gamplay polygon_null_notInit" when there is no map and the camera
            // is inactive. Any failure while building the report is swallowed.
            if (CameraController.cameraRect == null) {
                String cameraNull = "";
                if (CameraController.polygonMap == null) {
                    cameraNull += "polygon_null";
                }
                else {
                    cameraNull += "polygon_NOT_null";
                }
                if (!CameraController.isActive()) {
                    cameraNull += "_notInit";
                }
                PlatformService.logException("CamNull_gamplay " + cameraNull,
                        new NullPointerException());
            }
        }
        catch (Throwable throwable) {

        }
        CollisionManager.updateCollisions();
        LaserBeam.clearStatic();
        ScoreManager.tickTimer();
        HUDManager.updateHud();
    }

    /**
     * Saves the difficulty parameters and stops the level-end timer, so it cannot fire again. If
     * the appreciation flag is set and that screen exists, the clear sound plays and that screen
     * is queued. Otherwise the ad and results path runs.
     */
    public void proceedToResults() {
        DDA.saveDifficultyParams();
        gameplayTimer.stop();
        if (!Game.showAppreciation || pauseMenuScreen == null) {
            showEndAdThenResults();
        }
        else {
            SoundManager.playSound(Constants.SOUND.LEVEL_CLEAR, 1.0f, false);
            switchScreen(pauseMenuScreen);
        }
    }

    /**
     * With no screen open, resuming shows the pause screen, not live play.
     */
    @Override
    public void resume() {
        if (currentScreen != null) {
            currentScreen.resume();
        }
        else {
            showPauseScreen();
        }
    }

    @Override
    public void onControllerDisconnected() {

        // Only interrupts live play. An open screen stays as it is.
        if (currentScreen == null) {
            PlatformService.showOkDialog("Controller", "Controller Disconnected");
            showPauseScreen();
        }
    }

    /**
     * Players whose highest unlockable level is below Game.interstitialLevelCap skip the ad. With
     * a cap of 3, level 2 goes straight to the next-level screen. Otherwise the "start" placement
     * is preferred (and "middle" is cached behind it), then "middle". When a placement is chosen,
     * frameLimit is set to 52 and no screen is switched here.
     */
    public void showStartAdOrContinue() {
        if (LevelInfo.getMaxUnlockableLevel() < Game.interstitialLevelCap) {
            goToNextLevelScreen();
        }
        else {
            if (!Game.adsDisabled && AdManager.isAdAvailable("start")) {
                Game.frameLimit = 52;
                Game.setAdPlacement("start");
                AdManager.cacheAd("middle");
            }
            else if (!Game.adsDisabled && AdManager.isAdAvailable("middle")) {
                Game.frameLimit = 52;
                Game.setAdPlacement("middle");
            }
            else {
                goToNextLevelScreen();
            }
        }
    }

    public void goToNextLevelScreen() {

        // Levels with a generated bundle open the events screen in place of the next-level screen.
        if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getLevelNumber())) {
            switchScreen(eventsScreen);
        }
        else {
            switchScreen(nextLevelScreen);
        }
    }

    public void startGameplayTimer() {
        gameplayTimer.startIfSet();
    }

    /**
     * Same ad choice as showStartAdOrContinue, but the ad is shown directly and frameLimit is set
     * to 53, the value that onPause ignores. After "start" is shown, both "middle" and "end" are
     * cached. Without an ad, or below the level cap, the results are shown at once.
     */
    public void showEndAdThenResults() {
        if (LevelInfo.getMaxUnlockableLevel() < Game.interstitialLevelCap) {
            showLevelResults();
        }
        else if (!Game.adsDisabled && AdManager.isAdAvailable("start")) {
            Game.frameLimit = 53;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        }
        else if (!Game.adsDisabled && AdManager.isAdAvailable("middle")) {
            Game.frameLimit = 53;
            AdManager.showAd("middle");
        }
        else {
            showLevelResults();
        }
    }

    /**
     * Returns at once if the results screen is already current, so the star rating is saved only
     * once.
     */
    public void showLevelResults() {
        if (currentScreen == levelEndScreen) {
            return;
        }
        PlatformService.flushPlatformLog();
        // The rating is the kill count divided by the total enemy count, times 100, saved together
        // with the level's boss flag.
        LevelInfo.saveStarRating(ScoreManager.getKills() / ScoreManager.getTotalEnemies() * 100.0f, LevelInfo.getCurrentLevel().isBossLevel);
        // A middle ad is requested only when none is loading or ready, so requests are not
        // repeated.
        if (!Game.adsDisabled && !AdManager.isAdLoading("middle") && !AdManager.isAdAvailable("middle")) {
            AdManager.cacheAd("middle");
        }

        // The clear sound plays here only when pauseMenuScreen is null. proceedToResults plays the
        // same sound on its appreciation branch.
        if (pauseMenuScreen == null) {
            SoundManager.playSound(Constants.SOUND.LEVEL_CLEAR, 1.0f, false);
        }

        if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getLevelNumber())) {
            switchScreen(eventsScreen);
        }
        else {
            switchScreen(levelEndScreen);
        }
        // Power-ups go back to level 1 for the next run, matching the value the constructor sets.
        PowerUps.powerUpLevel = 1;
    }

    /**
     * Returns -1 while reward items are still pending, with no screen open, or on screen 404 while
     * the rate-app prompt or an interactive streak panel is up. Otherwise it maps screen ids 400,
     * 401, 404 and 405 to 3, 4, 5 and 6, and any other id to -1.
     */
    @Override
    public int getPendingPlacement() {
        if (currentScreen != null && (pendingItems == null || pendingItems.size() <= 0)) {
            if (currentScreen != null && currentScreen.id == 404 && ScreenLevelClearSkinRewards.rateAppActive) {
                return -1;
            }
            if (currentScreen != null && currentScreen.id == 404) {
                StreakRewardPanel panel = ScreenLevelClearSkinRewards.streakPanel;
                if (panel != null && panel.canInteract()) {
                    return -1;
                }
            }

            switch (currentScreen.id) {
                case 400:
                    return 3;
                case 401:
                    return 4;
                case 404:
                    return 5;
                case 405:
                    return 6;

            }
        }
        return -1;
    }

    /**
     * Same id mapping and the same screen-404 exceptions as getPendingPlacement, but pending
     * reward items do not block the result.
     */
    @Override
    public int getPlacement() {
        if (currentScreen == null) {
            return -1;
        }
        if (currentScreen != null && currentScreen.id == 404) {
            StreakRewardPanel panel = ScreenLevelClearSkinRewards.streakPanel;
            if (panel != null && panel.canInteract()) {
                return -1;
            }
        }

        if (currentScreen != null && currentScreen.id == 404 && ScreenLevelClearSkinRewards.rateAppActive) {
            return -1;
        }

        switch (currentScreen.id) {
            case 400:
                return 3;
            case 401:
                return 4;
            case 404:
                return 5;
            case 405:
                return 6;

        }
        return -1;
    }

    // Moves the player's camera target by twice the drag distance since the last touch.
    public final void panCameraByTouch(int x, int y) {
        if (touchPoint == null) {
            touchPoint = new Point();
        }
        // Moving from a stored (100, 200) to (110, 195) shifts the camera target by +20 in x and
        // -10 in y.
        float rightInput = x - touchPoint.x;
        float upInput = y - touchPoint.y;
        float camSpeed = 2;
        playerQuery.getPlayer().cameraTarget.x = playerQuery.getPlayer().cameraTarget.x + rightInput * camSpeed;
        playerQuery.getPlayer().cameraTarget.y = playerQuery.getPlayer().cameraTarget.y + upInput * camSpeed;
    }

    /**
     * Creates the point on first use. It is called after every pan so the next drag is measured
     * from here.
     */
    public final void storeTouchPosition(int x, int y) {
        if (touchPoint == null) {

            touchPoint = new Point();
        }
        touchPoint.x = x;
        touchPoint.y = y;
    }

    /**
     * The ride the player sat in is gone; the camera follows the player again.
     */
    public void onRideDetached() {
        CameraController.setTarget(getPlayer());
    }

    /**
     * The revive offer ran out or was turned down: the game over screen follows.
     */
    public void onSaveMeDeclined() {
        switchScreen(nextLevelScreen);
    }

    /**
     * Leaves the game over screen: back to play with the players revived, or to the upgrades.
     */
    public static void returnFromGameOver(boolean toUpgrades) {
        // A static entry point that reaches the upgrade screen through the queue. The revive
        // branch resumes all players and queues no screen.
        if (toUpgrades) showUpgradeScreen();
        else ScreenSaveME.resumeAllPlayers();
    }

    /**
     * Reports a move between screens of the view to analytics.
     */
    public void logScreenChange(String viewName, String screenName, int score) {
        // The score is sent as a string, so 250 becomes "250".
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("view", viewName);
        params.put("screen", screenName);
        params.put("score", "" + score);
        AnalyticsManager.logEvent("screen_change", params, false);
    }
}
