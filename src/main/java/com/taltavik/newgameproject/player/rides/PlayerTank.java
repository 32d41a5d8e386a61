/*
 * Runs a rideable tank as a Player subclass, driven by a mode state machine. setMode runs exitMode
 * for the old mode and then enterMode for the new one, and updateByMode runs the current mode's
 * per-frame handler. Together they choose animations, movement, firing, and the enter, exit and
 * destruct hand-offs with PlayerManager. update keeps a fixed order each frame: ground and wall
 * checks, mode update, input, gun placement and aim, animation, then timers. Tuning values are
 * static fields loaded from a CSV file, with per-entity map attributes taking priority, so each
 * new tank overwrites the values all tanks read. A body skeleton and a separate machine-gun
 * skeleton are drawn together, and animation events fire the weapons.
 */
package com.taltavik.newgameproject.player.rides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Uses inherited Player state such as position, velocity, facingDirection, movingDirection, the
 * pressed-input flags and deltaTime. setDeltaTime pins deltaTime to Player.fixedDeltaTime, so
 * every speed here is per fixed step.
 */
public class PlayerTank extends Player
{

    /**
     * Loaded only when null by loadConstantsFromConfig; released and set to null in
     * _deallocateClass.
     */
    public ConfigrationAttributes config;
    /**
     * Change this through setMode so the exit and enter hooks run. update skips updateByMode while
     * it is null, which is the state after _deallocateClass.
     */
    public Mode mode;
    /**
     * muzzleBone is picked per type in loadTypeAssets and is where the special weapons spawn.
     * cannonBone comes from the gun skeleton and is used to measure gunRadius.
     */
    public Bone muzzleBone, cannonBone;
    /**
     * These animation ids are filled per type by loadTypeAssets. animationStateComplete compares a
     * finished id against them in a fixed order, so the first matching branch wins.
     */
    public int standAnim;
    public int forwardAnim;
    public int backwardAnim;
    public int shootAnim;
    public int turnAnim;
    public int enterAnim;
    public int turnLoopAnim;
    public int exitAnim;
    public int dieAnim;
    public int hurtAnim;
    /**
     * Angle in degrees added to gunAngle when placing a machine-gun bullet. shootAngleOffset
     * starts at this value and flips its sign after every shot.
     */
    public static float machineGunOffset;
    /**
     * Collision height, cached only on frames where rotation is exactly 0, so tilting on a slope
     * does not change getHalfHeight or groundOffset.
     */
    public float height;

    /**
     * The machine gun is a separate skeleton. Each frame updateGunBone places it at the body's
     * gunBone world position.
     */
    public SkeletonAnimation gunAnimation;
    public Bone gunBone;


    /**
     * Static value read from config; the constructor copies it into the final velocityLerpSpeed.
     */
    public static float originalVelXLerpSpeed;
    public final float velocityLerpSpeed;

    /**
     * Base ground speed. computeMoveSpeed scales it by the cosine of groundAngle.
     */
    public static float runSpeedTank;
    public float moveSpeed;

    /**
     * Set by alignToGround. canMoveInDirection also passes it to its probe rotation.
     */
    public float groundSlopeAngle;
    /**
     * Gun aim in degrees. rotateTowardFacing targets 0 or 180 for horizontal and 90 or 270 for
     * vertical, and moves toward the target by machineGunLerpSpeed degrees per frame.
     */
    public float gunAngle;
    /**
     * Distance from cannonBone to the gun root bone, measured once in the constructor. Bullets
     * spawn this far from gunBone.
     */
    public final float gunRadius;

    public float shootAngleOffset;

    public static float maxHPTank;
    public static float maxAmmoTank;
    /**
     * Starts at maxAmmoTank. STAND and MOVE switch to SHOOT only while it is not exactly zero.
     */
    public float ammo;

    public static float machineGunLerpSpeed;
    /**
     * False until the tank leaves PLAYER_ENTER, and cleared again by death event 70. paint draws
     * the gun skeleton only while this is true.
     */
    public boolean gunVisible;
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;
    /**
     * Each time tintTimer fires, updateTimers switches the tint colour. When exitTimer fires, the
     * tank switches to DIE.
     */
    public Timer tintTimer;
    public Timer exitTimer;

    public static float machineGunDamage;
    public static float missileDamage;
    /**
     * Facing passed to the constructor. After turnAnim ends, turnLoopAnim repeats until
     * facingDirection equals this value.
     */
    public int entryFacing;
    /**
     * Id of the sound started in beginDestructing, stored by its callback. Death events 60, 65 and
     * 70 use it to stop that sound.
     */
    public long soundInstanceId;
    public String gunBoneName;
    public Bone explosionBone;
    /**
     * Re-entry guard for _deallocateClass. It is true only while that method runs.
     */
    public boolean deallocated = false;

    /**
     * Order matters here: entityMapInfo and config must exist before loadTankConstants reads them,
     * and the timers and HP are built from the statics that call fills.
     */
    public PlayerTank(int type, int facing, BulletData bullet, EntityMapInfo e)
    {
        super(type, bullet, null);

        // Must be assigned before loadTankConstants, because getConfigFloat and getConfigString
        // read entityMapInfo.attributes.
        entityMapInfo = e;


        // Enters PLAYER_ENTER during construction. beginEnter resets inputs, marks the tank
        // player-controlled and sets gunAngle to 180 before any config value is read.
        initState();
        // Must precede loadTankConstants, which reads config.attributeMap for every default.
        loadConstantsFromConfig();
        loadTankConstants();
        tintColor = new Color();

        tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);


        // Built after loadTankConstants so the timers use the durations just loaded rather than
        // earlier static values.
        tintTimer = new Timer(maxTimeToTint);
        exitTimer = new Timer(maxTimeToGetOut);


        velocityLerpSpeed = originalVelXLerpSpeed;

        // Health and ammo start full from the values just loaded, including any per-entity map
        // overrides.
        maxHP = currentHP = maxHPTank;

        ammo = maxAmmoTank;

        entryFacing = facing;
        gunVisible = false;

        damage = machineGunDamage;

        // The next lines dereference gunAnimation, cannonBone and gunRoot, so all three must be
        // set once this call returns.
        loadConfig(config);


        gunAnimation.setPositionAndRotation(position.x, position.y, rotation);

        gunRadius = Utility.distanceBetweenCoords(cannonBone.getWorldX(), cannonBone.getWorldY(), gunRoot.getWorldX(), gunRoot.getWorldY());

        // The first machine-gun shot uses +machineGunOffset; animationEvent flips the sign after
        // each shot.
        shootAngleOffset = machineGunOffset;
        machineGunBulletData = new BulletData();

        // Both bullet pools are initialised by every tank constructed.
        Bullet.initPlayerMachineGunBulletPool();

