/*
 * Runs a pooled, Spine-animated bullet for both enemy and player shots. generateBullet takes an
 * instance from the static pool, configures it from a BulletData in initialize, and registers it
 * with CustomBulletManager or, for player bullets, with PolygonMap. Each update moves the bullet
 * by one of four paths: formation, falling, chasing or straight. It then advances the skeleton,
 * and bullets on a shared animation let the first one each frame update it at the origin, reusing
 * the cached pose in paintFromCache. The static table, config and pool must be set up before
 * initialize, and onDestroy returns the bullet to the pool and releases its trails.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.dda.DDA;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Instances are reused through the pool, so each per-shot field has to be reset in initialize
 * rather than in the constructor.
 */
public class CustomBullet extends Bullet {

    /**
     * Shared by every instance: generateBullet obtains from it and onDestroy releases back to it.
     */
    public static ObjectPool pool;
    /**
     * Keys are hashed animation names and only their presence matters. A listed animation gets a
     * skeleton-based collision and never takes part in the shared skeleton update.
     */
    public static DictionaryKeyValue<Integer, Integer> needExactCollisionFromSpineTable;

    /**
     * Walks each list held in the pool, deallocates every non-null bullet, empties the list and
     * then disposes the pool.
     */
    public static void _deallocateStatic()
    {

        if(pool !=null){

            Object arr[] = pool.items.values();

            for (int i=0;i<pool.items.size();i++)
            {
                ArrayList<CustomBullet> l = (ArrayList<CustomBullet>)arr[i];

                for(int j=0;j<l.size();j++){
                    if(l.get(j)!=null)
                        l.get(j)._deallocateClass();

                }

                l.clear();


            }

            pool.dispose();
        }

        // With pool null, generateBullet would throw a NullPointerException until a new pool is
        // assigned.
        pool = null;
    }
    /**
     * Clears the statics without disposing anything, so initSpineCollisionTable must run again
     * before any initialize call, which dereferences the table.
     */
    public static void _initStatic()
    {
        pool = null;
        needExactCollisionFromSpineTable=null;
    }

