/*
 * Death state of the player state machine. On entry it zeroes health, dismounts, picks a death
 * animation from deathCause and the killer, halts the player or knocks them back for a blast
 * death, and may pause the camera. Each update advances a respawn timer. When it fires, the state
 * shows the save-me screen if no lives remain, and otherwise respawns the player and recharges a
 * machine-gun drone. PlayerStateManager.die calls setDeathInfo before switching here, because
 * onEnter and the animation choice read killer, deathCause and shakeCamera.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dda.DDA;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class PlayerStateDie extends PlayerStateMoveAbstract {
    /**
     * Released in deallocate; onExit only drops the reference.
     */
    public Entity killer;
    public int deathCause;
    public boolean shakeCamera;
    /**
     * Reset on every entry so the death sound plays once per death even if the animation event
     * repeats.
     */
    public boolean soundPlayed;

    public Timer respawnTimer = new Timer(1.2f);

    public PlayerStateDie(Player player, PlayerStateManager pManager) {
        super(player, pManager);
        // Matches the key PlayerStateManager registers this state under and the ID that isDead
        // tests.
        ID = 8;
    }

    public void setDeathInfo(Entity killer, int deathCause, boolean shakeCamera) {
        this.killer = killer;
        this.deathCause = deathCause;
        this.shakeCamera = shakeCamera;
    }

    @Override
    public void deallocate() {
        // Returns early on a re-entrant call while the killer and the superclass are being
        // released.
        if(isExiting) return;
        isExiting = true;
        if(killer != null) killer._deallocateClass();
        killer = null;
        super.deallocate();
        isExiting = false;
    }

    /**
     * Damage is ignored once the player is dead.
     */
    @Override
    public void onDamage(int damage) {

    }

    @Override
    public void onAnimationEvent(int eventType, float periodicMultiplier, String id) {
        switch (eventType) {
            case 169:
                if (!soundPlayed) {
                    soundPlayed = true;
                    SoundManager.playSound(PlatformService.randomIntRange(361, 363), false);
                }
            break;
        }
    }

    @Override
    public void onEnter(PlayerState fromState) {
        ViewGameplay.getInstance().canRestart = false;

        DDA.onPlayerDied();
        respawnTimer.startIfSet();
        soundPlayed = false;
        player.currentHP=0.0f;

        // This must run before the blast check below, because playDeathAnimationByCause can also
        // pick dieBlast for a killer-caused death, and that choice then triggers the knockback.
        playDeathAnimation();
        if(player.mount != null) {
            player.dismount();
            player.isDismounted = true;
        }

        targetSpeed = 0;
        player.velocity.x = 0f;
        acceleration = .05f; //value that slows player down to stop
        if (player.animation.currentAnimation == player.anims.dieBlast) {
            player.movingDirection = getKillDirection(killer);
            // Facing is set opposite to the push, so the player looks back toward where the hit
            // came from.
            player.facingDirection = -player.movingDirection;
            player.velocity.x = Player.deathKnockbackSpeed;
            targetSpeed = 0f;
        }

        if (shakeCamera) {
            // Only pauses a camera that is running, and records on the player that this death did
            // the pausing.
            if (!CameraController.isPaused()) {
                player.pausedCamera = true;
                CameraController.pause();
            }
        }
    }

    @Override
    public void onExit(PlayerState toState) {
        killer = null;
    }

    @Override
    public PlayerState onUpdate() {
        // The timer is stopped so the respawn or ad screen fires once rather than every frame.
        // With no life left the revive offer shows instead.
        if(respawnTimer.advance(player.deltaTime)) {
            respawnTimer.stop();
            if (PlayerProfile.getLives() <= 0) {
                ViewGameplay.showSaveMeScreen();
            } else {
                // The options screen is switched to and the respawn still happens in the same
                // frame.
                if (Game.showPlayerDieAd)
                    ViewGameplay.switchScreen(ViewGameplay.optionsScreen);
                respawnPlayer();
            }
        }
        return nextStateAfterDeath();
    }

    public PlayerState nextStateAfterDeath() {
        // Returns null, so this state never chooses its own successor.
        return null;
    }

    public void respawnPlayer() {
        // The flag is set before respawnAt so the respawn code can see it.
        player.isRespawning = true;
        player.respawnAt(Respawner.getRespawnPoint(player));
        Drone drone = MachineGunDrone.getDrone(player);
        if (drone != null) {
            ((MachineGunDrone) drone).recharge(150);
        }
        // Applies the new pose right away instead of waiting for the next frame.
        player.animation.update();
    }

    /**
     * Without a killer the push goes against the current facing. A bullet pushes along the sign of
     * its own x velocity, and any other killer must be a GameObject, since it is cast and its
     * movingDirection is used.
     */
    public final int getKillDirection(Entity killer) {
        if (killer == null) return -player.facingDirection;
        if (killer.isBullet) {
            return Utility.signOf(killer.velocity.x);
        }
        return ((GameObject) killer).movingDirection;
    }


    @Override
    public void handleInput() {
    }

    @Override
    public void stopMoving() {
    }

    public void playDeathAnimation() {
        player.prepareForDeath();
        boolean isFalling = false;
        // An airborne player is dropped to the ground first. After the animation is chosen, it is
        // advanced twice and collision refreshed so the grounded pose applies at once.
        if (player.isAirborne()) {
            player.dropToGround();
            isFalling = true;
        }

        // Cause 3 always uses the blast animation. Otherwise a known killer goes through the
        // random choice below, and a killer-less cause 2 picks one of the two sniper animations at
        // random.
        if (deathCause == 3) {
            player.animation.setAnimation(player.anims.dieBlast, false, 1);
        } else if (killer != null) {
            playDeathAnimationByCause();
        } else {
            //Player is dead by something else
            if (deathCause == 2) {
                if (PlatformService.randomIntBelow(2) == 1) {
                    player.animation.setAnimation(player.anims.dieSniper, false, 1);
                } else {
                    player.animation.setAnimation(player.anims.dieSniperAlt, false, 1);
                }
            } else {
                player.animation.setAnimation(player.anims.die, false, 1);
            }
        }

        if (isFalling) {
            player.animation.update();
            player.animation.update();
            player.collision.update();
        }
    }

    public final void playDeathAnimationByCause() {
        // A coin flip between the two animations for the cause: cause 2 chooses between the sniper
        // variants, and every other cause chooses between the plain death and the blast death.
        if (PlatformService.randomIntBelow(2) == 1) {
            if (deathCause == 2) {
                player.animation.setAnimation(player.anims.dieSniperAlt, false, 1);
            } else {
                player.animation.setAnimation(player.anims.die, false, 1);
            }
        } else {
            if (deathCause == 2) {
                player.animation.setAnimation(player.anims.dieSniper, false, 1);
            } else {
                player.animation.setAnimation(player.anims.dieBlast, false, 1);
            }
        }
    }
}
