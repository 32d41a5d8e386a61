/*
 * Rebuilds decorations on message 113 only when nothing is selected in the debug entity editor:
 * cached decorations are removed, each settings entry is applied to the collected polygons through
 * applyToPath, and createDecorations supplies the new cache. Message 167 removes the cached
 * decorations but keeps the same cache dictionary.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class midBackgroundDecorator extends DecoratorModules {
    public DictionaryKeyValue settings;
    public static DictionaryKeyValue cache = new DictionaryKeyValue();
    public static midBackgroundDecorator instance;

    @Override
    public void release() {
        instance = null;
    }

    @Override
    public void initDecorator(String pathToRoot) {
        // Settings load under the Fixed Camera Decorator title from the same pathDeco folder.
        settings = loadSettings("Fixed Camera Decorator", pathToRoot + "/pathDeco");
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
        }
    }

    private void updateDecorations() {
        // With a selection the update does nothing, leaving existing decorations in place.
        if (DebugEntityEditor.getInstance().selectedEntities.size() > 0) {
            return;
        }
        if (cache.size() > 0) {
            removeDecorations(cache);
            cache = new DictionaryKeyValue();
        }
        ArrayList midBackgroundList = collectPolygons();
        for (int i = 0; i < settings.values().length; i++) {
            DecoratorSettings decoratorSettings = (DecoratorSettings) settings.values()[i];
            decoratorSettings.applyToPath(midBackgroundList);
        }
        cache = createDecorations(settings);
    }
}
