/*
 * Builds the fragment's view once by wrapping the subclass's content layout in a DiffStateView,
 * and switches that view between content, loading, empty and error states. Only the first
 * onCreateView call runs findView, init and the listener binding; later calls reuse the same root,
 * which is detached from its parent whenever the view is destroyed.
 */
package com.dream.lib.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dream.lib.R;
import com.dream.lib.presenter.MvpPresenter;
import com.dream.lib.view.DiffStateView;
import com.dream.lib.view.MvpFragment;
import com.dream.lib.view.MvpView;

public abstract class BaseFragment<V extends MvpView<P>, P extends MvpPresenter<V>> extends MvpFragment<V, P> {

    public Context mContext;
    public Activity mActivity;
    private View rootView;
    public DiffStateView mDiffStateView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives onDestroyView, so this branch runs only for the first view of this
        // fragment instance.
        if (rootView == null) {
            mContext = getActivity();
            mActivity = getActivity();
            // attachToRoot is false because the fragment machinery adds the returned view to
            // container itself.
            rootView = inflater.inflate(R.layout.layout_diff_state_view, container, false);
            mDiffStateView = rootView.findViewById(R.id.diff_state_view_fl);
            getTargetView();
            init();
            bindRefreshListener();

        } else {
            // A cached root may still have a parent, and Android throws if a view that has a
            // parent is added to another, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }


        return rootView;
    }

    /**
     * 获取目标view
     */
    public void getTargetView() {
        // Same zero-id check as in BaseActivity, but init is not called here; onCreateView calls
        // it afterwards.
        if (setContentLayout() == 0) {
            throw new NullPointerException("ContentView is null");
        }
        View contentView = View.inflate(mActivity, setContentLayout(), null);
        mDiffStateView.addView(contentView);
        findView(contentView);
    }


    /**
     * 显示内容视图
     */
    public void showDataView() {
        mDiffStateView.setViewState(0);
    }

    /**
     * 显示加载视图
     */
    public void showLoadingView() {
        mDiffStateView.setViewState(3);
    }

    /**
     * 显示空视图
     */
    public void showEmptyView() {
        mDiffStateView.setViewState(2);
    }

    /**
     * 显示错误视图
     */
    public void showErrorView() {
        mDiffStateView.setViewState(1);
    }

    /**
     * 无网络界面
     */
    public void showNoNetworkView() {
        // Shows error state 1 with the no-network image and message in place of the usual ones.
        mDiffStateView.setErrorImageView(R.mipmap.not_network);
        mDiffStateView.setErrorPromotMsg("网络竟然崩溃了~请您查看网络设置");
        mDiffStateView.setViewState(1);
    }

    /**
     * 子类点击无数据时，点击之后重新加载
     */
    protected void emptyRetryRefreshListener() {

    }


    /**
     * 子类点击异常时，点击之后重新加载
     */
    protected void errorRetryRefreshListener() {

    }

    /**
     * 绑定刷新监听器
     */
    private void bindRefreshListener() {
        // Same forwarding as in BaseActivity: taps on the error and empty views call the protected
        // retry hooks, which do nothing unless overridden.
        mDiffStateView.setViewRefreshListener(new DiffStateView.ViewRefreshListener() {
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView is kept for reuse, so only its link to the container is cut here.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the state view is assigned only inside onCreateView.
        if (mDiffStateView != null) {
            mDiffStateView.releaseVaryView();
        }
    }


    /**
     * 设置内容布局
     *
     * @return
     */
    protected abstract int setContentLayout();

    /**
     * 初始化findViewById
     */
    protected abstract void findView(View contentView);

    /**
     * 初始化数据
     */
    protected abstract void init();
}
