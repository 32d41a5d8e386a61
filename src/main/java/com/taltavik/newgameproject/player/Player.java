/*
 * Each frame, update refreshes the lives, steers targetPosition from input and runs the state
 * manager. It then copies the resulting position into the tracking points and updates the guns,
 * animation and collision before the timers. State that lasts beyond one frame lives in Timers
 * checked in updateTimers: the immunity timer clears isImmune and isRespawning, and the freeze
 * timer clears movementLocked. The constructor loads the skeleton and collision, while
 * initForLevel must run before the state manager exists, since until then update and the damage
 * path skip it. The static tuning values are shared by every instance and ride.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.abilities.AbilityInfo;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.abilities.MarkerMissileGenerator;
import com.taltavik.newgameproject.abilities.RotatingLaserShield;
import com.taltavik.newgameproject.abilities.RotatingShield;
import com.taltavik.newgameproject.abilities.TargetedThunder;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.dda.DDA;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.events.ScreenDifficultySelection;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * The player's plane (ID 100) and the base of the rides. Input flags move targetPosition, the
 * state manager (fly 121, hurt 15, die 8, victory 24) moves the plane onto it, the bullet
 * spawners attached as children fire the gun, and damage runs through takeDamage: it lowers
 * health, gives a short immunity, and at zero health starts the die state, which respawns the
 * plane.
 */
public class Player extends GameObject {

    public static final int ID_PLAYER = 100;

    /**
     * Shared by all instances. _deallocateStatic restores runSpeed, globalSpeed, fixedDeltaTime,
     * hurtBlinkTime and planeSpeedY to these values.
     */
    public static float runSpeed = 6;
    public static float globalSpeed = 1;
    public static float fixedDeltaTime = 1;
    /**
     * Read each time a hurt blink or hurt immunity starts. loadConfig can overwrite it for every
     * instance at once.
     */
    public static float hurtBlinkTime = 1.5f;
    public static float damageBoostMultiplier = 2;
    public static float deathKnockbackSpeed = 8;
    public static float planeSpeedY = 0;
    public static float flySpeed = 14;
    public static float defaultMaxHP = 100;
    public static float respawnImmunityTime = 3;
    public static int deathNovaKillInterval = 10;

    public PlayerStateManager stateManager;
    public Animations anims = new Animations();
    public BulletData bulletData;
    public Gun currentGun;
    public ArrayList<Drone> drones = new ArrayList<>();
    public ArrayList<BulletSpawner> gunSpawners = new ArrayList<>();
    public DieExplosions dieExplosions;
    public Controller controller;
    public ScreenDifficultySelection.difficultyValues difficulty = ScreenDifficultySelection.difficultyValues.not_selected;

    // input, set by onActionPressed / onActionReleased
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean jumpPressed;
    public boolean shootPressed;
    /**
     * Set by the STOP_PLAYER action and cleared when the freeze timer ends. While true,
     * updateInput leaves targetPosition alone.
     */
    public boolean movementLocked;
    public boolean moveLeft;
    public boolean moveRight;
    public boolean controlsEnabled = true;
    public AG2Action[] tutorialActions;
    public float playerMovementAngle;

    // movement
    public Point targetPosition = new Point();
    /**
     * These four points are overwritten with position every frame by syncPosition.
     */
    public Point cameraTarget = new Point();
    public Point centerPoint = new Point();
    public Point trackedPosition = new Point();
    public Point targetPoint = new Point();
    public float moveAngle;
    public float verticalSpeed;
    public float speedMultiplier = 1;
    public float boostSpeedMultiplier = 1.5f;
    public float lerpFactor = 0.1f;
    public float bottomOffset;
    public float groundAngle;
    public float groundOffset;
    public CollisionPoly groundPoly;
    public boolean hitObstacle;
    public boolean blockedThisFrame;
    public boolean skipGroundCheck;
    public int speedMode;
    public int collisionIndex;

    // health and status
    public boolean invulnerable;
    public boolean skipTargeting;
    public boolean damageBoosted;
    public boolean revived;
    public boolean isRespawning;
    public boolean isResetting;
    public boolean inTransition;
    public boolean pausedCamera;
    public boolean frozen;
    public boolean shielded;
    public int livesCount;
    /**
     * immunityTimer and hurtTimer are replaced by new Timer objects each time they start, so they
     * pick up the current hurtBlinkTime. The other timers are reused with the durations set here.
     */
    public Timer immunityTimer = new Timer(hurtBlinkTime);
    public Timer hurtTimer = new Timer(hurtBlinkTime);
    public Timer damageBoostTimer = new Timer(10);
    public Timer freezeTimer = new Timer(3);
    public Timer shieldTimer = new Timer(10);
    public Timer speedTimer = new Timer(10);
    public Timer blinkTimer = new Timer(0.1f);
    public Timer deathTimer = new Timer(1);

