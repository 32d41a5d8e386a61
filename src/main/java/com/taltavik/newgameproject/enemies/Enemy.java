/*
 * Base behaviour for enemy subclasses: map properties and configuration attributes become flags,
 * timers, firing arcs and effect helpers, and update() then drives each frame. Each frame applies
 * any queued state change, runs one-time spawn setup and picks one movement branch: carried,
 * hanging from a parachute, jump entry, or the subclass's updateEnemy. Damage runs from takeDamage
 * through applyDamage into hit reactions, blood, tint flashes and queued state ids. Spine
 * callbacks (animationEvent, animationStateComplete) advance attack chains, death effects, coin
 * drops and wave notices. State changes requested with setPendingState only take effect at the
 * start of the next update(), so the last request in a frame wins. The inner Range class tests
 * whether a point lies in a circular sector ahead of the enemy and clamps aim angles into it.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.DestroyObjectListener;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.AchievementsStorageClass;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FormationBlasts;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public abstract class Enemy extends GameObject {
    /**
     * Reach of the melee Range built in the constructor: two virtual screen widths, so a 1280-wide
     * virtual screen gives 2560.
     */
    public static final float DEFAULT_RANGE = GameManager.virtualWidth * 2;
    /**
     * Copied into tintColor by onTintHit for enemies without impact bones; updateFlash sets the
     * tint back to white once shootTimer elapses.
     */
    public static final Color HIT_TINT = new Color(0.7f, 0f, 0f, 1f);
    /**
     * Shared by all instances. When true and removeOnDeath is false, onDeath leaves the body in
     * place and starts lifeTimer instead of removing it at once.
     */
    public static boolean keepCorpses = true;
    public int airAnim;
    public Attachment shadowAttachment;
    public Slot helmetSlot;
    public int runAnim;
    public boolean removeOnDeath;
    public Attachment jetpackAttachment;
    public int landAnim;
    public Player player;
    public Attachment jetpackAttachment2;
    public int deathAnim;
    public VFXData waterExplosionVFX;
    public Attachment jetMuzzleAttachment;
    public int hurtAnim;
    public Attachment jetMuzzleAttachment2;
    public int rollAnim;
    /**
     * Set by updateAttackAim when the player leaves the shoot arc. The next playLoopAnim consumes
     * it and plays stompAnim with -1 instead of standloop.
     */
    public boolean pendingHitReaction;
    public Attachment helmetAttachment;
    public int fallAnim;
    public int jumpStartAnim;
    /**
     * Holds the shake bone's local X from before a hit, since it is passed to setX. Together with
     * savedBoneY it is written back when the shake animation ends or when another hit picks a
     * bone.
     */
    public float savedBoneRotation;
    public boolean isHuman;
    public int jumpLoopAnim;
    public float savedBoneY;
    public boolean isInvisible;
    public int jumpEndAnim;
    public DictionaryKeyValue hpSwitches;
    public Enemy linkedEnemy;
    public Timer spawnTimer;
    public ArrayList hpSwitchThresholds;
    public Range shootRange;
    public boolean applyRotation;
    public Bone shakeBoneCurrent;
    public boolean isMarked;
    public ArrayList shakeBones;
    public ArrayList impactBones;
    public DictionaryKeyValue impactSlots;
    public boolean isRolling;
    public DictionaryKeyValue impactAttachments;
    /**
     * -1 random side, 1 left of the camera, 2 right of it, 0 keep the map position; set by
     * initSpawnSide and read once by onAwakeSpawn.
     */
    public byte spawnSide;
    public boolean isDeathPending;
    public int sizeType;
    public EnemyState currentState;
    public int heavyAnim;
    public EnemyState previousState;
    public int chaserAnim;
    public DictionaryKeyValue states;
    public int pistolAnim;
    public int deathState;
    public int shieldAnim;
    public int weaponType;
    public int knifeAnim;
    public int hitState;
    public int knifeShieldAnim;
    public float lowHealthOffset;
    public NumberPool powerUpPool;
    /**
     * 0 when there is no entryState property, 1 jump, 2 roll, 3 for any other value or a finished
     * jump entry; 1 and 2 make isJumpEntry true.
     */
    public int entryState;
    public Bone launcherBone;
    public Point facingVelocity;
    public NumberPool powerUpList;
    public Timer lifeTimer;
    public Bone cachedBone;
    public Timer powerUpTimer;
    public boolean dropsCoin;
    public boolean shakeCamera;
    public float[] powerUpRangeX;
    public Bone rootBone;
    public Bone secondaryBone;
    public float[] powerUpRangeY;
    public Bone headBone;
    public int childCount;
    public float powerUpFlySpeed;
    public int rideId;
    public boolean moveInScreen;
    public boolean playerDanceOnDie;
    public float timeConversionMultiplier;
    public VFX effect;
    public float hudFadeValue;
    public Bone animatedBone;
    public String labelText;
    public int idleAnim;
    public int spawnAnim;
    public float hudScale;
    public int standAnim;
    public float rotationAngle;
    public int walkAnim;
    public float targetRotation;
    public boolean keepRunning;
    public int dieAnim2;
    public FireBurn fireBurn;
    public FormationBlasts formationBlasts;
    public int fireAnim;
    public DieExplosions dieExplosions;
    public boolean isTrackingBone;
    public int carryAnim;
    public ExplosionFrame explosionFrame;
    public float bulletAngle;
    public int throwAnim;
    public boolean removeFromWaveOnDie;
    public int shootAnim;
    public boolean directPlayerRide;
    public int reloadAnim;
    public Point lastVelocity;
    public int attackStartAnim;
    public int lastAnim;
    public int attackLoopAnim;
    public int lastAnimLoop;
    public Slot jetpackSlot;
    public int attackEndAnim;
    public int blendAnim;
    public Slot jetpackSlot2;
    public int stompAnim;
    public Slot shadowSlot;
    public Slot jetMuzzleSlot;
    public int knockbackAnim;
    public boolean isKnockedBack;
    public Slot jetMuzzleSlot2;
    /**
     * Full arc width in degrees. initFromAttributes offers half of it as the default for the
     * rangeAngle property and doubles whatever it parses.
     */
    public float rangeAngle = 90;
    public boolean isSliding = false;
    public float slideDeceleration = 0;
    public int sizeClass = -1; // 1 fat, 2 big, 3 small
    public float rotationSpeedMultiplier = 0.8f;
    public boolean isDeallocated = false;
    /**
     * -999 means no change is queued; applyPendingState consumes any other value at the start of
     * update.
     */
    public int pendingState = -999;
    public float hitRange = 2;
    public boolean coinCollected;
    public BulletData bulletData;
    public Range meleeRange;
    /**
     * Runs the 0.032-second hit tint started by onTintHit. When it ends, flashTimer runs as a
     * cooldown during which no new tint may start.
     */
    public Timer shootTimer;
    public Timer reloadTimer;
    public Timer flashTimer;
    public Color debugColor;
    public Timer stunTimer;
    public Timer offScreenTimer;
    public float scaleFactor;
    /**
     * One-shot flags cleared by onAwakeSpawn and onFirstUpdateInit, so spawn placement and
     * first-frame setup each run once per instance.
     */
    public boolean needsSpawnPosition;
    public boolean needsSpawnInit;
    public ArrayList customBullets;
    public Point labelPosition;
    public Timer labelTimer;
    public final VFXData blastGroundVFX;
    public VFXData fatBloodVFX;
    public VFXData bigBloodVFX;
    public VFXData smallBloodVFX;

    public boolean isKeepRunning() {
        return keepRunning;
    }

    /**
     * Order matters here: applyEntityInfo sets entryState before initStates reads it to choose
     * jump or roll animations. The melee range spans angles 90 down to -90, the half-plane ahead.
     * The four VFXData loads run for every instance.
     */
    public Enemy(int i, EntityMapInfo entityMapInfo_) {
        super(i, entityMapInfo_);
        this.isEnemy = true;
        this.enemy = this;
        ScoreManager.registerEnemy(this);
        this.canPlayerRide = false;
        this.coinCollected = false;
        applyEntityInfo(entityMapInfo_);

        this.bulletData = new BulletData();
        this.meleeRange = new Range(DEFAULT_RANGE, 90, -90, this);
        this.shootTimer = new Timer(0.032f);
        this.reloadTimer = new Timer(Timer.toSeconds(1));
        this.flashTimer = new Timer(Timer.toSeconds(2));
        initStates();

        this.debugColor = new Color(0f, 0f, 1f, 1f);
        this.stunTimer = new Timer(0.5f);
        this.offScreenTimer = new Timer(3);
        this.scaleFactor = 1.0f;
        this.needsSpawnPosition = true;
        this.needsSpawnInit = true;
        this.targetable = true;
        this.customBullets = new ArrayList<>();
        initSizeType();

        labelPosition = new Point();
        labelTimer = new Timer(1.0f);

        BitmapCacher.loadShakeSkeleton();
        blastGroundVFX = VFXData.load("timelineFX/blast_ground/small_bot");
        fatBloodVFX = VFXData.load("timelineFX/blood/sideBlood_fatGuy");
        bigBloodVFX = VFXData.load("timelineFX/blood/sideBlood_bigGuy");
        smallBloodVFX = VFXData.load("timelineFX/blood/sideBlood_smallGuy");
    }

    /**
     * Absent properties fall back to applyRotation false and removeFromWaveOnDie true.
     * Boolean.parseBoolean turns any value other than a case-insensitive true into false.
     */
    private void applyEntityInfo(EntityMapInfo entityMapInfo) {
        initKillOnDie(entityMapInfo);
        initPlayerRide(entityMapInfo);
        initEntryState(entityMapInfo);
        initPowerUps(entityMapInfo);
        initShakeCamera(entityMapInfo);

        applyRotation = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("applyRotation", "false"));
        removeFromWaveOnDie = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("removeFromWaveOnDie", "true"));
    }

    /**
     * With null configuration attributes no DieExplosions is built, so dieExplosions stays null.
     * FireBurn and formation blasts are still set up from the skeleton's bones.
     */
    private void initParticleEffects(ConfigrationAttributes configrationAttributes) {
        Array m = this.animation.spineSkeleton.skeleton.getBones();

        if (configrationAttributes != null) {

            // The two branches differ in how explosion ids reach DieExplosions. With
            // particleEffectBlasts true the names go in as strings and the numeric array is empty;
            // otherwise each name is hashed with PlatformService.hashString.
            String alwaysUseBlastExplosions = (String) configrationAttributes.attributeMap.getOrDefault("particleEffectBlasts", "false");
            if (alwaysUseBlastExplosions != null && alwaysUseBlastExplosions.equals("true")) {

                String explosionVFX = configrationAttributes.explosionVFX;
                String[] explosionVFXIDs = explosionVFX != null ? explosionVFX.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};

                String fallVFX = configrationAttributes.fallVFX;
                if (fallVFX == null)
                    fallVFX = "";

                float particleEffectBlastsChance = configrationAttributes.particleEffectBlastsChance;
                // A configured chance of exactly 0 cannot be told apart from an unset one, so it
                // becomes 0.2 and a zero chance cannot be configured this way.
                if (particleEffectBlastsChance == 0)
                    particleEffectBlastsChance = 0.2f;

                int[] explosionVFXIDsNumeric = new int[0];

                this.dieExplosions = new DieExplosions(this, explosionVFXIDsNumeric, 0, particleEffectBlastsChance, m, explosionVFXIDs, fallVFX);
            } else {
                String explosionVFX = configrationAttributes.explosionVFX;
                String[] explosionVFXIDs = explosionVFX != null ? explosionVFX.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};

                int[] explosionVFXIDsNumeric = new int[explosionVFXIDs.length];
                for (int i = 0; i < explosionVFXIDsNumeric.length; i++)
                    explosionVFXIDsNumeric[i] = PlatformService.hashString(explosionVFXIDs[i]);

                String fallVFX = configrationAttributes.fallVFX;
                // A missing fallVFX becomes VFX.SMALL_BLAST here, whereas the string branch above
                // uses an empty string.
                int fallVFXInt = fallVFX != null ? PlatformService.hashString(fallVFX) : VFX.SMALL_BLAST;

                float particleEffectBlastsChance = configrationAttributes.particleEffectBlastsChance;
                if (particleEffectBlastsChance == 0)
                    particleEffectBlastsChance = 0.2f;
                this.dieExplosions = new DieExplosions(this, explosionVFXIDsNumeric, fallVFXInt, particleEffectBlastsChance, m);
            }
        }

        // Only non-human enemies get a FireBurn; the burn start in onCollision repeats the human
        // check.
        if (!isHuman) {
            fireBurn = new FireBurn(this, m);
        }
        formationBlasts = createFormationBlasts();
    }

    public static void setKeepCorpses(boolean z) {
        keepCorpses = z;
    }

    /**
     * True while entryState is 1 or 2. Finishing jumpEndAnim or being in a hit state in
     * updateJumpEntry sets it to 3, which ends the jump-entry branch of update.
     */
    private boolean isJumpEntry() {
        int i = this.entryState;
        return i == 1 || i == 2;
    }

    public static boolean isSpecialEnemyId(int i) {
        return i == 15 || i == 71 || i == 323 || i == 17 || i == 18;
    }

    /**
     * Called from applyDamage when a human survives a bullet while isDamageAllowed holds. When
     * deathAnim later completes, animationStateComplete queues deathState.
     */
    public final void stopMoving() {
        this.velocity.x = 0;
        this.animation.setAnimation(this.deathAnim, true, 1);
    }

    /**
     * In range, the attack chain starts if idle and the aim angle is clamped into the shoot arc.
     * Out of range, aim returns to straight ahead (0 or 180 degrees by facing) and the next loop
     * animation is flagged.
     */
    public final void updateAttackAim() {
        if (isInRange()) {
            playIdleIfNotBusy();
            Enemy enemy = this.enemy;
            if (enemy.rootBone != null) {
                float angle = enemy.getAngleToPlayer();
                Enemy enemy1 = this.enemy;
                enemy1.rotationAngle = enemy1.shootRange.clampAngle(angle);
            }
        } else {
            this.enemy.resetRotation();
            pendingHitReaction = true;
        }
    }

    /**
     * Removal is requested either way; the ground blast is spawned only when the enemy overlaps
     * the viewport.
     */
    public void explodeAndRemove() {
        setRemove(true);
        if (Utility.overlaps(this, PolygonMap.viewportRect)) {
            Point point = this.position;
            VFXData.spawn(blastGroundVFX, point.x, point.y, false, 1, 0.0f, 1.0f, false, this, false, null);
        }
    }

    /**
     * Each time powerUpTimer elapses, the next name from powerUpList is spawned. The timer is null
     * unless the powerUpList property exists, and takeDamage stops it on death.
     */
    public final void updatePowerUpSpawn() {
        Timer timer = this.powerUpTimer;
        if (timer != null && timer.advance(this.deltaTime)) {
            spawnPowerUp((String) powerUpList.getNext());
        }
    }

    public final void onIdleUpdate() {

    }

    /**
     * playerDanceOnDie forces killBulletsOnDie on, whatever the killBulletsOnDie property says.
     */
    public final void initKillOnDie(EntityMapInfo entityMapInfo) {
        killBulletsOnDie = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("killBulletsOnDie", "false"));
        playerDanceOnDie = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("playerDanceOnDie", "false"));
        if (playerDanceOnDie) {
            killBulletsOnDie = true;
        }
    }

    /**
     * reloadTimer is started by triggerImpact. When it elapses, every impact slot is emptied,
     * which removes the impact attachment shown on the hit.
     */
    public void updateReload() {
        if (reloadTimer.advance(this.deltaTime)) {
            clearImpactSlots();
            reloadTimer.stop();
        }
    }

    /**
     * Only the key's presence counts; any value, including false, turns camera shake on.
     */
    public final void initShakeCamera(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.properties.get("shakeCamera") != null) {
            shakeCamera = true;
        }
    }

    /**
     * Runs every frame. When shootTimer ends it clears the hit tint and starts flashTimer; when
     * flashTimer ends it is only stopped. Because onTintHit refuses while either timer runs, a hit
     * tints for 0.032 seconds and later tints wait out flashTimer.
     */
    public void updateFlash() {
        if (shootTimer.advance(this.deltaTime)) {
            shootTimer.stop();
            tintColor.set(1, 1, 1, 1);
            flashTimer.startIfSet();
        }
        updateReload();
        if (flashTimer.advance(this.deltaTime)) {
            flashTimer.stop();
        }
    }

    /**
     * The old state's onExit runs before the new state is looked up and entered. states must hold
     * id i, which setPendingState checks before queuing it.
     */
    public final void changeState(int i) {
        this.previousState = this.currentState;
        this.previousState.onExit();
        this.currentState = (EnemyState) this.states.get(i);
        this.currentState.onEnter();
    }

    /**
     * Example: "jump" gives 1, "roll" gives 2, any other text gives 3, and a missing property
     * leaves the field at 0.
     */
    public void initEntryState(EntityMapInfo entityMapInfo) {
        String a2 = entityMapInfo.properties.getOrDefault("entryState", "---");
        switch (a2) {
            case "---":
                break;
            case "jump":
                this.entryState = 1;
                break;
            case "roll":
                this.entryState = 2;
                break;
            default:
                this.entryState = 3;
                break;
        }
    }

    /**
     * Returns false only while the current gameplay screen has id 421. In that case Range.isInArc
     * reports every point as outside.
     */
    public boolean isGameplayActive() {
        Screen screen = ViewGameplay.currentScreen;
        return screen == null || screen.id != 421;
    }

    /**
     * When both properties are present, rideId keeps the directPlayerRide value. A value that is
     * not an integer throws NumberFormatException.
     */
    public void initPlayerRide(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.properties.get("playerRide") != null) {
            this.canPlayerRide = true;
            this.rideId = Integer.parseInt(entityMapInfo.properties.get("playerRide").toLowerCase());
        }
        if (entityMapInfo.properties.get("directPlayerRide") != null) {
            this.directPlayerRide = true;
            this.rideId = Integer.parseInt(entityMapInfo.properties.get("directPlayerRide").toLowerCase());
        }
    }

    /**
     * Each call eases rotation 15% of the way toward the heading derived from velocity, minus 90
     * degrees, then normalizes it. It is only called from updateAlongPath when applyRotation is
     * set.
     */
    public void updateRotation() {
        Point point = this.velocity;
        float f2 = -Utility.atan2Degrees(point.x, point.y);
        float f3 = 0.15f;
        this.rotation = Utility.normalizeAngle(Utility.lerpAngle(this.rotation, f2 - 90.0f, f3));
    }

    /**
     * spawnWithParachute overrides random spawning. After that the order is random, then
     * spawnLeft, then spawnRight; the isRandomSpawn default is the configuration value turned into
     * a string.
     */
    public final void initSpawnSide(ConfigrationAttributes configrationAttributes) {
        boolean parseBoolean = Boolean.parseBoolean(this.entityMapInfo.properties.getOrDefault("isRandomSpawn", "" + configrationAttributes.isRandomSpawn));
        if (Boolean.parseBoolean(this.entityMapInfo.properties.getOrDefault("spawnWithParachute", "false"))) {
            parseBoolean = false;
        }
        if (parseBoolean) {
            this.spawnSide = -1;
        } else if (Boolean.parseBoolean(this.entityMapInfo.properties.getOrDefault("spawnLeft", "false"))) {
            this.spawnSide = 1;
        } else if (Boolean.parseBoolean(this.entityMapInfo.properties.getOrDefault("spawnRight", "false"))) {
            this.spawnSide = 2;
        } else {
            this.spawnSide = 0;
        }
    }

    /**
     * Each sliding frame passes slideDeceleration to Utility.lerpWithDeadZone. Sliding ends only
     * once the horizontal velocity is exactly 0.
     */
    public final void updateSlide() {
        if (isSliding) {
            Point point = this.velocity;
            point.x = Utility.lerpWithDeadZone(point.x, slideDeceleration);
        }
        if (this.velocity.x == 0) {
            isSliding = false;
        }
    }

    /**
     * Example: powerUpList "a,b" with powerUpRangeX "0.2-0.8" drops power-ups at a random x
     * between 20% and 80% of the camera width, every 15 seconds by default. Without powerUpRangeX
     * they fly in at 20–30% of camera height at powerUpFlySpeed (default 5). The range is split on
     * '-', so its bounds cannot be negative.
     */
    public void initPowerUps(EntityMapInfo entityMapInfo) {
        String str = "-";
        String key;

        key = "powerUpList";
        if (entityMapInfo.properties.containsKey(key)) {
            powerUpList = new NumberPool<>(Utility.splitString(entityMapInfo.properties.get(key), ","));
            key = "powerUpInterval";
            float parseFloat = Float.parseFloat(entityMapInfo.properties.getOrDefault(key, "15"));
            powerUpTimer = new Timer(parseFloat);
            powerUpTimer.startIfSet();
            if (entityMapInfo.properties.containsKey("powerUpRangeX")) {
                String[] split = entityMapInfo.properties.get("powerUpRangeX").split(str);
                powerUpRangeX = new float[]{Float.parseFloat(split[0]), Float.parseFloat(split[1])};
            } else {
                powerUpRangeY = new float[]{0.2f, 0.3f};
                powerUpFlySpeed = Float.parseFloat(entityMapInfo.properties.getOrDefault("powerUpFlySpeed", "5"));
            }
            moveInScreen = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("moveInScreen", "false"));
        }
    }

    /**
     * Reached from takeDamage for non-humans that survive a hit. ID 109 and gun-type-5 bullets
     * select the heavy shake animation id; every other hit uses the normal one through
     * onHitGeneric.
     */
    public void onHit(Entity entity) {
        if (isImmune) {
            return;
        }
        if (entity != null && (entity.ID == 109 || isSpecialBullet(entity))) {
            attachToNearestBone(entity, Constants.SHAKE_ANIM_HEAVY);
        } else {
            onHitGeneric(entity);
        }
    }

    /**
     * Called every parachute frame once this enemy or the parent's gameObject is grounded. It
     * marks that gameObject grounded, releases the parachute, detaches from it and queues
     * deathState.
     */
    public void dismountParachute() {
        Entity entity = this.parent;
        if (entity != null) {
            Entity entity2 = entity.gameObject;
            if (entity2 != null) {
                entity2.isOnGround = true;
            }
        }
        ((Parachute) entity).release();
        breakFromParent();
        this.parent.removeAllChildren();
        setPendingState(this.deathState);
    }

    /**
     * Deferring changes to this point makes every setPendingState call in a frame resolve into at
     * most one onExit/onEnter pair.
     */
    public void applyPendingState() {
        int i = this.pendingState;
        if (i != -999) {
            changeState(i);
            this.pendingState = -999;
        }
    }

    /**
     * When lifeTimer is set and elapses, the enemy is removed; until then paint draws it through
     * drawBlinking.
     */
    public void updateOffScreen() {
        Timer timer = this.lifeTimer;
        if (timer != null && timer.advance(this.deltaTime)) {
            setRemove(true);
        }
    }

    /**
     * The checks run small, big, fat, so a name holding both small and fat gets 3. A name with
     * none keeps -1, which leaves playHitSound silent and makes getBloodVFX return the small
     * effect.
     */
    public final void initSizeType() {
        String str = this.name;
        if (str != null) {
            if (str.toLowerCase().contains("small")) {
                this.sizeClass = 3;
            } else if (this.name.toLowerCase().contains("big")) {
                this.sizeClass = 2;
            } else if (this.name.toLowerCase().contains("fat")) {
                this.sizeClass = 1;
            }
        }
    }

    /**
     * offScreenTimer only advances while the enemy's top is past the viewport's bottom, because &&
     * skips advance otherwise. Once it elapses the enemy is zeroed and removed, unless its parent
     * has ID 8999 or an effect is attached; a parent with ID 111 is removed along with it.
     */
    public void checkOutOfScreen() {
        if (this.enemy.top > PolygonMap.viewportRect.bottom && this.offScreenTimer.advance(this.deltaTime)) {
            Entity entity = this.parent;
            int i = entity.ID;
            if (i != 8999 && this.effect == null) {
                this.currentHP = 0;
                if (i == 111) {
                    entity.setRemove(true);
                }
                Debug.logInfo("Removing Enemy (Out Of Screen): " + this.name);
                setRemove(true);
                FireBurn fireBurn2 = this.fireBurn;
                if (fireBurn2 != null && fireBurn2.isBurning) {
                    fireBurn2.stop();
                }
            }
        }
    }

    /**
     * The arc is mirrored whenever facingDirection is not 1, so both 0 and -1 use the flipped
     * test.
     */
    public boolean isInRange() {
        Range range = this.shootRange;
        Point playerPosition = this.enemy.player.position;
        return range.isInArc(playerPosition.x, playerPosition.y, this.facingDirection != 1);
    }

    /**
     * Works through the root bone's world rotation. targetRotation is the negated current world
     * angle, and lerpAngle moves it 80% toward rotationAngle. The normalized difference is added
     * to the local rotation, negated when the skeleton is flipped; from 0 toward 30 a standard
     * lerp gives a 24-degree step.
     */
    public void updateAimRotation() {
        this.targetRotation = Utility.normalizeAngle(-this.rootBone.getWorldRotationX());
        float normalizeAngle = Utility.lerpAngle(this.targetRotation, this.rotationAngle, this.rotationSpeedMultiplier);
        this.rootBone.setRotation(this.rootBone.getRotation() + (Utility.normalizeAngle(normalizeAngle - this.targetRotation) * (this.animation.spineSkeleton.skeleton.getFlipX() ? -1 : 1)));
    }

    public final boolean isHealthy() {
        return !isHealthLow();
    }

    /**
     * updateFacing sets facingDirection to 1 when the player is at a larger x. That case aims at 0
     * degrees; every other facing aims at 180.
     */
    public void resetRotation() {
        this.rotationAngle = this.facingDirection == 1 ? 0.0f : 180.0f;
    }

    /**
     * Clearing parentWave afterwards keeps onDestroy from sending event 607 a second time.
     */
    public final void notifyWaveRemoved() {
        Wave wave = this.parentWave;
        if (wave != null) {
            wave.onExternalEvent(607, wave);
            this.parentWave = null;
        }
    }

    /**
     * Picks an animation by substring of the lowercased name, first match wins: bazooka, chaser,
     * heavy, knife (knifeShieldAnim if shield also appears), shield, pistol, otherwise
     * jumpStartAnim. The bazooka case plays whatever sizeType holds, which setHumanJumpAnims
     * fills.
     */
    public final void playIdleAnimation() {
        String str = "shield";
        String str2 = "knife";
        String str3 = "heavy";

        if (this.name.toLowerCase().contains("bazooka")) {
            this.animation.setAnimation(this.sizeType, false, 1);
        } else if (this.name.toLowerCase().contains("chaser")) {
            this.animation.setAnimation(this.chaserAnim, false, 1);
        } else if (this.name.toLowerCase().contains(str3)) {
            this.animation.setAnimation(this.heavyAnim, false, 1);
        } else if (this.name.toLowerCase().contains(str2)) {
            if (this.name.toLowerCase().contains(str)) {
                this.animation.setAnimation(this.knifeShieldAnim, false, 1);
            } else {
                this.animation.setAnimation(this.knifeAnim, false, 1);
            }
        } else if (this.name.toLowerCase().contains(str)) {
            this.animation.setAnimation(this.shieldAnim, false, 1);
        } else if (this.name.toLowerCase().contains("pistol")) {
            this.animation.setAnimation(this.pistolAnim, false, 1);
        } else {
            this.animation.setAnimation(this.jumpStartAnim, false, 1);
        }
    }

    /**
     * Draws "+<labelText>s" only while labelTimer runs. Scale eases 40% toward 1.8 when
     * hudFadeValue exceeds 2, with the first and third colour arguments 0, or toward 1.5 with all
     * 255; from 1.0 toward 1.5 it reaches 1.2 after one draw. labelPosition.y drops by 0.2 per
     * draw, and the scaled text is centred on it relative to the camera point.
     */
    public final void drawTimeLabel(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!labelTimer.isRunning()) {
            return;
        }
        int i;
        float f2;
        if (this.hudFadeValue > 2) {
            i = 0;
            f2 = 1.8f;
        } else {
            i = 255;
            f2 = 1.5f;
        }
        float f3 = hudScale;
        float f4 = 0.4f;
        hudScale = Utility.lerp(f3, f2, f4);
        float f5 = 0.2f;
        String str = "+" + labelText + "s";

        GameFont gameFont = HUDManager.font;
        float fontWidth = gameFont.measureWidth(str);
        GameFont gameFont2 = HUDManager.font;
        float fontHeight = gameFont2.getLineHeight();
        Point point2 = labelPosition;
        point2.y -= f5;
        GameFont gameFont3 = HUDManager.font;
        float f6 = point2.x - point.x;
        float f7 = hudScale;
        gameFont3.drawTinted(str, polygonSpriteBatch, f6 - ((fontWidth * f7) / 2.0f), (point2.y - point.y) - ((fontHeight * f7) / 2.0f), i, 255, i, 255, f7);
    }

    public final void setHumanJumpAnims() {
        this.sizeType = Constants.HUMAN_JUMP.bazooka;
        this.chaserAnim = Constants.HUMAN_JUMP.chaser;
        this.heavyAnim = Constants.HUMAN_JUMP.heavy;
        this.pistolAnim = Constants.HUMAN_JUMP.pistol;
        this.shieldAnim = Constants.HUMAN_JUMP.shield;
        this.knifeAnim = Constants.HUMAN_JUMP.knife;
        this.knifeShieldAnim = Constants.HUMAN_JUMP.knifeShield;
    }

    /**
     * Drives the attack chain: start, then loop (attackloop times), then end, then playLoopAnim; a
     * dead enemy goes to onDeath instead. The second check runs independently. A finished
     * stompAnim restarts the chain if idle, and a finished hurt, roll or fall animation returns to
     * the loop animation.
     */
    public final void handleAttackComplete(int i) {
        if (this.currentHP <= 0) {
            onDeath();
        } else if (i == this.attackStartAnim) {
            this.animation.setAnimation(this.attackLoopAnim, false, this.attackloop);
        } else if (i == this.attackLoopAnim) {
            this.animation.setAnimation(this.attackEndAnim, false, 1);
        } else if (i == this.attackEndAnim) {
            playLoopAnim();
        }
        if (i == this.stompAnim) {
            playIdleIfNotBusy();
        } else if (isInAttackAnim()) {
            playLoopAnim();
        }
    }

    public void onCustomAnimEvent(int i, float f2, String str) {
    }

    /**
     * removeOnDeath wins over keepCorpses. A kept corpse only times out if lifeTimer exists, and a
     * lifeTimer that is already running is not restarted.
     */
    public void onDeath() {
        if (this.removeOnDeath) {
            setRemove(true);
        } else if (keepCorpses) {
            Timer timer = this.lifeTimer;
            if (timer != null && !timer.isRunning()) {
                this.lifeTimer.startIfSet();
            }
        } else {
            setRemove(true);
        }
    }

    public final void onParachuteEvent(int i) {
        if (i == 10) {
            onParachuteTrigger();
        }
    }

    /**
     * Example: a facingVelocity.x of 3 stays 3 when the player is at a smaller x and becomes -3
     * when the player is at a larger x. The state is then queued.
     */
    public void faceTowardPlayerAndSetState(int i) {
        Point point = this.facingVelocity;
        point.x = Math.abs(point.x);
        if (this.enemy.player.position.x > this.position.x) {
            Point point2 = this.facingVelocity;
            point2.x = -point2.x;
        }
        setPendingState(i);
    }

    public void onUnhandledAnim(int i) {
    }

    /**
     * Maps the damaging entity to a queued state. No entity gives 11 with a launch, and shock
     * damage gives 13. IDs 123, 425, 120 and 112 give 12. ID 109 gives 37, adding a blood splatter
     * just below the draw order for grounded humans. Anything else gives 11 with a launch in the
     * entity's direction of travel.
     */
    public final void onGenericHit(Entity entity, float f) {
        if (entity == null) {
            setPendingState(11);
            launchFromSurface();
        } else if (entity.doesShockDamage) {
            setPendingState(13);
        } else {
            int i = entity.ID;
            if (i == 123 || i == 425 || i == 120 || i == 112) {
                setPendingState(12);
            } else if (i == 109) {
                if (isHuman && isOnGround) {
                    Point point = this.position;
                    BloodSplatter.generate(point.x, point.y, this.drawOrder - 2.0f);
                }
                setPendingState(37);
            } else {
                setPendingState(11);
                launchFromEntity(entity);
            }
        }
    }

    /**
     * Movement and facing both follow the player's side. With no player, or a hidden one, the
     * previous directions stay.
     */
    public void updateFacing() {
        Player player2 = this.enemy.player;
        if (player2 != null && !player2.hidden) {
            if (this.enemy.player.position.x > this.position.x) {
                this.movingDirection = 1;
                this.facingDirection = 1;
                return;
            }
            this.movingDirection = -1;
            this.facingDirection = -1;
        }
    }

    /**
     * Ignored while a special animation plays, and non-humans simply queue hitState. A human on a
     * parachute is cut loose, knocked back 8 opposite its facing with y velocity -10, and zeroed.
     * A rolling human other than ID 94 queues 6 or 132, or 13 for shock damage; other humans go
     * through onGenericHit.
     */
    public void onDamaged(Entity entity, float f) {
        if (!isInSpecialState()) {
            if (isHuman) {
                Entity parent2 = this.parent;
                if (parent2.ID == 111) {
                    ((Parachute) parent2).release();
                    breakFromParent();
                    this.isKnockedBack = true;
                    if (entity == null || !entity.doesShockDamage) {
                        if (entity == null || (entity.ID != 123 && entity.ID != 425)) {
                            // Falls back to state 11 when no state is registered for hitState,
                            // since setPendingState would throw for that id.
                            if (this.states.get(this.hitState) == null) {
                                setPendingState(11);
                            } else {
                                setPendingState(this.hitState);
                            }
                        } else {
                            setPendingState(12);
                        }
                    } else {
                        setPendingState(13);
                    }
                    Point point = this.velocity;
                    point.x = facingDirection * -8;
                    point.y = -10.0f;
                    this.currentHP = 0;
                    return;
                } else if (isRolling && this.ID != 94) {
                    if (this.hitState == 6) {
                        if (entity == null || !entity.doesShockDamage) {
                            setPendingState(6);
                        } else {
                            setPendingState(13);
                        }
                        return;

                    } else if (entity == null || !entity.doesShockDamage) {
                        setPendingState(132);
                        return;
                    } else {
                        setPendingState(13);
                        return;
                    }
                }
                onGenericHit(entity, f);
                return;

            }
            setPendingState(this.hitState);
        }
    }

    public void updateFacingAlt() {
        Player player2 = this.enemy.player;
        if (player2 != null && !player2.hidden) {
            if (this.enemy.player.position.x > this.position.x) {
                this.movingDirection = 1;
                this.facingDirection = 1;
                return;
            }
            this.movingDirection = -1;
            this.facingDirection = -1;
        }
    }

    /**
     * Runs again after spawn placement or release from a carrier, so the jump animations match the
     * entryState in effect at that moment.
     */
    public final void reinitialize() {
        initStates();
        playJumpAnim();
    }

    /**
     * Linear scan by distance from the entity's position to each bone's world position; on ties
     * the first bone is kept. A null entity or list returns the root bone, and an empty list
     * returns null.
     */
    public final Bone findNearestBone(Entity entity, ArrayList arrayList) {
        if (entity == null || arrayList == null) {
            return this.animation.spineSkeleton.skeleton.getRootBone();
        }
        float f2 = entity.position.x;
        float f3 = entity.position.y;
        Iterator it = arrayList.iterator();
        float f4 = 2.1474836E09F;
        Bone bone = null;
        while (it.hasNext()) {
            Bone bone2 = (Bone) it.next();
            float distanceBetweenCoords = Utility.distanceBetweenCoords(f2, f3, bone2.getWorldX(), bone2.getWorldY());
            if (distanceBetweenCoords < f4) {
                f4 = distanceBetweenCoords;
                bone = bone2;
            }
        }
        return bone;
    }

    /**
     * With a parachute parent, stompAnim falls back to landAnim when unset. With a jump entry, the
     * enemy is launched at (jumpSpeedX, -jumpSpeedY), then the weapon pose is applied and
     * jumpStartAnim is set.
     */
    public void playJumpAnim() {
        if (this.parent.ID == 111) {
            if (this.stompAnim == 0) {
                this.stompAnim = this.landAnim;
            }
            this.animation.setAnimation(this.stompAnim, false, -1);
        } else if (isJumpEntry()) {
            this.isOnGround = false;
            Point point = this.velocity;
            point.x = this.jumpSpeedX;
            point.y = -this.jumpSpeedY;
            // Human skeletons without a rollJumpStart animation fall back to the plain jump
            // animations, even for a roll entry.
            if (this.isHuman && this.animation.spineSkeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
                setJumpAnims();
            }
            playIdleAnimation();
            this.animation.update();
            this.animation.setAnimation(this.jumpStartAnim, false, 1);
        }
    }

    /**
     * Sides 1 and 2 place the enemy one animation width outside the camera's left or maximum x.
     * Side 0 keeps the map position. A random side, for normally spawned enemies without a
     * parachute, moves to the side opposite its current half of the screen whenever
     * randomIntRange(0, 2) returns 1.
     */
    public final void onAwakeSpawn() {
        if (this.needsSpawnPosition) {
            byte b2 = this.spawnSide;
            if (b2 != -1) {
                if (b2 != 1) {
                    if (b2 == 2) {
                        this.position.x = CameraController.getMaxX() + this.animation.getWidth();
                    }
                } else {
                    this.position.x = CameraController.getLeft() - this.animation.getWidth();
                }
            } else if (!this.enemyNotNormalSpawn) {
                if (this.parent.ID != 111) {
                    updateFacing();
                    if (PlatformService.randomIntRange(0, 2) == 1) {
                        if (this.position.x > CameraController.getCenterX()) {
                            this.position.x = CameraController.getLeft() - this.animation.getWidth();
                        } else {
                            this.position.x = CameraController.getMaxX() + this.animation.getWidth();
                        }
                    }
                }
            }
            reinitialize();
            this.needsSpawnPosition = false;
        }
    }

    public final void setJumpAnims() {
        this.jumpStartAnim = Constants.HUMAN_JUMP.jumpStart;
        this.jumpLoopAnim = Constants.HUMAN_JUMP.jumpLoop;
        this.jumpEndAnim = Constants.HUMAN_JUMP.jumpEnd;
    }

    /**
     * Runs once on the first update. A parentWave property starts the off-screen timer,
     * spawnWithParachute creates a parachute, and an existing parachute parent is placed one step
     * behind in z and draw order. Carriers and ID 34 then spread their child enemies along their
     * top edge.
     */
    public void onFirstUpdateInit() {
        if (this.needsSpawnInit) {
            if (this.entityMapInfo.properties.containsKey("parentWave")) {
                this.offScreenTimer.startIfSet();
            } else if (Boolean.parseBoolean(this.entityMapInfo.properties.getOrDefault("spawnWithParachute", "false"))) {
                createParachuteObject();
            } else if (this.parent.ID == 111) {
                Point point = this.parent.position;
                Point point2 = this.position;
                point.set(point2.x, point2.y, point2.z - 1.0f);
                this.parent.drawOrder = this.drawOrder - 1.0f;
            }
            if ((Constants.isCarrier(this.ID) || this.ID == 34) && this.childrenList != null) {
                for (int i = 0; i < this.childrenList.size(); i++) {
                    Enemy enemy2 = (Enemy) this.childrenList.get(i);
                    Point point3 = enemy2.position;
                    point3.y = this.top - (enemy2.collision.getHeight() / 2.0f);
                    // Example: with an animation width of 200, each child lands a multiple of 20
                    // from the carrier's x, picked by randomIntRange(-4, 4). Jumping children then
                    // wait 1–5 seconds on spawnTimer before updateCarried releases them.
                    enemy2.position.x = this.position.x + (this.animation.getWidth() * 0.1f * PlatformService.randomIntRange(-4, 4));
                    if (isJumpingEnemy(enemy2)) {
                        enemy2.animation.setAnimation(enemy2.landAnim, false, -1);
                        enemy2.spawnTimer = new Timer(PlatformService.randomFloatRange(1.0f, 5.0f));
                    }
                }
            }
            updateFacing();
            this.needsSpawnInit = false;
        }
    }

    public final void playStartAnim() {
        this.animation.setAnimation(this.jumpLoopAnim, false, -1);
    }

    /**
     * isDeallocated guards against re-entry, because linkedEnemy is deallocated recursively; if
     * two enemies link to each other, the second nested call returns at once.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocated) {
            return;
        }
        isDeallocated = true;
        Point point = this.facingVelocity;
        if (point != null) {
            point.deallocate();
        }
        this.facingVelocity = null;
        Timer timer = this.lifeTimer;
        if (timer != null) {
            timer.clearFinished();
        }
        this.lifeTimer = null;
        this.rootBone = null;
        this.headBone = null;
        VFX vfx = this.effect;
        if (vfx != null) {
            vfx._deallocateClass();
        }
        this.effect = null;
        BulletData bulletData2 = this.bulletData;
        if (bulletData2 != null) {
            bulletData2.deallocate();
        }
        this.bulletData = null;
        Enemy enemy2 = this.linkedEnemy;
        if (enemy2 != null) {
            enemy2._deallocateClass();
        }
        this.linkedEnemy = null;
        this.shootRange = null;
        this.meleeRange = null;
        Timer timer2 = this.shootTimer;
        if (timer2 != null) {
            timer2.clearFinished();
        }
        this.shootTimer = null;
        this.debugColor = null;
        EnemyState enemyState = this.currentState;
        if (enemyState != null) {
            enemyState.deallocate();
        }
        this.currentState = null;
        EnemyState enemyState2 = this.previousState;
        if (enemyState2 != null) {
            enemyState2.deallocate();
        }
        this.previousState = null;
        DictionaryKeyValue dictionaryKeyValue = this.states;
        if (dictionaryKeyValue != null) {
            Iterator h = dictionaryKeyValue.keyIterator();
            while (h.hasNext()) {
                EnemyState state = (EnemyState) this.states.get((Integer) h.next());
                if (state != null) {
                    state.deallocate();
                }
            }
            this.states.clear();
        }
        this.states = null;
        this.powerUpPool = null;
        Timer timer3 = this.stunTimer;
        if (timer3 != null) {
            timer3.clearFinished();
        }
        this.stunTimer = null;
        this.cachedBone = null;
        this.secondaryBone = null;
        Timer timer4 = this.offScreenTimer;
        if (timer4 != null) {
            timer4.clearFinished();
        }
        this.offScreenTimer = null;
        this.animatedBone = null;
        FireBurn fireBurn2 = this.fireBurn;
        if (fireBurn2 != null) {
            fireBurn2._deallocateClass();
        }
        this.fireBurn = null;
        DieExplosions dieExplosions2 = this.dieExplosions;
        if (dieExplosions2 != null) {
            dieExplosions2.deallocate();
        }
        this.dieExplosions = null;
        ExplosionFrame explosionFrame2 = this.explosionFrame;
        if (explosionFrame2 != null) {
            explosionFrame2._deallocateClass();
        }
        this.explosionFrame = null;
        Point point2 = this.lastVelocity;
        if (point2 != null) {
            point2.deallocate();
        }
        this.lastVelocity = null;
        Timer timer5 = this.spawnTimer;
        if (timer5 != null) {
            timer5.clearFinished();
        }
        this.spawnTimer = null;
        if (this.customBullets != null) {
            for (int i = 0; i < this.customBullets.size(); i++) {
                if (this.customBullets.get(i) != null) {
                    ((CustomBullet) this.customBullets.get(i))._deallocateClass();
                }
            }
            this.customBullets.clear();
        }
        this.customBullets = null;
        this.launcherBone = null;
        isDeallocated = false;
    }

    /**
     * velocity is replaced by the direction the path returns, and position advances by that
     * direction times movementSpeed times deltaTime. With (1, 0), speed 5 and deltaTime 0.016, x
     * grows by 0.08.
     */
    public void updateAlongPath() {
        Point s = this.pathWay.followPath(this.position, this.velocity, this.movementSpeed, this.pathType);
        this.velocity = s;
        Point point = this.position;
        point.x += s.x * this.movementSpeed * this.deltaTime;
        point.y += s.y * this.movementSpeed * this.deltaTime;
        if (this.applyRotation) {
            updateRotation();
        }
    }

    /**
     * Sets jumpEndAnim only when it is not already current, so calling this every grounded frame
     * does not restart it.
     */
    public final void playIdleAnimIfNeeded() {
        Animation animation2 = this.animation;
        if (animation2.currentAnimId != this.jumpEndAnim) {
            animation2.setAnimation(this.jumpEndAnim, false, 1);
        }
    }

    @Override
    public void animationEvent(int i, float f2, String str) {
        // Event 404 drops coins at any health. coinCollected is shared with event 6000, so at most
        // one burst spawns.
        if (i == 404) {
            if (!this.coinCollected && dropsCoin) {
                Coin.spawnBurst(this.position);
                this.coinCollected = true;
            }
            return;
        }
        // The events in this block only act once the enemy has no health left.
        if (this.currentHP <= 0) {
            if (i != 40) {
                if (i != 50) {
                    if (i != 60) {
                        if (i != 70) {
                            if (i != 191) {
                                if (i != 222) {
                                    if (i == 6000 && !this.coinCollected && this.dropsCoin) {
                                        Coin.spawnBurst(this.position);
                                        this.coinCollected = true;
                                    }
                                } else {
                                    spawnDebris(str);
                                }
                            } else {
                                // Event 191 spawns the fat blood effect at this enemy's x and a
                                // random height up to 100 below the camera's centre y, drawn at
                                // order 200.
                                VFXData vFXData = VFXData.fromId(PlatformService.hashString("fatGuyBlood"), 1);
                                float f3 = this.position.x;
                                float centerY = CameraController.getCenterY();
                                Entity a2 = VFXData.spawn(vFXData, f3, centerY + PlatformService.randomIntBelow(100), false, 1, 0.0f, 4.0f, false, this, false, null);
                                if (a2 != null) {
                                    a2.drawOrder = 200.0f;
                                }
                            }
                        } else if (Utility.overlaps(this, PolygonMap.viewportRect)) {
                            // The death explosion sequence is reset and restarted only when the
                            // enemy overlaps the viewport.
                            this.dieExplosions.reset();
                            this.dieExplosions.start();
                        }
                    } else {
                        this.dieExplosions.spawnFallBlast();
                    }
                } else {
                    // The list is cleared, and each of the map's current custom bullets is
                    // notified that this enemy died.
                    this.customBullets.clear();
                    ArrayList mapBullets = PolygonMap.getInstance().getCustomBullets();
                    for (int i2 = 0; i2 < mapBullets.size(); i2++) {
                        ((CustomBullet) mapBullets.get(i2)).onExternalEvent(611, this);
                    }
                    // Visible enemies receive 618, which kills any whose linkedEnemy has this
                    // enemy's UID.
                    ArrayList visibleEnemies = PolygonMap.getInstance().getVisibleEnemies();
                    for (int i3 = 0; i3 < visibleEnemies.size(); i3++) {
                        ((GameObject) visibleEnemies.get(i3)).onExternalEvent(618, this);
                    }
                }
            } else {
                // Event 40 sends event 12 to each visible enemy, and onExternalEvent turns that
                // into 9999 damage. Receivers already at 0 HP, this one included if listed, ignore
                // it in takeDamage.
                ArrayList visibleEnemies2 = PolygonMap.getInstance().getVisibleEnemies();
                for (int i4 = 0; i4 < visibleEnemies2.size(); i4++) {
                    ((GameObject) visibleEnemies2.get(i4)).onExternalEvent(12, this);
                }
            }
        }
        // These events act at any health: 44 plays a hit sound for humans, 55 notifies the player
        // once for the dance, and 81 forwards the event text to formation blasts.
        if (i != 44) {
            if (i != 55) {
                if (i == 81) {
                    FormationBlasts formationBlasts2 = this.formationBlasts;
                    if (formationBlasts2 != null) {
                        formationBlasts2.onEvent(str);
                    }
                }
            } else if (this.playerDanceOnDie) {
                this.enemy.player.onExternalEvent(612, this);
                this.playerDanceOnDie = false;
            }
        } else if (this.isHuman) {
            playHitSound();
        }
        if (this.parent.ID == 111) {
            onParachuteEvent(i);
        }
        onCustomAnimEvent(i, f2, str);
    }

    @Override
    public void animationStateComplete(int i) {
        // While hanging from a parachute, every completed animation goes through the attack chain
        // instead of the jump handling below.
        if (this.parent.ID == 111) {
            handleAttackComplete(i);
        } else if (i != Constants.SHAKE_ANIM_NORMAL && i != Constants.SHAKE_ANIM_HEAVY) {
            if (i == this.jumpStartAnim) {
                playStartAnim();
            } else if (i == this.jumpEndAnim) {
                this.animation.setAnimation(this.landAnim, false, -1);
                this.velocity.x = 0;
                this.entryState = 3;
                this.enemy.resetRotation();
            } else if (!isJumpEntry()) {
                onUnhandledAnim(i);
            }
        } else {
            // When a shake animation ends, the shaken bone gets back its saved X and Y, undoing
            // the offset set up by attachToNearestBone.
            this.isTrackingBone = false;
            Bone bone2 = this.shakeBoneCurrent;
            if (bone2 != null) {
                bone2.setX(this.savedBoneRotation);
                this.shakeBoneCurrent.setY(this.savedBoneY);
            }
        }
        if (i == this.spawnAnim && this.isDeathPending) {
            this.isDeathPending = false;
        }
        // Completing deathAnim queues deathState. This is how stopMoving's animation leads into
        // the death state.
        if (i == this.deathAnim) {
            setPendingState(this.deathState);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        Entity entity = this.parent;
        // While hanging from a parachute, visibility and bounds tests use the parachute's bounds
        // instead of the enemy's own.
        if (entity.ID == 111) {
            return entity.areObjectBoundsInsideRect(rect);
        }
        return super.areObjectBoundsInsideRect(rect);
    }

    /**
     * Returns null when the skeleton has no bone named formation, and event 81 then does nothing.
     */
    public final FormationBlasts createFormationBlasts() {
        Bone b2 = this.animation.spineSkeleton.skeleton.findBone("formation");
        if (b2 == null) {
            return null;
        }
        return new FormationBlasts(b2, BitmapCacher.cachedSkeleton54, this);
    }

    /**
     * Adds 0.2-second cross-fades between the jump end, land, run and blend animations.
     * mixAnimation skips non-humans and reports any pair containing an id of 0.
     */
    public final void setupAnimMixes() {
        if (this.isHuman && this.animation.spineSkeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
            setJumpAnims();
        }
        mixAnimation(this.jumpEndAnim, this.landAnim, 0.2f);
        mixAnimation(this.jumpEndAnim, this.runAnim, 0.2f);
        mixAnimation(this.landAnim, this.runAnim, 0.2f);
        mixAnimation(this.runAnim, this.landAnim, 0.2f);
        mixAnimation(this.blendAnim, this.runAnim, 0.2f);
        mixAnimation(this.runAnim, this.blendAnim, 0.2f);
    }

    public float getAngleToPlayer() {
        Enemy enemy = this.enemy;
        return EnemyUtils.angleToBone(enemy, enemy.rootBone);
    }

    /**
     * An id of 0 stands for an animation that was never assigned. The pair is skipped with an
     * on-screen message shown for 2000 instead of being passed to setMix.
     */
    public void mixAnimation(int i, int i2, float f2) {
        if (!this.isHuman) {
            return;
        }
        if (i == 0 || i2 == 0) {
            DebugScreenDisplay.showMessage("Animation state not found for enemy mixing " + this.name, 2000);
            return;
        }
        this.animation.spineSkeleton.setMix(i, i2, f2);
    }

    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
        // The parachute makes itself this enemy's parent and joins the level.
        new Parachute(this);
        playJumpAnim();
    }

    /**
     * 1 gives the fat effect, 2 the big one, and any other value, including the unset -1, the
     * small one.
     */
    public final VFXData getBloodVFX(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    return smallBloodVFX;
                } else {
                    return smallBloodVFX;
                }
            } else {
                return bigBloodVFX;
            }
        } else {
            return fatBloodVFX;
        }
    }

    public void onObjectCollide(GameObject gameObject) {
    }

    /**
     * A null powerUpRangeX selects a flying power-up; otherwise it drops from the viewport's top.
     * Both get removeOnTimer and this enemy's moveInScreen flag, and are added to the map through
     * EntityCreatorAlphaGuns2.
     */
    public final void spawnPowerUp(String str) {
        boolean z;
        EntityMapInfo entityMapInfo2 = new EntityMapInfo();
        entityMapInfo2.init();
        String str2 = "";

        z = (powerUpRangeX == null);
        entityMapInfo2.name = str;
        entityMapInfo2.properties.put("removeOnTimer", "true");
        entityMapInfo2.properties.put("moveInScreen", str2 + moveInScreen);
        if (z) {
            entityMapInfo2.properties.put("isFlying", "true");
            entityMapInfo2.properties.put("flySpeed", str2 + this.powerUpFlySpeed);
            // Flying power-ups enter at the viewport's left edge when powerUpFlySpeed is positive,
            // otherwise at its right. Their height is random, offset from the camera top by 20–30%
            // of its height, and they draw 20 above the player.
            entityMapInfo2.initialPosition = new float[]{powerUpFlySpeed > 0.0f ? PolygonMap.viewportRect.getLeft() : PolygonMap.viewportRect.getRight(), PlatformService.randomFloatRange(CameraController.getTop() + (powerUpRangeY[0] * CameraController.getHeight()), CameraController.getTop() + (powerUpRangeY[1] * CameraController.getHeight())), this.enemy.player.drawOrder + 20.0f};
        } else {
            entityMapInfo2.initialPosition = new float[]{PlatformService.randomFloatRange(CameraController.getLeft() + (powerUpRangeX[0] * CameraController.getWidth()), CameraController.getLeft() + (powerUpRangeX[1] * CameraController.getWidth())), PolygonMap.viewportRect.getTop(), this.enemy.player.drawOrder + 20.0f};
        }
        PowerUps powerUps = new PowerUps(entityMapInfo2);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUps, entityMapInfo2.name, entityMapInfo2.properties);
    }

    public final void setFlyingAnims() {
        this.jumpStartAnim = Constants.HUMAN_JUMP.rollStart;
        this.jumpLoopAnim = Constants.HUMAN_JUMP.rollLoop;
        this.jumpEndAnim = Constants.HUMAN_JUMP.rollEnd;
    }

    /**
     * Only humans change animations here: the defaults come first, then a roll entry (2) swaps in
     * the roll animations and a jump entry (1) the jump ones.
     */
    public final void initStates() {
        if (this.isHuman) {
            setHumanJumpAnims();
            int i = this.entryState;
            if (i == 2) {
                setFlyingAnims();
            } else if (i == 1) {
                setJumpAnims();
            }
        }
    }

    public void cacheRootBone() {
        Animation animation2 = this.animation;
        if (animation2 != null) {
            SpineSkeleton spineSkeleton = animation2.spineSkeleton;
            if (spineSkeleton != null) {
                this.animatedBone = spineSkeleton.skeleton.getRootBone();
            }
        }
    }

    /**
     * Each named slot must exist in the skeleton, because getData is called on every lookup result
     * without a null check. onCreatedAllObjects calls this only for humans.
     */
    public final void cacheSlots() {
        this.jetpackSlot = this.animation.spineSkeleton.skeleton.findSlot("jetpack");
        this.jetpackSlot2 = this.animation.spineSkeleton.skeleton.findSlot("jetpack2");
        this.jetMuzzleSlot = this.animation.spineSkeleton.skeleton.findSlot("jetMuzzle");
        this.jetMuzzleSlot2 = this.animation.spineSkeleton.skeleton.findSlot("jetMuzzle2");
        this.jetpackAttachment = this.animation.spineSkeleton.skeleton.getAttachment(this.jetpackSlot.getData().getIndex(), "jetpack");
        this.jetpackAttachment2 = this.animation.spineSkeleton.skeleton.getAttachment(this.jetpackSlot2.getData().getIndex(), "jetpack");
        this.jetMuzzleAttachment = this.animation.spineSkeleton.skeleton.getAttachment(this.jetMuzzleSlot.getData().getIndex(), "jetMuzzle");
        this.jetMuzzleAttachment2 = this.animation.spineSkeleton.skeleton.getAttachment(this.jetMuzzleSlot2.getData().getIndex(), "jetMuzzle");
        this.helmetSlot = this.animation.spineSkeleton.skeleton.findSlot("Helmet");
        this.helmetAttachment = this.animation.spineSkeleton.skeleton.getAttachment(this.helmetSlot.getData().getIndex(), "Helmet");
    }

    /**
     * When no attack animation is playing and attackStartAnim is nonzero, it starts
     * attackStartAnim, beginning the chain that handleAttackComplete continues.
     */
    public final void playIdleIfNotBusy() {
        if (!isAttackAnim()) {
            int anim = this.attackStartAnim;
            if (anim != 0) {
                this.animation.setAnimation(anim, false, 1);
            }
        }
    }

    /**
     * Builds the shoot Range, caches the root bone, creates the death and burn effects, and sets
     * up animation mixes except for swimming enemies. It also reads rideable launcher,
     * time-conversion, keepRunning and debris settings.
     */
    public void initFromAttributes(ConfigrationAttributes configrationAttributes) {
        initSpawnSide(configrationAttributes);

        // Example: a rangeAngle property of 30 makes rangeAngle 60 and the detection arc ±30
        // degrees. Without it the default 45 doubles back to 90.
        String str = (rangeAngle / 2) + "";
        rangeAngle = Float.parseFloat(this.entityMapInfo.properties.getOrDefault("rangeAngle", str)) * 2;

        float parseFloat = Float.parseFloat(this.entityMapInfo.properties.getOrDefault("rangeCenterOffset", configrationAttributes.rangeCenterOffset + ""));
        String str2 = (String) configrationAttributes.attributeMap.getOrDefault("rangeShootAngle", rangeAngle + "");

        float parseFloat2 = Float.parseFloat(this.entityMapInfo.properties.getOrDefault("rangeShootAngle", str2));
        // rangeShootAngle is read as a full angle and halved, falling back to the configuration
        // value or to rangeAngle. With rangeAngle 60 and no override, the shoot arc is also ±30.
        Range range = new Range(this.range, this.rangeAngle / 2, -this.rangeAngle / 2, this, parseFloat, parseFloat2 / 2, -parseFloat2 / 2);
        this.shootRange = range;
        cacheRootBone();
        initParticleEffects(configrationAttributes);

        if (this.isHuman) {
            this.blendAnim = Constants.HUMAN_JUMP.landBlend;
        }
        if (!this.enemy.name.toLowerCase().contains("swimming")) {
            setupAnimMixes();
        }

        if (this.canPlayerRide) {
            this.launcherBone = this.animation.spineSkeleton.skeleton.findBone("launcherExplosion");
        }
        this.timeConversionMultiplier = Float.parseFloat(entityMapInfo.properties.getOrDefault("timeConversionMultiplier", "0"));
        keepRunning = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("keepRunning", "false"));
        generateDebris();
    }

    /**
     * Starts reloadTimer, whose expiry clears the slots again, then shows the stored attachment in
     * the slot paired with the nearest impact bone. A null entity yields the root bone, which has
     * no parent in Spine, so nothing is shown.
     */
    public final void triggerImpact(Entity entity) {
        if (impactBones == null) return;
        reloadTimer.startIfSet();
        Bone nearestBone = findNearestBone(entity, impactBones);
        if (nearestBone.getParent() == null) {
            return;
        }
        Slot slot = (Slot) this.impactSlots.get(nearestBone.getData().getIndex());
        if (slot != null) {
            slot.setAttachment((Attachment) this.impactAttachments.get(slot.getData().getIndex()));
        }
    }

    /**
     * These animation ids mark moments when damage reactions and dash hits are skipped; an
     * unassigned id of 0 matches any current animation id 0.
     */
    public boolean isInSpecialState() {
        int i = this.animation.currentAnimId;
        return i == this.carryAnim || i == this.shootAnim || i == this.standAnim || i == this.fireAnim || i == this.walkAnim || i == this.dieAnim2 || i == this.airAnim || i == this.throwAnim || i == this.spawnAnim || i == this.knockbackAnim || i == this.idleAnim || i == this.reloadAnim;
    }

    public final void clearImpactSlots() {
        if (this.impactSlots != null) {
            Iterator h = this.impactSlots.keyIterator();
            while (h.hasNext()) {
                Integer num = (Integer) h.next();
                Slot slot = (Slot) this.impactSlots.get(num);
                if (slot != null) {
                    slot.setAttachment(null);
                }
            }
        }
    }

    /**
     * True while the hurt, roll or fall animation is current; handleAttackComplete then returns to
     * the loop animation.
     */
    public boolean isInAttackAnim() {
        int i = this.animation.currentAnimId;
        return i == this.hurtAnim || i == this.rollAnim || i == this.fallAnim;
    }

    /**
     * pendingHitReaction is consumed here, so only the first loop after the player leaves range
     * plays with -1.
     */
    public final void playLoopAnim() {
        if (this.pendingHitReaction) {
            this.pendingHitReaction = false;
            playStandAnim(true);
        } else {
            playStandAnim(false);
        }
    }

    /**
     * True only for entities carrying a bullet of gun type 5. Such hits get the heavy shake and,
     * on humans, the 999 damage override.
     */
    public final boolean isSpecialBullet(Entity entity) {
        Bullet bullet;
        return entity != null && (bullet = entity.bullet) != null && 5 == bullet.gunType;
    }

    public final void playStandAnim(boolean z) {
        if (z) {
            this.animation.setAnimation(this.stompAnim, false, -1);
        } else {
            this.animation.setAnimation(this.stompAnim, true, this.standloop);
        }
    }

    /**
     * Throws when no state is registered for the id, so a bad id fails at the request rather than
     * at the next update. A second call in the same frame replaces the first.
     */
    public void setPendingState(int i) {
        if (this.states.get(i) == null) {
            throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + i);
        }
        this.pendingState = i;
    }

    public final boolean isJumpingEnemy(Enemy enemy2) {
        int i = enemy2.entryState;
        return i == 1 || i == 2;
    }

    public final void findPlayer() {
        this.player = ViewGameplay.playerQuery.getPlayer();
    }

    /**
     * Does nothing while the tint or its cooldown runs. Skeletons with impact bones show an impact
     * attachment; all others flash HIT_TINT for shootTimer's duration.
     */
    public void onTintHit(Entity entity) {
        if (!shootTimer.isRunning() && !flashTimer.isRunning()) {
            if (this.impactBones != null) {
                clearImpactSlots();
                triggerImpact(entity);
            } else {
                if (this.tintColor != null) {
                    this.tintColor.set(HIT_TINT);
                }
                this.shootTimer.startIfSet();
            }
        }
    }

    /**
     * Example: with maxHP 100 and lowHealthOffset 30, the enemy counts as healthy above 70 HP.
     * Weapon type 18 and death states 19 and 21 allow damage reactions at any health.
     */
    public final boolean isDamageAllowed() {
        return weaponType == 18 || deathState == 19 || deathState == 21 || isHealthy();
    }

    /**
     * The x velocity comes from movingDirection, so a direction of 1 gives (5, -8); non-humans are
     * not launched.
     */
    public final void launchFromSurface() {
        if (this.isHuman) {
            this.velocity.x = this.movingDirection * 5;
            this.velocity.y = -8.0f;
            this.enemy.isOnGround = false;
        }
    }

    @Override
    public void onAwake() {
        onAwakeSpawn();
    }

    /**
     * Always returns false. Player and crush cases return before the subclass handlers run; every
     * other path falls through to onObjectCollide and handleCollision.
     */
    @Override
    public boolean onCollision(GameObject gameObject) {
        switch (gameObject.ID) {
            case 100:
                Player player2 = (Player) gameObject;
                if (this.isHuman && player2.isDashing() && !isInSpecialState()) {
                    // A dashing player knocks a rolling human into state 6 or 132; otherwise the
                    // human is cut from any parachute, queued into state 14 and sent flying in the
                    // player's moving direction with zero HP.
                    if (this.isRolling) {
                        if (this.hitState == 6) {
                            setPendingState(6);
                        } else {
                            setPendingState(132);
                        }
                    } else {
                        Entity entity2 = this.parent;
                        if (entity2.ID == 111) {
                            ((Parachute) entity2).release();
                            breakFromParent();
                        }

                        faceTowardPlayerAndSetState(14);
                        Point point = this.velocity;
                        point.x = gameObject.movingDirection * 6;
                        point.y = -8.0f;
                        this.currentHP = 0;
                    }
                    return false;
                } else if (!Constants.isCrushable(this.ID) || !player2.isDashing()) {
                    if (this.currentHP <= 0 && this.canPlayerRide && player2.isAlive() && !player2.isDashing()) {
                        player2.rideTarget = this;
                        ControllerManager.refresh();
                    }
                    if (player2.isAlive() && this.isAcidBody) {
                        gameObject.onExternalEvent(10, this);
                        break;
                    }
                } else {
                    this.currentHP = 0;
                    setRemove(true);
                    gameObject.onExternalEvent(10, this);
                    return false;
                }
                break;
            case 123:
                // A non-human alive enemy that is not already burning starts to burn on contact
                // with ID 123.
                FireBurn fireBurn2 = this.fireBurn;
                if (fireBurn2 != null && !fireBurn2.isBurning && this.currentHP > 0 && !this.isHuman) {
                    fireBurn2.start(1);
                    break;
                }
        }
        onObjectCollide(gameObject);
        handleCollision(gameObject);
        return false;
    }

    /**
     * Runs after every map object exists, so named switches and tutorial panels can be resolved
     * through entitiesByName. Shake and impact bones are cached from the skeleton, and humans also
     * cache shadow, jetpack and helmet slots.
     */
    @Override
    public void onCreatedAllObjects() {
        String str = "showTutorial";
        findPlayer();
        onHpSwitchesInit();
        if (this.entityMapInfo.properties.containsKey("playerRide")) {
            this.showTutorial = (TutorialPanel) PolygonMap.entitiesByName.get(this.entityMapInfo.properties.getOrDefault(str, "").trim());
        }
        Animation animation2 = this.animation;
        if (animation2 != null) {
            this.lastAnim = animation2.currentAnimId;
            this.lastAnimLoop = animation2.loopCount;
            // lastVelocity refers to the same Point as velocity; it stays that way until velocity
            // is reassigned, as updateAlongPath does.
            lastVelocity = velocity;
            if (animation2.spineSkeleton != null) {
                initShakeBones();
                initImpactBones();
            }
        }
        if (this.isHuman) {
            Animation animation3 = this.animation;
            if (animation3 != null) {
                SpineSkeleton spineSkeleton = animation3.spineSkeleton;
                if (spineSkeleton != null) {
                    this.shadowSlot = spineSkeleton.skeleton.findSlot("shadow");
                    this.shadowAttachment = this.animation.spineSkeleton.skeleton.getAttachment("shadow", "shadow");
                    cacheSlots();
                    if (isHuman) {
                        // The pooled water explosion effect is loaded only for humans on levels
                        // whose levelType is 2.
                        if (LevelInfo.getCurrentLevel().levelType == 2)
                            waterExplosionVFX = VFXData.loadPooled("waterExplosion/waterExplosion_small", 3);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Wave wave = this.parentWave;
        if (wave != null) {
            // Event 607 goes through this enemy's onExternalEvent, which forwards it to the parent
            // wave before the reference is cleared.
            onExternalEvent(607, this);
            this.parentWave = null;
        }
        DestroyObjectListener destroyObjectListener2 = this.destroyObjectListener;
        if (destroyObjectListener2 != null) {
            destroyObjectListener2.onObjectDestroyed(this);
        }
        PolygonMap.getInstance().enemies.remove(this);
        onDestroyHook();
        Entity entity = this.effect;
        if (entity != null) {
            entity.setRemove(true);
        }
        Enemy enemy2 = this.linkedEnemy;
        if (enemy2 != null) {
            // The linked enemy's childCount drops by one for each linked enemy destroyed.
            enemy2.childCount--;
        }
        // Event 612 is sent from here, onSleep or animation event 55, and each path clears
        // playerDanceOnDie, so the player is notified once.
        if (this.playerDanceOnDie) {
            this.enemy.player.onExternalEvent(612, this);
            this.playerDanceOnDie = false;
        }
    }

    @Override
    public void onExternalEvent(int i, Entity entity) {
        super.onExternalEvent(i, entity);
        // Event 12 is lethal: 9999 damage with no source. Event 613 triggers a hit tint.
        if (i == 12) {
            takeDamage(null, 9999.0f);
        } else if (i != 613) {
            switch (i) {
                // 606 and 607 are forwarded to the parent wave with the wave itself as sender, so
                // parentWave must be set when they arrive.
                case 606:
                    Wave wave = this.parentWave;
                    wave.onExternalEvent(606, wave);
                    return;
                case 607:
                    Wave wave2 = this.parentWave;
                    wave2.onExternalEvent(607, wave2);
                    return;
                // Kills this enemy only when the sender's UID matches linkedEnemy, so each linked
                // enemy dies along with the enemy it is linked to.
                case 618:
                    Entity entity2 = this.linkedEnemy;
                    if (entity2 != null && entity.UID == entity2.UID) {
                        takeDamage(null, 9999.0f);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else {
            onTintHit(entity);
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        // An enemy put to sleep while dead still triggers the pending player dance.
        if (this.playerDanceOnDie && this.currentHP <= 0) {
            this.enemy.player.onExternalEvent(612, this);
            this.playerDanceOnDie = false;
        }
    }

    public final boolean isAttackAnim() {
        int i = this.animation.currentAnimId;
        return i == this.attackStartAnim || i == this.attackLoopAnim || i == this.attackEndAnim;
    }

    /**
     * Example: an entity moving at x velocity -3 sends a human to (-5, -8). A velocity of exactly
     * 0 counts as negative.
     */
    public final void launchFromEntity(Entity entity) {
        float f2;
        if (this.isHuman) {
            if (entity.velocity.x > 0.0f) {
                f2 = 1.0f;
            } else {
                f2 = -1.0f;
            }
            this.velocity.x = f2 * 5.0f;
            this.velocity.y = -8.0f;
            this.enemy.isOnGround = false;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // An enemy with a lifeTimer is drawn through drawBlinking, which skips three of every four
        // ticks once it is dead.
        if (this.lifeTimer != null) {
            drawBlinking(polygonSpriteBatch, point);
        } else {
            drawBody(polygonSpriteBatch, point);
        }
        // The time label is only attempted while hudFadeValue is nonzero, and drawTimeLabel also
        // requires labelTimer to be running.
        if (this.hudFadeValue != 0.0f) {
            drawTimeLabel(polygonSpriteBatch, point);
        }
        if (this.shootRange != null) {
            String[] strArr = Debug.optionNames;
        }
        drawBounds(polygonSpriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyState enemyState = this.currentState;
        if (enemyState != null) {
            this.entityProperiesDebug.addText("state: " + enemyState);
        }
    }

    /**
     * Example: maxHP 100 with lowHealthOffset 30 is low at 70 HP or less. With an offset of 0 even
     * full health counts as low.
     */
    public boolean isHealthLow() {
        Enemy enemy2 = this.enemy;
        return enemy2.currentHP <= enemy2.maxHP - enemy2.lowHealthOffset;
    }

    public void onParachuteTrigger() {
    }

    public boolean isKeepRunningFlag() {
        return keepRunning;
    }

    public void onDestroyHook() {
    }

    public void onHitGeneric(Entity entity) {
        attachToNearestBone(entity, Constants.SHAKE_ANIM_NORMAL);
    }

    @Override
    public void setKeepAlive() {
        // The assignment inside the condition stores keepAlive, which defaults to true. Only
        // kept-alive enemies are registered by name on the map.
        if (keepAlive = Boolean.parseBoolean(entityMapInfo.properties.getOrDefault("keepAlive", "true"))) {
            PolygonMap.getInstance().registerEntityName(this);
        }
    }

    // While dying the body is drawn only on every fourth tick so it blinks
    public final void drawBlinking(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (this.currentHP <= 0.0f && lifeTimer.getTickCount() % 4 == 0) {
            drawBody(polygonSpriteBatch, point);
        } else if (this.currentHP > 0.0f) {
            drawBody(polygonSpriteBatch, point);
        }
    }

    /**
     * bulletAngle points back along a bullet's path (rotation plus 180) and is 0 for other hits.
     * The nearest shake bone's X and Y are saved so the shake can be undone.
     */
    public void attachToNearestBone(Entity entity, int i) {
        if (entity != null && entity.isBullet) {
            bulletAngle = entity.rotation + 180.0f;
        } else {
            bulletAngle = 0.0f;
        }
        Bone bone = findNearestBone(entity, shakeBones);
        // Restoring the previous bone first keeps overlapping hits from saving an already shaken
        // position as the rest position.
        if (isTrackingBone) {
            Bone previous = shakeBoneCurrent;
            if (previous != null) {
                previous.setX(savedBoneRotation);
                shakeBoneCurrent.setY(savedBoneY);
            }
        }
        shakeBoneCurrent = bone;
        savedBoneRotation = bone.getX();
        savedBoneY = bone.getY();
        isTrackingBone = true;
    }

    /**
     * Dead enemies ignore further damage. On the lethal hit the wave is told, and non-rideable
     * non-humans stop colliding. Player kills count for achievements, the score is updated and
     * power-up spawning stops. Non-humans that survive shake through onHit.
     */
    @Override
    public final void takeDamage(Entity entity, float f) {
        if (currentHP <= 0.0f) {
            return;
        }
        applyDamage(entity, f);
        if (currentHP <= 0.0f) {
            stopSpineSounds();
            if (removeFromWaveOnDie) {
                notifyWaveRemoved();
            }
            if (!canPlayerRide && !isHuman) {
                collision.setLayer("ignoreCollisions");
            }
            if (entity != null && entity.ID == 100) {
                AchievementsStorageClass.onEnemyKilled();
            }
            ScoreManager.onEnemyKilled(this, entity);
            Timer timer = this.powerUpTimer;
            if (timer != null) {
                timer.stop();
            }
        } else if (!isHuman) {
            onHit(entity);
        }
        // Thresholds are checked in list order and checking stops at the first one HP has not
        // reached. Each reached threshold activates its switch once and is removed, so the list
        // should run from highest to lowest.
        ArrayList list = hpSwitchThresholds;
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Float threshold = (Float) iterator.next();
                if (!(currentHP <= threshold)) {
                    return;
                }
                ((Switch_v2) hpSwitches.get(threshold)).activate();
                iterator.remove();
            }
        }
    }

    /**
     * State id 20 ignores damage. Humans hit by IDs 123, 109, 120 or 112, or by a gun-type-5
     * bullet, take a raw 999 before the multiplier.
     */
    public void applyDamage(Entity entity, float f) {
        State state = currentState;
        if (state != null && state.id == 20) {
            return;
        }
        if (isHuman && entity != null) {
            int i = entity.ID;
            if (i == 123 || i == 109 || i == 120 || i == 112 || isSpecialBullet(entity)) {
                f = 999.0f;
            }
        }
        // Example: 100 HP, damageTakenMultiplier 1.5 and 10 damage leave 85. Survivors get blood
        // or a stop (humans) or a tint (others); lethal hits go to onDamaged with the multiplied
        // amount.
        float remaining = currentHP - damageTakenMultiplier * f;
        currentHP = remaining;
        if (remaining > 0.0f) {
            if (isHuman) {
                if (entity != null) {
                    if (isDamageAllowed()) {
                        if (enemy.player.isMeleeAttacking()) {
                            playBloodEffect(entity);
                        } else if (entity.isBullet) {
                            stopMoving();
                        }
                    } else {
                        playBloodEffect(entity);
                    }
                }
            } else {
                onTintHit(entity);
            }
        } else if (remaining <= 0.0f) {
            // A kill that lands while isDeathPending is set, before spawnAnim completes, blows the
            // enemy up and removes it instead of running a hit reaction.
            if (isDeathPending) {
                explodeAndRemove();
            } else {
                if (isHuman && entity != null) {
                    playBloodEffect(entity);
                }
                onDamaged(entity, f * damageTakenMultiplier);
            }
        }
    }

    @Override
    public final void update() {
        // Queued state changes are applied before any per-frame logic, so a state requested during
        // the previous frame is active for all of this one.
        findPlayer();
        applyPendingState();
        FormationBlasts formationBlasts2 = this.formationBlasts;
        if (formationBlasts2 != null) {
            formationBlasts2.update();
        }
        onFirstUpdateInit();
        // Humans skip aim rotation while in a jump entry; other enemies with a root bone always
        // aim.
        if (rootBone != null && (!isHuman || !isJumpEntry())) {
            updateAimRotation();
        }
        if (showTutorial == null) {
            checkOutOfScreen();
        }
        // Exactly one movement branch runs per frame: a human jump-entry child of a carrier, then
        // a parachute, then a jump entry, and otherwise the subclass's updateEnemy.
        if (isHuman && isJumpEntry() && Constants.isCarrier(parent.ID)) {
            drawOrder = parent.drawOrder - 1.0f;
            updateCarried();
        } else if (parent.ID == 111) {
            updateOnParachute();
        } else if (isJumpEntry()) {
            updateJumpEntry();
        } else {
            updateEnemy();
        }
        Slot slot = this.shadowSlot;
        if (slot != null) {
            // The shadow attachment is shown only while the enemy is on the ground.
            if (!isOnGround) {
                slot.setAttachment(null);
            } else {
                slot.setAttachment(shadowAttachment);
            }
        }
        updateWithSimpleObject();
        updateSlide();
        Bone bone = this.animatedBone;
        if (bone != null) {
            bone.setScaleX(getScaleX());
            this.animatedBone.setScaleY(getScaleY());
        }
        DieExplosions dieExplosions2 = this.dieExplosions;
        if (dieExplosions2 != null) {
            dieExplosions2.update();
        }
        updateOffScreen();
        updatePowerUpSpawn();
        updateFlash();
        if (labelTimer.advance(deltaTime)) {
            labelTimer.stop();
        }
        if (!isCinematicPlaying) {
            onIdleUpdate();
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        onIdleUpdate();
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        super.updateBeforeCinematicTimeLineUpdate();
        Bone bone = this.animatedBone;
        if (bone != null) {
            bone.setScaleX(getScaleX());
            this.animatedBone.setScaleY(getScaleY());
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        Entity entity = this.parent;
        if (entity.ID == 111) {
            top = entity.top;
        }
    }

    /**
     * && binds tighter than ||, so the drift applies to dead enemies that neither fly nor swim, or
     * to grounded enemies that are not static. Position moves against the SimpleObject's velocity
     * scaled by deltaTime. A human whose x velocity is exactly ±8 is stopped.
     */
    public void updateWithSimpleObject() {
        if (SimpleObject.getInstance() != null && position != null
                && (!Constants.isFlyingType(ID) && !Constants.isSwimmingType(ID) && currentHP <= 0.0f || !Constants.isStaticType(ID) && isOnGround)) {
            position.x -= SimpleObject.getInstance().velocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().velocity.y * deltaTime;
            if (isHuman && Math.abs(velocity.x) == 8.0f) {
                velocity.x = 0.0f;
            }
        }
    }

    /**
     * Parses "threshold-switchName" pairs separated by commas; for example "50-switchA,20-switchB"
     * activates switchA at 50 HP and switchB at 20. The '-' separator rules out negative
     * thresholds.
     */
    public final void onHpSwitchesInit() {
        String s = entityMapInfo.properties.get("hpSwitchToActivate");
        if (s != null) {
            hpSwitchThresholds = new ArrayList<>();
            hpSwitches = new DictionaryKeyValue<>();
            String[] entries = s.split(",");
            for (String entry : entries) {
                String[] parts = entry.split("-");
                float parseFloat = Float.parseFloat(parts[0]);
                Switch_v2 hpSwitch = (Switch_v2) PolygonMap.entitiesByName.get(parts[1]);
                hpSwitches.put(parseFloat, hpSwitch);
                hpSwitchThresholds.add(parseFloat);
            }
        }
    }

    /**
     * Non-humans get an error message but the damage still applies. States 13, 11 and 37 ignore
     * collider damage, and shock colliders also queue state 13.
     */
    public final void takeDamageFromCollider(CollisionPoly poly, float f) {
        if (!isHuman) {
            GameError.showError("takeDamageFromCollider should only be called for human Enemies !!!");
        }
        int stateId = currentState.id;
        if (stateId != 13 && stateId != 11 && stateId != 37) {
            takeDamage(null, poly.damage);
            if (poly.isShockDamage) {
                setPendingState(13);
            }
        }
    }

    /**
     * Collects bones whose names contain slotImpact. Each is paired with the slot of the same
     * name, keyed by bone index, and that slot's first default-skin attachment, keyed by slot
     * index.
     */
    public final void initImpactBones() {
        Array array = animation.spineSkeleton.skeleton.getBones();
        for (int i = 0; i < array.size; i++) {
            Bone bone = (Bone) array.get(i);
            if (bone.getData().getName().contains("slotImpact")) {
                if (impactBones == null) {
                    impactBones = new ArrayList<>();
                    impactSlots = new DictionaryKeyValue<>();
                    impactAttachments = new DictionaryKeyValue<>();
                }
                impactBones.add(bone);
            }
        }
        ArrayList list = impactBones;
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Bone bone = (Bone) iterator.next();
                Slot slot = animation.spineSkeleton.skeleton.findSlot(bone.getData().getName());
                if (slot != null) {
                    impactSlots.put(bone.getData().getIndex(), slot);
                    int slotIndex = slot.getData().getIndex();
                    Array attachments = new Array<>();
                    animation.spineSkeleton.skeleton.getData().getDefaultSkin().findAttachmentsForSlot(slotIndex, attachments);
                    // A matching slot must have at least one attachment in the default skin, since
                    // the first entry is read without a size check.
                    Attachment attachment = (Attachment) attachments.get(0);
                    impactAttachments.put(slotIndex, attachment);
                }
            }
        }
    }

    // Collects "shakeBone", "shakeBone2", "shakeBone3"... until one is missing
    public final void initShakeBones() {
        Bone bone = animation.spineSkeleton.skeleton.findBone("shakeBone");
        int i = 1;
        String s;
        for (; bone != null; bone = animation.spineSkeleton.skeleton.findBone(s)) {
            if (shakeBones == null) {
                shakeBones = new ArrayList<>();
            }
            shakeBones.add(bone);
            i++;
            s = "shakeBone" + i;
        }
    }

    /**
     * Hit states 12, 13 and hitState end the jump entry by setting entryState to 3. Otherwise a
     * living enemy falls under gravity, takes the wave's draw order while y velocity is positive,
     * and plays jumpEndAnim once grounded. A dead one dies once grounded or off screen.
     */
    public final void updateJumpEntry() {
        int stateId = currentState.id;
        if (stateId != 12 && stateId != 13 && stateId != hitState) {
            float currentHP = this.currentHP;
            if (currentHP > 0.0f) {
                if (isOnGround) {
                    playIdleAnimIfNeeded();
                } else {
                    EnemyUtils.applyGravity(this);
                }
                if (velocity.y > 0.0f) {
                    Entity wave = this.parentWave;
                    if (wave != null) {
                        drawOrder = wave.drawOrder;
                    }
                }
            } else if (currentHP <= 0.0f && (isOnGround || !Utility.overlaps(enemy, PolygonMap.viewportRect))) {
                onDeath();
                FireBurn fireBurn2 = this.fireBurn;
                if (fireBurn2 != null && fireBurn2.isBurning) {
                    fireBurn2.stop();
                }
            }
            EnemyUtils.updatePhysics(this, false);
            animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
            resetRotation();
            animation.update();
            collision.update();
            return;
        }
        entryState = 3;
    }

    /**
     * Skipped for ID 351 and shock damage. The blood effect spawns at a bullet's impact point or
     * the entity's position, scaled to 0.8 of this enemy's scale.
     */
    public final void playBloodEffect(Entity entity) {
        if (entity.ID != 351 && !entity.doesShockDamage) {
            float rotation = entity.rotation;
            if (rotation != 270.0f) {
                int i = rotation > 90.0f ? 1 : rotation == 90.0f ? 0 : -1;
            }
            float f = 0.0f;
            // An entity rotation of exactly 0 turns the particle emitter to 180 degrees; every
            // other rotation leaves it at 0.
            int i = rotation == 0.0f ? 1 : 0;
            Point position = entity.position;
            if (entity.isBullet) {
                position = entity.bullet.getImpactVFXPos();
            }
            Entity vfx = VFXData.spawn(getBloodVFX(sizeClass), position.x, position.y, false, 1, 0.0f, getScaleX() * 0.8f, false, this,
                    false, null);
            if (vfx != null) {
                ((ParticleFX) vfx).animation.particleEffect.setAngle(i != 0 ? 180.0f : f);
            }
            if (entity.isBullet) {
                entity.bullet.onPlayedBloodEffect();
            }
        }
    }

    /**
     * A living enemy turns toward the player, follows any path and, if human, aims. Dismounting
     * happens as soon as either the enemy or the parent's gameObject is grounded.
     */
    public final void updateOnParachute() {
        if (currentHP > 0.0f) {
            updateFacing();
            if (pathWay != null) {
                updateAlongPath();
            }
            if (isHuman) {
                updateAttackAim();
            }
        }
        if (!isOnGround) {
            Entity gameObject = parent.gameObject;
            if (gameObject != null && gameObject.isOnGround) {
                dismountParachute();
            }
        } else {
            dismountParachute();
        }
        EnemyUtils.followParent(enemy);
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
        collision.update();
    }

    public final void playHitSound() {
        // Picks one of three sounds for size class 1, two for class 2 and three for class 3. An
        // unset size class of -1 plays nothing.
        int size = this.sizeClass;
        if (size == 1) {
            int i = PlatformService.randomIntBelow(3);
            if (i == 0) {
                SoundManager.playSound(373, 1.0f, false);
            } else if (i == 1) {
                SoundManager.playSound(374, 1.0f, false);
            } else if (i == 2) {
                SoundManager.playSound(375, 1.0f, false);
            }
        } else if (size == 2) {
            int i = PlatformService.randomIntBelow(2);
            if (i == 0) {
                SoundManager.playSound(371, 1.0f, false);
            } else if (i == 1) {
                SoundManager.playSound(372, 1.0f, false);
            }
        } else if (size == 3) {
            int i = PlatformService.randomIntBelow(3);
            if (i == 0) {
                SoundManager.playSound(376, 1.0f, false);
            } else if (i == 1) {
                SoundManager.playSound(377, 1.0f, false);
            } else if (i == 2) {
                SoundManager.playSound(378, 1.0f, false);
            }
        }
    }

    /**
     * spawnTimer must already exist; onFirstUpdateInit creates it for jumping children of
     * carriers. The child is released and reinitialized only after the timer elapses and the level
     * has started.
     */
    public final void updateCarried() {
        if (spawnTimer.advance(deltaTime) && LevelInfo.isLevelStarted()) {
            breakFromParent();
            reinitialize();
        }
        updateFacing();
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
    }

    @Override
    public void delayedUpdate() {
    }

    public abstract void handleCollision(GameObject gameObject);

    @Override
    public void resetGameObject() {
    }

    public abstract void drawBody(PolygonSpriteBatch polygonSpriteBatch, Point point);

    public abstract void updateEnemy();

    /**
     * A circular sector of radius range. The first constructor sets the detection edges and the
     * second adds shoot edges plus a centre offset; each edge point has a copy mirrored for facing
     * the other way.
     */
    public class Range {
        public float range;
        public float startAngle;
        public float endAngle;
        public Point rangePoint1;
        public Point rangePoint2;
        public Point rangePoint1Flip;
        public Point rangePoint2Flip;
        public Enemy owner;
        public float centerOffset;
        public float shootAngleStart;
        public float shootAngleEnd;
        public Point rangeShootPoint1;
        public Point rangeShootPoint2;
        public Point rangeShootPoint1Flip;
        public Point rangeShootPoint2Flip;

        public Range(float range_, float offsetAngleStart, float offsetAngleEnd, Enemy owner_) {
            range = range_;
            startAngle = offsetAngleStart;
            endAngle = offsetAngleEnd;
            // Edge points lie on the circle at each angle. Mirroring uses 180 minus the angle, so
            // an edge at 30 degrees flips to 150.
            rangePoint1 = new Point(Utility.cosDegrees(offsetAngleStart) * range, Utility.sinDegrees(offsetAngleStart) * range);
            rangePoint2 = new Point(Utility.cosDegrees(offsetAngleEnd) * range, Utility.sinDegrees(offsetAngleEnd) * range);
            float a2 = 180 - offsetAngleStart;
            float a3 = 180 - offsetAngleEnd;
            rangePoint1Flip = new Point(Utility.cosDegrees(a2) * range, Utility.sinDegrees(a2) * range);
            rangePoint2Flip = new Point(Utility.cosDegrees(a3) * range, range * Utility.sinDegrees(a3));
            owner = owner_;
        }

        public Range(float range_, float startAngle, float endAngle_, Enemy owner_, float offset, float shootStartAngle_, float shootEndAngle_) {

            this(range_, startAngle, endAngle_, owner_);
            centerOffset = offset;

            shootAngleStart = shootStartAngle_;
            shootAngleEnd = shootEndAngle_;

            // Shoot edges use the same radius as the detection sector; clampAngle uses only the
            // angles, and isInArc only the detection edges.
            rangeShootPoint1 = new Point(Utility.cosDegrees(shootAngleStart) * range, Utility.sinDegrees(shootAngleStart) * range);
            rangeShootPoint2 = new Point(Utility.cosDegrees(shootAngleEnd) * range, Utility.sinDegrees(shootAngleEnd) * range);
            float aF4 = 180 - shootAngleStart;
            float aF5 = 180 - shootAngleEnd;
            rangeShootPoint1Flip = new Point(Utility.cosDegrees(aF4) * range, Utility.sinDegrees(aF4) * range);
            rangeShootPoint2Flip = new Point(Utility.cosDegrees(aF5) * range, range * Utility.sinDegrees(aF5));

        }

        // Cross product sign: true when (px, py) lies on or to the left of the vector (x, y)
        public final boolean isOnSide(float x, float y, float px, float py) {
            return -x * py + y * px >= 0;
        }

        /**
         * Example, treating normalized angles as 0–360, with shoot start 45 and end -45 (315): 60
         * clamps to 45 and 300 to 315. On the mirrored side 120 maps to 60 and returns 135, while
         * 240 maps to 300 and returns 225. Angles already inside pass through normalized.
         */
        public float clampAngle(float angle) {
            float a2 = Utility.normalizeAngle(angle);
            float a3 = shootAngleStart;
            float a4 = Utility.normalizeAngle(shootAngleEnd);

            if (a2 <= 90 || a2 >= 270) {
                if (a2 <= 90 && a2 > a3) {
                    return a3;
                }
                if (a2 >= 270 && a2 < a4) {
                    return a4;
                }
            } else {
                float aF = Utility.normalizeAngle(180 - a2);
                if (aF < 90 && aF > a3) {
                    return Utility.normalizeAngle(180 - a3);
                }
                if (aF > 270 && aF < a4) {
                    return Utility.normalizeAngle(180 - a4);
                }
            }
            return Utility.normalizeAngle(angle);
        }

        /**
         * Comparing squared lengths avoids a square root; points exactly on the edge count as
         * inside.
         */
        public final boolean isInCircle(float pX, float pY) {
            //point inside circle
            return pX * pX + pY * pY <= range * range;
        }

        /**
         * The point is made relative to the owner's position, with the centre shifted by
         * centerOffset against the facing. It must lie in the circle and between the two edge
         * vectors. Example with edges at 90 and -90: the first edge needs px ≥ 0 and the second
         * excludes px ≤ 0, so only points with px > 0 pass.
         */
        public boolean isInArc(float pX, float pY, boolean flipHorizontally) {
            if (!isGameplayActive()) return false;

            float eY = owner.position.y;

            if (!flipHorizontally) {
                float eX = owner.position.x - centerOffset;
                pX -= eX;
                pY -= eY;

                if (!isInCircle(pX, pY)) return false;
                if (!isOnSide(rangePoint1.x, rangePoint1.y, pX, pY))
                    return false;
                if (isOnSide(rangePoint2.x, rangePoint2.y, pX, pY))
                    return false;
            } else {
                float eX = owner.position.x + centerOffset;
                pX -= eX;
                pY -= eY;

                if (!isInCircle(pX, pY)) return false;
                if (isOnSide(rangePoint1Flip.x, rangePoint1Flip.y, pX, pY))
                    return false;
                if (!isOnSide(rangePoint2Flip.x, rangePoint2Flip.y, pX, pY))
                    return false;
            }

            return true;
        }
    }

    /** Debris pieces thrown on death, by bone list; null until the enemy has any. */
    public com.taltavik.newgameproject.debrisEngine.DebrisManager debrisManager;

    /** Prepares the debris named by the "debris" property (comma-separated bone names), if any. */
    public void generateDebris() {
        String bones = entityMapInfo.properties.getOrDefault("debris", null);
        if (bones == null || animation == null || animation.spineSkeleton == null) {
            return;
        }
        debrisManager = new com.taltavik.newgameproject.debrisEngine.DebrisManager();
        debrisManager.registerBones(bones, animation);
    }

    /** Throws one debris piece per bone in the comma-separated list (event 222 of the death animation). */
    public void spawnDebris(String bones) {
        if (bones == null || bones.isEmpty() || animation == null || animation.spineSkeleton == null) {
            return;
        }
        if (debrisManager == null) {
            debrisManager = new com.taltavik.newgameproject.debrisEngine.DebrisManager();
        }
        // Bone lists are registered on first use and keyed by the whole comma-separated string, so
        // a repeated list is parsed only once.
        if (!debrisManager.boneMap.containsKey(bones)) {
            debrisManager.registerBones(bones, animation);
        }
        debrisManager.spawnDebris(bones, animation);
    }
}
