/*
 * Turns game key codes and pointer events into presses on the single static Controller, and keeps
 * the state they share: the followed player, the drag pointer, the on-screen buttons and the edit
 * flag. Keys map through actionForKey. A pointer does one of three things: it holds a button's
 * action, it starts the one drag that moves the controlled Player's target point, or in edit mode
 * it moves a button. Until setPlayer has made the controller, every press is ignored. Rides take
 * the controls through enterRide, refresh and update.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Turns the game's input into actions of the player's Controller. Game key codes (as
 * InputToGameMapper reports them) press and release AG2Actions; a drag moves the driven player's
 * target point by the drag, turned by the movement angle; rides also get on-screen buttons, whose
 * places the layout editor (enterEditMode / exitEditMode) moves and saves.
 */
public class ControllerManager {
    public static final String LAYOUT_KEY = "controllerLayout";
    /**
     * Means "no pointer" for both dragPointer and Button.pointer, so the pointer ids that input
     * reports must never equal it.
     */
    public static final int NO_POINTER = -999;

    /**
     * The entity the controls return to; the controller's target may be its ride instead.
     */
    public static Entity player;
    public static Controller controller;
    /**
     * The angle in degrees by which a drag is turned before it moves the target point.
     */
    public static float movementAngle;
    public static boolean enabled = true;
    public static boolean showButtons;
    public static boolean editMode;
    public static boolean enterHint;
    public static boolean exitHint;
    public static ArrayList<Button> buttons = new ArrayList<Button>();
    /**
     * The one pointer whose drag moves the target; only the first pointer that goes down off every
     * button takes it.
     */
    public static int dragPointer = NO_POINTER;
    /**
     * The last position of the drag pointer, or in edit mode of any pointer; each drag step moves
     * by the difference from this position.
     */
    public static float lastX;
    public static float lastY;
    /**
     * The button being moved in edit mode; null when there is none.
     */
    public static Button editing;

