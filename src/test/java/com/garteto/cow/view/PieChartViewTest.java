/*
 * Checks the pie chart and its wrapping legend by measuring, laying out and drawing them into
 * bitmaps under Robolectric. Drawing fills in each entry's start and end angle from its share of
 * the total, touch hit-testing uses those angles to select a slice and toast its name and value,
 * and PieChartShowView places a PieChartView above an AutoLinefeedLayout of colour items. An empty
 * entry list draws only a no-data text.
 */
package com.garteto.cow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garteto.cow.R;
import com.garteto.cow.bean.ChartValueBean;
import com.garteto.cow.util.ColorTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PieChartViewTest {

    @Test
    public void eachSliceGetsItsShareOfTheCircle() {
        List<ChartValueBean> entries = new ArrayList<>();
        for (String v : new String[]{"1", "3", "4"}) {
            ChartValueBean b = new ChartValueBean();
            b.name = "n" + v;
            b.value = v;
            entries.add(b);
        }
        PieChartView view = new PieChartView(RuntimeEnvironment.getApplication());
        view.setPieEntries(entries, false);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        float[][] expected = {{0, 45}, {45, 180}, {180, 360}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], entries.get(i).startC, 0.01);
            assertEquals(expected[i][1], entries.get(i).endC, 0.01);
        }
    }

    @Test
    public void aGoneLegendItemTakesNoRow() {
        AutoLinefeedLayout legend = new AutoLinefeedLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            View item = new View(legend.getContext());
            item.setVisibility(i == 1 ? View.GONE : View.VISIBLE);
            legend.addView(item, new ViewGroup.LayoutParams(60, 40));
        }
        // Two 60 px items can't share a 100 px row, so each visible item takes its own 40 px row;
        // with item 1 gone only two rows count, giving 80.
        legend.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(80, legend.getMeasuredHeight());
    }

    private static void tap(View v, double x, double y) {
        // A single ACTION_DOWN counts as the tap, and the looper is then idled so any posted toast
        // or redraw runs.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, (float) x, (float) y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedSliceLiftsOutAndToastsItsValueUnderAWrappingLegend() {
        List<ChartValueBean> entries = new ArrayList<>();
        // Values 1, 3, 2 and 2 total 8, so the slices span 0–45°, 45–180°, 180–270° and 270–360°.
        for (String v : new String[]{"1", "3", "2", "2"}) {
            ChartValueBean b = new ChartValueBean();
            b.name = "n" + entries.size();
            b.value = v;
            entries.add(b);
        }
        PieChartShowView show = new PieChartShowView(RuntimeEnvironment.getApplication());
        show.setData(entries);
        show.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        show.layout(0, 0, 100, show.getMeasuredHeight());
        PieChartView pie = show.findViewById(R.id.piechart_view);
        pie.draw(new Canvas(Bitmap.createBitmap(100, pie.getHeight(), Bitmap.Config.ARGB_8888)));
        // The view's centre is its pivot (the middle on a device, 0,0 under Robolectric).
        double cx = pie.getPivotX(), cy = pie.getPivotY(), a = Math.toRadians(100);
        // 100° lies in the second slice (45°..180°).
        tap(pie, cx + 30 * Math.cos(a), cy + 30 * Math.sin(a));
        // The toast reads name:value for the slice that was hit, n1:3, and only entry 1 becomes
        // selected.
        assertEquals("n1:3", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) assertEquals(i == 1, entries.get(i).isSelected);
        // This point lies at 90° but 95 px out, which the test expects to fall outside the pie, so
        // it clears every selection.
        tap(pie, cx, cy + 95);
        for (ChartValueBean b : entries) assertFalse(b.isSelected);

        ViewGroup legend = show.findViewById(R.id.des_container);
        for (int i = 0; i < 4; i++) {
            View item = legend.getChildAt(i);
            // Legend item i takes ColorTemplate.colors[i], in the same index order as the entries.
            assertEquals(show.getResources().getColor(ColorTemplate.colors[i]), ((ColorDrawable) item.findViewById(R.id.color_tv).getBackground()).getColor());
            assertTrue(item.getRight() <= 100 - legend.getPaddingRight());
        }
        // Every item stays within the padded width, and the fourth sits lower than the first,
        // which shows the legend wrapped.
        assertTrue(legend.getChildAt(3).getTop() > legend.getChildAt(0).getTop());

        List<String> texts = new ArrayList<>();
        pie.setPieEntries(new ArrayList<>(), false);
        // With an empty list, this Canvas subclass captures the drawText calls, and only the
        // no-data label is expected among them.
        pie.draw(new Canvas(Bitmap.createBitmap(100, pie.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        assertEquals(List.of("暂无数据"), texts);
    }
}
