package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Turns the game's input into the controlled player's actions. Game key codes (as
 * InputToGameMapper reports them) press and release AG2Actions; a drag moves the player's target
 * point by the drag, turned by the player's movement angle; vehicles also get on-screen buttons,
 * whose places the layout editor (enterEditMode / exitEditMode) moves and saves.
 */
public class ControllerManager {
    public static final String LAYOUT_KEY = "controllerLayout";
    public static final int NO_POINTER = -999;

    public static Entity player;
    public static Entity controlled;
    public static float movementAngle;
    public static boolean enabled = true;
    public static boolean showButtons;
    public static boolean editMode;
    public static boolean enterHint;
    public static boolean exitHint;
    public static boolean[] disabledControllers = new boolean[4];
    public static ArrayList<Controller> controllers = new ArrayList<Controller>();
    public static ArrayList<AG2Action> pressedActions = new ArrayList<AG2Action>();
    public static int dragPointer = NO_POINTER;
    public static float lastX;
    public static float lastY;
    public static Controller editing;

    /**
     * The game key code each action arrives as (InputToGameMapper.actionToKeyMap).
     */
    public static AG2Action actionForKey(int keyCode) {
        switch (keyCode) {
            case 114: return AG2Action.UP;
            case 115: return AG2Action.DOWN;
            case 116: return AG2Action.LEFT;
            case 117: return AG2Action.RIGHT;
            case 150: return AG2Action.SHOOT;
            case 176: return AG2Action.JUMP;
            case 155: return AG2Action.THROW;
            case 179: return AG2Action.STOP_PLAYER;
            case 125: return AG2Action.CHARGE_GUN;
            case 175: return AG2Action.CYCLE_GUNS;
            default: return null;
        }
    }

    public static void initialize(boolean withButtons) {
        showButtons = withButtons;
        controllers.clear();
        float size = GameManager.screenWidth > 0 ? GameManager.screenWidth : 720;
        float height = GameManager.screenHeight > 0 ? GameManager.screenHeight : 1280;
        float radius = size * 0.08f;
        controllers.add(new Controller(AG2Action.LEFT, "<", radius * 1.5f, height - radius * 1.5f, radius));
        controllers.add(new Controller(AG2Action.RIGHT, ">", radius * 4f, height - radius * 1.5f, radius));
        controllers.add(new Controller(AG2Action.JUMP, "JUMP", size - radius * 4f, height - radius * 1.5f, radius));
        controllers.add(new Controller(AG2Action.SHOOT, "FIRE", size - radius * 1.5f, height - radius * 3f, radius));
        reloadControls();
        reset();
    }

    public static void setPlayer(Entity newPlayer, float angle) {
        resetInputs();
        player = newPlayer;
        controlled = newPlayer;
        movementAngle = angle;
    }

    public static void setEnabled(boolean value) {
        if (!value) resetInputs();
        enabled = value;
    }

    public static void enableController(int index) {
        if (index >= 0 && index < disabledControllers.length) disabledControllers[index] = false;
    }

    public static void disableController(int index) {
        if (index >= 0 && index < disabledControllers.length) disabledControllers[index] = true;
        resetInputs();
    }

    public static boolean acceptsInput() {
        return enabled && !editMode && controlled instanceof Player && !disabledControllers[0];
    }

    public static boolean buttonsVisible() {
        return showButtons && (editMode || (controlled instanceof Player && ((Player) controlled).isVehicle()));
    }

    public static void press(AG2Action action) {
        if (action == null || !acceptsInput() || pressedActions.contains(action)) return;
        pressedActions.add(action);
        ((Player) controlled).onActionPressed(action);
    }

    public static void release(AG2Action action) {
        if (action == null || !pressedActions.remove(action)) return;
        if (controlled instanceof Player) ((Player) controlled).onActionReleased(action);
    }

    // ---- rides ----

    /**
     * Input goes to the ride the player is about to mount.
     */
    public static void enterRide() {
        if (!(player instanceof Player) || ((Player) player).rideToMount == null) return;
        resetInputs();
        controlled = ((Player) player).rideToMount;
        enterHint = false;
    }

    public static void returnToPlayer() {
        resetInputs();
        controlled = player;
        exitHint = false;
    }

    /**
     * The controlled object is taken again from the player: its ride while it rides one.
     */
    public static void refresh() {
        if (player instanceof Player && ((Player) player).mount != null) controlled = ((Player) player).mount;
        else controlled = player;
    }

    public static void showEnterHint() {
        enterHint = true;
    }

    public static void showExitHint() {
        exitHint = true;
    }

    public static void hideExitHint() {
        exitHint = false;
    }

    // ---- state ----

    /**
     * Releases every held action.
     */
    public static void releaseAllInput() {
        while (pressedActions.size() > 0) release(pressedActions.get(pressedActions.size() - 1));
        for (int i = 0; i < controllers.size(); i++) controllers.get(i).pointer = Controller.NO_POINTER;
    }

    /**
     * Releases every held action and forgets the pointers being tracked.
     */
    public static void resetInputs() {
        releaseAllInput();
        dragPointer = NO_POINTER;
        editing = null;
    }

