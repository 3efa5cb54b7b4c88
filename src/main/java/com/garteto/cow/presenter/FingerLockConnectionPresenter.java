/*
 * Requests the password for a lock's mac through a lazily created LockTaskModel and passes the
 * returned FingerPasswordInfoBean to the view.
 */
package com.garteto.cow.presenter;

import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.dream.lib.util.ToastUtil;
import com.garteto.cow.bean.FingerPasswordInfoBean;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.view.FingerLockConnectionView;

public class FingerLockConnectionPresenter extends AbstractPresenter<FingerLockConnectionView> {

    private LockTaskModel lockTaskModel;

    public void getFingerLockPassword(String mac) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }

        lockTaskModel.getLockPassword(mac, new ResponseResult() {
            @Override
            public void resSuccess(Object res) {
                // The bean is passed to the view without a null check.
                FingerPasswordInfoBean passwordInfoBean = (FingerPasswordInfoBean) res;
                getView().getFingerPasswordSuccess(passwordInfoBean);

            }

            @Override
            public void resFailure(int code, String reason) {
                // On failure the view is not notified; only the reason is shown as a toast.
                ToastUtil.showToast(reason);
            }
        });
    }
}
