/*
 * Shared life cycle for pooled bullets. spawn takes a bullet from a per-class ObjectPool and sets
 * it up with initialize, which calls readBulletData and then postInitialize. The map then updates
 * it each frame: move, animate, collide, refresh bounds, check for leaving the screen, and run the
 * optional delayed update. onCollision filters hits by side and through damagedObject, so each
 * object is damaged at most once, and killBullet ends the bullet only once. The statics read pool
 * sizes and missile impacts from a key-value file, and build or dispose each subclass pool.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.FormationBulletSpawner;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Base of every bullet: type 1 is a player bullet, type 2 an enemy bullet. A bullet moves in
 * updateBullet, damages each object it touches once, dies on the hit and when it leaves the
 * remove rect, and goes back to its class pool in onDestroy. The statics hold the pool sizes
 * read from BulletPool.csv and build the per-class pools.
 */
public abstract class Bullet extends GameObject {

    public static final int PLAYER_BULLET = 1;
    public static final int ENEMY_BULLET = 2;

    /** Pool size per bullet class name, from BulletPool.csv. */
    public static DictionaryKeyValue<String, Integer> poolSizes;
    /**
     * Null until loadBulletPools finds a "missileImpacts" line.
     */
    public static VFXData[] missileImpacts;

    public BulletData bulletData;
    public boolean isPlayerBullet;
    public BulletSpawner owner;
    public Player player;
    /**
     * The objects this shot has already hit; postInitialize clears it, so a reused bullet can hit
     * them again.
     */
    public ArrayList<GameObject> damagedObject = new ArrayList<>();

    public FormationBulletSpawner formation;
    public int indexInFormation;
    public boolean holdPosition;

    public VFXData impactVFXData;
    public Bone impactVFXBone;
    public int bulletImpactVFX;
    public SkeletonAnimation additiveAnimation;

    public boolean hasRegisteredForAccuracy;
    public boolean isCritical;
    public boolean isDestroyable;
    public boolean isInFallingState;
    public boolean sharedUpdateDisabled;
    public int gunType;

    /**
     * Updates between delayedUpdate calls; 0 turns them off.
     */
    public int delayedUpdateInterval;
    public int framesToDelayedUpdate;
    /**
     * Guard against re-entering _deallocateClass.
     */
    public boolean deallocatingBullet;

    public Bullet(int objectId, int bulletType) {
        super(objectId);
        type = bulletType;
        isBullet = true;
        // Self reference through the inherited bullet field, cleared in _deallocateClass.
        bullet = this;
    }

    /** Flies along the velocity, which initialize scaled by the speed. */
    public void updateBullet() {
        BulletUtils.moveBy(this, 1);
    }

