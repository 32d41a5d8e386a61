/*
 * Keeps the map's cinematics in one static list and steps the playing ones once a frame. Each step
 * first registers every GameObject the cinematic's events target with EntityTimeLineManager. It
 * then runs beforeUpdate, advances the cinematic by FRAME_TIME and runs afterUpdate, in that
 * order. Once no cinematic plays, the registered objects are released. initialize() must run after
 * the cinematics are added and the map's objects exist. reset() and deallocateStatics() empty the
 * list; only reset() also releases the timeline objects.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * The cinematics of the current map. The map calls update() once a frame; each playing cinematic
 * advances one frame (1/60 s) between the timeline hooks of the objects it drives.
 */
public class CinematicManager {
    /**
     * Fixed step for every advance, whatever the real frame time, so 60 updates move a cinematic's
     * time by one second.
     */
    public static final float FRAME_TIME = 1 / 60f;
    /**
     * Debug key that skips every playing cinematic.
     */
    public static final int SKIP_KEY = Input.Keys.K;

    public static ArrayList<Cinematic> cinematics = new ArrayList<Cinematic>();

    public static void add(Cinematic cinematic) {
        // Adding a cinematic already in the list does nothing, so it is never stepped twice in a
        // frame.
        if (!cinematics.contains(cinematic)) cinematics.add(cinematic);
    }

    public static void remove(Cinematic cinematic) {
        cinematics.remove(cinematic);
    }

    /**
     * Called once the map's objects exist: starts the cinematics marked autoPlay.
     */
    public static void initialize() {
        for (int i = 0; i < cinematics.size(); i++) {
            // Only cinematics whose autoPlay is set at this moment start; later additions wait for
            // their own activate().
            if (cinematics.get(i).autoPlay) cinematics.get(i).activate();
        }
    }

    public static void update() {
        for (int i = 0; i < cinematics.size(); i++) {
            Cinematic cinematic = cinematics.get(i);
            if (!cinematic.isPlaying) continue;
            for (int j = 0; j < cinematic.events.size(); j++) {
                // Targets are registered again every frame; duplicates are dropped by
                // EntityTimeLineManager.add, and targets that are not GameObjects get no hooks.
                Entity target = cinematic.events.get(j).getTarget(cinematic);
                if (target instanceof GameObject) EntityTimeLineManager.add((GameObject) target);
            }
            // The hooks reach every object registered so far, including those of cinematics
            // handled earlier in this loop.
            EntityTimeLineManager.beforeUpdate();
            cinematic.advance(FRAME_TIME);
            EntityTimeLineManager.afterUpdate();
        }
        boolean anyPlaying = false;
        // Checked after the loop, so a cinematic that stopped during this frame's advance counts
        // as not playing.
        for (int i = 0; i < cinematics.size(); i++) anyPlaying |= cinematics.get(i).isPlaying;
        // Releasing the objects hands their movement back; this happens only when at least one
        // object is registered.
        if (!anyPlaying && EntityTimeLineManager.objects.size() > 0) EntityTimeLineManager.clear();
    }

    public static void reset() {
        cinematics.clear();
        EntityTimeLineManager.clear();
    }

    public static void onKeyPressed(int keyCode) {
        if (keyCode != SKIP_KEY) return;
        // Every cinematic gets skip(), playing or not.
        for (int i = 0; i < cinematics.size(); i++) cinematics.get(i).skip();
    }

    public static void onTouchDown(int pointer, int x, int y) {
    }

    /**
     * Names the playing cinematics at their map positions.
     */
    public static void paintDebug(PolygonSpriteBatch batch, Point offset) {
        for (int i = 0; i < cinematics.size(); i++) {
            Cinematic cinematic = cinematics.get(i);
            if (cinematic.isPlaying && cinematic.position != null)
                Bitmap.drawTextColored(batch, cinematic.name, cinematic.position.x - offset.x, cinematic.position.y - offset.y, 255, 200, 0, 255);
        }
    }

    /**
     * Lists the playing cinematics with their time on screen.
     */
    public static void paintDebugInfo(PolygonSpriteBatch batch, Point offset) {
        int line = 0;
        for (int i = 0; i < cinematics.size(); i++) {
            Cinematic cinematic = cinematics.get(i);
            if (!cinematic.isPlaying) continue;
            // Rows are 25 pixels apart from y = 200, so the third playing cinematic is drawn at y
            // = 250; time shows two decimals, such as 1.50/4.0.
            Bitmap.drawTextColored(batch, cinematic.name + " " + String.format("%.2f", cinematic.time) + "/" + cinematic.duration, 10, 200 + 25 * line++, 255, 200, 0, 255);
        }
    }

    public static void deallocateStatics() {
        cinematics.clear();
    }
}
