/*
 * Two frame steps for falling objects, both scaled by the object's deltaTime: one adds gravity to
 * the vertical speed, the other moves the position by the velocity.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;

/**
 * Shared motion steps for simple falling objects.
 */
public class GameObjectUtils {

    /**
     * Gravity adds to the fall speed, which stops at maxVelocityY.
     */
    public static void applyGravity(GameObject object) {
        object.velocity.y += object.gravity * object.deltaTime;
        // Only speed in the positive y direction is capped; speed in the other direction is left
        // as it is.
        if (object.velocity.y > object.maxVelocityY) {
            object.velocity.y = object.maxVelocityY;
        }
    }

    public static void applyVelocity(GameObject object) {
        object.position.x += object.velocity.x * object.deltaTime;
        // Velocity (2, 5) with deltaTime 0.5 moves the object by (1, 2.5).
        object.position.y += object.velocity.y * object.deltaTime;
    }
}
