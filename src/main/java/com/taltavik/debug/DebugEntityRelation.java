/*
 * Draws, over the map, one line from each active entity's position to each of its children's
 * positions, shifted by the camera offset into screen space; entries or children that are null are
 * skipped.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * "Relation Viewer (P)": a line from every active entity to each of its children.
 */
public class DebugEntityRelation extends DebugView {
    public static DebugEntityRelation instance;

    public static DebugEntityRelation getInstance() {
        if (instance == null)
            instance = new DebugEntityRelation();
        return instance;
    }

    @Override
    public void renderWorld(PolygonSpriteBatch batch, float scale) {
        PolygonMap map = PolygonMap.getInstance();
        // Without a map or camera offset there is no way to place the lines, so nothing is drawn
        // that frame.
        if (map == null || map.cameraOffset == null)
            return;
        // Uses the selector's helper, which returns an empty list when no map is loaded, so the
        // loop needs no null check of its own.
        ArrayList entities = DebugEntitySelector.activeEntities();
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.get(i);
            if (entity == null || entity.childrenList == null)
                continue;
            for (int j = 0; j < entity.childrenList.size(); j++) {
                Entity child = (Entity) entity.childrenList.get(j);
                if (child == null)
                    continue;
                // Both ends subtract the same camera offset, giving map coordinates relative to
                // the view; the line is 2 wide with colour (0, 200, 255, 255).
                Bitmap.drawLine(batch, entity.position.x - map.cameraOffset.x, entity.position.y - map.cameraOffset.y,
                        child.position.x - map.cameraOffset.x, child.position.y - map.cameraOffset.y, 2, 0, 200, 255, 255);
            }
        }
    }
}