    /**
     * The game key code each action arrives as (InputToGameMapper.actionToKeyMap).
     */
    public static AG2Action actionForKey(int keyCode) {
        // Codes not listed here give null, which both press and release ignore.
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

    /**
     * Builds the on-screen buttons (shown only with withButtons) at their saved places.
     */
    public static void initialize(boolean withButtons) {
        showButtons = withButtons;
        buttons.clear();
        // The size falls back to 720 by 1280 while GameManager has none. Example: a width of 720
        // gives a radius of 57.6, so LEFT sits at x 86.4 and RIGHT at x 230.4, both 86.4 above the
        // bottom edge.
        float width = GameManager.screenWidth > 0 ? GameManager.screenWidth : 720;
        float height = GameManager.screenHeight > 0 ? GameManager.screenHeight : 1280;
        float radius = width * 0.08f;
        buttons.add(new Button(AG2Action.LEFT, "<", radius * 1.5f, height - radius * 1.5f, radius));
        buttons.add(new Button(AG2Action.RIGHT, ">", radius * 4f, height - radius * 1.5f, radius));
        buttons.add(new Button(AG2Action.JUMP, "JUMP", width - radius * 4f, height - radius * 1.5f, radius));
        buttons.add(new Button(AG2Action.SHOOT, "FIRE", width - radius * 1.5f, height - radius * 3f, radius));
        // Saved places override the defaults just built, while defaultX/defaultY keep the built
        // places for resetLayout.
        reloadControls();
        reset();
    }

    public static void setPlayer(Entity newPlayer, float angle) {
        player = newPlayer;
        movementAngle = angle;
        // The one controller is made on first use and only retargeted after that, so its index
        // never changes and holds are released on the old target.
        if (controller == null) controller = new Controller(newPlayer);
        else controller.setTarget(newPlayer);
    }

    public static Entity getControlled() {
        return controller == null ? null : controller.target;
    }

    public static boolean acceptsInput() {
        // Edit mode blocks all game input, and the controller accepts input only while it drives a
        // Player.
        return enabled && !editMode && controller != null && controller.acceptsInput();
    }

    public static void setEnabled(boolean value) {
        // Turning input off releases every hold and forgets the drag, so nothing stays pressed
        // while disabled.
        if (!value) resetInputs();
        enabled = value;
    }

    public static void enableController(Controller c) {
        if (c != null) c.enabled = true;
    }

    public static void disableController(Controller c) {
        if (c == null) return;
        c.releaseAll();
        c.enabled = false;
    }

    public static boolean buttonsVisible() {
        // Buttons show only when showButtons is set, and then in edit mode or while the controlled
        // entity is a Player that is a vehicle.
        return showButtons && (editMode || (getControlled() instanceof Player && ((Player) getControlled()).isVehicle()));
    }

    // ---- rides ----

    /**
     * The controls go to the ride the player is about to mount.
     */
    public static void enterRide() {
        // Nothing changes without a controller or a ride to mount. The drag is dropped so that a
        // drag begun on the player does not carry over to the ride.
        if (controller == null || !(player instanceof Player) || ((Player) player).rideToMount == null) return;
        dragPointer = NO_POINTER;
        controller.setTarget(((Player) player).rideToMount);
        enterHint = false;
    }

    public static void returnToPlayer() {
        if (controller == null) return;
        dragPointer = NO_POINTER;
        controller.setTarget(player);
        exitHint = false;
    }

    /**
     * The controls follow the player again: its ride while it rides one.
     */
    public static void refresh() {
        if (controller == null) return;
        // The target is the player's mount while it has one, otherwise the player. setTarget runs
        // only on a change, because it releases every hold.
        Entity target = player instanceof Player && ((Player) player).mount != null ? ((Player) player).mount : player;
        if (controller.target != target) controller.setTarget(target);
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
        if (controller != null) controller.releaseAll();
        // Buttons forget their pointers, so a later release of such a pointer releases nothing a
        // second time.
        for (int i = 0; i < buttons.size(); i++) buttons.get(i).pointer = NO_POINTER;
    }

    /**
     * Releases every held action and forgets the pointers being followed.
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

    /**
     * A ride that is gone hands the controls back to the player.
     */
    public static void update() {
        // Only a target other than the player is checked, so a player marked for removal keeps the
        // controls.
        if (getControlled() != null && getControlled() != player && getControlled().shouldRemove()) returnToPlayer();
    }

    // ---- layout ----

    public static void enterEditMode() {
        // Holds are dropped first, since pointers in edit mode only move buttons and never release
        // actions.
        resetInputs();
        editMode = true;
    }

    public static void exitEditMode() {
        editMode = false;
        editing = null;
        // Every exit saves the layout, whether a button moved or not.
        saveLayout();
    }

    public static void resetLayout() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).x = buttons.get(i).defaultX;
            buttons.get(i).y = buttons.get(i).defaultY;
        }
        saveLayout();
    }

    /**
     * The layout is saved as "x,y;x,y;..." in the order of the buttons.
     */
    public static void saveLayout() {
        // Example: buttons at (10.0, 20.0) and (30.0, 40.0) save as 10.0,20.0;30.0,40.0.
        StringBuilder layout = new StringBuilder();
        for (int i = 0; i < buttons.size(); i++) {
            if (i > 0) layout.append(';');
            layout.append(buttons.get(i).x).append(',').append(buttons.get(i).y);
        }
        Storage.save(LAYOUT_KEY, layout.toString());
    }

    public static void reloadControls() {
        String layout = Storage.get(LAYOUT_KEY, null);
        if (layout == null) return;
        String[] places = layout.split(";");
        // Places match buttons by order. Extra places or extra buttons are left alone, and a place
        // without exactly two parts is skipped.
        for (int i = 0; i < places.length && i < buttons.size(); i++) {
            String[] xy = places[i].split(",");
            if (xy.length != 2) continue;
            try {
                buttons.get(i).x = Float.parseFloat(xy[0]);
                buttons.get(i).y = Float.parseFloat(xy[1]);
            } catch (NumberFormatException e) {
                // A number that does not parse ends the load. Buttons read before it keep their
                // loaded places, and if x parsed but y did not, that button keeps the new x.
                return;
            }
        }
    }

    // ---- input ----

    public static void keyPressed(int keyCode, int modifiers) {
        // Presses need acceptsInput, and the modifiers are not used.
        if (acceptsInput()) controller.press(actionForKey(keyCode));
    }

    public static void keyReleased(int keyCode, int modifiers) {
        // A release goes through whenever a controller exists, so a key let go after input is
        // turned off still clears its hold.
        if (controller != null) controller.release(actionForKey(keyCode));
    }

    public static void pointerPressed(int pointer, int x, int y) {
        // In edit mode a press picks the button under it to move. With overlapping buttons the
        // last matching one in list order wins, and a press off every button leaves editing as it
        // was.
        if (editMode) {
            lastX = x;
            lastY = y;
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).contains(x, y)) editing = buttons.get(i);
            }
            return;
        }
        // A press on a visible button holds that button's action with this pointer and starts no
        // drag.
        if (buttonsVisible() && acceptsInput()) {
            for (int i = 0; i < buttons.size(); i++) {
                Button button = buttons.get(i);
                if (button.contains(x, y)) {
                    button.pointer = pointer;
                    controller.press(button.action);
                    return;
                }
            }
        }
        // Otherwise the first free pointer becomes the drag; other pointers are ignored while it
        // is down.
        if (dragPointer == NO_POINTER) {
            dragPointer = pointer;
            lastX = x;
            lastY = y;
        }
    }

    public static void pointerDragged(int pointer, int x, int y) {
        // The deltas are taken before lastX/lastY advance.
        float dx = x - lastX;
        float dy = y - lastY;
        // In edit mode any pointer moves the chosen button, not only the pointer that picked it.
        if (editMode) {
            if (editing != null) {
                editing.x += dx;
                editing.y += dy;
            }
            lastX = x;
            lastY = y;
            return;
        }
        if (pointer != dragPointer) return;
        // The last position advances even when input is refused, so the target does not jump by
        // the gap once input resumes.
        lastX = x;
        lastY = y;
        if (!acceptsInput()) return;
        // The screen motion is divided by the camera scale (1 with no camera or a zero scale) to
        // give world units.
        float scale = GameManager.camera != null && GameManager.camera.getScale() != 0 ? GameManager.camera.getScale() : 1;
        // The drag (dx, dy) is rotated by movementAngle. Example: at 90 degrees, cos is about 0
        // and sin is 1, so a drag of (10, 0) moves the point by about (0, 10) at scale 1, and by
        // (0, 5) at scale 2.
        float cos = (float) Math.cos(Math.toRadians(movementAngle));
        float sin = (float) Math.sin(Math.toRadians(movementAngle));
        // The cast holds because acceptsInput requires a Player target.
        Player target = (Player) controller.target;
        target.targetPosition.x += (dx * cos - dy * sin) / scale;
        target.targetPosition.y += (dx * sin + dy * cos) / scale;
        target.clampToCamera(target.targetPosition);
    }

    public static void pointerReleased(int pointer, int x, int y) {
        // In edit mode a release only ends the move; exitEditMode saves the layout.
        if (editMode) {
            editing = null;
            return;
        }
        // Every button held by this pointer lets go of its action, even while input is refused, so
        // no hold is left behind.
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            if (button.pointer == pointer) {
                button.pointer = NO_POINTER;
                if (controller != null) controller.release(button.action);
            }
        }
        if (pointer == dragPointer) dragPointer = NO_POINTER;
    }

    /**
     * Draws the buttons and the ride hints; the enter hint lasts one frame, as the ride shows it
     * while the player touches it.
     */
    public static void paint(PolygonSpriteBatch batch) {
        if (buttonsVisible()) {
            for (int i = 0; i < buttons.size(); i++) buttons.get(i).paint(batch, editMode);
        }
        float centerX = GameManager.screenWidth / 2f;
        float hintY = GameManager.screenHeight * 0.7f;
        if (enterHint) Bitmap.drawTextColored(batch, "JUMP TO ENTER", centerX - Bitmap.measureText("JUMP TO ENTER") / 2f, hintY, 255, 255, 255, 255);
        if (exitHint) Bitmap.drawTextColored(batch, "DOWN + JUMP TO EXIT", centerX - Bitmap.measureText("DOWN + JUMP TO EXIT") / 2f, hintY, 255, 255, 255, 255);
        // The enter hint is cleared after each paint, so showEnterHint must be called every frame
        // to keep it; the exit hint stays until it is hidden or used.
        enterHint = false;
    }

    /**
     * Drops the player and the controller but keeps the buttons and flags, which resetStatic also
     * clears.
     */
    public static void deallocate() {
        resetInputs();
        player = null;
        controller = null;
    }

    public static void resetStatic() {
        deallocate();
        movementAngle = 0;
        enabled = true;
        showButtons = false;
        editMode = false;
        enterHint = false;
        exitHint = false;
        // The list is new and empty, so initialize must build the buttons again.
        buttons = new ArrayList<Button>();
    }

    /**
     * An on-screen button: a circle (screen units) that holds its action while a pointer is on
     * it. defaultX/defaultY is the place it was made at.
     */
    public static class Button {
        /**
         * One vector shared by every button's paint and reused on each call.
         */
        public static Vector2 center = new Vector2();

        public AG2Action action;
        public String label;
        public float x;
        public float y;
        public float radius;
        public float defaultX;
        public float defaultY;
        /**
         * The pointer holding this button, or NO_POINTER.
         */
        public int pointer = NO_POINTER;

        public Button(AG2Action action, String label, float x, float y, float radius) {
            this.action = action;
            this.label = label;
            this.x = defaultX = x;
            this.y = defaultY = y;
            this.radius = radius;
        }

        public boolean contains(float px, float py) {
            // The circle test compares squared distances, so a point exactly one radius away
            // counts as inside.
            return (px - x) * (px - x) + (py - y) * (py - y) <= radius * radius;
        }

        public void paint(PolygonSpriteBatch batch, boolean editing) {
            // A held button is drawn opaque and the others at 150 of 255; in edit mode the ring
            // turns from white to 255,200,0.
            int alpha = pointer != NO_POINTER ? 255 : 150;
            center.set(x, y);
            Bitmap.drawCircle(batch, center, radius, 3, 24, 255, editing ? 200 : 255, editing ? 0 : 255, alpha);
            Bitmap.drawTextColored(batch, label, x - Bitmap.measureText(label) / 2f, y, 255, 255, 255, alpha);
        }
    }
}
