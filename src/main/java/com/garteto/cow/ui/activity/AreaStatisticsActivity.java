/*
 * Shows one area's task list with pull-to-refresh paging, plus a pie chart of that area's
 * statistics. On init the error view's retry is bound, then fetchData puts the pull-to-refresh
 * list inside the state view and asks the presenter for page 1 of tasks and for the chart data.
 * The presenter answers through the AreaStatisticsView callbacks: loadData for the first load,
 * refresh for a pull-down and loadMore for a pull-up, plus the fail callbacks. These list
 * callbacks fill the shared taskList, and pageIndex records the last page that arrived. Tapping a
 * row opens TaskInfoActivity with that task's id.
 */
package com.garteto.cow.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.pulltorefresh.PullToRefreshLayoutTwo;
import com.dream.lib.pulltorefresh.PullableRecycleView;
import com.dream.lib.view.DiffStateView;
import com.garteto.cow.R;
import com.garteto.cow.adapter.LockTaskAdapter2;
import com.garteto.cow.bean.ChartInfoBean;
import com.garteto.cow.bean.ChartValueBean;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.presenter.AreaStatisticsPresenter;
import com.garteto.cow.view.AreaStatisticsView;
import com.garteto.cow.view.PieChartShowView;

import java.util.ArrayList;
import java.util.List;

