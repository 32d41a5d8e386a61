/*
 * Runs the level-clear screen. prepare (reached through onPause) banks the level's coins, saves
 * progress and reports the level's stats. activate then starts the entry animations and builds
 * progress bars toward the next skin rewards, and update fills those bars frame by frame while the
 * main Spine skeleton plays its idle states. Skeleton completion callbacks chain one animation
 * into the next and fire the bar, next-level and double-coins actions, so most state changes
 * depend on which animation is current. Touches reach the save-progress overlay first, then any
 * open reward chest, then the streak panel, the ability and event buttons and the skeleton's hit
 * boxes, with many shared boolean flags deciding which of them may act.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.ScreenSaveYourProgress;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.abilities.BoostersSF2;
import com.taltavik.newgameproject.abilities.StreakRewardPanel;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.events.EventRewardManager;
import com.taltavik.newgameproject.events.GalaxyEventButton;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.newgameproject.events.PlayerProgress;
import com.taltavik.newgameproject.events.RewardChestBig;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.playerUnlockRewards.BarRange;
import com.taltavik.newgameproject.playerUnlockRewards.ScreenPlayerSelect;
import com.taltavik.newgameproject.playerUnlockRewards.SkinRewardManager;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The ability and save-progress buttons are created with this screen as their listener, so their
 * presses and finished press animations come back through the GUIObjectEventListener methods
 * below.
 */
public class ScreenLevelClearSkinRewards extends Screen implements GUIObjectEventListener {
  /**
   * Set on the first activation when the platform reports the game ready and the level index has
   * reached Game.rateMyAppLevelID. While it is true the star overlay is drawn, taps go to the star
   * slots, and the save-progress button and overlay are skipped. Releasing the submit button
   * clears it.
   */
  public static boolean rateAppActive;
  /**
   * A new panel is built on each first activation. update, paint and the touch handlers use it
   * without a null check, so activate must run before any of them.
   */
  public static StreakRewardPanel streakPanel;
  /**
   * Identifiers of animations on the main skeleton, made from their names. They are compared with
   * mainSkeleton.currentAnimation and with the value onSkeletonComplete receives, so each must
   * match an animation name in the skeleton data.
   */
  public static final int
      LEVEL_CLEAR_IDLE_ENTRY_ID = PlatformService.hashString("levelClearIdleEntry"),
      NEXT_CLICK_ID = PlatformService.hashString("nextClick"),
      WATCH_ADS_CLICK_ID = PlatformService.hashString("watchAdsClick"),
      LEVEL_CLEAR_IDLE_ID = PlatformService.hashString("levelClearIdle"),
      LEVEL_CLEAR_IDLE_ENTRY_EVENT_ID = PlatformService.hashString("levelClearIdleEntry_event"),
      LEVEL_CLEAR_IDLE3_EVENT_ID = PlatformService.hashString("levelClearIdle3_event"),
      LEVEL_CLEAR_IDLE_ENTRY2_ID = PlatformService.hashString("levelClearIdleEntry2"),
      LEVEL_CLEAR_IDLE2_ID = PlatformService.hashString("levelClearIdle2");
  /**
   * Identifiers for the coin-travel, reward, bar and victory-star animations. Their completions
   * drive the bar walk and the opening of the player-select screen.
   */
  public static final int
      LEVEL_CLEAR_IDLE_COIN_TRAVEL_ID = PlatformService.hashString("levelClearIdle_coinTravel"),
      DOUBLE_COINS_COIN_TRAVEL_ID = PlatformService.hashString("doubleCoins_coinTravel"),
      LEVEL_CLEAR_IDLE_REWARD_ID = PlatformService.hashString("levelClearIdle_reward"),
      LEVEL_STAR_INFO_ID = PlatformService.hashString("LevelStarInfo_LevelCurrent3"),
      VICTORY_STAR_IDLE_ID = PlatformService.hashString("victoryStarIdle"),
      BAR_ENTRY_ID = PlatformService.hashString("barEntry"),
      BAR_CLICK_ID = PlatformService.hashString("barClick"),
      BAR_EXIT_ID = PlatformService.hashString("barExit");
  /**
   * mainSkeleton lays out the whole screen: its bones place the level name, score, kill count, bar
   * fill, buttons and streak panel. victorySkeleton is placed at mainSkeleton's victoryBone.
   */
  public SpineSkeleton mainSkeleton, victorySkeleton;
  public SkeletonResources skeletonResources;
  /**
   * Named boxes of mainSkeleton used for taps ("bar_box", "resume_box", "watchAds_box"). update
   * refreshes it after the skeleton update, so the boxes follow the animated bones.
   */
  public CollisionSpine collision;
  public Timer delayTimer;
  public GameFont font;
  // Rate app
  public Point screenCenter, slotPoint1, slotPoint2, slotPoint3, slotPoint4, slotPoint5, buttonPoint;
  /**
   * Set when a pending event reward is polled and cleared when that chest is opened, so
   * pollEventReward runs once per chest.
   */
  public boolean rewardPolled;
  /**
   * Holds the measured clear time, or -999 for levels with a generated bundle, which report no
   * time.
   */
  public float levelTime;
  public GUIObjectAnimated abilityButton;
  public GUIObjectAnimated saveProgressButton;
  public ScreenSaveYourProgress saveProgressScreen;
  public GalaxyEventButton galaxyEventButton;
  /**
   * Bones whose world position and scale place the ability button and the galaxy event button each
   * frame.
   */
  public Bone abilityBone, eventBone;
  /**
   * abilityVisible and eventButtonVisible latch to true once the main idle sequence shows the
   * buttons. initialized separates the first activation from later returns to this screen.
   * doubleCoinsGiven keeps the ad reward to one grant per first activation.
   */
  public boolean
      abilityPending, abilityTrailPending, abilityClaimed, doubleCoinsGiven,
      abilityVisible, eventButtonVisible, eventButtonWaiting, initialized,
      clearSequenceStarted, eventButtonShown;
  public boolean disposed = false;
  public AdEventListener adListener;
  /**
   * bonusCoins is the coin count earned this level, taken in prepare. rewardCount is the number of
   * affordable skin rewards. barIndex is the bar update is filling. loadCount counts activations,
   * and several steps run only when it is 1, the first showing.
   */
  public int bonusCoins, rewardCount, barIndex, loadCount = 0;
  /**
   * barAnimating is true while update fills the bars one after another, and it blocks bar, resume
   * and ad taps. adWatched is set by the ad listener when the reward is earned. eventRewardPending
   * means an event reward chest flow is running.
   */
  public boolean barAnimating, adWatched, allBarsFilled, eventRewardPending;
  /**
   * Holds one BarRange per skin reward, starting at the first locked reward. initBars rebuilds it,
   * and it can be empty when no reward is locked.
   */
  public ArrayList barRanges;
  /**
   * One-shot 1.2 s timer restarted by initBars. The streak panel intro waits for it to stop.
   */
  public Timer animTimer;
  /**
   * Number of stars chosen, from 0 to 5. Zero means the submit button only closes the overlay.
   */
  public int userRating;
  public GUIObject rateButton;
  public PlayerProgress playerProgress;
  public Bone streakBone;

  /**
   * While non-null the chest owns the screen: update runs its travel branch, touches go to it, and
   * next/watch buttons are scaled to 0.
   */
  public RewardChestBig rewardChest;
  /**
   * Chest that shows polled event rewards one at a time. It exists only when events are enabled.
   */
  public RewardChestBig eventRewardChest;
  /**
   * Bar whose value is drawn as current/max, and whose reward skin is attached to the player slot.
   * When null the text reads "MAX" and the last reward's skin is shown.
   */
  public BarRange currentBar;
  public Bone unlockAllBone;
  /**
   * Set once a ready event reward starts the chest flow from the event idle animation. After that
   * the events screen no longer opens by itself on new events.
   */
  public boolean eventChestDeferred;
  public Bone notificationBone;
  /**
   * Set when the button is refreshed while a reward chest is open. It takes part in the
   * event-button gate in update.
   */
  public boolean forceEventRefresh;
  public Bone unlockAllMainBone;
  /**
   * True after a bar fills during the walk. While true, the streak panel intro is held back and
   * the idle branch keeps currentBar instead of resetting it to the first bar.
   */
  public boolean barFilled;
  public Bone watchAdsBone;
  /**
   * Keeps the first bar's "filled" analytics event to one report per rebuild of the bars.
   */
  public boolean barFilledLogged;
  /**
   * Keeps the reaction to a pre-filled first bar (starting the clear sequence or the idle loop) to
   * one time.
   */
  public boolean barCompleteHandled;
  public Bone nextLevelBone;
  /**
   * Set when a just-joined event is highlighted after an event chest is dismissed. It lets update
   * open the events screen outside the event idle animation.
   */
  public boolean eventPending;
  /**
   * Ensures the galaxy button is refreshed only once after the event reward queue empties. It is
   * cleared again each time a new reward is loaded.
   */
  public boolean galaxyRefreshed;
  /**
   * Balance of wallet 1 at the last activation. On a return, the difference becomes the gain the
   * bars animate.
   */
  public int lastWallet;

