package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

/**
 * Stateless movement helpers for bullets:
 * - Homing
 * - Orbiting
 * - Movement helpers
 */
public class BulletUtils {

    /** Move the bullet along its velocity at its own movement speed */
    public static void move(Bullet bullet) {
        moveBy(bullet, bullet.movementSpeed);
    }

    /** Move along the velocity using a custom speed multiplier */
    public static void moveBy(Bullet bullet, float multiplier) {
        if (bullet.holdPosition) return;
        // The step scales with deltaTime, so speed is per second and does not depend on the frame
        // rate.
        bullet.position.x += bullet.velocity.x * multiplier * bullet.deltaTime;
        bullet.position.y += bullet.velocity.y * multiplier * bullet.deltaTime;
    }

    /** Homing behavior toward a point */
    public static void homeTowardPoint(Bullet bullet, Point target, float turn) {
        // Heading comes from the current rotation before it turns, so the move this frame follows
        // last frame's aim.
        bullet.velocity.x = -Utility.cosDegrees(bullet.rotation);
        bullet.velocity.y = Utility.sinDegrees(bullet.rotation);
        move(bullet);

        float targetRot = Utility.normalizeAngle((float) Utility.angleBetweenPoints(target, bullet.position));
        // Takes the shorter way around: a gap of 180° or more shifts the target by 360 toward the
        // current rotation before the lerp.
        if (bullet.rotation - targetRot >= 180f) {
            targetRot += 360f;
        } else if (targetRot - bullet.rotation >= 180f) {
            targetRot -= 360f;
        }

        // The turn factor times deltaTime is the share of the remaining angle covered this frame.
        // At 5 and 0.016 that is 8%.
        bullet.rotation = Utility.lerp(bullet.rotation, targetRot, turn * bullet.deltaTime);
    }

    /** Homing behavior toward another entity */
    public static void homeTowardEntity(Bullet bullet, Entity target, float turn) {
        bullet.velocity.x = -Utility.cosDegrees(bullet.rotation);
        bullet.velocity.y = Utility.sinDegrees(bullet.rotation);
        move(bullet);

        float tx = target.position.x;
        float ty = target.position.y;

        // A bone set on the target becomes the point it is chased to, instead of its position.
        if (target.targetBoneChaserBullet != null) {
            tx = target.targetBoneChaserBullet.getWorldX();
            ty = target.targetBoneChaserBullet.getWorldY();
        }

        float heading = (float)  Utility.angleFromDeltas(tx, ty, bullet.position.x, bullet.position.y);
        bullet.rotation = Utility.lerpAngle(bullet.rotation, heading, turn * bullet.deltaTime);
    }

    /** Orbit around a point */
    public static void orbitPoint(Bullet bullet, Point center, float radius, float speed) {
        // The angle grows by speed times deltaTime in degrees, so the bullet goes around the
        // center at a fixed radius.
        bullet.angle += speed * bullet.deltaTime;
        float rad = bullet.angle;
        bullet.position.x = center.x + Utility.cosDegrees(rad) * radius;
        bullet.position.y = center.y + Utility.sinDegrees(bullet.angle) * radius;
    }
}
