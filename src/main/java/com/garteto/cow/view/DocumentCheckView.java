/*
 * Callback contract for a view bound to DocumentCheckPresenter via MvpView. It covers paged
 * DocumentInfoBean results for refresh, load-more and first load, their failures, an init failure
 * code, and search outcomes.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.DocumentInfoBean;
import com.garteto.cow.presenter.DocumentCheckPresenter;

import java.util.List;

public interface DocumentCheckView extends MvpView<DocumentCheckPresenter> {
    void refresh(List<DocumentInfoBean> list);

    void refreshFail();

    void loadMore(List<DocumentInfoBean> list);

    void loadData(List<DocumentInfoBean> list);

    void loadFail();

    void initFail(int code);

    void searchSuccess(List<DocumentInfoBean> list);
    void searchFail();
}
