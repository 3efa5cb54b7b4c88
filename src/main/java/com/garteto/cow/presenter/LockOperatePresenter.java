/*
 * Saves lock and unlock operation records and uploads images through one lazily created
 * LockTaskModel, wrapping each request in a shared LoadingProgressDialog. saveOpeLockRecord puts
 * Constant.PHONE_IMEI ahead of the caller's values and reports either outcome to LockOperateView.
 * uploadImage hands the resulting FileInfoBean to the view and reports failures only as a toast.
 */
package com.garteto.cow.presenter;

import android.content.Context;

import com.dream.lib.dialog.LoadingProgressDialog;
import com.dream.lib.http.callback.UploadListener;
import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.dream.lib.util.ToastUtil;
import com.garteto.cow.bean.FileInfoBean;
import com.garteto.cow.config.Constant;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.view.LockOperateView;

public class LockOperatePresenter extends AbstractPresenter<LockOperateView> {

    private LockTaskModel lockTaskModel;
    /**
     * Created with the Context of the first call and shared by both operations afterwards.
     */
    private LoadingProgressDialog loadingDialog;

    public void saveOpeLockRecord(Context context, String userId, String userName, String taskId,
                                  String keyId, String keyCode, String lockId, String lockCode,
                                  int operType, String taskPhotoUrl) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
        }
        // operType 1 shows the lock-record prompt; any other value shows the unlock-record prompt.
        loadingDialog.show();
        if (operType == 1) {
            loadingDialog.setPromotText("正在保存上锁记录...");
        } else {
            loadingDialog.setPromotText("正在保存开锁记录...");
        }
        // Arguments keep the caller's order, with Constant.PHONE_IMEI prepended as the first
        // value.
        lockTaskModel.saveOpeLockRecord(Constant.PHONE_IMEI, userId, userName, taskId, keyId,
                keyCode, lockId, lockCode, operType, taskPhotoUrl, new ResponseResult() {
                    @Override
                    public void resSuccess(Object res) {
                        loadingDialog.dismiss();
                        getView().saveOpeLockRecordSuccess();
                    }

                    @Override
                    public void resFailure(int code, String reason) {
                        loadingDialog.dismiss();
                        // The failure reaches the view without the code or the reason.
                        getView().saveOpeLockRecordReqFail();
                    }
                });
    }

    public void uploadImage(Context context, String imagePath) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
        }
        loadingDialog.show();
        // The first argument is the fixed string "100"; imagePath is passed on as given.
        lockTaskModel.uploadImage("100", imagePath, new ResponseResult() {
            @Override
            public void resSuccess(Object res) {
                FileInfoBean fileInfoBean = (FileInfoBean) res;
                // The view is notified before the dialog is dismissed, the reverse of the order on
                // the failure path.
                getView().uploadImageSuccess(fileInfoBean);
                loadingDialog.dismiss();
            }

            @Override
            public void resFailure(int code, String reason) {
                loadingDialog.dismiss();
                ToastUtil.showToast(reason);
            }
        });
        // The listener is registered after the upload request has already been started.
        lockTaskModel.setUploadListener(new UploadListener() {
            @Override
            public void uploadLength(long currentBytes, long totalBytes, boolean done) {
                // upload progress is not shown
            }
        });
    }

    public void cancelRequest() {
        if (lockTaskModel != null) {
            lockTaskModel.cancelRequest();
        }
    }
}
