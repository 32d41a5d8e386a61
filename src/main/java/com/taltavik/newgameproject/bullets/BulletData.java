/*
 * Holds the settings and runtime state of one bullet as public fields that other code reads and
 * writes directly. setup, reset, set and setDebrisData each overwrite one group of fields and
 * leave the rest unchanged, so a reused instance keeps values from earlier use unless something
 * else clears them. release frees the owned entity and lastPosition. deallocate calls release and
 * then drops further references.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

public class BulletData {

    public float        angle;
    public float        scaleX;
    public float        radius;

    public int          hitsLeft;
    public int          pierceCount;
    public int          bounceCount;
    /**
     * Apart from the Java defaults, the only starting values are the initializers here and on
     * collidable, releasing and targetEnemyTime; release and deallocate do not restore them.
     */
    public float        timeToLive = -1;
    public float        lifeTime;
    public boolean      hasTarget;
    public float        velocityX;
    public float        velocityY;
    public boolean      ignoreCollision;
    public boolean      homing;
    public float        turnSpeed;
    public int          priority;
    public float        damage;
    public float        speedMin;
    public float        speedMax;
    public float        speed;
    public float        accelX;
    public float        accelY;
    public float        endX;
    public float        endY;
    public boolean      reflectable;
    public boolean      piercing;
    public String       name;

    public String       tag;
    /**
     * Owned by this object: release deallocates it and clears the field.
     */
    public Entity entity;
    public Player       player;

    public boolean      collidable = true;
    public float        offsetX;
    public int[]        frameIndices;
    public int          frameCount;
    public int          animationFrame;
    public float        duration;
    public boolean      flipX;
    public boolean      flipY;
    public boolean      enabled;
    /**
     * Owned like entity: release deallocates it and clears the field.
     */
    public Point        lastPosition;
    public boolean      destroyOnHit;
    /**
     * Re-entry guard for release.
     */
    public boolean      releasing = false;
    public VFXData      spawnVfx;
    public VFXData      hitVfx;
    public VFXData      deathVfx;
    public VFXData      explosionVfx;
    public boolean      visible;
    public int          layer;
    public float        scaleY;
    public int          typeId;
    public boolean      isDead;
    public boolean      isActive;
    public int          subType;
    public String       trailName;
    /**
     * A separate field from muzzleVFX; deallocate clears only muzzleVFX.
     */
    public VFXData      muzzleVfx;

    public Bone         attachBone;
    public Bone[]       bones;
    public ArrayList    history;
    public String       imageName;
    public String       animationName;
    public float        originX;
    public float        originY;

    public float        initialX;
    public float        initialY;
    public float        dirX;
    public float        dirY;
    public float        drawOrder;
    public float        rotation;
    public float        posX;
    public float        posY;
    public float        targetX;
    public float        targetY;
    public float        baseDamage;
    public float        initialDamage;
    public float        hp;
    public float        delay;
    public float        maxScale;
    public float        chaseTime;
    public float        targetEnemyTime = -1;
    public float        homingStrength;
    public int          animationId;
    public int          impactVfx;
    public int          bulletType;
    /**
     * subtype and subType are two distinct fields.
     */
    public int          subtype;
    public int          variant;
    public int          destroyableType;
    public int          initialForceSpeed;
    public int          initialForceTime;
    public int          trailLength;
    public int          trailOffset;
    public int          tintR;
    public int          tintG;
    public int          tintB;
    public int[]        impactCamShakeAnims;
    public boolean      isPlayerBullet;
    public boolean      isCritDmgOnly;
    public boolean      isAdditiveAnim;
    public boolean      isTemporary;
    public boolean      chaser;
    public boolean      applyGravity;
    public boolean      bounceOnEdges;
    public boolean      dynamicScale;
    public boolean      setOnGround;
    public boolean      killOnPlayerCollision;
    public boolean      rotateWithBone;
    public boolean      rotateWithParentBone;
    public String       skin;
    /**
     * Distinct from impactVfx, which is an int; deallocate clears only this one.
     */
    public VFXData      impactVFX;
    public VFXData      muzzleVFX;
    public ArrayList    impactSoundIds;
    public Bone         bone;
    public Bone         parentBone;
    public Bone[]       shootBones;
    public Bone[]       trailBones;
    public BulletSpawner spawner;
    public GameObject   owner;

    /**
     * Leaves every field at its Java default or initializer.
     */
    public BulletData() {
    }


    /**
     * A call made while release is already running returns at once. The flag is cleared at the
     * end, and because both fields are nulled, a later call frees nothing twice.
     */
    public void release() {
        if (releasing) return;
        releasing = true;
        if(entity != null)
            entity._deallocateClass();
        entity = null;
        if(lastPosition != null)
            lastPosition.deallocate();
        lastPosition = null;
        releasing = false;
    }

    /**
     * Sets the transform and collision fields. x and y go to endX and endY, and lifetime goes to
     * duration, leaving lifeTime and timeToLive unchanged.
     */
    public void setup(float angle, float originX, float scaleX, float scaleY, float x, float y, float radius, float originY, boolean ignoreCollision, float lifetime) {
        this.angle = angle;
        this.originX = originX;
        this.originY = originY;
        this.radius = radius;
        this.endX = x;
        this.endY = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.ignoreCollision = ignoreCollision;

        duration = lifetime;
    }

    /**
     * Same as setup except that originY, ignoreCollision and duration keep their values.
     */
    public void reset(float angle, float originX, float scaleX, float scaleY, float endX, float endY, float radius) {
        this.angle = angle;
        this.scaleX = scaleX;
        this.originX = originX;
        this.scaleY = scaleY;
        this.endX = endX;
        this.endY = endY;
        this.radius = radius;
    }

    /**
     * One shot: start point, unit direction, scale, sprite angle, damage and draw order. The
     * boolean marks a temporary bullet.
     */
    public void set(float x, float y, float dirX, float dirY, float scaleX, float scaleY, float angle, float damage, boolean isTemporary, float drawOrder) {
        // The start point is written only to initialX and initialY; posX, posY, velocity and the
        // other fields are untouched.
        this.initialX = x;
        this.initialY = y;
        this.dirX = dirX;
        this.dirY = dirY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
        this.damage = damage;
        this.isTemporary = isTemporary;
        this.drawOrder = drawOrder;
    }

    /** A debris piece: position, velocity, scale and rotation. */
    public void setDebrisData(float x, float y, float velocityX, float velocityY, float scaleX, float scaleY, float rotation) {
        // Writes posX and posY, which are separate from the initialX and initialY written by set.
        this.posX = x;
        this.posY = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
    }

    /**
     * Frees owned objects through release first, then clears links. Fields such as attachBone,
     * bones, trailName, spawnVfx, hitVfx, deathVfx, explosionVfx and muzzleVfx stay set.
     */
    public void deallocate() {
        release();
        spawner = null;
        owner = null;
        bone = null;
        parentBone = null;
        shootBones = null;
        trailBones = null;
        impactVFX = null;
        muzzleVFX = null;
        impactSoundIds = null;
        player = null;
    }
}
