/*
 * Drives a TestActivity through its lifecycle with Robolectric and checks, step by step, when the
 * presenter's view is attached, what getView returns while detached, that recreation keeps the
 * same presenter, and that finishing destroys it once and clears its cache entry.
 */
package com.dream.lib.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dream.lib.MvpActivity;
import com.dream.lib.cache.PresenterCache;
import com.dream.lib.view.MvpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The MVP delegate keeps, reattaches and destroys the presenter through an activity's lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractPresenterTest {

    public interface TestView extends MvpView<TestPresenter> {
        int count();
    }

    public static class TestPresenter extends AbstractPresenter<TestView> {
        /**
         * Counts onDestroy calls, so recreation can be told apart from finishing.
         */
        int destroyed;

        @Override
        public void onDestroy() {
            super.onDestroy();
            destroyed++;
        }
    }

    public static class TestActivity extends MvpActivity<TestView, TestPresenter> implements TestView {
        @Override
        public TestPresenter createPresenter() {
            return new TestPresenter();
        }

        @Override
        public int count() {
            // Non-zero so the real view can be told from the no-op view, which returns 0.
            return 7;
        }
    }

    @Test
    public void presenterFollowsActivityLifecycle() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).create();
        TestPresenter presenter = controller.get().getPresenter();
        assertFalse(presenter.isViewAttached());
        // Never attached yet: a no-op view of type V
        assertEquals(0, presenter.getView().count());

        controller.start();
        // The view is attached at start, not at create.
        assertSame(controller.get(), presenter.getView());
        controller.postCreate(null).resume();

        // Stopping detaches, and getView then gives a no-op view rather than the activity or null.
        controller.pause().stop();
        assertFalse(presenter.isViewAttached());
        TestView detached = presenter.getView();
        assertNotNull(detached);
        assertNotSame(controller.get(), detached);
        assertEquals(0, detached.count());

        controller.restart();
        assertSame(controller.get(), presenter.getView());

        TestActivity first = controller.get();
        // Recreation builds a new activity but takes the same presenter back, attached to the new
        // view and not destroyed.
        controller.resume().recreate();
        assertNotSame(first, controller.get());
        assertSame(presenter, controller.get().getPresenter());
        assertSame(controller.get(), presenter.getView());
        assertEquals(0, presenter.destroyed);

        // Finishing is what destroys the presenter, once, and removes it from PresenterCache.
        controller.get().finish();
        assertEquals(1, presenter.destroyed);
        assertFalse(presenter.isViewAttached());
        assertNull(PresenterCache.getInstance().get(controller.get().getPresenterKey()));
    }
}
