/*
 * Resolves app-specific directories, preferring external storage and falling back to internal
 * storage when the external directory is null.
 */
package com.dream.lib.util;

import android.content.Context;

import com.dream.lib.base.BaseApplication;

import java.io.File;

/**
 * 文件目录工具
 */
public class FileUtil {

    /**
     * 应用根目录（外部存储的应用私有目录，不可用时为内部files目录），不以分隔符结尾
     */
    public static String getAbsRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 缓存目录，以分隔符结尾，可直接拼接文件名
     */
    public static String getCacheDir() {
        Context context = BaseApplication.getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The trailing separator lets callers append a file name directly, unlike getAbsRootDir.
        return dir.getAbsolutePath() + File.separator;
    }
}
