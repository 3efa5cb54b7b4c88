/*
 * Shows an image that the user can pinch, drag and double-tap to zoom behind a fixed centered
 * square, then crops that square out as a bitmap. A base matrix, set after the first layout that
 * has a drawable, fits and centers the image; a second matrix collects the gestures, and the two
 * are combined into the matrix the view draws with. After each gesture step keepInBounds shifts
 * the gesture matrix so the image keeps covering the square, whose side is the view width minus
 * twice ClipView.BORDERDISTANCE. Touches go from onTouch to the inner GestureHandler, and
 * double-tap zooms run as ZoomAnimation steps posted frame by frame.
 */
package com.dream.lib.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dream.lib.util.DecimalUtil;

@SuppressLint("AppCompatCustomView")
public class CommonClipImageView extends ImageView implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
	
	
	/**
	 * Zoom limits apply to the gesture matrix's scale only, so 1.0 means the image as fitted by
	 * the base matrix.
	 */
	public static final float DEFAULT_MIN_SCALE = 1.0f;
	public static final float DEFAULT_MID_SCALE = 2.0f;
	public static final float DEFAULT_MAX_SCALE = 4.0f;
	
	private float minScale = DEFAULT_MIN_SCALE;
	private float midScale = DEFAULT_MID_SCALE;
	private float maxScale = DEFAULT_MAX_SCALE;
	
	/**
	 * Set once initializeScale has run with a drawable; until then every global layout pass
	 * retries it.
	 */
	private boolean initialized;
	
	private GestureHandler gestureHandler;
	
	/**
	 * Side of the square clip area in pixels, taken from the view width in initializeScale; zero
	 * before that.
	 */
	private int clipSize;

	/**
	 * baseMatrix holds the initial fit and suppMatrix the accumulated gestures; displayMatrix is
	 * rebuilt as base followed by supp, and matrixValues is scratch for reading the scale.
	 */
	private final Matrix baseMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final RectF drawableRect = new RectF();
	private final float[] matrixValues = new float[9];
	
	public CommonClipImageView(Context context) {
		this(context, null);
	}

	public CommonClipImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonClipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// ImageView applies setImageMatrix only in MATRIX scale type.
		super.setScaleType(ScaleType.MATRIX);
		
		setOnTouchListener(this);
		
		gestureHandler = new GestureHandler(context);
	}

	private void initializeScale() {
		super.setScaleType(ScaleType.MATRIX);
		
		Drawable drawable = getDrawable();
		// Returns before initialized is set, so the next layout pass tries again.
		if (drawable == null) return;
		
		float w = getWidth();
		float h = getHeight();
		int drawble_w = drawable.getIntrinsicWidth();
		int drawable_h = drawable.getIntrinsicHeight();
		int rectlen = (int) (w - 2 * ClipView.BORDERDISTANCE);
		float scale = 1.0f;
		this.clipSize = rectlen;
		
		// Scales up only when the shorter side is smaller than the clip square, making that side
		// exactly fill it; larger images keep scale 1. Example: width 720 gives rectlen 620, and a
		// 400x600 drawable gets scale 1.55, becoming 620x930.
		if (drawble_w <= drawable_h) {
			if (drawble_w < rectlen) {
				baseMatrix.reset();
				scale = (float) rectlen / drawble_w;
				baseMatrix.postScale(scale, scale);
			}
		}else{
			if (drawable_h < rectlen) {
				baseMatrix.reset();
				scale = (float) rectlen / drawable_h;
				baseMatrix.postScale(scale, scale);
			}
		}
		// Centers the scaled image; for the example above in a 720x1280 view the shift is (50,
		// 175).
		baseMatrix.postTranslate((w - drawble_w * scale) / 2F,
				(h - drawable_h * scale) / 2F);
		// Clears any earlier gestures and pushes the new base fit to the view.
		resetSuppMatrix();
		
		initialized = true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureHandler.handleTouch(event);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	private void postOnAnimationCompat(View view, Runnable runnable) {
        // Before API 16 there is no postOnAnimation, so the runnable is posted with a 16 ms delay
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.postOnAnimation(runnable);
        } else {
            view.postDelayed(runnable, 16);
        }
    }
	
	/**
	 * Only uniform scales and translations are ever applied to suppMatrix, so its x scale is the
	 * zoom relative to the base fit.
	 */
	public final float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public void onGlobalLayout() {
		// Global layout fires repeatedly; the flag limits the fit to the first pass that has a
		// drawable.
		if (initialized) return;
		initializeScale();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered while attached so the fit waits for a measured, laid-out view;
		// onDetachedFromWindow removes it.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	private void updateImageMatrix(){
		// The bounds correction must come first so the matrix handed to the view already includes
		// it.
		keepInBounds();
		setImageMatrix(getDisplayMatrix());
	}

	// Keeps the image covering the square clip area.
	@SuppressWarnings("SuspiciousNameCombination")
	private void keepInBounds(){
		final Matrix display_matrix = getDisplayMatrix();
		RectF displayrect = getDisplayRect(display_matrix);
		
		if (null == displayrect) return;
		
		float w = getWidth();
		float h = getHeight();
		float size = clipSize;
		
		float delta_x = 0;
		float delta_y = 0;
		
		// Each image edge is compared with the matching edge of the centered clip square, and the
		// image is shifted just far enough to close the gap. Example: h 1280 and size 620 put the
		// square's top at 330, so an image top at 400 gives delta_y -70. If both vertical checks
		// hit, the bottom one's value is applied, and likewise right over left.
		if (displayrect.top > (h - size) / 2){
			delta_y = (h - size) / 2 - displayrect.top;
		}
		if (displayrect.bottom < (size + h) / 2){
			delta_y = (h + size) / 2 - displayrect.bottom;
		}
		if (displayrect.left > (w - size) / 2) {
			delta_x = (w - size) / 2 - displayrect.left;
		}
		if (displayrect.right < (size + w) / 2) {
			delta_x = (w + size) / 2 - displayrect.right;
		}
		
		suppMatrix.postTranslate(delta_x, delta_y);
	}
	
	/**
	 * Maps the drawable's intrinsic bounds through the given matrix. It returns the shared
	 * drawableRect field, so the next call overwrites the result; with no drawable it returns
	 * null.
	 */
	private RectF getDisplayRect(Matrix matrix) {
		Drawable drawable = getDrawable();
        if (null != drawable) {
            drawableRect.set(0, 0, drawable.getIntrinsicWidth(),
            		drawable.getIntrinsicHeight());
            matrix.mapRect(drawableRect);
            return drawableRect;
        }
        
        return null;
	}
	
	/**
	 * Drops every gesture, leaving only the base fit on screen.
	 */
	private void resetSuppMatrix() {
		if (null == suppMatrix) {
			return;
		}
		suppMatrix.reset();
        setImageMatrix(getDisplayMatrix());
	}
	
	/**
	 * Applies base first and gestures after, so gesture translations are in view pixels. Each call
	 * rebuilds and returns the shared displayMatrix.
	 */
	protected Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }
	
	/**
	 * Renders the whole view, then copies out the centered square of side clipSize. Views wider
	 * than 720 pixels also scale the copy by DecimalUtil.devide(720, getWidth(), 2), so the result
	 * is smaller than clipSize, while narrower views return a clipSize square. RGB_565 stores no
	 * alpha.
	 */
	@SuppressWarnings("SuspiciousNameCombination")
	public Bitmap clip(){
		Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bm);
		draw(canvas);
		
		float scale = 1f;
		if (getWidth() > 720) {
			scale = DecimalUtil.devide(720, getWidth(), 2);
		} 
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		  
		// The origin is the same square ClipView frames; for a 720x1280 view with clipSize 620 it
		// is (50, 330).
		bm = Bitmap.createBitmap(bm, (getWidth() - clipSize) / 2, (getHeight() - clipSize) / 2, clipSize, clipSize, m, true);
		
		return bm;
	}
	
	/**
	 * Zooms the gesture matrix toward targetScale around a fixed focal point, one step per
	 * animation frame.
	 */
	private class ZoomAnimation implements Runnable {
		
		private final float deltaScale;
		private final float focalX;
        private final float focalY;
        private final float targetScale;
		
		public ZoomAnimation(float currentScale, float targetScale, float focalX, float focalY) {
			this.targetScale = targetScale;
			this.focalX = focalX;
			this.focalY = focalY;
			// Each frame multiplies by 1.07 when zooming in and by 0.93 otherwise, including when
			// both scales are equal.
			if (currentScale < targetScale) {
				deltaScale = 1.07f;
			}else{
				deltaScale = 0.93f;
			}
		}

		@Override
		public void run() {
			suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
			updateImageMatrix();
			
			final float scale = getScale();
			
			// Keeps posting itself until the scale passes the target, then rescales by
			// target/current to land exactly on it. Example: from 1.0 to 2.0, ten steps reach
			// about 1.967 and the eleventh about 2.105, which the fix multiplies by about 0.95.
			if ((deltaScale > 1f && scale < targetScale) 
					|| (deltaScale < 1f && targetScale < scale)) {
				postOnAnimationCompat(CommonClipImageView.this, this);
			}else{
				final float scaleFix = this.targetScale / scale;
				suppMatrix.postScale(scaleFix, scaleFix, focalX, focalY);
				updateImageMatrix();
			}
		}
	}
	
	/**
	 * Turns raw touches into gestures: a GestureDetector for double taps, a ScaleGestureDetector
	 * for pinches, and its own centroid tracking for drags with one or more fingers.
	 */
	private class GestureHandler extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

		private final ScaleGestureDetector scaleDetector;
		private final GestureDetector gestureDetector;
		/**
		 * Minimum centroid movement, in pixels, before a move counts as a drag.
		 */
		private final float touchSlop;
		private float lastX;
		private float lastY;
		/**
		 * Pointer count from the previous event; a change re-anchors the drag.
		 */
		private int pointerCount;
		private VelocityTracker velocityTracker;
		private boolean isDragging;

        public GestureHandler(Context context) {
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, this);
            gestureDetector.setOnDoubleTapListener(this);
            
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
        }

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = getScale();
			float scale_factor = detector.getScaleFactor();
			
			Drawable drawable = getDrawable();
			
			if (null == drawable) return true;
			
			// Applies the pinch only when it moves the scale toward a limit not yet reached, and
			// trims the factor so the result stays within [minScale, maxScale]. Example: scale 3.8
			// with factor 1.1 would give 4.18, so the factor becomes 4/3.8, about 1.053. Scaling
			// is around the view center, not the fingers.
			if ((scale < maxScale && scale_factor > 1.0F)
					|| scale > minScale && scale_factor < 1) {
				if (scale_factor * scale < minScale) {
					scale_factor = minScale / scale;
				}

                if (scale_factor * scale > maxScale) {
                    scale_factor = maxScale / scale;
                }

                suppMatrix.postScale(scale_factor, scale_factor, getWidth() / 2,
                        getHeight() / 2);
                updateImageMatrix();
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

        public boolean handleTouch(MotionEvent event) {

            // When the gesture detector reports the event handled, as it does for a double tap,
            // the scale and drag handling below is skipped.
            if (gestureDetector.onTouchEvent(event))
                return true;

            scaleDetector.onTouchEvent(event);
            final int pointerCount = event.getPointerCount();
            float x = 0, y = 0;
            // Averages all pointer positions so a drag follows the centroid of the fingers.
            for (int i = 0; i < pointerCount; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }

            x /= pointerCount;
            y /= pointerCount;

            // Adding or lifting a finger makes the centroid jump; re-anchoring here makes the next
            // delta zero instead.
            if (pointerCount != this.pointerCount) {
                isDragging = false;

                if (velocityTracker != null) {
                    velocityTracker.clear();
                }

                lastX = x;
                lastY = y;
            }

            this.pointerCount = pointerCount;

            final float dx = x - lastX;
            final float dy = y - lastY;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);

                    lastX = x;
                    lastY = y;
                    isDragging = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (!isDragging) {
                        // A drag starts once the centroid has moved at least touchSlop from the
                        // anchor; until then lastX/lastY stay put, so small moves add up.
                        isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }

                    if (isDragging) {
                        if (getDrawable() != null) {
                            // The shift goes onto suppMatrix, and updateImageMatrix then pulls it
                            // back if the square would be left uncovered.
                            suppMatrix.postTranslate(dx, dy);
                            updateImageMatrix();
                        }
                        lastX = x;
                        lastY = y;

                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Zeroing the count makes the next gesture re-anchor.
                    this.pointerCount = 0;

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }
            }

            // Always consumes the event so the view keeps receiving the rest of the gesture.
            return true;
        }

		@Override
        public boolean onDoubleTap(MotionEvent e) {
			try {
				float scale = getScale();
				float x = getWidth() / 2;
                float y = getHeight() / 2;

				// Cycles zoom levels around the view center: below mid goes to mid, mid up to just
				// below max goes to max, and max or above goes back to min.
				if (scale < midScale) {
                    post(new ZoomAnimation(scale, midScale, x, y));
                }else if (scale >= midScale && scale < maxScale) {
                    post(new ZoomAnimation(scale, maxScale, x, y));
                } else {
                    post(new ZoomAnimation(scale, minScale, x, y));
                }
			} catch (Exception e2) {
			}
			return true;
        }
	}
}
