package com.garteto.cow.util;

import com.garteto.cow.R;

/**
 * Colour resource ids of the pie charts, taken by slice index.
 */
public class ColorTemplate {
    public static int[] colors = {R.color.chart_1, R.color.chart_2, R.color.chart_3, R.color.chart_4,
            R.color.chart_5, R.color.chart_6, R.color.chart_7, R.color.chart_8, R.color.chart_9,
            R.color.chart_10, R.color.chart_11, R.color.chart_12};
}
