/*
 * Runs a reward screen where coins fill a progress bar toward a list of rewards, each shown on a
 * scrolling panel, with an unlock-all purchase and a watch-ad button that grants coins under a
 * stored cooldown. load builds BarRange objects from the wallet and SkinRewardManager costs, lays
 * out the locked event panels followed by the reward panels, and creates the scroller. updateFlow
 * then runs each frame: it animates the ranges, sweeps through them to unlock rewards, and
 * afterwards reveals locked event panels one at a time. scrollPosition.y is the single source of
 * layout: both position arrays are recomputed from it 200 apart, and whenever code moves
 * scrollPosition directly, moveBy keeps the scroller in step. Touch input is blocked while a fill,
 * sweep, ad reward or panel reveal runs. Most button actions wait for their click animation to end
 * in onSkeletonComplete, which also chains the entry, idle and exit animations and the screen
 * changes.
 */
package com.taltavik.newgameproject.playerUnlockRewards;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.events.EventSkinRewardManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener passed to Game.showRewardAd, so onRewardEarned runs when the reward ad pays
 * out; most of the other Screen hooks it overrides are empty.
 */
public class ScreenPlayerSelect extends Screen implements AdEventListener {
    /**
     * Top of the scrollable area, set from GameGDX.xOffset in the constructor; load places the
     * first panel 101.5 past it, and touches whose third argument does not exceed it reach neither
     * the scroller nor the panels.
     */
    public static int scrollBaseY;
    public static final int entryAnimId = PlatformService.hashString("entry");
    public static final int barFillAnimId = PlatformService.hashString("barFill");
    public static final int idleAnimId = PlatformService.hashString("idle");
    public static final int unlockAllClickAnimId = PlatformService.hashString("unlockAllClick");
    public static final int closeClickAnimId = PlatformService.hashString("closeClick");
    public static final int plusClickAnimId = PlatformService.hashString("plusClick");
    public static final int exitAnimId = PlatformService.hashString("exit");
    public static final int watchAdClickAnimId = PlatformService.hashString("watchAdClick");
    public static final int watchAdCoinTravelAnimId = PlatformService.hashString("watchAd_coinTravel");
    public static final int entry2AnimId = PlatformService.hashString("entry2");
    public static final int exit2AnimId = PlatformService.hashString("exit2");
    /**
     * These three are static and every load rewrites them; panelStartY is the scroll target of the
     * locked panel reveal, lastPanelLimitY ends the unlock sweep, and screenCenterY is where the
     * sweep and the first locked reward are centred.
     */
    public static float panelStartY = 454f;
    public static float lastPanelLimitY = GameManager.virtualHeight * 0.85f;
    public static float screenCenterY = GameManager.virtualHeight * 0.5f;
    public boolean isAutoFilling;
    /**
     * Index into barRanges of the range being animated while isAutoFilling is set.
     */
    public int barIndex;
    /**
     * During the unlock sweep, index of the next range in barRanges to process; the sweep ends
     * once it passes the last index.
     */
    public int unlockCount;
    public boolean isUnlockingSkin;
    /**
     * Holds BarRange objects in reward order, full ranges first and possibly one partial range
     * last; load replaces it each time.
     */
    public ArrayList barRanges;
    public BarRange currentRange;
    public float animProgress;
    public float scrollFromY, scrollToY;
    public int targetPanelIndex, unlockAllCost;
    public int selectedPanelIndex;
    public boolean isDragging;
    public SmoothScrollingPoint scroller;
    public boolean isPanelScrolling;
    public boolean isAdCooldown;
    /**
     * nextWatchAdTime is a wall-clock millisecond time, and -999 means no cooldown is pending;
     * adIntervalMillis is -999 when the remote interval could not be read, and then no cooldown is
     * stored.
     */
    public long nextWatchAdTime, adIntervalMillis;
    public boolean hasFilledBar;
    public boolean isBarAutoMode = true;
    /**
     * Set by reset and cleared by load; load plays the entry animation only while it is true.
     */
    public boolean needsReload = true;
    /**
     * Non-zero only while onRewardEarned is inside its call to load, so the first bar range starts
     * before the ad coins.
     */
    public int pendingWatchAdCoins;
    public boolean isWatchingAd;
    public String placeName;
    public boolean isAutoPopUp;
    //Locked Panel Animation
    public boolean isUnlockingPanel;
    public boolean hasUnlockStarted;
    /**
     * Delay before the locked panel reveal starts scrolling; it is started once per load.
     */
    public Timer unlockTimer = new Timer(2.5f);
    public int watchAdCoins;
    public Point scrollPosition;
    public SpineSkeleton skeleton;
    public CollisionSpine skeletonCollision;
    public Bone levelBone;
    public Bone unlockAllBarBone;
    public Bone unlockAllBarMainBone;
    public Bone unlockAllCostBone;
    public Bone unlockAllBone;
    public Bone scoreBone;
    public Bone adCostBone;
    public Bone watchAdsBone;
    public Bitmap backgroundBitmap;
    public int panelCount;
    public Point[] panelPositions;
    public SkinRewardPanelPooled[] skinPanels;
    public Point[] lockedPanelPositions;
    public SkinRewardPanelPooled[] lockedPanels;
    public JsonValue rewardsJson;
    public int pendingRewardCount;
    public boolean isBarComplete;
    public boolean hasBarAnimStarted;

