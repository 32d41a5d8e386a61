/*
 * Disposes the held atlas, logging its name first, then sets Bitmap's atlasDisposed flag so code
 * polling it knows disposal finished.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.platform.PixmapAtlas;
import com.taltavik.debug.Debug;

class AtlasDisposeTask implements Runnable {

    public PixmapAtlas atlas;

    @Override
    public void run() {
        Debug.log("Disposing Atlas: " + atlas.getName());
        atlas.dispose();
        Bitmap.setAtlasDisposed(true);
    }

}
