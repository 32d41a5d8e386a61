/*
 * Rebuilds path decorations when message 113 arrives and removes them on message 167. While the
 * debug entity editor has a selection, every settings entry is applied to the collected polygons
 * and its placed points are trimmed to the selection rectangle, but no decorations are created.
 * Otherwise the decorations held in the static cache are removed, every entry is applied again,
 * and createDecorations returns the new cache. initDecorator has to run first, since settings
 * starts null.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class PathDecorator extends DecoratorModules {
    public DictionaryKeyValue settings;

    public static PathDecorator instance;
    /**
     * Static, so every instance shares it; after removal it is replaced with a fresh dictionary
     * rather than emptied.
     */
    public static DictionaryKeyValue cache = new DictionaryKeyValue();

    private void updateDecorations() {
        if (DebugEntityEditor.getInstance().selectedEntities.size() > 0) { // only enabled when select a entity
            ArrayList pathList = collectPolygons();
            for (int i = 0; i < settings.values().length; i++) {
                DecoratorSettings decoratorSettings = (DecoratorSettings) settings.values()[i];
                decoratorSettings.applyToPath(pathList);
                clipToBounds(decoratorSettings.placedPoints);
            }
            System.out.println();
            return;
        }
        // Removal runs only when the last update left decorations, so an empty cache is left as it
        // is.
        if (cache.size() > 0) {
            removeDecorations(cache);
            cache = new DictionaryKeyValue();
        }


        ArrayList pathList = collectPolygons();
        for (int i = 0; i < settings.values().length; i++) {
            DecoratorSettings decoratorSettings = (DecoratorSettings) settings.values()[i];
            decoratorSettings.applyToPath(pathList);
        }
        cache = createDecorations(settings);
    }


    @Override
    public void release() {
        instance = null;
    }

    @Override
    public void initDecorator(String pathToRoot) {
        settings = loadSettings("Path Decorator", pathToRoot + "/pathDeco");

    }


    @Override
    public void onMessage(int message) {
        // Exceptions from a rebuild are printed and swallowed, so message handling carries on.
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

    public final ArrayList clipToBounds(ArrayList path) {
        float xL;
        float yU;
        float xR;
        float yD;

        xL = Utility.mapToScreenX(DebugDecorator.getInstance().selectionLeft);
        yD = Utility.mapToScreenY(DebugDecorator.getInstance().selectionBottom);
        xR = Utility.mapToScreenX(DebugDecorator.getInstance().selectionRight);
        yU = Utility.mapToScreenY(DebugDecorator.getInstance().selectionTop);
        // Walks backwards so that removing index i never shifts an entry still to be visited; the
        // list is changed in place and returned.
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

}
