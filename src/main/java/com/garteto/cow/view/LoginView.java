/*
 * Callback contract for a view bound to LoginPresenter, with a notice of login success.
 */
package com.garteto.cow.view;

import com.dream.lib.view.MvpView;
import com.garteto.cow.presenter.LoginPresenter;

public interface LoginView extends MvpView<LoginPresenter> {
    void loginSuccess();
}
