/*
 * Hurt state: on entry it records the previous state's ID, plays a hurt animation chosen from
 * hurtType and the player's mode, shakes the camera and plays a sound. Damage taken while in this
 * state sets wasHit, and the next update then hands over to the plane-fly state (ID 121);
 * otherwise it returns null and stays. A mounted player's mount keeps updating meanwhile.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;

public class PlayerStateHurt extends PlayerState {
    public boolean wasHit; //player was hit when in hurt state
    public int previousStateId;
    public Entity hitEntity;

    public PlayerStateHurt(Player player, PlayerStateManager pManager) {
        super(player, pManager);
        ID = 15;
    }

    public int hurtType;
    public boolean isCleaningUp = false;

    @Override
    public void deallocate() {
        if(isCleaningUp) return;
        // Guards against re-entry while the hit entity and the superclass are released.
        isCleaningUp = true;
        if(hitEntity != null) hitEntity._deallocateClass();
        hitEntity = null;
        super.deallocate();
        isCleaningUp = false;
    }

    @Override
    public void onDamage(int damage) {
        // Any amount counts, and the damage itself is not applied here.
        wasHit = true;
    }

    @Override
    public void onAnimationEvent(int event, float fValue, String sValue) {

    }

    @Override
    public void onEnter(PlayerState fromState) {
        previousStateId = fromState.ID;
        playHurtAnimation();
        // Cleared after the animation starts, so a hit from an earlier hurt spell does not end
        // this one at once.
        wasHit = false;
    }

    @Override
    public void onExit(PlayerState toState) {
        hitEntity = null;
    }

    @Override
    public PlayerState onUpdate() {
        if(player.mount != null)
            player.updateMount();
        return getNextStateAfterHurt();
    }

    public PlayerState getNextStateAfterHurt() {
        if (wasHit) {
            return stateManager.getState(121);
        }
        return null;
    }

    public void playHurtAnimation() {
            // hurtType 2 overrides every mode. The in-air variant is used only in mode 1 while off
            // the ground, and every other case gets the plain hurt animation.
            if (hurtType == 2) {
                player.animation.setAnimation(player.anims.hurtAlternate, false, 1);
            } else {
                if (player.mode == 3) {
                    player.animation.setAnimation(player.anims.hurtMode3, false, 1);
                } else if (player.mode == 2) {
                    player.animation.setAnimation(player.anims.hurtMode2, false, 1);
                } else if (player.mode == 1 && !player.isOnGround) {
                    player.animation.setAnimation(player.anims.hurtInAir, false, 1);
                } else {
                    player.animation.setAnimation(player.anims.hurt, false, 1);
                }
            }

        String text = null;
        // The label is shown only in top-level debug builds; otherwise null is passed and only the
        // small shake happens.
        if(Debug.topLevelDebug)
            text = "Player Hurt";

        CameraController.triggerTextEffect(Constants.CAM_SHAKE.SMALL, 1, text);

        SoundManager.playSound(363, false);
    }
}
