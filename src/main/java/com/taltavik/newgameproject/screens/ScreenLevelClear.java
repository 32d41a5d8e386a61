/*
 * Shows the results once a level is cleared and then moves play on to the next level. The
 * constructor loads resources, and initialize builds both spine skeletons and the rate-prompt
 * geometry. onLoad pays out coins and saves progress; activate works out the rank, picks the star
 * animation and decides whether the rate prompt shows. Each update ticks the streak panel, the
 * animated score and the handler picked by the static phase field, then advances the skeletons and
 * their collision boxes. Taps on collision boxes start button animations, and onAnimationComplete
 * acts on them. Keys and axes go through a ButtonSelector into the same pointer handlers.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AnalyticsConstants;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.abilities.BoostersSF2;
import com.taltavik.newgameproject.abilities.StreakRewardPanel;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sprint.ExperimentInfoReader;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

/**
 * Level-clear results screen.
 * Renders completion stats (score, destroyed count, level name) with
 * skeleton animations, a double-reward ad prompt, a rate prompt and progression into the next level.
 */
public class ScreenLevelClear extends Screen implements AdEventListener {
    /**
     * Static, so every instance shares it; phases three and four move it toward the centre or off
     * to the right.
     */
    public static float slidePos;
    /**
     * Selects the update handler in update; activate always sets it to 5, and values outside 1 to
     * 6 do nothing.
     */
    public static int phase;
    public SpineSkeleton mainSkeleton;
    public CollisionSpine mainCollision;
    /**
     * Hashes of the button animation names; onAnimationComplete compares the finished animation id
     * with these to decide what the tap does.
     */
    public int nextButtonId = PlatformService.hashString("nextClick"), watchAdsButtonId = PlatformService.hashString("watchAdsClick");
    public GUIObject nextButton;
    //layouts
    public static float centerX = GameManager.screenWidth / 2;
    public static float positionY = GameManager.screenHeight / 2;

    public Timer fadeTimer;
    public Timer idleTimer;
    public SkeletonResources skeletonResources;

    //stats rows
    public float[] rowPositions;
    public float rowSpacing;

    //stats row values
    public int accuracyRow, deathsRow, enemiesRow, comboRow, cashRow, rewardRow, statRow6, statRow7, rewardTarget, rank, bestRank;

    // animated Score
    public IncrementingValue animatedScore;
    public boolean scoreCounting;

    public static final int missionClearResId = PlatformService.hashString("MissionClear1");

    //rate us
    public SpineSkeleton starSkeleton;
    public CollisionSpine starCollision;
    public Timer delayTimer;
    public boolean showRatePrompt;

    public Point starPoint1;
    public Point starPoint2;
    public Point starPoint3;
    public Point starPoint4;
    public Point starPoint5;


    public Timer pulseTimer;

    // double reward
    public Point centerPoint;
    public Point buttonPoint;
    public int levelScore;
    public boolean watchAdsActive;
    public StreakRewardPanel streakPanel;
    public Bone streakBone;

    //star animation
    public static int alphaLimit = 255;
    /**
     * One-shot timer for the slide sound in phase three, started by phase one.
     */
    public Timer slideSoundTimer = new Timer(1);
    /**
     * While this runs, every stat row holds its value, which gives the pause between one row
     * finishing and the next one starting.
     */
    public Timer statPauseTimer = new Timer(1);
    public GameFont scoreFont;
    public Timer streakPanelTimer;
    /**
     * Index of the stat row that is counting now; -1 means no row has started, and phase six moves
     * it to 0 on its first frame.
     */
    public int currentStat = -1;
    /**
     * Static gate for the phase-five exit; activate clears it and only allowProceed sets it.
     */
    public static boolean readyToContinue;
    public AdEventListener doubleRewardListener;
    public String[] rowLabels;
    public int countUp;
    /**
     * Handle of the looping count sound, kept so updateStatRow can check whether that loop is
     * still playing before it starts another.
     */
    public long soundId;
    public boolean exitStarted;
    public int userRating;
    public int rankSoundId;
    /**
     * Guards deallocateClass against re-entry while it is releasing members.
     */
    public boolean disposing = false;

