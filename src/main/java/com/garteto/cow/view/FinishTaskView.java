/*
 * Callback contract for a view bound to FinishTaskPresenter, covering task details or a request
 * error code, plus successful task and lock-state updates.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.presenter.FinishTaskPresenter;

public interface FinishTaskView extends MvpView<FinishTaskPresenter> {
    void taskInfoSuccess(TaskInfoBean taskInfoBean);

    void taskInfoReqFail(int errorCode);

    void updateTaskSuccess();

    void updateLockStateSuccess();
}
