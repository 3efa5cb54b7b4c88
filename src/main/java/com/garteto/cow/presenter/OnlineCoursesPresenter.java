/*
 * Fetches a list of videos filtered by videoName from LockTaskModel, 20 per page, and forwards it
 * to the view. The flags pick the view method in a fixed order: isInit first, then isSearch, then
 * page 1 as a refresh and any other page as loadMore, with matching failure methods. A null
 * response body takes the same route with a null list.
 */
package com.garteto.cow.presenter;

import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.garteto.cow.bean.VideoInfoBean;
import com.garteto.cow.bean.VideoListInfoBean;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.view.OnlineCoursesView;

import java.util.List;

public class OnlineCoursesPresenter extends AbstractPresenter<OnlineCoursesView> {
    private LockTaskModel lockTaskModel;

    /**
     * Because isInit is checked first, a call with both isInit and isSearch true reports through
     * loadData, not searchSuccess. A search ignores pageNumber when choosing the view method, so
     * isSearch true with page 2 still calls searchSuccess.
     */
    public void getVideoList(String videoName, final int pageNumber, final boolean isInit, final boolean isSearch) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        lockTaskModel.getVedioList(videoName, pageNumber, 20, new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                VideoListInfoBean videoListInfoBean = (VideoListInfoBean) bean;
                if (videoListInfoBean != null) {
                    List<VideoInfoBean> dataList = videoListInfoBean.records;
                    if (isInit) {
                        getView().loadData(dataList);
                    } else if (isSearch) {
                        getView().searchSuccess(dataList);
                    } else {
                        if (pageNumber == 1) {
                            getView().refresh(dataList);
                        } else {
                            getView().loadMore(dataList);
                        }
                    }
                } else {
                    if (isInit) {
                        getView().loadData(null);
                    } else if (isSearch) {
                        getView().searchSuccess(null);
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
                // Only the initial-load failure passes resCode to the view; search, refresh and
                // load-more failures carry neither a code nor the tip.
                if (isInit) {
                    getView().initFail(resCode);
                } else if (isSearch) {
                    getView().searchFail();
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