    public ScreenPlayerSelect(GameView gameView) {
        super(427, gameView);
        this.name = "ScreenPlayerSelect";
        // Both reward managers are loaded before panelCount is read, because panelCount sizes
        // every reward array below.
        EventSkinRewardManager.loadSkinRewards();
        SkinRewardManager.loadRewards();
        this.panelCount = SkinRewardManager.getRewardCount();
        // These first positions are provisional; load lays every panel out again before the screen
        // is shown.
        this.scrollPosition = new Point(GameManager.virtualWidth / 2.0f, panelStartY);
        this.panelPositions = new Point[this.panelCount];
        for (int i = 0; i < this.panelPositions.length; i++) {
            this.panelPositions[i] = new Point(GameManager.virtualWidth / 2.0f, this.scrollPosition.y + (i * 200));
        }
        scrollBaseY = GameGDX.xOffset + 317;
        SkeletonResources sr = new SkeletonResources("Images/GUI/coinReward/coinRewardScreen_skeleton", 0.65f);
        this.skeleton = new SpineSkeleton(this, sr);
        this.skeletonCollision = new CollisionSpine(this.skeleton.skeleton);
        this.skeleton.setAnimation(idleAnimId, true);
        this.levelBone = this.skeleton.skeleton.findBone("level");
        this.unlockAllBarBone = this.skeleton.skeleton.findBone("unlockAllBar");
        this.unlockAllBarMainBone = this.skeleton.skeleton.findBone("unlockAllBarMain");
        this.unlockAllCostBone = this.skeleton.skeleton.findBone("unlockAllCost");
        this.unlockAllBone = this.skeleton.skeleton.findBone("unlockAll");
        this.scoreBone = this.skeleton.skeleton.findBone("scoreBone");
        this.adCostBone = this.skeleton.skeleton.findBone("adCost");
        this.watchAdsBone = this.skeleton.skeleton.findBone("watchAds");
        this.backgroundBitmap = new Bitmap("Images/GUI/coinReward/coinRewardScreen_skeleton/bg.png");

        // Order matters: createPanels ends with rebuildLockedPanels, which reads the rewardsJson
        // and lockedPanelPositions that createLockedPanels fills.
        createLockedPanels();
        createPanels();
        Debug.logInfo("Done");
    }

