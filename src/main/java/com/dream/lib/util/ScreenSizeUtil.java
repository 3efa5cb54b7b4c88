/*
 * Lazily created singleton that reports the display's width and height in pixels from the
 * application context's resources.
 */
package com.dream.lib.util;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenSizeUtil {
    private static ScreenSizeUtil instance;
    private final Context context;

    private ScreenSizeUtil(Context context) {
        // Holding the application context keeps the singleton from retaining an activity that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenSizeUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenSizeUtil(context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
