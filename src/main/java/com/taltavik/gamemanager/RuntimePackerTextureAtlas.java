/*
 * Disposes each atlas texture separately, ignoring exceptions so the rest still run, then empties
 * the texture set before the base dispose runs.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

public class RuntimePackerTextureAtlas extends TextureAtlas {

    @Override
    public void dispose() {
        ObjectSet<Texture> textures = getTextures();
        for (Texture texture : textures) {
            try {
                texture.dispose();
            } catch (Exception e) {
            }
        }
        textures.clear();
        super.dispose();
    }
}
