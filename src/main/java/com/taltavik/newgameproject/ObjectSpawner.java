/*
 * Spawner placed from a map entry that, on a timer, picks an entity id and works out a spawn point
 * for it. The constructor sets bounds from the map bounds, reads the mode flags and count from
 * attributes, maps the "objects" list to ids and starts the spawn timer. update checks for
 * removal, then, while active and holding ids, advances the timer and calls trySpawn, which picks
 * a random id for spawnObject. A count-limited spawner removes itself once its count is used up
 * and it has no children left. A switch event with id "activate" turns it on or off.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class ObjectSpawner extends GameObject {

    public static ConfigrationAttributes configAttributes;
    public boolean isGlobal;
    public boolean hasCount;
    public int totalCount;
    public int remainingCount;
    public int[] objectIds;
    public int width;
    public int height;
    public boolean spawnInBounds;
    public boolean spawnSingleObject;
    public int spawnInterval = 2;
    public Timer spawnTimer;
    public boolean isActive = true;
    public Entity lastSpawned;
    public Rect cameraBounds = new Rect();
    public boolean isDeallocating = false;
    /**
     * -1 when the map entry is flipped on either axis; it only changes how initBounds reads the
     * bound offsets.
     */
    public int direction = 1;

    public ObjectSpawner(EntityMapInfo entityMapInfo) {
        super(345, entityMapInfo);
        initBounds(entityMapInfo);
        readAttributes(entityMapInfo.attributes);
        parseObjectIds(entityMapInfo.attributes.get("objects"));
        spawnTimer.startIfSet();
    }

    private void initBounds(EntityMapInfo entityMapInfo) {
        // A negative scale on either axis counts as flipped.
        if (entityMapInfo.scale[0] < 0 || entityMapInfo.scale[1] < 0) {
            direction = -1;
        }

        // a flipped spawner swaps its left and right bound offsets
        if (direction == -1) {
            left = position.x + entityMapInfo.bounds[2];
            right = position.x + entityMapInfo.bounds[0];
        } else {
            left = position.x + entityMapInfo.bounds[0];
            right = position.x + entityMapInfo.bounds[2];
        }
        // bounds[1] gives the top and bounds[3] the bottom, each offset from the position.
        bottom = position.y + entityMapInfo.bounds[3];
        top = position.y + entityMapInfo.bounds[1];
    }

    private void readAttributes(DictionaryKeyValue attributes) {
        if (attributes.containsKey("spawnInterval")) spawnInterval = Integer.parseInt((String) attributes.get("spawnInterval"));
        // For these flags only the presence of the key matters; its value is ignored.
        if (attributes.containsKey("isGlobal")) this.isGlobal = true;
        if (attributes.containsKey("spawnInBounds")) this.spawnInBounds = true;
        if (attributes.containsKey("spawnSingleObject")) this.spawnSingleObject = true;
        if (attributes.containsKey("count")) {
            hasCount = true;
            totalCount = Integer.parseInt((String) attributes.get("count"));
            remainingCount = totalCount;
        }
        // Built after the interval is read, so a "spawnInterval" attribute takes effect.
        spawnTimer = new Timer(spawnInterval);

        // Depends on initBounds having set the bounds first; fractions are dropped by the int
        // cast.
        width = (int) (right - left);
        height = (int) (bottom - top);
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    public final void parseObjectIds(String s) {
        ArrayList<Integer> arrayList = new ArrayList<>();

        String[] parts = Utility.splitString(s, ",");
        // Only entries containing that name, in any letter case, are kept. Any other entry is
        // dropped, so objectIds can be empty, and update then returns before spawning.
        for (String name : parts) {
            // 47 is the entity id used for enemySmallBugBotCrawler
            if (name.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase()))
                arrayList.add(47);
        }

        objectIds = new int[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            objectIds[i] = (int) arrayList.get(i);
        }
    }

    public final void removeWhenDone() {
        // Applies only to count-limited spawners, and waits until every child is gone before
        // removing and detaching itself.
        if (hasCount && remainingCount <= 0) {
            if (childrenList.size() > 0) return;
            setRemove(true);
            breakFromParent();
        }
    }

    public final void spawnObject(int id) {
        Point pos = new Point(position.x, position.y);
        if (spawnSingleObject) {
            // In single-object mode, nothing happens while the last spawned entity exists and is
            // not flagged for removal.
            if (lastSpawned != null && !lastSpawned.shouldRemove()) return;
        }

        if (isGlobal) {
            CameraController.copyCameraRect(cameraBounds);
            // x is the camera rect's x plus a random multiple of 25 (for example, a roll of 4 adds
            // 100), and y is 20 less than the camera rect's y.
            pos.x = cameraBounds.getX() + PlatformService.randomIntBelow(32) * 25;
            pos.y = cameraBounds.getY() - 20;
        } else if (spawnInBounds) {
            int rangeW = (int) Math.abs(Math.abs(left) - Math.abs(right));
            int rangeH = (int) Math.abs(Math.abs(bottom) - Math.abs(top));
            // The random offsets are taken from left and top across ranges built from the
            // magnitudes of the bounds.
            pos.x = left + PlatformService.randomIntBelow(rangeW);
            pos.y = top + PlatformService.randomIntBelow(rangeH);
        }
    }

    public final void trySpawn(int position) {
        if (hasCount) {
            if (remainingCount > 0) {
                // The count drops on every attempt made while it is positive, including attempts
                // that spawnObject returns from early.
                spawnObject(objectIds[PlatformService.randomIntBelow(objectIds.length)]);
                remainingCount--;

            }
        } else {
            int randPosition = PlatformService.randomIntBelow(objectIds.length);
            int objectID = objectIds[randPosition];
            spawnObject(objectID);
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while this method is already running; the flag is cleared at the
        // end so a later call runs again.
        if (isDeallocating) return;
        isDeallocating = true;

        if (spawnTimer != null) {
            spawnTimer.clearFinished();
        }
        spawnTimer = null;
        objectIds = null;

        // The last spawned entity is deallocated along with the spawner.
        if (lastSpawned != null) lastSpawned._deallocateClass();
        lastSpawned = null;

        if (cameraBounds != null) cameraBounds.deallocate();
        cameraBounds =null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // A global spawner reports true for any rect, whatever its own bounds.
        return super.areObjectBoundsInsideRect(rect) || isGlobal;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventId, float amount) {
        // Only an amount of exactly 1 activates the spawner; any other amount deactivates it, and
        // other event ids are ignored.
        if (eventId.equalsIgnoreCase("activate")) isActive = amount == 1;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if (Debug.topLevelDebug) {
            drawBounds(polygonSpriteBatch, cameraPosition);
            // Debug view: a grey 50x50 square centred on the position and a 6x6 magenta marker on
            // it.
            Bitmap.drawRect(polygonSpriteBatch, position.x - cameraPosition.x - 25, position.y - cameraPosition.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawRect(polygonSpriteBatch, position.x - cameraPosition.x - 3, position.y - cameraPosition.y - 3, 6, 6, 255, 0, 255, 255);
            drawBounds(polygonSpriteBatch, cameraPosition);
        }
    }

    @Override
    public void reset() {
        // Restores the count only; the timer and the active flag keep their state.
        remainingCount = totalCount;
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(GameObject object) {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        saveOldParameters();
        // Runs before the active check, so an inactive spawner is still removed once its count is
        // used up.
        removeWhenDone();
        if (!isActive) return;
        if (objectIds.length <= 0) return;

        if (spawnTimer.advance(deltaTime)) {
            trySpawn(PlatformService.randomIntBelow(objectIds.length));
        }

        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        try
        {
            // width and height are ints, so halving truncates; a width of 101 gives left and right
            // 50 either side of x.
            left = position.x - width / 2;
            right = position.x + width / 2;
            top = position.y - height / 2;
            bottom = position.y + height / 2;
        }catch (Exception e)
        {
            Debug.log("ID ................ "+ID);
            e.printStackTrace();
        }

    }

}
