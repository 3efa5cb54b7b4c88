/*
 * Shows a task given by the intent's "id" extra and lets the user accept it. It loads the task
 * through ReceiverTaskPresenter and fills in the fields, the status label and the lock list.
 * Tapping tv_receiver_task sends updateTask. When that succeeds, updateTaskSuccess posts
 * RefreshWaitAndHandingEvent so other screens can refresh, then closes this one. Load failures
 * show the no-network view for code -1 and the error view otherwise, and the pending request is
 * cancelled in onDestroy.
 */
package com.garteto.cow.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.garteto.cow.R;
import com.garteto.cow.adapter.LockListAdapter;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.event.RefreshWaitAndHandingEvent;
import com.garteto.cow.presenter.ReceiverTaskPresenter;
import com.garteto.cow.util.EventBusUtil;
import com.garteto.cow.view.NoScrollLayoutManager;
import com.garteto.cow.view.ReceiverTaskView;

/**
 * 任务详情   未受理
 */
public class TaskInfoActivity extends BaseActivity<ReceiverTaskView, ReceiverTaskPresenter> implements View.OnClickListener, ReceiverTaskView {


    private TextView keyCodeText, taskNameText, workOrderText,
        stateText, deviceDescText, remarkText;
    private RecyclerView lockRecyclerView;


    /**
     * Set in loadTaskInfo and used by the retry listener and by the accept click.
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
        // Retries the same load, using the taskId read at start-up.
        getPresenter().getTaskInfo(taskId);
    }

    @Override
    public ReceiverTaskPresenter createPresenter() {
        return new ReceiverTaskPresenter();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_task_info;
    }

    private void loadTaskInfo() {
        taskId = getIntent().getStringExtra("id");
        showLoadingView();
        getPresenter().getTaskInfo(taskId);
    }

    @Override
    public void taskInfoSuccess(TaskInfoBean bean) {
        // The data view is shown even if bean is null, which leaves the fields unchanged.
        showDataView();
        if (null != bean) {
            keyCodeText.setText(bean.keyCode);
            taskNameText.setText(bean.site);
            workOrderText.setText(bean.workOrder);
            // Status 0, 1 and 2 map to not accepted, in progress and finished. Any other value
            // leaves the layout's default text in place.
            int status = bean.status;
            if (status == 0) {
                stateText.setText("未受理");
            } else if (status == 1) {
                stateText.setText("处理中");
            } else if (status == 2) {
                stateText.setText("已完成");
            }
            deviceDescText.setText(bean.deviceDescription);
            remarkText.setText(bean.remark);
            lockRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
            lockRecyclerView.setLayoutManager(new NoScrollLayoutManager(mContext));
            // Unlike TaskDetailActivity, the adapter is set even when lockList is empty or null.
            LockListAdapter adapter = new LockListAdapter(mActivity, bean.lockList, R.layout.item_lock_info_layout);
            lockRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void taskInfoReqFail(int errorCode) {
        // -1 means no network. Any other code shows the generic error view.
        if (errorCode == -1) {
            showNoNetworkView();
        } else {
            showErrorView();
        }
    }

    @Override
    public void updateTaskSuccess() {
        //刷新等待和处理中页面
        EventBusUtil.post(new RefreshWaitAndHandingEvent());
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
            case R.id.tv_receiver_task:
                // The result arrives through updateTaskSuccess. mContext is passed along with
                // taskId.
                getPresenter().updateTask(mContext, taskId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any load or accept request still pending for this screen.
        getPresenter().cancelRequest();
    }


    private void bindRefreshListener() {

    }
}