    public ScreenLevelClear(int id, GameView view) {
        super(id, view, "ScreenLevelClear");
        PlatformService.hashString("levelClearIdle");
        // The level-clear skeleton data has to be loaded before initialize builds mainSkeleton
        // from it.
        BitmapCacher.loadLevelClearResources();
        initialize();
        SoundManager.loadScoreSounds();
        BitmapCacher.levelClearBackground = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        // Must come after initialize, because createNextButton reads buttonPoint, which initialize
        // sets.
        nextButton = createNextButton();
        streakPanelTimer = new Timer(1.2f);
        // Runs once for 1.2 seconds; update then deactivates it and refreshes the streak panel a
        // single time.
        streakPanelTimer.activate();
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void onLoad() {
        ScoreManager.logCoinsEarned("levelClear", ScoreManager.getCoinsEarned(), LevelInfo.getCurrentLevel().getIndex());
        // Captured before awardCoins runs, so it holds the coins earned in this level for the
        // double-reward offer.
        levelScore = ScoreManager.getCoinsEarned();
        ScoreManager.awardCoins();
        // Bundle cleanup is skipped when debugLevelId holds -999; otherwise the level's asset
        // bundle is queued for deletion.
        if (Game.debugLevelId != -999) {
            if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex())) {
                String bundleName = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex());
                if (bundleName != null) {
                    AssetsBundleManager.addToDeleteBuffer(bundleName);
                }
            } else {
                AssetsBundleManager.addToDeleteBuffer(JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()));
            }
        }

        GameData.save();
        // Passes kills as a percentage of the level's total enemies, together with the boss flag.
        LevelInfo.saveStarRating(ScoreManager.getKills() / ScoreManager.getTotalEnemies() * 100f, LevelInfo.getCurrentLevel().isBossLevel);
        LevelInfo.getCurrentLevel().setCompleted(true);
        // The next level is unlocked only when this level's index is below the level count.
        if (LevelInfo.getCurrentLevel().getIndex() < LevelInfo.getLevelCount()) {
            LevelInfo.unlockNextLevel();
        }
        logLevelClear();
    }

    @Override
    public void paintBackground(PolygonSpriteBatch g) {
        ViewGameplay.getInstance().drawWorld(g);
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        // Fills a black rectangle 40% larger than the screen, offset by 20% on each side. On a
        // 720-wide screen it runs from x=-144 to 864, so it covers the whole screen with a margin.
        float x = -GameManager.screenWidth * 0.2f;
        float y = -GameManager.screenHeight * 0.2f;
        float width = GameManager.screenWidth * 1.4f;
        float height = GameManager.screenHeight * 1.4f;
        Bitmap.drawPixelRect(g, x, y, width, height, 0, 0, 0, 255);
        BurstingConfettiGenerator.getInstance().paint2(g);

        SpineSkeleton.render(g, mainSkeleton.skeleton);

        SpineSkeleton.render(g, starSkeleton.skeleton);


        //currentLevel
        String currentLevel = LevelInfo.getCurrentLevel().getName();
        currentLevel = currentLevel.toUpperCase();
        Bone currentLevelBone = mainSkeleton.skeleton.findBone("currentLevel");
        // The text is centred on the bone by subtracting half its measured width and half the
        // font's line height.
        ViewGameplay.getInstance().headerFont.drawAt(currentLevel, g, currentLevelBone.getWorldX() - ViewGameplay.getInstance().headerFont.measureWidth(currentLevel) / 2, currentLevelBone.getWorldY() - ViewGameplay.getInstance().headerFont.getLineHeight() / 2);

        //score
        if (animatedScore != null) {
            String scoreString = "" + animatedScore.getValue();
            Bone scoreBone = mainSkeleton.skeleton.findBone("score");
            scoreFont.drawAt(scoreString, g, scoreBone.getWorldX() - scoreFont.measureWidth(scoreString) / 2, scoreBone.getWorldY() - scoreFont.getLineHeight() / 2);
        } else {
            // Without an animated score, the larger of the captured level score and the current
            // coins earned is shown. After the double reward sets coins earned to twice
            // levelScore, 150 becomes 300 on screen.
            String scoreString = "" + Math.max(levelScore, ScoreManager.getCoinsEarned());
            Bone scoreBone = mainSkeleton.skeleton.findBone("score");
            scoreFont.drawAt(scoreString, g, scoreBone.getWorldX() - scoreFont.measureWidth(scoreString) / 2, scoreBone.getWorldY() - scoreFont.getLineHeight() / 2);
        }

        String destroyedString = (int) ScoreManager.getKills() + "";
        // When isBossStage reports true for the index plus one, the count is replaced by the fixed
        // text 1/1.
        if (LevelInfo.isBossStage(LevelInfo.getCurrentLevel().getIndex() + 1)) destroyedString = "1/1";
        Bone destroyedBone = mainSkeleton.skeleton.findBone("destroyed");
        scoreFont.drawAt(destroyedString, g, destroyedBone.getWorldX() - scoreFont.measureWidth(destroyedString) / 2, destroyedBone.getWorldY() - scoreFont.getLineHeight() / 2);


        streakPanel.draw(g);
        if (showRatePrompt) {
            // The dark overlay, at alpha 220, sits above the results so the rate panel stands out.
            Bitmap.drawPixelRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 220);
            drawStars(g);
        }
    }

    /**
     * Counts a displayed number from startValue to targetValue over a fixed number of steps,
     * looping sound 367 while it counts.
     */
    public class IncrementingValue {
        public float currentValue, startValue, targetValue, progress;
        public boolean startSoundPending;
        public boolean finishSoundPending;


        public int getValue() {
            return (int) currentValue;
        }

        //advances the value one step; returns true once the target is reached
        public boolean update() {
            if (startSoundPending) {
                startSoundPending = false;
                SoundManager.playSound(367, true);
            }
            // Progress grows by 1/48 per call and is capped at 1, so a count from 0 reaches its
            // target after 48 calls.
            progress += 0.020833334f;
            if (progress > 1) {
                progress = 1;
            }
            currentValue = Utility.interpolate(startValue, targetValue, progress);
            // Once within 0.1 of the target, the value snaps to it and the loop sound is stopped
            // if finishSoundPending was set; every later call also returns true.
            if (Math.abs(currentValue - targetValue) <= 0.1f) {
                if (finishSoundPending) {
                    finishSoundPending = false;
                    SoundManager.stopSound(367);
                }

                currentValue = targetValue;
                return true;


            }
            return false;
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // The streak panel sees the tap first; while it reports canInteract, the tap goes no
        // further.
        streakPanel.handleTap(x, y);
        if (streakPanel.canInteract()) return;
        if (!showRatePrompt) {
            String bodyname = mainCollision.getCollidedBoxName(x, y);

            // The tap only starts the button animation; leaving the level happens in
            // onAnimationComplete when that animation ends.
            if (bodyname.equals("resume_box")) {
                mainSkeleton.playAnimation(nextButtonId, 1);
                ViewGameplay.restartCount = 1;
            }

            if (bodyname.equals("watchAds_box")) {
                mainSkeleton.playAnimation(watchAdsButtonId, 1);
            }
        }


        // Star hit boxes are tested from first to fifth, and the next button only when no star was
        // hit.
        if (showRatePrompt) {
            if (isInside(x, y, starPoint1, BitmapCacher.rateStarFilled)) {
                setUserRating(1);
            } else if (isInside(x, y, starPoint2, BitmapCacher.rateStarFilled)) {
                setUserRating(2);
            } else if (isInside(x, y, starPoint3, BitmapCacher.rateStarFilled)) {
                setUserRating(3);
            } else if (isInside(x, y, starPoint4, BitmapCacher.rateStarFilled)) {
                setUserRating(4);
            } else if (isInside(x, y, starPoint5, BitmapCacher.rateStarFilled)) {
                setUserRating(5);
            } else if (nextButton.isInside(x, y)) {
                Game.playClickSound();
                nextButton.press();
            }

        }


    }

    public final boolean isInside(int x, int y, Point starPoint, Bitmap star) {
        // The box runs right from starPoint.x by the bitmap width and is centred vertically on
        // starPoint.y, with the edges excluded. Stars sit 74 pixels apart at y=690.
        return x > starPoint.x && x < starPoint.x + star.getWidth() && y > starPoint.y - star.getHeight() / 2 && y < starPoint.y + star.getHeight() / 2;
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // A rating is committed only when the pointer is released over the next button while the
        // prompt is showing.
        if (showRatePrompt && nextButton.isInside(x, y)) {
            try {
                DictionaryKeyValue parameters = new DictionaryKeyValue();
                parameters.put("UserRating", userRating + "");
                parameters.put("currency", ScoreManager.getWalletCoins());
                parameters.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
                AnalyticsManager.logEvent("RateApp", parameters, false);
            } catch (Exception e) {
                Debug.log("Error while logging event");
            }

            // Stores the rated flag and hides the prompt for every rating, including 0.
            Storage.save("rateApp", "rated");
            showRatePrompt = false;
            // A rating of 0 only closes the prompt, 1 to 4 log a BadRating event and show a
            // thank-you dialog, and 5 opens the store page.
            switch (userRating) {
                case 0:
                    hideRatePrompt();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    logBadRating();
                    PlatformService.showOkDialog("Space Shooter", "Thank you for rating.");
                    break;
                case 5:
                    GameGDX.instance.platform.openStorePage();
                    hideRatePrompt();
                    break;
            }

        }

    }

    @Override
    public void update() {
        if (streakPanelTimer.update()) {
            streakPanelTimer.deactivate();
            streakPanel.update();
        }
        if (animatedScore != null) {
            animatedScore.update();
        }
        // Checked every frame, because the skeleton update could otherwise put the bone back.
        if (watchAdsActive) {
            // hides the watch-ads button once the reward has been granted
            mainSkeleton.skeleton.findBone("watchAdsBone").setPosition(1000f, 1000f);
        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        PolygonMap.getInstance().updateEntities();
        CollisionManager.updateCollisions();
        BurstingConfettiGenerator.getInstance().update2();
        // The phase handler runs after entity and collision updates, and before the skeletons
        // advance, so taps and phase changes are seen by this frame's skeleton pose.
        switch (phase) {
            case 1:
                updatePhaseOne();
                break;
            case 2:
                updatePhaseTwo();
                break;
            case 3:
                updatePhaseThree();
                break;
            case 4:
                updatePhaseFour();
                break;
            case 5:
                updatePhaseFive();
                break;
            case 6:
                // The first frame of phase six starts row 0.
                if (currentStat == -1) {
                    currentStat++;
                }
                if (idleTimer.update()) {
                    SoundManager.playSound(369, false);
                }
                // Rows count only until row 7 completes and activates idleTimer; after that,
                // updateStatRows no longer runs while the timer is enabled.
                if (!idleTimer.isEnabled()) {
                    updateStatRows();
                }
                break;
            default:
                break;
        }
        ScoreManager.tickTimer();
        mainSkeleton.update();
        starSkeleton.update();
        mainCollision.update();
        starCollision.update();
        streakPanel.updateWithBone(streakBone);
    }

    @Override
    public void onRewardEarned() {
        Debug.log("ADDED REWARD....");
        // This screen's own listener adds the coins earned; the double-reward ad uses
        // doubleRewardListener instead.
        PlayerWallet.addCoins(ScoreManager.getCoinsEarned(), 1);
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onPause() {
    }

    public void onTextEvent(String name) {
    }

    public void onDataEvent(int type, int code, String[] values) {
    }

    @Override
    public void activate() {
        BoostersSF2.reset();
        logActivateEvent();
        BurstingConfettiGenerator.getInstance().onFrame(0);
        BurstingConfettiGenerator.getInstance().setRunning(true);
        // The middle ad is cached only when ads are not removed and it is neither loaded nor
        // loading, so no request is duplicated.
        if (!Game.adsRemoved) {
            if (!AdManager.isAdLoaded("middle") && !AdManager.isAdLoading("middle")) {
                AdManager.cacheAd("middle");
            }
        }
        PowerUps.selectionState = 1;
        // Cleared so phase five cannot leave until allowProceed is called again for this visit.
        readyToContinue = false;
        MusicManager.pauseMusic();
        InputToGameMapper.setRemapMode(true);
        centerX = GameManager.screenWidth / 2;
        slidePos = GameManager.screenWidth * 2f;
        countUp = 0;
        phase = 5;
        // Sets the count target used by advanceCount and phase five to 190; resetStatics restores
        // 255.
        alphaLimit = 190;

        this.rank = InGameRankCalculater.calculateRank(ScoreManager.getDeaths(), ScoreManager.accuracy.getValue());

        bestRank = LevelInfo.getBestRank(LevelInfo.getCurrentLevel());
        // The stored best rank only rises: a rank of 6 over a best of 4 saves 6, while 3 over 4
        // saves 4 again.
        if (rank > bestRank) {
            bestRank = rank;
        }
        LevelInfo.setBestRank(LevelInfo.getCurrentLevel(), bestRank);
        Debug.log(" level RANK " + rank);
        Debug.log(" Best RANK " + bestRank);

        // The sound id is fixed here, so the random choice for ranks 9 and 10 is made once per
        // activation; it plays when stat row 7 completes.
        rankSoundId = PlatformService.hashString("audio/gui/appreciation/" + getRankLabel(rank));
        mainSkeleton.setAnimation(PlatformService.hashString("levelClearIdle"), true);
        // Reads the stored star count for the level at index plus one, defaulting to 0, and plays
        // the matching star animation once.
        int star = Integer.parseInt(Storage.get("LevelStarInfo_LevelCurrent" + (LevelInfo.getCurrentLevel().getIndex() + 1), "0"));
        starSkeleton.setAnimation(PlatformService.hashString(star + "Star"), false);
        // The prompt shows when the platform reports the game ready and the level index has
        // reached rateMyAppLevelID.
        showRatePrompt = PlatformService.isGameReady() && LevelInfo.getCurrentLevel().getIndex() >= Game.rateMyAppLevelID;
        PostNotificationRuntimePermissionManager.requestPermissionIfNeeded(LevelInfo.getCurrentLevel().getIndex() + 1);

        streakBone = mainSkeleton.skeleton.findBone("streak");
        // A fresh panel is built each activation, and its bone is looked up first so update can
        // place it every frame.
        streakPanel = new StreakRewardPanel();
        streakPanel.update();
        // With autoSkipLevelClear and no hold, the next level starts once the cleared level's rank
        // and stars are read and saved.
        if (!Game.holdLevelClear && Game.autoSkipLevelClear)
            finishLevel();
    }

    public final String getRankLabel(int rank) {
        // Ranks 3 to 8 map in pairs to fixed labels, 9 and 10 choose one of two labels by whether
        // a random int is even, and every other rank uses the calculator's own name.
        switch (rank) {
            case 3:
            case 4:
                return "victory";
            case 5:
            case 6:
                return "welldone";
            case 7:
            case 8:
                return "awesome";
            case 9:
                if (PlatformService.randomInt() % 2 == 0) {
                    return "epic";
                } else {
                    return "incredible";
                }
            case 10:
                if (PlatformService.randomInt() % 2 == 0) {
                    return "perfect";
                } else {
                    return "flawless";
                }
            default:
                return InGameRankCalculater.getRankName(rank);
        }
    }

    @Override
    public void initialize() {
        this.mainSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkeleton);
        // Centres the skeleton on screen; the updates that follow run before victoryBone's world
        // position is read to place the star skeleton.
        mainSkeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
        mainCollision = new CollisionSpine(mainSkeleton.skeleton);
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();
        //stars

        Bone starBoundingBone = mainSkeleton.skeleton.findBone("victoryBone");
        starSkeleton = new SpineSkeleton(this, BitmapCacher.victoryDefeatedSkeleton);
        starSkeleton.skeleton.setPosition(starBoundingBone.getWorldX(), starBoundingBone.getWorldY());
        starCollision = new CollisionSpine(starSkeleton.skeleton);


        // Runs on a completed double-reward ad. It adds levelScore again and sets coins earned to
        // twice levelScore, so 150 gives 150 more coins and a total of 300; watchAdsActive then
        // hides the button.
        doubleRewardListener = new AdEventListener() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onRewardEarned() {

                PlatformService.showSimpleDialog(1, "Congratulations", "Congratulations!! You earned " + levelScore + " extra Coins.");
                PlayerWallet.addCoins(levelScore, 1);
                ScoreManager.setCoinsEarned(levelScore * 2);
                ScoreManager.logCoinsEarned("levelClear_doubleCoins", ScoreManager.getCoinsEarned(), LevelInfo.getCurrentLevel().getIndex());
                watchAdsActive = true;
            }
        };
        exitStarted = false;
        SoundManager.stopAllSounds();
        // Keeps a font that was already set and falls back to the game's default font otherwise.
        if (scoreFont == null)
            scoreFont = Game.defaultFont;
        rowPositions = new float[6];
        // Each row sits rowSpacing plus 7 below the previous one; with rowSpacing at its default
        // 0, rows fall at 0, 7, 14, 21, 28 and 35.
        for (int i = 1; i < rowPositions.length; i++) {
            rowPositions[i] = rowPositions[i - 1] + rowSpacing + 7f;
        }
        rowLabels = new String[6];


        rowLabels[0] = "ACCURACY";
        rowLabels[1] = "DEATHS";
        rowLabels[2] = "ENEMIES KILLED";
        rowLabels[3] = "MAX COMBO";
        rowLabels[4] = "CASH EARNED";
        // The last row's label depends on whether the game runs in level-reward mode.
        if (Game.levelRewardMode)
            rowLabels[5] = "LEVEL REWARD";
        else
            rowLabels[5] = "GOLD EARNED";

        fadeTimer = new Timer(1);
        idleTimer = new Timer(50000);
        delayTimer = new Timer(2);
        centerPoint = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // The five rating stars are spaced 74 pixels apart on one row; drawStars and isInside both
        // use these points.
        starPoint1 = new Point(171, 690);
        starPoint2 = new Point(245, 690);
        starPoint3 = new Point(319, 690);
        starPoint4 = new Point(393, 690);
        starPoint5 = new Point(467, 690);

        pulseTimer = new Timer(2);
        pulseTimer.deactivate();
        buttonPoint = new Point(358, 816);

        // Built last, and used by update and the key and axis handlers.
        buttonSelector = new ButtonSelector(); // initialize the button gui element
    }

    @Override
    public void keyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            // keyCode 118 turns the selected button's position into a press, so keyboard and
            // gamepad input reuse the pointer logic.
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                pointerPressed(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            // The matching release, which lets a key commit a rating through pointerReleased.
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                pointerReleased(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    public void axisInput(int axis, int value) {
        if (buttonSelector != null) {
            buttonSelector.axisInput(axis, value);
        }
    }


    public final void setUserRating(int rating) {
        // Only records the value and clicks; the rating takes effect when the next button is
        // released.
        userRating = rating;
        Game.playClickSound();
    }

    public final void logBadRating() {
        try {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("UserRating", userRating + "");
            parameters.put("currency", ScoreManager.getWalletCoins());
            parameters.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
            AnalyticsManager.logEvent("BadRating", parameters, false);

        } catch (Exception e) {
            Debug.log("Error while logging event");
        }
    }

    public final void hideRatePrompt() {
        showRatePrompt = false;
    }

    public final void advanceCount() {
        // Steps countUp toward alphaLimit by 3 per call; phases one and five wait for it to equal
        // alphaLimit.
        countUp = (int) Utility.moveTowards(countUp, ScreenLevelClear.alphaLimit, 3);
    }

    /**
     * Shared exit path for auto-skip in activate, phase five and the next button. It marks the
     * level done, moves to the next level, reloads remote config and changes to view 500.
     */
    public final void finishLevel() {
        LevelInfo.getCurrentLevel().setCompleted(true);
        LevelInfo.setCurrentLevel(LevelInfo.getNextLevel());
        RemoteConfigReader.loadConfigs();
        Game.changeView(500);
    }

    public final void drawStars(PolygonSpriteBatch graphics) {
        Bitmap bitmap = BitmapCacher.ratePanel;
        Bitmap.drawBitmap(graphics, bitmap, centerPoint.x - bitmap.getWidth() / 2, centerPoint.y - BitmapCacher.ratePanel.getHeight() / 2);
        // Star n is drawn filled when userRating exceeds n-1, so a rating of 3 fills the first
        // three and leaves two empty.
        if (userRating > 0) {
            bitmap = BitmapCacher.rateStarFilled;
            Bitmap.drawBitmap(graphics, bitmap, starPoint1.x, starPoint1.y);
        } else {
            bitmap = BitmapCacher.rateStarEmpty;
            Bitmap.drawBitmap(graphics, bitmap, starPoint1.x, starPoint1.y);
        }
        if (userRating > 1) {
            bitmap = BitmapCacher.rateStarFilled;
            Bitmap.drawBitmap(graphics, bitmap, starPoint2.x, starPoint2.y);
        } else {
            bitmap = BitmapCacher.rateStarEmpty;
            Bitmap.drawBitmap(graphics, bitmap, starPoint2.x, starPoint2.y);
        }
        if (userRating > 2) {
            bitmap = BitmapCacher.rateStarFilled;
            Bitmap.drawBitmap(graphics, bitmap, starPoint3.x, starPoint3.y);
        } else {
            bitmap = BitmapCacher.rateStarEmpty;
            Bitmap.drawBitmap(graphics, bitmap, starPoint3.x, starPoint3.y);
        }

        if (userRating > 3) {
            bitmap = BitmapCacher.rateStarFilled;
            Bitmap.drawBitmap(graphics, bitmap, starPoint4.x, starPoint4.y);
        } else {
            bitmap = BitmapCacher.rateStarEmpty;
            Bitmap.drawBitmap(graphics, bitmap, starPoint4.x, starPoint4.y);
        }
        if (userRating > 4) {
            bitmap = BitmapCacher.rateStarFilled;
            Bitmap.drawBitmap(graphics, bitmap, starPoint5.x, starPoint4.y);
        } else {
            bitmap = BitmapCacher.rateStarEmpty;
            Bitmap.drawBitmap(graphics, bitmap, starPoint5.x, starPoint5.y);
        }


        nextButton.draw(graphics);
    }

    public final void updateStatRows() {
        // Eight rows are updated every frame, each with its target and last value; only the row
        // matching currentStat moves.
        accuracyRow = updateStatRow(0, ScoreManager.accuracy.getValue(), accuracyRow);
        deathsRow = updateStatRow(1, ScoreManager.getDeaths(), deathsRow);
        enemiesRow = updateStatRow(2, ScoreManager.getEnemyKills() + ScoreManager.getOtherKills(), enemiesRow);
        comboRow = updateStatRow(3, ComboManager.comboLevel, comboRow);
        cashRow = updateStatRow(4, ScoreManager.getCoinsEarned(), cashRow);
        rewardRow = updateStatRow(5, rewardTarget, rewardRow);
        statRow6 = updateStatRow(6, rank, statRow6);
        statRow7 = updateStatRow(7, bestRank, statRow7);
    }

    // counts one stat row up towards maxValue; rows start one after another
    public final int updateStatRow(int startAfter, int maxValue, int rowValue) {
        // While the pause runs, each row returns its stored value, and each of the eight row calls
        // per frame also updates the timer.
        if (this.statPauseTimer.isEnabled()) {
            if (statPauseTimer.update()) {
                statPauseTimer.deactivate();

            }
            return rowValue;
        }
        // Only the current row advances. With currentStat at 2, rows 0 and 1 return their targets,
        // row 2 counts, and rows 3 to 7 return 0.
        if (startAfter == currentStat) {
            // Rounding up keeps the row moving toward an integer target; a target at or below the
            // current value, such as 0 deaths, completes on the first call.
            int newRowValue = (int) Math.ceil(Utility.lerp(rowValue, maxValue, 0.8f));
            if (newRowValue >= maxValue) {
                // Completing the last row during phase six starts the idle timer, which stops
                // further stat-row updates.
                if (startAfter == 7 && !idleTimer.isEnabled() && phase == 6) {

                    idleTimer.activate();
                }
                if (currentStat == 7) {
                    SoundManager.playSound(rankSoundId, false);

                }
                // Moves counting on to the next row, swaps the loop sound for the finish sound and
                // starts the pause before that row begins.
                currentStat++;
                SoundManager.stopSound(367);
                SoundManager.playSound(368, false);
                statPauseTimer.activate();
                return maxValue;
            } else {
                // Restarts the loop sound only if the handle stored in soundId has stopped, so a
                // second loop is not started.
                if (!SoundManager.isSoundPlaying(367, soundId)) {
                    soundId = SoundManager.playAndGetHandle(367, true);

                }
                return newRowValue; //not complete so return new value for this stat
            }
        } else {
            if (startAfter > currentStat) {
                return 0;  //this stat will start increasing from 0 as soon as previous stat completes
            } else {
                return maxValue; //if stat id < current stat then it has completed before
            }
        }
    }

    public final void updatePhaseOne() {
        advanceCount();
        // While countUp stays at the limit, both timers are activated again on each call.
        if (countUp == ScreenLevelClear.alphaLimit) {
            this.fadeTimer.activate();
            this.slideSoundTimer.activate();
        }
    }

    public final void updatePhaseTwo() {
        // Counts down by 3 per call; at 0 it moves to the next level and changes to view 500
        // without calling finishLevel.
        countUp = (int) Utility.moveTowards(countUp, 0, 3);
        if (countUp == 0) {
            LevelInfo.setCurrentLevel(LevelInfo.getNextLevel());
            Game.changeView(500);
        }
    }

    public final void updatePhaseThree() {
        if (!fadeTimer.isEnabled()) {
            BitmapCacher.levelClearPanel.getWidth();
            // While fadeTimer is inactive, slidePos moves 0.3 of the way to centerX each call;
            // once it is active, the phase only waits for it to fire and then deactivates it.
            ScreenLevelClear.slidePos = Utility.lerp(ScreenLevelClear.slidePos, ScreenLevelClear.centerX, 0.3f);
            float position = ScreenLevelClear.centerX;
            Math.abs(ScreenLevelClear.slidePos - position);
        } else if (fadeTimer.update()) {
            fadeTimer.deactivate();
        }
        if (slideSoundTimer.update()) {
            slideSoundTimer.deactivate();
            SoundManager.playSound(370, false);
        }
    }

    public final void updatePhaseFour() {
        BitmapCacher.levelClearPanel.getWidth();
        float wid2 = GameManager.screenWidth * 1.3f;
        // Slides toward 1.3 times the screen width, past the right edge, at a slower 0.08 per
        // call.
        ScreenLevelClear.slidePos = Utility.lerp(ScreenLevelClear.slidePos, wid2, 0.08f);
        Math.abs(ScreenLevelClear.slidePos - wid2);

    }

    public final void updatePhaseFive() {
        // countUp only advances while scoreCounting is set; nothing in this class sets that flag.
        if (scoreCounting)
            advanceCount();
        // Leaves once countUp has reached alphaLimit and allowProceed has been called; exitStarted
        // keeps finishLevel from running a second time.
        if (countUp == alphaLimit && !exitStarted && readyToContinue) {
            showRatePrompt = false;
            exitStarted = true;
            finishLevel();
        }
    }

    public static void setGameStateFlag() {
        Game.gameStateFlag = true;
    }

    public static void allowProceed() {
        ScreenLevelClear.readyToContinue = true;
    }

    public static void resetStatics() {
        // Restores the class-load defaults; note that activate sets alphaLimit to 190 on its own.
        alphaLimit = 255;
        centerX = GameManager.screenWidth / 2;
        slidePos = 0;
        positionY = GameManager.screenHeight / 2;
    }

    public static void emptyStatic() {

    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void deallocateClass() {
        // A call that arrives while members are being released returns at once, so nothing is
        // deallocated twice.
        if (disposing) {
            return;
        }
        disposing = true;
        // Each member is released and then nulled before the superclass clean-up runs.
        if (fadeTimer != null) {
            fadeTimer.deallocate();
        }
        fadeTimer = null;
        if (idleTimer != null) {
            idleTimer.deallocate();
        }
        idleTimer = null;
        if (slideSoundTimer != null) {
            slideSoundTimer.deallocate();
        }
        slideSoundTimer = null;
        if (statPauseTimer != null) {
            statPauseTimer.deallocate();
        }
        statPauseTimer = null;
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;
        if (delayTimer != null) {
            delayTimer.deallocate();
        }
        delayTimer = null;
        if (centerPoint != null) {
            centerPoint.deallocate();
        }
        centerPoint = null;
        if (starPoint1 != null) {
            starPoint1.deallocate();
        }
        starPoint1 = null;
        if (starPoint2 != null) {
            starPoint2.deallocate();
        }
        starPoint2 = null;
        if (starPoint3 != null) {
            starPoint3.deallocate();
        }
        starPoint3 = null;
        if (starPoint4 != null) {
            starPoint4.deallocate();
        }
        starPoint4 = null;
        if (starPoint5 != null) {
            starPoint5.deallocate();
        }
        starPoint5 = null;
        if (pulseTimer != null) {
            pulseTimer.deallocate();
        }
        pulseTimer = null;
        if (buttonPoint != null) {
            buttonPoint.deallocate();
        }
        buttonPoint = null;
        super.deallocateClass();
        // Cleared after the superclass finishes, so a later call can release the screen again.
        disposing = false;
    }

    @Override
    public void onAnimationComplete(int buttonId) {
        if (buttonId == nextButtonId) {
            // On the last level, the star rating is saved again and the game changes to view 502.
            // Otherwise the prompt is hidden and finishLevel moves to the next level; the bullet
            // manager is disposed in both cases.
            if (LevelInfo.getCurrentLevel().getIndex() >= LevelInfo.getLevelCount()) {
                LevelInfo.saveStarRating(ScoreManager.getKills() / ScoreManager.getTotalEnemies() * 100f, LevelInfo.getCurrentLevel().isBossLevel);
                Game.changeView(502);
            } else {
                showRatePrompt = false;
                exitStarted = true;
                finishLevel();
            }
            CustomBulletManager.getInstance().dispose();
        } else if (buttonId == watchAdsButtonId) {
            // The ad's result arrives through doubleRewardListener, which doubles the level's
            // coins.
            Game.showRewardAd("DoubleEarnedReward", doubleRewardListener, "LvlClrScrn-DoubleEarnedReward");
        } else {
            // Any other finished animation, such as the one-shot star animation started in
            // activate, returns both skeletons to their looping idle animations.
            mainSkeleton.setAnimation(PlatformService.hashString("levelClearIdle"), true);
            starSkeleton.setAnimation(PlatformService.hashString("victoryStarIdle"), true);

        }


    }

    public final GUIObject createNextButton() {
        // A two-frame button, normal and pressed, placed at buttonPoint; buttonPoint must already
        // be set.
        return GUIObject.createAnimation(1, (int) buttonPoint.x, (int) buttonPoint.y, new Bitmap[]{
                BitmapCacher.rateButton, BitmapCacher.rateButtonPressed
        });
    }

    public void logActivateEvent() {
        String experimentName = ExperimentInfoReader.getExperimentName();
        // The event is logged only when the experiment name contains the active experiment; either
        // case shows debug text for 8000.
        if (experimentName.contains(AnalyticsConstants.Experiments.activeExperiment)) {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("experiment", ExperimentInfoReader.getExperimentName());
            parameters.put("variant", ExperimentInfoReader.getVariant());
            parameters.put("level", LevelInfo.getCurrentLevel().getIndex());
            AnalyticsManager.logEvent("activateEvent", parameters, false);
            DebugScreenDisplay.addDebugText("activateEvent", 8000);
        } else {
            DebugScreenDisplay.addDebugText("activateEventbut not fired since exp name not set", 8000);
        }
    }

    public final void logLevelClear() {
        try {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("lives", "NA");
            parameters.put("currency", "" + ScoreManager.getWalletCoins());
            parameters.put("level", "" + LevelInfo.getCurrentLevel().getIndex());
            parameters.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
            parameters.put("checksum", LevelInfo.getChecksum());
            // Reports restartCount as the attempt count; it is read here in onLoad, before a tap
            // on resume_box resets it to 1.
            parameters.put("attempt", ViewGameplay.restartCount);
            AnalyticsManager.logEvent("Level_Clear", parameters, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
    }

    /** After the reward multiplier pays out: the score shown becomes the new coins total. */
    public void onRewardCollected() {
        // Keeps the value that paint shows when animatedScore is null in step with the
        // coins-earned total.
        levelScore = ScoreManager.getCoinsEarned();
    }
}
