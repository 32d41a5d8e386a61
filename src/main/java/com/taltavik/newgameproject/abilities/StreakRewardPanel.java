/*
 * Builds a streak reward panel from the remote streakRewards config: numeric keys name a reward
 * per streak level, the upgrades object gives per-attribute value lists, and level 10 is always
 * bound to airStrikeForBullets. update derives the bar's start and end fractions from the
 * BoostersSF2 streak, bonus and threshold, and may auto-apply upgrades. updateWithBone places the
 * skeleton and runs the intro fill and the tap pulse. Taps on the skeleton's collision boxes buy
 * the next step of an attribute through tryUpgradeAttribute, and the animation-complete callback
 * chains entry, idle, click and exit animations until rewardReady is set. The static enabled flag
 * gates update, draw, tap and claim handling; when config disables the panel, the constructor
 * returns before any skeleton is built.
 */
package com.taltavik.newgameproject.abilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreakRewardPanel implements AnimationEventListener {
   /**
    * Animation ids are string hashes; they are compared with skeleton.currentAnimation and with
    * the value passed to the completion callback.
    */
   public static final int streakIdleAnim = PlatformService.hashString("streak_idle");
   public static final int notificationIdleAnim = PlatformService.hashString("notification_idle");
   public static final int notificationClickAnim = PlatformService.hashString("notification_click");
   public static final int notificationExitAnim = PlatformService.hashString("notification_exit");
   /**
    * Static, so it is shared by every panel instance, including the simplified subclass; the
    * constructor sets it from config and resets it to false on a JSONException.
    */
   public static boolean enabled = false;
   public ArrayList<Integer> levels = new ArrayList<Integer>();
   /**
    * Maps a reward name to an attribute name to the value added at each upgrade step; after
    * padding in the constructor, every list has the same length.
    */
   public DictionaryKeyValue<String, DictionaryKeyValue<String, ArrayList<Float>>> upgradeValues = new DictionaryKeyValue<>();
   /**
    * Maps a streak level, as a decimal string, to its reward name; the keys parse as integers and
    * always include "10".
    */
   public DictionaryKeyValue<String, String> rewardNames = new DictionaryKeyValue<>();
   /**
    * Holds levels 10, 20, 30 and so on above each configured level, mapped to that level's reward;
    * it is consulted only when rewardNames has no entry.
    */
   public DictionaryKeyValue<String, String> fallbackRewardNames = new DictionaryKeyValue<>();
   /**
    * Holds one small pop-up per reward-name key, anchored to that level's streak bone.
    */
   public ArrayList<RewardPopUpSmall> rewardPopUps = new ArrayList<>();
   public SpineSkeleton skeleton;
   public CollisionSpine collision;
   public Bone barBone;
   public Bone textBone;
   public Bone notificationBone;
   public Bone bulletSpeedBone;
   public Bone bulletSpawnRateBone;
   public Bone bulletDamageBone;
   public Bone bulletSpeedStarBone;
   public Bone bulletSpawnRateStarBone;
   public Bone bulletDamageStarBone;
   /**
    * Index into levels of the current streak step, or the stored stage when no level matches; it
    * is spliced into animation names such as streak2_idle.
    */
   public int currentStreakLevel;
   /**
    * Reward for the current streak, or null when there is none; claimReward consumes it by setting
    * it back to null.
    */
   public String currentReward;
   public GameFont font;
   public GameFont starFont;
   /**
    * These hashes are built by updateAnimations from currentStreakLevel and the bonus.
    */
   public int rewardIdleAnim;
   public int idleAnim;
   public int rewardClickAnim;
   public int rewardExitAnim;
   public int rewardEntryAnim;
   /**
    * Bar fill fractions: startProgress and endProgress are clamped to 0..1, introProgress runs
    * from 0 to 1, and currentProgress is interpolated between the other two.
    */
   public float currentProgress;
   public float introProgress;
   public float endProgress;
   public float startProgress;
   /**
    * Set once the reward flow has ended: the exit animation finished, there was no reward to
    * claim, or the level has a generated bundle. canInteract turns false after that.
    */
   public boolean rewardReady;
   public boolean isPulsing;
   public float pulseTime;
   public Bone pulseBone;
   /**
    * Set by requestIntro; updateWithBone advances the intro fill only while this is true.
    */
   public boolean introRequested;
   /**
    * Stays false until the intro fill first reaches 1, or until a generated-bundle level skips it;
    * handleTap ignores taps before then, and the bar-filled work runs only on that transition.
    */
   public boolean isActive;
   /**
    * Set by an animation event on track 89 and cleared when handleTap plays the click animation.
    */
   public boolean eventFired;

   /**
    * Reads the config, derives all lookup tables, then builds the skeleton, bones, pop-ups and
    * fonts. Failures inside the upgrade block are only printed, so the skeleton is still built
    * from partial tables.
    */
   public StreakRewardPanel() {
      JSONObject jsonObject = RemoteConfigReader.streakRewards;

      try {
         enabled = jsonObject.getBoolean("enabled");
         if (!enabled) {
            return;
         }

         Iterator<String> iterator = jsonObject.keys();

         // Numeric keys map a streak level to the name of its reward
         while (iterator.hasNext()) {
            try {
               // Non-numeric keys such as enabled or upgrades throw here and are skipped by the
               // empty catch.
               int integer = Integer.parseInt(iterator.next());
               this.levels.add(integer);
               this.rewardNames.put("" + integer, jsonObject.getString("" + integer));
            } catch (Exception e) {
            }
         }

         // Added after the config loop, so level 10 is always present with airStrikeForBullets,
         // even when the config has no such key.
         this.levels.add(10);
         this.rewardNames.put("10", "airStrikeForBullets");

         try {
            // Each reward name needs an object under upgrades; a missing one throws and skips all
            // remaining table building, because the catch sits outside the loop.
            JSONObject js = jsonObject.getJSONObject("upgrades");
            Object[] keys = this.rewardNames.keys();

            for (int i = 0; i < keys.length; i++) {
               JSONObject tempjSON = js.getJSONObject(this.rewardNames.get((String) keys[i]));
               Iterator<String> inner = tempjSON.keys();
               DictionaryKeyValue<String, ArrayList<Float>> dictionaryKeyValue = new DictionaryKeyValue<>();

               while (inner.hasNext()) {
                  String innerKey = inner.next();
                  JSONArray jsonArray = tempjSON.getJSONArray(innerKey);
                  ArrayList<Float> floatArrayList = new ArrayList<>();

                  for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                     floatArrayList.add((float)jsonArray.getDouble(i1));
                  }

                  dictionaryKeyValue.put(innerKey, floatArrayList);
               }

               this.upgradeValues.put(this.rewardNames.get((String) keys[i]), dictionaryKeyValue);
            }

            Object[] rewardKeys = this.upgradeValues.keys();
            // Longest attribute list across all rewards; for example, lists of lengths 3 and 5
            // give maxMap 5.
            int maxMap = Integer.MIN_VALUE;

            for (int i = 0; i < rewardKeys.length; i++) {
               DictionaryKeyValue<String, ArrayList<Float>> attributes = this.upgradeValues.get((String) rewardKeys[i]);
               Object[] attributeKeys = attributes.keys();

               for (int i1 = 0; i1 < attributeKeys.length; i1++) {
                  int valueCount = attributes.get((String) attributeKeys[i1]).size();
                  if (valueCount > maxMap) {
                     maxMap = valueCount;
                  }
               }
            }

            // Pad shorter upgrade lists with their last value so every list has the same length
            for (int i = 0; i < rewardKeys.length; i++) {
               DictionaryKeyValue<String, ArrayList<Float>> attributes = this.upgradeValues.get((String) rewardKeys[i]);
               Object[] attributeKeys = attributes.keys();

               for (int j = 0; j < attributeKeys.length; j++) {
                  ArrayList<Float> values = attributes.get((String) attributeKeys[j]);
                  int tempCount = values.size();
                  if (tempCount < maxMap) {
                     int difference = maxMap - tempCount;

                     for (int k = 0; k < difference; k++) {
                        // Repeats the current last element; for example, [1.0, 1.5] with maxMap 4
                        // becomes [1.0, 1.5, 1.5, 1.5].
                        values.add(values.get(values.size() - 1));
                     }
                  }
               }
            }

            // Later streak levels (every 10 levels on) reuse the reward of their base level
            for (int i = 0; i < keys.length; i++) {
               int level = Integer.parseInt((String) keys[i]);
               int extraStages = maxMap - 1;
               int attributeCount = this.upgradeValues.get(this.rewardNames.get((String) keys[i])).size();

               // For level 3 with maxMap 4 and three attributes, extraStages is 3, so the loop
               // writes 9 keys, 13 through 93, all naming level 3's reward.
               for (int j = 0; j < extraStages * attributeCount; j++) {
                  this.fallbackRewardNames.put(level + (j + 1) * 10 + "", this.rewardNames.get((String) keys[i]));
               }
            }

            Debug.logInfo("");
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Everything used by draw, update and updateWithBone is looked up once here, only on the
         // enabled path.
         BitmapCacher.loadStreakRewardPanelSkeleton();
         this.skeleton = new SpineSkeleton(this, BitmapCacher.streakRewardPanelSkeleton);
         this.collision = new CollisionSpine(this.skeleton.skeleton);
         this.barBone = this.skeleton.skeleton.findBone("bar1");
         this.textBone = this.skeleton.skeleton.findBone("text1");
         this.notificationBone = this.skeleton.skeleton.findBone("notification");
         this.bulletSpeedBone = this.skeleton.skeleton.findBone("bulletSpeed");
         this.bulletSpawnRateBone = this.skeleton.skeleton.findBone("bulletSpawnRate");
         this.bulletDamageBone = this.skeleton.skeleton.findBone("bulletDamage");
         this.bulletSpeedStarBone = this.skeleton.skeleton.findBone("bulletSpeedStar");
         this.bulletSpawnRateStarBone = this.skeleton.skeleton.findBone("bulletSpawnRateStar");
         this.bulletDamageStarBone = this.skeleton.skeleton.findBone("bulletDamageStar");
         // Streak minus bonus is the position inside the current cycle; for example, streak 15
         // with bonus 10 gives 5, which is looked up among the configured levels.
         int levelIndex = this.levels.indexOf(BoostersSF2.getStreak() - BoostersSF2.getBonus());
         this.currentStreakLevel = levelIndex;
         // With no match, the saved stage is reused; with a match, its index becomes the level and
         // the stored stage is set to index + 1.
         if (levelIndex == -1) {
            this.currentStreakLevel = BoostersSF2.getStage();
         } else {
            BoostersSF2.setStage(levelIndex + 1);
         }

         // The animation hashes must exist before the initial animation is chosen below.
         this.updateAnimations();
         // Level 0 with a bonus below 10 shows the plain streak_idle instead of a level-specific
         // idle.
         if (this.currentStreakLevel == 0 && BoostersSF2.getBonus() < 10) {
            this.skeleton.setAnimation(streakIdleAnim, true);
         } else {
            this.skeleton.setAnimation(this.idleAnim, true);
         }

         Object[] popUpKeys = this.rewardNames.keys();

         for (int i = 0; i < popUpKeys.length; i++) {
            try {
               int level = Integer.parseInt((String) popUpKeys[i]);
               String reward = this.rewardNames.get((String) popUpKeys[i]);
               // Each pop-up anchors to the bone streak<level>; a failure for one level is printed
               // and only that pop-up is skipped.
               RewardPopUpSmall popUp = new RewardPopUpSmall(this.skeleton.skeleton.findBone("streak" + level), this, level, reward);
               this.rewardPopUps.add(popUp);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         try {
            this.font = new GameFont("fonts/new_white/fonts");
            this.starFont = new GameFont("fonts/starFont/fonts");
         } catch (IOException e) {
            e.printStackTrace();
         }
      } catch (JSONException e) {
         // A JSON error reaching here, such as a missing enabled key, turns the panel off for all
         // instances.
         enabled = false;
         e.printStackTrace();
      }
   }

   /**
    * With a bonus of 10 or more, idle is the fixed streak4_idle and the reward animations use the
    * names ending in 2. rewardClickAnim is not reassigned in that branch, and the tap path that
    * plays it requires a bonus below 10.
    */
   private void updateAnimations() {
      if (BoostersSF2.getBonus() >= 10) {
         this.idleAnim = PlatformService.hashString("streak4_idle");
         this.rewardIdleAnim = PlatformService.hashString("streak" + this.currentStreakLevel + "_rewardIdle2");
         this.rewardEntryAnim = PlatformService.hashString("streak" + this.currentStreakLevel + "_rewardEntry2");
         this.rewardExitAnim = PlatformService.hashString("streak" + this.currentStreakLevel + "_rewardExit2");
      } else {
         this.idleAnim = PlatformService.hashString("streak" + this.currentStreakLevel + "_idle");
         this.rewardIdleAnim = PlatformService.hashString("streak" + this.currentStreakLevel + "_rewardIdle");
         this.rewardEntryAnim = PlatformService.hashString("streak" + this.currentStreakLevel + "_rewardEntry");
         this.rewardExitAnim = PlatformService.hashString("streak" + this.currentStreakLevel + "_rewardExit");
         this.rewardClickAnim = PlatformService.hashString("streak" + this.currentStreakLevel + "_rewardClick");
      }
   }

   /**
    * Recomputes the current reward and bar range from BoostersSF2. It then either marks a
    * generated-bundle level as finished or, below a bonus of 10, applies one upgrade step to each
    * relevant attribute of the current reward.
    */
   public void update() {
      if (enabled) {
         if (this.upgradeValues.size() > 0) {
            // Runs on every update once any upgrade table was loaded.
            BoostersSF2.raiseBonusThreshold();
         }

         for (int i = 0; i < this.rewardPopUps.count(); i++) {
            try {
               this.rewardPopUps.get(i).updateIdleState();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         int streak = BoostersSF2.getStreak();
         this.currentReward = this.rewardForLevel(streak);
         // Fractions of the cycle between bonus and threshold; for example, streak 7, bonus 0 and
         // threshold 10 give start 0.6 and end 0.7, and updateWithBone animates the bar between
         // them.
         this.startProgress = (streak - BoostersSF2.getBonus() - 1) / ((BoostersSF2.getStreakThreshold() - BoostersSF2.getBonus()) * 1.0F);
         this.currentProgress = this.startProgress;
         this.endProgress = (streak - BoostersSF2.getBonus()) / ((BoostersSF2.getStreakThreshold() - BoostersSF2.getBonus()) * 1.0F);
         this.startProgress = Utility.clamp(0.0F, 1.0F, this.startProgress);
         this.endProgress = Utility.clamp(0.0F, 1.0F, this.endProgress);
         this.barBone.setScaleX(this.currentProgress);
         this.barBone.setScaleY(1.0F);
         this.skeleton.updateFrame();
         this.skeleton.updateFrame();
         // On a level with a generated bundle, the panel jumps straight to its finished, active
         // state and skips the automatic upgrades below.
         if (JSONLevelInfoReader.hasGeneratedBundle(LevelInfo.getCurrentLevel().getIndex())) {
            this.rewardReady = true;
            this.skeleton.setAnimation(this.idleAnim, true);
            this.introProgress = 1.0F;
            this.isActive = true;
            return;
         }

         if (BoostersSF2.getBonus() < 10) {
            if (this.currentReward == null) {
               return;
            }

            // airStrikeForBullets upgrades interval; every other reward upgrades bullet speed,
            // spawn rate and damage, one step each.
            if (!this.currentReward.equals("airStrikeForBullets")) {
               this.tryUpgradeAttribute(this.currentReward, "bulletSpeed");
               this.tryUpgradeAttribute(this.currentReward, "bulletSpawnRate");
               this.tryUpgradeAttribute(this.currentReward, "bulletDamage");
            } else {
               this.tryUpgradeAttribute(this.currentReward, "interval");
            }
         }
      }
   }

   /**
    * Only events on track 89 count; the flag lets a tap start the click animation even when reward
    * idle is not the current animation.
    */
   @Override
   public void animationEventOfSkeleton(int trackIndex, float time, String name) {
      if (trackIndex == 89) {
         this.eventFired = true;
      }
   }

   /**
    * Entry loops into reward idle, and click plays exit once. When exit finishes, the max streak
    * is saved, the reward is marked ready and the panel idle resumes. Notification click leads to
    * notification idle (played with count 10), then notification exit, then the panel idle.
    */
   @Override
   public void animationStateCompleteOfSkeleton(int trackIndex) {
      if (trackIndex == this.rewardEntryAnim) {
         this.skeleton.setAnimation(this.rewardIdleAnim, true);
      } else if (trackIndex == this.rewardClickAnim) {
         this.skeleton.playAnimation(this.rewardExitAnim, 1);
      } else if (trackIndex == this.rewardExitAnim) {
         BoostersSF2.saveMaxStreak();
         this.rewardReady = true;
         this.skeleton.setAnimation(this.idleAnim, true);
      } else if (trackIndex == notificationClickAnim) {
         this.skeleton.playAnimation(notificationIdleAnim, 10);
      } else if (trackIndex == notificationIdleAnim) {
         this.skeleton.playAnimation(notificationExitAnim, 1);
      } else if (trackIndex == notificationExitAnim) {
         this.skeleton.setAnimation(this.idleAnim, true);
      }
   }

   @Override
   public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {
   }

   /**
    * Direct level entries win over fallback entries; the result is null when the level is in
    * neither table, such as streak 4 with only levels 3 and 10 configured.
    */
   public final String rewardForLevel(int level) {
      String reward = this.rewardNames.get(level + "");
      return reward == null ? this.fallbackRewardNames.get(level + "") : reward;
   }

   /**
    * With a pending reward, advances the streak level, plays the reward entry, registers the
    * booster and logs analytics; with none, it only marks the panel ready.
    */
   public final void claimReward() {
      if (enabled) {
         if (this.currentReward != null) {
            int levelIndex = this.levels.indexOf(BoostersSF2.getStreak() - BoostersSF2.getBonus());
            this.currentStreakLevel = levelIndex == -1 ? BoostersSF2.getStage() : levelIndex;
            // The increment follows the index lookup; for example, index 1 becomes level 2 and
            // selects the streak2_ animations.
            this.currentStreakLevel++;
            this.updateAnimations();
            this.skeleton.setAnimation(this.rewardEntryAnim, false);
            // Strictly above 10, the booster name carries the bonus, so bonus 20 registers
            // airStrikeForBullets20 for that reward; at exactly 10, the plain name is used.
            if (BoostersSF2.getBonus() > 10) {
               BoostersSF2.addBoosterName(this.currentReward + BoostersSF2.getBonus());
            } else {
               BoostersSF2.addBoosterName(this.currentReward);
            }

            this.trackRewardUnlocked(this.currentReward);
            // Clearing it sends a repeat call into the else branch and makes hasReward return
            // false.
            this.currentReward = null;
         } else {
            this.rewardReady = true;
         }
      }
   }

   /**
    * True during any of the four reward animations, compared against the hashes from the last
    * updateAnimations call.
    */
   public boolean isRewardAnimating() {
      return this.skeleton.currentAnimation == this.rewardIdleAnim
         || this.skeleton.currentAnimation == this.rewardClickAnim
         || this.skeleton.currentAnimation == this.rewardExitAnim
         || this.skeleton.currentAnimation == this.rewardEntryAnim;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public boolean isRewardReady() {
      return this.rewardReady;
   }

   /**
    * The analytics helpers swallow exceptions, so a logging failure does not interrupt the caller.
    */
   public final void trackBarFilled() {
      try {
         com.taltavik.platform.DictionaryKeyValue params = new com.taltavik.platform.DictionaryKeyValue<>();
         // For example, streak 10 with threshold 10 logs barValue 10/10.
         params.put("barValue", BoostersSF2.getStreak() + "/" + BoostersSF2.getStreakThreshold());
         AnalyticsManager.logEvent("streakRewardBarFilled", params, false);
      } catch (Exception e) {
      }
   }

   public final void trackRewardUnlocked(String reward) {
      try {
         com.taltavik.platform.DictionaryKeyValue params = new com.taltavik.platform.DictionaryKeyValue<>();
         params.put("reward", reward);
         AnalyticsManager.logEvent("streakRewardUnlocked", params, false);
      } catch (Exception e) {
      }
   }

   public final void trackRewardClicked(String reward, String attribute, int level) {
      try {
         com.taltavik.platform.DictionaryKeyValue params = new com.taltavik.platform.DictionaryKeyValue<>();
         params.put("reward", reward);
         params.put("rewardLevel", level);
         params.put("attribute", attribute);
         AnalyticsManager.logEvent("streakRewardClicked", params, false);
      } catch (Exception e) {
      }
   }

   public void claimPendingReward() {
      this.claimReward();
   }

   /**
    * Paints the skeleton, the pop-ups and the streak label. When a reward and an upgrade table
    * exist, it also paints star counters for each attribute.
    */
   public void draw(PolygonSpriteBatch polygonSpriteBatch) {
      if (enabled) {
         SpineSkeleton.paint(polygonSpriteBatch, this.skeleton.skeleton);

         for (int i = 0; i < this.rewardPopUps.size(); i++) {
            this.rewardPopUps.get(i).paint(polygonSpriteBatch);
         }

         // The label scale combines the root scale, the text bone scale and a fixed half.
         this.font
            .drawCenteredScaled(
               polygonSpriteBatch,
               "Level Streak " + BoostersSF2.getStreak() + "/" + BoostersSF2.getStreakThreshold(),
               this.textBone.getWorldX(),
               this.textBone.getWorldY(),
               this.skeleton.skeleton.getRootBone().getScaleX() * (this.textBone.getScaleX() * 0.5F)
            );
         String reward = this.rewardForLevel(BoostersSF2.getStreak());
         if (reward != null) {
            try {
               // Each counter shows the stat count over the list length minus 1, so padded lists
               // of length 4 give a denominator of 3. Exceptions, such as a missing attribute
               // list, are printed instead of propagating.
               if (this.upgradeValues.size() > 0) {
                  // airStrikeForBullets shows a single interval counter, placed on the spawn-rate
                  // star bone.
                  if (reward.equals("airStrikeForBullets")) {
                     this.starFont
                        .drawCenteredScaled(
                           polygonSpriteBatch,
                           "~"
                              + BoostersSF2.getStatCount(reward, "interval")
                              + "/"
                              + (this.upgradeValues.get(reward).get("interval").count() - 1),
                           this.bulletSpawnRateStarBone.getWorldX(),
                           this.bulletSpawnRateStarBone.getWorldY(),
                           this.bulletSpawnRateStarBone.getScaleX()
                        );
                  } else {
                     this.starFont
                        .drawCenteredScaled(
                           polygonSpriteBatch,
                           "~"
                              + BoostersSF2.getStatCount(reward, "bulletSpeed")
                              + "/"
                              + (this.upgradeValues.get(reward).get("bulletSpeed").count() - 1),
                           this.bulletSpeedStarBone.getWorldX(),
                           this.bulletSpeedStarBone.getWorldY(),
                           this.bulletSpeedStarBone.getScaleX()
                        );
                     this.starFont
                        .drawCenteredScaled(
                           polygonSpriteBatch,
                           "~"
                              + BoostersSF2.getStatCount(reward, "bulletSpawnRate")
                              + "/"
                              + (this.upgradeValues.get(reward).get("bulletSpawnRate").count() - 1),
                           this.bulletSpawnRateStarBone.getWorldX(),
                           this.bulletSpawnRateStarBone.getWorldY(),
                           this.bulletSpawnRateStarBone.getScaleX()
                        );
                     this.starFont
                        .drawCenteredScaled(
                           polygonSpriteBatch,
                           "~"
                              + BoostersSF2.getStatCount(reward, "bulletDamage")
                              + "/"
                              + (this.upgradeValues.get(reward).get("bulletDamage").count() - 1),
                           this.bulletDamageStarBone.getWorldX(),
                           this.bulletDamageStarBone.getWorldY(),
                           this.bulletDamageStarBone.getScaleX()
                        );
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * updateWithBone advances and finishes the pulse; the bone passed here is the one it rescales.
    */
   public final void startPulse(Bone bone) {
      Game.playSplashSound();
      this.pulseTime = 0.0F;
      this.isPulsing = true;
      this.pulseBone = bone;
   }

   /**
    * Taps are ignored until isActive is set and while a pulse runs. Below a bonus of 10, a tap
    * during reward idle, or after the track-89 event, plays the click animation. Otherwise,
    * outside entry, click and exit, the tapped collision box picks an attribute to upgrade and may
    * toggle the notification.
    */
   public void handleTap(float x, float y) {
      if (enabled) {
         if (this.isActive) {
            if (!this.isPulsing) {
               if ((this.skeleton.currentAnimation == this.rewardIdleAnim || this.eventFired) && BoostersSF2.getBonus() < 10) {
                  this.eventFired = false;
                  this.skeleton.playAnimation(this.rewardClickAnim, 1);
               } else if (this.skeleton.currentAnimation != this.rewardEntryAnim
                  && this.skeleton.currentAnimation != this.rewardClickAnim
                  && this.skeleton.currentAnimation != this.rewardExitAnim) {
                  // Name of the collision box under the tap point.
                  String clickedBone = this.collision.getCollidedBoxName(x, y);
                  // This can be null when the streak has no reward.
                  String rewardName = this.rewardForLevel(BoostersSF2.getStreak());
                  // Each box buys one step of its attribute and pulses the matching bone only when
                  // the purchase succeeds; for airStrikeForBullets, the spawn-rate box buys
                  // interval instead.
                  switch (clickedBone) {
                     case "bulletSpawnRate_box":
                        if ("airStrikeForBullets".equals(rewardName)) {
                           if (this.tryUpgradeAttribute(rewardName, "interval")) {
                              this.startPulse(this.bulletSpawnRateBone);
                           }
                        } else if (this.tryUpgradeAttribute(rewardName, "bulletSpawnRate")) {
                           this.startPulse(this.bulletSpawnRateBone);
                        }
                        break;
                     case "bulletSpeed_box":
                        if (this.tryUpgradeAttribute(rewardName, "bulletSpeed")) {
                           this.startPulse(this.bulletSpeedBone);
                        }
                        break;
                     case "bulletDamage_box":
                        if (this.tryUpgradeAttribute(rewardName, "bulletDamage")) {
                           this.startPulse(this.bulletDamageBone);
                        }
                  }

                  if (BoostersSF2.getBonus() < 10) {
                     // An open notification closes on any tap before the notification box is
                     // checked, so one tap cannot both close and reopen it.
                     if (this.skeleton.currentAnimation == notificationIdleAnim || this.skeleton.currentAnimation == notificationClickAnim) {
                        this.skeleton.playAnimation(notificationExitAnim, 1);
                        return;
                     }

                     if (clickedBone.equals("notification_box")) {
                        this.skeleton.playAnimation(notificationClickAnim, 1);
                        return;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Interaction stays possible until rewardReady is set.
    */
   public boolean canInteract() {
      return !this.rewardReady && enabled;
   }

   public void requestIntro() {
      this.introRequested = true;
   }

   /**
    * Follows the given anchor bone, advances the skeleton and its collision boxes, runs the intro
    * fill once requested, and runs the tap pulse.
    */
   public void updateWithBone(Bone startProgressBone) {
      if (enabled) {
         for (int i = 0; i < this.rewardPopUps.size(); i++) {
            this.rewardPopUps.get(i).syncToAnchor();
         }

         // With a bonus of 10 or more, the notification bone is moved to a far coordinate, away
         // from the panel.
         if (BoostersSF2.getBonus() >= 10) {
            this.notificationBone.setPosition(99999.0F, 99999.0F);
         }

         this.skeleton.skeleton.setPosition(startProgressBone.getWorldX(), startProgressBone.getWorldY());
         this.skeleton.updateFrame();
         this.skeleton.advance(1.0F);
         this.collision.update();
         if (this.introRequested) {
            // Steps of 0.05 fill the intro in about 20 calls.
            if (this.introProgress < 1.0F) {
               this.introProgress += 0.05F;
            } else {
               // Runs only on the first call after the intro completes, since isActive is set
               // right after.
               if (!this.isActive) {
                  this.trackBarFilled();
                  // A pending reward lets matching pop-ups pop; with none, claimReward only marks
                  // the panel ready.
                  if (this.currentReward != null) {
                     for (int i = 0; i < this.rewardPopUps.size(); i++) {
                        this.rewardPopUps.get(i).popIfMatches(this.currentReward);
                     }
                  } else {
                     this.claimReward();
                  }
               }

               this.isActive = true;
            }
         }

         // For example, start 0.6, end 0.7 and introProgress 0.5 give a bar scale of 0.65.
         this.currentProgress = Interpolation.linear.apply(this.startProgress, this.endProgress, this.introProgress);
         this.barBone.setScaleX(this.currentProgress);
         this.barBone.setScaleY(1.0F);
         if (this.isPulsing) {
            // Adds 1/12 per call, so a pulse lasts 12 calls; at its end the reward exit plays, and
            // its completion saves the max streak and sets rewardReady.
            this.pulseTime += 0.083333336F;
            if (this.pulseTime >= 1.0F) {
               this.pulseTime = 1.0F;
               this.isPulsing = false;
               this.skeleton.setAnimation(this.rewardExitAnim, false);
            }

            // swingIn from 0.9 to 1.0 brings the bone back to full size by the end of the pulse.
            this.pulseBone.setScale(Interpolation.swingIn.apply(0.9F, 1.0F, this.pulseTime));
         }
      }
   }

   /**
    * Buys the next value step of an attribute: statCount is the number of steps already taken and
    * also the index of the next value. For the list [1.0, 1.5, 2.0], count 1 adds 1.5 and returns
    * true, while count 3 plays the splash sound and returns false. A reward without an upgrade
    * table returns false without a sound.
    */
   public final boolean tryUpgradeAttribute(String reward, String attribute) {
      int statCount = BoostersSF2.getStatCount(reward, attribute);
      if (this.upgradeValues.get(reward) != null) {
         if (statCount >= this.upgradeValues.get(reward).get(attribute).size()) {
            Game.playSplashSound();
            return false;
         } else {
            BoostersSF2.addStat(reward, attribute, this.upgradeValues.get(reward).get(attribute).get(statCount));
            // Click analytics are sent only with a bonus of 10 or more, carrying the stat count
            // read after addStat.
            if (BoostersSF2.getBonus() >= 10) {
               this.trackRewardClicked(reward, attribute, BoostersSF2.getStatCount(reward, attribute));
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /** True while a streak reward is waiting to be claimed (never when the panel is disabled). */
   public boolean hasReward() {
      return enabled && this.currentReward != null;
   }
}
