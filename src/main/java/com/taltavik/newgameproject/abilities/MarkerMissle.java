/*
 * A lock-on missile that marks a target, waits, then blasts it, and is pooled through
 * MarkerMissileGenerator. initialize(GameObject, float, float) picks the mode: a target with ID
 * 100 sets targetPlayer, is followed during the lock animation and arms a contact hit, while any
 * other target is followed every frame and has its HP set to 998. When a lock animation completes,
 * the idle loop and lockOnTimer start; lockOnTimer's expiry starts shootDelayTimer, whose expiry
 * plays the blast and sets the collision layer. An event on track 2 applies the blast damage, and
 * when the blast completes the missile is removed and onDestroy returns it to the generator.
 */
package com.taltavik.newgameproject.abilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class MarkerMissle extends GameObject {

    int lock = PlatformService.hashString("lock");
    int idle = PlatformService.hashString("idle");
    int missileAnim = PlatformService.hashString("blast");
    int playerLock = PlatformService.hashString("enemy_lock");
    int playerMissileAnim = PlatformService.hashString("enemy_blast");
    int trailAnim = PlatformService.hashString(Utility.normalizePath("Images/Sprites/arm1/arm1"));
    public boolean targetPlayer = false;
    private Timer VFXSpawnTimer = new Timer(0.01f);
    private boolean followPlayer;
    private final ExplosionFrame explosionFrame;
    private final Bone trailBone;
    private Timer shootDelayTimer = new Timer(1f);
    private Timer lockOnTimer = new Timer(1f);
    /**
     * The object passed to initialize, read every frame by update and by the blast event when
     * targetPlayer is false, so it must be set before update runs in that mode.
     */
    private GameObject gameObjectToDestroy;
    /**
     * Map-placed variant built from EntityMapInfo with the same skeleton, damage and enemyLayer
     * collision, but without setting drawOrder.
     */
    public MarkerMissle(int id, EntityMapInfo entityMapInfo) {
        super(id, entityMapInfo);
        damage = 1;
        animation = new SkeletonAnimation(this, BitmapCacher.markerMissileSkeleton);
        CollisionSpineAABB spineAABB = new CollisionSpineAABB(animation.spine.skeleton, this);
        spineAABB.setLayer("enemyLayer");
        collision = spineAABB;

        this.explosionFrame = new ExplosionFrame();
        trailBone = animation.spine.skeleton.findBone("trail");
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // Track 2 is compared as a plain index here, unlike animationStateComplete, which matches
        // animation hashes; the blast event stops the VFX timer first.
        if(trackIndex==2){
            VFXSpawnTimer.stop();
            if(!targetPlayer){
                // Only a target with ID 432 is damaged by the non-player blast: 50 if its
                // EnemyCustomAnim reduced flag is set, 999 otherwise. The cast relies on that ID
                // belonging to an EnemyCustomAnim.
                if(gameObjectToDestroy.ID == 432){
                    gameObjectToDestroy.takeDamage(this, ((EnemyCustomAnim)gameObjectToDestroy).reduced?50:999);
                }
                return;
            }
            // In player mode the blast is a 250 by 250 explosion at the missile's position,
            // carrying its damage of 1.
            this.explosionFrame.spawn(position, 250, 250, "enemyExplosion", this.damage, null, 1);
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {

        // trackIndex carries the completed animation's hash. Finishing either lock animation stops
        // player following and starts the lock-on countdown under a looping idle; any other
        // completion removes the missile.
        if(trackIndex==lock||trackIndex==playerLock){
            followPlayer = false;
            animation.setAnimation(idle, false, -1);
            lockOnTimer.startIfSet();
        }else{
            setRemove(true);
        }

    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
        setRemove(false);


    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        // isAcidBody is set true only when the target has ID 100, so contact damage applies only
        // in player mode: 1 per collision call, and the method always returns false.
        if (gameObject.ID == 100 && isAcidBody)
            gameObject.takeDamage(this, 1);
        return false;
    }

    @Override
    public void onDestroy() {
        // Hands the instance back to the generator so it can be reused through initialize.
        MarkerMissileGenerator.releaseMissile(this);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, animation.spine.skeleton, cameraOffset);

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if(SimpleObject.getInstance()!=null)
        {
            // Moves the missile with SimpleObject's vertical movement this frame: if that object
            // went from y 400 to 410, the missile also moves up by 10.
            float dy = SimpleObject.getInstance().position.y-SimpleObject.getInstance().oldY;
            position.y += dy;
        }
        // lockOnTimer is stopped by initialize, so while the lock animation plays in player mode
        // the missile snaps to the player. After that, followPlayer is false and a player-mode
        // missile stays where it is. A non-player missile keeps following its target every frame,
        // including during the blast.
        if(!lockOnTimer.isRunning()&&followPlayer){
            position.x = ViewGameplay.playerQuery.getPlayer().position.x;
            position.y = ViewGameplay.playerQuery.getPlayer().position.y;
        }else if(!targetPlayer){
            position.x = gameObjectToDestroy.position.x;
            position.y = gameObjectToDestroy.position.y;
        }

        // Each timer is stopped on expiry so it fires once; the lock-on expiry hands over to the
        // shoot delay.
        if(lockOnTimer.tick()){
            lockOnTimer.stop();
            shootDelayTimer.startIfSet();
        }

        if (shootDelayTimer.tick()) {
            shootDelayTimer.stop();
            // Player mode keeps the missile on enemyLayer; the other mode sets ignoreCollisions,
            // so its damage comes only from the track 2 event.
            if(targetPlayer) {
                collision.setLayer("enemyLayer");
                animation.setAnimation(missileAnim, true, 1);
            }
            else {
                collision.setLayer("ignoreCollisions");
                animation.setAnimation(playerMissileAnim, true, 1);
            }
            // Updates straight away so the blast animation is applied before the regular update
            // below.
            animation.update();
        }

        animation.update();
        collision.update();


    }

    public void initialize(GameObject selectedGameObject, float lockOnDuration, float delay) {

        // Resets the state a pooled missile carries from its previous target: isAcidBody, the
        // remove flag and both countdown timers.
        isAcidBody = false;
        setRemove(false);
        this.targetPlayer = selectedGameObject.ID == 100;
        if(this.targetPlayer) followPlayer = true;
        gameObjectToDestroy = selectedGameObject;
        // Non-player targets get HP 998 before the blast's 50 or 999 damage is applied.
        if(!this.targetPlayer)gameObjectToDestroy.currentHP = 998;

        // Durations are set on stopped timers, which are started later by animationStateComplete
        // and by the lock-on expiry, not here.
        lockOnTimer.stop();
        lockOnTimer.setDuration(lockOnDuration);
        shootDelayTimer.stop();
        shootDelayTimer.setDuration(delay);
        if(!targetPlayer) {
            animation.setAnimation(playerLock, true, 1);
        }else{
            isAcidBody = true;
            animation.setAnimation(lock, true, 1);
        }
        animation.update();
        VFXSpawnTimer.startIfSet();
    }

    /**
     * Pooled constructor using the MARKER_MISSILE id; unlike the map constructor, it also sets
     * drawOrder to UID plus 50.
     */
    public MarkerMissle() {
        super(Constants.ObjectID.MARKER_MISSILE);
        damage = 1;
        animation = new SkeletonAnimation(this, BitmapCacher.markerMissileSkeleton);
        CollisionSpineAABB spineAABB = new CollisionSpineAABB(animation.spine.skeleton, this);
        spineAABB.setLayer("enemyLayer");
        collision = spineAABB;

        this.explosionFrame = new ExplosionFrame();
        drawOrder = UID + 50;
        trailBone = animation.spine.skeleton.findBone("trail");
    }

}
