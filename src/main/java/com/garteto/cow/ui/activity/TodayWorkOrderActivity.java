/*
 * Today's work order screen: a paged, pull-to-refresh list of lock tasks plus a pie chart of
 * counts. init wires the error-retry listener, builds the pull layout inside the state view, and
 * asks the presenter for page 1 and for the chart data; results come back through loadData,
 * refresh, loadMore, chartDataSuccess and the failure callbacks. taskList is shared by every list
 * path and by the adapter. pageIndex holds the last page appended, so a pull-up asks for pageIndex
 * + 1 and loadMore raises it only when that page arrives.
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
import com.garteto.cow.adapter.LockTaskAdapter;
import com.garteto.cow.bean.ChartInfoBean;
import com.garteto.cow.bean.ChartValueBean;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.presenter.TodayWorkOrderPresenter;
import com.garteto.cow.view.PieChartShowView;
import com.garteto.cow.view.TodayWorkOrderView;

import java.util.ArrayList;
import java.util.List;

public class TodayWorkOrderActivity extends BaseActivity<TodayWorkOrderView, TodayWorkOrderPresenter> implements View.OnClickListener, PullToRefreshLayoutTwo.OnRefreshListener, TodayWorkOrderView {
    private PullableRecycleView recyclerView;
    private PullToRefreshLayoutTwo refreshLayout;
    private LockTaskAdapter adapter;
    private PieChartShowView pieChart;

    private DiffStateView stateView;
    /**
     * The adapter is built over this same list instance, so it is only changed in place with clear
     * and addAll, never reassigned.
     */
    private List<TaskInfoBean> taskList = new ArrayList<>();
    /**
     * Slices are appended by chartDataSuccess and never cleared in this class.
     */
    private List<ChartValueBean> chartValues = new ArrayList<>();
    /**
     * Starts at 1; refresh resets it to 1 and loadMore increments it.
     */
    private int pageIndex = 1;//页码

    @Override
    protected void init() {
        bindRefreshListener();
        loadInitialData();
    }

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity).setMiddleTitleText("今日工单").setLeftImageRes(R.mipmap.back).setLeftClickListener(this);
    }

    @Override
    protected void findView(View rootView) {
        pieChart = rootView.findViewById(R.id.pie_chart);
        stateView = (DiffStateView) rootView.findViewById(R.id.diff_state_view_fl);
    }

    @Override
    public TodayWorkOrderPresenter createPresenter() {
        return new TodayWorkOrderPresenter();
    }

    private void bindRefreshListener() {
        stateView.setViewRefreshListener(new DiffStateView.ViewRefreshListener() {
            @Override
            public void emptyViewRefresh() {

            }

            @Override
            public void errorViewRefresh() {
                // Retry repeats the start-up request with the current pageIndex and the same true
                // flag.
                stateView.setViewState(3);
                getPresenter().getLockTaskList(pageIndex, true);
            }
        });
    }

    private void loadInitialData() {
        // The pull layout has to exist before any list callback, since loadData, refresh and
        // loadMore all use recyclerView or refreshLayout.
        initPullLayout();
        stateView.setViewState(3);
        getPresenter().getLockTaskList(pageIndex, true);
        // Chart data is requested alongside the first page and handled separately in
        // chartDataSuccess.
        getPresenter().getTodayWorkOrderChartData();
    }

    /**
     * 初始化下拉列表
     */
    private void initPullLayout() {
        // The list content is inflated on its own and added as a child of stateView rather than
        // being part of the activity layout.
        View contentView = View.inflate(mContext, R.layout.common_pull_recycler_view, null);
        recyclerView = (PullableRecycleView) contentView.findViewById(R.id.pull_view);
        refreshLayout = (PullToRefreshLayoutTwo) contentView.findViewById(R.id.pull_refresh_layout);
        stateView.addView(contentView);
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
    protected int setContentLayout() {
        return R.layout.activity_today_work_order;
    }

    @Override
    public void loadData(List<TaskInfoBean> beanList) {
        // A null or empty first page leaves the adapter unbuilt; refresh later builds it through
        // setupRecycler while adapter is still null.
        if (beanList == null || beanList.size() == 0) {
            stateView.setEmptyPromotMsg("暂无今日工单");//显示空
            stateView.setViewState(2);
            return;
        }
        stateView.setViewState(0);
        // A page of fewer than 10 rows is taken as the last one: 7 rows turn pull-up off, while 10
        // rows leave it as it was.
        if (beanList.size() < 10) {
            recyclerView.setCanPullUp(false);
        }
        this.taskList.addAll(beanList);
        // Each call builds a new adapter over taskList.
        setupRecycler();
    }

    private void setupRecycler() {
        //设置recyclerView分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        //需要手动设置list展示样式
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        //新建适配器
        adapter = new LockTaskAdapter(mActivity, taskList, R.layout.item_lock_task_layout);
        //加载适配器
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes taskList directly, which matches the adapter because both
                // use the same list.
                TaskInfoBean task = taskList.get(position);
                Intent intent = new Intent(mActivity, TaskInfoActivity.class);
                intent.putExtra("id", task.id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void refresh(List<TaskInfoBean> beanList) {
        // Pull-down always restarts from page 1, matching onRefresh, which requests page 1.
        pageIndex = 1;
        refreshLayout.refreshFinish(0);
        if (taskList.size() > 0) {
            taskList.clear();
        }
        if (beanList != null && beanList.size() > 0) {
            // Unlike loadData, refresh can also turn pull-up back on when a full 10-row page comes
            // back.
            if (beanList.size() < 10) {
                recyclerView.setCanPullUp(false);
            } else {
                recyclerView.setCanPullUp(true);
            }
            taskList.addAll(beanList);
        } else {
            stateView.setEmptyPromotMsg("暂无今日工单");//显示空
            stateView.setViewState(2);
        }
        // Refresh can arrive before any adapter exists, for example after an empty first load, so
        // it either notifies the existing adapter or builds one.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            setupRecycler();
        }
    }

    @Override
    public void loadMore(List<TaskInfoBean> beanList) {
        // pageIndex advances only here, after a page has arrived, so a failed load-more leaves it
        // unchanged and the next pull-up asks for the same page again.
        pageIndex++;
        refreshLayout.loadmoreFinish(0);
        // A null page marks the layout as having no more data; an empty non-null page instead
        // turns pull-up off through the size check, since 0 < 10.
        if (beanList != null) {
            if (beanList.size() < 10) {
                recyclerView.setCanPullUp(false);
            }
            taskList.addAll(beanList);
            adapter.notifyDataSetChanged();
        } else {
            refreshLayout.notData = true;
        }
    }

    @Override
    public void initFail(int errorCode) {
        // Error code -1 selects a different view state from every other code.
        if (errorCode == -1) {
            stateView.setViewState(4);
        } else {
            stateView.setViewState(1);
        }
    }

    @Override
    public void errorRetryRefreshListener() {
        // Same request as errorViewRefresh, shown through the inherited loading view.
        showLoadingView();
        getPresenter().getLockTaskList(pageIndex, true);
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
    public void chartDataSuccess(List<ChartInfoBean> chartInfoList) {
        if (chartInfoList != null && chartInfoList.size() > 0) {
            for (int i = 0; i < chartInfoList.size(); i++) {
                ChartInfoBean infoBean = chartInfoList.get(i);
                ChartValueBean chartValue = new ChartValueBean();
                chartValue.name = infoBean.name;
                // The count is turned into text by concatenation, so 5 becomes "5".
                chartValue.value = infoBean.count + "";
                chartValues.add(chartValue);
            }
            pieChart.setData(chartValues);
        }
    }

    @Override
    public void chartDataFail() {

    }

    @Override
    public void onRefresh(PullToRefreshLayoutTwo pullToRefreshLayout) {
        // Refresh always asks for page 1 with the false flag, whatever pageIndex holds.
        getPresenter().getLockTaskList(1, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutTwo pullToRefreshLayout) {
        // Requests the page after the last appended one: with pageIndex 2 it asks for page 3, and
        // pageIndex itself changes only in loadMore.
        getPresenter().getLockTaskList(pageIndex + 1, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPresenter().cancelRequest();
    }
}
