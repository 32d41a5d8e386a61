/*
 * Removes the named pixmap from the atlas when pixmap is null, otherwise packs pixmap under that
 * name, then sets Bitmap's pixmapUpdated flag to signal completion.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.platform.PixmapAtlas;
import com.badlogic.gdx.graphics.Pixmap;

class AtlasFillTask implements Runnable {

    public Pixmap pixmap;
    public PixmapAtlas atlas;
    public String name;

    @Override
    public void run() {
        if (pixmap == null) {
            atlas.removePixmap(name);
        } else {
            atlas.packPixmap(name, pixmap);
        }
        Bitmap.setPixmapUpdated(true);
    }

}
