/*
 * When idle and off cooldown, finds the nearest target within range and spawns a lightning bolt
 * entity toward it with this object's damage. Once the bolt reports it should be removed, the
 * object restarts its cooldown. Target ids go into a static list shared by all instances;
 * uniqueTarget objects pass that list to the target search, and nonUniqueTarget objects pass null.
 */
package com.taltavik.newgameproject.abilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.ArrayList;

public class TargetedThunder extends GameObject {
   /**
    * Shared by every instance; initLockedTargets must run before update first finds a target or
    * performs a unique search.
    */
   public static ArrayList lockedTargetIds;
   public final String startBoneName;
   public final String vfxName;
   public types targetType;
   public LightingBoltWithLerp boltEffect;
   public GameObject target;
   public Timer cooldownTimer;
   public float range;

   public TargetedThunder(int range, int damage, types targetType, String startBone, String vfxPath, float cooldownTime) {
      super(Constants.ObjectID.targetedThunder);
      this.targetType = targetType;
      this.range = (float)range;
      this.damage = damage;
      this.startBoneName = startBone;
      this.vfxName = vfxPath;
      this.cooldownTimer = new Timer(cooldownTime);
   }

   public static void initLockedTargets() {
      lockedTargetIds = new ArrayList();
   }

   @Override
   public void animationEvent(int trackIndex, float time, String name) {
   }

   @Override
   public void animationStateComplete(int trackIndex) {
   }

   @Override
   public void delayedUpdate() {
   }

   @Override
   public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
   }

   @Override
   public void resetGameObject() {
   }

   @Override
   public boolean onCollision(GameObject gameObject) {
      return false;
   }

   @Override
   public void update() {
      // A new search happens only with no current target and the cooldown not running, so each
      // instance has at most one bolt at a time.
      if (this.target == null && !this.cooldownTimer.isRunning()) {
         if (this.targetType == types.nonUniqueTarget) {
            this.target = PolygonMap.getInstance().findNearestTarget(this.position, this.range, null);
         } else {
            this.target = PolygonMap.getInstance().findNearestTarget(this.position, this.range, lockedTargetIds);
         }

         if (this.target != null) {
            if (!lockedTargetIds.contains(this.target.UID)) {
               lockedTargetIds.add(this.target.UID);
            }

            this.boltEffect = new LightingBoltWithLerp();
            this.boltEffect.activate(this, this.target, this.startBoneName, VFXData.load(this.vfxName), 0.4F, 0.12F);
            this.boltEffect.setDamage(this.damage);
            PolygonMap.getInstance().entities.add(this.boltEffect);
         }
      }

      // When the bolt finishes, its target id leaves the shared list and the cooldown starts,
      // blocking the next search until tick returns true and the timer is stopped.
      if (this.boltEffect != null && this.boltEffect.shouldRemove()) {
         this.cooldownTimer.startIfSet();
         lockedTargetIds.remove(this.boltEffect.targetObject.UIDInteger);
         this.boltEffect = null;
         this.target = null;
      }

      if (this.cooldownTimer.tick()) {
         this.cooldownTimer.stop();
      }
   }

   public enum types {
      nonUniqueTarget, uniqueTarget;

      /**
       * Returns a new array on each call.
       */
      public static types[] getAll() {
         return new types[]{nonUniqueTarget, uniqueTarget};
      }
   }
}
