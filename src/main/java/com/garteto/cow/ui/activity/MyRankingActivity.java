/*
 * Shows a paged ranking list driven by MyRankingPresenter. getRankingList takes a page number and
 * a flag: true for the first load and the error retry, false for pull gestures. Results come back
 * through loadData, refresh or loadMore, or through the failure callbacks. pageIndex holds the
 * last page shown; pull-down asks for page 1 and pull-up for pageIndex + 1. A page of fewer than
 * 20 items is taken as the last one and turns pull-up off.
 */
package com.garteto.cow.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.pulltorefresh.PullToRefreshLayoutTwo;
import com.dream.lib.pulltorefresh.PullableRecycleView;
import com.garteto.cow.R;
import com.garteto.cow.adapter.RankingAdapter;
import com.garteto.cow.bean.RankingInfoBean;
import com.garteto.cow.presenter.MyRankingPresenter;
import com.garteto.cow.view.MyRankingView;

import java.util.ArrayList;
import java.util.List;

public class MyRankingActivity extends BaseActivity<MyRankingView, MyRankingPresenter> implements MyRankingView, View.OnClickListener, PullToRefreshLayoutTwo.OnRefreshListener {

    /**
     * Example: after page 1 with 20 rows, pull-up requests page 2. pageIndex becomes 2 only when
     * loadMore receives that page, so a failed request leaves it at 1 and the next pull asks for
     * page 2 again.
     */
    private int pageIndex = 1;
    private RankingAdapter adapter;
    private List<RankingInfoBean> rankingList = new ArrayList<>();
    private PullableRecycleView listView;
    private PullToRefreshLayoutTwo refreshLayout;

    @Override
    protected void init() {
        bindRefreshListener();
        initData();
    }

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity)
                .setMiddleTitleText("我的排名")
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_my_ranking;
    }

    @Override
    protected void findView(View v) {
        listView = (PullableRecycleView) v.findViewById(R.id.pull_view);
        refreshLayout = (PullToRefreshLayoutTwo) v.findViewById(R.id.pull_refresh_layout);
    }

    @Override
    public MyRankingPresenter createPresenter() {
        return new MyRankingPresenter();
    }

    private void bindRefreshListener() {

    }

    private void initData() {
        refreshLayout.setOnRefreshListener(this);
        getPresenter().getRankingList(pageIndex, true);
        listView.setCanPullDown(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_left_rl) {
            finish();
        }
    }

    @Override
    public void loadData(List<RankingInfoBean> beans) {
        // An empty first page shows the empty view and creates no adapter. A later refresh then
        // builds the adapter through initAdapter.
        if (beans == null || beans.size() == 0) {
            showEmptyView();
            return;
        }
        showDataView();
        // Example: 15 rows on page 1 means there is no further page, so pull-up is switched off.
        if (beans.size() < 20) {
            listView.setCanPullUp(false);
        }
        rankingList.addAll(beans);
        initAdapter();
    }

    private void initAdapter() {
        listView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        listView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new RankingAdapter(mActivity, rankingList, R.layout.item_ranking_layout);
        listView.setAdapter(adapter);
    }

    @Override
    public void refresh(List<RankingInfoBean> result) {
        // A refresh always restarts paging at page 1 and replaces the whole list. refreshFinish
        // gets 0 on this success path and 1 in refreshFail.
        pageIndex = 1;
        refreshLayout.refreshFinish(0);
        if (rankingList.size() > 0) {
            rankingList.clear();
        }
        if (result != null && result.size() > 0) {
            // Unlike the first load, a refresh turns pull-up back on when a full page of 20
            // arrives.
            if (result.size() < 20) {
                listView.setCanPullUp(false);
            } else {
                listView.setCanPullUp(true);
            }
            rankingList.addAll(result);
        } else {
            showEmptyView();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            initAdapter();
        }
    }

    @Override
    public void loadMore(List<RankingInfoBean> result) {
        pageIndex++;
        refreshLayout.loadmoreFinish(0);
        // A null result marks the layout as having no more data. A short or empty page instead
        // just turns pull-up off.
        if (result != null) {
            if (result.size() < 20) {
                listView.setCanPullUp(false);
            }
            rankingList.addAll(result);
            adapter.notifyDataSetChanged();
        } else {
            refreshLayout.notData = true;
        }
    }

    @Override
    public void initFail(int errorCode) {
        // An errorCode of -1 shows the no-network view; any other code shows the general error
        // view.
        if (errorCode == -1) {
            showNoNetworkView();
        } else {
            showErrorView();
        }
    }

    @Override
    public void errorRetryRefreshListener() {
        showLoadingView();
        // Retries the page held in pageIndex, using the same flag as the first load.
        getPresenter().getRankingList(pageIndex, true);
    }

    @Override
    public void refreshFail() {
        refreshLayout.refreshFinish(1);
    }

    @Override
    public void loadFail() {
        refreshLayout.loadmoreFinish(1);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutTwo pullToRefreshLayoutTwo) {
        // Switches back from an empty or error view so the refreshed rows can show.
        showDataView();
        getPresenter().getRankingList(1, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutTwo pullToRefreshLayoutTwo) {
        getPresenter().getRankingList(pageIndex + 1, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any outstanding request through the presenter once the screen is destroyed.
        getPresenter().cancelRequest();
    }
}
