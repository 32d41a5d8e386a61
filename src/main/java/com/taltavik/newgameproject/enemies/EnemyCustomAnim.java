/*
 * Runs a map-placed enemy whose look, hit shape and much of its behaviour come from a Spine
 * skeleton and string attributes. A value in the map entry overrides the default for the same key
 * in a shared CSV config. The constructor loads that config once, builds the skeleton animation
 * and a skeleton-based collision, parses attributes into fields, then sets bounds and parallax and
 * scales HP by level and DDA. Each frame updateEnemy calls updateFree, which picks one movement
 * mode from movementState, parentBone and the ignore-parent timer, then advances the skeleton,
 * trails and warning indicator. Animation callbacks and switch events change that state, and death
 * runs through explodeAndRemove and a die animation before the enemy is removed.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.dda.DDA;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Most public fields are filled from attributes in loadAttributes. The static fields are shared by
 * every instance, so the config, the bone cache and the sniper ray bitmap are loaded once and
 * reused.
 */
public class EnemyCustomAnim extends Enemy {

    /**
     * Created by the first constructor that finds it null and shared by all instances. Any
     * instance's _deallocateClass disposes it and sets it to null, so the next enemy constructed
     * loads it again.
     */
    public static Bitmap laserRayBitmap;
    /**
     * Loaded once by loadConstantsFromConfig. It supplies the default string for every key read
     * through getStringAttribute and getFloatAttribute, so a key missing from both the map entry
     * and this config reads as null.
     */
    public static ConfigrationAttributes config;
    /**
     * Created together with config and emptied by clearStaticCache.
     */
    public static DictionaryKeyValue instancesByBone;
    /**
     * Set to true while _deallocateClass releases resources, so a nested call made during that
     * release returns at once.
     */
    public boolean deallocated = false;

    public String enemyToTintNames;
    public boolean moveInScreen2;
    /**
     * Fraction of the remaining gap to the parent bone closed each frame in the follow state. For
     * example, 0.2 with a gap of 100 moves 20 px, then 16, then 12.8, and so on until the gap is
     * under 1 px.
     */
    public float parentBoneLerp;
    public boolean rotateWithParentBone;
    public boolean resetRotationOnDie;
    public boolean hurtEnemyAndPlayer;
    public float explosiveDamage;
    /**
     * Starts as a copy of the spawn position. paint overwrites it with the current position every
     * frame before adding the parallax offset.
     */
    public Point startPosition;
    /**
     * Target velocity that velocity eases toward in moveByVelocity. Switch events, velocity sets
     * and bounceInCamera change this target rather than velocity itself, so a change blends in
     * over several frames.
     */
    public Point moveVelocity;
    /**
     * The four moveInScreen limits are fractions of the camera width or height. bounceInCamera
     * uses them as inset margins, so 0.1 keeps the enemy one tenth of the view away from that
     * edge.
     */
    public float moveInScreenTopLimit;
    public float moveInScreenBottomLimit;
    public float moveInScreenRightLimit;
    public float moveInScreenLeftLimit;
    public boolean shakeOnHurt;
    public boolean shakeOnHurtBig;
    public boolean ignoreDamageFromParent;
    public boolean showWarningIndicator;
    public boolean isSniper;

    public float fixedTargetBoneRotation;
    public boolean hasExplosiveBody;
    /**
     * When null, the indicator animation loops without end. Otherwise it is parsed as an int loop
     * count in createWarningIndicator.
     */
    public String warningLoopCount;
    /**
     * Half-second delay after spawning. enteredScreen cannot become true until this timer has
     * stopped.
     */
    public Timer velocityTimer;
    //===================================
    public boolean trailVisible;

    public String trailName;
    public int trailWidth;
    public BitmapTrail trailOne;
    public BitmapTrail trailTwo;
    public BulletTrailMetaData trailMetaOne;
    public BulletTrailMetaData trailMetaTwo;
    public boolean trailInitialized = false;
    public int trailStartDelay;
    public String trailEffectName;
    public boolean trailActive;

    public float coinVelocityY;
    public int coinsToGenerate;
    public int coinsScatter;
    public float powerUpMaxVelocityY;
    public boolean ignoreBullets;
    public boolean ignoreEnemyBullet;
    public boolean targetPlayer;

    /**
     * Hash of the entry-path animation name, or 0 when the enemy has no entry path.
     * onUnhandledAnim compares finished animations against it, and checkPlayerProximity skips
     * enemies where it is 0.
     */
    public int entryAnim;
    public float entryRotation;
    public SpineSkeleton entrySkeleton;
    public Bone entryBone;
    /**
     * movementState holds one of these values. updateFree has no branch of its own for
     * entryStateValue, so that value falls through to either the ride-parent-bone branch or the
     * free-movement branch.
     */
    public final int entryStateValue = 0;
    public final int parentBoneStateValue = 2;
    public final int followStateValue = 3;
    public final int idleStateValue = 4;
    public final int destStateValue = 5;
    public int movementState;

    public float vfxBoundsMultiplier;
    public boolean critDamageOnly;

    public boolean lockX;
    public boolean lockY;
    public float initialLeft;
    public float initialRight;
    public float initialTop;
    public float initialBottom;
    public float animWidth;
    public float animHeight;

    /**
     * Set in initTransform as -z / 1000 when |z| is over 20, and 0 otherwise. For example, z = 200
     * gives -0.2. paint multiplies this by the offset between the camera centre and the enemy.
     */
    public float parallaxFactor;

    /**
     * Hashes of the die animation names. It is null when the attribute is "-1", and
     * explodeAndRemove then removes the enemy at once, with no drops.
     */
    public int[] dieAnims;

    public boolean rotateWithMovement;
    public int additionalRotation;
    public boolean syncAnimations;
    /**
     * The legs of a multi-step movement, each with its own target velocity, lerp and duration. The
     * field facing indexes the leg in use.
     */
    public ArrayList<VelocitySet> velocitySets;
    /**
     * Index into velocitySets, not a direction. The mirror direction lives in facingDirection.
     */
    public int facing;
    public float velocityLerp;
    public Timer velocitySetTimer;
    public boolean inDestState;

    public DictionaryKeyValue entitiesToSpawnOnDie;

    /**
     * Sign of the map x scale. A value of -1 flips the skeleton with setFlipX and adds 180 to the
     * player-aim rotations.
     */
    public int facingDirection;

    public boolean flipDirection;

    public int fixedAnimIndex;

    /**
     * shakeTime rises by 1/60 per moveAcrossScreen call, capped at 1. shakeOffset, derived from
     * it, is used as the exit speed.
     */
    public float shakeTime;

    public float shakeOffset;

    public BulletSpawner bulletSpawner;

    public boolean removeBulletSpawnerOnDie;

    public boolean ignoreParentBoneScale;

    public boolean removeIfNoChildren;
    /**
     * Created only when the map entry has a "removeTimer" attribute. It starts when the follow
     * state reaches the bone, and when it ticks in the ride branch the enemy enters the dest
     * state.
     */
    public Timer removeTimer;

    /**
     * Fixed step handed to the Spine skeleton on every updateAnimation call, so the animation
     * speed is independent of the frame delta.
     */
    public float animationDeltaTime;

    public String[] hideConditions;
    /**
     * When set, areObjectBoundsInsideRect reports true for every rect.
     */
    public boolean alwaysInsideBounds;

    /**
     * Played once by checkPlayerProximity when an entry-path enemy comes within 30 px of its
     * parent bone.
     */
    public static final int landAnim2 = PlatformService.hashString("land");
    public boolean warningPlayed;

    public boolean dashPlayer;

    /**
     * Becomes true after paint has fixed the dash heading. Until then updateFree does not move a
     * dashing enemy.
     */
    public boolean facingSet;

    public boolean rotateTargetBone;
    /**
     * targetBones, targetBoneAngles, targetBoneGoalAngles and targetBoneLerps are parallel arrays
     * indexed by bone, all filled in collectTargetBones.
     */
    public Bone[] targetBones;

    /**
     * Maps each target bone to a Boolean. true lets the bone aim normally, and false makes
     * updateAimRotation turn it toward 270 degrees instead.
     */
    public DictionaryKeyValue lerpByBone;
    public float[] targetBoneAngles;
    public float[] targetBoneGoalAngles;
    public float[] targetBoneLerps;

    /**
     * Started only when the ignoreParentBoneTime attribute is above 0. While it is running,
     * updateFree skips riding the parent bone, and when it ticks the state switches to follow.
     */
    public Timer ignoreParentBoneTimer;

    public static final int idleAnim2 = PlatformService.hashString("idle");


    public boolean killAllEnemiesOnDie;
    public float enemyDestroyRadius;

    public boolean hasVelocity;

    /**
     * nextAnimIds and nextAnimNames are parallel. When an animation whose hash is nextAnimIds[i]
     * ends, nextAnimNames[i] is played through playAnimString, so each name must have the form
     * "name*loops".
     */
    public int[] nextAnimIds;
    public String[] nextAnimNames;

    /**
     * While this is running, the follow state will not attach to the parent bone even when it is
     * within 1 px. onExternalEvent starts it when event 620 arrives.
     */
    public Timer warningTimer = new Timer(0.5f);

    /**
     * Heading in degrees used by moveAcrossScreen. It is pushed 5 degrees per call and clamped to
     * the range 0 to 180.
     */
    public float indicatorAngle;

    public SpineSkeleton indicatorSkeleton;

    public VFXData dieVfxData;

    /**
     * Resolved by name in onCreatedAllObjects from the enemyToTint attribute. Every entry receives
     * the tint hits this enemy receives.
     */
    public Enemy[] linkedEnemies;
    /**
     * smokeVfxIds, smokeBone and smokeVfxTimer are not assigned in this class. spawnSmokeVfx needs
     * smokeVfxIds to be non-empty.
     */
    public int[] smokeVfxIds;
    public Bone smokeBone;
    public Timer smokeVfxTimer;

    /**
     * Becomes true once the bounds have been inside the paint rect after the half-second delay.
     * Off-screen removal in checkForRemove only applies after that.
     */
    public boolean enteredScreen;

