/*
 * Sends a login request through UserModel while a loading dialog is shown. On success it stores
 * the returned user id in Constant.USER_ID, saves the login name, user id and token to shared
 * preferences, and then tells the view. On failure it only toasts the server's tip. The model and
 * the dialog are created on first use and reused, and cancelRequest stops requests on that same
 * model.
 */
package com.garteto.cow.presenter;

import android.content.Context;

import com.dream.lib.dialog.LoadingProgressDialog;
import com.dream.lib.intf.ResponseResult;
import com.dream.lib.presenter.AbstractPresenter;
import com.dream.lib.util.SharedPreferencesUtil;
import com.dream.lib.util.ToastUtil;
import com.dream.lib.util.UIUtil;
import com.garteto.cow.bean.LoginResultBean;
import com.garteto.cow.config.Constant;
import com.garteto.cow.model.UserModel;
import com.garteto.cow.view.LoginView;

public class LoginPresenter extends AbstractPresenter<LoginView> {
    private UserModel userModel;
    private LoadingProgressDialog loadingDialog;

    public void login(Context context, String username, String password) {
        if (userModel == null) {
            userModel = new UserModel();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(context);
        }
        // The dialog is dismissed in both callbacks, so each login attempt shows and hides it
        // once.
        loadingDialog.show();
        userModel.login(username, password, new ResponseResult() {
            @Override
            public void resSuccess(Object bean) {
                loadingDialog.dismiss();
                LoginResultBean loginResultBean = (LoginResultBean) bean;
                // This is set before the view is notified, so the id is already in memory when
                // loginSuccess runs.
                Constant.USER_ID = loginResultBean.id;
                SharedPreferencesUtil.putString(UIUtil.getContext(), "login_name", username);
                SharedPreferencesUtil.putString(UIUtil.getContext(), "user_id", loginResultBean.id);
                SharedPreferencesUtil.putString(UIUtil.getContext(), "token", loginResultBean.token);
                getView().loginSuccess();
            }

            @Override
            public void resFailure(int resCode, String tip) {
                loadingDialog.dismiss();
                ToastUtil.showToast(tip);
            }
        });
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        if (userModel != null) {
            userModel.cancelRequest();
        }
    }
}
