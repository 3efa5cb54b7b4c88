/*
 * Shows one task's details and its locks, lets the user run an open or close operation on each
 * lock in another screen, and then marks the whole task finished. Loading reads the "id" extra,
 * registers for events and asks the presenter for the task; taskInfoSuccess fills the views and
 * builds the lock adapter, while taskInfoReqFail shows an error page. Tapping a lock records
 * selectedLockIndex, and a later UpdateLockStateEvent makes the presenter update that lock, which
 * updateLockStateSuccess then marks completed in the list. The finish button asks the presenter to
 * update the task, warning first when the adapter's mIsExist flag is true, and updateTaskSuccess
 * posts a refresh event and closes.
 */
package com.garteto.cow.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.base.BaseActivity;
import com.dream.lib.helper.TitleBarHelper;
import com.garteto.cow.R;
import com.garteto.cow.adapter.LockListAdapter2;
import com.garteto.cow.bean.LockInfoBean;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.event.RefreshHandingAndFinsihEvent;
import com.garteto.cow.event.UpdateLockStateEvent;
import com.garteto.cow.presenter.FinishTaskPresenter;
import com.garteto.cow.util.EventBusUtil;
import com.garteto.cow.view.FinishTaskView;
import com.garteto.cow.view.NoScrollLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description： 完成任务
 */
public class HandleTaskActivity extends BaseActivity<FinishTaskView, FinishTaskPresenter> implements View.OnClickListener, FinishTaskView {

    //任务名称
    private TextView taskNameText;
    //钥匙编码
    private TextView keyCodeText;
    //工单编号
    private TextView workNumText;
    //设备描述
    private TextView equipDescText;
    //备注
    private TextView remarksText;
    //完成任务
    private TextView finishButton;
    //锁列表
    private RecyclerView lockListView;
    //状态
    private TextView stateText;

    //任务id
    private String taskId;
    //当前点击的锁
    private int selectedLockIndex;

    /**
     * Set only in taskInfoSuccess and shared with lockAdapter, so changing an item's isCompleted
     * and calling notifyDataSetChanged redraws that row; selectedLockIndex indexes into it.
     */
    private List<LockInfoBean> lockList;
    /**
     * Stays null until a non-null task arrives, which is why onClick checks it before reading
     * mIsExist.
     */
    private LockListAdapter2 lockAdapter;
    //完成任务前，还存在未处理的锁，提示
    private AlertDialog finishDialog;
    //是否需要开锁后再上锁，提示
    private AlertDialog operateDialog;

    @Override
    protected void init() {
        // Sends finish button taps to onClick, the same handler the title bar's back button uses.
        bindRefreshListener();
        //加载任务数据
        loadTask();
    }

    @Override
    protected void initTitle() {
        TitleBarHelper helper = new TitleBarHelper(mActivity);
        helper.setMiddleTitleText("完成任务")
                .setLeftImageRes(R.mipmap.back)
                .setLeftClickListener(this);
    }

    @Override
    protected void findView(View view) {
        keyCodeText = view.findViewById(R.id.tv_key_code);
        taskNameText = view.findViewById(R.id.tv_task_name);
        workNumText = view.findViewById(R.id.tv_work_num);
        stateText = view.findViewById(R.id.tv_state);
        equipDescText = view.findViewById(R.id.tv_equip_des);
        remarksText = view.findViewById(R.id.tv_remakes);
        finishButton = view.findViewById(R.id.tv_finish_task);
        lockListView = view.findViewById(R.id.lock_rcv);
    }

    @Override
    public FinishTaskPresenter createPresenter() {
        return new FinishTaskPresenter();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_handle_task;
    }

    private void bindRefreshListener() {
        finishButton.setOnClickListener(this);
    }

    /**
     * 加载任务数据
     */
    private void loadTask() {
        //注册事件
        EventBusUtil.register(this);
        //从上个页面传过来的id
        taskId = getIntent().getStringExtra("id");

        //这里显示的是loading页
        showLoadingView();
        // The answer arrives in taskInfoSuccess or taskInfoReqFail, and one of them replaces the
        // loading page shown just before.
        getPresenter().getTaskInfo(taskId);

        // Keeps the lock list from starting nested scrolling of its own inside the page.
        lockListView.setNestedScrollingEnabled(false);
    }

