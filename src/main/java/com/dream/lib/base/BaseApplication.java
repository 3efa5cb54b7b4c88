/*
 * Keeps the application context and a Handler in static fields, which stay null until onCreate
 * runs.
 */
package com.dream.lib.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class BaseApplication extends Application {

    private static Context context;
    private static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Created on the thread running onCreate, which is the main thread, so posted work runs
        // there.
        handler = new Handler();
    }

    /**
     * 返回全局上下文context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 返回全局handler
     */
    public static Handler getHandler() {
        return handler;
    }
}
