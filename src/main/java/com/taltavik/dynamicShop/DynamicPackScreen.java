/*
 * Shows a coin-pack shop: it waits until dynamic IAP configuration and shop assets are ready,
 * builds a Spine skeleton plus one DynamicShopPallete per configured product, then draws them and
 * routes touches to them. updateFlow drives loading, calling loadShop at most once per screen
 * object, while render shows animated dots or, after the timeout timer stops, a connection
 * message. Skeleton loading hands work to the GL thread through Gdx.app.postRunnable and a
 * CountDownLatch when called from another thread. Purchases go through IAPManager with this screen
 * as listener, and grantCoinPack credits the coins and returns to the previous screen.
 */
package com.taltavik.dynamicShop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.IAPPurchaseListener;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.BackgroundSpineAssets;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.concurrent.CountDownLatch;

public class DynamicPackScreen extends Screen implements GUIObjectEventListener, IAPPurchaseListener {
    public GUIObject closeButton;
    public SpineSkeleton skeleton;
    public ArrayList animatedButtons;
    /**
     * touchPointer holds the one pointer tracked for scrolling, with -999 meaning none;
     * scrollDistance totals its movement so that a drag can be told apart from a tap.
     */
    public int touchPointer, lastTouchY, scrollDistance;
    public float scrollVelocity, scrollDamping = 0.1f, scrollOffset, scrollStart;
    public Bone scrollBone, topBone, bottomBone;
    public boolean hasTouched = false;
    /**
     * Animation ids are hashes of their names, the same form that setAnimation receives from
     * hashString in playIdleAnimation.
     */
    public static final int ENTRY_ANIMATION = PlatformService.hashString("entry");
    public static final int CLOSE_ANIMATION = PlatformService.hashString("closeClick");
    public static final int IDLE_ANIMATION = PlatformService.hashString("idle");
    /**
     * Above 5, so onGUIObjectReleased never treats the close button as a coin pack.
     */
    public final int closeButtonId = 1001;
    public Timer timeoutTimer;

    //Used for the loading screen
    public Timer dotsTimer = new Timer(1f);
    public String loadingDots;
    public int dotCount = 1;
    public boolean loadRequested = false;
    public boolean loadFailed = false;
    /**
     * Parallel arrays: index i is pack coinpack(i+1), worth coinAmounts[i]; e.g. index 2 is
     * coinpack3 for 11000 coins.
     */
    public String[] coinPackIds = {"coinpack1", "coinpack2", "coinpack3", "coinpack4", "coinpack5", "coinpack6"};
    public int[] coinAmounts = {1000, 5000, 11000, 20000, 30000, 50000};
    public ArrayList shopPallets;
    /**
     * Static and reset to 0 by the constructor; load increments it, and playIdleAnimation picks an
     * idle animation from it by modulo.
     */
    public static int variantIndex;
    public boolean impressionSent;
    public String placement = "NA";

    public DynamicPackScreen(GameView gameView) {
        super(423, gameView, "DynamicPackScreen");
        variantIndex = 0;
        shopPallets = null;
        dotsTimer.startIfSet(); // The dot loading transition interval
        // Started by load; once it fires, render stops it and swaps the loading dots for a
        // connection message.
        timeoutTimer = new Timer(5);
        // The close button sits at 90% of the virtual width and 5% of the height, with the same
        // bitmap for both frames.
        closeButton = GUIObject.createAnimation(closeButtonId,
                (int) (GameManager.virtualWidth * 0.9f),
                (int) (GameManager.virtualHeight * 0.05),
                new Bitmap[]{
                        new Bitmap("Images/GUI/close"),
                        new Bitmap("Images/GUI/close")
                });
    }

    public static void forwardLoadAtlas(final DynamicPackScreen screen, String shopName, TextureAtlas[] atlas) {
        screen.loadAtlas(shopName, atlas);
    }

