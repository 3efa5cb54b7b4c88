/*
 * A compound row inflated from chart_item_des_view that shows a colored swatch, a name and a
 * number, used as one legend entry. The constructor binds the three TextViews once. set fills all
 * of them, while setGray and setNormal restyle only the swatch and the name and leave the number
 * as it was.
 */
package com.garteto.cow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteto.cow.R;

/**
 * 图表描述条目
 */
public class ChartItemDesView extends RelativeLayout {
    private TextView mColorTv, mNameTv;
    private final TextView mNumTv;

    public ChartItemDesView(Context context) {
        this(context, null);
    }

    public ChartItemDesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = View.inflate(context, R.layout.chart_item_des_view, this);
        mColorTv = (TextView) rootView.findViewById(R.id.color_tv);
        mNameTv = (TextView) rootView.findViewById(R.id.name_tv);
        mNumTv = (TextView) rootView.findViewById(R.id.tv_num);
    }

    /**
     * Every color argument is a color value passed straight to setBackgroundColor or setTextColor,
     * not a resource id. The name and the number share textColorRes.
     */
    public void set(int colorRes, String name, String num, int textColorRes) {
        mColorTv.setBackgroundColor(colorRes);
        mNameTv.setText(name);
        mNameTv.setTextColor(textColorRes);
        mNumTv.setText(num);
        mNumTv.setTextColor(textColorRes);
    }

    /**
     * Applies one color to both the swatch background and the name text.
     */
    public void setGray(int colorRes) {
        mColorTv.setBackgroundColor(colorRes);
        mNameTv.setTextColor(colorRes);
    }

    public void setNormal(int colorRes, int nameTextColorRes) {
        mColorTv.setBackgroundColor(colorRes);
        mNameTv.setTextColor(nameTextColorRes);
    }

    /**
     * Writes the new swatch size into the swatch's existing LayoutParams object in place.
     */
    public void setParams(int width, int height) {
        ViewGroup.LayoutParams params = mColorTv.getLayoutParams();
        params.width = width;
        params.height = height;

    }
}