    public static void initSpineCollisionTable()
    {
        needExactCollisionFromSpineTable = new DictionaryKeyValue<>();
        Integer one = 1;
        needExactCollisionFromSpineTable.put(PlatformService.hashString("playerBullet5"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("saw_right"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("saw_left"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("playerBullet57"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("playerBullet58"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("playerBullet56"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("enemyBullet69"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("enemyBullet2"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("enemyOmni1"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("enemyBullet11"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("enemyBullet24"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("enemyBullet72"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("newEnemyBulletAsteroid"), one);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("newEnemyBulletAsteroid2"), one);
    }

    /**
     * These hashes equal the saw and enemyBullet11 keys placed in the table above.
     */
    public static final int SAW_LEFT = PlatformService.hashString("saw_left");
    public static final int SAW_RIGHT = PlatformService.hashString("saw_right");
    public static final int BULLET_11 = PlatformService.hashString("enemyBullet11");


    /**
     * Loaded once by loadConstantsFromConfig and shared by all instances.
     */
    public static ConfigrationAttributes configAttributes;


    private BulletData bulletData;
    /**
     * Set while _deallocateClass runs, so a nested call returns at once instead of deallocating
     * twice.
     */
    boolean blockDeallocation = false;


    /**
     * Passed to updateAnimation; initialize sets it true only when the animation is energyBall3.
     */
    public boolean dontApplyTimeLines;
    public boolean applyGravity = false;

    int hashForenergyBall3 = PlatformService.hashString("energyBall3");


    private Timer chaseTimer;

    //holds the real position while the shared skeleton is updated at the origin
    Point oldPos  = new Point();


    /**
     * Cruise speed kept aside because chaseTarget overwrites movementSpeed with the initial force
     * speed and restores it afterwards.
     */
    private float temp_movementSpeed;
    /**
     * Grows by 16*deltaTime per frame and is truncated to int each time; it is compared against
     * initialForceTime.
     */
    private int chaserCurrentTime;


    private Entity chaserTarget;
    private Timer chaserRandomTargetTimer;
    private Point chaserRandomTargetPoint;
    private float chaserAngularVelocity;
    private BulletTrailMetaData metaData;
    /**
     * Per-frame scale step computed at the end of initialize and applied by updateScale.
     */
    private float scaleFactor;
    private float maxScale;
    private boolean updateScale;
    float rotationLastFrame = 0;

    private Timer bulletLifeTimer;
    private BitmapTrail trail;
    private boolean doFlipY = true;

    /**
     * Both skeleton animations are built once here, and initialize picks one per shot.
     */
    public CustomBullet() {
        super(610, 2);
        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton, true);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
        nonVFXAnim = animation;
        // Must run before setCommomConfigValues, which reads configAttributes.
        loadConstantsFromConfig();
        excludeList = new ArrayList<>();
        setCommomConfigValues(configAttributes);
        targetEnemyTimer = new Timer(1.0f);
        
    }


    /**
     * Idempotent: the CSV is parsed only on the first call.
     */
    public static void loadConstantsFromConfig(){
        if(configAttributes!=null)
            return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");

    }

    /**
     * Flips the skeleton horizontally while the bullet moves left and mirrors the rotation otherwise.
     */
    private void checkForFlipY_preUpdate() {
        if (doFlipY) {
            boolean flipX = velocity.x < 0;
            animation.spine.skeleton.setFlipX(flipX);
            if (flipX == false) {
                rotation = -rotation;
            }
        }
    }

    /**
     * Undoes the negation made in the pre-update step, so rotation has its original sign again
     * once the skeleton has been updated with the mirrored value.
     */
    private void checkForFlipY_postUpdate() {
        if (doFlipY) {
            if (animation.spine.skeleton.getFlipX() == false) {
                rotation = -rotation;
            }
        }
    }

    /**
     * Keeps the regular skeleton animation so initialize can switch back after a shot that used
     * the additive one.
     */
    private Animation nonVFXAnim;

    /**
     * Defaults used by initializeChaser when the data gives a zero force speed or a non-positive
     * force time.
     */
    private int INITIAL_FORCE_TIME_MS = 300;
    private int INITIAL_FORCE_SPEED = 10;

    /**
     * Returns null when the pool is empty, so callers must check. The list the bullet joins
     * follows data.isPlayerBullet, because initialize copies that flag.
     */
    public static CustomBullet generateBullet(BulletData data)
    {
        CustomBullet b = (CustomBullet) pool.obtain(CustomBullet.class);
        if(b==null)
        {
            showBulletPoolEmptyMsg("CustomBullet");
            return null;
        }

        b.initialize(data);
        if (!b.isPlayerBullet)
            EntityCreatorAlphaGuns2.addElementToCustomBulletList(CustomBulletManager.getInstance(),b,null);
        else
            EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(),b,null);
        return b;
    }

    /**
     * Writes the force defaults into bulletData, which is the same object as data. For example,
     * initialForceSpeed 0 becomes 10 and initialForceTime -5 becomes 300.
     */
    private void initializeChaser(BulletData data)
    {
        chaserCurrentTime = 0;
        targetable = true;
        bulletData.initialForceSpeed = data.initialForceSpeed == 0 ? INITIAL_FORCE_SPEED : data.initialForceSpeed;
        bulletData.initialForceTime = !(data.initialForceTime > 0) ? INITIAL_FORCE_TIME_MS : data.initialForceTime;
        temp_movementSpeed = data.speed;
        chaserAngularVelocity = configAttributes.angularVelocity;
        // Type 1 is the value setPlayerType assigns.
        if (type == 1)
            chaserAngularVelocity = configAttributes.playerChaserAngularVelocity;

        // Without a chase time, a timer left over from a previous use is stopped so chaseTarget
        // treats the chase phase as not running.
        if (data.chaseTime > 0) {
            chaseTimer = new Timer(data.chaseTime);
            chaseTimer.startIfSet();
        } else if (chaseTimer != null) {
            chaseTimer.stop();
        }
        // Duration of the wander phase that follows the chase; the bullet is killed when it ends.
        chaserRandomTargetTimer = new Timer(PlatformService.randomIntRange(1, 12));
        // Enemy chasers home on the player; setPlayerType replaces this target for player shots.
        chaserTarget = ViewGameplay.playerQuery.getPlayer();
    }


    private ArrayList<Integer> excludeList;

    /**
     * The order matters here. bulletData is set before initializeChaser writes into it, the
     * animation is chosen before bones and collision read it, and setAnimation runs before
     * currentAnimation picks the collision type and the shared-update flag.
     */
    public void initialize(BulletData data)
    {
        holdPosition = false;
        formation = null;
        initialize();
        bulletData = data;
        doFlipY = data.flipY;

        if(data.chaser)
            initializeChaser(data);


        // A lifetime of 0 still creates a timer; a negative lifetime stops any timer left from the
        // pool's previous use.
        if (data.lifeTime >= 0) {
            bulletLifeTimer = new Timer(data.lifeTime);
            bulletLifeTimer.startIfSet();
        } else if (bulletLifeTimer != null) {
            bulletLifeTimer.stop();
        }

        if(data.isAdditiveAnim)
        {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        }
        else
        {
            animation = nonVFXAnim;
            isAdditiveAnim = false;
        }


        if (animation.spine != null) {
            // Spine's findBone yields null when the skeleton has no bone of that name.
            impactVFXBone = animation.spine.skeleton.findBone("bloodBone");
        }
        animation.spine.skeleton.setToSetupPose();
        readBulletData(data);
        movementSpeed = data.speed;
        DDA.isEnabled();
        temp_movementSpeed = movementSpeed;
        owner = data.spawner;

        currentHP = data.hp;

        animation.setAnimation(data.animationId, false, -1);
        bulletImpactVFX = data.impactVfx;
        maxHP = currentHP;

        dontApplyTimeLines = data.animationId == hashForenergyBall3;

        // Makes the drawn skeleton match the entity's scale.
        animation.spine.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        animation.refresh();
        applyGravity = data.applyGravity;
        // 0 leaves isDestroyable unchanged, 1 makes the bullet destroyable, and any other value
        // makes it indestructible.
        int mode = data.destroyableType;
        if (mode !=0)
            isDestroyable = mode == 1 ? true : false;

        // -1 turns off the one-time retarget in updateBullet.
        float duration = data.targetEnemyTime;
        if(duration!=-1)
        {
            targetEnemyTimer.setDuration(duration);
            targetEnemyTimer.startIfSet();
        }

        maxVelocityY = 10;
        // Turns the velocity from readBulletData into per-frame speed. For example, (0, 1) with
        // speed 8 becomes (0, 8).
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;
        setRemove(false);
        hide = false;
        damagedObject.clear();
        isPlayerBullet = data.isPlayerBullet;


        if (needExactCollisionFromSpineTable.get(animation.currentAnimation) != null)
            collision = new CollisionSpineAABB(animation.spine.skeleton, this);
        else
            collision = new CollisionAABB(this, 65, 65);

        updateObjectBounds();
        // Every bullet starts as type 2; setPlayerType switches it to 1.
        type = 2;
        if (isDestroyable) {
            collision.setLayer("enemyBulletDestroyable");
        } else {
            targetable = false;
            collision.setLayer("enemyBulletNonDestroyable");
        }
        // Only a start value: when doFlipY is set, checkForFlipY_preUpdate re-sets the flip from
        // the velocity on every update.
        animation.spine.skeleton.setFlipX(!doFlipY);



            postInitialize(data);

        updateScale = data.dynamicScale;

            //Cache Bullet:
           sharedUpdateDisabled = isPlayerBullet||needExactCollisionFromSpineTable.containsKey(animation.currentAnimation)||updateScale;

        // The metadata exists once an earlier bullet with this animation has handled its
        // trailEffect event.
        if(!isPlayerBullet){
            metaData = CustomBulletManager.getInstance().spawnedBullets.get(data.animationId);
            if(metaData!=null){
                trail = BulletTrailPool.obtainTrail(metaData,this);
            }
        }

        maxScale = data.maxScale;
        // Spreads the growth over the frames needed to reach the camera bottom. For example, scale
        // 1, maxScale 2, distance 500 and speed 5 give 100 frames and a step of 0.01.
        scaleFactor = (maxScale-getScaleX())/((CameraController.getBottom()-position.y)/movementSpeed);
    }

    private Timer targetEnemyTimer;

    private void updateScale() {
        setScale(Utility.moveTowards(getScaleX(), maxScale, scaleFactor));
        animation.spine.skeleton.getRootBone().setScale(getScaleX());
    }

    /**
     * Turns an initialized bullet into a player shot. Chasers get delayedUpdate every 30, and the
     * placeholder target stays until delayedUpdate finds a real one.
     */
    public void setPlayerType()
    {
        collision.setLayer("playerBullet");
        type = 1;
        if(bulletData.chaser)
            callDelayedUpdateEvery(30);
        chaserTarget = InvalidEntity.getInstance();
        targetable = false;
    }

    @Override
    public boolean shouldUpdateObject(Rect window) {
        isGlobalEntity = true;
        return super.shouldUpdateObject(window);
    }

    /**
     * Once the target's HP is at most zero, it searches within 4000 of the bullet for the nearest
     * target other than the dead one and the player. InvalidEntity stands in when nothing is
     * found.
     */
    @Override
    public void delayedUpdate() {
        if (type == 1 && chaserTarget.currentHP <= 0) {
            excludeList.clear();
            excludeList.add(chaserTarget.UIDInteger);
            excludeList.add(ViewGameplay.playerQuery.getPlayer().UIDInteger);
            if(bulletData.chaser)
                chaserTarget = PolygonMap.getInstance().findNearestTargetByKeys(position, 4000, excludeList);

            if (chaserTarget == null) {
                chaserTarget = InvalidEntity.getInstance();
            }

        }

    }

    /**
     * Reverses at most one axis per call. The sign checks stop a bullet that is still outside from
     * being flipped back again on the next frame.
     */
    private void bounceInScreen()
    {
        if (velocity.x>0 && right > CameraController.getMaxX()) {
            velocity.x = -velocity.x;
            return;
        }

        if (velocity.x<0 && left < CameraController.getMinX()) {
            velocity.x = -velocity.x;
            return;
        }

        if (velocity.y>0 && bottom > CameraController.getBottom()) {
            velocity.y = -velocity.y;
            return;
        }

        if (velocity.y<0 && top < CameraController.getTop()) {
            velocity.y = -velocity.y;
            return;
        }
    }

    /**
     * Makes sure the trailEffect event is handled only once per life; onDestroy resets it.
     */
    private boolean trailActive;
    @Override
    public void animationStateComplete(int loop) {

    }

    /**
     * Parses a comma-separated event. Field 1 holds bone names joined by '-', field 2 the trail
     * name, fields 3 and 4 the weight and length (only when there are more than 4 fields), and
     * field 5 an offset. For example, "trailEffect,a-b,glow,20,12" gives bones a and b, weight
     * 20*scale and length 12.
     */
    @Override
    public void animationEvent(int i, float f, String eventName) {
        if (eventName.contains("trailEffect") && !trailActive) {
            String allValues[] = eventName.split(",");

            bulletData.trailName = allValues[2];

            String bones[] = allValues[1].split("-");
            bulletData.trailBones = new Bone[bones.length];

            for (int j=0; j<bulletData.trailBones.length; j++)
            {
                bulletData.trailBones[j] = animation.spine.skeleton.findBone(bones[j]);
            }

            // The default weight is half the animation duration times the scale.
            int weight = (int) (animation.getDuration()/2*getScaleX());
            if(allValues.length>4) {
                weight = (int)(Integer.parseInt(allValues[3])*getScaleX());
                bulletData.trailLength = Integer.parseInt(allValues[4]);
            }

            trailActive = true;

            if (allValues.length > 5) {
                bulletData.trailOffset += Integer.parseInt(allValues[5]);
            }

            int colorType = 2;
            if(bulletData.chaser)
                colorType = 5;

            // Enemy bullets store one shared metadata per animation id, and later bullets obtain
            // trails from it. Player bullets get their own trail per bone, with an age defaulting
            // to 8.
            if(!bulletData.isPlayerBullet) {
                BulletTrailMetaData data = CustomBulletManager.getInstance().spawnedBullets.get(bulletData.animationId);
                if (data == null) {
                    data = new BulletTrailMetaData(bulletData.trailName, this, colorType, colorType, null, weight, 255);
                    CustomBulletManager.getInstance().spawnedBullets.put(bulletData.animationId, data);
                } else {
                    data.reconfigure(bulletData.trailName, this, colorType, colorType, null, weight, 255);
                    CustomBulletManager.getInstance().spawnedBullets.put(bulletData.animationId, data);
                }
            }
            else {
                int age = bulletData.trailLength;
                if(age==0)
                    age = 8;
                for (int j=0; j<bulletData.trailBones.length; j++) {
                    BitmapTrail trail = BulletTrailPool.obtainTrail(new BulletTrailMetaData(bulletData.trailName, this, age, 0, bulletData.trailBones[j], weight, 255), this);
                    if(trail!=null)
                    {
                        if(playerBulletTrails==null) {
                            playerBulletTrails = new ArrayList<BitmapTrail>();
                        }
                        playerBulletTrails.add(trail);
                    }
                }
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        if (nonVFXAnim != null)
            nonVFXAnim.deallocate();
        nonVFXAnim = null;
        bullet = null;
        gameObject = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    /**
     * Bouncing bullets are never removed this way; only the lifetime timer or a kill ends them.
     */
    @Override
    public void checkForRemove() {
        if (bulletData != null && bulletData.bounceOnEdges)
            return;
        super.checkForRemove();
    }

    @Override
    public void killBullet() {
        super.killBullet();

        if (fallingDestroyTimer != null)
            fallingDestroyTimer.stop();

    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();

    }

    public void onObstacleCollision(GameObject go) {

    }

    @Override
    public void onBulletDie() {
        collision = null;
        hide = true;
    }

    @Override
    public void onCollisionFirstHit(GameObject other) {

    }

    @Override
    public void onCollisionBullet(GameObject other) {

    }

    public void onGroundCollision(Collision obs) {

    }

    /**
     * Created here so update, paintTrail and onDestroy can loop over it without a null check.
     */
    private ArrayList<BitmapTrail> playerBulletTrails = new ArrayList<BitmapTrail>();

    /**
     * A scratch buffer shared by all bullets; each cached vertex array must fit in its 100 floats
     * or arraycopy throws.
     */
    private static float[] vertices = new float[100];

    /**
     * Shared bullets draw the per-slot vertices, indices and textures that the manager caches for
     * their animation, skipping slots with no vertices. Other bullets render their own skeleton.
     */
    @Override
    public void paintFromCache(PolygonSpriteBatch p, Point cameraPoint) {
        if(!sharedUpdateDisabled)
        {
            // Scales the last drawn bitmap to the collision box for the recorder.
            float sx = collision.getWidth() / Bitmap.lastDrawnBitmap.getWidth();
            float sy = collision.getHeight() / Bitmap.lastDrawnBitmap.getHeight();

            RIGamePlayRecorder.recordBitmap(Bitmap.lastDrawnBitmap,position.x-collision.getWidth()/2.0f,
                    position.y- collision.getHeight()/2.0f,sx,sy,rotation,
                    Bitmap.lastDrawnBitmap.getWidth()/2,Bitmap.lastDrawnBitmap.getHeight()/2);

            Array order = animation.spine.skeleton.getDrawOrder();

            DictionaryKeyValue<Integer,float[]> verts = (DictionaryKeyValue<Integer,float[]>) CustomBulletManager.getInstance().bulletsByType.get(animation.currentAnimation);
            DictionaryKeyValue<Integer,short[]> indices = (DictionaryKeyValue<Integer,short[]>) CustomBulletManager.getInstance().bulletsByTag.get(animation.currentAnimation);
            DictionaryKeyValue<Integer,Texture> textures = (DictionaryKeyValue<Integer,Texture>) CustomBulletManager.getInstance().bulletsByGroup.get(animation.currentAnimation);

            int orderHash = order.size;
            for(int i=0;i<orderHash;i++) {
                float[] vertices = verts.get(i);
                if(vertices == null)
                    continue;
                short[] indexSlot = indices.get(i);


                //move the cached vertices to the bullet's position and rotation, relative to the camera
                System.arraycopy(vertices,0,CustomBullet.vertices,0,vertices.length);
                // Steps in libGDX's PolygonSpriteBatch layout of 5 floats per vertex (x, y, color,
                // u, v), transforming only x and y.
                int numOfVariables = CustomBullet.vertices.length;
                for (int j=0;j<numOfVariables;j+=5){
                    // The cached pose was built at the origin with rotation 0, so adding the
                    // position and then rotating about it places each vertex.
                    float worldX = CustomBullet.vertices[j]+position.x;
                    float worldY = CustomBullet.vertices[j+1]+position.y;
                    CustomBullet.vertices[j] = Utility.scaledRotateX(position.x,position.y,
                            worldX,worldY,rotation,1,1) - cameraPoint.x;
                    CustomBullet.vertices[j+1] = Utility.scaledRotateY(position.x,position.y,
                            worldX,worldY,rotation,1,1) -cameraPoint.y;
                }


                p.draw(textures.get(i), CustomBullet.vertices, 0, vertices.length, indexSlot, 0, indexSlot.length);
            }

        }

        else
            SpineSkeleton.render(p,animation.spine.skeleton,cameraPoint);

        if(Debug.topLevelDebug) collision.paint(p,cameraPoint);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch p, Point cameraPoint) {
        SpineSkeleton.render(p,animation.spine.skeleton,cameraPoint);
        drawBounds(p,cameraPoint);
        if(Debug.topLevelDebug) collision.paint(p,cameraPoint);

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        collision.paint(polygonSpriteBatch,cameraPoint);
    }

    @Override
    public void paintTrail(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (trail!=null)
            trail.paint(polygonSpriteBatch,cameraPoint);

        for (int j=0; j<playerBulletTrails.size(); j++) {
            playerBulletTrails.get(j).paint(polygonSpriteBatch,cameraPoint);
        }
    }

    /**
     * Only enemy bullets render here.
     */
    @Override
    public void cachePaint(PolygonSpriteBatch gl)
    {
        if(!isPlayerBullet)
            SpineSkeleton.render(gl,animation.spine.skeleton);
    }


    /**
     * Trails go back to their pool, and trailActive is cleared, so the next use can set up trails
     * again.
     */
    @Override
    public void onDestroy() {
        pool.release(this);
        if(trail!=null){
            BulletTrailPool.releaseTrail(trail);
            trail = null;
        }

        for (int i=0; i<playerBulletTrails.size(); i++){
            BulletTrailPool.releaseTrail(playerBulletTrails.get(i));
        }
        playerBulletTrails.clear();
        trailActive = false;
    }


    /**
     * Per frame it advances the trails, moves the bullet, updates or reuses the skeleton, restores
     * the rotation sign, then checks collision, removal, lifetime and player attraction.
     */
    @Override
    public void update() {
        if (trail!=null)
            trail.update();
        for (int j=0; j<playerBulletTrails.size(); j++) {
            playerBulletTrails.get(j).update();
        }

        if(formation!=null)
        {
            position.x = Utility.lerp(position.x,formation.getX(indexInFormation),formation.speed);
            position.y = Utility.lerp(position.y,formation.getY(indexInFormation),formation.speed);
        }
        else {
            // A falling bullet drops its enemy trail, moves by velocity*movementSpeed, spins 3.5
            // degrees per frame and is killed when the 0.5 timer ticks.
            if (isInFallingState) {
                if (trail != null) {
                    BulletTrailPool.releaseTrail(trail);
                    trail = null;
                }

                position.x += velocity.x * movementSpeed;
                position.y += velocity.y * movementSpeed;
                rotation += 3.5f;
                if (fallingDestroyTimer.tick()) {
                    fallingDestroyTimer.stop();
                    killBullet();
                }

            }
            else if (bulletData.chaser)
                chaseTarget();
            else
                updateBullet();
            if(updateScale){
                updateScale();
            }
        }
        updateWithSimpleObject();
        checkForFlipY_preUpdate();

        CustomBulletManager manager = CustomBulletManager.getInstance();
        if(!sharedUpdateDisabled) {
            // While no bullet is registered for this animation, this one registers and updates the
            // shared skeleton at the origin with rotation 0, restoring its own position and
            // rotation afterwards.
            if(!manager.bulletsByUid.containsKey(animation.currentAnimation)) {

                oldPos.set(position);
                position.set(Point.ZERO);

                float tempRotation = rotation;
                rotation = 0;

                manager.bulletsByUid.put(animation.currentAnimation, this);
                animation.updateAnimation(dontApplyTimeLines);
                rotation = tempRotation;
                position.set(oldPos);
            }else {
                if(Debug.topLevelDebug){
                    DebugScreenDisplay.showValue("SavedSkeletonUpdates", ++PolygonMap.getInstance().frameUpdateCount);
                }
                // Bullets that reuse the pose pick up a trail once the metadata exists.
                if(trail==null){
                    metaData = CustomBulletManager.getInstance().spawnedBullets.get(bulletData.animationId);
                    if(metaData!=null){
                        trail = BulletTrailPool.obtainTrail(metaData,this);
                    }
                }
            }
        }
        else {
            animation.updateAnimation(dontApplyTimeLines);
        }



        checkForFlipY_postUpdate();
        updateCollision();
        checkForRemove();


        if (bulletLifeTimer != null && bulletLifeTimer.advance(deltaTime)) {
            bulletLifeTimer.stop();
            killBullet();
        }

        // Compares squared distances. With attractRadius 100, any bullet closer than 10000 squared
        // units is turned into a falling player bullet pulled at attractSpeed.
        if(!isPlayerBullet&&ViewGameplay.playerQuery.getPlayer().isAttracting()) {
            Player player = ViewGameplay.playerQuery.getPlayer();
            float dist = Utility.squaredDistancePoints(position,player.attractPoint);
            if(dist<(player.attractRadius*player.attractRadius))
            {
                setFallingState();
                velocity = Utility.unitVectorBetween(player.attractPoint,position);
                movementSpeed = player.attractSpeed;
            }
        }

    }

    /**
     * Pushes forward along the rotation at the force speed until chaserCurrentTime reaches
     * initialForceTime. With deltaTime 1 that is 16 per frame, so 300 takes 19 frames. After that
     * it homes on the target.
     */
    private void chaseTarget() {
        chaserCurrentTime = (int)(chaserCurrentTime+(16*deltaTime));
        if (chaserCurrentTime < bulletData.initialForceTime) {
            movementSpeed = bulletData.initialForceSpeed;
            position.x += -movementSpeed*Utility.cosDegrees(rotation)*deltaTime;
            position.y += movementSpeed*Utility.sinDegrees(rotation)*deltaTime;
            return;
        }

        movementSpeed =  temp_movementSpeed;

        // With no live, targetable target, it flies straight along its current rotation.
        if (chaserTarget.currentHP <= 0 || !chaserTarget.targetable) {

            velocity.x=-Utility.cosDegrees(rotation);
            velocity.y=Utility.sinDegrees(rotation);

            BulletUtils.move(this);

            return;
        }

        // When the chase time ends, the goal switches to the camera origin and the wander timer
        // starts. When that ends, the bullet dies.
        if (chaseTimer != null && chaseTimer.isRunning()) {
            if (chaseTimer.advance(deltaTime)) {
                chaserRandomTargetPoint = Utility.cameraOrigin();
                chaseTimer.stop();
                chaserRandomTargetTimer.startIfSet();
            }
            BulletUtils.homeTowardEntity(this, chaserTarget, chaserAngularVelocity);
        } else if (chaserRandomTargetTimer.isRunning()) {
            if (chaserRandomTargetTimer.advance(deltaTime)) {
                chaserRandomTargetTimer.stop();
                killBullet();
            }
            BulletUtils.homeTowardPoint(this,chaserRandomTargetPoint,chaserAngularVelocity);
        } else {
            BulletUtils.homeTowardEntity(this, chaserTarget, chaserAngularVelocity);
        }
    }

    @Override
    public boolean isChaserBullet() {
        return isChaser();
    }

    @Override
    public boolean isTargettedBullet() {
        return bulletData.spawner.targetPlayer;
    }

    /**
     * A bullet tied to a bone copies the bone's world position, and optionally its negated
     * rotation, and skips all movement.
     */
    @Override
    public void updateBullet() {
        if(bulletData.bone!=null) {
            position.x = bulletData.bone.getWorldX();
            position.y = bulletData.bone.getWorldY();

            if (bulletData.rotateWithBone)
                rotation = -bulletData.bone.getRotation();

            return;
        }

        // Fires once: it aims at the nearest entity within 4000 other than the player, at the base
        // data speed.
        if(targetEnemyTimer.tick()) {
            targetEnemyTimer.stop();
            excludeList.clear();
            excludeList.add(ViewGameplay.playerQuery.getPlayer().UID);
            Entity e = PolygonMap.getInstance().findNearestTargetByKeys(position, 4000, excludeList);
            if(e!=null) {

                float angle = (float) Utility.angleBetweenPoints(position,e.position);
                float vx = Utility.cosDegrees(angle);
                float vy = -Utility.sinDegrees(angle);

                // The 180-degree offset matches chaseTarget, which moves along -cos(rotation).
                rotation = angle-180;

                velocity.set(vx * bulletData.speed,vy * bulletData.speed);
            }
        }

        if(bulletData!=null && bulletData.bounceOnEdges) {
            bounceInScreen();
        }

        if (applyGravity)
            applyGravity();

        BulletUtils.moveBy(bullet, 1);
    }


    /**
     * Only a living bullet is converted. It leaves its formation, falls at (0, 5.5) with speed 1,
     * joins pendingBullets and collides as a player bullet.
     */
    @Override
    public void setFallingState() {
        super.setFallingState();

        if (!(currentHP > 0))
            return;

        if (formation != null) {
            formation.release(indexInFormation);
            formation = null;
        }
        fallingDestroyTimer = new Timer(0.5f);
        fallingDestroyTimer.startIfSet();
        velocity.x = 0;
        velocity.y = 5.5f;
        movementSpeed = 1;

        CustomBulletManager.pendingBullets.add(this);
        isPlayerBullet = true;
        if(collision!=null) collision.setLayer("playerBullet");
    }

    private Timer fallingDestroyTimer;


    public boolean isChaser() {
        return bulletData.chaser;
    }

    @Override
    public String toString() {
        return super.toString() + " owner [" + owner.getClass().getSimpleName() + "]";
    }

}
