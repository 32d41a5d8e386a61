/*
 * Base for states that move the player horizontally. Each onUpdate clears targetSpeed, lets
 * handleInput set the direction and target speed from the move flags, eases velocity.x toward the
 * target, and moves position.x by velocity times direction times deltaTime. Speed is kept as a
 * magnitude, and the sign comes from movingDirection.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Utility;

public abstract class PlayerStateMoveAbstract extends PlayerState {
    public float targetSpeed;
    public float acceleration = 0.2f; //defines how fast/slow player has to slow/accelerate

    public boolean isExiting = false;
    public PlayerStateMoveAbstract(Player player, PlayerStateManager manager) {
        super(player, manager);
    }

    public static void placeholderStatic() {
    }

    public void updateTargetSpeed() {
        // runSpeed times the cosine of moveAngle in degrees times the equipment multiplier. For
        // example, an angle of 60 halves runSpeed before the multiplier.
        targetSpeed = Player.runSpeed * Utility.cosDegrees(player.moveAngle) * (getSpeedMultiplier());
    }

    @Override
    public void deallocate() {
        if(isExiting) return;
        isExiting = true;
        super.deallocate();
        isExiting = false;
    }

    public float getSpeedMultiplier() {
        //return speed multiplier based on equipment
        int weaponType = PlayerInventory.getActiveEquipment(player).type;
        // Equipment type 7 applies the player's boost multiplier; every other type moves at normal
        // speed.
        if(weaponType == 7)
            return player.boostSpeedMultiplier;
        return 1.0f;
    }

    //smoothly change speed from previous speed value to target speed value
    public float smoothSpeed(float targetSpeed) {
        // acceleration is the easing factor: 0.2 by default, and lowered to 0.05 by the die state
        // for a slower stop. A zero target goes through the dead-zone helper.
        if (targetSpeed == 0)
            return Utility.lerpWithDeadZone(player.velocity.x, acceleration);
        else
            return Utility.lerp(player.velocity.x, targetSpeed, acceleration);
    }

    //update player position based on speed and movement direction
    public void applyMovement() {
            // A locked player brakes toward zero whatever the input says.
            if (player.movementLocked) {
                player.velocity.x = smoothSpeed(0);
            } else {
                player.velocity.x = smoothSpeed(targetSpeed);
            }

            // For example, velocity 100, direction -1 and deltaTime 0.016 move the player 1.6
            // units left.
            player.position.x += player.velocity.x * player.movingDirection * player.deltaTime;
    }

    public void handleInput() {
        if (player.moveLeft) {
            player.facingDirection = -1;
            player.movingDirection = -1;
            updateTargetSpeed();
        }

        // When both flags are set, right is handled last and wins.
        if (player.moveRight) {
            player.facingDirection = 1;
            player.movingDirection = 1;
            updateTargetSpeed();
        }
    }

    public void stopMoving() {
        targetSpeed = 0;
    }

    @Override
    public PlayerState onUpdate() {
        // Clearing the target first means a frame without input decelerates toward a stop.
        stopMoving();
        handleInput();
        applyMovement();

        return null;
    }

}
