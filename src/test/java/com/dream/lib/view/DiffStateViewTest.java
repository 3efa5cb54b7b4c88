/*
 * Checks DiffStateView's four state screens against a plain content child. The view is inflated
 * from its layout, given an extra View, set as an activity's content and wired to a listener that
 * counts retries. Each test switches setViewState between 0 and 1 to 4 and reads visibility
 * through isShown, which is true only when the view and every ancestor are visible and attached,
 * so setting the content view matters.
 */
package com.dream.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dream.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiffStateViewTest {
    /**
     * Indexed by state number: slot 0 is unused because state 0 shows the content, and states 1 to
     * 4 map to the error, empty, loading and no-network views.
     */
    private static final int[] STATE_VIEWS = {0, R.id.dsv_error_view, R.id.dsv_empty_view,
            R.id.dsv_loading_view, R.id.dsv_no_network_view};

    private DiffStateView stateView;
    private View content;
    private int errorRetries;
    private int emptyRetries;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        stateView = (DiffStateView) LayoutInflater.from(activity).inflate(R.layout.layout_diff_state_view, null);
        content = new View(activity);
        stateView.addView(content);
        activity.setContentView(stateView);
        stateView.setViewRefreshListener(new DiffStateView.ViewRefreshListener() {
            @Override
            public void errorViewRefresh() {
                errorRetries++;
            }

            @Override
            public void emptyViewRefresh() {
                emptyRetries++;
            }
        });
    }

    @Test
    public void eachStateHidesTheContentBehindItsOwnView() {
        assertTrue(content.isShown());
        for (int state = 1; state <= 4; state++) {
            stateView.setViewState(state);
            assertFalse(content.isShown());
            for (int other = 1; other <= 4; other++) {
                View view = stateView.findViewById(STATE_VIEWS[other]);
                // The null check lets a state view that findViewById cannot find count as hidden;
                // for state 3, only other 3 may be shown and others 1, 2 and 4 must be false.
                assertEquals("state " + state + ", view of " + other, other == state, view != null && view.isShown());
            }
        }
        // Back to state 0 the content returns; here each state view is dereferenced without a null
        // check, which relies on the loop above having shown every one of them.
        stateView.setViewState(0);
        assertTrue(content.isShown());
        for (int other = 1; other <= 4; other++) {
            assertFalse(stateView.findViewById(STATE_VIEWS[other]).isShown());
        }
    }

    @Test
    public void messagesSetBeforehandAreShown() {
        // Both messages are set before either state has been shown, so the text must reach the
        // error and empty text views once their states come up.
        stateView.setErrorPromotMsg("网络竟然崩溃了~请您查看网络设置");
        stateView.setEmptyPromotMsg("暂无文档");
        stateView.setViewState(1);
        assertEquals("网络竟然崩溃了~请您查看网络设置",
                ((TextView) stateView.findViewById(R.id.dsv_error_tv)).getText().toString());
        stateView.setViewState(2);
        assertEquals("暂无文档", ((TextView) stateView.findViewById(R.id.dsv_empty_tv)).getText().toString());
    }

    @Test
    public void tapsOnErrorAndEmptyViewsCallTheirRetry() {
        // Each tap must reach only its own callback: after the empty-view tap the error count is
        // still 1.
        stateView.setViewState(1);
        stateView.findViewById(R.id.dsv_error_view).performClick();
        assertEquals(1, errorRetries);
        assertEquals(0, emptyRetries);
        stateView.setViewState(2);
        stateView.findViewById(R.id.dsv_empty_view).performClick();
        assertEquals(1, emptyRetries);
        assertEquals(1, errorRetries);
    }
}
