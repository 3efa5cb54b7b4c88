/*
 * Hands out the application context held by BaseApplication and resolves colour resource ids
 * against it with ContextCompat.
 */
package com.dream.lib.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.dream.lib.base.BaseApplication;

/**
 * UI 相关工具
 */
public class UIUtil {

    /**
     * 全局上下文
     */
    public static Context getContext() {
        return BaseApplication.getContext();
    }

    /**
     * 获取颜色值
     */
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }
}
