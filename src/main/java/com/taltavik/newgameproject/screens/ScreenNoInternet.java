/*
 * Shows a Spine-animated popup over the gameplay world when the device has no connection, with a
 * try-again button and a remove-ads button. Touches on the skeleton's collision boxes only start
 * click animations. The real work happens in onSkeletonComplete when each animation ends: a
 * connected retry closes the popup, a disconnected retry returns to idle, and the no-ad button
 * starts a purchase check. load logs an analytics impression, pauses sounds and picks the message
 * attachment that updateFlow reapplies every frame. updateFlow also plays the exit animation once
 * the user has become ad-free.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.IAPPurchaseListener;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONObject;

public class ScreenNoInternet extends Screen{
    public SpineSkeleton skeleton;
    public CollisionSpine collisions;
    public Timer timer = new Timer(2.0f);
    /**
     * Animation names are hashed once into ints so they can be compared with == against the
     * animIndex passed to onSkeletonComplete and against currentAnimation.
     */
    static public final int entryAnim = PlatformService.hashString("entry");
    static public final int exitAnim = PlatformService.hashString("exit");
    static public final int idleAnim = PlatformService.hashString("idle");
    static public final int tryAgainClick1Anim = PlatformService.hashString("tryAgainClick1");
    static public final int tryAgainClick2Anim = PlatformService.hashString("tryAgainClick2");
    static public final int noAdClickAnim = PlatformService.hashString("noAdClick");
    public Bone tryAgainBone;
    public Bone noAdBone;
    /**
     * Name of the attachment shown in the skeleton's "text" slot. It is chosen in load and set
     * again on every updateFlow call.
     */
    public String messageKey;

    public ScreenNoInternet(int id, GameView gameView) {
        super(id, gameView);
        name = "ScreenNoInternet";
        // The scale comes from configMap key "quitScreenScale", with the string "1.0" as default;
        // Float.parseFloat throws if the stored value is not a number.
        SkeletonResources sr = new SkeletonResources("Images/GUI/internetDisconnect_skeleton",Float.parseFloat((String) BitmapCacher.configMap.getOrDefault("quitScreenScale","1.0")));
        this.skeleton = new SpineSkeleton(this, sr);
        this.collisions = new CollisionSpine(skeleton.skeleton);
        // Centres the skeleton using virtualWidth and virtualHeight as width and height, the same two
        // values render scales for the backdrop.
        skeleton.skeleton.setPosition(GameManager.virtualWidth / 2.0f, GameManager.virtualHeight / 2.0f);
        skeleton.setAnimation(entryAnim, false);
        this.timer.startIfSet();
        SoundManager.loadGuiSounds();
        // Bones are looked up by name so updateFlow can move them when no remove-ads SKU is
        // configured.
        tryAgainBone = skeleton.skeleton.findBone("tryAgain");
        noAdBone = skeleton.skeleton.findBone("noAd");
    }

    @Override
    public void init() {


    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int value, String[] commandsVector) {

    }

    @Override
    public void onSkeletonComplete(int animIndex) {
        // The entry animation plays once and then hands over to a looping idle.
        if(animIndex == entryAnim){
            skeleton.setAnimation(idleAnim, true);
        } else if(animIndex == tryAgainClick1Anim){
            // tryAgainClick1 is only started by onTouchDown while the platform reports a
            // connection. Finishing it restores sounds paused in load, rechecks the ad blocker and
            // dismisses the popup.
            SoundManager.resumeAllSounds();
            OfflineLevelWallet.checkAdBlocker();
            gameView.showScreen(null,false);
            skeleton.setAnimation(exitAnim,false);
        }  else if(animIndex == tryAgainClick2Anim){
            skeleton.setAnimation(idleAnim, true);
        } else if(animIndex == noAdClickAnim){
            skeleton.setAnimation(idleAnim, true);
            // The network is checked again here because the click animation plays out before the
            // purchase starts. Without a connection an alert is shown and the purchase is skipped.
            if(!Utility.isNetworkAvailable()){
                String[] actions = {"OK"};
                String title = "Failed";
                String message = "Purchase Failed, Please connect to the internet and try again";
                IAP.showAlert(1010,title,message,actions,null);
                return;
            }
            String remove_ad;
            // The SKU is read from the remote IAP config JSON under "remove_ads_sku". Any failure,
            // such as a missing string, bad JSON or a missing key, falls back to "remove_ads".
            try {
                remove_ad = new JSONObject(Game.getRemoteString(ExtensionConstants.IAP_CONFIG_KEY)).getString("remove_ads_sku");
            } catch (Exception e) {
                remove_ad = "remove_ads";
            }
            // A failed purchase is ignored. On success, ads are removed, and updateFlow plays the
            // exit animation once AdManager.isAdFreeUser or Game.adsDisabled reports true.
            IAPManager.verifyPurchase(remove_ad, new IAPPurchaseListener() {
                @Override
                public void onPurchaseFailed(String storeName) {

                }

                @Override
                public void onPurchaseSuccessful(String lastSuccessfulTransactionID) {
                    Game.removeAds(false);
                }
            },false);
        } else if(animIndex == exitAnim){
            // Finishing the exit animation also resumes sounds and dismisses the popup.
            SoundManager.resumeAllSounds();
            gameView.showScreen(null,false);
        }
    }

    @Override
    public void load() {
        // An impression is logged on every load, before sounds are paused.
        logForcedInternetPopUpImpression();
        SoundManager.pauseAllSounds();
        skeleton.setAnimation(entryAnim, false);
        messageKey = "text";
        // Swaps the message to the "text2" attachment when an ad blocker is detected.
        if(OfflineLevelWallet.isAdBlockerActive()){
            messageKey = "text2";
        }
    }

    /**
     * Any exception, including one from a missing current level, is swallowed so analytics can
     * never stop the popup from loading.
     */
    public final void logForcedInternetPopUpImpression() {
        try {
            DictionaryKeyValue values = new DictionaryKeyValue();
            values.put("level",LevelInfo.getCurrentLevel().getIndex());
            values.put("unlockedLevel",LevelInfo.getLastUnlockedLevel() + "");
            values.put("isAdBlockerDetected",OfflineLevelWallet.isAdBlockerActive() + "");
            AnalyticsManager.logEvent("forcedInternetPopUp_impression",values,false);
        } catch (Exception e) {

        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onAnimationStart(int animIndex) {

    }

    @Override
    public void onAnimationEnd(int animIndex) {

    }

    @Override
    public void checkAnimationWait() {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch ex) {
        ViewGameplay.getInstance().drawWorld(ex);

    }

    @Override
    public void render(PolygonSpriteBatch ex) {
        //draw black bitmap
        Bitmap.drawPixelRect(ex, -GameManager.virtualWidth*0.2f, -GameManager.virtualHeight*0.2f, GameManager.virtualWidth*1.4f, GameManager.virtualHeight*1.4f, 0, 0, 0, 100);
        // The skeleton is drawn after the darkening rectangle so the popup sits above it. The
        // rectangle starts at -20% of the virtual size and spans 140%, so it reaches past every
        // screen edge.
        SpineSkeleton.render(ex, skeleton.skeleton);
    }

    @Override
    public void onTouchDragged(int x, int y, int finger) {

    }

    @Override
    public void onTouchDown(int finger, int x, int y) {
        // Box names come from the skeleton's bounding boxes, which collisions.update keeps in step
        // with the animated pose.
        String s = collisions.getCollidedBoxName(x,y);
        if(s.equals("tryAgain_box")){
            if(GameGDX.instance.platform.isConnected()) {
                // Guards against repeated taps restarting a click animation that is already
                // playing, which would delay its completion callback.
                if(skeleton.currentAnimation != tryAgainClick1Anim) {
                    skeleton.setAnimation(tryAgainClick1Anim, false);
                }
            }
            else {
                if(skeleton.currentAnimation != tryAgainClick2Anim) {
                    // Looping is turned off for sound 152 before the not-yet-connected retry
                    // animation plays.
                    SoundManager.setSoundLooping(152, false);
                    skeleton.setAnimation(tryAgainClick2Anim, false);
                }
            }
        } else if(s.equals("noAd_box")){
            if(skeleton.currentAnimation != noAdClickAnim) {
                skeleton.setAnimation(noAdClickAnim, false);
            }
        }
    }

    @Override
    public void onTouchUp(int x, int y, int finger) {

    }

    @Override
    public void updateFlow() {
        // Closes the popup automatically once ads no longer apply.
        if(AdManager.isAdFreeUser() || Game.adsDisabled){
            // Without this guard the exit animation would restart every frame and never reach
            // onSkeletonComplete.
            if(skeleton.currentAnimation != exitAnim) {
                skeleton.setAnimation(exitAnim,false);
            }
        }
        skeleton.updateFrame();
        collisions.update();
        // When the SKU is null, "NA" in any case, or empty, the no-ad button is moved far
        // off-screen and the try-again button is set to x 0, so only one button shows.
        if(OfflineLevelWallet.removeAdsSku == null || OfflineLevelWallet.removeAdsSku.equalsIgnoreCase("NA") || OfflineLevelWallet.removeAdsSku.equals("")){
            noAdBone.setPosition(-99999, 9999999.0f);
            tryAgainBone.setX(0);
        }
        // Reapplied every frame so the message chosen in load stays visible whatever the animation
        // sets in that slot.
        skeleton.skeleton.setAttachment("text", messageKey);
    }
}
