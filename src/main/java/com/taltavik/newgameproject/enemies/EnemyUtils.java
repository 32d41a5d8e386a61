/*
 * Static per-frame helpers that move enemies against the shared PolygonMap collision polygons.
 * updatePhysics applies gravity, then settles the enemy on the ground beneath it: it snaps to the
 * surface, tilts with the slope and takes damage from harmful polygons. updateMovement checks for
 * a wall, then either steps forward or reverses both directions. The helpers pass state through
 * Enemy fields: isOnGround from the ground check stops gravity on the next call, and
 * canMoveForward is set by handleWallCollision. belowCollisionPoly and sideCollisionPoly are kept
 * as hints for the next lookup.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class EnemyUtils {

    public static void checkGroundCollision(Enemy enemy, boolean adjustRotation) {
        resolveGroundCollision(enemy, enemy.collision.getHeight(), adjustRotation);
    }

    public static void applyGravity(Enemy enemy) {
        // A parent with ID 111, or a fixed parent, skips gravity entirely. An enemy on a
        // detachable parent or ID 9991 is first broken from it and then falls.
        if (enemy.parent.ID == 111 || Constants.isFixedParent(enemy.parent.ID)) {
            return;
        }

        if (Constants.isDetachableParent(enemy.parent.ID) || enemy.parent.ID == 9991) {
            enemy.breakFromParent();
        }

        // isOnGround comes from the previous ground check, which is why updatePhysics runs gravity
        // before resolveGroundCollision.
        if (enemy.isOnGround) {
            return;
        }

        // Velocity is updated before position, and velocity.y is capped at maxVelocityY.
        enemy.velocity.y += enemy.gravity * enemy.deltaTime;
        if (enemy.velocity.y > enemy.maxVelocityY)
            enemy.velocity.y = enemy.maxVelocityY;
        enemy.position.y += enemy.velocity.y * enemy.deltaTime;
    }

    public static void updatePhysics(Enemy enemy, boolean adjustRotation) {
        applyGravity(enemy);
        checkGroundCollision(enemy, adjustRotation);
    }

    public static boolean isBlockedAhead(Enemy enemy){
        // Probes at the front edge, half the width along movingDirection. The first probe is at
        // position.y plus half the height, the same y as the ground probe, then come 0.6 and 0.75
        // of the height.
        CollisionPoly blockedPoly = PolygonMap.getInstance().getPolyAtFiltered(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() * 0.5f,
                enemy.position.y + enemy.collision.getHeight() / 2, CollisionPoly.TYPE_SOLID | CollisionPoly.TYPE_OBSTACLE);


        // On a detachable or fixed parent with a collision shape, only that shape is tested at the
        // first probe point and the map result is ignored.
        if (Constants.isDetachableParent(enemy.parent.ID) || Constants.isFixedParent(enemy.parent.ID)) {
            if (((GameObject) enemy.parent).collision != null) {
                return ((GameObject) enemy.parent).collision.contains(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() * 0.5f, enemy.position.y + enemy.collision.getHeight()/2);
            }
        }

        if(blockedPoly != null)
            return true;

        if(PolygonMap.getInstance().getPolyAtFiltered(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() * 0.5f,
                enemy.position.y + enemy.collision.getHeight() * 0.6f, CollisionPoly.TYPE_SOLID | CollisionPoly.TYPE_OBSTACLE) != null){
            return true;
        }
        return PolygonMap.getInstance().getPolyAtFiltered(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() * 0.5f,
                enemy.position.y + enemy.collision.getHeight() * 0.75f, CollisionPoly.TYPE_SOLID | CollisionPoly.TYPE_OBSTACLE) != null;

    }

    public static void handleWallCollision(Enemy enemy) {

        // Looks half the width plus this frame's travel ahead, so a wall is found before the enemy
        // enters it.
        CollisionPoly c = PolygonMap.getInstance().getPolyAtFilteredHint(enemy.position.x + (enemy.collision.getWidth() / 2 + enemy.velocity.x * enemy.deltaTime) * enemy.movingDirection, enemy.position.y, CollisionPoly.TYPE_SOLID, enemy.sideCollisionPoly);

        if (c == null) {
            // With no wall, forward motion stops only when the enemy is grounded, alive and not
            // keep-running and isBlockedAhead finds nothing; updateMovement then turns it around.
            enemy.canMoveForward = !(enemy.isOnGround && enemy.currentHP > 0 && !enemy.isKeepRunning() && !isBlockedAhead(enemy));
            return;
        }
        enemy.sideCollisionPoly = c;
        if (c.killsInstantly) {
            // Faces the polygon's first point before taking 999 damage; execution then continues
            // to the checks below.
            enemy.facingDirection = c.points[0].x + c.position[0] > enemy.position.x ? 1 : -1;
            enemy.takeDamage(null, 999);
        }
        // Harmful passable walls hurt the enemy but do not stop it.
        if (c.isHarmfulPassable) {
            enemy.canMoveForward = true;
            enemy.takeDamage(null, c.damage);
            return;
        }
        // Intersections come in pairs: f[i] is an x coordinate and f[i+1] the value tested as the
        // edge angle below.
        float[] f = c.getIntersectionsAtY(enemy.position.y);

        int cPos = 0;
        // Detect point closest to the enemy X position
        for (int i = 2; i < f.length; i += 2) {
            // Keeps the even index whose x is closest to the predicted front edge.
            if (Math.abs(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() / 2 + enemy.movingDirection * enemy.velocity.x * enemy.deltaTime - f[cPos]) > Math.abs(enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() / 2 + enemy.movingDirection * enemy.velocity.x * enemy.deltaTime - f[i])) {
                cPos = i;
            }
        }
        // A value strictly between -60 and 0 (after multiplying by movingDirection) only zeroes
        // horizontal speed. Any other value snaps the front edge onto the wall: moving right
        // toward x 500 with width 40 sets x to 480. Either way canMoveForward ends false.
        if (f[cPos + 1] * enemy.movingDirection < 0 && f[cPos + 1] * enemy.movingDirection > -60) {
            enemy.canMoveForward = false;
            enemy.velocity.x = 0;
        } else {
            enemy.position.x = f[cPos] + -enemy.movingDirection * enemy.collision.getWidth() / 2;
            enemy.canMoveForward = false;
        }
    }


    public static float distanceToPlayer(float objX, float objY, Player player) {
        return Utility.distanceBetweenCoords(objX, objY, player.centerPoint.x, player.centerPoint.y);
    }

    public static float distanceToPoint(Enemy enemy, float objX, float objY) {
        // Measures from the given point to the enemy's player, not to the enemy itself.
        return Utility.distanceBetweenCoords(objX, objY, enemy.player.centerPoint.x, enemy.player.centerPoint.y);
    }

    public static float distanceToBone(Enemy enemy, Bone bone) {
        if (bone == null) {
            GameError.report("Bone Not found for enemy " + enemy);
            // -1 marks a missing bone after it is reported, not a real distance.
            return -1.0f;
        }
        return distanceToPoint(enemy, bone.getWorldX(), bone.getWorldY());
    }

    public static void drawEnemy(Enemy enemy, PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.draw(polygonSpriteBatch, enemy.animation.spineSkeleton.skeleton, point);

        if (enemy.tintColor != null) {
            // The tint is set after drawing, so it shows from the next draw on.
            enemy.animation.spineSkeleton.skeleton.setColor(enemy.tintColor);
        }

        if (enemy.collision != null) {
            enemy.collision.paint(polygonSpriteBatch, point);
        }
    }

    public static void updateMovement(Enemy enemy) {

        handleWallCollision(enemy);
        // Reverses movement and facing together, once per call, whenever the wall check blocked
        // forward motion.
        if (!enemy.canMoveForward) {
            enemy.movingDirection = -enemy.movingDirection;
            enemy.facingDirection = -enemy.facingDirection;
        } else {
            moveForward(enemy);
        }
    }

    public static void moveForward(Enemy e) {
        // velocity.x acts as a speed here; movingDirection supplies the sign.
        e.position.x += e.movingDirection * e.velocity.x * e.deltaTime;
    }

    public static void checkGroundAtFeet(Enemy e) {
        resolveGroundCollision(e, e.collision.getHeight(), true);
    }

    public static void resolveGroundCollision(Enemy e, float collisionHeight, boolean changeRotation) {

        Point point = e.position;
        // Probes at position.y plus half the collision height; the same point is used for both the
        // damage lookup and the ground lookup.
        float x = point.x, y = point.y + collisionHeight / 2;
        //Rotate to follow the tilt of the ground
        float newRotation = 0;
        // On a detachable or fixed parent with a collision shape, the enemy counts as grounded and
        // no lookup or snapping happens.
        if (Constants.isDetachableParent(e.parent.ID) || Constants.isFixedParent(e.parent.ID)) {
            if (((GameObject) e.parent).collision != null) {
                boolean onGround = true;

                e.isOnGround = onGround;
                return;
            }
        }

        DictionaryKeyValue kv = PolygonMap.getInstance().getCellEntities(x, y);
        // Overlapping harmful polygons are checked only when the cell holds more than one entity.
        // Humans take damage through takeDamageFromCollider, others with no source.
        if (kv != null && kv.size() > 1) {
            Iterator iterator = kv.keyIterator();

            while (iterator.hasNext()) {
                CollisionPoly cellPoly = (CollisionPoly) kv.get((Integer) iterator.next());

                if ((cellPoly.isHarmfulPassable || cellPoly.isHarmfulSolid) && cellPoly.contains(x, y)) {

                    if (e.isHuman) {
                        e.takeDamageFromCollider(cellPoly, cellPoly.damage);
                    }
                    else {
                        e.takeDamage(null, cellPoly.damage);
                    }
                }

            }
        }

        CollisionPoly c = PolygonMap.getInstance().getPolyAtFilteredHint(x, y, CollisionPoly.TYPE_SOLID, e.belowCollisionPoly);
        if (c != null) {
            e.belowCollisionPoly = c;
            if (c.killsInstantly) {
                // Points movement toward the polygon's first point and facing the opposite way,
                // applies 9999 damage and skips grounding.
                e.movingDirection = e.facingDirection = c.points[0].x + c.position[0] > e.position.x ? 1 : -1;
                e.facingDirection = -e.movingDirection;
                e.takeDamage(null, 9999);
                return;
            } else if (c.isDamaging) {
                if (e.isHuman) {
                    e.takeDamageFromCollider(c, c.damage);
                }
                else {
                    e.takeDamage(null, c.damage);
                }
            } else {
                if (c.isHarmfulSolid || c.isHarmfulPassable) {
                    if (e.isHuman)
                        e.takeDamageFromCollider(c, c.damage);
                    else
                        e.takeDamage(null, c.damage);
                    // Harmful passable ground is not stood on, so the enemy stays airborne.
                    if (c.isHarmfulPassable) {
                        e.isOnGround = false;
                        return;
                    }
                } else if (c.isMoving && c.carriesEntities) {
                    if (e.parent != null && e.parent.ID == 111) {
                        e.dismountParachute();
                    }
                    c.owner.addChild(e);
                }
            }

            // Pairs again: f[i] is a surface y and f[i+1] its angle, and the surface nearest
            // position.y wins.
            float[] f = c.getIntersectionsAtX(x);

            int cPos = 0;
            float min = Math.abs(e.position.y - f[cPos]);
            for (int i = 2; i < f.length; i += 2) {
                float diff = Math.abs(e.position.y - f[i]);
                if (diff < min) {
                    min = diff;
                    cPos = i;
                }
            }


            // An angle of exactly 90 gives no tilt. Any other angle is mirrored by movingDirection
            // and scaled by deathScale.
            if (f[cPos + 1] == 90) {
                newRotation = 0;
            } else {
                newRotation = -e.movingDirection * f[cPos + 1];
                newRotation *= e.deathScale;
            }

            // Avoids turning the long way: rotation 10 with target 200 differs by 190, so the
            // target becomes -160.
            if (Math.abs(e.rotation - newRotation) > 180) {
                newRotation -= 360;
            }

            // Slopes steeper than 70 are not stood on: there is no snap and isOnGround keeps its
            // previous value. A human in a special state also has its horizontal velocity
            // reversed.
            if (Math.abs(newRotation) > 70) {
                if (e.isHuman && e.isInSpecialState()) {
                    e.velocity.x = -e.velocity.x;
                }
                return;
            }
            if (changeRotation)
                e.rotation = Utility.lerp(e.rotation, newRotation, 0.4f);
            // Snap to ground
            e.position.y = (float) Math.ceil(f[cPos] - collisionHeight / 2);
            e.isOnGround = true;
        } else {
            e.isOnGround = false;
        }
    }

    /**
     * Angle from the bone to the enemy's player, in the engine's convention
     * (Utility.angleFromDeltas); 0 when the bone or player is missing.
     */
    public static float angleToBone(Enemy enemy, Bone bone) {
        if (bone == null || enemy.player == null) {
            return 0;
        }
        return (float) Utility.angleFromDeltas(bone.getWorldX(), bone.getWorldY(), enemy.player.centerPoint.x, enemy.player.centerPoint.y);
    }

    /** Keeps an enemy hanging from its parent (a parachute or carrier) at the parent's position. */
    public static void followParent(Enemy enemy) {
        if (enemy.parent == null) {
            return;
        }
        // Takes the parent's position as of this call, so if the parent moves later in the frame
        // the enemy lags one step.
        enemy.position.x = enemy.parent.position.x;
        enemy.position.y = enemy.parent.position.y;
    }
}
