/*
 * A single-method callback, so a lambda or a method reference can serve as the axis listener.
 */
package com.taltavik.platform;

import com.badlogic.gdx.controllers.Controller;

/**
 * Takes controller axis moves in place of the input mapper while set on GameGDX.axisListener.
 */
public interface AxisListener {
    void onAxisMoved(Controller controller, int axisCode, float value);
}
