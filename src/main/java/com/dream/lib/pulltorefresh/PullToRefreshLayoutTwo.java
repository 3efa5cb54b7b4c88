/*
 * Places a refresh header above a Pullable content view and a load-more footer below it, all
 * shifted by the current pull offsets, and runs a small state machine from touch events.
 * dispatchTouchEvent turns finger moves into pullDownY or pullUpY and switches between INIT and a
 * RELEASE state by comparing the offset with the header or footer height. On release it starts a
 * refresh or a load and calls the OnRefreshListener. The caller must then call refreshFinish or
 * loadmoreFinish, which show the result for RESULT_SHOW_TIME and then reset to INIT. Each offset
 * change ends with requestLayout, so onLayout repositions the three children.
 */
package com.dream.lib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.lib.R;

/**
 * Pull-to-refresh container. Its layout holds only the content, a view implementing Pullable; the
 * refresh header and the load-more footer are added here. A pull down at the top past the header
 * height, then release, refreshes; a pull up at the bottom past the footer height loads more.
 */
public class PullToRefreshLayoutTwo extends RelativeLayout {
    /**
     * While the state is REFRESHING, LOADING or DONE, moves leave the offsets alone, so a new pull
     * waits until the result has been hidden.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;
    /**
     * 手指移动距离与拉动距离之比
     */
    private static final float DAMPING = 2f;
    /**
     * 刷新/加载结果的显示时间
     */
    private static final long RESULT_SHOW_TIME = 1000;

    /**
     * 没有更多数据：上拉只提示，不再回调 onLoadMore；刷新时重置
     */
    public boolean notData;

    private int state = INIT;
    /**
     * May be null; refresh and load then only change the display.
     */
    private OnRefreshListener listener;
    private View refreshView;
    private View pullableView;
    private View loadmoreView;
    private View refreshProgress;
    private TextView refreshText;
    private View loadProgress;
    private TextView loadText;
    /**
     * Y of the previous event, so each move adds only the change since then.
     */
    private float lastY;
    /**
     * Current offsets of the content, both >= 0: down while refreshing, up while loading more.
     */
    private float pullDownY;
    /**
     * A move extends pullDownY while it is positive or while pullUpY is 0, and pullUpY only when
     * pullDownY is 0, so a gesture that starts from rest shifts the content one way only.
     */
    private float pullUpY;

    public PullToRefreshLayoutTwo(Context context) {
        this(context, null);
    }

