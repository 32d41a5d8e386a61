/*
 * Runs the level-select buttons, lending each button a skeleton from one static pool of 100 while
 * it is on screen. Each frame, updateHover checks the button's vertical position. When the button
 * enters the band, activate takes the front pool entry, sets its animation and stars through
 * refreshState, and registers this button as listener. When it leaves, deactivate hands the
 * skeleton back. render draws the lent skeleton. A tap goes through checkClick to
 * onGUIObjectReleased, which either shows the locked dialog or selects the level and changes view.
 * clearPool deallocates the pool and nulls it.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class LevelSelectButton implements AnimationEventListener, GUIObjectEventListener {
    // Shared pool of button visuals, handed out to buttons while they are on screen
    public static ArrayList buttonPool;
    public static final int idleAnim = PlatformService.hashString("idle");
    public static final int clickedAnim = PlatformService.hashString("clicked");
    public static final int idleCurrentLevelAnim = PlatformService.hashString("idle_currentLevel");
    public static final int idleLockAnim = PlatformService.hashString("idle_lock");
    public int levelIndex;
    public GUIObjectAnimated animated;
    public Point position;
    public boolean active;
    public boolean hovered;

    public LevelSelectButton(int levelIndex, Point position) {
        // The pool is static and built once, so this call does nothing once the pool exists.
        createPool();
        this.levelIndex = levelIndex;
        this.position = position;
    }

    public static void clearPool() {
        try {
            // Only skeletons still in the list are deallocated; ones lent to active buttons are
            // out of it. Any exception, such as a null pool, is dropped and the pool is nulled
            // anyway, so the next constructor rebuilds it.
            for (int i = 0; i < buttonPool.size(); i++) {
                GUIObjectAnimated guiObjectAnimated = (GUIObjectAnimated) buttonPool.get(i);
                guiObjectAnimated.deallocate();
            }
            buttonPool.clear();
        } catch (Exception e) {}
        buttonPool = null;
    }

    public static void createPool() {
        if (buttonPool == null) {
            // The list is assigned before the loop, so the two LevelSelectButton constructors per
            // entry find it non-null when they call createPool again, and return at once. The loop
            // makes 100 entries with ids 1 to 100.
            buttonPool = new ArrayList();
            int num = 0;
            while (num < 100) {
                num++;
                GUIObjectAnimated guiObjectAnimated = GUIObjectAnimated.createWithSkeleton(num,
                        new SpineSkeleton( new LevelSelectButton(0, Point.ZERO), BitmapCacher.viewLevelSelectSkeleton),
                        GameManager.virtualWidth / 2.0f, GameManager.virtualHeight / 2.0f,
                        new String[]{PlatformService.getCachedValue(idleAnim), PlatformService.getCachedValue(idleLockAnim),
                                PlatformService.getCachedValue(clickedAnim), PlatformService.getCachedValue(idleCurrentLevelAnim)}, new LevelSelectButton(0, Point.ZERO));
                buttonPool.add(guiObjectAnimated);
            }
        }
    }

    private void refreshState() {
        // Pool entries move between levels, so the setup pose is restored first to clear star
        // attachments and root scale left by an earlier level.
        animated.skeleton.skeleton.setToSetupPose();
        // The highest unlockable level plays the current-level idle with its root bone scaled to
        // 0.1. Lower indexes play idle and higher ones the locked idle.
        if (levelIndex == LevelInfo.getMaxUnlockableLevel()) {
            animated.skeleton.setAnimation(LevelSelectButton.idleCurrentLevelAnim, true);
            animated.skeleton.skeleton.getRootBone().setScaleX(0.1f);
            animated.skeleton.skeleton.getRootBone().setScaleY(0.1f);
        } else if (levelIndex < LevelInfo.getMaxUnlockableLevel()) {
            animated.skeleton.setAnimation(LevelSelectButton.idleAnim, true);
        } else {
            animated.skeleton.setAnimation(LevelSelectButton.idleLockAnim, true);
        }

        // Swap blank star slots for filled ones according to the stars earned
        switch (LevelInfo.getStars(levelIndex)) {
            // A star count outside 1 to 3 keeps the setup-pose attachments.
            case 1:
                animated.skeleton.skeleton.setAttachment("blankStar", null);
                animated.skeleton.skeleton.setAttachment("Star1", "Star");
                break;
            case 2:
                animated.skeleton.skeleton.setAttachment("blankStar", null);
                animated.skeleton.skeleton.setAttachment("blankStar2", null);
                animated.skeleton.skeleton.setAttachment("Star1", "Star");
                animated.skeleton.skeleton.setAttachment("Star2", "Star");
                break;
            case 3:
                animated.skeleton.skeleton.setAttachment("blankStar", null);
                animated.skeleton.skeleton.setAttachment("blankStar2", null);
                animated.skeleton.skeleton.setAttachment("blankStar3", null);
                animated.skeleton.skeleton.setAttachment("Star1", "Star");
                animated.skeleton.skeleton.setAttachment("Star2", "Star");
                animated.skeleton.skeleton.setAttachment("Star3", "Star");
                break;
        }

        animated.setPosition(position.x, position.y);
        animated.onTouched();
    }

    public void onSkeletonEvent(int id, int eventIndex) {
        try {
            animated.isInside(id, eventIndex);
        } catch (Exception e) {
        }
    }

    public final boolean isInsideScreen(Point p) {
        // Only y is tested, against a band widened by 200 past each edge with GameGDX.xOffset as
        // the margin. With xOffset 40 and virtualHeight 1280, y must lie strictly between -160 and
        // 1440.
        boolean vMove = p.y > GameGDX.xOffset - 200 && p.y < GameManager.virtualHeight - GameGDX.xOffset + 200;
        return vMove;
    }

    public void deallocate() {
        try {
            if (animated != null) {
                // The lent skeleton is deallocated here, not returned to the pool.
                animated.deallocate();
                animated = null;
            }
            position = null;
        } catch (Exception e){}
    }

    public void activate() {
        active = true;
        // Takes the front entry; the pool holds 100 entries, so at most 100 buttons can be active
        // at once.
        animated = (GUIObjectAnimated) buttonPool.get(0);
        animated.levelNumber = levelIndex;

        buttonPool.remove(0);

        refreshState();
        animated.setListener(this);
    }

    public void deactivate() {
        active = false;
        // The skeleton goes to the back of the pool, while this button keeps its reference until
        // the next activate replaces it.
        buttonPool.add(animated);
    }

    @Override
    public void animationEventOfSkeleton(int trackId, float loopCount, String eventName) {}

    @Override
    public void animationInterruptedOfSkeleton(int trackId, int startLooping) {}

    @Override
    public void animationStateCompleteOfSkeleton(int count) {}

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        animated.drawWithLevelNumber(polygonSpriteBatch, Game.whiteFont);

        // In debug or skip mode the raw levelIndex is drawn over the button centre.
        if (Debug.topLevelDebug || Game.pendingSkip) {
            Bitmap.font.drawAt(levelIndex + "", polygonSpriteBatch, animated.getCenterX(), animated.getCenterY());
        }
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject thisObj) { return false; }

    @Override
    public boolean onGUIObjectReleased(GUIObject thisObj) {
        // Levels above the highest unlockable one are blocked only while analytics are enabled and
        // no skip is pending; otherwise any level opens.
        if (levelIndex > LevelInfo.getMaxUnlockableLevel() && Game.analyticsEnabled && !Game.pendingSkip) {
            PlatformService.showDialogWithToggles(1, "Level Locked", "Complete the Previous Level to Unlock !!",
                    new String[]{"Ok"}, null, new boolean[]{true});
        } else {
            // selectLevel takes levelIndex - 1, so the button for level 1 selects index 0.
            LevelInfo.selectLevel(levelIndex - 1);
            Game.setView(500);
        }
        return false;
    }

    public void updateHover() {
        // Entering the band borrows a skeleton and leaving returns it. The position and touch
        // refresh repeat every frame while the button is visible.
        if (isInsideScreen(position)) {
            if (!active) activate();

            hovered = true;
            animated.setPosition(position.x, position.y);
            animated.onTouched();

            // The boss panel shows only for reachable stages. With highest unlockable 5, level 5
            // gets it (4 < 5) but level 6 does not.
            if (LevelInfo.isBossStage(levelIndex) && levelIndex - 1 < LevelInfo.getMaxUnlockableLevel())
                animated.skeleton.skeleton.setAttachment("base", "bossPanel");
        } else {
            if (active) deactivate();

            hovered = false;
        }
    }

    /** The button the player last tapped, or null. */
    public static LevelSelectButton selectedButton;

    /** A tap at (x, y): on this button it plays the press feedback and selects the level. */
    public void checkClick(int x, int y) {
        // Skipped while no skeleton is lent; a hit then runs the same handling as a GUI release.
        if (animated != null && animated.isInside(x, y)) {
            selectedButton = this;
            onGUIObjectReleased(animated);
        }
    }
}
