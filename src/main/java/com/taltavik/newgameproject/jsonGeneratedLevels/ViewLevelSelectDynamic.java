/*
 * Builds a scrolling level-select map that places levels on a zig-zag path 300 units apart, draws
 * a tiled background and an end marker along it, and adds a right-side bar that jumps through the
 * path. The constructor sets up the geometry at once, then a background thread loads assets, level
 * buttons and optional feature buttons, sets isReady, and posts onLoadComplete to the render
 * thread. Until isReady, rendering shows only the background and "Please Wait", and touches are
 * ignored. While currentScreen is set, drawing and input go to that screen. While the
 * save-progress prompt is active, it receives touches first.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.dynamicShop.DynamicPackScreen;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.ScreenSaveYourProgress;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.abilities.BoostersSF2;
import com.taltavik.newgameproject.dailyReward.DailyRewardManager;
import com.taltavik.newgameproject.dailyReward.ScreenDailyReward;
import com.taltavik.newgameproject.events.GalaxyEventButton;
import com.taltavik.newgameproject.events.ScreenEvents;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.playerUnlockRewards.BarRange;
import com.taltavik.newgameproject.playerUnlockRewards.ScreenAbilities;
import com.taltavik.newgameproject.playerUnlockRewards.ScreenPlayerSelect;
import com.taltavik.newgameproject.playerUnlockRewards.SkinRewardManager;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.IAP;

public class ViewLevelSelectDynamic extends GameView implements AnimationEventListener, GUIObjectEventListener {
    /**
     * Static, so it is shared by every instance. Null means the map itself gets drawing and input.
     * showScreen sets it and deallocate clears it.
     */
    public static Screen currentScreen; // Track active screen
    /** The level-select view last built, or null. */
    public static ViewLevelSelectDynamic instance;

    // GUI Elements
    public Bitmap backgroundBitmap;
    public Bitmap comingSoonBitmap;
    public GUIObjectAnimated saveYourProgressButton;

    // Level Data
    public Point[] levelPoints; // Calculated level positions
    /**
     * The constructor replaces this with LevelInfo.levels.size(), and that value sizes levelPoints
     * and levelButtons.
     */
    public static int levelCount = 100; // Default max levels
    public Point lastPoint; // Position one step past the last level
    public Bone levelBone;

    // Input/Scrolling
    public LevelSelectButton[] levelButtons;
    /**
     * lastTouchY is the last y of the locked pointer. scrollDistance adds up absolute velocities
     * since touch-down, and onTouchUp uses it to tell a drag from a tap.
     */
    public int lastTouchY, scrollDistance;

    /**
     * -999 is the "no pointer locked" sentinel. onTouchDown claims a pointer only when this holds
     * it, and onTouchUp restores it.
     */
    public int activeTouchId = -999; // No active touch initially
    public boolean isTouchActive;
    /**
     * scrollFriction is the lerp factor each updateScrollPosition call uses to pull scrollVelocity
     * toward zero.
     */
    public float scrollVelocity = 0, scrollFriction = 0.1f;

    // Visual Settings
    public float[] levelOffsets = {10, 30, 60, 80, 120, 150, 80, 20, -50, -10, 10};
    /**
     * barX stays fixed. barY moves between 150 and virtualHeight - 150, with the top meaning level
     * 1 and the bottom meaning the end of the path.
     */
    public float barX = GameManager.virtualWidth * 0.95f, barY;
    public SpineSkeleton barSkeleton;
    public CollisionSpine barCollision;
    public BarRange currentRange;

    // Bar Animation Bones
    public Bone unlockAllBarBone, unlockAllBarMainBone;
    public GUIObjectAnimated abilitiesButton;
    public GUIObjectAnimated dailyRewardButton;
    public GalaxyEventButton galaxyEventButton;

    // Button IDs
    public int abilitiesButtonId = -299;
    /**
     * These ids are negative, and onGUIObjectReleased checks them before it treats an id as a
     * level number.
     */
    public int dailyRewardButtonId = -300;
    public int eventsButtonId = -301;

    // Store screen instances
    public ScreenAbilities abilitiesScreen;
    public ScreenDailyReward dailyRewardScreen;
    public ScreenEvents eventsScreen;

    // Cloud save prompt
    public ScreenSaveYourProgress saveYourProgressScreen;
    /**
     * This is the y of level 1. updateScrollPosition derives every level y from it, so moving it
     * scrolls the whole path.
     */
    public Point scrollOrigin;
    public boolean isReady = false;
    public int backgroundRepeatCount;
    public ScreenPlayerSelect playerSelectScreen;
    /**
     * This is lastPoint.y at construction, which is negative for any long path. It gives the
     * background tile count and, as an absolute value, the full scroll length in
     * updateBarPosition.
     */
    public float pathEndY;

    /**
     * These animation ids are string hashes. idleAnimationId and idleSkeletonAnimationId hash the
     * same name, so they are equal.
     */
    public static final int idleAnimationId = PlatformService.hashString("idle");
    public static final int clickedAnimationId = PlatformService.hashString("clicked");
    public static final int idleCurrentLevelAnimationId = PlatformService.hashString("idle_currentLevel");
    public static final int idleLockAnimationId = PlatformService.hashString("idle_lock");
    public static final int idleSkeletonAnimationId = PlatformService.hashString("idle");
    public static final int barClickAnimationId = PlatformService.hashString("barClick");
    public GUIObject creditsButton;
    public boolean isScrolling;

    @Override
    public int getLayer() {
        return 1;
    }

    @Override
    public void checkAnimationWait() {
        // Screens and the save prompt are created on the loading thread, so nothing is forwarded
        // before isReady.
        if (!isReady) return;
        // While the save-progress prompt is active, it takes precedence over any other open
        // screen.
        if (saveYourProgressScreen != null && ScreenSaveYourProgress.active) {
            saveYourProgressScreen.checkAnimationWait();
        } else if (currentScreen != null) {
            currentScreen.checkAnimationWait();
        }
    }

    public ViewLevelSelectDynamic() {
        super("ViewLevelSelectDynamic");
        viewId = 505;
        instance = this;
        GameData.resetPlayerSkins();
        // This must run before levelPoints is sized, because the array length and the button count
        // both come from it.
        levelCount = LevelInfo.levels.size();
        shopScreen = new DynamicPackScreen(this);

        currentScreen = null;
        backgroundBitmap = new Bitmap("Images/GUI/viewLevelSelect/bg1.png");

        // Initialize scroll origin at the horizontal center
        scrollOrigin = new Point(GameManager.virtualWidth / 2f, GameManager.virtualHeight - 150);
        // The bar starts at its top limit. alignToCurrentLevel moves it later in the constructor.
        barY = GameManager.virtualHeight - 150;

        levelPoints = new Point[levelCount];
        for (int i = 0; i < levelPoints.length; i++) {
            int offsetIndex = i % levelOffsets.length;
            // x cycles through levelOffsets every 11 levels, and y falls 300 per level. For
            // example, index 13 uses offset index 2, so it sits at centerX + 60 and scrollOrigin.y
            // - 3900.
            levelPoints[i] = new Point(levelOffsets[offsetIndex] + GameManager.virtualWidth / 2f, scrollOrigin.y -  300 * i);
        }
        // lastPoint starts from the last level's position, is recentered horizontally and placed
        // one step lower, and marks where the coming-soon image is drawn.
        lastPoint = new Point(levelPoints[levelPoints.length - 1]);
        lastPoint.x = GameManager.virtualWidth / 2f;
        lastPoint.y -= 300;  // end-of-path marker one step past the last level

        // Example: with virtualHeight 1280 and 100 levels, lastPoint.y = 1130 - 29700 - 300 =
        // -28870. With a 2000-high background that gives ceil(14.435) = 15 tiles.
        pathEndY = lastPoint.y;
        // store the height of the background bitmap to know how many more bitmap we have to draw incase of scroll
        float bitmapHeight = backgroundBitmap.getHeight();

        // number of background tiles needed to cover the whole path
        backgroundRepeatCount = (int) Math.ceil(Math.abs(pathEndY / bitmapHeight));
        // This runs after the geometry is built, because it indexes levelPoints and reads
        // levelPoints.length.
        alignToCurrentLevel();

        // We load assets on Background Thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Everything in this run method executes off the render thread. isReady is set
                // only after the buttons, bar and screens are created, and render and the touch
                // handlers check it first.
                BoostersSF2.reset();
                SoundManager.loadGuiSounds();
                LevelInfo.loadStarInfo(levelCount);
                BitmapCacher.loadViewLevelSelectSkeletons();
                BitmapCacher.loadCommonResources();
                JSONLevelInfoReader.clearGeneratedBundles();

                comingSoonBitmap = new Bitmap("Images/GUI/viewLevelSelect/comingSoon.png");
                Bitmap creditsBitmap = new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
                // This depends on levelPoints already being filled in the constructor, since each
                // button takes its position from there.
                createLevelButtons();
                creditsButton = GUIObject.createFromBitmap(100, 0.12f * GameManager.virtualWidth, 0.78f * GameManager.virtualHeight - GameGDX.xOffset, creditsBitmap);
                IAP.refresh();
                PlayerInventory.loadInventory();

                // Music starts only if nothing is playing, and -1 is passed as the loop argument.
                if (!MusicManager.isPlaying())
                    MusicManager.playMusic(1.0f, "audio/music/menuMusic.ogg", -1);
                // A failure to cache the ad is printed and ignored, so loading still reaches
                // isReady.
                try {
                    AdManager.cacheAd("start");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Configs must load here, because isAbilitiesEnabled and isEventsEnabled are read
                // right after.
                RemoteConfigReader.loadConfigs();

                playerSelectScreen = new ScreenPlayerSelect(ViewLevelSelectDynamic.this);
                barSkeleton = new SpineSkeleton(ViewLevelSelectDynamic.this, new SkeletonResources("Images/GUI/coinReward/coinRewardBar", 1));
                barSkeleton.setAnimation(idleSkeletonAnimationId, true);
                barCollision = new CollisionSpine(barSkeleton.skeleton);

                // The progress fill scales unlockAllBarBone on x, and the count text is centered
                // and scaled at unlockAllBarMainBone.
                unlockAllBarBone = barSkeleton.skeleton.findBone("unlockAllBar");
                unlockAllBarMainBone = barSkeleton.skeleton.findBone("unlockAllBarMain");
                levelBone = barSkeleton.skeleton.findBone("level");
                // This sets currentRange before onLoadComplete uses it for the bar image and fill.
                computeCurrentRange();

                SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/abilities/buttons_skeleton", 0.45f);
                if(RemoteConfigReader.isAbilitiesEnabled()) {
                   // The unlocked look is used once the max unlockable level reaches one below
                   // AbilityManager's minimum. For example, a minimum of 5 shows it unlocked from
                   // level 4.
                   if (LevelInfo.getMaxUnlockableLevel()>=(AbilityManager.getMinUnlockLevel()-1)) {
                       abilitiesButton = GUIObjectAnimated.createWithSkeleton(abilitiesButtonId, new SpineSkeleton(ViewLevelSelectDynamic.this, skeletonResources), 0.88f * GameManager.virtualWidth, 0.23f * GameManager.virtualHeight + GameGDX.xOffset, new String[]{"ability", "ability", "abilityPreassed", "abilityPreassed"}, ViewLevelSelectDynamic.this);
                   } else {
                       abilitiesButton = GUIObjectAnimated.createWithSkeleton(abilitiesButtonId, new SpineSkeleton(ViewLevelSelectDynamic.this, skeletonResources), 0.88f * GameManager.virtualWidth, 0.23f * GameManager.virtualHeight + GameGDX.xOffset, new String[]{"abilityLocked", "abilityLocked", "abilityPreassed", "abilityPreassed"}, ViewLevelSelectDynamic.this);
                   }
                    // During the first session, the daily-reward button stays hidden while max
                    // unlockable + 1 ≤ the first-session level. For example, a first-session level
                    // of 3 and a max of 2 give 3 ≤ 3, so the button is not created.
                    if(!(ExtensionManager.sessionCount == 1 && LevelInfo.getMaxUnlockableLevel() + 1 <= DailyRewardManager.getFirstSessionLevel() )) {
                        dailyRewardButton = GUIObjectAnimated.createWithSkeleton(dailyRewardButtonId, new SpineSkeleton(ViewLevelSelectDynamic.this, skeletonResources), 0.12f * GameManager.virtualWidth, 0.23f * GameManager.virtualHeight + GameGDX.xOffset, new String[]{"dailyReward", "dailyReward", "dailyRewardPreassed", "dailyRewardPreassed"}, ViewLevelSelectDynamic.this);
                    }

                    // Initialize screen instances
                    abilitiesScreen = new ScreenAbilities(ViewLevelSelectDynamic.this);
                    dailyRewardScreen = new ScreenDailyReward(ViewLevelSelectDynamic.this);
                }

                if(RemoteConfigReader.isEventsEnabled()) {
                    galaxyEventButton = new GalaxyEventButton(ViewLevelSelectDynamic.this);
                    galaxyEventButton.setEvent(null);
                    eventsScreen = new ScreenEvents(ViewLevelSelectDynamic.this);
                }
                // isReady is set before the cloud-save objects exist, so code reading
                // saveYourProgressScreen or saveYourProgressButton checks them for null.
                isReady = true;

                if (Game.isCloudSignedIn()) {
                    // The button position is created once and kept on Game, so later instances
                    // reuse it.
                    if (Game.cloudSyncBtnPositionLvlSelect == null) {
                        Game.cloudSyncBtnPositionLvlSelect = new ScreenPoint("180,1152+offset");
                    }
                    saveYourProgressScreen = new ScreenSaveYourProgress(434, ViewLevelSelectDynamic.this, "saveYourProgress", null);
                    // Initialize save progress button
                    SkeletonResources buttonSkeletonResources = new SkeletonResources("Images/GUI/buttons_skeleton/", 1.0f);
                    String[] anims = new String[]{
                            "saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"
                    };
                    saveYourProgressButton = GUIObjectAnimated.createAnimated(1, buttonSkeletonResources, Game.cloudSyncBtnPositionLvlSelect.getScreenX(), Game.cloudSyncBtnPositionLvlSelect.getScreenY(), anims, ViewLevelSelectDynamic.this);
                    ScreenSaveYourProgress.logSaveProgressImpression();
                }

                // onLoadComplete is queued once, through postRunnable, so the first refresh after
                // loading happens on the render thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the render thread
                        onLoadComplete();
                    }
                });
            }
        }).start();

    }

    @Override
    public void update(PolygonSpriteBatch polyBatch, float dt) {
        // Per frame, this only expires abilities. Scroll movement and button refreshes live in
        // onLoadComplete.
        AbilityManager.expireAbilities();
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    /**
     * Scrolls so the max unlockable level sits where level 1 was, then places the bar to match.
     * Since level k is 300k below the origin, delta = 300 * (level - 1). For level 5, the origin
     * moves up by 1200. The index is clamped to the last level.
     */
    public final void alignToCurrentLevel() {
        // Rebuilds levelPoints from the current origin first, so delta is measured against
        // up-to-date positions.
        updateScrollPosition(); // to get the final scroll position

        int levelIndex = LevelInfo.getMaxUnlockableLevel();
        float delta = scrollOrigin.y - levelPoints[Math.min(levelIndex - 1, levelPoints.length - 1)].y;
        scrollOrigin.y += delta;
        updateScrollPosition();
        // In the constructor scrollVelocity is still 0, so this correction applies only when the
        // method runs with downward velocity.
        if (scrollVelocity > 0) {
            if (lastPoint.y > 200) scrollOrigin.y -= lastPoint.y;
        }
        // barY is set proportionally. For example, virtualHeight 1280, level 50 of 100 gives 1130
        // - 980 * 0.5 = 640.
        barY = (GameManager.virtualHeight - 150) - ((GameManager.virtualHeight - 150) - 150) * (levelIndex * 1.0f / levelPoints.length);

        if (barY >= GameManager.virtualHeight - 150) barY = GameManager.virtualHeight - 150;
        if (barY < 150) barY = 150;
    }

    /**
     * Level numbers are 1-based (i + 1). A slot is left null only where no level point exists, and
     * each button refreshes its hover state once at creation.
     */
    public final void createLevelButtons() {
        levelButtons = new LevelSelectButton[levelCount];
        for (int i = 0; i < levelCount; i++) {
            if (levelPoints[i] != null) {
                LevelSelectButton button = new LevelSelectButton(i + 1, levelPoints[i]);
                levelButtons[i] = button;
                button.updateHover();
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch polybatch) {
        if (!isReady) {
            Bitmap.drawBitmap(polybatch, backgroundBitmap, GameManager.virtualWidth / 2f - backgroundBitmap.getWidth() / 2f, scrollOrigin.y);
            for (int i = 0; i < backgroundRepeatCount + 1; i++) {
                // Tile i is drawn with its top edge h * (i + 1) below scrollOrigin.y. It is
                // skipped if it lies wholly more than 200 below the screen or starts above 1.5 ×
                // virtualHeight, so only tiles near the view are drawn.
                if (scrollOrigin.y - backgroundBitmap.getHeight() * i - backgroundBitmap.getHeight() + backgroundBitmap.getHeight() < -200 || scrollOrigin.y - backgroundBitmap.getHeight() * i - backgroundBitmap.getHeight() > GameManager.virtualHeight * 1.5f) {
                    continue; // Skip drawing this iteration
                }
                Bitmap.drawBitmap(polybatch, backgroundBitmap, GameManager.virtualWidth / 2f - backgroundBitmap.getWidth() / 2f, scrollOrigin.y - backgroundBitmap.getHeight() * i - backgroundBitmap.getHeight());
            }
            Game.whiteFont.drawCenteredScaled(polybatch, "Please Wait", GameManager.virtualWidth / 2, GameManager.virtualHeight / 2, 1.2f);
            return;
        }

        // Draw background and level path
        if (currentScreen != null) {
            // A pack screen is drawn over the map, while any other screen replaces it and the
            // save-progress button.
            if (currentScreen instanceof DynamicPackScreen) {
                drawLevels(polybatch);
            }
            currentScreen.render(polybatch);
        } else {
            drawLevels(polybatch);
            if (saveYourProgressButton != null) saveYourProgressButton.draw(polybatch);
            if (saveYourProgressScreen != null) saveYourProgressScreen.render(polybatch);
        }
    }

    /**
     * The first background tile is drawn even before loading finishes. Everything else needs the
     * loading thread's objects, so it waits for isReady.
     */
    public void drawLevels(PolygonSpriteBatch polybatch) {
        Bitmap.drawBitmap(polybatch, backgroundBitmap, GameManager.virtualWidth / 2f - backgroundBitmap.getWidth() / 2f, scrollOrigin.y);

        if (isReady) {
            for (int i = 0; i < backgroundRepeatCount + 1; i++) {
                if (scrollOrigin.y - backgroundBitmap.getHeight() * i - backgroundBitmap.getHeight() + backgroundBitmap.getHeight() < -200 || scrollOrigin.y - backgroundBitmap.getHeight() * i - backgroundBitmap.getHeight() > GameManager.virtualHeight * 1.5f) {
                    continue; // Skip drawing this iteration
                }
                Bitmap.drawBitmap(polybatch, backgroundBitmap, GameManager.virtualWidth / 2f - backgroundBitmap.getWidth() / 2f, scrollOrigin.y - backgroundBitmap.getHeight() * i - backgroundBitmap.getHeight());
            }
            Bitmap.drawBitmap(polybatch, comingSoonBitmap, lastPoint.x - comingSoonBitmap.getWidth() / 2f, lastPoint.y - comingSoonBitmap.getHeight() / 2f);

            // Draw level buttons and highlight current level
            for (int i = 0; i < levelCount; i++) {
                // Only buttons whose hovered flag is set are drawn.
                LevelSelectButton button = levelButtons[i];
                if (button != null && button.hovered) {
                    button.render(polybatch);
                }
            }

            int level;
            // Display current level when scrolling logic
            if (isScrolling) {
                // This inverts the bar mapping from alignToCurrentLevel. For example,
                // virtualHeight 1280, barY 640 and 100 levels give (1130 - 640) / 980 * 100 = 50,
                // with a floor of 1.
                level = (int) Math.max(1, (((GameManager.virtualHeight - 150f) - barY) / ((GameManager.virtualHeight - 150f) - 150)) * levelCount);
                Game.whiteFont.drawAt("" + level, polybatch, barX - Game.whiteFont.measureWidth("" + level) + 10, barY - Game.whiteFont.getLineHeight() * 2 - 50);
            }

            // Draw custom scroll bar on the right side
            Bitmap.drawPixelRect(polybatch, barX, barY - 25, 10, 50, 255, 255, 0, isScrolling ? 255 : 100);

            creditsButton.draw(polybatch);

            if(barSkeleton != null) {
                SpineSkeleton.drawSkeleton(polybatch, barSkeleton.skeleton);
                // Shows progress toward the current reward as current/max, or "MAX" when
                // computeCurrentRange never found a range.
                if (currentRange != null) {
                    Game.coinBarFont.drawCenteredScaled(polybatch, currentRange.getCurrentInt() + "/" + currentRange.getMaxInt(), unlockAllBarMainBone.getWorldX(), unlockAllBarMainBone.getWorldY(), unlockAllBarMainBone.getScaleX());
                } else {
                    Game.coinBarFont.drawCenteredScaled(polybatch, "MAX", unlockAllBarMainBone.getWorldX(), unlockAllBarMainBone.getWorldY(), unlockAllBarMainBone.getScaleX());
                }
            }

            // A failure while drawing the player id is printed, so the buttons below are still
            // drawn.
            try {
                if (Game.showPlayerID) {
                    String playerId = "ID : " + com.taltavik.gamemanager.Utility.getPlayerId() + " ";
                    GuiViewAssetCacher.font.drawTinted(playerId, polybatch, GameManager.virtualWidth / 2f - (GuiViewAssetCacher.font.measureWidth(playerId) * 0.7f) / 2, GameManager.virtualHeight - (GuiViewAssetCacher.font.getLineHeight() * 0.7f) - GameGDX.xOffset, 255, 255, 255, 100, 0.7f);
                }
            } catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }

            if (abilitiesButton != null) abilitiesButton.draw(polybatch);
            if (dailyRewardButton != null) dailyRewardButton.draw(polybatch);
            if (galaxyEventButton != null) galaxyEventButton.render(polybatch);

        }
    }



    @Override
    public int getInputPriority() {
        // While a screen is open, this view reports a lower input priority.
        if (currentScreen != null) {
            return -1;
        }
        return 1;
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onEnter() {
    }

    //region Touch Overrides
    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        // Drags from pointers other than the locked one are ignored while the map is showing.
        if (!isReady) return;

        if (currentScreen != null) {
            currentScreen.onTouchDragged(pointer, x, y);
        } else if (activeTouchId == pointer) { // Ensure only the active touch ID scrolls
            this.handleDrag(x, y);
        }
    }

    @Override
    public void onPointerMoved(int x, int y) {
    }

    @Override
    public void onPointerCancelled(int x, int y) {
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        if (!isReady) return;
        // This flag lets onTouchUp ignore releases whose press was not seen here.
        isTouchActive = true;
        if (saveYourProgressScreen != null && ScreenSaveYourProgress.active) {
            saveYourProgressScreen.onTouchDown(pointer, x, y);
            return;
        }
        // A press on the save-progress button does not lock a pointer, so it cannot start a
        // scroll.
        if (saveYourProgressButton != null && saveYourProgressButton.isInside(x, y)) return;

        if (currentScreen != null) {
            currentScreen.onTouchDown(pointer, x, y);
        } else {
            // Only the first pointer down is tracked, so a second finger cannot take over
            // scrolling.
            if (activeTouchId == -999) { // If no active touch, lock to this one
                activeTouchId = pointer;
                lastTouchY = y;
                scrollDistance = 0;
            }
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if (!isReady) return;
        if (!isTouchActive) return;
        isTouchActive = false;
        if (saveYourProgressScreen != null && ScreenSaveYourProgress.active) {
            saveYourProgressScreen.onTouchUp(pointer, x, y);
            return;
        }
        if (currentScreen != null) {
            currentScreen.onTouchUp(pointer, x, y);
            return;
        }
        // Releasing any pointer ends a bar drag.
        isScrolling = false;
        // The drag check applies only to the locked pointer. A release from another pointer is
        // always treated as a tap.
        if (activeTouchId == pointer) {
            activeTouchId = -999; // Reset touch ID
            // A drag is not treated as a tap
            if (scrollDistance > 10) return;
        }
        // These run before the bar, credits and level checks, and their return values are not used
        // here.
        if (abilitiesButton != null) abilitiesButton.isInside(x, y);
        if (dailyRewardButton != null) dailyRewardButton.isInside(x, y);
        if (galaxyEventButton != null) galaxyEventButton.handleTouch(x, y);

        // A tap on the reward bar starts barClick once. When it completes,
        // animationStateCompleteOfSkeleton opens the player-select screen.
        if (barCollision != null && barCollision.getCollidedBoxName(x, y).equals("bar_box")) {
            if (barSkeleton.currentAnimation != barClickAnimationId) {
                barSkeleton.setAnimation(barClickAnimationId, false);
            }
            return;
        }

        // After switching to view 502, the level-button loop below still runs for this tap.
        if (creditsButton.isInside(x, y)) {
            Game.setView(502);
        }

        for (int i = 0; i < levelButtons.length; i++) {
            LevelSelectButton button = levelButtons[i];
            if (button.hovered && button != null) {
                button.checkClick(x, y);
            }
        }
        // A tap that reaches this point also stops any leftover scroll momentum.
        scrollVelocity = 0;
    }

    //endregion

    @Override
    public void onExit() {
    }

    @Override
    public void deallocate() {
        // Owned screens are released before the shared static and cached resources, then the level
        // buttons and the two bitmaps.
        if(saveYourProgressScreen !=null){
            saveYourProgressScreen.deallocate();
        }
        ViewLevelSelectDynamic.currentScreen = null;
        if (eventsScreen != null) {
            eventsScreen.deallocate();
        }

        if (playerSelectScreen != null) {
            playerSelectScreen.deallocate();
        }
        // These calls free resources beyond this view's own fields.
        DeallocateStatic.deallocateAll();
        BitmapCacher.deallocate();
        BitmapCacher.clearReferences();
        LevelSelectButton.clearPool();

        for (int i = 0; i < levelButtons.length; i++) {
            levelButtons[i].deallocate();
        }


        if (backgroundBitmap != null) {
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;

        if (comingSoonBitmap != null) {
            comingSoonBitmap.dispose();
        }
        comingSoonBitmap = null;
    }


    @Override
    public void onLoadComplete() {
        // This runs before the isReady check, so the scroll position and decay keep updating while
        // assets load.
        updateScrollPosition();
        if (!isReady) return;
        if (barSkeleton != null && currentRange != null) {
            // The bar shows the reward at the range's index and fills by current/max. For example,
            // 30 of 120 scales the fill to 0.25. With no range, it shows the last reward and a
            // full bar.
            String imageName = SkinRewardManager.getReward(currentRange.getIndex()).getString("reward");
            barSkeleton.skeleton.setAttachment("player", "player/" + imageName);
            unlockAllBarBone.setScaleX(currentRange.getCurrent() / (currentRange.getMax() * 1.0f));
        } else if (barSkeleton != null) {
            String imageName = SkinRewardManager.getReward(SkinRewardManager.getRewardCount() - 1).getString("reward");
            barSkeleton.skeleton.setAttachment("player", "player/" + imageName);
            unlockAllBarBone.setScaleX(1.0f);
        }
        if (barSkeleton != null) {
            // The bar is placed at the horizontal center, a quarter of the way up the screen plus
            // the platform offset.
            barSkeleton.skeleton.setPosition(GameManager.virtualWidth / 2f, GameManager.virtualHeight * 0.25f + GameGDX.xOffset);
            barSkeleton.update();
            barCollision.update();
        }
        if (currentScreen != null) {
            currentScreen.update();
        } else {
            for (int i = 0; i < levelButtons.length; i++) {
                if (levelButtons[i] != null)
                    levelButtons[i].updateHover();
            }
            if (abilitiesButton != null) abilitiesButton.onTouched();
            if (dailyRewardButton != null) dailyRewardButton.onTouched();
            if (galaxyEventButton != null) {
                // The event button sits 150 above the daily-reward button, or takes that button's
                // usual spot when the daily-reward button is absent.
                if (dailyRewardButton != null) {
                    galaxyEventButton.update(dailyRewardButton.getCenterX(), dailyRewardButton.getCenterY() + 150.0f);
                } else {
                    galaxyEventButton.update(0.12f * GameManager.virtualWidth, 0.23f * GameManager.virtualHeight + GameGDX.xOffset);
                }
            }
            if (saveYourProgressScreen != null) saveYourProgressScreen.update();
            if (saveYourProgressButton != null) {
                // The login provider name selects the attachment shown in the button's "botton"
                // slot.
                String loginProvider = saveYourProgressScreen.loginProvider;
                saveYourProgressButton.onTouched();
                saveYourProgressButton.skeleton.skeleton.setAttachment("botton", loginProvider);
            }
        }
    }


    @Override
    public void onEvent(int i, String str) {
        // Cloud messages go to the open screen and also to the save prompt, if they exist.
        if (currentScreen != null) {
            currentScreen.onCloudMessage(str);
        }
        if (saveYourProgressScreen != null) {
            saveYourProgressScreen.onCloudMessage(str);
        }
    }

    @Override
    public void onCommand(int x, int y, String[] args) {
        if (saveYourProgressScreen != null) {
            saveYourProgressScreen.onCommand(x, y, args);
        }
    }

    // The ability, daily-reward and save buttons act when their press animation ends.
    @Override
    public void onShootAnimationComplete(GUIObjectAnimated guiObject) {
        onGUIObjectReleased(guiObject);
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject guiObject) {

        // The save-progress button is checked first and consumes the release.
        if (saveYourProgressButton != null && guiObject.getId() == saveYourProgressButton.getId()) {
            saveYourProgressScreen.load();
            return true;
        }

        // The three feature screens open without recording a previous screen.
        if (guiObject.getId() == abilitiesButtonId) {
            showScreen(abilitiesScreen, false);
            return false;
        } else if (guiObject.getId() == dailyRewardButtonId) {
            showScreen(dailyRewardScreen, false);
            return false;
        } else if (guiObject.getId() == eventsButtonId) {
            showScreen(eventsScreen, false);
            return false;
        }

        // if clicked on level then
        if (guiObject.getId() > LevelInfo.getMaxUnlockableLevel() && Game.analyticsEnabled) {
            PlatformService.showDialogWithToggles(1,
                    "Level Locked",
                    "Complete the Previous Level to Unlock !!",
                    new String[]{"Ok"},
                    null,
                    new boolean[]{true});
        } else {
            LevelInfo.selectLevel(guiObject.getId() - 1);
            Game.setView(500);
        }
        return false;
    }

    @Override
    public void showScreen(Screen screen, boolean addToPrevious) {
        // The outgoing screen is reset before the new one loads. The reward range is recomputed
        // because the wallet may have changed while a screen was open.
        super.showScreen(screen, addToPrevious);
        if (addToPrevious) {
            this.previousScreen = ViewLevelSelectDynamic.currentScreen;
        } else {
            this.previousScreen = null;
        }
        if (currentScreen != null) {
            currentScreen.reset();
        }
        currentScreen = screen;
        if (screen != null) {
            screen.load();
        }
        computeCurrentRange();
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        // After the bar's click animation, the bar returns to looping idle and the player-select
        // screen opens in bar mode.
        if (i == barClickAnimationId) {
            barSkeleton.setAnimation(idleSkeletonAnimationId, true);
            playerSelectScreen.setBarAutoMode(true);
            playerSelectScreen.setPlace("ViewLevelSelect", false);
            showScreen(playerSelectScreen, false);
        }
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
        if (saveYourProgressScreen != null && ScreenSaveYourProgress.active) {
            saveYourProgressScreen.onSkeletonEvent(i, v, s);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    /**
     * Builds one range per reward the wallet covers, from the first locked reward onward, and
     * keeps the last one as currentRange. For example, coins 500, an unlocked total of 100, and
     * affordable costs of 150 and 200 leave 50. If a further reward costs 300, the last range is
     * 50/300. If nothing is locked (-999), currentRange keeps its previous value.
     */
    public final void computeCurrentRange() {
        ArrayList<BarRange> ranges = new ArrayList<>();

        int currentIndex = SkinRewardManager.firstLockedIndex();
        if (currentIndex != -999) {
            int count = SkinRewardManager.countAffordableRewards();
            if (count > 0) {
                float remaining = PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal();
                for (int i = currentIndex; i < currentIndex + count; i++) {
                    int costRef = SkinRewardManager.getReward(i).getInt("cost");
                    remaining -= costRef;
                    ranges.add(new BarRange(i, costRef, costRef));
                }
                if (remaining >= 0 && currentIndex + count + 1 < SkinRewardManager.getRewardCount()) {
                    int costRef = SkinRewardManager.getReward(currentIndex + count).getInt("cost");
                    ranges.add(new BarRange(currentIndex + count, (int) remaining, costRef));
                }

            } else if (currentIndex + count + 1 < SkinRewardManager.getRewardCount()) {
                int costRef = SkinRewardManager.getReward(currentIndex + count).getInt("cost");
                BarRange range = new BarRange(currentIndex, PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal(), costRef);
                range.finish();
                ranges.add(range);
            }
        }

        if (ranges.size() > 0) {
            BarRange range = ranges.get(ranges.size() - 1);
            range.finish();
            currentRange = range;
        }
    }

    /**
     * The hit area is 25 wide and 50 tall around the bar. For example, a touch at barX + 20, barY
     * - 40 counts.
     */
    public final boolean isNearBar(float x, float y) {
        float areaWidth = 25;
        float areaHeight = 50;
        return Math.abs(x - barX) < areaWidth && Math.abs(y - barY) < areaHeight;
    }

    /**
     * Touching near the bar switches the drag to bar mode until touch-up. The velocity blends
     * toward this move's y delta, taking the whole delta in bar mode and half otherwise. A move
     * above 100 is not added to scrollDistance.
     */
    private void handleDrag(int x, int y) {
        // Check if touch is near the custom scroll bar
        if (isNearBar(x, y)) {
            isScrolling = true;
        }
        scrollVelocity = Utility.lerp(scrollVelocity, y - lastTouchY, isScrolling ? 1f : 0.5f);
        if (isScrolling) {
            updateBarPosition();
        }
        lastTouchY = y;
        if (scrollVelocity > 100) return;
        scrollDistance += (int) Math.abs(scrollVelocity);
    }

    /**
     * Momentum scrolling stops at either end: moving up once level 1 is below 90% of the screen
     * height, or moving down once the end marker is above 200. Such an early return also skips the
     * position rebuild and the decay.
     */
    public final void updateScrollPosition() {
        // Handle scroll velocity and interpolation
        if (!isScrolling) {
            // In bar mode, updateBarPosition sets scrollOrigin directly, so momentum is not
            // applied.
            if (scrollVelocity < 0 && levelPoints[0].y < (GameManager.virtualHeight * 0.9f)-0) return;
            if (scrollVelocity > 0 && lastPoint.y >  200) return;
            scrollOrigin.set(scrollOrigin.x, scrollOrigin.y + scrollVelocity);
        }

        for (int i = 0; i < (levelPoints.length); i++) {
            // Every level y is rebuilt from the origin, keeping the 300 spacing fixed whatever the
            // scroll.
            levelPoints[i].y = scrollOrigin.y - (300 * i);
        }
        lastPoint.y = levelPoints[levelPoints.length - 1].y - 300f;

        // Decay scroll velocity
        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollFriction);
    }

    /**
     * Maps the bar position linearly onto the whole path. The top (t = 0) puts level 1 at
     * virtualHeight - 150. With virtualHeight 1280 and pathEndY -28870, the bottom (t = 1) puts
     * the origin at 30000, so lastPoint.y becomes 0.
     */
    public final void updateBarPosition() {
        float maxY = (GameManager.virtualHeight - 150);
        float minY = 150;
        barY += scrollVelocity;
        if (barY >= maxY) barY = maxY; // Lock at max y
        if (barY < minY) barY = minY; // Lock at min y
        // t is 0 when the bar is at maxY and 1 when it is at minY.
        float t = (maxY - barY) / (maxY - minY);
        scrollOrigin.y = (GameManager.virtualHeight - 150) + t * Math.abs(pathEndY);
    }

}
