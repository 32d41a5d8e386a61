/*
 * Places vertical decorations on the map's collision polygons, rebuilding them on message 113 and
 * removing them on message 167. Without a selection in the debug entity editor, cached decorations
 * are removed, each settings entry runs applyToVertical over a fresh copy of the collision polygon
 * list, and createDecorations fills the static cache. With a selection, entries run applyToPath
 * instead and their placed points are clipped to the selection rectangle, with no decorations
 * created. getInstance creates the single shared instance lazily and release clears it.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class VerticalDecorator extends DecoratorModules {
    public DictionaryKeyValue settings = new DictionaryKeyValue();
    public ArrayList polygonList = new ArrayList<>();

    public static VerticalDecorator instance;
    public static DictionaryKeyValue cache = new DictionaryKeyValue();

    /**
     * Creates the instance on first use; after release sets it to null, the next call builds a new
     * one.
     */
    public static VerticalDecorator getInstance() {
        if (instance == null) {
            instance = new VerticalDecorator();

        }
        return instance;
    }

    private void updateDecorations() {
        // This branch uses applyToPath, not applyToVertical, and only trims placedPoints.
        if (DebugEntityEditor.getInstance().selectedEntities.size() > 0) { // only enabled when select a entity
            ArrayList polygonList = collectPolygons();
            for (int i = 0; i < settings.values().length; i++) {
                DecoratorSettings decoratorSettings = (DecoratorSettings) settings.values()[i];
                decoratorSettings.applyToPath(polygonList);
                clipToBounds(decoratorSettings.placedPoints);
            }
            System.out.println();
            return;
        }
        if (cache.size() > 0) {
            removeDecorations(cache);
            cache = new DictionaryKeyValue();
        }
        ArrayList polygonList = collectPolygons();
        for (int i = 0; i < settings.values().length; i++) {
            DecoratorSettings decoratorSettings = (DecoratorSettings) settings.values()[i];
            decoratorSettings.applyToVertical(polygonList);
        }
        cache = createDecorations(settings);
    }

    /**
     * Keeps points whose screen position lies between the mapped selection edges on both axes,
     * accepting either edge order; e.g. with xL 300 and xR 100, a point at x 200 passes the second
     * clause.
     */
    private ArrayList clipToBounds(ArrayList path) {
        float xL;
        float yU;
        float xR;
        float yD;

        xL = Utility.mapToScreenX(DebugDecorator.getInstance().selectionLeft);
        yD = Utility.mapToScreenY(DebugDecorator.getInstance().selectionBottom);
        xR = Utility.mapToScreenX(DebugDecorator.getInstance().selectionRight);
        yU = Utility.mapToScreenY(DebugDecorator.getInstance().selectionTop);

        for (int i = path.size() - 1; i >= 0; i--) {
            Point point = (Point) path.get(i);
            // keep points inside the selection, whichever way it was dragged
            if (point.x >= xL && point.x <= xR || point.x >= xR && point.x <= xL) {
                if (point.y >= yD && point.y <= yU || point.y >= yU && point.y <= yD) {
                    System.out.println();
                    continue;
                }
            }
            path.remove(i);
        }
        return path;
    }

    @Override
    public void release() {
        instance = null;
    }

    @Override
    public ArrayList collectPolygons() {
        ArrayList points = new ArrayList();
        ArrayList list = PolygonMap.getInstance().collisionPolys;
        for (int i = 0; i < list.size(); i++) {
            CollisionPoly poly = (CollisionPoly) list.get(i);
            points.add(poly);
        }

        return points;
    }

    @Override
    public void initDecorator(String pathToRoot) {
        settings = loadSettings("Vertical Decorator", pathToRoot + "/pathDeco");
    }

    @Override
    public void onMessage(int message) {
        if (message  == 113) {
            try {
                updateDecorations();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        if (message == 167) {
            removeDecorations(cache);
            cache = new DictionaryKeyValue();
        }
    }
}
