/*
 * Tab item that inflates its own layout and shows a title plus a count badge; setting a number
 * reveals the badge, and setNumHide removes it from the layout.
 */
package com.garteto.cow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteto.cow.R;

public class TabView extends RelativeLayout {

    private TextView mTitleTv;

    private TextView mNumTv;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so the lookups search its own children.
        View mRootView = inflate(context, R.layout.tab_view_layout, this);
        mTitleTv = mRootView.findViewById(R.id.tv_title);
        mNumTv = mRootView.findViewById(R.id.tv_num);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setNum(int num) {
        mNumTv.setVisibility(View.VISIBLE);
        // The int is converted to a string because setText(int) would treat it as a string
        // resource id.
        mNumTv.setText(num + "");
    }

    public void setNumHide(){
        mNumTv.setVisibility(View.GONE);
    }
}
