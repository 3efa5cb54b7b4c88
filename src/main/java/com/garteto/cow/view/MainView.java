/*
 * Callback contract for a view bound to MainPresenter, which receives the fetched UserInfoBean and
 * a VersionInfoBean for a version update.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.bean.UserInfoBean;
import com.garteto.cow.bean.VersionInfoBean;
import com.garteto.cow.presenter.MainPresenter;

public interface MainView extends MvpView<MainPresenter> {
    void getUserInfoSuccess(UserInfoBean data);
    void versionUpdateSuccess(VersionInfoBean versionInfoBean);
}
