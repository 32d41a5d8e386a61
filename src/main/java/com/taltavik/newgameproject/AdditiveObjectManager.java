/*
 * Holds and runs pooled AdditiveVFX for one draw layer. Managers placed from the map register in
 * the static activeManagers list, and AdditiveVFX asks getManagerFor which one to join. Each
 * manager's update advances its effects and recycles the finished ones, and paint draws them all,
 * in list order, when the manager itself is drawn. The static instance, built without map info,
 * never registers itself; _initStatic rebuilds both statics for a new run.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.ArrayList;

/**
 * Draws the additive effects of a level in one layer. A level has two, one just below the player
 * and one just above; an effect goes to the one on its side of the player.
 */
public class AdditiveObjectManager extends GameObject {
    public static ArrayList activeManagers = new ArrayList();
    // Owns the list of managers; always set, so the level teardown can release them.
    public static AdditiveObjectManager instance = new AdditiveObjectManager(null);

    public ArrayList effects = new ArrayList();

    public AdditiveObjectManager(EntityMapInfo entityMapInfo) {
        super(436, entityMapInfo);
        name = "AdditiveObjectManager";
        isGlobalEntity = true;
        // Only map-placed managers join the list, so the static instance is never picked for an
        // effect.
        if (entityMapInfo != null) {
            activeManagers.add(this);
        }
    }

    public static void _initStatic() {
        activeManagers = new ArrayList();
        instance = new AdditiveObjectManager(null);
    }

    /**
     * The manager below the effect's draw order when there is one, else the lowest; null when the
     * level has none.
     */
    public static AdditiveObjectManager getManagerFor(GameObject effect) {
        AdditiveObjectManager chosen = null;
        AdditiveObjectManager lowest = null;
        for (int i = 0; i < activeManagers.size(); i++) {
            AdditiveObjectManager manager = (AdditiveObjectManager) activeManagers.get(i);
            // Example: with managers at draw orders 10 and 30, an effect at 25 picks 10; an effect
            // at 5 is below both, so the lowest, 10, is used.
            if (manager.drawOrder <= effect.drawOrder && (chosen == null || manager.drawOrder > chosen.drawOrder)) {
                chosen = manager;
            }
            if (lowest == null || manager.drawOrder < lowest.drawOrder) {
                lowest = manager;
            }
        }
        return chosen != null ? chosen : lowest;
    }

    public void add(AdditiveVFX effect) {
        effects.add(effect);
    }

    @Override
    public void update() {
        // Walks backwards so that removing index i does not shift the effects still to visit.
        for (int i = effects.size() - 1; i >= 0; i--) {
            AdditiveVFX effect = (AdditiveVFX) effects.get(i);
            effect.update();
            if (effect.shouldRemove()) {
                // The effect leaves the list before recycle returns it to the pool, so the pooled
                // object is no longer held here when it is reused.
                effects.remove(i);
                effect.recycle();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        for (int i = 0; i < effects.size(); i++) {
            ((AdditiveVFX) effects.get(i)).paint(batch, cameraPosition);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    /**
     * Drops the effects of every manager and the managers themselves.
     */
    @Override
    public void deallocate() {
        for (int i = 0; i < activeManagers.size(); i++) {
            AdditiveObjectManager manager = (AdditiveObjectManager) activeManagers.get(i);
            if (manager != this) {
                manager.effects.clear();
            }
        }
        activeManagers.clear();
        effects.clear();
    }
}
