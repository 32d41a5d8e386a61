/*
 * Base actor built from an EntityMapInfo record, which supplies position, draw order, rotation and
 * scale; it then carries physics, health, collision and parent/child state. Each updateEntity runs
 * the Entity update first and then pushes this object's movement since the previous frame to its
 * GameObject children through updateFromParent. All takeDamage overloads end in one method that
 * applies damageTakenMultiplier and calls die() once health reaches zero. Most other methods are
 * empty hooks for subclasses, and _deallocateClass releases the owned animation and collision
 * before handing the rest to Entity.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.SmallHealthBar;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The live actor base: physics state, health, an animation, a collision, a parent/children link
 * and the hooks the map, the collision manager, cinematics and switches call.
 */
public class GameObject extends Entity {
    /**
     * Shared table set through setGameObjects and cleared by resetStatic; being static, it lasts
     * beyond any one instance until it is reset.
     */
    public static DictionaryKeyValue gameObjects;

    /**
     * Owned shape: updateObjectBounds takes bounds from it, isCollisionWith is false while it is
     * null, and _deallocateClass deallocates it.
     */
    public Collision collision;
    public CollisionPoly belowCollisionPoly;
    public CollisionPoly sideCollisionPoly;

    public float gravity;
    public float maxVelocityY;
    public float movementSpeed;
    public int facingDirection = 1;
    public int movingDirection = 1;
    public boolean setOnGround;
    public boolean canMoveForward = true;

    public float damage;
    /**
     * Scales every hit in takeDamage(Entity, float): 1 keeps damage unchanged and 0.5 halves it.
     */
    public float damageTakenMultiplier = 1;
    /**
     * Set when health reaches zero; from then on takeDamage returns at once, so die() is not
     * called a second time.
     */
    public boolean isDead;
    public boolean isImmune;
    public boolean isSolidBody;
    public boolean isAcidBody;
    public boolean keepAlive;
    public boolean isRemoved;
    public boolean suspended;
    public boolean inputLocked;
    public boolean ignoreAsTarget;
    public boolean persistent;
    public boolean isCinematicPlaying;
    public boolean isAnimating;

    /**
     * Opaque white (red, green, blue and alpha all 1), the neutral tint.
     */
    public Color tintColor = new Color(1, 1, 1, 1);
    /**
     * When set, updateFromParent places the object at this bone's world position instead of
     * applying the parent's movement.
     */
    public Bone parentBone;
    public int pathType;
    public DestroyObjectListener destroyObjectListener;
    public EntityLifecycleListener lifecycleListener;
    /**
     * Volume that setVolume gives while the object is inside the map's sound rect.
     */
    public float maxVolume = 1;

    // enemy and spawner settings read from the map
    public boolean isBoss;
    public boolean isDeathBlocked;
    public boolean isAdditiveAnim;
    public boolean canPlayerRide;
    public boolean killBulletsOnDie;
    public boolean enemyNotNormalSpawn;
    public boolean moveWithPlayer;
    public boolean reduced;
    public boolean canGivePowerUp;
    public boolean canGivePowerUpIfAbilityIsActive;
    public String collectibleToSpawn;
    public float range;
    public float rangeY;
    public float deathScale = 1;
    public float jumpSpeedX;
    public int jumpSpeedY;
    public int attackloop = -1;
    public int standloop = -1;
    public Point scrollVelocity = new Point();
    public TutorialPanel showTutorial;
    public SmallHealthBar healthBar;

    /**
     * Parent pose remembered by updateChildren; NaN in childrenX means no pose is recorded yet, so
     * the first call seeds it and yields zero deltas.
     */
    public float childrenX = Float.NaN, childrenY, childrenRotation;

    public GameObject() {
        // Entity's gameObject reference points back at this instance.
        gameObject = this;
    }

    public GameObject(int id) {
        this();
        ID = id;
    }

    /**
     * Takes name, position (z is the draw order), rotation and scale from the map record.
     */
    public GameObject(int id, EntityMapInfo info) {
        this(id);
        // The record is stored under both fields before the null check, so a null record keeps the
        // defaults of the plain constructors.
        entityMapInfo = info;
        mapInfo = info;
        if (info == null) return;
        name = info.name;
        // Short arrays are skipped or used in part: position needs two entries and takes the draw
        // order from a third, rotation uses only its third entry, and scale needs two.
        if (info.position != null) {
            position = new Point(info.position[0], info.position[1]);
            if (info.position.length > 2) drawOrder = info.position[2];
        }
        if (info.rotation != null && info.rotation.length > 2) rotation = info.rotation[2];
        if (info.scale != null && info.scale.length > 1) {
            scaleX = info.scale[0];
            scaleY = info.scale[1];
        }
    }

    public static void setGameObjects(DictionaryKeyValue objects) {
        gameObjects = objects;
    }

    public static void resetStatic() {
        gameObjects = null;
    }