    public SkeletonResources skeletonResources;

    /**
     * Stays true until the first real bounce. Until then, an enemy beyond a limit but already
     * heading inward is left alone and is not snapped to the edge, so one that starts off-screen
     * can fly in.
     */
    public boolean bounceInCamera;

    /**
     * General Enemy class that uses a spine skeleton animation to run the enemy's Logic
     *
     * @param skeletonResources: skeleton data of the enemy
     * @param entityMapInfo:     entry data of enemy
     */
    public EnemyCustomAnim(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo) {
        // The config must be loaded before anything below reads attributes, because every
        // getStringAttribute call falls back to it.
        super(432, entityMapInfo);
        loadConstantsFromConfig();
        BitmapCacher.loadPowerUpSkeleton();

        startPosition = new Point(position);

        // The animation must exist before the bone lookups, the CollisionSpine and loadAttributes,
        // which look up trail and spawn bones on the skeleton.
        initAnimation(skeletonResources);

        // Spine's findBone returns null when the skeleton has no bone of that name, so these
        // fields can be null.
        targetBoneChaserBullet = animation.spineSkeleton.skeleton.findBone("boundingbox");
        shootAnimBone = animation.spineSkeleton.skeleton.findBone("main");

        //create collision with spine
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);

        // Must run before the layer choice below, because it sets hurtEnemyAndPlayer, and before
        // initTransform and createWarningIndicator, which read flags it sets.
        loadAttributes(entityMapInfo.attributes);

        //setup explosive body
        hasExplosiveBody = animation.spineSkeleton.skeleton.getData().findAnimation(PlatformService.getCachedValue(Constants.EXPLOSIVE_OBJECT.EXPLODE_ANIM)) != null;

        //setup collision layer

        if (hurtEnemyAndPlayer) {
            collision.setLayer("environmentalDamage");
        } else {
            collision.setLayer("enemyLayer");
        }

        initTransform(skeletonResources, entityMapInfo);

        createWarningIndicator();

        // One update gives the skeleton and the collision world transforms before the first frame,
        // so bounds and bone positions are valid at once.
        animation.update();
        collision.update();
        String hideConditionString = entityMapInfo.attributes.get("hideCondition");
        if (hideConditionString != null) {
            hideConditions = Utility.splitString(hideConditionString, "\\|");
        }
        if (entityMapInfo.attributes.containsKey("mixing")) {
            applyMixing(entityMapInfo.attributes.get("mixing"));
        }
        initFromAttributes(config);
        isDeathPending = true;
        // initTransform applies the absolute scale, so mirroring comes only from this sign through
        // setFlipX.
        facingDirection = Utility.signOf(entityMapInfo.scale[0]);

        // Seeded from the velocity that loadAttributes set. The lerp target therefore starts equal
        // to the current velocity, and speed stays constant until a switch or a velocity set
        // changes it.
        moveVelocity = new Point();
        moveVelocity.setTo(velocity);

        if (rotateTargetBone) {
            collectTargetBones();
        }
        velocityTimer = new Timer(0.5f);
        velocityTimer.startIfSet();


        if (laserRayBitmap == null) {
            laserRayBitmap = new Bitmap("Images/lasers/anticipations/ray.png");
            laserRayBitmap.setWrap(1, 0);
        }

