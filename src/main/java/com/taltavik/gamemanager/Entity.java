/*
 * Base type for level objects. It holds position, bounds, scale, hit points, wave bookkeeping and
 * a parent/child tree, and routes lifecycle, paint, animation, cinematic and switch callbacks to
 * empty hooks that subclasses fill in. Each instance takes a unique id from a static counter when
 * it is constructed. In each frame updateEntity runs update then postUpdate, and paintEntity then
 * draws unless the entity is hidden. Skeleton callbacks end in onAnimationEvent and
 * onAnimationComplete. Removal is only a flag for others to act on, and _deallocateClass drops the
 * references at release.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.RIRecorder.RIRecordPlayer;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Root of everything placed in a level. The map drives it through updateEntity, paintEntity,
 * sleep/wakeUp, createdAllObjects and destroy; subclasses override the hooks those call.
 */
public class Entity implements AnimationEventListener {
    /**
     * Shared by all entities; _deallocateStatic resets it, so ids start again from 1 after a
     * reset.
     */
    public static int nextUID = 1;

    public int ID;
    public int UID;
    /**
     * The same id, boxed once at construction.
     */
    public Integer UIDInteger;
    public String name;
    public EntityMapInfo entityMapInfo;
    public EntityMapInfo mapInfo;
    public float drawOrder;
    public boolean hidden;
    public boolean hide;
    public boolean isGUIEntity;
    public boolean isGlobalEntity;
    public boolean isDisabled;
    public boolean isEnemy;
    public boolean isBullet;
    public boolean targetable;
    public boolean locked;
    public boolean useCameraOffset = true;

    public Point position = new Point();
    public float left;
    public float right;
    public float top;
    public float bottom;
    public float rotation;
    public float angle;
    public float centerX;
    public float scaleX = 1;
    public float scaleY = 1;
    public float oldX;
    public float oldY;
    /**
     * Set by update(float) before update() runs; it stays at its last value when updateEntity
     * drives the frame.
     */
    public float deltaTime = 1;
    public float volume = 1;

    public Point velocity = new Point();
    public float currentHP;
    public float maxHP;
    public boolean isOnGround;
    public int type;
    public boolean doesShockDamage;

    // wave and spawner bookkeeping
    public Wave parentWave;
    public int order_in_wave;
    public boolean SpawnAtPlayerX;
    public boolean SpawnAtPlayerY;
    public String[] spawnPointsFromWave;
    public EntityMapInfo storedEntityMapInfo;
    public boolean showWarningLine;
    public PathWay pathWay;
    public Bone shootAnimBone;
    public Bone targetBoneChaserBullet;
    public boolean playShootAnticipation;
    public boolean spawnerTargettingPlayer;
    public float spawnerTargetAngle;
    public Bullet bullet;
    public Enemy enemy;

    public int[] cellID;
    public GameObject gameObject;
    public Animation animation;
    public Entity parent;
    public String parentName;
    public ArrayList childrenList = new ArrayList();
    public DebugText entityProperiesDebug = new DebugText();

    public boolean remove;
    public boolean updatedLastFrame;
    public boolean created;

    public Entity() {
        // Ids are handed out in construction order: the first entity after a reset gets 1, the
        // next gets 2.
        UID = nextUID++;
        UIDInteger = UID;
    }

    public static void _deallocateStatic() {
        nextUID = 1;
    }

    /**
     * Called for bitmaps entities and fonts create: a hook for shrinking textures on low-memory
     * devices. Textures are kept at full size here, so the bitmap stays as loaded.
     */
    public static void downScaleTexture(Bitmap bitmap) {
    }

    public int getUID() {
        return UID;
    }

    // ---- lifecycle driven by PolygonMap ----

    public void create() {
        // created is set before onCreate, so the hook already sees the entity as created.
        created = true;
        onCreate();
    }

    public void onCreate() {
    }

    public void createdAllObjects() {
        onCreatedAllObjects();
    }

    public void onCreatedAllObjects() {
    }

    public void updateEntity() {
        // The flag is set before the hooks run, and postUpdate always follows update in the same
        // call. sleep clears the flag and wakeUp sets it again.
        updatedLastFrame = true;
        update();
        postUpdate();
    }

    public void postUpdate() {
    }

    public void update() {
    }

    public void update(float deltaTime) {
        this.deltaTime = deltaTime;
        update();
    }

    public void delayedUpdate() {
    }

    public boolean wasUpdatedLastFrame() {
        return updatedLastFrame;
    }

    public void sleep() {
        // A sleeping entity reports false from wasUpdatedLastFrame until wakeUp or the next
        // updateEntity.
        updatedLastFrame = false;
        onSleep();
    }

