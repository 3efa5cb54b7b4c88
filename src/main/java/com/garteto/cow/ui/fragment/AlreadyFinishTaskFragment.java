/*
 * Shows a list of tasks fetched through LockTaskPresenter with first argument 2, in a
 * pull-to-refresh RecyclerView whose rows open TaskDetailActivity. onStart sends the first-load
 * request, and results come back through the LockTaskView callbacks (loadData, refresh, loadMore
 * and the failure methods), which all write into the one tasks list the adapter reads. page tracks
 * the last page appended, and any batch under 10 rows turns pull-up off. A
 * RefreshHandingAndFinsihEvent from EventBus triggers a refresh; onDestroy cancels the request and
 * unregisters.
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
import com.garteto.cow.event.RefreshHandingAndFinsihEvent;
import com.garteto.cow.presenter.LockTaskPresenter;
import com.garteto.cow.ui.activity.TaskDetailActivity;
import com.garteto.cow.util.EventBusUtil;
import com.garteto.cow.view.LockTaskView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlreadyFinishTaskFragment extends BaseFragment<LockTaskView, LockTaskPresenter>
        implements PullToRefreshLayoutTwo.OnRefreshListener, LockTaskView {

    private PullToRefreshLayoutTwo refreshLayout;
    private PullableRecycleView recyclerView;
    /**
     * Handed to the adapter in bindAdapter; refresh and loadMore change this list and then notify
     * the adapter, and item clicks index into it.
     */
    private List<TaskInfoBean> tasks = new ArrayList<>();
    /**
     * Last page merged into tasks: reset to 1 by refresh and raised only after loadMore receives a
     * page, so onLoadMore asks for page + 1.
     */
    private int page = 1;
    private LockTaskAdapter adapter;
    /**
     * Set only in loadData; while false, onStart repeats the first-load request each time the
     * fragment starts.
     */
    private boolean dataLoaded;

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
            // true marks a first-load request; pull-to-refresh and load-more requests pass false.
            getPresenter().getLockTaskList(2, page, true);
        }
    }

    @Override
    protected void init() {
        // Paired with the unregister in onDestroy; the subscriber method below only receives
        // events while registered.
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
        // Null and empty both end in the empty view with no adapter bound, so a later refresh
        // binds one.
        if (data == null || data.size() == 0) {
            showEmptyView();
        } else {
            showDataView();
            // Example: 7 rows arrive, fewer than 10, so this is treated as the last page and
            // pull-up is disabled; 10 rows leave it unchanged.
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
                // position indexes the same tasks list the adapter shows, and only the task id is
                // passed on, under the "id" extra.
                TaskInfoBean task = tasks.get(position);
                Intent intent = new Intent(mActivity, TaskDetailActivity.class);
                intent.putExtra("id", task.id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void refresh(List<TaskInfoBean> data) {
        // Reset when the response arrives rather than in onRefresh, so a failed refresh keeps the
        // old page count.
        page = 1;
        refreshLayout.refreshFinish(0);
        if (tasks.size() > 0) {
            tasks.clear();
        }
        // Unlike loadData, this can re-enable pull-up: 10 or more rows turn it back on after an
        // earlier short page disabled it.
        if (data != null && data.size() > 0) {
            if (data.size() < 10) {
                recyclerView.setCanPullUp(false);
            } else {
                recyclerView.setCanPullUp(true);
            }
            tasks.addAll(data);
        } else {
            showEmptyView();
        }
        // adapter is still null if loadData never bound one, for example when the first load came
        // back empty or failed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            bindAdapter();
        }
    }

    @Override
    public void loadMore(List<TaskInfoBean> data) {
        // Example: page is 1, onLoadMore asked for 2, and this success makes page 2, so the next
        // pull-up asks for 3.
        page++;
        refreshLayout.loadmoreFinish(0);
        if (data != null) {
            if (data.size() < 10) {
                recyclerView.setCanPullUp(false);
            }
            tasks.addAll(data);
            adapter.notifyDataSetChanged();
        } else {
            // A null batch only flags the layout as having no more data; an empty non-null batch
            // takes the branch above and disables pull-up, since 0 is below 10.
            refreshLayout.notData = true;
        }
    }

    @Override
    public void initFail(int failCode) {
        // -1 selects the no-network view; every other code shows the generic error view.
        if (failCode == -1) {
            showNoNetworkView();
        } else {
            showErrorView();
        }
    }

    @Override
    protected void errorRetryRefreshListener() {
        showLoadingView();
        // Repeats the first-load request with the current page, which is still 1 unless a
        // load-more has succeeded.
        getPresenter().getLockTaskList(2, page, true);
    }

    @Override
    public void refreshFail() {
        // 1 reports failure to the layout, where the success paths pass 0.
        refreshLayout.refreshFinish(1);
    }

    @Override
    public void loadFail() {
        refreshLayout.loadmoreFinish(1);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutTwo pullToRefreshLayout) {
        // Leaves any empty or error view before asking again, always from page 1.
        showDataView();
        getPresenter().getLockTaskList(2, 1, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutTwo pullToRefreshLayout) {
        getPresenter().getLockTaskList(2, page + 1, false);
    }

    /**
     * MAIN thread mode delivers the event on the main thread, so the layout can be touched
     * whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTaskEvent(RefreshHandingAndFinsihEvent event) {
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request before unregistering, so no result arrives for a destroyed
        // fragment.
        getPresenter().cancelRequest();
        EventBusUtil.unregister(this);
    }
}
