package com.dream.lib.cache;

import androidx.annotation.Nullable;

import com.dream.lib.presenter.MvpPresenter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide map from key to presenter. LinkedHashMap keeps insertion order, so clear(true)
 * destroys presenters in that order.
 */
public class PresenterCache {
    /**
     * Cached presenters.
     */
    private Map<String, MvpPresenter<?>> presenters;

    private static PresenterCache instance;

    /**
     * Protected, so instances come from getInstance or subclasses.
     */
    protected PresenterCache() {
        presenters = new LinkedHashMap<>();
    }


    /**
     * Created lazily on the first call.
     */
    public static PresenterCache getInstance() {
        if (instance == null) {
            synchronized (PresenterCache.class) {
                instance = new PresenterCache();
            }
        }
        return instance;
    }

    /**
     * Cache {@code presenter} under the given {@code id} in the cache.
     *
     * @param id        the id of the presenter to cache.
     * @param presenter the presenter to cache.
     */
    public synchronized void cache(String id, MvpPresenter<?> presenter) {
        MvpPresenter<?> oldPresenter = presenters.put(id, presenter);
        // Replacing a different presenter under the same id destroys the old one. Caching the same
        // instance again leaves it alive.
        if (oldPresenter != null && oldPresenter != presenter) {
            oldPresenter.onDestroy();
        }
    }

    /**
     * Remove the presenter from the cache and destroy it.
     * Note that destroying a presenter is an irreversible action.
     *
     * @param id the presenter's id to remove.
     */
    public synchronized void remove(String id) {
        remove(id, true);
    }

    /**
     * Remove the presenter from the cache and destroy it if {@code destroy} is true.
     * Note that destroying a presenter is an irreversible action.
     *
     * @param id      the presenter's id to remove.
     * @param destroy if true the presenter's {@link MvpPresenter#onDestroy()} method will be
     *                automatically called.
     */
    public synchronized void remove(String id, boolean destroy) {
        MvpPresenter<?> presenter = presenters.remove(id);
        // An unknown id does nothing. With destroy false, the presenter is only dropped and stays
        // usable.
        if (destroy && presenter != null) presenter.onDestroy();
    }

    /**
     * Method that will retrieve a cached presenter by its {@code id}. The presenter can
     * be null, if there was no cached presenter for the given {@code id}.
     *
     * @param id the id of the presenter to retrieve.
     * @param <P> the presenter type.
     * @return return the cached presenter for the given {@code id} or null.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <P extends MvpPresenter<?>> P get(String id) {
        // Returns null for an unknown id. The cast is unchecked, so a wrong P fails only where the
        // caller uses the result.
        MvpPresenter<?> presenter = presenters.get(id);
        if (presenter == null) return null;
        return (P) presenter;
    }

    /**
     * Clears the presenter cache and optionally calling {@link MvpPresenter#onDestroy()}
     * for every element.
     *
     * @param destroy whether {@link MvpPresenter#onDestroy()} should be called for
     *                every element before clearing the list.
     */
    public synchronized void clear(boolean destroy) {
        // With destroy false, references are only dropped and no onDestroy is called.
        if (destroy) {
            for (MvpPresenter<?> presenter : presenters.values()) {
                presenter.onDestroy();
            }
        }
        presenters.clear();
    }
}
