/*
 * Shows either its own children or one lazily inflated state view. setViewState inflates the
 * requested view if needed, then walks all children: a state view is shown only when it is the
 * requested one, and every other child only when no state view is chosen. Texts and the error
 * image set before inflation are kept in fields and applied when the view is created.
 * releaseVaryView removes the state views so the next request inflates new ones.
 */
package com.dream.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.lib.R;

/**
 * Switches between its content and a state view: 0 content, 1 error, 2 empty, 3 loading,
 * 4 no network. Every child added with addView is content; the state views are created on first
 * use and kept apart by reference.
 */
public class DiffStateView extends FrameLayout {
    /**
     * Starts at 0, so children from XML are visible until another state is set.
     */
    private int state;
    private View errorView;
    private View emptyView;
    private View loadingView;
    private View noNetworkView;
    /**
     * Drawable id applied when the error view is inflated; 0 means none was set.
     */
    private int errorImageRes;
    private String errorMsg;
    private String emptyMsg;
    private ViewRefreshListener refreshListener;

    public DiffStateView(Context context) {
        this(context, null);
    }

    public DiffStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 切换状态：0 内容，1 错误，2 空数据，3 加载中，4 无网络
     */
    public void setViewState(int state) {
        // Must come before getStateView: a newly inflated view is not yet in its field when
        // onViewAdded runs, so it is hidden there only because state is already non-zero.
        this.state = state;
        // Null for 0 and for any number outside 1 to 4, which therefore show content.
        View stateView = getStateView(state);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isStateView(child)) {
                child.setVisibility(child == stateView ? VISIBLE : GONE);
            } else {
                child.setVisibility(stateView == null ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Content added while a state view is up stays hidden until state 0.
        if (state != 0 && !isStateView(child)) {
            child.setVisibility(GONE);
        }
    }

    public void setViewRefreshListener(ViewRefreshListener listener) {
        refreshListener = listener;
    }

    public void setErrorImageView(int drawableRes) {
        // Kept for a view inflated later and applied now if the error view exists; the two message
        // setters below follow the same pattern.
        errorImageRes = drawableRes;
        if (errorView != null) {
            ((ImageView) errorView.findViewById(R.id.dsv_error_iv)).setImageResource(drawableRes);
        }
    }

    public void setErrorPromotMsg(String msg) {
        errorMsg = msg;
        if (errorView != null) {
            ((TextView) errorView.findViewById(R.id.dsv_error_tv)).setText(msg);
        }
    }

    public void setEmptyPromotMsg(String msg) {
        emptyMsg = msg;
        if (emptyView != null) {
            ((TextView) emptyView.findViewById(R.id.dsv_empty_tv)).setText(msg);
        }
    }

    /**
     * 释放已创建的状态视图
     */
    public void releaseVaryView() {
        removeView(errorView);
        removeView(emptyView);
        removeView(loadingView);
        removeView(noNetworkView);
        // Clearing the fields makes getStateView inflate new views, reapplying the stored texts
        // and image; content stays hidden until setViewState is called again if the state was not
        // 0.
        errorView = null;
        emptyView = null;
        loadingView = null;
        noNetworkView = null;
    }

    private boolean isStateView(View child) {
        // Identity comparison, so any child added by a caller counts as content.
        return child == errorView || child == emptyView || child == loadingView || child == noNetworkView;
    }

    /**
     * Returns the view of the given state, inflating it on first use; null for the content state.
     */
    private View getStateView(int state) {
        switch (state) {
            case 1:
                if (errorView == null) {
                    errorView = inflateStateView(R.layout.layout_state_error);
                    errorView.setOnClickListener(retryClick);
                    // The public setters now reach the view because errorView is already assigned.
                    if (errorImageRes != 0) {
                        setErrorImageView(errorImageRes);
                    }
                    if (errorMsg != null) {
                        setErrorPromotMsg(errorMsg);
                    }
                }
                return errorView;
            case 2:
                if (emptyView == null) {
                    emptyView = inflateStateView(R.layout.layout_state_empty);
                    // The empty view shares retryClick, which tells it apart by reference.
                    emptyView.setOnClickListener(retryClick);
                    if (emptyMsg != null) {
                        setEmptyPromotMsg(emptyMsg);
                    }
                }
                return emptyView;
            case 3:
                if (loadingView == null) {
                    // No click listener, so taps on the loading view do nothing here.
                    loadingView = inflateStateView(R.layout.layout_state_loading);
                }
                return loadingView;
            case 4:
                if (noNetworkView == null) {
                    noNetworkView = inflateStateView(R.layout.layout_state_no_network);
                    noNetworkView.setOnClickListener(retryClick);
                }
                return noNetworkView;
            default:
                return null;
        }
    }

    private View inflateStateView(int layoutId) {
        // Inflating with this as parent but without attaching resolves the layout params for this
        // FrameLayout; the view is then added explicitly.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // onViewAdded hides it like content; setViewState then shows it.
        addView(view);
        return view;
    }

    /**
     * 点击空视图重试走 emptyViewRefresh，错误和无网络视图走 errorViewRefresh
     */
    private final OnClickListener retryClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored until setViewRefreshListener is called.
            if (refreshListener == null) {
                return;
            }
            if (v == emptyView) {
                refreshListener.emptyViewRefresh();
            } else {
                refreshListener.errorViewRefresh();
            }
        }
    };

    public interface ViewRefreshListener {
        void errorViewRefresh();

        void emptyViewRefresh();
    }
}
