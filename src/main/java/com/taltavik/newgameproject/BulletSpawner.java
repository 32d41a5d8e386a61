/*
 * Spawns bullets on timers for one map entity, reading each setting from the entity's own
 * attributes first and a shared CSV config second. The constructor loads the static config, then
 * the bounds, then the properties and the bullet template, in that order. Each update moves the
 * spawner (camera, path, parent bone or parent transform), then advances its timers: the
 * activation delay starts spawnTimer, each spawnTimer period calls shoot, and activationTimer
 * restarts spawning later. shoot fires either the stored point patterns through fireAtPoint and
 * firePattern, or simultaneousBullets plain shots through fireBullet. Both paths fill the one
 * shared BulletData and hand it to CustomBullet.generateBullet. The linked-spawner and
 * speed-change timers then act on the bullets recorded in bulletsSpawned.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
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
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.FormationBulletSpawner.FormationManager;
import com.taltavik.newgameproject.abilities.TargetedThunder;
import com.taltavik.newgameproject.abilities.TetherPowerUp;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.dda.DDA;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.patterns.BulletPatternGenerator;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import java.util.TreeSet;

/**
 * Registered with type ID 353 in the constructor; deactivateAllSpawners finds spawners among the
 * player's children by that ID.
 */
public class BulletSpawner extends GameObject implements CameraEventListerner
{
    /**
     * Copied into bulletData.skin on every shot.
     */
    public String bulletSkin;
    /**
     * Suffix added to the linked spawner's name when it is looked up in onCreatedAllObjects; also
     * drawn as a debug label when not empty.
     */
    public String namespace = "";
    /**
     * When true, fireBullet and fireAtPoint replace the configured angle with the value from
     * EnemyUtils.distanceToPlayer.
     */
    public boolean targetPlayer;
    public boolean destroyBulletsOnDie;
    public boolean rotateWithParent;
    public boolean rotateWithParentBone;
    public boolean forwardParentBone;
    public boolean addSelfRotationToAngleRange;
    /**
     * Replaced by evenly spaced angles from buildOmnidirectionalAngles when omnidirectionalShoot
     * is set.
     */
    public MultiValueList angleRange; //Possible angle ranges. Bullets are fired in range from any of the ranges.
    /**
     * Built in loadProperties from the single angleOffset step so that the offsets are centred on
     * zero.
     */
    public MultiValueList angleOffsets; //these additive offsets are added to the angle fetched from the angle ranges.
    public MultiValueList bulletSpeeds; //Possible speeds.
    /**
     * -1 means no shot sound; otherwise it is the hash of soundPath, which is also used as the
     * sound id when loading.
     */
    public int soundId;
    public boolean followCamera;
    public boolean useWorldRotation; //Control over whether to use the bone's world rotation or the standard local rotation
    public int rotationBoneOffset; //An offset which can be added to the control bone's rotation value
    public boolean targetNearestEnemy;

    /**
     * The muzzle effect currently playing; shoot spawns a new one only while this is null, and the
     * VFX callbacks reset it through clearVFXReference.
     */
    public Entity activeImpactVFX;
    /**
     * One template reused for every bullet: fireBullet and fireAtPoint overwrite its fields before
     * each generateBullet call, so values left from a previous shot stay in place unless they are
     * set again.
     */
    public BulletData bulletData;
    public boolean playerBullets;

    /**
     * Hashes of the comma-separated "animation" attribute; successive bullets cycle through them
     * using animIndex.
     */
    public int[] animIds;
    public int shootAnimToSet;
    /**
     * maxBullets of -1 disables both the shot count and the deactivation after the last shot.
     */
    public int animIndex, maxBullets, bulletVariant;
    /**
     * Incremented per bullet only when maxBullets is not -1, and reset to 0 by activate and by
     * each activationTimer restart.
     */
    public int bulletSubtype, bulletsFired;

    public VFXData impactVFX;
    public VFXData muzzleVFX;
    public VFXData critDmgOnlyImpactVFX;
    public ArrayList impactSoundIds;
    /**
     * Chance for each bullet, compared against a random float from 0 to 1, to use the crit-only
     * animation and impact instead of the normal ones.
     */
    public float critDmgOnlyProbability;
    public int critDmgOnlyAnimation;
    /**
     * Camera size and offset captured on the first followCamera update; 0 means not yet captured.
     */
    public float cameraRefHeight;
    public float cameraRefWidth;
    public float cameraOffsetX, cameraOffsetY;

    /**
     * Bullets of the pattern being fired; firePattern passes them to the formation manager and
     * then clears the list.
     */
    public ArrayList spawnedBullets = new ArrayList();
    /**
     * Created only when a linked spawner or a speed change is configured; while it is null, the
     * fire methods skip recording bullets.
     */
    public ArrayList bulletsSpawned;
    public ArrayList activeBullets; // custom bullets affected by destroyAllBullets.
    public Bone[] shootBones;
    public SkeletonAnimation skeletonAnimation;
    public TetherPowerUp tetherPowerUp;
    public TargetedThunder targetedThunder;
    /**
     * Guards _deallocateClass against being entered again while it runs.
     */
    public boolean deallocated = false;
    public BulletSpawner linkedSpawner;
    public Entity linkedEntity;
    /**
     * Size of the box from initBounds, used by updateObjectBounds to recentre the bounds on the
     * position.
     */
    public int spawnHeight;
    public int spawnWidth;
    public Rect bounds = new Rect();

    /**
     * Static and shared by all spawners until _deallocateStatic; the first spawner constructed
     * picks the file.
     */
    public static ConfigrationAttributes spawnerConfig;
    public static ConfigrationAttributes impactConfig;

    //Timers
    public Timer spawnTimer;
    public Timer secondaryTimer; //specific to linked spawner
    public Timer speedChangeTimer;
    public Timer activationDelayTimer; //delays the start of the spawn timer
    public Timer activationTimer; //restarts the spawn timer when it ticks

    public boolean omnidirectionalShoot; //when true, shoots bullets in all directions throughout 360 degree
    public int simultaneousBullets; //number of bullets to be shot at once.
    public int maxBounces; //maximum number of bounces, used when spawning lightning
    /**
     * -1 when either map scale is negative; initBounds then swaps the horizontal extents.
     */
    public int facingDirection = 1;
    public boolean removeOnFinish;
    /**
     * When true, usesSimpleShooting does not treat angleRange as a single direction for the whole
     * formation.
     */
    public boolean angleRangePerBullet;

    /**
     * Index of the next pattern to fire when patternType is sequential.
     */
    public int sequentialIndex = 0;
    public float patternShootDelay;
    /**
     * Default 1/36 equals the per-frame step for a 0.6 second delay at 60 frames per second;
     * loadProperties recomputes it only for shorter delays.
     */
    public float patternShootStep = 0.027777778f;
    /**
     * stacked fires every pattern on each shot, sequential fires one pattern per shot in order,
     * and random fires patterns.size() randomly chosen patterns per shot.
     */
    public enum PatternType { sequential, stacked, random }
    /**
     * The expand types aim each bullet from the spawner toward its pattern point; dontCare leaves
     * aim to targetPlayer or angleRange.
     */
    public enum PatternShootType { circularExpand, shapeExpand, dontCare}
    /**
     * Degrees added to rotation once per update, not scaled by deltaTime.
     */
    public float angularVelocity = 0;
    /**
     * Each entry is a list of Points relative to the spawner; patternRadii and patternPoints use
     * that same list object as their key.
     */
    public ArrayList patterns = new ArrayList();
    public DictionaryKeyValue patternRadii = new DictionaryKeyValue();
    public DictionaryKeyValue patternPoints = new DictionaryKeyValue();
    public PatternType patternType = PatternType.stacked;
    public PatternShootType patternShootType = PatternShootType.shapeExpand;

    public ArrayList currentPattern;
    public float nextBoltTime, lightningBoltTime;
    public String lightningAnim, lightningImpact;
    /**
     * Created only when spawnChainLightning is set; update and paint use it only under that same
     * flag.
     */
    public ChainLightiningManager chainLightning;

    public LaserBeam laser;
    /**
     * Overwritten from the laserLenght attribute when a laser is spawned.
     */
    public float laserLength = 800;
    public boolean spawnChainLightning;
    public float bulletMaxScale;
    public boolean dynamicScale;

    /**
     * Starts on the first shot; each tick chains lightning to the nearest on-screen enemy.
     */
    public Timer chainLightningTimer = new Timer(1);

    /**
     * True from a shot that plays the anticipation animation until animationStateComplete; while
     * true, update copies the anticipation bone onto the parent.
     */
    public boolean shootAnticipating = false;

    /**
     * When true, pattern bullets are created with setOnGround off.
     */
    public boolean patternMoveWithScreen;
    public float patternAngularVelocity;
    public float patternScaleSpeed;
    /**
     * Lets the first update set the parent's target angle once, after onCreatedAllObjects has run.
     */
    public boolean patternInitialized;

    /**
     * Horizontal spread of consecutive plain shots: offsetIndex walks over offsetXNoOfBullets
     * slots spaced offsetXGap apart, moving by offsetXStep.
     */
    public int offsetXDirection;
    public int offsetXNoOfBullets;
    public int offsetXStep;
    public float offsetXGap;
    public float offsetXSpan;
    public int offsetIndex;
    public static int offsetDirectionForward = 1;
    public static int offsetDirectionReverse = 2;

    /**
     * Maps each cumulative time in seconds to a velocity multiplier; speedChangeTimes holds the
     * times not yet applied, in ascending order.
     */
    public DictionaryKeyValue speedChanges;
    public TreeSet speedChangeTimes;

