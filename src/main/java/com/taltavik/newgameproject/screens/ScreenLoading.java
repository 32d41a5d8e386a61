/*
 * Shows a loading screen with a progress bar, a moving plane marker and rotating tips while
 * updateFlow loads a level and builds its gameplay screens, then hands control to the promo screen
 * made for that level. The loading steps call setLoadProgress, which writes the static
 * loadProgress in bar pixels. render eases displayedProgress toward that value at the rate
 * progressSpeed, which the loader also changes. init must run before render because it creates the
 * bar bitmaps and geometry. On its first call updateFlow only reloads the game; the next call runs
 * the whole load, and later calls wait for the bar to fill before leaving.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.abilities.MarkerMissileGenerator;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.dailyReward.DailyRewardManager;
import com.taltavik.newgameproject.dailyReward.ScreenDailyReward;
import com.taltavik.newgameproject.dda.DDA;
import com.taltavik.newgameproject.events.EventRewardManager;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.newgameproject.events.ScreenEvents;
import com.taltavik.newgameproject.events.ScreenVersus;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.playerUnlockRewards.ScreenAbilities;
import com.taltavik.newgameproject.playerUnlockRewards.ScreenPlayerSelect;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenLoading extends Screen {
    public static float loadProgress; //range from 0 - progressMax
    public static long startTimeMillis;
    /**
     * Static flag that load sets and reset clears; no other code in this class reads it.
     */
    public static boolean loadingPaused = false;
    /**
     * Set when any loading step throws; from then on updateFlow returns at once and never retries.
     */
    public boolean loadFailed;
    public Bitmap backgroundImage;
    public Bitmap titleImage;
    public boolean resourcesReady;
    /**
     * Derived in init as progressMax * 0.0005, so a 400 px frame gives 0.2; no shown method reads
     * it.
     */
    public float progressStep;
    public float fillRatio;
    /**
     * Weight given to Utility.lerp each frame when easing displayedProgress toward loadProgress;
     * updateFlow lowers it to 0.001 or raises it up to 1 to slow or snap the bar.
     */
    public float progressSpeed = 0.08f;
    /**
     * Bar fill in pixels as drawn; this value, not loadProgress, decides when updateFlow leaves
     * the screen.
     */
    public float displayedProgress;
    public float screenScale;
    /**
     * Width of barFrameImage in pixels, so progress is kept in pixels and 100 percent fills the
     * frame.
     */
    public int progressMax;
    public Point barFillPosition;
    public Point barCenter;
    public Bitmap progressFillImage;
    public Bitmap barFrameImage;
    public Bitmap lbPlaneImage;
    public Bitmap leftCornerImage;
    /**
     * Set once the one-pass load in updateFlow has finished, so later calls skip straight to the
     * exit check.
     */
    public boolean loadingFinished;
    /**
     * Marks that updateFlow has already called PlatformService.reloadGame, so the load itself
     * starts on the following call.
     */
    public boolean loadThreadStarted;
    public Timer tipChangeTimer;
    public String currentTip;
    /**
     * Guard that stops releaseResources from re-entering while it is disposing, and cleared again
     * when it finishes.
     */
    public boolean disposing5 = false;

    //tips and tooltips
    public String[] loadingTips = {"Loading resources", "Initializing Warp Engine", "Locating Galaxy", "Loading Ammunition", "Engine Check Complete", "Firing Up the Engines", "Commencing Warp Jump", "Mapping Stars", "Arming Weapons", "Configuring Weapons", "Scanning Universe"};

    public GameFont loadingFont;
    public TipMessage tipMessage;
    public TipMessage secondaryTipMessage;

    public static void resetStatics() {

    }

    public ScreenLoading(int id, GameView gameView) {
        super(id, gameView, "screenLoading");

        // Height over width of the real display. A 1080 by 2400 portrait display gives about 2.22,
        // which is divided by 1.77 to about 1.25; anything at or below 1.78, such as landscape
        // 0.56, uses 1.
        screenScale = (float) Gdx.app.getGraphics().getHeight() / (float) Gdx.app.getGraphics().getWidth();

        // tall screens stretch the background vertically
        if (screenScale > 1.78f) {
            screenScale /= 1.77f;
        }else screenScale =1;

        tipChangeTimer = new Timer(3f);
        tipChangeTimer.startIfSet();
        // The index stays inside loadingTips only if randomIntRange returns values below its upper
        // bound.
        currentTip = loadingTips[PlatformService.randomIntRange(0, loadingTips.length)];
        dotTimer.startIfSet();

    }

    @Override
    public void load() {
        // Only the static flag changes here; the bitmaps are created in init.
        loadingPaused = true;
    }

    @Override
    public void reset() {
        // Disposes the bar bitmaps and helpers before the flag is cleared, so a later init starts
        // from null fields.
        releaseResources();
        loadingPaused = false;
    }

    /**
     * Every 0.2 s it advances dotCount, which adds zero to three dots after the tip.
     */
    public Timer dotTimer = new Timer(0.2f);
    public int dotCount = 0;

    @Override
    public void init() {
        // Bitmaps for this screen are created without packing. The bar geometry below reads
        // barFrameImage and progressFillImage, so those two loads must have succeeded.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            resourcesReady = false;

            backgroundImage = new Bitmap("Images/GUI/viewLevelSelect/bg1.png");

            titleImage = new Bitmap("Images/GUI/Title/TitleScreen.png");

            progressFillImage = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");

            lbPlaneImage = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");

            leftCornerImage = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");

            barFrameImage = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");

        } catch (Exception e1) {
            e1.printStackTrace();
        }


        // The frame is centred at half the virtual width and 90 percent of the virtual height. The
        // fill starts six fill-slice widths in from the left edge of the frame.
        barCenter = new Point(GameManager.virtualWidth * 0.5f, GameManager.virtualHeight * 0.90f);
        barFillPosition = new Point(barCenter.x - barFrameImage.getWidth() / 2.0f + progressFillImage.getWidth() * 6, GameManager.virtualHeight * 0.80f);

        progressMax = barFrameImage.getWidth();

        // Restarting at zero matters because setLoadProgress ignores any value below the current
        // percentage, and loadProgress is static, so it keeps its value across loads.
        loadProgress = 0;
        progressStep = progressMax * 0.0005f;
    }

    /**
     * Sets up the bullet trail, lightning and marker missile pools and loads the arm1 sprite
     * frames; updateFlow calls this at 30 percent, before the VFX pools are built.
     */
    public void initPools() {
        BulletTrailPool.init();
        lightningBoltPool.initStatics();
        MarkerMissileGenerator.initPool();
        lightningBoltPool.initStatics();
        SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/Sprites/arm1/arm1"));
    }

    @Override
    public void onAnimationStart(int animID) {
    }

    @Override
    public void onAnimationEnd(int animID) {
    }

    @Override
    public void checkAnimationWait() {
    }

    @Override
    public void onCommand(int commandID, int value, String[] commandParams) {
    }

    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch) {

        // setLoadProgress(105) stores 1.05 * progressMax, so with a 400 px frame loadProgress
        // becomes 420. This clamp brings it back to 400 before render eases toward it.
        if (loadProgress > progressMax) {
            loadProgress = progressMax;
        }

    }


    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // dotCount cycles 0, 1, 2, 3, 0, which buildDots turns into "", ".", "..", "...".
        if (dotTimer.tick()) {
            dotCount++;
            if (dotCount > 3) {
                dotCount = 0;
            }
        }
        // A new tip is chosen every 3 s, and it may be the same tip as before.
        if (tipChangeTimer.tick()) {
            currentTip = loadingTips[PlatformService.randomIntRange(0, loadingTips.length)];
        }
        // The background is centred with a vertical scale of screenScale, so tall displays are
        // covered without changing its width.
        Bitmap.drawBitmapRotated(polygonSpriteBatch, backgroundImage, GameManager.virtualWidth / 2f - backgroundImage.getWidth() / 2f, GameManager.virtualHeight / 2f - backgroundImage.getHeight() / 2f, backgroundImage.getWidth() / 2f, backgroundImage.getHeight() / 2f, 0, 1, screenScale);

        Bitmap.drawBitmapRotated(polygonSpriteBatch, titleImage, GameManager.virtualWidth / 2f - titleImage.getWidth() / 2f, GameManager.virtualHeight * 0.4f - titleImage.getHeight() / 2f, titleImage.getWidth() / 2f, titleImage.getHeight() / 2f, 0, 1, 1);
        displayedProgress = Utility.lerp(displayedProgress, loadProgress, progressSpeed);
        Bitmap.drawBitmap(polygonSpriteBatch, barFrameImage, barCenter.x - barFrameImage.getWidth() / 2f, barCenter.y - barFrameImage.getHeight() / 2f);
        // The fill image is a narrow slice stretched sideways. A 4 px slice with displayedProgress
        // 200 gives scale 50, so the drawn fill is exactly displayedProgress pixels wide.
        fillRatio = displayedProgress / progressFillImage.getWidth();
        Bitmap.drawBitmapRotated(polygonSpriteBatch, progressFillImage, barFillPosition.x, barCenter.y - progressFillImage.getHeight() / 2f, 0, 0, 0, fillRatio, 1);

        //left corner
        Bitmap.drawBitmapRotated(polygonSpriteBatch, leftCornerImage, barFillPosition.x - progressFillImage.getWidth()*2, barCenter.y - progressFillImage.getHeight() / 2f, 0, 0, 0, 1, 1);


        // fillWidth * fillRatio equals displayedProgress. The plane's right edge therefore follows
        // the end of the fill, shifted 2.5 slice widths to the right.
        Bitmap.drawBitmapRotated(polygonSpriteBatch, lbPlaneImage, barFillPosition.x + progressFillImage.getWidth() * fillRatio - lbPlaneImage.getWidth() + progressFillImage.getWidth() *2.5f, barCenter.y - lbPlaneImage.getHeight() / 2f, 0, 0, 0, 1, 1);
        if (currentTip != null) {
            // Centring uses the width of the tip without its dots, so the text does not slide
            // sideways as dots are added.
            Game.barFont.drawScaled(polygonSpriteBatch, (currentTip + buildDots(dotCount)), barCenter.x - Game.barFont.measureWidth(currentTip) / 2f, barCenter.y + barFrameImage.getHeight()*2.5f, 1);
        }
    }


    /**
     * Returns count dots; zero or a negative count gives an empty string.
     */
    public final String buildDots(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(".");
        }
        return sb.toString();
    }

    @Override
    public void onCloudMessage(String messageName) {
    }

    @Override
    public void onTouchDragged(int pX, int pY, int touchID) {
    }


    @Override
    public void onTouchDown(int pX, int pY, int touchID) {
    }


    @Override
    public void onTouchUp(int pX, int pY, int touchID) {
    }

    public void openPromoScreens() {
        // Each level start makes its own: the screens an earlier level of the session showed (its
        // claimed daily reward, an ended race) are not shown again.
        ViewGameplay.dailyRewardScreen = null;
        // Both fields stay null if the checks below fail or throw, and then switchScreen receives
        // null.
        ViewGameplay.versusScreen = null;
        try {
            // A level that uses a generated bundle never gets either promo screen.
            boolean visitedGenerateLevel = JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex());
            if (RemoteConfigReader.isAbilitiesEnabled()) {
                // With launchType 1, the daily reward is held back until the level after the
                // highest unlockable passes the first-session level. For example, first-session
                // level 5 and max unlockable 3 give 4 <= 5, so there is no reward yet.
                boolean versionCheck = !(ExtensionManager.launchType == 1 && LevelInfo.getMaxUnlockableLevel() + 1 <= DailyRewardManager.getFirstSessionLevel());
                ViewGameplay.playerQuery.getPlayer().getModeName();
                if (DailyRewardManager.isNewDay() && versionCheck && !visitedGenerateLevel) {
                    ViewGameplay.dailyRewardScreen = new ScreenDailyReward(gameView);
                }


                if (GalaxyEventsManager.isDailyCompetitiveActive() && !visitedGenerateLevel) {
                    ViewGameplay.versusScreen = new ScreenVersus(gameView, GalaxyEventsManager.getDailyCompetitiveMatchInfo());
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks forward from the current level and collects up to CHAINING_LEVELS distinct bundle file
     * names. A missing or non-numeric remote value means 1. For example, from level 10 with count
     * 3, levels 10 and 11 sharing a.zip and level 12 on b.zip give a.zip and b.zip before level 13
     * is reached.
     */
    public final String[] collectChainedLevelBundles() {
        int currentlevelIndex = LevelInfo.getCurrentLevel().getIndex();
        int count = 1;
        try {
            count = Integer.parseInt(Game.getRemoteString("CHAINING_LEVELS"));
        } catch (Exception e) {
            //  Do Nothing
        }
        ArrayList<String> resolvedBundles = new com.taltavik.platform.ArrayList<>();

        for (int i = 0; i < LevelInfo.levels.size() && resolvedBundles.size() < count; i++) {
            int levelToPick = currentlevelIndex + i;
            // Guards the end of the level list, since the loop counter is bounded by the list size
            // rather than by the remaining levels.
            if (levelToPick < LevelInfo.levels.size()) {
                Level level = (Level) LevelInfo.levels.get(levelToPick);
                String levelBundleName = AssetsBundleManager.resolveBundleName(level.getMapPath());

                if (levelBundleName != null) {
                    levelBundleName += ".zip";
                }

                // A generated bundle name replaces the map's bundle, as in updateFlow, so both
                // places resolve the same file.
                String generatedBundleName = JSONLevelInfoReader.getBundleName(level.getIndex());
                if (generatedBundleName != null) {
                    levelBundleName = generatedBundleName + ".zip";
                }

                if (levelBundleName != null && !resolvedBundles.contains(levelBundleName)) {
                    resolvedBundles.add(levelBundleName);
                }
            }
        }
        return (String[]) resolvedBundles.toArray();
    }

    @Override
    public void updateFlow() {
        try {
            if (loadFailed) return;

            // The first call only starts the reload and returns, so the level data is loaded on
            // the next call.
            if (!loadThreadStarted) {
                Debug.logInfo("loading screen startLoadingThread");
                PlatformService.reloadGame();
                loadThreadStarted = true;
                return;
            }

            // The whole load runs in this single pass. Each setLoadProgress call moves the bar
            // target forward, and any exception jumps to the catch below, which marks the load as
            // failed.
            if (!loadingFinished) {
                DDA.initLevel();
                ScoreManager.resetEnemyCount();
                EventRewardManager.clearBlocked();
                setLoadProgress(0);
                loadLevelConfig();
                LevelInfo.loadBundleName();
                setLoadProgress(5);
                RemoteConfigReader.loadConfigs();
                setLoadProgress(15);
                // Levels with a generated bundle require a manifest; if it fails to load, the
                // IllegalStateException ends the whole load.
                if (JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) != null) {
                    ManifestReader.loadManifest(LevelInfo.getCurrentLevel().getIndex());
                    if (ManifestReader.getManifest() == null) throw new IllegalStateException();
                }

                BulletSpawner.loadImpactConfig();

                BulletSpawnerPowerUpVariants.load();

                setLoadProgress(25);

                //Load Level Bundle
                String levelBundle = AssetsBundleManager.resolveBundleName(LevelInfo.getCurrentLevel().getMapPath());

                if (levelBundle != null) {
                    levelBundle += ".zip";
                }

                String generatedBundleName = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex());
                if (generatedBundleName != null) {
                    levelBundle = generatedBundleName + ".zip";
                }

                if (levelBundle != null) {
                    AssetsBundleManager.updateLastAccessedBundle(levelBundle);
                }

                if (JSONLevelInfoReader.hasUsedBossLevel(LevelInfo.getCurrentLevel().getIndex())) {
                    collectChainedLevelBundles();
                }

                CustomBulletManager bm = CustomBulletManager.instance;
                if (bm != null) {
                    bm.resetState();
                }

                GameManager.camera.update(0);
                Debug.logInfo("Creating Atlas");
                startTimeMillis = PlatformService.getEpochMillis();
                // Help prompts start over only when the same level as last time is played again.
                if(LevelInfo.getCurrentLevel()!=null && LevelInfo.getCurrentLevel().getIndex() == Level.lastPlayedLevel){
                    HUDHelpPrompts.resetPrompts();
                }
                setLoadProgress(30);
                initPools();
                // Each setPacking call comes before a group of loads and stays in effect until the
                // next one: HUD around the controller and HUD setup, NONE for the gameplay
                // screens, DEFAULT for the rest.
                Bitmap.setPacking(Bitmap.Packing.HUD);
                Debug.logInfo("Init Controller");
                ControllerManager.initialize(true);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);
                Debug.logInfo("Loading loadConfigFiles");
                PlayerSupplies.loadConfig();
                ViewGameplay.startTimeScaleTween(1, 1, 0f);
                ViewGameplay.loadGameplayConfigs();

                setLoadProgress(32);

                // Generated-bundle levels turn vibration on; other levels use the player's saved
                // vibration setting.
                if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
                    PlayerProfile.setVibrationEnabled(true);
                } else {
                    PlayerProfile.loadVibration();
                }

                Debug.logInfo("Loading loadGeneralBitmaps");
                BitmapCacher.loadCommonResources();

                setLoadProgress(60);

                Debug.logInfo("Loading loadViewGamePlayScreens");
                Bitmap.setPacking(Bitmap.Packing.NONE);

                // Moves the bar from 60 through 65, 70, 75 and 78 percent while it builds the
                // screens.
                createGameplayScreens();

                setLoadProgress(80);

                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                Debug.logInfo("Loading initObjectPools");
                Debug.logInfo("Loading initVFXPool");
                VFX.initVFXPool();
                SpriteVFX.initVFXPool();

                setLoadProgress(83);
                Debug.logInfo("Loading initAdditiveVFXPool");
                AdditiveVFX.initAdditiveVFXPool();
                Debug.logInfo("Loading initFireVFXPool");
                Debug.logInfo("loading Sounds");
                SoundManager.loadNoSounds();
                setLoadProgress(85);
                SoundManager.loadPlaceholderSounds();
                SoundManager.loadGuiSounds();
                SoundManager.loadBulletSounds();
                SoundManager.loadExplosionSounds();
                setLoadProgress(90);
                Debug.logInfo("Loading initializePolygonMap");
                PlayerInventory.loadInventory();
                PlayerProfile.updateCashMultiplier();
                Bitmap.setPacking(Bitmap.Packing.HUD);
                HUDManager.initialize();
                // The bar creeps while the level assets load, so it does not appear to finish
                // early.
                progressSpeed = 0.001f;
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                ViewGameplay.loadLevelAssets();

                setLoadProgress(95);

                openPromoScreens();
                // The main player is prepared for the level first. Supplies and inventory are then
                // applied to every player in the query.
                ViewGameplay.playerQuery.getPlayer().initForLevel();
                setLoadProgress(98);
                progressSpeed = 0.01f;
                Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
                while (iterator.hasNext()) {
                    Player value = (Player) iterator.next();
                    PlayerSupplies.applySupplies(value);
                    PlayerInventory.applyInventory(value);
                }
                ViewGameplay.activateCheckpoint();
                setLoadProgress(100);
                // Passes whether activateCheckpoint left an active checkpoint, so this call must
                // follow it.
                CameraController.resetCamera(ViewGameplay.activeCheckpoint != null);
                ControllerManager.setPlayer(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().playerMovementAngle);

                ViewGameplay.playerManager = new PlayerManager();

                Debug.logInfo("Loading ScoreManager");
                ScoreManager.resetScore();

                Respawner.reset();
                Bitmap.setPacking(Bitmap.Packing.NONE);
                InputToGameMapper.setRemapMode(false);
                setLoadProgress(105);
                GalaxyEventsManager.resetAllEvents();

                ParticleEffect.initialize();

                // Progress is in pixels, so a gap under 5 means within 5 px of the target; in that
                // case the bar snaps to it at speed 1.
                progressSpeed = 0.1f;
                if (Math.abs(displayedProgress - loadProgress) < 5) {
                    progressSpeed = 1f;
                }
                loadingFinished = true;

                if (GameGDX.vibrationActive) {
                    ControllerManager.refresh();
                }
                // A failure here is printed and does not fail the load; without a network the
                // wallet level is then removed.
                try {
                    OfflineLevelWallet.loadRemoteOrSavedConfig(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!com.taltavik.gamemanager.Utility.isNetworkAvailable()) {
                    OfflineLevelWallet.removeWalletLevel();
                }


                PlatformService.clearGameSession();
            }
        } catch (Exception e) {
            loadFailed = true;
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            // When a loading thread is recorded, the session is cleared only if this code runs on
            // that thread; with none recorded, it is cleared regardless.
            if (GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.clearGameSession();
                }
            } else {
                PlatformService.clearGameSession();
            }
            GameGDX.instance.platform.logError("LoadingThreadCrash", e);
            e.printStackTrace();
            // Returning here skips the exit check, so a failed load stays on this screen.
            return;
        }

        // leave the loading screen once the bar has visibly filled
        if (displayedProgress > progressMax - 2) {
            ScoreManager.startTimer();
            Bitmap.setPacking(Bitmap.Packing.NONE);
            sendLevelStartAnalytics();
            AbilityManager.expireAbilities();
            // Score timing, analytics and ability expiry all happen once, just before gameplay is
            // entered; the promo screen made for this level (daily reward, else versus) opens first.
            ViewGameplay.switchScreen(ViewGameplay.dailyRewardScreen != null ? ViewGameplay.dailyRewardScreen : ViewGameplay.versusScreen);
        }
    }

    /**
     * Sends Level_Start with the wallet coins, the level name, the unlocked level, the bundle
     * name, the attempt count and the mode. Lives is always "NA". Any exception is only logged, so
     * analytics cannot block entering the level.
     */
    public final void sendLevelStartAnalytics() {
        try {
            DictionaryKeyValue levelStartData = new DictionaryKeyValue();
            levelStartData.put("lives", "NA");
            levelStartData.put("currency", "" + ScoreManager.getWalletCoins());
            levelStartData.put("level", "" + LevelInfo.getCurrentLevel().getDisplayName());
            levelStartData.put("unlockedLevel", LevelInfo.getMaxUnlockableLevel());
            levelStartData.put("checksum", LevelInfo.getBundleName());
            levelStartData.put("attempt", ViewGameplay.restartCount);
            levelStartData.put("modeName", ViewGameplay.playerQuery.getPlayer().getModeName());
            AnalyticsManager.logEvent("Level_Start", levelStartData, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Most screens are always built. The events and abilities screens depend on remote config
     * flags, and the appreciation screen depends on Game.showAppreciation.
     */
    public final void createGameplayScreens() {

        if (RemoteConfigReader.isEventsEnabled()) {
            ViewGameplay.eventsScreen = new ScreenEvents(gameView);
        }

        LevelInfo.applyGoldRewards(Game.livesJson);

        setLoadProgress(65);
        ViewGameplay.pauseScreen = new ScreenPause(401, gameView);

        ViewGameplay.extraScreen = new ScreenPlayerSelect(gameView);
        ViewGameplay.levelEndScreen = new ScreenLevelClearSkinRewards(404, gameView);

        setLoadProgress(70);

        ViewGameplay.fallbackScreen = new ScreenSaveME(418, gameView);
        ViewGameplay.nextLevelScreen = new ScreenGameOver(405, gameView);
        ViewGameplay.creditsScreen = new ScreenWarning(421, gameView);


        setLoadProgress(75);

        ViewGameplay.noInternetScreen = new ScreenNoInternet(424, gameView);
        ViewGameplay.levelSelectScreen = new ScreenPowerUpSelection(425, gameView);
        ViewGameplay.upgradeScreen = new QuitConfirmationScreen(gameView);
        setLoadProgress(78);

        if (RemoteConfigReader.isAbilitiesEnabled()) {
            ViewGameplay.abilitiesScreen = new ScreenAbilities(gameView);
        }
        ViewGameplay.optionsScreen = new ScreenReset(406, gameView);

        if (Game.showAppreciation) {
            ViewGameplay.pauseMenuScreen = new ApprciationScreen(gameView);
        }
    }

    /**
     * Builds a fresh level map and applies the difficulty multipliers and saved data to it. An
     * exception in any of these steps is swallowed, and the JSON level info is still loaded
     * afterwards.
     */
    public final void loadLevelConfig() {
        try {
            com.taltavik.platform.DictionaryKeyValue value = new com.taltavik.platform.DictionaryKeyValue<>();
            LevelInfo.fillLevelMap(value);
            LevelInfo.applyDifficultyMultipliers(Game.multipliersJson, value);
            LevelInfo.applySavedData(Game.saveMeJson, value);
        } catch (Exception e) {
        }
        JSONLevelInfoReader.loadLevelInfo(false);
    }

    /**
     * Takes a percentage and stores it in bar pixels, ignoring any value below the current
     * percentage so the bar never moves back. With progressMax 400 and loadProgress 120 (30
     * percent), 25 is ignored and 32 sets 128.
     */
    public void setLoadProgress(int value) {
        System.out.println("Loading Thread " + Thread.currentThread().getName() + " percent " + value);
        if (value < loadProgress * 100f / progressMax) return;
        loadProgress = value / 100f * progressMax;
    }

    @Override
    public void releaseResources() {
        // Each field is disposed and then set to null, so running this again skips whatever is
        // already gone.
        if (disposing5) return;

        disposing5 = true;
        if (barFillPosition != null) {
            barFillPosition.dispose();
        }
        barFillPosition = null;
        if (barCenter != null) {
            barCenter.dispose();
        }
        barCenter = null;
        if (progressFillImage != null) {
            progressFillImage.dispose();
        }
        progressFillImage = null;
        if (barFrameImage != null) {
            barFrameImage.dispose();
        }
        barFrameImage = null;
        if (backgroundImage != null) {
            backgroundImage.dispose();
        }
        backgroundImage = null;
        if (titleImage != null) {
            titleImage.dispose();
        }
        titleImage = null;
        if (lbPlaneImage != null) {
            lbPlaneImage.dispose();
        }
        lbPlaneImage = null;
        if (leftCornerImage != null) {
            leftCornerImage.dispose();
        }
        leftCornerImage = null;
        if (loadingFont != null) {
            loadingFont.dispose();
        }
        loadingFont = null;
        if (tipMessage != null) {
            tipMessage.dispose();
        }
        tipMessage = null;

        if (secondaryTipMessage != null) {
            secondaryTipMessage.dispose();
        }
        secondaryTipMessage = null;

        if (buttonSelector != null) {
            buttonSelector.deallocate();
        }
        buttonSelector = null;
        disposing5 = false;
    }

    @Override
    public void deallocate() {
        // All clean-up is handed to Deallocator with this screen as the target.
        Deallocator.deallocate(this, null, false);
    }

}
