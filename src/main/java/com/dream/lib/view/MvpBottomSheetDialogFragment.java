/*
 * Bottom-sheet dialog base that forwards lifecycle events to an MvpDelegateImpl, which supplies
 * the presenter. The delegate is built in onCreate, and every later callback uses it. The view is
 * attached in onStart and detached in onStop, and optionally on resume and pause too; the
 * presenter is destroyed when the dialog is dismissed.
 */
package com.dream.lib.view;

import android.content.Intent;
import android.os.Bundle;

import com.dream.lib.delegate.MvpDelegate;
import com.dream.lib.delegate.MvpDelegateCallbacks;
import com.dream.lib.delegate.MvpDelegateImpl;
import com.dream.lib.presenter.MvpPresenter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class MvpBottomSheetDialogFragment<V extends MvpView<P>, P extends MvpPresenter<V>>
        extends BottomSheetDialogFragment implements MvpDelegateCallbacks<V, P>, MvpView<P> {

    private MvpDelegate<V, P> mvpDelegate;

    private P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpDelegate = new MvpDelegateImpl<>(this);
        presenter = mvpDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mvpDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved view state reaches the delegate from onActivityCreated here, not from
        // onViewStateRestored.
        mvpDelegate.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        mvpDelegate.detachView();
    }

    @Override
    public void onStart() {
        super.onStart();
        mvpDelegate.attachView();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (attachOnResumeDetachOnPause()) {
            mvpDelegate.detachView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (attachOnResumeDetachOnPause()) {
            mvpDelegate.attachView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reattaches the view whenever a result arrives, separately from the start and resume
        // attaches.
        mvpDelegate.attachView();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Ties the presenter's end to the dialog being dismissed rather than to the fragment being
        // destroyed.
        mvpDelegate.destroyPresenter();
    }

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public String getPresenterKey() {
        // Every instance of the same subclass yields the same key.
        return this.getClass().getSimpleName();
    }

    /**
     * Return `true` to also attach the view in `onResume()` and detach it in `onPause()`.
     *
     * @return boolean
     */
    public boolean attachOnResumeDetachOnPause() {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getMvpView() {
        // Unchecked cast, valid only when the subclass itself implements V.
        return (V) this;
    }
}