    /**
     * Each key that is parsed here has to resolve in either the entity attributes or the CSV,
     * because the parse calls do not accept null. This method must run after initBounds, which
     * sets the edges used for spawnWidth and spawnHeight.
     */
    private void loadProperties(DictionaryKeyValue properties) {
        this.activationDelayTimer = new Timer(Float.parseFloat(getStringAttribute("activationDelayTimer")));
        this.activationTimer = new Timer(Float.parseFloat(getStringAttribute("activationTimer")));
        // Read straight from the map properties with a "false" default, so the CSV cannot enable
        // camera following.
        this.followCamera = Boolean.parseBoolean((String)properties.getOrDefault("followCamera", "false"));

        // Registers for camera events so onCameraEvent can reposition the spawner whenever the
        // camera changes.
        if(followCamera) {
            CameraController.addEventListener(this);
        }

        this.spawnTimer = new Timer(getFloatAttribute("spawnInterval"));
        this.movementSpeed = Float.parseFloat((String)properties.getOrDefault("speed", "2"));
        this.maxBullets = Integer.parseInt(getStringAttribute("maxNoOfBullets"));
        this.removeOnFinish = Boolean.parseBoolean(getStringAttribute("removeOnFinish"));
        // The attribute names the opposite setting, so its value is inverted; rotateWithParentBone
        // below works the same way.
        this.rotateWithParent = !Boolean.parseBoolean(getStringAttribute("dontRotateWithParent"));
        this.targetPlayer = Boolean.parseBoolean(getStringAttribute("targetPlayer"));
        this.targetNearestEnemy = Boolean.parseBoolean(getStringAttribute("targetNearestEnemy"));
        this.rotateWithParentBone = !Boolean.parseBoolean(getStringAttribute("dontRotateWithParentBone"));
        this.forwardParentBone = Boolean.parseBoolean(getStringAttribute("forwardParentBoneToBullet"));
        this.addSelfRotationToAngleRange = Boolean.parseBoolean(this.getStringAttribute("addSelfRotationToAngleRange"));
        this.destroyBulletsOnDie = Boolean.parseBoolean(this.getStringAttribute("destroyBulletsOnDie"));
        this.useWorldRotation = Boolean.parseBoolean(this.getStringAttribute("useWorldRotation"));
        this.rotationBoneOffset = Integer.parseInt(this.getStringAttribute("rotationBoneOffset"));
        this.simultaneousBullets = Integer.parseInt(getStringAttribute("simultaneousBullets"));
        this.critDmgOnlyProbability = getFloatAttribute("critDmgOnlyProbability");
        this.playerBullets = Boolean.parseBoolean(getStringAttribute("playerBullets"));
        this.offsetXNoOfBullets = Integer.parseInt(getStringAttribute("offsetXNoOfBullets"));
        this.offsetXGap = getFloatAttribute("offsetXGap");

        this.applyTrailEffect(getStringAttribute("trailEffect"));

        spawnChainLightning = Boolean.parseBoolean(getStringAttribute("spawnChainlightning"));
        lightningAnim =  getStringAttribute("lightningAnim");
        lightningImpact =  getStringAttribute("lightningImpact");
        lightningBoltTime = Float.parseFloat(getStringAttribute("lightningBoltTime"));
        nextBoltTime = Float.parseFloat(getStringAttribute("nextBoltTime"));
        maxBounces = Integer.parseInt(getStringAttribute("maxBounces"));

        if(spawnChainLightning) {
            chainLightning = new ChainLightiningManager(lightningAnim, lightningImpact, lightningBoltTime, nextBoltTime, maxBounces);
        }

        // Both branches start the step at 1; only the direction decides whether advanceOffsetIndex
        // wraps to 0 or bounces back.
        if(getStringAttribute("offsetXDirectionChange").equals("reverse")){
            this.offsetXDirection = offsetDirectionReverse;
            offsetXStep = 1;
        }else{
            this.offsetXDirection = offsetDirectionForward;
            offsetXStep = 1;
        }
        // The span is the distance from the first slot to the last: 5 bullets with gap 20 give
        // 20*4 = 80.
        if(offsetXNoOfBullets > 0){
            offsetXSpan = offsetXGap * (offsetXNoOfBullets-1);
            offsetIndex = 0;
        }

        bulletsFired = 0;
        soundId = -1;
        String soundPath = getStringAttribute("soundPath");
        if (soundPath != null)
        {
            int soundID  = PlatformService.hashString(soundPath);
            SoundManager.loadSound(soundID, soundPath);
            soundId = soundID;
        }

        spawnWidth = (int)(right - left);
        spawnHeight = (int)(bottom - top);
        // Needs simultaneousBullets to be set first, because an omnidirectional spawner builds its
        // angles from that count.
        loadBulletData();

        // Only non-player spawners activate themselves here; player spawners wait for an explicit
        // activate.
        if (getStringAttribute("activate").equalsIgnoreCase("true")  && !this.playerBullets)
            activate();

        activeBullets = new ArrayList();

        angularVelocity = Float.parseFloat(getStringAttribute("angularVelocity"));
        String nameSpace = entityMapInfo.attributes.get("namespace");
        if (nameSpace != null)
            namespace = nameSpace;

        // Player spawners start shooting with no activation delay.
        if(playerBullets)
            activationDelayTimer.setDuration(0);
        if(entityMapInfo.attributes.containsKey("angleOffset")) {
            float angleOffsets = Float.parseFloat(entityMapInfo.attributes.get("angleOffset"));

            // The offset count is simultaneousBullets when above 1, otherwise maxBullets unless it
            // is -1, otherwise 1.
            int n = this.simultaneousBullets > 1 ? this.simultaneousBullets : this.maxBullets != -1 ? maxBullets : 1;
            int k = n / 2;
            // Centres the fan on zero: with 3 bullets and step 15, k=1 and the offsets before
            // normalizing are -15, 0, 15; with 4 bullets and step 10, k=2, the start is -1.5*10 =
            // -15 and the offsets are -15, -5, 5, 15.
            float startingAngle = Utility.normalizeAngle(0 - ((n % 2) != 0 ? (k) : (k - 1f/2)) * angleOffsets);
            this.angleOffsets = new MultiValueList();
            for (int i = 0; i < n; i++) {
                this.angleOffsets.add(new SingleFloat(Utility.normalizeAngle(startingAngle + (i) * angleOffsets)));
            }
        }
        patternMoveWithScreen = Boolean.parseBoolean(getStringAttribute("patternMoveWithScreen"));
        angleRangePerBullet = Boolean.parseBoolean(getStringAttribute("angleRangePerBullet"));
        dynamicScale = Boolean.parseBoolean(getStringAttribute("dynamicScale"));
        bulletMaxScale = Float.parseFloat(getStringAttribute("bulletMaxScale"));
        patternScaleSpeed =  Float.parseFloat(getStringAttribute("patternScaleSpeed"));
        patternAngularVelocity = Float.parseFloat(getStringAttribute("patternAngularVelocity"));
        patternShootDelay = getFloatAttribute("patternShootDelay");
        // The step is per frame at 60 frames per second: a 0.5 second delay gives 1/(0.5*60) =
        // 1/30.
        if(patternShootDelay < 0.6)
            patternShootStep = 1/ (patternShootDelay * 60f);  //step per frame at 60 frames per second
    }