    // abilities
    public Point attractPoint = new Point();
    public float attractRadius;
    public float attractSpeed = 8;
    public boolean attracting;
    public Point blastCenter = new Point();
    public float blastRadius;
    public boolean blastActive;
    public float pickupRangeMultiplier = 1;
    public TargetedThunder thunder;
    /**
     * Started by updateAbilities when the ability is active. updateStatusEffects fires a missile
     * each time it ticks.
     */
    public Timer markerMissileTimer = new Timer(2);

    // rides
    public int playerForm;
    public int mode;
    public boolean playerControlled;
    public boolean isDismounted;
    public Player mount;
    public Player rideToMount;
    public Enemy rideTarget;
    public Entity rideVfx;
    public Entity linkedEntity;

    // bones
    public Bone bodyRoot;
    public Bone gunRoot;
    public Bone playerInBone;
    public Bone abilityBone;
    public Bone tetherBone;

    public Player(int type, BulletData bulletData, EntityMapInfo entityMapInfo) {
        super(ID_PLAYER, entityMapInfo);
        this.type = type;
        // A null argument gets a fresh BulletData. A passed-in one is marked as a player bullet in
        // place.
        this.bulletData = bulletData != null ? bulletData : new BulletData();
        this.bulletData.isPlayerBullet = true;
        // The target starts on the spawn point, so the first update does not steer the plane away.
        targetPosition.set(position.x, position.y);
        cameraTarget.set(position.x, position.y);
        livesCount = PlayerProfile.getLives();
        // The ride builds its skeletons here, as its constructor goes on to use them.
        loadAssets(entityMapInfo);
    }

    /**
     * Sets health for the level (from DDA when it has a value) and starts the plane in its
     * fly state.
     */
    public void initForLevel() {
        // Asks DDA for a health value from the level name and the previous level score. No level,
        // or a value of 0 or less, falls back to defaultMaxHP: a DDA answer of -1 gives 100.
        float hp = LevelInfo.getCurrentLevel() != null ? DDA.lookupPlayerMaxHP(LevelInfo.getCurrentLevel().getName(), DDA.getPrevLevelScore()) : -1;
        maxHP = currentHP = hp > 0 ? hp : defaultMaxHP;
        isDead = false;
        livesCount = PlayerProfile.getLives();
        targetPosition.set(position.x, position.y);
        // The first call builds the state manager; later calls only reset its state, keeping the
        // same object.
        if (stateManager == null)
            stateManager = new PlayerStateManager(this);
        else
            stateManager.initState();
        // updateAbilities checks for existing shields, thunder and timer, so calling initForLevel
        // again does not create them twice.
        updateAbilities();
        // The guns fire custom bullets, whose pool can be made once the bullet skeletons are loaded.
        Bullet.initCustomBulletPool();
        applyPowerUpLevel();
    }

    // ---- update ----

    @Override
    public void update() {
        // Lives are re-read every frame, so a change to PlayerProfile shows at once.
        livesCount = PlayerProfile.getLives();
        saveOldParameters();
        updateInput();
        if (stateManager != null) {
            // The current state runs first, then a queued next state takes over. A state switch
            // therefore takes effect before syncPosition reads the position.
            stateManager.updateCurrentState();
            stateManager.updateStateFromNext();
        }
        syncPosition();
        for (int i = 0; i < gunSpawners.size(); i++)
            gunSpawners.get(i).updateEntity();
        if (currentGun != null)
            currentGun.update(deltaTime);
        if (animation != null)
            animation.update();
        if (collision != null)
            collision.update();
        // Timers run after animation and collision, so an immunity that ends this frame still
        // covered this frame's collision update.
        updateTimers();
        updateStatusEffects();
        if (dieExplosions != null)
            dieExplosions.update();
    }

    /**
     * Moves the target point by the pressed directions, keeping it inside the camera; the fly
     * state then places the plane on it.
     */
    public void updateInput() {
        if (!controlsEnabled || movementLocked || isDead())
            return;
        // Example: flySpeed 14, speedMultiplier 1 and deltaTime 1 move the target 14 units per
        // held direction. A diagonal moves 14 on both axes, since nothing normalises it. Up lowers
        // y.
        float speed = flySpeed * speedMultiplier * deltaTime;
        if (leftPressed) targetPosition.x -= speed;
        if (rightPressed) targetPosition.x += speed;
        if (upPressed) targetPosition.y -= speed;
        if (downPressed) targetPosition.y += speed;
        clampToCamera(targetPosition);
    }

