/*
 * Builds one background layer from JSON and scrolls its texture each update. The entry gives an
 * image path, an optional fixed speed, an optional schedule of speeds with durations, per-step
 * easing factors, and a tint. update steps through the schedule. A timer runs for the current
 * step; when it fires, the timer stops and uvOffset eases toward the next speed, and the timer
 * restarts once that speed is nearly reached. render draws the image scaled to the camera width,
 * or a tint rectangle when there is no bitmap.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.Bitmap;

import java.util.ArrayList;

public class UVScrollingBackground {
    public Bitmap bitmap;
    public float uvOffset;
    public float scrollScale = 1f;
    public ColorRGBA tint = new ColorRGBA(0, 0, 0, 255);
    public boolean hasSpeedChanges;
    public Timer changeTimer;
    public ArrayList changeSpeeds;
    public ArrayList changeDurations;
    public int changeCount;
    public int changeIndex = 0;
    public ArrayList lerpPercents = null;
    public float lerpPercent = 0.4f;

    public UVScrollingBackground(JsonValue value) {
        float bgSpeed = 0;
        String path = value.getString("path");
        System.out.println("<<PATH>> " + path);
        // The overlay entry loads no bitmap and reads no speeds, so uvOffset stays 0 and render
        // draws only the tint.
        if (!path.equals("overlay")) {

            try {
                bitmap = new Bitmap(path);
            } catch (Exception e) {
                bitmap = null;
            }
            if (bitmap != null && bitmap.texture != null)
                bitmap.setWrap(1, 1);
            else
                GameError.showError("BG not found: " + path);

            if (value.has("uvScrollSpeed")) {
                bgSpeed = Float.parseFloat(value.getString("uvScrollSpeed"));
            }

            if (value.has("changeSpeed")) {
                hasSpeedChanges = true;
                String changeSpeed = value.getString("changeSpeed");
                if (changeSpeed != null) {
                    changeDurations =  new ArrayList();
                    changeSpeeds = new ArrayList();

                    // Entries are "duration-speed" pairs separated by ';'
                    String[] parts = changeSpeed.split(";");
                    for (int i = 0; i < parts.length; i++) {
                        // Each part splits on the first '-' only, so a negative speed such as "2--3"
                        // yields speed -3.
                        String[] split = parts[i].split("-", 2);
                        changeDurations.add(Float.parseFloat(split[0]));
                        changeSpeeds.add(Float.parseFloat(split[1]));
                    }
                }
                // A schedule overrides uvScrollSpeed: the starting speed and first timer come from
                // entry 0, so "3-4;5-10" starts at speed 4 with a duration-3 timer.
                bgSpeed = (float) changeSpeeds.get(changeIndex);
                changeTimer = new Timer((float) changeDurations.get(changeIndex));
                changeTimer.startIfSet();
                changeCount = changeSpeeds.size();
            }

            if (value.has("lerpPercent")) {
                String lerpPercentString = value.getString("lerpPercent");
                if (lerpPercentString != null) {

                    lerpPercents = new ArrayList();

                    String[] parts = lerpPercentString.split(";");
                    for (int i = 0; i < parts.length; i++) {
                        lerpPercents.add(Float.parseFloat(parts[i]));
                    }
                }
                // lerpPercent starts at the list's first entry, replacing the 0.4 default.
                lerpPercent = (float) lerpPercents.get(0);
            }

            uvOffset = bgSpeed;
        }
        if (value.has("tint")) {
            // Tint needs four comma-separated integers (red, green, blue, alpha); fewer parts
            // throw.
            String[] rgb = value.getString("tint").split(",");
            tint = new ColorRGBA(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]), Integer.parseInt(rgb[3]));
        }
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch, float posX, float posY) {
        if (bitmap != null) {
            if (bitmap.texture != null) {
                // Both scales are camera width over bitmap width, so the image fills the camera
                // width and keeps its aspect. A 360-wide bitmap under a 720-wide camera draws at
                // scale 2, centred on the given world point.
                float origH = CameraController.getWidth() / bitmap.getWidth();
                float origW = CameraController.getWidth() / bitmap.getWidth();
                Bitmap.drawRegion(polygonSpriteBatch, bitmap, Utility.worldToScreenX(posX) - bitmap.getWidth() / 2f, Utility.worldToScreenY(posY) - bitmap.getHeight() / 2f, -1, -1, bitmap.getWidth(), bitmap.getHeight(), 255, 255, 255, 255, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, 0, origW, origH);
            }
        } else {
            // No bitmap: fill the view with the tint colour
            float f = CameraController.getWidth() / 720f;
            // The rectangle is 720 by 1680 scaled by camera width / 720 and centred on the virtual
            // screen; a camera width of 1080 gives 1080 by 2520.
            float sw = 720 * f;
            float sh = 1680 * f;
            Bitmap.drawPixelRgba(polygonSpriteBatch,
                    GameManager.virtualWidth / 2f - sw / 2,
                    GameManager.virtualHeight / 2f - sh / 2,
                    sw, sh, tint);
        }

    }

    public void update() {

        if (hasSpeedChanges) {
            // When a step's timer fires, the index advances and the timer stops. After the first
            // step, changeIndex is 1 and lerpPercent comes from entry 0.
            if (changeTimer.tick()) {
                if (changeIndex < changeCount) {
                    changeIndex++;
                    if (lerpPercents != null)
                        if (changeIndex < changeCount)
                            lerpPercent = (float) lerpPercents.get(changeIndex - 1);
                    changeTimer.stop();
                }
            }
            // While the timer is stopped, uvOffset eases toward the next speed with Utility.lerp
            // each update. The timer restarts with that step's duration once the gap is within
            // lerpPercent * 1.2, which is 0.48 for 0.4. Past the last step nothing changes and
            // uvOffset holds.
            if (!changeTimer.isRunning()) {
                if (changeIndex < changeCount) {
                    uvOffset = Utility.lerp(uvOffset, (float) changeSpeeds.get(changeIndex), lerpPercent);
                    if (Math.abs(uvOffset - (float) changeSpeeds.get(changeIndex)) <= lerpPercent * 1.2) {
                        changeTimer.setDuration((float) changeDurations.get(changeIndex));
                        changeTimer.startIfSet();
                    }
                }
            }
        }
        if (bitmap != null && bitmap.texture != null) {
            // Each update scrolls by uvOffset divided by bitmap height; 4 on a 1024-high image
            // moves about 0.0039 of the texture.
            bitmap.sprite.scroll(0, -(uvOffset / bitmap.getHeight()));
            bitmap.sprite.flip(false, true);
        }
    }

    public void deallocate() {
        if (bitmap != null) {
            bitmap.dispose();
        }
        bitmap = null;
    }

}