    @Override
    public void updateEntity() {
        super.updateEntity();
        // Children move after this object's own update, so they follow the pose it reached this
        // frame.
        updateChildren();
    }

    /**
     * Children are moved by what the parent moved and turned since the last call: dx, dy, the
     * turn, and its sine and cosine.
     */
    public void updateChildren() {
        if (childrenList == null) return;
        // On the first call the current pose is recorded, so dx, dy and turn come out zero instead
        // of NaN.
        if (Float.isNaN(childrenX)) {
            childrenX = position.x;
            childrenY = position.y;
            childrenRotation = rotation;
        }
        // Example: a parent moving from (10, 0) at 0 degrees to (13, 4) at 30 degrees gives dx 3,
        // dy 4 and turn 30; the stored pose then becomes (13, 4, 30) for the next frame.
        float dx = position.x - childrenX, dy = position.y - childrenY, turn = rotation - childrenRotation;
        childrenX = position.x;
        childrenY = position.y;
        childrenRotation = rotation;
        for (int i = 0; i < childrenList.size(); i++) {
            Entity child = (Entity) childrenList.get(i);
            if (child instanceof GameObject)
                ((GameObject) child).updateFromParent(dx, dy, turn, Utility.sinDegrees(turn), Utility.cosDegrees(turn));
        }
    }