    public static void reset() {
        resetInputs();
        enterHint = false;
        exitHint = false;
        editMode = false;
    }

    public static void update() {
        if (controlled != null && controlled.shouldRemove()) returnToPlayer();
    }

    // ---- layout ----

    public static void enterEditMode() {
        resetInputs();
        editMode = true;
    }

    public static void exitEditMode() {
        editMode = false;
        editing = null;
        saveLayout();
    }

    public static void resetLayout() {
        for (int i = 0; i < controllers.size(); i++) {
            controllers.get(i).x = controllers.get(i).defaultX;
            controllers.get(i).y = controllers.get(i).defaultY;
        }
        saveLayout();
    }

    /**
     * Layout saved as "x,y;x,y;..." in the order of the buttons.
     */
    public static void saveLayout() {
        StringBuilder layout = new StringBuilder();
        for (int i = 0; i < controllers.size(); i++) {
            if (i > 0) layout.append(';');
            layout.append(controllers.get(i).x).append(',').append(controllers.get(i).y);
        }
        Storage.save(LAYOUT_KEY, layout.toString());
    }

    public static void reloadControls() {
        String layout = Storage.get(LAYOUT_KEY, null);
        if (layout == null) return;
        String[] places = layout.split(";");
        for (int i = 0; i < places.length && i < controllers.size(); i++) {
            String[] xy = places[i].split(",");
            if (xy.length != 2) continue;
            try {
                controllers.get(i).x = Float.parseFloat(xy[0]);
                controllers.get(i).y = Float.parseFloat(xy[1]);
            } catch (NumberFormatException e) {
                return;
            }
        }
    }

    // ---- input ----

    public static void keyPressed(int keyCode, int modifiers) {
        press(actionForKey(keyCode));
    }

    public static void keyReleased(int keyCode, int modifiers) {
        release(actionForKey(keyCode));
    }

    public static void pointerPressed(int pointer, int x, int y) {
        if (editMode) {
            for (int i = 0; i < controllers.size(); i++) {
                if (controllers.get(i).contains(x, y)) editing = controllers.get(i);
            }
            lastX = x;
            lastY = y;
            return;
        }
        if (buttonsVisible()) {
            for (int i = 0; i < controllers.size(); i++) {
                Controller button = controllers.get(i);
                if (button.contains(x, y) && acceptsInput()) {
                    button.pointer = pointer;
                    press(button.action);
                    return;
                }
            }
        }
        if (dragPointer == NO_POINTER) {
            dragPointer = pointer;
            lastX = x;
            lastY = y;
        }
    }

    public static void pointerDragged(int pointer, int x, int y) {
        if (editMode) {
            if (editing != null) {
                editing.x += x - lastX;
                editing.y += y - lastY;
            }
            lastX = x;
            lastY = y;
            return;
        }
        if (pointer != dragPointer) return;
        float dx = x - lastX;
        float dy = y - lastY;
        lastX = x;
        lastY = y;
        if (!acceptsInput()) return;
        float scale = GameManager.camera != null && GameManager.camera.getScale() != 0 ? GameManager.camera.getScale() : 1;
        float cos = (float) Math.cos(Math.toRadians(movementAngle));
        float sin = (float) Math.sin(Math.toRadians(movementAngle));
        Player target = (Player) controlled;
        target.targetPosition.x += (dx * cos - dy * sin) / scale;
        target.targetPosition.y += (dx * sin + dy * cos) / scale;
        target.clampToCamera(target.targetPosition);
    }

    public static void pointerReleased(int pointer, int x, int y) {
        if (editMode) {
            editing = null;
            return;
        }
        for (int i = 0; i < controllers.size(); i++) {
            Controller button = controllers.get(i);
            if (button.pointer == pointer) {
                button.pointer = Controller.NO_POINTER;
                release(button.action);
            }
        }
        if (pointer == dragPointer) dragPointer = NO_POINTER;
    }

    public static void paint(PolygonSpriteBatch batch) {
        if (buttonsVisible()) {
            for (int i = 0; i < controllers.size(); i++) controllers.get(i).paint(batch, editMode);
        }
        float centerX = GameManager.screenWidth / 2f;
        float hintY = GameManager.screenHeight * 0.7f;
        if (enterHint) Bitmap.drawTextColored(batch, "JUMP TO ENTER", centerX - Bitmap.measureText("JUMP TO ENTER") / 2f, hintY, 255, 255, 255, 255);
        if (exitHint) Bitmap.drawTextColored(batch, "DOWN + JUMP TO EXIT", centerX - Bitmap.measureText("DOWN + JUMP TO EXIT") / 2f, hintY, 255, 255, 255, 255);
        enterHint = false;
    }

    public static void deallocate() {
        resetInputs();
        player = null;
        controlled = null;
    }

    public static void resetStatic() {
        player = null;
        controlled = null;
        movementAngle = 0;
        enabled = true;
        showButtons = false;
        editMode = false;
        enterHint = false;
        exitHint = false;
        disabledControllers = new boolean[4];
        controllers = new ArrayList<Controller>();
        pressedActions = new ArrayList<AG2Action>();
        dragPointer = NO_POINTER;
        editing = null;
    }
}
