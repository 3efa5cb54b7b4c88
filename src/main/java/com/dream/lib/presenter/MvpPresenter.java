package com.dream.lib.presenter;

import android.os.Bundle;

import com.dream.lib.view.MvpView;

/**
 * Presenter contract driven by MvpDelegateImpl (attach/detach, state) and PresenterCache (destroy).
 */
public interface MvpPresenter<V extends MvpView> {

    void onViewAttach(V view);

    void onViewDetach();

    boolean isViewAttached();

    void onSaveInstanceState(Bundle outState);

    void onViewStateRestored(Bundle savedInstanceState);

    /** Called once, when the presenter leaves the cache for good. */
    void onDestroy();
}
