/*
 * Only the contract for message units: each updates itself and paints relative to an origin the
 * message passes in.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A tutorial pop-up message, made of units (text lines, key icons) drawn around an origin.
 */
public class TutorialMessage {

    public interface ITutorialMessageUnit {
        void paint(PolygonSpriteBatch batch, float originX, float originY);

        void update();
    }
}
