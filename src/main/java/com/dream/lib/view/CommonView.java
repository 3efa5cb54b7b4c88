/*
 * Marker interface binding an MVP view to CommonPresenter.
 */
package com.dream.lib.view;

import com.dream.lib.presenter.CommonPresenter;

public interface CommonView extends MvpView<CommonPresenter> {

}
