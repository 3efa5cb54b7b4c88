/*
 * Keeps one Matrix holding the user's zoom and pan, built only from uniform scales and
 * translations, and applies it to the canvas before the Fresco drawable draws. Touch events feed a
 * pinch detector and, when no pinch is in progress, a tap and scroll detector. Each gesture
 * changes the matrix, then update() shifts it back so the view stays covered, and redraws. A new
 * URI resets the matrix.
 */
package com.garteto.cow.zoom_draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.GenericDraweeView;

/**
 * A Fresco image shown whole, zoomed by pinch (1x to 4x) or double tap (1x/2x) and panned while
 * zoomed; the zoomed picture always covers the view.
 */
public class ZoomableDraweeView extends GenericDraweeView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the factor so the new scale stays within 1 to 4; e.g. at scale 3 a factor
                // of 1.5 becomes 4/3, giving exactly 4.
                float f = Math.max(1f / scale(), Math.min(d.getScaleFactor(), MAX_SCALE / scale()));
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                update();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap while zoomed returns to the whole image; otherwise it zooms 2x
                // around the tap point.
                if (scale() > 1f) matrix.reset();
                else matrix.postScale(2f, 2f, e.getX(), e.getY());
                update();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix.postTranslate(-dx, -dy);
                update();
                return true;
            }
        });
    }

    public void setPhotoUri(Uri uri, Context context) {
        matrix.reset();
        setController(Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(getController()).build());
    }

    private float scale() {
        matrix.getValues(values);
        // MSCALE_X alone gives the zoom because the matrix only ever gets uniform scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the view's area covered, then redraws. */
    private void update() {
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(r);
        // A gap at the left or top is closed by shifting the content back to 0; a gap at the right
        // or bottom by shifting it the other way.
        matrix.postTranslate(r.left > 0 ? -r.left : Math.max(0, getWidth() - r.right),
                r.top > 0 ? -r.top : Math.max(0, getHeight() - r.bottom));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Scrolling is skipped during a pinch so two fingers do not also pan.
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restore();
    }
}
