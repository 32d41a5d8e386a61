/*
 * Keeps a list of selectable buttons and one highlighted button, and moves that highlight from
 * keyboard keys, controller axes and the mouse. Buttons come from map entities through initialize,
 * setSelectableNames and addButton, and from Spine bounding boxes through addCollision;
 * refreshBoxes turns those boxes into SpineBoxButton entries and re-measures them. select is the
 * only caller of setSelected, and keyPressed and keyReleased pair a press with its release through
 * pressedButton. update should run each frame so box bounds follow their bones and a hidden or
 * disabled highlight moves to the first selectable button.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;

/**
 * Keyboard and controller selection across the buttons of a view or screen. The arrow keys
 * (114 up, 115 down, 116 left, 117 right) move the highlight to the nearest button in that
 * direction, wrapping round to the far side when there is none; key 118 presses and releases the
 * highlighted button.
 */
public class ButtonSelector {
    public static final int KEY_UP = 114;
    public static final int KEY_DOWN = 115;
    public static final int KEY_LEFT = 116;
    public static final int KEY_RIGHT = 117;
    public static final int KEY_SELECT = 118;

    /**
     * List order matters: selectFirstActive and mouseMoved both take the first match.
     */
    public ArrayList<SelectableButton> buttons = new ArrayList<>();
    public ArrayList<CollisionSpine> collisions = new ArrayList<>();
    public ArrayList<String> selectableNames = new ArrayList<>();
    public SelectableButton selectedButton;
    /**
     * The button the select key went down on, cleared on release, on disable and on
     * clearSelection.
     */
    public SelectableButton pressedButton;
    /**
     * Null lets every bounding box through.
     */
    public String boundsPrefix;
    public boolean enabled = true;
    /**
     * Last stick direction per axis, -1, 0 or 1, so a held stick repeats no moves.
     */
    public int lastAxisX;
    public int lastAxisY;

    public static void deallocateStatics() {
    }

    /**
     * Visible and selectable, so it may take the highlight.
     */
    public static boolean isActive(SelectableButton button) {
        return button != null && !button.isHidden() && button.isSelectable();
    }

    public static boolean isSelectable(SelectableButton button) {
        // Unlike isActive, this also rules out disabled buttons; move, mouse hover and
        // selectFirstActive all use this stricter test.
        return isActive(button) && !button.isDisabled();
    }

    /**
     * Takes every selectable entity of the map, in map order.
     */
    public void initialize(LinkedList entities) {
        if (entities == null) return;
        for (int i = 0; i < entities.size(); i++) {
            Object e = entities.get(i);
            if (e instanceof SelectableButton) addButton((SelectableButton) e);
        }
    }

    /**
     * Named map entities that are selectable although initialize did not find them.
     */
    public void setSelectableNames(ArrayList<String> names) {
        // The list is stored even when null or when there is no entity map; names without a
        // SelectableButton entity are ignored.
        selectableNames = names;
        if (names == null || PolygonMap.entityMap == null) return;
        for (int i = 0; i < names.size(); i++) {
            Object e = PolygonMap.entityMap.get(names.get(i));
            if (e instanceof SelectableButton) addButton((SelectableButton) e);
        }
    }

    public void addButton(SelectableButton button) {
        if (button != null && !buttons.contains(button)) buttons.add(button);
    }