        Bullet.initPlayerCustomBulletPool();
    }

    public BulletData machineGunBulletData;


    @Override
    public void resetState()
    {

    }

    /**
     * Only flags the ride VFX for removal. The reference is kept, so a second call just sets the
     * same flag again.
     */
    public void removeEffectEntity()
    {
        if (rideVfx != null)
            rideVfx.setRemove(true);
    }

    /**
     * moveSpeed is a non-negative magnitude and movingDirection supplies the sign. For example,
     * velocity.x 4, movingDirection -1 and deltaTime 1 move the tank 4 units to the left.
     */
    public void move()
    {
        velocity.x = computeVelocityX(moveSpeed);
        position.x += velocity.x * movingDirection * deltaTime;
    }

    /**
     * Zeroes every tuning static. The next constructor refills them through loadTankConstants.
     */
    public static void _initStatic()
    {

        machineGunOffset = 0f;
        originalVelXLerpSpeed = 0f;
        runSpeedTank = 0f;
        maxHPTank = 0f;
        maxAmmoTank = 0f;
        machineGunLerpSpeed = 0f;
        maxTimeToGetOut = 0f;
        maxTimeToTint = 0f;
        machineGunDamage = 0f;
        missileDamage = 0f;

    }

    @Override
    public void onGunChanged(Gun gun) {

    }

    @Override
    public void createCollision()
    {
        // The box is built from the body skeleton, so it follows the body animation and not the
        // gun skeleton.
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
    }

    @Override
    public void followCamera()
    {
        // Takes the camera only when the current target's ID is 100; any other target is left
        // alone.
        if (CameraController.getTarget().ID == 100)
            CameraController.setTarget(this);
    }

    @Override
    public void onPostUpdate()
    {

    }

    @Override
    public void initState()
    {
        // PLAYER_ENTER is set by assigning the field and calling enterMode directly. No exitMode
        // runs, because there is no previous mode yet.
        setEnterMode();
    }

    private void setEnterMode()
    {
        mode = Mode.PLAYER_ENTER;
        enterMode(mode);
    }

    /**
     * setMode passes the new mode. PLAYER_EXIT starts the exit animation here, and
     * animationStateComplete decides what follows it.
     */
    public void enterMode(Mode newMode)
    {

        // Each case only starts animations, effects or hand-off work. The previous mode's cleanup
        // has already run in exitMode when the call comes from setMode.
        switch (newMode)
        {
            case STAND:
                playStandAnim();
                break;
            case MOVE:
                onMoveStart();
                break;
            case SHOOT:
                playShootAnim();
                break;
            case PLAYER_ENTER:
                beginEnter();
                break;
            case HURT:
                beginHurt();
                break;
            case DIE:
                beginDie();
                break;
            case READY_FOR_ENTER:
                beginReadyForEnter();
                break;
            case PLAYER_EXIT:
                beginReady();
                break;
            case DESTRUCTING:
                beginDestructing();
                break;
        }
    }

    /**
     * Cleanup for the mode being left. Leaving PLAYER_ENTER shows the gun and HUD, and leaving
     * PLAYER_EXIT runs finishExit, which hands control back. animationStateComplete also calls
     * this directly for DIE without changing mode.
     */
    public void exitMode(Mode previousMode)
    {
        switch (previousMode) {
            case STAND:
                exitStand();
                break;
            case MOVE:
                exitMove();
                break;
            case SHOOT:
                exitShoot();
                break;
            case PLAYER_ENTER:
                showGunAndHud();
                break;
            case HURT:
                exitHurt();
                break;
            case DIE:
                exitDie();
                break;
            case READY_FOR_ENTER:
                exitReadyForEnter();
                break;
            case PLAYER_EXIT:
                finishExit();
                break;
            case DESTRUCTING:
                onDestructEnd();
                break;
        }
    }

    /**
     * PLAYER_ENTER only advances the body animation here. update calls animation.update again
     * later, so during entry the body animation is updated twice per frame.
     */
    public void updateByMode()
    {
        switch (mode)
        {
            case STAND:
                updateStanding();
                break;
            case MOVE:
                updateMoving();
                break;
            case DIE:
                updateDie();
                break;
            case SHOOT:
                updateShooting();
                break;
            case HURT:
                updateHurt();
                break;
            case PLAYER_ENTER:
                updateAnimation();
                break;
            case READY_FOR_ENTER:
                onReadyForEnterUpdate();
                break;
            case PLAYER_EXIT:
                onExitUpdate();
                break;
            case DESTRUCTING:
                updateDestructing();
                break;
        }
    }

    /**
     * Chooses the forward animation when the tank moves the way it faces and the backward one
     * otherwise; for example, facing 1 while moving -1 plays backwardAnim.
     */
    public final void updateMoving()
    {
        updateMovement();

        if (movingDirection == facingDirection)
            animation.setAnimation(forwardAnim, false, -1);
        else
            animation.setAnimation(backwardAnim, false, -1);

        rotateTowardFacing();

        updateGunSprite();

        // SHOOT is entered on jumpPressed, while shootPressed only drives the gun sprite. Down is
        // excluded because down plus jump is the exit combination in handleInput. STAND needs
        // velocity.x to be exactly 0.
        if (jumpPressed && !downPressed && ammo != 0f)
            setMode(Mode.SHOOT);
        else if (velocity.x == 0)
            setMode(Mode.STAND);


    }


    /**
     * Has no transition of its own. SHOOT ends in animationStateComplete when shootAnim finishes
     * without jump held.
     */
    public final void updateShooting()
    {
        rotateTowardFacing();
        updateGunSprite();


    }


    /**
     * Does not move the tank. Pressing left or right hands movement to MOVE on the next frame.
     */
    public final void updateStanding()
    {
        rotateTowardFacing();

        updateGunSprite();

        if (jumpPressed && !downPressed && ammo != 0f)
            setMode(Mode.SHOOT);
        else if (rightPressed || leftPressed)
            setMode(Mode.MOVE);
    }


    private void updateDie()
    {

    }

    /**
     * Only aims the gun. HURT ends when hurtAnim completes and animationStateComplete returns to
     * STAND.
     */
    private void updateHurt()
    {
        rotateTowardFacing();
    }

    private void updateMovement()
    {
        // moveSpeed is cleared first and set again only while a direction is held. After release,
        // move receives 0 and eases velocity down.
        resetMoveSpeed();

        updateFacingMovement();

        move();
    }

    /**
     * Right is checked after left, so holding both ends with movingDirection 1.
     */
    public void updateFacingMovement()
    {
        if (leftPressed)
        {
            movingDirection = -1;
            computeMoveSpeed();
        }
        if (rightPressed)
        {
            movingDirection = 1;
            computeMoveSpeed();
        }

    }

    public void computeMoveSpeed()
    {
        // For example, runSpeedTank 10 on a groundAngle of 60 degrees gives moveSpeed 5.
        // movementLocked forces 0, which move then handles like a released key.
        moveSpeed = runSpeedTank * Utility.cosDegrees(groundAngle);

        if (movementLocked)
            moveSpeed = 0f;
    }

    public void resetMoveSpeed()
    {
        moveSpeed = 0f;
    }

    /**
     * A zero target uses the dead-zone lerp, which decays velocity toward zero. Any other target
     * lerps velocity.x toward it by velocityLerpSpeed.
     */
    public float computeVelocityX(float targetSpeed)
    {
        if (targetSpeed == 0f)
            return Utility.lerpWithDeadZone(velocity.x, velocityLerpSpeed);
        return Utility.lerp(velocity.x, targetSpeed, velocityLerpSpeed);
    }


    private void loadConstantsFromConfig()
    {
        // A config assigned before this call is kept and not reloaded.
        if (config == null)
        {
            config = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerTank.csv");
        }

    }

    /**
     * Every float goes through getConfigFloat. A key missing from both the map and the CSV gives
     * Float.parseFloat a null and throws. This also writes the static Player.hurtBlinkTime, which
     * is shared by every Player.
     */
    private void loadTankConstants()
    {
        runSpeedTank = getConfigFloat("runSpeedTank");
        maxHPTank = getConfigFloat("maxHPTank");
        maxAmmoTank = getConfigFloat("maxAmmoTank");
        machineGunLerpSpeed = getConfigFloat("machineGunLerpSpeed");
        maxTimeToGetOut = getConfigFloat("maxTimeToGetOut");
        maxTimeToTint = getConfigFloat("maxTimeToTint");
        originalVelXLerpSpeed = getConfigFloat("originalVelXLerpSpeed");
        machineGunDamage = getConfigFloat("machineGunDamage");
        missileDamage = getConfigFloat("missileDamage");
        Player.hurtBlinkTime = getConfigFloat("hurtBlinkTime");
        machineGunOffset = getConfigFloat("machineGunOffset");

        bouncyBallImpactData = VFXData.load(getConfigString("bouncyBallImpactVFX"));
        bouncyBallImpactData = VFXData.load(getConfigString("bouncyBallImpactVFX"));

    }

    // Map values override the defaults from the config file.
    private String getConfigString(String key)
    {

        Object value;

        // getOrDefault evaluates the CSV lookup even when the map has the key. The cast to String
        // needs a String value or null from attributeMap.
        value = entityMapInfo.attributes.getOrDefault(key, (String) config.attributeMap.get(key));
        return (String) value;

    }

    /**
     * The map value wins. For example, a map entry runSpeedTank "6" yields 6 whatever the CSV
     * holds. Text that is not a number throws NumberFormatException.
     */
    private float getConfigFloat(String key)
    {


        Object value;

        value = entityMapInfo.attributes.getOrDefault(key, (String) config.attributeMap.get(key));
        return Float.parseFloat((String) value);


    }

    @Override
    public void checkGround()
    {
        // Ground state is saved before the skip check, so a skipped frame still records the
        // previous state.
        saveGroundState();
        if (skipGroundCheck)
        {
            return;
        }
        float offset = groundOffset;
        CollisionPoly polygon = null;
        // The probe point sits groundOffset below position and is shifted by this frame's
        // velocity.y, so it looks where the tank is about to be.
        float center = position.y + offset + velocity.y;

        polygon = PolygonMap.getInstance().getPolyAtFiltered(position.x, center, CollisionPoly.defaultMask);

        // A hit counts only while velocity.y is above zero. A polygon found while velocity.y is
        // zero or negative leaves the tank airborne.
        if (polygon != null && !(velocity.y <= 0))
        {
            if (polygon.isDeadly)
            {
                kill(null, 1, false, true);
                return;
            }
            // Deadly and damaging polygons return before alignToGround, so on those frames the
            // tank is not snapped or marked grounded.
            if (polygon.isHazard || polygon.isDamaging)
            {
                takeDamage(null, polygon.damage, 1);
                return;
            }

            alignToGround(polygon, center);

            onLanded();
            // Keeps a positive velocity.y after landing, so the next frame's probe passes the
            // velocity check and hits the ground again.
            velocity.y = 5;
            isOnGround = true;

        }
        else
        {
            isOnGround = false;
        }
    }

    /**
     * Builds a target angle from the held directions, with -999 meaning no target so the gun keeps
     * its angle. The left and right targets swap with facingDirection, so pressing toward the
     * facing side targets 180 when facing 1 and 0 otherwise.
     */
    private void rotateTowardFacing()
    {
        float currentRotation = gunAngle;
        float targetRotation = -999;
        // Straight up or down applies only when neither left nor right is held. Otherwise the
        // diagonal angles from Player are used.
        if (upPressed && !rightPressed && !leftPressed)
        {
            targetRotation = 90f;
        }
        if (downPressed && !rightPressed && !leftPressed)
        {
            targetRotation = 270f;
        }
        if (facingDirection == 1)
        {
            if (rightPressed)
            {
                if (upPressed)
                {
                    targetRotation = Player.getUpAngleNear180();
                } else if (downPressed)
                {
                    targetRotation = Player.getDownAngleNear180();
                } else
                {
                    targetRotation = 180f;
                }

            } else if (leftPressed)
            {
                if (upPressed)
                {
                    targetRotation = Player.getUpAngleNear0();

                } else if (downPressed)
                {
                    targetRotation = Player.getDownAngleNear0();
                } else
                {
                    targetRotation = 0f;
                }
            }
        } else
        {
            if (rightPressed)
            {
                if (upPressed)
                {
                    targetRotation = Player.getUpAngleNear0();
                } else if (downPressed)
                {
                    targetRotation = Player.getDownAngleNear0();
                } else
                {
                    targetRotation = 0f;
                }
            } else if (leftPressed)
            {
                if (upPressed)
                {
                    targetRotation = Player.getUpAngleNear180();
                } else if (downPressed)
                {
                    targetRotation = Player.getDownAngleNear180();

                } else
                {
                    targetRotation = 180f;
                }
            }
        }
        if (targetRotation != -999)
        {
            // Moves one step of machineGunLerpSpeed degrees in the sign of the difference. If the
            // remaining difference is no larger than a step, the angle snaps to the target so it
            // does not swing back and forth around it.
            float diff = Utility.angleDifference(currentRotation, targetRotation);
            float dir = Utility.signOf(diff);
            float speed = dir * machineGunLerpSpeed;
            currentRotation = Utility.addAngles(currentRotation, speed);
            diff = Utility.angleDifference(currentRotation, targetRotation);
            if (Math.abs(diff) <= Math.abs(speed))
            {
                currentRotation = targetRotation;
            }

            gunAngle = currentRotation;

        }
    }

    /**
     * Samples each x upward from y in 50-unit steps at y+50, y+100, y+150 and y+200. The fifth
     * step reaches y+250, which passes the 200 limit, so it returns defaultLocalAngle even if a
     * polygon was found there.
     */
    public float findSlopeAngle(float x1, float x2, float y, float defaultLocalAngle)
    {
        CollisionPoly p1 = null;
        CollisionPoly p2 = null;
        float y1 = y;
        while (p1 == null)
        {
            y1 = y1 + 50;
            p1 = PolygonMap.getInstance().getPolyAt(x1, y1) ;
            if (y1 - y > 200)
            {
                return defaultLocalAngle;
            }
        }
        // Uses the surface y of the found polygon at that x, or y itself if there is no
        // intersection.
        y1 = Utility.valueOrDefault(p1.getYIntersections(x1), y);
        float y2 = y;
        while (p2 == null)
        {
            y2 = y2 + 50;
            p2 = PolygonMap.getInstance().getPolyAt(x2, y2);
            if (y2 - y > 200)
            {
                return defaultLocalAngle;
            }
        }
        y2 = Utility.valueOrDefault(p2.getYIntersections(x2), y);
        // The magnitude comes from the absolute deltas. The sign is flipped when deltaY is
        // negative and flipped again on return, so deltaY of zero or more gives a negative or zero
        // result. Equal x values return the default.
        float deltaY = y1 - y2;
        float deltaX = x1 - x2;
        if (deltaX != 0)
        {
            float angle = Utility.atan2Degrees(Math.abs(deltaX), Math.abs(deltaY));

            if (deltaY < 0)
            {
                angle = -angle;
            }


            return -angle;
        } else
        {
            return defaultLocalAngle;
        }
    }

    @Override
    public float getCollisionHeight()
    {

        // Returns the box width. canMoveInDirection uses this value as the tank's width.
        return collision.getWidth();
    }

    @Override
    public void _deallocateClass()
    {
        // Blocks a nested call while deallocation is in progress. The flag is cleared at the end,
        // so a later call runs the full release again.
        if (deallocated)
            return;

        deallocated = true;
        if (config != null)
        {
            config.release();
        }
        config = null;
        mode = null;

        muzzleBone = null;

        // The gun skeleton is freed here. Body assets are left to super._deallocateClass.
        if (gunAnimation != null)
            gunAnimation.deallocate();
        gunAnimation = null;

        gunBone = null;
        cannonBone = null;
        explosionBone = null;

        if (tintTimer != null) tintTimer.clearFinished();
        tintTimer = null;

        if (exitTimer != null) exitTimer.clearFinished();
        exitTimer = null;

        super._deallocateClass();
        deallocated = false;
    }

    public enum Mode
    {
        STAND, MOVE, DIE, SHOOT, HURT, PLAYER_ENTER, READY_FOR_ENTER, PLAYER_EXIT, DESTRUCTING;

        /**
         * Returns a new array on every call, in declaration order.
         */
        public static Mode[] allModes()
        {
            return new Mode[]{STAND, MOVE, DIE, SHOOT, HURT, PLAYER_ENTER, READY_FOR_ENTER, PLAYER_EXIT, DESTRUCTING};
        }

    }

    public static void _deallocateStatic()
    {

    }


    @Override
    public void update()
    {
        // bodyRoot stays null until loadAssets. Both skeleton roots receive the same scale so the
        // gun matches the body.
        if (bodyRoot != null)
        {
            bodyRoot.setScaleX(getScaleX());
            bodyRoot.setScaleY(getScaleY());

            gunRoot.setScaleX(getScaleX());
            gunRoot.setScaleY(getScaleY());


        }

        // Caching the height only when level keeps getHalfHeight steady while the tank tilts on
        // slopes.
        if (rotation == 0)
        {
            height = collision.getHeight();
        }

        // Ground snap, the vertical push-out for type 85 and the wall block all run before the
        // mode logic, so mode decisions see this frame's position and velocity.
        checkGround();
        updateGroundMovementMSTank();
        updateForwardBlock();


        if (isPlayerControlled())
        {
            updateRider();
        }

        tickEffects(deltaTime);


        if (mode != null)
        {
            updateByMode();
        }

        // Runs after updateByMode, so a down-plus-jump exit overrides any transition chosen
        // earlier this frame.
        handleInput();

        // Uses gunBone's world position from the previous animation update, because
        // animation.update runs further down.
        updateGunBone();

        animation.spineSkeleton.skeleton.setFlipX(isFacingRight());
        gunAnimation.skeleton.skeleton.setFlipX(facingDirection == 1);
        // Sets rotation from the ground slope after the gun was placed with the old rotation. The
        // new value applies to the gun on the next frame.
        updateGunAim();

        syncPosition();
        animation.update();
        collision.update();


        postAnimationUpdate();
        updateTimers();
        updateAttachedObjects();

        lateUpdate();

        if (dieExplosions != null)
            dieExplosions.update();

        // Recomputed every frame from the cached height for the next checkGround.
        groundOffset = getHalfHeight();


    }

    private void handleInput()
    {
        // Holding down shows the exit hint and adding jump starts PLAYER_EXIT. Both are ignored
        // while entering, exiting or waiting for a rider.
        if (downPressed && isEnteringOrExiting()==false)
        {
            if (jumpPressed)
            {
                setMode(Mode.PLAYER_EXIT);
            } else
            {
                ControllerManager.showExitHint();
            }
        } else
        {

            // The hint is hidden only while the tank is ridden and not dying, so the hint state is
            // left alone in other cases.
            if (isPlayerControlled() && isDying() == false)
            {
                ControllerManager.hideExitHint();
            }
        }
    }

    public final void updateGunSprite()
    {
        // The gun sprite loops SHOOT while the shoot action is held. Actual shots come from
        // animation event 100.
        if (shootPressed)
        {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.SHOOT, false, -1);
        } else
        {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        }

    }

    private void updateGunBone()
    {
        float x = gunBone.getWorldX();
        float y = gunBone.getWorldY();

        // The gun skeleton takes the body's rotation so the gun tilts with the hull on slopes.
        gunAnimation.setPositionAndRotation(x, y, rotation);
    }

    @Override
    public void updateTimers()
    {
        // When the blink timer fires, the tint becomes white if it equals Color.SCARLET and
        // Enemy.HIT_TINT otherwise.
        if (tintTimer.advance(deltaTime))
        {
            if (tintColor.equals(Color.SCARLET))
                tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
            else
                tintColor.set(Enemy.HIT_TINT);
        }

        if (exitTimer.advance(deltaTime))
        {
            setMode(Mode.DIE);
        }

        // The test is for exactly 120 elapsed frames, so it triggers on that one frame. It
        // replaces tintTimer with a 0.13 second timer, which makes the blink faster near the end
        // of the exit countdown.
        if (exitTimer.getElapsedFrames() == 120)
        {
            tintTimer = new Timer(0.13f);
            tintTimer.startIfSet();
        }


        updateImmunityTimer();
        updateDamageBoostTimer();
        updateHurtTimer();
        updateSpeedTimer();
    }

    private void updateAnimation()
    {
        animation.update();
    }

    @Override
    public void syncPosition()
    {
        // Copies position into trackedPosition every frame after the gun has been placed.
        trackedPosition.x = position.x;
        trackedPosition.y = position.y;
    }

    /**
     * Probes the ground a quarter of the collision width to each side. For example, width 100 at x
     * 500 gives probes at 475 and 525, slightly below centre by a tenth of the collision height.
     */
    public void updateGunAim()
    {
        float mind = collision.getWidth() * 0.25f;

        float x1, x2;
        x1 = position.x - mind;
        x2 = position.x + collision.getWidth() * 0.25f;

        // The right-hand point is passed first. The current rotation is the fallback, so the tank
        // keeps its tilt when no ground is found.
        float findSlopeAngle = findSlopeAngle(x2, x1, position.y + collision.getHeight() * 0.1f, rotation);

        // The slope angle is negated when facingDirection is 1, to match the flipped body
        // skeleton.
        if (facingDirection == 1)
        {
            findSlopeAngle = -findSlopeAngle;
        }
        rotation = findSlopeAngle;

        // The muzzle-flash bone takes gunAngle, so the flash points where the gun aims.
        explosionBone.setRotation(gunAngle);

    }

    private boolean isEnteringOrExiting()
    {
        // READY_FOR_ENTER counts as entering. It blocks damage in takeDamage and the exit
        // combination in handleInput.
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode==Mode.READY_FOR_ENTER;
    }

    private boolean isHurt()
    {
        return mode == Mode.HURT;
    }

    private void onExitUpdate()
    {
    }

    private void onReadyForEnterUpdate()
    {
    }

    @Override
    public boolean isShooting()
    {
        // Reports whether the shoot action is held, not whether the mode is SHOOT.
        return    shootPressed;
    }
    //States

    public final void exitStand()
    {
    }

    public final void exitMove()
    {
    }

    private void exitDie()
    {
    }

    public final void exitShoot()
    {
    }

    private void exitHurt()
    {


    }

    public final void exitReadyForEnter()
    {
        // Removes the VFX that beginReadyForEnter may have created.
        removeEffectEntity();
    }

    public final void playStandAnim()
    {
        animation.setAnimation(standAnim, false, -1);
    }

    public final void onMoveStart()
    {
    }

    public final void playShootAnim()
    {
        // Plays once. animationStateComplete replays it while jump is held.
        animation.setAnimation(shootAnim, false, 1);
    }

    private void beginHurt()
    {
        // Also starts the inherited hurt blink and onHurt. HURT then blocks further damage until
        // hurtAnim completes.
        animation.setAnimation(hurtAnim, false, 1);
        startHurtBlink();
        onHurt();


    }

    private void beginDie()
    {
        // Zero HP routes later animation events 60, 65 and 70 into the death branch of
        // animationEvent. The blink is stopped so the tank dies untinted.
        currentHP = 0;
        tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
        tintTimer.stop();
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);


        animation.setAnimation(dieAnim, false, 1);


    }

    private void beginEnter()
    {
        // Resets inputs so a press held by the on-foot player does not carry over into the tank.
        ControllerManager.resetInputs();
        playerControlled = true;


        removeEffectEntity();

        animation.setAnimation(turnAnim, false, 1);

        // Gun starts level at 180. rotateTowardFacing then turns it toward whatever direction is
        // held.
        gunAngle = 180f;


    }

    private void beginReady()
    {
        // Plays the exit animation once. animationStateComplete chooses the next mode from
        // currentHP when it ends.
        animation.setAnimation(exitAnim, false, 1);


        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);

    }

    private void beginReadyForEnter()
    {
        // The entry VFX is skipped while the exit timer runs, so a tank counting down to
        // destruction shows no entry effect.
        if (isExitTimerRunning() == false)
            rideVfx = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1.0f, 1.0f, 1, 1.0f, playerInBone, this, false, false);
        // enterAnim loops while the tank waits for a rider. onCollision handles boarding in this
        // mode.
        animation.setAnimation(enterAnim, false, -1);
    }

    /**
     * Starts the destruct countdown: HP set to zero, the controller disabled, an exit VFX, the
     * tint blink, a sound and the exitTimer. When the timer fires, updateTimers switches to DIE.
     */
    private void beginDestructing()
    {
        currentHP = 0;
        ControllerManager.disableController(controller);
        rideVfx = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1f, 1f, 1, 1f, playerInBone, this, false, false);
        if (tintColor != null)
            tintColor.set(Enemy.HIT_TINT);
        tintTimer.startIfSet();

        // The sound id arrives through the callback and is stored so death events can stop this
        // sound.
        SoundManager.playSoundNotify(365, 1f, true, new SoundCallBack()
        {
            @Override
            public void onSoundPlayed(int soundType, long id, float volume)
            {
                PlayerTank.setSoundId(PlayerTank.this, id);
            }
        });
        // DESTRUCTING counts as dying, so takeDamage ignores hits during the countdown.
        exitTimer.startIfSet();

        if (showTutorial!=null){
            showTutorial.close();

        }


    }

    private void onDestructEnd()
    {
        removeEffectEntity();
    }

    /**
     * Runs when PLAYER_EXIT is left, which happens when exitAnim completes and setMode moves to
     * READY_FOR_ENTER or DIE. The shared transfer info is filled before transfer is called.
     */
    private void finishExit()
    {
        ControllerManager.resetInputs();
        ControllerManager.returnToPlayer();

        playerControlled = false;

        PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
        transferInfo.ride = this;
        transferInfo.rideType = type;
        transferInfo.ejected = false;
        transferInfo.isDestroyed = false;

        ViewGameplay.playerManager.transfer(this);
        HUDManager.noOp();
        releaseRide();

    }

    private void showGunAndHud()
    {
        // Runs when PLAYER_ENTER is left, so the gun appears only once the entry turn has
        // finished.
        gunVisible = true;
        HUDManager.playAnimation(type);
    }

    @Override
    public boolean isDying()
    {
        // DESTRUCTING also counts, which blocks damage and keeps the exit hint from being hidden.
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    @Override
    public void onDeathComplete()
    {

        // Re-enables the controller that beginDestructing disabled.
        ControllerManager.enableController(controller);
        ViewGameplay.getInstance().onRideDetached();
    }

    @Override
    public float getHalfHeight()
    {
        // Based on the height cached while level. It stays 0 until a frame with rotation exactly 0
        // has run.
        return height / 2f;
    }

    @Override
    public float getBottomOffset()
    {
        return position.y - collision.getTop();
    }

    private void updateDestructing()
    {

    }

    public void setMode(Mode newMode)
    {
        // The old mode's exit hook runs before the field changes and the enter hook after it.
        // Setting the same mode again reruns both, which restarts that mode's animation.
        exitMode(mode);
        mode = newMode;
        enterMode(mode);
    }

    @Override
    public void loadAssets(EntityMapInfo entityMapInfo)
    {
        // Runs first, because gunBoneName and the body animation must exist before the bone
        // lookups below.
        loadTypeAssets();
        BitmapCacher.loadMachineGunSkeleton();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        gunBone = animation.spineSkeleton.skeleton.findBone(gunBoneName);
        // Bone names are fixed strings. A bone missing from the skeleton would leave these fields
        // null, and they are dereferenced later without checks.
        cannonBone = gunAnimation.skeleton.skeleton.findBone("bone4");
        explosionBone = gunAnimation.skeleton.skeleton.findBone("explosionBoneFireBone");


        playerInBone = animation.spineSkeleton.skeleton.findBone("playerIn");

        bodyRoot = animation.spineSkeleton.skeleton.getRootBone();
        gunRoot = gunAnimation.skeleton.skeleton.getRootBone();
        onResourcesLoaded();

    }

    /**
     * Type 21 loads the small tank skeleton, type 22 the mid tank, type 85 the mother bot, and any
     * other type, including 19, uses the default skeleton.
     */
    public final void loadTypeAssets()
    {
        switch (type)
        {
            case 21:
            {
                BitmapCacher.loadTank1Skeleton();

                animation = new SkeletonAnimation(this, BitmapCacher.tank1Skeleton);
                standAnim = Constants.SMALL_TANK.SMALL_STAND;
                forwardAnim = Constants.SMALL_TANK.SMALL_MOVE_FORWARD;
                backwardAnim = Constants.SMALL_TANK.SMALL_MOVE_BACKWARD;
                shootAnim = Constants.SMALL_TANK.SMALL_SHOOT;
                dieAnim = Constants.SMALL_TANK.DIE;
                hurtAnim = Constants.SMALL_TANK.SMALL_HURT;
                turnAnim = Constants.SMALL_TANK.SMALL_TURN;
                enterAnim = Constants.SMALL_TANK.SMALL_ENTER;
                exitAnim = Constants.SMALL_TANK.SMALL_EXIT;
                turnLoopAnim = Constants.SMALL_TANK.SMALL_TURN_LOOP;

                gunBoneName = "MGGun";
                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle");
                break;
            }
            case 22:
            {
                BitmapCacher.loadTank3Skeleton();

                animation = new SkeletonAnimation(this, BitmapCacher.tank3Skeleton);
                standAnim = Constants.SMALL_TANK.MID_STAND;
                forwardAnim = Constants.SMALL_TANK.MID_MOVE_FORWARD;
                backwardAnim = Constants.SMALL_TANK.MID_MOVE_BACKWARD;
                shootAnim = Constants.SMALL_TANK.MID_SHOOT;
                dieAnim = Constants.SMALL_TANK.DIE;
                hurtAnim = Constants.SMALL_TANK.MID_HURT;
                turnAnim = Constants.SMALL_TANK.MID_TURN;
                enterAnim = Constants.SMALL_TANK.MID_ENTER;
                exitAnim = Constants.SMALL_TANK.MID_EXIT;
                turnLoopAnim = Constants.SMALL_TANK.MID_TURN_LOOP;

                gunBoneName = "MGGun";
                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle");
                break;
            }
            case 85:
            {
                BitmapCacher.loadMotherBotSkeleton();
                animation = new SkeletonAnimation(this, BitmapCacher.motherBotSkeleton);
                standAnim = Constants.MOTHER_BOT.STAND;
                forwardAnim = Constants.MOTHER_BOT.MOVE_FORWARD;
                backwardAnim = Constants.MOTHER_BOT.MOVE_BACKWARD;
                shootAnim = Constants.MOTHER_BOT.SHOOT;
                dieAnim = Constants.MOTHER_BOT.DIE;
                hurtAnim = Constants.MOTHER_BOT.HURT;
                turnAnim = Constants.MOTHER_BOT.TURN;
                exitAnim = Constants.MOTHER_BOT.EXIT;
                enterAnim = Constants.MOTHER_BOT.ENTER;
                turnLoopAnim = Constants.MOTHER_BOT.TURN_LOOP;

                gunBoneName = "MGGun";
                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle1");
                break;
            }
            default:
            {
                BitmapCacher.loadTank4Skeleton();
                animation = new SkeletonAnimation(this, BitmapCacher.tank4Skeleton);
                standAnim = Constants.SMALL_TANK.STAND;
                forwardAnim = Constants.SMALL_TANK.MOVE_FORWARD;
                backwardAnim = Constants.SMALL_TANK.MOVE_BACKWARD;
                shootAnim = Constants.SMALL_TANK.SHOOT;
                dieAnim = Constants.SMALL_TANK.DIE;
                hurtAnim = Constants.SMALL_TANK.HURT;
                turnAnim = Constants.SMALL_TANK.TURN;
                exitAnim = Constants.SMALL_TANK.EXIT;
                enterAnim = Constants.SMALL_TANK.ENTER;
                turnLoopAnim = Constants.SMALL_TANK.TURN_LOOP;

                gunBoneName = "MGGun";
                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle1");
                // Only the default type changes bulletData here. The fire methods overwrite
                // baseDamage before each shot anyway.
                bulletData.baseDamage=1;
                bulletData.speed=20;
                break;

            }
        }
    }

    @Override
    public void initialize()
    {
        super.initialize();

    }

    private boolean isExitTimerRunning()
    {
        // Running only during the destruct countdown started in beginDestructing. It blocks
        // boarding and the entry VFX.
        return exitTimer.isRunning();
    }

    @Override
    public void onTransferIn(PlayerManager.TransferInfo transferInfo)
    {
        // Moves the tank's collision to the rideableVehicle layer when it is transferred in.
        collision.setLayer("rideableVehicle");
    }

    @Override
    public void alignToGround(CollisionPoly collisionPolygon, float y)
    {
        groundSlopeAngle = 0f;
        // The entry nearest y gives the surface height, and the entry right after it is read as
        // the slope angle.
        float[] lineY = collisionPolygon.getIntersectionsAtX(collisionPolygon.lastCollisionX);

        int index = Utility.nearestIndex(lineY, y);
        float diff1 = lineY[index];

        groundSlopeAngle = lineY[index + 1];
        // Brings the angle within 180 of rotation. For example, rotation 0 and a read value of 350
        // become -10, then negation gives 10, and movingDirection -1 gives -10.
        if (Math.abs(rotation - groundSlopeAngle) > 180)
            groundSlopeAngle -= 360;

        groundSlopeAngle = -groundSlopeAngle;

        // A slope of 90 is treated as flat; otherwise the angle is mirrored by the moving direction.
        if (groundSlopeAngle == 90)
            groundSlopeAngle = 0;
        else
            groundSlopeAngle = groundSlopeAngle * movingDirection;

        if (Math.abs(rotation - groundSlopeAngle) > 180)
            groundSlopeAngle -= 360;
        // Eases rotation 40 percent of the way toward the slope each frame instead of snapping to
        // it.
        rotation = Utility.lerp(rotation, groundSlopeAngle, 0.4f);
        // Slopes steeper than 70 degrees are not stood on. The tank is left airborne and is
        // neither snapped nor registered.
        if (Math.abs(groundSlopeAngle) > 70f)
        {
            isOnGround = false;
            return;
        }

        collisionPolygon.standingObjects.add(this);


        groundPoly = collisionPolygon;
        {
            // Places the tank's bottom on the surface at diff1, using groundOffset as the half
            // height.
            position.y = diff1 - groundOffset;
        }


        groundAngle = groundSlopeAngle;
    }

    // Looks for a wall ahead in the given direction and pushes the tank back out of it.
    public boolean canMoveInDirection(float direction)
    {
        // The probe sits half a width ahead in the given direction plus this frame's horizontal
        // motion, at the vertical middle of the current collision box.
        float width = getCollisionHeight();
        float halfBoxHeight = (collision.boxes.get(collisionIndex).getBottom() - collision.boxes.get(collisionIndex).getTop()) / 2.0f;
        float boxTop = collision.boxes.get(collisionIndex).getTop();
        float halfWidthOffset = width / 2.0f * direction;
        float checkX = position.x + halfWidthOffset + velocity.x * direction;
        float checkY = boxTop + halfBoxHeight + velocity.y;
        float margin = halfBoxHeight * 0.55f;

        Utility.rotateX(position.x, position.y, checkX, checkY - margin, groundSlopeAngle * direction);
        Utility.rotateY(position.x, position.y, checkX, checkY - margin, groundSlopeAngle * direction);

        CollisionPoly polygon = PolygonMap.getInstance().getPolyAtFiltered(checkX, checkY, CollisionPoly.defaultMask);

        Utility.rotateX(position.x, position.y, checkX, checkY + margin, groundSlopeAngle * direction);
        Utility.rotateY(position.x, position.y, checkX, checkY + margin, groundSlopeAngle * direction);

        if (polygon == null)
        {
            polygon = PolygonMap.getInstance().getPolyAtFiltered(checkX, checkY, CollisionPoly.defaultMask);
        }

        // Only solid polygons count; passable, trigger and inactive ones are ignored. Deadly and
        // damaging polygons return true after kill or damage, so only a push-back returns false.
        if (polygon != null && !polygon.isPassable && !polygon.isTrigger && !polygon.isInactive)
        {
            if (polygon.isDeadly)
            {
                kill(null, !polygon.facesRight ? 1 : 2, false, true);
                return true;
            }
            if (polygon.isDamaging)
            {
                takeDamage(null, polygon.damage, !polygon.facesRight ? 1 : 2);
                return true;
            }

            float wallX = Utility.valueOrDefault(polygon.getXIntersections(polygon.lastCollisionY), position.x);
            // Pushes back when the front edge is past the wall. For example, direction 1, x 100
            // and half width 30 against a wall at 125: 130 is greater than 125, so x becomes 95.
            if ((position.x + halfWidthOffset) * direction > direction * wallX)
            {
                position.x = wallX - halfWidthOffset;
                if (polygon.isHazard)
                {
                    takeDamage(null, polygon.damage, polygon.facesRight ? 2 : 1);
                }
                return false;
            }
        }
        return true;


    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect)
    {
        // While ridden, the tank always counts as inside the camera rectangle. Otherwise a
        // standard rectangle overlap test decides.
        if (isPlayerControlled())
        {
            return true;
        }
        return left < cameraRect.right && right > cameraRect.left && top < cameraRect.bottom && bottom > cameraRect.top;

    }

    @Override
    public boolean isPlayerControlled() {

        return playerControlled;
    }

    @Override
    public void setDeltaTime(float deltaTime)
    {
        // Ignores the passed value, so the tank always steps with the fixed delta.
        super.setDeltaTime(Player.fixedDeltaTime);

    }

    /**
     * Static setter used by the anonymous sound callback in beginDestructing.
     */
    public static void setSoundId(PlayerTank playerTank, long soundId)
    {
        playerTank.soundInstanceId = soundId;
    }

    @Override
    public void onActionPressed(AG2Action action) {
        // SHOOT only sets the held flag. Every other action goes to Player's handling.
        switch (action) {
            case SHOOT:
                shootPressed = true;
                return;
            default:
                super.onActionPressed(action);
                return;
        }
    }

    @Override
    public void onActionReleased(AG2Action action) {
        switch (action) {
            case SHOOT:
                shootPressed = false;
                return;
            default:
                super.onActionReleased(action);
                return;
        }
    }

    @Override
    public void onEntityHit(Entity other) {
        // Any bullet that touches the tank gets external event 12.
        if (other != null && other.isBullet)
            other.bullet.onExternalEvent(12, this);
    }

    @Override
    public void animationEvent(int eventType, float percent, String strName) {
        // Event 15 flips facingDirection, which ends the turn loop in animationStateComplete once
        // facing matches entryFacing.
        if (eventType == 15) {
            facingDirection = -facingDirection;

        } else if (eventType == 100) {

            float angle = gunAngle;
            // The direction comes from gunAngle. For example, angle 180 with facing 1 gives xVel
            // 1, and angle 90 gives yVel -1.
            float xVel = -Utility.cosDegrees(angle) * facingDirection;
            float yVel = -Utility.sinDegrees(angle);
            // The spawn point is gunRadius from gunBone at angle plus offset. The offset's sign
            // flips after each shot, so an offset of 5 at angle 180 alternates between 185 and
            // 175.
            float x = gunBone.getWorldX() - gunRadius * Utility.cosDegrees(shootAngleOffset + angle);
            float y = gunBone.getWorldY() - gunRadius * Utility.sinDegrees(shootAngleOffset + angle);
            shootAngleOffset = -shootAngleOffset;

            {
                float scaleX = 1, scaleY = 1;

                float bulletAngle = angle;
                if (facingDirection == 1) {
                    // The angle is mirrored when facing 1 to match the flipped gun skeleton. A
                    // damage boost multiplies the bullet damage.
                    bulletAngle = 180f - angle;
                }
                float damageMultiplier = damageBoosted ? Player.damageBoostMultiplier : 1.0f;
                machineGunBulletData.set(x, y, xVel, yVel, scaleX, scaleY, bulletAngle, machineGunDamage * damageMultiplier, false, drawOrder + 1);
                PlayerTankMachineGunBullet.generateBullet(machineGunBulletData);

                ScoreManager.accuracy.recordShot(ID);
            }

        } else if (eventType == 10)
        {

            // Event 10 fires the type's special weapon and records the shot.
            fireByType();
            ScoreManager.accuracy.recordShot(ID);
        }
        else if(currentHP<=0) {

            if(eventType==60) {
                SoundManager.stopSound(365, soundInstanceId);
                dieExplosions.start();
            }
            if(eventType==65){
                SoundManager.stopSound(365, soundInstanceId);

                // Event 65 hands control back with isDestroyed false, and only when the tank is
                // still ridden.
                if(isPlayerControlled()) {

                    ControllerManager.resetInputs();
                    ControllerManager.returnToPlayer();

                    PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
                    transferInfo.ride = this;
                    transferInfo.rideType = type;
                    transferInfo.ejected = false;
                    transferInfo.isDestroyed = false;

                    ViewGameplay.playerManager.transfer(this);
                    HUDManager.noOp();
                }
            }
            // Event 70 stops and resets the death explosions and hides the gun.
            if(eventType==70) {
                SoundManager.stopSound(365, soundInstanceId);

                dieExplosions.stop();
                dieExplosions.reset();
                gunVisible = false;
            }

        }
    }

    @Override
    public void animationStateComplete(int animId)
    {
        if (animId == shootAnim)
        {
            // Keeps replaying shootAnim while jump is held; otherwise the tank returns to STAND.
            if (jumpPressed)
                animation.setAnimation(shootAnim, true, 1);
            else
                setMode(Mode.STAND);
        } else if (animId == dieAnim)
        {
            // Calls exitMode directly and not setMode, so mode stays DIE until removal.
            exitMode(Mode.DIE);
            setRemove(true);
        } else if (animId == turnAnim)
        {
            if (facingDirection != entryFacing)
                animation.setAnimation(turnLoopAnim, true, 1);
            else
                setMode(Mode.STAND);
        } else if (animId == turnLoopAnim)
        {
            setMode(Mode.STAND);
        } else if (animId == exitAnim)
        {
            // With HP left, the tank waits to be boarded again. At zero HP the countdown timer is
            // stopped and it dies, and both paths run finishExit through setMode.
            if (currentHP > 0)
            {
                setMode(Mode.READY_FOR_ENTER);
            } else
            {
                exitTimer.stop();
                setMode(Mode.DIE);
            }
        } else if (animId == hurtAnim)
        {
            setMode(Mode.STAND);
        }
    }

    public boolean isFacingRight()
    {
        if (type == 85)
        {
            return facingDirection == 1;
        }
        return facingDirection == 1;
    }

    /**
     * Type 19 counts as a tank here, but loadTypeAssets gives it the default skeleton.
     */
    public static boolean isTankType(int type)
    {
        return type == 21
                || type == 19
                || type == 85
                || type == 22;
    }

    /**
     * Loaded in loadTankConstants. fireBouncyBall attaches it for a single shot.
     */
    public VFXData bouncyBallImpactData;

    /**
     * Writes into the shared bulletData. The angle is 180 when facing 1, and damage is
     * missileDamage, for example 40, or 80 with a boost multiplier of 2.
     */
    public void fireHomingMissile()
    {
        float angle = 0f;
        if (facingDirection == 1)
        {
            angle = 180f;
        }

        float shotDamage;
        if (damageBoosted)
        {
            shotDamage = missileDamage * Player.damageBoostMultiplier;
        } else
        {
            shotDamage = missileDamage;
        }
        bulletData.baseDamage = bulletData.damage = shotDamage;

        bulletData.impactVFX = Bullet.getRandomMissileImpact();
        // Spawns at the muzzle with an x velocity equal to facingDirection and no y velocity.
        bulletData.set(muzzleBone.getWorldX(), muzzleBone.getWorldY(), facingDirection, 0, getScaleX(), getScaleY(), angle, bulletData.damage, false, drawOrder + 1);
        PlayerCustomBullet.generateBullet(bulletData);
    }

    public void fireBouncyBall()
    {
        float shotDamage;
        if (damageBoosted)
        {
            shotDamage = missileDamage * Player.damageBoostMultiplier;
        } else
        {
            shotDamage = missileDamage;
        }
        bulletData.baseDamage = bulletData.damage = shotDamage;

        bulletData.set(muzzleBone.getWorldX(), muzzleBone.getWorldY(), facingDirection, 1, getScaleX(), getScaleY(), 0, bulletData.damage, false, drawOrder + 1);
        // The impact VFX is attached only for this shot and then cleared, so the shared bulletData
        // does not pass it to later shots.
        bulletData.impactVFX = bouncyBallImpactData;
        BouncyBallBullet.generateBullet(bulletData);
        bulletData.impactVFX = null;
    }

    /**
     * Fills the shared bulletData with boosted missile damage, a target 600 units ahead at the
     * tank's height, a speed of 2 and a delay of 0.3.
     */
    public void fireLaser()
    {
        float shotDamage;
        if (damageBoosted)
            shotDamage = missileDamage * Player.damageBoostMultiplier;
        else
            shotDamage = missileDamage;

        bulletData.baseDamage = bulletData.damage = shotDamage;
        bulletData.set(muzzleBone.getWorldX(), muzzleBone.getWorldY(), 0f, 0f, getScaleX(), getScaleY(), 0, bulletData.damage, false, drawOrder + 1);
        bulletData.targetX = position.x + facingDirection * 600;
        bulletData.targetY = position.y;
        bulletData.speed = 2;
        bulletData.delay = 0.3f;
    }

    public final void fireByType()
    {
        // Type 19 fires a missile, type 21 a bouncy ball, and types 22 and 85 use fireLaser. Other
        // types do nothing.
        switch (type)
        {
            case 19:
                fireHomingMissile();
                break;
            case 85:
                fireLaser();
                break;
            case 21:
                fireBouncyBall();
                break;
            case 22:
                fireLaser();
                break;
        }

    }

    public void updateForwardBlock()
    {
        // Runs the wall probe for the current moving direction each frame. The external block flag
        // also stops movement and is cleared afterward, so it must be set again every frame.
        canMoveForward = canMoveInDirection(movingDirection);
        if (canMoveForward == false || blockedThisFrame)
        {
            stopForwardMovement();
        }
        blockedThisFrame = false;
    }

    @Override
    public boolean onCollision(GameObject entity)
    {

        // An entity with ID 9992 activates a switch. An entity with ID 100 is treated as a Player
        // and may board only while the tank is in READY_FOR_ENTER. Every path returns false.
        if (entity.ID == 9992)
        {
            activateSwitch(entity);
        } else if (entity.ID == 100 && mode == Mode.READY_FOR_ENTER)
        {

            Player player = (Player) entity;
            // Boarding needs the player to be able to ride, no destruct countdown, and the player
            // not already controlled; the ride is stored on the player before the enter request.
            if (player.canRide() && isExitTimerRunning() == false && player.isPlayerControlled() == false)
            {
                player.rideToMount = this;

                ControllerManager.enterRide();
            }
        } else
        {
            handleCollision(entity);
        }


        return false;
    }

    @Override
    public void activateSwitch(GameObject object)
    {
        // canRide always returns true here, so every switch contact sends event 603.
        if (canRide())
        {
            ((Switch_v2) object).onExternalEvent(603, this);
        }
    }

    @Override
    public boolean canRide()
    {
        return true;
    }

    @Override
    public boolean isVehicle()
    {
        return true;
    }

    // Only type 85 pushes itself down out of polygons above it; other types use the default handling.
    @Override
    public void updateGroundMovementMSTank()
    {
        if (type == 85)
        {
            float checkX = position.x;
            float checkY = position.y - getBottomOffset() * 0.6f + velocity.y;
            float xDistToCheck = collision.getWidth() / 2.0f * 0.37f;
            CollisionPoly closestPoly = PolygonMap.getInstance().getPolyAt(checkX, checkY);

            if (speedMode == 2)
            {
                // In speed mode 2 the probe checks ahead in the moving direction, then behind if
                // nothing is found ahead.
                closestPoly = PolygonMap.getInstance().getPolyAt(movingDirection * xDistToCheck + checkX, checkY);
                if (closestPoly == null)
                {
                    closestPoly = PolygonMap.getInstance().getPolyAtFiltered(checkX - movingDirection * xDistToCheck, checkY, CollisionPoly.defaultMask);
                }
            }

            // Polygons that are not solid ground end the push. Deadly and damaging ones still kill
            // or hurt before returning.
            if (closestPoly == null || closestPoly.isPassable || closestPoly.isPlatform || closestPoly.isInactive || closestPoly.isTrigger || closestPoly.isDeadly || closestPoly.isDamaging || closestPoly.isClimbable)
            {
                if (closestPoly != null && closestPoly.isDeadly)
                {
                    kill(null, !closestPoly.facesRight ? 1 : 2, false, true);
                } else if (closestPoly != null && closestPoly.isDamaging)
                {
                    takeDamage(null, closestPoly.damage, !closestPoly.facesRight ? 1 : 2);
                }
                return;
            }

            float newYPosBottom = Utility.valueOrDefault(closestPoly.getYIntersections(closestPoly.lastCollisionX), checkY);
            // Sets the bottom onto the surface. Vertical velocity is kept in speed mode 2 and
            // zeroed otherwise.
            this.position.y = newYPosBottom + getBottomOffset();
            if (speedMode != 2)
            {
                velocity.y = 0f;
            }
            if (closestPoly.isHazard)
            {
                takeDamage(null, closestPoly.damage, !closestPoly.facesRight ? 1 : 2);
            }
        } else
        {
            super.updateGroundMovementMSTank();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset)
    {
        if ( hidden)
        {
            return;
        }
        // The gun is drawn after the body so it appears on top.
        SpineSkeleton.render(spriteBatch, animation.spineSkeleton.skeleton, cameraOffset);
        if (gunVisible)
        {
            SpineSkeleton.render(spriteBatch, gunAnimation.skeleton.skeleton, cameraOffset);
        }

        // The tint is applied after rendering, so a tint change shows from the next frame.
        if (tintColor != null)
            animation.spineSkeleton.skeleton.setColor(tintColor);


        if (tintColor != null)
            gunAnimation.skeleton.skeleton.setColor(tintColor);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset)
    {
        // Shows the current animation, collision height, mode and position on the debug display,
        // and draws the collision shape.
        DebugScreenDisplay.setValue("anim", PlatformService.getCachedValue(animation.currentAnimation));
        DebugScreenDisplay.setValue("collH", collision.getHeight());
        DebugScreenDisplay.setValue("mode", mode);
        DebugScreenDisplay.setValue("pos: ", position);

        collision.paint(spriteBatch, cameraOffset);
        if (Debug.topLevelDebug)
        {

            // At top debug level, draws markers at the muzzle and at the tank's position.
            Bitmap.drawPointMarkerRgbaOffset(spriteBatch, muzzleBone.getWorldX(), muzzleBone.getWorldY(), cameraOffset, ColorRGBA.DEBUG_PRIMARY);
            Bitmap.drawPointMarkerRgbaOffset(spriteBatch, position.x, position.y, cameraOffset, ColorRGBA.DEBUG_SECONDARY);
        }
    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void delayedUpdate()
    {

    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void resetGameObject()
    {

    }

    @Override
    public void takeDamage(Entity attacker, float amount, int side)
    {
        // Damage applies only when the tank is not immune, invulnerable, ignoring the attacker,
        // hurt, dying, entering or exiting.
        if (!isImmune && !invulnerable && !isIgnoredAttacker(attacker) && !isHurt() && !isDying() && !isEnteringOrExiting())
        {
            // A lethal hit calls a non-forced kill, which starts DESTRUCTING. Otherwise health
            // drops, the attacker receives event 11 and the tank enters HURT.
            if (isLethal(amount))
            {
                kill(attacker, side, false, false);
            } else
            {
                reduceHealth(amount);
                if (attacker != null)
                {
                    attacker.onExternalEvent(11, this);
                }
                setMode(Mode.HURT);
            }
            return;
        }
        // Bullets whose hit was blocked still receive event 12.
        if (attacker != null && attacker.isBullet)
        {
            attacker.onExternalEvent(12, this);
        }
    }

    @Override
    public void kill(Entity collider, int side, boolean dodged, boolean forceKill)
    {
        // Immunity blocks even forced kills, so a deadly polygon does not destroy an immune tank.
        if (isImmune || invulnerable)
        {
            return;
        }


        // A forced kill removes the tank at once. If it is ridden, the rider is ejected with
        // isDestroyed true. A normal kill starts the DESTRUCTING countdown instead.
        if (forceKill)
        {
            removeEffectEntity();
            setRemove(true);

            if (isPlayerControlled())
            {
                ControllerManager.resetInputs();
                ControllerManager.returnToPlayer();
                playerControlled = false;
                PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
                transferInfo.ride = this;
                transferInfo.rideType = type;
                transferInfo.ejected = true;
                transferInfo.isDestroyed = true;
                ViewGameplay.playerManager.transfer(this);
                HUDManager.noOp();

                onRideDestroyed();
            }
        } else
        {
            setMode(Mode.DESTRUCTING);
        }
    }
}
