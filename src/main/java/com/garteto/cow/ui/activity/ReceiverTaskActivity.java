/*
 * Loads one task by the id passed in the intent, shows its details and lock list, and lets the
 * user accept it. loadTaskInfo shows the loading view and asks the presenter. The answer arrives
 * in taskInfoSuccess or taskInfoReqFail, and errorRetryRefreshListener repeats the same request.
 * Accepting calls updateTask. On success the screen posts RefreshWaitAndHandingEvent on the event
 * bus for listeners elsewhere, then closes. onDestroy cancels the presenter's pending requests.
 */
package com.garteto.cow.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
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
 * 接受任务
 */

public class ReceiverTaskActivity extends BaseActivity<ReceiverTaskView, ReceiverTaskPresenter> implements View.OnClickListener, ReceiverTaskView {

    private TextView taskNameView;// 任务名
    private TextView workNumView;// 工作单号
    private TextView keyCodeView;// 识别密钥
    private TextView stateView;// 状态
    private TextView equipDesView;// 设备描述
    private TextView remarksView;// 备注
    private RecyclerView lockRecycler;// 锁列表
    private TextView receiveButton;// 接受

    /**
     * Read once from the intent. The same id is used for the fetch, the retry and the accept
     * request.
     */
    private String taskId;// 任务id

    @Override
    protected int setContentLayout() {
        return R.layout.activity_receiver_task;
    }

    @Override
    protected void init() {
        bindRefreshListener();

        loadTaskInfo();
    }

    @Override
    protected void initTitle() {
        TitleBarHelper titleBarHelper = new TitleBarHelper(mActivity);
        titleBarHelper.setMiddleTitleText("接受任务")
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }

    @Override
    protected void findView(View view) {
        keyCodeView = (TextView) view.findViewById(R.id.tv_key_code);
        taskNameView = (TextView) view.findViewById(R.id.tv_task_name);
        workNumView = (TextView) view.findViewById(R.id.tv_work_num);
        stateView = (TextView) view.findViewById(R.id.tv_state);
        equipDesView = (TextView) view.findViewById(R.id.tv_equip_des);
        remarksView = (TextView) view.findViewById(R.id.tv_remakes);
        receiveButton = (TextView) view.findViewById(R.id.tv_receiver_task);
        lockRecycler = (RecyclerView) view.findViewById(R.id.lock_rcv);
    }

    @Override
    public ReceiverTaskPresenter createPresenter() {
        return new ReceiverTaskPresenter();
    }

    private void bindRefreshListener() {
        receiveButton.setOnClickListener(this);
    }

    private void loadTaskInfo() {
        // getStringExtra returns null when the "id" extra is absent. The value is passed on
        // unchanged.
        taskId = getIntent().getStringExtra("id");
        showLoadingView();
        getPresenter().getTaskInfo(taskId);

        // With nested scrolling off, and the NoScrollLayoutManager set later, the lock list does
        // not scroll on its own.
        lockRecycler.setNestedScrollingEnabled(false);
    }

    @Override
    public void taskInfoSuccess(TaskInfoBean taskInfoBean) {
        showDataView();
        // A null bean still switches to the data view, with the fields left as the layout defines
        // them.
        if (taskInfoBean != null) {
            keyCodeView.setText(taskInfoBean.keyCode);
            // The task-name field shows the bean's site value.
            taskNameView.setText(taskInfoBean.site);
            workNumView.setText(taskInfoBean.workOrder);
            // The status text is fixed, not taken from the bean.
            stateView.setText("未受理");
            equipDesView.setText(taskInfoBean.deviceDescription);
            remarksView.setText(taskInfoBean.remark);

            lockRecycler.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
            lockRecycler.setLayoutManager(new NoScrollLayoutManager(mContext));
            LockListAdapter adapter = new LockListAdapter(mActivity, taskInfoBean.lockList, R.layout.item_lock_info_layout);
            lockRecycler.setAdapter(adapter);


        }
    }

    @Override
    public void taskInfoReqFail(int from) {
        // Code -1 shows the no-network view; any other code shows the generic error view.
        if (from == -1) {
            showNoNetworkView();

        } else {
            showErrorView();

        }
    }

    @Override
    public void updateTaskSuccess() {
        // The event is posted before the screen closes, so listeners hear of the accepted task.
        EventBusUtil.post(new RefreshWaitAndHandingEvent());
        finish();
    }

    @Override
    public void errorRetryRefreshListener() {
        getPresenter().getTaskInfo(taskId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
            case R.id.tv_receiver_task:
                getPresenter().updateTask(mContext, taskId);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after the base teardown and drops any requests the presenter still has pending.
        getPresenter().cancelRequest();
    }
}
