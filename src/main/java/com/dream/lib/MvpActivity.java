/*
 * An AppCompatActivity that serves as its own MVP view and hands presenter lifecycle to an
 * MvpDelegateImpl built in onCreate. The delegate returns the presenter from onCreate, attaches
 * the view in onStart, detaches it in onStop, and saves and restores state. finish and back
 * navigation destroy the presenter before the activity closes.
 */
package com.dream.lib;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dream.lib.delegate.MvpDelegateCallbacks;
import com.dream.lib.delegate.MvpDelegateImpl;
import com.dream.lib.presenter.MvpPresenter;
import com.dream.lib.view.MvpView;

public abstract class MvpActivity<V extends MvpView<P>, P extends MvpPresenter<V>> extends AppCompatActivity
        implements MvpDelegateCallbacks<V, P>, MvpView<P> {

    private MvpDelegateImpl<V, P> delegate;
    private P presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.delegate = new MvpDelegateImpl<>(this);
        // The delegate must exist before any other lifecycle override runs, since each one below
        // calls it.
        this.presenter = delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        delegate.detachView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.attachView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        delegate.onViewStateRestored(savedInstanceState);
    }

    @Override
    public String getPresenterKey() {
        // Two live instances of the same class return the same key.
        return getClass().getSimpleName();
    }

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public V getMvpView() {
        // Unchecked cast that holds only if the concrete subclass implements V.
        return (V) this;
    }

    @Override
    public void finish() {
        delegate.destroyPresenter();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        delegate.destroyPresenter();
        super.onBackPressed();
    }
}
