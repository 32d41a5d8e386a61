/*
 * Holds a bounded static list of log lines that renderHud draws from the bottom of the screen
 * upward. The list is guarded by its own lock both when lines are added and when they are drawn,
 * so adding can happen from another thread.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * "Logger": the last lines logged through Debug.log(String) and GameError, drawn at the bottom of
 * the screen. Lines are kept only while enabled.
 */
public class DebugLogger extends DebugView {
    public static DebugLogger instance;
    public static boolean enabled;
    /**
     * With the default 15, adding a 16th line drops the oldest first.
     */
    public static int maxLines = 15;
    public static ArrayList<String> lines = new ArrayList<>();

    public static DebugLogger getInstance() {
        if (instance == null)
            instance = new DebugLogger();
        return instance;
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
        // Turning the logger off also throws away the lines it had kept.
        if (!flag)
            lines.clear();
    }

    public static void addLine(String line) {
        // Checked before taking the lock, so while disabled a log call costs only this test.
        if (!enabled)
            return;
        // The same lock is held by renderHud while it reads, so a line is never added mid-draw.
        synchronized (lines) {
            if (lines.size() >= maxLines)
                lines.remove(0);
            lines.add(line);
        }
    }

    @Override
    public void renderHud(PolygonSpriteBatch batch) {
        synchronized (lines) {
            // Starts high enough that the last line ends one line above the bottom: with 3 lines
            // and line height 28, the first line is at virtualHeight - 112.
            float y = GameManager.virtualHeight - DebugScreenDisplay.lineHeight * (lines.size() + 1);
            for (int i = 0; i < lines.size(); i++) {
                Bitmap.drawString(batch, lines.get(i), 10, y, DebugScreenDisplay.textScale);
                y += DebugScreenDisplay.lineHeight;
            }
        }
    }
}
