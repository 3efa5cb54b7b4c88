package com.dream.lib.view;

import com.dream.lib.presenter.MvpPresenter;

/**
 * Each view states how to create its presenter and gives the key that names it.
 */
public interface MvpView<P extends MvpPresenter> {

    /**
     * createPresenter() to create a presenter
     *
     * @return Created presenter
     */
    P createPresenter();

    /**
     * Return current attached presenter
     *
     * @return null or the current attached presenter
     */
    P getPresenter();

    /**
     * presenter的唯一key
     */
    String getPresenterKey();

}
