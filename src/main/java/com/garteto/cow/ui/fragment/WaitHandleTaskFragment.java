/*
 * Lists tasks fetched through LockTaskPresenter with first argument 0 in a pull-to-refresh
 * RecyclerView, and a tapped row opens ReceiverTaskActivity with its id. onStart sends the first
 * load; results return through the LockTaskView callbacks, which fill the tasks list the adapter
 * draws from and track the page count, with any batch under 10 rows treated as the last.
 * RefreshWaitAndHandingEvent and RefreshWaitHandleEvent both trigger a layout refresh, but
 * refreshPending lets only one RefreshWaitHandleEvent start a refresh until refresh() next runs.
 * onDestroy cancels the request and unregisters from EventBus.
 */
package com.garteto.cow.ui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dream.lib.base.BaseFragment;
import com.dream.lib.intf.OnItemClickListener;
import com.dream.lib.pulltorefresh.PullToRefreshLayoutTwo;
import com.dream.lib.pulltorefresh.PullableRecycleView;
import com.garteto.cow.R;
import com.garteto.cow.adapter.LockTaskAdapter;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.event.RefreshWaitAndHandingEvent;
import com.garteto.cow.event.RefreshWaitHandleEvent;
import com.garteto.cow.presenter.LockTaskPresenter;
import com.garteto.cow.ui.activity.ReceiverTaskActivity;
import com.garteto.cow.util.EventBusUtil;
import com.garteto.cow.view.LockTaskView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaitHandleTaskFragment extends BaseFragment<LockTaskView, LockTaskPresenter>
        implements PullToRefreshLayoutTwo.OnRefreshListener, LockTaskView {

    private PullToRefreshLayoutTwo refreshLayout;
    private PullableRecycleView recyclerView;
    private LockTaskAdapter adapter;
    /**
     * Also the adapter's data, so rows are changed by editing this list and then notifying the
     * adapter.
     */
    private List<TaskInfoBean> tasks = new ArrayList<>();
    /**
     * Last page merged in; refresh sets it to 1 and each successful loadMore adds one.
     */
    private int page = 1;
    /**
     * Only loadData sets it, so onStart keeps issuing the first-load request until one succeeds.
     */
    private boolean dataLoaded;
    /**
     * Set when a RefreshWaitHandleEvent starts a refresh and cleared in refresh(), so more such
     * events in between are dropped.
     */
    private boolean refreshPending;

    @Override
    protected int setContentLayout() {
        return R.layout.common_pull_refresh_view2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!dataLoaded) {
            showDataView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!dataLoaded) {
            showLoadingView();
            // true marks the first-load request; refresh and load-more send false.
            getPresenter().getLockTaskList(0, page, true);
        }
    }

    @Override
    protected void init() {
        // Needed for the two refreshEvent subscribers; onDestroy unregisters.
        EventBusUtil.register(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void findView(View view) {
        refreshLayout = view.findViewById(R.id.pull_refresh_layout);
        recyclerView = view.findViewById(R.id.pull_rcv);
    }

    @Override
    public LockTaskPresenter createPresenter() {
        return new LockTaskPresenter();
    }

    @Override
    public void loadData(List<TaskInfoBean> data) {
        dataLoaded = true;
        // Null or empty data shows the empty view and binds no adapter, leaving that to refresh.
        if (data == null || data.size() == 0) {
            showEmptyView();
        } else {
            showDataView();
            // Example: 9 rows, fewer than 10, mean no further page, so pull-up is disabled.
            if (data.size() < 10) {
                recyclerView.setCanPullUp(false);
            }
            tasks.addAll(data);
            bindAdapter();
        }
    }

    private void bindAdapter() {
        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new LockTaskAdapter(mActivity, tasks, R.layout.item_lock_task_layout);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads the tapped row from tasks, the same list the adapter displays, and
                // forwards only its id as "id".
                TaskInfoBean task = tasks.get(position);
                Intent intent = new Intent(mActivity, ReceiverTaskActivity.class);
                intent.putExtra("id", task.id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void refresh(List<TaskInfoBean> data) {
        // Reopens the gate for the next RefreshWaitHandleEvent, whichever kind of refresh produced
        // this response.
        if (refreshPending) {
            refreshPending = false;
        }
        // Set on the response, so a refresh that fails leaves page as it was.
        page = 1;
        refreshLayout.refreshFinish(0);
        if (tasks.size() > 0) {
            tasks.clear();
        }
        if (data != null && data.size() > 0) {
            // 10 or more rows re-enable pull-up, undoing an earlier short page.
            if (data.size() < 10) {
                recyclerView.setCanPullUp(false);
            } else {
                recyclerView.setCanPullUp(true);
            }
            tasks.addAll(data);
        } else {
            // tasks is already empty here, so the empty view matches the adapter.
            showEmptyView();
        }
        // adapter is null when the first load was empty or failed; this first successful refresh
        // then binds it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            bindAdapter();
        }
    }

    @Override
    public void loadMore(List<TaskInfoBean> data) {
        // Example: with page 1, onLoadMore asked for 2; this success sets page to 2.
        page++;
        refreshLayout.loadmoreFinish(0);
        if (data != null) {
            if (data.size() < 10) {
                recyclerView.setCanPullUp(false);
            }
            tasks.addAll(data);
            adapter.notifyDataSetChanged();
        } else {
            // A null result flags the layout as out of data; an empty list goes through the first
            // branch and disables pull-up since 0 is below 10.
            refreshLayout.notData = true;
        }
    }

    @Override
    public void initFail(int failCode) {
        // Code -1 shows the no-network view; others show the error view.
        if (failCode == -1) {
            showNoNetworkView();
        } else {
            showErrorView();
        }
    }

    @Override
    protected void emptyRetryRefreshListener() {
        showLoadingView();
        getPresenter().getLockTaskList(0, page, true);
    }

    @Override
    protected void errorRetryRefreshListener() {
        showLoadingView();
        getPresenter().getLockTaskList(0, page, true);
    }

    @Override
    public void refreshFail() {
        // 1 tells the layout the refresh failed; the success path passes 0.
        refreshLayout.refreshFinish(1);
    }

    @Override
    public void loadFail() {
        refreshLayout.loadmoreFinish(1);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutTwo pullToRefreshLayout) {
        // Drops any empty or error view and always reloads from page 1.
        showDataView();
        getPresenter().getLockTaskList(0, 1, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutTwo pullToRefreshLayout) {
        // Requests the next page after the last one merged; page changes only in loadMore.
        getPresenter().getLockTaskList(0, page + 1, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(RefreshWaitAndHandingEvent event) {
        refreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(RefreshWaitHandleEvent event) {
        // Example: two RefreshWaitHandleEvents arrive before a response; the first sets
        // refreshPending and refreshes, the second is ignored.
        if (!refreshPending) {
            refreshPending = true;
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request, then leaves EventBus, undoing init's registration.
        getPresenter().cancelRequest();
        EventBusUtil.unregister(this);
    }
}
