/*
 * Callback contract for a view bound to LockTaskPresenter. It covers paged TaskInfoBean results
 * for refresh, load-more and first load, their failures, and an init failure code.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.presenter.LockTaskPresenter;

import java.util.List;

public interface LockTaskView extends MvpView<LockTaskPresenter> {
    void refresh(List<TaskInfoBean> list);

    void refreshFail();

    void loadMore(List<TaskInfoBean> list);

    void loadData(List<TaskInfoBean> list);

    void loadFail();

    void initFail(int code);
}