    /** Sets the horizontal speed; with faceMovement the player also turns to it. */
    public void setVelocityX(float speed, boolean faceMovement) {
        velocity.x = speed;
        if (faceMovement && speed != 0)
            facingDirection = speed > 0 ? 1 : -1;
    }

    public void clampToCamera(Point p) {
        // Skips clamping while the camera reports a width of 0 or less.
        if (CameraController.getWidth() <= 0)
            return;
        if (p.x < CameraController.getMinX()) p.x = CameraController.getMinX();
        if (p.x > CameraController.getMaxX()) p.x = CameraController.getMaxX();
        // getTop is the smallest allowed y and getBottom the largest, matching y growing downward.
        if (p.y < CameraController.getTop()) p.y = CameraController.getTop();
        if (p.y > CameraController.getBottom()) p.y = CameraController.getBottom();
    }

    public void syncPosition() {
        trackedPosition.x = position.x;
        trackedPosition.y = position.y;
        centerPoint.x = position.x;
        centerPoint.y = position.y;
        targetPoint.x = position.x;
        targetPoint.y = position.y;
        cameraTarget.x = position.x;
        cameraTarget.y = position.y;
    }

    public void updateTimers() {
        updateImmunityTimer();
        updateDamageBoostTimer();
        updateHurtTimer();
        updateSpeedTimer();
        updateFreezeTimer();
        updateShieldTimer();
    }

    public void updateImmunityTimer() {
        // Also clears isRespawning, so the respawn flag lasts exactly as long as the respawn
        // immunity.
        if (immunityTimer.advance(deltaTime)) {
            immunityTimer.stop();
            isImmune = false;
            isRespawning = false;
        }
    }

    public void updateHurtTimer() {
        if (hurtTimer.isRunning()) {
            // Flips hidden each time blinkTimer fires. Since isTargetable reads hidden, the player
            // also flips between targetable and not while blinking.
            if (blinkTimer.advance(deltaTime))
                hidden = !hidden;
            if (hurtTimer.advance(deltaTime)) {
                hurtTimer.stop();
                blinkTimer.stop();
                // Forces the plane visible at the end, whatever phase the blink stopped in.
                hidden = false;
            }
        }
    }

    public void updateDamageBoostTimer() {
        if (damageBoostTimer.advance(deltaTime)) {
            damageBoostTimer.stop();
            damageBoosted = false;
        }
    }

    public void updateSpeedTimer() {
        if (speedTimer.advance(deltaTime)) {
            speedTimer.stop();
            // Resets to 1, not to the value before the boost.
            speedMultiplier = 1;
        }
    }

    public void updateFreezeTimer() {
        if (freezeTimer.advance(deltaTime)) {
            freezeTimer.stop();
            frozen = false;
            // Also ends a STOP_PLAYER lock, if one is active.
            movementLocked = false;
        }
    }

    public void updateShieldTimer() {
        if (shieldTimer.advance(deltaTime)) {
            shieldTimer.stop();
            shielded = false;
        }
    }

    /** Attract and blast last one frame each; abilities switch them on again while active. */
    public void updateStatusEffects() {
        attractPoint.set(position.x, position.y);
        blastCenter.set(position.x, position.y);
        if (thunder != null)
            thunder.position.set(position.x, position.y);
        if (markerMissileTimer.tick()) {
            // Range comes from the markerMissiles attribute, 1500 by default. No target in range
            // means no missile is spawned this tick.
            GameObject target = PolygonMap.getInstance().findNearestTarget(position, abilityAttribute("markerMissiles", "range", 1500), null);
            if (target != null)
                MarkerMissileGenerator.spawn(target.position.x, target.position.y, 0.5f, 0.3f, target);
        }
    }

    public void tickEffects(float deltaTime) {
        // Unlike setDeltaTime, this stores the value without globalSpeed.
        this.deltaTime = deltaTime;
        updateStatusEffects();
    }

    public void setDeltaTime(float deltaTime) {
        // Example: a frame time of 1 with globalSpeed 0.5 stores 0.5.
        this.deltaTime = deltaTime * globalSpeed;
    }

    // ---- input ----

    public void onActionPressed(AG2Action action) {
        setInput(action, true);
    }

    public void onActionReleased(AG2Action action) {
        setInput(action, false);
    }