    public PullToRefreshLayoutTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a Pullable child; if several do, the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                pullableView = getChildAt(i);
            }
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        refreshView = inflater.inflate(R.layout.ptr_refresh_head, this, false);
        loadmoreView = inflater.inflate(R.layout.ptr_load_more, this, false);
        // Added after the content, so they draw over it where they overlap.
        addView(refreshView);
        addView(loadmoreView);
        refreshProgress = refreshView.findViewById(R.id.ptr_head_pb);
        refreshText = refreshView.findViewById(R.id.ptr_head_tv);
        loadProgress = loadmoreView.findViewById(R.id.ptr_load_pb);
        loadText = loadmoreView.findViewById(R.id.ptr_load_tv);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 显示头部并刷新
     */
    public void autoRefresh() {
        pullUpY = 0;
        // Uses the header's measured height, which is 0 before the first measure pass; the header
        // then stays out of sight, although the listener is still called.
        pullDownY = refreshView.getMeasuredHeight();
        startRefresh();
    }

    /**
     * @param result 0 成功，1 失败
     */
    public void refreshFinish(int result) {
        refreshProgress.setVisibility(GONE);
        // Any value other than 0 counts as failure. Only the header text changes; the offset stays
        // until hideLater resets it.
        refreshText.setText(result == 0 ? R.string.ptr_refresh_succeed : R.string.ptr_refresh_fail);
        hideLater();
    }

    /**
     * @param result 0 成功，1 失败
     */
    public void loadmoreFinish(int result) {
        loadProgress.setVisibility(GONE);
        loadText.setText(result == 0 ? R.string.ptr_load_succeed : R.string.ptr_load_fail);
        hideLater();
    }

    private void startRefresh() {
        // A refresh clears notData, so load-more is offered again.
        notData = false;
        changeState(REFRESHING);
        requestLayout();
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        // Sets the content up by exactly the footer height, so the footer stays fully visible
        // while loading, however far the finger pulled.
        pullUpY = loadmoreView.getMeasuredHeight();
        changeState(LOADING);
        requestLayout();
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /**
     * Shows the result for a moment, then hides header and footer.
     */
    private void hideLater() {
        // DONE blocks new pulls until the delayed reset has run.
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh started meanwhile keeps its header.
                if (state == DONE) {
                    pullDownY = 0;
                    pullUpY = 0;
                    changeState(INIT);
                    requestLayout();
                }
            }
        }, RESULT_SHOW_TIME);
    }

    private void changeState(int to) {
        state = to;
        // Both progress bars are set on every change: the header bar shows only in REFRESHING and
        // the footer bar only in LOADING; DONE sets no text, so the result message stays.
        refreshProgress.setVisibility(to == REFRESHING ? VISIBLE : GONE);
        loadProgress.setVisibility(to == LOADING ? VISIBLE : GONE);
        switch (to) {
            case INIT:
                refreshText.setText(R.string.ptr_pull_to_refresh);
                // With notData, the footer shows the no-more-data text instead of the pull prompt.
                loadText.setText(notData ? R.string.ptr_no_more_data : R.string.ptr_pull_up_to_load);
                break;
            case RELEASE_TO_REFRESH:
                refreshText.setText(R.string.ptr_release_to_refresh);
                break;
            case REFRESHING:
                refreshText.setText(R.string.ptr_refreshing);
                break;
            case RELEASE_TO_LOAD:
                loadText.setText(R.string.ptr_release_to_load);
                break;
            case LOADING:
                loadText.setText(R.string.ptr_loading);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only records the start point; the state does not change on down.
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive for a downward move, and halved by DAMPING: a 100 px finger move
                // changes the offset by 50 px.
                float dy = (ev.getY() - lastY) / DAMPING;
                lastY = ev.getY();
                // Moves during a refresh, a load or the result display still reach the content
                // unchanged.
                if (state == REFRESHING || state == LOADING || state == DONE) {
                    break;
                }
                Pullable pullable = (Pullable) pullableView;
                // A downward pull continues while the header is out, or starts on a downward move
                // when no upward pull is active and the content is at its top. E.g. with a 150 px
                // header, 320 px of finger travel gives 160, which is RELEASE_TO_REFRESH.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && pullable.canPullDown())) {
                    // Clamped at 0, so moving back up past the start cannot push the content
                    // upward; dropping below the header height returns to INIT.
                    pullDownY = Math.max(0, pullDownY + dy);
                    changeState(pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                } else if (pullUpY > 0 || (dy < 0 && pullable.canPullUp())) {
                    // dy is negative for an upward move, so subtracting it grows pullUpY.
                    pullUpY = Math.max(0, pullUpY - dy);
                    // With notData the footer never arms loading, so a release only snaps back.
                    changeState(!notData && pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                } else {
                    // Neither pull applies, so the content receives the move as is.
                    break;
                }
                requestLayout();
                // 拉动时内容不跟着滚动
                ev.setAction(MotionEvent.ACTION_CANCEL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like UP, so an interrupted gesture still commits or
                // snaps back.
                if (state == RELEASE_TO_REFRESH) {
                    // Sets the content to exactly the header height, so the header shows fully
                    // while refreshing, whatever distance was pulled.
                    pullDownY = refreshView.getMeasuredHeight();
                    startRefresh();
                } else if (state == RELEASE_TO_LOAD) {
                    startLoadMore();
                } else if (state == INIT) {
                    pullDownY = 0;
                    pullUpY = 0;
                    requestLayout();
                }
                break;
        }
        // The event, turned into a cancel during a pull, still goes to the children, so they see
        // the end of their gesture.
        super.dispatchTouchEvent(ev);
        // Keeps receiving the gesture even when the content does not take it.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Header above the content, footer below it, all moved by the pull offset.
        int offset = (int) (pullDownY - pullUpY);
        // E.g. pullDownY 150, pullUpY 0 and a 150 px header put the header at 0..150 and the
        // content from 150; pullUpY 120 instead moves the content to start at -120, with the
        // footer right below it. Children are placed from x 0, and super.onLayout is not called.
        int contentBottom = offset + pullableView.getMeasuredHeight();
        refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
        pullableView.layout(0, offset, pullableView.getMeasuredWidth(), contentBottom);
        loadmoreView.layout(0, contentBottom, loadmoreView.getMeasuredWidth(),
                contentBottom + loadmoreView.getMeasuredHeight());
    }

    /**
     * Called from touch handling or autoRefresh; the layout stays in REFRESHING or LOADING,
     * ignoring pulls, until refreshFinish or loadmoreFinish is called.
     */
    public interface OnRefreshListener {
        /**
         * 下拉刷新
         */
        void onRefresh(PullToRefreshLayoutTwo pullToRefreshLayout);

        /**
         * 上拉加载
         */
        void onLoadMore(PullToRefreshLayoutTwo pullToRefreshLayout);
    }
}
