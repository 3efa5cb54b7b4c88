/*
 * Loads pages of document records, 20 per page, through a lazily created LockTaskModel, passing
 * the given title along with each request. Each reply goes to the DocumentCheckView callback that
 * matches the kind of request: initial load, search, refresh or load-more.
 */
package com.garteto.cow.presenter;

import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.garteto.cow.bean.DocumentInfoBean;
import com.garteto.cow.bean.DocumentListInfoBean;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.view.DocumentCheckView;

import java.util.List;

public class DocumentCheckPresenter extends AbstractPresenter<DocumentCheckView> {
    private LockTaskModel lockTaskModel;

    public void getDocumentList(String title, final int page, final boolean isInit, final boolean isSearch) {
        if (lockTaskModel == null) {
            lockTaskModel = new LockTaskModel();
        }
        lockTaskModel.getDocumentList(title, page, 20, new ResponseResult() {
            @Override
            public void resSuccess(Object res) {
                DocumentListInfoBean bean = (DocumentListInfoBean) res;
                if (bean != null) {
                    List<DocumentInfoBean> list = bean.records;
                    // Checks run in the order isInit, isSearch, then page; isInit and isSearch
                    // both true goes to loadData, and a search on page 1 goes to searchSuccess,
                    // not refresh.
                    if (isInit) {
                        getView().loadData(list);
                    } else if (isSearch) {
                        getView().searchSuccess(list);
                    } else {
                        if (page == 1) {
                            getView().refresh(list);
                        } else {
                            getView().loadMore(list);
                        }
                    }
                } else {
                    // A null bean follows the same routing with a null list.
                    if (isInit) {
                        getView().loadData(null);
                    } else if (isSearch) {
                        getView().searchSuccess(null);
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
                // Only the initial-load failure passes the code to the view; search, refresh and
                // load-more failures drop both code and reason.
                if (isInit) {
                    getView().initFail(code);
                } else if (isSearch) {
                    getView().searchFail();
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
