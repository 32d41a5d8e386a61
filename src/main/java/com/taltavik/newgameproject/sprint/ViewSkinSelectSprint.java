/*
 * Runs the skin selection screen: a main Spine skeleton holds a scrollable row of nine plane slots
 * plus play and back buttons, and a large preview of the selected skin. The constructor loads skin
 * data and assets on Game.executorService and sets isReady last; every input, update and render
 * path returns early until then. Tapping an owned slot equips it. Tapping an unowned slot plays
 * its "out" animation, which shows coin and ad buttons. Coin, rewarded-ad and pending-item
 * purchases each mark the skin owned, equip it through setSkinFlags, set the PlayerProfile id and
 * rebuild slot states. The coin and pending-item paths then save GameData.
 */
package com.taltavik.newgameproject.sprint;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;

/**
 * Ownership and equipped flags live in static GameData booleans addressed by skin number. Slots
 * map to skin numbers through the order of PlayerSkinManager.skins: slot n (1-based) holds the
 * skin whose id is skins[n-1].id.
 */
public class ViewSkinSelectSprint extends GameView implements AnimationEventListener, AdEventListener, PendingItemListener {


    /**
     * Chooses which row applyScroll moves. onPointerDown sets it from whether the touched box name
     * contains "plane" or "booster".
     */
    public boolean isPlaneTab;
    /**
     * Rebuilt by refreshStates with one entry per plane slot, in the same order as planeSkeletons.
     */
    public States[] skinStates;
    /**
     * A 0-based slot index into playerSkeletons. Only that skeleton is updated and drawn as the
     * large preview.
     */
    public int selectedIndex = 0;
    public SpineSkeleton skeleton;
    /**
     * applyScroll shifts this bone's x while the plane row is active. planeBones supplies the
     * bounds it checks.
     */
    public Bone planeSelectBone;
    public Bone boosterSelectBone;
    /**
     * The slot bones "plane01" to "plane09", filled by initBones. Only the first and last are
     * read, as scroll bounds.
     */
    public Bone[] planeBones;
    public Bone[] boosterBones;
    /**
     * One slot skeleton per plane slot. update moves each one to its "planeNN" bone every frame,
     * and a current animation named "out" marks a slot whose buy buttons are open.
     */
    public SpineSkeleton[] planeSkeletons;

    /**
     * One preview skeleton for each of the first nine skins, indexed like the slots.
     */
    public SpineSkeleton[] playerSkeletons;

    /**
     * Hit boxes for planeSkeletons, index for index. They are queried for "coin_box" and
     * "watch_Ads_box" only while that slot is "out".
     */
    public CollisionSpine[] planeCollisions;
    /**
     * Horizontal scroll speed in pixels per frame. dragScroll blends it toward the drag delta,
     * applyScroll decays it, and onPointerUp sets it to zero.
     */
    public float scrollVelocity = 0f;
    public CollisionSpine collision;
    /**
     * The last x of the tracked pointer, so each drag step measures only the movement since the
     * previous event.
     */
    public int touchX;
    /**
     * The box name under the last press, which onPointerUp reads to decide whether a release
     * selects a slot. loadAssets seeds it with "plane01_box".
     */
    public String selectedItemName;
    public String selectedSkinName;
    public GameFont priceFont;
    public GameFont skinNameFont;
    /**
     * Written by the executor thread and read by the input and render callbacks. Being volatile
     * makes the write visible across threads without locking.
     */
    public volatile boolean isReady;

    /**
     * Reset on each accepted press and compared by hasDragged on release.
     */
    public Point touchStart = new Point(0, 0);
    public Point touchCurrent = new Point(0, 0);


    //States for skins
    public enum States {
        /**
         * refreshStates assigns NONE, PURCHASED and EQUIPED. OPENED is not assigned anywhere in
         * this class.
         */
        NONE,
        EQUIPED,
        PURCHASED,
        OPENED;

        States() {
        }
    }

    /**
     * Counts as a drag once either axis moves more than 10 px from the press. Example: a press at
     * (100,200) that moves to (108,215) has a y difference of 15, so the release scrolls instead
     * of selecting.
     */
    public final boolean hasDragged() {
        if (Math.abs(touchCurrent.x - touchStart.x) > 10 || Math.abs(touchCurrent.y - touchStart.y) > 10)
            return true;
        return false;
    }

