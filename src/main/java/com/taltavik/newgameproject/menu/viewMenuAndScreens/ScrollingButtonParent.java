/*
 * Moves a row of child entities horizontally. scrollTo sets targetX; onUpdate closes 20% of the
 * remaining gap each frame, moving the parent to startX + scrollX and shifting each child by the
 * same step. scrollTo with animate false jumps straight to the target and shifts the children by
 * the full difference.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Map element holding a horizontal strip of scrollable buttons; scrollTo eases the strip so the
 * given offset comes under its origin.
 */
public class ScrollingButtonParent extends GUIEntity {
    /**
     * Current offset from startX. The parent's x is always startX + scrollX after onUpdate.
     */
    public float scrollX;
    public float targetX;
    public float startX;
    public boolean autoScroll = true;
    public int lastEvent;

    public ScrollingButtonParent(EntityMapInfo info) {
        super(info);
        // The map position at construction is the zero point of every offset.
        startX = position.x;
    }

    /**
     * No automatic scrolling while the player drags the strip.
     */
    public boolean canAutoScroll() {
        return autoScroll && !GUIGameView.dragging;
    }

    /**
     * Animated: only the target changes and onUpdate does the moving. Immediate: scrollX equals
     * targetX afterwards, so the next onUpdate step is 0 and nothing moves twice.
     */
    public void scrollTo(float offset, boolean animate) {
        targetX = offset;
        if (!animate) {
            float delta = offset - scrollX;
            scrollX = offset;
            for (int i = 0; i < children.size(); i++) {
                Entity child = children.get(i);
                if (child != null) child.position.x += delta;
            }
        }
    }

    public void onButtonEvent(int event) {
        lastEvent = event;
    }

    @Override
    public void onUpdate() {
        // Eases toward the target. From scrollX 0 to targetX 100 the steps are 20, 16, 12.8 and so
        // on, so the strip slows down and only approaches 100. This runs every frame, even while
        // the player drags.
        float step = (targetX - scrollX) * 0.2f;
        scrollX += step;
        position.x = startX + scrollX;
        for (int i = 0; i < children.size(); i++) {
            Entity child = children.get(i);
            // Children are moved by the step rather than placed, so any offset they hold relative
            // to the parent is kept.
            if (child != null) child.position.x += step;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
