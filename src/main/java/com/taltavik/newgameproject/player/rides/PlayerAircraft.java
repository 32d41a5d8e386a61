/*
 * Runs a rideable flying vehicle as a Player subclass. It reads its tuning from a CSV config into
 * shared static fields, builds a body skeleton and a separate machine-gun skeleton, and drives
 * behaviour through a Mode state machine. Each frame, update() reads input, resolves terrain
 * contact (except in RESPAWN), runs the current mode's update, pins the gun skeleton to the body's
 * gun bone, and then advances animation, collision and timers. Mode changes go through changeMode,
 * which runs the old mode's exit hook and then the new mode's entry hook; animation-complete
 * callbacks and the get-out timer trigger most transitions. Bullets come from Spine animation
 * events and missiles from input, and control passes to or from the on-foot player through
 * PlayerManager's transfer info.
 */
package com.taltavik.newgameproject.player.rides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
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
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerAircraft extends Player {

    /**
     * Shared by every instance: each constructor overwrites these from the config file in
     * loadConstantsFromConfig, and _initStatic sets them back to zero.
     */
    public static float machineGunOffset;
    public static float bodyRotLerpSpeed;
    public static float machineGunLerpSpeed;
    public static float originalVelXLerpSpeed;
    public static float machineGunDamage;
    public static float missileDamage;
    public static float flySpeedHorizontal;
    public static float flySpeedVertical;
    public static float maxHPAircraft;
    public static int maxAmmoAircraft;
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;
    public ConfigrationAttributes configAttributes;
    /**
     * Copied from the static originalVelXLerpSpeed at construction, so a later instance that
     * reloads the static does not change this instance's horizontal easing.
     */
    public final float initialVelXLerpSpeed;
    public boolean isGunVisible;
    /**
     * Set later by the sound callback registered in exitVehicle; animationEvent passes it to
     * SoundManager.seekSound.
     */
    public long soundInstanceId;
    /**
     * Missile-ready gate: firing clears it and starts exitDelayTimer, and updateTimers sets it
     * again when that timer completes; updatePlayerEnterMode also holds it true.
     */
    public boolean isPendingExit;
    public Bone missileBone;
    public float respawnMoveSpeed;
    /**
     * Holds the gravity value replaced in enterReadyForEnterMode; exitReadyForEnterMode restores
     * it.
     */
    public float savedGravity;
    public VFXData bulletImpactVfxData;
    public boolean isScripted;
    public float initialScale = 1.0f;
    public boolean isDeallocated = false;
    public int exitAnimId;
    public int dieAnimId;
    public int landAnimId;
    public int getOutAnimId;
    public int enterLoopAnimId;
    public int hurtAnimId;
    /**
     * Body tilt in degrees set each frame by updateTargetRotation; updateGunAngle eases rotation
     * toward it.
     */
    public float targetRotation;
    public float targetVerticalSpeed;
    /**
     * Sign applied in move: -1 for up and 1 for down. targetVerticalSpeed is only a magnitude, so
     * this keeps the last pressed direction while the speed eases to zero after release.
     */
    public float verticalDirection;
    public Timer exitDelayTimer;
    public SkeletonAnimation gunAnimation;
    public Bone explosionBone;
    /**
     * Gun aim angle in degrees. updateBodyRotation steps it toward the held direction, and it sets
     * the bullet origin and heading in animationEvent.
     */
    public float currentAngle;
    /**
     * Set from the map attribute in applyMapInfo; while true, handleExitInput does nothing, so the
     * player cannot leave by input.
     */
    public boolean isTrapped;
    public float verticalLerpSpeed = .1f;
    public Timer tintTimer;
    /**
     * Runs from exitVehicle; when it completes, updateTimers forces DIE, and while it runs,
     * re-entry and the entry effect are blocked.
     */
    public Timer getOutTimer;
    public int ammo;
    /**
     * The animID constructor argument; when the get-out animation finishes, facingDirection is
     * compared with it to decide whether the exit animation plays before FLY.
     */
    public int initialFacing;
    public Mode mode;
    public int flyAnimId;
    public float targetHorizontalSpeed;
    public Bone gunBone;
    public String gunBoneName;
    public Bone aimBone;
    public Bone rideBone;
    /**
     * World distance between the gun's aim bone and its root, measured once in the constructor and
     * used as the radius that places each bullet.
     */
    public float gunOffsetDistance;
    /**
     * Starts at machineGunOffset and changes sign after every shot, so successive bullets come
     * from mirrored positions around the gun bone.
     */
    public float gunBaseAngle;

    /**
     * Creates a non-scripted instance.
     */
    public PlayerAircraft(int id, int animID, BulletData bulletData) {
        this(id, animID, bulletData, false);
    }


    /**
     * The order matters. Config statics load before the timers, HP and damage that read them are
     * set, and gunAnimation, aimBone and gunRoot are dereferenced at the end, so they must already
     * be assigned by then.
     */
    public PlayerAircraft(int id, int animID, BulletData bulletData,boolean isScripted) {
        super(id, bulletData, null);

        // resetState leads to startPlayerEnter, so every instance begins in PLAYER_ENTER.
        resetState();

        loadConstantsFromConfig();

        Bullet.initAirCraftMissilePool();

        tintTimer = new Timer(maxTimeToTint);
        getOutTimer = new Timer(maxTimeToGetOut);

        tintColor = new Color(Color.WHITE);
        tintColor.set(1, 1, 1, 1);

        blinkTimer = new Timer(.032f);

        initialVelXLerpSpeed = originalVelXLerpSpeed;
        maxHP = currentHP = maxHPAircraft;
        ammo = maxAmmoAircraft;
        initialFacing = animID;
        damage = machineGunDamage;

        loadConfig(configAttributes);

        deathTimer = new Timer(1.0f);

        // Scripted instances start under player control instead of waiting for a rider.
        if (isScripted) {
            this.isScripted = true;
            playerControlled = true;
        }
        gunAnimation.setPositionAndRotation(position.x, position.y, rotation);
        // Measured from the current skeleton pose right after the gun skeleton is placed at the
        // entity's position and rotation.
        gunOffsetDistance = Utility.distanceBetweenCoords(aimBone.getWorldX(), aimBone.getWorldY(), gunRoot.getWorldX(), gunRoot.getWorldY());
        gunBaseAngle = machineGunOffset;
        Bullet.initPlayerMachineGunBulletPool();
    }

    /**
     * Zeroes every tuning static. Until a constructor reloads them, timers built from
     * maxTimeToTint or maxTimeToGetOut would get zero durations.
     */
    public static void _initStatic() {
        machineGunOffset = 0f;
        bodyRotLerpSpeed = 0f;
        machineGunLerpSpeed = 0f;
        originalVelXLerpSpeed = 0f;
        machineGunDamage = 0f;
        missileDamage = 0f;
        flySpeedHorizontal = 0f;
        flySpeedVertical = 0f;
        maxHPAircraft = 0f;
        maxAmmoAircraft = 0;
        maxTimeToGetOut = 0f;
        maxTimeToTint = 0f;
    }

    /**
     * Loads aircraft configuration values from the attributes map into fields.
     */
    private void loadConstantsFromConfig() {
        // The CSV is read only when no attributes object exists yet. Each key below must be
        // present and numeric, or parsing throws and construction fails.
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerAircraft.csv");
        }
        flySpeedHorizontal = Float.parseFloat((String) configAttributes.attributeMap.get("flySpeedHorizontal"));
        flySpeedVertical = Float.parseFloat((String) configAttributes.attributeMap.get("flySpeedVertical"));
        maxHPAircraft = Float.parseFloat((String) configAttributes.attributeMap.get("maxHPAircraft"));
        maxAmmoAircraft = Integer.parseInt((String) configAttributes.attributeMap.get("maxAmmoAircraft"));
        bodyRotLerpSpeed = Float.parseFloat((String) configAttributes.attributeMap.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat((String) configAttributes.attributeMap.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat((String) configAttributes.attributeMap.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat((String) configAttributes.attributeMap.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat((String) configAttributes.attributeMap.get("originalVelXLerpSpeed"));
        // respawnMoveSpeed and hurtBlinkTime are per-instance fields, unlike the statics set
        // around them.
        respawnMoveSpeed = Float.parseFloat((String) configAttributes.attributeMap.get("respawnMoveSpeed"));
        machineGunDamage = Float.parseFloat((String) configAttributes.attributeMap.get("machineGunDamage"));
        missileDamage = Float.parseFloat((String) configAttributes.attributeMap.get("missileDamage"));
        hurtBlinkTime = Float.parseFloat((String) configAttributes.attributeMap.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat((String) configAttributes.attributeMap.get("machineGunOffset"));
        bulletImpactVfxData = VFXData.load((String) configAttributes.attributeMap.get("bulletImpactVFX"));
    }

    /**
     * Static setter so the anonymous SoundCallBack in exitVehicle can store the playing instance
     * id on this object.
     */
    public static void setSoundInstance(PlayerAircraft playerAircraft, long soundInstanceId) {
        playerAircraft.soundInstanceId = soundInstanceId;
    }

    /**
     * Runs the current mode's exit hook before switching and the new mode's entry hook after. Both
     * switch on the mode, so a null mode (as left by _deallocateClass) throws
     * NullPointerException.
     */
    public void changeMode(Mode mode) {
        exitMode(this.mode);
        this.mode = mode;
        enterMode(mode);
    }

    /**
     * Holding down outside the transitional modes shows the exit hint, and adding jump starts
     * PLAYER_EXIT. Otherwise the hint is hidden while the player controls a ride that is not
     * dying.
     */
    public final void handleExitInput() {
        if (isTrapped) return;
        if (downPressed && !isTransitioning()) {
            if (jumpPressed) changeMode(PlayerAircraft.Mode.PLAYER_EXIT);
            else ControllerManager.showExitHint();

        } else if (isPlayerControlled() && !isDying()) {
            ControllerManager.hideExitHint();
        }
    }

    /**
     * Probes the moving side and stops at an obstacle if it is blocked or hitObstacle was flagged,
     * then clears the flag. The reverse probe's result is discarded, but it still pushes the body
     * out of a wall behind it and applies wall damage.
     */
    public void resolveHorizontalCollision() {
        canMoveForward = isHorizontallyFree(movingDirection);
        if (!canMoveForward || hitObstacle) stopAtObstacle();
        hitObstacle = false;
        isHorizontallyFree(-movingDirection);
    }

    /**
     * Probes one point ahead: half the collision width plus one frame of horizontal speed. For
     * example, width 40, velocity.x 3 and direction 1 probe at x + 23. It tries the centre height
     * first, then 55% of the half-height below and above.
     */
    public boolean isHorizontallyFree(float direction) {
        float checkX, checkY;

        checkX = position.x + (collision.getWidth() / 2) * direction + velocity.x * direction;
        checkY = position.y;

        CollisionPoly poly = PolygonMap.getInstance().getPolyAtFiltered(checkX, checkY, CollisionPoly.defaultMask);

        if (poly == null)
            poly = PolygonMap.getInstance().getPolyAtFiltered(checkX, checkY - (collision.getHeight() / 2) * .55f, CollisionPoly.defaultMask);

        if (poly == null)
            poly = PolygonMap.getInstance().getPolyAtFiltered(checkX, checkY + (collision.getHeight() / 2) * .55f, CollisionPoly.defaultMask);

        // One-way, disabled and non-solid polygons never block. Damage zones and deadly polygons
        // don't block either; only damage zones deal damage here, and the method returns true for
        // both.
        if (poly != null) {
            if (!poly.isOneWay && !poly.isDisabled && !poly.isNonSolid)
                if (poly.isDeadly || poly.isDamageZone) {
                    if (poly.isDamageZone) takeDamage(null, poly.damage, poly.isReversed ? 2 : 1);
                } else {
                    // Uses the polygon edge X nearest the current centre at the height where the
                    // last polygon query hit.
                    float borderX = Utility.nearestValue(poly.getXIntersections(poly.lastCollisionY), position.x);

                    // Multiplying both sides by direction lets one test cover both sides. For
                    // direction -1 it becomes "left edge is left of the border", and the body is
                    // clamped so that edge rests on the border.
                    if ((position.x + (collision.getWidth() / 2) * direction) * direction > borderX * direction) {
                        position.x = borderX - (collision.getWidth() / 2) * direction;
                        if (poly.isDamageWall) {
                            takeDamage(null, poly.damage, poly.isReversed ? 2 : 1);
                        }
                        return false;
                    }
                }
        }
        return true;
    }

    /**
     * Entry action for DESTRUCTING. It zeroes HP, disables the controller, attaches the exit
     * effect to the playerIn bone, starts the hit tint, and starts getOutTimer, whose completion
     * forces DIE in updateTimers.
     */
    public final void exitVehicle() {
        currentHP = 0;

        ControllerManager.disableController(controller);

        rideVfx = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true,
                -1, 0.0f, 2f, false, 1f, 1f, 1f,
                1f, playerInBone, this,false,false);

        if(tintColor != null) tintColor.set(Enemy.HIT_TINT);
        tintTimer.startIfSet();
        getOutTimer.startIfSet();
        // The sound instance id arrives asynchronously, so soundInstanceId stays at its old value
        // until the callback runs.
        SoundManager.getPlayingSoundId(365, true, new SoundCallBack() {
            @Override
            public void onSoundPlayed(int soundID, long soundInstanceID, float length) {
                setSoundInstance(PlayerAircraft.this, soundInstanceID);
            }
        });
    }

    @Override
    public boolean isShooting() {
        return shootPressed;
    }

    /**
     * Stopping both timers keeps updateTimers from changing the tint or forcing DIE again while
     * dying. Scripted instances skip the death animation's removal path and go straight to
     * tryRespawn.
     */
    public final void enterDieMode() {
        currentHP = 0;

        tintColor.set(1, 1, 1, 1);
        tintTimer.stop();
        getOutTimer.stop();

        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);

        animation.setAnimation(dieAnimId, false, 1);

        if(isScripted) tryRespawn();
    }

    /**
     * Treats position.y minus the full collision height as the bottom edge.
     */
    @Override
    public float getBottomY() {
        float collisionHeight = collision.getHeight();
        return position.y - collisionHeight;
    }

    public final void enterFlyMode() {
        animation.setAnimation(flyAnimId, false, -1);
        isGunVisible = true;
    }

    @Override
    public void createCollision() {
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
    }

    /**
     * Plays the land animation once; its completion in animationStateComplete returns to FLY.
     */
    public final void enterHurtMode() {
        animation.setAnimation(landAnimId, false, 1);
        startHurtBlink();
        onHurt();
    }

    /**
     * DESTRUCTING has no dedicated entry method; exitVehicle serves as its entry action.
     */
    public void enterMode(Mode mode) {
        switch (mode) {
            case FLY:
                enterFlyMode();
                break;
            case HURT:
                enterHurtMode();
                break;
            case PLAYER_EXIT:
                enterPlayerExitMode();
                break;
            case READY_FOR_ENTER:
                enterReadyForEnterMode();
                break;
            case PLAYER_ENTER:
                enterPlayerEnterMode();
                break;
            case DESTRUCTING:
                exitVehicle();
                break;
            case RESPAWN:
                enterRespawnMode();
                break;
            case DIE:
                enterDieMode();
                break;
        }
    }

    /**
     * Clears held input so the rider's buttons don't carry into the ride, then plays the get-out
     * animation once. The immediate animation.update applies the new pose this frame.
     */
    public final void enterPlayerEnterMode() {
        ControllerManager.releaseAllInput();
        playerControlled = true;
        removeEntryEffect();
        animation.setAnimation(getOutAnimId, false, 1);
        animation.update();
    }

    /**
     * Plays hurtAnimId once. When it completes, animationStateComplete chooses READY_FOR_ENTER if
     * HP remains and DIE otherwise, and exitPlayerExitMode performs the handoff.
     */
    public final void enterPlayerExitMode() {
        animation.setAnimation(hurtAnimId, false, 1);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    /**
     * The entry effect is skipped while getOutTimer runs. Gravity is saved and lowered to 0.05 for
     * as long as the ride waits for a rider.
     */
    public final void enterReadyForEnterMode() {
        if (!isExitTimerRunning()) {
            rideVfx = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true,
                    -1, 0.0f, 2f, false, 1f, 1f, 1f,
                    1f, playerInBone, this,false,false);
        }
        animation.setAnimation(enterLoopAnimId, false, -1);
        savedGravity = gravity;
        gravity = 0.05f;
    }

    /**
     * Places the ride one animation width left of the camera's left edge at mid-height, with full
     * HP and a 99-second immunity; updateRespawnMode then flies it in.
     */
    public final void enterRespawnMode() {
        position.x = CameraController.getLeft() - animation.getWidth();
        position.y = CameraController.getCenterY();

        currentHP = maxHP;
        isGunVisible = true;
        setImmuneFor(99f);
        animation.setAnimation(flyAnimId, false, -1);
    }

    public final void exitDestructingMode() {
        removeEntryEffect();
    }

    /**
     * Bullets that can't hurt the ride get event 12, both when it is immune or ignores the
     * attacker and when it is hurt, dying or transitioning. Because HURT blocks damage, no hit
     * lands until the land animation completes. A lethal hit calls kill with visibleFromCamera
     * false, which leads to DESTRUCTING for non-scripted rides.
     */
    @Override
    public void takeDamage(Entity ammunition, float damage, int hitDirection) {
        if (isImmune || invulnerable || isIgnoredAttacker(ammunition)) {
            if (ammunition != null && ammunition.isBullet) ammunition.onExternalEvent(12, this);
            return;
        }

        if (isHurtMode() || isDying() || isTransitioning()) {
            if (ammunition != null && ammunition.isBullet) ammunition.onExternalEvent(12, this);
            return;
        }

        if (isLethal(damage)) {
            kill(ammunition, hitDirection, false, false);
        } else {
            reduceHealth(damage);

            // A bullet that dealt damage is notified with event 11 rather than 12.
            if (ammunition != null) {
                ammunition.onExternalEvent(11, this);
            }

            changeMode(PlayerAircraft.Mode.HURT);
        }
    }

    public final void exitDieMode() {
    }

    /**
     * Re-enables the controller that exitVehicle disabled before moving on to the results view.
     */
    @Override
    public void onDeathComplete() {
        ControllerManager.enableController(controller);
        ViewGameplay.getInstance().proceedToResults();
    }

    public final void exitFlyMode() {
    }

    public final void exitHurtMode() {
    }


    /**
     * The body skeleton must exist before any bone lookup, and gunBoneName is set inside
     * setupHelicopter, so that call comes first. Spine's findBone returns null for a missing name,
     * which would surface later when the bone is used.
     */
    @Override
    public void loadAssets(EntityMapInfo entityMapInfo) {
        setupHelicopter();

        animation.setAnimation(flyAnimId, false, -1);

        BitmapCacher.loadMachineGunSkeleton();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        gunBone = animation.spineSkeleton.skeleton.findBone(gunBoneName);
        aimBone = gunAnimation.spineSkeleton.skeleton.findBone("bone4");
        explosionBone = gunAnimation.spineSkeleton.skeleton.findBone("explosionBoneFireBone");

        playerInBone = animation.spineSkeleton.skeleton.findBone("playerIn");
        bodyRoot = animation.spineSkeleton.skeleton.getRootBone();
        gunRoot = gunAnimation.spineSkeleton.skeleton.getRootBone();

        onResourcesLoaded();
    }

    /**
     * The switch has a case for every Mode; several of the exit hooks are empty.
     */
    public void exitMode(Mode mode) {
        switch (mode) {
            case FLY:
                exitFlyMode();
                break;
            case HURT:
                exitHurtMode();
                break;
            case PLAYER_EXIT:
                exitPlayerExitMode();
                break;
            case READY_FOR_ENTER:
                exitReadyForEnterMode();
                break;
            case PLAYER_ENTER:
                exitPlayerEnterMode();
                break;
            case DESTRUCTING:
                exitDestructingMode();
                break;
            case RESPAWN:
                exitRespawnMode();
                break;
            case DIE:
                exitDieMode();
                break;
        }
    }

    /**
     * Runs when the get-out or exit animation hands over to FLY.
     */
    public final void exitPlayerEnterMode() {
        HUDManager.playAnimation(type);
    }

    /**
     * Runs when PLAYER_EXIT ends, that is, after the exit animation completes. It releases input
     * and fills the shared transfer info with the ride-bone exit point (null without that bone)
     * and ejected set to false, then hands control to PlayerManager and dismounts.
     */
    public final void exitPlayerExitMode() {
        ControllerManager.releaseAllInput();
        ControllerManager.resetInputs();

        playerControlled = false;

        PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();

        if (rideBone != null) {
            transferInfo.exitPoint = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        } else transferInfo.exitPoint = null;
        transferInfo.ride = this;
        transferInfo.rideType = type;
        transferInfo.ejected = false;
        transferInfo.instant = false;

        HUDManager.noOp();
        ViewGameplay.playerManager.transfer(this);
        dismount();
    }

    /**
     * canRide always returns true here, so every switch contact sends event 603.
     */
    @Override
    public void activateSwitch(GameObject switchObject) {
        if (canRide()) {
            ((Switch_v2) switchObject).onExternalEvent(603, this);
        }
    }

    public final void exitReadyForEnterMode() {
        removeEntryEffect();
        gravity = savedGravity;
    }

    /**
     * Only the exact string "true" traps the player; a missing attribute defaults to "false".
     * Input is released and the exit hint hidden right away.
     */
    @Override
    public void applyMapInfo(EntityMapInfo entityMapInfo, boolean editMode) {
        super.applyMapInfo(entityMapInfo, editMode);
        if(entityMapInfo.attributes.getOrDefault("trapPlayerInVehicle","false").equals("true"))
        {
            isTrapped = true;
            ControllerManager.releaseAllInput();
            ControllerManager.hideExitHint();
        }
    }

    public final void exitRespawnMode() {
        onHurt();
    }

    /**
     * Resetting restarts the entry sequence.
     */
    @Override
    public void resetState() {
        startPlayerEnter();
    }

    /**
     * Speeds are magnitudes; move applies movingDirection. A zero target eases down through the
     * dead-zone variant, and any other target eases toward it at the per-instance rate.
     */
    public float lerpHorizontalSpeed(float target) {
        return (target == 0f) ? Utility.lerpWithDeadZone(velocity.x, initialVelXLerpSpeed)
                : Utility.lerp(velocity.x, target, initialVelXLerpSpeed);
    }

    /**
     * Same scheme as the horizontal case, using verticalLerpSpeed.
     */
    public float lerpVerticalSpeed(float target) {
        return (target == 0f) ? Utility.lerpWithDeadZone(velocity.y, verticalLerpSpeed)
                : Utility.lerp(velocity.y, target, verticalLerpSpeed);
    }

    @Override
    public void onStart() {

    }

    /**
     * Takes over the camera only while its current target has ID 100, the same ID onCollision
     * treats as a Player.
     */
    @Override
    public void followCamera() {
        if (CameraController.getTarget().ID == 100) {
            CameraController.setTarget(this);
        }
    }

    /**
     * Forces type to 41, the value fireMissileIfAircraft checks, and loads the body skeleton with
     * its animation ids. The body's "gun" attachment is cleared; the visible gun is the separate
     * gunAnimation skeleton drawn in paint.
     */
    public final void setupHelicopter() {
        if (type != 41) {
            type = 41;
        }

        BitmapCacher.loadHelicopterSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.helicopterSkeleton);

        flyAnimId = Constants.HELICOPTER.FLY;
        exitAnimId = Constants.HELICOPTER.EXIT;
        dieAnimId = Constants.HELICOPTER.DIE;
        landAnimId = Constants.HELICOPTER.LAND;
        getOutAnimId = Constants.HELICOPTER.GET_OUT;
        hurtAnimId = Constants.HELICOPTER.HURT;
        enterLoopAnimId = Constants.HELICOPTER.ENTER_LOOP;

        exitDelayTimer = new Timer(0.5f);
        gunBoneName = "MGGun";
        missileBone = animation.spineSkeleton.skeleton.findBone("bone6");
        animation.spineSkeleton.skeleton.setAttachment("gun", null);
        rideBone = animation.spineSkeleton.skeleton.findBone("ride");

    }

    /**
     * Returns the offset from position.y to the missile bone when type is 92, or to the collision
     * bottom otherwise. update caches it in bottomOffset for the next frame's
     * snapToGroundFromAbove.
     */
    @Override
    public float getBottomOffset() {
        float missileBoneY = type == 92 ? missileBone.getWorldY() : collision.getBottom();
        return missileBoneY - position.y;
    }

    @Override
    public void onDeactivated() {
    }

    /**
     * Moves the collision onto the "rideableVehicle" layer when control transfers into this ride.
     */
    @Override
    public void onTransferIn(PlayerManager.TransferInfo transferInfo) {
        collision.setLayer("rideableVehicle");
    }

    @Override
    public void syncPosition() {
        trackedPosition.x = position.x;
        trackedPosition.y = position.y;
    }

    /**
     * Sets the mode directly, without changeMode, so no exit hook runs. This is what allows it to
     * run from the constructor before any mode exists.
     */
    public final void startPlayerEnter() {
        mode = Mode.PLAYER_ENTER;
        enterMode(mode);
    }

    /**
     * The flag stops re-entry while teardown, including the superclass call, runs, and it is
     * cleared at the end so a later call tears down again. Timers are cleared before being
     * dropped, and the gun skeleton and config are released.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocated) return;
        isDeallocated = true;

        mode = null;

        if (tintTimer != null) tintTimer.clearFinished();
        tintTimer = null;

        if (getOutTimer != null) getOutTimer.clearFinished();
        getOutTimer = null;

        if (exitDelayTimer != null) exitDelayTimer.clearFinished();
        exitDelayTimer = null;

        if (gunAnimation != null) gunAnimation.deallocate();
        gunAnimation = null;

        gunBone = null;

        aimBone = null;

        explosionBone = null;

        missileBone = null;

        if (configAttributes != null) configAttributes.release();
        configAttributes = null;

        rideBone = null;

        super._deallocateClass();

        isDeallocated = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Only SHOOT is handled here: it sets shootPressed, which drives both the gun animation and
     * isShooting. Other actions go to Player.
     */
    @Override
    public void onActionPressed(AG2Action id) {
        switch (id) {
            case SHOOT:
                shootPressed = true;
                break;
            default:
                super.onActionPressed(id);
                break;
        }
    }

    /**
     * Sends event 12 to any contacting bullet.
     */
    @Override
    public void onBulletContact(Entity entity) {
        if (entity != null && entity.isBullet) entity.bullet.onExternalEvent(12, this);
    }

    public final boolean isExitTimerRunning() {
        // Callers use it to block re-entry and the PLAYER_IN effect while the get-out timer runs.
        return getOutTimer.isRunning();
    }

    /**
     * Spine event handler. Event 15 flips the facing, event 100 fires one machine-gun bullet, and
     * events 60, 65 and 70 drive the non-scripted destruction sequence.
     */
    @Override
    public void animationEvent(int index, float time, String name) {
        if (index == 15) {
            facingDirection = -facingDirection;
        } else if (index == 100) {
            float rad = Utility.sinDegrees(currentAngle), rcos = Utility.cosDegrees(currentAngle);
            // Bullet origin offset from the gun bone. With distance 20, gunBaseAngle 10 and
            // currentAngle 180: cos 190 ≈ -0.985 gives x = gunX + 19.7 and sin 190 ≈ -0.174 gives
            // y = gunY + 3.5. The next shot uses -10, giving y = gunY - 3.5.
            float bulletX = gunBone.getWorldX() - (gunOffsetDistance * Utility.cosDegrees(gunBaseAngle + currentAngle));
            float bulletY = gunBone.getWorldY() - (gunOffsetDistance * Utility.sinDegrees(gunBaseAngle + currentAngle));
            // Alternate between the two barrels on each shot
            gunBaseAngle = -gunBaseAngle;

            // Mirrors the sprite angle when facingDirection is 1. With currentAngle 180 and facing
            // 1, the direction is (1, 0) and the rotation is 0.
            float rotation = facingDirection == 1 ? (180 - (currentAngle)) : currentAngle;
            // The boost multiplier applies only while damageBoosted is set.
            float d = damageBoosted ? Player.damageBoostMultiplier : 1;
            bulletData.set(
                    bulletX,
                    bulletY,
                    -rcos * facingDirection,
                    -rad,
                    1, 1, rotation, machineGunDamage * d, false, drawOrder + 1.0f);
            PlayerTankMachineGunBullet.generateBullet(bulletData);
            ScoreManager.accuracy.recordShot(ID);
        } else if (index == 60 && !isScripted) {
            SoundManager.seekSound(365, soundInstanceId);
            dieExplosions.start();
        } else if (index == 65 && !isScripted) {
            SoundManager.seekSound(365, soundInstanceId);
            if(isPlayerControlled())
            {
                ControllerManager.releaseAllInput();
                ControllerManager.resetInputs();

                PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
                if (rideBone != null) {
                    transferInfo.exitPoint = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                } else transferInfo.exitPoint = null;
                transferInfo.ride = this;
                transferInfo.rideType = type;
                transferInfo.ejected = true;
                transferInfo.instant = false;
                ViewGameplay.playerManager.transfer(this);
                HUDManager.noOp();
            }
        } else if (index == 70 && !isScripted) {
            SoundManager.seekSound(365, soundInstanceId);
            dieExplosions.stop();
            dieExplosions.reset();
            isGunVisible = false;
        }
    }

    /**
     * Animation completion drives most transitions. The death animation removes non-scripted
     * rides. Get-out goes to FLY, going through the exit animation first when facing differs from
     * the initial one. The land and exit animations both return to FLY.
     */
    @Override
    public void animationStateComplete(int index){
        if(index==dieAnimId){
            if(isScripted==false){
                exitMode(Mode.DIE);
                setRemove(true);
            }
        }else if(index==getOutAnimId){
            if(facingDirection != initialFacing)
                animation.setAnimation(exitAnimId, true, 1);
            else
                changeMode(PlayerAircraft.Mode.FLY);
        } else if(index==exitAnimId)
            changeMode(PlayerAircraft.Mode.FLY);
        else if(index==landAnimId)
            changeMode(PlayerAircraft.Mode.FLY);
        else if(index==hurtAnimId){
            // Stopping getOutTimer keeps updateTimers from requesting DIE again once the ride is
            // already dying.
            if(currentHP>0)
                changeMode(PlayerAircraft.Mode.READY_FOR_ENTER);
            else {
                getOutTimer.stop();
                changeMode(PlayerAircraft.Mode.DIE);
            }
        }
    }

    /**
     * While the camera rect is locked, only true overlap counts. Otherwise a player-controlled
     * ride always counts as inside.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rectangle){
        if (CameraController.isRectLocked()) {
            return (left < rectangle.right && right > rectangle.left && top < rectangle.bottom && bottom > rectangle.top);
        }
        return isPlayerControlled()||(left < rectangle.right && right > rectangle.left && top < rectangle.bottom && bottom > rectangle.top);
    }

    @Override
    public void onGunChanged(Gun gun) {
    }

    /**
     * These three modes block exit input and incoming damage.
     */
    public final boolean isTransitioning() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    public final boolean isHurtMode() {
        return mode == Mode.HURT;
    }

    @Override
    public boolean canRide() {
        return true;
    }

    /**
     * Being on the ground or blocked zeroes that velocity axis before easing. Jump without down
     * fires a missile; down with jump is the exit gesture. isPendingExit makes the missile fire
     * once per exitDelayTimer cycle.
     */
    public final void updateFlyMode() {
        if (isOnGround) velocity.y = 0;
        if (!canMoveForward) velocity.x = 0;
        updateFlyingMovement();
        updateGunAnimation();
        updateTargetRotation();
        if (!downPressed && jumpPressed && isPendingExit) {
            fireMissileIfAircraft();
            isPendingExit = false;
            exitDelayTimer.startIfSet();
        }
    }

    /**
     * Immunity cancels the kill. Scripted rides always go to DIE. A visible kill (deadly terrain)
     * goes to DIE at most once, and anything else, including lethal damage from takeDamage, goes
     * to DESTRUCTING.
     */
    @Override
    public void kill(Entity ammunition, int hitDirection, boolean restoreSpeedAtRevival, boolean visibleFromCamera) {
        if (isImmune || invulnerable) {
            return;
        }
        if (isScripted) changeMode(Mode.DIE);
        else if (visibleFromCamera) {
            if (mode != Mode.DIE) changeMode(Mode.DIE);
        } else changeMode(Mode.DESTRUCTING);
    }

    /**
     * A scripted ride waits for deathTimer, started by tryRespawn once no lives remain, and then
     * switches to the next-level screen. Other rides run the shared death update with lerpFactor
     * set to 1.
     */
    public final void updateDieMode() {
        if (isScripted) {
            boolean showLevelResult = deathTimer.advance(deltaTime);
            if (showLevelResult) {
                ViewGameplay.switchScreen(ViewGameplay.nextLevelScreen);
                deathTimer.stop();
            }
        } else {
            lerpFactor = 1.0f;
            updateDeath(deltaTime);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Scripted rides set the HUD animation state for their type once all objects exist.
        if(isScripted) HUDManager.setAnimationState(type,false);
    }

    /**
     * The "change"/"normal" event hands control back to the player with map info marked as a land
     * player type, stops all sounds, and removes this ride.
     */
    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, String eventValue) {
        super.onSwitchEvent(aSwitch, eventName, eventValue);
        if (eventName.equals("change") && eventValue.equals("normal")) {
            PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();

            if (rideBone != null) {
                transferInfo.exitPoint = new Point(rideBone.getWorldX(), rideBone.getWorldY());
            } else transferInfo.exitPoint = null;
            transferInfo.ride = this;
            transferInfo.rideType = type;
            transferInfo.ejected = false;
            transferInfo.instant = false;
            entityMapInfo.attributes.put("playerType", "land");
            transferInfo.mapInfo = entityMapInfo;
            ViewGameplay.playerManager.transfer(this);
            SoundManager.stopAllSounds();
            HUDManager.noOp();
            setRemove(true);
        }
    }

    public final void updateDestructingMode() {
    }

    /**
     * The gun is drawn after the body, so it appears on top. The tint is set after rendering, so a
     * change shows from the next paint.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (hidden) {
            return;
        }
        SpineSkeleton.render(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        if (isGunVisible) {
            SpineSkeleton.render(polygonSpriteBatch, gunAnimation.spineSkeleton.skeleton, point);
        }
        if (tintColor != null) {
            animation.spineSkeleton.skeleton.setColor(tintColor);
        }
        if (tintColor != null) {
            gunAnimation.spineSkeleton.skeleton.setColor(tintColor);
        }
    }

    /**
     * Debug overlay shown only while top-level debug is on.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.setValue("anim", PlatformService.getCachedValue(animation.currentAnimation));
            DebugScreenDisplay.setValue("collH", collision.getHeight());
            DebugScreenDisplay.setValue("pos: ", position);

            collision.paint(polygonSpriteBatch, point);
        }
    }

    /**
     * Targets reset to zero each frame and are set again only for held keys, so releasing every
     * direction eases the ride to rest.
     */
    public final void updateFlyingMovement() {
        stopMovement();
        updateInputMovement();
        move();
    }

    /**
     * The gun animation follows shootPressed, and event 100 on the shoot animation is what fires
     * bullets.
     */
    public final void updateGunAnimation() {
        updateBodyRotation();

        if (shootPressed) {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.SHOOT, false, -1);
        } else {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        }

        if (shootPressed) {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.SHOOT, false, -1);
        } else {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        }
    }

    /**
     * Hides the ride and disables controls. With lives left it enters RESPAWN; otherwise it starts
     * deathTimer, which updateDieMode waits on.
     */
    public final void tryRespawn() {
        hidden = true;
        dieExplosions.stop();
        isGunVisible = false;
        setControlsEnabled(false);

        if (PlayerProfile.getLives() > 0) {
            changeMode(Mode.RESPAWN);

        } else {
            deathTimer.startIfSet();
        }
    }

    @Override
    public boolean isTargetable() {
        return true;
    }

    /**
     * Removes any effect spawned by exitVehicle or enterReadyForEnterMode, if one exists.
     */
    public void removeEntryEffect() {
        if (rideVfx != null) {
            rideVfx.setRemove(true);
        }
    }

    public final void updateBodyRotation() {
        // -999 means no direction is held, and the aim then stays where it is.
        float newRotation = -999f;
        if (upPressed && !rightPressed && !leftPressed) {
            newRotation = 90.0f;
        }

        if (downPressed && !rightPressed && !leftPressed) {
            newRotation = 270.0f;
        }
        // The horizontal key that matches the facing (right with facingDirection 1, left
        // otherwise) aims toward the 180 family and the opposite key toward the 0 family. With
        // both keys held, right takes priority.
        if (this.facingDirection == 1) {
            if (rightPressed) {
                if (upPressed) {
                    newRotation = Player.getUpAngleNear180();
                } else if (downPressed) {
                    newRotation = Player.getDownAngleNear180();
                } else {
                    newRotation = 180.0f;
                }
            } else if (leftPressed) {
                if (upPressed) {
                    newRotation = Player.getUpAngleNear0();
                } else if (downPressed) {
                    newRotation = Player.getDownAngleNear0();
                } else {
                    newRotation = 0.0f;
                }
            }
        } else if (!rightPressed) {
            if (leftPressed) {
                if (upPressed) {
                    newRotation = Player.getUpAngleNear180();
                } else if (downPressed) {
                    newRotation = Player.getDownAngleNear180();
                } else {
                    newRotation = 180.0f;
                }
            }
        } else if (upPressed) {
            newRotation = Player.getUpAngleNear0();
        } else if (downPressed) {
            newRotation = Player.getDownAngleNear0();
        } else {
            newRotation = 0.0f;
        }

        // Moves the aim by a fixed step of machineGunLerpSpeed degrees toward the target, in the
        // direction given by the sign of the difference. With a step of 5 and a 12-degree gap, it
        // moves 5, then 5, then snaps once the remaining 2 is within one step.
        if(newRotation != -999) {
            float result = Utility.signNonZero(Utility.angleDifference(currentAngle, newRotation)) * machineGunLerpSpeed;
            currentAngle = Utility.addAngles(currentAngle, result);
            if (Math.abs(Utility.angleDifference(currentAngle, newRotation)) <= Math.abs(result)) {
                currentAngle = newRotation;
            }
        }
    }

    /**
     * Releasing SHOOT clears shootPressed; other actions go to Player.
     */
    @Override
    public void onActionReleased(AG2Action id) {
        switch (id) {
            case SHOOT:
                shootPressed = false;
                break;
            default:
                super.onActionReleased(id);
                break;

        }
    }

    /**
     * Horizontal movement tilts 10 when moving the way the ride faces and -10 otherwise. Up then
     * overrides with -10 and down with 0, so right plus up gives -10.
     */
    public final void updateTargetRotation() {
        targetRotation = 0;

        if (rightPressed || leftPressed) {
            if (facingDirection == movingDirection) {
                targetRotation = 10;
            } else targetRotation = -10;
        }

        if (upPressed) {
            targetRotation = -10;
        } else if (downPressed) {
            targetRotation = 0;
        }
    }

    /**
     * Right is checked after left and down after up, so with both keys of a pair held, direction 1
     * wins.
     */
    public void updateInputMovement() {
        if (leftPressed) {
            movingDirection = -1;
            setHorizontalTargetSpeed();
        }

        if (rightPressed) {
            movingDirection = 1;
            setHorizontalTargetSpeed();
        }

        if (upPressed) {
            verticalDirection = -1;
            setVerticalTargetSpeed();
        }

        if (downPressed) {
            verticalDirection = 1;
            setVerticalTargetSpeed();
        }
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Probes at the collision's mid-bottom plus one frame of vertical speed, 45% of the half-width
     * ahead, and falls back to the same distance behind. Solid ground puts position.y at the
     * border plus the full collision height plus 5, and deadly ground kills.
     */
    @Override
    public void snapToGround() {
        float x, y;

        x = position.x;
        y = position.y - (collision.getHeight() / 2) + velocity.y;

        float deltaX = (collision.getWidth() / 2) * 0.45f;
        x = ((movingDirection * deltaX) + x);

        CollisionPoly poly = PolygonMap.getInstance().getPolyAt(x, y);

        if (poly == null)
            poly = PolygonMap.getInstance().getPolyAtFiltered(position.x - (movingDirection * deltaX), y, CollisionPoly.defaultMask);

        if (poly != null && !poly.isOneWay && !poly.isTrigger && !poly.isDisabled && !poly.isDeadly && !poly.isDamageZone && !poly.isClimbable) {
            float borderY = Utility.nearestValue(poly.getYIntersections(poly.lastCollisionX), y);
            position.y = borderY + (position.y - getBottomY()) + 5.0f;
        } else if (poly != null && poly.isDeadly) {
            kill(null, 1, false, true);
        }
    }

    /**
     * Eases the body tilt and turns the explosion bone to the aim angle. update calls this after
     * updateBonePosition, so the gun skeleton uses the rotation from before this easing step.
     */
    public void updateGunAngle() {
        rotation = Utility.lerp(rotation, targetRotation, bodyRotLerpSpeed);
        explosionBone.setRotation(currentAngle);
    }

    /**
     * Skipped while up is held. Probes at the previous frame's bottomOffset plus vertical speed. A
     * damage zone deals damage, a deadly polygon kills, and any other polygon puts position.y at
     * the border minus half the collision height minus 10.
     */
    @Override
    public void snapToGroundFromAbove() {
        if (upPressed) return;

        float backDistance = bottomOffset,
                x, y;

        x = position.x;y = position.y + backDistance + velocity.y;

        float deltaX = (collision.getWidth() / 2) * 0.45f;
        x = ((movingDirection * deltaX) + x);

        CollisionPoly poly = PolygonMap.getInstance().getPolyAt(x, y);

        if (poly == null)
            poly = PolygonMap.getInstance().getPolyAtFiltered(position.x - (movingDirection * deltaX), y, CollisionPoly.defaultMask);

        if (poly == null) return;
        if(poly.isDamageZone){
            takeDamage(null, poly.damage, poly.isReversed ? 2 : 1);
        }else if (poly.isDeadly) {
            kill(null, 1, false, true);
        } else {
            float borderY = Utility.nearestValue(poly.getYIntersections(poly.lastCollisionX), y);
            position.y = borderY - collision.getHeight() / 2 - 10f;
        }
    }

    /**
     * A movement lock forces the target to zero.
     */
    public void setHorizontalTargetSpeed() {
        targetHorizontalSpeed = flySpeedHorizontal;
        if (movementLocked) targetHorizontalSpeed = 0;
    }

    public void stopMovement() {
        targetHorizontalSpeed = 0;
        targetVerticalSpeed = 0;
    }

    @Override
    public boolean isDying() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    public void setVerticalTargetSpeed() {
        targetVerticalSpeed = flySpeedVertical;
        if (movementLocked) targetVerticalSpeed = 0;
    }

    /**
     * The eased speed is a magnitude, and the stored direction sign gives it heading. deltaTime is
     * always Player.fixedDeltaTime, because setDeltaTime ignores its argument.
     */
    public void move() {
        velocity.x = lerpHorizontalSpeed(targetHorizontalSpeed);
        position.x += (velocity.x * movingDirection * deltaTime);

        velocity.y = lerpVerticalSpeed(targetVerticalSpeed);
        position.y += (velocity.y * verticalDirection * deltaTime);
    }

    /**
     * Faces 180 when facingDirection is 1 and 0 otherwise, with missile damage boosted when
     * active. The impact effect is set only for this call and cleared afterward, so later uses of
     * the shared bulletData don't carry it.
     */
    public final void fireMissile(Bone bone) {
        float angle = facingDirection == 1 ? 180 : 0;

        bulletData.initialDamage = bulletData.damage = missileDamage * (damageBoosted ? Player.damageBoostMultiplier : 1);
        bulletData.set(bone.getWorldX(), bone.getWorldY(), facingDirection, 1, getScaleX(), getScaleY(), angle, bulletData.damage, false, drawOrder - 1);
        bulletData.impactVFX = bulletImpactVfxData;
        // The second argument is true whenever the level is not in bonus mode.
        AircraftMissile.fireMissile(bulletData, !LevelInfo.isBonusMode());
        bulletData.impactVFX = null;
    }

    @Override
    public boolean isPlayerControlled() {
        return playerControlled;
    }

    /**
     * type is 41 after setupHelicopter, so this fires unless type has been changed since.
     */
    public final void fireMissileIfAircraft() {
        if (type == 41) {
            fireMissile(missileBone);
            ScoreManager.accuracy.recordShot(ID);
        }
    }

    /**
     * Movement and aiming continue while hurt, but without the gun animation or missile input.
     */
    public final void updateHurtMode() {
        updateFlyingMovement();
        updateBodyRotation();
    }

    @Override
    public void setDeltaTime(float deltaTime) {
        super.setDeltaTime(Player.fixedDeltaTime);
    }

    /**
     * Keeps the aim at 180 and the missile ready during the entry animation, with exitDelayTimer
     * stopped.
     */
    public final void updatePlayerEnterMode() {
        currentAngle = 180;
        isPendingExit = true;
        exitDelayTimer.stop();
    }

    @Override
    public void updateTimers() {
        if (tintTimer.advance(deltaTime)) {
            if (tintColor.equals(Color.SCARLET)) {
                tintColor.set(1, 1, 1, 1);
            } else tintColor.set(Enemy.HIT_TINT);
        }

        // Running out the get-out time forces the ride into DIE.
        if (getOutTimer.advance(deltaTime)) {
            changeMode(PlayerAircraft.Mode.DIE);
        }

        // Blink faster once the get-out time is 120 frames from running out
        if (getOutTimer.getElapsedFrames() == maxTimeToGetOut * 60 - 120) {
            // With maxTimeToGetOut of 5, the equality holds at elapsed frame 180. Because it is an
            // exact match, it triggers on that frame only and replaces the configured tint timer
            // with a 0.13-second one.
            tintTimer = new Timer(.13f);
            tintTimer.startIfSet();
        }

        // Re-arms missile firing once the delay after a shot has passed.
        if (exitDelayTimer.advance(deltaTime)) {
            isPendingExit = true;
        }

        updateImmunityTimer();
        updateDamageBoostTimer();
        updateFreezeTimer();
        updateShieldTimer();
    }

    public final void updatePlayerExitMode() {
    }

    /**
     * Outside bonus mode, the death update keeps running while the ride waits for a rider.
     */
    public final void updateReadyForEnterMode() {
        if (LevelInfo.isBonusMode()) return;
        updateDeath(deltaTime);
    }

    /**
     * A switch object activates the switch. A player touching the ride in READY_FOR_ENTER, while
     * it can ride, is not yet controlled and the get-out timer is idle, is offered this ride and
     * shown the enter hint. Other objects go to handleCollision. The method always returns false.
     */
    @Override
    public boolean onCollision(GameObject obj) {
        if (obj.ID == 9992) {
            activateSwitch(obj);
        } else if (obj.ID == 100 && mode == Mode.READY_FOR_ENTER) {
            Player player = (Player) obj;
            if (player.canRide() && !isExitTimerRunning() && !player.isPlayerControlled()) {
                player.rideToMount = this;
                ControllerManager.showEnterHint();
            }
        } else handleCollision(obj);
        return false;
    }

    @Override
    public float getWidth() {
        return collision.getWidth();
    }

    /**
     * Missiles can fire during the fly-in. The edge test uses x from before this frame's move.
     * Starting at cameraLeft minus the width W, the ride reaches FLY once x passes cameraLeft +
     * W/2, a travel of 1.5 W, so 150 units for a width of 100.
     */
    public final void updateRespawnMode() {
        updateGunAnimation();
        if (jumpPressed && isPendingExit) {
            fireMissileIfAircraft();
            isPendingExit = false;
            exitDelayTimer.startIfSet();
        }

        float asd = position.x - animation.getWidth() / 2;
        position.x += respawnMoveSpeed * deltaTime;
        if (asd > CameraController.getLeft()) {
            changeMode(PlayerAircraft.Mode.FLY);
        }
    }

    /**
     * Pins the gun skeleton to the body's gun bone, using the body rotation.
     */
    public final void updateBonePosition() {
        float mx, my;

        mx = gunBone.getWorldX();
        my = gunBone.getWorldY();

        gunAnimation.setPositionAndRotation(mx, my, rotation);
    }

    public void updateByMode() {
        switch (mode) {
            case FLY:
                updateFlyMode();
                break;
            case HURT:
                updateHurtMode();
                break;
            case PLAYER_EXIT:
                updatePlayerExitMode();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnterMode();
                break;
            case PLAYER_ENTER:
                updatePlayerEnterMode();
                break;
            case DESTRUCTING:
                updateDestructingMode();
                break;
            case RESPAWN:
                updateRespawnMode();
                break;
            case DIE:
                updateDieMode();
                break;
        }
    }

    /**
     * The order matters: input, scale sync, terrain, per-mode logic, exit input and gun placement
     * come first, then flip and tilt, then skeleton, collision and timer updates. The bottom
     * offset is cached last for the next frame.
     */
    @Override
    public void update() {
        updateInput();

        // bodyRoot is null until loadAssets runs; the entity's scale is copied to both skeleton
        // roots.
        if(bodyRoot!=null) {
            bodyRoot.setScaleX(getScaleX());
            bodyRoot.setScaleY(getScaleY());
            gunRoot.setScaleX(getScaleX());
            gunRoot.setScaleY(getScaleY());
        }

        // RESPAWN skips terrain snapping and horizontal collision while the ride flies in from
        // beyond the camera's left edge.
        if (mode != Mode.RESPAWN) {
            snapToGroundFromAbove();
            snapToGround();
            resolveHorizontalCollision();

            if (isPlayerControlled()) {
                updateRider();
            }
        }

        updateByMode();
        handleExitInput();
        updateBonePosition();

        // Both skeletons flip together when facingDirection is 1.
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == 1);
        gunAnimation.spineSkeleton.skeleton.setFlipX(facingDirection == 1);

        updateGunAngle();

        syncPosition();

        updateOverlays();

        animation.update();
        collision.update();

        updateTimers();
        updateAttachedObjects();
        lateUpdate();

        if (dieExplosions != null)
            dieExplosions.update();

        bottomOffset = getBottomOffset();
    }

    public static void _deallocateStatic() {
    }

    /**
     * getAll returns a new array on each call, in declaration order.
     */
    public enum Mode {
        FLY, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING, RESPAWN;

        public static Mode[] getAll() {
            return new Mode[]{Mode.FLY, Mode.DIE, Mode.HURT, Mode.PLAYER_EXIT, Mode.READY_FOR_ENTER, Mode.PLAYER_ENTER, Mode.DESTRUCTING, Mode.RESPAWN};
        }
    }
}