    public void wakeUp() {
        updatedLastFrame = true;
        onAwake();
    }

    public void onSleep() {
    }

    public void onAwake() {
    }

    public void paintEntity(PolygonSpriteBatch g, Point cameraOffset) {
        // Either hidden or hide is enough to stop paint from being called.
        if (hidden || hide) return;
        paint(g, cameraOffset);
    }

    public void paintFromCache(PolygonSpriteBatch g, Point cameraOffset) {
        paintEntity(g, cameraOffset);
    }

    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
    }

    public void paint(PolygonSpriteBatch g) {
        // Point.ZERO is passed as the camera offset, so the entity is drawn at its raw position.
        paint(g, Point.ZERO);
    }

    public void paintOverlay(PolygonSpriteBatch g, Point cameraOffset) {
    }

    public void paintOverlay(PolygonSpriteBatch g) {
        paintOverlay(g, Point.ZERO);
    }

    public void postPaint(PolygonSpriteBatch g, Point cameraOffset) {
    }

    public void postDraw(PolygonSpriteBatch g, Point cameraOffset) {
        postPaint(g, cameraOffset);
    }

    public void paintTrail(PolygonSpriteBatch g, Point cameraOffset) {
    }

    /**
     * Draws the entity as it is recorded, for the session replay: offset by the replay camera
     * and scaled about the screen centre by the replay zoom.
     */
    public void paintPlayback(PolygonSpriteBatch g, Point cameraOffset, float zoom, RIRecordPlayer player) {
        // This base version draws with the camera offset only, as paint does.
        paint(g, cameraOffset);
    }

    public void paintOnGUI(PolygonSpriteBatch g) {
        paint(g, Point.ZERO);
    }

    public void entityPaintDebug(PolygonSpriteBatch g, Point cameraOffset) {
        // Debug shapes are drawn only while Debug.collisionsAndPaths is on.
        if (Debug.collisionsAndPaths)
            paintDebug(g, cameraOffset);
    }

    public void paintDebug(PolygonSpriteBatch g, Point cameraOffset) {
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public boolean shouldRemove() {
        return remove;
    }

    public boolean removeWithParent() {
        // By default children are removed with their parent; a subclass returns false to outlive
        // it.
        return true;
    }

    /**
     * Children that go with their parent are flagged for removal with it.
     */
    public void removeChildrenOnSelfRemove() {
        // Only the remove flag is set here. Grandchildren are not visited by this method.
        if (childrenList == null) return;
        for (int i = 0; i < childrenList.size(); i++) {
            Entity child = (Entity) childrenList.get(i);
            if (child != null && child.removeWithParent())
                child.setRemove(true);
        }
    }

    public void createParachuteObject() {
    }

    public void clearCollisions() {
    }

    public boolean isCollisionWith(Collision other) {
        return false;
    }

    public void addChild(Entity child) {
        // A child is listed only once however often it is added. Its parent field is set each
        // time, but it is not taken off a previous parent's list.
        if (childrenList == null) childrenList = new ArrayList();
        if (!childrenList.contains(child)) childrenList.add(child);
        child.parent = this;
    }

    /**
     * Reads the name of the parent to attach to from the map record's "parent" property.
     */
    public void setParentName(DictionaryKeyValue properties) {
        // Stored for ChildParentManager.setup, which prefers this value to the property it reads
        // itself.
        if (properties != null) parentName = (String) properties.get("parent");
    }

    public void removeAllChildren() {
        if (childrenList == null) return;
        // Children are only unlinked, not flagged for removal.
        for (int i = 0; i < childrenList.size(); i++)
            ((Entity) childrenList.get(i)).parent = null;
        childrenList.clear();
    }

    /**
     * A child without its own follow logic keeps its offset from the parent.
     */
    public void updateFromParentEmpty() {
        if (parent == null) return;
        // Moves the child by the parent's movement since its old position: a parent with oldX 100
        // that is now at 110 moves the child 10 to the right. This relies on the parent's oldX and
        // oldY holding last frame's position.
        position.x += parent.position.x - parent.oldX;
        position.y += parent.position.y - parent.oldY;
    }

    public float getPickupRangeMultiplier() {
        return 0;
    }

    public void destroy() {
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onRemoved() {
    }

    // ---- geometry ----

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScale() {
        return scaleX;
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
    }

    public void setEntityScale(float scale) {
        setScale(scale);
    }

    public float getWidth() {
        // Bounds come from updateObjectBounds or a subclass; after the base updateObjectBounds the
        // size is 0.
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getHalfWidth() {
        return getWidth() / 2;
    }

    public float getHalfHeight() {
        return getHeight() / 2;
    }

    public float getOffsetX() {
        // Distance from the left bound to the position: with left 90 and x 100 the offset is 10.
        return position.x - left;
    }

    public float getOffsetY() {
        return position.y - top;
    }

    public float getBoundsHeight() {
        return getHeight();
    }

    public void updateObjectBounds() {
        // The base version collapses the bounds to the position point; subclasses that have a size
        // replace this.
        left = position.x;
        right = position.x;
        top = position.y;
        bottom = position.y;
    }

    public boolean shouldUpdateGridCell() {
        return true;
    }

    /**
     * True when the bounds touch the rect.
     */
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Touching edges count as overlapping: bounds spanning 0..10 and a rect spanning 10..20
        // give true.
        return left <= rect.right && right >= rect.left && top <= rect.bottom && bottom >= rect.top;
    }

    public boolean isPositionInsideRect(Rect rect) {
        return rect.containsPoint(position);
    }

    public boolean shouldUpdateObject(Rect rect) {
        // Global entities update wherever they are; others update only while their bounds touch
        // the rect.
        return isGlobalEntity || areObjectBoundsInsideRect(rect);
    }

    // ---- hooks ----

    public void initialize() {
    }

    public void postInitialize() {
    }

    public void refresh() {
    }

    public void reset() {
    }

    public void reset(int id) {
        // Forwards to reset() in this base version.
        reset();
    }

    public void resetEntity() {
    }

    public void resetState() {
    }

    public void release() {
    }

    public void releaseResources() {
    }

    public void dispose() {
        // dispose, disposeEntity and deallocateEntity all end in the same deallocate hook.
        deallocate();
    }

    public void disposeEntity() {
        deallocate();
    }

    public void deallocateEntity() {
        deallocate();
    }

    public void onExternalEvent(int event, Entity source) {
    }

    public void onGUIExternalEvent(int event) {
    }

    public void onCinematicEvent(String event, String[] args, Cinematic cinematic) {
    }

    public void onCinematicStartEvent(Cinematic cinematic) {
    }

    public void cinematicAction(String file, String[] animNames, Cinematic cinematic) {
    }

    public void onSwitchEvent(Switch_v2 source, String attribute, float value) {
    }

    public void onSwitchEvent(Switch_v2 source, String attribute, String value) {
    }

    public void entitySwitchEvent(Switch_v2 source, String attribute, float value) {
        onSwitchEvent(source, attribute, value);
    }

    public void entitySwitchEvent(Switch_v2 source, String attribute, String value) {
        onSwitchEvent(source, attribute, value);
    }

    // AnimationEventListener: skeleton callbacks go to the object's hooks

    @Override
    public void animationEventOfSkeleton(int trackId, float time, String data) {
        // trackId is passed on as the animId argument of animationEvent.
        animationEvent(trackId, time, data);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        animationStateComplete(animId);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackId, int animId) {
    }

    public void animationEvent(int animId, float time, String data) {
        onAnimationEvent(animId, time, data);
    }

    public void animationStateComplete(int animId) {
        onAnimationComplete(animId);
    }

    public void onAnimationEvent(int animId, float time, String data) {
    }

    public void onAnimationComplete(int animId) {
    }

    public void onActivated() {
    }

    public void onVFXEvent(VFX vfx, int animId) {
    }

    public void animationComplete(int animId) {
        // Takes the same path as skeleton completion: animationStateComplete, then
        // onAnimationComplete.
        animationStateComplete(animId);
    }

    public void pointerPressed(int id, int x, int y) {
    }

    public void pointerReleased(int id, int x, int y) {
    }

    public void deallocate() {
    }

    /**
     * Drops every reference this entity holds; called once when the map is released.
     */
    public void _deallocateClass() {
        // The subclass hook runs first, while the fields it may need are still set.
        deallocate();
        position = null;
        entityMapInfo = null;
        mapInfo = null;
        cellID = null;
        gameObject = null;
        parent = null;
        // The list is emptied before it is dropped, so anyone still holding it sees it empty; the
        // children's parent fields are left as they are.
        if (childrenList != null) childrenList.clear();
        childrenList = null;
    }

    @Override
    public String toString() {
        // Example output: "GameObject door UID:5".
        return getClass().getSimpleName() + " " + name + " UID:" + UID;
    }

    /**
     * Lines of debug text shown over an entity when entity properties are displayed.
     */
    public static class DebugText {
        /**
         * Lines are kept until clear is called; addText and append both add one line at the end.
         */
        public ArrayList lines = new ArrayList();

        public void addText(String text) {
            lines.add(text);
        }

        public void append(String text) {
            lines.add(text);
        }

        public void clear() {
            lines.clear();
        }

        public com.taltavik.platform.Iterator valueIterator() {
            return lines.iterator();
        }
    }
}
