/*
 * Reuses the parent's config loading and skeleton but fills the bar in fixed tenths of the streak.
 * It shows the end fill at once with no intro or pulse, ignores taps, and moves the notification
 * bone to a far coordinate.
 */
package com.taltavik.newgameproject.abilities;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Utility;

public class StreakRewardPanelSimplified extends StreakRewardPanel {
   public Bone notificationBone2;

   public StreakRewardPanelSimplified() {
   }

   @Override
   public void update() {
      if (enabled) {
         int streak = BoostersSF2.getStreak();
         // Ignores bonus and threshold: streak 3 gives start 0.2 and end 0.3.
         this.startProgress = (streak - 1) / 10.0F;
         this.currentProgress = this.startProgress;
         this.endProgress = streak / 10.0F;
         this.startProgress = Utility.clamp(0.0F, 1.0F, this.startProgress);
         this.endProgress = Utility.clamp(0.0F, 1.0F, this.endProgress);
         // Assigned only here, so update must run before updateWithBone uses it.
         this.notificationBone2 = this.skeleton.skeleton.findBone("notification");
         this.barBone.setScaleX(this.currentProgress);
         this.barBone.setScaleY(1.0F);
         this.skeleton.updateFrame();
         this.skeleton.updateFrame();
      }
   }

   @Override
   public void handleTap(float x, float y) {
   }

   @Override
   public void updateWithBone(Bone startProgressBone) {
      if (enabled) {
         for (int i = 0; i < this.rewardPopUps.size(); i++) {
            this.rewardPopUps.get(i).syncToAnchor();
         }

         this.skeleton.skeleton.setPosition(startProgressBone.getWorldX(), startProgressBone.getWorldY());
         // The root scale follows the anchor bone's x scale.
         this.skeleton.skeleton.getRootBone().setScale(startProgressBone.getScaleX());
         this.skeleton.updateFrame();
         this.currentProgress = this.endProgress;
         this.barBone.setScaleX(this.currentProgress);
         this.barBone.setScaleY(1.0F);
         this.notificationBone2.setPosition(99999.0F, 99999.0F);
      }
   }
}
