/*
 * Asks UserModel for version update information and for user information, and casts each result to
 * its bean type before handing it to the view. Both calls share one model that is created on first
 * use. A failure in either call is not passed on, so the view hears nothing.
 */
package com.garteto.cow.presenter;

import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.garteto.cow.bean.UserInfoBean;
import com.garteto.cow.bean.VersionInfoBean;
import com.garteto.cow.model.UserModel;
import com.garteto.cow.view.MainView;

public class MainPresenter extends AbstractPresenter<MainView> {
    private UserModel userModel;

    public void checkUpdateVersion() {
        if (userModel == null) {
            userModel = new UserModel();
        }
        userModel.checkUpdateVersion(new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                // The cast expects the model to deliver a VersionInfoBean here, and a null bean
                // reaches the view unchanged.
                VersionInfoBean versionInfoBean = (VersionInfoBean) bean;
                getView().versionUpdateSuccess(versionInfoBean);
            }

            @Override
            public void resFailure(int resCode, String tip) {

            }
        });
    }

    public void getUserInfo() {
        if (userModel == null) {
            userModel = new UserModel();
        }
        userModel.getUserInfo(new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                UserInfoBean userInfoBean = (UserInfoBean) bean;
                getView().getUserInfoSuccess(userInfoBean);
            }

            @Override
            public void resFailure(int resCode, String tip) {

            }
        });
    }
}
