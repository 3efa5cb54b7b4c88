/*
 * Callbacks for a paged task list (first load, refresh and load more, each with its own failure)
 * plus chart data success or failure.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.ChartInfoBean;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.presenter.TodayWorkOrderPresenter;

import java.util.List;

public interface TodayWorkOrderView extends MvpView<TodayWorkOrderPresenter> {

    void initFail(int code);

    void loadData(List<TaskInfoBean> list);

    void refresh(List<TaskInfoBean> list);

    void refreshFail();

    void loadMore(List<TaskInfoBean> list);

    void loadFail();

    void chartDataSuccess(List<ChartInfoBean> list);

    void chartDataFail();
}
