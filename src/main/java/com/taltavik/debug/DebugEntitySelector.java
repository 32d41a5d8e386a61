/*
 * Keeps a list of selected map entities, filled by a press on the map or by name, and draws a
 * green box and a label for each. pick turns a world point into the closest matching active
 * entity; subclasses such as the entity editor reuse pick, activeEntities and selectedEntities for
 * their own input.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * "Entity Selector": a press selects the map entity under it (the nearest one, within pickRadius
 * of its position when it has no bounds), select(name) picks by name, and the selection is drawn
 * with its name and position.
 */
public class DebugEntitySelector extends DebugView {
    public static DebugEntitySelector instance;
    /**
     * World radius used for entities without bounds, and the minimum size of the drawn selection
     * box.
     */
    public static float pickRadius = 40;
    /**
     * Holds at most one entity when filled by select or a press; subclasses may read and move the
     * entities in it.
     */
    public ArrayList<Entity> selectedEntities = new ArrayList<>();

    public static DebugEntitySelector getInstance() {
        if (instance == null)
            instance = new DebugEntitySelector();
        return instance;
    }

    /**
     * "" or an unknown name clears the selection.
     */
    public void select(String name) {
        // Cleared first, so a name that matches nothing leaves an empty selection.
        selectedEntities.clear();
        ArrayList entities = activeEntities();
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.get(i);
            // Stops at the first match, so only one of several entities sharing a name is ever
            // selected.
            if (entity != null && name.equals(entity.name)) {
                selectedEntities.add(entity);
                return;
            }
        }
    }

    /**
     * Returns the map's own list when there is one, and a fresh empty list otherwise, so callers
     * can always loop over the result.
     */
    public static ArrayList activeEntities() {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.activeEntities == null)
            return new ArrayList();
        return map.activeEntities;
    }

    /**
     * The entity at the world point, or null.
     */
    public static Entity pick(float worldX, float worldY) {
        Entity best = null;
        float bestDistance = Float.MAX_VALUE;
        ArrayList entities = activeEntities();
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.get(i);
            if (entity == null || entity.position == null)
                continue;
            float dx = worldX - entity.position.x;
            float dy = worldY - entity.position.y;
            // Squared distance, compared against pickRadius squared below, so no square root is
            // needed.
            float distance = dx * dx + dy * dy;
            // An entity has bounds only when right is greater than left and bottom greater than
            // top; zero or inverted bounds fall back to the radius test.
            boolean hasBounds = entity.right > entity.left && entity.bottom > entity.top;
            boolean inside = hasBounds ? (worldX >= entity.left && worldX <= entity.right && worldY >= entity.top && worldY <= entity.bottom)
                    : distance <= pickRadius * pickRadius;
            // Among all hits the one whose position is closest wins; with equal distances the
            // earlier one in the list stays.
            if (inside && distance < bestDistance) {
                best = entity;
                bestDistance = distance;
            }
        }
        return best;
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // Screen coordinates go through Debug.worldX and Debug.worldY first, so the pick compares
        // world points with entity positions.
        Entity entity = pick(Debug.worldX(x), Debug.worldY(y));
        selectedEntities.clear();
        if (entity != null)
            selectedEntities.add(entity);
    }

    @Override
    public void renderWorld(PolygonSpriteBatch batch, float scale) {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.cameraOffset == null)
            return;
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.get(i);
            float x = entity.position.x - map.cameraOffset.x;
            float y = entity.position.y - map.cameraOffset.y;
            // Width and height are at least pickRadius, so an entity without bounds still gets a
            // 40 by 40 box.
            float w = Math.max(entity.right - entity.left, pickRadius);
            float h = Math.max(entity.bottom - entity.top, pickRadius);
            Bitmap.drawRect(batch, x, y, w, h, 0, 255, 0, 255, 2);
            // The label sits above the box's top-left corner, one HUD line higher, with the
            // position cut to whole units.
            Bitmap.drawString(batch, entity.name + " (" + (int) entity.position.x + ", " + (int) entity.position.y + ")", x - w / 2, y - h / 2 - DebugScreenDisplay.lineHeight, DebugScreenDisplay.textScale);
        }
    }

    @Override
    public void onHide() {
        selectedEntities.clear();
    }
}