    public void paintBullet(PolygonSpriteBatch batch, Point cameraPoint) {
        if (animation != null && animation.spineSkeleton != null)
            SpineSkeleton.draw(batch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    /** Told once per object, before its damage is dealt. */
    public void onCollisionFirstHit(GameObject other) {
    }

    public void onCollisionBullet(GameObject other) {
    }

    /** A dead bullet is no longer drawn and no longer collides. */
    public void onBulletDie() {
        hide = true;
        collision = null;
    }

    /**
     * Sets a pooled bullet up for one shot: the data's start point and direction, its speed, its
     * animation and a box collision tagged as a player or enemy bullet.
     */
    public void initialize(BulletData data) {
        // The base reset runs first, and every value below is set after it.
        initialize();
        readBulletData(data);
        type = data.isPlayerBullet ? PLAYER_BULLET : ENEMY_BULLET;
        owner = data.spawner;
        movementSpeed = data.speed;
        // readBulletData stored a unit direction, so multiplying gives the velocity: direction
        // (0.6, 0.8) at speed 10 becomes (6, 8).
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;
        // An hp of 0 or less becomes 1.
        currentHP = maxHP = data.hp > 0 ? data.hp : 1;
        if (animation != null && data.animationId != 0)
            animation.setAnimation(data.animationId, true, -1);
        // A fresh 40 by 40 box for each shot, needed because onBulletDie nulls collision.
        collision = new CollisionAABB(this, 40, 40);
        collision.setLayer(isPlayerBullet ? "playerBullet" : "enemyBulletDestroyable");
        isDead = false;
        postInitialize(data);
    }

    @Override
    public void update() {
        updateBullet();
        if (animation != null)
            animation.update();
        updateCollision();
        updateObjectBounds();
        checkForRemove();
        // The counter drops once per update and is reloaded at 0: with an interval of 3,
        // delayedUpdate runs on every third update.
        if (delayedUpdateInterval > 0 && --framesToDelayedUpdate <= 0) {
            framesToDelayedUpdate = delayedUpdateInterval;
            delayedUpdate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        if (!hide)
            paintBullet(batch, cameraPoint);
    }

    public void paintTrail(PolygonSpriteBatch batch, Point cameraPoint) {
    }

    public void paintFromCache(PolygonSpriteBatch batch, Point cameraPoint) {
        paint(batch, cameraPoint);
    }

    public void cachePaint(PolygonSpriteBatch batch) {
    }

    public void delayedUpdate() {
    }

    /** Calls delayedUpdate every given number of updates. */
    public void callDelayedUpdateEvery(int frames) {
        delayedUpdateInterval = frames;
        framesToDelayedUpdate = frames;
    }

    /**
     * Copies position, direction, scale, rotation, damage and draw order from the data. The
     * direction is a unit vector; subclasses scale it by their speed.
     */
    public void readBulletData(BulletData data) {
        bulletData = data;
        position.x = data.initialX;
        position.y = data.initialY;
        velocity.x = data.dirX;
        velocity.y = data.dirY;
        rotation = data.angle;
        // A scale of 0 in the data is read as unset and becomes 1.
        setScale(data.scaleX == 0 ? 1 : data.scaleX, data.scaleY == 0 ? 1 : data.scaleY);
        damage = data.damage;
        drawOrder = data.drawOrder;
        isPlayerBullet = data.isPlayerBullet;
        isCritical = data.isCritDmgOnly;
        impactVFXData = data.impactVFX;
    }

    /** Final per-shot setup after the subclass has read its data: the bullet is alive again. */
    public void postInitialize(BulletData data) {
        isDead = false;
        isInFallingState = false;
        hasRegisteredForAccuracy = false;
        damagedObject.clear();
        setRemove(false);
        hide = false;
        // Bounds are refreshed so that left, right, top and bottom match the new position before
        // the first checkForRemove.
        updateObjectBounds();
    }

    public void setCommomConfigValues(ConfigrationAttributes config) {
        // A null config leaves every value as it was.
        if (config == null)
            return;
        isDestroyable = config.isDestroyable;
        if (config.health > 0)
            currentHP = maxHP = config.health;
        if (config.bulletImpact != 0)
            bulletImpactVFX = config.bulletImpact;
    }

    public void updateCollision() {
        if (collision != null)
            collision.update();
    }

    /** Removes the bullet once it is entirely outside the bullet remove rect (the screen). */
    public void checkForRemove() {
        Rect r = PolygonMap.bulletRemoveRect;
        if (r == null)
            return;
        // Y grows downward here; the bullet is removed only once its box lies wholly past one
        // edge, so a bullet overlapping the edge stays.
        if (right < r.left || left > r.right || bottom < r.top || top > r.bottom) {
            hide = true;
            setRemove(true);
        }
    }

    public void applyGravity() {
        velocity.y += gravity * deltaTime;
        // A maxVelocityY of 0 or less means no cap on falling speed.
        if (maxVelocityY > 0 && velocity.y > maxVelocityY)
            velocity.y = maxVelocityY;
    }

    public void setFallingState() {
        isInFallingState = true;
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Dead bullets, bullets whose collision onBulletDie dropped, and null objects are ignored.
        if (isDead || collision == null || other == null)
            return false;
        if (other.isBullet) {
            onCollisionBullet(other);
            return false;
        }
        // A player bullet never hits the player and an enemy bullet never hits an enemy.
        if (type == PLAYER_BULLET && other.ID == 100)
            return false;
        if (type == ENEMY_BULLET && other.isEnemy)
            return false;
        if (damagedObject.contains(other))
            return false;
        // Recorded before the first-hit hook and the damage run.
        damagedObject.add(other);
        onCollisionFirstHit(other);
        damageObject(other);
        return false;
    }

    /** Deals this bullet's damage to the object, then the bullet dies. */
    public void damageObject(GameObject other) {
        other.takeDamage(this, damage);
        killBullet();
    }

    /**
     * 11 (the hit was taken), 12 (the hit was refused) and 611 (the owner cleared its bullets)
     * all end the bullet.
     */
    @Override
    public void onExternalEvent(int event, Entity from) {
        if (event == 11 || event == 12 || event == 611)
            killBullet();
    }

    /** Ends the bullet once: it plays its impact, stops colliding and is removed from the map. */
    public void killBullet() {
        if (isDead)
            return;
        isDead = true;
        currentHP = 0;
        // No impact plays for a bullet that is already hidden, e.g. one checkForRemove took off
        // the screen.
        if (impactVFXData != null && !hide)
            VFXData.spawn(impactVFXData, getImpactVFXPos(), false, 1, 0, 1, false, this, false, null);
        onBulletDie();
        setRemove(true);
    }

    public Point getImpactVFXPos() {
        if (impactVFXBone != null)
            return new Point(impactVFXBone.getWorldX(), impactVFXBone.getWorldY());
        return position;
    }

    /** A blood effect replaces the bullet's own impact effect. */
    public void onPlayedBloodEffect() {
        // With impactVFXData cleared, killBullet plays no impact.
        impactVFXData = null;
    }

    public void setHasRegisteredForAccuracy(boolean registered) {
        hasRegisteredForAccuracy = registered;
    }

    public boolean isChaserBullet() {
        return false;
    }

    public boolean isTargettedBullet() {
        return false;
    }

    public void updateWithSimpleObject() {
    }

    public void checkForTerrain() {
    }

    @Override
    public void _deallocateClass() {
        if (deallocatingBullet)
            return;
        deallocatingBullet = true;
        bulletData = null;
        owner = null;
        player = null;
        formation = null;
        impactVFXData = null;
        impactVFXBone = null;
        if (additiveAnimation != null)
            additiveAnimation.deallocate();
        additiveAnimation = null;
        if (damagedObject != null)
            damagedObject.clear();
        bullet = null;
        super._deallocateClass();
        // Reset so a reused instance can be deallocated again.
        deallocatingBullet = false;
    }

    /**
     * Reads "className;count" lines that size the bullet pools, and the "missileImpacts" line
     * (VFX names separated by commas) that getRandomMissileImpact picks from.
     */
    public static void loadBulletPools(String path) {
        // Both statics are reset first, so a file without a line keeps nothing from an earlier
        // load.
        poolSizes = new DictionaryKeyValue<>();
        missileImpacts = null;
        DictionaryKeyValue values = LoadResources.loadKeyValueFile(path);
        Object[] keys = values.keys();
        for (int i = 0; i < keys.length; i++) {
            if ("missileImpacts".equals(keys[i])) {
                String[] names = ((String) values.get(keys[i])).split(",");
                missileImpacts = new VFXData[names.length];
                for (int j = 0; j < names.length; j++)
                    missileImpacts[j] = VFXData.load(names[j].trim());
                continue;
            }
            try {
                poolSizes.put(keys[i], Integer.parseInt((String) values.get(keys[i])));
            } catch (NumberFormatException e) {
                Debug.log("BulletPool: bad count for " + keys[i]);
            }
        }
    }

    public static int getPoolSize(String className, int defaultSize) {
        if (poolSizes == null)
            return defaultSize;
        Integer size = poolSizes.get(className);
        // With "LaserBullet;45" in the file, getPoolSize("LaserBullet", 30) returns 45; without
        // that line it returns 30.
        return size == null ? defaultSize : size;
    }

    /**
     * Takes a bullet of the class from the pool, sets it up from the data and puts it in the map,
     * which updates and collides it until it is removed and goes back to the pool. Null when the
     * pool is empty.
     */
    public static Bullet spawn(ObjectPool pool, Class type, BulletData data) {
        // A null pool counts as empty, and so does obtain returning null.
        Bullet bullet = pool == null ? null : (Bullet) pool.obtain(type);
        if (bullet == null) {
            showBulletPoolEmptyMsg(type.getSimpleName());
            return null;
        }
        // Set up before addEntity, so the map never receives a bullet holding the previous shot's
        // state.
        bullet.initialize(data);
        PolygonMap.getInstance().addEntity(bullet);
        return bullet;
    }

    /**
     * Makes a pool of the class sized by BulletPool.csv; an existing pool is kept, one whose
     * bullets could not be built yet (their skeletons not loaded) is made again.
     */
    public static ObjectPool createPool(ObjectPool pool, Class type, int defaultSize) {
        // Reused only if the pool already holds a list for this class; otherwise a new pool
        // replaces it.
        if (pool != null && pool.lists.containsKey(type))
            return pool;
        pool = new ObjectPool();
        try {
            pool.createPool(type, getPoolSize(type.getSimpleName(), defaultSize));
        } catch (Exception e) {
            Debug.log("Error creating pool " + type.getSimpleName());
            e.printStackTrace();
        }
        return pool;
    }

    public static void initCustomBulletPool() {
        // The spine collision table is built once, before the first CustomBullet pool.
        if (CustomBullet.needExactCollisionFromSpineTable == null)
            CustomBullet.initSpineCollisionTable();
        CustomBullet.pool = createPool(CustomBullet.pool, CustomBullet.class, 300);
    }

    public static void initPlayerCustomBulletPool() {
        PlayerCustomBullet.pool = createPool(PlayerCustomBullet.pool, PlayerCustomBullet.class, 30);
    }

    public static void initPlayerMachineGunBulletPool() {
        PlayerTankMachineGunBullet.pool = createPool(PlayerTankMachineGunBullet.pool, PlayerTankMachineGunBullet.class, 60);
    }

    public static void initLaserBulletPool() {
        LaserBullet.pool = createPool(LaserBullet.pool, LaserBullet.class, 30);
    }

    public static void initRoundingBulletPool() {
        RoundingBullet.pool = createPool(RoundingBullet.pool, RoundingBullet.class, 20);
    }

    public static void initSniperMarkerMissilePool() {
        SniperMarkerMissile.pool = createPool(SniperMarkerMissile.pool, SniperMarkerMissile.class, 10);
    }

    public static void initAirCraftMissilePool() {
        AircraftMissile.pool = createPool(AircraftMissile.pool, AircraftMissile.class, 10);
    }

    /** Deallocates every pooled object of the class, then disposes the pool. */
    public static void deallocatePool(ObjectPool pool, Class type) {
        if (pool == null)
            return;
        // Only instances of the class are deallocated, but every list is cleared.
        Object[] lists = pool.items.values();
        for (int i = 0; i < lists.length; i++) {
            ArrayList list = (ArrayList) lists[i];
            for (int j = 0; j < list.size(); j++) {
                if (type.isInstance(list.get(j)))
                    ((Entity) list.get(j))._deallocateClass();
            }
            list.clear();
        }
        pool.dispose();
    }

    public static void showBulletPoolEmptyMsg(String name) {
        if (Debug.topLevelDebug)
            Debug.log("Bullet pool empty: " + name);
    }

    /** Null when BulletPool.csv lists no missile impacts, so the missile plays none. */
    public static VFXData getRandomMissileImpact() {
        if (missileImpacts == null || missileImpacts.length == 0)
            return null;
        // The index is drawn below the array length, so any listed impact can be chosen.
        return missileImpacts[PlatformService.randomIntBelow(missileImpacts.length)];
    }

    public static void _initStatic() {
        poolSizes = null;
        missileImpacts = null;
    }

    public static void _deallocateStatic() {
        // Cleared before being dropped, in case another reference to the dictionary is still held.
        if (poolSizes != null)
            poolSizes.clear();
        poolSizes = null;
        missileImpacts = null;
    }
}