    /**
     * Runs on every construction to set up the custom bullet pool, but the config is loaded only
     * by the first spawner, until _deallocateStatic clears it. The && binds tighter than ||, so a
     * bundle CSV is tried when the level has a manifest and no boss bundle, or when the level name
     * is a boss map folder; otherwise, or when that file is missing, the default CSV is used.
     */
    public static void loadConstantsFromConfig()
    {
        Bullet.initCustomBulletPool();
        if(BulletSpawner.spawnerConfig != null) return;

        if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex())
                && JSONLevelInfoReader.getBossBundleName(LevelInfo.getCurrentLevel().getIndex()) == null
                || JSONLevelInfoReader.bossMapFolders.containsKey(LevelInfo.getCurrentLevel().getName()))
        {
            String configName = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/BulletSpawner.csv";
            if(JSONLevelInfoReader.bossMapFolders.containsKey(LevelInfo.getCurrentLevel().getName()))
            {
                // For boss map folders, the CSV sits in the first segment of the map path: a map
                // path "bossA/map.json" gives "bossA/BulletSpawner.csv".
                String key = LevelInfo.getCurrentLevel().getMapPath();
                configName = key.substring(0,key.indexOf("/")) + "/BulletSpawner.csv";
            }
            if(AssetsBundleManager.resolveFileHandle(configName).exists())
            {
                BulletSpawner.spawnerConfig = new ConfigrationAttributes(configName);
            }
            else
            {
                BulletSpawner.spawnerConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawner.csv");
            }
        }
        else
        {
            BulletSpawner.spawnerConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawner.csv");
        }

        // Chosen by the same rules as spawnerConfig, and only if no impact config is loaded yet.
        if(BulletSpawner.impactConfig == null)
        {
            if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex())
                    && JSONLevelInfoReader.getBossBundleName(LevelInfo.getCurrentLevel().getIndex()) == null
                    || JSONLevelInfoReader.bossMapFolders.containsKey(LevelInfo.getCurrentLevel().getName()))
            {
                String configName = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/BulletSpawnerImpacts.csv";
                if(JSONLevelInfoReader.bossMapFolders.containsKey(LevelInfo.getCurrentLevel().getName()))
                {
                    String key = LevelInfo.getCurrentLevel().getMapPath();
                    configName = key.substring(0,key.indexOf("/")) + "/BulletSpawnerImpacts.csv";
                }
                if(AssetsBundleManager.resolveFileHandle(configName).exists())
                {
                    BulletSpawner.impactConfig = new ConfigrationAttributes(configName);
                }
                else
                {
                    BulletSpawner.impactConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawnerImpacts.csv");
                }
            }
            else
            {
                BulletSpawner.impactConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawnerImpacts.csv");
            }
        }
    }

    /**
     * Replaces impactConfig with the level bundle's impacts file only when the level has a
     * manifest and that file exists; otherwise the current config stays.
     */
    public static void loadImpactConfig() {
        if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex())) {
            String configName = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/BulletSpawnerImpacts.csv";
            if (AssetsBundleManager.resolveFileHandle(configName).exists()) {
                BulletSpawner.impactConfig = new ConfigrationAttributes(configName);
            }
        }
    }

    /**
     * Releases both shared configs and nulls them, so the next constructor call loads them again
     * for the current level.
     */
    public static void _deallocateStatic()
    {
        if (spawnerConfig != null) {
            spawnerConfig.release();
        }
        spawnerConfig = null;

        if (impactConfig != null) {
            impactConfig.release();
        }
        impactConfig = null;
    }

    /**
     * inherited from CameraEventListerner. Called by CameraController.
     */
    @Override
    public void onCameraEvent() {
        if (!followCamera) {
            return;
        }

        if (CameraController.isRectLocked()) {
            return;
        }

        // No repositioning until the first update has captured the reference sizes.
        if (cameraRefWidth == 0 || cameraRefHeight == 0) {
            return;
        }

        // Scales the captured offset by how much the camera size changed: with reference width
        // 1000, offset 200 and current width 1500, the offset becomes 300, so the spawner keeps
        // the same relative place on screen.
        float cameraUnitX = CameraController.getWidth() / cameraRefWidth;
        float offsetX = cameraUnitX * cameraOffsetX;

        if (position == null)
        {
            position = new Point();
        }
        position.x = CameraController.getCenterX() - offsetX;

        float cameraUnitY = CameraController.getHeight() / cameraRefHeight;
        float offsetY = cameraUnitY * cameraOffsetY;

        position.y = CameraController.getCenterY() - offsetY;
        //collision bounds
        top = position.y - 50;
        // Collision bounds become a fixed 100 by 100 box around the new position, replacing the
        // spawn-size box.
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;
    }

    /**
     * Each axis is captured once, while its reference size is still 0: the camera size and the
     * distance from the camera centre to the current position.
     */
    private void initCameraOffsets() {
        if (cameraRefHeight == 0) {
            cameraRefHeight = CameraController.getHeight();
            cameraOffsetY = CameraController.getCenterY() - position.y;
        }
        if (cameraRefWidth == 0) {
            cameraRefWidth = CameraController.getWidth();
            cameraOffsetX = CameraController.getCenterX() - position.x;
        }
    }

    private void moveAlongPath() {
        // The path returns a direction, which is then scaled by movementSpeed and deltaTime; the
        // old velocity is passed in and the new one is stored for the next call.
        Point newVelocity = pathWay.computeVelocity(position, velocity, movementSpeed, pathType);
        velocity = newVelocity;
        position.x += newVelocity.x * movementSpeed * deltaTime;
        position.y += newVelocity.y * movementSpeed * deltaTime;
    }

    /**
     * Keeps the laser beam's endpoints and collision quad in line with the spawner each update; it
     * does nothing when no laser exists.
     */
    private void updateCollision() {
        if (laser == null) {
            return;
        }
        // While LaserBooster is active, the beam is suspended and its geometry is left as it was.
        if (LaserBooster.active) {
            laser.suspended = true;
            return;
        }
        laser.suspended = false;

        // The end is the point laserLength to the right of the spawner, rotated about the spawner
        // by the spawner's rotation.
        float endX = Utility.rotateX(position.x, position.y, laserLength + position.x, position.y, rotation);
        float endY = Utility.rotateY(position.x, position.y, laserLength + position.x, position.y, rotation);
        // A laser whose parent has ID 100, the same check onCreatedAllObjects uses to mark player
        // lasers, always ends at the top edge of the camera.
        if (parent.ID == 100) {
            endY = CameraController.getTop();
        }
        laser.startPoint.x = position.x;
        laser.startPoint.y = position.y + 10;
        laser.endPoint.x = endX;
        laser.endPoint.y = endY;

        // The quad half-width is a quarter of the laser animation height scaled by the map's y
        // scale: height 80 at scale 1 gives 20.
        int halfWidth = (int) (laser.animation.getHeight() * entityMapInfo.scale[1]) / 4;
        float angle = Utility.atanDegrees((position.y - endY) / (position.x - endX));
        // Offsets perpendicular to the beam, used to widen the segment into a quad on both sides.
        float offsetX = Utility.sinDegrees(angle) * halfWidth;
        float offsetY = halfWidth * Utility.cosDegrees(angle);
        float deltaX = endX - position.x;
        float deltaY = endY - position.y;

        // the collision polygon is a quad around the beam, relative to the spawner position
        CollisionPoly poly = laser.collision.poly;
        Point[] points = poly.points;
        points[0].x = 0 - offsetX;
        points[0].y = offsetY + 0;
        points[1].x = offsetX + 0;
        points[1].y = 0 - offsetY;
        points[2].x = deltaX + offsetX;
        points[2].y = deltaY - offsetY;
        points[3].x = deltaX - offsetX;
        points[3].y = deltaY + offsetY;
        // The points above are relative, so the origin anchors the polygon at the spawner.
        poly.origin[0] = position.x;
        poly.origin[1] = position.y;
        laser.updateObjectBounds();
    }

    /**
     * Config has to load before initBounds and loadProperties, because every attribute lookup
     * falls back to spawnerConfig.
     */
    public BulletSpawner(EntityMapInfo entityMapInfo) {
        super(353, entityMapInfo);
        loadConstantsFromConfig();
        initBounds(entityMapInfo);
        loadProperties(entityMapInfo.attributes);
        BitmapCacher.loadShootAnimsSkeleton();
        this.skeletonAnimation = new SkeletonAnimation(this, BitmapCacher.shootAnimsSkeleton);
        // The "main" bone of the shoot-anim skeleton is the one update copies onto the parent's
        // shoot bone while anticipating.
        this.shootAnimBone = skeletonAnimation.spineSkeleton.skeleton.findBone("main");
    }

    /**
     * A negative scale on either axis mirrors the box horizontally: extents[0] and extents[2] swap
     * sides so that left and right follow facingDirection.
     */
    public final void initBounds(EntityMapInfo entityMapInfo)
    {
        float[] scale = entityMapInfo.scale;
        if(scale[0] < 0 || scale[1] < 0)
            facingDirection = -1;

        if(facingDirection == -1)
        {
            left = position.x + entityMapInfo.extents[2];
            right = position.x + entityMapInfo.extents[0];
        }
        else
        {
            left = position.x + entityMapInfo.extents[0];
            right = position.x + entityMapInfo.extents[2];
        }
        bottom = position.y + entityMapInfo.extents[3];
        top = position.y + entityMapInfo.extents[1];
    }

    /**
     * Walks the player's children and stops every spawner (ID 353) whose spawn timer is running;
     * deactivate(false) also stops activationTimer, so they do not restart on their own.
     */
    public static void deactivateAllSpawners(){
        ArrayList e = ViewGameplay.playerQuery.getPlayer().childrenList;
        if(e!=null){
            Iterator it = e.iterator();
            while (it.hasNext()){
                Entity obj = (Entity) it.next();
                if(obj!= null && obj.ID ==  353){
                    BulletSpawner s = (BulletSpawner) obj;
                    if(s.spawnTimer.isRunning()) ((BulletSpawner) obj).deactivate(false);
                }
            }
        }
    }

    @Override
    public void animationStateComplete(int state) {
        shootAnticipating = false;
    }

    /**
     * The entity attribute overrides the CSV value; the parse fails if neither source has the key.
     */
    private float getFloatAttribute(String name){
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(name, (String)spawnerConfig.attributeMap.get(name)));
    }

    public final String getStringAttribute(String name){
        return entityMapInfo.attributes.getOrDefault(name, (String)spawnerConfig.attributeMap.get(name));
    }

    public boolean isExpandingPattern(){
        return this.patternShootType == BulletSpawner.PatternShootType.circularExpand || this.patternShootType == BulletSpawner.PatternShootType.shapeExpand;
    }

    public boolean isDontCarePattern(){
        return this.patternShootType == BulletSpawner.PatternShootType.dontCare;
    }


    /**
     * Lets a spawner be fired on demand by another spawner; the name argument is not used.
     */
    public void onSpawnerTriggered(String name) {
        shoot();
    }

    /**
     * Resets the shot count and starts only the delay timer; spawnTimer is started by update when
     * that delay ticks.
     */
    public void activate() {
        if (tetherPowerUp != null) {
            tetherPowerUp.resetTether();
        }
        bulletsFired = 0;
        activationDelayTimer.startIfSet();
    }

    /**
     * Returns the arithmetic mean of the points; for an empty list the float division gives NaN.
     */
    public Point averagePoint(ArrayList points){
        float x = 0;
        float y = 0;
        for(int i = 0; i < points.size(); i++){
            x += ((Point)points.get(i)).x;
            y += ((Point)points.get(i)).y;
        }
        return new Point(x/points.size(), y/points.size());
    }

    /**
     * Integer division sets the step: n=8 gives 45, 90, ... 360, while n=7 gives 51 and ends at
     * 357. n=0 throws ArithmeticException.
     */
    public final MultiValueList buildOmnidirectionalAngles(int n) {
        MultiValueList result = new MultiValueList();
        int increment = 360 / n;
        int angle = increment;
        for (int i = 0; i < n; i++) {
            result.add(new SingleFloat(angle));
            angle += increment;
        }
        return result;
    }

    /**
     * With staySilent, activationTimer is restarted so spawning resumes when it ticks; without it,
     * the spawner stays off until activated again.
     */
    public void deactivate(boolean staySilent) {
        if (tetherPowerUp != null)
            tetherPowerUp.requestRelease();
        if (staySilent) {
            activationTimer.startIfSet();
        } else {
            activationTimer.stop();
        }

        if(this.name.contains("new")){
            System.out.println(this.name);
        }
        spawnTimer.stop();
    }

    /**
     * Replaces activeBullets with the list from PolygonMap.getCustomBullets, then kills each
     * bullet in it and sends it event 611 with this spawner as the source.
     */
    public final void destroyAllBullets(){
        killBulletsOnDie = true;
        activeBullets.clear();
        activeBullets = PolygonMap.getInstance().getCustomBullets();
        for(int i = 0; i < activeBullets.size(); i++){
            ((CustomBullet)activeBullets.get(i)).killBullet();
            ((CustomBullet)activeBullets.get(i)).onExternalEvent(611, this);
        }
    }

    /**
     * Debug aid: a 100-pixel line from the position along the current rotation.
     */
    public final void drawDirection(PolygonSpriteBatch spriteBatch, Point cameraOffset){
        Point center = this.position;
        float oX = center.x; float oY = center.y;
        float length = 100;
        Bitmap.drawLineOffset(spriteBatch, oX, oY, Utility.rotateX(oX, oY, oX + length, oY, this.rotation), Utility.rotateY(oX, oY, oX + length, oY, this.rotation), 2, 255,0,255,255,  cameraOffset);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if(spawnChainLightning)
            chainLightning.paint(spriteBatch, cameraOffset);

        if (Debug.topLevelDebug) {
            drawBounds(spriteBatch, cameraOffset);

            Bitmap.drawRect(spriteBatch,this.position.x - cameraOffset.x - 25, this.position.y - cameraOffset.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawRect(spriteBatch,this.position.x - cameraOffset.x - 3 , this.position.y - cameraOffset.y - 3, 6, 6, 255,0,255, 255);
            if (pathWay != null) {
                pathWay.paint(spriteBatch, cameraOffset);
            }
            drawDirection(spriteBatch, cameraOffset);
            if(!namespace.equals(""))
                Bitmap.drawTextOffset(spriteBatch, namespace + "", this.position.x, this.position.y, cameraOffset);
            if(targetedThunder != null){
                targetedThunder.paint(spriteBatch, cameraOffset);
            }
        }

    }

    @Override
    public void _deallocateClass() {
        if(deallocated) return;
        deallocated = true;
        if(spawnedBullets!=null)
            spawnedBullets.clear();
        if(patterns!=null)
            patterns.clear();
        if(patternRadii!=null)
            patternRadii.clear();
        if(patternPoints!=null)
            patternPoints.clear();

        if(spawnTimer!=null)
            spawnTimer.deallocate();
        spawnTimer = null;
        if(linkedEntity!=null)
            linkedEntity._deallocateClass();
        linkedEntity = null;
        if(bounds!=null)
            bounds.deallocate();
        bounds = null;
        if(skeletonAnimation!=null)
            skeletonAnimation.deallocate();
        skeletonAnimation = null;
        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void update() {
        if(spawnChainLightning){
            chainLightning.update();

            // The chain always starts from the nearest on-screen enemy to the player, not to the
            // spawner.
            if (chainLightningTimer.tick()) {
                GameObject toTarget = PolygonMap.getInstance().findNearestEnemyOnScreen(ViewGameplay.playerQuery.getPlayer(), null);
                if (toTarget != null)
                    chainLightning.startChain(toTarget);
            }
        }
        if(targetedThunder != null){
            targetedThunder.position.x = position.x;
            targetedThunder.position.y = position.y;
            targetedThunder.update();
        }
        updateCollision();

        // Called before rotation and position change this frame.
        saveOldParameters();
        rotation += angularVelocity;
        rotation = Utility.normalizeAngle(rotation);
        if (followCamera) {
            // Same offset scaling as onCameraEvent, but this path first captures the reference
            // sizes, which onCameraEvent waits for.
            initCameraOffsets();

            float cameraUnitX = CameraController.getWidth() / cameraRefWidth;
            float offsetX = cameraUnitX * cameraOffsetX;
            position.x = CameraController.getCenterX() - offsetX;

            float cameraUnitY = CameraController.getHeight() / cameraRefHeight;
            float offsetY = cameraUnitY * cameraOffsetY;
            position.y = CameraController.getCenterY() - offsetY;
        }

        if (pathWay != null)
            moveAlongPath();

        followParentBone();

        //copy the anticipation bone transform to the parent's shoot bone
        if (parent != null && parent.shootAnimBone != null && shootAnticipating && parent.ID != 100) {
            skeletonAnimation.update();
            parent.shootAnimBone.setX(shootAnimBone.getX());
            parent.shootAnimBone.setY(shootAnimBone.getY());
            parent.shootAnimBone.setScale(shootAnimBone.getScaleX(), shootAnimBone.getScaleY());
        }

        // activationTimer restarts spawning only if neither spawnTimer nor the activation delay is
        // already running.
        if (activationTimer.tick()) {
            if (!spawnTimer.isRunning() && !activationDelayTimer.isRunning()) {
                bulletsFired = 0;
                spawnTimer.startIfSet();
            }
        }
        // Player bullets are held back while Debug.cinematicAttributes is set; enemy bullets are
        // always fired.
        if (spawnTimer.advance(deltaTime)) {
            if(playerBullets && !Debug.cinematicAttributes){
                shoot();
            }else if(!playerBullets) {
                shoot();
            }
        }

        updateChildren();


        // When the secondary timer ticks, the linked spawner is moved to each recorded bullet in
        // turn and fired there, so it shoots once from every bullet's position.
        if(linkedSpawner != null && secondaryTimer != null && secondaryTimer.tick()){
            for(int i = 0; i< bulletsSpawned.size(); i++){
                Point cord = ((CustomBullet)bulletsSpawned.get(i)).position;
                this.linkedSpawner.position.x = cord.x;
                this.linkedSpawner.position.y = cord.y;
                this.linkedSpawner.saveOldParameters();
                this.linkedSpawner.onSpawnerTriggered(name);
            }
            secondaryTimer.stop();
            // The recorded bullets are kept while a speed change timer has not run as long as this
            // timer, because that step still needs them.
            if(speedChangeTimer == null || secondaryTimer.getElapsedFrames() >= speedChangeTimer.getElapsedFrames())
                this.bulletsSpawned.clear();
        }

        if(speedChangeTimer != null && speedChangeTimer.tick()){
            for(int i = 0; i< bulletsSpawned.size(); i++) {
                CustomBullet b = (CustomBullet) bulletsSpawned.get(i);
                // The multiplier is looked up by the timer's current duration, which is the
                // cumulative time key stored in onCreatedAllObjects; a "changeSpeed" of
                // "1-2,0.5-0.5" gives keys 1 and 1.5, doubling velocity at the first tick and
                // halving it at the next.
                b.velocity.x *= (Float) speedChanges.get(speedChangeTimer.getDurationSeconds());
                b.velocity.y *= (Float) speedChanges.get(speedChangeTimer.getDurationSeconds());
            }
            // Loads the next cumulative time into the timer; once none remain, the timer stops,
            // and the recorded bullets are cleared unless the secondary timer has run longer.
            if(this.speedChangeTimes.size() > 0){
                float time = (Float)speedChangeTimes.first();
                speedChangeTimes.remove(speedChangeTimes.first());
                speedChangeTimer.setDuration(time);
            }else {
                speedChangeTimer.stop();
                if(secondaryTimer == null || speedChangeTimer.getElapsedFrames() > secondaryTimer.getElapsedFrames())
                    this.bulletsSpawned.clear();
            }
        }

        // The delay is one-shot: it stops itself and starts spawnTimer.
        if(activationDelayTimer.tick()){
            activationDelayTimer.stop();
            spawnTimer.start(true);
        }
        if(!patternInitialized){
            patternInitialized = true;
            updateParentTargetAngle();
        }

    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float angle, float angleCosVal, float angleSinVal)
    {
        if(angle == 0 && deltaY == 0 && deltaX == 0)
            return;

        if(parentBone == null){
            saveOldParameters();
            position.x += deltaX;
            position.y += deltaY;

            // Rotates the translated position about the parent's position using the given cosine
            // and sine, then applies the difference, so the spawner orbits the parent.
            float x = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, angleCosVal, angleSinVal);
            float y = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, angleCosVal, angleSinVal);
            float changeInParentX = x - position.x;
            float changeInParentY = y - position.y;

            if(rotateWithParent)
                rotation += angle;

            position.x += changeInParentX;
            position.y += changeInParentY;

            PolygonMap temp =  PolygonMap.getInstance();
            // Keeps the map's spatial grid in line with the new position before children are
            // moved.
            if(temp != null && this.gameObject != null)
                temp.grid.updateEntityCells(this);
            updateChildren();
        }
    }

    @Override
    public void updateObjectBounds(){
        try {
            left =  position.x - (spawnWidth / 2);
            right = position.x + (spawnWidth / 2);
            top = position.y - (spawnHeight / 2);
            bottom = position.y + (spawnHeight / 2);
        }catch (Exception e){
            Debug.logInfo("ID ................ "+this.ID);
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        //Not implemented
    }

    /**
     * This and the other VFX callbacks release activeImpactVFX when it is the finished effect, so
     * the next shot can spawn a new muzzle effect.
     */
    @Override
    public void onVFXEvent(VFX vfx, int i, float v, String s) {
        clearVFXReference(vfx);
    }

    @Override
    public void onVFXComplete(VFX vfx, int i) {
        clearVFXReference(vfx);
    }

    @Override
    public void onFireVFXEvent(FireVFX fireVFX, int i, float v, String s) {
        clearVFXReference(fireVFX);
    }

    @Override
    public void onFireVFXComplete(FireVFX fireVFX, int i) {
        clearVFXReference(fireVFX);
    }

    @Override
    public void onSpriteVFXComplete(SpriteVFX spriteVFX, int i) {
        clearVFXReference(spriteVFX);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX additiveVFX, int i) {
        clearVFXReference(additiveVFX);
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX additiveVFX, int i, float v, String s) {
        clearVFXReference(additiveVFX);
    }

    @Override
    public void animationEvent(int i, float v, String s) {
        //	Not implemented
    }

    @Override
    public void delayedUpdate() {
        //	Not implemented
    }

    @Override
    public void resetGameObject() {
        // 	Not Implemented
    }

    @Override
    public void deallocate() {
        // 	Not Implemented
    }

    @Override
    public boolean onCollision(GameObject collider) {
        // 	Not Implemented
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String message, float linkedValue) {
        if(message.equals("angularVelocity"))
            angularVelocity =  linkedValue;

        if (message.equalsIgnoreCase("activate")) {
            if (linkedValue == 1) {
                activate();
            } else {
                deactivate(false);
            }
        }
        if (message.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDuration(linkedValue);
        } else if (message.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = linkedValue == 1;
        } else if (message.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }

        // A value of 1 is ignored; otherwise the new duration is set and the timer is restarted
        // only if it was already running.
        if(message.equalsIgnoreCase("activationTimer") && linkedValue != 1 && activationTimer != null){
            boolean active = activationTimer.isRunning();
            activationTimer.setDuration(linkedValue);
            if(active)
                activationTimer.startIfSet();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String message, String linkedMessage) {
        if (message.equalsIgnoreCase("followCamera")) {
            followCamera = linkedMessage.equals("true");
        }
    }

    @Override
    public void setRemove(boolean toRemove) {
        super.setRemove(toRemove);

        if(laser != null)
            laser.setRemove(toRemove);
        if(chainLightning != null)
            chainLightning.clearBolts();
    }

    @Override
    public void onDestroy() {
        // Bullets are killed before the superclass tears the spawner down.
        if(this.destroyBulletsOnDie){
            this.destroyAllBullets();
        }
        super.onDestroy();
    }

    @Override
    public boolean shouldUpdateObject(Rect viewPort) {
        // Marks the spawner as global on every check, before the superclass decides.
        this.isGlobalEntity = true;
        return super.shouldUpdateObject(viewPort);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String[] temp = Utility.splitString(getStringAttribute("bulletSpawnerToActivate"), "-");
        if(!temp[1].equals("null")){
            bulletsSpawned = new ArrayList();
            float time = Float.parseFloat(temp[0]);
            secondaryTimer = new Timer(time);
            // Looks in decorations first, then game objects: "0.5-spawnerB" with namespace "_x"
            // looks up "spawnerB_x".
            linkedSpawner = (BulletSpawner) PolygonMap.decorationsByName.get(temp[1]+namespace);
            if(linkedSpawner == null)
                linkedSpawner = (BulletSpawner) PolygonMap.gameObjectsByName.get(temp[1]+namespace);
        }

        // "changeSpeed" is a comma-separated list of "delay-multiplier" pairs. Entries whose
        // multiplier is "null" are skipped and their delay is not added. Delays accumulate, so
        // "1-2,0.5-0.5" stores times 1 and 1.5.
        String speedDef = getStringAttribute("changeSpeed");
        if(speedDef != null){
            speedChanges = new DictionaryKeyValue();
            speedChangeTimes = new TreeSet();
            bulletsSpawned = new ArrayList();
            String[] temp1 = Utility.splitString(speedDef, ",");
            float cumulativeTime  = 0;
            for(int i = 0; i < temp1.length; i ++){
                String[] temp2 = Utility.splitString(temp1[i], "-");
                if(!temp2[1].equals("null")){
                    cumulativeTime += Float.parseFloat(temp2[0]);
                    float value  = Float.parseFloat(temp2[1]);
                    speedChangeTimes.add(cumulativeTime);
                    speedChanges.put(cumulativeTime,value);
                }
            }
            // The earliest time goes into the timer right away; the TreeSet keeps the rest sorted
            // for update.
            if(speedChangeTimes.size() > 0){
                speedChangeTimer = new Timer((Float)speedChangeTimes.first());
                speedChangeTimes.remove(speedChangeTimes.first());
            }
        }

        // A laser needs a parent, since its player flag comes from the parent's ID, and it uses
        // the first animation id.
        boolean requireLaser = Boolean.parseBoolean(getStringAttribute("spawnLaser"));
        String anticipationAnimName = getStringAttribute("laserAnticipation");

        if(requireLaser){
            boolean playerBullet = parent.ID == 100;
            laser = new LaserBeam(77, entityMapInfo, this.damage, playerBullet, PlatformService.getCachedValue(animIds[0]),anticipationAnimName ,this.impactVFX);
            laser.startPoint = new Point(position.x, position.y);
            laser.endPoint = new Point(position.x, position.y);
            PolygonMap.getInstance().addEntity(laser);
            this.laser.setFlagged(true);

            this.laserLength =Integer.parseInt(getStringAttribute("laserLenght"));
        }
        // "patterns" is a "|"-separated list of "name,scaleInc,repeat,scale" entries, where "---"
        // keeps the default for repeat or scale; the shoot and pattern types are read only when
        // patterns exist.
        String patternDef = getStringAttribute("patterns");

        if(patternDef != null) {
            String[] tokens = patternDef.split("\\|");
            if (tokens != null) {
                this.patternShootType = PatternShootType.valueOf(getStringAttribute("patternShootType"));
                this.patternType = PatternType.valueOf(getStringAttribute("patternType"));
                ArrayList tempPoints;
                for (int i = 0; i < tokens.length; i++) {
                    String[] patternInfo = tokens[i].split(",");
                    String patternName = patternInfo[0];
                    float scale = 1;
                    float scaleInc = 1;
                    int patternRepeat = 1;
                    if(patternInfo.length > 1){
                        scaleInc = Float.parseFloat(patternInfo[1]);
                    }if(patternInfo.length > 2 && !patternInfo[2].equals("---")){
                        patternRepeat = Integer.parseInt(patternInfo[2]);
                    }if(patternInfo.length > 3 && !patternInfo[3].equals("---")){
                        scale = Float.parseFloat(patternInfo[3]);
                    }
                    tempPoints = BulletPatternGenerator.getInstance().generatePattern(patternName, scale);
                    // The average is taken from the generated points before any repeat or scaling.
                    Point average = averagePoint(tempPoints);
                    float angle = 360/(float)patternRepeat;
                    ArrayList list1 = new ArrayList();
                    // A repeat of r adds r copies rotated by 360/r, 2*360/r, ... up to 360
                    // degrees, each scaled by scaleInc: r=3 gives copies at 120, 240 and 360.
                    if(patternRepeat > 1){
                        float tempAngle = angle;
                        for(int j = 0; j <= patternRepeat-1; j++){
                            for(int k = 0; k < tempPoints.size(); k++) {
                                float x = Utility.scaledRotateX(0,0,((Point)tempPoints.get(k)).x, ((Point)tempPoints.get(k)).y, tempAngle,scaleInc,scaleInc);
                                float y =Utility.scaledRotateY(0,0,((Point)tempPoints.get(k)).x, ((Point)tempPoints.get(k)).y, tempAngle,scaleInc,scaleInc);
                                list1.add(new Point(x,y));
                            }
                            tempAngle += angle;
                        }
                        tempPoints.clear();
                        for(int j = 0; j < list1.size(); j++){
                            tempPoints.add((Point)list1.get(j));
                        }
                    }else if(scaleInc != 1){
                        float tempAngle = 0;
                        for(int k = 0; k < tempPoints.size(); k++) {
                            float x = Utility.scaledRotateX(0,0,((Point)tempPoints.get(k)).x, ((Point)tempPoints.get(k)).y, tempAngle,scaleInc,scaleInc);
                            float y =Utility.scaledRotateY(0,0,((Point)tempPoints.get(k)).x, ((Point)tempPoints.get(k)).y, tempAngle,scaleInc,scaleInc);
                            list1.add(new Point(x,y));
                        }
                        tempPoints.clear();
                        for(int j = 0; j < list1.size(); j++){
                            tempPoints.add((Point)list1.get(j));
                        }
                    }
                    // The radius is the largest distance of any point from the spawner origin; it
                    // starts at the smallest positive float, so all-zero points give that value.
                    float maxValue = Float.MIN_VALUE;
                    for(int j = 0; j < tempPoints.size(); j++){
                        float temp_radius =  Utility.distanceBetweenCoords(0,0,((Point)tempPoints.get(j)).x, ((Point)tempPoints.get(j)).y);
                        if(temp_radius > maxValue)
                            maxValue = temp_radius;
                    }
                    patternPoints.put(tempPoints, average);
                    patternRadii.put(tempPoints, maxValue);
                    patterns.add(tempPoints);
                }
            }
        }
        // Every thunder and tether attribute below is parsed even when the feature is off, so each
        // one needs a parseable value.
        boolean spawnThunder = Boolean.parseBoolean(getStringAttribute("spawnTargetedThunder"));
        int radius = Integer.parseInt(getStringAttribute("targetedThunderRadius"));
        int thunderDamage = Integer.parseInt(getStringAttribute("targetedThunderDamage"));
        String targettedThunderAnim = getStringAttribute("targetedThunderAnim");
        String targettedThunderImpact = getStringAttribute("targetedThunderImpact");
        float recoveryTime = getFloatAttribute("targetedThunderCooldown");
        if(spawnThunder) {
            targetedThunder = new TargetedThunder(radius, thunderDamage, TargetedThunder.types.valueOf(getStringAttribute("targetedThunderType")), targettedThunderAnim,targettedThunderImpact, recoveryTime);
        }

        boolean spawntether = Boolean.parseBoolean(getStringAttribute("spawnTetherPowerUp"));
        int tetherRadius = Integer.parseInt(getStringAttribute("tetherTargetRadius"));
        int damagePerSecond = Integer.parseInt(getStringAttribute("tetherDamagePerSecond"));
        String tetherEffectAnim = getStringAttribute("tetherAnim");
        String tetherBulletAnim = getStringAttribute("tetherBulletAnim");
        float cooldown = getFloatAttribute("tetherCooldown");
        float attackDuration = getFloatAttribute("tetherAttackDuration");
        // The tether is added to the map as its own entity.
        if(spawntether) {
            tetherPowerUp = new TetherPowerUp(this, tetherRadius, damagePerSecond, tetherEffectAnim, tetherBulletAnim,TetherPowerUp.types.valueOf(getStringAttribute("tetherPowerUpType")), cooldown, attackDuration);
            PolygonMap.getInstance().addEntity(tetherPowerUp);
        }
        // Tells the parent that one of its spawners aims at the player.
        if(this.parent != null && this.targetPlayer)
            this.parent.spawnerTargettingPlayer = true;
    }

    @Override
    public void onCinematicEvent(String event, String[] args, Cinematic object) {
        super.onCinematicEvent(event, args, object);
        if (event.equalsIgnoreCase("activate")) {
            activate();
        } else if (event.equalsIgnoreCase("deactivate")) {
            deactivate(false);
        } else if (event.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDuration(Float.parseFloat(args[1]));
        } else if (event.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = Boolean.parseBoolean(args[1]);
        } else if (event.equalsIgnoreCase("followCamera")) {
            followCamera = args[0].equals("true");
        } else if (event.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    public void followParentBone() {
        // Does nothing unless the spawner is attached to a bone.
        if (parentBone == null) return;
        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();
        if(rotateWithParentBone) {
            if(useWorldRotation){       //If we want to use world rotation, use the bone's world rotation
             // Rotation is the offset minus the bone angle: offset 90 with a bone angle of 30
             // gives 60.
             rotation = rotationBoneOffset - parentBone.getWorldRotationX();
            }else{
             rotation = rotationBoneOffset - parentBone.getRotation();
            }
        }

        // The bone's scale is also copied, overriding the spawner's own scale.
        setScale(parentBone.getScaleX(), parentBone.getScaleY());
    }

    /**
     * A fixed value; one-argument entries in parseRangeList become this.
     */
    public class SingleFloat implements MultiValueElement {
        public float value;

        public SingleFloat(String angle) {
            this.value = Float.parseFloat(angle);
        }

        public SingleFloat(float value) {
            this.value = value;
        }

        @Override
        public float getValue() {
            return value;
        }
    }

    /**
     * Random float drawn on every getValue call.
     */
    public class RangeFloat implements MultiValueElement {
        public float minValue;
        public float maxValue;

        public RangeFloat(String minValue, String maxValue) {
            this.minValue = Float.parseFloat(minValue);
            this.maxValue = Float.parseFloat(maxValue);
        }

        @Override
        public float getValue() {
            // Passes maxValue + 0.1 as the upper bound of the draw.
            return PlatformService.randomFloatRange(minValue, maxValue + 0.1f);
        }
    }

    /**
     * Random integer drawn on every getValue call.
     */
    public class RangeInt implements MultiValueElement {
        public int minValue;
        public int maxValue;

        public RangeInt(String minValue, String maxValue) {
            this.minValue = Integer.parseInt(minValue);
            this.maxValue = Integer.parseInt(maxValue);
        }

        @Override
        public float getValue() {
            // Passes maxValue + 1 as the upper bound of the draw.
            return (float) PlatformService.randomIntRange(minValue, maxValue + 1);
        }
    }

    /**
     * Entity attribute first, then CSV, or null when neither has it. Entries are comma-separated;
     * "a-b" becomes a range, float when either side contains an f or F, else an integer range.
     * "90-180,270" gives RangeInt(90,180) and SingleFloat(270); "0.5f-1.5f" gives RangeFloat.
     */
    public final MultiValueList parseRangeList(String attribute) {
        MultiValueList result = new MultiValueList();
        String o = entityMapInfo.attributes.getOrDefault(attribute, (String) spawnerConfig.attributeMap.get(attribute));
        if (o == null) return null;
        String[] ranges = o.split(",");
        for (int i = 0; i < ranges.length; i++) {
            String r = ranges[i];
            if (r.contains("-")) {
                String[] vals = r.split("-");
                if (vals[0].toLowerCase().contains("F".toLowerCase()) || vals[1].toLowerCase().contains("F".toLowerCase()))
                    result.add(new RangeFloat(vals[0], vals[1]));
                else
                    result.add(new RangeInt(vals[0], vals[1]));
            } else
                result.add(new SingleFloat(r));
        }
        return result;
    }

    /**
     * Holds two independent cursors: index, used by nextValue, which can be held, and
     * sequentialIndex, used by nextSequentialValue, so reading the parent's target angle does not
     * shift the firing order.
     */
    public class MultiValueList {
        public int index;
        public int sequentialIndex;
        public boolean indexHeld;
        public ArrayList values;

        public void add(MultiValueElement element) {
            if (values == null)
                values = new ArrayList();
            values.add(element);
        }

        /**
         * Even-sized lists average the two middle values, moving the first by -360 when above 270,
         * so 350 and 10 average to 0 instead of 180. Odd-sized lists return the middle value.
         * Range elements return a fresh random draw.
         */
        public float getMedianValue() {
            if (values.size() % 2 == 0) {
                int minMedianVal = (values.size() / 2) - 1;
                int maxMedianVal = (values.size() / 2);
                float angleRange1 = ((MultiValueElement) values.get(minMedianVal)).getValue();
                angleRange1 = angleRange1 > 270 ? angleRange1 - 360 : angleRange1;
                float angleRange2 = ((MultiValueElement) values.get(maxMedianVal)).getValue();
                return Utility.normalizeAngle((angleRange1 + angleRange2) / 2);
            } else {
                int medianVal = (values.size() / 2);
                return ((MultiValueElement) values.get(medianVal)).getValue();
            }
        }

        /**
         * Returns the current element and moves on, wrapping to 0; while held, the same element is
         * returned each time.
         */
        public float nextValue() {
            MultiValueElement result = (MultiValueElement) values.get(index);
            if (!indexHeld) {
                index++;
                if (index >= values.size())
                    index = 0;
            }
            return result.getValue();
        }

        public float nextSequentialValue() {
            MultiValueElement result = (MultiValueElement) values.get(sequentialIndex);
            sequentialIndex++;
            if (sequentialIndex >= values.size())
                sequentialIndex = 0;
            return result.getValue();
        }

        public void holdIndex() {
            indexHeld = true;
        }

        /**
         * Releasing advances the cursor one step and then lets nextValue move it again.
         */
        public void releaseIndex() {
            ++index;
            if (index >= values.size())
                index = 0;
            indexHeld = false;
        }
    }

    public interface MultiValueElement {
        float getValue();
    }

    public final void applyTrailEffect(String trailAnimName) {
    }

    /**
     * With 3 bullets, gap 20 and base 100, forward mode gives 80, 100, 120, 80, ... Reverse mode
     * bounces and repeats each end: 80, 100, 120, 120, 100, 80, 80, ... A span of 0, which
     * includes a count of 1, returns the base and avoids dividing by zero.
     */
    public final float nextOffsetX(float baseX){

        if(offsetXSpan == 0){
            return baseX;
        }

        float x;
        x = (baseX - offsetXSpan/2) + offsetIndex * (offsetXSpan/(offsetXNoOfBullets-1));
        offsetIndex += offsetXStep;

        advanceOffsetIndex();
        return x;
    }

    /**
     * Forward mode wraps to 0 after the last slot; reverse mode flips the step at either end and
     * stays on the end slot.
     */
    public final void advanceOffsetIndex() {
        if(this.offsetXDirection == offsetDirectionForward){
            if(offsetIndex == offsetXNoOfBullets){
                offsetIndex = 0;
            }
        }else{
            if(offsetIndex == -1){
                offsetXStep = 1;
                offsetIndex = 0;
            }else if (offsetIndex == offsetXNoOfBullets) {
                offsetXStep = -1;
                offsetIndex = offsetXNoOfBullets-1;
            }
        }

    }

    /**
     * Publishes the spawner's aim to a non-player parent: 270 for omnidirectional, the next
     * sequential angle for single shots, and the median of angleRange for fans. Offsets in a fan
     * are centred on zero and add nothing; each list adds rotation when
     * addSelfRotationToAngleRange is set.
     */
    public final void updateParentTargetAngle() {
        if(this.parent == null || this.parent.ID == 100){
            return;
        }
        if(this.omnidirectionalShoot){
            this.parent.spawnerTargetAngle = 270;
        }else if(this.simultaneousBullets < 2){
            float baseAngle = 0;
            if(angleRange != null)
                baseAngle += angleRange.nextSequentialValue() + (this.addSelfRotationToAngleRange ? this.rotation : 0);

            if(this.angleOffsets != null){
                baseAngle += this.angleOffsets.nextSequentialValue() + (this.addSelfRotationToAngleRange ? this.rotation : 0);
            }
            this.parent.spawnerTargetAngle = baseAngle;
        }else {
            float baseAngle = 0;
            if(angleRange != null)
                baseAngle += angleRange.getMedianValue() + (this.addSelfRotationToAngleRange ? this.rotation : 0);

            if(this.angleOffsets != null){
                baseAngle += 0 + (this.addSelfRotationToAngleRange ? this.rotation : 0);
            }

            this.parent.spawnerTargetAngle = Utility.normalizeAngle(baseAngle);
        }
    }

    /**
     * Every timer-driven and externally triggered shot passes through here, and the shot count is
     * checked only after all bullets are fired.
     */
    public final void shoot() {
        if (parent != null) {

            // Anticipation plays only when the parent asks for it and this spawner is attached to
            // the parent's shoot bone.
            if (parent.playShootAnticipation && parentBone != null && parentBone.equals(parent.shootAnimBone)) {
                this.shootAnticipating = true;
                skeletonAnimation.setAnimation(shootAnimToSet, true, 1);
            }
        }
        // The lightning, secondary and speed-change timers are started by the first shot and are
        // not restarted while they run.
        if(spawnChainLightning) {
            if(!chainLightningTimer.isRunning())
                chainLightningTimer.startIfSet();
        }
        if(secondaryTimer != null && !secondaryTimer.isRunning()){
            this.secondaryTimer.startIfSet();
        }
        if(speedChangeTimer != null && !speedChangeTimer.isRunning()){
            this.speedChangeTimer.startIfSet();
        }

        if (soundId != -1) {
            SoundManager.playSound(soundId, volume, false);
        }

        // Only one muzzle effect at a time. bulletData.spawner is this spawner, so the branches
        // test its own fields; a player spawner on a bone spawns the effect on that bone with the
        // bone's rotation.
        if(muzzleVFX != null && this.activeImpactVFX == null){
            int effectId;
            if(bulletData.spawner.playerBullets && bulletData.spawner.parentBone != null){
                this.activeImpactVFX = VFXData.spawn(muzzleVFX, position, false, 1, bulletData.spawner.parentBone.getRotation(), 1, false, this, true, bulletData.spawner.parentBone);
            }else if(bulletData.spawner.playerBullets){
                this.activeImpactVFX = VFXData.spawn(muzzleVFX, position, false, 1, 0, 1, false, this, false, null);
            }else if(bulletData.spawner.omnidirectionalShoot){
                effectId = PlatformService.hashString("impact_red10");
                this.activeImpactVFX = AdditiveVFX.createAdditiveVFX(effectId, position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            }else if(bulletData.spawner.simultaneousBullets > 1){
                effectId = PlatformService.hashString("impact_red6");
                this.activeImpactVFX = AdditiveVFX.createAdditiveVFX(effectId, position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            }else if(bulletData.spawner.targetPlayer){
                effectId = PlatformService.hashString("impact_red8");
                this.activeImpactVFX = AdditiveVFX.createAdditiveVFX(effectId, position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            }else{
                effectId = PlatformService.hashString("impact_red8");
                this.activeImpactVFX = AdditiveVFX.createAdditiveVFX(effectId, position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
            }

        }

        if(patterns.size() > 0){
            // Stacked fires every pattern in the same shot, each handed to the formation manager
            // separately.
            if(patternType == PatternType.stacked){
                for(int i = 0; i < patterns.size(); i++){
                    currentPattern = (ArrayList)patterns.get(i);
                    for(int j = 0; j < currentPattern.size(); j++){
                        this.fireAtPoint(this.position.x + ((Point)currentPattern.get(j)).x, this.position.y + ((Point)currentPattern.get(j)).y, j);
                    }

                    firePattern(spawnedBullets);
                }
            }else if(patternType == PatternType.sequential) {
                currentPattern = (ArrayList) patterns.get(sequentialIndex);
                for (int j = 0; j < currentPattern.size(); j++) {
                    this.fireAtPoint(this.position.x + ((Point) currentPattern.get(j)).x, this.position.y + ((Point) currentPattern.get(j)).y, j);
                }
                firePattern(spawnedBullets);
                sequentialIndex++;
                if (sequentialIndex >= patterns.size()) {
                    sequentialIndex = 0;
                }
            }else if(patternType == PatternType.random){
                for(int i = 0; i < patterns.size(); i++){
                    // Random picks with replacement, so one pattern may be fired more than once in
                    // the same shot.
                    currentPattern = (ArrayList)patterns.get(PlatformService.randomIntRange(0,patterns.size()));
                    for(int j = 0; j < currentPattern.size(); j++){
                        this.fireAtPoint(this.position.x + ((Point)currentPattern.get(j)).x, this.position.y + ((Point)currentPattern.get(j)).y, j);
                    }
                    firePattern(spawnedBullets);
                }
            }

        }else{
            // Plain shots: simultaneousBullets bullets, none if it is 0. Omnidirectional spawners
            // hold the speed cursor for each bullet and release it afterwards.
            for(int i = 0; i < simultaneousBullets; i++) {

                if (omnidirectionalShoot) {
                    bulletSpeeds.holdIndex();
                }

                fireBullet();

                if (omnidirectionalShoot) {
                    bulletSpeeds.releaseIndex();
                }
            }
        }

        // Reaching the limit deactivates with staySilent, so activationTimer can start a new
        // round, and may remove the spawner.
        if (this.maxBullets != -1) {
            if (bulletsFired >= this.maxBullets) {
                if(removeOnFinish){
                    this.setRemove(true);
                }
                this.deactivate(true);
            }
        }
    }

    /**
     * True when targetPlayer is set with dontCare, or whenever scaleVelocity is nonzero.
     * Otherwise, with scaleVelocity 0, angularVelocity does not change the answer: true only for
     * dontCare with a shared angleRange or targetPlayer.
     */
    public final boolean usesSimpleShooting(float scaleVelocity, float angularVelocity){
        if(this.targetPlayer && this.isDontCarePattern()){
            return true;
        }else if(scaleVelocity == 0  && angularVelocity == 0){
            if(this.isDontCarePattern() && ((this.angleRange != null && !this.angleRangePerBullet) || this.targetPlayer)){
                return true;
            }else{
                return false;
            }
        }else if(scaleVelocity == 0  && angularVelocity != 0){
            if(this.isDontCarePattern() && ((this.angleRange != null && !this.angleRangePerBullet) || this.targetPlayer)){
                return true;
            }else{
                return false;
            }
        }else {
            return true;
        }
    }

    /**
     * The simple path gives the whole formation one velocity from the next angle and speed, plus
     * the pattern's scale and spin speeds; the other path lets the formation manager use each
     * bullet's own direction.
     */
    public final void firePattern(ArrayList spawnedBullets){
        if(this.usesSimpleShooting(this.patternScaleSpeed, this.patternAngularVelocity)){
            float offSetRotation = 0, velX, velY;
            if(this.angleRange != null)
                offSetRotation += this.angleRange.nextValue() + (this.addSelfRotationToAngleRange ? this.rotation : 0);

            float speed = bulletSpeeds.nextValue();
            velX = Utility.cosDegrees(offSetRotation)*speed;
            // y is negated, so an angle of 90 gives velocity (0, -speed).
            velY = -Utility.sinDegrees(offSetRotation)*speed;
            FormationManager.getInstance().spawnDynamicFormation(currentPattern, this.patternScaleSpeed, this.patternAngularVelocity, this, spawnedBullets, velX,velY);
        }else{
            FormationManager.getInstance().spawnFormation(currentPattern, spawnedBullets, this);
        }
        // Cleared so the next pattern in the same shot starts from an empty list.
        spawnedBullets.clear();

    }

    public final void clearVFXReference(Entity vfx){
        // Compares by UID rather than by reference.
        if(activeImpactVFX != null && vfx.UID == activeImpactVFX.UID){
            activeImpactVFX = null;
        }
    }

    /**
     * Builds the bullet template and the impact, muzzle and sound settings once per spawner;
     * fireBullet and fireAtPoint only fill in the per-shot fields.
     */
    public final void loadBulletData() {

        bulletData = new BulletData();
        bulletData.isAdditiveAnim = Boolean.parseBoolean(getStringAttribute("isAdditiveAnim"));
        bulletData.scaleX = getScaleX();
        bulletData.scaleY = getScaleY();
        bulletData.dirX = Utility.cosDegrees(rotation);
        bulletData.dirY = -Utility.sinDegrees(rotation);
        bulletData.spawner = this;
        this.bulletSpeeds = this.parseRangeList("bulletSpeedRange");
        // angleRange is read only when the entity itself defines it, and omnidirectionalShoot is
        // read only from the entity (default "false"); omnidirectional angles replace any
        // angleRange.
        if (entityMapInfo.attributes.containsKey("angleRange")) {
            this.angleRange = this.parseRangeList("angleRange");
        }
        if (entityMapInfo.attributes.getOrDefault("omnidirectionalShoot", "false").equals("true")) {
            this.omnidirectionalShoot = true;
            this.angleRange = buildOmnidirectionalAngles(this.simultaneousBullets);
        }
        bulletData.damage = getFloatAttribute("bulletDamage");
        bulletData.lifeTime = getFloatAttribute("lifeTime");
        bulletData.chaser = Boolean.parseBoolean(getStringAttribute("isChaser"));
        bulletData.hp = getFloatAttribute("bulletHP");
        bulletData.applyGravity = Boolean.parseBoolean(getStringAttribute("applyGravity"));
        // 1 marks a destroyable bullet and 2 a non-destroyable one.
        bulletData.destroyableType = Boolean.parseBoolean(getStringAttribute("isBulletDestroyable")) ? 1 : 2;
        bulletData.chaseTime = getFloatAttribute("chasingTimer");
        bulletData.killOnPlayerCollision = Boolean.parseBoolean(getStringAttribute("killBulletOnPlayerCollision"));
        bulletData.bounceOnEdges = Boolean.parseBoolean(getStringAttribute("bounceInScreen"));
        bulletData.targetEnemyTime = getFloatAttribute("targetEnemyTime");

        final String animIdsString = getStringAttribute("animation");
        String[] animStrings = animIdsString.split(",");
        animIds = new int[animStrings.length];
        for (int i = 0; i < animStrings.length; i++) {
            animIndex = 0;
            animIds[i] = PlatformService.hashString(animStrings[i]);
        }

        String critDmgOnlyAnimName = getStringAttribute("critDmgOnlyAnimation");
        critDmgOnlyAnimation = PlatformService.hashString(critDmgOnlyAnimName);

        String impactVFXS = getStringAttribute("defaultTmpactVFX");

        // Impact entries are keyed by the whole animation string, including any commas. A
        // "-"-separated entry is picked from at random once here, not per bullet.
        String value = (String)impactConfig.attributeMap.get(animIdsString);
        if(value != null){
            String[] allImpacts = value.split("-");
            impactVFXS = allImpacts[PlatformService.randomIntBelow(allImpacts.length)];
        }

        shootAnimToSet = PlatformService.hashString(getStringAttribute("shootAnimToSet"));

        this.impactVFX = VFXData.load(impactVFXS);

        String critDmgOnlyImpactVFXS = getStringAttribute("critDmgOnlyImpactVFX");

        // an impact entry for the crit animation selects the animation's impact entry instead of the attribute
        if((String)impactConfig.attributeMap.get(critDmgOnlyAnimName) != null){
            critDmgOnlyImpactVFXS = value;
        }

        // Muzzle and sound entries use the animation string plus "Muzzle" or "Sound" as the key.
        String muzzle = (String)impactConfig.attributeMap.get(animIdsString+"Muzzle");
        if(muzzle != null){
            muzzleVFX = VFXData.load(muzzle);
        }

        if(animIdsString.equals("saw"))
            System.out.println("");
        String soundList = (String)impactConfig.attributeMap.get(animIdsString+"Sound");
        if(soundList != null){
            impactSoundIds = new ArrayList();
            // Each name is loaded from "audio/explosion/<name>.ogg" and stored by its hash, which
            // fireBullet and fireAtPoint pass on to every bullet.
            String[] sounds = soundList.split("-");
            for(int i = 0; i < sounds.length; i++) {
                SoundManager.loadSound(PlatformService.hashString(sounds[i]), "audio/explosion/" + sounds[i] + ".ogg" );
                impactSoundIds.add(PlatformService.hashString(sounds[i]));
            }
        }

        critDmgOnlyImpactVFX = VFXData.load(critDmgOnlyImpactVFXS);


        bulletData.tintR = 0;
        bulletData.tintG = 0;
        bulletData.tintB = 0;
        bulletData.flipY = Boolean.parseBoolean(getStringAttribute("flipYBasedOnDirection"));

        String impactCamShakeAnim = getStringAttribute("impactCamShakeAnim");
        if(impactCamShakeAnim != null) {
            String[] camShakeAnims = impactCamShakeAnim.split(",");
            int[] camShakeAnimsIds = new int[camShakeAnims.length];
            for (int i = 0; i < camShakeAnims.length; i++) {
                camShakeAnimsIds[i] = PlatformService.hashString(camShakeAnims[i]);
            }
            bulletData.impactCamShakeAnims = camShakeAnimsIds;
        }
    }

    /**
     * Fires one plain bullet from the next horizontal offset slot, at the position's height.
     */
    private void fireBullet(){
        float x = nextOffsetX(position.x);

        bulletData.animationId = animIds[animIndex];
        animIndex++;
        if (animIndex >= animIds.length) {
            animIndex = 0;
        }
        bulletData.impactVFX = impactVFX;
        bulletData.muzzleVFX = muzzleVFX;
        bulletData.impactSoundIds = impactSoundIds;
        bulletData.initialX = x;
        bulletData.initialY = position.y;
        bulletData.drawOrder = drawOrder;
        bulletData.parentBone = forwardParentBone ? parentBone : null;
        bulletData.rotateWithParentBone = rotateWithParentBone;
        // Aim order: the spawner's rotation, then angleRange if present; targetPlayer overrides
        // both; angleOffsets are added to whichever applies; a nearest enemy found by
        // targetNearestEnemy overrides everything.
        float offSetRotation = this.rotation;
        if (this.angleRange != null)
            offSetRotation = this.angleRange.nextValue() + (this.addSelfRotationToAngleRange ? this.rotation : 0f);

        if (targetPlayer)
            offSetRotation = EnemyUtils.distanceToPlayer(x, position.y, ViewGameplay.playerQuery.getPlayer());
        if (angleOffsets != null)
            offSetRotation = offSetRotation + angleOffsets.nextValue() + (this.addSelfRotationToAngleRange ? this.rotation : 0f);

        if (this.targetNearestEnemy){
            // Passes 50*50, the squared form of 50, as the search limit.
            Entity t = PolygonMap.getInstance().findNearestTargetInList(position, 50*50, null);
            if(t != null) {
                offSetRotation =(float) Utility.angleBetweenPoints(this.position, t.position);
            }
        }
        bulletData.dirX = Utility.cosDegrees(offSetRotation);
        bulletData.dirY = -Utility.sinDegrees(offSetRotation);
        // The bullet's drawn angle is the firing angle turned by 180 degrees.
        bulletData.angle = offSetRotation - 180;
        bulletData.speed = bulletSpeeds.nextValue();
        // DDA scales speed only for enemy bullets here.
        if (DDA.isEnabled() && !this.playerBullets) { //If DDA is enabled, enemy bullet speed is scaled.
            bulletData.speed *= DDA.getEnemyBulletSpeedMultiplier();
        }

        bulletData.isCritDmgOnly = PlatformService.randomFloatRange(0.f,1.f) < critDmgOnlyProbability;
        if (bulletData.isCritDmgOnly) {
            bulletData.animationId = critDmgOnlyAnimation;
            bulletData.impactVFX = critDmgOnlyImpactVFX;
        }
        bulletData.skin = bulletSkin;
        bulletData.shootBones = shootBones;
        bulletData.subtype = bulletSubtype;
        bulletData.variant = bulletVariant;
        bulletData.isTemporary = false;
        bulletData.isPlayerBullet = playerBullets;
        bulletData.dynamicScale = dynamicScale;
        bulletData.maxScale = bulletMaxScale;
        bulletData.setOnGround = setOnGround;
        if(!bulletData.isPlayerBullet){
            // The level multiplier can only raise damage: 10 with multiplier 1.5 gives 15, while
            // 0.5 gives 5, which is put back to 10.
            float loadOut = LevelInfo.getCurrentLevel().enemyBulletDamageMultiplier;
            float v = bulletData.damage;
            bulletData.damage*= loadOut;
            if(bulletData.damage<=v) {
                bulletData.damage = v;
            }
        }
        CustomBullet newBullet = CustomBullet.generateBullet(bulletData);
        // Player bullets get their damage set on the bullet itself, then scaled by the debug
        // factor and the DDA multiplier.
        if(playerBullets && newBullet != null) {
            newBullet.setPlayerType();
            newBullet.damage = bulletData.damage;
            if(Debug.highDamage)
                newBullet.damage *=10;
            if(DDA.isEnabled()) {
                newBullet.damage *= DDA.getPlayerBulletDmgMultiplier();
            }
        }
        if(newBullet!= null  && this.bulletsSpawned != null) {
            this.bulletsSpawned.add(newBullet);
        }

        // Counted only for limited spawners, which shoot checks after each round.
        if (this.maxBullets != -1)
            bulletsFired++;
    }

    /**
     * Starts each bullet at the spawner's position; the target point only sets the direction, and
     * only for expanding patterns.
     */
    public final void fireAtPoint(float x, float y, int index){
        bulletData.animationId = animIds[animIndex];
        animIndex++;
        if (animIndex >= animIds.length) {
            animIndex = 0;
        }
        bulletData.impactVFX = impactVFX;
        bulletData.muzzleVFX = muzzleVFX;
        bulletData.impactSoundIds = impactSoundIds;
        bulletData.initialX = position.x;
        bulletData.initialY = position.y;
        bulletData.drawOrder = drawOrder;
        bulletData.parentBone = forwardParentBone ? parentBone : null;
        bulletData.rotateWithParentBone = rotateWithParentBone;

        float offSetRotation = 0;

        // Aim order: toward the point for expanding patterns, else the player, else angleRange;
        // with none of these the angle is 0.
        if(isExpandingPattern()){
            offSetRotation = (float) Utility.angleFromDeltas(position.x, position.y, x, y);
        }else if (targetPlayer)
            offSetRotation = EnemyUtils.distanceToPlayer(position.x, position.y, ViewGameplay.playerQuery.getPlayer());
        else if (this.angleRange != null)
            offSetRotation = this.angleRange.nextValue() + (this.addSelfRotationToAngleRange ? this.rotation : 0f);



        bulletData.dirX = Utility.cosDegrees(offSetRotation);
        bulletData.dirY = -Utility.sinDegrees(offSetRotation);
        bulletData.angle = offSetRotation - 180;

        float speed = bulletSpeeds.nextValue();
        bulletData.speed = speed - (bulletData.isPlayerBullet ? 0 : 0.0f*speed);
        // DDA speed scaling here applies whenever DDA is enabled, regardless of playerBullets.
        if (DDA.isEnabled()) {
            bulletData.speed *= DDA.getEnemyBulletSpeedMultiplier();
        }

        bulletData.isCritDmgOnly = PlatformService.randomFloatRange(0.f, 1.f) < critDmgOnlyProbability;
        if (bulletData.isCritDmgOnly) {
            bulletData.animationId = critDmgOnlyAnimation;
            bulletData.impactVFX = critDmgOnlyImpactVFX;
        }
        bulletData.skin = bulletSkin;
        bulletData.shootBones = shootBones;
        bulletData.subtype = bulletSubtype;
        bulletData.variant = bulletVariant;
        bulletData.isTemporary = false;
        bulletData.isPlayerBullet = playerBullets;
        // Bullets in a pattern that moves with the screen are never set on ground.
        bulletData.setOnGround = setOnGround && !patternMoveWithScreen;

        CustomBullet newBullet = CustomBullet.generateBullet(bulletData);
        if (playerBullets && newBullet != null) {
            newBullet.setPlayerType();
            newBullet.damage = bulletData.damage;
            if(Debug.highDamage)
                newBullet.damage *= 10;
            if(DDA.isEnabled()) {
                newBullet.damage *= DDA.getPlayerBulletDmgMultiplier();
            }
        }
        // Recorded for the linked-spawner and speed-change steps, and separately in spawnedBullets
        // for the formation built by firePattern.
        if(newBullet!= null && this.bulletsSpawned != null ) {
            this.bulletsSpawned.add(newBullet);
        }

        if(newBullet!= null && this.spawnedBullets != null ) {
            this.spawnedBullets.add(newBullet);
        }

        if (this.maxBullets != -1)
            bulletsFired++;

    }


}
