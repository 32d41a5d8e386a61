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
    public final float initialVelXLerpSpeed;
    public boolean isGunVisible;
    public long soundInstanceId;
    public boolean isPendingExit;
    public Bone missileBone;
    public float respawnMoveSpeed;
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
    public float targetRotation;
    public float targetVerticalSpeed;
    public float verticalDirection;
    public Timer exitDelayTimer;
    public SkeletonAnimation gunAnimation;
    public Bone explosionBone;
    public float currentAngle;
    public boolean isTrapped;
    public float verticalLerpSpeed = .1f;
    public Timer tintTimer;
    public Timer getOutTimer;
    public int ammo;
    public int initialFacing;
    public Mode mode;
    public int flyAnimId;
    public float targetHorizontalSpeed;
    public Bone gunBone;
    public String gunBoneName;
    public Bone aimBone;
    public Bone rideBone;
    public float gunOffsetDistance;
    public float gunBaseAngle;

    public PlayerAircraft(int id, int animID, BulletData bulletData) {
        this(id, animID, bulletData, false);
    }


    public PlayerAircraft(int id, int animID, BulletData bulletData,boolean isScripted) {
        super(id, bulletData, null);

        resetState();

        loadConstantsFromConfig();

        Bullet.initAirCraftMissilePool();

        tintTimer = new Timer(maxTimeToTint);
        getOutTimer = new Timer(maxTimeToGetOut);

        tintColor = new Color(Color.WHITE);
        tintColor.set(1, 1, 1, 1);

        t0 = new Timer(.032f);

        initialVelXLerpSpeed = originalVelXLerpSpeed;
        maxHP = currentHP = maxHPAircraft;
        ammo = maxAmmoAircraft;
        initialFacing = animID;
        damage = machineGunDamage;

        d2(configAttributes);

        r0 = new Timer(1.0f);

        // Scripted aircraft start player-controlled (N0) and take the respawn and level-end paths
        // instead of the exit sequence.
        if (isScripted) {
            this.isScripted = true;
            N0 = true;
        }
        gunAnimation.m(position.a, position.b, rotation);
        // Records the distance from the aim bone to the gun skeleton root. animationEvent uses it
        // to place the muzzle.
        gunOffsetDistance = Utility.distanceBetweenCoords(aimBone.getWorldX(), aimBone.getWorldY(), i.getWorldX(), i.getWorldY());
        gunBaseAngle = machineGunOffset;
        Bullet.initPlayerMachineGunBulletPool();
    }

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
        respawnMoveSpeed = Float.parseFloat((String) configAttributes.attributeMap.get("respawnMoveSpeed"));
        machineGunDamage = Float.parseFloat((String) configAttributes.attributeMap.get("machineGunDamage"));
        missileDamage = Float.parseFloat((String) configAttributes.attributeMap.get("missileDamage"));
        T2 = Float.parseFloat((String) configAttributes.attributeMap.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat((String) configAttributes.attributeMap.get("machineGunOffset"));
        bulletImpactVfxData = VFXData.load((String) configAttributes.attributeMap.get("bulletImpactVFX"));
    }

    public static void setSoundInstance(PlayerAircraft playerAircraft, long soundInstanceId) {
        playerAircraft.soundInstanceId = soundInstanceId;
    }

    public void changeMode(Mode mode) {
        // Runs exit logic for the old mode before switching, then entry logic for the new mode.
        // Callers rely on this order, for example to restore gravity when leaving READY_FOR_ENTER.
        exitMode(this.mode);
        this.mode = mode;
        enterMode(mode);
    }

    public final void handleExitInput() {
        if (isTrapped) return;
        // While the exit sequence is not already running, input v plus x starts PLAYER_EXIT. A
        // trapped player can never leave the vehicle.
        if (v && !isTransitioning()) {
            if (x) changeMode(PlayerAircraft.Mode.PLAYER_EXIT);
            else ControllerManager.q();

        } else if (isPlayerControlled() && !isDying()) {
            ControllerManager.n();
        }
    }

    public void resolveHorizontalCollision() {
        // Checks the forward side first, then the back side. The second call's result is unused;
        // it is run only so that it may push the aircraft out of a wall behind it and apply wall
        // damage.
        canMoveForward = isHorizontallyFree(movingDirection);
        if (!canMoveForward || K0) c3();
        K0 = false;
        isHorizontallyFree(-movingDirection);
    }

    public boolean isHorizontallyFree(float direction) {
        float checkX, checkY;

        // Probes one half-width ahead plus this frame's velocity. The middle is probed first, then
        // points 55% of the half-height above and below it, so thin edges still register.
        checkX = position.a + (collision.m() / 2) * direction + velocity.a * direction;
        checkY = position.b;

        CollisionPoly poly = PolygonMap.getInstance().R(checkX, checkY, CollisionPoly.t0);

        if (poly == null)
            poly = PolygonMap.getInstance().R(checkX, checkY - (collision.d() / 2) * .55f, CollisionPoly.t0);

        if (poly == null)
            poly = PolygonMap.getInstance().R(checkX, checkY + (collision.d() / 2) * .55f, CollisionPoly.t0);

        if (poly != null) {
            // Polygons flagged u, C or F never block. Polygons flagged w or y also do not block
            // but may deal damage. Any other polygon clamps the aircraft to its border and reports
            // blocked.
            if (!poly.u && !poly.C && !poly.F)
                if (poly.w || poly.y) {
                    if (poly.y) takeHit(null, poly.V, poly.t ? 2 : 1);
                } else {
                    float borderX = Utility.r(poly.i(poly.X), position.a);

                    // The multiplication by direction lets one comparison cover both sides. For
                    // direction -1 it checks whether the left edge lies left of the border.
                    if ((position.a + (collision.m() / 2) * direction) * direction > borderX * direction) {
                        position.a = borderX - (collision.m() / 2) * direction;
                        if (poly.x) {
                            takeHit(null, poly.V, poly.t ? 2 : 1);
                        }
                        return false;
                    }
                }
        }
        return true;
    }

    public final void exitVehicle() {
        // Zeroing HP makes the hurt clip's completion route to DIE if the player does not re-enter
        // in time.
        currentHP = 0;

        ControllerManager.k(z0);

        r = VFX.createVFX(VFX.PLAYER_OUT, q.getWorldX(), q.getWorldY(), true,
                -1, 0.0f, 2f, false, 1f, 1f, 1f,
                1f, q, this,false,false);

        if(tintColor != null) tintColor.set(Enemy.HIT_TINT);
        tintTimer.startIfSet();
        getOutTimer.startIfSet();
        // Stores the instance id of the exit sound when it starts, so later animation events can
        // seek that same instance.
        SoundManager.getPlayingSoundId(365, true, new SoundCallBack() {
            @Override
            public void onSoundPlayed(int soundID, long soundInstanceID, float length) {
                setSoundInstance(PlayerAircraft.this, soundInstanceID);
            }
        });
    }

    @Override
    public boolean isShooting() {
        return w;
    }

    public final void enterDieMode() {
        currentHP = 0;

        tintColor.set(1, 1, 1, 1);
        tintTimer.stop();
        getOutTimer.stop();

        gunAnimation.e(Constants.MACHINE_GUN.IDLE, false, -1);

        animation.e(dieAnimId, false, 1);

        if(isScripted) tryRespawn();
    }

    @Override
    public float getBottomY() {
        float collisionHeight = collision.l();
        return position.b - collisionHeight;
    }

    public final void enterFlyMode() {
        animation.e(flyAnimId, false, -1);
        isGunVisible = true;
    }

    @Override
    public void createCollision() {
        collision = new CollisionSpine(animation.g.g);
    }

    public final void enterHurtMode() {
        animation.e(landAnimId, false, 1);
        a3();
        L();
    }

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

    public final void enterPlayerEnterMode() {
        ControllerManager.u();
        N0 = true;
        removeEntryEffect();
        animation.e(getOutAnimId, false, 1);
        animation.g();
    }

    public final void enterPlayerExitMode() {
        animation.e(hurtAnimId, false, 1);
        gunAnimation.e(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    public final void enterReadyForEnterMode() {
        // Shows the PLAYER_IN effect only while the get-out countdown is running.
        if (!isExitTimerFinished()) {
            r = VFX.createVFX(VFX.PLAYER_IN, q.getWorldX(), q.getWorldY(), true,
                    -1, 0.0f, 2f, false, 1f, 1f, 1f,
                    1f, q, this,false,false);
        }
        animation.e(enterLoopAnimId, false, -1);
        // Saves gravity and uses a low value while waiting for re-entry. exitReadyForEnterMode
        // restores the saved value.
        savedGravity = gravity;
        gravity = 0.05f;
    }

    public final void enterRespawnMode() {
        // Starts one sprite width off the left of the camera, at vertical centre, then flies in
        // through updateRespawnMode.
        position.a = CameraController.getLeft() - animation.d();
        position.b = CameraController.getCenterY();

        currentHP = maxHP;
        isGunVisible = true;
        M(99f);
        animation.e(flyAnimId, false, -1);
    }

    public final void exitDestructingMode() {
        removeEntryEffect();
    }

    @Override
    public void takeHit(Entity ammunition, float damage, int hitDirection) {
        // Immune or shielded states swallow the hit. A bullet still gets event 12 so it can clean
        // itself up without dealing damage.
        if (isImmune || k0 || k1(ammunition)) {
            if (ammunition != null && ammunition.isBullet) ammunition.onExternalEvent(12, this);
            return;
        }

        // No damage is taken while already hurt, dying or in an enter/exit transition. This stops
        // repeated hits from restarting the hurt state.
        if (isHurtMode() || isDying() || isTransitioning()) {
            if (ammunition != null && ammunition.isBullet) ammunition.onExternalEvent(12, this);
            return;
        }

        // A lethal hit goes through kill. Any other hit applies the damage, sends event 11 to the
        // source, and enters HURT.
        if (v0(damage)) {
            kill(ammunition, hitDirection, false, false);
        } else {
            e3(damage);

            if (ammunition != null) {
                ammunition.onExternalEvent(11, this);
            }

            changeMode(PlayerAircraft.Mode.HURT);
        }
    }

    public final void exitDieMode() {
    }

    @Override
    public void releaseControl() {
        ControllerManager.b(z0);
        ViewGameplay.U().proceedToResults();
    }

    public final void exitFlyMode() {
    }

    public final void exitHurtMode() {
    }


    @Override
    public void loadFromMap(EntityMapInfo entityMapInfo) {
        setupHelicopter();

        animation.e(flyAnimId, false, -1);

        BitmapCacher.loadMachineGun();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton);
        gunAnimation.e(Constants.MACHINE_GUN.IDLE, false, -1);
        gunBone = animation.g.g.findBone(gunBoneName);
        aimBone = gunAnimation.g.g.findBone("bone4");
        explosionBone = gunAnimation.g.g.findBone("explosionBoneFireBone");

        q = animation.g.g.findBone("playerIn");
        h = animation.g.g.getRootBone();
        i = gunAnimation.g.g.getRootBone();

        P0();
    }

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

    public final void exitPlayerEnterMode() {
        HUDManager.playAnimation(type);
    }

    public final void exitPlayerExitMode() {
        ControllerManager.u();
        ControllerManager.o();

        N0 = false;

        PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.g();

        if (rideBone != null) {
            transferInfo.f = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        } else transferInfo.f = null;
        transferInfo.a = this;
        transferInfo.b = type;
        transferInfo.c = false;
        transferInfo.d = false;

        HUDManager.noOp();
        ViewGameplay.playerManager.f(this);
        l();
    }

    @Override
    public void onSwitchCollision(GameObject switchObject) {
        if (canBeRidden()) {
            ((Switch_v2) switchObject).onExternalEvent(603, this);
        }
    }

    public final void exitReadyForEnterMode() {
        removeEntryEffect();
        gravity = savedGravity;
    }

    @Override
    public void applyMapInfo(EntityMapInfo entityMapInfo, boolean editMode) {
        super.applyMapInfo(entityMapInfo, editMode);
        if(((String) entityMapInfo.l.e("trapPlayerInVehicle","false")).equals("true"))
        {
            isTrapped = true;
            ControllerManager.u();
            ControllerManager.n();
        }
    }

    public final void exitRespawnMode() {
        L();
    }

    @Override
    public void resetState() {
        startPlayerEnter();
    }

    public float lerpHorizontalSpeed(float target) {
        // A zero target decays velocity with t0; a nonzero target eases toward it with r0. Speed
        // is unsigned; direction is applied separately in move.
        return (target == 0f) ? Utility.t0(velocity.a, initialVelXLerpSpeed)
                : Utility.r0(velocity.a, target, initialVelXLerpSpeed);
    }

    public float lerpVerticalSpeed(float target) {
        return (target == 0f) ? Utility.t0(velocity.b, verticalLerpSpeed)
                : Utility.r0(velocity.b, target, verticalLerpSpeed);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void focusCameraIfActive() {
        if (CameraController.getTarget().ID == 100) {
            CameraController.setTarget(this);
        }
    }

    public final void setupHelicopter() {
        if (type != 41) {
            type = 41;
        }

        BitmapCacher.loadHelicopter();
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
        missileBone = animation.g.g.findBone("bone6");
        animation.g.g.setAttachment("gun", null);
        rideBone = animation.g.g.findBone("ride");

    }

    @Override
    public float getGroundOffset() {
        // Type 92 measures from the missile bone; the aircraft (41) uses the collision value
        // instead.
        float missileBoneY = type == 92 ? missileBone.getWorldY() : collision.c();
        return missileBoneY - position.b;
    }

    @Override
    public void onDeactivated() {
    }

    @Override
    public void onTransferIn(PlayerManager.TransferInfo transferInfo) {
        collision.q("rideableVehicle");
    }

    @Override
    public void syncPosition() {
        C.a = position.a;
        C.b = position.b;
    }

    public final void startPlayerEnter() {
        mode = Mode.PLAYER_ENTER;
        enterMode(mode);
    }

    @Override
    public void _deallocateClass() {
        // Stops re-entry during teardown. The flag is reset at the end so a later deallocation
        // cycle runs again.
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

    @Override
    public void onAction(AG2Action id) {
        switch (id) {
            case SHOOT:
                w = true;
                break;
            default:
                super.onAction(id);
                break;
        }
    }

    @Override
    public void onBulletCollision(Entity entity) {
        if (entity != null && entity.isBullet) entity.bullet.onExternalEvent(12, this);
    }

    public final boolean isExitTimerFinished() {
        // Despite the name, this returns true while the get-out timer is still running. Callers
        // use it to block re-entry and the PLAYER_IN effect during that window.
        return getOutTimer.isRunning();
    }

    @Override
    public void animationEvent(int index, float time, String name) {
        // Animation event 15 flips the facing. It fires partway through a turn animation, so the
        // sprite changes side mid-clip.
        if (index == 15) {
            facingDirection = -facingDirection;
        } else if (index == 100) {
            float rad = Utility.sinDegrees(currentAngle), rcos = Utility.cosDegrees(currentAngle);
            // Spawns the bullet at gunOffsetDistance back from gunBone along gunBaseAngle +
            // currentAngle. Negating gunBaseAngle afterwards moves the next shot to the other
            // barrel.
            float bulletX = gunBone.getWorldX() - (gunOffsetDistance * Utility.cosDegrees(gunBaseAngle + currentAngle));
            float bulletY = gunBone.getWorldY() - (gunOffsetDistance * Utility.sinDegrees(gunBaseAngle + currentAngle));
            // Alternate between the two barrels on each shot
            gunBaseAngle = -gunBaseAngle;

            // The bullet sprite is mirrored when facing 1, so a gun angle of 0 draws as 180.
            float rotation = facingDirection == 1 ? (180 - (currentAngle)) : currentAngle;
            // While v0 is set, damage is scaled by Player.E2; otherwise it is unchanged.
            float d = v0 ? Player.E2 : 1;
            K.b(
                    bulletX,
                    bulletY,
                    -rcos * facingDirection,
                    -rad,
                    1, 1, rotation, machineGunDamage * d, false, drawOrder + 1.0f);
            PlayerTankMachineGunBullet.generateBullet(K);
            ScoreManager.accuracy.b(ID, null);
        } else if (index == 60 && !isScripted) {
            SoundManager.seekSound(365, soundInstanceId);
            O0.g();
        } else if (index == 65 && !isScripted) {
            SoundManager.seekSound(365, soundInstanceId);
            if(isPlayerControlled())
            {
                ControllerManager.u();
                ControllerManager.o();

                // Sets up the same transfer as exitPlayerExitMode, except c is true here.
                PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.g();
                if (rideBone != null) {
                    transferInfo.f = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                } else transferInfo.f = null;
                transferInfo.a = this;
                transferInfo.b = type;
                transferInfo.c = true;
                transferInfo.d = false;
                ViewGameplay.playerManager.f(this);
                HUDManager.noOp();
            }
        } else if (index == 70 && !isScripted) {
            SoundManager.seekSound(365, soundInstanceId);
            O0.b();
            O0.c();
            isGunVisible = false;
        }
    }

    @Override
    public void animationStateComplete(int index){
        if(index==dieAnimId){
            // A non-scripted aircraft is removed once its die clip finishes. A scripted one stays
            // and respawns through tryRespawn instead.
            if(isScripted==false){
                exitMode(Mode.DIE);
                setRemove(true);
            }
        }else if(index==getOutAnimId){
            // After the get-out clip, if the facing has changed from the initial facing, the turn
            // clip plays once before flying. Otherwise flight starts at once.
            if(facingDirection != initialFacing)
                animation.e(exitAnimId, true, 1);
            else
                changeMode(PlayerAircraft.Mode.FLY);
        } else if(index==exitAnimId)
            changeMode(PlayerAircraft.Mode.FLY);
        else if(index==landAnimId)
            changeMode(PlayerAircraft.Mode.FLY);
        else if(index==hurtAnimId){
            // The hurt clip also ends the exit sequence. With HP left the aircraft waits to be
            // re-entered; at zero HP the get-out countdown stops and the aircraft dies.
            if(currentHP>0)
                changeMode(PlayerAircraft.Mode.READY_FOR_ENTER);
            else {
                getOutTimer.stop();
                changeMode(PlayerAircraft.Mode.DIE);
            }
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rectangle){
        if (CameraController.isRectLocked()) {
            // With the camera rect locked, only the real bounds count. Otherwise a
            // player-controlled aircraft always counts as inside.
            return (left < rectangle.b && right > rectangle.a && top < rectangle.d && bottom > rectangle.c);
        }
        return isPlayerControlled()||(left < rectangle.b && right > rectangle.a && top < rectangle.d && bottom > rectangle.c);
    }

    @Override
    public void onGunChanged(Gun gun) {
    }

    public final boolean isTransitioning() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    public final boolean isHurtMode() {
        return mode == Mode.HURT;
    }

    @Override
    public boolean canBeRidden() {
        return true;
    }

    public final void updateFlyMode() {
        if (isOnGround) velocity.b = 0;
        if (!canMoveForward) velocity.a = 0;
        updateFlyingMovement();
        updateGunAnimation();
        updateTargetRotation();
        // A missile fires only when x is pressed without v, because x together with v means exit.
        if (!v && x && isPendingExit) {
            fireMissileIfAircraft();
            isPendingExit = false;
            exitDelayTimer.startIfSet();
        }
    }

    @Override
    public void kill(Entity ammunition, int hitDirection, boolean restoreSpeedAtRevival, boolean visibleFromCamera) {
        if (isImmune || k0) {
            return;
        }
        // Scripted aircraft always play the die mode. Otherwise, off-camera deaths
        // (visibleFromCamera false) go to DESTRUCTING, which ejects the player instead. The DIE
        // guard stops the die animation from restarting.
        if (isScripted) changeMode(Mode.DIE);
        else if (visibleFromCamera) {
            if (mode != Mode.DIE) changeMode(Mode.DIE);
        } else changeMode(Mode.DESTRUCTING);
    }

    public final void updateDieMode() {
        if (isScripted) {
            boolean showLevelResult = r0.advance(deltaTime);
            if (showLevelResult) {
                ViewGameplay.switchScreen(ViewGameplay.nextLevelScreen);
                r0.stop();
            }
        } else {
            e = 1.0f;
            U(deltaTime);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if(isScripted) HUDManager.setAnimationState(type,false);
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, String eventValue) {
        super.onSwitchEvent(aSwitch, eventName, eventValue);
        if (eventName.equals("change") && eventValue.equals("normal")) {
            PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.g();

            if (rideBone != null) {
                transferInfo.f = new Point(rideBone.getWorldX(), rideBone.getWorldY());
            } else transferInfo.f = null;
            transferInfo.a = this;
            transferInfo.b = type;
            transferInfo.c = false;
            transferInfo.d = false;
            // Switches the map info to the land player type, then hands control over and removes
            // this aircraft.
            entityMapInfo.l.j("playerType", "land");
            transferInfo.e = entityMapInfo;
            ViewGameplay.playerManager.f(this);
            SoundManager.stopAllSounds();
            HUDManager.noOp();
            setRemove(true);
        }
    }

    public final void updateDestructingMode() {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (H) {
            return;
        }
        SpineSkeleton.p(polygonSpriteBatch, animation.g.g, point);
        if (isGunVisible) {
            SpineSkeleton.p(polygonSpriteBatch, gunAnimation.g.g, point);
        }
        if (tintColor != null) {
            animation.g.g.setColor(tintColor);
        }
        if (tintColor != null) {
            gunAnimation.g.g.setColor(tintColor);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.V("anim", PlatformService.getCachedValue(animation.d));
            DebugScreenDisplay.V("collH", collision.d());
            DebugScreenDisplay.V("pos: ", position);

            collision.p(polygonSpriteBatch, point);
        }
    }

    public final void updateFlyingMovement() {
        stopMovement();
        updateInputMovement();
        move();
    }

    public final void updateGunAnimation() {
        updateBodyRotation();

        if (w) {
            gunAnimation.e(Constants.MACHINE_GUN.SHOOT, false, -1);
        } else {
            gunAnimation.e(Constants.MACHINE_GUN.IDLE, false, -1);
        }

        if (w) {
            gunAnimation.e(Constants.MACHINE_GUN.SHOOT, false, -1);
        } else {
            gunAnimation.e(Constants.MACHINE_GUN.IDLE, false, -1);
        }
    }

    public final void tryRespawn() {
        H = true;
        O0.b();
        isGunVisible = false;
        X1(false);

        // If lives remain, the aircraft respawns; otherwise r0 (1 s) starts, after which
        // updateDieMode moves to the next level screen.
        if (PlayerProfile.getLives() > 0) {
            changeMode(Mode.RESPAWN);

        } else {
            r0.startIfSet();
        }
    }

    @Override
    public boolean isTargetable() {
        return true;
    }

    public void removeEntryEffect() {
        if (r != null) {
            r.setRemove(true);
        }
    }

    public final void updateBodyRotation() {
        // -999 is a sentinel meaning no direction input. In that case the gun angle is left where
        // it is.
        float newRotation = -999f;
        if (u && !s && !t) {
            newRotation = 90.0f;
        }

        if (v && !s && !t) {
            newRotation = 270.0f;
        }
        // The angle table is mirrored by facing. With facing 1 the right input points to 180°,
        // otherwise the left input does; plain up is 90° and plain down is 270°.
        if (this.facingDirection == 1) {
            if (s) {
                if (u) {
                    newRotation = Player.E0();
                } else if (v) {
                    newRotation = Player.C0();
                } else {
                    newRotation = 180.0f;
                }
            } else if (t) {
                if (u) {
                    newRotation = Player.F0();
                } else if (v) {
                    newRotation = Player.D0();
                } else {
                    newRotation = 0.0f;
                }
            }
        } else if (!s) {
            if (t) {
                if (u) {
                    newRotation = Player.E0();
                } else if (v) {
                    newRotation = Player.C0();
                } else {
                    newRotation = 180.0f;
                }
            }
        } else if (u) {
            newRotation = Player.F0();
        } else if (v) {
            newRotation = Player.D0();
        } else {
            newRotation = 0.0f;
        }

        if(newRotation != -999) {
            // Eases currentAngle toward newRotation by a fraction machineGunLerpSpeed of the
            // signed angular gap. The next check snaps it to the target once the remaining gap is
            // no larger than one step, which stops it circling the target forever.
            float result = Utility.d0(Utility.b0(currentAngle, newRotation)) * machineGunLerpSpeed;
            currentAngle = Utility.K0(currentAngle, result);
            if (Math.abs(Utility.b0(currentAngle, newRotation)) <= Math.abs(result)) {
                currentAngle = newRotation;
            }
        }
    }

    @Override
    public void onActionReleased(AG2Action id) {
        switch (id) {
            case SHOOT:
                w = false;
                break;
            default:
                super.onActionReleased(id);
                break;

        }
    }

    public final void updateTargetRotation() {
        targetRotation = 0;

        if (s || t) {
            if (facingDirection == movingDirection) {
                targetRotation = 10;
            } else targetRotation = -10;
        }

        if (u) {
            targetRotation = -10;
        } else if (v) {
            targetRotation = 0;
        }
    }

    public void updateInputMovement() {
        if (t) {
            movingDirection = -1;
            setHorizontalTargetSpeed();
        }

        if (s) {
            movingDirection = 1;
            setHorizontalTargetSpeed();
        }

        if (u) {
            verticalDirection = -1;
            setVerticalTargetSpeed();
        }

        if (v) {
            verticalDirection = 1;
            setVerticalTargetSpeed();
        }
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void snapToGround() {
        float x, y;

        x = position.a;
        y = position.b - (collision.d() / 2) + velocity.b;

        // Probes at 45% of the half-width toward the direction of movement, then falls back to the
        // mirrored point so the aircraft still detects ground under its back edge.
        float deltaX = (collision.m() / 2) * 0.45f;
        x = ((movingDirection * deltaX) + x);

        CollisionPoly poly = PolygonMap.getInstance().getPolyAt(x, y);

        if (poly == null)
            poly = PolygonMap.getInstance().R(position.a - (movingDirection * deltaX), y, CollisionPoly.t0);

        // Deadly polygons (w) kill the aircraft; polygons with the other listed flags are skipped.
        if (poly != null && !poly.u && !poly.z && !poly.C && !poly.w && !poly.y && !poly.v) {
            float borderY = Utility.r(poly.j(poly.W), y);
            // getBottomY subtracts the collision height, so this places the body relative to the
            // floor border with a 5-unit margin.
            position.b = borderY + getBottomY() + 5.0f;
        } else if (poly != null && poly.w) {
            kill(null, 1, false, true);
        }
    }

    public void updateGunAngle() {
        rotation = Utility.r0(rotation, targetRotation, bodyRotLerpSpeed);
        explosionBone.setRotation(currentAngle);
    }

    @Override
    public void snapToGroundFromAbove() {
        // Skipped while holding u (upward input), so a ceiling does not pull the aircraft back
        // while the player climbs.
        if (u) return;

        // g0 is the ground offset from the previous frame, set at the end of update.
        float backDistance = g0,
                x, y;

        x = position.a;y = position.b + backDistance + velocity.b;

        float deltaX = (collision.m() / 2) * 0.45f;
        x = ((movingDirection * deltaX) + x);

        CollisionPoly poly = PolygonMap.getInstance().getPolyAt(x, y);

        if (poly == null)
            poly = PolygonMap.getInstance().R(position.a - (movingDirection * deltaX), y, CollisionPoly.t0);

        if (poly == null) return;
        if(poly.y){
            takeHit(null, poly.V, poly.t ? 2 : 1);
        }else if (poly.w) {
            kill(null, 1, false, true);
        } else {
            float borderY = Utility.r(poly.j(poly.W), y);
            // Keeps the aircraft half its height plus 10 units below the border of the polygon it
            // hit.
            position.b = borderY - collision.d() / 2 - 10f;
        }
    }

    public void setHorizontalTargetSpeed() {
        targetHorizontalSpeed = flySpeedHorizontal;
        // Flag z zeroes the target speed, so the aircraft slows to a stop even while input is
        // held.
        if (z) targetHorizontalSpeed = 0;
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
        if (z) targetVerticalSpeed = 0;
    }

    public void move() {
        velocity.a = lerpHorizontalSpeed(targetHorizontalSpeed);
        // velocity.a is a magnitude, multiplied here by movingDirection. The vertical axis uses
        // verticalDirection the same way.
        position.a += (velocity.a * movingDirection * deltaTime);

        velocity.b = lerpVerticalSpeed(targetVerticalSpeed);
        position.b += (velocity.b * verticalDirection * deltaTime);
    }

    public final void fireMissile(Bone bone) {
        float angle = facingDirection == 1 ? 180 : 0;

        K.E = K.I = missileDamage * (v0 ? Player.E2 : 1);
        K.b(bone.getWorldX(), bone.getWorldY(), facingDirection, 1, getScaleX(), getScaleY(), angle, K.E, false, drawOrder - 1);
        K.f = bulletImpactVfxData;
        AircraftMissile.R(K, !LevelInfo.isBonusMode());
        K.f = null;
    }

    @Override
    public boolean isPlayerControlled() {
        return N0;
    }

    public final void fireMissileIfAircraft() {
        if (type == 41) {
            fireMissile(missileBone);
            ScoreManager.accuracy.b(ID, null);
        }
    }

    public final void updateHurtMode() {
        updateFlyingMovement();
        updateBodyRotation();
    }

    @Override
    public void setDeltaTime(float deltaTime) {
        // Ignores the deltaTime it is given and always passes D2 to the superclass. Aircraft
        // timing therefore never follows the caller's value.
        super.setDeltaTime(D2);
    }

    public final void updatePlayerEnterMode() {
        currentAngle = 180;
        isPendingExit = true;
        exitDelayTimer.stop();
    }

    @Override
    public void updateTimers() {
        if (tintTimer.advance(deltaTime)) {
            // Toggles between white and the hit tint on each timer tick, which makes the aircraft
            // blink while its get-out countdown runs.
            if (tintColor.equals(Color.SCARLET)) {
                tintColor.set(1, 1, 1, 1);
            } else tintColor.set(Enemy.HIT_TINT);
        }

        // When the get-out countdown finishes, the aircraft dies no matter how much HP it has
        // left.
        if (getOutTimer.advance(deltaTime)) {
            changeMode(PlayerAircraft.Mode.DIE);
        }

        // Blink faster once the get-out time is 120 frames from running out
        if (getOutTimer.getElapsedFrames() == maxTimeToGetOut * 60 - 120) {
            // Replaces the blink timer with a 0.13 s period. The old tintTimer object is dropped
            // rather than reset, so the new one is what keeps toggling until exit or death.
            tintTimer = new Timer(.13f);
            tintTimer.startIfSet();
        }

        if (exitDelayTimer.advance(deltaTime)) {
            isPendingExit = true;
        }

        s3();
        j3();
        f3();
        h3();
    }

    public final void updatePlayerExitMode() {
    }

    public final void updateReadyForEnterMode() {
        if (LevelInfo.isBonusMode()) return;
        U(deltaTime);
    }

    @Override
    public boolean onCollision(GameObject obj) {
        if (obj.ID == 9992) {
            onSwitchCollision(obj);
        } else if (obj.ID == 100 && mode == Mode.READY_FOR_ENTER) {
            Player player = (Player) obj;
            // A nearby player who can ride and is not controlled may board, but only while the
            // get-out countdown runs.
            if (player.canBeRidden() && !isExitTimerFinished() && !player.isPlayerControlled()) {
                player.l0 = this;
                ControllerManager.p();
            }
        } else i0(obj);
        return false;
    }

    @Override
    public float getWidth() {
        return collision.m();
    }

    public final void updateRespawnMode() {
        updateGunAnimation();
        // Input x still fires missiles while respawning. After each missile, isPendingExit stays
        // false until exitDelayTimer (0.5 s) fires, which limits the fire rate.
        if (x && isPendingExit) {
            fireMissileIfAircraft();
            isPendingExit = false;
            exitDelayTimer.startIfSet();
        }

        // Uses the sprite's left edge from before this frame's move. Control returns once that
        // edge has entered the camera's left bound.
        float asd = position.a - animation.d() / 2;
        position.a += respawnMoveSpeed * deltaTime;
        if (asd > CameraController.getLeft()) {
            changeMode(PlayerAircraft.Mode.FLY);
        }
    }

    public final void updateBonePosition() {
        float mx, my;

        mx = gunBone.getWorldX();
        my = gunBone.getWorldY();

        gunAnimation.m(mx, my, rotation);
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

    @Override
    public void update() {
        w2();

        if(h!=null) {
            h.setScaleX(getScaleX());
            h.setScaleY(getScaleY());
            i.setScaleX(getScaleX());
            i.setScaleY(getScaleY());
        }

        // Terrain collision is skipped during respawn so the fly-in from off-screen is not
        // blocked.
        if (mode != Mode.RESPAWN) {
            snapToGroundFromAbove();
            snapToGround();
            resolveHorizontalCollision();

            if (isPlayerControlled()) {
                l0();
            }
        }

        updateByMode();
        handleExitInput();
        // Runs after updateByMode so the gun follows this frame's body bone position.
        updateBonePosition();

        animation.g.g.setFlipX(facingDirection == 1);
        gunAnimation.g.g.setFlipX(facingDirection == 1);

        updateGunAngle();

        syncPosition();

        v2();

        animation.g();
        collision.r();

        updateTimers();
        k2();
        n3();

        if (O0 != null)
            O0.h();

        // Must run last, so that snapToGroundFromAbove sees the offset on the next frame.
        g0 = getGroundOffset();
    }

    public static void _deallocateStatic() {
    }

    public enum Mode {
        FLY, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING, RESPAWN;

        public static Mode[] getAll() {
            return new Mode[]{Mode.FLY, Mode.DIE, Mode.HURT, Mode.PLAYER_EXIT, Mode.READY_FOR_ENTER, Mode.PLAYER_ENTER, Mode.DESTRUCTING, Mode.RESPAWN};
        }
    }
}
