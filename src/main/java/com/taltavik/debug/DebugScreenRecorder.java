/*
 * Toggles GameplayRecorder with one key and draws a recording mark only through paint, not the HUD
 * pass. Hiding the panel always stops recording.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

/**
 * "Screen Recorder": the record key starts and stops GameplayRecorder; while it records a REC mark
 * and the frame count are drawn (over everything, by GameGDX).
 */
public class DebugScreenRecorder extends DebugView {
    public static DebugScreenRecorder instance;
    /**
     * The key that toggles recording; any other key is ignored.
     */
    public static int recordKey = Input.Keys.F9;

    public static DebugScreenRecorder getInstance() {
        if (instance == null)
            instance = new DebugScreenRecorder();
        return instance;
    }

    public static boolean isRecording() {
        return GameplayRecorder.recording;
    }

    @Override
    public void onKeyDown(int keyCode, int source) {
        // Each press flips the recorder's state, so one key both starts and stops.
        if (keyCode != recordKey)
            return;
        if (GameplayRecorder.recording)
            GameplayRecorder.stopRecording();
        else
            GameplayRecorder.startRecording();
    }

    @Override
    public void onHide() {
        // Called even if nothing is recording; stopRecording is called in either case.
        GameplayRecorder.stopRecording();
    }

    /**
     * Left empty so the default renderHud, which calls render, draws nothing; the mark is drawn
     * only in paint.
     */
    @Override
    public void renderHud(PolygonSpriteBatch batch) {
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Nothing is drawn while not recording.
        if (!GameplayRecorder.recording)
            return;
        // A 24 by 24 red square 200 units from the right edge, with the frame index beside it.
        float x = GameManager.virtualWidth - 200;
        Bitmap.drawPixelRect(batch, x, 10f, 24f, 24f, 255, 0, 0, 255);
        Bitmap.drawString(batch, "REC " + GameplayRecorder.frameIndex, x + 34, 10, DebugScreenDisplay.textScale);
    }
}
