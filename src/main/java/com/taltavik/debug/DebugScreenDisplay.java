/*
 * Collects debug data that the game reports: named values, timed messages, collision pairs,
 * entities and bullets painted or updated, and quads queued as DebugDrawable. Every reporting
 * method returns at once unless enabled is set, which onShow does. update removes expired
 * messages; renderHud draws the FPS, counts, values and messages top down and then empties the
 * per-frame lists; renderWorld draws collision lines and queued quads and empties the quad queue.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * "Display All Attributes": a HUD of named values the game reports each frame, timed messages,
 * the FPS and per-frame counts, and over the map the collision pairs and the queued quads. While
 * it is off (enabled false) every report returns at once.
 */
public class DebugScreenDisplay extends DebugView {
    public static DebugScreenDisplay instance;

    public static boolean enabled;
    /**
     * Both flags are set and cleared together by onShow and onHide.
     */
    public static boolean visible;
    public static boolean showFps;
    public static boolean showSounds;
    public static boolean showPerformanceAttributes;
    public static boolean showGameplayAttributes;
    public static boolean showCinematicAttributes;
    /**
     * Follows showPerformanceAttributes each update, and is forced off on hide.
     */
    public static boolean trackFillRate;

    /**
     * These counts are only read here; updatedBulletCount is the only one this class resets, at
     * the end of renderHud.
     */
    public static int perFrameCount;
    public static int perFrameTotal;
    public static int updatedEntityCount;
    public static int updatedBulletCount;

    /**
     * A LinkedHashMap keeps the order names were first added; setting a name again replaces its
     * value in place.
     */
    public static LinkedHashMap<String, String> values = new LinkedHashMap<>();
    /**
     * This and messageEndTimes are kept in step: the end time at index i belongs to the message at
     * index i.
     */
    public static ArrayList<String> messages = new ArrayList<>();
    public static ArrayList<Long> messageEndTimes = new ArrayList<>();
    /**
     * Each entry holds the two objects of one collision, used for the performance count and for
     * the red lines.
     */
    public static ArrayList<GameObject[]> collisionPairs = new ArrayList<>();
    public static ArrayList<Entity> paintedEntityList = new ArrayList<>();
    public static ArrayList<Entity> updatedEntityList = new ArrayList<>();
    public static ArrayList<CustomBullet> paintedBulletList = new ArrayList<>();
    public static ArrayList<CustomBullet> updatedBulletList = new ArrayList<>();
    /**
     * Filled from outside this class; renderWorld draws and then clears it each frame.
     */
    public static ArrayList<DebugDrawable> drawables = new ArrayList<>();

    /**
     * Also used by other panels to place their text at fixed HUD rows.
     */
    public static float lineHeight = 28;
    public static float textScale = 0.6f;

    public static DebugScreenDisplay getInstance() {
        if (instance == null)
            instance = new DebugScreenDisplay();
        return instance;
    }

    @Override
    public void onShow() {
        enabled = true;
        visible = true;
    }

    /**
     * Hiding drops kept values, messages and queued quads so nothing old shows when the panel is
     * shown again.
     */
    @Override
    public void onHide() {
        enabled = false;
        visible = false;
        trackFillRate = false;
        values.clear();
        messages.clear();
        messageEndTimes.clear();
        drawables.clear();
    }

    public static void setValue(String name, Object value) {
        // While off, nothing is stored, so values must be reported again after the panel is shown.
        if (!enabled)
            return;
        values.put(name, String.valueOf(value));
    }

    /**
     * This and the following methods are other names that all go through setValue, so they share
     * the enabled check and map.
     */
    public static void showValue(String name, Object value) {
        setValue(name, value);
    }

    public static void addValue(String name, Object value) {
        setValue(name, value);
    }

    public static void addDebugValue(String name, String value) {
        setValue(name, value);
    }

    public static void addDebugInfo(String name, String value) {
        setValue(name, value);
    }

    public static void addDebugText(String name, Object value) {
        setValue(name, value);
    }

    /**
     * Keyed by the wave name, so each wave keeps one line showing its current count of alive
     * enemies.
     */
    public static void displayValue(Wave wave, int aliveEnemies) {
        setValue("wave " + wave.name, aliveEnemies);
    }