    public static void forwardLoadSkeleton(final DynamicPackScreen screen, final String shopName) {
        screen.loadBundledSkeleton(shopName);
    }

    @Override
    public void onCloudMessage(String msg) {
    }

    @Override
    public void onCommand(int commandId, int controlId, String[] params) {

    }

    public void loadShop() {
        // shopPallets is set before anything can throw, so a failed load still leaves it non-null;
        // updateFlow and render then reach their loadFailed checks instead of the loading text.
        shopPallets = new ArrayList();
        // The skeleton name is fixed to coinPacks, the same key that playIdleAnimation reads idle
        // animations from.
        loadSkeleton("coinPacks");
        topBone = this.skeleton.skeleton.findBone("top");
        bottomBone = this.skeleton.skeleton.findBone("bottom");
        scrollBone = this.skeleton.skeleton.findBone("scroll");
        this.skeleton.skeleton.setPosition(GameManager.virtualWidth / 2.0f, GameManager.virtualHeight / 2.0f);
        this.skeleton.update();
        this.skeleton.update();
        scrollOffset = 0;
        scrollStart = 0;
        playIdleAnimation();

        if (DynamicConfigClient.clientsByProductId != null && DynamicConfigClient.clientsByProductId.size() > 0) {
            Object[] keysArr = DynamicConfigClient.clientsByProductId.keys();
            for (int i = 0; i < keysArr.length; i++) {
                DynamicIAPClient client = (DynamicIAPClient) DynamicConfigClient.clientsByProductId.get(keysArr[i]);
                // Products without a shop pallete are skipped, and a pallete whose bone is missing
                // from the skeleton gets no DynamicShopPallete.
                if (client.product.shopPallete == null) continue;
                Bone palleteBone = this.skeleton.skeleton.findBone(client.product.shopPallete.boneName);
                if (client.product.shopPallete != null && palleteBone != null) {
                    DynamicShopPallete palletScreen = new DynamicShopPallete(this, client, palleteBone);
                    shopPallets.add(palletScreen);
                }
            }
        }
        // Cleared so that the next touch down becomes the tracked pointer.
        touchPointer = -999;
    }