    /**
     * Children follow the parent by the parent's movement since the last call.
     */
    public void updateFromParent(float parentX, float parentY, float parentRotation, float parentScaleX, float parentScaleY) {
        // As updateChildren passes them, the five arguments are dx, dy, turn and the sine and
        // cosine of turn; an object without a parent ignores them.
        if (parent == null) return;
        // A bone-attached child copies the bone's world position and keeps its own rotation.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        } else {
            // The parent's translation is applied first; then the parent position, this position
            // and the sine and cosine go to Utility.blendX and blendY.
            position.x += parentX;
            position.y += parentY;
            // x is held in a local so that blendY still reads the position.x from before the
            // blend.
            float x = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, parentScaleX, parentScaleY);
            position.y = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, parentScaleX, parentScaleY);
            position.x = x;
            rotation += parentRotation;
        }
    }

    public void breakFromParent() {
        // The object leaves the parent's list before parent is cleared, because that reference is
        // needed to reach the list.
        if (parent != null && parent.childrenList != null)
            parent.childrenList.remove(this);
        parent = null;
        parentBone = null;
    }

    /**
     * Bounds come from the collision when there is one, else from the animation size around the
     * position.
     */
    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        } else if (animation != null) {
            // Example: width 100 at scale 0.5 gives halfW 25, so an object at x 200 spans 175 to
            // 225; top is position.y minus halfH.
            float halfW = animation.getWidth() * getScaleX() / 2;
            float halfH = animation.getHeight() * getScaleY() / 2;
            left = position.x - halfW;
            right = position.x + halfW;
            top = position.y - halfH;
            bottom = position.y + halfH;
        } else {
            super.updateObjectBounds();
        }
    }

    @Override
    public boolean isCollisionWith(Collision other) {
        // False when either side has no collision, so an object without one never collides through
        // this check.
        return collision != null && other != null && collision.isIntersecting(other);
    }

    public boolean onCollision(GameObject other) {
        return false;
    }

    public boolean collisionCheck(GameObject other) {
        // other must not be null, since its collision field is read directly; a null
        // other.collision gives false.
        return isCollisionWith(other.collision);
    }

    public void onContactWith(GameObject other) {
    }

    public void onGameObjectNearby(GameObject other) {
    }

    public boolean allowTakeDamageFromKnife() {
        return false;
    }

    /**
     * Removes health unless immune; reaching zero marks the object dead and calls die().
     */
    public void takeDamage(Entity source, float amount) {
        // Dead or immune objects take nothing, which also limits die() to one call.
        if (isImmune || isDead) return;
        // Example: 10 HP hit for 4 with multiplier 2.5 loses 10 and reaches 0, so the object dies;
        // health is clamped at 0 and never left negative.
        currentHP -= amount * damageTakenMultiplier;
        if (currentHP <= 0) {
            currentHP = 0;
            isDead = true;
            die();
        }
    }

    /**
     * Damage dealt by source: its damage value when it is a GameObject.
     */
    public void takeDamage(Entity source) {
        // A source that is not a GameObject, including null, deals 1.
        takeDamage(source, source instanceof GameObject ? ((GameObject) source).damage : 1);
    }

    public void takeDamage(Entity source, float amount, int type) {
        // The damage type is ignored, and the hit takes the plain amount path.
        takeDamage(source, amount);
    }

    public void die() {
    }


    public void destroyObject() {
        // This only flags removal through setRemove; destroy and its listener are not called from
        // here.
        setRemove(true);
    }

    @Override
    public void destroy() {
        // Entity's destroy runs first, and only then does the listener hear of the destroyed
        // object.
        super.destroy();
        if (destroyObjectListener != null)
            destroyObjectListener.onObjectDestroyed(this);
    }

    public void requestRelease() {
        setRemove(true);
    }

    public void setKeepAlive() {
        keepAlive = true;
    }

    public void setFacing(int direction) {
        facingDirection = direction;
    }

    public void setPosition(float[] pos) {
        // pos needs at least two entries; a third becomes the draw order.
        position.x = pos[0];
        position.y = pos[1];
        if (pos.length > 2) drawOrder = pos[2];
    }

    public void saveOldParameters() {
        // Records the current position as oldX and oldY before the next move.
        oldX = position.x;
        oldY = position.y;
    }

    public void resetGameObject() {
    }

    public void updateFree() {
    }

    public void updateBeforeCinematicTimeLineUpdate() {
    }

    public void updateAfterCinematicTimeLineUpdate() {
    }

    public void removeFromCinematicTimeLines() {
    }

    // ---- callbacks of the effects an object spawns ----

    public void onVFXEvent(VFX vfx, int animId, float time, String event) {
    }

    public void onVFXComplete(VFX vfx, int animId) {
    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int animId, float time, String event) {
    }

    public void onAdditiveVFXComplete(AdditiveVFX vfx, int animId) {
    }

    public void onFireVFXEvent(FireVFX vfx, int animId, float time, String event) {
    }

    public void onFireVFXComplete(FireVFX vfx, int state) {
    }

    public void onSpriteVFXComplete(SpriteVFX vfx, int state) {
    }

    public void vfxCreated(ParticleFX fx) {
    }

    // ---- selection and state hooks of GUI objects placed in maps ----

    public void onCreated() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onStateChange(int state) {
    }

    public void updateObject() {
    }

    public void onSelect() {
    }

    public void onDeselect() {
    }

    public boolean isSelected() {
        return false;
    }

    public boolean isEnabled() {
        // Enabled is the inverse of Entity's isDisabled flag.
        return !isDisabled;
    }

    public float getZ() {
        // The draw order also serves as the object's z and its selection z.
        return drawOrder;
    }

    public float getSelectionZ() {
        return drawOrder;
    }

    /**
     * Whether the grid keeps this object in its cells (and so in collision checks).
     */
    public boolean shouldAddGameObjectToCell() {
        return true;
    }

    /**
     * Whether the object is close enough to the camera for its sounds to play.
     */
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        // By default this is the plain bounds test; subclasses can change the area used for sound.
        return areObjectBoundsInsideRect(rect);
    }

    /**
     * Full volume while the object is inside the map's sound rect, silent outside it.
     */
    public void setVolume() {
        // With no sound rect set, the object is silent.
        volume = PolygonMap.soundRect != null && areObjectBoundsInsideRect_forSound(PolygonMap.soundRect) ? maxVolume : 0;
    }

    public void registerForlifecycleListener(EntityLifecycleListener listener) {
        lifecycleListener = listener;
    }

    public void stopSpineSounds() {
    }

    // debug drawing helpers

    /**
     * The bounds box, shown only with the "Bitmap debug" option.
     */
    public void drawBounds(PolygonSpriteBatch g, Point cameraOffset) {
        // Bounds are shifted by the camera offset into screen space; width is right minus left and
        // height is bottom minus top.
        if (!Bitmap.debugBounds) return;
        Bitmap.drawRect(g, left - cameraOffset.x, top - cameraOffset.y, right - left, bottom - top, 255, 0, 0, 255, 1);
    }

    public void drawPosition(PolygonSpriteBatch g, Point cameraOffset) {
        Bitmap.drawPointMarkerOffset(g, position.x, position.y, cameraOffset);
    }

    public void drawString(PolygonSpriteBatch g, String text, int offsetY, Point cameraOffset) {
        // The text is placed offsetY units from the position and shifted by the camera offset.
        Bitmap.drawTextColored(g, text, position.x - cameraOffset.x, position.y - cameraOffset.y + offsetY, 255, 255, 255, 255);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraOffset) {
        // An object with a collision draws that shape; otherwise drawBounds runs, and it draws
        // only when the debug flag is on.
        if (collision != null)
            collision.paint(g, cameraOffset);
        else
            drawBounds(g, cameraOffset);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void _deallocateClass() {
        // Owned animation and collision are deallocated before their references are dropped, and
        // Entity's part runs only after this object's fields are cleared.
        if (animation != null) animation.deallocate();
        animation = null;
        if (collision != null) collision.deallocate();
        collision = null;
        velocity = null;
        pathWay = null;
        parentBone = null;
        belowCollisionPoly = null;
        sideCollisionPoly = null;
        destroyObjectListener = null;
        lifecycleListener = null;
        super._deallocateClass();
        if (Debug.topLevelDebug) Debug.logInfo("deallocated " + name);
    }
}
