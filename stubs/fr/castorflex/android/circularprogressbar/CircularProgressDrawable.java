// Stand-in for fr.castorflex.android.circularprogressbar.CircularProgressDrawable and its Builder
// (castorflex smoothprogressbar library-circular, an AAR not served as a jar): only the members called.
// An indeterminate spinner: an arc of the given stroke width turning at the given sweep speed.
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class CircularProgressDrawable extends Drawable {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float sweepSpeed;
    final RectF bounds = new RectF();

    CircularProgressDrawable(float strokeWidth, float sweepSpeed) {
        this.sweepSpeed = sweepSpeed;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF33B5E5);
    }

    @Override
    public void draw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getBounds());
        bounds.inset(inset, inset);
        float start = (SystemClock.uptimeMillis() * 0.36f * sweepSpeed) % 360;
        // The arc always spans 270 degrees and only turns, and it is redrawn on every draw. The
        // library's drawable grows and shrinks its arc and animates only between start() and
        // stop().
        canvas.drawArc(bounds, start, 270, false, paint);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        float strokeWidth = 4;
        float sweepSpeed = 1;

        public Builder(Context context) {
        }

        public Builder sweepSpeed(float speed) {
            sweepSpeed = speed;
            return this;
        }

        public Builder strokeWidth(float width) {
            strokeWidth = width;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(strokeWidth, sweepSpeed);
        }
    }
}
