/*
 * Wraps each screen's content in a DiffStateView and switches it between content, loading, empty
 * and error states. onCreate sets the base layout, forces portrait, colours the status bar, runs
 * initTitle, findView and init in that order, and registers the activity with ActivityManager.
 */
package com.dream.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dream.lib.MvpActivity;
import com.dream.lib.R;
import com.dream.lib.presenter.MvpPresenter;
import com.dream.lib.util.ActivityManager;
import com.dream.lib.util.StatusBarUtil;
import com.dream.lib.util.UIUtil;
import com.dream.lib.view.DiffStateView;
import com.dream.lib.view.MvpView;

public abstract class BaseActivity<V extends MvpView<P>, P extends MvpPresenter<V>> extends MvpActivity<V, P> {
    public Context mContext;
    public Activity mActivity;
    private DiffStateView diffStateView;
    private ActivityManager activityManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set before diff_state_view_fl is looked up below.
        setContentView(R.layout.activity_base);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        StatusBarUtil.setColor(this, UIUtil.getColor(R.color.colorPrimary), 5);
        mContext = this;
        mActivity = this;
        initTitle();
        diffStateView = findViewById(R.id.diff_state_view_fl);
        // getTargetView adds to diffStateView and inflates with mContext, so this lookup and the
        // assignment of mContext must both come before it.
        getTargetView();
        bindRefreshListener();
        activityManager = ActivityManager.getAppManager();
        activityManager.addActivity(this);
    }

    /**
     * 获取目标view
     *
     * @return
     */
    public View getTargetView() {
        // A layout id of 0 means there is no content layout, and the method fails before inflating
        // anything; setContentLayout is called again below, so it should return the same id each
        // time.
        if (setContentLayout() == 0) {
            throw new NullPointerException("ContentView is null");
        }
        // Inflated with no parent and then added to the state view as a child, so findView and
        // init see the complete content tree.
        View contentView = View.inflate(mContext, setContentLayout(), null);
        diffStateView.addView(contentView);
        findView(contentView);
        init();
        return contentView;
    }

    /**
     * 显示内容视图
     */
    public void showDataView() {
        diffStateView.setViewState(0);
    }

    /**
     * 显示加载视图
     */
    public void showLoadingView() {
        diffStateView.setViewState(3);
    }

    /**
     * 显示空视图
     */
    public void showEmptyView() {
        diffStateView.setViewState(2);
    }

    /**
     * 显示错误视图
     */
    public void showErrorView() {
        diffStateView.setViewState(1);
    }

    /**
     * 无网络界面
     */
    public void showNoNetworkView() {
        // Uses the same state 1 as showErrorView, after swapping in the no-network image and
        // message.
        diffStateView.setErrorImageView(R.mipmap.not_network);
        diffStateView.setErrorPromotMsg("网络竟然崩溃了~请您查看网络设置");
        diffStateView.setViewState(1);
    }

    /**
     * 子类点击无数据时，点击之后重新加载
     */
    public void emptyRetryRefreshListener(){

    }


    /**
     * 子类点击异常时，点击之后重新加载
     */
    public void errorRetryRefreshListener(){

    }

    /**
     * Forwards taps on the error and empty views to the retry hooks, which do nothing unless a
     * subclass overrides them.
     */
    private void bindRefreshListener() {
        diffStateView.setViewRefreshListener(new DiffStateView.ViewRefreshListener() {
            @Override
            public void errorViewRefresh() {
                errorRetryRefreshListener();
            }

            @Override
            public void emptyViewRefresh() {
                emptyRetryRefreshListener();
            }
        });
    }

    /**
     * 设置内容布局
     *
     * @return
     */
    protected abstract int setContentLayout();

    /**
     * 初始化Title
     */
    protected abstract void initTitle();

    /**
     * 初始化findViewById
     */
    protected abstract void findView(View contentView);

    /**
     * 初始化数据
     */
    protected abstract void init();
}
