/*
 * Draws a circular progress indicator from one bitmap in two passes: a full 360 sweep as the
 * track, then the current sweepAngle. setProgress blends sweepAngle toward the target angle with a
 * factor of 0.1 on each call, so it has to be called repeatedly, for example once per frame, for
 * the arc to move.
 */
package com.taltavik.riextensions.utilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.riextensions.admanager.ViewHouseAd;

public class RadialCircleBitmapFill {
    public float angle;
    public float sweepAngle;
    public float centerX, centerY;
    public final float radius;
    public Bitmap bitmap;

    public RadialCircleBitmapFill(float centerX, float centerY, float radius, Bitmap bitmap) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.bitmap = bitmap;
        sweepAngle = 2;
    }


    /**
     * Both passes use the same centre, scale and bitmap and differ only in sweep and in the
     * channel values passed at the end.
     */
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawRotated(polygonSpriteBatch, bitmap, centerX, centerY, 360, 90, ViewHouseAd.baseTextScale, ViewHouseAd.baseTextScale, 10, 10,10,255);
        Bitmap.drawRotated(polygonSpriteBatch, bitmap, centerX, centerY, sweepAngle, 90, ViewHouseAd.baseTextScale, ViewHouseAd.baseTextScale, 255, 255,255,255);
    }

    public void setProgress(float progress) {
        // progress is read as a fraction of radius: with radius 100, progress 50 gives an angle of
        // about 180, and values outside 0 to radius clamp to 0 or 359.999.
        angle = 359.999f * MathUtils.clamp(progress / radius, 0f, 1f);
        float y = 0.1f;
        this.sweepAngle = GameManagerUtility.lerp(sweepAngle, angle, y);
        // The clamps keep at least a 2-degree sliver visible and stop the sweep just short of a
        // full 360.
        if (sweepAngle < 2)
            sweepAngle = 2;
        if (sweepAngle > 359.999f)
            sweepAngle = 359.999f;

    }
}
