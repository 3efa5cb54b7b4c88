/*
 * Callback contract for a view bound to LockOperatePresenter, covering the outcome of saving a
 * lock operation record and an uploaded image's FileInfoBean.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.FileInfoBean;
import com.garteto.cow.presenter.LockOperatePresenter;

public interface LockOperateView extends MvpView<LockOperatePresenter> {
    void saveOpeLockRecordSuccess();

    void saveOpeLockRecordReqFail();

    void uploadImageSuccess(FileInfoBean fileInfoBean);
}
