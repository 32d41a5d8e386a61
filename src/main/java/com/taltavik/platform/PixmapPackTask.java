/*
 * Runnable that packs name into atlas, from its file when pixmap is null, then sets Bitmap's
 * hdMode on.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;

class PixmapPackTask implements Runnable {
    public String name;
    public Pixmap pixmap;
    public PixmapAtlas atlas;

    @Override
    public void run() {
        if (pixmap == null) {
            atlas.packFile(name);
        } else atlas.packPixmap(name, pixmap);
        Bitmap.setHdMode(true);
    }
}
