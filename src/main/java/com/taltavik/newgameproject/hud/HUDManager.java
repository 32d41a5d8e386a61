/*
 * Runs the gameplay HUD as static state: initialize loads the pause button, the difficulty toggle
 * skeleton with its hit boxes, the charge bar and, when allowed, the victory text skeleton. After
 * that, handleTouch, updateHud and render handle input, per-frame animation and drawing. Counters
 * for defenders, shooters, collectibles and power-ups grow between initialize calls and are shown
 * on the debug display. HUDManager instances exist only as animation listeners for the two
 * skeletons, and their callbacks act on the static fields. Several release methods free different
 * subsets, and resetStatic nulls everything without disposing it.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.events.ScreenDifficultySelection;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class HUDManager implements AnimationEventListener {

    public static GUIObject guiObject;
    public static Bitmap coinImage;
    public static GameFont font;
    /**
     * Animation ids are hashed names. Each click animation plays once on a toggle tap, and the
     * listener then loops the idle animation of the other mode.
     */
    public static final int blankAnimId = PlatformService.hashString("blank");
    public static final int normalAnimId = PlatformService.hashString("normal");
    public static final int normalClickAnimId = PlatformService.hashString("normal_click");
    public static final int challengeAnimId = PlatformService.hashString("challenge");
    public static final int challengeClickAnimId = PlatformService.hashString("challenge_click");
    public static HUDChargeBar chargeBar;
    public static SpineSkeleton hudSkeleton;
    public static CollisionSpine collisionSpine;
    public static SpineSkeleton victoryTextSkeleton;
    public static boolean victoryEnabled;
    /**
     * 1 when the victory text is ready and -999 when it is off for this level. Otherwise it is the
     * number of words played since the last reset, plus one.
     */
    public static int victoryState;
    public static boolean victoryTriggered;
    public static int shootingCount;
    public static int defenderCount;
    public static int collectibleCount;
    public static int powerUpCount;
    public static ArrayList defenderList;
    /**
     * Word ids used for the first three plays of a streak; awesomeIds serve every later play (see
     * playVictoryWord).
     */
    public static Integer[] praiseIds = {PlatformService.hashString("nice"), PlatformService.hashString("good"),PlatformService.hashString("great")};
    public static Integer[] awesomeIds = {PlatformService.hashString("awesome"), PlatformService.hashString("wonderful"), PlatformService.hashString("impressive"),PlatformService.hashString("excellent"),PlatformService.hashString("outstanding"), PlatformService.hashString("marvellous")};
    public static NumberPool praisePool;
    public static NumberPool awesomePool;
    public boolean active = false;

    /**
     * Frees the pause button images, the toggle skeleton and its hit boxes. The charge bar, font
     * and victory text are left to releaseChargeBar and deallocate.
     */
    public static void releaseHudObjects() {
        if (guiObject != null) guiObject.disposeImages();
        guiObject = null;
        if (hudSkeleton != null) hudSkeleton.release();
        hudSkeleton = null;
        if (collisionSpine != null) collisionSpine.deallocate();
        collisionSpine = null;
    }

    /**
     * Drops the pause button reference without disposing it, and clears the charge bar's
     * references.
     */
    public static void releaseChargeBar() {
        guiObject = null;
        if (chargeBar != null) chargeBar.clearReferences();
        chargeBar = null;
    }

    public static void incrementCollectibleCount() {
        collectibleCount++;

    }

    /**
     * defenderList must exist, so this needs initialize first. The list is shared with addShooter,
     * so an enemy already counted as a shooter is not counted again as a defender, and vice versa.
     */
    public static void addDefender(EnemyCustomAnim enemyCustomAnim) {
        if (!defenderList.contains(enemyCustomAnim)) {
            defenderList.add(enemyCustomAnim);
            defenderCount++;
        }
    }

    /**
     * Disposes the font, pause button and victory text, and drops defenderList, so the add methods
     * fail until the next initialize. A failure while freeing the victory text is printed rather
     * than thrown.
     */
    public static void deallocate() {
        if (font != null) font.dispose();
        font = null;
        if (guiObject != null) {
            guiObject.deallocate();
        }
        if (defenderList != null) defenderList.clear();
        defenderList = null;
        guiObject = null;
        try {
            if (victoryTextSkeleton != null) victoryTextSkeleton.deallocate();
            victoryTextSkeleton = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void incrementPowerUpCount() {
        powerUpCount++;
    }

    public static void addShooter(EnemyCustomAnim enemyCustomAnim) {
        if (!defenderList.contains(enemyCustomAnim)) {
            defenderList.add(enemyCustomAnim);
            shootingCount++;
        }
    }

    public static void noOp() {
    }

    /**
     * Counters and defenderList restart here and grow until the next initialize.
     */
    public static void initialize() {
        defenderList = new ArrayList();
        collectibleCount = 0;
        powerUpCount = 0;
        defenderCount = 0;
        shootingCount = 0;

        Bitmap.loadAtlas("Images/GUI/GamePlayView/HUD/package");
        BitmapCacher.loadSmallHealthBar();
        chargeBar = new HUDChargeBar();
        Bitmap pauseBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        coinImage = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");
        float scaleFactor = 1.5f;
        // Places the pause button half its scaled width in from GameManager.virtualWidth; with a 40
        // px bitmap and scale 1.5 that is 30 px in.
        float finalX = (float) GameManager.virtualWidth - pauseBitmap.getWidth() * scaleFactor / 2;
        // finalY is also derived from the width, so it equals the inset from the right edge: 30
        // for a 40 px bitmap at scale 1.5, then shifted by GameGDX.xOffset.
        float finalY = (float) pauseBitmap.getWidth() * scaleFactor / 2;
        guiObject = GUIObject.createFromBitmapSized(
                111,
                finalX,
                GameGDX.xOffset + finalY,
                pauseBitmap,
                pauseBitmap.getWidth() * scaleFactor,
                pauseBitmap.getHeight() * scaleFactor
        );
        // The difficulty toggle sits below the pause button.
        hudSkeleton = new SpineSkeleton(new HUDManager(), new SkeletonResources("Images/GUI/GamePlayView/difficultyToggle_skeleton", 1f));
        // The toggle's Y is the pause button's offset plus its full scaled width plus 60, which is
        // 120 past xOffset for a 40 px bitmap.
        hudSkeleton.skeleton.setPosition(GameManager.virtualWidth - 110, GameGDX.xOffset + finalY * 2 + 60);
        hudSkeleton.setAnimation(normalAnimId, true);
        // Hit boxes are built from the toggle's skeleton and are updated right after it in
        // updateHud.
        collisionSpine = new CollisionSpine(hudSkeleton.skeleton);

        victoryEnabled = RemoteConfigReader.autoPopUpAllowed;
        // Victory words exist only when remote config allows auto pop-ups and the current level
        // has no generated bundle, and -999 marks them off. updateVictory itself tests
        // victoryEnabled and the skeleton, not this state.
        if (victoryEnabled && !(JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex()))) {
            victoryState = 1;
            SkeletonResources victoryTextSkeletonResources = new SkeletonResources("Images/GUI/victoryText_skeleton", 0.67f);
            victoryTextSkeleton = new SpineSkeleton(new HUDManager(), victoryTextSkeletonResources);
            victoryTextSkeleton.setAnimation(blankAnimId, true);
            victoryTextSkeleton.skeleton.setPosition((GameManager.virtualWidth / 2.0f), ((GameManager.virtualHeight / 2.0f)));
        } else {
            victoryState = -999;
        }

        // These pools supply the word ids drawn in playVictoryWord.
        praisePool = new NumberPool<>(praiseIds);
        awesomePool = new NumberPool<>(awesomeIds);

    }

    /**
     * Returns true only when the touch hits the pause button. A hit on the toggle's boundingbox
     * flips difficulty as a side effect and does not by itself make the result true. The toggle
     * does nothing once the player's HP is zero. While no difficulty is chosen, a toggle hit
     * returns false at once, before the pause button is checked.
     */
    public static boolean handleTouch(int x, int y) {
        if (collisionSpine != null && collisionSpine.getCollidedBoxName(x, y).equals("boundingbox") && ViewGameplay.playerQuery.getPlayer().currentHP > 0) {
            if (ViewGameplay.playerQuery.getPlayer().getDifficulty().equals(ScreenDifficultySelection.difficultyValues.not_selected)) {
                return false;
            }

            // Taps are ignored while a click animation is still playing, so one tap switches modes
            // once; the listener restores a looping idle animation when the click ends.
            if (hudSkeleton.currentAnimation != normalClickAnimId && hudSkeleton.currentAnimation != challengeClickAnimId) {
                // Example: in normal mode a tap sets hard and plays normal_click, which then loops
                // challenge. In hard mode a tap sets normal and plays challenge_click, which then
                // loops normal.
                if (ViewGameplay.playerQuery.getPlayer().getDifficulty().equals(ScreenDifficultySelection.difficultyValues.normal) || ViewGameplay.playerQuery.getPlayer().getDifficulty().equals(ScreenDifficultySelection.difficultyValues.not_selected)) {
                    setHardDifficulty();
                    hudSkeleton.setAnimation(normalClickAnimId, false);

                } else {
                    setNormalDifficulty();
                    hudSkeleton.setAnimation(challengeClickAnimId, false);
                }
            }
        }
        if (guiObject != null && guiObject.isInside(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Sends the level index as a string, the chosen mode and the current HP. Any exception is
     * printed, so a failed log does not stop the caller from setting the difficulty.
     */
    public static void logDifficultyToggle(ScreenDifficultySelection.difficultyValues normal) {
        try {
            DictionaryKeyValue<String,Object> map = new DictionaryKeyValue<>();
            map.put("currentLevel",""+LevelInfo.getCurrentLevel().getIndex());
            map.put("modeName",normal);
            map.put("playerHP",ViewGameplay.getPlayer().currentHP);
            AnalyticsManager.logEvent("difficultyModeToggled",map,false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs the change, then sets the player's difficulty; setHardDifficulty does the same for
     * hard.
     */
    public static void setNormalDifficulty() {
        ScreenDifficultySelection.difficultyValues normal = ScreenDifficultySelection.difficultyValues.normal;
        logDifficultyToggle(normal);
        ViewGameplay.getPlayer().setDifficulty(normal);
    }

    /**
     * Only sets a flag. The next updateVictory restarts the word streak at state 1 instead of
     * playing a word.
     */
    public static void triggerVictory() {
        victoryTriggered = true;
    }

    public static void setHardDifficulty() {
        ScreenDifficultySelection.difficultyValues hard = ScreenDifficultySelection.difficultyValues.hard;
        logDifficultyToggle(hard);
        ViewGameplay.getPlayer().setDifficulty(hard);
    }

    /**
     * Each call with no pending trigger plays one word and advances the streak, while a pending
     * trigger resets the state to 1 without playing. The flag is cleared on every call, even when
     * victory text is off, so a trigger never carries over to a later call.
     */
    public static void updateVictory() {
        if (victoryEnabled && victoryTextSkeleton != null) {
            if (victoryTriggered) {
                victoryState = 1;

            } else {
                playVictoryWord();
                victoryState++;
            }
        }
        victoryTriggered = false;
    }

    public static void clearVictoryTrigger() {
        victoryTriggered = false;
    }

    /**
     * Draws the pause button, coin count, charge bar, victory text and toggle in that order, so
     * later items paint over earlier ones.
     */
    public static void render(PolygonSpriteBatch spriteBatch) {

        if (guiObject != null) {
            guiObject.draw(spriteBatch);
        }

        // Shows wallet plus earned coins after a tilde. x is half the text width, so the centered
        // text starts at the left edge, and y sits 80 plus barOffset past xOffset.
        int coinsToShow = ScoreManager.getWalletCoins() + ScoreManager.getCoinsEarned();
        String coinText = "~" + coinsToShow;

        float coinScale = 0.8f;
        Game.whiteFont.drawCenteredScaled(
                spriteBatch,
                coinText,
                Game.whiteFont.measureWidth(coinText) / 2.0f,
                GameGDX.xOffset + 80 + HUDChargeBar.barOffset,
                coinScale
        );

        // The charge bar shows in any mode other than normal, and in every mode on levels with a
        // generated bundle.
        if (!ViewGameplay.playerQuery.getPlayer().getDifficulty().equals(ScreenDifficultySelection.difficultyValues.normal) || (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex()))) {
            if (chargeBar != null) {
                chargeBar.draw(spriteBatch);
            }
        }
        if (victoryTextSkeleton != null) {
            // Victory words show only in hard mode, on levels without a generated bundle.
            if (ViewGameplay.playerQuery.getPlayer().getDifficulty().equals(ScreenDifficultySelection.difficultyValues.hard)&&!(JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())))
                SpineSkeleton.render(spriteBatch, victoryTextSkeleton.skeleton);
        }
        // The toggle stays hidden until a difficulty has been chosen, which matches handleTouch
        // ignoring it then.
        if (!ViewGameplay.playerQuery.getPlayer().getDifficulty().equals(ScreenDifficultySelection.difficultyValues.not_selected)) {
            if (hudSkeleton != null) SpineSkeleton.render(spriteBatch, hudSkeleton.skeleton);
        }
    }

    public static void onHudEvent(int shootAnimId, int event, int disableCursor) {

    }

    /**
     * Sets the toggle's looping idle animation for the current mode, with not_selected treated as
     * normal.
     */
    public static void refreshSkeletonAnim() {
        if (hudSkeleton != null) {
            if (ViewGameplay.playerQuery.getPlayer().getDifficulty().equals(ScreenDifficultySelection.difficultyValues.normal) || ViewGameplay.playerQuery.getPlayer().getDifficulty().equals(ScreenDifficultySelection.difficultyValues.not_selected)) {
                hudSkeleton.setAnimation(normalAnimId, true);
            } else {
                hudSkeleton.setAnimation(challengeAnimId, true);
            }
        }
    }

    /**
     * A state above 3 draws from awesomePool, otherwise from praisePool. Starting at 1, the first
     * three words are praise and every later one is awesome until a trigger resets the state.
     * victoryTextSkeleton must be set; updateVictory checks this before calling.
     */
    public static void playVictoryWord() {
        int animId = praiseIds[0];
        animId = victoryState > 3 ? (Integer) awesomePool.getNext() : (Integer) praisePool.getNext();
        victoryTextSkeleton.setAnimation(animId, false);
        victoryTextSkeleton.update();
    }

    public static void playAnimation(int hudAnimation) {
        setAnimationState(hudAnimation, false);
    }

    public static void setAnimationState(int hudAnimation, boolean b) {

    }

    public static void onHudHide() {
    }

    /**
     * Pushes the four counters to the debug display, then advances the toggle and its hit boxes,
     * the charge bar and the victory text. collisionSpine is assumed set whenever hudSkeleton is,
     * since initialize and releaseHudObjects handle the two together.
     */
    public static void updateHud() {
        DebugScreenDisplay.setValue("defenderCount", defenderCount);
        DebugScreenDisplay.setValue("shootingCount", shootingCount);
        DebugScreenDisplay.setValue("powerUpCount", powerUpCount);
        DebugScreenDisplay.setValue("collectibleCount", collectibleCount);
        if (hudSkeleton != null) {
            hudSkeleton.update();
            collisionSpine.update();
        }
        if (chargeBar != null) chargeBar.update();
        if (victoryTextSkeleton != null) victoryTextSkeleton.update();


    }

    /**
     * When normal_click ends the toggle loops challenge, and when challenge_click ends it loops
     * normal. Every completion other than challenge_click, including normal_click and the victory
     * words, returns the victory text to its blank animation.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == normalClickAnimId) hudSkeleton.setAnimation(challengeAnimId, true);
        if (animId == challengeClickAnimId) hudSkeleton.setAnimation(normalAnimId, true);
        else {
            if (victoryTextSkeleton != null) victoryTextSkeleton.setAnimation(blankAnimId, true);
        }

    }

    @Override
    public void animationEventOfSkeleton(int spineAnimId, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int spineAnimId, int trackIndex) {

    }

    /** Drops every static HUD object and counter, as on a fresh start. */
    public static void resetStatic() {
        // Nothing is disposed here, so anything still loaded must be freed first through
        // deallocate and the release methods. praiseIds, awesomeIds and the animation ids are
        // kept.
        guiObject = null;
        coinImage = null;
        font = null;
        chargeBar = null;
        hudSkeleton = null;
        collisionSpine = null;
        victoryTextSkeleton = null;
        victoryEnabled = false;
        victoryState = 0;
        victoryTriggered = false;
        shootingCount = 0;
        defenderCount = 0;
        collectibleCount = 0;
        powerUpCount = 0;
        defenderList = null;
        praisePool = null;
        awesomePool = null;
    }
}
