/*
 * Forwards chart-data and paged task-list requests to a lazily created LockTaskModel and passes
 * each reply to one AreaStatisticsView callback. Both requests use the same model instance, and
 * cancelRequest cancels through it, so calling cancelRequest before any request does nothing.
 */
package com.garteto.cow.presenter;

import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.bean.TaskListBean;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.view.AreaStatisticsView;

import java.util.List;

public class AreaStatisticsPresenter extends AbstractPresenter<AreaStatisticsView> {

    /**
     * Stays null until the first request creates it, then is reused for every later request.
     */
    private LockTaskModel lockTaskModel;

    public void getAreaChartData() {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        lockTaskModel.getAreaChartData(new ResponseResult() {
            @Override
            public void resSuccess(Object res) {
                // Raw cast; the element type is whatever the model delivered.
                List list = (List) res;
                getView().chartDataSuccess(list);
            }

            @Override
            public void resFailure(int code, String reason) {
                getView().chartDataFail();
            }
        });
    }

    public void getAreaTaskList(final int page, final boolean isInit) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        // The page size is fixed at 10 for this list.
        lockTaskModel.getAreaTaskList(page, 10, new ResponseResult() {
            @Override
            public void resSuccess(Object res) {
                TaskListBean taskListBean = (TaskListBean) res;
                if (taskListBean != null) {
                    List<TaskInfoBean> records = taskListBean.records;
                    // isInit is checked before page: page 1 with isInit true goes to loadData,
                    // page 1 without it goes to refresh, and page 3 goes to loadMore.
                    if (isInit) {
                        getView().loadData(records);
                    } else {
                        if (page == 1) {
                            getView().refresh(records);
                        } else {
                            getView().loadMore(records);
                        }
                    }
                } else {
                    // A null bean follows the same routing but passes null, so each view method
                    // must accept a null list.
                    if (isInit) {
                        getView().loadData(null);
                    } else {
                        if (page == 1) {
                            getView().refresh(null);
                        } else {
                            getView().loadMore(null);
                        }
                    }
                }
            }

            @Override
            public void resFailure(int code, String reason) {
                // Failures use the same three-way routing; only the initial load passes the error
                // code on to the view.
                if (isInit) {
                    getView().initFail(code);
                } else {
                    if (page == 1) {
                        getView().refreshFail();
                    } else {
                        getView().loadFail();
                    }
                }
            }
        });
    }

    public void cancelRequest() {
        if (lockTaskModel != null) {
            lockTaskModel.cancelRequest();
        }
    }
}