    /**
     * Shows the text for the given milliseconds.
     */
    public static void showMessage(String text, int durationMs) {
        if (!enabled)
            return;
        messages.add(text);
        // Stores an absolute end time; for example, a 2000 ms message shown at time T is removed
        // by the first update after T + 2000.
        messageEndTimes.add(System.currentTimeMillis() + durationMs);
    }

    public static void addCollisionPair(GameObject a, GameObject b) {
        if (!enabled)
            return;
        // A pair with a null object is stored as given; renderWorld reads the position of both
        // entries.
        collisionPairs.add(new GameObject[]{a, b});
    }

    public static void addPaintedEntity(Entity entity) {
        if (enabled)
            paintedEntityList.add(entity);
    }

    public static void addUpdatedEntity(Entity entity) {
        if (enabled)
            updatedEntityList.add(entity);
    }

    public static void addPaintedBullet(CustomBullet bullet) {
        if (enabled)
            paintedBulletList.add(bullet);
    }

    public static void addUpdatedBullet(CustomBullet bullet) {
        if (enabled)
            updatedBulletList.add(bullet);
    }

    @Override
    public void update() {
        // Copied each frame, so fill-rate tracking follows the performance option while the panel
        // is on.
        trackFillRate = showPerformanceAttributes;
        long now = System.currentTimeMillis();
        // Walks from the end so removing an index does not shift entries still to be checked, and
        // both lists lose the same index.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messageEndTimes.get(i) < now) {
                messages.remove(i);
                messageEndTimes.remove(i);
            }
        }
    }

    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        // The first line is drawn one line height down, and each call to line returns the y for
        // the next.
        float y = lineHeight;
        if (showFps)
            y = line(batch, "fps: " + Gdx.graphics.getFramesPerSecond(), y);
        if (showPerformanceAttributes) {
            y = line(batch, "updated entities: " + updatedEntityCount + " painted: " + paintedEntityList.size(), y);
            y = line(batch, "updated bullets: " + updatedBulletCount + " painted: " + paintedBulletList.size(), y);
            y = line(batch, "collision pairs: " + collisionPairs.size(), y);
            y = line(batch, "per frame: " + perFrameCount + " / " + perFrameTotal, y);
        }
        // Values come out in the map's insertion order, so a value keeps its row as long as its
        // name stays.
        for (Map.Entry<String, String> entry : values.entrySet())
            y = line(batch, entry.getKey() + ": " + entry.getValue(), y);
        for (int i = 0; i < messages.size(); i++)
            y = line(batch, messages.get(i), y);
        // Cleared after drawing, so each frame's counts cover only what was reported since the
        // previous renderHud.
        paintedBulletList.clear();
        updatedBulletList.clear();
        updatedBulletCount = 0;
        paintedEntityList.clear();
        updatedEntityList.clear();
        collisionPairs.clear();
    }

    /**
     * Returns the next row: with line height 28, text at y 28 returns 56.
     */
    public static float line(PolygonSpriteBatch batch, String text, float y) {
        Bitmap.drawString(batch, text, 10, y, textScale);
        return y + lineHeight;
    }

    /**
     * Lines between the objects of each colliding pair, and the queued quads.
     */
    @Override
    public void renderWorld(PolygonSpriteBatch batch, float scale) {
        PolygonMap map = PolygonMap.getInstance();
        // Collision lines need the camera offset; the queued quads below are drawn even without a
        // map.
        if (map != null && map.cameraOffset != null) {
            for (int i = 0; i < collisionPairs.size(); i++) {
                GameObject[] pair = collisionPairs.get(i);
                Bitmap.drawLine(batch, pair[0].position.x - map.cameraOffset.x, pair[0].position.y - map.cameraOffset.y,
                        pair[1].position.x - map.cameraOffset.x, pair[1].position.y - map.cameraOffset.y, 2, 255, 0, 0, 255);
            }
        }
        for (int i = 0; i < drawables.size(); i++)
            drawables.get(i).draw(batch);
        // Emptied after drawing, so a quad queued once is drawn in one frame only.
        drawables.clear();
    }
}
