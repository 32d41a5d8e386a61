/*
 * Shows the level-failed panel over the frozen gameplay world and sends the player on to continue,
 * upgrade, level select or a double-coins reward ad. init builds the panel skeleton, its button
 * collision and a star skeleton placed on a bone of the panel. load resets gameplay state, starts
 * the idle animation, picks the default button and logs a failure event. Touches and mapped keys
 * start panel animations, and onSkeletonComplete acts when they finish. Static flags let outside
 * code grant a continue, which updateFlow turns into the resume animation.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.abilities.BoostersSF2;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenGameOver extends Screen{

    //Resourses
    public Bitmap backgroundBitmap;
    public GameFont tipFont,scoreFont;


    //Animation
    public SkeletonResources skeletonResources;
    public SpineSkeleton gameOverSkeleton;
    public CollisionSpine buttonCollision;

    public SpineSkeleton victorySkeleton;
    public CollisionSpine victoryCollision;
    /**
     * When true, the next skeleton completion plays the stored star-count animation once instead
     * of the looping victory idle.
     */
    public boolean firstStarPending;
    //Utility
    public TipMessage tipMessage;
    public boolean disposed = false;

    /**
     * Set by markRewardGranted and consumed by updateFlow, which starts the resume animation;
     * onCommand and load also clear it.
     */
    public static boolean playAnimationPending;
    /**
     * Makes the continue cost be spent at most once until load clears the flag again.
     */
    public static boolean rewardGranted;
    /** Set by the stamina pop-up: true only after a refill bought a retry of the level. */
    public static boolean retryGranted;
    /** Whether the stamina pop-up has been shown over this screen; cleared when it closes. */
    public static boolean staminaPopUpShown;
    public boolean rewardAdDone;
    /**
     * Hash of "watchAdsClick". It is played as an animation on the watch-ads touch and matched in
     * onSkeletonComplete to open the reward ad.
     */
    public int watchAdsClickId;

    public AdEventListener adListener;


    /**
     * init must run before the selector is built, because it creates buttonCollision, which
     * addCollision registers.
     */
    public ScreenGameOver(int id, GameView container) {
        super(id, container,"ScreenGameOver");
        watchAdsClickId =  PlatformService.hashString("watchAdsClick");
        rewardGranted = false;
        SoundManager.stopAllSounds();

        init();
        tipFont = Game.whiteFont;
        tipMessage = TipMessage.createTip(tipFont, (int)(GameManager.screenWidth * 0.01f),(int) (GameManager.screenHeight * 0.9f));
        tipMessage.title = "Tip : ";

        buttonSelector = new ButtonSelector();
        buttonSelector.addCollision(buttonCollision, true);
    }


    @Override
    public void onCloudMessage(String message) {

    }

    public static void resetState(){
    }

    /**
     * Charges the level's continue cost only on the first grant. Calling it twice after a load
     * spends the cost once, and both calls still request the resume animation.
     */
    public static void markRewardGranted(){
        if(!rewardGranted){
            PlayerProfile.spendOnContinue(LevelInfo.getCurrentLevel().getContinueCost());
        }

        playAnimationPending = true;
        rewardGranted = true;
    }
    /**
     * Any command cancels a pending resume animation; only id 2006 with type 0 grants the cash
     * pack.
     */
    @Override
    public void onCommand(int id, int type, String[] command) {
        playAnimationPending = false;
        if(id == 2006){
            if(type == 0) {
                ShopManagerV2.grantPack("CashPack2", 100, 2);
            }
        }
    }


    /**
     * Lives at zero or below are refilled before leaving, so the menu never starts with no lives.
     */
    public final void exitToMenu() {
        if (PlayerProfile.getLives() <= 0) {
            PlayerProfile.resetLives();
        }
        Game.changeView(505);
        CustomBulletManager.getInstance().dispose();
    }

    @Override
    public void releaseResources() {
        // Prevents nested releases; reset afterwards so the screen can be released again after a
        // later load.
        if (disposed)
            return;
        disposed = true;

        if(buttonCollision !=null) buttonCollision.deallocate();
        buttonCollision = null;

        if(backgroundBitmap !=null) backgroundBitmap.dispose();
        backgroundBitmap = null;

        if(tipMessage !=null) tipMessage.dispose();
        tipMessage = null;

        if(skeletonResources!=null) skeletonResources.dispose();
        skeletonResources = null;

        if(gameOverSkeleton!=null) gameOverSkeleton.dispose();
        gameOverSkeleton = null;

        super.releaseResources();
        disposed = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    /**
     * The watch-ads animation only opens the ad and returns, which skips the star and navigation
     * handling. Otherwise the star count comes from Storage with default "0"; a stored "2" plays
     * the animation hashed from "2Star". Completion of the resume or level-select animation then
     * resumes gameplay or exits to the menu.
     */
    @Override
    public void onSkeletonComplete(int trackTime) {
        if(trackTime == watchAdsClickId){
            Game.showRewardAd("DoubleEarnedReward", adListener, "GameOverScrn-DoubleEarnedReward");
            return;
        }
        if(firstStarPending) {
            firstStarPending = false;
            int totalStars = Integer.parseInt(Storage.get("LevelStarInfo_LevelCurrent" + LevelInfo.getCurrentLevel().getIndex(), "0"));
                victorySkeleton.setAnimation(PlatformService.hashString(totalStars + "Star"), false);
        }
        else
            victorySkeleton.setAnimation(PlatformService.hashString("victoryStarIdle"),true);

        if (trackTime == Constants.gameOverAnimation.resume) {
            ViewGameplay.returnFromGameOver(false);
            CustomBulletManager.getInstance().dispose();
        }else if( trackTime == Constants.gameOverAnimation.levelSelect)
            exitToMenu();
    }

    @Override
    public void load() {
        // Gameplay effects are stopped and the boosters and multiplier reset before the panel
        // shows, so nothing from the failed run carries into a continue.
        ViewGameplay.getPlayer().stopMode();
        BoostersSF2.reset();
        PowerUps.multiplier = 1;
        InputToGameMapper.setRemapMode(true);

        rewardGranted = false;
        playAnimationPending = false;
        PlayerProfile.incrementAttempts();
        SoundManager.stopAllSounds();
        MusicManager.stopMusic();
        SoundManager.playSound(151, false);
        // An animation count of -1 is passed for the idle animation, while the button animations
        // elsewhere pass 1.
        gameOverSkeleton.playAnimation(Constants.gameOverAnimation.idle, -1);

        // Without an available upgrade, the upgrade box is removed from the selector so keys
        // cannot reach it, and the first box becomes the default.
        if(PlayerProfile.upgradeAvailable) {
            buttonSelector.select("boundingbox3");
        }
        else{
            buttonSelector.removeButton("boundingbox3");
            buttonSelector.select("boundingbox1");
        }

        victorySkeleton.setAnimation(PlatformService.hashString("defeatStarIdle"), true);

        // Analytics failures are only logged, so a missing player or level cannot stop the screen
        // from loading.
        try {
            DictionaryKeyValue eventValue = new DictionaryKeyValue<>();
            eventValue.put("lives", "NA");
            eventValue.put("playerPosition", ViewGameplay.getPlayer().position);
            eventValue.put("currency", "" + ScoreManager.getWalletCoins());
            eventValue.put("level", "" + LevelInfo.getCurrentLevel().getIndex());
            eventValue.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());
            eventValue.put("checksum", LevelInfo.getChecksum());
            eventValue.put("attempt", ViewGameplay.restartCount);
            AnalyticsManager.logEvent("Level_Fail", eventValue, false);
        } catch (Exception ex) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void init() {
        rewardGranted= false;
        // Skeleton resources are reused when already loaded; only the skeletons and collision are
        // rebuilt.
        if (skeletonResources == null)
            skeletonResources = new SkeletonResources("Images/GUI/GameOverScreen/", 1.0f);

        gameOverSkeleton = new SpineSkeleton(this, skeletonResources);
        buttonCollision = new CollisionSpine(gameOverSkeleton.skeleton);
        gameOverSkeleton.setAnimation(Constants.gameOverAnimation.idle, true);
        gameOverSkeleton.skeleton.setX(GameManager.screenWidth/2);
        gameOverSkeleton.skeleton.setY(GameManager.screenHeight/2);
        scoreFont = Game.yellowFont;

        //getting a sample skeleton just to get some positions from it
        gameOverSkeleton.update();
        gameOverSkeleton.update();
        gameOverSkeleton.update();
        gameOverSkeleton.update();
        Bone starBone = gameOverSkeleton.skeleton.findBone("victoryBone");

        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryDefeatedSkeleton);
        victorySkeleton.skeleton.setPosition(starBone.getWorldX(), starBone.getWorldY());

        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);

        adListener = new AdEventListener(){
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdShown() {

            }

            // The wallet gets the current earned coins, then the earned count is doubled. With 50
            // earned, the dialog says 50, the wallet gains 50, and 100 is stored and logged.
            @Override
            public void onRewardEarned() {
                PlatformService.showSimpleDialog(1, "Congratulations",  "Congratulations!! You earned " + ScoreManager.getCoinsEarned() + " extra Coins.");
                PlayerWallet.addCoins(ScoreManager.getCoinsEarned(), 1);
                ScoreManager.setCoinsEarned(ScoreManager.getCoinsEarned()*2);
                ScoreManager.logCoinsEarned("gameOver_doubleCoins", ScoreManager.getCoinsEarned(), LevelInfo.getCurrentLevel().getIndex());
                setRewardAdDone(ScreenGameOver.this, true);
            }
        };
    }
    /**
     * Static setter so the anonymous ad listener can mark its owning screen.
     */
    public static void setRewardAdDone(ScreenGameOver screen, boolean val){
        screen.rewardAdDone = val;
    }

    @Override
    public void onAnimationStart(int id) {
        // Mapped key presses drive the button selector. Key 118 also sends a touch-down at the
        // selected button so it acts like a tap; onAnimationEnd sends the matching touch-up.
        if (buttonSelector != null) {
            buttonSelector.keyPressed(id);

            if (id == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onAnimationEnd(int id) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(id);

            if (id == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight) {
        if (buttonSelector != null)
            buttonSelector.onSizeChanged(newWidth, newHeight);
    }

    @Override
    public void checkAnimationWait() {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch polygonSpriteBatch) {
        ViewGameplay.getInstance().drawWorld(polygonSpriteBatch);
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // The dimming rectangle starts at -20% of the screen size and spans 140%, so it covers
        // past every edge; its alpha is 180 of 255.
        Bitmap.drawPixelRect(polygonSpriteBatch, -GameManager.screenWidth*0.2f, -GameManager.screenHeight*0.2f, GameManager.screenWidth*1.4f, GameManager.screenHeight*1.4f, 0, 0, 0,180);
        SpineSkeleton.render(polygonSpriteBatch, gameOverSkeleton.skeleton);
        SpineSkeleton.render(polygonSpriteBatch, victorySkeleton.skeleton);

        if(buttonSelector != null)
            buttonSelector.paint(polygonSpriteBatch);

        //Draw Mission Name
        String text = LevelInfo.getCurrentLevel().getName().toUpperCase();
        Bone missionNameBone = gameOverSkeleton.skeleton.findBone("currentLevel");
        // Each label is centred on its bone: x minus half the text width, and y minus half the
        // line height.
        ViewGameplay.getInstance().headerFont.drawAt(text, polygonSpriteBatch, missionNameBone.getWorldX()-ViewGameplay.getInstance().headerFont.measureWidth(text)/2.0f, missionNameBone.getWorldY()-ViewGameplay.getInstance().headerFont.getLineHeight()/2.0f);

        //Draw Score
        text = "" + ScoreManager.getCoinsEarned();
        Bone scoreBone = gameOverSkeleton.skeleton.findBone("score");
        scoreFont.drawAt(text, polygonSpriteBatch, scoreBone.getWorldX()-scoreFont.measureWidth(text)/2.0f, scoreBone.getWorldY()-scoreFont.getLineHeight()/2.0f);

        //Draw Destroyed Count
        text = "" + (int)ScoreManager.getKills();
        Bone destroyedBone = gameOverSkeleton.skeleton.findBone("destroyed");
        scoreFont.drawAt(text, polygonSpriteBatch, destroyedBone.getWorldX()-scoreFont.measureWidth(text)/2.0f, destroyedBone.getWorldY()-scoreFont.getLineHeight()/2.0f);
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // The three box checks are independent; each one starts its own action when the touched
        // box name matches.
        String buttonName = buttonCollision.getCollidedBoxName(x, y);

        if (buttonName.equals("resume_box")) {
            markRewardGranted();
        }

        if (buttonName.equals("LevelSelect_box")) {
            gameOverSkeleton.playAnimation(Constants.gameOverAnimation.levelSelect, 1);
        }

        if(buttonName.equals("watchAds_box") ){
            gameOverSkeleton.playAnimation(watchAdsClickId, 1);
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        String upgradeButton = buttonCollision.getCollidedBoxName(x, y);
        // The upgrade box counts only while an upgrade is available, and it resumes gameplay
        // through returnFromGameOver(true).
        if (PlayerProfile.upgradeAvailable && upgradeButton.equals("boundingbox3")) {
            SoundManager.playSound(157, false);
            gameOverSkeleton.skeleton.setAttachment("upgradePressed", "upgradePressed");
                ViewGameplay.returnFromGameOver(true);

        }


    }
    @Override
    public void updateFlow() {
        AbilityManager.expireAbilities();
        // After the reward ad, the watch-ads bone is moved to (1000, 1000) on every frame, which
        // takes that button out of its panel position.
        if(rewardAdDone)
            gameOverSkeleton.skeleton.findBone("watchAdsBone").setPosition(1000,1000);
        if (buttonSelector != null)
            buttonSelector.update();

        if(playAnimationPending)
                gameOverSkeleton.playAnimation(Constants.gameOverAnimation.resume, 1);        playAnimationPending = false;

        // The panel is re-centred on every frame, which follows changes in the screen size.
        gameOverSkeleton.skeleton.setX(GameManager.screenWidth/2);
        gameOverSkeleton.skeleton.setY(GameManager.screenHeight /2);

        buttonCollision.update();

        gameOverSkeleton.update();
        victorySkeleton.update();
        victoryCollision.update();

        // The upgrade attachment is hidden on each frame while no upgrade is available.
        if(!PlayerProfile.upgradeAvailable)
            gameOverSkeleton.skeleton.setAttachment("upgrade", null);

    }

    /** Starts the failed level again (the stamina for it has been paid). */
    public static void retryLevel() {
        ViewGameplay.restartLevel(false);
    }

    /** Continues the run where the player fell: grants the continue and plays the resume. */
    public static void onContinue() {
        markRewardGranted();
    }
}
