/*
 * Parses a screen position written as "x,y" or "x,y,scale", where either coordinate may carry
 * "+offset", and on request shifts each flagged coordinate toward the screen centre by the device
 * safe-area offset from ExtensionGDX.
 */
package com.taltavik.newgameproject;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;

public class ScreenPoint {
    public float screenX;
    public float screenY;
    public boolean offsetX;
    public boolean offsetY;
    public float scale = 1.0f;

    /**
     * Needs at least two comma-separated parts, else it throws ArrayIndexOutOfBoundsException;
     * scale stays 1.0 when there is no third part.
     */
    public ScreenPoint(String coordinates) {
        String[] cords = coordinates.split(",");
        parseOffsetX(cords[0]);
        parseOffsetY(cords[1]);
        if (cords.length > 2) {
            parseScale(cords[2]);
        }
    }

    /**
     * With a virtual width of 1280, a flagged x of 20 is returned as 20 plus the offset and a
     * flagged x of 1260 as 1260 minus it.
     */
    public float getScreenX() {
        if (offsetX) {
            if (screenX < GameManager.virtualWidth / 2.0f) {
                return screenX + ExtensionGDX.instance.getSafeAreaOffset();
            } else {
                return screenX - ExtensionGDX.instance.getSafeAreaOffset();
            }
        }
        return screenX;
    }

    public float getScreenY() {
        if (offsetY) {
            // The same inward push applies vertically, measured against half of
            // GameManager.virtualHeight.
            if (screenY < GameManager.virtualHeight / 2.0f) {
                return screenY + ExtensionGDX.instance.getSafeAreaOffset();
            } else {
                return screenY - ExtensionGDX.instance.getSafeAreaOffset();
            }
        }
        return screenY;
    }

    public final void parseScale(String s) {
        scale = Float.parseFloat(s);
    }

    /**
     * For "20+offset" the flag is set and 20 is parsed; a plain "20" is parsed as it stands and
     * leaves the flag false.
     */
    public final void parseOffsetX(String s) {
        if (s.contains("offset")) {
            offsetX = true;
            s = s.replace("+offset", "");
        }
        screenX = Float.parseFloat(s);
    }

    public final void parseOffsetY(String s) {
        if (s.contains("offset")) {
            offsetY = true;
            s = s.replace("+offset", "");
        }
        screenY = Float.parseFloat(s);
    }
}
