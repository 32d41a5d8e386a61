/*
 * Runs the plane skin selection menu, whose resources load on a background executor; input, update
 * and paint all do nothing but wait until the volatile loaded flag is set. Five plane cards follow
 * numbered bones of the menu skeleton, and scrollVelocity moves the planeSelect bone's x to scroll
 * them. Presses record a region and possibly a drag pointer. Releases then either buy a card
 * opened to "out", start a rewarded ad, or select and equip an unlocked plane. Coin purchase and
 * ad reward both go through unlockPlane and then refreshSkinStates, which sets card attachments.
 * While an overlay Screen is active, it takes every press and release.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.dynamicShop.DynamicPackScreen;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GameStrings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;

public class ViewSkinSelect extends GameView implements AnimationEventListener, AdEventListener, PendingItemListener {
    /**
     * Hash of "idle", passed as an animation id, so the menu can return to its idle loop without
     * hashing the name again.
     */
    public static final int idleAnimation = PlatformService.hashString("idle");

    /**
     * refreshSkinStates only ever assigns NONE, EQUIPED or PURCHASED.
     */
    public enum States {
        NONE,
        /**
         * As current skin equiped
         */
        EQUIPED,
        PURCHASED,
        OPENED
    }

    /**
     * Menu skeleton whose bones place the cards, the selected skin, the plane name and the coin
     * text, and whose boxes are hit tested through planeCollision.
     */
    public SpineSkeleton menuSkeleton;

    public Point pressPoint = new Point(0, 0);
    public Point dragPoint = new Point(0, 0);
    public float scrollVelocity = 0;
    /**
     * -999 means no pointer owns the drag. Only the first pointer pressed on a region whose name
     * contains "plane" claims it, and releasing that same pointer frees it.
     */
    public int dragPointer = -999;

    public Screen activeScreen;
    public CollisionSpine planeCollision;

    /**
     * lastDragX is the previous x used for the per-move delta. dragDistance sums the eased
     * velocity magnitudes, and a release tests it against 10 to tell a scroll from a tap.
     */
    public int lastDragX, dragDistance;
    /**
     * Box name from the last press. loadResources sets it to "plane01_box" so a release never
     * reads it before it is assigned.
     */
    public String touchedRegion;
    public String selectedPlaneName;

    /**
     * Bone whose x is shifted by scrollPlanes. planeBones caches plane01 to plane05 for the scroll
     * limit checks.
     */
    public Bone planeSelectBone;
    public Bone[] planeBones;

    /**
     * These four arrays hold five entries, and each is indexed by plane number minus one.
     */
    public SpineSkeleton[] skinSkeletons;
    public States[] skinStates;
    public SpineSkeleton[] planeSkeletons;
    public CollisionSpine[] planeCollisions;

    /**
     * Plane number n is stored at index n-1. It is loaded from GameData and only ever set to true
     * afterwards, by unlockPlane.
     */
    public boolean[] unlockedPlanes;
    public int selectedIndex = 0;

    /**
     * Written on the executor thread once loadResources returns. volatile makes that write visible
     * to the thread running input, update and paint.
     */
    public volatile boolean loaded;

    public GameFont headerFont;
    public GameFont textFont;

    public ViewSkinSelect() {
        super("ViewSkinSelect");
        this.viewId = 12121;
        // loaded is set only after loadResources returns normally, so an exception there leaves
        // the view on its wait text.
        Game.executorService.submit(new Runnable() {
            @Override
            public void run() {
                loadResources();
                loaded = true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until loading finishes. After that it returns to view 505, the same
        // target as the back box.
        if (!loaded) return;
        Game.playClickSound();
        Game.setView(505);
    }

    @Override
    public void paintWithDelta(PolygonSpriteBatch graphics, float delta) {
    }

    @Override
    public void paintShapes(ModelBatch skeletonRenderer) {
    }

    @Override
    public void paint(PolygonSpriteBatch graphics) {
        if (!loaded) {
            // Centres the text by subtracting half its measured width from the screen centre.
            Game.defaultFont.drawAt("Please Wait...", graphics, (GameManager.screenWidth / 2.0f) - (Game.defaultFont.measureWidth("Please Wait...") / 2.0f), (GameManager.screenHeight / 2.0f));
            return;
        }

        Bitmap.drawBitmapScaled(graphics, BitmapCacher.skinSelectBackground, (GameManager.screenWidth / 2.0f) - (BitmapCacher.skinSelectBackground.getWidth() / 2.0f), (GameManager.screenHeight / 2.0f) - (BitmapCacher.skinSelectBackground.getHeight() / 2.0f), 1f);

        SpineSkeleton.draw(graphics, menuSkeleton.skeleton);
        for (int planeIndex = 0; planeIndex < planeSkeletons.length; planeIndex++) {
            SpineSkeleton.draw(graphics, planeSkeletons[planeIndex].skeleton);
            // A card playing "out" is open for purchase. Only then are the TRY label and its
            // price, planePrices at the card's own index, drawn at its watch_Ads and coin bones.
            if (planeSkeletons[planeIndex].getCurrentAnimationName().equals("out")) {
                Bone boneWatchAd = planeSkeletons[planeIndex].skeleton.findBone("watch_Ads");
                textFont.drawScaled(graphics, "TRY", boneWatchAd.getWorldX(), boneWatchAd.getWorldY(), 0.8f);
                Bone bone = planeSkeletons[planeIndex].skeleton.findBone("coin");
                String planeCoin = ((GameData.planePrices[planeIndex]) + "");
                textFont.drawScaled(graphics, planeCoin, bone.getWorldX(), bone.getWorldY(), 0.8f);
            }
        }
        // The selected skin is moved to the playerPlane bone every frame, so it follows the menu
        // animation.
        skinSkeletons[selectedIndex].skeleton.setPosition(menuSkeleton.skeleton.findBone("playerPlane").getWorldX(), menuSkeleton.skeleton.findBone("playerPlane").getWorldY());
        SpineSkeleton.draw(graphics, skinSkeletons[selectedIndex].skeleton);

        Bone bone = menuSkeleton.skeleton.findBone("playerPlaneName");
        headerFont.drawScaled(graphics, selectedPlaneName, bone.getWorldX(), bone.getWorldY(), 1f);

        Bone bone1 = menuSkeleton.skeleton.findBone("scoreBone");
        String s = "~ " + Utility.formatCount(ScoreManager.getCoinsEarned());
        textFont.drawScaled(graphics, s, bone1.getWorldX(), bone1.getWorldY(), 0.8f);

        // The overlay is drawn last so it sits on top of the menu.
        if (activeScreen != null) {
            activeScreen.paint(graphics);
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        if (!loaded) return;
        // Moves from any pointer other than the drag owner are ignored.
        if (dragPointer == pointerId) {
            dragPoint = new Point(x, y);
            handleDrag(x, y);
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        if (!loaded) return;
        // An active overlay consumes the press, so the menu sees no touches underneath it.
        if (activeScreen != null) {
            activeScreen.pointerPressed(pointerId, x, y);
            return;
        }
        pressPoint = new Point(x, y);
        dragPoint = new Point(x, y);
        String region = planeCollision.getCollidedBoxName(x, y);//logic for plain selection
        touchedRegion = region;
        if (region.contains("plane")) {//is in a region containing plane in the name
            if (dragPointer == -999) {
                dragPointer = pointerId;
                lastDragX = x;
                dragDistance = 0;
            }
        }

        // Presses on an open card's coin or ad box stop here, so they never reach the plus, play
        // or back handling. Their action runs on release instead.
        for (int index = 0; index < planeCollisions.length; index++) {
            if (planeSkeletons[index].getCurrentAnimationName().equals("out") && planeCollisions[index].getCollidedBoxName(x, y).equals("coin_box")) return;
            if (planeSkeletons[index].getCurrentAnimationName().equals("out") && planeCollisions[index].getCollidedBoxName(x, y).equals("watch_Ads_box")) return;
        }


        if (region.contains("plus_box")) {
            // Skips a restart while plusClick is already playing, so the sound plays once. The
            // pack screen opens from onAnimationComplete.
            if (menuSkeleton.currentAnimation != PlatformService.hashString("plusClick")) {
                Game.playClickSound();
                menuSkeleton.setAnimationByName("plusClick", false);
            }
        } else if (region.contains("play_box")) {
            // Only starts the play animation. The switch to view 500 happens when it completes.
            menuSkeleton.setAnimationByName("play", false);
        } else if (region.contains("back_box")) {
            Game.setView(505);
        }

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        if (!loaded) return;
        if (activeScreen != null) {
            activeScreen.pointerReleased(pointerId, x, y);
            return;
        }
        // Clearing the velocity on every release means the list never coasts after the finger
        // lifts.
        scrollVelocity = 0;
        if (dragPointer == pointerId) {
            dragPointer = -999;
            // If the drag owner moved more than 10 accumulated units, the release counts as a
            // scroll and triggers no tap action.
            if (dragDistance > 10) return;
        }

        for (int index = 0; index < planeCollisions.length; index++) {
            if (planeSkeletons[index].getCurrentAnimationName().equals("out") && planeCollisions[index].getCollidedBoxName(x, y).equals("coin_box")) {
                // Converts the zero-based card index to a plane number. For example, card 2 is
                // plane 3 and is priced at planePrices[2].
                int planeIndex = index + 1;

                // Affordability is checked against the coin total shown on screen. unlockPlane
                // then spends the price through PlayerWallet currency 1.
                if (ScoreManager.getCoinsEarned() >= GameData.planePrices[planeIndex - 1]) {
                    unlockPlane(planeIndex, false);
                    selectedPlaneName = getPlaneName(planeIndex);
                    GameData.markSkinPurchased(planeIndex);
                    selectedIndex = planeIndex - 1;
                    PlayerProfile.equipPlane("P" + planeIndex);
                    planeSkeletons[index].setAnimationByName("inIdle", true);
                    refreshSkinStates();
                    SoundManager.playSound(222, 1f, false);
                    GameData.save();
                } else {
                    // Not enough coins, so the coin pack screen opens with the currently selected
                    // plane's name as its placement.
                    openPackScreen(selectedPlaneName);
                }
                return;
            } else if (planeSkeletons[index].getCurrentAnimationName().equals("out") && planeCollisions[index].getCollidedBoxName(x, y).equals("watch_Ads_box")) {
                // The tag holds the zero-based card index. onRewardEarned splits on "_" to recover
                // it, so "BuyPlane_3" unlocks plane 4.
                Game.showRewardAd("BuyPlane_" + index, this, "BuyPlane_" + index);
                Game.adTag = "BuyPlane_" + index;
                return;
            }
        }
        // A tap selects a plane only if the press-to-drag movement stayed within 10 pixels on both
        // axes.
        if (!isDragging()) {
            if (touchedRegion.contains("plane")) {
                selectPlane(touchedRegion);
            }
        }

    }

    @Override
    public void onShow() {
    }

    @Override
    public void setCurrentScreen(Screen screen, boolean isOverlapped) {
        // The old overlay is deactivated before the new one is activated. Passing null just clears
        // the overlay.
        if (activeScreen != null) activeScreen.deactivate();
        activeScreen = screen;
        if (activeScreen != null) activeScreen.activate();
    }

    @Override
    public void update() {
        if (!loaded) return;

        // When the view is entered directly rather than from the menu, it jumps straight to
        // gameplay on its first loaded update.
        if (!Game.fromMenu && Game.directPlay) {
            Game.setView(500);
            MusicManager.stopMusic();
        }

        // scrollPlanes changes the bone before menuSkeleton.update. The cards are then placed from
        // plane bones read after that update.
        scrollPlanes();
        menuSkeleton.update();
        planeCollision.update();
        // Only the selected skin is animated. The other skins stay paused until they are selected.
        skinSkeletons[selectedIndex].update();

        for (int planeIndex = 0; planeIndex < planeSkeletons.length; planeIndex++) {
            Bone bonePlanes = menuSkeleton.skeleton.findBone(buildBoneName("plane", planeIndex + 1));
            planeSkeletons[planeIndex].skeleton.setPosition(bonePlanes.getWorldX(), bonePlanes.getWorldY());
            planeSkeletons[planeIndex].update();
            planeCollisions[planeIndex].update();
        }

        if (activeScreen != null) activeScreen.update();
    }

    @Override
    public void onDialogInput(int id, String text) {
    }

    @Override
    public void onMenuSelection(int id, int selection, String[] options) {
    }

    @Override
    public void onAnimationStateChange(int animationId, int state) {
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String eventName) {
    }

    @Override
    public void onPurchased(String itemId) {
        // Only item ids containing "Player" refresh purchases and save. Other purchases are
        // ignored here.
        if (itemId.contains("Player")) {
            Game.refreshPurchases();
            SoundManager.playSound(222, 1f, false);
            GameData.save();
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onVideoUnavailable() {
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // getCachedValue turns the animation hash back into its name. When plusClick finishes, the
        // pack screen opens and the menu loops idle again.
        if (PlatformService.getCachedValue(animationId).equals("plusClick")) {
            openPackScreen("ViewSkinSelectPlus");
            menuSkeleton.setAnimation(idleAnimation, true);
        } else if (PlatformService.getCachedValue(animationId).equals("play")) {
            Game.setView(500);
            MusicManager.stopMusic();
        }

        // Each skin plays skinSelectEnter once and then loops skinSelectLoop.
        if (PlatformService.getCachedValue(animationId).equals("skinSelectEnter")) {
            skinSkeletons[selectedIndex].setAnimationByName("skinSelectLoop", true);
        }
    }

    @Override
    public void keyPressed(int keyCode, int value) {
    }

    @Override
    public void keyReleased(int keyCode, int value) {
    }

    @Override
    public void keyHeld(int keyCode, int value) {
    }

    public final void createSkinSkeletons() {
        // Loads one skin per folder P1 to P5 at scale 0.6. Each starts on a non-looping
        // skinSelectEnter, placed at the playerPlane bone.
        skinSkeletons = new SpineSkeleton[5];
        for (int planeIndex = 0; planeIndex < skinSkeletons.length; planeIndex++) {
            skinSkeletons[planeIndex] = new SpineSkeleton(this, new SkeletonResources("Images/GUI/Player/Skin/P" + (planeIndex + 1) + "/", 0.6f));
            skinSkeletons[planeIndex].skeleton.setPosition(menuSkeleton.skeleton.findBone("playerPlane").getWorldX(), menuSkeleton.skeleton.findBone("playerPlane").getWorldY());
            skinSkeletons[planeIndex].setAnimation(PlatformService.hashString("skinSelectEnter"), false);
            skinSkeletons[planeIndex].update();
            skinSkeletons[planeIndex].update();
            skinSkeletons[planeIndex].update();
        }

    }

    /**
     * Scrolling left stops once the last card is left of 80% of the width, and scrolling right
     * stops once the first is right of 15%. On a 1000 px screen those limits are 800 and 150.
     * While blocked, the velocity is not eased.
     */
    public final void scrollPlanes() {
        Bone firstBone = planeBones[0];
        Bone lastBone = planeBones[planeBones.length - 1];
        // stop scrolling once the first or last plane reaches its screen limit
        if (scrollVelocity < 0 && lastBone.getWorldX() < GameManager.screenWidth * 0.8f)
            return;
        if (scrollVelocity > 0 && firstBone.getWorldX() > GameManager.screenWidth * 0.15f)
            return;
        planeSelectBone.setX(planeSelectBone.getX() + scrollVelocity);
        // Eases the velocity toward zero on every unblocked frame, so the list glides to a stop.
        scrollVelocity = Utility.lerp(scrollVelocity, 0, 0.1f);

    }

    public final void handleDrag(int x, int y) {
        // Eases the velocity halfway toward this move's x delta.
        float delta = x - lastDragX;
        scrollVelocity = Utility.lerp(scrollVelocity, delta, 0.5f);
        lastDragX = x;
        float maxScrollMagnitude = 20;
        // Above 20 the distance is not accumulated. A negative velocity of any size is still added
        // by its magnitude.
        if (scrollVelocity > maxScrollMagnitude) return;
        dragDistance += (int) Math.abs(scrollVelocity);
    }

    /**
     * Compares the press point with the latest drag point. Both are reset on each press.
     */
    public final boolean isDragging() {
        if (Math.abs(dragPoint.x - pressPoint.x) > 10)
            return true;
        if (Math.abs(dragPoint.y - pressPoint.y) > 10)
            return true;
        return false;
    }

    public final String buildBoneName(String name, int number) {
        // Zero-pads to two digits, so ("plane", 3) gives "plane03" and 12 gives "plane12".
        return (number < 10) ? (name + "0" + number) : name + number;
    }

    /**
     * Rebuilds all five states from unlockedPlanes and the equipped "P<n>" id. Only an unlocked
     * card matching that id becomes EQUIPED.
     */
    public final void refreshSkinStates() {
        skinStates = new States[5];
        for (int planeIndex = 0; planeIndex < skinStates.length; planeIndex++) {

            if (unlockedPlanes[planeIndex]) {
                String currentPlane = PlayerProfile.getEquippedPlane();
                if (currentPlane.equals("P" + (planeIndex + 1))) {
                    skinStates[planeIndex] = States.EQUIPED;
                } else {
                    skinStates[planeIndex] = States.PURCHASED;
                }
            } else {
                skinStates[planeIndex] = States.NONE;
            }

            // The equipped card shows selector2 in both selector slots and hides its lock. Every
            // other card clears both selectors.
            if (skinStates[planeIndex] != States.NONE && skinStates[planeIndex] != States.PURCHASED) {
                planeSkeletons[planeIndex].skeleton.setAttachment("selector", "selector2");
                planeSkeletons[planeIndex].skeleton.setAttachment("selector2", "selector2");
                planeSkeletons[planeIndex].skeleton.setAttachment("lock", null);
            } else {
                planeSkeletons[planeIndex].skeleton.setAttachment("selector", null);
                planeSkeletons[planeIndex].skeleton.setAttachment("selector2", null);
            }

            // Purchased cards also hide their lock. Locked cards keep whatever lock attachment
            // they have.
            if (skinStates[planeIndex] == States.PURCHASED) {
                planeSkeletons[planeIndex].skeleton.setAttachment("lock", null);
            }

        }

    }

    public final boolean isUnlocked(int planeNumber) {
        // Takes a 1-based plane number.
        return unlockedPlanes[planeNumber - 1];
    }

    public final void resetOutSkin() {
        // Returns the first card found in "out" to "in", then stops looking.
        for (int index = 0; index < planeCollisions.length; index++) {
            if (planeSkeletons[index].getCurrentAnimationName().equals("out")) {
                planeSkeletons[index].setAnimationByName("in", false);
                planeSkeletons[index].update();
                break;
            }
        }
    }

    @Override
    public void deallocate() {
        // Only the header font is disposed here, because textFont is the shared default font.
        if (headerFont != null) headerFont.dispose();
        headerFont = null;
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void onRewardEarned() {
        if (Game.adTag.contains("Plane")) {
            // Takes the digits after "_" in the tag set by pointerReleased as the zero-based card
            // index.
            int planeIndex = Integer.parseInt(Game.adTag.split("_")[1]);
            unlockPlane(planeIndex + 1, true);
            String planeName = getPlaneName(planeIndex + 1);
            selectedPlaneName = planeName;
            selectedIndex = planeIndex;
            PlayerProfile.equipPlane("P" + (planeIndex + 1));
            planeSkeletons[planeIndex].setAnimationByName("inIdle", true);
            refreshSkinStates();
            PlatformService.showSimpleDialog(1, "Congratulations !!", "You have Unlocked " + planeName + " to play in this level");
            GameData.addPurchasedItem("PlayerSkin" + (planeIndex + 1) + "Purchased");
            GameData.addPurchasedItem("P" + (planeIndex + 1));
            SoundManager.playSound(222, 1f, false);
        }
    }

    public final void selectPlane(String regionName) {
        // region names have the form "planeNN_box"
        int planeIndex = Integer.parseInt(regionName.substring(5, 7));
        // Box numbers beyond the five cards are ignored.
        if (planeIndex - 1 >= planeSkeletons.length) return;
        String plane = "P" + planeIndex;
        // Any open card is closed and states are refreshed before this tap is handled.
        resetOutSkin();
        refreshSkinStates();
        if (isUnlocked(planeIndex)) {
            int currentPlane = selectedIndex;
            selectedPlaneName = getPlaneName(planeIndex);
            selectedIndex = planeIndex - 1;
            // The enter animation replays only when the selection actually changes.
            if (currentPlane != (planeIndex - 1))
                skinSkeletons[planeIndex - 1].setAnimationByName("skinSelectEnter", false);
            PlayerProfile.equipPlane(plane);
            refreshSkinStates();
            SoundManager.playSound(222, 1f, false);
        } else {
            if (planeSkeletons.length >= planeIndex) {
                // A locked card is opened to "out", which shows its price and ad options.
                planeSkeletons[planeIndex - 1].setAnimationByName("out", false);
                planeSkeletons[planeIndex - 1].update();
            }
        }
        // Saves on every accepted tap, whether or not anything changed.
        GameData.save();
    }

    /**
     * A free unlock skips the balance check. A paid unlock spends the price and logs the sink with
     * the 1-based level number. If neither condition holds, nothing changes.
     */
    public final void unlockPlane(int planeIndex, boolean free) {
        float actualCoin = PlayerWallet.getBalance(1);
        if (actualCoin >= GameData.planePrices[planeIndex - 1] || free) {
            if (!free)
                PlayerWallet.spend(GameData.planePrices[planeIndex - 1], 1);

            if (!free)
                ScoreManager.logCurrencySink(getPlaneName(planeIndex), GameData.planePrices[planeIndex - 1], "" + (LevelInfo.getCurrentLevel().getIndex() + 1));


            unlockedPlanes[planeIndex - 1] = true;
        }
    }

    /**
     * All cards share the planeCardSkeleton data and differ only in their "player" attachment,
     * player01 to player05. Each card gets its own collision object.
     */
    public final void createPlaneSkeletons() {
        this.planeSkeletons = new SpineSkeleton[5];
        this.planeCollisions = new CollisionSpine[5];
        for (int planeIndex = 0; planeIndex < planeSkeletons.length; planeIndex++) {
            planeSkeletons[planeIndex] = new SpineSkeleton(this, BitmapCacher.planeCardSkeleton);
            Bone bonePlanes = menuSkeleton.skeleton.findBone(buildBoneName("plane", planeIndex + 1));
            planeSkeletons[planeIndex].skeleton.setPosition(bonePlanes.getWorldX(), bonePlanes.getWorldY());
            planeSkeletons[planeIndex].setAnimationByName("inIdle", true);
            planeSkeletons[planeIndex].skeleton.setAttachment("player", "player0" + (planeIndex + 1));
            planeSkeletons[planeIndex].update();
            planeSkeletons[planeIndex].update();
            planeSkeletons[planeIndex].update();
            planeCollisions[planeIndex] = new CollisionSpine(planeSkeletons[planeIndex].skeleton);
        }
    }

    public void loadResources() {
        // The same DynamicPackScreen instance serves as both shopScreen and packScreen.
        this.shopScreen = this.packScreen = new DynamicPackScreen(this);
        // The menu skeleton has to exist before the cards, bones and skins are created, because
        // all of them read its bones.
        BitmapCacher.loadSkinSelect();
        menuSkeleton = new SpineSkeleton(this, BitmapCacher.skinSelectSkeleton);
        menuSkeleton.skeleton.setPosition((GameManager.screenWidth * 0.5f), (GameManager.screenHeight * 0.5f));
        menuSkeleton.setAnimation(idleAnimation, true);
        menuSkeleton.update();
        menuSkeleton.update();
        menuSkeleton.update();
        planeCollision = new CollisionSpine(menuSkeleton.skeleton);

        unlockedPlanes = new boolean[5];
        for (int planeIndex = 0; planeIndex < unlockedPlanes.length; planeIndex++) {
            unlockedPlanes[planeIndex] = GameData.isPlaneUnlocked(planeIndex + 1);
        }

        // refreshSkinStates must run after the cards and unlockedPlanes exist, since it writes
        // card attachments from both.
        createPlaneSkeletons();
        initPlaneBones();
        createSkinSkeletons();
        SoundManager.stopAllSounds();
        refreshSkinStates();

        BitmapCacher.skinSelectBackground = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        touchedRegion = "plane01_box";
        // The equipped id is parsed after its first character. An out-of-range value such as "P7"
        // resets the profile to P1.
        int selectedplanes = Integer.parseInt(PlayerProfile.getEquippedPlane().substring(1));
        if (selectedplanes > 5) {
            PlayerProfile.equipPlane("P1");
            selectedplanes = 1;
        }
        selectedPlaneName = (getPlaneName(selectedplanes));
        selectedIndex = (selectedplanes - 1);

        // If the equipped plane is locked, only the displayed selection falls back to plane 1. The
        // profile keeps its equipped id.
        if (!unlockedPlanes[selectedIndex]) {
            String planeName = getPlaneName(1);
            selectedPlaneName = planeName;
            selectedIndex = 0;
        }

        textFont = Game.defaultFont;
        try {
            // If the font fails to load, the error is printed and headerFont stays null.
            headerFont = new GameFont("fonts/newGUI/header_yellowFont/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap.loadAtlas("Images/GUI/GamePlayView/HUD/package");
    }

    public final void initPlaneBones() {
        planeSelectBone = menuSkeleton.skeleton.findBone("planeSelect");

        planeBones = new Bone[5];
        for (int planeIndex = 0; planeIndex < planeBones.length; planeIndex++) {
            planeBones[planeIndex] = menuSkeleton.skeleton.findBone(buildBoneName("plane", planeIndex + 1));
        }
    }

    public final String getPlaneName(int planeNumber) {
        String planeName;
        // Plane numbers 1 to 5 have fixed names, and any other number gets "Player Ship". Every
        // name is prefixed with GameStrings.namePrefix.
        switch (planeNumber) {
            case 1:
                planeName = "BATTLESHIP";
                break;
            case 2:
                planeName = "NOMAD";
                break;
            case 3:
                planeName = "S WING";
                break;
            case 4:
                planeName = "BATTLECRUISER";
                break;
            case 5:
                planeName = "ARTEMIS";
                break;
            default:
                planeName = "Player Ship";
        }
        return GameStrings.namePrefix + planeName;
    }


    /**
     * The coin shop opened over the skins when a plane costs more than the player has.
     */
    public DynamicPackScreen packScreen;

    public void openPackScreen(String placement) {
        // The placement is set before the screen is shown as an overlay.
        packScreen.setPlacementAndRefresh(placement);
        showScreen(packScreen, true);
    }
}