    public void addButtons(ArrayList<? extends SelectableButton> list) {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) addButton(list.get(i));
    }

    public void addButtons(SelectableButton[] list) {
        if (list == null) return;
        for (int i = 0; i < list.length; i++) addButton(list[i]);
    }

    public void setButtons(ArrayList<? extends SelectableButton> list) {
        buttons.clear();
        selectedButton = null;
        addButtons(list);
    }

    /**
     * Each bounding box of the skeleton becomes a button named after the box.
     */
    public void addCollision(CollisionSpine collision, boolean selectFirst) {
        if (collision == null || collisions.contains(collision)) return;
        collisions.add(collision);
        refreshBoxes(collision);
        // The first selectable button is taken only when nothing is highlighted yet.
        if (selectFirst && selectedButton == null) selectFirstActive();
    }

    public void removeButton(String name) {
        SelectableButton button = findButton(name);
        if (button == null) return;
        buttons.remove(button);
        // Removing the highlighted button clears the highlight rather than moving it.
        if (button == selectedButton) select((SelectableButton) null);
    }

    public ArrayList<SelectableButton> getButtons() {
        return buttons;
    }

    public SelectableButton getSelectedButton() {
        return selectedButton;
    }

    public SelectableButton findButton(String name) {
        if (name == null) return null;
        for (int i = 0; i < buttons.size(); i++) {
            if (name.equals(nameOf(buttons.get(i)))) return buttons.get(i);
        }
        return null;
    }

    public static String nameOf(SelectableButton button) {
        if (button instanceof Entity) return ((Entity) button).name;
        // Buttons that are not entities are named by toString; SpineBoxButton returns its box name
        // there.
        return button.toString();
    }

    public void select(SelectableButton button) {
        select(button, true);
    }

    /**
     * Moves the highlight to the button; one the selector does not know is taken into the list
     * only when addIfMissing is set.
     */
    public void select(SelectableButton button, boolean addIfMissing) {
        if (button != null && !buttons.contains(button)) {
            if (!addIfMissing) return;
            buttons.add(button);
        }
        // Re-selecting the current button does nothing, so setSelected is not called again.
        if (button == selectedButton) return;
        if (selectedButton != null) selectedButton.setSelected(false);
        selectedButton = button;
        if (selectedButton != null) selectedButton.setSelected(true);
    }

    public void select(String name) {
        SelectableButton button = findButton(name);
        if (button != null) select(button);
    }

    public void clearSelection() {
        select((SelectableButton) null);
        pressedButton = null;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
        pressedButton = null;
    }

    /**
     * Only bounding boxes whose name starts with the prefix stay selectable.
     */
    public void loadBounds(String prefix) {
        // The same non-null prefix returns at once; a null prefix always refreshes.
        if (prefix != null && prefix.equals(boundsPrefix)) return;
        boundsPrefix = prefix;
        for (int i = 0; i < collisions.size(); i++) refreshBoxes(collisions.get(i));
        // If the new prefix hid the highlighted box, the highlight goes to the first selectable
        // button.
        if (!isActive(selectedButton)) selectFirstActive();
    }

    public void keyPressed(int key) {
        if (!enabled) return;
        switch (key) {
            case KEY_UP -> move(0, -1);
            case KEY_DOWN -> move(0, 1);
            case KEY_LEFT -> move(-1, 0);
            case KEY_RIGHT -> move(1, 0);
            case KEY_SELECT -> {
                // The isActive test lets a visible but disabled highlight be pressed; when nothing
                // is active, the first selectable button is chosen before pressing.
                if (!isActive(selectedButton)) selectFirstActive();
                pressedButton = selectedButton;
                if (pressedButton != null) pressedButton.press();
            }
        }
    }

    /**
     * The release reaches the button only when the select key went down on that same button.
     */
    public void keyReleased(int key) {
        if (!enabled || key != KEY_SELECT) return;
        SelectableButton button = pressedButton;
        pressedButton = null;
        // Moving the highlight between press and release cancels the release.
        if (button != null && button == selectedButton) button.release();
    }

    /**
     * A stick pushed past half way counts as one arrow press until it comes back.
     */
    public void axisInput(int axis, int value) {
        // Values above 50 count as 1, below -50 as -1, and anything between as 0: 80 gives 1, 30
        // gives 0.
        int dir = value > 50 ? 1 : value < -50 ? -1 : 0;
        if (axis == 0) {
            // Fires only on a change to a non-zero direction: going from 0 to 1 moves once,
            // staying at 1 does nothing, and returning to 0 re-arms it. Axis 0 is horizontal, any
            // other axis vertical.
            if (dir != 0 && dir != lastAxisX) keyPressed(dir > 0 ? KEY_RIGHT : KEY_LEFT);
            lastAxisX = dir;
        } else {
            if (dir != 0 && dir != lastAxisY) keyPressed(dir > 0 ? KEY_DOWN : KEY_UP);
            lastAxisY = dir;
        }
    }

    /**
     * The mouse highlights whichever button it is over.
     */
    public void mouseMoved(int x, int y) {
        if (!enabled) return;
        for (int i = 0; i < buttons.size(); i++) {
            SelectableButton b = buttons.get(i);
            // Hit test against the button's centre and half its width and height; the first
            // matching button in list order wins.
            if (isSelectable(b) && Math.abs(x - b.getSelectionX()) <= b.getSelectionWidth() / 2
                    && Math.abs(y - b.getSelectionY()) <= b.getSelectionHeight() / 2) {
                select(b);
                return;
            }
        }
    }

    public void mouseClicked(int x, int y) {
        mouseMoved(x, y);
    }

    public void onSizeChanged(int width, int height) {
    }

    /**
     * Selects the nearest selectable button whose centre lies in the direction (dx, dy); with none
     * that way it wraps to the one farthest the other way.
     */
    public void move(int dx, int dy) {
        // With no usable highlight, a direction key just picks the first selectable button.
        if (!isSelectable(selectedButton)) {
            selectFirstActive();
            return;
        }
        float sx = selectedButton.getSelectionX();
        float sy = selectedButton.getSelectionY();
        SelectableButton best = null;
        float bestScore = Float.MAX_VALUE;
        SelectableButton wrap = null;
        float wrapScore = Float.MAX_VALUE;
        for (int i = 0; i < buttons.size(); i++) {
            SelectableButton b = buttons.get(i);
            if (b == selectedButton || !isSelectable(b)) continue;
            // along is the offset projected on the direction, across the sideways offset; for
            // right (1, 0) they are the x offset and the absolute y offset.
            float along = (b.getSelectionX() - sx) * dx + (b.getSelectionY() - sy) * dy;
            float across = Math.abs((b.getSelectionX() - sx) * dy) + Math.abs((b.getSelectionY() - sy) * dx);
            if (along > 0) {
                // Sideways distance counts double: moving right from (100,100), a button at
                // (200,100) scores 100 and beats one at (150,160), which scores 50 + 120 = 170.
                float score = along + 2 * across;
                if (score < bestScore) {
                    bestScore = score;
                    best = b;
                }
            } else {
                // Buttons level with or behind the current one compete for the wrap. The lowest
                // score wins, so the one farthest back is chosen, along -300 before -50, with
                // sideways distance still penalised.
                float score = along + 2 * across;
                if (score < wrapScore) {
                    wrapScore = score;
                    wrap = b;
                }
            }
        }
        if (best != null) select(best);
        else if (wrap != null) select(wrap);
    }

    public void selectFirstActive() {
        for (int i = 0; i < buttons.size(); i++) {
            if (isSelectable(buttons.get(i))) {
                select(buttons.get(i));
                return;
            }
        }
        // With none selectable, the highlight is cleared.
        select((SelectableButton) null);
    }

    /**
     * Keeps the boxes on their bones and moves the highlight off a button that was hidden.
     */
    public void update() {
        // Refreshed every call so box positions follow animated bones and prefix changes stay
        // applied.
        for (int i = 0; i < collisions.size(); i++) refreshBoxes(collisions.get(i));
        if (selectedButton != null && !isSelectable(selectedButton)) selectFirstActive();
    }

    public void paint(PolygonSpriteBatch g) {
        // Nothing is drawn when disabled, with no usable highlight, or while the selection corner
        // image is missing.
        if (!enabled || !isSelectable(selectedButton) || Bitmap.selectionCorner == null) return;
        Bitmap.drawSelectionCorners(g, selectedButton.getSelectionX(), selectedButton.getSelectionY(),
                selectedButton.getSelectionWidth(), selectedButton.getSelectionHeight());
    }

    public void deallocate() {
        if (buttons != null) buttons.clear();
        if (collisions != null) collisions.clear();
        selectedButton = null;
        pressedButton = null;
    }

    /**
     * Creates or moves the box buttons of one skeleton collision.
     */
    public void refreshBoxes(CollisionSpine collision) {
        SkeletonBounds bounds = collision.bounds;
        // A collision with no bounds yet is skipped and picked up on a later refresh.
        if (bounds == null) return;
        com.badlogic.gdx.utils.Array<BoundingBoxAttachment> boxes = bounds.getBoundingBoxes();
        com.badlogic.gdx.utils.Array<FloatArray> polygons = bounds.getPolygons();
        for (int i = 0; i < boxes.size; i++) {
            String name = boxes.get(i).getName();
            SpineBoxButton box = findBox(collision, name);
            boolean allowed = boundsPrefix == null || name.startsWith(boundsPrefix);
            if (box == null) {
                // Boxes the prefix rules out are never created, but existing ones stay in the list
                // and are only hidden, so they come back when the prefix allows them again.
                if (!allowed) continue;
                box = new SpineBoxButton(collision, name);
                buttons.add(box);
            }
            box.hidden = !allowed;
            // Box i and polygon i come from the same SkeletonBounds index.
            box.setBounds(polygons.get(i));
        }
    }

    public SpineBoxButton findBox(CollisionSpine collision, String name) {
        for (int i = 0; i < buttons.size(); i++) {
            SelectableButton b = buttons.get(i);
            // A box is identified by its collision and its name together, so two skeletons can
            // share box names.
            if (b instanceof SpineBoxButton && ((SpineBoxButton) b).collision == collision && ((SpineBoxButton) b).name.equals(name))
                return (SpineBoxButton) b;
        }
        return null;
    }

    /**
     * One bounding box of a skeleton; the screen handles the press itself, at the box centre.
     */
    public static class SpineBoxButton implements SelectableButton {
        public CollisionSpine collision;
        public String name;
        /**
         * Axis-aligned bounds of the box polygon in the polygon's coordinates; top is the smaller
         * y.
         */
        public float left, right, top, bottom;
        public boolean hidden;
        public boolean selected;

        public SpineBoxButton(CollisionSpine collision, String name) {
            this.collision = collision;
            this.name = name;
        }

        public void setBounds(FloatArray polygon) {
            // Starting from inverted extremes lets the first vertex set all four edges; an empty
            // polygon leaves them inverted, with negative width and height.
            left = top = Float.MAX_VALUE;
            right = bottom = -Float.MAX_VALUE;
            // Vertices are x, y pairs; a trailing odd value is ignored.
            for (int i = 0; i + 1 < polygon.size; i += 2) {
                left = Math.min(left, polygon.get(i));
                right = Math.max(right, polygon.get(i));
                top = Math.min(top, polygon.get(i + 1));
                bottom = Math.max(bottom, polygon.get(i + 1));
            }
        }

        @Override
        public float getPositionX() {
            // Centre of the bounds: left 10 and right 30 give 20.
            return (left + right) / 2;
        }

        @Override
        public float getPositionY() {
            return (top + bottom) / 2;
        }

        @Override
        public float getWidth() {
            return right - left;
        }

        @Override
        public float getHeight() {
            return bottom - top;
        }

        @Override
        public boolean isHidden() {
            return hidden;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public void release() {
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