    /**
     * Logs the insufficientImpression event with the current placement once per showing:
     * updateFlow calls this every frame after loading, and only load clears impressionSent.
     * Logging errors are printed, not rethrown.
     */
    public final void sendInsufficientImpression() {
        if (impressionSent) return;
        impressionSent = true;
        try {
            DictionaryKeyValue paramDic = new DictionaryKeyValue();
            paramDic.put("place", placement);
            AnalyticsManager.logEvent("insufficientImpression", paramDic, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one configured client; with bundled assets the download state is ignored,
     * otherwise the download must be complete and not failed.
     */
    public final boolean isShopReady() {
        if (DynamicConfigClient.clientsByProductId == null) return false;
        if (DynamicConfigClient.clientsByProductId.size() == 0) return false;
        if (DynamicIAPProduct.useBundledAssets) {
            return true;
        }
        if (DynamicIAPManager.downloadFailed) return false;
        if (!DynamicIAPManager.downloadComplete) return false;
        return true;
    }


    public final void loadAtlas(String shopName, TextureAtlas[] atlas) {
        BackgroundSpineAssets skeletonAssets = DynamicIAPManager.backgroundSpineAssets.get(shopName);
        // The result goes into atlas[0] so that a caller waiting on another thread can read it
        // through the shared array.
        atlas[0] = new TextureAtlas(new FileHandle(skeletonAssets.atlasFile));
    }

    public final void loadSkeleton(final String shopName) {
        if (DynamicIAPProduct.useBundledAssets) {
            loadBundledSkeletonOnGlThread(shopName);
            return;
        }
        loadDownloadedSkeleton(shopName);
    }

    public final void loadDownloadedSkeleton(final String shopName) {
        final TextureAtlas[] atlas = {null};
        final CountDownLatch atlasDone = new CountDownLatch(1);
        // Off the main thread, atlas loading is posted to the GL thread and this thread waits
        // until it has finished; calling this on the GL thread with the post path would never return.
        if (GameGDX.mainThreadId != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadAtlas(shopName, atlas);
                    } finally {
                        atlasDone.countDown();
                    }
                }
            });
        } else {
            loadAtlas(shopName, atlas);
            atlasDone.countDown();
        }
        // await is retried after an interruption, since the latch may still be at one; the
        // interruption is only printed.
        while (atlasDone.getCount() > 0) {
            try {
                atlasDone.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // If loadAtlas threw on the GL thread, the finally block still released the latch and
        // atlas[0] stays null, so the failure surfaces here on the calling thread; updateFlow
        // catches it through loadShop and sets loadFailed.
        if (atlas[0] == null) {
            throw new RuntimeException("Shop atlas could not be loaded");
        }
        BackgroundSpineAssets skeletonAssets = DynamicIAPManager.backgroundSpineAssets.get(shopName);
        SkeletonData skeletonData = null;
        // The JSON skeleton is preferred when its file exists; otherwise the binary file is read,
        // and a binary read error is printed with skeletonData left null.
        if (skeletonAssets.skeletonJsonFile != null && skeletonAssets.skeletonJsonFile.exists()) {
            SkeletonJson skeletonJson = new SkeletonJson(atlas[0]);
            skeletonJson.setScale(skeletonAssets.scale);
            skeletonData = skeletonJson.readSkeletonData(new FileHandle(skeletonAssets.skeletonJsonFile));
        } else {
            try {
                SkeletonBinary skeletonBinary = new SkeletonBinary(atlas[0]);
                skeletonBinary.setScale(skeletonAssets.scale);
                skeletonData = skeletonBinary.readSkeletonData(new FileHandle(skeletonAssets.skeletonBinaryFile));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        skeleton = new SpineSkeleton(this, atlas[0], skeletonData);
    }

    /**
     * Builds a bundled resource path from the downloaded atlas path by stripping the app storage
     * prefix and the /skeleton.atlas suffix, then prefixing dynamicShop; e.g. prefix plus
     * coinPacks/skeleton.atlas becomes dynamicShop/coinPacks.
     */
    public final void loadBundledSkeleton(String shopName) {
        BackgroundSpineAssets skeletonAssets = DynamicIAPManager.backgroundSpineAssets.get(shopName);
        String resPath = skeletonAssets.atlasFile.getPath().replace("/data/user/0/com.taltavik.streetfight/app_dynamiciap/backgroundSpine/", "");
        resPath = resPath.replace("/skeleton.atlas", "");
        resPath = "dynamicShop" + "/" + resPath;
        SkeletonResources sd = new SkeletonResources(resPath, skeletonAssets.scale);
        skeleton = new SpineSkeleton(this, sd.atlas, sd.skeletonData);
    }

    /**
     * Same thread handoff as loadDownloadedSkeleton: off the main thread the load is posted and
     * this thread blocks until the latch is released.
     */
    public final void loadBundledSkeletonOnGlThread(final String shopName) {
        final CountDownLatch loadDone = new CountDownLatch(1);
        if (GameGDX.mainThreadId != Thread.currentThread().getId()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadBundledSkeleton(shopName);
                    } finally {
                        loadDone.countDown();
                    }
                }
            });
        } else {
            loadBundledSkeleton(shopName);
            loadDone.countDown();
        }
        // Waits until the posted load has finished; if it did not assign skeleton, this throws.
        while (loadDone.getCount() > 0) {
            try {
                loadDone.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (skeleton == null) {
            throw new RuntimeException("Shop skeleton could not be loaded");
        }
    }

    public final void updateOverlay() {

    }

    /**
     * Stores the placement used by analytics and currency logging, and gives each animated button
     * i the animation ids coinPack(i+1) in slots one, two and four and click in slot three, then
     * returns it to state 0.
     */
    public void setPlacementAndRefresh(String placement) {
        this.placement = placement;
        if (animatedButtons != null) {
            for (int i = 0; i < animatedButtons.size(); i++) {
                ((GUIObjectAnimated) animatedButtons.get(i)).parseAnimationIds(new String[]{"coinPack" + (i + 1), "coinPack" + (i + 1), "click", "coinPack" + (i + 1)});
                ((GUIObjectAnimated) animatedButtons.get(i)).setAnimationState(0);
            }
        }
    }

    @Override
    public void onPurchaseFailed(String productId) {
    }

    /**
     * Releases the close button, the pallets and the skeleton in that order; an exception is only
     * logged and skips whatever releases remain.
     */
    @Override
    public void deallocate() {
        try {
            this.gameView = null;
            if (closeButton != null)
                closeButton.deallocate();
            closeButton = null;
            if (shopPallets != null) {
                for (int i = 0; i < shopPallets.size(); i++) {
                    ((DynamicShopPallete) shopPallets.get(i)).deallocate();
                }
                shopPallets.clear();
            }
            shopPallets = null;
            if (skeleton != null)
                skeleton.dispose();
            skeleton = null;
        } catch (Exception e) {
            Debug.logInfo("==========================================================Error during shop deallocation=================================================================");
        }
    }

    @Override
    public boolean onGUIObjectPressed(GUIObject button) {
        return false;
    }

    @Override
    public boolean onGUIObjectReleased(GUIObject button) {
        // Ids 0 to 5 are coin packs; larger ids such as closeButtonId are ignored. Every platform
        // goes through the IAP flow.
        if (button.getId() <= 5) {
                DictionaryKeyValue dict = new DictionaryKeyValue();
                // The button id indexes both arrays directly; e.g. id 2 requests coinpack3
                // carrying 11000 under coins.
                dict.put("coins", coinAmounts[button.getId()]);
                IAPManager.processPendingPurchase(new PendingIAPInfo(coinPackIds[button.getId()], true, dict), this);
        }
        return false;
    }

    /**
     * Runs each time the screen is shown: clears the touch and impression flags, advances
     * variantIndex to the next idle variant, stops scrolling, puts the scroll bone back at
     * scrollOffset and restarts the timeout.
     */
    @Override
    public void load() {
        hasTouched = false;
        variantIndex++;
        impressionSent = false;
        playIdleAnimation();
        scrollVelocity = 0;
        scrollDistance = 0;
        if (scrollBone != null) {
            scrollBone.setY(scrollOffset);
        }
        timeoutTimer.startIfSet();
    }


    @Override
    public void reset() {
        try {
            if (shopPallets != null) {
                for (int i = 0; i < shopPallets.size(); i++) {
                    ((DynamicShopPallete) shopPallets.get(i)).reset();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {

    }

    @Override
    public void onAnimationStart(int eventId) {

    }

    @Override
    public void onAnimationEnd(int animId) {

    }

    @Override
    public void checkAnimationWait() {
        gameView.switchScreen(gameView.previousScreen, false);
    }

    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {
        // Map entities are drawn behind the shop only when a polygon map exists.
        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().paintEntities(spriteBatch);
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // Dims the screen with black at alpha 150; the rectangle starts at -20% of each virtual
        // dimension and is 1.4 times the virtual size, so it overhangs every edge by 20%.
        Bitmap.drawPixelRect(spriteBatch, -GameManager.virtualWidth * 0.2f, -GameManager.virtualHeight * 0.2f, GameManager.virtualWidth * 1.4f, GameManager.virtualHeight * 1.4f, 0, 0, 0, 150);
        closeButton.drawWithAlpha(spriteBatch, 0.75F * 255);
        // Loading state: the pallets are not built yet and no load has failed.
        if (shopPallets == null && !loadFailed) {

            if (dotsTimer.update()) {
                dotCount++;
                // dotCount cycles from 1 to 4: from 4 it becomes 5 and wraps to 1.
                if (dotCount >= 5) {
                    dotCount = 1;
                }
            }
            loadingDots = "";
            for (int i = 0; i < dotCount; i++) {
                loadingDots += ".";
            }

            if (timeoutTimer.update()) {
                timeoutTimer.stop();
            }

            if (!timeoutTimer.isEnabled()) {
                Game.whiteFont.drawScaled(spriteBatch, "Please check your", GameManager.virtualWidth / 2.0f - (Game.whiteFont.measureWidth("Please check your") * 1.3f) / 2.0f, GameManager.virtualHeight / 2, 1.3f);
                Game.whiteFont.drawScaled(spriteBatch, "internet connection !", GameManager.virtualWidth / 2.0f - (Game.whiteFont.measureWidth("internet connection !") * 1.3f) / 2.0f, GameManager.virtualHeight / 2 + 50, 1.3f);
            } else {
                // Centering measures Setting up shop with two trailing spaces, a fixed width, so
                // the text does not shift as the dots change.
                Game.whiteFont.drawScaled(spriteBatch, "Setting up shop" + loadingDots, GameManager.virtualWidth / 2.0f - (Game.whiteFont.measureWidth("Setting up shop  ") * 1.3f) / 2.0f, GameManager.virtualHeight / 2, 1.3f);
            }

            closeButton.drawWithAlpha(spriteBatch, 0.75F * 255);
            return;
        }
        // After a failure only the close button is drawn, so the player can leave.
        if (loadFailed || DynamicIAPManager.downloadFailed) {
            closeButton.drawWithAlpha(spriteBatch, 0.75F * 255);
        }
        if (DynamicIAPManager.downloadFailed || loadFailed) return;
        SpineSkeleton.render(spriteBatch, skeleton.skeleton);
        closeButton.drawWithAlpha(spriteBatch, 0.75F * 255);
        for (int i = 0; i < this.shopPallets.size(); i++) {
            ((DynamicShopPallete) shopPallets.get(i)).render(spriteBatch);
        }
    }

    /**
     * Picks the configured idle animation by variantIndex modulo the list length, e.g.
     * variantIndex 3 with two names gives index 1, and falls back to idle. Before loadShop builds
     * the skeleton this does nothing.
     */
    public final void playIdleAnimation() {
        if (skeleton != null) {
            String idleAnimations[] = DynamicIAPManager.backgroundSpineAssets.get("coinPacks").idleAnimations;
            if (idleAnimations != null) {
                String currIdle = idleAnimations[variantIndex % idleAnimations.length];
                skeleton.setAnimation(PlatformService.hashString(currIdle), true);
            } else {
                skeleton.setAnimation(IDLE_ANIMATION, true);
            }
            skeleton.update();
            skeleton.update();
        }
    }

    /**
     * Whenever a drag is recorded by the touch point that is currently assigned to this object this method is called to action.
     *
     * @param pointerId The ID of the pointer that trigger this event
     * @param x         The x co-ordinate of the touch
     * @param y         The y co-ordinate of the touch
     */
    @Override
    public void onTouchDragged(int pointerId, int x, int y) {
        // Only the tracked pointer scrolls.
        if (touchPointer != pointerId) return;
        float ys = y - lastTouchY;
        // The step since the last drag event is smoothed into scrollVelocity through Utility.lerp
        // with factor 0.5.
        scrollVelocity = Utility.lerp(scrollVelocity, ys, .5f);
        lastTouchY = y;
        // A velocity above 100 is not added to scrollDistance, but negative velocities count by
        // magnitude, so -150 still adds 150.
        if (scrollVelocity > 100) {
            return;
        }
        scrollDistance += Math.abs(scrollVelocity);
    }

    @Override
    public void grantCoinPack(String coinPackId) {
        gameView.switchScreen(gameView.previousScreen, false);
        Game.removeAds(false);
        String level;
        // The pack number is parsed from the id; e.g. CoinPack2 lowercases to coinpack2, leaves 2
        // and picks coinAmounts[1], 5000 coins.
        int coins = coinAmounts[Integer.parseInt(coinPackId.toLowerCase().replace("coinpack", "")) - 1];
        // The level name is logged only during gameplay, otherwise NA.
        if (GameManager.currentView instanceof ViewGameplay) {
            level = LevelInfo.getCurrentLevel().getName();
        } else {
            level = "NA";
        }
        ScoreManager.logCurrencySource(placement, coins, level);
        PlayerWallet.addCoins(coins, 1);
    }

    /**
     * Whenever a single touch is recorded on the device this method is used to handle it
     *
     * @param pointerId The ID of the pointer triggering this event
     * @param x         The x co-ordinate of the touch
     * @param y         The y co-ordinate of the touch
     */
    @Override
    public void onTouchDown(int pointerId, int x, int y) {
        // hasTouched lets onTouchUp ignore a release whose press did not reach this screen since
        // load.
        hasTouched = true;
        // Only the first pointer down is tracked; later pointers neither replace it nor reset
        // scrollDistance.
        if (touchPointer == -999) {
            touchPointer = pointerId;
            lastTouchY = y;
            scrollDistance = 0;
        }
        // A press inside the close button only plays a sound and shows the pressed state; leaving
        // happens on release.
        if (closeButton.isInside(x, y)) {
            Game.playSplashSound();
            closeButton.press();
        }
    }

    /**
     * Whenever a finger is lifted from the device this method get called
     *
     * @param pointerId The ID of the pointer triggering this event
     * @param x         The x co-ordinate of the touch
     * @param y         The y co-ordinate of the touch
     */
    @Override
    public void onTouchUp(int pointerId, int x, int y) {
        if (!hasTouched) return;
        closeButton.state = 0;
        if (touchPointer == pointerId) {
            touchPointer = -999;
            // A tracked pointer that moved more than 10 counts as a scroll, and its release is not
            // treated as a tap; untracked pointers skip this check.
            if (scrollDistance > 10) return;
        }
        if (closeButton.isInside(x, y)) {
            gameView.switchScreen(gameView.previousScreen, false);
        }
        if (shopPallets != null) {
            for (int i = 0; i < shopPallets.size(); i++) {
                // The first pallet that claims the touch ends the loop.
                boolean clickToSomeElement = ((DynamicShopPallete) shopPallets.get(i)).handleTouchUp(x, y);
                if (clickToSomeElement)
                    break;
            }
            // When pallets exist, the animated buttons are never checked.
            if (shopPallets.size() > 0) return;
        }
        if (animatedButtons != null) {
            for (int i = 0; i < animatedButtons.size(); i++) {
                ((GUIObjectAnimated) animatedButtons.get(i)).isInside(x, y);
            }
        }
    }

    @Override
    public void updateFlow() {
        if (shopPallets == null) {
            // loadRequested allows a single attempt; after an exception loadFailed stays set and
            // loading is not retried.
            if (!loadRequested && isShopReady()) {
                loadRequested = true;
                try {
                    loadShop();
                } catch (Exception e) {
                    loadFailed = true;
                    e.printStackTrace();
                }
            }
            return;
        }
        if (DynamicIAPManager.downloadFailed) return;
        if (loadFailed) return;
        sendInsufficientImpression();

        // The skeleton is recentered on every update before it advances.
        skeleton.skeleton.setPosition(GameManager.virtualWidth / 2.0f, GameManager.virtualHeight / 2.0f);
        skeleton.update();
        for (int i = 0; i < shopPallets.size(); i++) {
            ((DynamicShopPallete) shopPallets.get(i)).update();
        }
        updateOverlay();
    }
}
