/*
 * Runnable that wraps a pixmap in a new Texture, stores it as PlatformService.bitmap, and then
 * sets responseReceived so a thread polling that flag can go on; on failure the bitmap is set to
 * null and the error is logged. Creating a Texture needs the GL context, so this must run on the
 * thread that owns it.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.debug.Debug;

class PlatformService$4 implements Runnable {

    public Pixmap pixmap;

    @Override
    public void run() {
        try {
            TextureRegion tex = new TextureRegion(new Texture(pixmap), 0, 0, pixmap.getWidth(), pixmap.getHeight());
            PlatformService.setBitmap(new Bitmap(tex.getTexture()));
        } catch (Exception e) {
            Debug.logException("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.logException("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.setBitmap(null);
            PlatformService.setResponseReceived(true);
        }
        PlatformService.setResponseReceived(true);
    }
}
