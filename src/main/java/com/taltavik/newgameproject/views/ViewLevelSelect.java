/*
 * Drives the level-select map. A background thread loads assets, builds the map skeleton and one
 * animated button per level, then sets ready; until then every handler returns early and paintGUI
 * shows a wait message. Each update moves the map's root bone by the scroll velocity, may step it
 * toward the highest unlocked level, refreshes the skeleton and moves each on-screen button onto
 * its level bone. A release with little drag distance hit-tests the buttons, and
 * onGUIObjectReleased then opens a level or shows a dialog. The back key raises an exit dialog
 * whose YES answer makes update tear the current view down.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.IAP;

import org.json.JSONObject;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {

    // ==================== CONSTANTS ====================

    public static final int idleId             = PlatformService.hashString("idle");
    /**
     * These hashed animation names are passed as ids to setAnimation, and are turned back into
     * names through getCachedValue when each button gets its four state names.
     */
    public static final int clickedId          = PlatformService.hashString("clicked");
    public static final int idleCurrentLevelId = PlatformService.hashString("idle_currentLevel");
    public static final int idleLockId         = PlatformService.hashString("idle_lock");

    // ==================== STATIC ====================

    public static Screen overlayScreen = null;
    /**
     * Set to Game.gameFont1 during loading and used by paintGUI to draw the level numbers on the
     * buttons.
     */
    public GameFont font;

    // ==================== NAV BUTTON ====================

    public GUIObject creditsButton;

    // ==================== DATA ====================

    public int                    levelCount;
    /**
     * Written by the loading thread once loadLevelSelect has finished and read by the input,
     * update and paint handlers; volatile makes that write visible to the thread that runs them.
     */
    public volatile boolean       ready;

    // ==================== LEVEL PANEL (collision-driven) ====================
    public SpineSkeleton mapSkeleton;
    public CollisionSpine mapCollision;
    public Bone mapRootBone;
    /**
     * Entry i is the bone named "level" + (i + 1), so index 0 is level 1; buttons are placed at
     * these bones' world positions.
     */
    public Bone[] levelBones;
    /**
     * Serves as the upper scroll limit in applyScrollMomentum.
     */
    public Bone comingSoonBone;

    // ==================== LEVEL PANEL ====================

    public GUIObjectAnimated[] levelButtons;

    // ==================== OVERLAY (pallette) ====================

    public SpineSkeleton overlaySkeleton;

    // ==================== SCROLL STATE ====================
    public int                    touchId = -999, touchY;
    /**
     * Set when a locked level is tapped; update then moves the map toward the highest unlocked
     * level until its target is reached, and any new press clears it.
     */
    public boolean                scrollToCurrentLevel;

    /**
     * Smoothed per-event drag delta in pixels; each update subtracts it from the map root bone's y
     * and then decays it toward zero.
     */
    public float                  scrollVelocity;

    /**
     * Factor passed to Utility.lerp when update decays scrollVelocity toward 0.
     */
    public float scrollDamping = 0.8f;

    /**
     * Summed absolute scroll velocity since the tracked press; pointerReleased treats more than 10
     * as a drag and presses no level button.
     */
    public int dragDistance;