    /**
     * 获取任务详情成功
     *
     * @param taskInfo 任务详情
     */
    @Override
    public void taskInfoSuccess(final TaskInfoBean taskInfo) {
        // Runs before the null check, so a null task still swaps the loading page for an empty
        // data page with no lock list and a null adapter.
        showDataView();
        if (taskInfo != null) {
            keyCodeText.setText(taskInfo.keyCode);
            taskNameText.setText(taskInfo.site);
            workNumText.setText(taskInfo.workOrder);
            equipDescText.setText(taskInfo.deviceDescription);
            remarksText.setText(taskInfo.remark);
            // The same list object goes into the adapter below, so local edits to its items show
            // in the rows.
            lockList = taskInfo.lockList;

            lockListView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
            lockListView.setLayoutManager(new NoScrollLayoutManager(mContext));
            // The state label is fixed text here and does not come from the task data.
            stateText.setText("处理中");
            lockAdapter = new LockListAdapter2(mActivity, lockList, R.layout.item_lock_info_layout2);
            lockListView.setAdapter(lockAdapter);
            // Both callbacks store the tapped position before leaving this screen, so the next
            // UpdateLockStateEvent applies to the lock tapped last.
            lockAdapter.setOpeClickListener(new LockListAdapter2.OpeClickListener() {
                @Override
                public void openLock(int position) {
                    selectedLockIndex = position;
                    LockInfoBean item = lockList.get(position);
                    Intent intent = null;
                    // lockType picks the screen: 1 opens LockOperateActivity, 2 to 4 open
                    // UploadLockImageActivity, 5 and 6 open LockConnectionActivity, and 7 opens
                    // TagKeyConnectionActivity. Only types 1 to 7 are mapped; any other type
                    // starts nothing, as in closeLock.
                    if (item.lockType == 1) {
                        intent = new Intent(mActivity, LockOperateActivity.class);
                    } else if (item.lockType == 2) {
                        intent = new Intent(mActivity, UploadLockImageActivity.class);
                    } else if (item.lockType == 3) {
                        intent = new Intent(mActivity, UploadLockImageActivity.class);
                    } else if (item.lockType == 4) {
                        intent = new Intent(mActivity, UploadLockImageActivity.class);
                    } else if (item.lockType == 5) {
                        intent = new Intent(mActivity, LockConnectionActivity.class);
                    } else if (item.lockType == 6) {
                        intent = new Intent(mActivity, LockConnectionActivity.class);
                    } else if (item.lockType == 7) {
                        intent = new Intent(mActivity, TagKeyConnectionActivity.class);
                    }
                    if (intent != null) {
                        startLockOperation(item, intent, taskInfo);
                    }
                }

                @Override
                public void closeLock(int position) {
                    selectedLockIndex = position;
                    LockInfoBean item = lockList.get(position);
                    Intent intent = null;
                    // Closing maps types 1 to 4 and 7 to the same screens as opening, but types 5
                    // and 6 first ask through opePromot instead of going straight to
                    // LockConnectionActivity; other types do nothing.
                    if (item.lockType == 1) {
                        intent = new Intent(mActivity, LockOperateActivity.class);
                        startLockOperation(item, intent, taskInfo);
                    } else if (item.lockType == 2) {
                        intent = new Intent(mActivity, UploadLockImageActivity.class);
                        startLockOperation(item, intent, taskInfo);
                    } else if (item.lockType == 3) {
                        intent = new Intent(mActivity, UploadLockImageActivity.class);
                        startLockOperation(item, intent, taskInfo);
                    } else if (item.lockType == 4) {
                        intent = new Intent(mActivity, UploadLockImageActivity.class);
                        startLockOperation(item, intent, taskInfo);
                    } else if (item.lockType == 5) {
                        // In opePromot, "yes" opens LockConnectionActivity and "no" opens
                        // UploadLockImageActivity, both with this lock's data.
                        opePromot(item, taskInfo);
                    } else if (item.lockType == 6) {
                        opePromot(item, taskInfo);
                    } else if (item.lockType == 7) {
                        intent = new Intent(mActivity, TagKeyConnectionActivity.class);
                        startLockOperation(item, intent, taskInfo);
                    }

                }
            });
        }
    }

    /**
     * 开关锁
     *
     * @param item     锁信息
     * @param intent   Intent
     * @param taskInfo 任务详情
     */
    private void startLockOperation(LockInfoBean item, Intent intent, TaskInfoBean taskInfo) {
        //任务id
        intent.putExtra("task_id", taskId);
        //用户id
        intent.putExtra("user_id", taskInfo.userId);
        //用户名称
        intent.putExtra("user_name", taskInfo.realname);
        //钥匙id
        intent.putExtra("key_id", taskInfo.keyId);
        //钥匙编码
        intent.putExtra("key_code", taskInfo.keyCode);
        //锁id
        intent.putExtra("lock_id", item.lockId);
        //锁类型
        intent.putExtra("lock_type", item.lockType);
        //锁编码
        intent.putExtra("lock_code", item.lockCode);
        //锁密码
        intent.putExtra("lock_password", item.lockPassword);
        //操作类型
        intent.putExtra("state", item.operType);

        // The target screen gets the task's user and key values plus this lock's id, type, code,
        // password and operType under "state"; no result is requested, so this screen learns of
        // progress only through UpdateLockStateEvent.
        mActivity.startActivity(intent);
    }

