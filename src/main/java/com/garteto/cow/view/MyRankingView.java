/*
 * Callback contract for a view bound to MyRankingPresenter. It covers paged RankingInfoBean
 * results for refresh, load-more and first load, their failures, and an init failure code.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.RankingInfoBean;
import com.garteto.cow.presenter.MyRankingPresenter;

import java.util.List;

public interface MyRankingView extends MvpView<MyRankingPresenter> {
    void refresh(List<RankingInfoBean> list);

    void refreshFail();

    void loadMore(List<RankingInfoBean> list);

    void loadData(List<RankingInfoBean> list);

    void loadFail();

    void initFail(int code);
}
