/*
 * Runs the in-game pause menu: a Spine skeleton drawn over the gameplay world, with resume,
 * restart, exit, sound, music and vibration boxes. A touch-up on a box only plays that box's
 * animation and, for the three navigation boxes, records pendingAction. onSkeletonComplete
 * performs the action when the animation ends: it toggles settings, restarts the level, starts the
 * resume countdown, or sets isTransitionPending after the exit animation. Once isTransitionPending
 * is set, updateFlow stops updating the skeleton and calls handlePendingAction every frame
 * instead. The static fields isResuming, heldGun and pendingLevelKey are shared by all instances
 * and are cleared by resetStaticState.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.abilities.AbilityInfo;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.abilities.BoostersSF2;
import com.taltavik.newgameproject.abilities.StreakRewardPanel;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenPause extends Screen {

    public static String pendingLevelKey = null;

    public SpineSkeleton skeleton;
    public CollisionSpine collisions;
    public boolean isAnimating;
    public boolean isDismissed;
    public Bone resumeBone;
    public Bone restartBone;
    public Bone soundBone;
    public Bone exitBone;
    public Bone topBone;
    /**
     * Action codes used by handlePendingAction: 1 exits to menu, results or upgrade screen; 2
     * resumes; 3 restarts. onCommand also stores 6 and -999, which handlePendingAction does not
     * act on.
     */
    public int pendingAction;
    /**
     * Counts handlePendingAction calls for actions 1 and 3. Post-increment against 2 means that,
     * starting from 0, the first two frames return early and the third proceeds.
     */
    public int delayFrames;
    public GUIObject musicButton;
    public GUIObject soundButton;
    public Slot soundSlot;
    public Slot musicSlot;
    public Slot vibrationSlot;
    public Attachment soundAttachment;
    public Attachment musicAttachment;
    /**
     * Set only while releaseResources runs, so a nested call during the release does nothing.
     */
    public boolean isDisposed = false;
    public boolean isTransitionPending;
    public boolean isRestartPending;
    public boolean isExitPending;
    /**
     * Read in init to choose between the normal entry animation and resumeEntry.
     */
    public static boolean isResuming = false;
    public ArrayList abilityList;
    public GameFont font;
    public static Gun heldGun = null;

    public ScreenPause(int id, GameView gameView) {
        super(id, gameView, "ScreenPause");
        // init must run first because the skeleton it creates is needed for the bone lookups
        // below. Only the exit and restart bones are found here; the other bone fields stay null.
        init();
        abilityList = buildAbilityList();
        exitBone = skeleton.skeleton.findBone("exit");
        restartBone = skeleton.skeleton.findBone("restart");
    }

    /** Releases the held gun. */
    public static void resetHeldGun() {
        if (heldGun != null) heldGun.release();
        heldGun = null;
    }

    /** Clears all static state. */
    public static void resetStaticState() {
        // Unlike resetHeldGun, this drops heldGun without calling release on it.
        pendingLevelKey = null;
        isResuming = false;
        heldGun = null;
    }

    @Override
    public void init() {
        // The skeleton data is loaded and cached by BitmapCacher, and each init wraps it in a new
        // SpineSkeleton instance.
        BitmapCacher.loadPauseScreenSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.pauseScreenSkeleton);
        this.collisions = new CollisionSpine(skeleton.skeleton);
        if (font == null) {
            font = Game.whiteFont;
        }
        if(!isResuming) {
            skeleton.playAnimation(Constants.pauseAnimConstants.entry, 1);
        } else {
            skeleton.playAnimation(Constants.pauseAnimConstants.resumeEntry, 1);
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int value, String[] commandsVector) {
        // Dialog or offer results arrive here by id. For ids 1 and 3, a value of 0 replays the
        // offer animation and any other value sets pendingAction to -999 and plays the idle
        // animation.
        if (id == 2006) {
            pendingAction = 6;
            skeleton.playAnimation(Constants.pauseAnimConstants.offer, 1);
        } else if (id == 1) {
            if(value == 0) {
               skeleton.playAnimation(Constants.pauseAnimConstants.offer, 1);
            } else {
                pendingAction = -999;
                playExitAnim();
            }
        } else if (id == 3) {
            if(value == 0) {
                skeleton.playAnimation(Constants.pauseAnimConstants.offer, 1);
            } else {
                pendingAction = -999;
                playExitAnim();
            }
        } else if (id == 4) {
            if(value == 0){
                //Reward User
                if(!InformationCenter.isLimitReached(StoreConstants.Gadgets.lifeKey)) {
                    // A life is granted through the shop with amount 100 and mode 0, unless the
                    // life gadget is already at its limit. In that case a dialog reports the
                    // maximum level and plural name of the "InGame" life item.
                    ShopManagerV2.buyItem(StoreConstants.Gadgets.lifeKey + "InGame", 100, 0);
                }else{
                    PlatformService.showOkDialog("Sorry.", "Maximum " + InformationCenter.getMaxLevel(StoreConstants.Gadgets.lifeKey + "InGame") + " " + InformationCenter.getPluralName(StoreConstants.Gadgets.lifeKey + "InGame") + " allowed.");
                }
            }
        } else if (id == 5) {
            if(value == 0) {
                //Reward User
                ShopManagerV2.buyItem(StoreConstants.Gadgets.bulletsKey, 100, 1);
            }
        }
    }

    /**
     * All three loggers catch and print any analytics exception so a toggle still completes if
     * logging fails.
     */
    public final void logMusicClicked(boolean isMusicEnabled) {
        try {
            DictionaryKeyValue values = new DictionaryKeyValue<>();
            values.put("enabled", isMusicEnabled);
            AnalyticsManager.logEvent("musicClicked", values,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void logSoundClicked(boolean isSoundEnabled) {
        try {
            DictionaryKeyValue values = new DictionaryKeyValue<>();
            values.put("enabled", isSoundEnabled);
            AnalyticsManager.logEvent("SoundClicked", values,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logVibrationClicked(boolean isVibrationEnabled) {
        try {
            DictionaryKeyValue values = new DictionaryKeyValue<>();
            values.put("enabled", isVibrationEnabled);
            AnalyticsManager.logEvent("vibrationClicked", values,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAbilityList() {
        abilityList = buildAbilityList();
    }

    /**
     * Called every frame while isTransitionPending is true. Action 2 runs at once, while actions 1
     * and 3 wait on delayFrames first. For action 1, a level with a generated bundle goes to
     * results; otherwise a streak above 0 with the panel enabled goes to the upgrade screen, so a
     * streak of 3 leads there and a streak of 0 exits to the menu.
     */
    public final void handlePendingAction() {

        //Exit
        if (pendingAction == 2) {
            onExitAnimComplete();
        }
        //Restart
        else if (pendingAction == 3) {
            //Wait a couple of frames before continuing
            if (delayFrames++ < 2)
                return;

            // Lives at or below zero are refilled before restarting so the restarted level is
            // playable.
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.resetLives();
            }
            ViewGameplay.activeCheckpoint = null;
            //Restart
            ViewGameplay.restartLevel(false);
            if (!PlayerProfile.profileLoaded) {
                PlayerProfile.resetProgress();
            }
        }
        //Exit to menu
        else if(pendingAction == 1) {
            //Wait a couple of frames before continuing
            if (delayFrames++ < 2)
                return;

            if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
                ViewGameplay.getInstance().showLevelResults();
            } else {
                if (BoostersSF2.getStreak() > 0 && StreakRewardPanel.enabled) {
                    ViewGameplay.showUpgradeScreen();
                } else {
                    exitToMenu();
                }
            }
        }
    }

    /**
     * Clears the checkpoint, refills empty lives, resets lasers, progress and earned coins, marks
     * the screen uninitialised, switches to view 505 and then disposes the bullet manager.
     */
    public void exitToMenu() {
        ViewGameplay.activeCheckpoint = null;

        if (PlayerProfile.getLives() <= 0) {
            PlayerProfile.resetLives();
        }
        Laser.resetAll();
        if (!PlayerProfile.profileLoaded) {
            PlayerProfile.resetProgress();
        }
        ScoreManager.setCoinsEarned(0);
        Game.screenInitialized = false;
        Game.setView(505);
        CustomBulletManager.getInstance().dispose();
    }


    /**
     * Wraps the active abilities in a new list, whose entries updateFlow maps by index to the
     * slots ability1, ability2 and so on.
     */
    public ArrayList buildAbilityList() {
        //Build choice list
        ArrayList<AbilityInfo> list = new ArrayList<AbilityInfo>(AbilityManager.getActiveAbilities());
        return list;
    }


    @Override
    public void load() {
        // Clears the transition flag so a reloaded menu updates normally instead of running
        // handlePendingAction straight away.
        isTransitionPending =false;
        skeleton.playAnimation(Constants.pauseAnimConstants.entry, 1);
        Game.screenInitialized = true;
    }

    @Override
    public void onSkeletonComplete(int animIndex) {
        if(animIndex == Constants.pauseAnimConstants.resume) {
            // The resume animation hands over to a one-shot countdown. checkAnimationWait treats
            // that countdown as already resuming.
            skeleton.setAnimation(PlatformService.hashString("countdown"), false);
        } else if(animIndex == Constants.pauseAnimConstants.exit){
            // Only the exit animation arms isTransitionPending; the matching pendingAction 1 then
            // runs from updateFlow.
            isTransitionPending =true;
        } else if(animIndex == Constants.pauseAnimConstants.resumeEnd){
            onExitAnimComplete();
        } else if(animIndex == Constants.pauseAnimConstants.restart){
            // Restart runs directly on animation completion. Besides restarting the level, it
            // resets earned coins and disposes custom bullets.
            if(PlayerProfile.getLives() <= 0) {
                PlayerProfile.resetLives();
            }
            ViewGameplay.activeCheckpoint = null;
            //Restart
            ViewGameplay.restartLevel(false);
            if(!PlayerProfile.profileLoaded) {
                PlayerProfile.resetProgress();
            }
            ScoreManager.setCoinsEarned(0);
            CustomBulletManager.getInstance().dispose();
        } else if(animIndex == Constants.pauseAnimConstants.musicOn || animIndex == Constants.pauseAnimConstants.musicOff){
            // The setting is flipped to the opposite of its current state, and the callback passed
            // to setMusic pauses music. The logged value is read after the flip, so it is the new
            // state.
            PlayerProfile.setMusic(!PlayerProfile.isMusicOn(), true, new Runnable() {
                @Override
                public void run() {
                    MusicManager.pauseMusic();
                }
            });
            logMusicClicked(PlayerProfile.isMusicOn());
            refreshToggleButtons();
            playToggleAnim();
        } else if(animIndex == Constants.pauseAnimConstants.soundOn || animIndex == Constants.pauseAnimConstants.soundOff){
            // All playing sounds are stopped after the SFX flag flips, and the label is refreshed
            // to match the new state.
            PlayerProfile.setSfx(!PlayerProfile.isSfxOn(),true);
            logSoundClicked(PlayerProfile.isSfxOn());
            refreshSoundLabel();
            SoundManager.stopAllSounds();
            playToggleAnim();
        } else if(animIndex == Constants.pauseAnimConstants.vibrationOn || animIndex == Constants.pauseAnimConstants.vibrationOff){
            if(JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
                PlayerProfile.enableVibration(!PlayerProfile.isVibrationEnabled());
            } else{
                PlayerProfile.enableVibration(!PlayerProfile.isVibrationEnabled());
            }
            // Both branches above flip vibration the same way. The logged value is the state after
            // the flip.
            logVibrationClicked(PlayerProfile.isVibrationEnabled());
            refreshVibrationLabel();
            playToggleAnim();
        }
    }

    @Override
    public void reset() {
        // Clears the initialised flag and all resume and animation flags, so the next init plays
        // the normal entry animation.
        Game.screenInitialized = false;
        isDismissed = false;
        isAnimating = false;
        isResuming = false;
    }

    @Override
    public void onAnimationStart(int animIndex) {
        // The value is forwarded to buttonSelector as a key code, and 122 is ignored. For 118 with
        // a selected button, a touch at that button is simulated; onTouchDown is empty here, so
        // only the matching onTouchUp in onAnimationEnd has an effect.
        if (animIndex == 122) {
            return;
        }

        if (buttonSelector != null) {
            buttonSelector.keyPressed(animIndex);



            if (animIndex == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }

    }

    @Override
    public void onAnimationEnd(int animIndex) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(animIndex);



            // The release of key 118 becomes a touch-up at the selected button's position, which
            // is what triggers that button's action.
            if (animIndex == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        if (buttonSelector != null) {
            buttonSelector.onSizeChanged(w, h);
        }
    }

    @Override
    public void checkAnimationWait() {

    // Unless the countdown is already playing, this does exactly what tapping resume does.
    if( skeleton.currentAnimation != PlatformService.hashString("countdown")){
        isAnimating = false;
        isExitPending = false;
        isRestartPending = false;
            pendingAction = 2;
            skeleton.playAnimation(Constants.pauseAnimConstants.resume, 1);
        }
    }

    @Override
    public void renderBackground(PolygonSpriteBatch ex) {
        ViewGameplay viewGamePlay = ViewGameplay.getInstance();
        viewGamePlay.drawWorld(ex);
    }

    @Override
    public void render(PolygonSpriteBatch ex) {

        //draw black bitmap
        Bitmap.drawPixelRect(ex, -GameManager.virtualWidth*0.2f, -GameManager.virtualHeight*0.2f, GameManager.virtualWidth*1.4f, GameManager.virtualHeight*1.4f, 0, 0, 0, 100);
        // The darkening rectangle drawn before this spans from -20% to 120% of the virtual size on
        // each axis. The mission name is drawn last, centred on the "missionName" bone and scaled
        // by that bone's x scale.
        SpineSkeleton.render(ex, skeleton.skeleton);

        String levelName = LevelInfo.getCurrentLevel().getDisplayName().toUpperCase();
        Bone strBone = skeleton.skeleton.findBone("missionName");
        ViewGameplay.getInstance().headerFont.drawCenteredScaled(ex,levelName,strBone.getWorldX(),strBone.getWorldY(),strBone.getScaleX());
    }

    @Override
    public void onTouchDragged(int x, int y, int finger) {

    }

    @Override
    public void onTouchDown(int x, int y, int finger) {


    }

    @Override
    public void onTouchUp(int finger, int x, int y) {
        // The actual setting change happens when the animation completes in onSkeletonComplete.
        // Here the animation is only chosen from the current state, for example soundOn while SFX
        // is on.
        String s = collisions.getCollidedBoxName(x,y);
        if(s.equals("resume_box")){
            isAnimating = false;
            isExitPending = false;
            isRestartPending = false;
            pendingAction = 2;
            skeleton.playAnimation(Constants.pauseAnimConstants.resume, 1);
        } else if(s.equals("restart_box")){
            isAnimating = false;
            isExitPending = false;
            isRestartPending = false;
            pendingAction = 3;
            skeleton.playAnimation(Constants.pauseAnimConstants.restart, 1);
        }else if(s.equals("exit_box")){
            isAnimating = false;
            isExitPending = false;
            isRestartPending = false;

            pendingAction = 1;
            skeleton.playAnimation(Constants.pauseAnimConstants.exit, 1);
        }else if(s.equals("sound_box")){
            if(PlayerProfile.isSfxOn()) {
                skeleton.playAnimation(Constants.pauseAnimConstants.soundOn, 1);
            }else{
                skeleton.playAnimation(Constants.pauseAnimConstants.soundOff, 1);
            }
        }else if(s.equals("music_box")){
            if(PlayerProfile.isMusicOn()) {
                skeleton.playAnimation(Constants.pauseAnimConstants.musicOn, 1);
            }else{
                skeleton.playAnimation(Constants.pauseAnimConstants.musicOff, 1);
            }
        }else if(s.equals("vibration_box")){
            if(PlayerProfile.vibrationEnabled) {
                skeleton.playAnimation(Constants.pauseAnimConstants.vibrationOn, 1);
            }else{
                skeleton.playAnimation(Constants.pauseAnimConstants.vibrationOff, 1);
            }
        }
    }

    @Override
    public void updateFlow() {
        if(buttonSelector != null) {
            buttonSelector.update();
        }
        // While a transition is pending, the skeleton, collisions and labels are no longer
        // updated; only buttonSelector and handlePendingAction run.
        if(isTransitionPending){
            handlePendingAction();
            return;
        }
        else {
            // The skeleton is recentred every frame so a change in the virtual size takes effect
            // at once.
            skeleton.skeleton.setX(GameManager.virtualWidth / 2);
            skeleton.skeleton.setY(GameManager.virtualHeight / 2);
        }
        collisions.update();
        skeleton.updateFrame();
        refreshSoundLabel();
        refreshToggleButtons();
        updateExtras();
        refreshVibrationLabel();
        if (Game.debugBuild) {
            // In debug builds the selector bounds are reloaded from "pcBound" every frame.
            buttonSelector.loadBounds("pcBound");
        }

        GameGDX gdx = GameGDX.instance;
        // Ability icons are shown only for levels without a generated bundle. With two active
        // abilities, slots ability1 and ability2 get "reward/" plus each ability's key.
        if (!JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
            for (int i = 0; i < abilityList.size(); i++) {
                skeleton.skeleton.setAttachment("ability"+(i + 1), "reward/"+((AbilityInfo)abilityList.get(i)).key);
            }
        }
    }

    /**
     * The GUIObject buttons are optional; their frameIndex is 0 when the setting is on and 1 when
     * it is off.
     */
    public void refreshToggleButtons() {
        //music
        if (PlayerProfile.isMusicOn()) {
            skeleton.skeleton.setAttachment("music", "MUSIC");
        } else {
            skeleton.skeleton.setAttachment("music", "MUSIC_off");
        }
        if(musicButton != null){
            musicButton.frameIndex = (PlayerProfile.isMusicOn() ? 0: 1);
        }
        //sound
        if(soundButton != null){
            soundButton.frameIndex = (PlayerProfile.isSfxOn() ? 0: 1);
        }
    }

    public void updateExtras() {

    }

    public final void playExitAnim() {
        // Plays the idle animation with a count of -1, where most other calls pass 1.
        skeleton.playAnimation(Constants.pauseAnimConstants.idle, -1);
    }

    public final void playToggleAnim() {
        skeleton.playAnimation(Constants.pauseAnimConstants.toggleIdle, -1);
    }

    public void refreshSoundLabel() {
        if (PlayerProfile.isSfxOn()) {
            skeleton.skeleton.setAttachment("sound", "SOUND");
        } else {
            skeleton.skeleton.setAttachment("sound", "SOUND_off");
        }
    }

    public void refreshVibrationLabel() {
        if (PlayerProfile.vibrationEnabled) {
            skeleton.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            skeleton.skeleton.setAttachment("vibration", "VIBRATION_off");
        }
    }

    @Override
    public void releaseResources() {
        // Collisions are deallocated and the skeleton disposed before their references are
        // dropped. isDisposed is cleared at the end so a later call can release again.
        if(!isDisposed){
            isDisposed = true;
            topBone = null;
            musicSlot = null;
            musicAttachment = null;
            soundAttachment = null;
            if (collisions != null) {
                collisions.deallocate();
            }
            collisions = null;
            resumeBone = null;
            soundBone = null;
            if (skeleton != null) {
                skeleton.dispose();
            }
            skeleton = null;
            soundSlot = null;
            vibrationSlot = null;
            super.releaseResources();
            isDisposed = false;
        }
    }

    /**
     * Shared end of both the resume path and pendingAction 2: it turns off input remapping, clears
     * the gameplay screen, resets controllers and resumes sounds and music.
     */
    public static void onExitAnimComplete(){
        InputToGameMapper.setRemapMode(false);
        ViewGameplay.switchScreen(null);
        ControllerManager.reset();
        Debug.logInfo("--------------------on exit Anim complete");
        SoundManager.resumeAllSounds();
        MusicManager.resumeMusic();
    }

    @Override
    public void deallocate() {
        // The ability list is cleared before the generic deallocator runs on this screen.
        abilityList.clear();
        Deallocator.deallocate(this, null,false);
    }
}
