/*
 * Shows a shop pack offer as an animated Spine popup on a GUI screen and handles buying or
 * dismissing it. The constructor builds the skeleton, its collision boxes and the font, picks the
 * first featured pack or else the next pack from SidePacksManager, and starts the matching
 * animation through playPackAnimation. Each update moves the root bone scale toward
 * targetPosition; beginClose sets that target to zero, and once the scale has nearly collapsed the
 * owning screen's view switches to the daily reward screen or its default screen. Touches on the
 * bounding box buy the pack, other touches close it, with a last-chance dialog answered through
 * onDialogResult.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.ActivePacksAndTimeInfo;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class StarterPackObject implements AnimationEventListener {
    /**
     * Animation ids hashed from the pack animation names; playPackAnimation maps shop pack names
     * onto them.
     */
    public static final int starterPackId = PlatformService.hashString("starterPack");
    public static final int starterPackIndiaId = PlatformService.hashString("starterPack_india");
    public static final int superSaverPackId = PlatformService.hashString("superSaverPack");
    public static final int superSaverPackIndiaId = PlatformService.hashString("superSaverPack_india");
    public static final int supplyPackId = PlatformService.hashString("supplyPack");
    public static final int survivalPackId = PlatformService.hashString("survivalPack");
    public static final int utilityPackId = PlatformService.hashString("utilityPack");
    public static final int bigSaverPackId = PlatformService.hashString("bigSaverPack");
    public static final int championsPackId = PlatformService.hashString("championsPack");
    public static final int hammerPackId = PlatformService.hashString("hammerPack");
    public static final int hunterPackId = PlatformService.hashString("hunterPack");
    public static final int hunterPackIndiaId = PlatformService.hashString("hunterPack_india");
    public static final int warriorPackId = PlatformService.hashString("warriorPack");
    public static final int alienPackId = PlatformService.hashString("alienPack");
    public static final int destructionPackId = PlatformService.hashString("destructionPack");
    public static final int killerPackId = PlatformService.hashString("killerPack");
    public static final int cashCurrencyPackId = PlatformService.hashString("cashCurrencyPack");
    public static final int cashSupplyPackId = PlatformService.hashString("cashSupplyPack");
    public static final int goldCurrencyPackId = PlatformService.hashString("goldCurrencyPack");
    public static final int goldSupplyPackId = PlatformService.hashString("goldSupplyPack");

    // DailyDeals Animation Strings
    public static final int todaysDeal60000CashId = PlatformService.hashString("todaysDeal_60000cash");
    public static final int todaysDeal35000CashId = PlatformService.hashString("todaysDeal_35000cash");
    public static final int todaysDealGoldOnlyId = PlatformService.hashString("todaysDeal_goldOnly");
    public static final int todaysDealGoldLivesId = PlatformService.hashString("todaysDeal_gold/lives");
    public static final int todaysDealUtilityOnlyId = PlatformService.hashString("todaysDeal_utilityOnly");
    public static final int todaysDealCashGoldId = PlatformService.hashString("todaysDeal_cash/gold");
    public static final int weekendDeal100000CashId = PlatformService.hashString("weekendDeal_100000cash");
    public static final int weekendDealCashGoldId = PlatformService.hashString("weekendDeal_cash/gold");
    public static final int weekendDealGoldLivesId = PlatformService.hashString("weekendDeal_gold/lives");
    public static final int weekendDealGoldUtilityId = PlatformService.hashString("weekendDeal_gold/utility");

    /**
     * Text scale used by draw, which sets it to 0.5 for the price and 0.8 for the timer on each
     * call, so text is never drawn at the initial 0.4.
     */
    public float scale = 0.4f;

    public SkeletonResources resources;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * Pack being offered; stays null when neither a featured pack nor a next pack is found, and
     * then no animation is started.
     */
    public ActivePacksAndTimeInfo packInfo;
    public GameFont font;
    /**
     * The price and remaining time text are centred on these bones, found by the names 'bone3' and
     * 'time'.
     */
    public Bone priceBone;
    public Bone timeBone;

    /**
     * Open amount used as the root bone scale: playPackAnimation sets it to grow from 0 toward 1,
     * beginClose sends it back toward 0.
     */
    public float targetPosition;
    public float currentPosition;
    /**
     * Limits the opening sound to once per showing; cleared when a close completes so the next
     * showing plays it again.
     */
    public boolean soundPlayed;
    public boolean closing;
    /**
     * Re-entry guard for releaseResources, cleared at the end so a later call runs again.
     */
    public boolean released = false;
    public GuiScreens screen;

    /**
     * The skeleton is placed at the horizontal centre and at 60% of the screen height before the
     * collision boxes are built from it. A font load failure is printed and leaves font null.
     */
    public StarterPackObject(GuiScreens alarm) {
        resources = new SkeletonResources("Images/GUI/starterPack", 0.5f);
        skeleton = new SpineSkeleton(this, resources);
        skeleton.skeleton.setPosition((float) (GameManager.screenWidth / 2), GameManager.screenHeight * 0.6f);
        collision = new CollisionSpine(skeleton.skeleton);

        if (font == null) {
            try {
                font = new GameFont("fonts/levelSelectAreaFont/levelSelectAreaFont");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        screen = alarm;
        priceBone = skeleton.skeleton.findBone("bone3");
        timeBone = skeleton.skeleton.findBone("time");

        // Featured packs take priority; otherwise getNextPack is asked, and a null result leaves
        // packInfo null with no animation.
        if (SidePacksManager.featuredPacks.size() > 0) {
            packInfo = SidePacksManager.featuredPacks.get(0);
            playPackAnimation();

        } else if (SidePacksManager.packs.size() > 0) {
            packInfo = SidePacksManager.getNextPack();
            if (packInfo != null)
                playPackAnimation();
        }

    }

    /**
     * Releasing the popup also releases the screen it was given, then disposes the skeleton,
     * collision, resources and font and clears the bone and pack references; each disposal is
     * skipped when its field is already null.
     */
    public void releaseResources() {
        if (released) return;
        released = true;
        if (screen != null) {
            screen.releaseResources();
        }
        screen = null;

        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        if (collision != null) collision.deallocate();
        collision = null;
        if (resources != null) resources.dispose();
        resources = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
        priceBone = null;
        packInfo = null;
        timeBone = null;
        released = false;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void onAnimationComplete(int entryNumber) {

    }

    @Override
    public void onAnimationLoop(int trackIndex, int loopCount) {

    }

    public void onDialogResult(int buttonID, int dialogUniqueId) {
        // Only dialog 2017, the last-chance dialog opened in onTouch, is handled: button 0 rejects
        // the pack in SidePacksManager and starts closing, while any other button keeps the offer
        // open.
        if (dialogUniqueId == 2017) {
            if (buttonID == 0) {
                SidePacksManager.rejectPack(packInfo.packIndex);
                beginClose();
            }
        }
    }

    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    /**
     * Draws the skeleton, then the price and the remaining time centred on their bones. The x
     * offset is half the scaled text width, so a price 200 units wide at scale 0.5 starts 50 units
     * left of the bone; the y offset is half the scaled line height. The price reads as the
     * currency symbol, a space and the price text.
     */
    public void draw(PolygonSpriteBatch graphics) {
        scale = .5f;
        SpineSkeleton.render(graphics, skeleton.skeleton);
        String price = InformationCenter.getCurrencySymbol(packInfo.packName) + " " + InformationCenter.getPriceText(packInfo.packName, 100, 2);
        font.drawScaled(graphics, price, priceBone.getWorldX() - ((font.measureWidth(price) * scale) / 2.0f), priceBone.getWorldY() - ((font.getLineHeight()) * scale / 2.0f), scale);
        scale = .8f;
        String time = SidePacksManager.getRemainingTimeText(packInfo.packIndex);
        font.drawScaled(graphics, time, timeBone.getWorldX() - ((font.measureWidth(time) * scale) / 2.0f), timeBone.getWorldY() - ((font.getLineHeight()) * scale / 2.0f), scale);

    }

    public void onTouch(int pointerId, int x, int y) {
        // A touch whose collision box name equals 'boundingBox', ignoring case, buys the pack with
        // the same 100 and 2 arguments draw passes for the price; any other touch dismisses,
        // asking first through dialog 2017 when SidePacksManager reports this is the pack's last
        // chance.
        if (collision.getCollidedBoxName(x, y).equalsIgnoreCase("boundingBox")) {
            ShopManagerV2.buyItem(packInfo.packName, 100, 2);
        } else {
            //If last Chance , Let's show last chance paywall
            if (SidePacksManager.isLastChance(packInfo.packIndex)) {
                PlatformService.showDialogOptions(2017, "LAST CHANCE",
                        "This is the last chance to receive this offer. \n Are you sure you want to turn it down?",
                        new String[]{"Yes", "No"});
            } else {
                beginClose();
            }
        }
    }

    public void playPackAnimation() {
        // Restarts the opening from scale 0 toward 1 before picking the looping animation for the
        // pack name.
        currentPosition = 0f;
        targetPosition = 1f;

        // Several names share one animation, for example pack60PercentOff and pack70PercentOff
        // both use starterPackId and ultraPackSticker uses warriorPackId; a name with no match
        // gives id 0.
        int id = packInfo.packName.equals("pack60PercentOff") ? starterPackId :
                (packInfo.packName.equals("killerPackSticker") ? killerPackId :
                        packInfo.packName.equals("pack70PercentOff") ? starterPackId :
                                packInfo.packName.equals("pack70PercentOffIndia") ? starterPackIndiaId :
                                        packInfo.packName.equals("superSaverPack") ? superSaverPackId :
                                                packInfo.packName.equals("supplyPack") ? supplyPackId :
                                                        packInfo.packName.equals("superSaverPackIndia") ? superSaverPackIndiaId :
                                                                packInfo.packName.equals("championsPacks") ? championsPackId :
                                                                        packInfo.packName.equals("hunterPack") ? hunterPackId :
                                                                                packInfo.packName.equals("hammerPack") ? hammerPackId :
                                                                                        packInfo.packName.equals("hunterPackIndia") ? hunterPackIndiaId :
                                                                                                packInfo.packName.equals("bigSaverPack") ? bigSaverPackId :
                                                                                                        packInfo.packName.equals("ultraPackSticker") ? warriorPackId :
                                                                                                                packInfo.packName.equals("survivalPack") ? survivalPackId :
                                                                                                                        packInfo.packName.equals("utility") ? utilityPackId :
                                                                                                                                packInfo.packName.equals("alien") ? alienPackId :
                                                                                                                                        packInfo.packName.equals("cashComboPack") ? cashCurrencyPackId :
                                                                                                                                                packInfo.packName.equals("goldComboPack") ? goldCurrencyPackId :
                                                                                                                                                        packInfo.packName.equals("goldSupply") ? goldSupplyPackId :
                                                                                                                                                                packInfo.packName.equals("cashSupply") ? cashSupplyPackId :
                                                                                                                                                                        packInfo.packName.equals("destructionPack") ? destructionPackId :
                                                                                                                                                                                packInfo.packName.equals("cashDailyDeal1") ? todaysDeal60000CashId :
                                                                                                                                                                                        packInfo.packName.equals("cashDailyDeal2") ? todaysDeal35000CashId :
                                                                                                                                                                                                packInfo.packName.equals("goldDailyDeal1") ? todaysDealGoldOnlyId :
                                                                                                                                                                                                        packInfo.packName.equals("goldDailyDeal2") ? todaysDealGoldLivesId :
                                                                                                                                                                                                                packInfo.packName.equals("utilityDailyDeal1") ? todaysDealUtilityOnlyId :
                                                                                                                                                                                                                        packInfo.packName.equals("goldCashDailyDeal1") ? todaysDealCashGoldId :
                                                                                                                                                                                                                                packInfo.packName.equals("weekCashDeal") ? weekendDeal100000CashId :
                                                                                                                                                                                                                                        packInfo.packName.equals("weekGoldCashDeal") ? weekendDealCashGoldId :
                                                                                                                                                                                                                                                packInfo.packName.equals("weekGoldDeal") ? weekendDealGoldLivesId :
                                                                                                                                                                                                                                                        packInfo.packName.equals("weekgoldUtilityDeal") ? weekendDealGoldUtilityId : 0);

        skeleton.setAnimation(id, true);

    }

    /**
     * Only marks the close; the popup shrinks in update, and the screen switch happens there once
     * the scale drops to 0.1 or below.
     */
    public final void beginClose() {
        targetPosition = 0f;
        closing = true;
    }

    public void update() {
        // Sound 380 plays on the first update after each showing.
        if (!soundPlayed) {
            soundPlayed = true;
            SoundManager.playSound(380, false);
        }
        // Each frame moves currentPosition toward targetPosition through Utility.interpolate with
        // factor 0.1, and the result becomes the root bone scale.
        float f = Utility.interpolate(currentPosition, this.targetPosition, 0.1f);
        currentPosition = f;
        // A close completes on the first frame the value is at or below 0.1, and on that frame the
        // skeleton and collision are not updated. The daily reward screen follows only when a
        // reward is available and the view id is 508; otherwise the view returns to its default
        // screen.
        if (closing && f <= 0.1) {
            soundPlayed = false;
            closing = false;
            if (DailyRewards.isRewardAvailable && (screen.gameView.viewId == 508)) {
                screen.gameView.setScreen(new GuiScreenDailyReward(20000, null, screen.gameView));
            } else {
                screen.gameView.switchToDefaultScreen();
            }

        } else {

            // The scale is applied before the skeleton update and the collision update comes last,
            // so the touch boxes follow the scaled pose of this frame.
            this.skeleton.skeleton.getRootBone().setScale(f);
            skeleton.update();

            collision.update();
        }
    }

}
