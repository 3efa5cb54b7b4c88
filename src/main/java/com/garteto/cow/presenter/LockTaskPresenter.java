/*
 * Loads pages of lock tasks for the given index, 10 per page, through a lazily created
 * LockTaskModel, routing each reply to LockTaskView as an initial load, refresh or load-more.
 * Whenever a first page arrives, by initial load or by refresh, it also posts a TaskCountEvent
 * through EventBusUtil. The event carries the list total and the index. Null replies and failures
 * post no event.
 */
package com.garteto.cow.presenter;

import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.bean.TaskListBean;
import com.garteto.cow.event.TaskCountEvent;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.util.EventBusUtil;
import com.garteto.cow.view.LockTaskView;

import java.util.List;

public class LockTaskPresenter extends AbstractPresenter<LockTaskView> {

    private LockTaskModel lockTaskModel;

    public void getLockTaskList(final int index, final int page, final boolean isInit) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        // index is turned into a string, so 2 becomes "2"; the null arguments are passed through
        // unchanged.
        lockTaskModel.getLockTaskList(null, "" + index, page, 10, null, null, new ResponseResult() {
            @Override
            public void resSuccess(Object res) {
                TaskListBean taskListBean = (TaskListBean) res;
                if (taskListBean != null) {
                    List<TaskInfoBean> records = taskListBean.records;
                    // Example: index 1 and page 1 with isInit false calls refresh and posts
                    // count=total, index=1, while page 2 calls loadMore and posts nothing.
                    if (isInit) {
                        getView().loadData(records);
                        TaskCountEvent taskCountEvent = new TaskCountEvent();
                        taskCountEvent.count = taskListBean.total;
                        taskCountEvent.index = index;
                        EventBusUtil.post(taskCountEvent);
                    } else {
                        if (page == 1) {
                            getView().refresh(records);
                            TaskCountEvent taskCountEvent = new TaskCountEvent();
                            taskCountEvent.count = taskListBean.total;
                            taskCountEvent.index = index;
                            EventBusUtil.post(taskCountEvent);
                        } else {
                            getView().loadMore(records);
                        }
                    }
                } else {
                    // A null bean routes a null list the same way and posts no count event.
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
                // Failures post no count event; only the initial load passes the code to the view.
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

    /**
     * Does nothing until a request has created the model.
     */
    public void cancelRequest() {
        if (lockTaskModel != null) {
            lockTaskModel.cancelRequest();
        }
    }
}
