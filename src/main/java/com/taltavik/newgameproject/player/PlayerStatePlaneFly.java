/*
 * Player state for plane flight. onEnter starts the idle animation and pins targetPosition to the
 * current position. Each move call then pushes the target along y by Player.planeSpeedY and pulls
 * the position toward it. Input and animation updates do nothing here. Because defaultNextState
 * returns null, the state lasts until the base update returns another state.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;

public class PlayerStatePlaneFly extends PlayerStateMoveAbstract {

    public boolean hasLanded;
    public boolean isUpdating = false;
    /**
     * Hashed once at class load and shared by every instance.
     */
    public static int idleAnimation = PlatformService.hashString("idle");

    public PlayerStatePlaneFly(Player player, PlayerStateManager playerStateManager) {
        super(player, playerStateManager);
        ID = 121;
    }

    @Override
    public void _deallocateClass() {
        // isUpdating is a re-entry guard, so a nested call made during super._deallocateClass
        // returns at once.
        if (isUpdating) return;
        isUpdating = true;
        super._deallocateClass();
        isUpdating = false;
    }

    public PlayerState defaultNextState() {
        return null;
    }

    @Override
    public void animationStateComplete(int previousStateState) {

    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {

    }

    @Override
    public void onEnter(PlayerState previousState) {
        player.animation.setAnimation(idleAnimation, false, -1);

        // Starting the target at the current position means move only adds vertical travel from
        // where the player is now.
        player.targetPosition.x = player.position.x;
        player.targetPosition.y = player.position.y;

        hasLanded = false;
    }

    @Override
    public void onExit(PlayerState nextState) {
        // Only form 1 has its speed multiplier reset to 1 on leaving; other forms keep theirs.
        if (player.playerForm == 1)
            player.speedMultiplier = 1;
    }

    @Override
    public PlayerState update() {
        // A state returned by the base update wins; otherwise null keeps the player in this state.
        PlayerState s = super.update();
        if (s != null)
            return s;
        return defaultNextState();

    }

    @Override
    public void move() {

        player.targetPosition.y += Player.planeSpeedY;
        player.position.x = Utility.lerp(player.position.x, player.targetPosition.x, 1);
        player.position.y = Utility.lerp(player.position.y, player.targetPosition.y, 1);

    }

    @Override
    public void handleInput() {

    }

    @Override
    public void updateAnimation() {

    }

}
