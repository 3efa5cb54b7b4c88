/*
 * Draws a pie chart from entries whose value strings are parsed as floats, each slice sweeping a
 * share of 360 degrees in proportion to its value, with a leader line and a percentage label at
 * the slice's mid-angle. onDraw writes each slice's start and end angle back onto its entry, and
 * onTouchEvent reads those angles to map a tap to a slice, mark it selected and notify the
 * listener. A selected slice is drawn at the full outer radius, while the others are inset by 5dp.
 * When entries are set with animation, a ValueAnimator sweeps animatedValue from 0 to 360, and
 * onDraw draws only the part of the chart up to that angle. A null or empty list draws centered
 * placeholder text instead.
 */
package com.garteto.cow.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.dream.lib.util.DensityUtil;
import com.garteto.cow.bean.ChartValueBean;
import com.garteto.cow.util.ColorTemplate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PieChartView extends View {

    /**
     * sRadius is the outer radius, either set by the caller or derived on the first draw; radius
     * is 5dp smaller and is used for unselected slices and for the tap hit test.
     */
    private float centerX, centerY, radius, sRadius;

    private Paint paint;

    /**
     * The caller's list is kept by reference; onDraw writes startC and endC into its entries, and
     * onTouchEvent writes isSelected.
     */
    private List<ChartValueBean> pieEntries;

    private ValueAnimator mValueAnimator;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public PieChartView(Context context) {
        super(context);
        init();
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        pieEntries = new ArrayList<>();
        paint = new Paint();
        paint.setTextSize(DensityUtil.sp2px(10));
        paint.setAntiAlias(true);
    }

    /**
     * Zero means onDraw derives the radius from the view size; this setter does not trigger a
     * redraw.
     */
    public void setRadius(float radius) {
        this.sRadius = radius;
    }

    /**
     * Without animation, animatedValue keeps its last value, which starts at 360 and ends at 360
     * after any sweep, so the chart is drawn whole on the next draw.
     */
    public void setPieEntries(List<ChartValueBean> pieEntries, boolean animator) {
        this.pieEntries = pieEntries;
        if (animator) {
            initAnimator();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pieEntries != null && pieEntries.size() > 0) {
            float value = 0;
            for (int i = 0; i < pieEntries.size(); i++) {
                // The total drives every slice's share; each value must be parseable as a float.
                value += Float.parseFloat(pieEntries.get(i).value);
            }
            centerX = getPivotX();
            centerY = getPivotY();
            // The derived radius is cached, so later size changes do not update it; the int
            // division means a 201x300 view gets 100.
            if (sRadius == 0) {
                sRadius = (getWidth() > getHeight() ? getHeight() : getWidth()) / 2;
            }
            radius = sRadius - DensityUtil.dp2px(5);

            float start = 0, angle;

            for (int i = 0; i < pieEntries.size(); i++) {
                float num = Float.parseFloat(pieEntries.get(i).value);
                if (value <= 0) {
                    // With a zero or negative total, the slices split the circle evenly, e.g. four
                    // entries get 90 degrees each.
                    angle = 360f / pieEntries.size();
                } else {
                    // E.g. values 1 and 3 give a total of 4, so the angles are 90 and 270.
                    angle = (num / value) * 360;
                }
                // The color is picked by position, so there must be no more entries than
                // ColorTemplate.colors has.
                paint.setColor(getResources().getColor(ColorTemplate.colors[i]));
                float r;
                if (pieEntries.get(i).isSelected) {
                    r = sRadius;
                } else {
                    r = radius;
                }
                RectF rect = new RectF(centerX - r, centerY - r,
                        centerX + r, centerY + r);
                // Slices under 1 degree are never drawn; otherwise the sweep is clipped to the
                // animated angle, e.g. start 90, angle 270 and animatedValue 180 draws 90 degrees.
                if (Math.min(angle - 1, animatedValue - start) >= 0) {
                    canvas.drawArc(rect, start, Math.min(angle, animatedValue - start), true, paint);
                }

                // Labels go on positive slices when the total is positive, or on non-positive
                // slices when it is not.
                if ((num > 0 && value > 0) || (value <= 0 && num <= 0)) {
                    // Angles use the canvas convention, clockwise from three o'clock with y
                    // growing downward; each quadrant branch below resolves to the point at
                    // centerAngle, but it sets text alignment so labels on the right side grow
                    // rightward and labels on the left side grow leftward.
                    float centerAngle = start + (angle / 2);

                    NumberFormat nf = NumberFormat.getNumberInstance();
                    nf.setMaximumFractionDigits(2);

                    paint.setColor(Color.BLACK);
                    int length = DensityUtil.dp2px(15);

                    //画线
                    if (animatedValue >= centerAngle) {
                        // 0 to 90 degrees is the lower right, so the label is left-aligned at the
                        // end of the line.
                        if (centerAngle >= 0 && centerAngle < 90) {
                            float cx, cy;

                            cx = (float) (centerX + r * Math.cos(centerAngle * Math.PI / 180));
                            cy = (float) (centerY + r * Math.sin(centerAngle * Math.PI / 180));

                            float lineX = (float) (cx + length * Math.cos(centerAngle * Math.PI / 180));
                            float lineY = (float) (cy + length * Math.sin(centerAngle * Math.PI / 180));

                            canvas.drawLine(cx, cy, lineX, lineY, paint);

                            paint.setTextAlign(Paint.Align.LEFT);
                            if (value <= 0) {
                                canvas.drawText(nf.format(0) + "%", lineX,
                                        lineY + (paint.getTextSize() / 2), paint);
                            } else {
                                // Shifting the baseline down by half the text size roughly centers
                                // the text vertically on the line end.
                                canvas.drawText(nf.format((num / value) * 100) + "%", lineX,
                                        lineY + (paint.getTextSize() / 2), paint);
                            }
                        } else if (centerAngle >= 90 && centerAngle < 180) {
                            float dx, dy;

                            // 90 to 180 degrees is the lower left; cos(180 - a) is flipped to
                            // point left.
                            dx = (float) (centerX - r * Math.cos((180 - centerAngle) * Math.PI / 180));
                            dy = (float) (centerY + r * Math.sin((180 - centerAngle) * Math.PI / 180));

                            float lineX = (float) (dx - length * Math.cos((180 - centerAngle) * Math.PI / 180));
                            float lineY = (float) (dy + length * Math.sin((180 - centerAngle) * Math.PI / 180));

                            canvas.drawLine(dx, dy, lineX, lineY, paint);

                            paint.setTextAlign(Paint.Align.RIGHT);
                            if (value <= 0) {
                                canvas.drawText(nf.format(0) + "%", lineX,
                                        lineY + (paint.getTextSize() / 2), paint);
                            } else {
                                canvas.drawText(nf.format((num / value) * 100) + "%", lineX,
                                        lineY + (paint.getTextSize() / 2), paint);
                            }
                        } else if (centerAngle >= 180 && centerAngle < 270) {
                            float dx, dy;

                            // 180 to 270 degrees is the upper left; sin(270 - a) equals -cos a, so
                            // dx is still centerX + r cos a.
                            dx = (float) (centerX - r * Math.sin((90 + 180 - centerAngle) * Math.PI / 180));
                            dy = (float) (centerY - r * Math.cos((90 + 180 - centerAngle) * Math.PI / 180));

                            float lineX = (float) (dx - length * Math.sin((90 + 180 - centerAngle) * Math.PI / 180));
                            float lineY = (float) (dy - length * Math.cos((90 + 180 - centerAngle) * Math.PI / 180));

                            canvas.drawLine(dx, dy, lineX, lineY, paint);

                            paint.setTextAlign(Paint.Align.RIGHT);
                            if (value <= 0) {
                                canvas.drawText(nf.format(0) + "%", lineX,
                                        lineY + (paint.getTextSize() / 2), paint);
                            } else {
                                canvas.drawText(nf.format((num / value) * 100) + "%", lineX,
                                        lineY + (paint.getTextSize() / 2), paint);
                            }
                        } else if (centerAngle >= 270 && centerAngle < 360) {
                            float cx, cy;

                            // 270 to 360 degrees is the upper right, with the label left-aligned.
                            cx = (float) (centerX + r * Math.cos((360 - centerAngle) * Math.PI / 180));
                            cy = (float) (centerY - r * Math.sin((360 - centerAngle) * Math.PI / 180));

                            float lineX = (float) (cx + length * Math.cos((360 - centerAngle) * Math.PI / 180));
                            float lineY = (float) (cy - length * Math.sin((360 - centerAngle) * Math.PI / 180));

                            canvas.drawLine(cx, cy, lineX, lineY, paint);

                            paint.setTextAlign(Paint.Align.LEFT);
                            if (value <= 0) {
                                canvas.drawText(nf.format(0) + "%", lineX,
                                        lineY + (paint.getTextSize() / 2), paint);
                            } else {
                                canvas.drawText(nf.format((num / value) * 100) + "%", lineX,
                                        lineY + (paint.getTextSize() / 2), paint);
                            }
                        }
                    }
                }
                // These cumulative bounds are what onTouchEvent compares against; the first slice
                // starts at three o'clock.
                pieEntries.get(i).startC = start;
                start += angle;
                pieEntries.get(i).endC = start;
            }
        } else {
            centerX = getPivotX();
            centerY = getPivotY();
            // The shared paint is enlarged for the placeholder and then reset to 10sp; the label
            // branches set their own alignment on each draw.
            paint.setTextSize(DensityUtil.sp2px(15));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("暂无数据", centerX, centerY, paint);
            paint.setTextSize(DensityUtil.sp2px(10));
        }
    }

    /**
     * Starts at 360 so a chart set without animation draws fully.
     */
    private float animatedValue = 360f;

    /**
     * The animator is created once and reused, so start() replays the 0 to 360 sweep; each frame
     * stores the angle and posts a redraw.
     */
    private void initAnimator() {
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofFloat(0, 360);
            mValueAnimator.setDuration(3000);
            mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animatedValue = (float) animation.getAnimatedValue();

                    postInvalidate();
                }
            });
        }
        mValueAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (pieEntries != null && pieEntries.size() > 0) {
                float x1 = event.getX();
                float y1 = event.getY();
                // Taps are tested against the inner radius, so a tap on the 5dp outer ring of a
                // selected slice counts as outside.
                if (Math.pow(x1 - centerX, 2) + Math.pow(y1 - centerY, 2) <= Math.pow(radius, 2)) {
                    float angle = getSweep(x1, y1);

                    for (int i = 0; i < pieEntries.size(); i++) {
                        // The half-open ranges select at most one slice, clear all others, and
                        // pass the slice index to the listener.
                        if (angle >= pieEntries.get(i).startC && angle < pieEntries.get(i).endC) {
                            pieEntries.get(i).isSelected = true;
                            if (listener != null) {
                                listener.onItemClick(i);
                            }
                        } else {
                            pieEntries.get(i).isSelected = false;
                        }
                    }
                    invalidate();
                } else {
                    // A tap outside the circle clears every selection.
                    for (int i = 0; i < pieEntries.size(); i++) {
                        pieEntries.get(i).isSelected = false;
                    }
                    invalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Converts a tap to the same clockwise angle used for drawing: offsets (-10, -10) give tan 1,
     * so r is 45, which falls in the third branch and returns 225; a tap exactly at the center
     * yields NaN, which matches no slice.
     */
    private float getSweep(float x, float y) {
        float startX, startY;

        startX = x - centerX;
        startY = y - centerY;
        float tan = Math.abs(startY) / Math.abs(startX);
        float r = (float) Math.toDegrees(Math.atan(tan));
        if (startX >= 0 && startY >= 0) {
            return r;
        } else if (startX <= 0 && startY >= 0) {
            return 180 - r;
        } else if (startX <= 0 && startY <= 0) {
            return 180 + r;
        } else {
            return 360 - r;
        }
    }

}
