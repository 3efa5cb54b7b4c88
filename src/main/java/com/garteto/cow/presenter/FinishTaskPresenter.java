/*
 * Fetches a task's details, updates the task with status 2 and updates a lock's state with value
 * 1, all through one lazily created LockTaskModel. The two updates share one
 * LoadingProgressDialog. Each update shows it before its request and dismisses it in both
 * callbacks. getTaskInfo shows no dialog and reports both outcomes to the view.
 */
package com.garteto.cow.presenter;

import android.content.Context;

import com.dream.lib.dialog.LoadingProgressDialog;
import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.dream.lib.util.ToastUtil;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.view.FinishTaskView;

public class FinishTaskPresenter extends AbstractPresenter<FinishTaskView> {

    private LockTaskModel lockTaskModel;
    /**
     * Built with the Context of the first update call and reused afterwards, even when later calls
     * pass a different Context.
     */
    private LoadingProgressDialog loadingDialog;

    public void getTaskInfo(String id) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }

        lockTaskModel.getTaskInfo(id, new ResponseResult() {
            @Override
            public void resSuccess(Object res) {
                TaskInfoBean taskInfoBean = (TaskInfoBean) res;
                getView().taskInfoSuccess(taskInfoBean);
            }

            @Override
            public void resFailure(int code, String reason) {
                getView().taskInfoReqFail(code);
            }
        });
    }

    public void updateTask(Context context, String id) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
        }
        loadingDialog.show();
        // Passes 2 as the status; the success toast reports the task as completed before the view
        // is told.
        lockTaskModel.updateTask(id, 2, new ResponseResult() {
            @Override
            public void resSuccess(Object res) {
                loadingDialog.dismiss();
                ToastUtil.showToast("任务已完成");
                getView().updateTaskSuccess();
            }

            @Override
            public void resFailure(int code, String reason) {
                loadingDialog.dismiss();
                // Failure shows the server's reason as a toast and does not notify the view.
                ToastUtil.showToast(reason);
            }
        });
    }

    public void updateLockState(Context context, String id) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
        }
        loadingDialog.show();
        // The prompt text is set after show; updateTask sets no text of its own on this shared
        // dialog.
        loadingDialog.setPromotText("更新锁的状态...");
        lockTaskModel.updateLockState(id, 1, new ResponseResult() {
            @Override
            public void resSuccess(Object res) {
                loadingDialog.dismiss();
                getView().updateLockStateSuccess();
            }

            @Override
            public void resFailure(int code, String reason) {
                loadingDialog.dismiss();
                ToastUtil.showToast(reason);
            }
        });
    }

    /**
     * Does nothing until a request has created the model.
     */
    public void cancelRequest() {
        if (lockTaskModel != null) {
            lockTaskModel.cancelRequest();
        }
    }
}
