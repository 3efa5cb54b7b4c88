/*
 * Lists tasks fetched through LockTaskPresenter with first argument 1 in a pull-to-refresh
 * RecyclerView, and a tapped row opens HandleTaskActivity with its task id. The first load starts
 * in onStart, and responses arrive through the LockTaskView callbacks, which append to or replace
 * the shared tasks list and then bind or notify the adapter. page counts the pages merged so far,
 * and a batch of fewer than 10 rows disables pull-up. Both RefreshWaitAndHandingEvent and
 * RefreshHandingAndFinsihEvent make the layout refresh, and onDestroy cancels the pending request
 * and unregisters from EventBus.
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
import com.garteto.cow.event.RefreshWaitAndHandingEvent;
import com.garteto.cow.presenter.LockTaskPresenter;
import com.garteto.cow.ui.activity.HandleTaskActivity;
import com.garteto.cow.util.EventBusUtil;
import com.garteto.cow.view.LockTaskView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HandingTaskFragment extends BaseFragment<LockTaskView, LockTaskPresenter> implements PullToRefreshLayoutTwo.OnRefreshListener, LockTaskView {

    private PullToRefreshLayoutTwo refreshLayout;
    private PullableRecycleView recyclerView;
    /**
     * Shared between this fragment and the adapter; every change here is followed by
     * notifyDataSetChanged or a fresh bindAdapter.
     */
    private List<TaskInfoBean> tasks = new ArrayList<>();
    /**
     * Page last appended to tasks; only refresh resets it and only a successful loadMore raises
     * it.
     */
    private int page = 1;
    private LockTaskAdapter adapter;
    /**
     * Becomes true only in loadData, so until a first load succeeds every onStart shows the
     * loading view and fetches again.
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
            // The true flag marks this as the first-load request, as in the two retry handlers.
            getPresenter().getLockTaskList(1, page, true);
        }
    }

    @Override
    protected void init() {
        // Registers for the two subscriber methods; onDestroy undoes it.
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
        // An empty first page leaves adapter null; refresh later takes the bindAdapter path.
        if (data == null || data.size() == 0) {
            showEmptyView();
        } else {
            showDataView();
            // Example: 4 rows, below 10, are taken as the final page, so pull-up is switched off.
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
                // Looks the row up in tasks, the list the adapter was built on, and passes its id
                // as the "id" extra.
                TaskInfoBean task = tasks.get(position);
                Intent intent = new Intent(mActivity, HandleTaskActivity.class);
                intent.putExtra("id", task.id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void refresh(List<TaskInfoBean> data) {
        // Page resets here, on a successful refresh response, not when the pull starts.
        page = 1;
        refreshLayout.refreshFinish(0);
        // Old rows are dropped before the new batch goes in, so a refresh never mixes pages.
        if (tasks.size() > 0) {
            tasks.clear();
        }
        if (data != null && data.size() > 0) {
            // 10 or more rows turn pull-up back on, which loadData never does.
            if (data.size() < 10) {
                recyclerView.setCanPullUp(false);
            } else {
                recyclerView.setCanPullUp(true);
            }
            tasks.addAll(data);
        } else {
            // The list is already cleared, so the adapter, if bound, shows no rows behind the
            // empty view.
            showEmptyView();
        }
        // Binds on the first success when loadData did not bind, otherwise reuses the adapter over
        // the updated list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            bindAdapter();
        }
    }

    @Override
    public void loadMore(List<TaskInfoBean> data) {
        // Example: page 2 and onLoadMore requested 3; this success makes page 3.
        page++;
        refreshLayout.loadmoreFinish(0);
        if (data != null) {
            if (data.size() < 10) {
                recyclerView.setCanPullUp(false);
            }
            tasks.addAll(data);
            adapter.notifyDataSetChanged();
        } else {
            // Only a null batch sets notData; an empty list still runs the first branch and turns
            // pull-up off since 0 is below 10.
            refreshLayout.notData = true;
        }
    }

    @Override
    public void initFail(int failCode) {
        // -1 means the no-network view, any other code the error view.
        if (failCode == -1) {
            showNoNetworkView();
        } else {
            showErrorView();
        }
    }

    @Override
    protected void emptyRetryRefreshListener() {
        showLoadingView();
        getPresenter().getLockTaskList(1, page, true);
    }

    @Override
    protected void errorRetryRefreshListener() {
        showLoadingView();
        getPresenter().getLockTaskList(1, page, true);
    }

    @Override
    public void refreshFail() {
        // Failure code 1 ends the refresh animation, as 0 does on success.
        refreshLayout.refreshFinish(1);
    }

    @Override
    public void loadFail() {
        refreshLayout.loadmoreFinish(1);
    }

    @Override
    public void onRefresh(PullToRefreshLayoutTwo pullToRefreshLayout) {
        // Switches back to the data view, then always requests page 1.
        showDataView();
        getPresenter().getLockTaskList(1, 1, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(RefreshWaitAndHandingEvent event) {
        refreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTaskEvent(RefreshHandingAndFinsihEvent event) {
        refreshLayout.autoRefresh();
    }

    @Override
    public void onLoadMore(PullToRefreshLayoutTwo pullToRefreshLayout) {
        // Asks for the page after the last one merged; page itself changes only when the result
        // comes back.
        getPresenter().getLockTaskList(1, page + 1, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's pending request before leaving EventBus.
        getPresenter().cancelRequest();
        EventBusUtil.unregister(this);
    }
}
