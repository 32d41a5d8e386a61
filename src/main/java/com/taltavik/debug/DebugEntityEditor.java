/*
 * Extends the selector with editing: pressing a point selects through the parent and starts a
 * drag, and each drag step is turned from screen pixels into world units by the camera scale. That
 * world delta then moves every selected entity, or pans the map's camera offset when nothing is
 * selected. Showing and hiding the panel flip a set of static flags together, and a static handler
 * clears the selection when a level starts loading.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;

/**
 * "Entity Editor" (desktop): while it is on, the map's entities and camera stand still, a press
 * selects an entity and a drag moves it, the arrow keys nudge the selection by nudgeStep (ten
 * times with shift), a drag on empty space pans the camera and the mouse wheel zooms.
 */
public class DebugEntityEditor extends DebugEntitySelector {
    public static DebugEntityEditor instance;
    /**
     * This and the next four flags always change together through setEditing, so any one of them
     * gives the same answer.
     */
    public static boolean active;
    public static boolean isActive;
    public static boolean enabled;
    public static boolean isEnabled;
    public static boolean pauseEntityUpdates;
    /**
     * World units one arrow key press moves the selection; shift multiplies it by ten.
     */
    public static float nudgeStep = 1;
    public static float zoomStep = 0.1f;

    /**
     * Static, so the shift state is shared; keyPressed sets it and keyReleased clears it.
     */
    public static boolean shiftDown;
    public int lastX, lastY;
    public boolean dragging;

    /**
     * Told when a level starts loading, so nothing of the old map stays selected.
     */
    public interface LevelHandler {
        void onLevelLoadingStart();
    }

    /**
     * Checks instance rather than calling getInstance, so a level load never creates an editor
     * just to clear it.
     */
    public static LevelHandler levelHandler = () -> {
        if (instance != null)
            instance.selectedEntities.clear();
    };

    public static DebugEntityEditor getInstance() {
        if (instance == null)
            instance = new DebugEntityEditor();
        return instance;
    }

    /**
     * Also sets pauseEntityUpdates, so turning editing on freezes entity updates as well as
     * enabling input.
     */
    public static void setEditing(boolean on) {
        active = on;
        isActive = on;
        enabled = on;
        isEnabled = on;
        pauseEntityUpdates = on;
    }

    @Override
    public void onShow() {
        setEditing(true);
    }

    @Override
    public void onHide() {
        setEditing(false);
        selectedEntities.clear();
    }

    public static void onScroll(float amount) {
        // Each wheel step scales the zoom by (1 - zoomStep·amount): at scale 1 with zoomStep 0.1,
        // amount 1 gives 0.9 and amount -1 gives 1.1.
        float scale = GameManager.camera.getScale() * (1 - zoomStep * amount);
        // Ignores any step that would reach 0.05 or below, which also keeps a large amount from
        // making the scale zero or negative.
        if (scale > 0.05f)
            GameManager.camera.setScale(scale);
    }

    @Override
    public void keyPressed(int keyCode, int source) {
        // Only key presses check active; keyReleased does not, so releasing shift clears shiftDown
        // even after editing stops.
        if (!active)
            return;
        if (keyCode == Input.Keys.SHIFT_LEFT || keyCode == Input.Keys.SHIFT_RIGHT) {
            shiftDown = true;
            return;
        }
        // With the default nudgeStep of 1, an arrow moves 1 unit, or 10 while shift is held.
        float step = shiftDown ? nudgeStep * 10 : nudgeStep;
        if (keyCode == Input.Keys.LEFT)
            moveSelection(-step, 0);
        else if (keyCode == Input.Keys.RIGHT)
            moveSelection(step, 0);
        else if (keyCode == Input.Keys.UP)
            moveSelection(0, -step);
        else if (keyCode == Input.Keys.DOWN)
            moveSelection(0, step);
    }

    @Override
    public void keyReleased(int keyCode, int source) {
        if (keyCode == Input.Keys.SHIFT_LEFT || keyCode == Input.Keys.SHIFT_RIGHT)
            shiftDown = false;
    }

    public void moveSelection(float dx, float dy) {
        for (int i = 0; i < selectedEntities.size(); i++) {
            Entity entity = selectedEntities.get(i);
            entity.position.x += dx;
            entity.position.y += dy;
            // The bounds move with the position so that pick's inside-bounds test and the
            // selection box stay on the entity.
            entity.left += dx;
            entity.right += dx;
            entity.top += dy;
            entity.bottom += dy;
        }
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // The parent picks first, so the drag that follows already knows whether an entity was hit
        // or the camera should pan.
        super.onTouchDown(pointer, x, y);
        lastX = x;
        lastY = y;
        dragging = true;
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        if (!dragging)
            return;
        float scale = GameManager.camera.getScale();
        // Screen pixels divided by the camera scale give world units: at scale 2, a 10 pixel drag
        // moves 5 units.
        float dx = (x - lastX) / scale;
        float dy = (y - lastY) / scale;
        lastX = x;
        lastY = y;
        if (selectedEntities.size() > 0) {
            moveSelection(dx, dy);
        } else if (PolygonMap.getInstance() != null && PolygonMap.getInstance().cameraOffset != null) {
            // Subtracted so the map follows the pointer, the same way DebugFreeScroller pans.
            PolygonMap.getInstance().cameraOffset.x -= dx;
            PolygonMap.getInstance().cameraOffset.y -= dy;
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        dragging = false;
    }
}