        // An indicator enemy that starts moving up, with negative y, gets flipDirection.
        // updateAnimation then clamps its indicator no higher than 20% of the view below the
        // camera centre.
        if (velocity.y < 0 && showWarningIndicator) {
            flipDirection = true;
        }
        // Runs last because it needs the maxHP and dropsCoin values set by loadAttributes.
        applyDifficultyHP();
    }


    /**
     * Expects "boneA-boneB,name,width,delay". For example, "tipL-tipR,smoke,20,0" builds two
     * trails and "tip-tip" builds one. Fewer than four comma fields, or a non-integer width or
     * delay, throws. trailVisible is set even when the method returns early without building a
     * BitmapTrail.
     */
    private void loadTrailEffect(String trailEffectData) {
        if (trailEffectData == null) return;
        BitmapCacher.loadTrailSkeleton();
        trailVisible = true;
        String[] params = trailEffectData.split(",");

        String[] trailBones = params[0].split("-");
        trailName = params[1];
        trailWidth = Integer.parseInt(params[2]);
        trailStartDelay = Integer.parseInt(params[3]);

        // A "fireTrail" name, or a bone part that does not split into exactly two names, builds no
        // BitmapTrail here.
        if (trailName.equals("fireTrail") || trailBones.length != 2) {
            return;
        }

        if (trailBones[0].equals(trailBones[1])) {
            //just one trail
            trailOne = new BitmapTrail();
            trailMetaOne = new BulletTrailMetaData(trailName, this, 3, 0, animation.spineSkeleton.skeleton.findBone(trailBones[0]), 6, 150);
            trailOne.initialize(trailMetaOne, this);
        } else {
            trailOne = new BitmapTrail();
            trailTwo = new BitmapTrail();
            trailMetaOne = new BulletTrailMetaData(trailName, this, 3, 0, animation.spineSkeleton.skeleton.findBone(trailBones[0]), 6, 150);
            trailMetaTwo = new BulletTrailMetaData(trailName, this, 3, 0, animation.spineSkeleton.skeleton.findBone(trailBones[1]), 6, 150);
            trailOne.initialize(trailMetaOne, this);
            trailTwo.initialize(trailMetaTwo, this);
        }
    }

    /**
     * Returns the map entry's value when the key is present, otherwise the config default. It
     * returns null when neither has the key.
     */
    private String getStringAttribute(String key) {
        return entityMapInfo.attributes.getOrDefault(key, (String) config.attributeMap.get(key));
    }

    /**
     * Float.parseFloat throws a NullPointerException when neither source has the key, and a
     * NumberFormatException on text that is not a number.
     */
    private float getFloatAttribute(String key) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, (String) config.attributeMap.get(key)));
    }

    /**
     * Does nothing after the first call. The first call creates both the config and
     * instancesByBone.
     */
    public static void loadConstantsFromConfig() {
        if (config != null) return;

        config = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
        instancesByBone = new DictionaryKeyValue<>();
    }

    public static void clearStaticCache(){
        if (instancesByBone != null)
            instancesByBone.clear();
    }

    private boolean isCriticalBullet(Entity gameObject) {
        return gameObject != null && gameObject.bullet != null && gameObject.bullet.isCritical;
    }

    /**
     * Off-screen removal needs enteredScreen, which in turn needs the bounds inside the paint rect
     * and the velocity timer stopped. With a parent, Java's precedence reads the test as
     * (trailActive && parent.ID == -1) || parent outside the remove rect.
     */
    private void checkForRemove() {
        // Once tick reports expiry, the timer is stopped, so isRunning stays false from then on.
        if (velocityTimer.tick()) velocityTimer.stop();
        if (!enteredScreen && super.areObjectBoundsInsideRect(PolygonMap.paintRect) && !velocityTimer.isRunning()) {
            enteredScreen = true;
        }
        if (enteredScreen && !(Utility.overlaps(this, PolygonMap.objectRemoveRect))) {
            if (parent != null) {
                if (trailActive && parent.ID == -1 || !Utility.overlaps(parent, PolygonMap.objectRemoveRect)) {
                    trailVisible = false;
                    setRemove(true);
                }
            } else {
                trailVisible = false;
                setRemove(true);
            }

        }
    }

    /**
     * HP and speed come only from the map entry or from config.health and config.speed. Every
     * other key goes through getStringAttribute or getFloatAttribute.
     */
    private void loadAttributes(DictionaryKeyValue attributes) {
        float hp = attributes.containsKey("HP") ? Float.parseFloat((String) attributes.get("HP")) : config.health;
        maxHP = currentHP = hp;
        float damageMultiplier;
        // A non-zero acid damage is scaled by the level multiplier with a floor of 1. For example,
        // 0.5 × 1.5 = 0.75, which becomes 1. If the level lookup throws, the unscaled damage is
        // kept and isAcidBody is still set.
        if ((damage = getFloatAttribute("acidicBodyDamage")) != 0.0f) {
            try {
                damageMultiplier = LevelInfo.getCurrentLevel().enemyDamageMultiplier;
                damage *= damageMultiplier;

                if (damage < 1.0f) {
                    damage = 1.0f;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isAcidBody = true;
        }
        showWarningLine = Boolean.parseBoolean(getStringAttribute("showWarningLine"));


        isSolidBody = Boolean.parseBoolean(getStringAttribute("isSolidBody"));


        movementSpeed = attributes.containsKey("speed") ? Float.parseFloat((String) attributes.get("speed")) : config.speed;

        // A comma in velocityX switches to velocity sets. velocityY, velocityTimer and
        // velocityLerp must then have at least as many comma entries, or the parse loop goes out
        // of bounds.
        String temp = getStringAttribute("velocityX");
        if (temp.contains(",")) {
            String[] velocitiesX = temp.split(",");
            String[] velocitiesY = getStringAttribute("velocityY").split(",");
            String[] durations = getStringAttribute("velocityTimer").split(",");
            String[] lerps = getStringAttribute("velocityLerp").split(",");
            velocitySets = new ArrayList<>(velocitiesX.length);
            for (int i = 0; i < velocitiesX.length; i++) {
                VelocitySet temp2 = new VelocitySet();
                temp2.velocityX = Float.parseFloat(velocitiesX[i]);
                temp2.velocityY = Float.parseFloat(velocitiesY[i]);
                temp2.duration = Float.parseFloat(durations[i]);
                temp2.lerp = Float.parseFloat(lerps[i]);
                velocitySets.add(temp2);
            }
            facing = 0;
            // The first leg goes straight into velocity. The constructor later copies it into
            // moveVelocity, so leg 0 is also the first lerp target.
            velocity.x = velocitySets.get(0).velocityX;
            velocity.y = velocitySets.get(facing).velocityY;
            velocityLerp = velocitySets.get(facing).lerp;
            float timeToWait = velocitySets.get(facing).duration;
            velocitySetTimer = new Timer(timeToWait);
            velocitySetTimer.startIfSet();
        } else {
            velocity.x = Float.parseFloat(getStringAttribute("velocityX"));
            velocity.y = Float.parseFloat(getStringAttribute("velocityY"));
            velocityLerp = Float.parseFloat(getStringAttribute("velocityLerp"));

        }

        isImmune = Boolean.parseBoolean(getStringAttribute("isImmune"));
        if (isImmune) {
            ScoreManager.addImmuneEnemy();
        }
        isSniper = Boolean.parseBoolean(getStringAttribute("isSniper"));
        // The attribute is negated, so a bone-riding enemy follows the bone's rotation unless
        // "dontRotateWithParentBone" is true.
        rotateWithParentBone = !Boolean.parseBoolean(getStringAttribute("dontRotateWithParentBone"));
        ignoreBullets = (Boolean.parseBoolean(getStringAttribute("ignoreBullet")) || Boolean.parseBoolean(getStringAttribute("ignoreBullets")));
        ignoreEnemyBullet = Boolean.parseBoolean(getStringAttribute("ignoreEnemyBullet"));
        hurtEnemyAndPlayer = Boolean.parseBoolean(getStringAttribute("hurtEnemyAndPlayer"));
        explosiveDamage = Float.parseFloat(getStringAttribute("explosiveDamage"));
        targetPlayer = Boolean.parseBoolean(getStringAttribute("targetPlayer"));
        dashPlayer = Boolean.parseBoolean(getStringAttribute("dashPlayer"));
        ignoreParentBoneScale = Boolean.parseBoolean(getStringAttribute("ignoreParentBoneScale"));
        removeBulletSpawnerOnDie = Boolean.parseBoolean(getStringAttribute("removeBulletSpawnerOnDie"));
        shakeOnHurt = Boolean.parseBoolean(getStringAttribute("shakeOnHurt"));
        shakeOnHurtBig = Boolean.parseBoolean(getStringAttribute("shakeOnHurtBig"));
        FollowPlayerX = Boolean.parseBoolean(getStringAttribute("followPlayerX"));
        String followLerp = getStringAttribute("followPlayerXLerp");
        // A key missing from both the map entry and the config gives a lerp of 0.05.
        FollowPlayerXLerp = followLerp == null ? 0.05f : Float.parseFloat(followLerp);
        ignoreDamageFromParent = Boolean.parseBoolean(getStringAttribute("ignoreDamageFromParent"));
        resetRotationOnDie = Boolean.parseBoolean(getStringAttribute("resetRotationOnDie"));
        showWarningIndicator = Boolean.parseBoolean(getStringAttribute("showWarningIndicator"));
        // "isBoss" drives dropsCoin. That flag makes the body acidic, spares the enemy from
        // killAllEnemiesOnDie, stops all audio on death and selects the boss DDA HP multiplier.
        dropsCoin = Boolean.parseBoolean(getStringAttribute("isBoss"));
        warningLoopCount = getStringAttribute("WarningLoopCount");
        parentBoneLerp = getFloatAttribute("parentBoneLerp");
        vfxBoundsMultiplier = Float.parseFloat(getStringAttribute("vfxBoundsMultiplier"));
        moveInScreen2 = Boolean.parseBoolean(getStringAttribute("moveInScreen"));
        rotateTargetBone = Boolean.parseBoolean(getStringAttribute("rotateTargetBone"));
        // Dashing enemies move in the dash branch of updateFree, so dashPlayer turns off the plain
        // velocity movement.
        hasVelocity = velocity.x != 0 || velocity.y != 0;
        if (dashPlayer) {
            hasVelocity = false;
        }
        killAllEnemiesOnDie = Boolean.parseBoolean(getStringAttribute("killAllEnemiesOnDie"));
        enemyDestroyRadius = Float.parseFloat(getStringAttribute("enemyDestroyRadius"));
        rotateWithMovement = Boolean.parseBoolean(getStringAttribute("rotateWithMovement"));
        // The int cast truncates, so 45.7 becomes 45.
        additionalRotation =  (int) getFloatAttribute("additionalRotationForRotateWithMovement");
        syncAnimations = Boolean.parseBoolean(getStringAttribute("syncAnimations"));
        entryRotation = entityMapInfo.rotation[2];
        collectibleToSpawn = getStringAttribute("collectibleToSpawn");

        if (dropsCoin) {
            isAcidBody = true;
        }
        // If parsing fails, fixedTargetBoneRotation keeps its default of 0, which updateFree
        // treats as "no fixed rotation".
        try {
            fixedTargetBoneRotation = getFloatAttribute("fixedTargetBoneRotation");
        } catch (Exception e) {
            if (Debug.topLevelDebug) {
                e.printStackTrace();
            }
        }
        // Enabling moveInScreen also arms bounceInCamera and reads the four edge margins.
        if (moveInScreen2) {

            bounceInCamera = true;
            moveInScreenLeftLimit = getFloatAttribute("moveInScreenLeftLimit");
            moveInScreenRightLimit = getFloatAttribute("moveInScreenRightLimit");
            moveInScreenTopLimit = getFloatAttribute("moveInScreenTopLimit");
            moveInScreenBottomLimit = getFloatAttribute("moveInScreenBottomLimit");
        }

        dieAnims = null;
        critDamageOnly = Boolean.parseBoolean(getStringAttribute("critDmgOnly"));
        // The timer is created every time but started only for a positive time, so a 0 leaves it
        // idle and the enemy rides its parent bone at once.
        float ignoreTime = getFloatAttribute("ignoreParentBoneTime");
        ignoreParentBoneTimer = new Timer(ignoreTime);
        if(ignoreTime > 0)ignoreParentBoneTimer.startIfSet();

        String dieAnimString = getStringAttribute("dieAnimation");
        // The "-1" sentinel leaves dieAnims null. Otherwise the comma-separated names are hashed
        // in order.
        if (!dieAnimString.equals("-1")) {
            String[] dieAnimNames = dieAnimString.split(",");
            dieAnims = new int[dieAnimNames.length];
            for (int i = 0; i < dieAnims.length; i++) {
                dieAnims[i] = PlatformService.hashString(dieAnimNames[i]);
            }
        }
        hide = !Boolean.parseBoolean(getStringAttribute("visible"));
        dieVfxData = VFXData.load(getStringAttribute("dieVFXType"));

        // Read from the map entry only, with no config default. A null here leaves nextAnimIds
        // null.
        parseNextAnims(entityMapInfo.attributes.get("nextAnim"));
        if (entityMapInfo.attributes.containsKey("enemyToTint"))
            enemyToTintNames = getStringAttribute("enemyToTint");

        loadTrailEffect(getStringAttribute("trailEffect"));


        animationDeltaTime = Float.parseFloat(getStringAttribute("animationDeltaTime"));
        removeIfNoChildren = Boolean.parseBoolean(getStringAttribute("removeIfNoChildren"));

        // Expects "boneName-entityName" pairs separated by commas. An unknown bone falls back to
        // the root bone, and a name missing from decorationsByName is skipped. onDestroy later
        // moves each entity to its bone.
        String dieSpawnEnts = entityMapInfo.attributes.get("entitiesToSpawnOnDie");
        if (dieSpawnEnts != null) {
            entitiesToSpawnOnDie = new DictionaryKeyValue<>();
            String[] temp2 = dieSpawnEnts.split(",");
            for (int i = 0; i < temp2.length; i++) {
                String[] temp3 = temp2[i].split("-");
                Bone boneToAttach = animation.spineSkeleton.skeleton.findBone(temp3[0]);
                Entity toSpawn = (Entity) PolygonMap.decorationsByName.get(temp3[1]);
                if (boneToAttach == null)
                    boneToAttach = animation.spineSkeleton.skeleton.getRootBone();
                if (toSpawn == null)
                    continue;
                entitiesToSpawnOnDie.put(boneToAttach, toSpawn);
            }
        }
        coinVelocityY = Float.parseFloat(getStringAttribute("coinVelocityY"));
        coinsToGenerate = Integer.parseInt(getStringAttribute("coinsToGenerate"));
        coinsScatter = Integer.parseInt(getStringAttribute("coinsScatter"));
        powerUpMaxVelocityY = Float.parseFloat(getStringAttribute("powerUpMaxVelocityY"));
        playShootAnticipation = Boolean.parseBoolean(getStringAttribute("playShootAnticipation"));

        // With a coin count of exactly 1, a level that boosts boss coins raises it to 100 coins
        // scattered over ±300 px when playerDanceOnDie is set.
        if (playerDanceOnDie && LevelInfo.getCurrentLevel().boostBossCoins && coinsToGenerate == 1) {
            coinsToGenerate = 100;
            coinsScatter = 300;
        }


    }

    /**
     * Any exception is printed and swallowed, so the constructor goes on with whatever fields were
     * set before the failure.
     */
    public void initAnimation(SkeletonResources skeletonResources) {
        this.skeletonResources = skeletonResources;
        try {
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources));
            // Also copies the resource name into the spine skeleton before hashing it.
            fixedAnimIndex = PlatformService.hashString(animation.spineSkeleton.name = skeletonResources.name);
            String animation = getStringAttribute("entryPathAnim");
            // "---" means no entry path. The enemy starts in the entry state and moves freely or
            // rides a parent bone, while any other name drives the position from the entry-path
            // skeleton.
            if (animation.equals("---")) {
                entryAnim = 0;
                movementState = entryStateValue;
            } else {
                setEntryPath(animation);
            }
            // "-999" is the missing-key sentinel, so only an explicit removeTimer attribute
            // creates the timer.
            float timer = Float.parseFloat(entityMapInfo.attributes.getOrDefault("removeTimer", "-999"));
            if (timer != -999) {
                removeTimer = new Timer(timer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void explodeAndRemove() {
        if (killAllEnemiesOnDie) {
            ArrayList enemies = PolygonMap.getInstance().getVisibleEnemies();
            for (int i = 0; i < enemies.size(); i++) {
                GameObject obj = (GameObject) enemies.get(i);

                if (obj instanceof EnemyCustomAnim) {
                    EnemyCustomAnim enemyCustomAnim = (EnemyCustomAnim) obj;
                    // Only EnemyCustomAnim instances that do not drop coins and lie within
                    // enemyDestroyRadius get 999 damage.
                    if (!enemyCustomAnim.dropsCoin && Utility.distance(position, enemyCustomAnim.position) <= enemyDestroyRadius) {
                        enemyCustomAnim.applyDamage(this, 999);
                    }

                }
            }

        }
        if (bulletSpawner != null) {
            bulletSpawner.position.copyFrom(position);
            bulletSpawner.onSpawnerTriggered(name);
        }
        if (dropsCoin) {
            MusicManager.stopMusic();
            SoundManager.stopAllSounds();
            collision.setLayer("ignoreCollisions");
        }

        trailVisible = false;
        if (!Utility.overlaps(this, PolygonMap.paintRect)) {
            trailVisible = false;
            setRemove(true);
            return;
        }
        if (AbilityManager.isAbilityActive("deathNova")) {
            // Power-up spawners fire on every interval-th kill. For example, an interval of 10
            // fires at 10, 20 and 30 kills, and the kills > 0 test stops a zero count from
            // matching.
            if (ScoreManager.getKills() > 0 && ScoreManager.getKills() % ViewGameplay.playerQuery.getPlayer().getDeathNovaKillInterval() == 0) {
                spawnPowerUpSpawners();
            }
        }

        if (dieAnims != null) {
            if (resetRotationOnDie) {
                rotation = 0;
            }
            int dieAnim = dieAnims[PlatformService.randomIntBelow(dieAnims.length)];
            animation.setAnimation(dieAnim, false, 1);

            spawnCoins();
            healthBar = null;
            if (canGivePowerUp) {
                givePowerUp(powerUpMaxVelocityY);
            }
            if (collectibleToSpawn != null) {
                giveCollectible(collectibleToSpawn);
            }
            if (canGivePowerUpIfAbilityIsActive && AbilityManager.isAbilityActive("reducePowerUpInterval")) {
                givePowerUp(powerUpMaxVelocityY);
            }

            // Children with ID 353 are cast to BulletSpawner, deactivated and removed together
            // with the dying enemy.
            if (childrenList != null && removeBulletSpawnerOnDie) {

                Iterator it = childrenList.iterator();
                while (it.hasNext()) {
                    Entity child = (Entity) it.next();
                    if (child.ID == 353) {
                        BulletSpawner temp = (BulletSpawner) child;
                        temp.deactivate(false);
                        trailVisible = false;
                        temp.setRemove(true);
                    }

                }
            }
            // For each child in order, calls onDestroy on that child's first child. The loop stops
            // at the first child that has no children list.
            if (dropsCoin && childrenList != null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    if (((Entity) childrenList.get(i)).childrenList == null) {
                        break;
                    }
                    (((Entity) ((Entity) childrenList.get(i)).childrenList.get(0))).onDestroy();
                }
            }
        } else {
            trailVisible = false;
            setRemove(true);
        }
    }

    @Override
    public void updateFlash() {
        if (flashTimer.advance(deltaTime)) {
            flashTimer.stop();
        }
        updateReload();
        if (shootTimer.advance(deltaTime)) {
            shootTimer.stop();
            if (entityMapInfo != null && entityMapInfo.color != null) {
                tintColor.set(
                        entityMapInfo.color[0],
                        entityMapInfo.color[1],
                        entityMapInfo.color[2],
                        entityMapInfo.color[3]
                );
            } else {
                tintColor.set(1f, 1f, 1f, 1f);
            }
            flashTimer.startIfSet();
        }
    }

    /**
     * Sets the mix for every ordered pair, including each animation with itself, so 5 animations
     * make 25 calls.
     */
    public final void mixAllAnimations(String duration) {
        float mixTime = Float.parseFloat(duration);
        Array allAnims = animation.spineSkeleton.skeleton.getData().getAnimations();

        for (int i = 0; i < allAnims.size; i++) {
            Animation anim1 = (Animation) allAnims.get(i);
            for (int j = 0; j < allAnims.size; j++) {
                Animation anim2 = (Animation) allAnims.get(j);
                animation.spineSkeleton.setAnimationMix(anim1, anim2, mixTime);
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        // The dash heading is fixed once, on the first visible paint. The rotation toward
        // animatedBone, plus 180 when mirrored, becomes a unit velocity with y negated. 90 is then
        // added to the drawn rotation, and updateFree supplies the speed.
        if (!hide && dashPlayer && !facingSet) {
            rotation = EnemyUtils.distanceToBone(this, animatedBone);
            if (facingDirection == -1) {
                rotation += 180;
            }
            velocity.x = Utility.cosDegrees(rotation);
            velocity.y = -Utility.sinDegrees(rotation);
            rotation += 90;
            facingSet = true;
        }
        // Draws the ray from the first target bone, its length equal to the distance to the
        // player, turned by the angle from the enemy to the player.
        if (isSniper && laserRayBitmap != null && !hide && targetBones != null && targetBones[0] != null) {
            Bitmap.drawBitmapRegionOffset(polyBatch, laserRayBitmap,
                    targetBones[0].getWorldX(),
                    targetBones[0].getWorldY() - laserRayBitmap.getHeight() / 2,
                    -1,
                    -1,
                    (int) Utility.distance(position, ViewGameplay.playerQuery.getPlayer().position),
                    25,
                    0,
                    laserRayBitmap.getHeight() / 2,
                    (float) Utility.angleBetweenPoints(position, ViewGameplay.playerQuery.getPlayer().position),
                    1,
                    1,
                    cameraPosition
            );
        }
        if (!hide) {
            // Only the skeleton is offset, by (camera centre − position) × parallaxFactor on each
            // axis not locked. For example, factor -0.2, centre x 500 and position x 300 give -40,
            // so it is drawn at 260 while position stays 300.
            startPosition.x = position.x;
            startPosition.y = position.y;
            float left = (CameraController.getCenterX() - startPosition.x) * ((lockX) ? 0 : parallaxFactor);
            float top = (CameraController.getCenterY() - startPosition.y) * ((lockY) ? 0 : parallaxFactor);
            animation.spineSkeleton.skeleton.setX(startPosition.x + left);
            animation.spineSkeleton.skeleton.setY(startPosition.y + top);

            paintSkeleton(polyBatch, cameraPosition);
            drawBounds(polyBatch, cameraPosition);
            if (pathWay != null) {
                pathWay.paint(polyBatch, cameraPosition);
            }
        }
        // Registers with the CustomBulletManager on every paint while any trail exists.
        if (trailOne != null || trailTwo != null) CustomBulletManager.getInstance().addEntity(this);

        if (Debug.topLevelDebug) {
            if (killAllEnemiesOnDie)
                Bitmap.drawCircle(polyBatch, new Vector2(position.x, position.y), enemyDestroyRadius, 5, 200, 255, 255, 255, 255);

        }

        if (Debug.showEntityProperties) {
            entityProperiesDebug.append("hurtEnemiesAndPlayer: " + hurtEnemyAndPlayer);
        }
        if (DDA.isPrintDebugs()) {
            Bitmap.drawTextOffset(polyBatch, "HP: " + currentHP + "/" + maxHP, position.x, position.y + 80, cameraPosition);
        }

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        super.paintDebug(polyBatch, cameraPosition);
    }

    @Override
    public void paintTrail(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        // Both trails are drawn only while trailVisible is set. The death, removal and explode
        // paths clear that flag.
        if (trailVisible) {
            if (trailOne != null) trailOne.paint(polyBatch, cameraPosition);
            if (trailTwo != null) trailTwo.paint(polyBatch, cameraPosition);
        }

    }

    @Override
    public void onGameObjectNearby(GameObject gameObject) {
        // Sends event 10 only to neighbours flagged isEnemy.
        if (gameObject.isEnemy) {
            gameObject.onExternalEvent(10, this);
        }
    }

    @Override
    public void setFacing(int facing) {
        this.facingDirection = facing;
    }

    @Override
    public void applyDamage(Entity fromObject, float damage) {
        if (!isImmune) {
            if (ignoreDamageFromParent && fromObject != null && parent != null && fromObject.UID == parent.UID) {
                return;
            }
            if (fromObject != null && fromObject.isBullet && fromObject.bullet != null) {
                if (critDamageOnly && !fromObject.bullet.isCritical) {
                    fromObject.onExternalEvent(12, this);
                    return;
                }
                if (ignoreEnemyBullet && fromObject.bullet.type == 2) {
                    return;
                }
                if (ignoreBullets && fromObject.bullet.type == 1) {
                    return;
                }

            }


            super.applyDamage(fromObject, damage);
        }
    }


    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();
        // Syncs scale and flip as updateAnimation does, but does not advance the animation, so a
        // cinematic-driven pose is left in place.
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
        if (collision != null)
            collision.update();
        updateFlash();
    }


    @Override
    public void updateFree() {
        // The order matters. Removal checks and timers run first, then exactly one movement
        // branch, then the targetPlayer and dash overrides. The ignore-timer switch and
        // followPlayerX come next, and updateAnimation runs last so the skeleton and collision use
        // this frame's position.
        if (pathWay != null) updateAlongPath();
        if (targetBones != null) {
            updateAimRotation();
        }
        if (removeIfNoChildren && childrenList != null && childrenList.size() == 0 && !shouldRemove()) {
            setRemove(true);
        }
        checkForRemove();
        if (smokeVfxTimer != null) {
            if (smokeVfxTimer.tick()) {
                spawnSmokeVfx();
            }
        }

        checkPlayerProximity();
        if (warningTimer.tick()) warningTimer.stop();

        if (movementState == parentBoneStateValue) {
            //follows the bone of the entry path skeleton
            entrySkeleton.skeleton.setPosition(CameraController.getCenterX(), CameraController.getCenterY());
            // The path skeleton is centred on the camera, so entry paths are relative to the
            // screen. A dead enemy freezes on its path.
            if (currentHP > 0)
                entrySkeleton.update();
            position.set(entryBone.getWorldX(), entryBone.getWorldY());
            if (rotateWithParentBone) {
                rotation = entryBone.getRotation();
            } else {
                updateRotationFromMovement();
            }
            if (!ignoreParentBoneScale) {
                setScale(entryBone.getScaleX(), entryBone.getScaleY());
            }
        } else if (movementState == followStateValue) {
            //moves towards the parent bone until it is reached
            if (currentHP > 0) {
                // Each frame closes parentBoneLerp of the gap. Once both axes are within 1 px and
                // the warning timer is idle, the state returns to entry, and the ride branch then
                // pins the enemy to the bone.
                position.x = Utility.lerp(position.x, parentBone.getWorldX(), parentBoneLerp);
                position.y = Utility.lerp(position.y, parentBone.getWorldY(), parentBoneLerp);
                //attach to the parent bone once it is reached
                if (Math.abs(position.x - parentBone.getWorldX()) < 1
                        && Math.abs(position.y - parentBone.getWorldY()) < 1
                        && !warningTimer.isRunning()) {

                    if (removeTimer != null) removeTimer.startIfSet();
                    movementState = entryStateValue;
                }
            }

            float tempEntryRotation = entryRotation;
            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            // Eases 10% toward entryRotation each frame. With rotateWithParentBone set, the result
            // is 90% bone rotation plus 10% entryRotation. For example, bone 0 and entry 90 give
            // 9.
            rotation = (rotation = Utility.normalizeAngle(Utility.lerpAngle(rotation, tempEntryRotation, 0.1f)));
        } else if (parentBone != null && !isIgnoreParentTimerDone()) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            } else {
                rotation = Utility.normalizeAngle(Utility.lerpAngle(rotation, entryRotation, 0.1f));
            }
            if (!ignoreParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
            // When the remove timer ticks, the enemy enters the dest state and drops the bone, so
            // the next frame takes the free branch and moveAcrossScreen.
            if (removeTimer != null && removeTimer.tick()) {
                enterDestState();
                parentBone = null;
            }
        } else {
            // Precedence is inDestState, then moveInScreen2, then hasVelocity.
            // updateRotationFromMovement runs afterwards whichever of them applied.
            if (inDestState) {
                moveAcrossScreen();
            } else if (moveInScreen2) {
                updateMovementAndBounds();
            } else if (hasVelocity) {
                moveByVelocity();
            }
            updateRotationFromMovement();
        }
        if (targetPlayer) {
            // targetPlayer overrides whatever rotation the movement branch set this frame.
            rotation = EnemyUtils.distanceToBone(this, animatedBone);
            if (facingDirection == -1) {
                rotation += 180;
            }
        } else if (dashPlayer) {
            if ((velocity.x != 0 || velocity.y != 0) && !moveInScreen2 && dashPlayer && facingSet) {
                // Moves by the unit heading times movementSpeed, or 10 when the speed is 0, per
                // frame and not scaled by deltaTime.
                position.x += velocity.x * (movementSpeed == 0 ? 10 : movementSpeed);
                position.y += velocity.y * (movementSpeed == 0 ? 10 : movementSpeed);
            }
        }

        // The timer is stopped after its tick, so the switch to follow fires only once.
        if (ignoreParentBoneTimer.tick()) {
            movementState = followStateValue;
            ignoreParentBoneTimer.stop();
        }
        if (FollowPlayerX) {
            setPosition(new float[]{MathUtils.lerp(position.x, ViewGameplay.playerQuery.getPlayer().position.x, FollowPlayerXLerp),
                    position.y});

        }
        updateAnimation();
        // Recomputed every frame because switches and animation events can change isImmune and
        // ignoreBullets.
        targetable = !isImmune && !ignoreBullets;
        try {
            if (fixedTargetBoneRotation != 0 && !rotateTargetBone) {
                // findBone returns null when there is no "targetBone", and the resulting exception
                // is caught and printed.
                animation.spineSkeleton.skeleton.findBone("targetBone").setRotation(fixedTargetBoneRotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        //dies when inside the player's blast radius
        if (ViewGameplay.playerQuery.getPlayer().isBlastActive()) {
            Player player = ViewGameplay.playerQuery.getPlayer();
            // Squared distances avoid a square root. For example, a blast radius of 300 compares
            // against 90000.
            float dist = Utility.squaredDistancePoints(position, player.blastCenter);
            if (dist < player.blastRadius * player.blastRadius) {
                takeDamage(player, 999);
            }
        }


    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaAngle, float parentScaleX, float parentScaleY) {
        // Moves by the parent's translation, then adjusts the position with Utility.blendX and
        // blendY against the parent's centre and scale. The angle delta is added as is, and the
        // grid cells and children are updated with the new transform.
        saveOldParameters();
        position.x += deltaX;
        position.y += deltaY;
        float newX = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, parentScaleX, parentScaleY);
        float newY = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, parentScaleX, parentScaleY);
        position.x += newX - position.x;
        position.y += newY - position.y;
        rotation += deltaAngle;
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updateEntityCells(this);
        }
        updateChildren();
    }


    @Override
    public void onSwitchEvent(Switch_v2 switch1, String valueName, float value) {
        // A value of 1 means true for visible, isImmune and dashPlayer. The velocity switches set
        // the lerp target, not velocity, and turn hasVelocity on. changeToDestState sends event
        // 620 to every child and needs a non-null childrenList.
        if (valueName.equalsIgnoreCase("visible")) {
            hide = value != 1;
        } else if (valueName.equalsIgnoreCase("speed")) {
            movementSpeed = value;
        } else if (valueName.equalsIgnoreCase("isImmune")) {
            isImmune = value == 1;
        } else if (valueName.equalsIgnoreCase("velocityX")) {
            moveVelocity.x = value;
            hasVelocity = true;
        } else if (valueName.equalsIgnoreCase("velocityY")) {
            moveVelocity.y = value;
            hasVelocity = true;
        } else if (valueName.equalsIgnoreCase("takeDamage")) {
            takeDamage(this, value);
        } else if (valueName.equalsIgnoreCase("changeToDestState")) {
            if (value == 1) {
                for (int i = 0; i < childrenList.size(); i++) {
                    ((Entity) childrenList.get(i)).onExternalEvent(620, this);
                }
            }
        } else if (valueName.equalsIgnoreCase("explode")) {
            if (hurtEnemyAndPlayer) {
                // The damaging explosion frame spawns only for enemies that hurt both sides. The
                // 999 damage is applied either way.
                new ExplosionFrame().spawn(this.position, animation.getWidth(), animation.getHeight(), "playerExplosion", explosiveDamage, dieVfxData, 1.0f);
            }
            takeDamage(this, 999);
        } else if (valueName.equalsIgnoreCase("hp")) {
            currentHP = value;
        } else if (valueName.equalsIgnoreCase("dashPlayer")) {
            dashPlayer = value == 1;
        }
    }


    @Override
    public void onSwitchEvent(Switch_v2 switch1, String switchName, String value) {
        if (switchName.equalsIgnoreCase("visible")) {
            hide = !value.equalsIgnoreCase("true");
        } else if (switchName.equalsIgnoreCase("defaultAnim")) {
            entityMapInfo.attributes.put("animToSet", value);
        } else if (switchName.equals("animToSet")) {
            if (isDieAnim(animation.currentAnimation)) return;//dying not allowed
            playAnimString(value);
        } else if (switchName.equalsIgnoreCase("detachParent")) {
            detachFromParent();
        } else if (switchName.equalsIgnoreCase("isImmune")) {
            isImmune = Boolean.parseBoolean(value);
        } else if (switchName.equalsIgnoreCase("ignoreBullets")) {
            ignoreBullets = Boolean.parseBoolean(value);
        } else if (switchName.equalsIgnoreCase("velocityX")) {
            moveVelocity.x = Float.parseFloat(value);
            hasVelocity = true;
        } else if (switchName.equalsIgnoreCase("velocityY")) {
            moveVelocity.y = Float.parseFloat(value);
            hasVelocity = true;
        } else if (switchName.equalsIgnoreCase("explode")) {
            takeDamage(this, 999);
        } else if (switchName.equalsIgnoreCase("changeToDestState")) {
            if (value.equals("1")) {
                for (int i = 0; i < childrenList.size(); i++) {
                    ((Entity) childrenList.get(i)).onExternalEvent(620, this);
                }
            }
        } else if (switchName.contains("targetBone")) {
            // lerpByBone exists only after collectTargetBones has run, so this switch needs
            // rotateTargetBone and at least one target bone.
            Bone bone = animation.spineSkeleton.skeleton.findBone(switchName);
            lerpByBone.put(bone, Boolean.parseBoolean(value));
        }
    }

    public final void detachFromParent() {
        // Going back to the entry state with no parentBone sends updateFree into the free-movement
        // branch from the next frame on.
        movementState = entryStateValue;
        parentBone = null;
        breakFromParent();
    }

    public final void collectTargetBones() {
        // Collects every bone whose name contains "targetBone". rotateTargetBoneLerp is either a
        // single number for all of them, such as "0.1", or "bone-lerp" pairs, such as
        // "targetBone1-0.1,targetBone2-0.3". In the pair form, every found bone must have a pair,
        // because a missing one unboxes a null.
        ArrayList<Bone> foundBones = new ArrayList<>();
        for (Bone bone : animation.spineSkeleton.skeleton.getBones()) {
            if (bone.getData().getName().contains("targetBone")) {
                foundBones.add(bone);
            }

        }
        if (foundBones.size() < 1) return;
        String lerpData = getStringAttribute("rotateTargetBoneLerp");
        float constantLerp = -999;
        DictionaryKeyValue<String, Float> lerpLookup = new DictionaryKeyValue<>();
        String[] temp = lerpData.split(",");
        for (int i = 0; i < temp.length; i++) {
            String[] temp2 = temp[i].split("-");
            // A lone number anywhere in the list stops the parse and is used for every bone, even
            // after pairs have been read.
            if (temp2.length == 1) {
                constantLerp = Float.parseFloat(temp2[0]);
                break;
            }
            lerpLookup.put(temp2[0], Float.parseFloat(temp2[1]));
        }
        lerpByBone = new DictionaryKeyValue<>();
        targetBones = new Bone[foundBones.size()];
        targetBoneAngles = new float[targetBones.length];
        targetBoneGoalAngles = new float[targetBones.length];
        targetBoneLerps = new float[targetBones.length];
        for (int i = 0; i < targetBones.length; i++) {
            targetBones[i] = foundBones.get(i);
            if (constantLerp == -999) {
                targetBoneLerps[i] = lerpLookup.get(targetBones[i].getData().getName());
            } else {
                targetBoneLerps[i] = constantLerp;
            }
            // Every bone starts aiming normally. A targetBone switch can later set it to false.
            lerpByBone.put(targetBones[i], Boolean.TRUE);
        }
    }

    public final void spawnPowerUpSpawners() {
        // Each chosen spawner is moved to this enemy's position and fired with its name. A null
        // list does nothing.
        ArrayList choosen = BulletSpawnerPowerUpVariants.getSpawners();
        if (choosen == null) return;
        for (int i = 0; i < choosen.size(); i++) {
            ((BulletSpawner) choosen.get(i)).position.x = position.x;
            ((BulletSpawner) choosen.get(i)).position.y = position.y;
            ((BulletSpawner) choosen.get(i)).onSpawnerTriggered(name);
        }
    }

    public final void moveAcrossScreen() {
        // On the left half of the screen the heading grows toward 180, cos −1, so the enemy leaves
        // to the left. On the right half it shrinks toward 0 and leaves to the right. For headings
        // from 0 to 180, velocity.y is never positive, so the exit arcs upward. The speed is
        // Utility.interpolate(0, 5, shakeTime), and the ramp finishes after 60 calls.
        rotateWithMovement = false;
        int direction = position.x < CameraController.getCenterX() ? 1 : -1;
        indicatorAngle += direction * 5;
        shakeOffset = Utility.interpolate(0f, 5f, shakeTime);
        shakeTime += 1.0f / 60;
        if (shakeTime > 1) shakeTime = 1;
        if (direction == 1) {
            if (indicatorAngle > 180) {
                indicatorAngle = 180;
            }
        } else {
            if (indicatorAngle < 0) {
                indicatorAngle = 0;
            }
        }

        velocity.x = Utility.cosDegrees(indicatorAngle);
        velocity.y = -Utility.sinDegrees(indicatorAngle);
        position.x += velocity.x * shakeOffset;
        position.y += velocity.y * shakeOffset;
    }

    public final void updateRotationFromMovement() {
        // The heading comes from the displacement since oldX and oldY. Radians are turned into
        // degrees with y negated, and 90 is added. For example, moving right gives 90 and moving
        // straight down gives 0. A lerp of 1 takes the new angle outright before
        // additionalRotation is added.
        if(!rotateWithMovement) return;

        float rotationAngle = MathUtils.atan2(position.y - oldY, position.x - oldX) * -57.295776f + 90;
        rotation = (rotation = Utility.normalizeAngle(Utility.lerpAngle(rotation, rotationAngle, 1))) + additionalRotation;

    }

    /**
     * Runs for animation events on track 6969, whose event string names the animation in
     * "name*loops" form.
     */
    public void playAnimationEvent(String mappedAnim) {
        playAnimString(mappedAnim);

    }

    public final void enterDestState() {
        // Only reached from the ride branch, where removeTimer is known to be non-null. Child
        // spawners are deactivated but not removed.
        notifyBulletSpawnersStop();
        removeTimer.stop();
        inDestState = true;
    }

    public void notifyBulletSpawnersStop() {
        if (childrenList == null) return;

        for (int i = 0; i < childrenList.size(); i++) {
            Entity temp = (Entity) childrenList.get(i);
            if (temp.ID == 353) {
                BulletSpawner temp2 = (BulletSpawner) temp;
                temp2.deactivate(false);
            }
        }
    }

    //notifies the children whose parent bone is named in the event
    public final void notifyChildrenOfParentBone(String args) {
        if (args == null) return;
        // A child whose "parentBone" attribute matches several listed names gets event 619 once
        // per match.
        String[] targetBoneNames = args.split(",");
        if (childrenList == null || childrenList.size() <= 0) return;

        for (int i = 0; i < childrenList.size(); i++) {
            Entity childEntity = (Entity) childrenList.get(i);
            for (int i1 = 0; i1 < targetBoneNames.length; i1++) {
                String targetBone = targetBoneNames[i1];
                String parentBone = childEntity.entityMapInfo.attributes.get("parentBone");
                if (parentBone == null)
                    continue;
                if (parentBone.equals(targetBone)) {
                    childEntity.onExternalEvent(619, this);
                }
            }
        }
    }

    @Override
    public void animationEvent(int trackIndex, float elapsedTime, String eventString) {
        // The track index acts as a code. 2 notifies children by bone name, 56 and 57 turn
        // immunity on and off, and 6969 plays the animation named by the event. Events whose
        // string contains "trailEffect" skip super and the 6969 handling.
        if (trackIndex == 2) {
            notifyChildrenOfParentBone(eventString);
        }
        if (trackIndex == 56) {
            isImmune = true;
        } else if (trackIndex == 57) {
            isImmune = false;
        }
        if (!eventString.contains("trailEffect")) {
            super.animationEvent(trackIndex, elapsedTime, eventString);
            if (trackIndex == 6969) {
                playAnimationEvent(eventString);
            }
        }
    }

    public void markAlwaysInsideBounds() {
        this.alwaysInsideBounds = true;
    }

    public final boolean isIgnoreParentTimerDone(){
        // Returns whether ignoreParentBoneTimer is still running. updateFree rides the parent bone
        // only when this returns false.
        return ignoreParentBoneTimer.isRunning();
    }

    @Override
    public void onHit(Entity other) {
        // Crit-only enemies ignore hits from anything that is not a critical bullet. Immune
        // enemies never shake.
        if (critDamageOnly) {
            if (!isCriticalBullet(other)) return;
        }
        if (shakeOnHurt) {
            if (!isImmune) {

                if (shakeOnHurtBig) {
                    attachToNearestBone(other, Constants.HURT_SHAKE_BIG);
                } else {
                    attachToNearestBone(other, Constants.HURT_SHAKE);
                }
            }
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rectToAdjustTo) {
        if (alwaysInsideBounds) return true;
        if (showWarningIndicator && rectToAdjustTo.id == PolygonMap.paintRect.id) return true;
        if (movementState == parentBoneStateValue && rectToAdjustTo.id == PolygonMap.updateRect.id) return true;
        return super.areObjectBoundsInsideRect(rectToAdjustTo);
    }

    public final void parseNextAnims(String animsData) {
        // Expects "finishedAnim,next*loops" entries separated by '|'. For example, "attack,idle*1"
        // plays idle once after attack ends. An entry without a comma throws.
        if (animsData == null) return;
        String[] splittedAnims = animsData.split("\\|");
        nextAnimIds = new int[splittedAnims.length];
        nextAnimNames = new String[splittedAnims.length];
        for (int i = 0; i < splittedAnims.length; i++) {
            String[] params = splittedAnims[i].split(",");
            nextAnimIds[i] = PlatformService.hashString(params[0]);
            nextAnimNames[i] = params[1];
        }
    }

    public final void playAnimString(String value) {
        // The value must contain '*', or temp[1] is out of range. Names containing "entry" are
        // advanced twice at once so the skeleton already shows that pose at the next paint.
        String[] temp = value.split("\\*");
        animation.setAnimation(PlatformService.hashString(temp[0]), true, Integer.parseInt(temp[1]));

        if (value.contains("entry")) {
            animation.update();
            animation.update();

        }

    }

    public final boolean isDieAnim(int animIndex) {
        if (dieAnims == null) return false;
        for (int i = 0; i < dieAnims.length; i++) {
            if (animIndex == dieAnims[i]) return true;
        }
        return false;
    }

    public final int indexOfDieAnim(int animHash){
        // Despite its name, it searches nextAnimIds and returns the index into nextAnimNames, or
        // -1 when the list is null or has no match.
        for (int i = 0; nextAnimIds != null && i < nextAnimIds.length; i++) {
            if (nextAnimIds[i] == animHash) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onUnhandledAnim(int animIndex) {
        // Runs with the hash of an animation. A configured follow-up is played first. When the
        // entry animation ends, the enemy either goes free or follows its parent bone. When a die
        // animation ends, an explosive body switches to the explode animation with its collision
        // dropped, and any other enemy detaches and is removed.
        int dieAnimIndex = indexOfDieAnim(animIndex);
        if(dieAnimIndex != -1){
            playAnimString(nextAnimNames[dieAnimIndex]);
        }
        if (animIndex == entryAnim) {
            // By precedence, the enemy goes free when the trail is inactive and it has no real
            // parent, or whenever parentBone is null. Otherwise it starts following the bone.
            if (!trailActive && (parent == null || parent.ID == -1) || parentBone == null) {
                if (parentBone == null && trailActive) {//destroy if trail active and parent became null
                    setRemove(true);
                }
                movementState = entryStateValue;
            } else {
                movementState = followStateValue;
            }

        } else if (isDieAnim(animIndex)) {
            if (hasExplosiveBody && !moveInScreen2) {
                collision = null;
                animation.setAnimation(Constants.EXPLOSIVE_OBJECT.EXPLODE_ANIM, false, -1);
            } else {
                breakFromParent();
                trailVisible = false;
                setRemove(true);
            }
            targetBones = null;
        }
    }

    public void setEntryPath(String entryAnim) {
        // The entry-path skeleton comes from the shared cached resource, and the enemy rides its
        // "enemyBone". One update positions that bone before the first frame.
        this.entryAnim = PlatformService.hashString(entryAnim);
        BitmapCacher.loadEntryPathSkeleton();
        if (entrySkeleton == null)
            entrySkeleton = new SpineSkeleton(this, BitmapCacher.cachedSkeleton11);
        entryBone = entrySkeleton.skeleton.findBone("enemyBone");
        entrySkeleton.setAnimation(this.entryAnim, false);
        float entryAnimDuration = getFloatAttribute("entryPathDeltaTime");
        entrySkeleton.setDeltaTime(entryAnimDuration);
        entrySkeleton.update();
        movementState = parentBoneStateValue;
    }

    public final void applyMixing(String mixString) {
        // Entries are "from,to,seconds" separated by '|'. An "all,seconds" entry mixes every pair
        // and stops parsing, and any other shape reports an error and moves on to the next entry.
        String[] temp = mixString.split("\\|");
        for (int i = 0; i < temp.length; i++) {
            String[] temp3 = temp[i].split(",");

            if (temp3.length == 3) animation.spineSkeleton.setMix(temp3[0], temp3[1], Float.parseFloat(temp3[2]));
            else if (temp3.length == 2 && temp3[0].equals("all")) {
                mixAllAnimations(temp3[1]);
                break;
            } else {
                GameError.report("Error in Mixing: " + name);
            }
        }
    }


    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {

    }

    public void setParentBone(Bone parentBone) {
        this.parentBone = parentBone;
    }


    @Override
    public void onTintHit(Entity other) {
        // Every linked entry must resolve to an enemy in onCreatedAllObjects, or the forwarding
        // loop reaches a null.
        super.onTintHit(other);
        if (linkedEnemies != null) {
            for (int i = 0; i < linkedEnemies.length; i++) {
                linkedEnemies[i].onTintHit(other);
            }
        }
    }

    public void updateAnimation() {
        // Scale and flip are pushed to the root bone before the advance, and the collision is
        // updated afterwards, so the hit shape matches this frame's pose.
        animation.spineSkeleton.setDeltaTime(animationDeltaTime);
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
        if (collision != null)
            collision.update();
        if (showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            // The indicator stays 10% inside the camera's horizontal edges. For example, minX 0
            // and width 1000 clamp x between 100 and 900. Vertically it stays between top + 10%,
            // or centre + 20% with flipDirection, and bottom − 10%.
            float xValue = Utility.clamp(CameraController.getMinX() + CameraController.getWidth() * 0.1f,
                    CameraController.getMaxX() - CameraController.getWidth() * 0.1f,
                    position.x);
            float yValue = Utility.clamp(flipDirection ? CameraController.getCenterY() + CameraController.getHeight() * 0.2f : CameraController.getTop() + CameraController.getHeight() * 0.1f,
                    CameraController.getBottom() - CameraController.getHeight() * 0.1f,
                    position.y);
            indicatorSkeleton.skeleton.setPosition(xValue, yValue);
            indicatorSkeleton.update();
        }
        // Runs once, on the first animation update. It initializes the existing trails again and
        // sets their starting lerp to 0.15 with a decrement of 0.009.
        if (!trailInitialized) {
            trailInitialized = true;
            if (trailOne != null) {
                trailOne.initialize(trailMetaOne, this);
                trailOne.startingLerp = 0.15f;
                trailOne.lerpDecrementFactor = 0.009f;
            }
            if (trailTwo != null) {
                trailTwo.initialize(trailMetaTwo, this);
                trailTwo.startingLerp = 0.15f;
                trailTwo.lerpDecrementFactor = 0.009f;

            }
        }

        if (trailOne != null) trailOne.update();
        if (trailTwo != null) trailTwo.update();

    }

    public final void checkPlayerProximity() {
        // Measures the distance to parentBone, not to the player. Within 30 px, which is 900
        // squared, the land animation plays once for a living entry-path enemy.
        if (warningPlayed || parentBone == null || entryAnim == 0 || currentHP <= 0) return;
        if (Utility.squaredDistance(position.x, position.y, parentBone.getWorldX(), parentBone.getWorldY()) < 30 * 30) {
            warningPlayed = true;
            animation.setAnimation(landAnim2, false, 1);
        }
    }

    @Override
    public void updateAimRotation() {
        // The goal is either the angle toward the player, or spawnerTargetAngle at half the lerp.
        // Bones switched off aim at 270. The bone's world angle is negated and normalized, and the
        // eased difference is added to its local rotation, mirrored when the skeleton is flipped.
        // For example, current 0, goal 90 and lerp 0.2 add about 18.
        for (int i = 0; i < targetBones.length; i++) {
            float tempGoalAngle;
            float denom;
            Bone targetBone = targetBones[i];
            if (spawnerTargettingPlayer) {
                tempGoalAngle = EnemyUtils.distanceToBone(enemy, targetBone);
                denom = 1;
            } else {
                tempGoalAngle = spawnerTargetAngle;
                denom = 2;
            }
            if (!(Boolean) lerpByBone.get(targetBone)) {
                tempGoalAngle = 270;
            }
            targetBoneGoalAngles[i] = tempGoalAngle;
            targetBoneAngles[i] = Utility.normalizeAngle(-targetBone.getWorldRotationX());
            float tempAngle = Utility.lerpAngle(targetBoneAngles[i], targetBoneGoalAngles[i], targetBoneLerps[i] / denom);
            tempAngle = Utility.normalizeAngle(tempAngle - targetBoneAngles[i]);
            if (animation.spineSkeleton.skeleton.getFlipX()) {
                tempAngle *= -1;
            }
            targetBone.setRotation(targetBone.getRotation() + tempAngle);
        }
    }

    public void createWarningIndicator() {
        // Uses the shared warning-screen skeleton, looping without end unless warningLoopCount
        // gives a count.
        if (showWarningIndicator) {
            indicatorSkeleton = new SpineSkeleton(null, BitmapCacher.warningScreenSkeleton);
            if (warningLoopCount == null) {
                indicatorSkeleton.setAnimationByName("missileIndicator", true);
            } else {
                indicatorSkeleton.setAnimationWithLoops("missileIndicator", Integer.parseInt(warningLoopCount));
            }

        }
    }

    public void attachIfUnparented() {
        // An enemy in the entry state that has a bone starts following it. An enemy in any other
        // state is left alone.
        if (movementState == entryStateValue && parentBone != null) {
            movementState = followStateValue;
        }
    }

    public void playInitialAnim(SkeletonResources skeletonRes, EntityMapInfo entityMapInfo) {
        // Names containing "plane" play once and all others loop. An unknown name, which throws
        // IllegalArgumentException, falls back to "default", and if that also throws nothing is
        // set.
        final String defaultAnimation = "default";

        int loopCount = -1;

        String animToSet = entityMapInfo.attributes.getOrDefault("animToSet", defaultAnimation);

        if (animToSet.contains("plane")) {
            loopCount = 1;
        }
        try {
            animation.setAnimation(PlatformService.hashString(animToSet), false, loopCount);
        } catch (IllegalArgumentException e) {
            try {
                animation.setAnimation(PlatformService.hashString(defaultAnimation), false, loopCount);
            } catch (IllegalArgumentException e2) {
            }
        }

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (enemyToTintNames != null) {
            String[] temp = enemyToTintNames.split(",");
            linkedEnemies = new Enemy[temp.length];
            for (int i = 0; i < temp.length; i++) {
                String temp2 = temp[i];
                Entity temp3 = (Entity) PolygonMap.decorationsByName.get(temp2);
                linkedEnemies[i] = (Enemy) temp3;
            }
        }
        String dieBulletSpawnerToActivate = getStringAttribute("dieBulletSpawnerToActivate");
        if (!dieBulletSpawnerToActivate.equals("null")) {
            bulletSpawner = (BulletSpawner) PolygonMap.decorationsByName.get(dieBulletSpawnerToActivate);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only moves each spawn-on-die entity to its bone's world position.
        if (entitiesToSpawnOnDie != null) {
            for (Object boneObj : entitiesToSpawnOnDie.keys()) {
                Bone toAttach = (Bone) boneObj;
                Entity entity = (Entity) entitiesToSpawnOnDie.get((Bone) boneObj);
                entity.position.x = toAttach.getWorldX();
                entity.position.y = toAttach.getWorldY();
            }
        }


    }

    @Override
    public void onExternalEvent(int eventID, Entity doer) {
        // Event 620 starts following the parent bone, with the warning timer delaying attachment.
        // Every event, handled here or not, is also passed to super.
        if (eventID == 620) {
            movementState = followStateValue;
            warningTimer.startIfSet();
        } else if (eventID == 619) {//show warnings
            showWarningIndicator = true;
            createWarningIndicator();
        }
        super.onExternalEvent(eventID, doer);
    }

    private void updateMovementAndBounds() {
        // Moves first and bounces after, so a limit crossed this frame is corrected before the
        // next move.
        moveByVelocity();
        bounceInCamera();
    }

    public final void moveByVelocity() {
        // The position advances by deltaTime × velocity before velocity eases toward moveVelocity.
        // When a leg's timer ticks, the next leg's target, lerp and duration take over. After the
        // last leg the timer stops and the last target stays. With 3 legs, facing goes 1, 2, then
        // 3, which equals the size and stops the timer.
        position.x += deltaTime * velocity.x;
        position.y += deltaTime * velocity.y;
        velocity.x = Utility.lerp(velocity.x, moveVelocity.x, velocityLerp);
        velocity.y = Utility.lerp(velocity.y, moveVelocity.y, velocityLerp);
        if (velocitySets != null) {
            if (velocitySetTimer.tick()) {
                facing++;
                if (velocitySets.size() == facing) {
                    velocitySetTimer.stop();
                    return;
                }
                moveVelocity.x = velocitySets.get(facing).velocityX;
                moveVelocity.y = velocitySets.get(facing).velocityY;
                velocityLerp = velocitySets.get(facing).lerp;
                float timeToWait = velocitySets.get(facing).duration;
                velocitySetTimer.setDuration(timeToWait);
                velocitySetTimer.startIfSet();
            }
        }
    }

    public final void bounceInCamera() {
        // For example, a camera top of 0, height 1000 and a top limit of 0.1 give top = 100. x
        // limits reverse moveVelocity.x and y limits reverse moveVelocity.y.
        float right = CameraController.getMaxX() - (CameraController.getWidth() * moveInScreenRightLimit);
        float left = CameraController.getLeft() + (CameraController.getWidth() * moveInScreenLeftLimit);
        float top = CameraController.getTop() + (CameraController.getHeight() * moveInScreenTopLimit);
        float bottom = CameraController.getBottom() - (CameraController.getHeight() * moveInScreenBottomLimit);
        boolean isPlayerSlow = false;
        // When the player's vertical speed is larger than the enemy's, crossing a y limit also
        // snaps the enemy onto that limit.
        if (Math.abs(moveVelocity.y) < Math.abs(ViewGameplay.playerQuery.getPlayer().verticalSpeed)) {
            isPlayerSlow = true;
        }
        if (position.x > right && (!bounceInCamera || moveVelocity.x > 0)) {
            moveVelocity.x = -Math.abs(moveVelocity.x);
            bounceInCamera = false;
        } else if (position.x < left && (!bounceInCamera || moveVelocity.x < 0)) {
            moveVelocity.x = Math.abs(moveVelocity.x);
            bounceInCamera = false;
        }
        if (position.y > bottom && (!bounceInCamera || moveVelocity.y > 0)) {
            moveVelocity.y = -Math.abs(moveVelocity.y);
            if (isPlayerSlow) {
                position.y = bottom;
            }
            bounceInCamera = false;
        } else if (position.y < top && (!bounceInCamera || moveVelocity.y < 0)) {
            moveVelocity.y = Math.abs(moveVelocity.y);
            if (isPlayerSlow) {
                position.y = top;
            }
            bounceInCamera = false;
        }
    }

    /**
     * One leg of a multi-step movement, parsed from the parallel comma lists in loadAttributes.
     */
    public class VelocitySet {
        public float velocityX;
        public float velocityY;
        public float lerp;
        public float duration;
    }

    public final void initTransform(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo) {
        // Any additive slot marks the whole animation as additive. The bounds are the map position
        // ± half the animation size × |scale|, widened for depth.
        setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));
        lockX = entityMapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = entityMapInfo.attributes.getOrDefault("lockY", "false").equals("true");
        playInitialAnim(skeletonResources, entityMapInfo);
        Array slots = animation.spineSkeleton.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            if (((Slot) slots.get(i)).getData().getBlendMode() == BlendMode.additive) {
                isAdditiveAnim = true;
                break;
            }
        }
        animWidth = animation.getWidth();
        animHeight = animation.getHeight();
        left = initialLeft = entityMapInfo.position[0] - animWidth / 2.0f * Math.abs(entityMapInfo.scale[0]);
        right = initialRight = entityMapInfo.position[0] + animWidth / 2.0f * Math.abs(entityMapInfo.scale[0]);
        top = initialTop = entityMapInfo.position[1] - animHeight / 2.0f * Math.abs(entityMapInfo.scale[1]);
        bottom = initialBottom = entityMapInfo.position[1] + animHeight / 2.0f * Math.abs(entityMapInfo.scale[1]);
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            // "moveWithPlayer" replaces the map depth z before the parallax and widening below use
            // it.
            entityMapInfo.position[2] = Float.parseFloat(entityMapInfo.attributes.get("moveWithPlayer"));
            position.z = entityMapInfo.position[2];
        }
        //widen the bounds by the parallax offset of the depth
        if (Math.abs(entityMapInfo.position[2]) <= 1000.0f) {
            // Each side widens by |z| / (1000 − |z|) × (2.2 × screen size + scaled animation size)
            // / 2. For example, z = 500, screen width 1000 and width 200 at scale 1 give 1 × 2400
            // / 2 = 1200. The factor grows quickly as |z| nears 1000.
            float leftOffset = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.screenWidth * 2.2f + animation.getWidth() * getScaleX()) / 2.0f;
            left -= leftOffset;
            float rightOffset = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.screenWidth * 2.2f + animation.getWidth() * getScaleX()) / 2.0f;
            right += rightOffset;
            float topOffset = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.screenHeight * 2.2f + animation.getHeight() * getScaleY()) / 2.0f;
            top -= topOffset;
            float bottomOffset = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.screenHeight * 2.2f + animation.getHeight() * getScaleY()) / 2.0f;
            bottom += bottomOffset;
        }
        if (Math.abs(entityMapInfo.position[2]) > 20.0f) {
            parallaxFactor = -entityMapInfo.position[2] / 1000.0f;
        } else {
            parallaxFactor = 0.0f;
        }
    }

    public final void applyDifficultyHP() {
        // The level multiplier can only raise HP. For example, base 100 × 0.8 stays 100, while ×
        // 1.5 gives 150. DDA then multiplies by the boss or normal factor, which can lower it. A
        // failed level lookup is printed and leaves HP unscaled.
        try {
            float baseHP = this.maxHP;
            float hpMultiplier = LevelInfo.getCurrentLevel().enemyHPMultiplier;
            float scaledHP = this.maxHP * hpMultiplier;
            currentHP = scaledHP;
            this.maxHP = scaledHP;
            if (scaledHP < baseHP) {
                this.maxHP = baseHP;
                currentHP = baseHP;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DDA.isEnabled()) {
            if (!dropsCoin) {
                this.maxHP = currentHP = this.maxHP * DDA.getEnemyHealthMultiplier();
            } else {
                this.maxHP = currentHP = this.maxHP * DDA.getBossHealthMultiplier();
            }
        }
    }

    public final void paintSkeleton(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        // Off-screen indicator enemies draw only the indicator. Those above
        // bulletRemoveRect.bottom + 500 draw both. Any other case turns the indicator off for good
        // and draws only the enemy.
        if (showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            SpineSkeleton.render(polyBatch, indicatorSkeleton.skeleton, cameraPosition);
        } else if (showWarningIndicator && position.y < PolygonMap.bulletRemoveRect.bottom + 500) {
            SpineSkeleton.render(polyBatch, indicatorSkeleton.skeleton, cameraPosition);
            EnemyUtils.drawEnemy(this, polyBatch, cameraPosition);
        } else {
            showWarningIndicator = false;
            EnemyUtils.drawEnemy(this, polyBatch, cameraPosition);
        }
    }


    public final void spawnCoins() {
        // Each coin gets x and y offsets from randomIntRange(−coinsScatter, coinsScatter) and a
        // drawOrder 5 above the enemy's. A null coin is skipped.
        for (int i = 0; i < coinsToGenerate; i++) {
            float offsetX = PlatformService.randomIntRange(-coinsScatter, coinsScatter);
            float offsetY = PlatformService.randomIntRange(-coinsScatter, coinsScatter);
            Entity dieCoin = Coin.spawnWithVelocity(position.x + offsetX, position.y + offsetY, coinVelocityY);
            if (dieCoin != null) {
                dieCoin.drawOrder = drawOrder + 5;
            }
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        // Draws only the HP debug text when DDA is on. The skeleton itself is drawn in
        // paintSkeleton.
        if (DDA.isEnabled()) {
            Bitmap.drawTextOffset(polyBatch, "HP: " + currentHP + "/" + maxHP, position.x, position.y + 80, cameraPosition);
        }
    }

    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getLeft() - 20;
            right = collision.getRight() + 20;
            top = collision.getTop() - 20;
            bottom = collision.getBottom() + 20;
        } else if (animation != null) {
            left = position.x - animation.getWidth() / 2 - 20;
            right = position.x + animation.getWidth() / 2 + 20;
            top = position.y - animation.getHeight() / 2 - 20;
            bottom = position.y + animation.getHeight() / 2 + 20;
        }
    }

    @Override
    public void vfxCreated(ParticleFX particleFX) {
        // Applies the configured multiplier to every particle effect this enemy creates.
        if (particleFX != null) {
            particleFX.boundsMultiplier = vfxBoundsMultiplier;
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocated) {
            return;
        }
        if (laserRayBitmap != null) {
            laserRayBitmap.dispose();
        }
        laserRayBitmap = null;
        if (trailOne != null) {
            trailOne.deallocate();
        }
        trailOne = null;
        if (trailMetaOne != null) {
            trailMetaOne.deallocate();
        }
        trailMetaOne = null;
        if (trailMetaTwo != null) {
            trailMetaTwo.deallocate();
        }
        trailMetaTwo = null;
        if (trailTwo != null) {
            trailTwo.deallocate();
        }
        trailTwo = null;
        deallocated = true;
        if (animation != null) {
            animation.deallocate();
        }
        animation = null;
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;
        if (startPosition != null) {
            startPosition.deallocate();
        }
        startPosition = null;
        if (collision != null) {
            collision.deallocate();
        }
        collision = null;

        super._deallocateClass();
        deallocated = false;
    }

    public final void spawnSmokeVfx() {
        // Picks one smoke id at random and attaches the effect to smokeBone.
        int random = smokeVfxIds[PlatformService.randomIntBelow(smokeVfxIds.length)];
        SmokeTrailVFX.createVFX(random, smokeBone, false, 1, this);
    }

    /** Per-frame behaviour when not carried, parachuting or jumping in: the free movement of updateFree. */
    @Override
    public void updateEnemy() {
        updateFree();
    }

    /** Enemy.onCollision applies the shared contact rules; custom-anim enemies add none of their own. */
    @Override
    public void handleCollision(GameObject gameObject) {
    }

    /** Whether the enemy slides sideways after the player ("followPlayerX"). */
    public boolean FollowPlayerX;
    /** Share of the gap to the player's x closed each frame when following ("followPlayerXLerp", default 0.05). */
    public float FollowPlayerXLerp;

    /** Drops the gun power-up where the enemy died, tossed up at up to maxVelocityY before it falls. */
    public void givePowerUp(float maxVelocityY) {
        // A non-zero maxVelocityY gives the power-up an upward y velocity drawn from 0 to
        // |maxVelocityY|. A zero leaves its own velocity unchanged.
        PowerUps powerUp = PowerUps.spawn("", position);
        if (maxVelocityY != 0) {
            powerUp.velocity.y = -PlatformService.randomFloatRange(0, Math.abs(maxVelocityY));
        }
    }

    /** Drops the event collectible with the given animation name where the enemy died. */
    public void giveCollectible(String name) {
        // Added to the map through EntityCreatorAlphaGuns2.addToList with no parent or extra data.
        com.taltavik.newgameproject.events.Collectible collectible = new com.taltavik.newgameproject.events.Collectible(name, position);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), collectible, null, null);
    }
}
