/*
 * Runs a rideable submarine vehicle as a Player subclass, with a Mode state machine driving its
 * animations, movement, damage and the hand-off of the rider through PlayerManager transfers.
 * Modes must change through changeMode, which runs the old mode's exit hook, stores the new mode
 * and then runs its enter hook; updateByMode runs the per-frame hook on each update. Input flags
 * set by the action callbacks feed a lerped swim velocity, a body tilt and a gun angle that steps
 * toward a direction chosen from the pressed keys. A second Spine skeleton for the gun is placed
 * on a bone of the body each frame, and both skeletons are drawn together. Bullets are spawned
 * from animation events, and tuning values are read from a CSV into static fields shared by every
 * instance.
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
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerSubmarine extends Player {

    /**
     * Starting value of gunAngleOffset; its sign flips after each machine gun shot, so successive
     * bullets leave from alternate sides of the gun root.
     */
    public static float machineGunOffset;
    public static float machineGunDamage;
    public static float missileDamage;

    /**
     * Fraction passed to Utility.lerp on each update when easing the body rotation toward
     * targetRotation.
     */
    public static float bodyRotLerpSpeed;
    /**
     * Degrees the gun angle moves per update in updateGunAngle before it snaps onto its target.
     */
    public static float machineGunLerpSpeed;
    public static float originalVelXLerpSpeed;
    /**
     * Duration of exitTimer; when the countdown finishes, the submarine changes to DIE.
     */
    public static float maxTimeToGetOut;
    /**
     * Interval of the tint blink that runs during destruction.
     */
    public static float maxTimeToTint;
    public static int maxAmmoSubmarine;
    public static float maxHPSubmarine;

    /**
     * Speed magnitudes only; the sign comes from movingDirection and verticalDirection when move
     * applies them.
     */
    public static float swimSpeedVertical;
    public static float swimSpeedHorizontal;

    /**
     * Current state; assign it through changeMode so the exit and enter hooks run, except in
     * initMode.
     */
    public Mode mode;
    public boolean deallocated = false;
    public ConfigrationAttributes config;
    /**
     * Fixed at construction from the static originalVelXLerpSpeed, so a later config load does not
     * change a submarine already built.
     */
    public final float velXLerpSpeed;
    public float velYLerpSpeed = 0.1f;

    /**
     * Started on destruction; each time it fires, updateTimers toggles tintColor, and near the end
     * of the exit countdown it is replaced by a faster timer.
     */
    public Timer tintTimer;
    public Timer exitTimer;

    /**
     * canShoot requires this to be nonzero.
     */
    public int ammo;

    public float gunAngleOffset;
    /**
     * Measured once in the constructor between the gun bone and the gun root, and used as the
     * radius for machine gun bullet spawn points.
     */
    public final float muzzleDistance;
    /**
     * Compared with facingDirection when the turn animation completes to decide whether the turn
     * loop still has to play.
     */
    public int initialFacing;

    /**
     * Instance id of the destruction sound, filled in later by the sound callback and used by
     * seekSound in animationEvent.
     */
    public long soundId;

    /**
     * No delayed work is needed; all per-frame logic runs in update.
     */
    @Override
    public void delayedUpdate() {

    }

    /**
     * States of the vehicle; each has an enter, update and exit branch in enterMode, updateByMode
     * and exitMode.
     */
    public enum Mode {
        SWIM, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static Mode[] allModes() {
            return new Mode[]{SWIM, DIE,HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING};
        }
    }

    /**
     * Animation ids are filled by loadSubmarineAnimation according to type and compared in
     * animationStateComplete to chain modes.
     */
    public int shootAnimation;

    public int idleAnimation;
    public int dieAnimation;
    public int hurtAnimation;
    public int turnAnimation;
    public int enterAnimation;
    public int exitAnimation;
    public int turnLoopAnimation;

    /**
     * Separate skeleton for the gun, placed at rootBone with the body rotation on each update and
     * drawn over the body.
     */
    public SkeletonAnimation gunAnimation;
    /**
     * Spawn point for the laser and rounding bullets.
     */
    public Bone shootBone;
    /**
     * Its world position becomes the rider's exit point in transferOut and in the ejection event.
     */
    public Bone rideBone;

    /**
     * Name of the body bone the gun is mounted on; it must be set before loadAssets looks up
     * rootBone.
     */
    public String gunBoneName;
    public Bone gunBone;
    public Bone explosionBone;
    public boolean gunVisible;
    /**
     * Angle offsets in degrees for the spread shot; they are only assigned for type 51, the only
     * type that calls fireSpread.
     */
    public int gunOffsets[];
    public int gunOffsetStep;

    /**
     * Body tilt in degrees that updateRotation eases toward.
     */
    public float targetRotation;
    public float targetSpeedX;
    public float targetSpeedY;
    /**
     * -1 when moving up and 1 when moving down; it multiplies the vertical speed in move and keeps
     * its last value after the input is released.
     */
    public float verticalDirection;
    /**
     * Machine gun aim in degrees; updateGunAngle steers it toward 0, 90, 180 or 270, or toward the
     * diagonal helpers' angles.
     */
    public float gunAngle;
    public Bone rootBone;

    /**
     * initState runs first and enters PLAYER_ENTER. The static constants must be loaded before the
     * timers, HP and ammo are set, because all of them read those statics.
     */
    public PlayerSubmarine(int type, int initialFacing, BulletData data) {
        super(type,data,null);
        initState();
        loadConstantsFromConfig();
        tintColor = new Color(Color.WHITE);
        tintColor.set(1, 1, 1, 1);
        tintTimer = new Timer(maxTimeToTint);
        exitTimer = new Timer(maxTimeToGetOut);
        velXLerpSpeed = originalVelXLerpSpeed;
        maxHP = currentHP = maxHPSubmarine;
        ammo = maxAmmoSubmarine;
        this.initialFacing = initialFacing;
        damage = machineGunDamage;

        loadConfig(config);

        // The gun skeleton is placed at the entity before the muzzle distance is read from its
        // bones.
        gunAnimation.setPositionAndRotation(position.x, position.y, rotation);

        muzzleDistance = Utility.distanceBetweenCoords(gunBone.getWorldX(), gunBone.getWorldY(), gunRoot.getWorldX(), gunRoot.getWorldY());
        gunAngleOffset = machineGunOffset;

        // Prepares the pools for the three bullet kinds this vehicle can fire.
        Bullet.initLaserBulletPool();
        Bullet.initRoundingBulletPool();
        Bullet.initPlayerMachineGunBulletPool();
    }

    /**
     * Reads the CSV only when no config is held yet and writes static fields, so the most recently
     * loaded values apply to all submarines. A missing key makes Float.parseFloat throw
     * NullPointerException and Integer.parseInt throw NumberFormatException.
     */
    private void loadConstantsFromConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerSubmarine.csv");
        }
        swimSpeedHorizontal = Float.parseFloat((String) config.attributeMap.get("swimSpeedHorizontal"));
        swimSpeedVertical = Float.parseFloat((String) config.attributeMap.get("swimSpeedVertical"));
        maxHPSubmarine = Float.parseFloat((String) config.attributeMap.get("maxHPSubmarine"));
        maxAmmoSubmarine = Integer.parseInt((String) config.attributeMap.get("maxAmmoSubmarine"));
        bodyRotLerpSpeed = Float.parseFloat((String) config.attributeMap.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat((String) config.attributeMap.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat((String) config.attributeMap.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat((String) config.attributeMap.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat((String) config.attributeMap.get("originalVelXLerpSpeed"));
        machineGunDamage = Float.parseFloat((String) config.attributeMap.get("machineGunDamage"));
        missileDamage = Float.parseFloat((String) config.attributeMap.get("missileDamage"));
        // Writes a field of Player itself, so the blink time of other players changes too.
        Player.hurtBlinkTime = Float.parseFloat((String) config.attributeMap.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat((String) config.attributeMap.get("machineGunOffset"));
    }

    /**
     * Runs only the entry action; it does not store the mode, which changeMode and initMode do.
     */
    public void enterMode(Mode mode) {
        switch (mode) {
            case SWIM:
                playSwimAnimation();
                break;
            case DIE:
                playDieAnimation();
                break;
            case HURT:
                playHurtAnimation();
                break;
            case PLAYER_EXIT:
                playExitAnimation();
                break;
            case READY_FOR_ENTER:
                playReadyAnimation();
                break;
            case PLAYER_ENTER:
                playEnterAnimation();
                break;
            case DESTRUCTING:
                playDestructingEffect();
                break;
        }
    }

    public void updateByMode() {
        switch (mode) {
            case SWIM:
                updateSwim();
                break;
            case DIE:
                onDieUpdate();
                break;
            case HURT:
               updateHurt();
                break;
            case PLAYER_EXIT:
                onExitUpdate();
                break;
            case READY_FOR_ENTER:
                onReadyUpdate();
                break;
            case PLAYER_ENTER:
                onEnterUpdate();
                break;
            case DESTRUCTING:
                onDestructingUpdate();
                break;
        }
    }

    /**
     * Leaving PLAYER_EXIT hands the rider out through transferOut, and leaving PLAYER_ENTER runs
     * onEnterStart, so those actions happen on the next mode change and not when the animation
     * starts.
     */
    public void exitMode(Mode mode) {
        switch (mode) {
            case SWIM:
                onSwimExit();
                break;
            case DIE:
                onDieExit();
                break;
            case HURT:
                onHurtExit();
                break;
            case PLAYER_EXIT:
                transferOut();
                break;
            case READY_FOR_ENTER:
                onReadyExit();
                break;
            case PLAYER_ENTER:
                onEnterStart();
                break;
            case DESTRUCTING:
                onDestructingExit();
                break;
        }
    }

    /**
     * Removes the VFX created when destruction began.
     */
    private void onDestructingExit() {
        removeVfx();
    }

    private void onDestructingUpdate() {

    }

    private void onExitUpdate() {
    }

    private void onReadyUpdate() {
    }

    private void onEnterUpdate() {
    }

    public final void onSwimExit() {
    }

    private void onHurtExit() {
    }

    private void onDieExit() {
    }

    /**
     * Forces lerpFactor to 1 on each frame of death before the shared death update runs.
     */
    private void onDieUpdate() {
        lerpFactor = 1.0f;
        updateDeath(deltaTime);
    }

    /**
     * Shows the gun again, which event 70 hides.
     */
    public final void playSwimAnimation() {
        animation.setAnimation(idleAnimation, false, -1);
        gunVisible = true;
    }

    /**
     * When the hurt animation completes, animationStateComplete returns to SWIM; while in HURT,
     * takeDamage ignores further hits.
     */
    private void playHurtAnimation(){
        animation.setAnimation(hurtAnimation, false, 1);
        startHurtBlink();
        onHurt();
    }

    /**
     * Zeroes HP and disables the controller, then starts the tint blink and the exit countdown;
     * unless the rider leaves first, the countdown ending in updateTimers switches to DIE.
     */
    private void playDestructingEffect() {
        currentHP = 0;
        ControllerManager.disableController(controller);
        rideVfx = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2f, false, 1,1,1,1,playerInBone,this,false,false);
        if(tintColor!=null) tintColor.set(Enemy.HIT_TINT);
        tintTimer.startIfSet();
        exitTimer.startIfSet();
        // The callback may arrive after this method returns; it stores the sound instance id for
        // later seekSound calls.
        SoundManager.getPlayingSoundId(365, true, new SoundCallBack() {
            @Override
            public void onSoundPlayed(int soundID, long instanceId, float duration) {
                setSoundId(PlayerSubmarine.this, instanceId);
            }
        });
    }

    /**
     * The enter VFX is only created while the exit countdown is not running.
     */
    private void playReadyAnimation() {
        if(!isExitTimerRunning())
            rideVfx = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2f, false, 1,1,1,1,playerInBone,this,false,false);
        animation.setAnimation(enterAnimation, false, -1);
    }

    private void onReadyExit() {
        removeVfx();
    }

    /**
     * Releases input so buttons held before mounting do not carry over. The turn animation is
     * pushed through one update at once, and when it completes the submarine goes to SWIM or into
     * the turn loop.
     */
    private void playEnterAnimation() {
        ControllerManager.releaseAllInput();
        playerControlled = true;
        removeVfx();
        animation.setAnimation(turnAnimation, false, 1);
        animation.update();
    }

    /**
     * Runs when PLAYER_ENTER is left, so the gun starts aimed at 180 degrees when swimming begins.
     */
    private void onEnterStart() {
        gunAngle = 180;
        HUDManager.playAnimation(type);
    }

    /**
     * When this animation completes, the submarine goes to READY_FOR_ENTER while HP is above zero,
     * and to DIE otherwise.
     */
    private void playExitAnimation() {
        animation.setAnimation(exitAnimation, false, 1);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE,false,-1);
    }

    /**
     * Fills the shared TransferInfo before calling transfer, which reads it. ejected is false
     * here, unlike the ejection in animation event 65.
     */
    private void transferOut() {
        ControllerManager.releaseAllInput();
        ControllerManager.resetInputs();
        playerControlled = false;
        Point pos = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
        transferInfo.ride = this;
        transferInfo.rideType = type;
        transferInfo.ejected = false;
        transferInfo.instant = false;
        transferInfo.exitPoint = pos;

        HUDManager.noOp();

        ViewGameplay.playerManager.transfer(this);
        dismount();
    }

    /**
     * Resets the tint and stops both timers so the destruction blink and countdown cannot fire
     * during the death animation. Completing that animation removes the entity.
     */
    private void playDieAnimation() {
        currentHP = 0;
        tintColor.set(1, 1, 1, 1);
        tintTimer.stop();
        exitTimer.stop();
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false,-1);
        animation.setAnimation(dieAnimation, false, 1);
        targetRotation = 0;
    }

    /**
     * Zeroes the static tuning values; Player.hurtBlinkTime, which the config load also sets, is
     * not reset here.
     */
    public static void _initStatic() {
        machineGunOffset = 0f;
        machineGunDamage = 0f;
        missileDamage = 0f;

        bodyRotLerpSpeed = 0f;
        machineGunLerpSpeed = 0f;
        originalVelXLerpSpeed = 0f;

        swimSpeedHorizontal = 0f;
        swimSpeedVertical = 0f;

        maxHPSubmarine = 0f;
        maxAmmoSubmarine = 0;
        maxTimeToGetOut = 0f;
        maxTimeToTint = 0f;

    }

    public static void _deallocateStatic() {
    }

    @Override
    public void deallocate() {
    }

    /**
     * The colour is set after drawing, so a tint change shows from the next paint.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPos) {
        if(!hidden) {
            SpineSkeleton.draw(polyBatch, animation.spineSkeleton.skeleton, cameraPos);
            if(gunVisible)
                SpineSkeleton.draw(polyBatch, gunAnimation.spineSkeleton.skeleton, cameraPos);
            if(tintColor!=null) animation.spineSkeleton.skeleton.setColor(tintColor);
            if(tintColor!=null) gunAnimation.spineSkeleton.skeleton.setColor(tintColor);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point cameraPos) {
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.addDebugText("anim", PlatformService.getCachedValue(animation.currentAnimation));
            DebugScreenDisplay.addDebugText("collH", collision.getHeight());
            DebugScreenDisplay.addDebugText("pos: ", position);
            collision.paint(polyBatch, cameraPos);
        }
    }

    /**
     * Both root bones copy the entity scale, guarded because the bones are only found in
     * loadAssets. The forward-move check runs before the mode update so that updateSwim sees a
     * fresh canMoveForward.
     */
    @Override
    public void update() {
        if(bodyRoot != null){
            bodyRoot.setScaleX(getScaleX());
            bodyRoot.setScaleY(getScaleY());

            gunRoot.setScaleX(getScaleX());
            gunRoot.setScaleY(getScaleY());
        }
        updateInput();
        updatePhysicsState();
        checkForwardMove();

        if(isPlayerControlled()){
            updateRider();
        }

        updateByMode();
        handleExitInput();

        updateGunRotation();

        // A facingDirection of 1 draws both skeletons mirrored.
        animation.spineSkeleton.skeleton.setFlipX(facingDirection==1);
        gunAnimation.spineSkeleton.skeleton.setFlipX(facingDirection==1);

        updateRotation();
        syncPosition();
        animation.update();

        collision.update();
        updateTimers();
        updateOverlays();
        updateStatusEffects();
        updateHealthBar();

        if (dieExplosions != null)
            dieExplosions.update();
        // Cached on each update from the collision bounds updated just above.
        bottomOffset = getBottomOffset();

    }

    /**
     * Down with jump leaves the vehicle, and down alone only shows the hint. Because canShoot
     * rejects jump while down is held, this combination never fires. The transfer modes are
     * excluded so an exit cannot start mid-transfer.
     */
    private void handleExitInput() {
        if(downPressed && !isEntering()){
            if(jumpPressed){
                changeMode(Mode.PLAYER_EXIT);
            }else ControllerManager.showExitHint();
        }else if(isPlayerControlled() && !isDying()){
            ControllerManager.hideExitHint();
        }
    }

    /**
     * Only positions the gun skeleton at the mount bone with the body rotation; the aim itself is
     * applied to explosionBone in updateRotation.
     */
    private void updateGunRotation() {
        float rootX = rootBone.getWorldX();
        float rootY = rootBone.getWorldY();
        gunAnimation.setPositionAndRotation(rootX, rootY, rotation);
    }

    /**
     * Velocity is zeroed on the ground or at a wall before moving. The shoot animation is started
     * here, and animationStateComplete replays it while canShoot holds.
     */
    public final void updateSwim() {
        if (isOnGround) velocity.y = 0;
        if (!canMoveForward) velocity.x = 0;

        updateMovement();

        lerpFactor = Utility.lerp(lerpFactor, 0.1f, 0.1f);
        updateGunAnimation();
        updateBodyRotTarget();
        if(canShoot()){
            animation.setAnimation(shootAnimation, false, 1);
        }
    }

    /**
     * Same movement and aiming as swimming, but without starting the shoot animation.
     */
    private void updateHurt() {
        if (isOnGround) velocity.y = 0;
        if (!canMoveForward) velocity.x = 0;

        updateMovement();

        lerpFactor = Utility.lerp(lerpFactor, 0.1f, 0.1f);
        updateGunAnimation();
        updateBodyRotTarget();
    }

    /**
     * Runs after applyInputDirection, so movingDirection already reflects this frame. Example:
     * facing 1 with left held gives moving -1 and a target of -10; adding up keeps -10; holding
     * down instead gives 0.
     */
    private void updateBodyRotTarget() {
        targetRotation = 0;
        if (rightPressed || leftPressed) {
            if (facingDirection == movingDirection) {
                targetRotation = 10;
            } else {
                targetRotation = -10;
            }
        }
        if (upPressed) {
            targetRotation = -10;
        } else if (downPressed) {
            targetRotation = 0;
        }
    }

    private void updateMovement() {
        resetVelocityTargets();
        applyInputDirection();
        move();
    }

    /**
     * True only when jump is held, down is not and ammo is nonzero; jump, not the SHOOT action,
     * drives the body's shoot animation.
     */
    public final boolean canShoot() {
        return !(!jumpPressed || downPressed) && ammo != 0;
    }

    public void resetVelocityTargets() {
        targetSpeedX = 0;
        targetSpeedY = 0;
    }

    /**
     * When opposite keys are held, the later check wins: right over left and down over up.
     */
    public void applyInputDirection() {
        if (leftPressed) {
            movingDirection = -1;
            applySwimSpeedX();
        }
        if (rightPressed) {
            movingDirection = 1;
            applySwimSpeedX();
        }
        if (upPressed) {
            verticalDirection = -1;
            applySwimSpeedY();
        }
        if (downPressed) {
            verticalDirection = 1;
            applySwimSpeedY();
        }
    }

    /**
     * A movement lock keeps the target at zero so the velocity eases down instead of stopping at
     * once.
     */
    public void applySwimSpeedX() {
        targetSpeedX = swimSpeedHorizontal;
        if (movementLocked) targetSpeedX = 0;
    }

    public void applySwimSpeedY() {
        targetSpeedY = swimSpeedVertical;
        if (movementLocked) targetSpeedY = 0;
    }

    /**
     * The velocity fields hold speed magnitudes, and the direction fields give the sign. With no
     * input the target is 0 but the direction keeps its last value, so the submarine drifts on the
     * same way while it slows.
     */
    public void move() {
        velocity.x = lerpVelX(targetSpeedX);
        position.x += velocity.x * movingDirection * deltaTime;
        velocity.y = lerpVelY(targetSpeedY);
        position.y += velocity.y * verticalDirection * deltaTime;
    }

    /**
     * -999 marks "no aim input", which leaves the angle unchanged. Which side counts as 0 or 180
     * swaps with facingDirection, because the skeleton is mirrored when facing 1.
     */
    private void updateGunAngle() {
        float targetABias = -999;
        if (upPressed && !rightPressed && !leftPressed)  targetABias = 90;
        if (downPressed && !rightPressed && !leftPressed) targetABias = 270;

        if (facingDirection == 1) {
            if (rightPressed) {
                if (upPressed)  targetABias = getUpAngleNear180();
                else if (downPressed) targetABias = getDownAngleNear180();
                else targetABias = 180;
            } else if (leftPressed) {
                if (upPressed) targetABias = getUpAngleNear0();
                else if (downPressed) targetABias = getDownAngleNear0();
                else targetABias = 0;
            }
        } else {
            if (rightPressed) {
                if (upPressed) targetABias = getUpAngleNear0();
                else if (downPressed) targetABias = getDownAngleNear0();
                else targetABias = 0;
            } else if (leftPressed) {
                if (upPressed) targetABias = getUpAngleNear180();
                else if (downPressed) targetABias = getDownAngleNear180();
                else targetABias = 180;
            }
        }

        // The angle steps by machineGunLerpSpeed in the sign of the difference and snaps once the
        // remaining gap is no larger than one step. Example: a step of 4 and a gap of 10 leave
        // gaps of 6 and then 2, and at 2 the angle is set to the target.
        if (targetABias != -999) {
            float dir = Utility.angleDifference(gunAngle, targetABias);
            float signNonZeroDirection = Utility.signNonZero(dir);
            float velX = (signNonZeroDirection * machineGunLerpSpeed);
            gunAngle = Utility.addAngles(gunAngle, velX);

            float newDir = Utility.angleDifference(gunAngle, targetABias);
            if (Math.abs(newDir) <= Math.abs(velX)) {
                gunAngle = targetABias;
            }
        }
    }

    /**
     * The gun animation follows the SHOOT action, while the body's shoot animation follows jump in
     * canShoot.
     */
    private void updateGunAnimation() {
        if (shootPressed) gunAnimation.setAnimation(Constants.MACHINE_GUN.SHOOT, false, -1);
        else gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        updateGunAngle();
    }

    @Override
    public boolean isVehicle() {
        return true;
    }


    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    /**
     * Signed distance from the position down to the collision bottom.
     */
    @Override
    public float getBottomOffset() {
        return collision.getBottom() - position.y;
    }

    @Override
    public float getTopOffset() {
        float top = collision.getTop();
        return position.y - top;
    }

    /**
     * The gun aim is applied by rotating explosionBone to gunAngle on each update.
     */
    public void updateRotation() {
        rotation = (Utility.lerp(rotation, targetRotation, bodyRotLerpSpeed));
        explosionBone.setRotation(gunAngle);
    }

    /**
     * hitObstacle is cleared after each check, so a flag set elsewhere stops the submarine for one
     * update only.
     */
    public void checkForwardMove() {
        canMoveForward = isPathClear(movingDirection);
        if(!canMoveForward || hitObstacle){
            stopAtObstacle();
        }
        hitObstacle = false;
    }

    /**
     * Hold the point probed by the last isPathClear call.
     */
    public float probeX;
    public float probeY;
    /**
     * The probe sits at the front edge plus the horizontal speed. Example: width 40, direction 1,
     * x 100 and speed 3 give a probe x of 123. Missing, one-way, disabled and non-solid polygons
     * never block, and a damage zone hurts but does not block.
     */
    public boolean isPathClear(float directionX) {
        float horizontalOffset = (getCollisionWidth() / 2.0f) * directionX;
        float horizontalDistance = velocity.x * directionX;
        probeX = position.x + horizontalOffset + horizontalDistance; // look ahead in the given direction
        probeY = position.y - (velocity.y);

        CollisionPoly poly = PolygonMap.getInstance().getPolyAtFiltered(probeX, probeY, CollisionPoly.defaultMask);
        if (poly == null || poly.isOneWay || poly.isDisabled) return true;

        if (poly.isDamageZone) {
            int side = poly.isReversed ? 2 : 1;
            takeDamage(null,poly.damage,side);
            return true;
        }

        if (poly.isNonSolid) {
            return true;
        } else {
            // For a solid polygon, the nearest edge crossing at the last collision height limits
            // the front edge. Example: a crossing at 118 with the front edge at 120 moves x to 98
            // and reports the path as blocked.
            float x1 = Utility.nearestValue(poly.getXIntersections(poly.lastCollisionY), position.x);
            if ((position.x + horizontalOffset)*directionX > x1 * directionX) {
                position.x = x1 - horizontalOffset;
                if(poly.isDamageWall) takeDamage(null,poly.damage,poly.isReversed ? 2 : 1);
                return false;
            }
            return true;
        }

    }

    /**
     * DESTRUCTING counts as dying, so damage is ignored and the exit hint is not hidden during the
     * countdown.
     */
    @Override
    public boolean isDying() {
        return mode==Mode.DIE || mode == Mode.DESTRUCTING;
    }

    @Override
    public boolean canRide() {
        return true;
    }

    @Override
    public boolean isShooting() {
        return shootPressed;
    }

    @Override
    public void initialize() {
       super.initialize();
    }

    /**
     * The object must be a Switch_v2; onCollision only passes objects with ID 9992.
     */
    @Override
    public void activateSwitch(GameObject object) {
        if(canRide())((Switch_v2) object).onExternalEvent(603,this);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void updateJumpState() {

    }

    @Override
    public void updateGunState() {

    }

    /**
     * Ignores the passed dt so every update advances by Player.fixedDeltaTime.
     */
    @Override
    public void setDeltaTime(float dt) {
        super.setDeltaTime(Player.fixedDeltaTime);
    }

    /**
     * The vehicle keeps its own weapons, so a player gun is not taken.
     */
    @Override
    public  void setGun(Gun playergun){
    }

    /**
     * SHOOT is tracked here, and every other action is passed to Player.
     */
    @Override
    public void onActionPressed(AG2Action action) {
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

    /**
     * Hits are ignored while immune, ignored, already hurt, dying or in any transfer mode, and a
     * bullet is then sent event 12. A lethal hit starts destruction through kill; any other hit
     * reduces health, sends event 11 to the source and enters HURT.
     */
    @Override
    public void takeDamage(Entity other, float damage, int direction) {
        if (isImmune || invulnerable || isIgnoredAttacker(other) || isHurt() || isDying() || isEntering() || invulnerable){
            if(other != null && other.isBullet)other.onExternalEvent(12,this);
            return;
        }
        if (isLethal(damage)) kill(other, direction, false, false);
        else{
            reduceHealth(damage);
            if (other != null) {
                other.onExternalEvent(11,this);
            }
           changeMode(Mode.HURT);
        }
    }

    /**
     * Killing does not go straight to DIE: DESTRUCTING gives the rider the exit countdown first.
     */
    @Override
    public void kill(Entity other, int direction, boolean stun, boolean holdAtEdge) {
        if (isImmune || invulnerable) return;
        changeMode(Mode.DESTRUCTING);
    }

    /**
     * Only sends event 12 to the bullet; damage comes through takeDamage.
     */
    @Override
    public void onBulletContact(Entity e) {
        if (e != null) {
            if (e.isBullet) e.bullet.onExternalEvent(12,this);
        }
    }

    /**
     * An object with ID 100 touching a submarine waiting for a rider is offered the mount only if
     * it can ride, is not already controlled and no exit countdown is running. Every path returns
     * false.
     */
    @Override
    public boolean onCollision(GameObject other) {
        if(other.ID == 9992){
            activateSwitch(other);
        }else if(other.ID == 100 && mode == Mode.READY_FOR_ENTER){
            Player player = (Player) other;
            if(player.canRide() && !isExitTimerRunning() && !player.isPlayerControlled()){
                player.rideToMount = this;
                ControllerManager.showEnterHint();
            }
        }else handleCollision(other);
        return false;
    }

    /**
     * The camera switches to the submarine only while its current target has ID 100.
     */
    @Override
    public void followCamera() {
        if(CameraController.getTarget().ID == 100)
            CameraController.setTarget(this);
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Re-enables the controller disabled when destruction began, then moves on to the results.
     */
    @Override
    public void onDeathComplete() {
        ControllerManager.enableController(controller);
        ViewGameplay.getInstance().proceedToResults();
    }

    @Override
    public void syncPosition() {
        trackedPosition.x = position.x;
        trackedPosition.y = position.y;
    }

    /**
     * The flag blocks re-entry only during this call, since it is cleared again at the end.
     */
    @Override
    public void _deallocateClass() {
        if (deallocated) {
            return;
        }
        deallocated = true;

        if (config != null)
            config.release();
        config = null;

        if (tintTimer != null)
            tintTimer.clearFinished();
        tintTimer = null;

        if (exitTimer != null)
            exitTimer.clearFinished();
        exitTimer = null;


        mode = null;
        if (gunAnimation != null)
            gunAnimation.deallocate();
        gunAnimation = null;




        rootBone = null;
        gunBone = null;
        explosionBone = null;
        shootBone = null;
        rideBone = null;
        gunOffsets = null;

        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void initState() {
       initMode();
    }

    /**
     * Sets the mode directly and skips changeMode, because exitMode on the still-null mode would
     * throw NullPointerException when switching on null.
     */
    private void initMode() {
       enterMode(mode = Mode.PLAYER_ENTER);
    }

    /**
     * Chains modes off finished animations. After the turn, the turn loop plays if facingDirection
     * no longer equals initialFacing, and facingDirection is flipped only by animation event 5. A
     * finished exit animation with no HP stops the countdown before dying.
     */
    @Override
    public void animationStateComplete(int animationId) {
        if(animationId == dieAnimation) {
            exitMode(Mode.DIE);
            setRemove(true);
        }else if(animationId == shootAnimation){
            if(canShoot())
                animation.setAnimation(shootAnimation, true, 1);
            else
                animation.setAnimation(idleAnimation,false,-1);
        }else if(animationId==turnAnimation) {
            if (facingDirection != initialFacing) {
                animation.setAnimation(turnLoopAnimation, true, 1);
            }else {
                changeMode(Mode.SWIM);
            }
        }
        else if(animationId == turnLoopAnimation){
            changeMode(Mode.SWIM);
        }else if (animationId == hurtAnimation) {
            changeMode(Mode.SWIM);
        }else if (animationId == exitAnimation) {
            if (currentHP > 0)
                changeMode(Mode.READY_FOR_ENTER);
            else
            {
                exitTimer.stop();
                changeMode(PlayerSubmarine.Mode.DIE);
            }
        }
    }

    @Override
    public void animationEvent(int eventId, float animSpeed, String eventName) {

        // Event 100 fires one machine gun bullet from a point muzzleDistance away from the mount
        // bone, along gunAngle plus the alternating offset.
        if(eventId == 5)facingDirection = -facingDirection;
        else if(eventId == 100){
            // Example: gunAngle 180 while facing 1 gives an aim of (1, 0) and a bullet angle of
            // 180 - 180 = 0.
            float recoilAimX= -( Utility.cosDegrees(gunAngle)) * facingDirection;
            float recoilAimY= -( Utility.sinDegrees(gunAngle));

            float x1 = rootBone.getWorldX() - muzzleDistance * (Utility.cosDegrees(gunAngleOffset + gunAngle));
            float y1 = rootBone.getWorldY() - muzzleDistance * (Utility.sinDegrees(gunAngleOffset + gunAngle));

            // alternate the muzzle side on every shot
            gunAngleOffset = -gunAngleOffset;

            float angle = gunAngle;

            if (facingDirection == 1) {
                angle = 180 - gunAngle;
            }
            // bulletData is shared and overwritten on each shot; the damage is multiplied while a
            // damage boost is active.
            bulletData.set(x1, y1, recoilAimX, recoilAimY, 1, 1, angle, machineGunDamage * (damageBoosted? Player.damageBoostMultiplier : 1), false, drawOrder + 1);
            PlayerTankMachineGunBullet.generateBullet(bulletData);

            ScoreManager.accuracy.recordShot(ID);
        }else if(eventId == 10 ){
            fireByType();
        }else if(eventId == 60){
            dieExplosions.start();
            SoundManager.seekSound(365, soundId);
        }else if(eventId == 65){
            if (isPlayerControlled()) {
                SoundManager.seekSound(365, soundId);
                ControllerManager.releaseAllInput();
                ControllerManager.resetInputs();
                Point pos = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
                transferInfo.ride = this;
                transferInfo.rideType =  type;
                transferInfo.ejected = true;
                transferInfo.instant = false;
                transferInfo.exitPoint = pos;
                ViewGameplay.playerManager.transfer(this);
                HUDManager.noOp();
            }
        }else if(eventId == 70){
            SoundManager.seekSound(365, soundId);
            dieExplosions.stop();
            dieExplosions.reset();
            gunVisible = false;
        }
    }

    /**
     * Fires horizontally from shootBone: the angle is 0 when facing -1, with aim (-1, 0), and 180
     * otherwise, with aim (1, 0).
     */
    public final void fireRounding() {
        float x1 = shootBone.getWorldX();
        float y1 = shootBone.getWorldY();
        float angle = facingDirection == -1? 0 : 180;

        float recoilAimX= -(Utility.cosDegrees(angle));
        float recoilAimY= Utility.sinDegrees(angle);

        // Both damage fields are set before set, which receives the same value.
        bulletData.initialDamage = bulletData.damage = missileDamage * (damageBoosted? Player.damageBoostMultiplier : 1);
        bulletData.set(x1, y1, recoilAimX, recoilAimY, getScaleX(),getScaleY(), angle, bulletData.damage, false, drawOrder + 1);
        RoundingBullet.generateBullet(bulletData);

        ScoreManager.accuracy.recordShot(ID);
    }

    /**
     * For type 51 this fires three lasers at offsets of -7, 0 and 7 degrees.
     */
    public final void fireSpread() {
        for(int offset : gunOffsets) {
            fireLaser(offset);
        }
    }

    /**
     * The aim mirrors with facingDirection. Example: offset 7 while facing 1 gives an aim of (cos
     * 7, -sin 7) and a bullet angle of -173.
     */
    public final void fireLaser(int angleOffset) {
        float x1 = shootBone.getWorldX();
        float y1 = shootBone.getWorldY();

        float cosWithOffset = Utility.cosDegrees(angleOffset);
        float sinWithOffset = -Utility.sinDegrees(angleOffset);

        float angle = facingDirection == -1 ? angleOffset : angleOffset - 180;

        bulletData.initialDamage = bulletData.damage = missileDamage * (damageBoosted? Player.damageBoostMultiplier : 1);
        bulletData.set(x1, y1, facingDirection * cosWithOffset, facingDirection * sinWithOffset, getScaleX(),getScaleY(), angle, bulletData.damage, false, drawOrder + 1);
        LaserBullet.generateBullet(bulletData);
        ScoreManager.accuracy.recordShot(ID);
    }

    /**
     * Callers use "not running" to mean the countdown has not started, which is when the enter VFX
     * and the mount hint are allowed.
     */
    private boolean isExitTimerRunning() {
        return exitTimer.isRunning();
    }

    @Override
    public void onTransferIn(PlayerManager.TransferInfo ti) {
        // Moves the collision to the rideableVehicle layer once the vehicle has been transferred
        // in.
        collision.setLayer("rideableVehicle");
    }

    /**
     * The shape is chosen only when the collision is created: an axis-aligned box while the game
     * is paused, the skeleton's own shape otherwise.
     */
    @Override
    public void createCollision() {
        if (Game.isPaused) {
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        } else {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        }
    }

    /**
     * The body skeleton is loaded first because it sets gunBoneName, which the rootBone lookup
     * needs. The gun bones come from the gun skeleton and playerInBone from the body.
     */
    @Override
    public void loadAssets(EntityMapInfo entityMapInfo) {
        loadSubmarineAnimation();
        animation.setAnimation(idleAnimation,false,-1);

        // Machine Gun
        BitmapCacher.loadMachineGunSkeleton();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton, true);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false,-1);

        rootBone = animation.spineSkeleton.skeleton.findBone(gunBoneName);

        gunBone = gunAnimation.spineSkeleton.skeleton.findBone("bone4");
        explosionBone = gunAnimation.spineSkeleton.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.spineSkeleton.skeleton.findBone("playerIn");
        bodyRoot = animation.spineSkeleton.skeleton.getRootBone();
        gunRoot = gunAnimation.spineSkeleton.skeleton.getRootBone();

        onResourcesLoaded();
    }

    /**
     * Type 51 uses one skeleton and gets the spread offsets, and any other type uses the other
     * skeleton with gunOffsets left unset. Example: a step of 7 gives offsets {-7, 0, 7}.
     */
    public final void loadSubmarineAnimation() {
        if(type == 51){
            BitmapCacher.loadSubmarine2Skeleton();
            animation = new SkeletonAnimation(this, BitmapCacher.submarine2Skeleton);
            idleAnimation = Constants.SUBMARINE_2.idle;
            dieAnimation = Constants.SUBMARINE_2.die;
            hurtAnimation = Constants.SUBMARINE_2.hurt;
            turnAnimation = Constants.SUBMARINE_2.turn;
            enterAnimation = Constants.SUBMARINE_2.enter;
            exitAnimation = Constants.SUBMARINE_2.exit;
            turnLoopAnimation = Constants.SUBMARINE_2.turnLoop;
            shootAnimation = Constants.SUBMARINE_2.shoot;
            gunBoneName = "MGgun";
            shootBone = animation.spineSkeleton.skeleton.findBone("shootBone");
            rideBone = animation.spineSkeleton.skeleton.findBone("ride");

            gunOffsetStep = 7;
            gunOffsets = new int[]{-gunOffsetStep, 0, gunOffsetStep};
        }else{
            BitmapCacher.loadSubmarine3Skeleton();
            animation = new SkeletonAnimation(this, BitmapCacher.submarine3Skeleton);
            idleAnimation = Constants.SUBMARINE_3.idle;
            dieAnimation = Constants.SUBMARINE_3.die;
            hurtAnimation = Constants.SUBMARINE_3.hurt;
            turnAnimation = Constants.SUBMARINE_3.turn;
            enterAnimation = Constants.SUBMARINE_3.enter;
            exitAnimation = Constants.SUBMARINE_3.exit;
            shootAnimation = Constants.SUBMARINE_3.shoot;
            turnLoopAnimation = Constants.SUBMARINE_3.turnLoop;
            gunBoneName = "MGgun";
            shootBone = animation.spineSkeleton.skeleton.findBone("shootBone");
            rideBone = animation.spineSkeleton.skeleton.findBone("ride");
        }
    }

    /**
     * Types other than 51 and 52 fire nothing on event 10.
     */
    public final void fireByType() {
        switch (type){
            case 51:
                fireSpread();
                break;
            case 52:
                fireRounding();
                break;
        }
    }

    /**
     * A zero target uses the dead-zone variant so the speed settles; any other target eases toward
     * it at the fixed rate.
     */
    public float lerpVelX(float targetSpeed) {
        if (targetSpeed == 0) {
            return Utility.lerpWithDeadZone(velocity.x, velXLerpSpeed);
        } else return Utility.lerp(velocity.x, targetSpeed, velXLerpSpeed);
    }

    public float lerpVelY(float targetSpeed) {
        if (targetSpeed == 0) {
            return Utility.lerpWithDeadZone(velocity.y, velYLerpSpeed);
        } else return Utility.lerp(velocity.y, targetSpeed, velYLerpSpeed);
    }

    /**
     * Changing to the current mode still runs both hooks and restarts that mode's entry action.
     */
    public void changeMode(Mode mode) {
        exitMode(this.mode);
        this.mode = mode;
        enterMode(mode);
    }

    private boolean isHurt() {
        return mode == Mode.HURT;
    }

    @Override
    public boolean isPlayerControlled() {
        return playerControlled;
    }

    /**
     * Covers all rider transfer states; takeDamage and handleExitInput treat them alike.
     */
    private boolean isEntering() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    /**
     * Only flags the VFX for removal; the reference is kept, so repeated calls flag it again.
     */
    public void removeVfx() {
        if (rideVfx != null) {
            rideVfx.setRemove(true);
        }
    }

    /**
     * Static so the anonymous sound callback can store the id on its owning submarine.
     */
    public static void setSoundId(PlayerSubmarine playerSubmarine, long instanceId) {
        playerSubmarine.soundId = instanceId;
    }

    /**
     * Each tint tick toggles between white and Enemy.HIT_TINT, depending on whether the colour
     * currently equals Color.SCARLET.
     */
    @Override
    public void updateTimers() {
        if (tintTimer.advance(deltaTime)){
            if(tintColor.equals(Color.SCARLET))
                tintColor.set(1,1,1,1);
            else tintColor.set(Enemy.HIT_TINT);
        }
        if (exitTimer.advance(deltaTime))
            changeMode(Mode.DIE);

        // Exact frame match: with maxTimeToGetOut 5 this happens at frame 180, 120 frames before
        // the 300-frame end, and swaps in a 0.13-second blink.
        if(exitTimer.getElapsedFrames() == (maxTimeToGetOut * 60) - 120f){
           tintTimer = new Timer(0.13f);
           tintTimer.startIfSet();
        }

        updateImmunityTimer();
        updateDamageBoostTimer();
        updateFreezeTimer();
        updateShieldTimer();
    }

    /**
     * Matches the two types that loadSubmarineAnimation and fireByType handle.
     */
    public static boolean isSubmarineType(int type) {
        return type == 51 || type == 52;
    }
}