    /**
     * -999 means no pointer is tracked. Only the first pointer to press a plane or booster box is
     * tracked, until that same pointer is released.
     */
    public int touchId = -999;

    /**
     * Hashed once here for the setAnimation overload that takes an int.
     */
    public static final int IDLE_ANIMATION = PlatformService.hashString("idle");

    /**
     * GameData.load runs on the calling thread before the task is submitted, so the ownership
     * flags are loaded before loadAssets reads them.
     */
    public ViewSkinSelectSprint() {
        super("ViewSkinSelect");
        viewId = 12121;
        GameData.load();
        // assets load in the background; until then only a wait message is drawn
        Game.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Must come before loadAssets, because slot numbering, names and prices all read
                // PlayerSkinManager.skins.
                PlayerSkinManager.loadSkins();
                loadAssets();
                // Set only after every field is built, so the early isReady checks never see a
                // half-built screen.
                isReady = true;

            }
        });
    }

    /**
     * Closes at most one slot, the first whose current animation is "out", by playing "in" on it.
     */
    public final void resetPlaneOut() {

        for (int i = 0; i < planeCollisions.length; i++) {
            if (planeSkeletons[i].getCurrentAnimationName().equals("out")) {
                planeSkeletons[i].setAnimation("in", false);
                return;
            }
        }
    }

    @Override
    public void onPointerDown(int i, int x, int y) {
        if (!isReady) return;
        // touches on the buy buttons of an opened plane are handled on release
        for (int j = 0; j < planeCollisions.length; j++) {
            // Returning here also skips touchStart and selectedItemName, so this press cannot
            // change the tab or begin a scroll.
            if (planeSkeletons[j].getCurrentAnimationName().equals("out") && planeCollisions[j].getCollidedBoxName(x, y).equals("coin_box")) {
                return;
            }
            if (planeSkeletons[j].getCurrentAnimationName().equals("out") && planeCollisions[j].getCollidedBoxName(x, y).equals("watch_Ads_box")) {
                return;
            }

        }
        // New points on each press restart the drag measurement from zero.
        touchStart = new Point(x, y);
        touchCurrent = new Point(x, y);
        selectedItemName = collision.getCollidedBoxName(x, y);
        if (selectedItemName.contains("plane")) {
            isPlaneTab = true;
            // A second finger landing on the row still changes isPlaneTab, but it does not take
            // over the tracked pointer or touchX.
            if (touchId == -999) {
                touchId = i;
                touchX = x;
            }
        }
        else if (selectedItemName.contains("booster")) {
            isPlaneTab = false;
            if (touchId == -999) {
                touchId = i;
                touchX = x;
            }
        }
        else if (selectedItemName.contains("play_box")) {
            // Only the animation starts here. Its "play" event, handled in onAnimationEvent,
            // performs the view change.
            skeleton.setAnimation("play", false);
        } else if (selectedItemName.contains("back_box")) {
            // Unlike onBack, this path calls Game.setView(505) without Game.beforeViewExit.
            Game.setView(505);
        }


    }

    @Override
    public void onPointerMove(int x, int y) {

    }

    /**
     * index is the 1-based slot. The method strips "P" from that skin's id and parses the rest, so
     * id "P7" gives 7. index must lie between 1 and the size of the skins list, or get throws.
     */
    public final int getSkinNumber(int index) {
        return Integer.parseInt(PlayerSkinManager.skins.get(index - 1).id.replace("P", ""));
    }

    /**
     * Reads the purchased flag for numbers 1 to 9. Any other number returns false.
     */
    public boolean isSkinOwned(int skinNumber) {
        switch (skinNumber) {
            case 1:
                return GameData.playerSkin1Purchased;
            case 2:
                return GameData.playerSkin2Purchased;
            case 3:
                return GameData.playerSkin3Purchased;
            case 4:
                return GameData.playerSkin4Purchased;
            case 5:
                return GameData.playerSkin5Purchased;
            case 6:
                return GameData.playerSkin6Purchased;
            case 7:
                return GameData.playerSkin7Purchased;
            case 8:
                return GameData.playerSkin8Purchased;
            case 9:
                return GameData.playerSkin9Purchased;
        }
        return false;
    }

    /**
     * Handles numbers 1 to 13, and each of those cases also equips the skin. Any other number
     * changes nothing.
     */
    public final void markSkinOwned(int skinNumber) {
        switch (skinNumber) {
            case 1:
                GameData.playerSkin1Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 2:
                GameData.playerSkin2Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 3:
                GameData.playerSkin3Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 4:
                GameData.playerSkin4Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 5:
                GameData.playerSkin5Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 6:
                GameData.playerSkin6Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 7:
                GameData.playerSkin7Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 8:
                GameData.playerSkin8Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 9:
                GameData.playerSkin9Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 10:
                GameData.playerSkin10Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 11:
                GameData.playerSkin11Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 12:
                GameData.playerSkin12Purchased = true;
                setSkinFlags(skinNumber);
                break;
            case 13:
                GameData.playerSkin13Purchased = true;
                setSkinFlags(skinNumber);
                break;
        }
    }

    /**
     * Proceeds only when the wallet covers the price or isFree is true. Otherwise nothing changes.
     * Example: a wallet of 5000 and a price of 4000 leaves 1000. Free unlocks neither deduct coins
     * nor log a currency sink. The purchased flag is set for numbers 1 to 9, and the skin is then
     * equipped.
     */
    public final void purchaseSkin(int skinNumber, boolean isFree) {
        if (ScoreManager.getWalletCoins() >= getSkinPrice(skinNumber) || isFree) {
            if (!isFree) {
                ScoreManager.setWalletCoins(ScoreManager.getWalletCoins() - getSkinPrice(skinNumber));
            }
            if (!isFree) {
                // The level is logged 1-based, so a current level index of 2 is sent as "3".
                ScoreManager.logCurrencySink(getSkinName(skinNumber), getSkinPrice(skinNumber), "" + (LevelInfo.getCurrentLevel().getIndex() + 1));
            }
            switch (skinNumber) {
                case 1:
                    GameData.playerSkin1Purchased = true;
                    break;
                case 2:
                    GameData.playerSkin2Purchased = true;
                    break;
                case 3:
                    GameData.playerSkin3Purchased = true;
                    break;
                case 4:
                    GameData.playerSkin4Purchased = true;
                    break;
                case 5:
                    GameData.playerSkin5Purchased = true;
                    break;
                case 6:
                    GameData.playerSkin6Purchased = true;
                    break;
                case 7:
                    GameData.playerSkin7Purchased = true;
                    break;
                case 8:
                    GameData.playerSkin8Purchased = true;
                    break;
                case 9:
                    GameData.playerSkin9Purchased = true;
                    break;
            }
            setSkinFlags(skinNumber);
        }
    }

    /**
     * Clears all thirteen equipped flags first, so at most one skin is ever equipped. A number
     * outside 1 to 13 leaves none equipped.
     */
    public final void setSkinFlags(int skinNumber) {
        GameData.playerSkin1Equipped = false;
        GameData.playerSkin2Equipped = false;
        GameData.playerSkin3Equipped = false;
        GameData.playerSkin4Equipped = false;
        GameData.playerSkin5Equipped = false;
        GameData.playerSkin6Equipped = false;
        GameData.playerSkin7Equipped = false;
        GameData.playerSkin8Equipped = false;
        GameData.playerSkin9Equipped = false;
        GameData.playerSkin10Equipped = false;
        GameData.playerSkin11Equipped = false;
        GameData.playerSkin12Equipped = false;
        GameData.playerSkin13Equipped = false;
        switch (skinNumber) {
            case 1:
                GameData.playerSkin1Equipped = true;
                break;
            case 2:
                GameData.playerSkin2Equipped = true;
                break;
            case 3:
                GameData.playerSkin3Equipped = true;
                break;
            case 4:
                GameData.playerSkin4Equipped = true;
                break;
            case 5:
                GameData.playerSkin5Equipped = true;
                break;
            case 6:
                GameData.playerSkin6Equipped = true;
                break;
            case 7:
                GameData.playerSkin7Equipped = true;
                break;
            case 8:
                GameData.playerSkin8Equipped = true;
                break;
            case 9:
                GameData.playerSkin9Equipped = true;
                break;
            case 10:
                GameData.playerSkin10Equipped = true;
                break;
            case 11:
                GameData.playerSkin11Equipped = true;
                break;
            case 12:
                GameData.playerSkin12Equipped = true;
                break;
            case 13:
                GameData.playerSkin13Equipped = true;
                break;
        }
    }

    public final void selectSkin(String name) {
        // item names look like "plane01_box"
        int index = Integer.parseInt(name.substring(5, 7));
        // substring(5, 7) takes the two digits after "plane", so "plane03_box" gives slot 3. The
        // skin number comes from that slot, not from the digits.
        String skinName = "P" + getSkinNumber(index);
        // Any open slot closes before the tap acts, so at most one slot shows buy buttons.
        resetPlaneOut();
        refreshStates();
        if (isSkinOwned(getSkinNumber(index))) {
            int oldIndex = selectedIndex;
            selectedSkinName = getSkinName(getSkinNumber(index));
            selectedIndex = index - 1;
            // Re-tapping the current skin does not restart the entrance animation. When the
            // animation finishes, onAnimationEvent switches it to the loop.
            if (oldIndex != selectedIndex) {
                playerSkeletons[selectedIndex].setAnimation("skinSelectEnter", false);
            }
            PlayerProfile.setPlayerId(skinName);
            setSkinFlags(getSkinNumber(index));
            refreshStates();
            SoundManager.playSound(222, 1, false);
        } else {
            // For an unowned skin the slot only opens its buy buttons. Buying happens later, in
            // onPointerUp.
            if (planeSkeletons.length >= index) {
                planeSkeletons[index - 1].setAnimation("out", false);
            }
        }
        // Saves in both branches, including a tap that only opened a slot.
        GameData.save(true);

    }

    /**
     * Returns the list position of the skin with this id, or 0 when none matches, so an unknown id
     * falls back to the first slot.
     */
    public final int indexOfSkin(String name) {
        for (int i = 0; i < PlayerSkinManager.skins.size(); i++) {
            PlayerSkin playerSkin = PlayerSkinManager.skins.get(i);
            if (playerSkin.id.equals(name)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onPointerUp(int i, int x, int y) {
        if (!isReady) return;
        // buy buttons of an opened plane: pay with coins or watch an ad
        for (int j = 0; j < planeCollisions.length; j++) {
            if (planeSkeletons[j].getCurrentAnimationName().equals("out") && planeCollisions[j].getCollidedBoxName(x, y).equals("coin_box")) {
                // The price is checked here as well, so a short wallet shows the dialog instead of
                // silently doing nothing inside purchaseSkin.
                if (ScoreManager.getWalletCoins() >= getSkinPrice(getSkinNumber(j + 1))) {
                    purchaseSkin(getSkinNumber(j + 1), false);
                    // j is the 0-based slot, so the skin number comes from slot j+1 while
                    // selectedIndex takes j directly.
                    int index = getSkinNumber(j + 1);
                    selectedSkinName = getSkinName(index);
                    selectedIndex = j;
                    PlayerProfile.setPlayerId("P" + index);
                    setSkinFlags(index);
                    planeSkeletons[j].setAnimation("in", false);
                    refreshStates();
                    SoundManager.playSound(222, 1, false);
                    GameData.save(true);

                } else {
                    PlatformService.showOkDialog("Insufficient coins.", "Kill more enemies to gain coins.");
                }
                return;
            }
            if (planeSkeletons[j].getCurrentAnimationName().equals("out") && planeCollisions[j].getCollidedBoxName(x, y).equals("watch_Ads_box")) {
                // The tag carries the 0-based slot. Example: slot j=2 gives "BuyPlane_2", which
                // onPurchaseComplete splits back into 2.
                Game.showRewardAd("BuyPlane_" + j, this, "BuyPlane_" + j);
                Game.pendingAdTag = "BuyPlane_" + j;
                return;
            }
        }

        // Only a tap on a plane box selects. A drag beyond 10 px only scrolls.
        if (!hasDragged() && selectedItemName.contains("plane")) {
            selectSkin(selectedItemName);
        }
        // Scrolling stops on release for any pointer, but the tracked pointer is cleared only when
        // this is that pointer.
        scrollVelocity = 0;
        if (touchId == i)
            touchId = -999;

    }

    @Override
    public void onDrag(int i, int x, int y) {
        if (!isReady) return;
        // Events from untracked pointers are ignored, so a second finger cannot scroll the row.
        if (touchId == i) {
            touchCurrent = new Point(x, y);
            dragScroll(x, y);
        }
    }

    /**
     * diff is the movement since the previous drag event, because touchX is updated right after.
     * scrollVelocity is blended toward diff with weight 0.5 through Utility.lerp, which smooths
     * jittery steps.
     */
    public final void dragScroll(int x, int y) {
        int diff = (x - touchX);
        touchX = x;
        scrollVelocity = Utility.lerp(scrollVelocity, diff, 0.5f);
        if (scrollVelocity > 20) {
        }

    }

    @Override
    public void onKeyEvent(int keyCode, int action) {

    }

    @Override
    public void update() {

        if (!isReady) return;
        // Scrolling moves the select bone before skeleton.update recomputes world positions. The
        // slot skeletons then follow the updated bone positions in the loop below.
        applyScroll();
        skeleton.update();
        collision.update();
        // Only the selected preview animates. The other preview skeletons hold their last pose
        // until selected.
        playerSkeletons[selectedIndex].update();
        for (int i = 0; i < planeSkeletons.length; i++) {
            Bone bone = skeleton.skeleton.findBone(buildName("plane", i + 1));
            planeSkeletons[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            planeSkeletons[i].update();
            planeCollisions[i].update();
        }

    }

    /**
     * The first and last bones of the active row bound the scroll. On a 1000 px wide screen,
     * scrolling left stops once the last bone is left of x=800, and scrolling right stops once the
     * first bone passes x=150. Those early returns skip the decay, so the velocity stays until the
     * next drag or release changes it. Otherwise the select bone moves and the velocity eases
     * toward 0 with weight 0.1.
     */
    public final void applyScroll() {
        Bone firstBone = null;
        Bone lastBone = null;
        if (isPlaneTab) {
            firstBone = planeBones[0];
            lastBone = planeBones[planeBones.length - 1];

        } else {
            firstBone = boosterBones[0];
            lastBone = boosterBones[boosterBones.length - 1];
        }

        // stop scrolling once the list edge is inside the screen
        if (scrollVelocity < 0 && lastBone.getWorldX() < GameManager.screenWidth * 0.8f) return;
        if (scrollVelocity > 0 && firstBone.getWorldX() > GameManager.screenWidth * 0.15f) return;


        if (isPlaneTab) {
            planeSelectBone.setX(planeSelectBone.getX() + scrollVelocity);
        } else {
            boosterSelectBone.setX(boosterSelectBone.getX() + scrollVelocity);
        }
        scrollVelocity = Utility.lerp(scrollVelocity, 0f, 0.1f);
    }

    @Override
    public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch) {
        // Until assets are ready, only the wait text is drawn, centred by its measured width.
        if (!isReady) {
            Game.defaultFont.drawAt("Please Wait...", batch, GameManager.screenWidth / 2 - Game.defaultFont.measureWidth("Please Wait...")/2, GameManager.screenHeight / 2);
            return;
        }
        // The background is centred at scale 1 and drawn first, under everything else.
        Bitmap.drawBitmapScaled(batch, BitmapCacher.screenBackground, GameManager.screenWidth / 2f - BitmapCacher.screenBackground.getWidth() / 2f, GameManager.screenHeight / 2f - BitmapCacher.screenBackground.getHeight() / 2f, 1);
        SpineSkeleton.paint(batch, skeleton.skeleton);
        for (int i = 0; i < planeSkeletons.length; i++) {
            SpineSkeleton.paint(batch, planeSkeletons[i].skeleton);
            // Open slots get "Try" on their watch_Ads bone and the price on their coin bone. Each
            // text is centred by half its width and half the line height.
            if (planeSkeletons[i].getCurrentAnimationName().equals("out")) {
                Bone bone = planeSkeletons[i].skeleton.findBone("watch_Ads");
                priceFont.drawAt("Try", batch, bone.getWorldX() - priceFont.measureWidth("Try") / 2f, bone.getWorldY() - priceFont.getLineHeight() / 2f);
                bone = planeSkeletons[i].skeleton.findBone("coin");
                String price = "" + getSkinPrice(getSkinNumber(i + 1));
                priceFont.drawAt(price, batch, bone.getWorldX() - priceFont.measureWidth(price) / 2f, bone.getWorldY() - priceFont.getLineHeight() / 2f);
            }
        }
        // The preview is moved to the "playerPlane" bone every frame, so it follows the main
        // skeleton's animation.
        playerSkeletons[selectedIndex].skeleton.setPosition(skeleton.skeleton.findBone("playerPlane").getWorldX(), skeleton.skeleton.findBone("playerPlane").getWorldY());
        SpineSkeleton.paint(batch, playerSkeletons[selectedIndex].skeleton);

        // The skin name and the wallet coins use the same centring as the slot prices.
        Bone bone = skeleton.skeleton.findBone("playerPlaneName");
        skinNameFont.drawAt(selectedSkinName, batch, bone.getWorldX() - skinNameFont.measureWidth(selectedSkinName) / 2f, bone.getWorldY() - skinNameFont.getLineHeight() / 2f);
        bone = skeleton.skeleton.findBone("scoreBone");
        String coins = "" + ScoreManager.getWalletCoins();
        skinNameFont.drawAt(coins, batch, bone.getWorldX() - skinNameFont.measureWidth(coins) / 2f, bone.getWorldY() - skinNameFont.getLineHeight() / 2f);


    }

    @Override
    public void renderOverlay(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, float value) {

    }

    @Override
    public void onResize(ModelBatch target) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBack() {
        // Game.beforeViewExit runs before the view switch, unlike the back_box path in
        // onPointerDown.
        if (!isReady) return;
        Game.beforeViewExit();
        Game.setView(505);
    }

    /**
     * Runs on the executor thread. The main skeleton is built and updated first, so its bones have
     * world positions before the slots, bones and previews read them. initPlaneSkeletons must come
     * before refreshStates, which sets attachments on the slot skeletons.
     */
    public void loadAssets() {
        BitmapCacher.loadSkinSelectScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.skinSelectResources);
        skeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f);
        skeleton.setAnimation(IDLE_ANIMATION, true);
        skeleton.update();
        skeleton.update();
        skeleton.update();
        collision = new CollisionSpine(skeleton.skeleton);
        initPlaneSkeletons();
        initBones();
        createPlayerSkeletons();
        SoundManager.stopAllSounds();
        refreshStates();
        BitmapCacher.screenBackground = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        selectedItemName = "plane01_box";

        // An id of "P7" gives skin 7. selectedIndex, however, comes from the list position of that
        // id.
        int selectedSkinIndex = Integer.parseInt(PlayerProfile.getPlayerId().substring(1));
        selectedSkinName = getSkinName(selectedSkinIndex);
        selectedIndex = indexOfSkin(PlayerProfile.getPlayerId());
        // A stored skin that is not owned falls back to skin 1 and slot 0 for both the name and
        // the preview.
        if (!isSkinOwned(selectedSkinIndex)) {
            selectedSkinName = getSkinName(1);
            selectedIndex = 0;
        }

        priceFont = Game.gameFont1;
        skinNameFont = Game.gameFont5;

    }

    /**
     * Builds previews for the first nine skins at scale 0.6, each placed on the "playerPlane" bone
     * and started on "skinSelectEnter".
     */
    public final void createPlayerSkeletons() {
        playerSkeletons = new SpineSkeleton[9];
        for (int i = 0; i < playerSkeletons.length; i++) {
            PlayerSkin playerSkin = PlayerSkinManager.skins.get(i);
            playerSkeletons[i] = new SpineSkeleton(this, new SkeletonResources(playerSkin.skeletonPath, 0.6f));
            playerSkeletons[i].skeleton.setPosition(skeleton.skeleton.findBone("playerPlane").getWorldX(), skeleton.skeleton.findBone("playerPlane").getWorldY());
            playerSkeletons[i].setAnimation(PlatformService.hashString("skinSelectEnter"), false);
            playerSkeletons[i].update();
            playerSkeletons[i].update();
            playerSkeletons[i].update();
        }
    }

    /**
     * A linear search for the id "P" plus the number. It returns "Player" when no skin matches.
     */
    public final String getSkinName(int skinNumber) {
        for (int i = 0; i < PlayerSkinManager.skins.size(); i++) {
            PlayerSkin playerSkin = PlayerSkinManager.skins.get(i);
            if (playerSkin.id.equals("P" + skinNumber)) {
                return playerSkin.name;
            }
        }
        return "Player";
    }

    /**
     * Same lookup as getSkinName. It returns 4000 when no skin has the id.
     */
    public final int getSkinPrice(int skinNumber) {
        for (int i = 0; i < PlayerSkinManager.skins.size(); i++) {
            PlayerSkin playerSkin = PlayerSkinManager.skins.get(i);
            if (playerSkin.id.equals("P" + skinNumber)) {
                return playerSkin.price;
            }
        }
        return 4000;
    }

    /**
     * Looks up nine plane slot bones and ten booster bones by padded name, for example "plane01"
     * to "plane09" and "booster01" to "booster10".
     */
    public final void initBones() {
        planeSelectBone = skeleton.skeleton.findBone("planeSelect");
        boosterSelectBone = skeleton.skeleton.findBone("boosterSelect");
        planeBones = new Bone[9];
        boosterBones = new Bone[10];
        for (int i = 0; i < planeBones.length; i++) {
            if (i < 9) {
                planeBones[i] = skeleton.skeleton.findBone(buildName("plane", i + 1));
            } else {
                skeleton.skeleton.findBone(buildName("plane", i + 1)).setPosition(1000, 1000);
            }
        }
        for (int i = 0; i < boosterBones.length; i++) {
            boosterBones[i] = skeleton.skeleton.findBone(buildName("booster", i + 1));
        }
    }

    /**
     * Pads numbers below 10 to two digits: ("plane", 3) gives "plane03", while ("booster", 10)
     * gives "booster10".
     */
    public final String buildName(String num, int i) {
        if (i < 10) {
            return num + "0" + i;
        }
        return num + i;
    }

    /**
     * All slots share skinSlotResources and start on a looping "inIdle". The "player" attachment
     * is named from the slot's skin number, so skin 4 shows "player04". Each collision is built
     * after its skeleton has been updated.
     */
    public final void initPlaneSkeletons() {
        planeSkeletons = new SpineSkeleton[9];
        planeCollisions = new CollisionSpine[planeSkeletons.length];
        for (int i = 0; i < planeSkeletons.length; i++) {
            planeSkeletons[i] = new SpineSkeleton(this, BitmapCacher.skinSlotResources);
            Bone bone = skeleton.skeleton.findBone(buildName("plane", i + 1));
            planeSkeletons[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            planeSkeletons[i].setAnimation("inIdle", true);
            planeSkeletons[i].skeleton.setAttachment("player", buildName("player", getSkinNumber(i + 1)));
            planeSkeletons[i].update();
            planeSkeletons[i].update();
            planeSkeletons[i].update();

            planeCollisions[i] = new CollisionSpine(planeSkeletons[i].skeleton);
        }
    }

    /**
     * Owned and equipped gives EQUIPED, which shows both selector attachments and removes the
     * lock. Owned only gives PURCHASED, which hides the selectors and removes the lock. NONE hides
     * the selectors and leaves the lock attachment as it is.
     */
    public final void refreshStates() {
        skinStates = new States[9];
        for (int i = 0; i < skinStates.length; i++) {
            if (isSkinOwned(getSkinNumber(i + 1))) {
                if (isSkinEquipped(getSkinNumber(i + 1))) {
                    skinStates[i] = States.EQUIPED;
                } else {
                    skinStates[i] = States.PURCHASED;
                }
            } else {
                skinStates[i] = States.NONE;
            }

            if (skinStates[i] != States.NONE && skinStates[i] != States.PURCHASED) {
                planeSkeletons[i].skeleton.setAttachment("selector", "selector2");
                planeSkeletons[i].skeleton.setAttachment("selector2", "selector2");

                planeSkeletons[i].skeleton.setAttachment("lock", null);
            } else {
                planeSkeletons[i].skeleton.setAttachment("selector", null);
                planeSkeletons[i].skeleton.setAttachment("selector2", null);
            }
            if (skinStates[i] == States.PURCHASED)
                planeSkeletons[i].skeleton.setAttachment("lock", null);
        }
    }

    @Override
    public void formatSkinName(int skinNumber, String skinName) {

    }

    /**
     * Like isSkinOwned, it covers numbers 1 to 9 and returns false for any other.
     */
    public boolean isSkinEquipped(int skinNumber) {
        switch (skinNumber) {
            case 1:
                return GameData.playerSkin1Equipped;
            case 2:
                return GameData.playerSkin2Equipped;
            case 3:
                return GameData.playerSkin3Equipped;
            case 4:
                return GameData.playerSkin4Equipped;
            case 5:
                return GameData.playerSkin5Equipped;
            case 6:
                return GameData.playerSkin6Equipped;
            case 7:
                return GameData.playerSkin7Equipped;
            case 8:
                return GameData.playerSkin8Equipped;
            case 9:
                return GameData.playerSkin9Equipped;
        }
        return false;
    }

    /**
     * i is a hashed event id resolved back to its string. The handler does not check which
     * skeleton sent the event, so a "skinSelectEnter" event from any skeleton sets the loop on the
     * current preview.
     */
    @Override
    public void onAnimationEvent(int i) {
        if (PlatformService.getCachedValue(i).equals("out")) {
            System.out.println("");
        } else if (PlatformService.getCachedValue(i).equals("play")) {
            // Switches the view before stopping the music.
            Game.setView(500);
            MusicManager.stopMusic();
        }
        if (PlatformService.getCachedValue(i).equals("skinSelectEnter")) {
            playerSkeletons[selectedIndex].setAnimation("skinSelectLoop", true);
        }

    }

    @Override
    public void onScrollEvent(int dx, int dy) {

    }

    @Override
    public void onAdResult(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public void onAdEvent(int eventId, float value, String message) {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdReward(int type, int amount) {

    }

    /**
     * Acts only on names containing "Player". The number after removing "Player" is both the skin
     * number and the slot, so "Player5" equips skin 5 and selects slot index 4.
     */
    @Override
    public void onPendingItemPurchased(String s) {
        if (s.contains("Player")) {
            Game.onPendingPlayerPurchase();
            int index = Integer.parseInt(s.replace("Player", ""));
            markSkinOwned(index);
            selectedSkinName = getSkinName(index);
            selectedIndex = index - 1;
            PlayerProfile.setPlayerId("P" + index);
            setSkinFlags(index);
            planeSkeletons[index - 1].setAnimation("in", false);
            refreshStates();
            SoundManager.playSound(222, 1, false);
            GameData.save(true);


        }
        // Logged for every name, including those that are not player skins.
        Debug.log("PENDING ITEM PURCHASED " + s);
    }

    @Override
    public void onPurchaseComplete() {
        // the ad tag has the form "BuyPlane_<slot>"
        if (Game.pendingAdTag.contains("Plane")) {
            // The part after the underscore is the 0-based slot. "BuyPlane_4" gives slot 4, whose
            // skin number comes from getSkinNumber(5).
            String num = Game.pendingAdTag.split("_")[1];
            int index = Integer.parseInt(num);
            // isFree is true, so no coins are checked or taken for an ad unlock.
            purchaseSkin(getSkinNumber(index + 1), true);
            int number = getSkinNumber(index + 1);
            selectedSkinName = getSkinName(number);
            selectedIndex = index;
            PlayerProfile.setPlayerId("P" + number);
            setSkinFlags(number);
            planeSkeletons[index].setAnimation("in", false);
            refreshStates();
            PlatformService.showSimpleDialog(1, "Congratulations !!", "You have Unlocked " + selectedSkinName + " to play in this level");
            // Records both a flag-style name and the skin id as purchased items.
            GameData.addPurchasedItem("PlayerSkin" + number + "Purchased");
            GameData.addPurchasedItem("P" + number);
            SoundManager.playSound(222, 1, false);


        }
    }

    /** A skin bought through the pending-purchase flow is handled like any pending item. */
    @Override
    public void onPurchased(String itemName) {
        onPendingItemPurchased(itemName);
    }
}
