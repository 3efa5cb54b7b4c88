/*
 * Shows a finished task, given by the intent's "id" extra, as read-only. It shows a loading view,
 * asks FinishTaskPresenter for the task, and fills in the fields and the lock record list through
 * the FinishTaskView callbacks. An error code of -1 shows the no-network view and any other code
 * shows the error view. A retry makes the same request again. The update callbacks are empty, and
 * the pending request is cancelled in onDestroy.
 */
package com.garteto.cow.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.garteto.cow.R;
import com.garteto.cow.adapter.LockRecordAdapter;
import com.garteto.cow.bean.LockInfoBean;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.presenter.FinishTaskPresenter;
import com.garteto.cow.view.FinishTaskView;
import com.garteto.cow.view.NoScrollLayoutManager;

import java.util.List;

/**
 * 已完成 显示任务详情
 */
public class TaskDetailActivity extends BaseActivity<FinishTaskView, FinishTaskPresenter> implements View.OnClickListener, FinishTaskView {

    private TextView keyCodeText, taskNameText, workOrderText,
        stateText, deviceDescText, remarkText;
    private RecyclerView lockRecyclerView;

    /**
     * Read once in loadTaskInfo and reused by the retry listener.
     */
    private String taskId;

    @Override
    protected void init() {
        bindRefreshListener();
        loadTaskInfo();
    }

    @Override
    protected void initTitle() {
        new TitleBarHelper(mActivity)
            .setMiddleTitleText("任务详情")
            .setLeftImageRes(R.mipmap.back)
            .setLeftClickListener(this);
    }

    @Override
    protected void findView(View view) {
        keyCodeText = view.findViewById(R.id.tv_key_code);
        taskNameText = view.findViewById(R.id.tv_task_name);
        workOrderText = view.findViewById(R.id.tv_work_num);
        stateText = view.findViewById(R.id.tv_state);
        deviceDescText = view.findViewById(R.id.tv_equip_des);
        remarkText = view.findViewById(R.id.tv_remakes);
        lockRecyclerView = view.findViewById(R.id.lock_rcv);
    }

    @Override
    public void errorRetryRefreshListener() {
        // Retries make the same request as the first load but do not call showLoadingView again.
        getPresenter().getTaskInfo(taskId);
    }

    @Override
    public FinishTaskPresenter createPresenter() {
        return new FinishTaskPresenter();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_task_detail;
    }

    private void loadTaskInfo() {
        taskId = getIntent().getStringExtra("id");
        showLoadingView();
        getPresenter().getTaskInfo(taskId);
        // With nested scrolling turned off, the lock list does not scroll on its own inside the
        // page that holds it.
        lockRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void taskInfoSuccess(TaskInfoBean bean) {
        // The data view is shown even when bean is null, which leaves every field at its layout
        // default.
        showDataView();
        if (null != bean) {
            keyCodeText.setText(bean.keyCode);
            taskNameText.setText(bean.site);
            workOrderText.setText(bean.workOrder);
            // The state is always shown as finished here, whatever status the bean holds.
            stateText.setText("已完成");
            deviceDescText.setText(bean.deviceDescription);
            remarkText.setText(bean.remark);
            // A divider and layout manager are added each time a result arrives, not just once.
            lockRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
            lockRecyclerView.setLayoutManager(new NoScrollLayoutManager(mContext));
            List<LockInfoBean> lockList = bean.lockLogList;
            // An adapter is attached only when lockLogList is not empty. Otherwise the list shows
            // nothing.
            if (null != lockList && lockList.size() > 0) {
                LockRecordAdapter adapter = new LockRecordAdapter(mActivity, lockList, R.layout.item_lock_record_layout);
                lockRecyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void taskInfoReqFail(int errorCode) {
        // -1 is kept for network failure. Every other code shows the generic error view with its
        // retry.
        if (errorCode == -1) {
            showNoNetworkView();
        } else {
            showErrorView();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void updateTaskSuccess() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any task request still pending for this screen.
        getPresenter().cancelRequest();
    }


    private void bindRefreshListener() {

    }

    @Override
    public void updateLockStateSuccess() {

    }
}