    /**
     * Delivered on the main thread, so the presenter call and later list changes run on the UI
     * thread. Only a lock with isCompleted 0 is sent: for the lock at index 2, the first event
     * calls updateLockState with its id, and once success sets it to 1, further events for it are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLockStateEvent(UpdateLockStateEvent event) {
        LockInfoBean lockInfoBean = lockList.get(selectedLockIndex);
        if (lockInfoBean.isCompleted == 0) {
            getPresenter().updateLockState(mContext, lockInfoBean.id);
        }
    }

    /**
     * 获取任务详情失败
     *
     * @param errorCode -1,无网络
     */
    @Override
    public void taskInfoReqFail(int errorCode) {
        // -1 means no network and gets its own page; every other code shows the general error
        // page.
        if (errorCode == -1) {
            showNoNetworkView();
        } else {
            showErrorView();
        }
    }

    /**
     * 更新任务成功，退出当前页面
     */
    @Override
    public void updateTaskSuccess() {
        //通知待处理和已完成页面刷新数据
        EventBusUtil.post(new RefreshHandingAndFinsihEvent());

        // Closes only after the event is posted, so the other pages are told to reload before this
        // one goes away.
        finish();
    }

    @Override
    public void updateLockStateSuccess() {
        // Marks the lock done locally instead of reloading the task. Clearing mIsExist means the
        // next finish tap calls updateTask directly, without finishPromot.
        lockList.get(selectedLockIndex).isCompleted = 1;
        lockAdapter.mIsExist = false;
        lockAdapter.notifyDataSetChanged();
    }

    @Override
    public void errorRetryRefreshListener() {
        // Retries with the same taskId, sending the result back through taskInfoSuccess or
        // taskInfoReqFail.
        getPresenter().getTaskInfo(taskId);
    }

    @Override
    public void onClick(View view) {
        // Both the title bar's back area and the finish button use this handler, since initTitle
        // and bindRefreshListener each pass this activity.
        switch (view.getId()) {
            case R.id.titlebar_left_rl:
                finish();
                break;
            case R.id.tv_finish_task:
                // With no adapter, because the task has not loaded or came back null, there is no
                // lock state to check and the task is updated without a warning.
                if (lockAdapter != null) {
                    if (lockAdapter.mIsExist) {
                        finishPromot();
                    } else {
                        getPresenter().updateTask(mContext, taskId);
                    }
                } else {
                    getPresenter().updateTask(mContext, taskId);
                }

                break;
        }
    }

    /**
     * 询问是否需要开锁后再上锁
     */
    public void opePromot(final LockInfoBean item, final TaskInfoBean taskInfo) {
        //每次重新创建，使按钮操作的是当前点击的锁
        operateDialog = new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage("是否需要开锁后再上锁")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(mActivity, LockConnectionActivity.class);
                        startLockOperation(item, intent, taskInfo);
                        // The dialog is not cancelable, so each choice has to dismiss it.
                        operateDialog.dismiss();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(mActivity, UploadLockImageActivity.class);
                        startLockOperation(item, intent, taskInfo);
                        operateDialog.dismiss();
                    }
                }).create();
        // Each lock tap builds a new dialog, so operateDialog always refers to the dialog now
        // showing.
        operateDialog.show();
    }

    /**
     * 任务中还剩余锁未进行开锁或者上锁，提示
     */
    public void finishPromot() {
        // Built once and reused, since its buttons depend only on taskId, which stays the same for
        // the life of the screen.
        if (finishDialog == null) {
            finishDialog = new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setCancelable(false)
                    .setMessage("任务中还剩余锁未进行开锁或上锁,确认是否完成任务")
                    .setPositiveButton("完成任务", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Same request as a direct finish tap; the screen closes later in
                            // updateTaskSuccess, not here.
                            getPresenter().updateTask(mContext, taskId);
                            finishDialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishDialog.dismiss();
                        }
                    }).create();
        }
        finishDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the request and unregistering stop presenter and event callbacks from
        // reaching views that are being destroyed; the unregister pairs with the register in
        // loadTask.
        super.onDestroy();
        //取消请求
        getPresenter().cancelRequest();

        //注销事件
        EventBusUtil.unregister(this);
    }

}