    public void setInput(AG2Action action, boolean pressed) {
        // Only presses are filtered. Releases always pass, so a key held before a tutorial
        // restriction cannot stay stuck on.
        if (pressed && !isTutorialAction(action))
            return;
        switch (action) {
            case UP:
                upPressed = pressed;
                break;
            case DOWN:
                downPressed = pressed;
                break;
            case LEFT:
                leftPressed = pressed;
                // Left and right set two flags each, so readers of either pair see the same input.
                moveLeft = pressed;
                break;
            case RIGHT:
                rightPressed = pressed;
                moveRight = pressed;
                break;
            case SHOOT:
                shootPressed = pressed;
                break;
            case JUMP:
                jumpPressed = pressed;
                break;
            case STOP_PLAYER:
                movementLocked = pressed;
                break;
            default:
                break;
        }
    }

    /** While a tutorial message names actions, only those actions work; null allows all. */
    public void setTutorialActions(AG2Action[] actions) {
        tutorialActions = actions;
    }

    public boolean isTutorialAction(AG2Action action) {
        if (tutorialActions == null)
            return true;
        // An empty array allows nothing. Only null lifts the restriction.
        for (int i = 0; i < tutorialActions.length; i++)
            if (tutorialActions[i] == action)
                return true;
        return false;
    }

    /** The level is over: the plane stops, its guns stop and the controls are off. */
    public void stopMode() {
        setControlsEnabled(false);
        velocity.x = 0;
        velocity.y = 0;
        // Resets the target, so a later fly update does not carry the plane to the old target.
        targetPosition.set(position.x, position.y);
        for (int i = 0; i < gunSpawners.size(); i++)
            gunSpawners.get(i).deactivate(true);
    }

