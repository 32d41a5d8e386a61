/*
 * Places a box from a centre point and a scaled size, starts the effect, then hits each enemy
 * once. It damages every live, visible enemy whose bounds lie in the box, credited to the player.
 * The damaged list is emptied on each spawn, so one instance can be used again for the next blast.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

/**
 * One explosion's blast area: a box of the given size around a point that damages, once, every
 * enemy in it, and, for a "playerExplosion", the player too. Its effect plays at the centre.
 */
public class ExplosionFrame {
    public Rect frame = new Rect();
    public ArrayList damaged = new ArrayList();

    public void spawn(Point center, float width, float height, String type, float damage, VFXData vfx, float scale) {
        // The size is scaled before halving: width 100 at scale 1.5 gives a box reaching 75 to
        // each side of the centre.
        float halfW = width * scale / 2;
        float halfH = height * scale / 2;
        frame.left = center.x - halfW;
        frame.right = center.x + halfW;
        frame.top = center.y - halfH;
        frame.bottom = center.y + halfH;
        damaged.clear();
        if (vfx != null) {
            VFXData.spawn(vfx, center.x, center.y, false, 1, 0, scale, false, null, false, null);
        }
        GameObject player = ViewGameplay.playerQuery.getPlayer();
        ArrayList enemies = PolygonMap.getInstance().getVisibleEnemies();
        for (int i = 0; i < enemies.size(); i++) {
            GameObject enemy = (GameObject) enemies.get(i);
            // The enemy must still have health, lie in the box and not be hit already; the list
            // check keeps an enemy that appears twice in the visible list from being damaged
            // twice.
            if (enemy.currentHP > 0 && enemy.areObjectBoundsInsideRect(frame) && !damaged.contains(enemy)) {
                damaged.add(enemy);
                enemy.takeDamage(player, damage);
            }
        }
        // Only a "playerExplosion" hurts the player, and it does so with no source object.
        if ("playerExplosion".equals(type) && player != null && player.areObjectBoundsInsideRect(frame)) {
            player.takeDamage(null, damage);
        }
    }

    public void _deallocateClass() {
        damaged.clear();
        damaged = null;
        frame = null;
    }
}
