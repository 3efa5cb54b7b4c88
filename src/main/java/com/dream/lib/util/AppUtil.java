/*
 * Reads the running app's own package info through the global context from UIUtil, and checks
 * whether a process with a given name is running. getPackageInfo returns null when the package is
 * not found, and the version getters turn that into 0 or null.
 */
package com.dream.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 应用信息工具
 */
public class AppUtil {

    /**
     * 获取当前应用的版本号，取不到时返回0
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 获取当前应用的版本名，取不到时返回null
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    /**
     * 判断包名为 pkg 的进程是否在运行
     */
    public static boolean isAppAlive(Context context, String pkg) {
        android.app.ActivityManager am =
                (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list is treated as not running.
        if (processes == null) {
            return false;
        }
        for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
            // The match is exact, so a process whose name adds a suffix to the package does not
            // count.
            if (pkg.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    private static PackageInfo getPackageInfo() {
        Context context = UIUtil.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
