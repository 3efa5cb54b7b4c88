/*
 * Callback contract for a view bound to OnlineCoursesPresenter. It covers paged VideoInfoBean
 * results for refresh, load-more and first load, their failures, an init failure code, and search
 * outcomes.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.VideoInfoBean;
import com.garteto.cow.presenter.OnlineCoursesPresenter;

import java.util.List;

public interface OnlineCoursesView extends MvpView<OnlineCoursesPresenter> {
    void refresh(List<VideoInfoBean> list);

    void refreshFail();

    void loadMore(List<VideoInfoBean> list);

    void loadData(List<VideoInfoBean> list);

    void loadFail();

    void initFail(int code);

    void searchSuccess(List<VideoInfoBean> list);
    void searchFail();
}
