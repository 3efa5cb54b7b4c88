/*
 * Declares the callbacks for a view bound to AreaStatisticsPresenter through MvpView. They cover
 * paged TaskInfoBean results for refresh, load-more and first load, the failures of each, an init
 * failure with a code, and chart data outcomes.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.ChartInfoBean;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.presenter.AreaStatisticsPresenter;

import java.util.List;

public interface AreaStatisticsView extends MvpView<AreaStatisticsPresenter> {
    void refresh(List<TaskInfoBean> list);

    void refreshFail();

    void loadMore(List<TaskInfoBean> list);

    void loadData(List<TaskInfoBean> list);

    void loadFail();

    void initFail(int code);

    void chartDataSuccess(List<ChartInfoBean> chartInfoBeans);

    void chartDataFail();
}