    /** Disabling controls also releases every held direction and the trigger. */
    public void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
        if (!enabled)
            releaseInputs();
    }

    public void releaseInputs() {
        upPressed = downPressed = leftPressed = rightPressed = false;
        jumpPressed = shootPressed = moveLeft = moveRight = false;
    }

    // ---- gun ----

    /** The gun of the current power-up level: the player-guns map's group of that name. */
    public void applyPowerUpLevel() {
        // The group is looked up by the level as a string: powerUpLevel 2 looks up "2". With no
        // groups or no match, the current spawners stay.
        ArrayList group = BulletSpawnerPowerUpVariants.defaultGroups == null ? null : BulletSpawnerPowerUpVariants.getDefaultGroup("" + PowerUps.powerUpLevel);
        if (group != null)
            applyPowerUps(group);
    }

    /**
     * Replaces the gun spawners on the plane by the given power-up group, each at its offset in the
     * player-guns map.
     */
    public void applyPowerUps(ArrayList spawners) {
        for (int i = 0; i < gunSpawners.size(); i++) {
            BulletSpawner old = gunSpawners.get(i);
            // Each old spawner is deactivated and detached before the list is cleared, so it stops
            // firing and no longer follows the plane.
            old.deactivate(true);
            old.breakFromParent();
        }
        gunSpawners.clear();
        for (int i = 0; i < spawners.size(); i++) {
            BulletSpawner spawner = (BulletSpawner) spawners.get(i);
            // The offset from the map entry is added to the plane's current position. Example:
            // plane at (400, 300) and offset (20, -10) put the spawner at (420, 290).
            spawner.position.x = position.x + spawner.entityMapInfo.position[0];
            spawner.position.y = position.y + spawner.entityMapInfo.position[1];
            addChild(spawner);
            gunSpawners.add(spawner);
            // While dead, new spawners stay off until respawnAt activates them.
            if (!isDead())
                spawner.activate();
        }
    }

    public void setGun(Gun gun) {
        // Setting the gun that is already equipped skips onUnequip but still calls onEquip with
        // that same gun as previous.
        if (currentGun != null && currentGun != gun)
            currentGun.onUnequip(gun);
        Gun previous = currentGun;
        currentGun = gun;
        if (gun != null) {
            gun.player = this;
            gun.onEquip(previous);
        }
        // Runs on every call, including when the gun is set to null.
        onGunChanged(gun);
    }

    public void onGunChanged(Gun gun) {
    }

    public boolean isShooting() {
        return shootPressed;
    }

    // ---- damage ----

    @Override
    public void takeDamage(Entity source, float amount) {
        // Uses direction 1, which kill receives as its cause on a lethal hit.
        takeDamage(source, amount, 1);
    }

    /**
     * A refused hit tells a bullet source 12 so it ends without damage; a taken hit tells it 11.
     * A hit that takes the last health kills the player.
     */
    @Override
    public void takeDamage(Entity source, float amount, int direction) {
        if (!isDamageable() || isIgnoredAttacker(source)) {
            if (source != null && source.isBullet)
                source.onExternalEvent(12, this);
            return;
        }
        // Lethality is checked before health drops. Example: 30 HP and a hit of 30 go to kill; a
        // hit of 20 leaves 10 HP and goes to the hurt path.
        if (isLethal(amount)) {
            reduceHealth(amount);
            kill(source, direction, false, true);
        } else {
            reduceHealth(amount);
            if (stateManager != null)
                stateManager.onDamage((int) amount);
            startHurtBlink();
            onHurt();
            DDA.onPlayerHurt();
        }
        // Event 11 is sent after both the lethal and the hurt path, to any source, bullet or not.
        if (source != null)
            source.onExternalEvent(11, this);
    }

    public void reduceHealth(float amount) {
        // Never goes below 0.
        currentHP -= amount;
        if (currentHP < 0)
            currentHP = 0;
    }

    public boolean isLethal(float amount) {
        return currentHP - amount <= 0;
    }

    /** Starts the die state; the cause picks the death animation (3 blast, 2 sniper). */
    public void kill(Entity killer, int cause, boolean restoreSpeed, boolean shakeCamera) {
        // Immunity, invulnerability or an already running death makes the call do nothing. A death
        // therefore starts once and uses one life.
        if (isImmune || invulnerable || isDying())
            return;
        currentHP = 0;
        for (int i = 0; i < gunSpawners.size(); i++)
            gunSpawners.get(i).deactivate(true);
        if (stateManager != null)
            stateManager.die(killer, cause, shakeCamera);
        // Set after the die state starts, so the state manager sees the die call first.
        isDead = true;
        PlayerProfile.consumeLife();
    }

    public boolean isIgnoredAttacker(Entity source) {
        // The player's own hits, hits from any entity with ID_PLAYER and bullets of type 1 never
        // hurt it.
        return source != null && (source == this || source.ID == ID_PLAYER || (source.isBullet && source.type == 1));
    }

    public boolean isDamageable() {
        return !isImmune && !invulnerable && !isDead() && !inTransition && !shielded;
    }

    public boolean isNotTargetable() {
        return skipTargeting || !isTargetable() || isDead();
    }

    public boolean isTargetable() {
        return !hidden;
    }

    public boolean isDead() {
        // Dead when any of three things holds: the flag, zero health or a dead state in the state
        // manager.
        return isDead || currentHP <= 0 || (stateManager != null && stateManager.currentState != null && stateManager.isDead());
    }

    public boolean isAlive() {
        return !isDead();
    }

    public boolean isDying() {
        return stateManager != null && stateManager.currentState != null && stateManager.isDead();
    }

    public float getHP() {
        return currentHP;
    }

    public void startHurtBlink() {
        // A new timer on every hit, so a second hit restarts the full blink. blinkTimer is reused.
        hurtTimer = new Timer(hurtBlinkTime);
        hurtTimer.startIfSet();
        blinkTimer.startIfSet();
    }

    /** The player is immune for hurtBlinkTime after a hit. */
    public void onHurt() {
        setImmuneFor(hurtBlinkTime);
    }

    public void setImmuneFor(float seconds) {
        isImmune = true;
        // Replaces any running immunity. Example: a respawn's 3 seconds replace what remained of a
        // hurt immunity, even if that was longer.
        immunityTimer = new Timer(seconds);
        immunityTimer.startIfSet();
    }

    public void prepareForDeath() {
        velocity.x = 0;
        velocity.y = 0;
        releaseInputs();
        hurtTimer.stop();
        // Makes the plane visible, so the death animation is not hidden mid-blink.
        hidden = false;
    }

    public boolean isAirborne() {
        return false;
    }

    public void dropToGround() {
        velocity.y = 0;
        isOnGround = true;
    }

    public void updateDeath(float deltaTime) {
        // Once deathTimer runs out (1 second as built), the player is flagged for removal.
        if (deathTimer.advance(deltaTime)) {
            deathTimer.stop();
            setRemove(true);
        }
    }

    /** Revives the player where it is. */
    public void respawn() {
        respawnAt(new Point(position.x, position.y));
    }

    /**
     * Full health at the point, a short immunity, the gun spawners on again and the fly state.
     */
    public void respawnAt(Point point) {
        // A null point keeps the current position.
        if (point != null) {
            position.x = point.x;
            position.y = point.y;
        }
        targetPosition.set(position.x, position.y);
        currentHP = maxHP;
        isDead = false;
        hidden = false;
        velocity.x = 0;
        velocity.y = 0;
        isRespawning = true;
        // Turns controls back on directly, without clearing the held inputs.
        controlsEnabled = true;
        setImmuneFor(respawnImmunityTime);
        if (stateManager != null)
            stateManager.initState();
        for (int i = 0; i < gunSpawners.size(); i++)
            gunSpawners.get(i).activate();
        // Syncs at once, so the camera and tracking points see the new spot before the next
        // update.
        syncPosition();
    }

    // ---- collisions ----

    /** Bodies of enemies hurt the player; bullets deal their own damage. */
    @Override
    public boolean onCollision(GameObject other) {
        // Objects with ID 9992 go to activateSwitch, which casts them to Switch_v2. With canRide
        // false here, the base plane ignores them.
        if (other.ID == 9992) {
            activateSwitch(other);
            return false;
        }
        handleCollision(other);
        return false;
    }

    public void handleCollision(GameObject other) {
        if (other.isBullet) {
            onBulletContact(other);
            return;
        }
        // Enemies that are already at 0 HP, or that deal no damage, pass through harmlessly.
        if (other.isEnemy && other.currentHP > 0 && other.damage > 0)
            takeDamage(other, other.damage);
    }

    public void onBulletContact(Entity bullet) {
    }

    public void activateSwitch(GameObject object) {
        if (canRide())
            ((Switch_v2) object).onExternalEvent(603, this);
    }

    public void onEntityHit(Entity entity) {
        if (stateManager != null)
            stateManager.onEntityHit(entity);
    }

    // ---- drones ----

    public boolean hasDrone(int droneId) {
        for (int i = 0; i < drones.size(); i++)
            if (drones.get(i).ID == droneId)
                return true;
        return false;
    }

    public void addDrone(Drone drone) {
        drones.add(drone);
    }

    public void removeDrone(Drone drone) {
        drones.remove(drone);
    }

    /** Refills the ammo of every drone with the id. */
    public void refillDrone(int droneId) {
        for (int i = 0; i < drones.size(); i++) {
            Drone drone = drones.get(i);
            // Every drone with the id is refilled, not just the first.
            if (drone.ID == droneId)
                drone.ammo = drone.maxAmmo;
        }
    }

    // ---- abilities and difficulty ----

    /**
     * Reads the equipped (active) abilities: the pick-up range of the plane, and the shields, the
     * thunder and the marker missiles that act beside it in the level, each made once.
     */
    public void updateAbilities() {
        // Re-read on every call, so the value follows the currently active abilities.
        pickupRangeMultiplier = AbilityManager.isAbilityActive("increaseItemPickUpRange") ? 1 : 0;
        // hasInstance guards each shield, so repeated calls add at most one of each to the map.
        if (AbilityManager.isAbilityActive("rotatingShield") && !RotatingShield.hasInstance()) {
            RotatingShield shield = new RotatingShield();
            shield.setOnDuration(abilityAttribute("rotatingShield", "onTime", 5));
            shield.setOffDuration(abilityAttribute("rotatingShield", "offTime", 5));
            PolygonMap.getInstance().addEntity(shield);
        }
        if (AbilityManager.isAbilityActive("rotatingLaserShield") && !RotatingLaserShield.hasInstance()) {
            RotatingLaserShield shield = new RotatingLaserShield();
            shield.setOnDuration(abilityAttribute("rotatingLaserShield", "onTime", 5));
            shield.setOffDuration(abilityAttribute("rotatingLaserShield", "offTime", 5));
            PolygonMap.getInstance().addEntity(shield);
        }
        if (AbilityManager.isAbilityActive("targetedThunder") && thunder == null) {
            // The locked-target list is initialised before the thunder is built and added.
            TargetedThunder.initLockedTargets();
            thunder = new TargetedThunder((int) abilityAttribute("targetedThunder", "range", 800), (int) abilityAttribute("targetedThunder", "damage", 20),
                    TargetedThunder.types.uniqueTarget, "thunder2", "impact_blue1", abilityAttribute("targetedThunder", "cooldown", 1.5f));
            PolygonMap.getInstance().addEntity(thunder);
        }
        // The cooldown is only applied when the timer is not already running, so a running cycle
        // keeps its old duration.
        if (AbilityManager.isAbilityActive("markerMissiles") && !markerMissileTimer.isRunning()) {
            markerMissileTimer.setDuration(abilityAttribute("markerMissiles", "cooldown", 2));
            markerMissileTimer.startIfSet();
        }
    }

    /** A value of the ability's "name=value" attributes in the abilities config. */
    public static float abilityAttribute(String key, String name, float fallback) {
        AbilityInfo info = (AbilityInfo) AbilityManager.getAbilitiesByName().get(key);
        // Attribute values are strings. A missing one uses the fallback, which is formatted and
        // parsed back: 1500 becomes "1500.0" and then 1500. Text that is not a number throws
        // NumberFormatException.
        return info == null ? fallback : Float.parseFloat((String) info.attributes.getOrDefault(name, "" + fallback));
    }

    @Override
    public float getPickupRangeMultiplier() {
        return pickupRangeMultiplier;
    }

    public int getDeathNovaKillInterval() {
        return deathNovaKillInterval;
    }

    public boolean isAttracting() {
        // Attraction also needs a radius above 0.
        return attracting && attractRadius > 0;
    }

    public boolean isBlastActive() {
        return blastActive && blastRadius > 0;
    }

    public boolean isDashing() {
        return false;
    }

    public boolean isMeleeAttacking() {
        return false;
    }

    public void setDifficulty(ScreenDifficultySelection.difficultyValues value) {
        difficulty = value;
    }

    public ScreenDifficultySelection.difficultyValues getDifficulty() {
        return difficulty;
    }

    public String getModeName() {
        // The enum constant's name, such as not_selected before a choice is made.
        return difficulty.name();
    }

    public void addVictoryEffect() {
        // A 999-second immunity, so no hit lands during the victory.
        setImmuneFor(999);
        setControlsEnabled(false);
    }

    // ---- rides ----

    public boolean canRide() {
        return false;
    }

    public boolean isPlayerControlled() {
        return playerControlled;
    }

    public boolean isVehicle() {
        return false;
    }

    public void updateRider() {
        // Mounts once: rideToMount is cleared here, so holding jump does not transfer again.
        if (rideToMount != null && jumpPressed && !rideToMount.isDying()) {
            PlayerManager.TransferInfo info = new PlayerManager.TransferInfo();
            info.ride = rideToMount;
            info.rideType = rideToMount.type;
            rideToMount.onTransferIn(info);
            mount = rideToMount;
            rideToMount = null;
        }
    }

    public void updateMount() {
        if (mount == null)
            return;
        // Copies the mount's position each call, then dismounts if the mount is dying or flagged
        // for removal.
        position.x = mount.position.x;
        position.y = mount.position.y;
        if (mount.isDying() || mount.shouldRemove())
            dismount();
    }

    public void onTransferIn(PlayerManager.TransferInfo info) {
        playerControlled = true;
    }

    public void dismount() {
        mount = null;
        isDismounted = true;
        playerControlled = false;
    }

    public void releaseRide() {
        dismount();
    }

    public void onRideDestroyed() {
        dismount();
    }

    public void onDeathComplete() {
        setRemove(true);
    }

    public void onDeactivated() {
    }

    public void followCamera() {
        // Only moves the camera when it already follows an ID_PLAYER entity, which hands it from
        // one player or ride to another.
        if (CameraController.getTarget() != null && CameraController.getTarget().ID == ID_PLAYER)
            CameraController.setTarget(this);
    }

    // ---- template hooks of the rides ----

    public void initState() {
    }

    /**
     * The plane itself: the current skin's skeleton, its hitbox on the player's collision layer.
     * The rides load their own.
     */
    public void loadAssets(EntityMapInfo entityMapInfo) {
        BitmapCacher.loadFormattedPlayerSkeleton();
        SkeletonAnimation plane = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
        animation = plane;
        plane.setAnimation(anims.idle, true, -1);
        // The gun and the body share the root bone.
        bodyRoot = gunRoot = plane.getRootBone();
        abilityBone = plane.findBone("ability");
        tetherBone = plane.findBone("tether");
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        // Puts the hitbox on "playerLayer".
        collision.setLayer("playerLayer");
    }

    public void onResourcesLoaded() {
        createCollision();
    }

    public void createCollision() {
    }

    /** Values every ride reads from its config: the hurt blink time. */
    public void loadConfig(ConfigrationAttributes config) {
        if (config != null && config.attributeMap != null && config.attributeMap.containsKey("hurtBlinkTime"))
            hurtBlinkTime = Float.parseFloat((String) config.attributeMap.get("hurtBlinkTime"));
    }

    public void applyMapInfo(EntityMapInfo entityMapInfo, boolean editMode) {
        this.entityMapInfo = entityMapInfo;
    }

    public void onStart() {
    }

    public void onPostUpdate() {
    }

    public void postAnimationUpdate() {
    }

    public void lateUpdate() {
    }

    public void updateAttachedObjects() {
        updateChildren();
    }

    public void updateOverlays() {
    }

    public void updateHealthBar() {
        if (healthBar != null)
            healthBar.update();
    }

    public void updatePhysicsState() {
        velocity.y += gravity * deltaTime;
    }

    public void checkGround() {
    }

    public void updateGroundMovementMSTank() {
    }

    public void saveGroundState() {
        groundOffset = getBottomOffset();
    }

    public void alignToGround(CollisionPoly poly, float y) {
        groundPoly = poly;
        // Puts the collision bottom on y. Example: with a bottom offset of 40 and ground at 500,
        // position.y becomes 460.
        position.y = y - getBottomOffset();
        isOnGround = true;
    }

    public void onLanded() {
        isOnGround = true;
        velocity.y = 0;
    }

    public void snapToGround() {
    }

    public void snapToGroundFromAbove() {
    }

    public void stopAtObstacle() {
        velocity.x = 0;
        canMoveForward = false;
    }

    public void stopForwardMovement() {
        stopAtObstacle();
    }

    public void updateJumpState() {
    }

    public void updateGunState() {
    }

    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, String eventValue) {
    }

    public float getBottomOffset() {
        // Distance from position down to the collision bottom, or 0 without a collision.
        return collision != null ? collision.getBottom() - position.y : 0;
    }

    public float getTopOffset() {
        return collision != null ? position.y - collision.getTop() : 0;
    }

    public float getBottomY() {
        return position.y + getBottomOffset();
    }

    public float getCollisionWidth() {
        return collision != null ? collision.getWidth() : getWidth();
    }

    public float getCollisionHeight() {
        return collision != null ? collision.getHeight() : getHeight();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // A player-controlled object always counts as inside the rectangle.
        return isPlayerControlled() || super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {
        if (stateManager != null && stateManager.currentState != null) {
            // The manager gets the event before the current state does.
            stateManager.onEvent(eventId, time, eventName);
            stateManager.currentState.animationEvent(eventId, time, eventName);
        }
    }

    @Override
    public void animationStateComplete(int animId) {
        if (stateManager != null && stateManager.currentState != null)
            stateManager.currentState.animationStateComplete(animId);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        // Skipping hidden frames is what makes the hurt blink visible.
        if (hidden || animation == null || animation.spineSkeleton == null)
            return;
        SpineSkeleton.draw(batch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    // ---- gun aim angles of the rides (0 is back, 180 is forward) ----

    public static float getUpAngleNear180() {
        // These angles lie 45 degrees to either side of forward (180) and of back (0).
        return 135;
    }

    public static float getDownAngleNear180() {
        return 225;
    }

    public static float getUpAngleNear0() {
        return 45;
    }

    public static float getDownAngleNear0() {
        return 315;
    }

    @Override
    public void _deallocateClass() {
        // Lists and references are set to null, so the instance must not be updated after this.
        if (stateManager != null)
            stateManager.deallocate();
        stateManager = null;
        if (dieExplosions != null)
            dieExplosions.deallocate();
        dieExplosions = null;
        if (gunSpawners != null)
            gunSpawners.clear();
        gunSpawners = null;
        if (drones != null)
            drones.clear();
        drones = null;
        currentGun = null;
        mount = null;
        rideToMount = null;
        rideTarget = null;
        rideVfx = null;
        linkedEntity = null;
        bodyRoot = gunRoot = playerInBone = abilityBone = tetherBone = null;
        super._deallocateClass();
    }

    public static void _deallocateStatic() {
        runSpeed = 6;
        globalSpeed = 1;
        fixedDeltaTime = 1;
        hurtBlinkTime = 1.5f;
        planeSpeedY = 0;
    }

    /**
     * Animation ids of the plane's skeleton. It has one death clip ("die"), and its victory clip
     * is the fly-out "exit"; the hurt clips are the ones the hurt state plays.
     */
    public static class Animations {
        /**
         * Clip ids are hashes of the clip names. The variant fields alias these ids, so any state
         * that asks for a variant plays the same clip.
         */
        public int idle = PlatformService.hashString("idle");
        public int die = PlatformService.hashString("die");
        public int dieBlast = die;
        public int dieSniper = die;
        public int dieSniperAlt = die;
        public int hurt = PlatformService.hashString("hurt");
        public int hurtAlternate = hurt;
        public int hurtInAir = hurt;
        public int hurtMode2 = hurt;
        public int hurtMode3 = hurt;
        public int victory = PlatformService.hashString("exit");
        public int victoryAlternate = victory;
        public int victoryLoop = idle;
        public int victoryLoopAlternate = idle;
    }
}
