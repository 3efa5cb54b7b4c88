/*
 * Finds the Activity's title-bar views once, in the constructor, and keeps them in final fields.
 * The setters act on those views and each returns this, so calls can be chained, e.g.
 * setMiddleTitleText(t).setLeftClickListener(l). The setters cover title text, middle, left and
 * right images, click handlers for the left and right areas, and hiding the bar.
 */
package com.dream.lib.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.lib.R;

/**
 * 标题栏帮助类。The views live in activity_base, so the Activity must have set that layout
 * first (BaseActivity does, before initTitle).
 */
public class TitleBarHelper {
    /**
     * Whole bar; setHideTitleBar acts on it.
     */
    private final View titleBar;
    private final View leftLayout;
    private final ImageView leftImage;
    private final TextView middleText;
    private final ImageView middleImage;
    private final View rightLayout;
    private final ImageView rightImage;

    /**
     * Activity.findViewById returns null for ids that are not in the current content view, so
     * building this before the layout is set leaves null fields, and any setter would then throw.
     */
    public TitleBarHelper(Activity activity) {
        titleBar = activity.findViewById(R.id.titlebar_rl);
        leftLayout = activity.findViewById(R.id.titlebar_left_rl);
        leftImage = activity.findViewById(R.id.titlebar_left_iv);
        middleText = activity.findViewById(R.id.titlebar_middle_tv);
        middleImage = activity.findViewById(R.id.titlebar_middle_iv);
        rightLayout = activity.findViewById(R.id.titlebar_right_rl);
        rightImage = activity.findViewById(R.id.titlebar_right_iv);
    }

    /**
     * 设置中间标题
     */
    public TitleBarHelper setMiddleTitleText(String text) {
        middleText.setText(text);
        return this;
    }

    /**
     * 设置中间图片
     */
    public TitleBarHelper setMiddleImageRes(int resId) {
        middleImage.setImageResource(resId);
        // Made visible after the image is set, so it shows even if the layout starts it hidden or
        // gone.
        middleImage.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置左边图片
     */
    public TitleBarHelper setLeftImageRes(int resId) {
        leftImage.setImageResource(resId);
        return this;
    }

    /**
     * 左边点击事件，点击的 view 是 titlebar_left_rl
     */
    public TitleBarHelper setLeftClickListener(View.OnClickListener listener) {
        // The listener goes on the enclosing left layout rather than the image, so the whole area
        // reacts to taps.
        leftLayout.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置右边图片
     */
    public TitleBarHelper setRightImageRes(int resId) {
        rightImage.setImageResource(resId);
        return this;
    }

    /**
     * 右边点击事件，点击的 view 是 titlebar_right_rl
     */
    public TitleBarHelper setRightClickListener(View.OnClickListener listener) {
        // As on the left, the whole right layout is the touch target, not just the image.
        rightLayout.setOnClickListener(listener);
        return this;
    }

    /**
     * 隐藏整个标题栏
     */
    public TitleBarHelper setHideTitleBar() {
        // GONE also removes the bar from layout, so the content below takes its space; nothing in
        // this class shows it again.
        titleBar.setVisibility(View.GONE);
        return this;
    }
}
