package com.dream.lib.delegate;

import android.os.Bundle;

import com.dream.lib.presenter.MvpPresenter;
import com.dream.lib.view.MvpView;

/**
 * The host forwards its lifecycle callbacks here in order: onCreate, attach and detach as needed,
 * then destroyPresenter.
 */
public interface MvpDelegate<V extends MvpView<P>,P extends MvpPresenter<V>> {
    /** Call this method from Activity#onCreate() or Fragment#onViewCreated(); */
    P onCreate(Bundle bundle);

    /** Call this method from Activity#onSaveInstanceState(Bundle) or Fragment#onSaveInstanceState(Bundle) */
    void onSaveInstanceState(Bundle outState);

    void onViewStateRestored(Bundle savedInstanceState);

    void attachView();

    void detachView();

    void destroyPresenter();
}
