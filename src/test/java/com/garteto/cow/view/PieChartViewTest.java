package com.garteto.cow.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garteto.cow.bean.ChartValueBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
