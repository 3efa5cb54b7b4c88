/*
 * Lays out children left to right and starts a new row when the next child no longer fits the
 * width inside the padding. onMeasure measures every child, then, unless the height mode is
 * EXACTLY, sizes itself to the height getDesiredHeight computes with the same wrapping rule.
 * onLayout repeats that rule in layoutHorizontal to place each child. Both passes must wrap the
 * same way, or children would land outside the measured height.
 */
package com.garteto.cow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoLinefeedLayout extends ViewGroup {
    public AutoLinefeedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLinefeedLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutHorizontal();
    }

    private void layoutHorizontal() {
        int count = getChildCount();
        // Uses the measured width set in onMeasure, not the l and r arguments, so onMeasure must
        // have run first.
        int width = getMeasuredWidth();
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        // Holds the tallest child height in the current row, and top moves down by this amount
        // when a row wraps.
        int tempWidth = 0;
        int left = getPaddingLeft();
        int remindWidth = availableWidth;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 如果当前child的长度包含在剩余长度内，这放在同一行；否则折行
            if (remindWidth >= childWidth) {
                // 一行的情况
            } else {
                // 需要折行
                top += tempWidth;
                tempWidth = 0;
                left = getPaddingLeft();
                remindWidth = availableWidth;
            }
            // Example: with an inner width of 100 and children of width 40, 50 and 30 and height
            // 20, 30 and 25, the first two share a row with 60 and then 10 px left. The third
            // wraps and sits 30 px lower. A child wider than the whole row still gets a row of its
            // own and overflows on the right.
            setChildFrame(child, left, top, childWidth, childHeight);
            left += childWidth;
            remindWidth -= childWidth;
            tempWidth = Math.max(tempWidth, childHeight);
        }
    }

    private void setChildFrame(View child, int left, int top, int width, int height) {
        child.layout(left, top, left + width, top + height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecModel = MeasureSpec.getMode(heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child is measured, GONE ones included, so that layoutHorizontal and
            // getDesiredHeight can read measured sizes.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        // EXACTLY keeps the height the parent gave. AT_MOST and UNSPECIFIED are replaced by the
        // wrapped content height as an exact spec.
        if (heightSpecModel != MeasureSpec.AT_MOST && heightSpecModel != MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int expectHeight = getDesiredHeight(widthSize);
            int measureHeightSpec = MeasureSpec.makeMeasureSpec(expectHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, measureHeightSpec);
        }
    }

    /**
     * Mirrors layoutHorizontal's wrapping without placing any views, summing the tallest child of
     * each finished row plus the vertical padding. For the example there, the result is paddingTop
     * + paddingBottom + 30 + 25.
     */
    private int getDesiredHeight(int width) {
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int desireHeight = getPaddingTop() + getPaddingBottom();
        int remainderWidth = availableWidth;
        int tempHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            if (remainderWidth >= childWidth) {
                // 表示在同一行
            } else {
                // 表示需要折行
                desireHeight += tempHeight;
                remainderWidth = availableWidth;
                tempHeight = 0;
            }
            remainderWidth = remainderWidth - childWidth;
            tempHeight = Math.max(childHeight, tempHeight);
        }
        // Adds the last row, which no wrap inside the loop ever counts. With no visible children,
        // only the padding remains.
        desireHeight += tempHeight;
        return desireHeight;
    }
}
