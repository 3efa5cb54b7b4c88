package com.dream.lib.presenter;

import android.os.Bundle;

import com.dream.lib.view.MvpView;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base presenter. getView() never returns null: while no view is attached it returns a proxy of
 * the view's interfaces whose methods do nothing, so HTTP callbacks landing after onStop are dropped.
 */
public abstract class AbstractPresenter<V extends MvpView> implements MvpPresenter<V> {

    /** 空实现：方法什么都不做，返回 null / 0 / false */
    private static final InvocationHandler NO_OP = (proxy, method, args) -> {
        Class<?> type = method.getReturnType();
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    };

    private V view;
    private V emptyView;

    @Override
    public void onViewAttach(V view) {
        this.view = view;
        // 记住view实现的接口，解绑后用它们生成空实现
        Set<Class<?>> types = new LinkedHashSet<>();
        for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (MvpView.class.isAssignableFrom(i)) types.add(i);
            }
        }
        emptyView = noOpView(view.getClass().getClassLoader(), types.toArray(new Class<?>[0]));
    }

    @Override
    public void onViewDetach() {
        view = null;
    }

    @Override
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    /**
     * The attached view, or a no-op stand-in while detached; never null.
     */
    public V getView() {
        if (view != null) return view;
        if (emptyView == null) {
            // 还没绑定过view：按泛型参数 V 生成空实现
            Class<?> type = viewType();
            emptyView = noOpView(type.getClassLoader(), type);
        }
        return emptyView;
    }

    /** V as declared by the subclass, e.g. LoginPresenter extends AbstractPresenter&lt;LoginView&gt;. */
    private Class<?> viewType() {
        Type t = getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (arg instanceof Class) return (Class<?>) arg;
        }
        return MvpView.class;
    }

    @SuppressWarnings("unchecked")
    private static <T> T noOpView(ClassLoader loader, Class<?>... types) {
        return (T) Proxy.newProxyInstance(loader, types, NO_OP);
    }
}
