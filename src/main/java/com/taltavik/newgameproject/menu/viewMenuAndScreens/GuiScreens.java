/*
 * Manages one screen of a GUI view. The constructor scans the settings strings for a sidePacks
 * entry, and prepare loads the ".map" entries into a new PolygonMap once. activate runs the init,
 * enter, show and scroll-refresh hooks in that order. While the screen is active, update and paint
 * act on the current PolygonMap instance, and presses and releases use pressedEntity to recognise
 * taps. Most hooks are empty here for subclasses to fill.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.platform.LinkedList;

/**
 * One screen of a GUIGameView. Its settings name the GUI map files it shows (and "sidePacks" when
 * the side packs are drawn over it); while it is the view's current screen it updates and draws
 * that map and routes touches to the GUI entity under the finger.
 */
public class GuiScreens {
    public int screenId;
    /**
     * Settings strings. Entries ending in ".map" are map files, and an entry starting with
     * "sidePacks" is kept whole in sidePacks.
     */
    public String[] rawData;
    public GUIGameView gameView;
    public String sidePacks;
    public boolean active;
    public boolean prepared;
    /**
     * The entity that took the last press. It is cleared on release, deactivate and release, so a
     * stale press never turns into a tap.
     */
    public GUIEntity pressedEntity;

    public GuiScreens(int screenId, String[] rawData, GUIGameView gameView) {
        this.screenId = screenId;
        this.rawData = rawData;
        this.gameView = gameView;
        if (rawData != null) {
            for (int i = 0; i < rawData.length; i++) {
                // If several entries start with "sidePacks", the last one wins.
                if (rawData[i] != null && rawData[i].startsWith("sidePacks")) sidePacks = rawData[i];
            }
        }
    }

    /**
     * Loads the screen's GUI map files, once.
     */
    public void prepare() {
        if (prepared || rawData == null) return;
        // Set before the map-count check, so a screen with no map files is not scanned again.
        prepared = true;
        int count = 0;
        // Counts the map files first to size the array exactly, then fills it in a second pass,
        // keeping the settings order.
        for (int i = 0; i < rawData.length; i++) {
            if (rawData[i] != null && rawData[i].endsWith(".map")) count++;
        }
        if (count == 0) return;
        String[] maps = new String[count];
        count = 0;
        for (int i = 0; i < rawData.length; i++) {
            if (rawData[i] != null && rawData[i].endsWith(".map")) maps[count++] = rawData[i];
        }
        // Each prepared screen creates a fresh PolygonMap instance and loads its maps with the
        // game's entity creator. The maps' objects are then built at once.
        PolygonMap map = PolygonMap.createInstance();
        map.load(screenId, maps, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        map.createAllObjects();
        Debug.log("GuiScreens " + screenId + " loaded " + count + " map(s)");
    }

    /**
     * Order matters: init runs before onEnter, the screen is shown before its scrolling buttons
     * are refreshed, and active is already true for all the hooks.
     */
    public void activate() {
        active = true;
        initScreen();
        onEnter();
        show();
        refreshScrollingButtons();
    }

    public void deactivate() {
        active = false;
        pressedEntity = null;
        onExit();
    }

    public void initScreen() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void show() {
    }

    public void refreshScrollingButtons() {
    }

    /**
     * Updates the map's ordinary entities first, then its GUI entities.
     */
    public void update() {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null) return;
        map.updateEntities();
        map.updateGuiEntities();
    }

    /**
     * Background draws the map's entities. paint, reached through render, draws its GUI entities
     * on top.
     */
    public void renderBackground(PolygonSpriteBatch g) {
        PolygonMap map = PolygonMap.getInstance();
        if (map != null) map.paintEntities(g);
    }

    public void render(PolygonSpriteBatch g) {
        paint(g);
    }

    public void paint(PolygonSpriteBatch g) {
        PolygonMap map = PolygonMap.getInstance();
        if (map != null) map.paintGUIEntities(g);
    }

    /**
     * The GUI entity under the touch, in map order; hidden ones are skipped.
     */
    public GUIEntity findEntityAt(int x, int y) {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.entities == null) return null;
        // Touch coordinates are converted with Utility.mapToScreenX/Y before hit-testing, so
        // containsPoint works in those converted units.
        float wx = Utility.mapToScreenX(x);
        float wy = Utility.mapToScreenY(y);
        LinkedList entities = map.entities;
        // Searches from the end of the list, so when two entities overlap, the one later in the
        // map wins.
        for (int i = entities.size() - 1; i >= 0; i--) {
            Entity e = (Entity) entities.get(i);
            if (e instanceof GUIEntity && !e.hidden && ((GUIEntity) e).containsPoint(wx, wy)) return (GUIEntity) e;
        }
        return null;
    }

    /**
     * A press on empty space still overwrites pressedEntity with null, which cancels any earlier
     * press.
     */
    public void pointerPressed(int id, int x, int y) {
        pressedEntity = findEntityAt(x, y);
        if (pressedEntity != null) {
            PolygonMap.pressedEntity = pressedEntity;
            pressedEntity.onPress(id, x, y);
        }
    }

    public void pointerDragged(int id, int x, int y) {
    }

    /**
     * A tap is a release on the entity that took the press, without a drag in between; returns
     * whether an entity took it.
     */
    public boolean pointerReleased(int id, int x, int y) {
        GUIEntity pressed = pressedEntity;
        // Cleared before the checks, so every release ends the press whatever the outcome.
        pressedEntity = null;
        if (pressed == null) return false;
        // Example: pressing button A and releasing over button B, or releasing after a drag, calls
        // cancelPress on A and returns false.
        if (GUIGameView.dragging || findEntityAt(x, y) != pressed) {
            pressed.cancelPress();
            return false;
        }
        pressed.onRelease(id, x, y);
        return true;
    }

    /**
     * The single-argument form counts as player 0.
     */
    public void keyPressed(int key) {
        keyPressed(key, 0);
    }

    public void keyPressed(int key, int player) {
    }

    public void keyReleased(int key) {
    }

    public void mouseMoved(int x, int y) {
    }

    public void mouseClicked(int x, int y) {
    }

    public void handleSwipe(int x, int y) {
    }

    public void onTextReceived(String text) {
    }

    public void onAnimationEvent(int animId, float time, String data) {
    }

    public void onAnimationComplete(int animId) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void deallocate(boolean full) {
    }

    /**
     * deallocate(full) runs before the plain release, which drops the press and deactivates the
     * screen.
     */
    public void release(boolean full) {
        deallocate(full);
        release();
    }

    public void release() {
        pressedEntity = null;
        active = false;
    }

    public void releaseResources() {
        release();
    }

    /**
     * With rawData gone, a later prepare returns at once.
     */
    public void dispose() {
        release();
        rawData = null;
    }
}
