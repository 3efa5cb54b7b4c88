/*
 * Fragment base that forwards lifecycle events to an MvpDelegateImpl, which supplies the presenter
 * in onCreate. The view is attached between onStart and onStop, and optionally between onResume
 * and onPause. The presenter is destroyed only when the host activity is finishing, checked in
 * both onPause and onDestroy, so teardown without a finishing activity never calls
 * destroyPresenter.
 */
package com.dream.lib.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dream.lib.delegate.MvpDelegate;
import com.dream.lib.delegate.MvpDelegateCallbacks;
import com.dream.lib.delegate.MvpDelegateImpl;
import com.dream.lib.presenter.MvpPresenter;

public abstract class MvpFragment<V extends MvpView<P>, P extends MvpPresenter<V>>
        extends Fragment implements MvpDelegateCallbacks<V, P>, MvpView<P> {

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
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restored state is handed to the delegate after the framework has restored the view
        // hierarchy.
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
        
        // getActivity() is used without a check, so this relies on the fragment still being
        // attached; the same finishing check repeats in onDestroy, so both callbacks may reach
        // destroyPresenter.
        if(getActivity().isFinishing()){
        	mvpDelegate.destroyPresenter();
        }
        
    }

    @Override 
	public void onDestroy() { 
    	if (getActivity().isFinishing()) { 
    		mvpDelegate.destroyPresenter();
    	} 
    	super.onDestroy(); 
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

        // Reattaches the view when a result comes back, separately from the start and resume
        // attaches.
        mvpDelegate.attachView();
    }

    /**
     * Return the mvp presenter.
     *
     * @return MvpPresenter
     */
    @Override
    public P getPresenter() {
        return presenter;
    }

    /**
     * Return a key identifying the presenter. Default implementation
     * is to use the simple class name.
     *
     * @return presenter key
     */
    @Override
    public String getPresenterKey() {
        // All instances of the same subclass share this key.
        return this.getClass().getSimpleName();
    }

    /**
     * Return `true` to also attach the view in `onResume()` and detach it in `onPause()`.
     *
     * @return boolean
     */
    public boolean attachOnResumeDetachOnPause() {
        // Defaults to false, so only onStart and onStop attach and detach.
        return false;
    }

    /**
     * Return the mvp view.
     *
     * @return MvpView
     */
    @SuppressWarnings("unchecked")
    @Override
    public V getMvpView() {
        // Unchecked cast, valid only when the subclass itself implements V.
        return (V) this;
    }
}
