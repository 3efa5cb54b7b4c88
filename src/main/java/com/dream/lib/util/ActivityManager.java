/*
 * Keeps one process-wide list of weak references to activities so that all of them, or all but one
 * class, can be finished together. addActivity prunes before adding, so entries whose activity was
 * collected, is finishing or is destroyed do not pile up. reLongin and AppExit loop over a
 * snapshot from liveActivities, so finishing an activity cannot disturb the loop.
 */
package com.dream.lib.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity 栈管理。Activities are held weakly and pruned when finishing or destroyed, because
 * nothing removes them explicitly.
 */
public class ActivityManager {
    /**
     * Created eagerly, so getAppManager needs no lock.
     */
    private static final ActivityManager INSTANCE = new ActivityManager();
    /**
     * Weak references let a destroyed activity be collected even though nothing removes it from
     * the list.
     */
    private final List<WeakReference<Activity>> activityStack = new ArrayList<>();

    private ActivityManager() {
    }

    /**
     * 单例
     */
    public static ActivityManager getAppManager() {
        return INSTANCE;
    }

    /**
     * 添加Activity到栈
     */
    public synchronized void addActivity(Activity activity) {
        prune();
        activityStack.add(new WeakReference<>(activity));
    }

    /**
     * 重新登录：结束除 keep 类以外的所有Activity
     */
    public synchronized void reLongin(Class<?> keep) {
        for (Activity activity : liveActivities()) {
            // Compares the exact class, so a subclass of keep is finished too.
            if (activity.getClass() != keep) {
                activity.finish();
            }
        }
        // The activities just finished now report isFinishing, so this drops their entries.
        prune();
    }

    /**
     * 退出应用程序
     */
    public synchronized void AppExit(Context context) {
        for (Activity activity : liveActivities()) {
            activity.finish();
        }
        activityStack.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns a new list of the activities that are still reachable and neither finishing nor
     * destroyed.
     */
    private List<Activity> liveActivities() {
        List<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> ref : activityStack) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                list.add(activity);
            }
        }
        return list;
    }

    private void prune() {
        Iterator<WeakReference<Activity>> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            }
        }
    }
}
