/*
 * Base of screen transitions. The owner calls setup once, then update and paint each frame, and
 * dispose at the end; setup, paint and dispose forward to init, render and releaseResources.
 * finished is a plain flag for the owner to read.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A full-screen transition run by a screen: a small state machine whose states the subclass
 * defines. Every state change is passed to onStateChanged.
 */
public abstract class ScreenAnim {
    public int state;
    public boolean finished;

    public void setup() {
        init();
    }

    public abstract void init();

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // The hook runs even when the new state equals the old one.
        this.state = state;
        onStateChanged(state);
    }

    public void onStateChanged(int state) {
    }

    public abstract void update();

    public void paint(PolygonSpriteBatch batch) {
        render(batch);
    }

    public abstract void render(PolygonSpriteBatch batch);

    public void releaseResources() {
    }

    public void dispose() {
        releaseResources();
    }
}