    /**
     * Static so updateFlow can call it for any range; the place is fixed as "ScreenCoinRewards"
     * rather than placeName, and targetReward is the 1-based reward number. Any exception while
     * building or logging the event is printed and swallowed.
     */
    public static void trackBarFilled(BarRange range) {
        try {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("place", "ScreenCoinRewards");
            parameters.put("barValue", range.getCurrentInt() + "/" + range.getMaxInt());
            parameters.put("targetReward", range.getIndex() + 1);
            AnalyticsManager.logEvent("coinRewardBarFilled", parameters, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The constructor fills every position, so every slot gets a panel; load and findNearestPanel
     * index skinPanels without null checks and rely on this.
     */
    private void createPanels() {
        this.skinPanels = new SkinRewardPanelPooled[this.panelCount];

        for (int i = 0; i < this.panelCount; i++) {
            if (this.panelPositions[i] != null) {
                this.skinPanels[i] = new SkinRewardPanelPooled(this, i, this.panelPositions[i]);
                this.skinPanels[i].update();
            }
        }

        this.rebuildLockedPanels();
    }

    @Override
    public void onCloudMessage(String message) {
    }

    @Override
    public void onCommand(int commandId, int subId, String params[]) {
    }

    /**
     * With auto mode off, the next load finishes all ranges at once instead of animating them, and
     * updateFlow only sets the bar from the chosen range.
     */
    public void setBarAutoMode(boolean autoMode) {
        this.isBarAutoMode = autoMode;
    }

    /**
     * Only ranges whose target is reached add their reward name;
     * SkinRewardManager.sumAffordableCost turns the list into the total. A total of 0 makes
     * updateFlow move the unlock-all button off screen.
     */
    public final void computeUnlockAllCost() {
        ArrayList<String> rewardNames = new ArrayList();
        if (this.barRanges != null) {
            for (int i = 0; i < this.barRanges.size(); i++) {
                if (((BarRange) this.barRanges.get(i)).isTargetReached()) {
                    rewardNames.add(SkinRewardManager.getReward(((BarRange) this.barRanges.get(i)).getIndex()).getString("reward"));
                }
            }
        }

        this.unlockAllCost = SkinRewardManager.sumAffordableCost(rewardNames);
    }

    /**
     * Passes null instead of a list of reward names.
     */
    public void resetUnlockAllCost() {
        this.unlockAllCost = SkinRewardManager.sumAffordableCost(null);
    }

    /**
     * Replaces rewardsJson and allocates one new Point per event reward, each 200 further below
     * scrollPosition.y. load moves these points again. rebuildLockedPanels must follow so that
     * lockedPanels matches the new size.
     */
    public final void createLockedPanels() {
        this.rewardsJson = EventSkinRewardManager.getSkinRewards();
        this.lockedPanelPositions = new Point[this.rewardsJson.size];
        for (int i = 0; i < this.lockedPanelPositions.length; i++) {
            this.lockedPanelPositions[i] = new Point(GameManager.virtualWidth / 2.0f, this.scrollPosition.y - ((i + 1) * 200));
        }
    }

    /**
     * A null range means there is no target left, and it is shown as "MAX", as render does.
     */
    public final String describeBarValue(BarRange range) {
        if (range == null) {
            return "MAX";
        }

        return range.getCurrentInt() + "/" + range.getMaxInt();
    }

    /**
     * A linear scan that keeps the first of equal distances and returns 0 for an empty array; with
     * panels at 400, 600 and 800 and a centerY of 640, the distances are 240, 40 and 160, so it
     * returns 1.
     */
    public final int findNearestPanel(float centerY) {
        int nearestIndex = 0;
        float minDistance = Float.MAX_VALUE;

        for (int i = 0; i < this.skinPanels.length; i++) {
            float distance = Math.abs(this.skinPanels[i].position.y - centerY);
            if (distance < minDistance) {
                minDistance = distance;
                nearestIndex = i;
            }
        }

        return nearestIndex;
    }

    /**
     * Returns the first selected panel, or 0 when none is selected, so a result of 0 does not
     * prove that panel 0 is selected.
     */
    public final int findSelectedPanelIndex() {
        for (int i = 0; i < this.skinPanels.length; i++) {
            if (this.skinPanels[i].getState() == SkinRewardPanelAnimation.states.selected) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Matches on the "reward" string of each panel's eventReward and skips null entries; a null
     * array, as on the first call from createPanels, returns null, so every panel is then built
     * new.
     */
    public final SkinRewardPanelPooled findPanelByReward(SkinRewardPanelPooled[] allPanels, String rewardName) {
        if (allPanels == null) {
            return null;
        }

        for (int i = 0; i < allPanels.length; i++) {
            if (allPanels[i] != null && allPanels[i].eventReward.getString("reward").equals(rewardName)) {
                return allPanels[i];
            }
        }

        return null;
    }

    public JsonValue getRewardJson(int index) {
        return SkinRewardManager.getReward(index);
    }

    /**
     * The scroll range covers both lists at 203 per panel; 10 reward panels and 2 locked panels
     * give 12 * 203 = 2436. A positive startOffset moves the scroller by the same amount that load
     * already subtracted from scrollPosition.y, so both start in step.
     */
    public final void initScroller(float startOffset) {
        this.scroller = new SmoothScrollingPoint();
        int totalDistance = (this.panelPositions.length + this.lockedPanelPositions.length) * 203;
        this.scroller.start(scrollBaseY, 1.0f * GameManager.virtualHeight, totalDistance, false, true);
        this.scroller.setSmoothingFactor(0.2f);
        if (startOffset > 0.0f) {
            this.scroller.moveBy(-startOffset);
        }
    }

    /**
     * Reports SkinRewardManager's purchased flag; purchaseUnlockAll skips rewards for which this
     * is true.
     */
    public boolean isRewardUnlocked(int index) {
        return SkinRewardManager.isPurchased(index);
    }

    /**
     * Reports SkinRewardManager's unlocked flag, which the unlock sweep in updateFlow sets through
     * setUnlocked.
     */
    public boolean isRewardPurchasable(int index) {
        return SkinRewardManager.isUnlocked(index);
    }

    /**
     * A reused panel keeps its state, such as an unlock sequence already shown, so updateFlow does
     * not reveal it again. Its position then refers to the same Point object as
     * lockedPanelPositions[i], so later writes to that array move the panel.
     */
    public final void rebuildLockedPanels() {
        SkinRewardPanelPooled[] oldPanels = this.lockedPanels;
        // The array is rebuilt at rewardsJson.size every time. A matching old panel is kept and
        // moved onto the new position; otherwise a new panel is made.
        this.lockedPanels = new SkinRewardPanelPooled[this.rewardsJson.size];

        for (int i = 0; i < this.lockedPanels.length; i++) {
            SkinRewardPanelPooled existing = this.findPanelByReward(oldPanels, this.rewardsJson.get(i).getString("reward"));
            if (existing == null) {
                this.lockedPanels[i] = new SkinRewardPanelPooled(this, this.rewardsJson.get(i), this.lockedPanelPositions[i]);
            } else {
                existing.position = this.lockedPanelPositions[i];
                this.lockedPanels[i] = existing;
            }
        }
    }

    /**
     * With no range, barValue is "MAX" and targetReward is the reward count, the number of the
     * last reward.
     */
    public final void trackScreenImpression(BarRange targetRange) {
        try {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("place", this.placeName);
            parameters.put("isAutoPopUp", this.isAutoPopUp);
            parameters.put("barValue", this.describeBarValue(targetRange));
            if (targetRange == null) {
                parameters.put("targetReward", SkinRewardManager.getRewardCount());
            } else {
                parameters.put("targetReward", targetRange.getIndex() + 1);
            }

            AnalyticsManager.logEvent("coinRewardScreenImpression", parameters, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the cost and the range that were current at the click; with a null range, reading it
     * throws inside the try and the event is not sent.
     */
    public void trackUnlockAllClicked(int unlockAllCost, BarRange targetRange) {
        try {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("place", placeName);
            parameters.put("barValue", targetRange.getCurrentInt() + "/" + targetRange.getMaxInt());
            parameters.put("targetReward", targetRange.getIndex() + 1);
            parameters.put("unlockAllCost", unlockAllCost);
            AnalyticsManager.logEvent("unlockAllClicked", parameters, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Name and cost are read from SkinRewardManager by the range's index, and the cost is sent as
     * a string.
     */
    public final void trackRewardUnlocked(BarRange range) {
        try {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("rewardName", SkinRewardManager.getReward(range.getIndex()).getString("reward"));
            parameters.put("rewardCost", "" + SkinRewardManager.getReward(range.getIndex()).getInt("cost"));
            parameters.put("targetReward", range.getIndex() + 1);
            AnalyticsManager.logEvent("coinRewardUnlocked", parameters, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one bar range. scrollToY is chosen so the panel of the last range ends at
     * screenCenterY: with scrollFromY 418.5, that panel at y 1500 and a centre of 640, scrollToY
     * is 418.5 - 860 = -441.5. Clearing isAutoFilling and setting isUnlockingSkin hands the next
     * frames to the sweep branch of updateFlow.
     */
    public final void beginBarSweep() {
        this.isBarComplete = true;
        this.scrollFromY = this.scrollPosition.y;
        this.scrollToY = this.scrollFromY - (this.panelPositions[((BarRange) this.barRanges.get(this.barRanges.length() - 1)).getIndex()].y - screenCenterY);
        this.isAutoFilling = false;
        this.isUnlockingSkin = true;
        this.targetPanelIndex = this.findNearestPanel(screenCenterY);
        this.selectedPanelIndex = this.findSelectedPanelIndex();
    }

    public final void refreshWatchAdState() {
        this.nextWatchAdTime = Long.parseLong(Storage.get("nextWatchAdTime", "-999"));
        // An elapsed cooldown is cleared both in memory and in Storage, so the next check finds
        // -999 and offers the ad again.
        if (this.nextWatchAdTime < System.currentTimeMillis()) {
            this.nextWatchAdTime = -999L;
            Storage.save("nextWatchAdTime", -999L + "");
        }

        this.adIntervalMillis = -999L;

        try {
            // The remote value is in minutes, so "30" gives 1800000 ms; a missing or non-numeric
            // value leaves -999.
            this.adIntervalMillis = TimeUnit.MINUTES.toMillis(Long.parseLong(Game.getRemoteString("skinSelectWatchAdIntervalInMins")));
        } catch (Exception e) {
            this.adIntervalMillis = -999L;
        }

        try {
            this.watchAdCoins = 500;
            // The remote value is a JSON object whose keys are a range "min-max" or a single
            // number, matched against firstLockedIndex + 1. Every matching key is applied in turn,
            // so the last match wins: with {"1-3": 500, "4": 800} and firstLockedIndex 3, key "4"
            // gives 800. When firstLockedIndex is -999, the last key's value is used, and any
            // parse error falls back to 500.
            JsonValue coinsJson = new JsonReader().parse(Game.getRemoteString("skinSelectWatchAdCoins"));
            int firstLockedIndex = SkinRewardManager.firstLockedIndex();
            int nextRewardIndex = firstLockedIndex + 1;
            if (firstLockedIndex == -999) {
                this.watchAdCoins = coinsJson.getInt(coinsJson.get(coinsJson.size - 1).name);
            } else {
                for (int i = 0; i < coinsJson.size; ++i) {
                    JsonValue coinAmount = coinsJson.get(i);
                    String[] split = coinAmount.name.split("-");
                    if (split.length > 1) {
                        int minRewardIndex = Integer.parseInt(split[0]);
                        int maxRewardIndex = Integer.parseInt(split[1]);
                        if (nextRewardIndex >= minRewardIndex && nextRewardIndex <= maxRewardIndex) {
                            this.watchAdCoins = coinsJson.getInt(coinAmount.name);
                        }
                    } else if (split.length == 1) {
                        int minRewardIndex = Integer.parseInt(split[0]);
                        int maxRewardIndex = Integer.parseInt(split[0]);
                        if (nextRewardIndex >= minRewardIndex && nextRewardIndex <= maxRewardIndex) {
                            this.watchAdCoins = coinsJson.getInt(coinAmount.name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.watchAdCoins = 500;
        }

        // Zero coins hides the watch-ad button by scaling its bone to 0; updateFlow keeps it
        // hidden every frame.
        if (this.watchAdCoins == 0) {
            this.watchAdsBone.setScale(0.0f);
        } else {
            this.watchAdsBone.setScale(1.0f);
        }
    }

    /**
     * Saves the purchased flags; it runs when the unlock-all click animation completes, after
     * purchaseUnlockAll has already changed them on touch up.
     */
    public final void prepareRewardRoll() {
        SkinRewardManager.savePurchasedStatus();
    }

    /**
     * Saves the unlocked flags once the unlock sweep has processed its last range.
     */
    public final void finishRewardRoll() {
        SkinRewardManager.saveUnlockStatus();
    }

    /**
     * These values go into the impression and unlock-all events, so set them before load for the
     * impression to carry them.
     */
    public void setPlace(String place, boolean isAutoPopUp) {
        this.placeName = place;
        this.isAutoPopUp = isAutoPopUp;
    }

    /**
     * Spends greedily in reward order from a local copy of the balance: each reward that is
     * unlocked but not purchased is bought if the remaining copy covers its cost, and skipped
     * otherwise. A balance of 300 with costs 200, 250 and 100 buys the first and third and leaves
     * 0. The panel changes state only if its animation exists.
     */
    public final void purchaseUnlockAll() {
        // The click is logged with the cost computed before these purchases.
        this.trackUnlockAllClicked(this.unlockAllCost, this.currentRange);
        int currency = (int) PlayerWallet.getBalance(1);

        for (int i = 0; i < this.panelCount; i++) {
            if (this.isRewardPurchasable(i) && !this.isRewardUnlocked(i)) {
                int cost = SkinRewardManager.getReward(i).getInt("cost");
                if (currency >= cost) {
                    ScoreManager.logCurrencySink("UnlockAll_" + SkinRewardManager.getReward(i).getString("reward"), cost, LevelInfo.getMaxUnlockableLevel() + "");
                    currency -= cost;
                    PlayerWallet.spend(cost, 1);
                    SkinRewardManager.setPurchased(i, cost);
                    SkinRewardPanelPooled panel = this.skinPanels[i];
                    if (panel.animation != null) {
                        panel.setState(SkinRewardPanelAnimation.states.purchased);
                    }
                }
            }
        }
    }

    @Override
    public void onSkeletonComplete(int animationId) {
        // The first ifs are independent, while the unlock-all, close and exit cases form one
        // else-if chain.
        super.onSkeletonComplete(animationId);
        // When the ad coins finish flying in, auto mode comes back and entry2 plays, which in turn
        // returns to idle; clearing isWatchingAd opens touch input again.
        if (animationId == watchAdCoinTravelAnimId) {
            this.isBarAutoMode = true;
            this.skeleton.setAnimation(entry2AnimId, false);
            this.isWatchingAd = false;
        }

        if (animationId == entryAnimId || animationId == entry2AnimId) {
            this.skeleton.setAnimation(idleAnimId, true);
        }

        if (animationId == barFillAnimId) {
            this.skeleton.setAnimation(idleAnimId, true);
        }

        // The shop opens only after the plus click animation has finished.
        if (animationId == plusClickAnimId) {
            this.skeleton.setAnimation(idleAnimId, true);
            this.gameView.shopScreen.setEntryPoint("PlayerSelect");
            this.gameView.showScreen(this.gameView.shopScreen, true);
        }

        if (animationId == watchAdClickAnimId) {
            this.skeleton.setAnimation(idleAnimId, true);
            // This screen is the listener, so a completed ad leads to onRewardEarned.
            Game.showRewardAd("Coins", this, "PlayerSelectFreeCoins");
        }

        if (animationId == unlockAllClickAnimId) {
            this.skeleton.setAnimation(idleAnimId, true);
            // Cost and saved purchases are updated once the click animation ends; the purchase
            // itself already ran on touch up.
            this.computeUnlockAllCost();
            this.prepareRewardRoll();
        } else if (animationId == closeClickAnimId) {
            // viewId 500 leads through exit to levelEndScreen; any other view goes through exit2
            // to defaultScreen.
            if (this.gameView.viewId == 500) {
                this.skeleton.setAnimation(exitAnimId, false);
            } else {
                this.skeleton.setAnimation(exit2AnimId, false);
            }
        } else if (animationId == exitAnimId || animationId == exit2AnimId) {
            if (this.gameView.viewId == 500) {
                this.gameView.showScreen(ViewGameplay.levelEndScreen, false);
            } else {
                this.gameView.showScreen(this.gameView.defaultScreen, false);
            }
        }

    }

    @Override
    public void onPause2() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onRewardEarned() {
        // isWatchingAd blocks touches until the coin travel animation completes in
        // onSkeletonComplete.
        this.isWatchingAd = true;
        this.skeleton.setAnimation(watchAdCoinTravelAnimId, false);
        // A cooldown is stored only when the remote interval could be read.
        if (adIntervalMillis != -999L) {
            this.nextWatchAdTime = System.currentTimeMillis() + adIntervalMillis;
            Storage.save("nextWatchAdTime", "" + nextWatchAdTime);
        }

        PlayerWallet.addCoins(this.watchAdCoins, 1);
        // load subtracts pendingWatchAdCoins from the first range's starting value. Unless reset
        // has run since the last load, needsReload is false here, so load leaves the coin travel
        // animation playing, and updateFlow holds the bar until it ends.
        this.pendingWatchAdCoins = this.watchAdCoins;
        this.load();
        this.pendingWatchAdCoins = 0;
        ScoreManager.logCurrencySource("PlayerSelect", this.watchAdCoins, LevelInfo.getCurrentLevel().getName());
    }

    /**
     * Rebuilds the whole screen state each time the screen is shown, and onRewardEarned calls it
     * again after an ad.
     */
    @Override
    public void load() {
        // The locked panel reveal starts over on each load, with its delay and scroll.
        this.unlockTimer.stop();
        this.hasUnlockStarted = false;
        this.animProgress = 0.0f;
        // The locked panels are only rebuilt when the event reward data has changed since the
        // last load; the ad amount and cooldown are read on every load.
        if (EventSkinRewardManager.isDirty()) {
            EventSkinRewardManager.clearDirty();
            this.createLockedPanels();
            this.rebuildLockedPanels();
        }
        this.refreshWatchAdState();

        this.hasBarAnimStarted = false;
        // The static layout values are recomputed from the current offsets each time.
        panelStartY = scrollBaseY + 101.5f;
        lastPanelLimitY = GameManager.virtualHeight * 0.85f - GameGDX.xOffset;
        screenCenterY = GameManager.virtualHeight * 0.5f;
        this.isPanelScrolling = false;
        // The scroller is cleared so the updateFlow calls inside load do not scroll; initScroller
        // creates a new one at the end.
        this.scroller = null;

        for (int i = 0; i < this.skinPanels.length; i++) {
            this.skinPanels[i].reset();
        }

        // Layout: locked panels start at scrollPosition.y in steps of 200, and reward panels
        // follow them. With scrollBaseY 317 and two locked panels, the locked panels sit at 418.5
        // and 618.5, reward panel 0 at 818.5 and panel 1 at 1018.5. updateFlow keeps the same
        // formula.
        this.scrollPosition.y = scrollBaseY + 101.5f;

        int i;
        for (i = 0; i < this.lockedPanelPositions.length; i++) {
            this.lockedPanelPositions[i].y = this.scrollPosition.y + i * 200;
        }

        for (i = 0; i < this.panelPositions.length; i++) {
            this.panelPositions[i].y = this.scrollPosition.y + (this.lockedPanelPositions.length + i) * 200;
            this.skinPanels[i].hide();
        }

        // Panels are updated only after every position has been set.
        for (i = 0; i < this.panelPositions.length; i++) {
            this.skinPanels[i].update();
        }

        for (i = 0; i < this.lockedPanels.length; i++) {
            this.lockedPanels[i].update();
        }

        this.animProgress = 0.0f;
        this.isBarComplete = false;
        this.isAutoFilling = false;
        this.barIndex = 0;
        this.unlockCount = 0;
        this.isUnlockingSkin = false;
        this.pendingRewardCount = 0;
        // Only the first load after reset plays an entry animation; later loads keep the animation
        // that is running.
        if (this.needsReload) {
            if (this.gameView.viewId == 500) {
                this.skeleton.setAnimation(entryAnimId, false);
            } else {
                this.skeleton.setAnimation(entry2AnimId, false);
            }
        }

        this.needsReload = false;
        float startOffset = 0.0f;
        this.barRanges = new ArrayList();
        int firstLockedIndex = SkinRewardManager.firstLockedIndex();
        // If the first locked reward's panel lies past the centre, everything shifts back by the
        // difference: y 1218.5 with a centre of 640 gives startOffset 578.5 and scrollPosition.y
        // -160. initScroller then applies the same offset.
        if (firstLockedIndex != -999) {
            float firstLockedY = this.panelPositions[firstLockedIndex].y;
            if (firstLockedY > screenCenterY) {
                startOffset = firstLockedY - screenCenterY;
                this.scrollPosition.y -= startOffset;

                for (i = 0; i < this.lockedPanelPositions.length; i++) {
                    this.lockedPanelPositions[i].y = this.scrollPosition.y + i * 200;
                }

                for (i = 0; i < this.panelPositions.length; i++) {
                    this.panelPositions[i].y = this.scrollPosition.y + (this.lockedPanelPositions.length + i) * 200;
                    this.skinPanels[i].hide();
                }
            }

            // Adds one full range per affordable reward, starting at the first locked one, and
            // subtracts each cost from the coins beyond the unlocked total. With 1000 coins and an
            // unlocked total of 200, 800 remain, and costs 300 and 400 leave 100.
            this.pendingRewardCount = SkinRewardManager.countAffordableRewards();
            if (this.pendingRewardCount > 0) {
                float remainingCurrency = PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal();
                float leftoverCurrency = 0.0f;

                int rewardIndex;
                for (rewardIndex = firstLockedIndex; rewardIndex < firstLockedIndex + this.pendingRewardCount; ++rewardIndex) {
                    int cost = SkinRewardManager.getReward(rewardIndex).getInt("cost");
                    remainingCurrency -= (float) cost;
                    BarRange barRange = new BarRange(rewardIndex, cost, cost);
                    this.barRanges.add(barRange);
                    leftoverCurrency = remainingCurrency;
                }

                // Leftover coins become a partial range for the next reward, paired with that
                // reward's cost, but only when at least one more reward follows it.
                if (leftoverCurrency > 0.0f && firstLockedIndex + this.pendingRewardCount + 1 < SkinRewardManager.getRewardCount()) {
                    int cost = SkinRewardManager.getReward(firstLockedIndex + this.pendingRewardCount).getInt("cost");
                    BarRange partialRange = new BarRange(firstLockedIndex + this.pendingRewardCount, (int) leftoverCurrency, cost);
                    this.barRanges.add(partialRange);
                }

                // The first range starts at the coins beyond the unlocked total, minus any ad
                // coins being shown, and only if that is above 0 and at most its max; otherwise it
                // starts empty. For a range of 300, a value of 250 starts at 250, while 0 or 400
                // start at 0.
                BarRange firstRange = (BarRange) this.barRanges.get(0);
                int firstRemainingCurrency = PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal() - this.pendingWatchAdCoins;
                if (firstRemainingCurrency > 0 && firstRemainingCurrency <= firstRange.getMaxInt()) {
                    firstRange.setInstant(PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal() - this.pendingWatchAdCoins);
                } else {
                    firstRange.setInstant(0);
                }

                // Hands the ranges to updateFlow, which animates them one by one.
                this.isAutoFilling = true;
            } else if (this.pendingRewardCount + firstLockedIndex + 1 < SkinRewardManager.getRewardCount()) {
                int cost = SkinRewardManager.getReward(this.pendingRewardCount + firstLockedIndex).getInt("cost");
                BarRange partialRange = new BarRange(firstLockedIndex, PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal(), cost);
                if (PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal() - this.pendingWatchAdCoins <= 0) {
                    partialRange.setInstant(0);
                } else {
                    partialRange.setInstant(PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal() - this.pendingWatchAdCoins);
                }

                this.barRanges.add(partialRange);
            }
        }

        // With auto mode off, every range is finished at once and the screen jumps straight to the
        // sweep on the last range, without animating the fill.
        if (!this.isBarAutoMode && this.isAutoFilling) {
            for (i = 0; i < this.barRanges.size(); i++) {
                ((BarRange) this.barRanges.get(i)).finish();
            }

            this.barIndex = this.barRanges.size() - 1;
            this.currentRange = (BarRange) this.barRanges.get(this.barIndex);
            this.beginBarSweep();
            this.unlockAllBarBone.setScaleX(this.currentRange.getCurrent() / (this.currentRange.getMax() * 1.0f));
            this.updateFlow();
            this.updateFlow();
        }

        // Runs before the scroller exists, so the bar and panel state apply without any scrolling.
        this.updateFlow();
        this.computeUnlockAllCost();
        this.initScroller(startOffset);
        // The impression carries the first range, or null, which reports "MAX".
        if (this.barRanges.size() > 0) {
            this.trackScreenImpression((BarRange) this.barRanges.get(0));
        } else {
            this.trackScreenImpression(null);
        }

        if (ViewGameplay.isRectVisible(this.scoreBone.getWorldX(), this.scoreBone.getWorldY(), 50.0f, 50.0f)) {
            this.scoreBone.setY(100.0f);
        }
    }

    /**
     * Makes the next load play the entry animation.
     */
    @Override
    public void reset() {
        this.needsReload = true;
    }

    @Override
    public void init() {
    }

    @Override
    public void onAnimationStart(int animationId) {
    }

    @Override
    public void onAnimationEnd(int animationId) {
    }

    @Override
    public void checkAnimationWait() {
    }

    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {
    }

    /**
     * Draw order: the centred background, then the locked panels, then the reward panels from last
     * to first without the selected one, then the selected panel so it sits on top, then the
     * skeleton UI and its texts over everything.
     */
    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawBitmap(spriteBatch, this.backgroundBitmap, GameManager.virtualWidth / 2f - (this.backgroundBitmap.getWidth()) / 2f, GameManager.virtualHeight / 2f - (this.backgroundBitmap.getHeight()) / 2f);
        int i;
        for (i = 0; i < this.lockedPanels.length; i++) {
            if (this.lockedPanels[i] != null && this.lockedPanels[i].inView) {
                this.lockedPanels[i].draw(spriteBatch);
            }
        }

        for (i = this.skinPanels.length - 1; i >= 0; --i) {
            if (this.skinPanels[i] != null && this.skinPanels[i].inView && this.skinPanels[i].getState() != SkinRewardPanelAnimation.states.selected) {
                this.skinPanels[i].draw(spriteBatch);
            }
        }

        for (i = this.skinPanels.length - 1; i >= 0; --i) {
            if (this.skinPanels[i] != null && this.skinPanels[i].inView && this.skinPanels[i].getState() == SkinRewardPanelAnimation.states.selected) {
                this.skinPanels[i].draw(spriteBatch);
            }
        }

        SpineSkeleton.render(spriteBatch, this.skeleton.skeleton);
        // With a range, the level shows the 1-based reward number and current/max; without one,
        // the panel count and "MAX".
        if (this.currentRange != null) {
            Game.barFont.drawScaled(spriteBatch, "" + (this.currentRange.getIndex() + 1), this.levelBone.getWorldX(), this.levelBone.getWorldY(), this.levelBone.getScaleX());
            Game.barFont.drawScaled(spriteBatch, this.currentRange.getCurrentInt() + "/" + this.currentRange.getMaxInt(), this.unlockAllBarMainBone.getWorldX(), this.unlockAllBarMainBone.getWorldY(), this.unlockAllBarMainBone.getScaleX());
        } else {
            Game.barFont.drawScaled(spriteBatch, "" + this.panelCount, this.levelBone.getWorldX(), this.levelBone.getWorldY(), this.levelBone.getScaleX());
            Game.barFont.drawScaled(spriteBatch, "MAX", this.unlockAllBarMainBone.getWorldX(), this.unlockAllBarMainBone.getWorldY(), this.unlockAllBarMainBone.getScaleX());
        }

        Game.barFont.drawScaled(spriteBatch, "~" + this.unlockAllCost, this.unlockAllCostBone.getWorldX(), this.unlockAllCostBone.getWorldY(), this.unlockAllCostBone.getScaleX());
        Game.coinBarFont.drawScaled(spriteBatch, "~" + Utility.formatCount((int) PlayerWallet.getBalance(1)), this.scoreBone.getWorldX(), this.scoreBone.getWorldY(), this.scoreBone.getScaleX());
        // During a cooldown the remaining time replaces the coin offer; with 0 coins and no
        // cooldown, nothing is drawn there.
        if (this.isAdCooldown) {
            Game.coinBarFont.drawScaled(spriteBatch, Time.formatClock(this.nextWatchAdTime - System.currentTimeMillis()), this.adCostBone.getWorldX(), this.adCostBone.getWorldY(), this.adCostBone.getScaleX());
        } else if (this.watchAdCoins > 0) {
            Game.coinBarFont.drawScaled(spriteBatch, "GET ~" + this.watchAdCoins, this.adCostBone.getWorldX(), this.adCostBone.getWorldY(), this.adCostBone.getScaleX());
        }

    }

    /**
     * Dragging is ignored while a bar fill, sweep, ad reward or panel reveal runs, and before load
     * has created the scroller.
     */
    @Override
    public void onTouchDragged(int screenX, int screenY, int pointer) {
        if (!this.isUnlockingSkin && !this.isAutoFilling && !this.isWatchingAd && !this.isUnlockingPanel && this.scroller != null) {
            this.scroller.onDrag(screenX, screenY, pointer);
        }

    }

    /**
     * isDragging records that the touch began while input was open, and onTouchUp acts only on
     * such touches; the scroller gets the press only when the third argument exceeds scrollBaseY.
     */
    @Override
    public void onTouchDown(int x, int y, int pointer) {
        if (!this.isUnlockingSkin && !this.isAutoFilling && !this.isWatchingAd && !this.isUnlockingPanel) {
            this.isDragging = true;
            if (this.scroller != null && pointer > scrollBaseY) {
                this.scroller.onTouchDown(x, y, pointer);
            }

        }
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        if (this.isDragging) {
            this.isDragging = false;
            if (!this.isUnlockingSkin && !this.isAutoFilling && !this.isWatchingAd && !this.isUnlockingPanel) {
                if (this.scroller != null) {
                    this.scroller.onTouchUp(x, y, pointer);
                    // A movement of more than 10 units counts as a scroll, so no button or panel
                    // treats it as a tap.
                    if (this.scroller.getTotalDistance() > 10.0F) {
                        return;
                    }
                }

                // Button hits come from the skeleton's collision boxes; most actions run later,
                // when the click animation completes in onSkeletonComplete.
                String ccollidesWith = this.skeletonCollision.getCollidedBoxName(y, pointer);
                if (ccollidesWith.equals("unlockAll_box")) {
                    // The purchase runs here at once; the guard blocks a second purchase while the
                    // unlock-all or plus click animation is playing.
                    if (this.skeleton.currentAnimation != unlockAllClickAnimId && this.skeleton.currentAnimation != plusClickAnimId) {
                        this.skeleton.setAnimation(unlockAllClickAnimId, false);
                        this.purchaseUnlockAll();
                    }
                }

                if (ccollidesWith.equals("close_box")) {
                    if (this.skeleton.currentAnimation != closeClickAnimId) {
                        this.skeleton.setAnimation(closeClickAnimId, false);
                    }
                }

                if (ccollidesWith.contains("plus_box")) {
                    if (this.skeleton.currentAnimation != plusClickAnimId) {
                        this.skeleton.setAnimation(plusClickAnimId, false);
                    }
                }

                // The ad button does nothing during a cooldown.
                if (ccollidesWith.contains("watchAds_box") && this.skeleton.currentAnimation != watchAdClickAnimId && !this.isAdCooldown) {
                    this.skeleton.setAnimation(watchAdClickAnimId, false);
                }

                int i;
                // Panels receive the tap only inside the scroll area.
                if (pointer > scrollBaseY) {
                    for (i = 0; i < this.skinPanels.length; i++) {
                        if (this.skinPanels[i].inView && this.skinPanels[i] != null) {
                            this.skinPanels[i].forwardTouch(y, pointer);
                        }
                    }

                    for (i = 0; i < this.lockedPanels.length; i++) {
                        if (this.lockedPanels[i].inView && this.lockedPanels[i] != null) {
                            this.lockedPanels[i].forwardTouch(y, pointer);
                        }
                    }
                }

            }
        }
    }

    /**
     * Runs every frame and also from load: scrolling first, then the bar, the unlock sweep and the
     * locked panel reveal, then the skeleton and panel updates, and last the ad cooldown.
     */
    @Override
    public void updateFlow() {
        if (this.watchAdCoins == 0) {
            this.watchAdsBone.setScale(0.0f);
        }

        // A cost of 0 parks the unlock-all button far off screen.
        if (this.unlockAllCost == 0) {
            this.unlockAllBone.setPosition(9999.0F, 9999.0F);
        }

        // The scroller's per-frame delta moves scrollPosition.y, and both position arrays are
        // recomputed with the same layout as load.
        if (this.scroller != null) {
            this.scroller.update();
            float scrollDiff = this.scroller.getFrameDelta();
            this.scrollPosition.y += scrollDiff;

            for (int i = 0; i < this.lockedPanelPositions.length; i++) {
                this.lockedPanelPositions[i].y = this.scrollPosition.y + i * 200;
            }

            for (int i = 0; i < this.panelPositions.length; i++) {
                this.panelPositions[i].y = this.scrollPosition.y + (this.lockedPanelPositions.length + i) * 200;
            }
        }

        if (this.isBarAutoMode) {
            // The bar stays frozen while the ad coins travel.
            if (this.skeleton.currentAnimation != watchAdCoinTravelAnimId) {
                if (this.isAutoFilling) {
                    this.currentRange = (BarRange) this.barRanges.get(this.barIndex);
                    this.currentRange.animate();
                    // When a range finishes, barFill plays and the next range begins; after the
                    // last one, beginBarSweep ends auto filling.
                    if (this.currentRange.isProgressDone()) {
                        trackBarFilled(this.currentRange);
                        this.hasFilledBar = true;
                        if (this.barIndex < this.barRanges.size() - 1) {
                            this.skeleton.setAnimation(barFillAnimId, false);
                            ++this.barIndex;
                        } else {
                            this.beginBarSweep();
                        }
                    }

                    this.unlockAllBarBone.setScaleX(this.currentRange.getCurrent() / (this.currentRange.getMax() * 1.0f));
                } else if (!this.isBarComplete && this.barRanges.size() > 0) {
                    this.currentRange = (BarRange) this.barRanges.get(0);
                    if (!this.currentRange.isProgressDone()) {
                        this.unlockAllBarBone.setScaleX(this.currentRange.getCurrentInt() / (this.currentRange.getMaxInt() * 1.0f));
                    } else if (!this.hasBarAnimStarted) {
                        this.hasBarAnimStarted = true;
                        trackBarFilled(this.currentRange);
                    }

                    this.currentRange.animate();
                }
            }
        } else if (this.barRanges.size() > 0) {
            if (this.isBarComplete) {
                this.currentRange = (BarRange) this.barRanges.get(this.barRanges.size() - 1);
            } else if (!this.hasFilledBar) {
                this.currentRange = (BarRange) this.barRanges.get(0);
            }

            this.unlockAllBarBone.setScaleX(this.currentRange.getCurrentInt() / (this.currentRange.getMaxInt() * 1.0f));
        } else {
            this.unlockAllBarBone.setScaleX(1.0f);
        }

        // The sweep waits for the entry animation to end; scrolling begins once the target panel's
        // event has fired and then continues every frame.
        if (this.isUnlockingSkin && this.skeleton.currentAnimation != entryAnimId) {
            BarRange range = (BarRange) this.barRanges.get(this.unlockCount);
            SkinRewardPanelPooled pooledPanel = this.skinPanels[range.getIndex()];
            if (this.skinPanels[this.targetPanelIndex].hasEventFired() || this.isPanelScrolling) {
                this.isPanelScrolling = true;
                // Each frame adds 1 / (distance * 22), where distance is the number of panels
                // between the target panel and the last range's panel: a distance of 3 adds 1/66,
                // about 66 frames. At a distance of 0 the float division gives infinity, so
                // animProgress is clamped to 1 on the first step.
                float totalDist = Math.abs(this.targetPanelIndex - ((BarRange) this.barRanges.get(this.barRanges.size() - 1)).getIndex());
                this.animProgress += 1.0f / (totalDist * 22.0f);
                if (this.animProgress >= 1.0f) {
                    this.animProgress = 1.0f;
                }
            }

            // Once the last reward panel's y is at most lastPanelLimitY, scrollToY is pinned to
            // the current position and the sweep scroll stops.
            if (this.panelPositions[this.panelPositions.length - 1].y <= lastPanelLimitY) {
                this.scrollToY = this.scrollPosition.y;
            } else {
                this.scrollPosition.y = Interpolation.linear.apply(this.scrollFromY, this.scrollToY, this.animProgress);
            }

            // A filled range keeps its panel in the unlocked state until the panel's sequence is
            // done; then the reward is logged, marked unlocked with its cost, and the sweep moves
            // to the next range.
            if (range.isFilled()) {
                if (pooledPanel.isSequenceDone()) {
                    this.trackRewardUnlocked(range);
                    pooledPanel.reset();
                    SkinRewardManager.setUnlocked(range.getIndex(), this.getRewardJson(range.getIndex()).getInt("cost"));
                    ++this.unlockCount;
                    // After the last range, the ad coins are read again because the first locked
                    // index has changed, the next panel is selected, the unlocks are saved, and
                    // the scroller moves by the sweep's distance to match scrollPosition.
                    if (this.unlockCount > this.barRanges.size() - 1) {
                        this.refreshWatchAdState();
                        this.isUnlockingSkin = false;
                        if (range.getIndex() + 1 < this.skinPanels.length) {
                            this.skinPanels[range.getIndex() + 1].setState(SkinRewardPanelAnimation.states.selected);
                        }

                        this.finishRewardRoll();
                        float delta = this.scrollPosition.y - this.scrollFromY;
                        this.scroller.moveBy(delta);
                    }
                } else {
                    pooledPanel.setState(SkinRewardPanelAnimation.states.unlocked);
                }
            } else {
                ++this.unlockCount;
                if (this.unlockCount > this.barRanges.size() - 1) {
                    this.refreshWatchAdState();
                    this.isUnlockingSkin = false;
                    pooledPanel = this.skinPanels[range.getIndex()];
                    pooledPanel.setState(SkinRewardPanelAnimation.states.selected);
                    this.finishRewardRoll();
                    float delta = this.scrollPosition.y - this.scrollFromY;
                    this.scroller.moveBy(delta);
                }
            }
        }

        // The locked panel reveal runs only when neither a fill nor a sweep is active, and it
        // picks the first locked panel whose sequence is neither shown nor done.
        if (!this.isUnlockingSkin && !this.isAutoFilling && this.lockedPanels.length > 0) {
            SkinRewardPanelPooled nextPanel = null;
            int nextPanelIndex = 0;

            for (nextPanelIndex = 0; nextPanelIndex < this.lockedPanels.length; ++nextPanelIndex) {
                if (!this.lockedPanels[nextPanelIndex].isUnlockSequenceShown() && !this.lockedPanels[nextPanelIndex].isSequenceDone()) {
                    nextPanel = this.lockedPanels[nextPanelIndex];
                    break;
                }
            }

            if (nextPanel != null) {
                this.isUnlockingPanel = true;
                // Only the first reveal of a load starts the timer and scrolls from the current
                // position to panelStartY.
                if (!this.hasUnlockStarted) {
                    this.unlockTimer.startIfSet();
                    this.animProgress = 0.0f;
                    this.hasUnlockStarted = true;
                    this.scrollFromY = this.scrollPosition.y;
                    this.scrollToY = panelStartY;
                }

                if (this.unlockTimer.tick()) {
                    this.unlockTimer.stop();
                }

                // animProgress grows by 0.07 per frame only after the timer stops, so the scroll
                // takes about 15 frames after the delay.
                if (!this.unlockTimer.isRunning()) {
                    this.animProgress += 0.07f;
                }

                // hasUnlockStarted is cleared only by load, so a later panel in the same load
                // starts with animProgress at 1 and is marked on the next frame.
                if (this.animProgress > 1.0f) {
                    this.lockedPanels[nextPanelIndex].markUnlockSequenceShown();
                    this.lockedPanels[nextPanelIndex].setState(SkinRewardPanelAnimation.states.unlocked);
                    this.animProgress = 1.0f;
                }

                float lastPosition = this.scrollPosition.y;
                this.scrollPosition.y = Interpolation.linear.apply(this.scrollFromY, this.scrollToY, this.animProgress);
                // The scroller moves by the same amount, so its position stays in step with
                // scrollPosition.
                float delta = lastPosition - this.scrollPosition.y;
                if (this.scroller != null) {
                    this.scroller.moveBy(-delta);
                }
            } else {
                this.isUnlockingPanel = false;
            }
        }

        this.skeleton.update();
        this.skeletonCollision.update();

        int i;
        for (i = 0; i < this.skinPanels.length; i++) {
            if (this.skinPanels[i] != null) {
                this.skinPanels[i].update();
            }
        }

        for (i = 0; i < this.lockedPanels.length; i++) {
            if (this.lockedPanels[i] != null) {
                this.lockedPanels[i].update();
            }
        }

        // The cooldown flag is derived every frame from the stored time, and it switches the
        // watch-ad attachment between enabled and disabled.
        this.isAdCooldown = this.nextWatchAdTime != -999L && System.currentTimeMillis() < this.nextWatchAdTime;
        this.skeleton.skeleton.setPosition(GameManager.virtualWidth / 2f, GameManager.virtualHeight * 0.43f + GameGDX.xOffset);
        if (this.isAdCooldown) {
            this.skeleton.skeleton.setAttachment("watchAds", "watchAdsDisabled");
        } else {
            this.skeleton.skeleton.setAttachment("watchAds", "watchAds");
        }

    }

    @Override
    public void deallocate() {
    }
}
