/*
 * Pairs a PieChartView with a wrapping legend built from ChartItemDesView rows. The constructor
 * inflates pie_chart_show_view and reads the ChartView styleable attributes to size the chart and
 * to choose whether it animates. setData then rebuilds the legend, hands the same list to the
 * chart, and installs a click listener that shows a toast for the tapped slice.
 */
package com.garteto.cow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dream.lib.util.DensityUtil;
import com.garteto.cow.R;
import com.garteto.cow.bean.ChartValueBean;
import com.garteto.cow.util.ColorTemplate;

import java.util.List;

public class PieChartShowView extends LinearLayout {
    private PieChartView mPieChartView;
    private AutoLinefeedLayout mContainerLl;
    /**
     * Read once from the attributes with a default of true, then passed to setPieEntries on every
     * setData call.
     */
    private final boolean mIsAnimation;
    private final float mRadius;
    private boolean mIsShow;

    public PieChartShowView(Context context) {
        this(context, null);
    }

    public PieChartShowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View rootView = View.inflate(context, R.layout.pie_chart_show_view, this);
        mPieChartView = (PieChartView) rootView.findViewById(R.id.piechart_view);
        mContainerLl = (AutoLinefeedLayout) rootView.findViewById(R.id.des_container);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChartView);
        // The defaults are a 200 dp chart height and an 80 dp radius, both converted to pixels.
        // The height replaces the chart's inflated layout height.
        float chartHeight = ta.getDimension(R.styleable.ChartView_chart_height, DensityUtil.dp2px(200));
        mRadius = ta.getDimension(R.styleable.ChartView_chart_radius, DensityUtil.dp2px(80));
        mIsShow = ta.getBoolean(R.styleable.ChartView_chart_show, true);
        mIsAnimation = ta.getBoolean(R.styleable.ChartView_chart_animation, true);
        ViewGroup.LayoutParams params = mPieChartView.getLayoutParams();
        params.height = (int) chartHeight;
        mPieChartView.setLayoutParams(params);
        mPieChartView.setRadius(mRadius);
        // Recycled only after every attribute has been read, as TypedArray requires.
        ta.recycle();
    }

    public void setData(final List<ChartValueBean> chartValueBeanList) {
        // Removes the legend rows left by an earlier call, so repeated setData calls do not stack
        // entries.
        if (mContainerLl.getChildCount() > 0) {
            mContainerLl.removeAllViews();
        }
        if (chartValueBeanList != null && chartValueBeanList.size() > 0) {
            for (int i = 0; i < chartValueBeanList.size(); i++) {
                ChartValueBean itemBean = chartValueBeanList.get(i);
                ChartItemDesView chartItemView = new ChartItemDesView(getContext());
                // Entry i takes ColorTemplate.colors[i], so legend colors follow list order. Both
                // name and value text use color_999999.
                chartItemView.set(getResources().getColor(ColorTemplate.colors[i]), itemBean.name, itemBean.value, getResources().getColor(R.color.color_999999));
                mContainerLl.addView(chartItemView);
            }
        }
        // Runs even for a null or empty list, in which case the legend is left empty.
        mPieChartView.setPieEntries(chartValueBeanList, mIsAnimation);
        mPieChartView.setOnItemClickListener(new PieChartView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the list captured here, so for an entry named A with value 12
                // the toast reads "A:12".
                ChartValueBean valueBean = chartValueBeanList.get(position);
                Toast.makeText(getContext(), valueBean.name + ":" + valueBean.value, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
