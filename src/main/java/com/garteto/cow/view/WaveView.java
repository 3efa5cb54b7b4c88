/*
 * Draws three expanding rings from a start time set by start(), one frame at a time: each onDraw
 * paints the rings for the elapsed time and schedules the next frame, until stop() clears running
 * and the next draw paints nothing.
 */
package com.garteto.cow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar rings that spread from the edge of the centre image to the view's edge and fade out.
 */
public class WaveView extends View {
    private static final int RINGS = 3;
    private static final long PERIOD = 2400;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int imageRadius;
    private boolean running;
    private long startTime;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    public void setImageRadius(int radius) {
        imageRadius = radius;
    }

    public void start() {
        // A repeated start keeps the first start time, so the rings do not jump back.
        if (running) return;
        running = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) return;
        float max = Math.min(getWidth(), getHeight()) / 2f;
        long t = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < RINGS; i++) {
            // Rings are 800 ms apart; a later ring stays hidden until its offset has passed.
            long ringTime = t - i * PERIOD / RINGS;
            if (ringTime < 0) continue;
            float f = (ringTime % PERIOD) / (float) PERIOD;
            paint.setAlpha((int) (160 * (1 - f)));
            // e.g. imageRadius 50 in a 400x300 view (max 150) at f 0.5: radius 100, alpha 80.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, imageRadius + (max - imageRadius) * f, paint);
        }
        postInvalidateOnAnimation();
    }
}