  /**
   * The order matters: resources are loaded before init builds skeletons from them, init creates
   * buttonPoint before createRateButton reads it, and bones are looked up only after mainSkeleton
   * exists.
   */
  public ScreenLevelClearSkinRewards(int id, GameView gv) {
    super(id, gv, "ScreenLevelClear");

    BitmapCacher.loadLevelClearResources();
    SoundManager.loadScoreSounds();
    init();
    rateButton = createRateButton();
    animTimer = new Timer(1.2f);
    animTimer.startIfSet();
    abilityBone = mainSkeleton.skeleton.findBone("ability");
    eventBone = mainSkeleton.skeleton.findBone("event");
    SkeletonResources abilitiesRes = new SkeletonResources("Images/GUI/abilities/buttons_skeleton", 0.45f);
    // With abilities disabled abilityButton stays null; update, paint and the touch handlers check
    // for null before using it.
    if (RemoteConfigReader.isAbilitiesEnabled()) {
      // The locked look is used while the level index is below the unlock level minus one and
      // nothing is unlocked yet. For example, with an unlock level of 5, indices 0 to 3 show the
      // lock until some ability is unlocked.
      if (
          LevelInfo.getCurrentLevel().getIndex() < AbilityManager.getMinUnlockLevel() - 1 &&
              AbilityManager.getUnlockedCount() <= 0
      ) {
        // The id -300 is the value onGUIObjectReleased tests to open the abilities screen. The
        // button sits at 88% of the width and 23% of the height, shifted by GameGDX.xOffset.
        abilityButton = GUIObjectAnimated.createWithSkeleton(
            -300,
            new SpineSkeleton(this, abilitiesRes),
            GameManager.virtualWidth * 0.88f,
            GameManager.virtualHeight * 0.23f + GameGDX.xOffset,
            new String[] { "abilityLocked", "abilityLocked", "abilityPreassed", "abilityPreassed" },
            this
        );
      } else {
        // both idle states share one randomly chosen ability icon
        String abilityAnim = "ability" + PlatformService.randomIntRange(1, 4);
        abilityButton = GUIObjectAnimated.createWithSkeleton(
            -300,
            new SpineSkeleton(this, abilitiesRes),
            GameManager.virtualWidth * 0.88f,
            GameManager.virtualHeight * 0.23f + GameGDX.xOffset,
            new String[] {
                abilityAnim,
                abilityAnim,
                "abilityPreassed",
                "abilityPreassed"
            },
            this
        );
      }
    }
    // The button appears from level index threshold minus one. For example, a threshold of 3 shows
    // it from index 2. The event chest is created whenever events are enabled, even when the
    // button is not.
    if (RemoteConfigReader.isEventsEnabled()) {
      if (LevelInfo.getCurrentLevel().getIndex() >= RemoteConfigReader.getEventButtonLevelShowThreshold() - 1) {
        galaxyEventButton = new GalaxyEventButton(this);
      }
      eventRewardChest = new RewardChestBig();
    }
    watchAdsBone = mainSkeleton.skeleton.findBone("watchAdsBone");
    nextLevelBone = mainSkeleton.skeleton.findBone("nextLevel");
    // The save-progress overlay and its button exist only for a cloud-signed-in player. update
    // reads the overlay's textAnimation whenever the button exists, which holds because both are
    // created together here.
    if (Game.isCloudSignedIn()) {
      saveProgressScreen = null;
      saveProgressScreen = new ScreenSaveYourProgress(434, gv, "saveYourProgress", this);
      // The default position is created once and kept in Game, so later instances reuse it.
      if (Game.cloudSyncBtnPosition == null) Game.cloudSyncBtnPosition = new ScreenPoint("190,102+offset");
      SkeletonResources resCloud = new SkeletonResources("Images/GUI/buttons_skeleton/", 1.3f);
      String[] animationNames = { "saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed" };
      saveProgressButton = GUIObjectAnimated.createAnimated(
          1, resCloud,
          Game.cloudSyncBtnPosition.getScreenX(),
          Game.cloudSyncBtnPosition.getScreenY(),
          animationNames,
          this
      );
    }
  }

  /**
   * The anonymous ad listener calls this when the reward is earned. update then grants the double
   * coins once the screen is in its main idle.
   */
  public static void setAdWatched(ScreenLevelClearSkinRewards screenLevelClearSkinRewards, boolean adWatched) {
    screenLevelClearSkinRewards.adWatched = adWatched;
  }

