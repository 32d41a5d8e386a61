/*
 * Turns a JSON settings file into decoration entities on the current PolygonMap and takes them off
 * again. loadSettings builds one DecoratorSettings per entry. The caller then fills each setting's
 * placedPoints from outlines, such as those collectPolygons gathers. createDecorations adds one
 * DecorationImage per point to map.entities and returns those entities by name, and
 * removeDecorations takes that same collection away. The map methods reach the map through
 * PolygonMap.getInstance() and return an empty result, or do nothing, while there is no map.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A decorator of the Decorator debug tool: it reads its settings beside the map (a JSON file
 * "pathDeco" or "pathDeco.json" whose member named after the decorator lists the settings), places
 * decorations on the map's outlines, and removes them again. Messages: 113 rebuilds, 167 removes.
 */
public class DecoratorModules {

    public void initDecorator(String pathToRoot) {
    }

    public void onMessage(int message) {
    }

    public void release() {
    }

    /**
     * Settings by name; empty when the file or the decorator's member is missing.
     */
    public DictionaryKeyValue loadSettings(String decoratorName, String path) {
        // Returned empty, not null, on every early exit, so callers can always iterate the result.
        DictionaryKeyValue settings = new DictionaryKeyValue();
        FileHandle file = Gdx.files.internal(path);
        // A path given without its extension is found here; a path that already ends in .json is
        // found by the first check.
        if (!file.exists())
            file = Gdx.files.internal(path + ".json");
        if (!file.exists()) {
            Debug.logInfo("Decorator settings not found: " + path);
            return settings;
        }
        // Only the member named after the decorator is read, so a file holding settings only for
        // other decorators yields nothing here.
        JsonValue list = new JsonReader().parse(file).get(decoratorName);
        if (list == null)
            return settings;
        for (JsonValue entry = list.child; entry != null; entry = entry.next) {
            // An entry without "name" is keyed by how many settings exist so far: with entries
            // {"name":"rock"} and {}, the second becomes "decoration1".
            String name = entry.getString("name", "decoration" + settings.size());
            settings.put(name, new DecoratorSettings(name, entry));
        }
        return settings;
    }

    /**
     * The map's collision polygons, copied into a new list.
     */
    public ArrayList collectPolygons() {
        // Only the list is new: it holds the map's own CollisionPoly objects, so adding to it or
        // removing from it leaves map.collisionPolys alone, while changing a polygon changes the
        // map.
        ArrayList polygons = new ArrayList();
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.collisionPolys == null)
            return polygons;
        for (int i = 0; i < map.collisionPolys.size(); i++) {
            CollisionPoly poly = (CollisionPoly) map.collisionPolys.get(i);
            polygons.add(poly);
        }
        return polygons;
    }

    /**
     * One DecorationImage at each placed point of each setting, added to the map; returned by
     * name so removeDecorations can take exactly these away.
     */
    public DictionaryKeyValue createDecorations(DictionaryKeyValue settings) {
        // Only placedPoints are read, so each setting must first go through applyToPath or
        // applyToVertical; a fresh setting has no points and adds nothing.
        DictionaryKeyValue created = new DictionaryKeyValue();
        PolygonMap map = PolygonMap.getInstance();
        if (map == null)
            return created;
        Object[] all = settings.values();
        for (int i = 0; i < all.length; i++) {
            DecoratorSettings decoratorSettings = (DecoratorSettings) all[i];
            for (int j = 0; j < decoratorSettings.placedPoints.size(); j++) {
                Point point = decoratorSettings.placedPoints.get(j);
                EntityMapInfo info = new EntityMapInfo();
                info.init();
                // Names are the setting's name plus the point's index, so a setting "rock" with
                // three points gives rock_deco_0 to rock_deco_2, and these names key the returned
                // collection.
                info.name = decoratorSettings.name + "_deco_" + j;
                // The third position value carries drawOrder, and the scale is the same on x and
                // y, with 1 for the third component.
                info.position = new float[]{point.x, point.y, decoratorSettings.drawOrder};
                info.scale = new float[]{decoratorSettings.scale, decoratorSettings.scale, 1};
                info.bitmaps = new Bitmap[]{new Bitmap(decoratorSettings.image)};
                DecorationImage decoration = new DecorationImage(info);
                // Added to the map and recorded together, so the returned collection names exactly
                // the entities this call put on the map.
                map.entities.add(decoration);
                created.put(info.name, decoration);
            }
        }
        return created;
    }

    public void removeDecorations(DictionaryKeyValue decorations) {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null)
            return;
        // Only the entities leave the map; the collection passed in still holds them afterwards.
        Object[] all = decorations.values();
        for (int i = 0; i < all.length; i++)
            map.entities.remove((Entity) all[i]);
    }
}
