/*
 * Serves a work-order screen from one LockTaskModel: a chart data request whose list goes straight
 * to the view, and a paged task list queried with the current time from DateUtil. The paged list
 * uses the same routing as the other list screens. isInit selects the initial load; otherwise page
 * 1 is a refresh and later pages go to loadMore. cancelRequest stops requests on the shared model.
 */
package com.garteto.cow.presenter;

import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.dream.lib.util.DateUtil;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.bean.TaskListBean;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.view.TodayWorkOrderView;

import java.util.List;

public class TodayWorkOrderPresenter extends AbstractPresenter<TodayWorkOrderView> {
    private LockTaskModel lockTaskModel;

    public void getTodayWorkOrderChartData() {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        lockTaskModel.getTodayWorkOrderChartData(new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                // A raw List is passed on unchecked, and a null bean reaches chartDataSuccess as
                // null. Any failure goes to chartDataFail without a code or tip.
                List dataList = (List) bean;
                getView().chartDataSuccess(dataList);
            }

            @Override
            public void resFailure(int resCode, String tip) {
                getView().chartDataFail();
            }
        });
    }

    public void getLockTaskList(final int pageNumber, final boolean isInit) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        // Page size here is 10. The two leading filters are passed as null, and the date comes
        // from DateUtil.getCurrentTime with a null argument, along with the fixed value "1".
        lockTaskModel.getLockTaskList(null, null, pageNumber, 10,
                DateUtil.getCurrentTime(null), "1", new ResponseResult() {
                    @Override
                    public void resSuccess(Object bean) {
                        TaskListBean taskListBean = (TaskListBean) bean;
                        if (taskListBean != null) {
                            List<TaskInfoBean> dataList = taskListBean.records;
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
                            // A null body still counts as a success and reaches the view as a null
                            // list.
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
                        // For example, isInit false with pageNumber 1 reports refreshFail, and
                        // pageNumber 2 reports loadFail.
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
     * 停止网络请求
     */
    public void cancelRequest() {
        if (lockTaskModel != null) {
            lockTaskModel.cancelRequest();
        }
    }
}