// ==================== CONSTRUCTOR ====================

    public ViewLevelSelect() {

        // Loading runs off the calling thread, and ready is only set after loadLevelSelect
        // returns, so no handler touches the arrays before they exist.
        Thread thread = new Thread(()->{
                loadLevelSelect();
                ready = true;
        });
        thread.start();
    }

    public final void createMapSkeletons() {
        // The map starts centred horizontally with its origin at 90% of the screen height less
        // GameGDX.xOffset; applyScrollMomentum uses the same height as the lower limit for level
        // 1's bone.
        mapSkeleton = new SpineSkeleton(this, BitmapCacher.viewLevelSelectSkeleton);
        mapSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f - GameGDX.xOffset);

        overlaySkeleton = new SpineSkeleton(this, BitmapCacher.palletteSkeleton);
        overlaySkeleton.setAnimation(idleId, true);

        mapCollision = new CollisionSpine(mapSkeleton.skeleton);

        // Both skeletons are updated here because findLevelBones and createLevelButtons run next
        // and read bone world coordinates.
        mapSkeleton.updateFrame();
        overlaySkeleton.updateFrame();
    }

    public final void findLevelBones() {
        // Spine's findBone returns null when no bone has the name, so the skeleton must contain
        // "map" and one bone per level.
        mapRootBone = mapSkeleton.skeleton.findBone("map");
        levelBones  = new Bone[levelCount];
        for (int i = 0; i < levelCount; i++) {
            levelBones[i] = mapSkeleton.skeleton.findBone("level" + (i + 1));
        }
        // The bone name is spelled "commingSoon" in the skeleton lookup and must match that
        // spelling.
        comingSoonBone = mapSkeleton.skeleton.findBone("commingSoon");
    }

    private void createLevelButtons() {
        levelButtons = new GUIObjectAnimated[levelCount];

        for (int i = 0; i < levelCount; i++) {
            // Button ids and levelNumber are 1-based level numbers; onGUIObjectReleased subtracts
            // 1 before selecting the level.
            int currentLevel = i+1;
            levelButtons[i] = GUIObjectAnimated.createWithSkeleton(
                    currentLevel, new SpineSkeleton(this, BitmapCacher.palletteSkeleton),
                    GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f,
                    new String[]{
                            PlatformService.getCachedValue(idleId), PlatformService.getCachedValue(idleLockId),
                            PlatformService.getCachedValue(clickedId), PlatformService.getCachedValue(idleCurrentLevelId)
                    }, this);

            levelButtons[i].levelNumber = currentLevel;
            // The highest unlocked level plays idle_currentLevel with its root bone scaled to 0.1;
            // lower levels play idle, higher ones idle_lock.
            if(currentLevel == LevelInfo.getMaxUnlockableLevel()){
                levelButtons[i].skeleton.setAnimation(idleCurrentLevelId, true);
                levelButtons[i].skeleton.skeleton.getRootBone().setScaleX(0.1f);
                levelButtons[i].skeleton.skeleton.getRootBone().setScaleY(0.1f);

                // When the current level's bone sits below 30% of the screen height, the map is
                // raised to y = 1.3 * height - boneY; for a height of 1000 and a bone at 200 that
                // gives 1100, which passes the 1000 test.
                if(GameManager.screenHeight * 1.3f - levelBones[i].getWorldY() > GameManager.screenHeight) {
                    mapSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 1.3f - levelBones[i].getWorldY());
                }
            }
            else if(currentLevel < LevelInfo.getMaxUnlockableLevel()){
               levelButtons[i].skeleton.setAnimation(idleId, true);
            }
            else{
                levelButtons[i].skeleton.setAnimation(idleLockId, true);
            }

                // One, two or three stars hide that many blank slots and show that many "Star"
                // attachments; any other count leaves the skeleton's default slots.
                switch (LevelInfo.getStars(currentLevel)) {
                    case 1 ->{
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar",null);
                        levelButtons[i].skeleton.skeleton.setAttachment("Star1","Star");
                    }
                    case 2 ->{
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar",null);
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar2",null);
                        levelButtons[i].skeleton.skeleton.setAttachment("Star1","Star");
                        levelButtons[i].skeleton.skeleton.setAttachment("Star2","Star");
                    }
                    case 3 ->{
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar",null);
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar2",null);
                        levelButtons[i].skeleton.skeleton.setAttachment("blankStar3",null);
                        levelButtons[i].skeleton.skeleton.setAttachment("Star1","Star");
                        levelButtons[i].skeleton.skeleton.setAttachment("Star2","Star");
                        levelButtons[i].skeleton.skeleton.setAttachment("Star3","Star");
                    }
                }

            // Each button starts on its level bone; update repeats this every frame for bones on
            // screen.
            levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
            levelButtons[i].onTouched();
        }
    }

    // ==================== LOAD ====================

    public void loadLevelSelect() {

        // Data
        levelCount = LevelInfo.levels.size();
        // levelCount is read first because loadStarInfo, findLevelBones and createLevelButtons
        // size their work by it.
        GameData.resetPlayerSkins();
        SoundManager.loadGuiSounds();
        LevelInfo.loadStarInfo(levelCount);
        // Assets must be loaded before createMapSkeletons, which builds skeletons from
        // BitmapCacher's viewLevelSelectSkeleton and palletteSkeleton.
        BitmapCacher.loadLevelSelectAssets();
        BitmapCacher.assignGameFont();
        // Order matters: skeletons first, then the bones found in them, then buttons placed on
        // those bones.
        createMapSkeletons();
        findLevelBones();
        createLevelButtons();

        PlatformService.logMemoryStats();

        // ==================== GUI ====================

        font = Game.gameFont1;

        Bitmap creditsBitmap = new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
        // Credits button id 111 sits in the top-right corner: x is screen width minus half the
        // bitmap width, y is screen height minus half its height and GameGDX.xOffset; frame 0 is
        // normal, frame 1 pressed.
        creditsButton = GUIObject.createAnimation(111,
                GameManager.screenWidth - creditsBitmap.getWidth() / 2,
                (GameManager.screenHeight - creditsBitmap.getHeight() / 2 - GameGDX.xOffset),
                new Bitmap[]{creditsBitmap,
                new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png")});

        // Menu music only starts when none is playing, so returning from another view keeps the
        // current track.
        if (!MusicManager.isPlaying())
            MusicManager.playMusic(1.0f, "audio/music/menuMusic.ogg", -1);

        // Failing to cache an ad or to run IAP.initialize is only logged and does not stop
        // loading.
        try {
            AdManager.cacheAd("start");
        } catch (Exception e) {
            e.printStackTrace();
        }

        RemoteConfigReader.loadConfigs();
        try{ IAP.initialize();} catch (Exception e){e.printStackTrace();}

        // Prints 250 generated level entries to the console each time the view loads.
        this.printLevelData(250);
    }

    // Prints generated level entries to the console as JSON lines
    public void printLevelData(int count) {
        // Each entry is printed as one line; every line but the last ends with a comma, so the
        // lines together form the body of a JSON object. For i = 4 the line is "1-5": followed by
        // an object with name "Mission 5", displayName "1-5", Mission "5", area "1" and
        // isBossLevel "true"; a failure in one entry skips only that entry.
        String line;
        JSONObject levelsDataHashSet = new JSONObject();

        for (int i = 0; i < count; i++) {

            try {
                JSONObject levelData = new JSONObject();
                levelData.put("name",
                        "Mission " + (i + 1));

                levelData.put("displayName",
                        "1-" + (i + 1));

                levelData.put("Mission",
                        "" + (i + 1));

                levelData.put("area",
                        "1");

                // Every fifth level is flagged as a boss: (i + 1) % 5 == 0 holds for levels 5, 10,
                // 15 and so on, and the flag is stored as the string "true" or "false".
                levelData.put("isBossLevel",
                        "" + ((i + 1) % 5 == 0));

                levelsDataHashSet.put("1-" + (i + 1), levelData);
                line = "\"1-" + (i + 1) + "\":"
                        + levelData.toString()
                        + (i < count - 1 ? "," : "");

                System.out.println(line);
            } catch (Exception ignored) {
            }
        }

        Debug.logInfo("");
    }

    // ==================== INPUT — DRAG SCROLL ====================

    public void dragScroll(int x, int y) {
        // Velocity moves halfway toward this event's vertical delta: with a velocity of 0 and a 40
        // pixel move it becomes 20, assuming lerp(a, b, t) = a + (b - a) * t.
        if (!ready) return;
        this.scrollVelocity = Utility.lerp(scrollVelocity, (y - touchY), 0.500f);
        this.touchY = y;
        // A velocity above 100 updates touchY but adds nothing to dragDistance; negative
        // velocities of any size are still counted.
        if(scrollVelocity  > 100.0f) return;
        // The absolute value is added so that scrolling either way counts toward the
        // tap-versus-drag test in pointerReleased.
        this.dragDistance += (int) Math.abs(scrollVelocity);
    }

    public final void applyScrollMomentum() {
        // Negative velocity stops once level 1's bone is below the map's starting height, and
        // positive velocity stops once the coming-soon bone is above y = 200; velocity is not
        // decayed on a blocked frame.
        if (scrollVelocity < 0 && levelBones[0].getWorldY() < GameManager.screenHeight * 0.9f - GameGDX.xOffset ) return;
        if (scrollVelocity > 0 && comingSoonBone.getWorldY() > 200)   return;

        // The root bone moves opposite to the velocity sign; bone world positions only change
        // after the updateFrame call in update.
        mapRootBone.setY(mapRootBone.getY() - scrollVelocity);

        // Decays the velocity toward 0 each frame so the map coasts to a stop after a drag.
        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollDamping);
    }

    @Override
    public void onTextInput(int n, String s) {

    }

    @Override
    public void onDialogButtonClicked(int titleId, int buttonPressedIndex, String[] checkBoxLabels) {
        if (!ready) return;
        // 123 is the exit dialog from onBackPressed; button 0 is its "YES" entry.
        if (titleId == 123) {
            if (buttonPressedIndex == 0) {
                exitRequested = true;
            }
        }
    }

    public final boolean isBoneOnScreen(Bone bone) {
        // Adds a 5% margin on both sides: for a screen height of 1000 a bone counts as on screen
        // when its world y is above -50 and below 1050.
        return bone.getWorldY() > -(GameManager.screenHeight * 0.05f) && bone.getWorldY() < GameManager.screenHeight * 1.05f;
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject obj) {
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject obj) {
        if (!ready) return false;

        // Ids past the last level index + 1 have no level behind them and get the coming-soon
        // dialog.
        if (obj.getId() > LevelInfo.getLastLevelIndex() + 1) {
            PlatformService.showSimpleDialog(1, "Coming Soon", "More awesome levels on the way, Stay Tuned !!");
            return false;
        }

        // The lock only applies when Game.analyticsEnabled is true and Game.pendingSkip is false;
        // otherwise any existing level can be opened.
        if (obj.getId() > LevelInfo.getMaxUnlockableLevel() && Game.analyticsEnabled && !Game.pendingSkip) {
            PlatformService.showSimpleDialog(1, "Level Locked", "Complete the Previous Level to Unlock !!");
            scrollToCurrentLevel = true;
        } else {
            // Converts the 1-based button id to the 0-based index LevelInfo.selectLevel takes
            // before switching to view 12121.
            LevelInfo.selectLevel(obj.getId() - 1);
            Game.setView(12121);
        }

        // Both paths return false after acting on the release.
        return false;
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
    public int getRenderPriority() {
        return 1;
    }

    @Override
    public int getInputPriority() {
        return 1;
    }
    @Override
    public void update() {

        // Nothing moves until the loader thread has built the map and buttons.
        if (!ready) return;

        // The exit path clears GameManager.currentView before disposing, so the old view is no
        // longer current while it is deallocated.
        if (exitRequested) {

            GameView temp = null;

            try {

                temp = GameManager.currentView;

                GameManager.currentView = null;

                // Pending lists are disposed before the old view's deallocate;
                // ListsToDisposeLists.disposing is cleared afterwards, and ViewSplash.deallocate
                // sets the same flag to true.
                ListsToDisposeLists.disposeAll();

                if (temp != null) {
                    temp.deallocate();
                }

                ListsToDisposeLists.disposing = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Touch state is reset even when disposal threw, since the exception is only printed.
            PlatformService.resetTouch();
        }
        // While an overlay screen exists it gets the update and the map stays frozen.
        if (overlayScreen != null) {
            overlayScreen.update();
            return;
        }

        applyScrollMomentum();

        if (scrollToCurrentLevel) {
            // The target is how far the highest unlocked level's bone is below the screen's
            // vertical centre; the root bone moves up 25 pixels per frame while that target is
            // below a threshold.
            Bone currentLevel = mapSkeleton.skeleton.findBone("level" + LevelInfo.getMaxUnlockableLevel());
            float targetY = GameManager.screenHeight / 2.0f - currentLevel.getWorldY();
            // Past level 8, for a height of 1000, the map moves while targetY < 0.5 and
            // auto-scroll stops once targetY >= 5.
            if (LevelInfo.getMaxUnlockableLevel() > 8) {


                if (GameManager.screenHeight * 0.0005f > targetY) {
                    mapRootBone.setY(mapRootBone.getY() + 25);
                }

                if (GameManager.screenHeight * 0.005f <= targetY) {
                    scrollToCurrentLevel = false;
                }
            } else {

                // Up to level 8 the threshold is shifted by 500: for a height of 1000 the map
                // moves while targetY < -499.9 and stops once targetY > -499.9.
                if (GameManager.screenHeight * 0.0001f > 500 + targetY) {
                    mapRootBone.setY(mapRootBone.getY() + 25);
                }

                if (GameManager.screenHeight * 0.0001 < 500 + targetY) {
                    scrollToCurrentLevel = false;
                }
            }
        }
        // Refreshes bone world positions after this frame's moves so the button placement below
        // uses them.
        mapSkeleton.updateFrame();

        for (int i = 0; i < levelCount; i++) {
            // Off-screen buttons are disabled, so paintGUI skips them and they are not
            // repositioned.
            if (isBoneOnScreen(levelBones[i])) {
                levelButtons[i].enabled = true;
                levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
                levelButtons[i].onTouched();
                // i < max unlockable level means level i + 1 is unlocked, so only unlocked boss
                // stages get the bossPanel attachment.
                if (LevelInfo.isBossStage(i + 1) && i < LevelInfo.getMaxUnlockableLevel())
                    levelButtons[i].skeleton.skeleton.setAttachment("base", "bossPanel");
            } else {
                levelButtons[i].enabled = false;
            }
        }
    }


    @Override
    public void deallocate(){
        // Atlases are disposed first, then the view's resources and static data, and
        // BitmapCacher's assets and references last.
        Bitmap.disposeAtlases();

        releaseResources();

        DeallocateStatic.deallocateAll();

        BitmapCacher.deallocate();
        BitmapCacher.clearReferences();
    }

    @Override
    public void onBackPressed() {
        if (!ready) return;
        // Uses dialog id 123, which onDialogButtonClicked matches; "YES" is index 0.
        PlatformService.showDialogWithToggles(123,"Exit","Are you sure you want to quit?", new String[]{"YES","NO"},null,new boolean[]{false,true});
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {

        // Until loading finishes, only a centred "Please Wait..." line is drawn, since the map and
        // buttons may not exist yet.
        if (!ready) {
            Game.defaultFont.drawAt("Please Wait...", spriteBatch, GameManager.screenWidth / 2 - Game.defaultFont.measureWidth("Please Wait...") / 2, GameManager.screenHeight / 2);
            return;
        }
        // Draw order is map, credits button, level buttons, then the overlay on top of all of
        // them.
        SpineSkeleton.paint(spriteBatch,mapSkeleton.skeleton);
        creditsButton.draw(spriteBatch);

        for (int i = 0; i < levelCount; i++){
            if(levelButtons[i].enabled) {
                levelButtons[i].drawWithLevelNumber(spriteBatch, font);
            }
            // With top-level debug or a pending skip, every button's id is drawn at its centre,
            // enabled or not.
            if (Debug.topLevelDebug || Game.pendingSkip) {
                Bitmap.font.drawAt("" + levelButtons[i].getId(), spriteBatch, levelButtons[i].getCenterX(), levelButtons[i].getCenterY());
            }
        }

        if (overlayScreen != null) {
            overlayScreen.render(spriteBatch);
        }


        try {
        // The player id line is drawn at 0.7 scale, so half the measured width is scaled by 0.7 to
        // centre it; any Throwable here is printed and the rest of the frame is unaffected.
        if ( Game.showPlayerID) {
            String playerIDText = "Player ID:" + com.taltavik.gamemanager.Utility.getPlayerId() + " ";
            GuiViewAssetCacher.font.drawScaled(spriteBatch, playerIDText, GameManager.screenWidth * 0.5f - GuiViewAssetCacher.font.measureWidth(playerIDText) / 2 * 0.7f, GameManager.screenHeight - GuiViewAssetCacher.font.getLineHeight() * 0.7f - 5, 0.7f);
        }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (!ready) return;
        // Only the pointer that started the tracked touch scrolls the map.
        if (touchId == id)
            dragScroll(x, y);
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        if (!ready) {
            return;
        }
        // A new press cancels any automatic scroll toward the current level.
        if (scrollToCurrentLevel) scrollToCurrentLevel = false;
        // -999 marks that no touch is being tracked
        if (this.touchId == -999) {
            // Only the first pointer is tracked; later pointers keep the existing id, touchY and
            // dragDistance.
            this.touchId = id;
            this.touchY = y;
            this.dragDistance = 0;

        }

        // Pressing on the credits button advances it to its pressed frame.
        if (creditsButton.isInside(x, y)) {
            creditsButton.nextFrame();
        }

    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        if (!ready) return;

        // Releasing over the credits button plays a sound, advances its frame and switches to view
        // 502 before the other release checks run.
        if (creditsButton.isInside(x, y)) {
            Game.playSplashSound();
            creditsButton.nextFrame();
            Game.setView(502);
        }
        // inputBlocked stops the release here, before the overlay and level buttons see it.
        if (inputBlocked) return;

        if (overlayScreen != null) {
            overlayScreen.onTouchUp(id, x, y);
            return;
        }

        // The tracked touch ends on its own release; a drag of more than 10 pixels then returns so
        // that scrolling never presses a level button.
        if (touchId == id) {



            touchId = -999;


            if (dragDistance > 10) return;
        }

        // Each button is hit-tested at the release point; releases from untracked pointers also
        // reach this loop.
        for (int i = 0; i < levelCount; i++) {
            levelButtons[i].isInside(x, y);
        }

        // A tap stops any remaining momentum.
        scrollVelocity = 0;

    }
    /**
     * exitRequested is set by the exit dialog and acted on in update; inputBlocked is checked in
     * pointerReleased.
     */
    public boolean exitRequested, inputBlocked;

    @Override
    public void animationEventOfSkeleton(int animId, float time, String event) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int prevAnimId) {
    }

}