public class AreaStatisticsActivity extends BaseActivity<AreaStatisticsView, AreaStatisticsPresenter>
        implements View.OnClickListener, PullToRefreshLayoutTwo.OnRefreshListener,
        AreaStatisticsView {

    private DiffStateView stateView;
    private PieChartShowView pieChart;

    private PullableRecycleView recyclerView;
    private PullToRefreshLayoutTwo refreshLayout;
    private LockTaskAdapter2 adapter;
    /**
     * Rows behind the adapter. loadData and loadMore append to it, and refresh clears it before
     * adding the new page.
     */
    private List<TaskInfoBean> taskList = new ArrayList<>();

    /**
     * Filled by chartDataSuccess and never cleared, so a second successful chart load adds to the
     * entries already here.
     */
    private List<ChartValueBean> chartValues = new ArrayList<>();

    /**
     * Starts at 1, is set back to 1 by refresh and goes up by one in loadMore. onLoadMore asks for
     * pageIndex + 1, so the index only moves once that page has actually arrived.
     */
    private int pageIndex = 1;         //加载第几页

    @Override
    public AreaStatisticsPresenter createPresenter() {
        return new AreaStatisticsPresenter();
    }

    @Override
    protected void init() {
        // The retry listener is bound before the first request, so a failure on the first load can
        // already be retried.
        bindRefreshListener();
        fetchData();
    }

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity)
                .setMiddleTitleText("区域统计")
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }

    @Override
    protected void findView(View view) {
        stateView = (DiffStateView) view.findViewById(R.id.diff_state_view_fl);
        pieChart = (PieChartShowView) view.findViewById(R.id.pie_chart);
    }

    private void bindRefreshListener() {
        stateView.setViewRefreshListener(new DiffStateView.ViewRefreshListener() {
            @Override
            public void errorViewRefresh() {
                stateView.setViewState(3);
                getPresenter().getAreaTaskList(pageIndex, true);
            }

            @Override
            public void emptyViewRefresh() {

            }
        });
    }

    private void fetchData() {
        // Must run first: it creates recyclerView and refreshLayout, which the presenter callbacks
        // use as soon as they fire.
        initRecyclerView();
        stateView.setViewState(3);
        // The first load passes true, as do the retries. Pull gestures pass false.
        getPresenter().getAreaTaskList(pageIndex, true);
        getPresenter().getAreaChartData();
    }

    private void initRecyclerView() {
        View view = View.inflate(mContext, R.layout.common_pull_recycler_view, null);
        recyclerView = (PullableRecycleView) view.findViewById(R.id.pull_view);
        refreshLayout = (PullToRefreshLayoutTwo) view.findViewById(R.id.pull_refresh_layout);
        stateView.addView(view);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
        }
    }

    @Override
    public void loadData(List<TaskInfoBean> list) {
        if (list != null && list.size() != 0) {
            stateView.setViewState(0);

            // A page holds 10 rows, so a shorter list is the last page. For example, 7 rows turns
            // pull-up off.
            if (list.size() < 10)//不足一页，禁止上拉
                recyclerView.setCanPullUp(false);

            taskList.addAll(list);
            // Builds a new adapter every time, and each call to setupAdapter also adds another
            // divider decoration.
            setupAdapter();
        } else {//暂无数据
            stateView.setViewState(2);
        }
    }

    private void setupAdapter() {
        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new LockTaskAdapter2(mActivity, taskList, R.layout.item_lock_task_layout2);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is used directly as an index into taskList, the same list the
                // adapter was given.
                TaskInfoBean bean = taskList.get(position);
                Intent intent = new Intent(mActivity, TaskInfoActivity.class);
                intent.putExtra("id", bean.id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void refresh(List<TaskInfoBean> list) {
        // The refresh asked for page 1, so paging starts again from there.
        pageIndex = 1;

        // 0 closes the refresh on success, while refreshFail passes 1.
        refreshLayout.refreshFinish(0);
        if (taskList.size() > 0) {
            taskList.clear();
        }
        if (list != null && list.size() > 0) {
            // Unlike loadData, a full page turns pull-up back on, because an earlier short page
            // may have turned it off.
            if (list.size() < 10)//不足一页，禁止上拉
                recyclerView.setCanPullUp(false);
            else
                recyclerView.setCanPullUp(true);
            taskList.addAll(list);
        } else {//暂无数据
            stateView.setViewState(2);
        }
        // A refresh can arrive before any adapter exists, for example when the first load came
        // back empty. In that case the adapter is built instead of notified.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        else
            setupAdapter();
    }

    @Override
    public void loadMore(List<TaskInfoBean> list) {
        // For example, after page 2 arrives pageIndex becomes 2, and the next pull-up asks for
        // page 3.
        pageIndex++;

        refreshLayout.loadmoreFinish(0);
        // An empty but non-null list still raises pageIndex and turns off pull-up. Only null sets
        // notData.
        if (list != null) {
            if (list.size() < 10)//不足一页，禁止上拉
                recyclerView.setCanPullUp(false);
            taskList.addAll(list);
            adapter.notifyDataSetChanged();
        } else {//无数据，结束刷新
            refreshLayout.notData = true;
        }
    }

    @Override
    public void initFail(int code) {
        // A code of -1 picks state 4; any other code picks state 1.
        if (code == -1)
            stateView.setViewState(4);
        else
            stateView.setViewState(1);
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_area_statistics;
    }

    @Override
    public void errorRetryRefreshListener() {
        showLoadingView();

        // Retries with the current pageIndex, which is not necessarily page 1.
        getPresenter().getAreaTaskList(pageIndex, true);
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
    public void chartDataSuccess(List<ChartInfoBean> list) {
        if (list != null && list.size() > 0) {
            // Each chart entry is copied into a ChartValueBean, and its value becomes text by
            // concatenating it with an empty string.
            for (int i = 0; i < list.size(); i++) {
                ChartInfoBean bean = list.get(i);
                ChartValueBean valueBean = new ChartValueBean();
                valueBean.name = bean.name;
                valueBean.value = bean.value + "";
                chartValues.add(valueBean);
            }
            pieChart.setData(chartValues);
        }
    }

    @Override
    public void chartDataFail() {

    }

    @Override
    public void onRefresh(PullToRefreshLayoutTwo refreshView) {
        // Always asks for page 1; refresh then resets pageIndex to match.
        getPresenter().getAreaTaskList(1, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutTwo refreshView) {
        getPresenter().getAreaTaskList(pageIndex + 1, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any presenter request still pending when the screen goes away.
        getPresenter().cancelRequest();
    }
}
