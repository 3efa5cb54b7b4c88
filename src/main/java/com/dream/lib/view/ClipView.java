/*
 * Draws a crop overlay: a translucent dark mask over the whole view except a centered square, plus
 * a thin white outline around that square. The square's side is the view width minus
 * BORDERDISTANCE on each side. CommonClipImageView reads the same constant, so its clip area lines
 * up with this frame.
 */
package com.dream.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View {

    /**
     * Horizontal margin, used directly as canvas pixels, between the view's side edges and the
     * clear square; CommonClipImageView also reads it.
     */
    public static final int BORDERDISTANCE = 50;
    private Paint paint = new Paint();

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Side of the clear square, which is centered vertically. Example: width 720 and height
        // 1280 give 620, so the square spans x 50..670 and y 330..950.
        int rectheight = width - 2 * BORDERDISTANCE;

        // 绘制左上右下角的灰色蒙层
        paint.setColor(Color.parseColor("#AA000000"));
        // Four rects tile the mask around the square: full-width bands above and below it, then
        // left and right strips at the square's height.
        canvas.drawRect(0, 0, width, (height - rectheight) / 2, paint);
        canvas.drawRect(0, (height + rectheight) / 2, width, height, paint);
        canvas.drawRect(0, (height - rectheight) / 2, BORDERDISTANCE, (height + rectheight) / 2, paint);
        canvas.drawRect(BORDERDISTANCE + rectheight, (height - rectheight) / 2,
                width, (height + rectheight) / 2, paint);

        // 绘制边框
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);

        canvas.drawLine(BORDERDISTANCE, (height - rectheight) / 2,
                width - BORDERDISTANCE, (height - rectheight) / 2, paint);
        canvas.drawLine(BORDERDISTANCE, (height + rectheight) / 2,
                width - BORDERDISTANCE, (height + rectheight) / 2, paint);
        canvas.drawLine(BORDERDISTANCE, (height - rectheight) / 2,
                BORDERDISTANCE, (height + rectheight) / 2, paint);
        canvas.drawLine(width - BORDERDISTANCE, (height - rectheight) / 2,
                width - BORDERDISTANCE, (height + rectheight) / 2, paint);
    }
}
