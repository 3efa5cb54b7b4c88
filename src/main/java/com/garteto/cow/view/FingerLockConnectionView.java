/*
 * Callback contract for a view bound to FingerLockConnectionPresenter, which receives a fetched
 * FingerPasswordInfoBean on success.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.FingerPasswordInfoBean;
import com.garteto.cow.presenter.FingerLockConnectionPresenter;

public interface FingerLockConnectionView extends MvpView<FingerLockConnectionPresenter> {
    void getFingerPasswordSuccess(FingerPasswordInfoBean data);
}