  /**
   * Reports the bar as "current/max" and the reward it fills toward as a 1-based number. Any
   * exception while logging is printed and swallowed, so the frame that called it goes on.
   */
  public static void logBarFilled(BarRange bar) {
    try {
      DictionaryKeyValue extraInfo = new DictionaryKeyValue();
      extraInfo.put("place", "ScreenLevelClear");
      extraInfo.put("barValue", bar.getCurrent() + "/" + bar.getMax());
      extraInfo.put("targetReward", bar.getIndex() + 1);
      AnalyticsManager.logCustomEvent("coinRewardBarFilled", extraInfo, false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Cloud messages and commands matter only to the save-progress overlay, so they are forwarded
   * when it exists.
   */
  @Override
  public void onCloudMessage(String message) {
    if (saveProgressScreen != null) {
      saveProgressScreen.onCloudMessage(message);
    }
  }

  @Override
  public void onCommand(int id, int param, String[] args) {
    if (saveProgressScreen != null) {
      saveProgressScreen.onCommand(id, param, args);
    }
  }

  /**
   * Sent for ratings of 1 to 4 stars, with the wallet coins and the highest unlockable level.
   */
  public final void logBadRating() {
    try {
      DictionaryKeyValue extraInfo = new DictionaryKeyValue();
      extraInfo.put("UserRating", "" + userRating);
      extraInfo.put("currency", ScoreManager.getWalletCoins());
      extraInfo.put("unlockedLevel", LevelInfo.getMaxUnlockableLevel());
      AnalyticsManager.logCustomEvent("BadRating", extraInfo, false);
    } catch (Exception e) {
      Debug.logInfo("Error while logging event");
    }
  }

  /**
   * Rebuilds the bar list from the player's lifetime galaxy coins minus the coins already spent on
   * unlocks. completeBars fills every bar at once. bonusCoins is this round's gain, taken off the
   * first bar's start value so its fill animates the new coins. A first-locked index of -999
   * leaves the list empty.
   */
  public final void initBars(boolean completeBars, int bonusCoins) {
    barRanges = new ArrayList();
    int rewardIndex = SkinRewardManager.firstLockedIndex();
    if (rewardIndex != -999) {
      rewardCount = SkinRewardManager.countAffordableRewards();
      barRanges = new ArrayList();
      // With affordable rewards, each one gets a bar built with both values equal to its cost, and
      // the leftover coins start the bar after them.
      if (rewardCount > 0) {
        float coins = PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal();
        int i;
        for (i = rewardIndex; i < rewardIndex + rewardCount; i++) {
          int target = SkinRewardManager.getReward(i).getInt("cost");
          coins -= target;
          BarRange bar = new BarRange(i, target, target);
          barRanges.add(bar);
        }
        // leftover coins start the bar of the next reward
        if (coins >= 0) {
          if (rewardIndex + rewardCount + 1 < SkinRewardManager.getRewardCount()) {
            int target = SkinRewardManager.getReward(rewardIndex + rewardCount).getInt("cost");
            BarRange bar = new BarRange(rewardIndex + rewardCount, (int) coins, target);
            barRanges.add(bar);
          }
        }
        BarRange currentBar = (BarRange) barRanges.get(0);
        // Start value of the first bar: coins before this round's gain. For example, 500 lifetime
        // minus 200 spent minus 120 gained gives 380. That is above a first cost of 100, so the
        // bar starts at 0. A result of 60 would start it at 60. A result of 0 or less also starts
        // it at 0.
        int quantity = PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal() - bonusCoins;
        if (quantity <= 0 || quantity > currentBar.getMax()) {
          currentBar.setInstant(0);
        } else {
          currentBar.setInstant(PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal() - bonusCoins);
        }
        barAnimating = true;
      } else if (rewardCount + rewardIndex + 1 < SkinRewardManager.getRewardCount()) {
        int target = SkinRewardManager.getReward(rewardIndex + rewardCount).getInt("cost");
        BarRange bar = new BarRange(
            rewardIndex,
            PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal(),
            target
        );
        if (PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal() - bonusCoins <= 0) {
          bar.setInstant(0);
        } else {
          bar.setInstant(PlayerWallet.getMaxGalaxyCoinsInt() - SkinRewardManager.getUnlockedTotal() - bonusCoins);
        }
        barRanges.add(bar);
      }
    }
    // Only the branch with affordable rewards sets barAnimating. Finished bars show their final
    // value at once, which activate uses when returning without a chest in progress.
    if (completeBars) {
      for (int i = 0; i < barRanges.size(); i++) {
        ((BarRange) barRanges.get(i)).finish();
      }
    } else if (barRanges.size() > 0 && !((BarRange) barRanges.get(0)).isFilled()) {
      barFilledLogged = false;
    }
    // Resets the walk so update starts again at the first bar with nothing counted as filled.
    animTimer.startIfSet();
    barIndex = 0;
    allBarsFilled = false;
    barFilled = false;
  }

  /**
   * Reads buttonPoint, so init must have run first. The two bitmaps are the normal and pressed
   * images.
   */
  public final GUIObject createRateButton() {
    return GUIObject.createAnimation(
        1,
        (int) buttonPoint.x,
        (int) buttonPoint.y,
        new Bitmap[] {
            BitmapCacher.submitBitmap, BitmapCacher.submitPressedBitmap
        }
    );
  }

  /**
   * Pays the ad reward once per first activation. The wallet gets bonusCoins again, and the earned
   * count becomes twice that, which paint shows through max(bonusCoins, earned): 40 earned adds 40
   * and displays 80. The coin-travel animation plays only for a positive amount, and its
   * completion rebuilds the bars with this gain.
   */
  public final void grantDoubleCoins() {
    if (doubleCoinsGiven) {
      return;
    }
    doubleCoinsGiven = true;
    PlatformService.showSimpleDialog(1, "Congratulations", "Congratulations!! You earned " + bonusCoins + " extra Coins.");
    PlayerWallet.addCoins(bonusCoins, 1);
    ScoreManager.setCoinsEarned(bonusCoins * 2);
    ScoreManager.logCoinsEarned("levelClear_doubleCoins", ScoreManager.getCoinsEarned(), LevelInfo.getCurrentLevel().getLevelNumber());
    if (bonusCoins > 0) {
      mainSkeleton.setAnimation(DOUBLE_COINS_COIN_TRAVEL_ID, false);
    }
  }

  /**
   * The hit area starts at point.x and is centred vertically on point.y, with every bound
   * exclusive. For example, a 64×64 bitmap at (171, 690) accepts x from 172 to 234 and y from 659
   * to 721.
   */
  public final boolean isTouchInside(int x, int y, Point point, Bitmap bmp) {
    if (x > point.x && x < point.x + bmp.getWidth()) {
      if (y > point.y - bmp.getHeight() / 2 && y < point.y + bmp.getHeight() / 2) {
        return true;
      }
    }
    return false;
  }

  /**
   * Called last in prepare. Any exception while gathering the values, such as a missing player, is
   * logged and swallowed.
   */
  public final void logLevelClear() {
    try {
      DictionaryKeyValue extraInfo = new DictionaryKeyValue();
      extraInfo.put("lives", "NA");
      extraInfo.put("currency", "" + ScoreManager.getWalletCoins());
      extraInfo.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
      extraInfo.put("unlockedLevel", LevelInfo.getMaxUnlockableLevel());
      extraInfo.put("checksum", LevelInfo.getBundleName());
      extraInfo.put("attempt", ViewGameplay.restartCount);
      extraInfo.put("modeName", ViewGameplay.playerQuery.getPlayer().getModeName());
      extraInfo.put("playerHP", ViewGameplay.getPlayer().currentHP);
      AnalyticsManager.logCustomEvent("Level_Clear", extraInfo, false);
    } catch (Exception e) {
      Debug.logInfo("Error While Creating Analytics Level clear Event");
    }
  }

  /**
   * The storage flag stops later activations from marking the trail reward as pending again. The
   * abilities screen opens with autoPopUp set.
   */
  public final void claimAbilityReward() {
    if (abilityTrailPending) {
      Storage.setData("abilityTrailRewardGiven", "true");
    }
    abilityClaimed = true;
    ViewGameplay.abilitiesScreen.autoPopUp = true;
    gameView.showScreen(ViewGameplay.abilitiesScreen, true);
    abilityButton.update();
  }

  public final void setUserRating(int rating) {
    userRating = rating;
    Game.playClickSound();
  }

  /**
   * Chooses the animation once the bar walk ends. When all bars are full, the bar exit plays, and
   * its completion opens the player-select screen. Otherwise allBarsFilled is false, so the second
   * test always holds and only a ready streak reward picks the idle2 loop over the first idle
   * loop.
   */
  public final void playBarIdle() {
    if (allBarsFilled) {
      mainSkeleton.setAnimation(BAR_EXIT_ID, false);
    } else if (!streakPanel.isRewardReady() && (streakPanel.hasReward() || !allBarsFilled)) {
      mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE_ID, true);
    } else {
      mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE2_ID, true);
    }
  }

  public final void clearRateAppFlag() {
    rateAppActive = false;
  }

  /**
   * Takes the next pending event reward. An empty queue ends the chest flow and returns true, so
   * update stops for that frame. Otherwise the reward is loaded into the event chest, and
   * galaxyRefreshed is cleared so the button is refreshed again after this chest. The blocked
   * state is cleared before anything is loaded.
   */
  public final boolean pollEventReward() {
    rewardPolled = true;
    JsonValue top = (JsonValue) EventRewardManager.getPendingRewards().poll();
    resetEventRewards();
    if (top != null) {
      galaxyRefreshed = false;
      eventRewardChest.loadReward(top);
      // The won events' rewards are paid here, so their cards no longer offer CLAIM.
      GalaxyEventsManager.markEventsForReward();
    } else {
      eventRewardPending = false;
      return true;
    }
    return false;
  }

  /**
   * Rebuilds an existing button and keeps its highlight. When no button exists, none is created.
   * The event chest is replaced either way.
   */
  public void recreateEventButton() {
    if (RemoteConfigReader.isEventsEnabled()) {
      if (galaxyEventButton != null) {
        boolean wasHighlighted = galaxyEventButton.highlighted;
        galaxyEventButton.deallocate();
        galaxyEventButton = new GalaxyEventButton(this);
        if (wasHighlighted) {
          galaxyEventButton.highlight();
        }
      }
      eventRewardChest = new RewardChestBig();
    }
  }

  public void resetEventRewards() {
    EventRewardManager.clearBlocked();
  }

  /**
   * Picks the event the galaxy button shows, and does so only when no rewards are pending, event
   * time is synced and the platform is online. Daily slot 1 comes first, then weekly slot 2, then
   * weekly slot 1. Weekly events count only when joined. With anim set, the button's entry is
   * replayed.
   */
  public final void refreshGalaxyButton(boolean anim) {
    boolean visible = false;
    GalaxyEvent event = null;
    if (!EventRewardManager.hasPendingRewards() && GalaxyEventsManager.isTimeSynced() && GameGDX.instance.platform.isConnected()) {
      GalaxyEvent daily1 = GalaxyEventsManager.getDailySlot1();
      GalaxyEvent weekly1 = GalaxyEventsManager.getWeeklySlot1();
      GalaxyEvent weekly2 = GalaxyEventsManager.getWeeklySlot2();
      if (daily1 != null) {
        daily1.updateState(false);
        // a joined, still running daily event stays selected without forcing visibility
        if (daily1.sessionState != GalaxyEvent.DailyEventSessionStates.joined || daily1.state == GalaxyEvent.EventStates.ended) {
          // A daily event outside that running state stays only while its reward is given and
          // still pending. Only this case makes the button count as visible.
          if (daily1.isRewardGiven && !EventRewardManager.hasPendingRewards() && daily1.isRewardPending) {
            visible = daily1.isRewardGiven;
          } else {
            daily1 = null;
          }
        }
      }
      event = daily1;
      if (event == null && weekly2 != null) {
        weekly2.updateState(false);
        if (weekly2.state == GalaxyEvent.EventStates.joined) {
          event = weekly2;
        }
      }
      if (event == null && weekly1 != null) {
        weekly1.updateState(false);
        if (weekly1.state == GalaxyEvent.EventStates.joined) {
          event = weekly1;
        }
      }
    }
    if (galaxyEventButton != null) {
      // While the pending-events flag is up and no daily reward is being shown, the button is
      // cleared instead of showing an event.
      if (GalaxyEventsManager.isPendingEventsFlag() && !visible) {
        galaxyEventButton.setEvent(null);
      } else {
        galaxyEventButton.setEvent(event);
      }
      if (rewardChest != null) {
        forceEventRefresh = true;
      }
      if (anim) {
        galaxyEventButton.resetEntry();
      }
    }
  }

  /**
   * Starts the final clear sequence unless its entry or idle is already playing, so repeated calls
   * do nothing. The level timer is stopped here, and only levels without a generated bundle report
   * their time to the events system.
   */
  public final void beginClearAnimation() {
    if (mainSkeleton.currentAnimation != ScreenLevelClearSkinRewards.LEVEL_CLEAR_IDLE_ENTRY2_ID &&
        mainSkeleton.currentAnimation != ScreenLevelClearSkinRewards.LEVEL_CLEAR_IDLE2_ID
    ) {
      mainSkeleton.setAnimation(ScreenLevelClearSkinRewards.LEVEL_CLEAR_IDLE_ENTRY2_ID, false);
      clearSequenceStarted = true;
      ScoreManager.stopTimer();
      if (!JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
        levelTime = ScoreManager.getLevelTime();
        GalaxyEventsManager.reportLevelTime(levelTime);
      } else {
        levelTime = -999;
      }
    }
  }

  /**
   * Levels with a manifest move to the next JSON level and then select the highest unlockable
   * level minus one. Other levels are marked complete and the following index is selected.
   */
  public void advanceLevel() {
    if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex())) {
      JSONLevelInfoReader.selectNextLevel();
      LevelInfo.selectLevel(LevelInfo.getMaxUnlockableLevel() - 1);
    } else {
      LevelInfo.getCurrentLevel().setCompleted(true);
      LevelInfo.selectLevel(LevelInfo.getNextLevel().getIndex());
    }
    // The plane's skin art goes with the level, so the next one flies a skin equipped here.
    BitmapCacher.disposePlayerSkeleton();
    Game.changeView(500);
  }

  /**
   * Called when an event chest has been opened. The chest takes over the screen, and the ability
   * button falls back to its plain or locked idle look with this screen removed as its listener.
   * update restores the unlocked look and the listener when the chest's travel ends, if an unlock
   * is still pending.
   */
  public void setRewardChest(RewardChestBig chest) {
    rewardChest = chest;
    if (
        LevelInfo.getCurrentLevel().getIndex() < AbilityManager.getMinUnlockLevel() - 1 &&
            AbilityManager.getUnlockedCount() <= 0
    ) {
      abilityButton.parseAnimationIds(
          new String[] { "abilityLocked", "abilityLocked", "abilityPreassed", "abilityPreassed" }
      );
    } else {
      abilityButton.parseAnimationIds(new String[] { "ability", "ability", "abilityPreassed", "abilityPreassed" });
    }
    abilityButton.setAnimationState(0);
    abilityButton.setListener(null);
  }

  /**
   * The result arrives through adListener.onRewardEarned, which sets adWatched. update then calls
   * grantDoubleCoins.
   */
  public final void showDoubleEarnedAd() {
    Game.showRewardAd("DoubleEarnedReward", adListener, "LvlClrScrn-DoubleEarnedReward");
  }

  /**
   * The base is centred on screenCenter. Slot n shows a full star when userRating is at least n,
   * so a rating of 3 fills slots 1 to 3 and leaves 4 and 5 empty.
   */
  public final void drawStars(PolygonSpriteBatch polygonSpriteBatch) {
    Bitmap.drawBitmap(
        polygonSpriteBatch,
        BitmapCacher.rateUsBaseBitmap,
        screenCenter.x - BitmapCacher.rateUsBaseBitmap.getWidth() / 2,
        screenCenter.y - BitmapCacher.rateUsBaseBitmap.getHeight() / 2
    );
    if (userRating > 0) {
      Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, slotPoint1.x, slotPoint1.y);
    } else {
      Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, slotPoint1.x, slotPoint1.y);
    }
    if (userRating > 1) {
      Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, slotPoint2.x, slotPoint2.y);
    } else {
      Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, slotPoint2.x, slotPoint2.y);
    }
    if (userRating > 2) {
      Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, slotPoint3.x, slotPoint3.y);
    } else {
      Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, slotPoint3.x, slotPoint3.y);
    }
    if (userRating > 3) {
      Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, slotPoint4.x, slotPoint4.y);
    } else {
      Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, slotPoint4.x, slotPoint4.y);
    }
    if (userRating > 4) {
      Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, slotPoint5.x, slotPoint4.y);
    } else {
      Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, slotPoint5.x, slotPoint5.y);
    }
    rateButton.draw(polygonSpriteBatch);
  }

  /**
   * The flag makes a nested call during super.dispose return at once. Afterwards the rating points
   * are null, so the star overlay must not be drawn again.
   */
  @Override
  public void dispose() {
    if (disposed) return;
    disposed = true;
    if (skeletonResources != null) skeletonResources.dispose();
    skeletonResources = null;
    if (screenCenter != null) screenCenter.deallocate();
    screenCenter = null;
    if (slotPoint1 != null) slotPoint1.deallocate();
    slotPoint1 = null;
    if (slotPoint2 != null) slotPoint2.deallocate();
    slotPoint2 = null;
    if (slotPoint3 != null) slotPoint3.deallocate();
    slotPoint3 = null;
    if (slotPoint4 != null) slotPoint4.deallocate();
    slotPoint4 = null;
    if (slotPoint5 != null) slotPoint5.deallocate();
    slotPoint5 = null;
    if (delayTimer != null) delayTimer.deallocate();
    delayTimer = null;
    if (buttonPoint != null) buttonPoint.deallocate();
    buttonPoint = null;
    super.dispose();
    disposed = false;
  }

  /**
   * Only the save-progress overlay is released here. The skeletons and other resources are
   * released by dispose.
   */
  @Override
  public void deallocate() {
    if (saveProgressScreen != null) {
      saveProgressScreen.deallocate();
    }
  }

  /**
   * While the overlay is active, skeleton events go only to it.
   */
  @Override
  public void onSkeletonEvent(int trackIndex, float time, String event) {
    super.onSkeletonEvent(trackIndex, time, event);
    if (saveProgressScreen != null && ScreenSaveYourProgress.active) {
      saveProgressScreen.onSkeletonEvent(trackIndex, time, event);
      return;
    }
    // Events on this track pick the bar at barIndex as currentBar, guarded against running past
    // the list.
    if (trackIndex == 18 && barIndex < barRanges.size()) {
      currentBar = (BarRange) barRanges.get(barIndex);
    }
  }

  /**
   * Chains the main skeleton's animations: each finished animation chooses the next one or fires
   * an action. The branches test the finished id in turn, so adding a new id needs its own branch
   * here.
   */
  @Override
  public void onSkeletonComplete(int trackIndex) {
    // The unlock animation claims the reward by itself only during idle2, and only while an unlock
    // is pending and not yet claimed.
    if (trackIndex == PlatformService.hashString("abilityUnlocked") && abilityButton != null) {
      if (mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE2_ID && !abilityClaimed && abilityPending) {
        claimAbilityReward();
      }
    }
    // The bar entry played on a return leads to the first idle loop when a streak reward is
    // waiting but not ready. Otherwise it leads to idle2.
    if (trackIndex == BAR_ENTRY_ID) {
      if (!streakPanel.isRewardReady() && streakPanel.hasReward()) {
        mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE_ID, true);
      } else {
        mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE2_ID, true);
      }
    }

    if (trackIndex == LEVEL_CLEAR_IDLE_ENTRY2_ID) {
      mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE2_ID, true);
    }
    if (trackIndex == LEVEL_CLEAR_IDLE_ENTRY_EVENT_ID) {
      mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE3_EVENT_ID, true);
    }
    // The first entry animation asks for notification permission, passing the next level number.
    // Coins earned with bars present play the coin travel. Otherwise the screen waits on the
    // streak reward or starts the clear sequence.
    if (trackIndex == LEVEL_CLEAR_IDLE_ENTRY_ID) {
      PostNotificationRuntimePermissionManager.requestPermissionIfNeeded(LevelInfo.getCurrentLevel().getIndex() + 1);
      if (barRanges.size() > 0 && bonusCoins > 0) {
        mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE_COIN_TRAVEL_ID, false);
      } else {
        if (!streakPanel.isRewardReady() && streakPanel.hasReward()) {
          mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE_ID, true);
        } else {
          beginClearAnimation();
        }
      }
    }
    // After the reward animation shown between filled bars, the idle is chosen again through
    // playBarIdle.
    if (trackIndex == LEVEL_CLEAR_IDLE_REWARD_ID) {
      playBarIdle();
    }
    // The bar tap and the bar exit both open the player-select screen, marked with this place. The
    // exit passes true, and auto mode is on while some bar is still unfilled.
    if (trackIndex == BAR_CLICK_ID || trackIndex == BAR_EXIT_ID) {
      if (trackIndex == BAR_EXIT_ID)
        ((ScreenPlayerSelect) ViewGameplay.extraScreen).setPlace("ScreenLevelClear", true);
      else ((ScreenPlayerSelect) ViewGameplay.extraScreen).setPlace("ScreenLevelClear", false);
      ((ScreenPlayerSelect) ViewGameplay.extraScreen).setBarAutoMode(!allBarsFilled);
      gameView.showScreen(ViewGameplay.extraScreen, true);
      mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE_ID, true);
    }
    // After the double-coins travel, the bonus counts toward event progress, a completed event's
    // highlight is dropped, and the bars are rebuilt to animate the bonus as new coins.
    if (trackIndex == DOUBLE_COINS_COIN_TRAVEL_ID) {
      GalaxyEventsManager.addCoinsProgress(bonusCoins);
      if (galaxyEventButton != null && galaxyEventButton.event != null && galaxyEventButton.event.isCompleted()) {
        galaxyEventButton.highlighted = false;
      }
      mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE2_ID, true);
      initBars(false, bonusCoins);
    }
    if (trackIndex == LEVEL_CLEAR_IDLE_COIN_TRAVEL_ID) {
      mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE_ID, true);
    }
    // On the last level, the star rating is saved and the view changes. Otherwise the rate flag is
    // cleared and the next level is selected. The custom bullet manager is disposed in both cases.
    if (trackIndex == NEXT_CLICK_ID) {
      mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE2_ID, true);
      if (
          LevelInfo.getCurrentLevel().getIndex() >= LevelInfo.getLastLevelIndex()
      ) {
        LevelInfo.saveStarRating(ScoreManager.getKills() / ScoreManager.getTotalEnemies() * 100, LevelInfo.getCurrentLevel().isBossLevel);
        Game.changeView(502);
      } else {
        clearRateAppFlag();
        advanceLevel();
      }
      CustomBulletManager.getInstance().dispose();
    } else if (trackIndex == WATCH_ADS_CLICK_ID) {
      mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE2_ID, true);
      showDoubleEarnedAd();
    }
    if (trackIndex == LEVEL_STAR_INFO_ID) {
      victorySkeleton.setAnimation(VICTORY_STAR_IDLE_ID, true);
    }
  }

  // The ability and save buttons act when their press animation ends.
  @Override
  public void onShootAnimationComplete(GUIObjectAnimated guiObject) {
    onGUIObjectReleased(guiObject);
  }

  @Override
  public boolean onGUIObjectPressed(GUIObject guiObject) {
    return false;
  }

  /**
   * Presses act on release. The save button opens the overlay, and id -300 (the ability button)
   * opens the abilities screen and marks the ability as claimed.
   */
  @Override
  public boolean onGUIObjectReleased(GUIObject guiObject) {
    if (saveProgressButton != null && guiObject.getId() == saveProgressButton.getId()) {
      saveProgressScreen.activate();
      return true;
    }
    if (guiObject.getId() == -300) {
      abilityClaimed = true;
      gameView.showScreen(ViewGameplay.abilitiesScreen, true);
    } else if (guiObject.getId() == -301) {
      if (galaxyEventButton.event == null) {
        if (EventRewardManager.hasPendingRewards()) {
          GalaxyEventsManager.claimPendingRewards();
          eventRewardPending = true;
          return false;
        } else if (GalaxyEventsManager.isEventRunning()) {
          ViewGameplay.eventsScreen.setSyncPending(true, "---");
        }
      } else if (galaxyEventButton.isDailySlot) {
        ViewGameplay.eventsScreen.setSyncPending(true, "dailySlot1");
      }
      ViewGameplay.eventsScreen.setAutoPopUp(false);
      gameView.showScreen(ViewGameplay.eventsScreen, true);
    }
    return false;
  }

  /**
   * The first activation sets up the entry and rewards. A later one, for example after the
   * abilities, events or player-select screen, only refreshes the buttons and bars and replays the
   * bar entry. loadCount goes up on both paths.
   */
  @Override
  public void activate() {
    loadCount++;
    try {
      ScreenSaveYourProgress.logSaveProgressImpression();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Generated-bundle levels earn no coins on this screen, so both the displayed and the granted
    // count are zeroed.
    if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
      bonusCoins = 0;
      ScoreManager.setCoinsEarned(0);
    }
    refreshGalaxyButton(true);
    // returning to this screen from another one
    if (initialized) {
      // Coming back from the events screen (still the view's screen while this one activates)
      // drops the button; a chest claimed here keeps it.
      if (galaxyEventButton != null && ViewGameplay.eventsScreen != null && ViewGameplay.currentScreen == ViewGameplay.eventsScreen) {
        galaxyEventButton = null;
      }
      if (galaxyEventButton != null && galaxyEventButton.event == null && rewardChest != null) {
        galaxyEventButton.markNew();
      }
      // Progress is reported with a reset PlayerProgress, so a return adds no new stats to the
      // events.
      GalaxyEventsManager.onPlayerProgress(new PlayerProgress().reset());
      // The gain is the absolute change in wallet 1 since the last activation. For example, 300
      // then 450 gives 150, so the bars animate the last 150 coins.
      int gain = (int) Math.abs(lastWallet - PlayerWallet.getBalance(1));
      lastWallet = (int) PlayerWallet.getBalance(1);
      if (abilityButton != null && abilityClaimed) {
        abilityPending = false;
        if (
            LevelInfo.getCurrentLevel().getIndex() < AbilityManager.getMinUnlockLevel() - 1 &&
                AbilityManager.getUnlockedCount() <= 0
        ) {
          abilityButton.parseAnimationIds(
              new String[] { "abilityLocked", "abilityLocked", "abilityPreassed", "abilityPreassed" }
          );
        } else {
          abilityButton.parseAnimationIds(new String[] { "ability", "ability", "abilityPreassed", "abilityPreassed" });
        }
        abilityButton.setAnimationState(0);
      }
      // Bars are finished at once unless a chest is open at a stage other than 0.
      initBars(rewardChest == null || rewardChest.stage == 0, gain);
      mainSkeleton.setAnimation(BAR_ENTRY_ID, false);
      mainSkeleton.update();
      barFilled = false;
      return;
    }
    // First activation: the wallet is recorded for later gains, and with auto-advance on and no
    // hold, the next level is selected at once.
    lastWallet = (int) PlayerWallet.getBalance(1);
    doubleCoinsGiven = false;
    initialized = true;
    if (!Game.holdOnLevelClear && Game.autoAdvanceLevel) {
      advanceLevel();
    }
    BurstingConfettiGenerator.getInstance().onFrame(0);
    BurstingConfettiGenerator.getInstance().setRunning(true);
    // Preloads a "middle" ad only when ads are not removed and none is ready or loading.
    if (!Game.adsRemoved) {
      if (!AdManager.isAdAvailable("middle") && !AdManager.isAdLoading("middle")) {
        AdManager.cacheAd("middle");
      }
    }
    MusicManager.playLevelClearMusic();
    InputToGameMapper.setRemapMode(true);
    mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE_ENTRY_ID, false);
    victorySkeleton.setAnimation(LEVEL_STAR_INFO_ID, false);
    ScreenLevelClearSkinRewards.rateAppActive = PlatformService.isGameReady() &&
        LevelInfo.getCurrentLevel().getIndex() >= Game.rateMyAppLevelID;
    streakBone = mainSkeleton.skeleton.findBone("streak");
    streakPanel = new StreakRewardPanel();
    streakPanel.update();
    // Rewards are loaded before initBars, which reads their costs and counts.
    SkinRewardManager.loadRewards();
    initBars(false, bonusCoins);
    Debug.logInfo("");
    if (RemoteConfigReader.isAbilitiesEnabled()) {
      abilityPending = AbilityManager.hasUnlockSequencePending();
      // The trail reward counts as pending only until claimAbilityReward writes its storage flag.
      abilityTrailPending = abilityPending && !Boolean.parseBoolean(Storage.getData("abilityTrailRewardGiven", "false"));
      notificationBone = abilityButton.skeleton.skeleton.findBone("notification");
      if (abilityPending) {
        // A pending unlock plays "abilityUnlocked" first, then a random ability idle. Attaching
        // this screen as listener lets the release and animation callbacks reach it.
        abilityButton.parseAnimationIds(
            new String[] {
                "abilityUnlocked",
                "ability" + PlatformService.randomIntRange(1, 4),
                "abilityPreassed",
                "abilityPreassed"
            }
        );
        abilityButton.setAnimationState(0);
        abilityButton.setListener(this);
      }
    }
    // The offline wallet levels are added only when the network is available.
    if (Utility.isNetworkAvailable()) {
      OfflineLevelWallet.addWalletLevels();
    }
  }

  @Override
  public void deactivate() {

  }

  /**
   * Builds the layout skeletons, their hit boxes, the ad listener and the rating geometry. The
   * constructor calls this before anything reads those fields.
   */
  @Override
  public void init() {
    mainSkeleton = new SpineSkeleton(this, BitmapCacher.skinRewardsSkeleton);
    mainSkeleton.skeleton.setPosition(GameManager.virtualWidth / 2f, GameManager.virtualHeight / 2f);
    mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE_ID, true);
    collision = new CollisionSpine(mainSkeleton.skeleton);
    unlockAllBone = mainSkeleton.skeleton.findBone("unlockAllBar");
    unlockAllMainBone = mainSkeleton.skeleton.findBone("unlockAllBarMain");
    // The skeleton is updated before victoryBone is read, so its world position is set when it is
    // copied to the victory skeleton.
    mainSkeleton.update();
    mainSkeleton.update();
    mainSkeleton.update();
    Bone victoryBone = mainSkeleton.skeleton.findBone("victoryBone");
    victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryDefeatedSkeleton);
    victorySkeleton.skeleton.setPosition(victoryBone.getWorldX(), victoryBone.getWorldY());
    // Only onRewardEarned does anything: it marks the ad as watched for update to pay out.
    adListener = new AdEventListener() {
      @Override
      public void onAdShown() {
      }

      @Override
      public void onAdClosed() {
      }

      @Override
      public void onRewardEarned() {
        setAdWatched(ScreenLevelClearSkinRewards.this, true);
      }
    };
    if (font == null) {
      font = Game.barFont;
    }
    screenCenter = new Point(GameManager.virtualWidth / 2, GameManager.virtualHeight / 2);
    slotPoint1 = new Point(171, 690);
    slotPoint2 = new Point(245, 690);
    slotPoint3 = new Point(319, 690);
    slotPoint4 = new Point(393, 690);
    slotPoint5 = new Point(467, 690);
    delayTimer = new Timer(2f);
    delayTimer.stop();
    buttonPoint = new Point(358, 816);
    buttonSelector = new ButtonSelector();
  }

  @Override
  public void keyPressed(int keyCode) {

  }

  @Override
  public void keyReleased(int keyCode) {
  }

  @Override
  public void onInputAction(int action, int pointer) {
  }

  /**
   * Back presses act only while the save-progress overlay is open.
   */
  @Override
  public void onBackPressed() {
    if (saveProgressScreen != null && ScreenSaveYourProgress.active) {
      saveProgressScreen.onBackPressed();
    }
  }

  // The plane's victory state (or the gameplay view) readies the level's results by onPause before
  // showing this screen.
  @Override
  public void onPause() {
    prepare();
  }

  /**
   * Order: the player's mode is stopped, the earned coins are logged, and their count is kept in
   * bonusCoins before ScoreManager.awardCoins runs. The level's completion, rewards and stats are
   * then reported.
   */
  @Override
  public void prepare() {
    ViewGameplay.playerQuery.getPlayer().stopMode();
    ScoreManager.logCoinsEarned("levelClear", ScoreManager.getCoinsEarned(), LevelInfo.getCurrentLevel().getLevelNumber());
    bonusCoins = ScoreManager.getCoinsEarned();
    ScoreManager.awardCoins();
    // Levels without a manifest save data and star rating, are marked complete, and unlock the
    // next level unless they are the last.
    if (!ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex())) {
      if (Game.bundleLevel != -999) {
        if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex())) {
          if (JSONLevelInfoReader.getLevelInfo(LevelInfo.getCurrentLevel().getIndex()) != null) {
            AssetsBundleManager.startOfflinePreload();
          }
        } else {
          AssetsBundleManager.startOfflinePreload();
        }
      }
      GameData.save();
      LevelInfo.saveStarRating(
          ScoreManager.getKills() / ScoreManager.getTotalEnemies() * 100,
          LevelInfo.getCurrentLevel().isBossLevel
      );
      LevelInfo.getCurrentLevel().setCompleted(true);
      if (LevelInfo.getCurrentLevel().getIndex() < LevelInfo.getLastLevelIndex()) {
        LevelInfo.unlockNextLevel();
      }
    }
    // The booster streak is reset after a level without a manifest and grows after one with a
    // manifest.
    if (!ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex())) {
      BoostersSF2.reset();
    } else {
      BoostersSF2.incrementStreak();
    }
    GalaxyEventsManager.onLevelCleared();
    // The level's stats go to the events system. update later gives the same object to the event
    // button as progress.
    playerProgress = new PlayerProgress();
    playerProgress
        .setCoins(bonusCoins)
        .setEnemiesDestroyed((int) ScoreManager.getKills())
        .setPowerUpsCollected(ScoreManager.getPowerUpsCollected())
        .setBossesDefeated(ScoreManager.getBossesDefeated())
        .setShotsFired(ScoreManager.getShotsFired())
        .setDamageTaken(ScoreManager.getDamageTaken());
    GalaxyEventsManager.onPlayerProgress(playerProgress);
    logLevelClear();
  }

  @Override
  public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
    ViewGameplay.getInstance().drawWorld(polygonSpriteBatch);
  }

  /**
   * Paints from back to front. A black rectangle 40% larger than the screen on each axis covers
   * the margins. For example, a width of 720 spans from -144 to 864.
   */
  @Override
  public void paint(PolygonSpriteBatch polygonSpriteBatch) {
    Bitmap.drawPixelRect(
        polygonSpriteBatch,
        -GameManager.virtualWidth * 0.2f,
        -GameManager.virtualHeight * 0.2f,
        GameManager.virtualWidth * 1.4f,
        GameManager.virtualHeight * 1.4f,
        0,
        0,
        0,
        255
    );
    BurstingConfettiGenerator.getInstance().paint2(polygonSpriteBatch);
    SpineSkeleton.render(polygonSpriteBatch, mainSkeleton.skeleton);
    SpineSkeleton.render(polygonSpriteBatch, victorySkeleton.skeleton);
    // Generated-bundle levels show the name of the level at the highest unlockable index minus two
    // instead of the current level's name.
    boolean zoomed = JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex());
    String currentLevelName = LevelInfo.getCurrentLevel().getName().toUpperCase();
    if (zoomed) {
      currentLevelName = LevelInfo.getLevelByIndex(LevelInfo.getMaxUnlockableLevel() - 2).getName().toUpperCase();
    }
    Bone levelInfoBone = mainSkeleton.skeleton.findBone("currentLevel");
    ViewGameplay.getInstance().headerFont.drawAt(
        currentLevelName,
        polygonSpriteBatch,
        levelInfoBone.getWorldX() - ViewGameplay.getInstance().headerFont.measureWidth(currentLevelName) / 2,
        levelInfoBone.getWorldY() - ViewGameplay.getInstance().headerFont.getLineHeight() / 2
    );
    // The larger of the kept bonus and the earned count is shown, so the doubled amount appears
    // after the ad reward.
    String scoreString = "" + Math.max(bonusCoins, ScoreManager.getCoinsEarned());
    Bone scoreBone = mainSkeleton.skeleton.findBone("score");
    font.drawCenteredScaled(polygonSpriteBatch, scoreString, scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getScaleX());
    String objectString = "" + (int) ScoreManager.getKills();
    // Boss stages show "1/1" in place of the kill count.
    if (LevelInfo.isBossStage(LevelInfo.getCurrentLevel().getIndex() + 1)) {
      objectString = "1/1";
    }
    Bone destroyedBone = mainSkeleton.skeleton.findBone("destroyed");
    font.drawCenteredScaled(polygonSpriteBatch, objectString, destroyedBone.getWorldX(), destroyedBone.getWorldY(), destroyedBone.getScaleX());
    if (currentBar != null) {
      Game.barFont.drawCenteredScaled(
          polygonSpriteBatch,
          currentBar.getCurrent() + "/" + currentBar.getMax(),
          unlockAllMainBone.getWorldX(),
          unlockAllMainBone.getWorldY(),
          unlockAllMainBone.getScaleX()
      );
    } else {
      Game.barFont.drawCenteredScaled(polygonSpriteBatch, "MAX", unlockAllMainBone.getWorldX(), unlockAllMainBone.getWorldY(), unlockAllMainBone.getScaleX());
    }
    streakPanel.draw(polygonSpriteBatch);
    if (galaxyEventButton != null && eventButtonVisible) {
      galaxyEventButton.render(polygonSpriteBatch);
    }
    if (abilityButton != null && abilityVisible) {
      abilityButton.draw(polygonSpriteBatch);
    }
    // At most one of these overlays is drawn: the open chest, then the event chest, then the rate
    // overlay on a dark veil when the streak panel is not interactive.
    if (rewardChest != null) {
      rewardChest.render(polygonSpriteBatch);
    } else if (eventRewardChest != null && eventRewardPending) {
      eventRewardChest.render(polygonSpriteBatch);
    } else if (rateAppActive && !streakPanel.canInteract()) {
      Bitmap.drawPixelRect(polygonSpriteBatch, 0, 0, GameManager.virtualWidth, GameManager.virtualHeight, 0, 0, 0, 220);
      drawStars(polygonSpriteBatch);
    }

    if (!rateAppActive) {
      if (saveProgressButton != null && streakPanel != null && !streakPanel.canInteract()) {
        saveProgressButton.draw(polygonSpriteBatch);
      }
      // The open save-progress overlay is painted last and returns early, which also skips the
      // debug text.
      if (
          saveProgressScreen != null &&
              ScreenSaveYourProgress.active
      ) {
        saveProgressScreen.paint(polygonSpriteBatch);
        return;
      }
    }

    if (Debug.showDebugInfo) {
      Bitmap.drawString(
          polygonSpriteBatch,
          "Level Time : " + levelTime,
          GameManager.virtualWidth / 2,
          GameManager.virtualHeight * 0.22f
      );
      Bitmap.drawString(
          polygonSpriteBatch,
          "" + PlatformService.getCachedValue(mainSkeleton.currentAnimation),
          GameManager.virtualWidth / 2,
          GameManager.virtualHeight * 0.20f
      );
    }
  }

  @Override
  public void pointerDragged(int pointer, int x, int y) {
  }

  /**
   * Taps are routed in priority order: the open save-progress overlay, then the chests, then the
   * streak panel, a pending ability, the skeleton hit boxes and finally the rate overlay.
   */
  @Override
  public void pointerPressed(int pointer, int x, int y) {
    if (!rateAppActive && saveProgressScreen != null && ScreenSaveYourProgress.active) {
      saveProgressScreen.pointerPressed(pointer, x, y);
      return;
    } else if (!rateAppActive && saveProgressButton != null) {
      saveProgressButton.isInside(x, y);
    }
    if (rewardChest != null) {
      rewardChest.onTouch(x, y);
    } else if (eventRewardChest != null && eventRewardPending) {
      eventRewardChest.onTouch(x, y);
    } else {
      // The streak panel sees the tap first. While it is interactive, only the watch-ads box
      // works, and not while its reward animates.
      streakPanel.handleTap(x, y);
      if (streakPanel.canInteract()) {
        if (streakPanel.isRewardAnimating()) return;
        String colName = collision.getCollidedBoxName(x, y);
        if (colName.equals("watchAds_box")) {
          showDoubleEarnedAd();
        }
        return;
      }
      // A pending ability absorbs every tap, and any tap claims it once the button is visible.
      if (abilityPending) {
        if (abilityVisible) {
          claimAbilityReward();
        }
        return;
      }
      // The hit boxes act only in idle2. The bar and resume boxes start animations whose
      // completion opens player select or advances the level.
      if (!rateAppActive) {
        if (barAnimating) return;
        String colName = collision.getCollidedBoxName(x, y);
        if (colName.equals("bar_box")) {
          if (mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE2_ID) {
            mainSkeleton.setAnimation(BAR_CLICK_ID, false);
          }
        }
        if (colName.equals("resume_box")) {
          if (mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE2_ID) {
            mainSkeleton.playAnimation(NEXT_CLICK_ID, 1);
            ViewGameplay.restartCount = 1;
          }
        }
        if (colName.equals("watchAds_box")) {
          if (mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE2_ID) {
            mainSkeleton.playAnimation(WATCH_ADS_CLICK_ID, 1);
          }
        }
      }
      // The first star slot that contains the tap sets the rating. The submit press itself is
      // handled on release.
      if (rateAppActive) {
        if (isTouchInside(x, y, slotPoint1, BitmapCacher.reviewFullBitmap)) {
          setUserRating(1);
        } else if (isTouchInside(x, y, slotPoint2, BitmapCacher.reviewFullBitmap)) {
          setUserRating(2);
        } else if (isTouchInside(x, y, slotPoint3, BitmapCacher.reviewFullBitmap)) {
          setUserRating(3);
        } else if (isTouchInside(x, y, slotPoint4, BitmapCacher.reviewFullBitmap)) {
          setUserRating(4);
        } else if (isTouchInside(x, y, slotPoint5, BitmapCacher.reviewFullBitmap)) {
          setUserRating(5);
        } else if (rateButton.isInside(x, y)) {
          Game.playClickSound();
          rateButton.performClick();
        }
      }
    }
  }

  /**
   * Releases do nothing while the overlay, a chest or the bar walk is active. The ability and
   * event buttons respond only in idle2 and while the streak panel is not interactive.
   */
  @Override
  public void pointerReleased(int pointer, int x, int y) {
    if (saveProgressScreen != null && ScreenSaveYourProgress.active) {
      saveProgressScreen.pointerReleased(pointer, x, y);
      return;
    }
    if (rewardChest != null) {
      return;
    }
    if (eventRewardChest != null && eventRewardPending) {
      return;
    }
    if (barAnimating) {
      return;
    }
    if (abilityButton != null && mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE2_ID) {
      // The ability button accepts a release only when no unlock is pending or it has already been
      // claimed, so it cannot open the screen before the unlock plays.
      if (!streakPanel.canInteract() && (!abilityPending || abilityClaimed)) {
        abilityButton.isInside(x, y);
      }
    }
    if (galaxyEventButton != null && mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE2_ID) {
      if (!streakPanel.canInteract() && !abilityPending) {
        galaxyEventButton.handleTouch(x, y);
      }
    }

    // Submitting stores "rated" and closes the overlay. No stars just closes it, 1 to 4 stars log
    // a bad rating and thank the player, and 5 stars open the store page.
    if (rateAppActive && rateButton.isInside(x, y)) {
      try {
        DictionaryKeyValue extraInfo = new DictionaryKeyValue();
        extraInfo.put("UserRating", "" + userRating);
        extraInfo.put("currency", ScoreManager.getWalletCoins());
        extraInfo.put("unlockedLevel", LevelInfo.getMaxUnlockableLevel());
        AnalyticsManager.logCustomEvent("RateApp", extraInfo, false);
      } catch (Exception e) {
        Debug.logInfo("Error while logging event");
      }
      Storage.setData("rateApp", "rated");
      ScreenLevelClearSkinRewards.rateAppActive = false;
      switch (userRating) {
        case 0:
          clearRateAppFlag();
          break;
        case 1:
        case 2:
        case 3:
        case 4:
          logBadRating();
          PlatformService.showOkDialog("Space Shooter", "Thank you for rating.");
          break;
        case 5:
          GameGDX.instance.platform.openStorePage();
          clearRateAppFlag();
          break;
      }
    }
  }

  /**
   * Each frame: the event reward chests advance, the bars walk, the event button may open the
   * events screen or start the clear sequence, and the skeletons, hit boxes and buttons update
   * last.
   */
  @Override
  public void update() {
    // While the overlay is open, only it updates and the rest of the screen pauses.
    if (saveProgressScreen != null && ScreenSaveYourProgress.active) {
      saveProgressScreen.update();
      return;
    }
    if (saveProgressButton != null) {
      String saveYourProgressAnim = saveProgressScreen.textAnimation;
      saveProgressButton.update();
      saveProgressButton.skeleton.skeleton.setAttachment("botton", saveYourProgressAnim);
    }
    AbilityManager.expireAbilities();
    // Event chest flow: the first frame polls a reward, and an empty queue ends the flow. After a
    // chest is opened, the next frame polls again until the queue is empty. The last chest then
    // becomes rewardChest and activate runs the return path.
    if (eventRewardPending) {
      if (!rewardPolled && pollEventReward()) {
        return;
      }
      boolean opened = eventRewardChest.isEntered();
      boolean dismissed = eventRewardChest.isDismissed();
      if (opened || dismissed) {
        if (opened) {
          rewardPolled = false;
          if (EventRewardManager.getPendingRewards().isEmpty()) {
            setRewardChest(eventRewardChest);
            eventRewardPending = false;
            activate();
          }
        } else if (EventRewardManager.getPendingRewards().isEmpty()) {
          if (!(GalaxyEventsManager.hasJoinedEvent()) && GalaxyEventsManager.isEventRunning()) {
            GalaxyEventsManager.setReloadRequired(true);
          }
          if (!galaxyRefreshed) {
            refreshGalaxyButton(false);
            galaxyRefreshed = true;
            if (galaxyEventButton.event != null && galaxyEventButton.event.isJustJoined()) {
              eventPending = true;
              galaxyEventButton.highlight();
            }
          }
        }
      }
    }

    if (rewardChest == null) {
      // Once the streak reward is ready, an existing event button is shown once, in the variant
      // matching its state, and the event entry plays. Without a button, the clear sequence starts
      // once.
      if (streakPanel.isRewardReady()) {
        if (galaxyEventButton != null) {
          if (!eventButtonShown) {
            if (galaxyEventButton.event != null && galaxyEventButton.isDailySlot) {
              galaxyEventButton.showReward();
            } else if (EventRewardManager.hasPendingRewards() && EventRewardManager.isBlocked()) {
              galaxyEventButton.showReward();
            } else if (EventRewardManager.hasReadyReward()) {
              galaxyEventButton.show();
            } else if (
                (GalaxyEventsManager.isWeeklyEventsUnlocked() || GalaxyEventsManager.isDailyEventsUnlocked()) &&
                    GalaxyEventsManager.hasNewEventAvailable()
            ) {
              galaxyEventButton.markNew();
              galaxyEventButton.show();
            } else {
              galaxyEventButton.show();
            }
            eventButtonShown = true;
            // The event idle replaces a clear sequence already begun; the final sequence starts it again.
            clearSequenceStarted = false;
            mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE_ENTRY_EVENT_ID, false);
          }
        } else {
          if (mainSkeleton.currentAnimation != ScreenLevelClearSkinRewards.LEVEL_CLEAR_IDLE_ENTRY2_ID &&
              mainSkeleton.currentAnimation != ScreenLevelClearSkinRewards.LEVEL_CLEAR_IDLE2_ID &&
              !clearSequenceStarted) {
            clearSequenceStarted = true;
            beginClearAnimation();
          }
        }
      }
      // The bar walk runs only during the idle, reward and idle2 animations, so coin travel and
      // entry animations finish before the bars move.
      if (mainSkeleton.currentAnimation == ScreenLevelClearSkinRewards.LEVEL_CLEAR_IDLE_ID ||
          mainSkeleton.currentAnimation == ScreenLevelClearSkinRewards.LEVEL_CLEAR_IDLE_REWARD_ID ||
          mainSkeleton.currentAnimation == ScreenLevelClearSkinRewards.LEVEL_CLEAR_IDLE2_ID) {
        // Fills the bar at barIndex. A full bar is logged and the walk moves to the next. On the
        // first showing, the reward animation plays between bars. For example, with three bars:
        // bar 0 fills, the reward plays, then bar 1 fills, then bar 2.
        if (barAnimating) {
          currentBar = (BarRange) barRanges.get(barIndex);
          currentBar.animate();
          if (currentBar.isFilled()) {
            logBarFilled(currentBar);
            barFilled = true;
            if (barIndex < barRanges.size() - 1) {
              if (loadCount == 1) {
                mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE_REWARD_ID, false);
              }
              barIndex++;
            } else {
              allBarsFilled = true;
              barAnimating = false;
              playBarIdle();
            }
          } else if (currentBar.isProgressDone()) {
            // The last bar to move stops short of its reward: the walk ends there, and the streak
            // panel may open.
            barAnimating = false;
            barFilled = false;
            playBarIdle();
          }
          // The fill bone's x scale is current over max, so 30 of 120 gives 0.25.
          unlockAllBone.setScaleX(currentBar.getCurrent() / (currentBar.getMax() * 1f));
        } else if (!allBarsFilled && barRanges.size() > 0) {
          currentBar = (BarRange) barRanges.get(0);
          if (!currentBar.isFilled()) {
            unlockAllBone.setScaleX(currentBar.getCurrent() / (currentBar.getMax() * 1f));
          } else {
            if (!barCompleteHandled) {
              barCompleteHandled = true;
              if (streakPanel.isRewardReady() || !streakPanel.hasReward()) {
                beginClearAnimation();
              } else {
                mainSkeleton.setAnimation(LEVEL_CLEAR_IDLE_ID, true);
              }
            }
          }
          if (currentBar.isFilled()) {
            if (!barFilledLogged) {
              barFilledLogged = true;
              logBarFilled(currentBar);
            }
          }
          currentBar.animate();
        }
      } else {
        // During other animations the bar shown stays put: the last one when all are full, the
        // first one before any fills. With no bars, the fill is shown full.
        if (barRanges.size() > 0) {
          if (allBarsFilled) {
            currentBar = (BarRange) barRanges.get(barRanges.size() - 1);
          } else if (!barFilled) {
            currentBar = (BarRange) barRanges.get(0);
          }
          unlockAllBone.setScaleX(currentBar.getCurrent() / (currentBar.getMax() * 1f));
        } else {
          unlockAllBone.setScaleX(1f);
        }
      }

      if (galaxyEventButton != null && (galaxyEventButton.isIdleReady() || forceEventRefresh)
          && galaxyEventButton.isIdleReady() && eventButtonVisible) {
        // Events open by themselves only when no daily or weekly unlock is pending, or once the
        // button's unlock has played; otherwise the button plays its unlock and waits.
        if (!ViewGameplay.eventsScreen.hasDailyUnlockPending() && !ViewGameplay.eventsScreen.hasWeeklyUnlockPending()
            || galaxyEventButton.isUnlockDone()) {
          // A button waiting on its unlock opens the events screen by itself once the unlock has
          // finished.
          if (eventButtonWaiting && galaxyEventButton.isUnlockDone()) {
            eventButtonWaiting = false;
            ViewGameplay.eventsScreen.setAutoPopUp(true);
            gameView.showScreen(ViewGameplay.eventsScreen, true);
          }
        } else if (mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE_ENTRY_EVENT_ID) {
          if (!eventButtonWaiting) {
            galaxyEventButton.startUnlock();
          }
          eventButtonWaiting = true;
        }
        if (!ViewGameplay.eventsScreen.hasDailyUnlockPending() && !ViewGameplay.eventsScreen.hasWeeklyUnlockPending()) {
          // A ready event reward during the event idle starts the chest flow and stops the events
          // screen from opening by itself later.
          if (EventRewardManager.hasReadyReward() && galaxyEventButton.isIdleReady() && !eventRewardPending
              && mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE3_EVENT_ID) {
            eventRewardPending = true;
            eventChestDeferred = true;
          } else if (rewardChest == null && !eventRewardPending && !EventRewardManager.hasReadyReward()) {
            // The events screen opens by itself only on the first showing, for a new event that is
            // running and may auto-open, and not for a daily-slot button.
            if (
                (GalaxyEventsManager.isWeeklyEventsUnlocked() || GalaxyEventsManager.isDailyEventsUnlocked()) &&
                    !eventChestDeferred &&
                    GalaxyEventsManager.hasNewEventAvailable() &&
                    GalaxyEventsManager.canAutoOpenEvents() &&
                    GalaxyEventsManager.isEventRunning() &&
                    !galaxyEventButton.isDailySlot &&
                    loadCount == 1
            ) {
              if (galaxyEventButton.isIdleReady() && mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE3_EVENT_ID) {
                ViewGameplay.eventsScreen.setAutoPopUp(true);
                gameView.showScreen(ViewGameplay.eventsScreen, true);
              }
            } else {
              // A joined, running event opens the events screen in its no-events state, either
              // from the event idle or right after a chest made it pending.
              if (
                  galaxyEventButton != null &&
                      galaxyEventButton.event != null &&
                      galaxyEventButton.event.isRunning() &&
                      galaxyEventButton.event.state != GalaxyEvent.EventStates.ended &&
                      galaxyEventButton.hasJoined()
              ) {
                if (galaxyEventButton.isIdleReady() && (mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE3_EVENT_ID || eventPending)) {
                  eventPending = false;
                  ViewGameplay.eventsScreen.setNoEventsState(true);
                  ViewGameplay.eventsScreen.setAutoPopUp(true);
                  gameView.showScreen(ViewGameplay.eventsScreen, true);
                }
              } else {
                // With no event to show, the clear sequence starts once, unless an animation that
                // has its own follow-up is playing or a chest flow is running. A daily-slot button
                // waits for its idle and the event idle first.
                if (
                    mainSkeleton.currentAnimation != LEVEL_CLEAR_IDLE_ENTRY2_ID &&
                        mainSkeleton.currentAnimation != LEVEL_CLEAR_IDLE2_ID &&
                        mainSkeleton.currentAnimation != LEVEL_CLEAR_IDLE_REWARD_ID &&
                        mainSkeleton.currentAnimation != NEXT_CLICK_ID &&
                        mainSkeleton.currentAnimation != WATCH_ADS_CLICK_ID &&
                        mainSkeleton.currentAnimation != LEVEL_CLEAR_IDLE_COIN_TRAVEL_ID &&
                        mainSkeleton.currentAnimation != DOUBLE_COINS_COIN_TRAVEL_ID &&
                        mainSkeleton.currentAnimation != BAR_EXIT_ID &&
                        !clearSequenceStarted &&
                        !eventRewardPending
                ) {
                  if (galaxyEventButton != null && galaxyEventButton.isDailySlot) {
                    if (galaxyEventButton.isIdleReady()) {
                      if (mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE3_EVENT_ID) {
                        clearSequenceStarted = true;
                        beginClearAnimation();
                      }
                    }
                  } else {
                    clearSequenceStarted = true;
                    beginClearAnimation();
                  }
                }
              }
            }
          }
        }
      }

      // show the skin of the reward the bar is filling towards
      if (currentBar != null) {
        // The bar's reward index selects the skin name drawn in the "player" slot. With no bar,
        // the last reward's skin is shown.
        String characterName = SkinRewardManager.getReward(currentBar.getIndex()).getString("reward");
        mainSkeleton.skeleton.setAttachment("player", "player/" + characterName);
      } else {
        mainSkeleton.skeleton.setAttachment("player", "player/" + SkinRewardManager.getReward(SkinRewardManager.getRewardCount() - 1).getString("reward"));
      }

      // The timer is stopped after its first expiry, so the intro request below starts only once
      // it has elapsed.
      if (animTimer.update()) {
        animTimer.stop();
      }
      // The streak panel opens after the 1.2 s timer, once no bar is animating and the current bar
      // has finished its fill, or there is none.
      if (!animTimer.isRunning()) {
        if (!barAnimating && !barFilled) {
          if (currentBar == null || currentBar.isProgressDone()) streakPanel.requestIntro();
        }
      }
      // After the ad reward, the watch-ads bone is moved far off screen. The coins are paid in
      // idle2 once any pending ability has been claimed.
      if (adWatched) {
        mainSkeleton.skeleton.findBone("watchAdsBone").setPosition(1000f, 1000f);

        if (mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE2_ID && (!abilityPending || abilityClaimed)) {
          grantDoubleCoins();
        }
      }
      if (buttonSelector != null) {
        buttonSelector.update();
      }
      // With the bars done and the streak reward settled, the watch-ads and next-level buttons
      // ease toward their resting scales in idle2. The next-level button eases differently while
      // the event button is shown.
      if (!barAnimating && (!streakPanel.hasReward() || streakPanel.isRewardReady())) {
        if (mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE2_ID) {

          watchAdsBone.setScale(com.taltavik.gamemanager.Utility.lerp(watchAdsBone.getScaleX(), 0.63f, 0.6f));
          if (galaxyEventButton == null || !galaxyEventButton.isShown()) {
            nextLevelBone.setScale(com.taltavik.gamemanager.Utility.lerp(nextLevelBone.getScaleX(), 0.89f, 0.6f));
          } else {
            nextLevelBone.setScale(com.taltavik.gamemanager.Utility.lerpWithDeadZone(nextLevelBone.getScaleX(), 0.6f));
          }
        }
      }
    } else {
      // While a chest is open, its entry triggers the travel animation and an events reload. When
      // the travel ends, the chest is dropped, the event button shows its reward, and a pending
      // ability gets its unlocked animation and listener back.
      rewardChest.applyAttachments();
      if (rewardChest.isEntered()) {
        rewardChest.playTravelAnimation();
        GalaxyEventsManager.setReloadRequired(true);
      }
      if (rewardChest.isTravelDone()) {
        galaxyEventButton.showReward();
        rewardChest = null;
        String abilityBmp = "ability" + PlatformService.randomIntRange(1, 4);
        if (abilityPending) {
          abilityButton.parseAnimationIds(
              new String[] { "abilityUnlocked", abilityBmp, "abilityPreassed", "abilityPreassed" }
          );
          abilityButton.setAnimationState(0);
          abilityButton.setListener(this);
        }
      }
    }
    // While a chest is open, the next-level and watch-ads buttons are hidden by scaling them to 0.
    if (galaxyEventButton != null && rewardChest != null) {
      nextLevelBone.setScale(0);
      watchAdsBone.setScale(0);
    }
    BurstingConfettiGenerator.getInstance().update2();
    // The skeletons update before the hit boxes, so collision uses this frame's bone positions.
    mainSkeleton.update();
    victorySkeleton.update();
    collision.update();
    streakPanel.updateWithBone(streakBone);
    // Once the ability button appears in idle2 or its entry, it stays visible and follows the
    // ability bone's position and scale.
    if (abilityButton != null) {
      if (
          mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE2_ID ||
              mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE_ENTRY2_ID ||
              abilityVisible
      ) {
        abilityVisible = true;
        abilityButton.setPosition(abilityBone.getWorldX(), abilityBone.getWorldY());
        abilityButton.skeleton.skeleton.getRootBone().setScale(abilityBone.getScaleX());
        abilityButton.update();
      }
    }
    // The event button latches visible in the same way. It shows the level's progress, or only a
    // highlight for generated-bundle levels, and takes the larger of the two bones' scales.
    if (galaxyEventButton != null) {
      if (mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE2_ID ||
          mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE_ENTRY2_ID ||
          mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE3_EVENT_ID ||
          mainSkeleton.currentAnimation == LEVEL_CLEAR_IDLE_ENTRY_EVENT_ID ||
          eventButtonVisible
      ) {
        eventButtonVisible = true;
        if (!JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
          galaxyEventButton.setProgress(playerProgress);
        } else {
          galaxyEventButton.highlight();
        }
        galaxyEventButton.setScale(Math.max(abilityBone.getScaleX(), eventBone.getScaleX()));
        galaxyEventButton.update(eventBone.getWorldX(), eventBone.getWorldY());
      }
    }
  }

  /**
   * Stops the skin-reward bar walk while the events screen covers this one; activate() rebuilds
   * the bars when the screen is shown again.
   */
  public void pauseRewards() {
    barAnimating = false;
  }
}
