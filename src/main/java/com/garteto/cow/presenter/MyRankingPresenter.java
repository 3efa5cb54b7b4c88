/*
 * Loads the user ranking list from LockTaskModel, 20 rows per page, and routes each result to one
 * of three view paths. The path is chosen by the isInit flag and the page number. An initial load
 * goes to loadData or initFail, page 1 after that is a refresh, and any later page is appended
 * through loadMore. cancelRequest stops calls on the same model.
 */
package com.garteto.cow.presenter;

import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.garteto.cow.bean.RankingInfoBean;
import com.garteto.cow.bean.RankingListInfoBean;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.view.MyRankingView;

import java.util.List;

public class MyRankingPresenter extends AbstractPresenter<MyRankingView> {
    private LockTaskModel lockTaskModel;

    /**
     * pageNumber starts at 1. For example, isInit false with pageNumber 3 goes to loadMore, or to
     * loadFail if the request fails.
     */
    public void getRankingList(final int pageNumber, final boolean isInit) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        lockTaskModel.getUserRankingList(pageNumber, 20, new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                RankingListInfoBean rankingListInfoBean = (RankingListInfoBean) bean;
                if (rankingListInfoBean != null) {
                    List<RankingInfoBean> dataList = rankingListInfoBean.records;
                    if (isInit) {
                        getView().loadData(dataList);
                    } else {
                        if (pageNumber == 1) {
                            getView().refresh(dataList);
                        } else {
                            getView().loadMore(dataList);
                        }
                    }
                } else {
                    // A null body is still reported as a success with a null list, so the view
                    // must accept null as well as an empty list.
                    if (isInit) {
                        getView().loadData(null);
                    } else {
                        if (pageNumber == 1) {
                            getView().refresh(null);
                        } else {
                            getView().loadMore(null);
                        }
                    }
                }
            }

            @Override
            public void resFailure(int resCode, String tip) {
                if (isInit) {
                    getView().initFail(resCode);
                } else {
                    if (pageNumber == 1) {
                        getView().refreshFail();
                    } else {
                        getView().loadFail();
                    }
                }
            }
        });
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        if (lockTaskModel != null) {
            lockTaskModel.cancelRequest();
        }
    }
}
