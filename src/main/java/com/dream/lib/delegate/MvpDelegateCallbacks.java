package com.dream.lib.delegate;

import com.dream.lib.presenter.MvpPresenter;
import com.dream.lib.view.MvpView;

/**Element for the MVP delegate
 */
public interface MvpDelegateCallbacks<V extends MvpView<P>,P extends MvpPresenter<V>> {
    /**
     * Creates a Presenter
     */
    P createPresenter();

    /**
     * Return the mvpview associated to the delegate
     * This should always return the same Mvpview,it's like save a reference
     */
    V getMvpView();
}
