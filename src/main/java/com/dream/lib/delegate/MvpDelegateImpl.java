/*
 * Ties an MVP view's lifecycle to its presenter. onCreate must run first: it looks the presenter
 * up in the shared PresenterCache under the view's key, creating and caching one through the
 * callbacks if none is found. Every later method does nothing while no presenter was obtained.
 * Saving and restoring state detaches and reattaches the view around the presenter's own state
 * handling, and destroyPresenter drops the cache entry so the next onCreate builds a fresh
 * presenter.
 */
package com.dream.lib.delegate;

import android.os.Bundle;

import com.dream.lib.cache.PresenterCache;
import com.dream.lib.presenter.MvpPresenter;
import com.dream.lib.view.MvpView;

/** Implemented delegate
 * Keeps the presenter in the PresenterCache under the view's presenter key,
 * and attaches or detaches the view as the lifecycle goes on.
 */
public class MvpDelegateImpl<V extends MvpView<P>,P extends MvpPresenter<V>> implements MvpDelegate<V,P>{
    private MvpDelegateCallbacks<V,P> callbacks;
    private P presenter;
    private V view;
    private PresenterCache presenterCache;
    public MvpDelegateImpl(MvpDelegateCallbacks<V, P> callbacks) {
        this.callbacks = callbacks;
        // The view is read once here and reused for every attach, so the callbacks must return it
        // before construction ends.
        this.view = callbacks.getMvpView();
        this.presenterCache = PresenterCache.getInstance();
    }

    @Override
    public P onCreate(Bundle saveInstanceState) {
        String presenterKey = view.getPresenterKey();
        presenter = presenterCache.get(presenterKey);
        if (presenter == null) {
            presenter = callbacks.createPresenter();
            // If createPresenter returns null, nothing is cached and null is returned.
            if (presenter != null) {
                presenterCache.cache(presenterKey, presenter);
            }
        } else {
            presenterCache.cache(presenterKey, presenter);
        }
        return presenter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //这里有点不平衡，可以不进行系列化保存，先这样使用着，
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
            // The view is detached after the save, so it is no longer attached once state is
            // saved; onViewStateRestored reattaches it.
            if (presenter.isViewAttached()) {
            	presenter.onViewDetach();
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (presenter != null) {
            if (!presenter.isViewAttached()) {
                // The presenter is reattached before the restore, so it has a view while handling
                // the restored state.
                presenter.onViewAttach(view);
            }
            presenter.onViewStateRestored(savedInstanceState);
        }
    }

    @Override
    public void attachView() {
        if (presenter != null && !presenter.isViewAttached()) {
            presenter.onViewAttach(view);
        }
    }

    @Override
    public void detachView() {
        if (presenter != null && presenter.isViewAttached()) {
            presenter.onViewDetach();
        }
    }

    @Override
    public void destroyPresenter() {
        if (presenter != null) {
            // Unlike detachView, this detaches without checking isViewAttached. The presenter
            // field stays set after its cache entry is removed.
            presenter.onViewDetach();
            presenterCache.remove(view.getPresenterKey());
        }
    }
}
