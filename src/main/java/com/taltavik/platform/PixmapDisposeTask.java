/*
 * Runnable that logs and disposes its assigned atlas, then sets Bitmap's keepPixmaps flag.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;

class PixmapDisposeTask implements Runnable {
    public PixmapAtlas atlas;

    @Override
    public void run() {

        Debug.log("Disposing Atlas: " + atlas.getName());
        atlas.dispose();
        Bitmap.setKeepPixmaps(true);

    }
}
