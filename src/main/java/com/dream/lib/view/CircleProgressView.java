/*
 * Draws a ring progress indicator straight onto the canvas: a full track circle, an arc sweeping
 * clockwise from the top for the percentage, the percent text and an optional hint below it. The
 * setters store the value and call invalidate, and onDraw works out all geometry again from the
 * current size on every draw.
 */
package com.dream.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a grey track with the progress arc over it, the percentage in the middle and
 * a hint line beneath it.
 */
public class CircleProgressView extends View {
    private int progress;
    private String mTxtHint2;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped rather than rejected, e.g. 130 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * 设置百分比下方的提示语
     */
    public void setmTxtHint2(String hint) {
        mTxtHint2 = hint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float density = getResources().getDisplayMetrics().density;
        float stroke = 6 * density;
        // The stroke is centred on the radius, so subtracting a whole stroke width keeps the ring
        // inside the view with half a stroke of margin.
        float radius = Math.min(cx, cy) - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawCircle(cx, cy, radius, ringPaint);
        ringPaint.setColor(Color.parseColor("#1E88E5"));
        // -90 degrees starts at the top; the sweep is progress × 3.6 degrees, e.g. 25 gives 90,
        // and dividing by 100f keeps the fraction.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, ringPaint);

        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(radius / 2.5f);
        // The y given is the text baseline, so the percentage sits just above the centre rather
        // than centred on it.
        canvas.drawText(progress + "%", cx, cy, textPaint);
        if (mTxtHint2 != null) {
            textPaint.setColor(Color.parseColor("#999999"));
            textPaint.setTextSize(radius / 5f);
            // The hint's baseline is one large text size below the centre, so it sits under the
            // percentage.
            canvas.drawText(mTxtHint2, cx, cy + radius / 2.5f, textPaint);
        }
    }
}
