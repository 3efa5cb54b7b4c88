/*
 * Exercises PullToRefreshLayoutTwo by feeding it touch gestures over a full-size
 * PullableRecycleView and counting the refresh and load-more callbacks it fires. setUp builds the
 * layout in code, calls onFinishInflate by hand, installs a counting listener, then measures and
 * lays out at 480 by 800 so a drag has a real size to act on. Each test then drags or calls
 * autoRefresh and checks the two counters.
 */
package com.dream.lib.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dream.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTwoTest {
    private PullToRefreshLayoutTwo layout;
    private PullableRecycleView content;
    /**
     * Bumped by the listener below; JUnit makes a new instance for each test, so both start at
     * zero every time.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        layout = new PullToRefreshLayoutTwo(context);
        content = new PullableRecycleView(context);
        layout.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // As after inflating a layout that holds only the list.
        layout.onFinishInflate();
        layout.setOnRefreshListener(new PullToRefreshLayoutTwo.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayoutTwo pullToRefreshLayout) {
                refreshes++;
            }

            @Override
            public void onLoadMore(PullToRefreshLayoutTwo pullToRefreshLayout) {
                loads++;
            }
        });
        // Without an exact measure and layout the view has zero height, and pull distances would
        // have nothing to be measured against.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    /**
     * Drags a finger from fromY to toY in ten steps and lifts it.
     */
    private void drag(float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, fromY);
        // Ten moves, each a tenth of the way: from 100 to 600 the moves land at 150, 200, up to
        // 600, so the last move reaches toY before the up event.
        for (int i = 1; i <= 10; i++) {
            send(down, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10);
        }
        send(down, MotionEvent.ACTION_UP, toY);
    }

    private void send(long downTime, int action, float y) {
        // Every event shares the down time so the events form one gesture; x stays at 240, the
        // middle of the 480-pixel width.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 240, y, 0);
        layout.dispatchTouchEvent(event);
        // obtain hands out pooled events, so each is given back once dispatch returns.
        event.recycle();
    }

    @Test
    public void pullDownRefreshes() {
        drag(100, 600);
        assertEquals(1, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void autoRefreshRefreshes() {
        layout.autoRefresh();
        assertEquals(1, refreshes);
    }

    @Test
    public void pullUpAtTheBottomLoadsMore() {
        // A 500-pixel upward drag must fire exactly one load and no refresh.
        drag(700, 200);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
    }

    @Test
    public void pullUpWithNotDataDoesNotLoad() {
        // With the public notData flag set, the same upward drag that loads in the test above must
        // not load.
        layout.notData = true;
        drag(700, 200);
        assertEquals(0, loads);
    }

    @Test
    public void pullDownOffDoesNotRefresh() {
        // With the content refusing pull-down, the 500-pixel downward drag that refreshes in the
        // first test must not.
        content.setCanPullDown(false);
        drag(100, 600);
        assertEquals(0, refreshes);
    }
}
