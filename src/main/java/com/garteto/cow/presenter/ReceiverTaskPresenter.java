/*
 * Loads a single task by id and lets the user accept it, both through one LockTaskModel created on
 * first use. getTaskInfo reports the task or the failure code straight to the view, with no
 * dialog. updateTask shows a loading dialog and sends the task id with the fixed value 1. On
 * success it toasts and calls updateTaskSuccess.
 */
package com.garteto.cow.presenter;

import android.content.Context;

import com.dream.lib.dialog.LoadingProgressDialog;
import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.dream.lib.util.ToastUtil;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.view.ReceiverTaskView;

public class ReceiverTaskPresenter extends AbstractPresenter<ReceiverTaskView> {
    private LockTaskModel lockTaskModel;
    private LoadingProgressDialog loadingDialog;

    public void getTaskInfo(String taskId) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        lockTaskModel.getTaskInfo(taskId, new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                TaskInfoBean taskInfoBean = (TaskInfoBean) bean;
                getView().taskInfoSuccess(taskInfoBean);
            }

            @Override
            public void resFailure(int resCode, String tip) {
                getView().taskInfoReqFail(resCode);
            }
        });
    }

    public void updateTask(Context context, String taskId) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
        }
        // The dialog is built from the first context passed in and reused afterwards. Both
        // callbacks dismiss it, and a failure only toasts the server's tip without notifying the
        // view.
        loadingDialog.show();
        lockTaskModel.updateTask(taskId, 1, new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                loadingDialog.dismiss();
                ToastUtil.showToast("任务接收成功");
                getView().updateTaskSuccess();
            }

            @Override
            public void resFailure(int resCode, String tip) {
                loadingDialog.dismiss();
                ToastUtil.showToast(tip);
            }
        });
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        // Stops any pending getTaskInfo or updateTask request on the shared model.
        if (lockTaskModel != null) {
            lockTaskModel.cancelRequest();
        }
    }
}
