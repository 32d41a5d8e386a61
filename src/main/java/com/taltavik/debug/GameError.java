/*
 * Keeps the most recent content error messages in a shared static list and sends each one to the
 * log and to DebugLogger; showError also puts it on the HUD.
 */
package com.taltavik.debug;

import com.taltavik.platform.ArrayList;

/**
 * Collects the game's content errors (missing bones, entities, levels). report logs one;
 * showError also puts it on the debug HUD for a few seconds.
 */
public class GameError {
    public static int maxKept = 100;
    public static ArrayList<String> errors = new ArrayList<>();

    public static void report(String message) {
        // Drops the oldest message first, so the list holds the last maxKept: with the default
        // 100, the 101st report removes the first.
        if (errors.size() >= maxKept)
            errors.remove(0);
        errors.add(message);
        Debug.log("GameError: " + message, (short) 2);
        DebugLogger.addLine("ERROR " + message);
    }

    public static void showError(String message) {
        report(message);
        DebugScreenDisplay.showMessage("ERROR " + message, 5000);
    }
}
