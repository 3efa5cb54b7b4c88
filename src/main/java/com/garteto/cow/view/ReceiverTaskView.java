/*
 * Callbacks the task presenter uses to report a loaded task, a successful update, or a failure
 * code.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.presenter.ReceiverTaskPresenter;

public interface ReceiverTaskView extends MvpView<ReceiverTaskPresenter> {

    void taskInfoSuccess(TaskInfoBean bean);

    void updateTaskSuccess();

    void taskInfoReqFail(int code);
}
